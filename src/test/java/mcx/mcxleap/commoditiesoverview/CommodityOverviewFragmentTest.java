/*
 * Drives the commodity overview screens inside HomeActivity after a login. The current screen is
 * always whatever fragment holds content_layout, and shown() looks it up afresh after every step
 * because each tap or back press replaces it. The helpers open, click and back each act and then
 * idle once, so assertions see the finished transaction. The tests check the following. Each home
 * tile's overview shows its own title, image and background colour, and back returns Home. Gold's
 * overview, factors and four contract links work. Crude Palm Oil shows its own texts. Collateral
 * PDFs are saved under MyTemp and shown.
 */
package mcx.mcxleap.commoditiesoverview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.home.HomeActivity;
import mcx.mcxleap.home.HomeFragment;

@RunWith(RobolectricTestRunner.class)
public class CommodityOverviewFragmentTest {

    private HomeActivity home;

    @Before
    public void setUp() {
        TestSupport.fresh();
        // Logging in yields HomeActivity with the Home fragment in content_layout, which holds the
        // tiles.
        home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        TestSupport.idleFor(1);
    }

    @Test
    public void everyTileOpensItsOwnOverviewAndBackReturnsHome() {
        // The four arrays are parallel: entry i of each belongs to the same tile, so adding a tile
        // needs an entry in all four, in the same place.
        int[] tiles = {R.id.tv_crudeoil, R.id.tv_naturalgas, R.id.tv_gold, R.id.tv_silver, R.id.tv_aluminium,
                R.id.tv_copper, R.id.tv_lead, R.id.tv_nickel, R.id.tv_zinc, R.id.tv_blackpepper, R.id.tv_cardamom,
                R.id.tv_castorseed, R.id.tv_cotton, R.id.tv_crudepalmoil, R.id.tv_menthaoil, R.id.tv_rbdpalmolein};
        String[] titles = {"Crude Oil", "Natural Gas", "Gold", "Silver", "Aluminium", "Copper", "Lead", "Nickel",
                "Zinc", "Black Pepper", "Cardamom", "Castor Seed", "Cotton", "Crude Palm Oil", "Mentha Oil", "RBD Palmolein"};
        int[] images = {R.drawable.crudeoil, R.drawable.natural_gas, R.drawable.gold2, R.drawable.silver,
                R.drawable.aluminium, R.drawable.copper, R.drawable.lead, R.drawable.nickel, R.drawable.zinc,
                R.drawable.black_pepper, R.drawable.cardamom, R.drawable.castor_seed, R.drawable.cotton,
                R.drawable.crude_palm_oil, R.drawable.mentha_oil, R.drawable.rbd};
        int[] colours = {R.color.crudeoil, R.color.naturalgas, R.color.gold, R.color.silver, R.color.aluminium,
                R.color.copper, R.color.lead, R.color.nickel, R.color.zinc, R.color.blackpepper, R.color.cardamom,
                R.color.castorseed, R.color.cotton, R.color.palmoil, R.color.menthaoil, R.color.rbdpalmoil};
        for (int i = 0; i < tiles.length; i++) {
            // The tile is looked up in the current Home fragment's view, which is a new view after
            // each back press.
            shown().getView().findViewById(tiles[i]).performClick();
            TestSupport.idleFor(1);
            View overview = shown().getView();
            assertTrue(shown() instanceof CommodityOverviewFragment);
            assertEquals(titles[i], title());
            ImageView image = overview.findViewById(R.id.circleImage);
            // The title is passed as the failure message, so a mismatch names the tile;
            // getCreatedFromResId reports the drawable resource the image was loaded from.
            assertEquals(titles[i], images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
            // The layout background must be a ColorDrawable, and its colour is compared with the
            // colour resource resolved to an ARGB int.
            assertEquals(titles[i], ContextCompat.getColor(home, colours[i]),
                    ((ColorDrawable) overview.findViewById(R.id.commodity_overviewlayout).getBackground()).getColor());

            home.onBackPressed();
            TestSupport.idleFor(1);
            assertTrue(shown() instanceof HomeFragment);
            assertEquals("Home", title());
        }
    }

    @Test
    public void goldOverviewFactorsAndContractLinksAndBackWalkThroughTheScreens() {
        open(R.id.tv_gold);
        click(R.id.overview);
        assertEquals("Gold | Overview", title());
        // The content view puts a single space before the resource text.
        assertEquals(" " + home.getString(R.string.gold_overview), text(R.id.commodity_content));
        back();
        assertTrue(shown() instanceof CommodityOverviewFragment);
        assertEquals("Gold", title());
        click(R.id.factors_market);
        // Factors reuse the same heading and content views as the overview, with a fixed heading.
        assertEquals("Factors Influencing the Market", text(R.id.commodity_heading));
        assertEquals(" " + home.getString(R.string.gold_factors), text(R.id.commodity_content));
        back();

        String[] links = {"\u25ba Gold", "\u25ba Gold Mini", "\u25ba Gold Gunia", "\u25ba Gold Petal"};
        int[] urls = {R.string.gold, R.string.gold_mini, R.string.gold_guinea, R.string.gold_petal};
        int[] rows = {R.id.gold_silver_commodity_specs1, R.id.gold_silver_commodity_specs2,
                R.id.gold_silver_commodity_specs3, R.id.gold_silver_commodity_specs4};
        // Each pass starts from a freshly shown overview, so the spec heading is tapped again
        // before its row is read.
        for (int i = 0; i < links.length; i++) {
            click(R.id.contact_spec);
            TextView link = row(R.id.contact_spec_list).findViewById(rows[i]);
            assertEquals(links[i], link.getText().toString());
            link.performClick();
            TestSupport.idleFor(1);
            // Link i must load URL resource i, for example the third link loads gold_guinea.
            assertEquals(home.getString(urls[i]), loadedUrl());
            back(); // rebuilt from the "commodity-details" preferences
            assertEquals("Gold", title());
        }
    }

    @Test
    public void crudePalmOilShowsItsOwnOverviewAndFactors() {
        // Checks that texts come from this commodity's own resources and not from Gold's.
        open(R.id.tv_crudepalmoil);
        click(R.id.overview);
        assertEquals(" " + home.getString(R.string.crude_palm_oil_overview), text(R.id.commodity_content));
        back();
        click(R.id.factors_market);
        assertEquals(" " + home.getString(R.string.crude_palm_oil_factors), text(R.id.commodity_content));
    }

    @Test
    public void collateralPdfIsDownloadedIntoMyTempAndShownAndBackKeepsLeafletAndBrochure() {
        // Granting on the application up front means no permission request has to be answered
        // here, unlike in CommoditiesOverviewTest.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(R.id.tv_gold);
        String[] labels = {"\u25ba Leaflet", "\u25ba Brochure"};
        String[] files = {"gold_leaflet.pdf", "gold_brochure.pdf"};
        int[] rows = {R.id.gold_silver_commodity_specs1, R.id.gold_silver_commodity_specs2};
        for (int i = 0; i < files.length; i++) {
            click(R.id.colletarals);
            TextView link = row(R.id.colletarals_list).findViewById(rows[i]);
            assertEquals(labels[i], link.getText().toString());
            link.performClick();
            TestSupport.idleFor(1);
            assertTrue(shown() instanceof PDFViewerFragment);
            TextView pdf = shown().getView().findViewById(R.id.pdfView);
            TestSupport.waitFor(() -> pdf.getText().length() > 0);
            // The expected file is named after the PDF and sits in MyTemp at the root of external
            // storage.
            File saved = new File(new File(Environment.getExternalStorageDirectory(), "MyTemp"), files[i]);
            assertTrue(saved.length() > 0);
            // The shown size must equal the saved file's real length, which ties the text to the
            // file on disk.
            assertEquals(files[i] + " \u2014 " + saved.length() + " bytes", pdf.getText().toString());
            back();
            // Back after a PDF returns to the overview, so the next pass can reopen the collateral
            // list.
            assertTrue(shown() instanceof CommodityOverviewFragment);
        }
    }

    private void open(int tile) {
        shown().getView().findViewById(tile).performClick();
        TestSupport.idleFor(1);
    }

    private void click(int id) {
        shown().getView().findViewById(id).performClick();
        TestSupport.idleFor(1);
    }

    private void back() {
        home.onBackPressed();
        TestSupport.idleFor(1);
    }

    private View row(int list) {
        // Each list's first child is its only row, which holds all the links.
        return ((ListView) shown().getView().findViewById(list)).getChildAt(0);
    }

    private Fragment shown() {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private String title() {
        // String.valueOf turns a missing title into "null" rather than throwing, so the assertion
        // reports the mismatch.
        return String.valueOf(((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
    }

    private String text(int id) {
        return ((TextView) shown().getView().findViewById(id)).getText().toString();
    }

    private String loadedUrl() {
        return shadowOf((WebView) shown().getView().findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
