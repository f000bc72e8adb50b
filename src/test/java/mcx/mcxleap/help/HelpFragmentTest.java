/*
 * Robolectric tests of the help screen, which is reached through the home drawer. Each test
 * registers and logs in its own user in setUp, opens the screen with openHelp and finds rows with
 * row. It then drives one flow: a download, a by-post request, a function request or a denied
 * storage permission. Network and background work finish asynchronously, so the tests poll with
 * TestSupport.waitFor or step the main looper with stepUntil. Only then do they assert on
 * notifications, toasts, snackbars, log lines and started activities.
 */
package mcx.mcxleap.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MCX_URLs;
import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {
    private static final String PASSWORD = "pass1234";
    /**
     * The number returned by registerUser; the session test also uses it to log the same user in
     * again from outside the app.
     */
    private String mobile;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.fresh();
        // a user of this test's own, so no other test's login ends this session
        mobile = TestSupport.registerUser("Arun mehta", PASSWORD);
        home = TestSupport.login(mobile, PASSWORD);
    }

    @Test
    public void downloadSavesTheLeafletNotifiesAndViewShowsItOnceAndThenItExists() {
        // Granted up front, because without it the help list is never filled, as the permission
        // test below shows.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExpandableListView list = openHelp();
        // Group 0 holds the downloadable files, and clicking a row's download button starts the
        // transfer.
        row(list, 0, "gold_leaflet.pdf").findViewById(R.id.help_download).performClick();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
        // stepUntil runs one looper task at a time, so the first progress notification is caught
        // before a later task replaces its text with the completed message.
        stepUntil(() -> notifications.getNotification(1) != null);
        assertEquals("gold_leaflet.pdf", title(notifications.getNotification(1)));
        // While the download runs, the text is a bare percentage such as 42%.
        assertTrue(text(notifications.getNotification(1)).matches("\\d+%"));
        TestSupport.waitFor(() -> "Completed Download".equals(text(notifications.getNotification(1))));
        // The file is saved in a fixed folder under external storage, and a non-zero length shows
        // that bytes were written.
        File file = new File(Environment.getExternalStorageDirectory(), "MCX FILES/gold_leaflet.pdf");
        assertTrue(file.length() > 0);
        assertEquals("Downloaded gold_leaflet.pdf at " + file.getAbsolutePath(), TestSupport.lastToast());
        // the stand-in's answer to the download record, as the app logs it
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("soft download result").size() == 1);

        // Idles once more so that the snackbar offering to view the file is shown before its text
        // is read.
        TestSupport.idleFor(1);
        assertEquals("Downloaded gold_leaflet.pdf", ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
        // The snackbar action only records an intent, since Robolectric does not launch started
        // activities, so the intent is replayed into a new PdfViewActivity.
        home.findViewById(R.id.snackbar_action).performClick();
        Intent view = shadowOf(home).getNextStartedActivity();
        PdfViewActivity viewer = Robolectric.buildActivity(PdfViewActivity.class, view).setup().get();
        // The viewer shows the name, an em dash and the size, for example gold_leaflet.pdf — 5120
        // bytes for a 5120-byte file.
        assertEquals("gold_leaflet.pdf \u2014 " + file.length() + " bytes",
                ((TextView) viewer.findViewById(R.id.help_pdfView)).getText().toString());
        // Opening the file removes notification 1, so the notification lasts only until the file
        // is viewed.
        assertNull(notifications.getNotification(1));

        // A second click on the same row finds the saved file and reports it with a toast and a
        // snackbar instead of downloading again.
        row(list, 0, "gold_leaflet.pdf").findViewById(R.id.help_download).performClick();
        TestSupport.waitForToast("file exists at " + file.getAbsolutePath());
        TestSupport.idleFor(1);
        assertEquals("gold_leaflet.pdf exists!!", ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void downloadAfterTheSessionEndedClearsItAndOpensLogin() throws Exception {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExpandableListView list = openHelp();
        TestSupport.post(MCX_URLs.LOGIN_URL, "userName", mobile, "password", PASSWORD); // a login elsewhere ends this session
        row(list, 0, "gold_leaflet.pdf").findViewById(R.id.help_download).performClick();
        // The rejected download makes the app empty the stored user details; the test waits for
        // that before checking that LoginActivity was started.
        TestSupport.waitFor(() -> TestSupport.userDetails(home).getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viaPostMarksTheBrochureRequestedAndTickedFunctionsAreSent() {
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExpandableListView list = openHelp();
        // Group 1 holds the brochures that can be requested by post.
        row(list, 1, "gold_brochure.pdf").findViewById(R.id.help_via_post).performClick();
        TestSupport.waitForToast("Request has sent to admin.");
        // The row is looked up again after the toast, so that the assertions read the row as it
        // was redrawn once the server accepted the request.
        Button post = row(list, 1, "gold_brochure.pdf").findViewById(R.id.help_via_post);
        assertEquals("Requested", post.getText().toString());
        // Disabling the button stops the same brochure from being requested twice from this row.
        assertFalse(post.isEnabled());

        // Group 2 has one row of checkboxes and no file name, so it is found by its help_functions
        // group.
        View functions = row(list, 2, null);
        check(functions, "Farmers Awareness Programme");
        check(functions, "Hedging Seminar");
        functions.findViewById(R.id.help_send_functions).performClick();
        TestSupport.waitForToast("Request has sent to MCX");
        // the stand-in's answer echoes what it stored, as the app logs it
        assertTrue(ShadowLog.getLogsForTag("HelpFragment").stream().anyMatch(log -> log.msg.startsWith("onResponse:")
                && log.msg.contains("[\\\"Farmers Awareness Programme\\\",\\\"Hedging Seminar\\\"]")));
    }

    @Test
    public void withoutStoragePermissionTheListStaysEmptyAndTheToastSaysWhy() {
        // No permission is granted here, so opening help asks for it, and the test answers that
        // request itself as a refusal.
        ExpandableListView list = openHelp();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // The result is handed to the activity as the system would deliver it; afterwards the list
        // has no adapter and the toast gives the reason.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(list.getExpandableListAdapter());
        assertEquals("The app was not allowed to write to your storage. Hence, it cannot function properly. "
                + "Please consider granting it this permission", TestSupport.lastToast());
    }

    /**
     * Selects the nav_manage drawer item, idles so the fragment transaction completes, then finds
     * the fragment by its tag and returns its list.
     */
    private ExpandableListView openHelp() {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        TestSupport.idleFor(1);
        return home.getSupportFragmentManager().findFragmentByTag("Help Fragment").getView().findViewById(R.id.help_list);
    }

    /** Opens the group and returns its shown row with this file name (or its first row when null). */
    private static View row(ExpandableListView list, int group, String fileName) {
        list.expandGroup(group);
        TestSupport.idleFor(1);
        // Only children that are currently laid out are scanned, so the wanted row must be visible
        // once the group is expanded; if nothing matches, an AssertionError names the file.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.help_file_name);
            // With a null name the match is the row containing the checkbox group; otherwise the
            // name must match exactly, and rows without a name view are skipped.
            if (fileName == null ? row.findViewById(R.id.help_functions) != null
                    : name != null && fileName.equals(name.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + fileName);
    }

    /**
     * Clicks every checkbox whose label equals name, so an unknown name ticks nothing and a
     * repeated label would tick each copy.
     */
    private static void check(View functions, String name) {
        ViewGroup boxes = functions.findViewById(R.id.help_functions);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            CheckBox box = (CheckBox) boxes.getChildAt(i);
            if (name.equals(box.getText().toString())) {
                box.performClick();
            }
        }
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into the text null instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification notification) {
        // Returns null when the notification is gone, so waitFor can poll before notification 1
        // exists or after it has been cleared.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Runs the main looper one task at a time, to see a state that the next task replaces. */
    private static void stepUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Allows at most 1000 rounds, and each idle round sleeps 20 ms so background threads can
        // post work; that bounds the idle waiting at about 20 seconds.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            if (looper.isIdle()) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            } else {
                // Runs exactly one queued task, so a state that lasts only between two tasks can
                // be observed.
                looper.runOneTask();
            }
        }
        // The condition is checked again after the loop, so a condition that became true on the
        // last round still passes.
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

}
