/*
 * Shows the page named by the event_kit_url string resource in a WebView, with a tinted circular
 * spinner that is hidden when a page finishes loading. Everything is set up in onCreateView. Its
 * client keeps links to one host inside the page and opens other links in an outside viewer,
 * except on the older String callback, which loads them all in place.
 */
package mcx.mcxleap.events;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import mcx.mcxleap.R;

public class EventKitFragment extends Fragment {

    private String url;
    private WebView webView;
    private View view;
    private ProgressBar progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_event_kit, container, false);
        webView = (WebView) view.findViewById(R.id.eventkit_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.circular_progressbar);
        if (progressBar.getIndeterminateDrawable() != null) {

            // SRC_IN recolours the spinner in colorPrimaryDark and keeps its shape.
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.SRC_IN);
        }
        displayWebView();
        return view;
    }

    private void displayWebView() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // The address comes only from the event_kit_url resource; no arguments are read.
        webView.loadUrl(getResources().getString(R.string.event_kit_url));

        webView.setWebViewClient(new CustomWebViewClient(getActivity()));
    }


    public class CustomWebViewClient extends WebViewClient {

        Context context;

        CustomWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On platforms that send a WebResourceRequest, handleUri decides the load.
            return handleUri(request.getUrl());
        }

        private boolean handleUri(final Uri uri) {
            final String host = uri.getHost();
            final String scheme = uri.getScheme();

            // A link on the site loads in the page; any other link opens outside the app.
            if ("www.exchange.example".equals(host)) {
                return false;
            }

            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // context is the activity captured in displayWebView. If no app handles
                // ACTION_VIEW for the URI, startActivity throws ActivityNotFoundException.
                context.startActivity(intent);

                return true;
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Nothing here shows the spinner again, so it stays hidden for later page loads.
            progressBar.setVisibility(View.GONE);

        }


    }

}
