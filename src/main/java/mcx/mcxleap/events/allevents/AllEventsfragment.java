/*
 * Shows the events that have not yet ended, with a search box that narrows the list. onCreateView
 * records this screen choice in preferences, wires the views and, when a connection is present,
 * sends one GET request. The response listener turns the JSON array into EventsModel objects and
 * keeps those whose end day is today or later. It then builds the adapter and attaches the search
 * watcher. The request headers come from the stored user details, and a "Please Relogin" reply
 * clears those details and opens LoginActivity.
 */
package mcx.mcxleap.events.allevents;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import mcx.mcxleap.Connection;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.events.EventsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllEventsfragment extends Fragment {
    private static final String TAG = AllEventsfragment.class.getSimpleName();
    /**
     * Static, so every instance shares it; it is set from the application package name each time
     * headers are built, and sent as the origin header.
     */
    public static String PACKAGE_NAME;
    ListView allEventsList;
    private ProgressBar progressBar;
    /**
     * Holds the events that pass the end-date check, in server order, and is handed to the adapter
     * once the response is parsed.
     */
    private ArrayList<EventsModel> eventsList;
    /**
     * Receives the raw Message array from a successful non-empty response before the per-event
     * loop runs.
     */
    protected EventsModel eventData;
    View view;
    private EditText ed_search;
    private ImageView searchbar;

    public AllEventsfragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Records under event-swap that the all-events screen was the last one shown; apply writes
        // it in the background, so the UI thread is not blocked.
        SharedPreferences swapPref = getActivity().getSharedPreferences("event-swap", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = swapPref.edit();
        editor.putString("event", "allevent");
        editor.apply();
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_all_eventsfragment, container, false);
        // Keeps the keyboard from opening when the screen appears, even though the layout holds a
        // search box.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        allEventsList = view.findViewById(R.id.list_allEvents);
        ed_search = view.findViewById(R.id.inputSearch);
        searchbar = view.findViewById(R.id.search);

        progressBar = view.findViewById(R.id.circular_progressbar);
        // Tints the spinner with the primary dark colour only when the progress bar actually has
        // an indeterminate drawable.
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        }
        //Initializing
        eventData = new EventsModel();
        // A new list is made each time the view is built, so a recreated view starts empty instead
        // of appending to earlier results.
        eventsList = new ArrayList<>(); // creating array Object

        // Without a connection no request is sent: only a toast is shown, and the list stays
        // empty.
        if (Connection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            getAllEventsViaApi();
        } else {
            Toast.makeText(getActivity(), "Check your Internet Connection.", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    //Getting all events from API
    private void getAllEventsViaApi() {
        // The same endpoint and path segment are used by the gallery screen.
        String url = "https://ileap.example:3002/api/getAllEventsWithDetails/-1";
        // Both formats use the device default locale and time zone. sdf reads back the text that
        // getDate returns, and sdf2 reduces a date to its day so two dates can be compared by day.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm");
        final SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy");
        // Taken once when the request is built, so every event in the response is compared with
        // the same moment.
        final Date currentDate = Calendar.getInstance().getTime();
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: for getting all events response" + response);
                // the user may have left the screen before the answer came
                if (getActivity() == null) return;
                try {
                    JSONObject eventObj = new JSONObject(response);
                    // A missing Error key throws JSONException, which lands in the outer catch;
                    // that catch only hides the progress bar.
                    boolean error = eventObj.getBoolean("Error");
                    if (!error) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray messageArr = eventObj.getJSONArray("Message");
                        // An empty array shows the no-files background instead of building an
                        // adapter.
                        if (messageArr.length() > 0) {
                            eventData.setAllEventsList(messageArr);
                            // Only ParseException is caught per item. A missing key throws
                            // JSONException, which leaves the loop for the outer catch, so one
                            // malformed event stops the whole list from being shown.
                            for (int i = 0; i < messageArr.length(); i++) {
                                try {
                                    JSONObject object = messageArr.getJSONObject(i);
                                    EventsModel eventsModel = new EventsModel();
                                    eventsModel.setEventId(object.getInt("eventId"));
                                    eventsModel.setEventTopic(object.getString("topic"));
                                    eventsModel.setEventDescription(object.getString("description"));
                                    eventsModel.setDate(object.getString("scheduleFrom"));
                                    eventsModel.setToDate(object.getString("scheduleTo"));
                                    eventsModel.setState(object.getString("stateName"));
                                    JSONArray coverImgArr = object.getJSONArray("coverPage");
                                    JSONArray speakersArr = object.getJSONArray("speakers");
                                    System.out.println("Getting speakers array length -- " + speakersArr.length());
                                    ArrayList<String> speaker = new ArrayList<>();
                                    // Only the first speaker's name and the first cover image's
                                    // address are kept; empty arrays leave those fields unset.
                                    if (speakersArr.length() > 0) {
                                        eventsModel.setSpeakerName(speakersArr.getJSONObject(0).getString("name"));
                                        System.out.println("getting speaker name -- " + eventsModel.getPartnerName());
                                        System.out.println("getting speaker image url -- " + eventsModel.getImageUri());
                                    }
                                    if (coverImgArr.length() > 0) {
                                        JSONObject address = coverImgArr.getJSONObject(0);
                                        eventsModel.setImageUri(address.getString("address"));
                                        Log.d(TAG, "onResponse: get event id " + eventsModel.getEventId() + " get address " + eventsModel.getImageUri());
                                    }
                                    // The end time goes from UTC to local text through getDate,
                                    // then back to a Date through sdf, which reads the day, month,
                                    // year, hour and minute at the start of that text.
                                    String endTime = getDate(eventsModel.getToDate());
                                    Date newEndTime = sdf.parse(endTime);
                                    String current = sdf2.format(currentDate);
                                    String eventDate = sdf2.format(newEndTime);
                                    // The event is kept when its end falls on today's day string
                                    // or at any later time, so an event that ended earlier today
                                    // still shows. For example, an end at 09:00 checked at 15:00
                                    // on the same day matches through current.equals(eventDate).
                                    if (current.equals(eventDate) || currentDate.before(newEndTime)) {
                                        eventsList.add(eventsModel);
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.d(TAG, "onResponse: json array count :" + messageArr.length() + " list length :" + eventsList.size());
                            // The adapter also receives the raw JSON array and a label; the search
                            // watcher is attached only after the adapter exists, because it
                            // filters through it.
                            AllEventsAdapter adapter = new AllEventsAdapter(getActivity(), eventsList, messageArr, "All Events");
                            allEventsList.setAdapter(adapter);
                            displaySearhedData(adapter);
                        } else {
                            allEventsList.setBackgroundResource(R.drawable.no_files_location);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        String error_msg = eventObj.getString("Message");
                        // Only this exact message signs the user out: the activity is finished,
                        // stored user details are wiped and LoginActivity is started. Any other
                        // error message just leaves the progress bar hidden.
                        if (error_msg.equals("Please Relogin")) {
                            getActivity().finish();
                            SharedPreferences.Editor sharedPreferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE).edit();
                            sharedPreferences.clear().apply();
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only hides the progress bar and logs; the list stays
                // empty.
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "onErrorResponse for getting all events: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when the request is sent. Values read from user-details are
                // null when their keys are absent, and they go into the map as null.
                Map<String, String> params = new HashMap<>();
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                SharedPreferences userDetail = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                String name = userDetail.getString("username", null);
                String email = userDetail.getString("email", null);
                String token = userDetail.getString("token", null);
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("origin", PACKAGE_NAME);
                params.put("username", name);
                params.put("email", email);
                params.put("token", token);
                return params;
            }
        };
        MyApplication.getInstance().getRequestQueue().add(stringRequest);
    }

    /**
     * Reads a server timestamp of the form yyyy-MM-dd'T'HH:mm:ss as UTC and writes it in the
     * device zone as dd-MM-yyyy hh:mmaa. On a device at UTC+2, a time of 13:00:00 becomes 03:00PM.
     * Parsing stops after the seconds, so any trailing fraction or zone suffix is ignored.
     */
    public static String getDate(String Date) {
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            date = simpleDateFormat.parse(Date);
        } catch (ParseException e) {
            // returned as it is: the caller's parse then fails and drops the event
            e.printStackTrace();
            return Date;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mmaa", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getDefault());
        return sdf.format(date);
    }

    /**
     * Adds a new watcher each time it is called. On every keystroke the full current text goes to
     * the adapter's filterByTopicState, together with the list view and the allevents label.
     */
    private void displaySearhedData(final AllEventsAdapter adapter) {
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty box shows the search icon again and hides the cursor; any text hides
                // the icon.
                if (ed_search.getText().toString().isEmpty()) {
                    searchbar.setVisibility(View.VISIBLE);
                    ed_search.setCursorVisible(false);
                } else {
                    searchbar.setVisibility(View.GONE);
                }
                adapter.filterByTopicState(ed_search.getText().toString(), allEventsList, "allevents");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
