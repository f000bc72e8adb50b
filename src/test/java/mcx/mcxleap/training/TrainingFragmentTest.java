/*
 * Robolectric tests for the Training screen opened from the home screen. The first test checks the
 * list rows, the search filter, the three outcomes of a row's register button and a submitted
 * topic of interest. The second test checks that the topic-of-interest form refuses each
 * incomplete form with a toast and an error on the faulty field. Row text is read by asking the
 * list's adapter to build the row for a position. shownList waits until the adapter holds three
 * trainings, which is also how the tests confirm they are back on the full list.
 */
package mcx.mcxleap.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class TrainingFragmentTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void trainingListFiltersOpensRegistrationAndTakesATopicOfInterest() {
        HomeActivity home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        ListView list = openTraining(home);
        assertEquals("Training", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        // Row 0 is the first training the adapter gives. Its date, place and speaker are read from
        // the same built row view.
        assertEquals("Basics of Commodity Futures", text(list, 0, R.id.training_topic));
        assertEquals("12-04-2030", text(list, 0, R.id.training_date));
        assertEquals("Maharashtra", text(list, 0, R.id.training_place));
        assertEquals("Ravi K Menon", text(list, 0, R.id.training_speaker));
        assertEquals("Meena Patel", text(list, 1, R.id.training_speaker)); // no middle name

        // Both a lower-case place fragment and a full date each narrow the three trainings to one.
        // Clearing the search must bring back all three.
        TestSupport.type(home, R.id.inputSearch, "guj");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Hedging for Farmers", text(list, 0, R.id.training_topic));
        TestSupport.type(home, R.id.inputSearch, "15-01-2031");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Karnataka", text(list, 0, R.id.training_place));
        TestSupport.type(home, R.id.inputSearch, "");
        assertEquals(3, list.getAdapter().getCount());

        // no link: a toast; a link without its scheme opens as https in the web view, one with it as it is
        register(list, 2);
        assertEquals("No Registration Link for this Training.", TestSupport.lastToast());
        register(list, 1);
        TestSupport.idleFor(1);
        assertEquals("https://www.exchange.example/training/hedging",
                shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Register", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        home.onBackPressed();
        TestSupport.idleFor(1);
        // The result is ignored. The call waits until the list is back with three rows, which
        // proves Back left the web view.
        shownList(home);
        // The list is fetched again after returning instead of reusing the earlier reference.
        register(shownList(home), 0);
        TestSupport.idleFor(1);
        assertEquals("http://www.exchange.example/training/basics",
                shadowOf((WebView) home.findViewById(R.id.webview)).getLastLoadedUrl());
        home.onBackPressed();
        TestSupport.idleFor(1);
        shownList(home);

        shadowOf(home).clickMenuItem(R.id.menu_topicofintrest);
        TestSupport.idleFor(1);
        // The menu item must open the topic-of-interest fragment under this tag before its fields
        // can be typed into.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("TopioOfIntrest Fragment"));
        TestSupport.type(home, R.id.toi_topic, "Spread trading " + System.nanoTime());
        TestSupport.type(home, R.id.toi_details, "Calendar spreads in bullion");
        TestSupport.type(home, R.id.toi_state, "Gujarat");
        TestSupport.networkChanged(home); // sends nothing: only Submit does
        assertNull(ShadowDialog.getLatestDialog());
        home.findViewById(R.id.button_submit).performClick();
        // A ProgressDialog is taken as the sign that Submit started sending.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TestSupport.idleFor(3);
        // After the submission completes, the topic fragment must be gone and the Training
        // fragment present again.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("TopioOfIntrest Fragment"));
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("Training Fragment"));
        shownList(home);
    }

    @Test
    public void topicOfInterestRefusesAShortTopicOrAnEmptyField() {
        HomeActivity home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        openTraining(home);
        shadowOf(home).clickMenuItem(R.id.menu_topicofintrest);
        TestSupport.idleFor(1);
        int[] fields = {R.id.toi_topic, R.id.toi_details, R.id.toi_state};
        // Form i is wrong only in field i. Form 0 has a two-character topic, form 1 empty details
        // and form 2 an empty state.
        String[][] forms = {{"ab", "Calendar spreads", "Gujarat"}, {"Hedging", "", "Gujarat"}, {"Hedging", "Calendar spreads", ""}};
        for (int bad = 0; bad < forms.length; bad++) {
            // Clears earlier toasts, so the toast asserted below must come from this form's
            // submit.
            ShadowToast.reset();
            for (int f = 0; f < fields.length; f++) {
                ((EditText) home.findViewById(fields[f])).setError(null);
                TestSupport.type(home, fields[f], forms[bad][f]);
            }
            home.findViewById(R.id.button_submit).performClick();
            assertEquals("Enter all Fields", TestSupport.lastToast());
            for (int f = 0; f < fields.length; f++) {
                // Exactly one field must carry an error, the one whose index equals the form's.
                // For example, when bad is 1 only toi_details has an error.
                assertEquals("form " + bad + " field " + f, f == bad, ((EditText) home.findViewById(fields[f])).getError() != null);
            }
        }
        TestSupport.idleFor(3);
        // Even after idling, the topic fragment is still there, because no refused form closed it.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("TopioOfIntrest Fragment"));
    }

    private static ListView openTraining(HomeActivity home) {
        // Clicking the training tile on the home screen opens the training list. The returned list
        // is only handed back after its three rows are loaded.
        home.findViewById(R.id.training_layout).performClick();
        TestSupport.idleFor(1);
        return shownList(home);
    }

    private static ListView shownList(HomeActivity home) {
        ListView list = home.findViewById(R.id.training_list);
        // The full training list has three rows, positions 0 to 2 used above. Waiting for that
        // count also excludes a filtered list.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    private static void register(ListView list, int position) {
        // getView with no recycled view builds a new row for the position, so the click does not
        // depend on which rows the ListView has laid out.
        list.getAdapter().getView(position, null, list).findViewById(R.id.button_register_now).performClick();
    }

    private static String text(ListView list, int position, int id) {
        // Like register, it reads from a freshly built row for the position, not from one on
        // screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
