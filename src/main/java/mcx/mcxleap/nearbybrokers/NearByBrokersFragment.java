/*
 * Fragment form of the broker search: its inflated view holds a state spinner, a city spinner and
 * a broker list, and it takes contexts from getActivity(). States from StateAndCityManager are
 * deduplicated, sorted and headed by a "Select State" placeholder. A state choice rebuilds the
 * city list from the manager's JSON, and a city choice fetches brokers for the pair with Volley
 * and shows them through a BrokersAdapter. Placeholder choices never reach the network, and
 * selections are handled by the anonymous listeners attached last.
 */
package mcx.mcxleap.nearbybrokers;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class NearByBrokersFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    Spinner stateSpinner;
    Spinner citySpinner;
    StateAndCityManager stateAndCityManager;
    ListView brokersListView;
    /**
     * Kept so init can look up the spinners and the list after onCreateView inflates the layout.
     */
    private View view;


    public NearByBrokersFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.content_near_by_brokers, container, false);
        // init must run after inflation because it searches the view just inflated.
        init();


        setListeners();
        // Created after the views are bound but before addStateSpinner, its first reader.
        // getActivity() supplies the context because a fragment is not itself a Context.
        stateAndCityManager = new StateAndCityManager(getActivity());

        try {
            // A JSONException here is only printed, and the state spinner is left without items.
            addStateSpinner(stateAndCityManager.getStateList());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    private void init() {
        stateSpinner = (Spinner) view.findViewById(R.id.state_spinner);
        citySpinner = (Spinner) view.findViewById(R.id.city_spinner);
        brokersListView = (ListView) view.findViewById(R.id.brokersList);

    }

    private void setListeners() {
        stateSpinner.setOnItemSelectedListener(this);
        citySpinner.setOnItemSelectedListener(this);
    }

    void addStateSpinner(ArrayList<String> al) {
        // Duplicates vanish through the HashSet, whose iteration order is not defined, so the
        // case-insensitive sort is what fixes the order.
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
        // Adding the placeholder after sorting pins it to index 0. States ["Kerala", "bihar",
        // "Kerala"] appear as Select State, bihar, Kerala.
        al.add(0, "Select State");
        ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, al);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Replaces the fragment set by setListeners, since a spinner holds one listener. Picking
        // index 0 sends the placeholder to addCitySpinner.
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


    // fill the city spinner with the cities of the selected state

    private void addCitySpinner(String stateuser) throws JSONException {
        boolean flag;
        ArrayList<String> citylist = new ArrayList<>();
        // With the placeholder state the city list is just "Select City" and the spinner is marked
        // not clickable. Any city event then stops at getBrokersData's guard.
        if (stateuser.equals("Select State")) {
            citylist.add("Select City");
            flag = false;

            citySpinner.setClickable(flag);
        } else {
            flag = true;
            citySpinner.setClickable(flag);
            // Parsed again on every state change. Each entry under "array" needs state and name
            // keys, and a JSONException goes back to the state listener, which prints it.
            JSONObject jsonData = new JSONObject(stateAndCityManager.getJson());
            JSONArray jsonArray = jsonData.getJSONArray("array");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cityEntry = jsonArray.getJSONObject(i);
                String state = cityEntry.getString("state");
                // The match is exact and case-sensitive, and duplicates stay. A state with no
                // matching entries gives an empty spinner.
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


        ArrayAdapter ad = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_dropdown_item, citylist);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(ad);


        // Captures stateuser, pairing every city pick with the state this list came from. Each
        // state change installs a fresh listener holding the new state.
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

        // Guards against both placeholders. A state such as "Tamil Nadu" is encoded as
        // Tamil%20Nadu before being joined to the base URL from resources.
        if (!state.equals("Select State") && !city.equals("Select City")) {
            // A new list for each request, so the results of one city search never mix with
            // another's.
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
                                // Empty results put the no-results drawable behind the list.
                                // Passing 0 clears that background once brokers are found.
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
                                // Set even for an empty array so stale rows disappear.
                                // BrokersAdapter asks getActivity() for its inflater, so that call
                                // needs a non-null activity. A JSONException before this line
                                // keeps the old adapter.
                                BrokersAdapter adapter = new BrokersAdapter(getActivity(), brokersList);
                                brokersListView.setAdapter(adapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Errors are only logged, and the list keeps its previous contents.
                    Log.d("Brokers Error", "onResponse: " + error);
                }
            });

            RequestQueue queue = MyApplication.getInstance().getRequestQueue();
            queue.add(request);
        }

    }

    /**
     * Left empty: the anonymous listeners attached in addStateSpinner and addCitySpinner handle
     * selections.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
