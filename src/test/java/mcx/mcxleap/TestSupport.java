package mcx.mcxleap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;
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

    /** Runs the main looper for about a second of real time, for answers that must not come. */
    public static void settle() {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Tells the app's receiver that the network changed (Robolectric's network is up). */
    public static void networkChanged(Context context) {
        context.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The text of the latest toast that the app's CustomToast shows in its own view. */
    public static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_error)).getText().toString();
    }

    /** A mobile number no earlier run has used. */
    public static String freshMobile() {
        return String.format("7%09d", System.nanoTime() % 1_000_000_000L);
    }

    /** A form POST straight to the stand-in, as another device would send it; returns the answer. */
    public static String post(String url, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Registers a user of the test's own straight at the stand-in (sign-up has its own test), so no
     * other test's login ends its session; returns its mobile number.
     */
    public static String registerUser(String fullName, String password) throws Exception {
        String mobile = freshMobile();
        post(MCX_URLs.SIGNUP_URL, "fullName", fullName, "profession", "trader", "password", password,
                "mobile", mobile, "email", mobile + "@mail.example");
        return mobile;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in through LoginActivity's form and returns the HomeActivity it opens. */
    public static HomeActivity login(String mobile, String password) {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = screen.get();
        type(login, R.id.event_topic, mobile);
        type(login, R.id.event_details, password);
        login.findViewById(R.id.event_button_submit).performClick();
        waitFor(() -> userDetails(login).getString("token", null) != null);
        idleFor(3);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        screen.pause().stop().destroy(); // as Android ends the finished login screen
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /**
     * Taps a link on the site, another link and a link without a host in a page: the first loads in
     * the page, the others open through ACTION_VIEW from the activity.
     */
    public static void assertLinksOpen(Activity activity, WebViewClient client, WebView page) {
        assertLinksOpen(activity, client, page, "www.exchange.example");
    }

    public static void assertLinksOpen(Activity activity, WebViewClient client, WebView page, String site) {
        assertFalse(client.shouldOverrideUrlLoading(page, link("https://" + site + "/event-kit/agenda")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        for (String url : new String[]{"https://www.other.example/page", "mailto:desk@mail.example"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(page, link(url)));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(url, view.getDataString());
        }
    }

    private static WebResourceRequest link(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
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
