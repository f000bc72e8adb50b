/*
 * Robolectric tests of the login form. A good mobile and password pair makes the app store the
 * profile and the token, then move to Home after a delay. Once a login is stored, later launches
 * skip the form. Neither a connectivity broadcast alone nor a screen destroyed during the delay
 * may start Home. Bad input is refused on the device, with a toast and field errors, before
 * anything is sent. A wrong password is refused by the server and leaves nothing stored.
 */
package mcx.mcxleap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import org.robolectric.android.controller.ActivityController;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mcx.mcxleap.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void goodPairStoresTheProfileOpensHomeAndLaterLaunchesSkipLogin() {
        HomeActivity home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        SharedPreferences user = TestSupport.userDetails(home);
        // The expected values are those the server holds for MOBILE; login copies each into the
        // user-details preferences.
        assertEquals(1, user.getInt("userId", 0));
        assertEquals("Asha Sharma", user.getString("fullname", null));
        assertEquals("asha.sharma@mail.example", user.getString("email", null));
        assertEquals(TestSupport.MOBILE, user.getString("mobile", null));
        assertEquals("Mumbai", user.getString("city", null));

        // With a login stored, a new LoginActivity starts Home at once and finishes itself.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void onlyTheButtonLogsInLeavingInTheDelayIsSafeAndAProfileWithoutOptionalFieldsIsStored() {
        // The controller is kept so the test can end the screen's lifecycle by hand later.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        TestSupport.type(login, R.id.event_topic, "9123456780"); // seeded without profession, address, PAN ...
        TestSupport.type(login, R.id.event_details, TestSupport.PASSWORD);
        // A connectivity change alone must not submit the form.
        TestSupport.networkChanged(login);
        assertFalse(TestSupport.userDetails(login).contains("token"));

        login.findViewById(R.id.event_button_submit).performClick();
        // The token is written when the server answers, before the delayed move to Home.
        TestSupport.waitFor(() -> TestSupport.userDetails(login).getString("token", null) != null);
        assertEquals("9123456780", TestSupport.userDetails(login).getString("mobile", null));
        // A field the server does not send stays absent, so reading it falls back to the null
        // default.
        assertNull(TestSupport.userDetails(login).getString("profession", null));
        screen.pause().stop().destroy(); // the user leaves before home opens
        // Three seconds covers the delay that login waits out before Home. A destroyed screen must
        // start nothing.
        TestSupport.idleFor(3);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndBadFieldsAreRefused() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = login.findViewById(R.id.event_topic);
        EditText password = login.findViewById(R.id.event_details);

        // An empty form fails local checks, so the toast and errors appear at once without waiting
        // for the network.
        login.findViewById(R.id.event_button_submit).performClick();
        assertEquals("Invalid Login Credientials !!", TestSupport.toastText());
        assertEquals("Invalid Mobile Number", String.valueOf(mobile.getError()));
        assertEquals("between 4 and 10 alphanumeric characters", String.valueOf(password.getError()));

        ShadowToast.reset();
        // Eleven digits is one more than a ten-digit number like MOBILE, and 16 characters exceeds
        // the stated maximum of 10.
        mobile.setText("98765432101");
        password.setText("Passw0rdPassw0rd");
        // Errors are cleared so the checks below prove that the second submit sets them again.
        mobile.setError(null);
        password.setError(null);
        login.findViewById(R.id.event_button_submit).performClick();
        assertEquals("Invalid Login Credientials !!", TestSupport.toastText());
        assertEquals("Invalid Mobile Number", String.valueOf(mobile.getError()));
        assertEquals("between 4 and 10 alphanumeric characters", String.valueOf(password.getError()));

        ShadowToast.reset();
        mobile.setText(TestSupport.MOBILE);
        password.setText("Wrong0ne");
        login.findViewById(R.id.event_button_submit).performClick();
        // This pair passes local checks and reaches the server, whose answer is asynchronous.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Username or Password is Incorrect!!", TestSupport.toastText());
        TestSupport.idleFor(3);
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login stores no profile at all.
        assertFalse(TestSupport.userDetails(login).contains("mobile"));
    }

}
