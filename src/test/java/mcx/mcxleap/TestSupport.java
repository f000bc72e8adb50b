package mcx.mcxleap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mcx.mcxleap.home.HomeActivity;
import standin.StandInServer;

/** Steps the tests share: the stand-in server, waiting for answers, and logging in as a user would. */
public final class TestSupport {
    public static final String MOBILE = "9876543210";
    public static final String PASSWORD = "Passw0rd";

    private TestSupport() {
    }

    /** Starts the stand-in server (once per run) and forgets any earlier run's login. */
    public static Context fresh() {
        StandInServer.ensureRunning();
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        userDetails(context).edit().clear().commit();
        return context;
    }

    public static SharedPreferences userDetails(Context context) {
        return context.getSharedPreferences("user-details", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until the condition holds; network answers come from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting");
    }

    /** Lets the main looper's delayed work (such as the 3 s hop to the home screen) run. */
    public static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity's form and returns the HomeActivity it opens. */
    public static HomeActivity login(String mobile, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.event_topic, mobile);
        type(login, R.id.event_details, password);
        login.findViewById(R.id.event_button_submit).performClick();
        waitFor(() -> userDetails(login).getString("token", null) != null);
        idleFor(3);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** The code in the last SMS the stand-in "sent" to this number. */
    public static String smsCode(String mobile) throws Exception {
        Path sms = Paths.get("target/stand-in-sms", mobile + ".txt");
        waitFor(() -> Files.exists(sms));
        Matcher m = Pattern.compile("\\d{4,6}").matcher(new String(Files.readAllBytes(sms), "UTF-8"));
        if (!m.find()) {
            fail("no code in the SMS");
        }
        return m.group();
    }
}
