package britetia.goldentemplephotos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Static catalog keyed by media ID. TreeMap keeps the IDs sorted, so next and previous step
 * through Kirtan1, Kirtan2, Kirtan3.
 */
class MediaCatalog {
    private static final TreeMap<String, MediaMetadataCompat> catalog = new TreeMap<String, MediaMetadataCompat>();
    private static final HashMap<String, Integer> iconResIds = new HashMap<String, Integer>();
    private static final HashMap<String, String> streamUrls = new HashMap<String, String>();
    static {
        // Each call fills all three maps under the same ID. artUrlKey names a drawable resource.
        addItem("Kirtan1", "Low Quality(16 Kbps)", "Live Kirtan  Sri Harmandir Sahib\nAmritsar Sahib, Punjab", "Kirtan Low Quality", "Classicals", 103, "http://sgpc.net:8070/live16", R.mipmap.ic_launcher, "Kirtan");
        addItem("Kirtan2","Medium Quality(32 Kbps)", "Live Kirtan  Sri Harmandir Sahib\nAmritsar Sahib, Punjab", "Kirtan Medium Quality", "Classicals", 160, "http://sgpc.net:8070/live32", R.mipmap.ic_launcher, "album_youtube_audio_library_rock_2");
        addItem("Kirtan3", "High Quality(96 Kbps)", "Live Kirtan  Sri Harmandir Sahib\nAmritsar Sahib, Punjab", "Kirtan High Quality", "Classicals", 217, "http://radio2.sikhnet.com:8049/live", R.mipmap.ic_launcher, "Kirtan");
    }
    /**
     * Load the album art for the given mediaId.
     */
    public static Bitmap loadArtwork(Context context, String mediaId) {
        // Unknown IDs pass resource ID 0 to the decoder.
        return BitmapFactory.decodeResource(context.getResources(), getIconResId(mediaId));
    }

    /**
     * Return the ID of the root item in the media tree.
     */
    public static String getRootMediaId() {
        return "root";
    }

    /**
     * Given a media ID, return its predecessor in the catalog in lexicographical order,
     * wrapping around to the last key.
     */
    public static String getPreviousMediaId(String mediaId) {
        // The predecessor of Kirtan1 wraps to Kirtan3. A null mediaId throws, as TreeMap uses
        // natural ordering.
        String result = catalog.lowerKey(mediaId);
        if (result == null) {
            result = catalog.lastKey();
        }
        return result;
    }

    /**
     * Create a media item with the given mediaId, title, artist, album, and Uri, adding them
     * to the catalog.
     */
    private static void addItem(String mediaId, String title, String artist, String album,
                        String genre, long durationSeconds, String musicFileUrl,
                        int iconResId, String artUrlKey) {
        MediaMetadataCompat item = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, durationSeconds * 1000)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getArtUri(artUrlKey))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getArtUri(artUrlKey))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .build();
        catalog.put(mediaId, item);
        iconResIds.put(mediaId, iconResId);
        streamUrls.put(mediaId, musicFileUrl);
    }

    /**
     * Get the icon drawable id associated to the mediaId.
     */
    private static int getIconResId(String mediaId) {
        // Missing IDs return 0 rather than throwing.
        if (iconResIds.containsKey(mediaId)) {
            return iconResIds.get(mediaId);
        }
        return 0;
    }

    /**
     * Returns a resource URI based on the provided drawable resource name.
     *
     * @param resName The drawable resource name to build a URI for.
     */
    private static String getArtUri(String resName) {
        // Builds a resource URI from this package name and the drawable name.
        return "android.resource://" +
                "britetia.goldentemplephotos" +
                "/drawable/" + resName;
    }

    /**
     * Get the metadata for the given mediaId including the album art. The artwork is
     * loaded synchronously.
     */
    public static MediaMetadataCompat getMetadataWithArt(Context context, String mediaId) {
        // mediaId must be in the catalog; otherwise item is null and the copy loop throws. The art
        // URIs are not copied; the decoded bitmap is attached instead.
        MediaMetadataCompat item = catalog.get(mediaId);
        Bitmap art = loadArtwork(context, mediaId);
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        for (String key : new String[]{MediaMetadataCompat.METADATA_KEY_MEDIA_ID,
                MediaMetadataCompat.METADATA_KEY_ALBUM, MediaMetadataCompat.METADATA_KEY_ARTIST,
                MediaMetadataCompat.METADATA_KEY_GENRE,
                MediaMetadataCompat.METADATA_KEY_TITLE}) {
            builder.putString(key, item.getString(key));
        }
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                item.getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
        return builder.build();
    }

    /**
     * Given a media ID, return its successor in the catalog in lexicographical order,
     * wrapping around to the first key.
     */
    public static String getNextMediaId(String mediaId) {
        // The successor of Kirtan3 wraps to Kirtan1. Any string works as input, whether or not it
        // is a key.
        String result = catalog.higherKey(mediaId);
        if (result == null) {
            result = catalog.firstKey();
        }
        return result;
    }

    /**
     * Get a list of all media items available in the catalog.
     */
    public static List<MediaBrowserCompat.MediaItem> getMediaItems() {
        // Items come out in sorted ID order, and every one is flagged playable.
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<MediaBrowserCompat.MediaItem>();
        for (MediaMetadataCompat metadata : catalog.values()) {
            result.add(
                    new MediaBrowserCompat.MediaItem(metadata.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        return result;
    }
}
