/*
 * Robolectric tests that start CommoditiesOverview directly with the extras used for Gold, then
 * check its two heading lists and where their links lead. setUp builds the intent and a fully
 * created activity before each test. The open helper taps a heading, checks that its list shows
 * and the other hides, and returns that list's single row. The text helper reads one label from
 * that row. allowStorage is package-visible so that WebViewActivityTest can reuse it. It answers
 * the PDF viewer's pending write-storage request as granted, and the download only happens after
 * that.
 */
package mcx.mcxleap.commoditiesoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class CommoditiesOverviewTest {

    private Context context;
    private CommoditiesOverview activity;

    @Before
    public void setUp() {
        // The returned context resolves the string and array resources that the extras carry, so
        // the expected URLs below come from the same resources.
        context = TestSupport.fresh();
        // the extras HomeFragment puts for Gold
        Intent intent = new Intent(context, CommoditiesOverview.class)
                .putExtra("tittle", "Gold")
                .putExtra("url", context.getString(R.string.gold))
                .putExtra("url1", context.getString(R.string.gold_mini))
                .putExtra("url2", context.getString(R.string.gold_guinea))
                .putExtra("url3", context.getString(R.string.gold_petal))
                .putExtra("overview", context.getString(R.string.gold_overview))
                .putExtra("comodity factors", context.getString(R.string.gold_factors))
                .putExtra("leafletsAndBrouters", context.getResources().getStringArray(R.array.gold_lb))
                .putExtra("image", R.drawable.gold2);
        // setup() takes the activity through create, start and resume, so the extras have been
        // read and the views inflated before any test looks them up.
        activity = Robolectric.buildActivity(CommoditiesOverview.class, intent).setup().get();
    }

    @Test
    public void contractSpecsListTheVariantsAndALinkOpensItsPage() {
        // The toolbar title comes from the "tittle" extra.
        assertEquals("Gold", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ListView specs = activity.findViewById(R.id.contact_spec_list);
        ListView collaterals = activity.findViewById(R.id.colletarals_list);

        // The spec row holds one link per URL extra, each label prefixed with a right-pointing
        // triangle; the first label is for "url" and the fourth for "url3".
        View row = open(R.id.contact_spec, specs, collaterals);
        assertEquals("\u25ba Gold", text(row, R.id.gold_silver_commodity_specs1));
        assertEquals("\u25ba Gold Petal", text(row, R.id.gold_silver_commodity_specs4));

        // The second link is Gold Mini, so the web page must load the "url1" extra.
        row.findViewById(R.id.gold_silver_commodity_specs2).performClick();
        TestSupport.idleFor(1);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertEquals(WebViewFragment.class, shown.getClass());
        WebView web = shown.getView().findViewById(R.id.webview);
        assertEquals(context.getString(R.string.gold_mini), shadowOf(web).getLastLoadedUrl());
        // Opening the page keeps the commodity name as the action bar title and hides both lists.
        assertEquals("Gold", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, specs.getVisibility());
        assertEquals(View.GONE, collaterals.getVisibility());
    }

    @Test
    public void aCollateralPdfIsDownloadedAndShownOnceStorageIsAllowed() {
        ListView specs = activity.findViewById(R.id.contact_spec_list);
        ListView collaterals = activity.findViewById(R.id.colletarals_list);
        // Opening the spec list first lets the next call prove that opening collaterals hides it
        // again.
        open(R.id.contact_spec, specs, collaterals);
        View row = open(R.id.colletarals, collaterals, specs);
        assertEquals("\u25ba Leaflet", text(row, R.id.gold_silver_commodity_specs1));
        assertEquals("\u25ba Brochure", text(row, R.id.gold_silver_commodity_specs2));

        // Brochure is the second entry of the gold_lb array passed as "leafletsAndBrouters".
        row.findViewById(R.id.gold_silver_commodity_specs2).performClick();
        TestSupport.idleFor(1);
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertEquals(PDFViewerFragment.class, shown.getClass());
        // The PDF fragment asks for storage permission when it is shown, and its text stays empty
        // until the request is answered.
        allowStorage(activity);
        PDFView pdf = shown.getView().findViewById(R.id.pdfView);
        TestSupport.waitFor(() -> pdf.getText().length() > 0);
        assertTrue(pdf.getText().toString(), pdf.getText().toString().matches("gold_brochure\\.pdf \u2014 [1-9]\\d* bytes"));
    }

    /** The user taps a heading: its list shows, the other hides; returns the list's row. */
    private View open(int heading, ListView shownList, ListView hiddenList) {
        activity.findViewById(heading).performClick();
        TestSupport.idleFor(1);
        assertEquals(View.VISIBLE, shownList.getVisibility());
        assertEquals(View.GONE, hiddenList.getVisibility());
        // Each list holds exactly one row, which carries all of that heading's links.
        assertEquals(1, shownList.getChildCount());
        return shownList.getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Answers the storage permission request as a user who allows it. */
    static void allowStorage(AppCompatActivity activity) {
        // The shadow keeps the last permission request the activity made. Its first entry must be
        // write storage.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The permission is granted on the application first, so any later permission check inside
        // the result handler agrees with the granted result below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Passing the request's own code back lets the activity match the result to the request it
        // made.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }
}
