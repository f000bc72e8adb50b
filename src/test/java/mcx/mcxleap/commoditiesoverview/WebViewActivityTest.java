/*
 * Starts WebViewActivity with "tittle" and "url" extras and checks which fragment it puts in
 * web_layout. A link to a .pdf file, even one whose name has several dots, goes to
 * PDFViewerFragment, which downloads once storage is allowed. Any other URL goes to
 * WebViewFragment and is loaded as given. A failed download leaves no file behind. The last test
 * hands the activity's own CustomWebViewClient to TestSupport.assertLinksOpen.
 */
package mcx.mcxleap.commoditiesoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = TestSupport.fresh();
    }

    @Test
    public void aPdfUrlIsDownloadedAndShownInThePdfViewer() {
        // The first entry of zinc_lb is the brochure, so the viewer must name zinc_brochure.pdf.
        WebViewActivity activity = start("Zinc Brochure", context.getResources().getStringArray(R.array.zinc_lb)[0]);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.web_layout);
        assertEquals(PDFViewerFragment.class, shown.getClass());
        CommoditiesOverviewTest.allowStorage(activity);
        PDFView pdf = shown.getView().findViewById(R.id.pdfView);
        TestSupport.waitFor(() -> pdf.getText().length() > 0);
        assertTrue(pdf.getText().toString(), pdf.getText().toString().matches("zinc_brochure\\.pdf \u2014 [1-9]\\d* bytes"));
        // The action bar title is the "tittle" extra, unchanged by the PDF path.
        assertEquals("Zinc Brochure", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aPdfNamedWithSeveralDotsGoesToThePdfViewerAndAFailedDownloadIsNotKept() {
        // The host never resolves, so the download must fail, and the file name has more than one
        // dot.
        WebViewActivity activity = start("Notice", "https://docs.unreachable.example/notice.2024.pdf");
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.web_layout);
        assertEquals(PDFViewerFragment.class, shown.getClass());
        CommoditiesOverviewTest.allowStorage(activity);
        PDFView pdf = shown.getView().findViewById(R.id.pdfView);
        TestSupport.waitFor(() -> pdf.getText().length() > 0); // the host does not resolve
        // The viewer still shows a message after the failure, but no file of that name may remain
        // in MyTemp.
        assertFalse(new File(new File(Environment.getExternalStorageDirectory(), "MyTemp"), "notice.2024.pdf").exists());
    }

    @Test
    public void anyOtherUrlIsShownAsAWebPage() {
        String url = context.getString(R.string.circilars);
        WebViewActivity activity = start("Circulars", url);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.web_layout);
        assertEquals(WebViewFragment.class, shown.getClass());
        WebView web = shown.getView().findViewById(R.id.webview);
        // The web page loads exactly the URL extra, with nothing rewritten.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("Circulars", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void linksInTheActivitysOwnPageLoadOnTheSiteOrOpenOutside() {
        // The client is built as an inner-class instance bound to this activity and checked
        // against a new WebView rather than the one on screen.
        WebViewActivity activity = start("Circulars", context.getString(R.string.circilars));
        // the client that displayWebView sets on the activity's own page
        TestSupport.assertLinksOpen(activity, activity.new CustomWebViewClient(activity), new WebView(activity));
    }

    private WebViewActivity start(String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("tittle", title).putExtra("url", url);
        // setup() runs create, start and resume, so the fragment choice has been made when this
        // returns.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        TestSupport.idleFor(1);
        return activity;
    }
}
