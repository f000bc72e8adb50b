/*
 * Lets the user pick a state and then a city from two spinners, then lists the brokers the server
 * returns for that pair. State names come from StateAndCityManager and are deduplicated, sorted
 * and placed after a "Select State" placeholder. Picking a state rebuilds the city spinner from
 * the manager's JSON, and picking a city sends a GET request whose JSON array becomes a
 * BrokersAdapter. A placeholder state yields only a "Select City" entry, and no request is made
 * while either placeholder is chosen.
 */
package mcx.mcxleap.nearbybrokers;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.StateAndCityManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NearByBrokersActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner stateSpinner;
    Spinner citySpinner;
    StateAndCityManager stateAndCityManager;
    ListView brokersListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_by_brokers);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Near By Brokers");
        setSupportActionBar(toolbar);

        // Created before addStateSpinner reads its state list. It is kept for addCitySpinner,
        // which reads its JSON on every state change.
        stateAndCityManager = new StateAndCityManager(this);
        init();
        // A spinner keeps only the last listener set. addStateSpinner replaces the state spinner's
        // listener right away, and addCitySpinner replaces the city spinner's when it runs.
        setListeners();
        // A JSONException from the state list is only printed, and the state spinner is left
        // without items.
        try {
            addStateSpinner(stateAndCityManager.getStateList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void init() {
        stateSpinner = (Spinner) findViewById(R.id.state_spinner);
        citySpinner = (Spinner) findViewById(R.id.city_spinner);
        brokersListView = (ListView) findViewById(R.id.brokersList);
    }

    private void setListeners() {
        stateSpinner.setOnItemSelectedListener(this);
        citySpinner.setOnItemSelectedListener(this);
    }

    void addStateSpinner(ArrayList<String> al) {
        // Passing the names through a HashSet drops duplicates but loses their order, which the
        // sort below restores.
        HashSet<String> hashSet = new HashSet<>(al);
        al = new ArrayList(hashSet);

        // sort the arrslist using comparator
        Collections.sort(al, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);

            }
        });
        Log.d("Sorted states", "addStateSpinner: " + al);
        // The placeholder is inserted after sorting so it stays at index 0. For input ["Goa",
        // "assam", "Goa"] the spinner shows Select State, assam, Goa.
        al.add(0, "Select State");
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, al);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Selecting index 0 passes the placeholder text to addCitySpinner, which resets the city
        // spinner to its own placeholder.
        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String text = stateSpinner.getItemAtPosition(i).toString();
                Log.d("selected state ", "onItemClick: " + text);
                try {
                    addCitySpinner(text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    private void addCitySpinner(String stateuser) throws JSONException {
        boolean flag;
        ArrayList<String> citylist = new ArrayList<>();
        // The placeholder state gives a single "Select City" entry and marks the spinner not
        // clickable, so getBrokersData sees the city placeholder and sends nothing.
        if (stateuser.equals("Select State")) {
            citylist.add("Select City");
            flag = false;

            citySpinner.setClickable(flag);
        } else {
            flag = true;
            citySpinner.setClickable(flag);
            // Parsed again on each state change. Each entry under "array" needs state and name
            // keys, and a missing key throws to the state listener's catch.
            JSONObject jsonData = new JSONObject(stateAndCityManager.getJson());
            JSONArray jsonArray = jsonData.getJSONArray("array");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cityEntry = jsonArray.getJSONObject(i);
                String state = cityEntry.getString("state");
                // The match is exact and case-sensitive, and duplicate city names are kept. A
                // state with no matching entries leaves the spinner empty.
                if(stateuser.equals(state)){
                    String city = cityEntry.getString("name");
                    citylist.add(city);

                }

            }
            Collections.sort(citylist, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return o1.compareToIgnoreCase(o2);
                }
            });
        }


        ArrayAdapter ad = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, citylist);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(ad);


        // The listener captures stateuser, so each city pick is paired with the state this list
        // was built for. Replacing it on every state change keeps the two in step.
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String text = citySpinner.getItemAtPosition(position).toString();
                Log.d("selected city ", "onItemClick: " + text);
                getBrokersData(stateuser, text);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getBrokersData(String state, String city) {

        // Both placeholders stop here, so choosing either never sends a request. Uri.encode turns
        // a city such as "New Delhi" into New%20Delhi.
        if (!state.equals("Select State") && !city.equals("Select City")) {
            // A new list for each request, filled only by this request's response, so rows from an
            // earlier city never mix in.
            final ArrayList<BrokersModel> brokersList = new ArrayList<>();
            // State and city are appended to the URL as encoded path segments.
            StringRequest request = new StringRequest(Request.Method.GET,
                    getResources().getString(R.string.nearbybrokers_url) + Uri.encode(state)+"/"+Uri.encode(city),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("Brokers data", "onResponse: " + response);
                            try {
                                JSONArray jsonArray=new JSONArray(response);
                                // An empty array shows the no-results drawable behind the list.
                                // Passing 0 removes that background again when results arrive.
                                if(jsonArray.length()==0)
                                {
                                    brokersListView.setBackgroundResource(R.drawable.no_files_member);
                                }
                                else {
                                    brokersListView.setBackgroundResource(0);
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    BrokersModel model = new BrokersModel();
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    model.setName(jsonObject.getString("Name"));
                                    model.setContact(jsonObject.getString("Contact"));
                                    model.setEmail(jsonObject.getString("Email"));
                                    model.setAddress(jsonObject.getString("Address"));
                                    brokersList.add(model);
                                }
                                // Set even when the array is empty, so an earlier city's rows are
                                // cleared. A missing key throws before this line and leaves the
                                // previous adapter in place.
                                BrokersAdapter adapter = new BrokersAdapter(NearByBrokersActivity.this, brokersList);
                                brokersListView.setAdapter(adapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged. The list and its background stay as they were.
                    Log.d("Brokers Error", "onResponse: " + error);
                }
            });
            RequestQueue queue = MyApplication.getInstance().getRequestQueue();
            queue.add(request);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Handles selections only until the spinners' own listeners are attached. It reads the
        // view id and discards it.
        view.getId();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
