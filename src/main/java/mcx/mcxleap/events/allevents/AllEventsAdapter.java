/*
 * Supplies event rows to a ListView; each row shows topic, state, speaker, a date or date range,
 * and an image. A register button on each row subscribes the stored user to that event on the
 * server. Two lists are kept: eventsList is the one shown and is rewritten by filterByTopicState,
 * while eventFilterList holds the full set that the filter searches. Clicking a row finds the
 * event's raw JSON in messageArray by eventId, saves it to preferences and opens a detail
 * fragment. A successful registration removes the row from both lists. A "Please Relogin" reply
 * clears the stored user details and returns to the login screen.
 */
package mcx.mcxleap.events.allevents;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import mcx.mcxleap.Connection;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.events.EventDetailViewFragment;
import mcx.mcxleap.events.EventsModel;
import mcx.mcxleap.events.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllEventsAdapter extends BaseAdapter implements ImageLoader.Listener {


    private FragmentActivity activity;
    private LayoutInflater inflater;
    private static String PACKAGE_NAME;
    private ViewHolder holder;
    /**
     * This is the caller's own list, assigned and not copied, so filtering and registration change
     * the caller's list as well.
     */
    private ArrayList<EventsModel> eventsList;
    private ArrayList<EventsModel> eventFilterList;

    /**
     * Compared with "My Events" to hide the register button, and passed on to the detail fragment.
     */
    private String eventModel;
    /**
     * Raw event objects, matched to rows by their "eventId" field when a row is clicked.
     */
    private JSONArray messageArray;

    public AllEventsAdapter() {
        // empty constructor
    }

    public AllEventsAdapter(FragmentActivity activity, ArrayList<EventsModel> eventList, JSONArray messageArray, String eventModel) {
        this.activity = activity;
        this.eventsList = eventList;

        // The copy is taken once here; a registered row is removed from both lists.
        this.eventFilterList = new ArrayList<>();
        eventFilterList.addAll(eventList);

        this.messageArray = messageArray;
        this.eventModel = eventModel;

    }

    @Override
    public int getCount() {
        return eventsList.size();
    }

    @Override
    public Object getItem(int i) {
        return eventsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids move whenever filtering or registration changes
        // the list.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        final EventsModel event;
        event = eventsList.get(i);

        // A row view is inflated and its child views looked up only when no recycled view is
        // given; a recycled view brings its holder back through its tag.
        if (view == null) {

            holder = new ViewHolder();

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.events_list_item, viewGroup, false); //A LayoutInflater instance is used to create UI widgets instances from XML file

            holder.tv_date = (TextView) view.findViewById(R.id.event_Date);
            holder.tv_state = (TextView) view.findViewById(R.id.event_state);
            holder.tv_topic = (TextView) view.findViewById(R.id.event_tittle);
            holder.event_register = (Button) view.findViewById(R.id.event_register_button);
            holder.tv_speaker = (TextView) view.findViewById(R.id.event_speaker);

            // The button is hidden only when a view is inflated. Recycled views keep that state,
            // which holds because eventModel is fixed for the adapter's whole life.
            if (eventModel.equals("My Events")) {

                holder.event_register.setVisibility(View.GONE);
            }

            holder.eventImage = (ImageView) view.findViewById(R.id.event_image);

            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        holder.tv_topic.setText(event.getEventTopic());
        holder.tv_state.setText(event.getState());
        holder.tv_speaker.setText(event.getSpeakerName());

        Log.d("AllEventsAdapter", "getView: " + getDate(event.getDate()).split(" ")[0] + " " + getDate(event.getToDate()));

        String fromDate = getDate(event.getDate());
        String toDate = getDate(event.getToDate());

        System.out.println(" get shedule from date -- " + event.getDate());
        System.out.println(" get shedule to date -- " + event.getToDate());

        // Only the first space-separated token of getDate's "dd-MM-yyyy hh:mmaa" output is used,
        // which is the day. A start and end on the same day show that day once. Otherwise the row
        // shows both, joined by " - ". If getDate could not parse a value, it returns the value
        // unchanged, and the text before the first space is used.
        if(fromDate.split(" ")[0].equals(toDate.split(" ")[0])) {

            holder.tv_date.setText(fromDate.split(" ")[0]);

        } else {

            holder.tv_date.setText(fromDate.split(" ")[0]+" - "+toDate.split(" ")[0]);
        }

        // A null URI shows the static "not available" image. Otherwise Glide shows the camera
        // placeholder while loading and the error drawable if loading fails.
        if (event.getImageUri() != null) {

            RequestOptions options = new RequestOptions()
                    .placeholder(android.R.drawable.ic_menu_camera)
                    .error(R.drawable.error)
                    .priority(Priority.HIGH);

            Log.d("AllEventsAdapter", "position "+i + "getView: " + event.getImageUri()+" event id :"+event.getEventId());

            Glide.with(activity)
                    .asBitmap()
                    .apply(options)
                    .load(event.getImageUri())
                    .into(holder.eventImage);

        } else {

            holder.eventImage.setImageResource(R.drawable.not_available);
        }


        // Updating Event List item click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences preferences = activity.getSharedPreferences("event-object", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                try {
                    // The scan checks every entry. If several entries share the eventId, each one
                    // replaces the saved string and opens a fragment, so the last one wins. If
                    // none match, nothing opens. A JSONException stops the scan, but the editor is
                    // still applied.
                    for (int j = 0; j < messageArray.length(); j++) {

                        JSONObject object = messageArray.getJSONObject(j);

                        if (event.getEventId() == object.getInt("eventId")) {
                            editor.putString("eventObjectItem", object.toString());

                            Log.d("AllEventAdapter", "onItemClick: get json object " + object.toString());

                            Fragment fragment = new EventDetailViewFragment();

                            Bundle bundle = new Bundle();
                            bundle.putString("eventObject", object.toString());
                            bundle.putString("event", eventModel);
                            bundle.putInt("isAttended", event.getIsAttended());
                            bundle.putInt("eventId", object.getInt("eventId"));
                            fragment.setArguments(bundle);

                            // The detail fragment goes into event_layout when the activity has
                            // that view; otherwise it goes into content_layout.
                            activity.getSupportFragmentManager().beginTransaction()
                                    .replace(activity.findViewById(R.id.event_layout) != null ? R.id.event_layout : R.id.content_layout, fragment, "EventDetailFragment")
                                    .commit();

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // apply writes the saved object in the background, after the loop has finished.
                editor.apply();
            }
        });

        // The button listener is rebound on every bind so that it carries this row's eventId and
        // position.
        onRegisterClickListener(holder.event_register, event.getEventId(), i);

        return view;
    }

    /**
     * Parses a UTC timestamp like "2018-05-03T10:00:00" and formats it in the device's time zone;
     * an unparseable string is returned as it is.
     */
    public String getDate(String date) {

        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
        originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date result = null;
        try {
            result = originalFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
        SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy hh:mmaa", Locale.ENGLISH);
        targetFormat.setTimeZone(TimeZone.getDefault());

        return targetFormat.format(result);

    }

    @Override
    public void onError() {
        // loading failed
    }

    @Override
    public void onImageLoaded(Bitmap bitmap) {

    }

    private class ViewHolder {

        TextView tv_date, tv_topic, tv_speaker, tv_state;
        Button event_register;
        ImageView eventImage;
    }

    private void onRegisterClickListener(Button register, final int eventId, final int position) {

        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When there is no connection, only a toast appears and no request is sent.
                if (Connection.isConnected()) {
                    try {
                        sendRegisteredEventDetails(eventId, position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(activity, "Check your Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void sendRegisteredEventDetails(final int eventId, final int position) throws JSONException {

        Log.d("AllEventsAdapter", "sendRegisteredEventDetails: " + eventId + " userId : " + activity.getSharedPreferences("user-details", Context.MODE_PRIVATE).getInt("userId", 0));
        JSONObject sendEvent = new JSONObject();
        sendEvent.put("eventId", eventId);
        sendEvent.put("userId", activity.getSharedPreferences("user-details", Context.MODE_PRIVATE).getInt("userId", 0));


        String URL = "https://portal.example:3002/api/subscribeInvestorsToEvent";

        StringRequest request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("ALlEventAdapter", "onResponse: " + response);

                        try {
                            JSONObject messages = new JSONObject(response);
                            boolean isError = messages.getBoolean("Error");
                            String isMessage = messages.getString("Message");

                            if (!isError) {

                                // eventsList.remove returns the removed model, which is then
                                // removed from the full list too. Because of this, clearing the
                                // filter later does not bring the registered event back.
                                eventFilterList.remove(eventsList.remove(position));
                                notifyDataSetChanged();

                                Toast.makeText(activity, "Selected Event is registered successfully.", Toast.LENGTH_SHORT).show();

                            } else if (isMessage.equals("Please Relogin")) {

                                // The activity is finished, the "user-details" preferences are
                                // cleared, and then the login screen is started.
                                activity.finish();
                                activity.getSharedPreferences("user-details", Context.MODE_PRIVATE).edit().clear().apply();
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.d("ALlEventAdapter", "onErrorResponse: " + error.getMessage());

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();

                params.put("eventId", String.valueOf(eventId));
                params.put("userId", String.valueOf(activity.getSharedPreferences("user-details", Context.MODE_PRIVATE).getInt("userId", 0)));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                SharedPreferences sharedPreferences = activity.getSharedPreferences("user-details", Context.MODE_PRIVATE);

                String username = sharedPreferences.getString("username", null);
                String email = sharedPreferences.getString("email", null);
                String token = sharedPreferences.getString("token", null);

                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("origin", PACKAGE_NAME);
                headers.put("username", username);
                headers.put("email", email);
                headers.put("token", token);

                return headers;
            }
        };

        // The request joins the shared application-wide queue, and its callbacks run on the main
        // thread.
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();

        requestQueue.add(request);
    }

    /**
     * Matches the query, in lower case for the default locale, as a substring of either the topic
     * or the state. For example, "fin" matches a topic "Finance Meet". An empty query restores the
     * full list and clears the background. A query with no matches shows an empty-state
     * background, chosen by whether event is "allevents".
     */
    public void filterByTopicState(String s, ListView lv, String event) {

        s = s.toLowerCase(Locale.getDefault());
        // eventsList is cleared first and then refilled from eventFilterList, so the full set
        // survives any number of filter passes.
        eventsList.clear();

        if (s.length() == 0) {
            eventsList.addAll(eventFilterList);
            lv.setBackgroundResource(0);

        } else {
            for (EventsModel model : eventFilterList) {

                if (model.getEventTopic().toLowerCase(Locale.getDefault()).contains(s) ||
                        model.getState().toLowerCase(Locale.getDefault()).contains(s)) {

                    eventsList.add(model);

                }
            }

            if (eventsList.size() == 0) {

                if (event.equals("allevents")) {

                    lv.setBackgroundResource(R.drawable.no_files_location);
                } else {

                    lv.setBackgroundResource(R.drawable.no_files_member);
                }
            } else {
                lv.setBackgroundResource(0);
            }
        }

        notifyDataSetChanged();
    }

}
