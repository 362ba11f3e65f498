/*
 * Runs the home screen of a photo gallery app. It has a drawer, an auto-scrolling banner of six
 * bundled images, an arc menu of floating buttons, and five horizontal preview rows filled from a
 * JSON web service. onCreate wires each row's list, adapter and tap handler, then calls the setup
 * methods and, when online, loadAllCategories. Each of that method's five Volley requests replaces
 * one list and refreshes its adapter. Category buttons, drawer items and images converge on the
 * open methods, which start SingleActivity with a category name and id; a tapped preview starts
 * PopUpActivity with its row's list and index. Many handlers check the arc menu's open state, and
 * back presses pass through a drawer, arc menu, then two-press exit sequence.
 */
package britetia.goldentemplephotos;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.sa90.materialarcmenu.ArcMenu;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own drawer listener and as the single click listener for the buttons, floating
 * buttons and images registered in the setup methods, so onClick must tell them apart by view id.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private RelativeLayout homeLayout;
    private NavigationView navigationView;

    private AutoScrollViewPager viewPager;
    /**
     * Holds the banner slides. SlidePagerAdapter indexes into this list, so it must be filled
     * before the adapter is set.
     */
    private ArrayList<ImageView> slideViews;
    private TextView userNameView;
    private ArcMenu arcMenu;
    private ImageView attractionsImage, virtualTourImage;

    private FloatingActionButton shareFab, rateFab, emailFab, aboutFab;
    private TextView punjabiTextView;
    private Button bestViewButton, wallpapersButton, diwaliButton, gurpurabButton, virtualTourButton, attractionButton, mobileWallpapersButton;
    private Button bestViewAllButton, wallpaperAllButton, diwaliAllButton, gurpurabAllButton, mobileWallpaperAllButton;

    private ProgressBar progressBar;

    /**
     * Set twice: onCreate builds it on the application context, and setupToolbarAndDrawer replaces
     * it with one built on this activity. Every later call uses the second instance.
     */
    private AppActions appUtils;

    /**
     * These list objects are handed to the adapters in onCreate. The load methods clear and refill
     * them in place rather than reassigning them. A reassigned list would no longer be the one the
     * adapter and the tap handlers read.
     */
    public ArrayList<GalleryItem> bestViewItems;
    public ArrayList<GalleryItem> wallpaperItems;
    public ArrayList<GalleryItem> diwaliItems;
    public ArrayList<GalleryItem> gurpurabItems;
    public ArrayList<GalleryItem> mobileWallpaperItems;

    RecyclerView bestViewRecycler;
    RecyclerView wallpapersRecycler;
    RecyclerView diwaliRecycler;
    RecyclerView gurpurabRecycler;
    RecyclerView mobileWallpaperRecycler;

    RecyclerView.LayoutManager bestViewLayoutManager;
    RecyclerView.LayoutManager wallpaperLayoutManager;
    RecyclerView.LayoutManager diwaliLayoutManager;
    RecyclerView.LayoutManager gurpurabLayoutManager;
    RecyclerView.LayoutManager mobileWallpaperLayoutManager;

    /**
     * Each adapter is bound to the list of the same category. The mobile wallpaper row uses a
     * different adapter class than the other four.
     */
    public ImageAdapter wallpaperAdapter;
    public ImageAdapter diwaliAdapter;
    public ImageAdapter bestViewAdapter;
    public ImageAdapter gurpurabAdapter;
    public RandomWallpaperAdapter mobileWallpaperAdapter;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to
     * requestStoragePermission.
     */
    static final int REQ_CODE_WRITE_EXTERNAL_STORAGE = 501;
    /**
     * True only during the two seconds after a back press that showed the exit Snackbar; a second
     * press in that window leaves the activity.
     */
    boolean backPressedOnce = false;

    /**
     * The system shows the permission dialog asynchronously; the result comes back through
     * onRequestPermissionsResult with REQ_CODE_WRITE_EXTERNAL_STORAGE.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        }

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_CODE_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Called once from onCreate. When the permission is already granted, no dialog appears and no
     * result callback follows.
     */
    public void ensureStoragePermission() {
        if (!hasStoragePermission()) {
            requestStoragePermission();
        }
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE; the method returns false for both "never asked" and
     * "denied".
     */
    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Every case runs drawerLayout.closeDrawer(Gravity.START) after its action, whether the action ran
        // or the offline toast was shown. Ids with no case fall through and change nothing.
        switch (menuItem.getItemId()) {
            // The online check here and the one inside openWallpapers both run, so going offline
            // shows the same toast either way. If the arc menu is open, openWallpapers only
            // collapses it.
            case R.id.nav_wallpaper:

                if (appUtils.isInternetAvailable()) {
                    openWallpapers();
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

                drawerLayout.closeDrawer(Gravity.START);

                break;

            // Goes through openAttractions, so the arc menu check there also applies to the drawer
            // entry.
            case R.id.nav_attraction:

                if (appUtils.isInternetAvailable()) {
                    openAttractions();
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

                drawerLayout.closeDrawer(Gravity.START);


                break;

            case R.id.nav_diwali:

                if (appUtils.isInternetAvailable()) {
                    openDiwali();
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                drawerLayout.closeDrawer(Gravity.START);

                break;

            case R.id.nav_gurpurab:

                if (appUtils.isInternetAvailable()) {
                    openGurpurab();
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                drawerLayout.closeDrawer(Gravity.START);

                break;

            case R.id.nav_best_view:

                if (appUtils.isInternetAvailable()) {
                    openBestView();
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                drawerLayout.closeDrawer(Gravity.START);

                break;

            case R.id.nav_mobile_wallpaper:

                if (appUtils.isInternetAvailable()) {
                    openMobileWallpapers();
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }
                drawerLayout.closeDrawer(Gravity.START);

                break;

            // Starts VirtualTour directly instead of calling openVirtualTour, so this path never
            // checks or collapses the arc menu.
            case R.id.virtual_tour:

                if (appUtils.isInternetAvailable()) {
                    startActivity(new Intent(MainActivity.this, VirtualTour.class));
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

                drawerLayout.closeDrawer(Gravity.START);

                break;

            // Sharing and the about screen skip the connectivity check; the other AppActions
            // entries below require it.
            case R.id.nav_share:

                appUtils.shareApp(MainActivity.this);

                drawerLayout.closeDrawer(Gravity.START);


                break;

            case R.id.nav_star:

                if (appUtils.isInternetAvailable()) {
                    appUtils.rateApp(MainActivity.this);
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

                drawerLayout.closeDrawer(Gravity.START);


                break;

            case R.id.nav_fb:

                if (appUtils.isInternetAvailable()) {
                    appUtils.openFacebookPage(MainActivity.this);
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

                drawerLayout.closeDrawer(Gravity.START);

                break;

            case R.id.nav_email:

                if (appUtils.isInternetAvailable()) {
                    appUtils.sendEmail(MainActivity.this);
                } else {
                    Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                }

                drawerLayout.closeDrawer(Gravity.START);


                break;

            case R.id.nav_about:

                appUtils.showAbout(MainActivity.this);

                drawerLayout.closeDrawer(Gravity.START);


                break;
        }
        // Returning true on every id marks the tapped item as selected in the NavigationView,
        // including ids that matched no case.
        return true;
    }

    /**
     * Must run before onPostCreate, because onPostCreate calls drawerToggle.syncState and
     * drawerToggle is only built here. onCreate calls it before returning.
     */
    public void setupToolbarAndDrawer() {

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // Hides the default title so that only the inflated custom view shows in the bar.
        actionBar.setDisplayShowTitleEnabled(false);

        actionBar.setDisplayShowCustomEnabled(true);

        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent because setCustomView attaches it to the action bar.
        View mCustomView = mInflater.inflate(R.layout.custom_bar, null);

        actionBar.setCustomView(mCustomView);

        // Found after setCustomView, so the lookup reaches the text view inside the custom bar.
        userNameView = findViewById(R.id.user_name);

        userNameView.setText("Golden Temple Photos");

        // A TextView set to marquee ellipsizing scrolls only while it is selected.
        userNameView.setSelected(true);

        // Replaces the AppActions instance from onCreate with one bound to this activity, which
        // the drawer, menu and click handlers then use.
        appUtils = new AppActions(MainActivity.this);

        navigationView = findViewById(R.id.naviagtionView);

        drawerLayout = findViewById(R.id.drawer_layout);

        homeLayout = findViewById(R.id.activity_home);

        // Links the toolbar's navigation icon to the drawer. The two string ids supply the
        // accessibility descriptions for open and close.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_opne, R.string.drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);

        navigationView.setNavigationItemSelectedListener(this);


        // The "all" buttons share onClick cases with the category header buttons, so both open the
        // same full list.
        bestViewAllButton = findViewById(R.id.best_view_all);
        wallpaperAllButton = findViewById(R.id.wallpaper_all);
        diwaliAllButton = findViewById(R.id.diwali_all);
        gurpurabAllButton = findViewById(R.id.gurpurab_all);
        mobileWallpaperAllButton = findViewById(R.id.mobile_wallpaper_all);

        bestViewAllButton.setOnClickListener(this);
        wallpaperAllButton.setOnClickListener(this);
        diwaliAllButton.setOnClickListener(this);
        gurpurabAllButton.setOnClickListener(this);
        mobileWallpaperAllButton.setOnClickListener(this);

    }

    /**
     * Sends five independent requests. Their responses may arrive in any order, and each fills
     * only its own row.
     */
    public void loadAllCategories() {

        loadBestView();
        loadWallpapers();
        loadDiwali();
        loadGurpurab();
        loadMobileWallpapers();
    }

    /**
     * Fakes an endless carousel by reporting Integer.MAX_VALUE pages and mapping each page
     * position onto the six slides by remainder. For example, position 1073741825 maps to slide
     * 1073741825 % 6 = 5, the last image.
     */
    class SlidePagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the slide view itself as the page key, so an identity
            // comparison is enough.
            return (view == object);
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each slide is a single View instance, and a View can have only one parent.
            // slideViews must hold more slides than the pager keeps alive at once, and it must not
            // be empty, since position % 0 throws ArithmeticException.
            container.addView(slideViews.get(position % slideViews.size()));
            return slideViews.get(position % slideViews.size());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the shared slide view so it can be added again when its position comes back
            // into range.
            container.removeView((View) object);
        }

    }

    /**
     * Builds six full-bleed ImageViews from bundled drawables. It then starts the pager on a page
     * that maps to the first slide and configures automatic scrolling.
     */
    public void setupViewPager() {
        viewPager = findViewById(R.id.view_pager);
        slideViews = new ArrayList<>();

        ImageView imageView2 = new ImageView(MainActivity.this);
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView2.setImageResource(R.drawable.image_1);
        slideViews.add(imageView2);

        ImageView imageView3 = new ImageView(MainActivity.this);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView3.setImageResource(R.drawable.image_2);
        slideViews.add(imageView3);

        ImageView imageView4 = new ImageView(MainActivity.this);
        imageView4.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView4.setImageResource(R.drawable.image_3);
        slideViews.add(imageView4);

        ImageView imageView5 = new ImageView(MainActivity.this);
        imageView5.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView5.setImageResource(R.drawable.image_4);
        slideViews.add(imageView5);

        ImageView imageView6 = new ImageView(MainActivity.this);
        imageView6.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView6.setImageResource(R.drawable.image_5);
        slideViews.add(imageView6);

        ImageView imageView7 = new ImageView(MainActivity.this);
        imageView7.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView7.setImageResource(R.drawable.image_6);
        slideViews.add(imageView7);

        // The start page is computed after the adapter is set. With six slides, 1073741823 % 6 =
        // 3, so the page is 1073741823 - 3 = 1073741820, and 1073741820 % 6 = 0 selects image_1.
        // There is room to swipe about a billion pages either way.
        viewPager.setAdapter(new SlidePagerAdapter());

        // Start in the middle of the (virtually endless) page range, aligned to the first slide
        viewPager.setCurrentItem((Integer.MAX_VALUE / 2) - (Integer.MAX_VALUE / 2) % slideViews.size());

        viewPager.startAutoScroll();

        // The interval is in milliseconds, so 6 * 1000 moves to the next slide every six seconds.
        viewPager.setInterval(6 * 1000);
        viewPager.setCycle(true);
        viewPager.setScrollDurationFactor(8);
        viewPager.setSlideBorderMode(1);
        viewPager.setBorderAnimation(false);
        viewPager.setDirection(1);

    }

    /**
     * Looks up the floating buttons, category buttons and images and routes all their clicks to
     * onClick. It also styles the scrolling Punjabi caption.
     */
    public void setupArcMenu() {
        arcMenu = findViewById(R.id.arcmenu);
        shareFab = findViewById(R.id.fabShare);
        rateFab = findViewById(R.id.fabRate);
        emailFab = findViewById(R.id.fabEmail);
        aboutFab = findViewById(R.id.fabAbout);
        punjabiTextView = findViewById(R.id.tv1);

        bestViewButton = findViewById(R.id.bestview);
        wallpapersButton = findViewById(R.id.wallpapers);
        diwaliButton = findViewById(R.id.diwali);
        virtualTourButton = findViewById(R.id.virtualTour);
        gurpurabButton = findViewById(R.id.gurpurab);
        attractionButton = findViewById(R.id.attraction);
        mobileWallpapersButton = findViewById(R.id.mobile_wallpapers);

        attractionsImage = findViewById(R.id.attractions);
        virtualTourImage = findViewById(R.id.virtual_tour);

        attractionsImage.setOnClickListener(this);
        virtualTourImage.setOnClickListener(this);

        shareFab.setOnClickListener(this);

        rateFab.setOnClickListener(this);

        emailFab.setOnClickListener(this);

        aboutFab.setOnClickListener(this);

        bestViewButton.setOnClickListener(this);

        wallpapersButton.setOnClickListener(this);

        diwaliButton.setOnClickListener(this);

        virtualTourButton.setOnClickListener(this);

        gurpurabButton.setOnClickListener(this);

        attractionButton.setOnClickListener(this);

        mobileWallpapersButton.setOnClickListener(this);

        // Typeface.createFromAsset throws a RuntimeException if the font file is not in the assets
        // folder, which would stop onCreate.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/WebAkharSlim.ttf");

        punjabiTextView.setText(R.string.punjabi_text);

        punjabiTextView.setTypeface(typeface);

        // Selecting the caption is what allows a marquee-ellipsized TextView to scroll.
        punjabiTextView.setSelected(true);
    }

    /**
     * Opens the full Best View list. While arcMenu.isMenuOpened() is true, this call only runs
     * arcMenu.toggleMenu() and opens nothing. The category opens on a later call, once
     * isMenuOpened() is false.
     */
    public void openBestView() {

        if (arcMenu.isMenuOpened()) {
            arcMenu.toggleMenu();
        } else if (appUtils.isInternetAvailable()) {
            Intent intent = new Intent(MainActivity.this, SingleActivity.class);

            intent.putExtra("cname", "Best View");

            intent.putExtra("catId", "20001");

            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {

        // Looks the drawer up again rather than using the drawerLayout field; both come from the
        // same id.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        // The first two branches use up the press and clear backPressedOnce. A press that only
        // runs drawer.closeDrawer or arcMenu.toggleMenu never counts as the first half of an exit.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            backPressedOnce = false;

        } else if (arcMenu.isMenuOpened()) {
            arcMenu.toggleMenu();
            backPressedOnce = false;
        } else if (backPressedOnce) {
            // Reached only on a second press within two seconds, so the default back handling
            // finishes the activity.
            super.onBackPressed();

        } else {
            backPressedOnce = true;

            // The EXIT action calls finish() directly, so tapping it leaves without a second back
            // press.
            Snackbar.make(
                    homeLayout,
                    "Please click BACK again to exit",
                    Snackbar.LENGTH_SHORT
            ).setAction(
                    "EXIT",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    }
            ).show();

            // A Handler built on the main thread posts this reset to the main looper. For example,
            // a press at 0 s shows the Snackbar, a press at 1.5 s exits, and a press at 2.5 s only
            // shows the Snackbar again.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    },
                    2000
            );
        }
    }

    @Override
    public void onClick(View view) {

        // The four fab cases act only while arcMenu.isMenuOpened() is true. Otherwise their click
        // does nothing. The category buttons instead go through the open methods, which apply their
        // own arcMenu check.
        switch (view.getId()) {
            // Collapses the menu before sharing, so the arc menu is closed when the share flow
            // returns.
            case R.id.fabShare:

                if (arcMenu.isMenuOpened()) {
                    arcMenu.toggleMenu();
                    appUtils.shareApp(MainActivity.this);
                }


                break;

            case R.id.fabRate:


                // Offline, the toast also appears only while arcMenu.isMenuOpened() is true.
                if (appUtils.isInternetAvailable()) {
                    if (arcMenu.isMenuOpened()) {
                        arcMenu.toggleMenu();
                        appUtils.rateApp(MainActivity.this);
                    }

                } else {

                    if (arcMenu.isMenuOpened()) {
                        arcMenu.toggleMenu();
                        Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }


                break;

            case R.id.fabEmail:

                if (arcMenu.isMenuOpened()) {
                    arcMenu.toggleMenu();
                    appUtils.sendEmail(MainActivity.this);
                }

                break;

            case R.id.fabAbout:

                if (arcMenu.isMenuOpened()) {
                    arcMenu.toggleMenu();
                    appUtils.showAbout(MainActivity.this);
                }


                break;

            // The header button and its "all" button fall through to the same open call.
            case R.id.bestview:
            case R.id.best_view_all:

                openBestView();

                break;

            case R.id.wallpapers:

            case R.id.wallpaper_all:
                openWallpapers();

                break;

            case R.id.diwali:

            case R.id.diwali_all:

                openDiwali();

                break;

            case R.id.gurpurab:

            case R.id.gurpurab_all:

                openGurpurab();

                break;

            // Both the attraction button and the attractions image open the same category.
            case R.id.attraction:
            case R.id.attractions:

                openAttractions();

                break;

            // One id belongs to an image and the other to a button. Both reach openVirtualTour,
            // which does check the arc menu, unlike the drawer path.
            case R.id.virtual_tour:
            case R.id.virtualTour:

                openVirtualTour();

                break;

            case R.id.mobile_wallpapers:

            case R.id.mobile_wallpaper_all:

                openMobileWallpapers();

                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Used only until setupToolbarAndDrawer replaces it. The connectivity check at the end of
        // onCreate runs on the replacement.
        appUtils = new AppActions(getApplicationContext());

        homeLayout = findViewById(R.id.activity_home);

        bestViewRecycler = findViewById(R.id.recycler_view);
        diwaliRecycler = findViewById(R.id.recycler_view_diwali);
        wallpapersRecycler = findViewById(R.id.recycler_view_wallpaer);
        gurpurabRecycler = findViewById(R.id.recycler_view_gurpurab);
        mobileWallpaperRecycler = findViewById(R.id.recycler_view_mobile_wallpaer);

        // Tells each RecyclerView that changes to its adapter's contents never change the view's
        // own size, so a refill does not trigger a relayout of the parent.
        bestViewRecycler.setHasFixedSize(true);
        wallpapersRecycler.setHasFixedSize(true);
        diwaliRecycler.setHasFixedSize(true);
        gurpurabRecycler.setHasFixedSize(true);
        mobileWallpaperRecycler.setHasFixedSize(true);

        // The lists must exist before the adapters, which are handed these same references.
        bestViewItems = new ArrayList<>();
        wallpaperItems = new ArrayList<>();
        diwaliItems = new ArrayList<>();
        gurpurabItems = new ArrayList<>();
        mobileWallpaperItems = new ArrayList<>();

        // Must be found before loadAllCategories, because every load method shows and hides this
        // bar.
        progressBar = findViewById(R.id.progressBar3);

        // Four rows share ImageAdapter. The mobile wallpaper row uses RandomWallpaperAdapter over
        // its own list.
        bestViewAdapter = new ImageAdapter(MainActivity.this, bestViewItems);
        wallpaperAdapter = new ImageAdapter(MainActivity.this, wallpaperItems);
        diwaliAdapter = new ImageAdapter(MainActivity.this, diwaliItems);
        gurpurabAdapter = new ImageAdapter(MainActivity.this, gurpurabItems);
        mobileWallpaperAdapter = new RandomWallpaperAdapter(MainActivity.this, mobileWallpaperItems);

        // Every row scrolls horizontally and keeps normal item order; each RecyclerView needs its
        // own LayoutManager instance.
        bestViewLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayout.HORIZONTAL, false);
        wallpaperLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayout.HORIZONTAL, false);
        diwaliLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayout.HORIZONTAL, false);
        gurpurabLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayout.HORIZONTAL, false);
        mobileWallpaperLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayout.HORIZONTAL, false);

        bestViewRecycler.setLayoutManager(bestViewLayoutManager);
        diwaliRecycler.setLayoutManager(diwaliLayoutManager);
        wallpapersRecycler.setLayoutManager(wallpaperLayoutManager);
        gurpurabRecycler.setLayoutManager(gurpurabLayoutManager);
        mobileWallpaperRecycler.setLayoutManager(mobileWallpaperLayoutManager);

        bestViewRecycler.setAdapter(bestViewAdapter);
        wallpapersRecycler.setAdapter(wallpaperAdapter);
        diwaliRecycler.setAdapter(diwaliAdapter);
        gurpurabRecycler.setAdapter(gurpurabAdapter);
        mobileWallpaperRecycler.setAdapter(mobileWallpaperAdapter);

        // A tap passes the whole wallpaper list and the tapped index to PopUpActivity. The index
        // refers to the list as it stands at the moment of the tap, so a refill between taps can
        // change which photo it selects.
        wallpapersRecycler.addOnItemTouchListener(
                new ImageAdapter.RecyclerItemClickListener(
                        getApplicationContext(),
                        wallpapersRecycler,
                        new ImageAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("images", wallpaperItems);
                                bundle.putInt("position", position);
                                Intent intent = new Intent(MainActivity.this, PopUpActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }
                )
        );

        // Same hand-off as the wallpaper row, using the Diwali list.
        diwaliRecycler.addOnItemTouchListener(
                new ImageAdapter.RecyclerItemClickListener(
                        getApplicationContext(),
                        diwaliRecycler,
                        new ImageAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("images", diwaliItems);
                                bundle.putInt("position", position);
                                Intent intent = new Intent(MainActivity.this, PopUpActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }
                )
        );

        // Same hand-off, using the Best View list.
        bestViewRecycler.addOnItemTouchListener(
                new ImageAdapter.RecyclerItemClickListener(
                        getApplicationContext(),
                        bestViewRecycler,
                        new ImageAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("images", bestViewItems);
                                bundle.putInt("position", position);
                                Intent intent = new Intent(MainActivity.this, PopUpActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }
                )
        );

        // Same hand-off, using the Gurpurab list.
        gurpurabRecycler.addOnItemTouchListener(
                new ImageAdapter.RecyclerItemClickListener(
                        getApplicationContext(),
                        gurpurabRecycler,
                        new ImageAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("images", gurpurabItems);
                                bundle.putInt("position", position);
                                Intent intent = new Intent(MainActivity.this, PopUpActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }
                )
        );

        // Uses RandomWallpaperAdapter's touch listener but ImageAdapter's callback interface; the
        // tap still hands over the mobile wallpaper list and index.
        mobileWallpaperRecycler.addOnItemTouchListener(
                new RandomWallpaperAdapter.RecyclerItemClickListener(
                        getApplicationContext(),
                        mobileWallpaperRecycler,
                        new ImageAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {

                                Bundle bundle = new Bundle();
                                bundle.putSerializable("images", mobileWallpaperItems);
                                bundle.putInt("position", position);
                                Intent intent = new Intent(MainActivity.this, PopUpActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }
                )
        );

        // The order matters: the drawer, banner and arc menu are set up before any load, and the
        // permission request runs before the network check.
        setupToolbarAndDrawer();

        setupViewPager();

        setupArcMenu();

        ensureStoragePermission();

        // Offline, no request is sent that would later hide the bar, so it is hidden here. The
        // rows stay empty until refresh succeeds.
        if (!appUtils.isInternetAvailable()) {
            Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_LONG).show();
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            loadAllCategories();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Supplies the rate, share, about and refresh items handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // Rate, share, about and refresh perform their action whether or not
            // arcMenu.isMenuOpened() is true. The isMenuOpened() branch only adds the
            // arcMenu.toggleMenu() call first.
            case R.id.rate:
                if (appUtils.isInternetAvailable()) {
                    if (arcMenu.isMenuOpened()) {
                        arcMenu.toggleMenu();
                        appUtils.rateApp(MainActivity.this);
                    } else {
                        appUtils.rateApp(MainActivity.this);
                    }

                } else {

                    if (arcMenu.isMenuOpened()) {
                        arcMenu.toggleMenu();
                        Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }

                }

                return true;

            case R.id.share:

                if (arcMenu.isMenuOpened()) {
                    arcMenu.toggleMenu();
                    appUtils.shareApp(MainActivity.this);
                } else {
                    appUtils.shareApp(MainActivity.this);
                }


                return true;

            case R.id.about:

                if (arcMenu.isMenuOpened()) {
                    arcMenu.toggleMenu();
                    appUtils.showAbout(MainActivity.this);
                } else {
                    appUtils.showAbout(MainActivity.this);
                }

                return true;

            // Reloads all five rows, the same sequence as loadAllCategories. The refresh toast
            // appears as soon as the requests are queued, before any response has arrived.
            case R.id.refresh:
                if (arcMenu.isMenuOpened()) {
                    arcMenu.toggleMenu();
                    if (appUtils.isInternetAvailable()) {
                        loadBestView();
                        loadWallpapers();
                        loadDiwali();
                        loadGurpurab();
                        loadMobileWallpapers();
                        Toast.makeText(MainActivity.this, R.string.refresh, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (appUtils.isInternetAvailable()) {
                        loadBestView();
                        loadWallpapers();
                        loadDiwali();
                        loadGurpurab();
                        loadMobileWallpapers();
                        Toast.makeText(MainActivity.this, R.string.refresh, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
                    }
                }

                return true;
        }

        // Ids not handled above, such as any the framework adds, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the toolbar's drawer indicator to the drawer's state after any state restore,
        // which must happen after onCreate has built drawerToggle.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        if (requestCode == REQ_CODE_WRITE_EXTERNAL_STORAGE) {

            // An empty result array means the permission request was interrupted; it is treated
            // the same as a denial. Only the first entry is checked because exactly one permission
            // was requested.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(MainActivity.this, R.string.permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Same pattern as openBestView: an open arc menu is only collapsed. The catId extra "20003" is
     * the same id the wallpaper preview request ends with.
     */
    public void openWallpapers() {

        if (arcMenu.isMenuOpened()) {
            arcMenu.toggleMenu();
        } else if (appUtils.isInternetAvailable()) {

            Intent intent = new Intent(MainActivity.this, SingleActivity.class);

            intent.putExtra("cname", "Wallpapers");

            intent.putExtra("catId", "20003");

            startActivity(intent);
        } else {

            Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Has the public, single View parameter signature that the android:onClick layout attribute
     * requires. Nothing in this class calls it directly.
     */
    public void play(View view) {
        startActivity(new Intent(MainActivity.this, MusicPlayerActivity.class));
    }

    /**
     * Passes the Diwali name and the id "20002", which matches the suffix of loadDiwali's request.
     */
    public void openDiwali() {

        if (arcMenu.isMenuOpened()) {

            arcMenu.toggleMenu();

        } else if (appUtils.isInternetAvailable()) {

            Intent intent = new Intent(MainActivity.this, SingleActivity.class);

            intent.putExtra("cname", "Diwali Pics");

            intent.putExtra("catId", "20002");

            startActivity(intent);
        } else {

            Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the id "20006", which matches loadGurpurab's request. Offline, the user sees the
     * connectivity toast and no activity starts.
     */
    public void openGurpurab() {

        if (arcMenu.isMenuOpened()) {

            arcMenu.toggleMenu();

        } else if (appUtils.isInternetAvailable()) {

            Intent intent = new Intent(MainActivity.this, SingleActivity.class);

            intent.putExtra("cname", "Gurpurab Pics");

            intent.putExtra("catId", "20006");

            startActivity(intent);
        } else {

            Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a category that has no preview row on this screen; its id "20007" is not loaded by any
     * load method here.
     */
    public void openAttractions() {

        if (arcMenu.isMenuOpened()) {

            arcMenu.toggleMenu();

        } else if (appUtils.isInternetAvailable()) {

            Intent intent = new Intent(MainActivity.this, SingleActivity.class);

            intent.putExtra("cname", "Amritsar Attractions");

            intent.putExtra("catId", "20007");

            startActivity(intent);
        } else {

            Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts VirtualTour with no extras. Like the other open methods, it first collapses an open
     * arc menu and stops there.
     */
    public void openVirtualTour() {

        if (arcMenu.isMenuOpened()) {

            arcMenu.toggleMenu();

        } else if (appUtils.isInternetAvailable()) {

            startActivity(new Intent(MainActivity.this, VirtualTour.class));

        } else {

            Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the id "20008", which matches loadMobileWallpapers' request.
     */
    public void openMobileWallpapers() {

        if (arcMenu.isMenuOpened()) {

            arcMenu.toggleMenu();
        } else if (appUtils.isInternetAvailable()) {

            Intent intent = new Intent(MainActivity.this, SingleActivity.class);

            intent.putExtra("cname", "Mobile Wallpapers");

            intent.putExtra("catId", "20008");

            startActivity(intent);
        } else {

            Toast.makeText(MainActivity.this, R.string.internet_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the Best View preview row. The progress bar is shown on send and hidden when the
     * answer or the failure comes. The request goes through the shared queue from MySingleton.
     */
    public void loadBestView() {
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://gallery-api.example/api/gallery/Random/20001",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        // The bar is shared by all five requests, so any one response or failure
                        // hides it, even while other requests are still running.
                        progressBar.setVisibility(View.INVISIBLE);
                        // Until this point the row keeps showing the previous results. If the
                        // request fails, the previous list stays in place, since only onResponse
                        // clears it.
                        bestViewItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // An element lacking one of the read fields throws before add(), so
                            // that item is left out while the others still load.
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                GalleryItem item = new GalleryItem();

                                item.setCatId(jsonObject.getInt("catid"));

                                item.setPhotoId(jsonObject.getInt("photoid"));

                                item.setPhotoUrl(jsonObject.getString("photourl"));

                                item.setCatName(jsonObject.getString("catname"));

                                // The displayed image address is built from a fixed base plus the
                                // caturl field, while photourl is stored exactly as received.
                                item.setImageUrl("http://gallery-api.example/app-photo/" + jsonObject.getString("caturl"));

                                bestViewItems.add(item);

                            } catch (JSONException error) {
                            }
                        }
                        // Called once after the whole loop. Volley delivers responses on the main
                        // thread, so both the list change and this call happen on the UI thread.
                        bestViewAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // Queued on the app-wide queue from MySingleton. The request runs in the background, and
        // this method returns right away.
        MySingleton.getInstance(this).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same flow as loadBestView, filling wallpaperItems from the "20003" endpoint and refreshing
     * wallpaperAdapter.
     */
    public void loadWallpapers() {
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://gallery-api.example/api/gallery/Random/20003",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        progressBar.setVisibility(View.INVISIBLE);
                        wallpaperItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                GalleryItem item = new GalleryItem();

                                item.setCatId(jsonObject.getInt("catid"));

                                item.setPhotoId(jsonObject.getInt("photoid"));

                                item.setPhotoUrl(jsonObject.getString("photourl"));

                                item.setCatName(jsonObject.getString("catname"));

                                item.setImageUrl("http://gallery-api.example/app-photo/" + jsonObject.getString("caturl"));

                                wallpaperItems.add(item);

                            } catch (JSONException error) {
                            }
                        }
                        wallpaperAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MySingleton.getInstance(this).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same flow, filling diwaliItems from the "20002" endpoint.
     */
    public void loadDiwali() {
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://gallery-api.example/api/gallery/Random/20002",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        progressBar.setVisibility(View.INVISIBLE);
                        diwaliItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                GalleryItem item = new GalleryItem();

                                item.setCatId(jsonObject.getInt("catid"));

                                item.setPhotoId(jsonObject.getInt("photoid"));

                                item.setPhotoUrl(jsonObject.getString("photourl"));

                                item.setCatName(jsonObject.getString("catname"));

                                item.setImageUrl("http://gallery-api.example/app-photo/" + jsonObject.getString("caturl"));

                                diwaliItems.add(item);

                            } catch (JSONException error) {
                            }
                        }
                        diwaliAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MySingleton.getInstance(this).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same flow, filling gurpurabItems from the "20006" endpoint.
     */
    public void loadGurpurab() {
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://gallery-api.example/api/gallery/Random/20006",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        progressBar.setVisibility(View.INVISIBLE);
                        gurpurabItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                GalleryItem item = new GalleryItem();

                                item.setCatId(jsonObject.getInt("catid"));

                                item.setPhotoId(jsonObject.getInt("photoid"));

                                item.setPhotoUrl(jsonObject.getString("photourl"));

                                item.setCatName(jsonObject.getString("catname"));

                                item.setImageUrl("http://gallery-api.example/app-photo/" + jsonObject.getString("caturl"));

                                gurpurabItems.add(item);

                            } catch (JSONException error) {
                            }
                        }
                        gurpurabAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MySingleton.getInstance(MainActivity.this).addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Same flow, filling mobileWallpaperItems from the "20008" endpoint and refreshing the
     * RandomWallpaperAdapter.
     */
    public void loadMobileWallpapers() {
        progressBar.setVisibility(View.VISIBLE);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("http://gallery-api.example/api/gallery/Random/20008",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        progressBar.setVisibility(View.INVISIBLE);
                        mobileWallpaperItems.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            try {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                GalleryItem item = new GalleryItem();

                                item.setCatId(jsonObject.getInt("catid"));

                                item.setPhotoId(jsonObject.getInt("photoid"));

                                item.setPhotoUrl(jsonObject.getString("photourl"));

                                item.setCatName(jsonObject.getString("catname"));

                                item.setImageUrl("http://gallery-api.example/app-photo/" + jsonObject.getString("caturl"));

                                mobileWallpaperItems.add(item);

                            } catch (JSONException error) {
                            }
                        }
                        mobileWallpaperAdapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressBar.setVisibility(View.INVISIBLE);
                        // The failure toast gives no category. With five requests failing at once,
                        // the toasts queue one after another.
                        Toast.makeText(MainActivity.this, R.string.load_error, Toast.LENGTH_SHORT).show();
                    }
                }
        );
        MySingleton.getInstance(MainActivity.this).addToRequestQueue(jsonArrayRequest);
    }

}
