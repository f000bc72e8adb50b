/*
 * Lists every event returned by the server with its date range, and opens an image gallery for the
 * tapped event. onCreateView wires the views and, when a connection is present, sends one GET
 * request. The response listener builds an EventsModel for each event, holding the JPEG and PNG
 * addresses from its gallery, copies the result into eventFilterLists, and attaches GalleryAdapter
 * and the search watcher. GalleryAdapter draws only from eventsList, which the search filter
 * rebuilds from eventFilterLists, so that copy must be complete before any filtering. A "Please
 * Relogin" reply clears the stored user details and opens LoginActivity.
 */
package mcx.mcxleap.events.alleventsgallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mcx.mcxleap.Connection;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.events.EventsModel;
import mcx.mcxleap.events.allevents.AllEventsAdapter;
import mcx.mcxleap.events.myevents.AllGalleryDetailView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllEventsGalleryFragment extends Fragment {
    private static final String TAG = "AllEventsGalleryFragmen";
    /**
     * Static, so every instance shares it; it is reassigned from the application package name
     * whenever headers are built, and sent as the origin header.
     */
    public static String PACKAGE_NAME;
    /**
     * eventsList is what the adapter shows; eventFilterLists holds every parsed event, so the
     * search can refill eventsList after narrowing it.
     */
    private ArrayList<EventsModel> eventsList, eventFilterLists;
    protected EventsModel eventData;
    private View view;
    private ProgressBar progressBar;
    private ListView galleryList;
    /**
     * The activity's layout inflater, which GalleryAdapter uses to build its rows.
     */
    private LayoutInflater inflater;
    private EditText ed_search;
    private ImageView searchbar;


    public AllEventsGalleryFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_all_events_gallery, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        eventData = new EventsModel();
        // Both lists start empty on each view creation, and the response adds to them rather than
        // replacing them.
        eventsList = new ArrayList<>(); // creating array Object
        eventFilterLists = new ArrayList<>();
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        galleryList = view.findViewById(R.id.gallery_list);
        ed_search = view.findViewById(R.id.inputSearch);
        searchbar = view.findViewById(R.id.search);
        progressBar = view.findViewById(R.id.circular_progressbar);
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        }
        // Without a connection no request is sent; only a toast is shown, and the list stays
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
        String url = "https://ileap.example:3002/api/getAllEventsWithDetails/-1";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: for getting all events response" + response);
                // the user may have left the screen before the answer came
                if (getActivity() == null) return;
                try {
                    JSONObject eventObj = new JSONObject(response);
                    // A missing Error or Message key throws JSONException, which is caught at the
                    // end and only printed.
                    boolean error = eventObj.getBoolean("Error");
                    if (!error) {
                        progressBar.setVisibility(View.GONE);
                        JSONArray messageArr = eventObj.getJSONArray("Message");
                        eventData.setAllEventsList(messageArr);
                        // No end-date check is made here, so past events are listed too. Any
                        // JSONException inside this loop ends it before an adapter is set.
                        for (int i = 0; i < messageArr.length(); i++) {
                            JSONObject object = messageArr.getJSONObject(i);
                            EventsModel eventsModel = new EventsModel();
                            eventsModel.setEventId(object.getInt("eventId"));
                            eventsModel.setEventTopic(object.getString("topic"));
                            eventsModel.setPlace(object.getString("place"));
                            eventsModel.setEventDescription(object.getString("description"));
                            eventsModel.setDate(object.getString("agenda"));
                            eventsModel.setDate(object.getString("scheduleFrom"));
                            eventsModel.setToDate(object.getString("scheduleTo"));
                            // setGalleryList is not called for an event whose gallery array is
                            // empty. The click handler treats both a null list and an empty list
                            // as having no images.
                            JSONArray partnerImgArr = object.getJSONArray("gallery");
                            if (partnerImgArr.length() > 0) {
                                // each event keeps its own image list
                                ArrayList<String> imageList = new ArrayList<>();
                                for (int j = 0; j < partnerImgArr.length(); j++) {
                                    JSONObject address = partnerImgArr.getJSONObject(j);
                                    // Items of any other itemType, for example video/mp4, are
                                    // skipped, so a gallery with only such items yields an empty
                                    // list.
                                    if (address.getString("itemType").equals("image/jpeg") || address.getString("itemType").equals("image/png")) {
                                        imageList.add(address.getString("address"));
                                        Log.d(TAG, "onResponse: get event id " + eventsModel.getEventId() + " get address " + eventsModel.getImageUri());
                                    }
                                }
                                eventsModel.setGalleryList(imageList);
                            }
                            eventsList.add(eventsModel);
                        }
                        // Taken after the loop, so the search has every event to restore from.
                        eventFilterLists.addAll(eventsList);
                        Log.d(TAG, "onResponse: json array count :" + messageArr.length() + " list length :" + eventsList.size());

                        // The watcher is attached only after the adapter exists, because each
                        // keystroke filters through it.
                        GalleryAdapter galleryAdapter = new GalleryAdapter();
                        galleryList.setAdapter(galleryAdapter);
                        displaySearhedData(galleryAdapter);

                    } else {
                        progressBar.setVisibility(View.GONE);
                        String error_msg = eventObj.getString("Message");
                        // Only this exact message signs the user out: the activity is finished,
                        // stored user details are wiped and LoginActivity is started.
                        if (error_msg.equals("Please Relogin")) {
                            getActivity().finish();
                            SharedPreferences.Editor sharedPreferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE).edit();
                            sharedPreferences.clear().apply();
                            Intent i = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only hides the progress bar and logs; no adapter is
                // set.
                progressBar.setVisibility(View.GONE);
                Log.d(TAG, "onErrorResponse for getting all events: " + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when the request is sent. Values missing from user-details
                // come back null and are put into the map as null.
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
     * Rows come from eventsList by position, so filterByTopicEvent changes what every position
     * shows; each item id is simply its position.
     */
    class GalleryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return eventsList.size();
        }

        @Override
        public Object getItem(int position) {
            return eventsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EventsModel event = eventsList.get(position);
            final ViewHolder vh;
            // Reuses a recycled row's ViewHolder when one is passed in, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_item, parent, false);
                vh = new ViewHolder();
                vh.tv_date = convertView.findViewById(R.id.tv_eventDate);
                vh.tv_topic = convertView.findViewById(R.id.tv_eventTopic);
                vh.arrowImg = convertView.findViewById(R.id.arrow_image);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Both dates go through AllEventsAdapter.getDate, and only the text before the first
            // space is used. Matching parts show one value; otherwise they are joined as start -
            // end.
            String startDate = new AllEventsAdapter().getDate(event.getDate());
            String endDate = new AllEventsAdapter().getDate(event.getToDate());
            if (startDate.split(" ")[0].equals(endDate.split(" ")[0])) {
                vh.tv_date.setText(startDate.split(" ")[0]);
            } else {
                vh.tv_date.setText(startDate.split(" ")[0] + " - " + endDate.split(" ")[0]);
            }
            vh.tv_topic.setText(event.getEventTopic());
            // Even and odd positions get different arrow tints and backgrounds. Because rows are
            // recycled, each branch must set both, or a reused row would keep the other style.
            if (position % 2 == 0) {
                vh.arrowImg.setColorFilter(Color.parseColor("#52C5C6"), PorterDuff.Mode.SRC_ATOP);
                // setBackground exists only from API 16; on older versions the row keeps its
                // layout background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    convertView.setBackground(getResources().getDrawable(R.drawable.backgrpund_edges));
                }
            } else {
                vh.arrowImg.setColorFilter(Color.parseColor("#9CE5E6"), PorterDuff.Mode.SRC_ATOP);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    convertView.setBackground(getResources().getDrawable(R.drawable.market_background_edges_bottom));
                }
            }

            // A new listener is set on every bind, so a recycled row opens the event now at its
            // position, not the one it showed first.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (event.getGalleryList() == null || event.getGalleryList().size() <= 0) {
                        Toast.makeText(getActivity(), "No Images for " + event.getEventTopic() + " Event.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The gallery addresses, topic, place and raw scheduleFrom text go to
                        // AllGalleryDetailView, which replaces this fragment in its container; the
                        // transaction is not added to the back stack.
                        Bundle bundle = new Bundle();
                        Fragment fragment = new AllGalleryDetailView();
                        bundle.putStringArrayList("galleryList", event.getGalleryList());
                        bundle.putString("topic", event.getEventTopic());
                        bundle.putString("place", event.getPlace());
                        bundle.putString("date", event.getDate());
                        fragment.setArguments(bundle);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.top_enter, R.anim.bottom_out)
                                .replace(getId(), fragment, "AllGalleryDetailView")
                                .commit();
                    }
                }
            });
            return convertView;
        }

        //Filter for search
        public void filterByTopicEvent(String charText) {
            Log.d(TAG, "filterByTopicEvent: " + charText);
            // The query and each topic are lowercased with the device locale, so matching ignores
            // case; for example "tech" matches a topic "Tech Meetup".
            charText = charText.toLowerCase(Locale.getDefault());
            // eventsList is cleared and refilled in place, never replaced, because the adapter
            // reads that same list; an empty query restores every event.
            eventsList.clear();
            if (charText.length() == 0) {
                eventsList.addAll(eventFilterLists);
            } else {

                for (EventsModel eventsModel : eventFilterLists) {
                    if (eventsModel.getEventTopic().toLowerCase(Locale.getDefault()).contains(charText)) {
                        eventsList.add(eventsModel);
                    }
                }
            }
            // Makes the ListView redraw its rows from the changed eventsList.
            notifyDataSetChanged();
        }
    }

    /**
     * Stored in each row's tag, so recycled rows skip the view lookups.
     */
    class ViewHolder {
        TextView tv_date, tv_topic;
        ImageView arrowImg;
    }

    /**
     * Adds a new watcher per call; every keystroke passes the full current text to
     * filterByTopicEvent.
     */
    private void displaySearhedData(final GalleryAdapter galleryAdapter) {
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
                galleryAdapter.filterByTopicEvent(ed_search.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
