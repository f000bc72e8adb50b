/*
 * Starts EventActivity on its own, not inside HomeActivity, with a session from a newly registered
 * user, and walks its screens in the event_layout container. It checks each of the five tabs'
 * label and fragment, then opens an event's detail and a gallery image and backs out of each. Each
 * of the four bottom layouts starts HomeActivity with its own "tittle" extra, and by the end the
 * activity is finishing. List helpers come from EventsTest in the same package.
 */
package mcx.mcxleap.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.events.allevents.AllEventsfragment;
import mcx.mcxleap.events.alleventsgallery.AllEventsGalleryFragment;
import mcx.mcxleap.events.myevents.AllGalleryDetailView;
import mcx.mcxleap.events.myevents.MyEventsFragment;
import mcx.mcxleap.events.requestevent.RequestEvent;
import mcx.mcxleap.home.HomeActivity;

/** EventActivity started by intent. */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void showsTheFiveEventTabsInItsOwnLayoutAndItsBottomLayoutsOpenHome() throws Exception {
        // The returned HomeActivity is unused; only the session it creates matters.
        EventsTest.newUser(); // the lists need a session
        EventActivity events = Robolectric.buildActivity(EventActivity.class).setup().get();
        FragmentManager fm = events.getSupportFragmentManager();
        TabLayout tabs = events.findViewById(R.id.event_tabLayout);
        String[] names = {"All Events", "My Events", "Request Event", "Gallery", "Event Kit"};
        Class<?>[] screens = {AllEventsfragment.class, MyEventsFragment.class, RequestEvent.class, AllEventsGalleryFragment.class, EventKitFragment.class};
        // The loop runs backwards so that every tab, including the first, which starts out
        // selected, gets a real selection change, and it ends on All Events, which the next step
        // needs.
        for (int i = 4; i >= 0; i--) {
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).getCustomView()).getText().toString());
            tabs.getTabAt(i).select();
            TestSupport.idleFor(1);
            assertTrue(screens[i].isInstance(fm.findFragmentById(R.id.event_layout)));
        }

        EventsTest.row(EventsTest.waitForList(events, R.id.list_allEvents), R.id.event_tittle, "Hedging Price Risk").performClick();
        TestSupport.idleFor(1);
        assertTrue(fm.findFragmentById(R.id.event_layout) instanceof EventDetailViewFragment);
        events.onBackPressed();
        TestSupport.idleFor(1);
        assertTrue(fm.findFragmentById(R.id.event_layout) instanceof AllEventsfragment);

        // No idle here, because waitForList polls until the gallery list has its adapter.
        tabs.getTabAt(3).select();
        EventsTest.row(EventsTest.waitForList(events, R.id.gallery_list), R.id.tv_eventTopic, "Commodity Derivatives Basics").performClick();
        TestSupport.idleFor(1);
        assertTrue(fm.findFragmentById(R.id.event_layout) instanceof AllGalleryDetailView);
        GridView grid = events.findViewById(R.id.allgalleryitemsList);
        // The grid's adapter builds the item view for position 0, because the click needs a view
        // even where no laid-out child exists.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TestSupport.idleFor(1);
        assertTrue(fm.findFragmentById(R.id.event_layout) instanceof GalleryItemFragment);
        events.onBackPressed();
        TestSupport.idleFor(1);
        assertTrue(fm.findFragmentById(R.id.event_layout) instanceof AllEventsGalleryFragment);

        // The layouts and expected "tittle" extras are parallel arrays: entry i of one goes with
        // entry i of the other.
        int[] layouts = {R.id.home_layout, R.id.resources_layout, R.id.market_layout, R.id.training_layout};
        String[] tittles = {"homefragment", "resourcefragment", "marketfragment", "trainingfragment"};
        for (int i = 0; i < layouts.length; i++) {
            events.findViewById(layouts[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent next = shadowOf(events).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(tittles[i], next.getStringExtra("tittle"));
        }
        assertTrue(events.isFinishing());
    }
}
