package mcx.mcxleap.events.requestevent;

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
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import mcx.mcxleap.Connection;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MCX_URLs;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form asking for an event: a topic of at least 3 characters and some details, posted to
 * ADD_REQUESTEVENT.
 */
public class RequestEvent extends Fragment {

    private static final String TAG = "RequestEvent";
    private View view;
    private EditText ed_topic, ed_details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_request_event, container, false);
        ed_topic = (EditText) view.findViewById(R.id.event_topic);
        ed_details = (EditText) view.findViewById(R.id.event_details);
        Button submit = (Button) view.findViewById(R.id.event_button_submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String topic = ed_topic.getText().toString().trim();
                String details = ed_details.getText().toString().trim();
                boolean valid = true;
                if (topic.length() < 3) {
                    ed_topic.setError("Enter a topic of at least 3 characters");
                    valid = false;
                }
                if (details.isEmpty()) {
                    ed_details.setError("Enter the details");
                    valid = false;
                }
                if (!valid) {
                    return;
                }
                if (Connection.isConnected()) {
                    sendRequest(topic, details);
                } else {
                    Toast.makeText(getActivity(), "Check your Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    private void sendRequest(final String topic, final String details) {
        StringRequest request = new StringRequest(Request.Method.POST, MCX_URLs.ADD_REQUESTEVENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            JSONObject messages = new JSONObject(response);
                            String message = messages.getString("Message");
                            if (!messages.getBoolean("Error")) {
                                ed_topic.setText("");
                                ed_details.setText("");
                                Toast.makeText(getActivity(), "Your event request is sent.", Toast.LENGTH_SHORT).show();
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
                params.put("topic", topic);
                params.put("details", details);
                params.put("userId", String.valueOf(getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE).getInt("userId", 0)));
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
