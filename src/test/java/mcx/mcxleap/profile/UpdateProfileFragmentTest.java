/*
 * Robolectric tests that drive the profile screen and its update form through the home activity.
 * Each test logs in, opens the profile from the navigation drawer, opens the update form with the
 * edit button, sets fields, presses update, and then reads whatever fragment the content layout
 * holds. setUp registers a new user for every test, so saving a profile never touches a seeded
 * account. The one exception is the profession test, which logs in a seeded user. The helpers at
 * the bottom find fragments by transaction tag or by container, and read or set text by view id.
 */
package mcx.mcxleap.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateProfileFragmentTest {
    /**
     * Used both to register the new user in setUp and to log that user in during the tests.
     */
    private static final String PASSWORD = "pass1234";
    /**
     * Set afresh in every setUp. The tests use it as the login name, and it is also built into the
     * email, so each registration differs in both mobile and email.
     */
    private String mobile;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        // a user of this test's own: the seeded user's profile is checked by other tests
        mobile = TestSupport.freshMobile();
        // The user's city and state are sent as separate fields. The checks below expect the
        // profile to join them as "pune, maharashtra" and the update form as "pune,maharashtra".
        TestSupport.post("https://signup-service.example:3002/api/userRegistration", "userName", "null",
                "fullName", "Neha verma", "password", PASSWORD, "email", "neha" + mobile + "@mail.example",
                "mobile", mobile, "userRole", "MEMBER", "state", "maharashtra", "city", "pune", "profession", "trader");
    }

    @Test
    public void profileOpensPrefilledUpdateWhoseSaveIsShownAndReturnedAtNextLogin() {
        HomeActivity home = TestSupport.login(mobile, PASSWORD);
        Fragment profile = openProfile(home);
        // A freshly registered user has only a name, city, state and profession, so only those
        // fields carry text.
        assertEquals("Neha verma", text(profile, R.id.profile_fullname));
        assertEquals("pune, maharashtra", text(profile, R.id.profile_city_state));
        // no address, pincode, PAN or UAC yet: the server's "null" is shown empty
        for (int field : new int[]{R.id.profile_address, R.id.profile_pincode, R.id.profile_pan, R.id.profile_uac}) {
            assertEquals("", text(profile, field));
        }

        // The update form is checked as it opens, before anything is typed, to prove it is
        // prefilled from the profile.
        Fragment update = openUpdate(home, profile);
        assertEquals("", text(update, R.id.update_pan));
        assertEquals("", text(update, R.id.update_ucc));
        // The full name is split at the space, and the first name keeps the trailing space. "Neha
        // verma" gives "Neha " and "verma".
        assertEquals("Neha ", text(update, R.id.update_firstname));
        assertEquals("verma", text(update, R.id.update_lastname));
        // Unlike the profile view, the form joins city and state with no space after the comma.
        assertEquals("pune,maharashtra", text(update, R.id.autoCompleteStateAndCity));

        // the user changes address, pincode and PAN and leaves name and city/state as they are
        type(update, R.id.update_address, "7 hill view");
        // The pincode and PAN typed here must come back unchanged both on screen and in the stored
        // details at the next login.
        type(update, R.id.update_pincode, "411002");
        type(update, R.id.update_pan, "ABCPV1234K");
        // The button's view is looked up on the fragment's own view, because the activity also
        // holds the profile's views.
        update.getView().findViewById(R.id.btn_update).performClick();
        // The save does not show its result at once, so the test waits until a ProfileFragment is
        // back in the content layout before reading it.
        TestSupport.waitFor(() -> shown(home) instanceof ProfileFragment);
        Fragment saved = shown(home);
        // The untouched first and last name parts recombine as "Neha " + "verma" = "Neha verma",
        // with no doubled space.
        assertEquals("Neha verma", text(saved, R.id.profile_fullname));
        assertEquals("7 hill view", text(saved, R.id.profile_address));
        assertEquals("pune, maharashtra", text(saved, R.id.profile_city_state));
        assertEquals("411002", text(saved, R.id.profile_pincode));
        assertEquals("ABCPV1234K", text(saved, R.id.profile_pan));

        // The stored details are wiped before logging in again. The values checked below must
        // therefore come from the login reply, not from what the save stored locally.
        TestSupport.userDetails(home).edit().clear().commit();
        // The activity returned by this second login is not needed, because the details are read
        // back through home's preferences.
        TestSupport.login(mobile, PASSWORD);
        SharedPreferences details = TestSupport.userDetails(home);
        assertEquals("Neha verma", details.getString("fullname", null));
        assertEquals("7 hill view", details.getString("address", null));
        // The login reply stores city and state under separate keys, even though both screens show
        // them joined.
        assertEquals("pune", details.getString("city", null));
        assertEquals("maharashtra", details.getString("state", null));
        assertEquals("411002", details.getString("pincode", null));
        assertEquals("ABCPV1234K", details.getString("pan", null));
    }

    @Test
    public void panMustBeTenCharactersOfHolderTypeAndLastNameInitial() {
        HomeActivity home = TestSupport.login(mobile, PASSWORD);
        Fragment update = openUpdate(home, openProfile(home));
        // The same EditText is reused for every value, so its error text always reflects the last
        // setText or click.
        EditText pan = update.getView().findViewById(R.id.update_pan);
        // lower case, 9 characters, holder type X, fifth letter not the last name's, digit at the end
        for (String bad : new String[]{"abcpv1234k", "ABCPV1234", "ABCXV1234K", "ABCPK1234K", "ABCPV12345"}) {
            // Setting the text alone must raise the first message, which shows the field checks
            // the PAN as it changes. The click then raises a different message, so both checks are
            // asserted. Each bad value is passed as the assertion message so a failure names it.
            pan.setText(bad);
            assertEquals(bad, "Not a valid Pan Number !!", String.valueOf(pan.getError()));
            update.getView().findViewById(R.id.btn_update).performClick();
            assertEquals(bad, "Not a valid Pan !!", String.valueOf(pan.getError()));
        }
        // the fifth letter follows the last name as it is typed; no last name, no valid PAN
        type(update, R.id.update_lastname, "");
        // With the last name emptied, even "ABCPK1234K" is refused, because there is no initial
        // for the fifth letter to match.
        pan.setText("ABCPK1234K");
        assertEquals("Not a valid Pan Number !!", String.valueOf(pan.getError()));
        type(update, R.id.update_lastname, "kapoor");
        // The PAN is set again after the last name changes, so it is checked against "kapoor". Its
        // fifth letter K now matches, and the click saves it.
        pan.setText("ABCPK1234K");
        update.getView().findViewById(R.id.btn_update).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof ProfileFragment);
        // The saved full name is the untouched first name "Neha " followed by the new last name.
        assertEquals("Neha kapoor", text(shown(home), R.id.profile_fullname));
        assertEquals("ABCPK1234K", text(shown(home), R.id.profile_pan));
    }

    @Test
    public void aProfileWithoutAProfessionIsSavedOnceOneIsChosen() {
        HomeActivity home = TestSupport.login("9123456781", TestSupport.PASSWORD); // seeded without one
        Fragment update = openUpdate(home, openProfile(home));
        ((Spinner) update.getView().findViewById(R.id.update_profession)).setSelection(3);
        // Lets the selection settle before the click, so the update carries the chosen profession.
        TestSupport.idleFor(1);
        update.getView().findViewById(R.id.btn_update).performClick();
        TestSupport.waitFor(() -> shown(home) instanceof ProfileFragment);
        assertEquals("Farmer", text(shown(home), R.id.profile_profession));
    }

    @Test
    public void staleTokenSendsTheUserToLoginAndClearsDetails() throws Exception {
        HomeActivity home = TestSupport.login(mobile, PASSWORD);
        Fragment update = openUpdate(home, openProfile(home));
        // A valid PAN is typed so that the update is sent rather than refused at the form.
        type(update, R.id.update_pan, "ABCPV1234K");
        // the same user logs in elsewhere, which ends this session
        TestSupport.post("https://api.exchange.example:3002/api/userLogin", "userName", mobile, "password", PASSWORD);
        update.getView().findViewById(R.id.btn_update).performClick();
        // Waits for the home activity to finish, which the stale session should cause once the
        // update is answered.
        TestSupport.waitFor(home::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Every stored user detail must be gone, not just the session values.
        assertTrue(TestSupport.userDetails(home).getAll().isEmpty());
    }

    /**
     * The nav_camera drawer item opens the profile. After one idle second the fragment is looked
     * up by its transaction tag.
     */
    private static Fragment openProfile(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_camera, 0);
        TestSupport.idleFor(1);
        return home.getSupportFragmentManager().findFragmentByTag("Profile Fragment");
    }

    /**
     * Needs the profile fragment returned by openProfile, because the edit button belongs to that
     * fragment's view.
     */
    private static Fragment openUpdate(HomeActivity home, Fragment profile) {
        profile.getView().findViewById(R.id.btn_edit_profile).performClick();
        TestSupport.idleFor(1);
        return home.getSupportFragmentManager().findFragmentByTag("Update Profile");
    }

    /**
     * Returns whatever fragment currently fills the content layout, so it reflects the latest
     * replacement.
     */
    private static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.content_layout);
    }

    private static String text(Fragment fragment, int id) {
        // Works for EditText fields too, because EditText is a TextView.
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

}
