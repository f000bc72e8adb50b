/*
 * Lists the events the signed-in user is subscribed to. Creating the view records "myevent" under
 * "event" in the "event-swap" preferences. If connected, it shows a spinner and sends a Volley GET
 * for the stored user id, with the stored credentials as headers. A successful reply is parsed
 * into EventsModel rows and handed to AllEventsAdapter, and only then is the search box wired to
 * filter that adapter. A "Please Relogin" error clears the stored user details and opens
 * LoginActivity.
 */
package mcx.mcxleap.events.myevents;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mcx.mcxleap.Connection;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.events.EventsModel;
import mcx.mcxleap.events.allevents.AllEventsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEventsFragment extends Fragment {

    ListView myEventsList;
    View view;
    private static String PACKAGE_NAME;
    private ArrayList<EventsModel> eventsList;
    private EditText ed_search;
    protected EventsModel eventData;
    private ImageView searchbar;
    private ProgressBar progressBar;
    private static final String TAG = "MyEventsFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Written with apply(), so the value is committed asynchronously while the view is still
        // being built.
        SharedPreferences pref = getActivity().getSharedPreferences("event-swap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        editor = pref.edit();
        editor.putString("event", "myevent");
        editor.apply();
        view = inflater.inflate(R.layout.fragment_my_events, container, false);
        myEventsList = (ListView) view.findViewById(R.id.list_myEvents);
        ed_search = (EditText) view.findViewById(R.id.myevent_inputsearch);
        searchbar = (ImageView) view.findViewById(R.id.search);
        progressBar = (ProgressBar) view.findViewById(R.id.circular_progressbar);
        // Tints the spinner with the app's dark primary colour. The check skips tinting when the
        // bar has no indeterminate drawable.
        if (progressBar.getIndeterminateDrawable() != null)
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), android.graphics.PorterDuff.Mode.SRC_IN);
        // This field only carries the raw subscribed-events array (set in onResponse). The
        // per-event models are separate objects built in the parsing loop.
        eventData = new EventsModel();
        eventsList = new ArrayList<>();
        // Offline, no request is made and the list stays empty, so the search box is never wired
        // to an adapter.
        if (Connection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            getMyEventsViaApi();
        } else {
            Toast.makeText(getActivity(), "Check your Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    private void getMyEventsViaApi() {
        SharedPreferences pref = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
        // A missing id reads as 0, and only positive ids send a request, so nothing is fetched
        // without a stored user.
        int userId = pref.getInt("userId", 0);
        if (userId > 0) {
            // The id is appended to the path, e.g. user 42 requests
            // ".../getAllEventsWithDetails/42".
            StringRequest mRequest = new StringRequest(Request.Method.GET, "https://events.example:3002/api/getAllEventsWithDetails/" + String.valueOf(userId),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: for getting all events response" + response);
                            try {
                                JSONObject responsejson = new JSONObject(response);
                                // A missing or non-boolean "Error" throws JSONException, which
                                // lands in the catch below and just hides the spinner.
                                boolean is_Error = responsejson.getBoolean("Error");
                                if (!is_Error) {
                                    progressBar.setVisibility(View.GONE);
                                    // On success "Message" is an object holding
                                    // "subscribedEvents"; on error it is read as a plain string
                                    // further down.
                                    JSONObject jsonObj = responsejson.getJSONObject("Message");
                                    JSONArray result = jsonObj.getJSONArray("subscribedEvents");
                                    if (result.length() > 0) {
                                        eventData.setAllEventsList(result);
                                        for (int i = 0; i < result.length(); i++) {
                                            JSONObject eventJson = result.getJSONObject(i);
                                            // This local shadows the field of the same name, so
                                            // each row gets a fresh model while the field keeps
                                            // the whole array.
                                            EventsModel eventData = new EventsModel();
                                            // Every key read here is required. If any is missing,
                                            // the exception abandons the rest of the reply. Rows
                                            // added before it stay in eventsList, but no adapter
                                            // is set.
                                            eventData.setEventId(eventJson.getInt("eventId"));
                                            eventData.setEventTopic(eventJson.getString("topic"));
                                            eventData.setEventDescription(eventJson.getString("description"));
                                            eventData.setDate(eventJson.getString("scheduleFrom"));
                                            eventData.setToDate(eventJson.getString("scheduleTo"));
                                            eventData.setState(eventJson.getString("stateName"));
                                            eventData.setIsAttended(eventJson.getInt("isAttended"));
                                            JSONArray coverpage = eventJson.getJSONArray("coverPage");
                                            JSONArray speaker_array = eventJson.getJSONArray("speakers");
                                            System.out.println("Getting speakers array length -- " + speaker_array.length());
                                            ArrayList<String> speakerImageList = new ArrayList<>();
                                            // Only the first speaker is taken
                                            for (int j = 0; j < speaker_array.length(); j++) {
                                                if (speaker_array.length() > 0) {
                                                    JSONObject speakers_obj = speaker_array.getJSONObject(j);
                                                    eventData.setSpeakerName(speakers_obj.getString("name"));
                                                    System.out.println("getting speaker name -- " + eventData.getPartnerName());
                                                    System.out.println("getting speaker image url -- " + eventData.getImageUri());
                                                    break;
                                                }
                                            }
                                            // Only the first cover-page entry's "address" is used.
                                            // An event with an empty array keeps the model's
                                            // default image value.
                                            if (coverpage.length() > 0) {
                                                JSONObject cover_obj = coverpage.getJSONObject(0);
                                                eventData.setImageUri(cover_obj.getString("address"));
                                                Log.d(TAG, "onResponse: get event id " + eventData.getEventId() + " get address " + eventData.getImageUri());
                                            }
                                            eventsList.add(eventData);
                                        }
                                        Log.d(TAG, "onResponse: json array count :" + result.length() + " list length :" + eventsList.size());
                                        // The adapter receives both the parsed models and the raw
                                        // JSON array, plus the "My Events" label.
                                        AllEventsAdapter myEventsAdapter = new AllEventsAdapter(getActivity(), eventsList, result, "My Events");
                                        myEventsList.setAdapter(myEventsAdapter);
                                        // The text watcher is attached only here, after a
                                        // successful non-empty load, so typing before that filters
                                        // nothing.
                                        displaySearhedData(myEventsAdapter);
                                    } else {
                                        progressBar.setVisibility(View.GONE);
                                        // An empty subscription list shows a "no files" background
                                        // instead of rows.
                                        myEventsList.setBackgroundResource(R.drawable.no_files_member);
                                    }
                                } else {
                                    // Only the exact text "Please Relogin" causes a logout. Any
                                    // other error message only stops the spinner.
                                    progressBar.setVisibility(View.GONE);
                                    String message = responsejson.getString("Message");
                                    if (message.equals("Please Relogin")) {
                                        // finish() only marks the activity as finishing.
                                        // getActivity() still returns it in this callback, so
                                        // reading preferences and starting the login screen
                                        // afterwards still work.
                                        getActivity().finish();
                                        SharedPreferences userPrefs = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                                        // clear() removes every stored user entry, including
                                        // userId and token, so the next fetch would find no user.
                                        userPrefs.edit().clear().apply();
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or a missing key ends here: the spinner is hidden
                                // and the failure is only printed to the log.
                                progressBar.setVisibility(View.GONE);
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and HTTP failures only hide the spinner and log the message;
                            // the list stays empty.
                            progressBar.setVisibility(View.GONE);
                            Log.d(TAG, "onErrorResponse for getting all events: " + error.getMessage());
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    // The static package name is refreshed on every request and sent as the
                    // "origin" header.
                    PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                    SharedPreferences pref = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                    String username = pref.getString("username", null);
                    String email = pref.getString("email", null);
                    String token = pref.getString("token", null);
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("origin", PACKAGE_NAME);
                    headers.put("username", username);
                    headers.put("email", email);
                    headers.put("token", token);
                    return headers;

                }
            };
            // Uses the application-wide queue, so the request outlives this fragment and its
            // callbacks may run after the view is gone.
            RequestQueue queue = MyApplication.getInstance().getRequestQueue();
            queue.add(mRequest);
        }
    }


    /**
     * Every text change filters the list by topic or state through the adapter in "myevents" mode.
     * The search icon shows only while the box is empty.
     */
    private void displaySearhedData(final AllEventsAdapter myEventsAdapter) {
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the box directly rather than the callback argument. Both hold the same new
                // text, and clearing it also hides the cursor.
                if (ed_search.getText().toString().isEmpty()) {
                    searchbar.setVisibility(View.VISIBLE);
                    ed_search.setCursorVisible(false);
                } else {
                    searchbar.setVisibility(View.GONE);
                }
                myEventsAdapter.filterByTopicState(ed_search.getText().toString(), myEventsList, "myevents");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
