/*
 * Checks both fields on each submit tap and marks every failing one before stopping. Only with
 * valid input does it check connectivity and post the trimmed values through SessionPost. Its
 * success callback empties the form.
 */
package mcx.mcxleap.events.requestevent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import mcx.mcxleap.Connection;
import mcx.mcxleap.MCX_URLs;
import mcx.mcxleap.R;
import mcx.mcxleap.events.SessionPost;

/**
 * Form asking for an event: a topic of at least 3 characters and some details, posted to
 * ADD_REQUESTEVENT.
 */
public class RequestEvent extends Fragment {

    private View view;
    /**
     * Kept as fields so the success callback can clear them after the reply arrives.
     */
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
                // Trimmed first, so "  ab  " counts as 2 characters and fails the topic check.
                String topic = ed_topic.getText().toString().trim();
                String details = ed_details.getText().toString().trim();
                // Both checks run before returning, so an empty form shows both errors on one tap.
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
                // Checked only after validation, so an offline tap with bad input shows field
                // errors, not the toast.
                if (Connection.isConnected()) {
                    sendRequest(topic, details);
                } else {
                    Toast.makeText(getActivity(), "Check your Internet Connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    private void sendRequest(String topic, String details) {
        Map<String, String> params = new HashMap<>();
        // The trimmed values are sent; SessionPost adds userId to this map.
        params.put("topic", topic);
        params.put("details", details);
        SessionPost.send(getActivity(), MCX_URLs.ADD_REQUESTEVENT, params, new Runnable() {
            @Override
            public void run() {
                // Runs only when the reply's Error is false; refused requests keep the typed text.
                ed_topic.setText("");
                ed_details.setText("");
                Toast.makeText(getActivity(), "Your event request is sent.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
