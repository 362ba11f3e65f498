package britetia.goldentemplephotos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gallery.GalleryServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part under Robolectric, for the tests and the launcher: the gallery server behind
 * the HTTP proxy setting, media info for the live streams, looper idling and screenshots.
 */
final class AppHost {

    static final String[] STREAMS = {"http://sgpc.net:8070/live16", "http://sgpc.net:8070/live32",
            "http://radio2.sikhnet.com:8049/live"};

    private AppHost() {
    }

    /**
     * Frames only as the clock moves on, so that the spinners' endless animations don't hold the
     * looper; idleUntil moves the clock.
     */
    static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Starts the gallery server on the proxy port, unless one already listens there.
     */
    static void startGallery() throws IOException {
        try {
            GalleryServer.start(Integer.getInteger("http.proxyPort"), new File(System.getProperty("gallery.data")));
        } catch (BindException alreadyServing) {
            // started by an earlier test in this JVM
        }
    }

    /**
     * What a stream answers: Robolectric's MediaPlayer prepares each one at once and plays it for
     * an hour.
     */
    static void registerStreams() {
        for (String stream : STREAMS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream),
                    new ShadowMediaPlayer.MediaInfo(3600 * 1000, 0));
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Moves the looper's clock on frame by frame, running what falls due.
     */
    static void idleFor(long millis) {
        for (long time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - time)));
        }
    }

    /**
     * Moves the clock on frame by frame and draws the window each time, as a screen would: views
     * that scroll themselves, such as a closing drawer, move on only as they are drawn.
     */
    static void animate(Activity activity, long millis) {
        View root = activity.getWindow().getDecorView();
        idleFor(16);
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long time = 16; time < millis; time += 16) {
            root.draw(canvas);
            idleFor(16);
        }
    }

    /**
     * Runs the main looper for half a second, for answers that change nothing one could wait for.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /**
     * A finger's tap on the list's child at that index.
     */
    static void tap(ViewGroup list, int index) {
        View child = list.getChildAt(index);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void screenshot(Activity activity, String path) throws IOException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Ends the views' fade-ins. Drawn outside the window's own traversal, they would be taken
     * at their first frame.
     */
    private static void endAnimations(View view) {
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The texts of the shown TextViews (buttons included), in layout order.
     */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
