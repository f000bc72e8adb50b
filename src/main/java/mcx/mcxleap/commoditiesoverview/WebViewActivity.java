/*
 * Opens a link passed in the "url" extra, with the "tittle" extra as the toolbar title, by putting
 * one of two fragments into R.id.web_layout. The choice rests on the file name's extension: a URL
 * ending in .pdf goes to PDFViewerFragment, and any other URL goes to WebViewFragment along with
 * the title. The activity registers itself for connectivity changes on each resume and sends them
 * through onValidateConnection. CustomWebViewClient keeps links to one host inside the page and
 * hands every other link to an outside viewer.
 */
package mcx.mcxleap.commoditiesoverview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Arrays;

import mcx.mcxleap.Connection;
import mcx.mcxleap.CustomToast;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.pdfviewer.RemotePDFViewPager;
import mcx.mcxleap.pdfviewer.adapter.PDFPagerAdapter;

public class WebViewActivity extends AppCompatActivity implements Connection.ConnectionReceverListener {


    private WebView webView;
    private String url;
    private ProgressBar progressBar;

    PDFPagerAdapter adapter;
    private RemotePDFViewPager remotePDFViewPager;
    private ConstraintLayout layout;
    FragmentManager fragmentManager;


    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_web_view);
        fragmentManager = getSupportFragmentManager();

        Intent intent = getIntent();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(intent.getStringExtra("tittle"));
        setSupportActionBar(toolbar);

        init();
        String fileName = URLUtil.guessFileName(intent.getStringExtra("url"), null, null);
        Log.d("position", "url :" + intent.getStringExtra("url") + "  " + "onCreate: " + fileName);
        String[] fileNameParts = fileName.split("[.]");
        Log.d("WebviewActivity", "onCreate: " + Arrays.toString(fileNameParts));
        // the text after the last dot is the extension
        if (fileNameParts[fileNameParts.length - 1].equals("pdf")) {
            android.support.v4.app.Fragment fragment = new PDFViewerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", intent.getStringExtra("url"));
            fragment.setArguments(bundle);
            // replace drops whatever fragment sits in web_layout, so only one viewer is ever
            // hosted here.
            fragmentManager.beginTransaction().replace(R.id.web_layout, fragment, "PdfView Fragment").commit();

            // In the PDF branch the field holds the googledocs_url resource followed by the raw
            // URL; only displayWebView reads this field.
            url = getResources().getString(R.string.googledocs_url) + intent.getStringExtra("url");

        } else {
            url = intent.getStringExtra("url");
            android.support.v4.app.Fragment fragment1 = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            bundle.putString("tittle", intent.getStringExtra("tittle"));
            fragment1.setArguments(bundle);
            fragmentManager.beginTransaction().replace(R.id.web_layout, fragment1, "WebView Fragment").commit();

        }


    }

    private void init() {


    }


    private void checkConnection() {
        boolean connected = Connection.isConnected();
        onValidateConnection(connected);
    }

    private void onValidateConnection(boolean connected) {
        if (connected) {
            displayWebView();
        } else {
            new CustomToast().showToast(WebViewActivity.this, "Check Your Internet Connection!!");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so onNetworkChangeListener receives connectivity changes
        // while the activity is in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void displayWebView() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.loadUrl(url);

        webView.setWebViewClient(new CustomWebViewClient(this));
    }



    @Override
    public void onBackPressed() {
        // Either branch lets the default back handling finish or pop first, then plays the
        // bottom_enter/top_out transition, which must be called right after that.
        if (fragmentManager.findFragmentByTag("WebView Fragment") != null) {
            super.onBackPressed();
            overridePendingTransition(R.anim.bottom_enter, R.anim.top_out);
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.bottom_enter, R.anim.top_out);
        }
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        onValidateConnection(isConnected);
    }


    public class CustomWebViewClient extends WebViewClient {

        Context context;

        CustomWebViewClient(Context context) {
            this.context = context;
        }

        /**
         * This is the older String callback; it loads every URL in the same view and returns true,
         * so no host filtering happens on that path.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }


        /**
         * On platforms that deliver a WebResourceRequest, the host filtering in handleUri decides
         * the load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUri(request.getUrl());
        }

        private boolean handleUri(final Uri uri) {
            final String host = uri.getHost();
            final String scheme = uri.getScheme();

            // A link on the site loads in the page; any other link opens outside the app.
            if ("www.exchange.example".equals(host)) {
                // Returning false lets the WebView load the URL itself. The host must match
                // exactly, so "exchange.example" without "www" goes outside.
                return false;
            }

            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If no installed app handles ACTION_VIEW for this URI, startActivity throws
                // ActivityNotFoundException.
                context.startActivity(intent);

                return true;
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);

        }


    }


}
