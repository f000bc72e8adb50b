/*
 * Parses the event JSON once in onCreateView, copies its fields into the text views and image,
 * then uses the other arguments to decide whether to show the feedback form. Submitting that form
 * checks connectivity and posts through SessionPost; the success callback then clears the box.
 */
package mcx.mcxleap.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import mcx.mcxleap.Connection;
import mcx.mcxleap.MCX_URLs;
import mcx.mcxleap.R;
import mcx.mcxleap.events.allevents.AllEventsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one event from the "eventObject" argument. A "My Events" event the user attended
 * (isAttended 1) also takes feedback, which is posted to ADD_EVENT_FEEDBACK.
 */
public class EventDetailViewFragment extends Fragment {

    private View view;
    /**
     * Kept as a field so the success callback can clear it after onCreateView has returned.
     */
    private EditText ed_feedback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_event_detail_view, container, false);
        TextView tv_topic = (TextView) view.findViewById(R.id.event_detail_topic);
        TextView tv_description = (TextView) view.findViewById(R.id.event_detail_description);
        TextView tv_date = (TextView) view.findViewById(R.id.event_detail_date);
        TextView tv_place = (TextView) view.findViewById(R.id.event_detail_place);
        TextView tv_speaker = (TextView) view.findViewById(R.id.event_detail_speaker);
        ImageView eventImage = (ImageView) view.findViewById(R.id.event_detail_image);
        ed_feedback = (EditText) view.findViewById(R.id.event_feedback);
        Button submit = (Button) view.findViewById(R.id.event_feedback_submit);

        try {
            // A missing key makes a getter throw, which skips the rest of this block; views
            // already filled keep their text.
            JSONObject object = new JSONObject(getArguments().getString("eventObject"));
            // The adapter is built only to reuse its getDate formatting on the two schedule
            // strings.
            AllEventsAdapter adapter = new AllEventsAdapter();
            tv_topic.setText(object.getString("topic"));
            tv_description.setText(object.getString("description"));
            tv_date.setText(adapter.getDate(object.getString("scheduleFrom")) + " - " + adapter.getDate(object.getString("scheduleTo")));
            tv_place.setText(object.getString("place") + ", " + object.getString("stateName"));
            JSONArray speakers = object.getJSONArray("speakers");
            // Only the first speaker is shown; with none, the speaker view keeps its layout text.
            if (speakers.length() > 0) {
                tv_speaker.setText(speakers.getJSONObject(0).getString("name"));
            }
            JSONArray coverPage = object.getJSONArray("coverPage");
            if (coverPage.length() > 0) {
                // The camera icon shows while the image loads and R.drawable.error if loading
                // fails.
                RequestOptions options = new RequestOptions()
                        .placeholder(android.R.drawable.ic_menu_camera)
                        .error(R.drawable.error)
                        .priority(Priority.HIGH);
                Glide.with(getActivity())
                        .asBitmap()
                        .apply(options)
                        .load(coverPage.getJSONObject(0).getString("address"))
                        .into(eventImage);
            } else {
                // An empty coverPage array makes no Glide request and shows the not_available
                // drawable.
                eventImage.setImageResource(R.drawable.not_available);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Both conditions must hold; getInt gives 0 for an absent isAttended, so the form keeps
        // its layout visibility.
        if ("My Events".equals(getArguments().getString("event")) && getArguments().getInt("isAttended") == 1) {
            view.findViewById(R.id.event_feedback_layout).setVisibility(View.VISIBLE);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked at tap time; an offline tap only shows a toast and
                    // nothing is queued.
                    if (Connection.isConnected()) {
                        sendFeedback(getArguments().getInt("eventId"), ed_feedback.getText().toString());
                    } else {
                        Toast.makeText(getActivity(), "Check your Internet Connection.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return view;
    }

    private void sendFeedback(int eventId, String feedback) {
        Map<String, String> params = new HashMap<>();
        // The id goes as text; SessionPost adds userId to this same map before sending.
        params.put("eventId", String.valueOf(eventId));
        params.put("feedback", feedback);
        SessionPost.send(getActivity(), MCX_URLs.ADD_EVENT_FEEDBACK, params, new Runnable() {
            @Override
            public void run() {
                // Runs only when the reply's Error is false, so refused feedback stays in the box.
                ed_feedback.setText("");
                Toast.makeText(getActivity(), "Thank you for your feedback.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
