/*
 * Drives the Events screens that the drawer's events item opens inside HomeActivity. The tests
 * cover searching and registering in All Events, the detail view, a session ended by a second
 * login, feedback on an attended event, validation of the request form, the gallery, and the Event
 * Kit page. newUser gives each test a new account and session, and openEvents opens the tabs from
 * the drawer. waitForList polls until a list and its adapter exist. rows builds every row through
 * the adapter, so rows off screen are read too, and row, topics and assertDetail read from those
 * rows and from the detail views.
 */
package mcx.mcxleap.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import mcx.mcxleap.MCX_URLs;
import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.events.alleventsgallery.AllEventsGalleryFragment;
import mcx.mcxleap.home.HomeActivity;

/** The drawer's Events tabs against the stand-in's events (1-3 upcoming, 4-5 past, 6 without times). */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void allEventsShowsUpcomingSearchesRegistersAndMyEventsShowsTheEvent() throws Exception {
        // A new user has no registrations, so all upcoming events are listed at first.
        HomeActivity home = openEvents(newUser());
        TabLayout tabs = home.findViewById(R.id.event_tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(Arrays.asList("All Events", "My Events", "Request Event", "Gallery", "Event Kit"), tabTexts(tabs));

        // The date rule reads Calendar.getInstance() (the machine clock, not Robolectric's): events 4 and 5 (2020) are past.
        ListView list = waitForList(home, R.id.list_allEvents);
        assertEquals(Arrays.asList("Commodity Derivatives Basics", "Hedging Price Risk", "Bullion Market Outlook"), topics(list, R.id.event_tittle));
        EditText search = home.findViewById(R.id.inputSearch);
        // The filter ignores case, and "gujarat" matches the event's place rather than its topic.
        search.setText("BULLION");
        assertEquals(Arrays.asList("Bullion Market Outlook"), topics(list, R.id.event_tittle));
        search.setText("gujarat");
        assertEquals(Arrays.asList("Hedging Price Risk"), topics(list, R.id.event_tittle));
        // The row comes from the adapter rather than the screen, but its button still carries the
        // listener that getView set on it.
        row(list, R.id.event_tittle, "Hedging Price Risk").findViewById(R.id.event_register_button).performClick();
        TestSupport.waitForToast("Selected Event is registered successfully.");
        // The registered event drops out of All Events, so nothing matches the filter any more.
        assertEquals(0, list.getAdapter().getCount());
        search.setText("");
        assertEquals(Arrays.asList("Commodity Derivatives Basics", "Bullion Market Outlook"), topics(list, R.id.event_tittle));

        row(list, R.id.event_tittle, "Commodity Derivatives Basics").performClick();
        TestSupport.idleFor(1);
        assertDetail(home, "Commodity Derivatives Basics", "An introduction to futures and options on commodities.",
                "2090-03-14T04:30:00Z", "2090-03-14T10:30:00Z", "Mumbai, Maharashtra", "Ravi Menon");
        home.onBackPressed();
        TestSupport.idleFor(1);
        // Back restores the fragment tagged "AllEvents Fragment" instead of leaving Events.
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("AllEvents Fragment"));

        tabs.getTabAt(1).select();
        ListView mine = waitForList(home, R.id.list_myEvents);
        // My Events lists only the event registered above.
        assertEquals(Arrays.asList("Hedging Price Risk"), topics(mine, R.id.event_tittle));
        row(mine, R.id.event_tittle, "Hedging Price Risk").performClick();
        TestSupport.idleFor(1);
        assertDetail(home, "Hedging Price Risk", "How growers and traders hedge with futures.",
                "2091-06-20T04:30:00Z", "2091-06-21T11:30:00Z", "Ahmedabad, Gujarat", "Arjun Rao");
        // The event is still ahead, so the feedback section stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.event_feedback_layout).getVisibility());
        home.onBackPressed();
        TestSupport.idleFor(1);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("MyEventsFragment"));
    }

    @Test
    public void leavingAllEventsBeforeAnExpiredSessionIsToldIsSafe() throws Exception {
        String mobile = TestSupport.registerUser("Event Tester", TestSupport.PASSWORD);
        HomeActivity home = TestSupport.login(mobile, TestSupport.PASSWORD);
        // A second login for the same account ends the first session.
        TestSupport.post(MCX_URLs.LOGIN_URL, "userName", mobile, "password", TestSupport.PASSWORD); // another device logs in
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.events, 0);
        // One idle lets All Events send its request; the tab is left before the reply arrives.
        shadowOf(Looper.getMainLooper()).idle(); // All Events asks for the events
        ((TabLayout) home.findViewById(R.id.event_tabLayout)).getTabAt(1).select(); // and is left at once
        TestSupport.waitFor(home::isFinishing); // My Events is told the session ended
    }

    @Test
    public void attendedEventTakesFeedback() {
        // Only the seeded user attended an event (4); feedback may be sent again on every run.
        HomeActivity home = openEvents(TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD));
        ((TabLayout) home.findViewById(R.id.event_tabLayout)).getTabAt(1).select();
        // Only the seeded user has an attended event in My Events, so this test logs in as that
        // user and not as a new one.
        ListView mine = waitForList(home, R.id.list_myEvents);
        row(mine, R.id.event_tittle, "Investor Awareness Programme").performClick();
        TestSupport.idleFor(1);
        // The event is in the past, so the feedback section shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.event_feedback_layout).getVisibility());
        TestSupport.type(home, R.id.event_feedback, "Clear and useful session");
        home.findViewById(R.id.event_feedback_submit).performClick();
        TestSupport.waitForToast("Thank you for your feedback.");
        // A sent feedback clears its field.
        assertEquals("", text(home, R.id.event_feedback));
    }

    @Test
    public void requestEventRefusesShortTopicOrEmptyDetailsAndSendsAGoodForm() throws Exception {
        HomeActivity home = openEvents(newUser());
        ((TabLayout) home.findViewById(R.id.event_tabLayout)).getTabAt(2).select();
        TestSupport.idleFor(1);
        EditText topic = home.findViewById(R.id.event_topic);
        EditText details = home.findViewById(R.id.event_details);
        View submit = home.findViewById(R.id.event_button_submit);

        // A two-letter topic is refused even when padded with spaces; the details are valid, so
        // only the topic shows an error.
        topic.setText(" ab ");
        details.setText("Spreads and calendar hedges");
        submit.performClick();
        assertNotNull(topic.getError());
        assertNull(details.getError());
        // nanoTime makes each run's topic differ from earlier runs' requests.
        topic.setText("Options on gold " + System.nanoTime());
        // Details of only spaces count as empty.
        details.setText("  ");
        submit.performClick();
        assertNotNull(details.getError());

        details.setText("Spreads and calendar hedges");
        submit.performClick();
        TestSupport.waitForToast("Your event request is sent.");
        // Exactly one toast means the two refused submits showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("", text(home, R.id.event_topic));
        assertEquals("", text(home, R.id.event_details));
    }

    @Test
    public void galleryOpensAnEventsImagesAndAnImageThenEventKitLoadsItsPage() throws Exception {
        HomeActivity home = openEvents(newUser());
        TabLayout tabs = home.findViewById(R.id.event_tabLayout);
        tabs.getTabAt(3).select();
        ListView events = waitForList(home, R.id.gallery_list);
        assertEquals(6, events.getAdapter().getCount()); // 6 has a date without a time
        row(events, R.id.tv_eventTopic, "Bullion Market Outlook").performClick();
        // An event without images shows a toast instead of opening its gallery.
        assertEquals("No Images for Bullion Market Outlook Event.", TestSupport.lastToast());

        row(events, R.id.tv_eventTopic, "Investor Awareness Programme").performClick();
        TestSupport.idleFor(1);
        GridView grid = home.findViewById(R.id.allgalleryitemsList);
        assertEquals(3, grid.getAdapter().getCount()); // two jpeg and a png; the pdf is left out
        // Position 1 is the second image, so its URL must reach GalleryItemFragment as the
        // "imageUrl" argument.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        TestSupport.idleFor(1);
        Fragment item = home.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        assertTrue(item instanceof GalleryItemFragment);
        assertEquals("https://www.exchange.example/images/event4_stage.jpg", item.getArguments().getString("imageUrl"));
        home.onBackPressed();
        TestSupport.idleFor(1);
        // Back removes only the image screen, and HomeActivity keeps running.
        assertFalse(home.isFinishing());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof AllEventsGalleryFragment);

        tabs.getTabAt(4).select();
        TestSupport.idleFor(1);
        WebView kit = home.findViewById(R.id.eventkit_webview);
        assertEquals(home.getString(R.string.event_kit_url), shadowOf(kit).getLastLoadedUrl());
        // The check uses the client actually set on the kit's WebView, so it tests what the page
        // uses.
        TestSupport.assertLinksOpen(home, shadowOf(kit).getWebViewClient(), kit);
    }

    /**
     * Logs in a user signed up straight at the stand-in: no subscriptions, whatever ran before, and a
     * session no other test's login of the seeded user ends.
     */
    static HomeActivity newUser() throws Exception {
        return TestSupport.login(TestSupport.registerUser("Event Tester", TestSupport.PASSWORD), TestSupport.PASSWORD);
    }

    private static HomeActivity openEvents(HomeActivity home) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.events, 0);
        TestSupport.idleFor(1);
        return home;
    }

    static ListView waitForList(Activity activity, int id) {
        // The view or its adapter may not exist yet when a tab opens, so the wait holds until both
        // do.
        TestSupport.waitFor(() -> activity.findViewById(id) != null && ((ListView) activity.findViewById(id)).getAdapter() != null);
        return activity.findViewById(id);
    }

    /** The list's rows as its adapter builds them for the screen. */
    private static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row for each position; the rows are
            // never attached to the list.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    static View row(ListView list, int textId, String text) {
        for (View row : rows(list)) {
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                return row;
            }
        }
        // An AssertionError fails the test and names the missing text.
        throw new AssertionError("no row " + text);
    }

    private static List<String> topics(ListView list, int textId) {
        List<String> topics = new ArrayList<>();
        for (View row : rows(list)) {
            topics.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return topics;
    }

    private static List<String> tabTexts(TabLayout tabs) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            texts.add(((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
        }
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void assertDetail(Activity a, String topic, String description, String from, String to, String place, String speaker) {
        assertTrue(((HomeActivity) a).getSupportFragmentManager().findFragmentByTag("EventDetailFragment") instanceof EventDetailViewFragment);
        // Times show in the device's default zone with a 12-hour clock and AM or PM; for example,
        // 04:30 UTC in a zone five and a half hours ahead reads 10:00AM.
        DateTimeFormatter local = DateTimeFormatter.ofPattern("dd-MM-yyyy hh:mma", Locale.ENGLISH).withZone(TimeZone.getDefault().toZoneId());
        assertEquals(topic, text(a, R.id.event_detail_topic));
        assertEquals(description, text(a, R.id.event_detail_description));
        // The detail shows both ends joined by " - ", each formatted from its UTC instant.
        assertEquals(local.format(Instant.parse(from)) + " - " + local.format(Instant.parse(to)), text(a, R.id.event_detail_date));
        assertEquals(place, text(a, R.id.event_detail_place));
        assertEquals(speaker, text(a, R.id.event_detail_speaker));
    }
}
