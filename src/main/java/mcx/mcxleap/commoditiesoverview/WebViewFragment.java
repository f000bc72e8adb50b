/*
 * Shows one URL inside the app, using the "url", "tittle" and optional "key" arguments. On
 * creation it sets the action bar title and stores a display name in the "webview" preferences. It
 * then either swaps itself for PDFViewerFragment when the URL ends in .pdf, or checks connectivity
 * and loads the URL in its WebView. While the WebView has key focus, the back key walks its
 * history. The host can ask for the same thing through canGoBack and goBack.
 */
package mcx.mcxleap.commoditiesoverview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Arrays;

import mcx.mcxleap.Connection;
import mcx.mcxleap.CustomToast;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;

public class WebViewFragment extends Fragment implements Connection.ConnectionReceverListener {

    WebView webView;
    View view;
    ProgressBar progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_web_view, container, false);



        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("tittle"));

        // "name" is written three ways, and the last write wins: key "Resources" with tittle
        // "Bullion" stores "Resources", and any other key stores the title. The "" default keeps
        // equals from failing when no "key" argument is given.
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("webview", Context.MODE_PRIVATE).edit();
        editor.putString("name", getArguments().getString("tittle"));

        if (getArguments().getString("key", "").equals("Resources")) {
            editor.putString("name", "Resources");
        } else {
            editor.putString("name", getArguments().getString("tittle"));
        }

        // apply writes to disk in the background, and later reads of "webview" in memory already
        // see the new name.
        editor.apply();



        // init must run first, because the progress bar and the WebView are looked up from the
        // freshly inflated view.
        init();
        if (progressBar.getIndeterminateDrawable() != null) {

            // SRC_IN replaces the spinner's own colour with text_and_icon_color and keeps its
            // shape.
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.text_and_icon_color), PorterDuff.Mode.SRC_IN);

        }

        String fileName = URLUtil.guessFileName(getArguments().getString("url"), null, null);
        Log.d("position", "url :" + getArguments().getString("url") + "  " + "onCreate: " + fileName);
        // Same extension rule as the activity: the text after the last dot must equal "pdf".
        String[] fileNameParts = fileName.split("[.]");
        Log.d("WebviewActivity", "onCreate: " + Arrays.toString(fileNameParts));
        if (fileNameParts[fileNameParts.length - 1].equals("pdf")) {
            android.support.v4.app.Fragment fragment = new PDFViewerFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", getArguments().getString("url"));
            fragment.setArguments(bundle);
            // R.id.content_layout must be a container in the hosting activity's layout. For a PDF
            // the WebView is never loaded.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, fragment, "PdfView Fragment").commit();

        } else {
            checkConnection();
        }


        return view;
    }


    private void checkConnection() {
        boolean connected = Connection.isConnected();
        valiateConnection(connected);
    }

    private void valiateConnection(boolean connected) {
        if (connected) {
            displayWebView();
        } else {
            // This overload is given the fragment's root view as well as the activity.
            new CustomToast().showToast(getActivity(), view, "Check your Internet Connection !!");

        }
    }

    private void displayWebView() {
        Log.d("WebViewFragment", "displayWebView: " + getArguments().getString("url"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // The client is set before loadUrl so the first page's onPageFinished reaches it and hides
        // the spinner.
        webView.setWebViewClient(new CustomWebviewClient(getActivity()));
        webView.loadUrl(getArguments().getString("url"));
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {


                // Returning true consumes the back key while history remains. Returning false
                // passes it on to the activity's own back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;

            }
        });

    }


    private void init() {

        webView = (WebView) view.findViewById(R.id.webview);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);


    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        valiateConnection(isConnected);

    }


    /**
     * The null check covers calls made before onCreateView has assigned the WebView; in that case
     * it answers false.
     */
    public boolean canGoBack() {
        return (webView != null && webView.canGoBack());
    }

    /**
     * This does nothing when the view does not exist yet, so callers can skip checking canGoBack
     * first.
     */
    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registers with the application singleton on every resume, so network changes come
        // back through valiateConnection.
        MyApplication.getInstance().setConnectivityListener(this);
    }


    private class CustomWebviewClient extends WebViewClient {

        Context context;

        CustomWebviewClient(Context context) {
            this.context = context;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only this String callback is overridden, so every link, whatever its host, loads in
            // this same WebView.
            view.loadUrl(url);
            return true;
        }

        private boolean handleUri(final Uri uri) {
            final String host = uri.getHost();
            final String scheme = uri.getScheme();

            if ((host).equals("http://www.exchange.example")) {
                return false;
            }

            // the intent is built but never started, so the load is just blocked
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                return true;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Nothing here shows the spinner again, so after the first finished page later
            // navigations run without it.
            progressBar.setVisibility(View.GONE);
        }
    }


}
