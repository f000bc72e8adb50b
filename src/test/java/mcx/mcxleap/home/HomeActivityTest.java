/*
 * Robolectric tests of the logged-in home activity: bottom-bar navigation, the title extra that
 * picks the first screen, the drawer's circulars page and back handling. Each test starts from
 * TestSupport.fresh and logs in with the shared test account. Results are checked through
 * assertShown, which compares the fragment in content_layout, the toolbar title and the text
 * colour of each tab.
 */
package mcx.mcxleap.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.commoditiesoverview.WebViewFragment;
import mcx.mcxleap.market.MarketFragment;
import mcx.mcxleap.resources.ResourcesFragment;
import mcx.mcxleap.training.TrainingFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Tab text views in the order assertShown indexes them: 0 home, 1 resources, 2 market and 3
     * training.
     */
    private static final int[] TABS = {R.id.tv_home, R.id.tv_resources, R.id.tv_market, R.id.tv_training};

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void bottomBarSwitchesScreenTitleAndTintAndBackLeavesTheApp() {
        HomeActivity home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        TestSupport.idleFor(1);
        assertShown(home, HomeFragment.class, "Home", 0);

        home.findViewById(R.id.resources_layout).performClick();
        TestSupport.idleFor(1);
        assertShown(home, ResourcesFragment.class, "Resources", 1);
        home.findViewById(R.id.market_layout).performClick();
        TestSupport.idleFor(1);
        assertShown(home, MarketFragment.class, "Market", 2);
        waitForRows(home, R.id.market_list); // as the user waits for a screen before leaving it
        home.findViewById(R.id.training_layout).performClick();
        TestSupport.idleFor(1);
        assertShown(home, TrainingFragment.class, "Training", 3);
        waitForRows(home, R.id.training_list);
        home.findViewById(R.id.home_layout).performClick();
        TestSupport.idleFor(1);
        assertShown(home, HomeFragment.class, "Home", 0);

        // With the drawer open, back only closes the drawer and keeps the activity; a second back
        // with the drawer closed finishes it.
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so its state changes at once.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        TestSupport.idleFor(1);
        assertFalse(home.isFinishing());
        assertShown(home, HomeFragment.class, "Home", 0);
        drawer.closeDrawer(GravityCompat.START, false); // the slide-out animation never runs here
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void tittleExtraOpensTheNamedScreen() {
        TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        String[] names = {"homefragment", "resourcefragment", "marketfragment", "trainingfragment"};
        Class<?>[] screens = {HomeFragment.class, ResourcesFragment.class, MarketFragment.class, TrainingFragment.class};
        String[] titles = {"Home", "Resources", "Market", "Training"};
        // Each pass builds a new activity with the extra key spelled tittle; index i lines up the
        // name, the expected fragment, the title and the tinted tab.
        for (int i = 0; i < names.length; i++) {
            Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), HomeActivity.class)
                    .putExtra("tittle", names[i]);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
            TestSupport.idleFor(1);
            assertShown(home, screens[i], titles[i], i);
        }
    }

    @Test
    public void drawerCircularsOpensTheCircularsPageAndBackReturnsHome() {
        HomeActivity home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // nav_gallery opens the circulars page, a WebViewFragment that loads the address held in
        // the circilars string resource.
        nav.getMenu().performIdentifierAction(R.id.nav_gallery, 0);
        TestSupport.idleFor(1);

        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertTrue(shown instanceof WebViewFragment);
        assertEquals("Circulars", title(home));
        WebView web = shown.getView().findViewById(R.id.webview);
        assertEquals(home.getString(R.string.circilars), shadowOf(web).getLastLoadedUrl());

        home.onBackPressed();
        TestSupport.idleFor(1);
        // Passing -1 still checks the fragment and the title but skips the tab colours.
        assertShown(home, HomeFragment.class, "Home", -1);
    }

    /**
     * Polls until the list has an adapter with at least one row, that is, until the screen's data
     * has arrived.
     */
    private static void waitForRows(HomeActivity home, int listId) {
        ListView list = home.findViewById(listId);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    private static String title(HomeActivity home) {
        // String.valueOf turns a null title into the text null, so the assertion fails readably
        // instead of throwing.
        return String.valueOf(((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
    }

    /** The content shows this screen (and title, unless null); tab "tinted" is yellow, the others white. */
    private static void assertShown(HomeActivity home, Class<?> screen, String title, int tinted) {
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertEquals(screen, shown.getClass());
        if (title != null) {
            assertEquals(title, title(home));
        }
        // A negative tinted value returns early, before the colour loop.
        if (tinted < 0) {
            return;
        }
        for (int i = 0; i < TABS.length; i++) {
            // For example, with tinted 2, tab 2 must have the yellow colour resource and tabs 0, 1
            // and 3 must be opaque white.
            int colour = i == tinted ? ContextCompat.getColor(home, R.color.yellow) : 0xFFFFFFFF;
            assertEquals(title + " tab " + i, colour, ((TextView) home.findViewById(TABS[i])).getCurrentTextColor());
        }
    }
}
