/*
 * Robolectric tests that an ended session sends the user back to LoginActivity with the stored
 * user details cleared. The session ends either through the drawer logout item or through the
 * server answering a call with Please Relogin. Each test registers its own user and logs in. call
 * then talks to the server directly, as another client would, to check whether a token is still
 * valid or to end the session from elsewhere.
 */
package mcx.mcxleap.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private static final String PASSWORD = "pass1234";

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void drawerLogoutEndsTheSessionClearsTheProfileAndOpensLogin() throws Exception {
        String mobile = TestSupport.registerUser("Logout Test", PASSWORD);
        HomeActivity home = TestSupport.login(mobile, PASSWORD);
        // The token saved at login is kept so the test can later show that the server rejects it
        // after logout.
        String token = TestSupport.userDetails(home).getString("token", null);
        // Before logout the same token is accepted, and the reply carries Error false.
        assertTrue(call("GET", "getTrainingList", null, mobile, token).contains("\"Error\":false"));

        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertOpensLoginWithNoProfile(home);
        // After logout the server refuses the old token, so the session ended on the server as
        // well as on the device.
        assertTrue(call("GET", "getTrainingList", null, mobile, token).contains("Please Relogin"));
    }

    @Test
    public void aCallAnsweredPleaseReloginClearsTheProfileAndOpensLogin() throws Exception {
        String mobile = TestSupport.registerUser("Logout Test", PASSWORD);
        HomeActivity home = TestSupport.login(mobile, PASSWORD);
        // the same user logs in on another device, which ends this device's session
        call("POST", "userLogin", "userName=" + mobile + "&password=" + PASSWORD, null, null);

        // Opening training makes an authenticated call with the stale token, and its Please
        // Relogin answer must lead to the same result as logout.
        home.findViewById(R.id.training_layout).performClick();
        assertOpensLoginWithNoProfile(home);
    }

    private static void assertOpensLoginWithNoProfile(HomeActivity home) {
        // Waits for any started activity, then requires it to be LoginActivity, the home activity
        // to be finishing and the user details to be empty.
        TestSupport.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertTrue(TestSupport.userDetails(home).getAll().isEmpty());
    }


    /** A request to the stand-in as another client would send it, with this user's token if given. */
    private static String call(String method, String path, String form, String username, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("https://api.example:3002/api/" + path).openConnection();
        http.setRequestMethod(method);
        // The username and token headers are sent only when a token is given, as for the login
        // call, which sends none.
        if (token != null) {
            http.setRequestProperty("username", username);
            http.setRequestProperty("token", token);
        }
        if (form != null) {
            // Output must be enabled before getOutputStream, and writing the form makes it the
            // request body.
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            // The whole body is read as UTF-8, and HttpURLConnection throws here on an error
            // status, so callers only ever receive successful replies.
            return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            // In finally, so the connection is released even when reading throws.
            http.disconnect();
        }
    }
}
