package gallery;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the gallery web API that the app reads (its hosts can't be reached here). It
 * answers from a data folder that holds one folder of pictures per category id and
 * categories.properties with each category's name:
 * <pre>
 *   /api/gallery/Random/&lt;catId&gt;     the category's pictures as JSON, in random order
 *   /api/gallery/category/&lt;catId&gt;   the same, in file name order
 *   /app-photo/&lt;caturl&gt;, /images/&lt;caturl&gt;   one picture
 * </pre>
 * Each JSON element has catid, photoid (the file's number), photourl, catname and caturl
 * (catId/file); a picture whose file name is no number has no photoid. Any host name is answered
 * alike, so the app reaches it as its HTTP proxy: -Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=&lt;port&gt;.
 * <p>
 * Run: java stubs/server/gallery/GalleryServer.java [port, 18765] [data folder, stubs/server/data]
 */
public class GalleryServer {

    private final File dataDir;

    private GalleryServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static HttpServer start(int port, File dataDir) throws IOException {
        final GalleryServer gallery = new GalleryServer(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                gallery.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/server/data");
        start(port, dataDir);
        System.out.println("Gallery server on 127.0.0.1:" + port + " serving " + dataDir);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        if (parts.length == 5 && parts[1].equals("api") && parts[2].equals("gallery")
                && (parts[3].equals("Random") || parts[3].equals("category"))) {
            String json = listCategory(parts[4], parts[3].equals("Random"));
            if (json != null) {
                send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
        } else if (parts.length == 4 && (parts[1].equals("app-photo") || parts[1].equals("images"))) {
            File picture = new File(new File(dataDir, parts[2]), parts[3]);
            if (isPicture(picture)) {
                send(exchange, "image/jpeg", Files.readAllBytes(picture.toPath()));
                return;
            }
        }
        exchange.sendResponseHeaders(404, -1);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static boolean isPicture(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".jpg");
    }

    /**
     * The category's pictures as a JSON array, or null when there is no such category.
     */
    private String listCategory(String catId, boolean random) throws IOException {
        File folder = new File(dataDir, catId);
        File[] files = catId.matches("\\d+") ? folder.listFiles(GalleryServer::isPicture) : null;
        if (files == null) {
            return null;
        }
        List<File> pictures = new ArrayList<>(Arrays.asList(files));
        Collections.sort(pictures);
        if (random) {
            Collections.shuffle(pictures);
        }
        String catName = categoryNames().getProperty(catId, "");
        StringBuilder json = new StringBuilder("[");
        for (File picture : pictures) {
            String name = picture.getName();
            String caturl = catId + "/" + name;
            String number = name.substring(0, name.lastIndexOf('.'));
            json.append(json.length() > 1 ? "," : "").append("{\"catid\":").append(catId);
            if (number.matches("\\d+")) {
                json.append(",\"photoid\":").append(number);
            }
            json.append(",\"photourl\":").append(quote("/images/" + caturl))
                    .append(",\"catname\":").append(quote(catName))
                    .append(",\"caturl\":").append(quote(caturl)).append('}');
        }
        return json.append(']').toString();
    }

    private Properties categoryNames() throws IOException {
        Properties names = new Properties();
        File file = new File(dataDir, "categories.properties");
        if (file.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                names.load(reader);
            }
        }
        return names;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
