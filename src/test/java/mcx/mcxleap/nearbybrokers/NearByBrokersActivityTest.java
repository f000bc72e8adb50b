/*
 * Robolectric test of the standalone broker finder. Choosing a state fills the city spinner,
 * choosing a city loads that city's brokers into the list, and an empty answer shows a placeholder
 * background. It also counts the live Volley NetworkDispatcher threads before and after further
 * lookups.
 */
package mcx.mcxleap.nearbybrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NearByBrokersActivityTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void aCityListsItsBrokersAndACityWithNoneShowsTheEmptyBackground() {
        NearByBrokersActivity activity = Robolectric.buildActivity(NearByBrokersActivity.class).setup().get();
        Spinner states = activity.findViewById(R.id.state_spinner);
        Spinner cities = activity.findViewById(R.id.city_spinner);
        ListView brokers = activity.findViewById(R.id.brokersList);
        assertEquals("Select State", states.getSelectedItem());
        // Before a state is picked, the city spinner holds only its prompt.
        assertEquals(Arrays.asList("Select City"), items(cities));

        choose(states, "Maharashtra");
        assertEquals(Arrays.asList("Mumbai", "Nagpur", "Nashik", "Pune"), items(cities));
        // Choosing a state selects the first city, so that city's brokers load without any click
        // on the city spinner.
        assertEquals("Mumbai", cities.getSelectedItem());
        // getChildCount counts only laid-out rows, so both results must be on screen.
        TestSupport.waitFor(() -> brokers.getAdapter() != null && brokers.getChildCount() == 2);
        assertEquals("Harbour Commodities Pvt Ltd", ((TextView) brokers.getChildAt(0).findViewById(R.id.brokers_name)).getText().toString());
        assertEquals("88 Kalbadevi Road, Mumbai", ((TextView) brokers.getChildAt(1).findViewById(R.id.brokers_address)).getText().toString());
        // When brokers are found, the list has no background.
        assertNull(brokers.getBackground());

        choose(cities, "Nagpur");
        TestSupport.waitFor(() -> brokers.getAdapter().getCount() == 0);
        assertEquals(R.drawable.no_files_member, shadowOf(brokers.getBackground()).getCreatedFromResId());

        // more lookups start no more request threads
        long dispatchers = dispatcherThreads();
        choose(cities, "Pune");
        choose(cities, "Nashik");
        assertEquals(dispatchers, dispatcherThreads());
    }

    private static long dispatcherThreads() {
        // Counts the threads in the whole JVM that are Volley dispatchers and still alive.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    private static void choose(Spinner spinner, String item) {
        // Selects by label, then idles so the selection listener runs before the test reads the
        // results.
        spinner.setSelection(items(spinner).indexOf(item));
        TestSupport.idleFor(1);
    }

    /**
     * Reads each item by position through toString.
     */
    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }
}
