/*
 * Reads the bundled city asset into one string, parses it, and flattens its entries into either
 * state names or "city,state" pairs, reading the asset again on every call.
 */
package mcx.mcxleap;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads the bundled cities list (assets/cities.json: {"array":[{"name":city,"state":state}, ...]}).
 */
public class StateAndCityManager {
    private Context context;

    public StateAndCityManager(Context context) {
        this.context = context;
    }

    public String getJson() {
        try {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token.
            return new Scanner(context.getAssets().open("cities.json"), "UTF-8").useDelimiter("\\A").next();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure to open the asset is logged and gives null instead of an exception.
            return null;
        }
    }

    //one state per city entry; callers drop the repeats
    public ArrayList<String> getStateList() throws JSONException {
        // Nothing is cached; each call opens and parses the asset again.
        JSONArray jsonArray = new JSONObject(getJson()).getJSONArray("array");
        ArrayList<String> states = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            states.add(jsonArray.getJSONObject(i).getString("state"));
        }
        return states;
    }

    //entries read "city,state"
    public ArrayList<String> getStateAndCityList() throws JSONException {
        JSONArray jsonArray = new JSONObject(getJson()).getJSONArray("array");
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject city = jsonArray.getJSONObject(i);
            // Example: {"name":"Pune","state":"Maharashtra"} becomes "Pune,Maharashtra", in array
            // order.
            list.add(city.getString("name") + "," + city.getString("state"));
        }
        return list;
    }
}
