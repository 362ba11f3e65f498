/*
 * Shows a list of gallery images full screen in a swipeable ViewPager, starting at the index
 * passed in the intent. Each page loads its image with Glide into a zoomable PhotoView and hides a
 * spinner when loading ends. Page changes update the "n of total" label and currentImageUrl. The
 * download, wallpaper and share menu actions all act on currentImageUrl. Download needs
 * write-storage permission; when it is missing, the permission is requested, and the result only
 * produces a toast, so the user taps download again.
 */
package britetia.goldentemplephotos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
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

public class PopUpActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;

    private TextView countView;
    private ArrayList<GalleryItem> images;

    /**
     * Index to show first, read from the intent; it defaults to 0.
     */
    private int position = 0;
    /**
     * URL of the image on the visible page; updateCountLabel sets it and the menu actions read it.
     */
    private String currentImageUrl;

    /**
     * Kept for the About action; the rate action creates a fresh instance instead.
     */
    AppActions appActions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pop_up);
        viewPager = findViewById(R.id.pager);

        //..AppActions instance
        appActions = new AppActions(this);

        // The "images" extra must be an ArrayList of GalleryItem put as a Serializable; the cast
        // is unchecked.
        Intent i = getIntent();
        // Images to show
        images = (ArrayList<GalleryItem>) i.getSerializableExtra("images");
        position = i.getIntExtra("position", 0);

        countView = findViewById(R.id.lbl_count_pop);

        // Pages are created on demand from the images list.
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // The listener keeps the label in step with swipes; showPage also sets the label directly
        // for the first page.
        viewPager.addOnPageChangeListener(pageListener);
        // displaying selected image first
        showPage(position);
    }

    //..Inflates the menu items
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionbar_download, menu);
        return true;
    }

    //..Defines what we do with these menu items when they're clicked
    public boolean onOptionsItemSelected(MenuItem item) {
        // Download and wallpaper act on currentImageUrl, so they use whichever page is visible.
        switch (item.getItemId()) {
            case R.id.download:
                downloadCurrentImage();
                return true;
            case R.id.setwallpeper:
                // SetWallpaperTask runs in the background with the current URL as its only
                // argument.
                new SetWallpaperTask(this).execute(currentImageUrl);
                return true;
            case R.id.fullActivity_share:
                AppActions.shareImage(this, currentImageUrl);
                return true;
            case R.id.single_rate:
                new AppActions(this).rateApp(this);
                return super.onOptionsItemSelected(item);
            case R.id.single_about:
                appActions.showAbout(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    //..As the user swipes through the images, the count label changes
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        // Receives the newly selected index; for example, swiping to index 2 of 5 shows "3 of 5".
        @Override
        public void onPageSelected(int position) {
            // Show the position among the total photos
            updateCountLabel(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * The page count is the list size; each page is inflated when needed and removed again in
     * destroyItem.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched from the application context on every call and inflates
            // without attaching; the view is added by hand below.
            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.image_fullscreen_preview, container, false);

            PhotoView imageView = viewLayout.findViewById(R.id.image_preview);
            final SpinKitView spinKitView = viewLayout.findViewById(R.id.spin_kit);


            GalleryItem image = images.get(position);
            // Glide caches to disk; the listener hides the spinner on both failure and success,
            // and returning false lets Glide still deliver the result to the image view.
            Glide.with(PopUpActivity.this.getApplicationContext())
                    .load(image.getImageUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            spinKitView.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            spinKitView.setVisibility(View.GONE);
                            return false;
                        }

                    })
                    .into(imageView);

            // The page view is added to the container and returned as its key, which
            // isViewFromObject matches by identity.
            container.addView(viewLayout);

            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view returned by instantiateItem for that position.
            container.removeView((View) object);

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Updating the count label showing current position
     **/

    private void showPage(int page) {
        // Jumps without animation to the start page.
        viewPager.setCurrentItem(page, false);
        updateCountLabel(position);
    }

    /**
     * Shows a one-based count; for example, index 0 of 4 reads "1 of 4". The index must lie within
     * the images list.
     */
    private void updateCountLabel(int position) {
        countView.setText((position + 1) + " of " + images.size());
        currentImageUrl = images.get(position).getImageUrl();
    }

    /**
     * Requesting permission
     **/
    private void requestStoragePermission() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {

        }
        String[] permissions = {permission};
        // Uses MainActivity's request code, which onRequestPermissionsResult below checks for.
        ActivityCompat.requestPermissions(this, permissions,
                MainActivity.REQ_CODE_WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Download the currently viewing image
     **/
    public void downloadCurrentImage() {
        // With permission, the image at currentImageUrl is downloaded by a background task.
        if (hasStoragePermission()) {
            ImageDownloadTask task = new ImageDownloadTask(this);
            task.execute(currentImageUrl);
        } else {
            requestStoragePermission();
        }
    }

    public boolean hasStoragePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this request code is handled; an empty result, as from a cancelled request, counts
        // as denied.
        if (requestCode == MainActivity.REQ_CODE_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_allow, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();

            }
        }
    }
}
