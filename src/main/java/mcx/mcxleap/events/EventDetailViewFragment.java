package mcx.mcxleap.events;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.Map;

import mcx.mcxleap.Connection;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MCX_URLs;
import mcx.mcxleap.MyApplication;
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

    private static final String TAG = "EventDetailViewFragment";
    private View view;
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
            JSONObject object = new JSONObject(getArguments().getString("eventObject"));
            AllEventsAdapter adapter = new AllEventsAdapter();
            tv_topic.setText(object.getString("topic"));
            tv_description.setText(object.getString("description"));
            tv_date.setText(adapter.getDate(object.getString("scheduleFrom")) + " - " + adapter.getDate(object.getString("scheduleTo")));
            tv_place.setText(object.getString("place") + ", " + object.getString("stateName"));
            JSONArray speakers = object.getJSONArray("speakers");
            if (speakers.length() > 0) {
                tv_speaker.setText(speakers.getJSONObject(0).getString("name"));
            }
            JSONArray coverPage = object.getJSONArray("coverPage");
            if (coverPage.length() > 0) {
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
                eventImage.setImageResource(R.drawable.not_available);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ("My Events".equals(getArguments().getString("event")) && getArguments().getInt("isAttended") == 1) {
            view.findViewById(R.id.event_feedback_layout).setVisibility(View.VISIBLE);
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    private void sendFeedback(final int eventId, final String feedback) {
        StringRequest request = new StringRequest(Request.Method.POST, MCX_URLs.ADD_EVENT_FEEDBACK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject messages = new JSONObject(response);
                            String message = messages.getString("Message");
                            if (!messages.getBoolean("Error")) {
                                ed_feedback.setText("");
                                Toast.makeText(getActivity(), "Thank you for your feedback.", Toast.LENGTH_SHORT).show();
                            } else if (message.equals("Please Relogin")) {
                                getActivity().finish();
                                getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE).edit().clear().apply();
                                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                            } else {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("eventId", String.valueOf(eventId));
                params.put("userId", String.valueOf(getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE).getInt("userId", 0)));
                params.put("feedback", feedback);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                SharedPreferences pref = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("origin", MyApplication.getInstance().getPackageName());
                headers.put("username", pref.getString("username", null));
                headers.put("email", pref.getString("email", null));
                headers.put("token", pref.getString("token", null));
                return headers;
            }
        };
        Volley.newRequestQueue(getActivity()).add(request);
    }
}
