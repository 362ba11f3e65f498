package britetia.goldentemplephotos;

import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here (not a test; the README's start command runs
 * it): MainActivity with the gallery server behind it, then a PNG of its window in
 * target/screens/home.png and the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h1320dp")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppHost.pauseFrames();
        AppHost.startGallery();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rows = {R.id.recycler_view, R.id.recycler_view_wallpaer, R.id.recycler_view_diwali,
                R.id.recycler_view_gurpurab, R.id.recycler_view_mobile_wallpaer};
        boolean loaded = AppHost.idleUntil(() -> {
            for (int row : rows) {
                RecyclerView recycler = activity.findViewById(row);
                if (recycler.getChildCount() == 0) {
                    return false;
                }
                for (int i = 0; i < recycler.getChildCount(); i++) {
                    if (((ImageView) recycler.getChildAt(i).findViewById(R.id.img_thumbnail)).getDrawable() == null) {
                        return false;
                    }
                }
            }
            return true;
        });
        AppHost.screenshot(activity, "screens/home.png");
        System.out.println("Screenshot: target/screens/home.png");
        System.out.println("Shown texts: " + AppHost.shownTexts(activity.getWindow().getDecorView()));
        assertTrue("the five rows loaded", loaded);
    }
}
