/*
 * Drives MainActivity under Robolectric and checks what a user sees and sets off: the start screen
 * with its five photo rows, the timed slideshow, the arc menu and the options menu with their
 * actions, the navigation drawer, offline toasts, and the back-press exit steps. Each test builds
 * a fresh activity through start(), which also fetches the arc menu, so tapArcToggle() and the arc
 * checks work only after start(). setUp grants storage permission by default, and the first test
 * denies it to see the request. Started intents are read back from the activity's shadow, and
 * chooser intents are unwrapped by chosen() before their contents are compared.
 */
package britetia.goldentemplephotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.sa90.materialarcmenu.ArcMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The four buttons the arc menu fans out. The open and closed checks loop over exactly these,
     * so a button added to the menu is covered only once it is listed here.
     */
    private static final int[] ARC_BUTTONS = {R.id.fabShare, R.id.fabRate, R.id.fabEmail, R.id.fabAbout};
    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ArcMenu arcMenu;

    /**
     * Runs before any activity is built, so the permission granted here is what start() sees
     * unless a test changes it first.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.pauseFrames();
        AppHost.startGallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds MainActivity through its whole lifecycle to a resumed screen and caches its arc menu.
     * Calling it again replaces both fields, as the first and last tests do to get a second
     * screen.
     */
    private void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        arcMenu = main.findViewById(R.id.arcmenu);
    }

    private void goOffline() {
        // Clears the active network on the shadow ConnectivityManager, so any check of the active
        // network info finds none.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** A tap on the arc menu's own round button. */
    private void tapArcToggle() {
        // The toggle is taken as the arc menu's last child. The 50 ms idle lets the open or close
        // take effect before the caller checks it.
        arcMenu.getChildAt(arcMenu.getChildCount() - 1).performClick();
        AppHost.idleFor(50);
    }

    /**
     * Fails unless the intent is a chooser, and returns the intent it wraps, which is where share
     * and email put their action, data and extras.
     */
    private Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * The About dialog is recognised by its message text. It is dismissed so the screen is left
     * without it for the following steps.
     */
    private void assertAboutShown() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Version 1.0", message.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void startShowsTitleBarButtonsAndTheFiveRowsAndAsksForStorage() throws Exception {
        // Storage is denied before the activity is built, so startup must ask for it with request
        // code 501.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        int[] rows = {R.id.recycler_view, R.id.recycler_view_wallpaer, R.id.recycler_view_diwali,
                R.id.recycler_view_gurpurab, R.id.recycler_view_mobile_wallpaer};

        // The rows fill after startup, so this waits until each of the five RecyclerViews has at
        // least one child. A single empty row keeps the wait going until idleUntil gives up and
        // returns false.
        assertTrue(AppHost.idleUntil(() -> {
            for (int row : rows) {
                if (((RecyclerView) main.findViewById(row)).getChildCount() == 0) {
                    return false;
                }
            }
            return true;
        }));
        assertEquals("Golden Temple Photos", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertTrue(AppHost.shownTexts(main.getWindow().getDecorView()).contains("Best View"));
        // A typeface other than the default shows a custom font was set on the tv1 label.
        assertNotEquals(Typeface.DEFAULT, ((TextView) main.findViewById(R.id.tv1)).getTypeface());
        assertEquals(501, shadowOf(main).getLastRequestedPermission().requestCode);

        // Second pass: with the permission already granted, a fresh activity makes no request at
        // all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void slideshowMovesOnByItselfEverySixSeconds() {
        start();
        AutoScrollViewPager slides = main.findViewById(R.id.view_pager);
        // Later items are compared to this start, so the test holds wherever the pager begins,
        // provided the start is a multiple of six.
        int first = slides.getCurrentItem();
        assertEquals(0, first % 6);
        // the first move comes at the pager's own pace, the next six seconds later
        AppHost.idleFor(2000);
        assertEquals(first + 1, slides.getCurrentItem());
        // Timeline: item first+1 by 2 s, still first+1 at 7 s, first+2 at 8 s. If the first move
        // comes at t, the next at t+6 s must fall after 7 s and by 8 s, so t lies between 1 s and
        // 2 s.
        AppHost.idleFor(5000);
        assertEquals(first + 1, slides.getCurrentItem());
        AppHost.idleFor(1000);
        assertEquals(first + 2, slides.getCurrentItem());
    }

    @Test
    public void arcMenuOpensOnItsSideAndATapWhileOpenOnlyClosesIt() {
        start();
        // Kept for the position check: no arc button may end further right or lower than the
        // toggle.
        View toggle = arcMenu.getChildAt(arcMenu.getChildCount() - 1);
        assertFalse(arcMenu.isMenuOpened());
        tapArcToggle();
        assertTrue(arcMenu.isMenuOpened());
        for (int id : ARC_BUTTONS) {
            View button = main.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            // ARC_RIGHT: the buttons stand left of the toggle and above it
            assertTrue(button.getRight() <= toggle.getRight() && button.getBottom() <= toggle.getBottom());
        }

        // While the menu is open, a tap on the Best View card must only close it: no activity
        // starts and every arc button goes back to GONE.
        main.findViewById(R.id.bestview).performClick();
        assertFalse(arcMenu.isMenuOpened());
        assertNull(shadowOf(main).getNextStartedActivity());
        for (int id : ARC_BUTTONS) {
            assertEquals(View.GONE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void arcButtonsAndOptionsMenuReachAppActions() {
        start();
        // The Play Store page that both the share text and the rate intent must carry.
        String storePage = "https://play.google.com/store/apps/details?id=britetia.goldentemplephotos";
        tapArcToggle();
        main.findViewById(R.id.fabShare).performClick();
        // Each arc button closes the menu when tapped, so the toggle is tapped again before the
        // next button.
        assertFalse(arcMenu.isMenuOpened());
        assertEquals(storePage, chosen(shadowOf(main).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
        tapArcToggle();
        main.findViewById(R.id.fabRate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(storePage, rate.getDataString());
        tapArcToggle();
        main.findViewById(R.id.fabEmail).performClick();
        Intent email = chosen(shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        tapArcToggle();
        main.findViewById(R.id.fabAbout).performClick();
        assertAboutShown();

        // The options menu items lead to the same share, rate and about actions as the arc
        // buttons, with no toggle needed.
        shadowOf(main).clickMenuItem(R.id.share);
        assertEquals(storePage, chosen(shadowOf(main).getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(main).clickMenuItem(R.id.rate);
        assertEquals(storePage, shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.about);
        assertAboutShown();
    }

    @Test
    public void drawerItemsRouteAndCloseTheDrawer() {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        NavigationView navigation = main.findViewById(R.id.naviagtionView);
        // Each row pairs a drawer item with what its started intent must show: an activity class
        // name, a data URL, or, for share, the chooser action.
        Object[][] items = {{R.id.nav_best_view, SingleActivity.class.getName()},
                {R.id.virtual_tour, VirtualTour.class.getName()},
                {R.id.nav_fb, context.getString(R.string.facebook_page_url)}, {R.id.nav_share, Intent.ACTION_CHOOSER}};
        for (Object[] item : items) {
            // Opened without animation so the item's action finds the drawer open. The
            // animate(main, 1000) below lets the close run to its end before it is checked.
            drawer.openDrawer(GravityCompat.START, false);
            navigation.getMenu().performIdentifierAction((Integer) item[0], 0);
            Intent started = shadowOf(main).getNextStartedActivity();
            // Takes the most specific thing the intent carries, component first, then data, then
            // action, so one table covers activities, links and the chooser.
            String seen = started.getComponent() != null ? started.getComponent().getClassName()
                    : started.getData() != null ? started.getDataString() : started.getAction();
            assertEquals(item[1], seen);
            AppHost.animate(main, 1000);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void offlineRateEmailAndFacebookOnlyToast() {
        start();
        goOffline();
        NavigationView navigation = main.findViewById(R.id.naviagtionView);
        // Rate, email and Facebook each need a network. With none, each must only raise the
        // internet_error toast. The toasts are reset before each item so an earlier toast is not
        // read.
        for (int id : new int[]{R.id.nav_star, R.id.nav_email, R.id.nav_fb}) {
            ShadowToast.reset();
            navigation.getMenu().performIdentifierAction(id, 0);
            assertEquals(context.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        tapArcToggle();
        main.findViewById(R.id.fabRate).performClick();
        assertEquals(context.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        // Offline, the rate button starts no activity at all.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backClosesTheDrawerThenTheArcMenuThenExitsOnASecondPressWithinTwoSeconds() {
        start();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back works through layers in order: an open drawer closes first, then an open arc menu,
        // and only then does back start the exit steps.
        main.onBackPressed();
        AppHost.animate(main, 1000);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        tapArcToggle();
        main.onBackPressed();
        assertFalse(arcMenu.isMenuOpened());
        assertFalse(main.isFinishing());

        // The first back with nothing open shows the hint snackbar and does not finish.
        main.onBackPressed();
        AppHost.idleFor(300);
        assertTrue(AppHost.shownTexts(main.getWindow().getDecorView()).contains("Please click BACK again to exit"));
        // Timeline: hint at 0, second back at about 2.4 s, past the two-second window, so it only
        // shows the hint again. The third back, 1 s later, falls inside the new window and
        // finishes the activity.
        AppHost.idleFor(2100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        AppHost.idleFor(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A fresh activity checks the snackbar's own action button, which must finish the activity
        // when tapped.
        start();
        main.onBackPressed();
        // after the last snackbar's time is up
        AppHost.idleFor(2000);
        main.findViewById(R.id.snackbar_action).performClick();
        assertTrue(main.isFinishing());
    }
}
