/*
 * Robolectric tests of the home screen, the category grid and the pagers they open, with the app's
 * requests answered by the gallery server on the proxy port. Each test pauses frames, starts that
 * server once per JVM and grants the storage permission. Loading is awaited through
 * AppHost.idleUntil, and cases with no visible change use settle. Tests that need other answers
 * start a second server on a free port, point http.proxyPort at it, and restore the old port and
 * stop that server in finally, so later tests reach the normal data again.
 */
package britetia.goldentemplephotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import gallery.GalleryServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Holds folders for the second servers; JUnit gives each test a fresh one.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Paused frames keep the spinners from holding the looper; the permission is granted so the
     * activities can start without asking for it.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.pauseFrames();
        AppHost.startGallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Waits until all five lists hold three items and the Diwali row has laid out three children,
     * so taps land on real views; after ten seconds the assertion fails.
     */
    private static MainActivity startMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(AppHost.idleUntil(() -> main.bestViewItems.size() == 3 && main.wallpaperItems.size() == 3
                && main.diwaliItems.size() == 3 && main.gurpurabItems.size() == 3
                && main.mobileWallpaperItems.size() == 3
                && ((RecyclerView) main.findViewById(R.id.recycler_view_diwali)).getChildCount() == 3));
        return main;
    }

    /**
     * The extras carry the same keys that the category controls put in their intents.
     */
    private static SingleActivity startSingle(String name, String catId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleActivity.class)
                .putExtra("cname", name).putExtra("catId", catId);
        return Robolectric.buildActivity(SingleActivity.class, intent).setup().get();
    }

    @Test
    public void homeRowTapOpensPopUpAtThatPictureAndTheLabelFollowsSwipes() throws Exception {
        MainActivity main = startMain();
        // The home progress bar is hidden once all rows have loaded.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar3).getVisibility());

        // Index 1 is the second picture; the pager is zero-based and the label one-based, so it
        // opens on item 1 and reads "2 of 3".
        AppHost.tap(main.findViewById(R.id.recycler_view_diwali), 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PopUpActivity.class.getName(), intent.getComponent().getClassName());
        PopUpActivity popUp = Robolectric.buildActivity(PopUpActivity.class, intent).setup().get();
        ViewPager pager = popUp.findViewById(R.id.pager);
        TextView label = popUp.findViewById(R.id.lbl_count_pop);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 of 3", label.getText().toString());

        // No looper idling comes between the swipe and the check, so the label must follow the
        // page change at once: item 2 gives "3 of 3".
        pager.setCurrentItem(2);
        assertEquals("3 of 3", label.getText().toString());
    }

    /**
     * Nothing waits for loading here, since the controls only start SingleActivity; each
     * getNextStartedActivity takes one intent, so the next loop turn sees the next click's intent.
     */
    @Test
    public void categoryControlsOpenSingleActivityWithNameAndId() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object[][] controls = {{R.id.bestview, "Best View", "20001"}, {R.id.wallpaper_all, "Wallpapers", "20003"},
                {R.id.diwali, "Diwali Pics", "20002"}, {R.id.gurpurab_all, "Gurpurab Pics", "20006"},
                {R.id.attractions, "Amritsar Attractions", "20007"}, {R.id.mobile_wallpapers, "Mobile Wallpapers", "20008"}};
        for (Object[] control : controls) {
            main.findViewById((Integer) control[0]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(SingleActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(control[1], intent.getStringExtra("cname"));
            assertEquals(control[2], intent.getStringExtra("catId"));
        }
    }

    @Test
    public void offlineStartAndCategoryTapOnlyToast() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network makes the connection check report no connection.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Nothing observable changes offline, so the looper simply runs for half a second.
        AppHost.settle();

        assertEquals(context.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar3).getVisibility());
        assertEquals(0, main.bestViewItems.size());
        // Reset so the toast checked below can only come from the click.
        ShadowToast.reset();
        main.findViewById(R.id.gurpurab).performClick();
        // No activity starts; the click only toasts the internet error again.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(context.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void singleActivityShowsTheCategoryGridAndATapOpensFullScreen() throws Exception {
        SingleActivity single = startSingle("Wallpapers", "20003");
        RecyclerView grid = single.findViewById(R.id.recycler_view);
        // Three children mean the grid has loaded and laid out the category's pictures.
        assertTrue(AppHost.idleUntil(() -> grid.getChildCount() == 3));
        assertEquals("Wallpapers", single.getSupportActionBar().getTitle());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.progressBar2).getVisibility());

        // Index 2, the third tile, gives the label "3 of 3" in the full-screen pager, which also
        // keeps the category name as its title.
        AppHost.tap(grid, 2);
        Intent intent = shadowOf(single).getNextStartedActivity();
        FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class, intent).setup().get();
        assertEquals("Wallpapers", full.getSupportActionBar().getTitle());
        assertEquals("3 of 3", ((TextView) full.findViewById(R.id.lbl_count)).getText().toString());
    }

    @Test
    public void singleRefreshReloadsTheGridAndAServerErrorHidesTheProgressBar() throws Exception {
        SingleActivity single = startSingle("Best View", "20001");
        RecyclerView grid = single.findViewById(R.id.recycler_view);
        assertTrue(AppHost.idleUntil(() -> grid.getChildCount() == 3));

        single.findViewById(R.id.refresh_button).performClick();
        // The progress bar and the refresh toast appear at once, before any answer arrives.
        assertEquals(View.VISIBLE, single.findViewById(R.id.progressBar2).getVisibility());
        assertEquals(single.getString(R.string.refresh), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.idleUntil(() -> single.findViewById(R.id.progressBar2).getVisibility() == View.INVISIBLE));
        // Settling lets any late answer land, so the count of three shows that the reload replaced
        // the items rather than adding to them.
        AppHost.settle();
        assertEquals(3, grid.getAdapter().getItemCount());

        // A category id with no data on the server still hides the progress bar and leaves the
        // grid empty.
        SingleActivity missing = startSingle("None", "99999");
        assertTrue(AppHost.idleUntil(() -> missing.findViewById(R.id.progressBar2).getVisibility() == View.INVISIBLE));
        assertEquals(0, ((RecyclerView) missing.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void homeRowsThatFailHideTheProgressBarAndSaySo() throws Exception {
        MainActivity main = startMain();
        // Port 0 lets the system pick a free port; the server serves the empty temporary folder,
        // so every row's request fails.
        HttpServer empty = GalleryServer.start(0, temporaryFolder.getRoot());
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(empty.getAddress().getPort()));
        try {
            // Refresh sends the five row requests through the swapped proxy port.
            shadowOf(main).clickMenuItem(R.id.refresh);
            assertEquals(View.VISIBLE, main.findViewById(R.id.progressBar3).getVisibility());
            // Reset after the click, so only the five error toasts, one per row, are counted.
            ShadowToast.reset();
            assertTrue(AppHost.idleUntil(() -> ShadowToast.shownToastCount() == 5));
            assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBar3).getVisibility());
            assertEquals(main.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restored in finally so that a failed assertion does not leave later tests pointed at
            // a stopped server.
            System.setProperty("http.proxyPort", port);
            empty.stop(0);
        }
    }

    @Test
    public void refreshSkipsAnElementMissingAFieldAndAFailedRequestKeepsItsRow() throws Exception {
        MainActivity main = startMain();
        // The Diwali folder gets three copies of one picture, and only two of the names carry a
        // number; the row is expected to shrink to two, skipping the unnumbered one.
        File diwali = temporaryFolder.newFolder("20002");
        File data = new File(System.getProperty("gallery.data"), "20002");
        for (String name : new String[]{"1.jpg", "2.jpg", "unnumbered.jpg"}) {
            Files.copy(new File(data, "1.jpg").toPath(), new File(diwali, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The other categories have no folder here, so their requests fail.
        HttpServer other = GalleryServer.start(0, temporaryFolder.getRoot());
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(other.getAddress().getPort()));
        try {
            shadowOf(main).clickMenuItem(R.id.refresh);
            assertEquals(main.getString(R.string.refresh), ShadowToast.getTextOfLatestToast());
            assertTrue(AppHost.idleUntil(() -> main.diwaliItems.size() == 2));
            AppHost.settle();
            // The Best View request failed, yet its row still holds the three items from the first
            // load.
            assertEquals(3, main.bestViewItems.size());
        } finally {
            System.setProperty("http.proxyPort", port);
            other.stop(0);
        }
    }
}
