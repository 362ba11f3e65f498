/*
 * Shows a local HTML map of the site in a WebView, choosing a portrait or landscape page from the
 * current screen rotation. ProgressWebViewClient shows a loading dialog as soon as it is built and
 * again for each link followed. It dismisses the dialog when a page finishes.
 */
package britetia.goldentemplephotos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VirtualTour extends AppCompatActivity {
    private WebView webView;
    ProgressDialog progressDialog;
    Activity activity;

    public class ProgressWebViewClient extends WebViewClient {
        private ProgressDialog progressDialog;

        public ProgressWebViewClient(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
            this.progressDialog.setTitle("3D Virtual Tour");
            this.progressDialog.setIcon(R.mipmap.ic_launcher);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Indeterminate, with both number formats null, so the bar animates with no count or
            // percent text.
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setProgressNumberFormat(null);
            this.progressDialog.setProgressPercentFormat(null);
            this.progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the loading dialog shown in the constructor or by a followed link.
            this.progressDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the link in this same WebView rather than handing it to another app. Returning
            // true tells WebView the load is already handled.
            view.loadUrl(url);
            this.progressDialog.show();
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_tour);
        // One dialog is shared with the client, which shows it at once, before the first page
        // starts loading.
        this.progressDialog = new ProgressDialog(this);
        this.activity = this;
        this.webView = findViewById(R.id.web_view);
        this.webView.setWebViewClient(new ProgressWebViewClient(this.progressDialog));
        // Rotations 0 and 180 (upside down) get the portrait page. Rotation 90 and all others (270)
        // get the landscape page.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_180:
            case Surface.ROTATION_0:
                loadPortraitMap();
                return;
            case Surface.ROTATION_90:
                loadLandscapeMap();
                return;
            default:
                loadLandscapeMap();
                return;
        }
    }

    public void loadPortraitMap() {
        this.webView.loadUrl("file:///android_asset/map/map1.html");
        // Set on each load, so the map pages can run their scripts.
        this.webView.getSettings().setJavaScriptEnabled(true);
    }

    public void loadLandscapeMap() {
        this.webView.loadUrl("file:///android_asset/map/mapLandscap.html");
        this.webView.getSettings().setJavaScriptEnabled(true);
    }
}
