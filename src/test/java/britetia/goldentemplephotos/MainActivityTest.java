package britetia.goldentemplephotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.pauseFrames();
        AppHost.startGallery();
    }

    @Test
    public void startShowsTitleBarButtonsAndTheFiveRows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] rows = {R.id.recycler_view, R.id.recycler_view_wallpaer, R.id.recycler_view_diwali,
                R.id.recycler_view_gurpurab, R.id.recycler_view_mobile_wallpaer};

        assertTrue(AppHost.idleUntil(() -> {
            for (int row : rows) {
                if (((RecyclerView) activity.findViewById(row)).getChildCount() == 0) {
                    return false;
                }
            }
            return true;
        }));
        assertEquals("Golden Temple Photos", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        assertTrue(AppHost.shownTexts(activity.getWindow().getDecorView()).contains("Best View"));
        assertEquals(3, activity.bestViewItems.size());
    }
}
