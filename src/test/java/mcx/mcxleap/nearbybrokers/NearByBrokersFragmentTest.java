/*
 * Robolectric test of the broker finder opened from the home drawer. It checks the state and city
 * spinners against the app's own cities.json asset. It then checks a city that has brokers and one
 * that has none. The expected spinner contents are built here from the asset, sorted
 * case-insensitively without duplicates, so the test states the ordering rule rather than a fixed
 * list.
 */
package mcx.mcxleap.nearbybrokers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class NearByBrokersFragmentTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void drawerBrokersListsTheCitysBrokersOrTheEmptyBackground() throws Exception {
        HomeActivity home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_slideshow, 0);
        TestSupport.idleFor(1);
        assertEquals("Near By Brokers", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());

        // Each entry in the asset's array has a state and a city name.
        JSONArray cities = new JSONObject(new String(Files.readAllBytes(Paths.get("src/main/assets/cities.json")), "UTF-8"))
                .getJSONArray("array");
        // A TreeSet with CASE_INSENSITIVE_ORDER sorts and drops duplicates, and treats names that
        // differ only in case, such as Pune and PUNE, as one.
        TreeSet<String> states = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        TreeSet<String> maharashtraCities = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < cities.length(); i++) {
            states.add(cities.getJSONObject(i).getString("state"));
            // The state is matched exactly here, unlike in the sorting, so only entries spelled
            // Maharashtra count.
            if (cities.getJSONObject(i).getString("state").equals("Maharashtra")) {
                maharashtraCities.add(cities.getJSONObject(i).getString("name"));
            }
        }
        Spinner stateSpinner = home.findViewById(R.id.state_spinner);
        Spinner citySpinner = home.findViewById(R.id.city_spinner);
        List<String> stateItems = items(stateSpinner.getAdapter());
        // The state spinner starts with a prompt, which is removed before the rest is compared.
        assertEquals("Select State", stateItems.remove(0));
        assertEquals(new ArrayList<>(states), stateItems);

        // Adding 1 restores the offset of the removed prompt; for example, index 14 in stateItems
        // is item 15 in the spinner.
        stateSpinner.setSelection(stateItems.indexOf("Maharashtra") + 1);
        TestSupport.idleFor(1);
        // Once a state is chosen, the city spinner has no prompt, so it matches the sorted cities
        // exactly.
        assertEquals(new ArrayList<>(maharashtraCities), items(citySpinner.getAdapter()));
        citySpinner.setSelection(items(citySpinner.getAdapter()).indexOf("Mumbai"));
        TestSupport.idleFor(1);
        ListView brokers = home.findViewById(R.id.brokersList);
        TestSupport.waitFor(() -> brokers.getAdapter() != null && brokers.getAdapter().getCount() == 2);
        // The row is built through getView, so it need not be on screen.
        assertEquals("Harbour Commodities Pvt Ltd", ((TextView) brokers.getAdapter().getView(0, null, brokers)
                .findViewById(R.id.brokers_name)).getText().toString());
        assertNull(brokers.getBackground());

        citySpinner.setSelection(items(citySpinner.getAdapter()).indexOf("Nagpur"));
        TestSupport.idleFor(1);
        TestSupport.waitFor(() -> brokers.getAdapter().getCount() == 0);
        // An empty result shows the no_files_member drawable as the list background.
        assertEquals(R.drawable.no_files_member, shadowOf(brokers.getBackground()).getCreatedFromResId());
    }

    private static List<String> items(Adapter adapter) {
        // Reads each adapter item by position through toString.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }
}
