/*
 * Robolectric test that the market list, the training list and the circulars web page each refuse
 * to load while the network is down and then load on their own once it returns. The test keeps one
 * application context and changes the active network by setting the ConnectivityManager shadow's
 * network info. It then sends CONNECTIVITY_ACTION so the app's receiver notices the change. The
 * open and loaded arrays are paired by index, and the loop runs each screen through offline then
 * online in that order.
 */
package mcx.mcxleap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import mcx.mcxleap.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    private Context app;

    @Before
    public void setUp() {
        // fresh clears any stored login; the returned application context sends the broadcasts and
        // supplies the connectivity service.
        app = TestSupport.fresh();
    }

    @Test
    public void offlineScreensSayCheckYourConnectionAndReloadWhenItComesBack() {
        HomeActivity home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        // the network changes on Home, whose screens set no listener of their own
        network(NetworkInfo.State.DISCONNECTED);
        // Changing the shadow's network info sends no broadcast by itself, so each change is
        // followed by CONNECTIVITY_ACTION.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleFor(1);
        network(NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleFor(1);
        Runnable[] open = {
                () -> home.findViewById(R.id.market_layout).performClick(),
                () -> home.findViewById(R.id.training_layout).performClick(),
                () -> ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_gallery, 0),
        };
        // A list counts as loaded once its adapter has at least one row, and the circulars screen
        // once the WebView's last URL equals the circilars string.
        BooleanSupplier[] loaded = {
                () -> rows(home, R.id.market_list) > 0,
                () -> rows(home, R.id.training_list) > 0,
                () -> home.getString(R.string.circilars).equals(shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl()),
        };
        for (int screen = 0; screen < open.length; screen++) {
            network(NetworkInfo.State.DISCONNECTED);
            // Resetting means toastText reads the toast from this screen and not an earlier one.
            ShadowToast.reset();
            open[screen].run();
            TestSupport.idleFor(1);
            assertEquals("check your internet connection !!", TestSupport.toastText().toLowerCase());
            // A further second of looper time lets any late work run, so the not-loaded check is
            // not just early.
            TestSupport.idleFor(1);
            assertFalse("screen " + screen, loaded[screen].getAsBoolean());

            network(NetworkInfo.State.CONNECTED);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // waitFor polls up to 1000 times with 20 ms sleeps, about 20 s, before failing the
            // test.
            TestSupport.waitFor(loaded[screen]);
        }
    }

    private void network(NetworkInfo.State state) {
        // Any state other than CONNECTED maps to a disconnected Wi-Fi network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static int rows(HomeActivity home, int listId) {
        ListView list = home.findViewById(listId);
        // A missing list or adapter counts as zero rows, so an unopened screen reads as not loaded
        // instead of throwing.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

}
