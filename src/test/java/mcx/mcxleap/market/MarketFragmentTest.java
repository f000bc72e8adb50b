/*
 * Robolectric test that the market screen lists every spot price from the server's data file, one
 * row per entry and in the same order. Expected values are read straight from
 * stubs/server-data.json, so the test follows whatever prices that file holds rather than fixed
 * numbers.
 */
package mcx.mcxleap.market;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import mcx.mcxleap.R;
import mcx.mcxleap.TestSupport;
import mcx.mcxleap.home.HomeActivity;

@RunWith(RobolectricTestRunner.class)
public class MarketFragmentTest {

    @Before
    public void setUp() {
        TestSupport.fresh();
    }

    @Test
    public void bottomBarMarketListsTheSpotPricesWithTheirDates() throws Exception {
        HomeActivity home = TestSupport.login(TestSupport.MOBILE, TestSupport.PASSWORD);
        home.findViewById(R.id.market_layout).performClick();
        TestSupport.idleFor(1);
        ListView list = home.findViewById(R.id.market_list);
        // Waits for the adapter to exist before the rows are counted and compared.
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("Market", ((Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());

        JSONArray prices = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server-data.json")), "UTF-8"))
                .getJSONArray("spotPrices");
        // Dates are stored as ISO instants and shown as dd-MMM-yyyy with English month names in
        // the system time zone, so the same instant can fall on a different day in another zone.
        DateTimeFormatter day = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH).withZone(ZoneId.systemDefault());
        assertEquals(prices.length(), list.getAdapter().getCount());
        for (int i = 0; i < prices.length(); i++) {
            JSONObject p = prices.getJSONObject(i);
            // getView without a recycled view builds each row directly, so rows that are off
            // screen are checked too.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(p.getString("symbol"), text(row, R.id.market_symbol));
            assertEquals(p.getString("location"), text(row, R.id.market_location));
            assertEquals(p.getString("unit"), text(row, R.id.market_unit));
            assertEquals(day.format(Instant.parse(p.getString("date"))), text(row, R.id.market_date));
            assertEquals(p.getDouble("price"), Double.parseDouble(text(row, R.id.tsp)), 0.001);
            // The change is price minus previous; for example, 105.5 and 100 show 5.5, compared
            // within 0.001.
            assertEquals(p.getDouble("price") - p.getDouble("previous"), Double.parseDouble(text(row, R.id.market_change)), 0.001);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
