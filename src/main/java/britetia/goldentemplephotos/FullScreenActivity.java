/*
 * Shows a swipeable full-screen gallery of images handed over by the launching intent, with
 * toolbar actions to download, set as wallpaper, share or rate. onCreate reads the image list,
 * title and start index from the intent, attaches ImagePagerAdapter to the ViewPager and jumps to
 * the start page. Every page selection goes through updatePage, which rewrites the "n of total"
 * label and stores the shown image's URL in currentImageUrl. The menu actions all read that field,
 * so it must be filled before any of them run. Downloading needs write-storage permission and asks
 * for it first when it is missing.
 */
package britetia.goldentemplephotos;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class FullScreenActivity extends AppCompatActivity {

    private ArrayList<ImageInfo> images;
    private ImagePagerAdapter adapter;
    private ViewPager pager;
    private TextView countLabel;
    private Toolbar toolbar;
    /**
     * currentImageUrl is written only by updatePage and is read by the download, wallpaper and
     * share actions.
     */
    private String title, currentImageUrl;
    /**
     * Start index taken from the intent extra "position", defaulting to 0.
     */
    private int position = 0;
    AppActions imageActions;



    /**
     * Jumps without animation, then fills the label and URL directly, so they are set even when
     * the pager is already at that index and no selection callback fires.
     */
    private void setCurrentPage(int currPage) {
        pager.setCurrentItem(currPage, false);
        updatePage(position);
    }

    private void updatePage(int currPage){
        // Shows a one-based count, e.g. index 0 of 5 images gives "1 of 5"; currPage must lie
        // within the list or get throws.
        countLabel.setText((currPage + 1) + " of " + images.size());
        currentImageUrl = images.get(currPage).getImageUrl();
    }

    /**
     * The result arrives in onRequestPermissionsResult under MainActivity's storage request code.
     */
    private void requestStoragePermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            //If the user has denied the permission previously your code will come to this block
        }
        //And finally ask for the permission
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MainActivity.REQ_CODE_WRITE_EXTERNAL_STORAGE);
    }

    public void downloadImage() {

        // When permission is missing the download is not started here; granting it later only
        // shows a toast, so the user has to choose download again.
        if (hasStoragePermission()) {
            new ImageDownloadTask(this).execute(currentImageUrl);
        } else {
            requestStoragePermission();
        }
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_download, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for every item handled here; any other item is passed to the superclass.
        boolean returnVal = false;

        switch (item.getItemId()) {

            case R.id.download:
                downloadImage();
                returnVal = true;
                break;

            case R.id.setwallpeper:
                new SetWallpaperTask(FullScreenActivity.this).execute(currentImageUrl);
                returnVal = true;
                break;

            case R.id.fullActivity_share:
                AppActions.shareImage(FullScreenActivity.this, currentImageUrl);
                returnVal = true;
                break;

            case R.id.single_about:
                Toast.makeText(FullScreenActivity.this, "About", Toast.LENGTH_SHORT).show();
                returnVal = true;
                break;

            case R.id.single_rate:
                new AppActions(this).rateApp(this);
                // falls through: the screen is closed after rating

            case android.R.id.home:
                // Shared by rating, which falls through to this branch, and by the up button: both
                // close the screen with the slide animation.
                overridePendingTransition(R.anim.slide_to_left, R.anim.slide_from_right);
                finish();
                returnVal = true;
                break;

            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }


    /**
     * Keeps the label and currentImageUrl in step with whichever page the user swipes to; scroll
     * progress and state changes are ignored.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updatePage(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = getIntent().getStringExtra("title");
        getSupportActionBar().setTitle(title);
        pager = findViewById(R.id.pager);
        countLabel = findViewById(R.id.lbl_count);
        imageActions = new AppActions(this);
        // The intent must carry a serializable ArrayList of ImageInfo under "images"; getCount and
        // updatePage read it with no null check.
        images = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("images");
        position = getIntent().getIntExtra("position", 0);
        adapter = new ImagePagerAdapter();
        pager.setAdapter(adapter);
        // The adapter and listener are in place before the first page is selected, so the pager
        // can build pages for the start index.
        pager.addOnPageChangeListener(pageChangeListener);
        setCurrentPage(position);


    }

    /**
     * Builds one zoomable page per image, using the inflated layout itself as the key object that
     * ViewPager tracks.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The inflater is fetched again for each page and kept in the field only until the
            // next call.
            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated unattached and then added by hand below, because ViewPager expects the
            // adapter to add the page view to the container.
            View imageLayout = inflater.inflate(R.layout.image_fullscreen_preview, view, false);

            final PhotoView imageView = imageLayout.findViewById(R.id.image_preview);
            final SpinKitView spinKitView = imageLayout.findViewById(R.id.spin_kit);

            ImageInfo image = images.get(position);

            // Loads through Glide with full disk caching; a spinner covers the page until the
            // request finishes.
            Glide.with(getApplicationContext())
                    .load(image.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            spinKitView.setVisibility(View.GONE);
                            // Returning false lets Glide go on to put the drawable into the
                            // PhotoView itself.
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // The spinner is hidden on failure as well, so a broken URL leaves an
                            // empty page rather than an endless spinner.
                            spinKitView.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(imageView);

            view.addView(imageLayout);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the very view it added.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * grantResults may be empty when the request is interrupted, hence the length check before
     * reading the first entry.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for the storage request are handled.
        if (requestCode == MainActivity.REQ_CODE_WRITE_EXTERNAL_STORAGE) {
            //If permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //Displaying a toast
                Toast.makeText(this, R.string.permission_allow, Toast.LENGTH_LONG).show();

            } else {
                //Displaying another toast if permission is not granted
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }
}
