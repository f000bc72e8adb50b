/*
 * Shows a web page in a WebView, using the address passed in the "url" argument. A spinner stays
 * visible until the first page finishes loading. On devices that use the WebResourceRequest
 * callback, links to one fixed host stay in the WebView and every other link goes to an
 * ACTION_VIEW intent. On older devices, the String callback loads every link in place.
 */
package mcx.mcxleap;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

@SuppressWarnings("ALL")
public class CircularFragment extends Fragment {

    View view;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Stays null when the fragment was created without arguments.
     */
    private String url;

    public CircularFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_circular, container, false);

        webView = view.findViewById(R.id.circular_webview);

        progressBar = view.findViewById(R.id.circular_progressbar);



        Bundle bundle = getArguments();
        if(bundle!=null){
            url = bundle.getString("url");
            Log.d("Circular Fragment", "onCreateView: "+bundle.getString("url"));
        }


        // Tints the spinner with the app colour; the null check covers a progress bar that has no
        // indeterminate drawable.
        if(progressBar.getIndeterminateDrawable()!=null){
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.text_and_icon_color), PorterDuff.Mode.SRC_IN);
        }


        displayWebView();


        return view;
    }


    private void displayWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // The page starts loading before the custom client is set.
        webView.loadUrl(url);

        webView.setWebViewClient(new CustomWebViewClient(getActivity()));

    }

    /**
     * Inner class, so onPageFinished can reach the fragment's progressBar directly.
     */
    public class CustomWebViewClient extends WebViewClient {
        Context context;

        CustomWebViewClient(Context context) {
            this.context = context;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Used by the older callback: every link, whatever its host, is loaded in this same
            // WebView.
            view.loadUrl(url);
            return true;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            // The newer callback sends its decision through handleUri.
            return handleUri(request.getUrl());

        }

        /**
         * Returning false lets the WebView load the link itself. Returning true means the link was
         * handed to another app, using the activity context given to the constructor.
         */
        private boolean handleUri(Uri uri) {

            String host = uri.getHost();
            String scheme = uri.getScheme();
            if ("www.mcxindia.com".equals(host)) {
                // Returning false means that you are going to load this url in the webView itself
                return false;
            } else {
                // Returning true means the url is not loaded in the webView
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The spinner is hidden on the first finished page and is never shown again.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

    }

}
