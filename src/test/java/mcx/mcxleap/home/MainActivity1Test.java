/*
 * Robolectric tests of MainActivity1, which is built directly from an empty intent without a
 * login. Four bottom buttons swap a section fragment in homeLayoutContainer and tint the pressed
 * button. press clicks a button and expects any page shown over content_layout to be gone;
 * assertSection then checks the section fragment, the toolbar title and the tint of each button.
 * The back test shows that back either only finishes or goes to the launcher, depending on whether
 * a username is stored.
 */
package mcx.mcxleap.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mcx.mcxleap.CircularFragment;
import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.commoditiesoverview.WebViewFragment;
import mcx.mcxleap.market.MarketFragment;
import mcx.mcxleap.resources.ResourcesFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {

    private MainActivity1 activity;

    @Before
    public void setUp() {
        TestSupport.fresh();
        activity = Robolectric.buildActivity(MainActivity1.class, new Intent()).setup().get();
    }

    @Test
    public void bottomButtonsSwitchTheSectionTitleAndTint() {
        TestSupport.idleFor(1);
        assertSection("Home", HomeFragment.class, R.id.home_btn);

        press(R.id.market_btn, "Market", MarketFragment.class, R.id.market_btn);
        ListView prices = activity.findViewById(R.id.market_list);
        TestSupport.waitFor(() -> prices.getAdapter() != null && prices.getAdapter().getCount() > 0);

        press(R.id.resource_btn, "Resources", ResourcesFragment.class, R.id.resource_btn);
        activity.findViewById(R.id.commodity_connect).performClick(); // a page opens over the section
        TestSupport.idleFor(1);
        // Such pages go into content_layout, which is separate from the section container; that is
        // why press checks that content_layout is empty after each button.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof WebViewFragment);
        Fragment circulars = press(R.id.circular_btn, "Circulars", CircularFragment.class, R.id.circular_btn);
        // The circulars section gets its page address as the url argument, taken from the
        // circilars string resource.
        assertEquals(activity.getString(R.string.circilars), circulars.getArguments().getString("url"));
        WebView page = activity.findViewById(R.id.circular_webview);
        // Link handling is checked through the WebViewClient installed on the circulars page.
        TestSupport.assertLinksOpen(activity, shadowOf(page).getWebViewClient(), page, "www.mcxindia.com");
        press(R.id.home_btn, "Home", HomeFragment.class, R.id.home_btn);
    }

    @Test
    public void backLeavesForTheLauncherOnlyWhenAUserIsStored() {
        // With no stored user, back starts nothing and only finishes the activity.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());

        // commit writes the username synchronously, so the activity built next already sees it.
        TestSupport.userDetails(activity).edit().putString("username", "9876543210").commit();
        MainActivity1 again = Robolectric.buildActivity(MainActivity1.class, new Intent()).setup().get();
        again.onBackPressed();
        // With a user stored, back starts an intent in the home category, that is the launcher,
        // and still finishes.
        assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(again.isFinishing());
    }

    private Fragment press(int button, String title, Class<?> section, int tinted) {
        activity.findViewById(button).performClick();
        TestSupport.idleFor(1);
        // A button press must remove any page that was shown over the sections.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_layout));
        return assertSection(title, section, tinted);
    }

    private Fragment assertSection(String title, Class<?> section, int tinted) {
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.homeLayoutContainer);
        assertEquals(section, shown.getClass());
        assertEquals(title, title());
        for (int id : new int[]{R.id.home_btn, R.id.resource_btn, R.id.market_btn, R.id.circular_btn}) {
            // The tint list's default colour must be colorPrimaryDark for the pressed button and
            // black for the other three.
            int tint = ((ImageView) activity.findViewById(id)).getImageTintList().getDefaultColor();
            int want = ContextCompat.getColor(activity, id == tinted ? R.color.colorPrimaryDark : android.R.color.black);
            assertEquals(want, tint);
        }
        return shown;
    }

    private String title() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }
}
