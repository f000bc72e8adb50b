/*
 * Robolectric tests of sign-up. The flow is: fill the form, tap Get OTP and wait for the button to
 * offer a resend. Then type the code read from the SMS file and submit. A matching code sends the
 * form to the server. On success the sign-up fragment is removed and the login form returns, and
 * the new user can log in with the password used on the form. A mismatched code is refused on the
 * device. A mobile that is already registered is refused with the server's own message.
 */
package mcx.mcxleap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void smsCodeSignsUpAndTheNewUserLogsIn() throws Exception {
        String mobile = TestSupport.freshMobile();
        LoginActivity login = openSignUp();
        // Deriving the email from the fresh mobile keeps both unused.
        fillForm(login, mobile, mobile + "@mail.example");
        TestSupport.type(login, R.id.sign_username, "kiran_r");
        TestSupport.type(login, R.id.autoCompleteStateAndCity, "Pune"); // typed, not picked: no state
        getOtp(login);
        TestSupport.type(login, R.id.sign_otp, TestSupport.smsCode(mobile));
        login.findViewById(R.id.btn_signup).performClick();
        // Success removes the sign-up fragment, and a further second lets the login fragment
        // settle in the container.
        TestSupport.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("Signup") == null);
        TestSupport.idleFor(1);
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.layoutContainer) instanceof LoginFragment);

        TestSupport.login(mobile, "Goa2Beach");
        // The stored full name joins the first and last names with a space, keeping their case as
        // typed.
        assertEquals("Kiran rao", TestSupport.userDetails(login).getString("fullname", null));
        // City is compared without case, so only the text is checked.
        assertTrue("Pune".equalsIgnoreCase(TestSupport.userDetails(login).getString("city", null)));
        assertEquals("kiran_r", TestSupport.userDetails(login).getString("username", null));
    }

    @Test
    public void wrongOtpIsRefusedAndARegisteredMobileGetsTheServersText() throws Exception {
        LoginActivity login = openSignUp();
        // MOBILE is already registered, while the email is new, so only the mobile clashes.
        fillForm(login, TestSupport.MOBILE, TestSupport.freshMobile() + "@mail.example");
        getOtp(login);
        String code = TestSupport.smsCode(TestSupport.MOBILE);
        EditText otp = login.findViewById(R.id.sign_otp);

        // As in the forgot-password test, the typed code always differs from the real one.
        otp.setText(code.equals("123456") ? "654321" : "123456");
        login.findViewById(R.id.btn_signup).performClick();
        // This refusal uses a plain toast, read with lastToast, and never reaches the server.
        assertEquals("Invalid Credentials or Some fields are Empty!!", TestSupport.lastToast());
        assertEquals("Not a valid OTP!!", String.valueOf(otp.getError()));

        otp.setText(code);
        login.findViewById(R.id.btn_signup).performClick();
        // The server's refusal arrives later, and the test waits until the latest toast has a view
        // for toastText to read.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast().getView() != null);
        assertEquals("MobileNumber already exists!!",
                TestSupport.toastText());
        // A refused sign-up does not return to the login fragment.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("Login Fragment"));
    }


    private static LoginActivity openSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.signUp).performClick();
        TestSupport.idleFor(1);
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("Signup") instanceof SignUpFragment);
        return login;
    }

    /**
     * Profession is set to spinner position 1, and the one-second idle lets selection callbacks
     * run before the form is used.
     */
    private static void fillForm(Activity login, String mobile, String email) {
        TestSupport.type(login, R.id.sign_firstname, "Kiran");
        TestSupport.type(login, R.id.sign_lastname, "rao");
        TestSupport.type(login, R.id.sign_email, email);
        TestSupport.type(login, R.id.sign_mobile, mobile);
        TestSupport.type(login, R.id.sign_password, "Goa2Beach");
        TestSupport.type(login, R.id.sign_conformpassword, "Goa2Beach");
        TestSupport.type(login, R.id.autoCompleteStateAndCity, "Pune,Maharashtra");
        ((Spinner) login.findViewById(R.id.signup_profession)).setSelection(1);
        TestSupport.idleFor(1);
    }

    /** Get OTP: the stand-in "sends" the code and the button offers a resend. */
    private static void getOtp(Activity login) {
        Button otp = login.findViewById(R.id.button_otp);
        otp.performClick();
        TestSupport.waitFor(() -> "Resend OTP".equals(otp.getText().toString()));
    }
}
