/*
 * Robolectric test that logs in the seeded user and opens Resources from the home screen. For each
 * of the nine links it checks that a click replaces the content with a WebViewFragment carrying
 * that link's toolbar title and URL, and that Back restores ResourcesFragment with the "Resources"
 * title.
 */
package mcx.mcxleap.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.commoditiesoverview.WebViewFragment;
import mcx.mcxleap.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ResourcesFragmentTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void eachLinkOpensItsPageAndBackReturnsToResources() {
        HomeActivity home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        home.findViewById(R.id.resources_layout).performClick();
        TestSupport.idleFor(1);
        // The three arrays are parallel: index i of links, titles and pages describes one link.
        // For example, i = 0 pairs commodity_connect with "Commodity Connect" and
        // ".../commodity-connect".
        int[] links = {R.id.commodity_connect, R.id.commodity_digest, R.id.commodity_news, R.id.commodity_updates,
                R.id.external_publications, R.id.media_videos, R.id.occasional_papers, R.id.press_releases,
                R.id.research_studies};
        String[] titles = {"Commodity Connect", "Commodity Digest", "Commodity News", "Commodity Updates",
                "External Publications", "Media Videos", "Occasional Papers", "Press Releases", "Research Studies"};
        String[] pages = {"commodity-connect", "commodity-digest", "commodity-news", "commodity-updates",
                "external-publications", "media-videos", "occasional-papers", "press-releases", "research-studies"};
        for (int i = 0; i < links.length; i++) {
            // The link is looked up in whatever fragment is shown now, because the loop relies on
            // Back having restored ResourcesFragment in the container.
            shown(home).getView().findViewById(links[i]).performClick();
            TestSupport.idleFor(1);
            assertTrue(shown(home) instanceof WebViewFragment);
            assertEquals(titles[i], title(home));
            WebView web = shown(home).getView().findViewById(R.id.webview);
            // Robolectric's ShadowWebView records the last URL passed to the web view, so the
            // address is checked without loading any page.
            assertEquals("https://www.exchange.example/" + pages[i], shadowOf(web).getLastLoadedUrl());

            // If Back did not restore ResourcesFragment, the next pass would search a
            // WebViewFragment's view for the next link and fail there.
            home.onBackPressed();
            TestSupport.idleFor(1);
            assertTrue(shown(home) instanceof ResourcesFragment);
            assertEquals("Resources", title(home));
        }
    }

    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private static String title(HomeActivity home) {
        // String.valueOf turns a missing title into "null", so the comparison fails with a message
        // instead of throwing.
        return String.valueOf(((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
    }
}
