package britetia.goldentemplephotos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a bundled HTML map in a WebView. The portrait or landscape page is chosen once, from the
 * display rotation at creation time.
 */
public class VirtualTour extends AppCompatActivity {
    private WebView webView;
    ProgressDialog progressDialog;
    Activity activity;

    /**
     * Ties one progress dialog to page loads. It is shown when the client is built and on each
     * followed link, and dismissed when a page finishes.
     */
    public class ProgressWebViewClient extends WebViewClient {
        private ProgressDialog progressDialog;

        public ProgressWebViewClient(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
            this.progressDialog.setTitle("3D Virtual Tour");
            this.progressDialog.setIcon(R.mipmap.ic_launcher);
            this.progressDialog.setMessage("Loading...");
            this.progressDialog.setProgressStyle(1);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setProgressNumberFormat(null);
            this.progressDialog.setProgressPercentFormat(null);
            // Shown here so the dialog is already up before onCreate issues the first loadUrl.
            this.progressDialog.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            this.progressDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url1) {
            // Returning true after loading the URL ourselves keeps every link inside this WebView
            // and brings the dialog back.
            view.loadUrl(url1);
            this.progressDialog.show();
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_virtual_tour);
        this.progressDialog = new ProgressDialog(this);
        this.activity = this;
        this.webView = (WebView) findViewById(R.id.web_view);
        this.webView.setWebViewClient(new ProgressWebViewClient(this.progressDialog));
        // Rotations 0 and 2 (upside down) get the portrait page. Rotation 1 and all others (3)
        // get the landscape page.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case 2:
            case 0:
                loadPortraitMap();
                return;
            case 1:
                loadLandscapeMap();
                return;
            default:
                loadLandscapeMap();
                return;
        }
    }

    public void loadPortraitMap() {
        this.webView.loadUrl("file:///android_asset/map/map1.html");
        this.webView.getSettings().setJavaScriptEnabled(true);
    }

    public void loadLandscapeMap() {
        this.webView.loadUrl("file:///android_asset/map/mapLandscap.html");
        this.webView.getSettings().setJavaScriptEnabled(true);
    }
}
