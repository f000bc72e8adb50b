/*
 * Robolectric tests of password recovery by SMS code. Each test creates its own user by posting
 * straight to the server, so other tests' sessions are untouched. The flow is: submit the mobile
 * on the forgot-password form, wait for the OTP dialog, then type the code read from the saved SMS
 * file. A right code swaps in the change-password form, whose Save returns to login. A wrong code
 * or an unknown number leaves the user where they were.
 */
package mcx.mcxleap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void smsCodeLetsTheUserSetANewPasswordThatLogsIn() throws Exception {
        String mobile = TestSupport.registerUser("Forgot Test", "oldpass1");
        LoginActivity login = openForgotPassword(mobile);
        // The dialog appears only after the server answers, so it is polled for.
        Dialog otp = waitForOtpDialog();
        ((EditText) otp.findViewById(R.id.ed_verifyotp)).setText(TestSupport.smsCode(mobile));
        // A correct code closes the dialog and replaces the form in the container.
        otp.findViewById(R.id.btn_otp_ok).performClick();
        TestSupport.idleFor(1);
        assertFalse(otp.isShowing());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.layoutContainer) instanceof ChangePasswordFragment);

        TestSupport.type(login, R.id.ed_password, "NewPass2");
        TestSupport.type(login, R.id.ed_confromPassword, "NewPass2");
        TestSupport.networkChanged(login); // saves nothing: only Save does
        // getNextStartedActivity removes the intent it returns, so later checks see only
        // activities started after this point.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.btn_save).performClick();
        // peek leaves the intent queued so the next line can still take it.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Logging in with the new password must reach Home, or login fails its own assertions.
        TestSupport.login(mobile, "NewPass2");
        // Clearing the stored login makes the next LoginActivity show its form instead of jumping
        // straight to Home.
        TestSupport.userDetails(login).edit().clear().commit();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.type(again, R.id.event_topic, mobile);
        TestSupport.type(again, R.id.event_details, "oldpass1");
        // Reset so the wait below matches only the toast from this submit.
        ShadowToast.reset();
        again.findViewById(R.id.event_button_submit).performClick();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Username or Password is Incorrect!!", TestSupport.toastText());
        // A refused login writes no token.
        assertNull(TestSupport.userDetails(again).getString("token", null));
    }

    @Test
    public void unknownMobileAndWrongCodeAreRefused() throws Exception {
        String unknown = TestSupport.freshMobile();
        LoginActivity login = openForgotPassword(unknown);
        EditText field = login.findViewById(R.id.fp_editEmailId);
        // The mobile is checked with the server, so the field's error arrives later and must be
        // polled.
        TestSupport.waitFor(() -> field.getError() != null);
        assertEquals("Not a valid Mobile Number", field.getError().toString());
        // An unknown number never gets as far as the OTP dialog.
        assertNull(ShadowDialog.getLatestDialog());

        String mobile = TestSupport.registerUser("Forgot Test", "oldpass1");
        // The same form is reused: the field is retyped with a registered number and submitted
        // again.
        field.setText(mobile);
        login.findViewById(R.id.fp_submit).performClick();
        Dialog otp = waitForOtpDialog();
        // The wrong code always differs from the real one: if the SMS holds 123456, 654321 is
        // typed, otherwise 123456.
        String code = TestSupport.smsCode(mobile);
        ((EditText) otp.findViewById(R.id.ed_verifyotp)).setText(code.equals("123456") ? "654321" : "123456");
        otp.findViewById(R.id.btn_otp_ok).performClick();
        TestSupport.idleFor(1);
        assertEquals("Not a valid OTP !!", TestSupport.toastText());
        // The dialog stays open and the forgot-password form stays in place, so the user can
        // retry.
        assertTrue(otp.isShowing());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.layoutContainer) instanceof ForgotPasswordFragment);
    }

    /**
     * The one-second idle lets the fragment transaction commit before its tag is checked. The
     * method returns right after submitting, and callers wait for the outcome.
     */
    private static LoginActivity openForgotPassword(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        TestSupport.idleFor(1);
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("ForgetPassword") instanceof ForgotPasswordFragment);
        TestSupport.type(login, R.id.fp_editEmailId, mobile);
        login.findViewById(R.id.fp_submit).performClick();
        return login;
    }

    private static Dialog waitForOtpDialog() {
        // A dialog that exists but has been dismissed does not count.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }



}
