/*
 * Shows a form of topic, details and state, where the state field autocompletes from
 * StateAndCityManager's list, and posts it to the server when Submit is tapped on a connected
 * network. Submit goes through checkConnection and validateConnection to addTopicOfIntrestData,
 * which validates the fields and queues a Volley POST whose parameters and headers are read from
 * shared preferences when the request is sent. A reply with Error "false" moves to
 * TrainingFragment after a two-second progress dialog, "Please Relogin" clears the stored user
 * details and opens LoginActivity, and anything else shows a toast. The static fragmentManager set
 * in onCreateView is what the delayed transaction uses, so the view must have been created before
 * a reply arrives.
 */
package mcx.mcxleap.training;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import mcx.mcxleap.Connection;
import mcx.mcxleap.CustomToast;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.StateAndCityManager;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicOfIntrestFragment extends Fragment implements View.OnClickListener, Connection.ConnectionReceverListener {

    EditText ed_topic, ed_details;
    AutoCompleteTextView tv_state;
    Button submit;
    /**
     * Static, so it is shared by every instance and reassigned by each onCreateView.
     */
    static FragmentManager fragmentManager;

    StateAndCityManager stateManager;

    /**
     * Static and overwritten in getHeaders each time a request is sent.
     */
    public static String PACKAGE_NAME;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_topic_of_intrest, container, false);
        // Stored for goToTrainingFragment, whose delayed transaction runs outside this method.
        fragmentManager = getActivity().getSupportFragmentManager();
        init();
        submit.setOnClickListener(this);
        ed_details.setOnClickListener(this);

        // The first entry of this string array names the preference file that holds userId, the
        // same file getParams reads.
        String[] sharedprefrence = getActivity().getResources().getStringArray(R.array.sharedPreferences);
        SharedPreferences preferences = getActivity().getSharedPreferences(sharedprefrence[0], Context.MODE_PRIVATE);
        int userId = preferences.getInt("userId", 0);

        try {
            // A JSONException from the manager or from setAdapters is only printed, so the view is
            // still returned but the state field gets no suggestions.
            stateManager = new StateAndCityManager(getActivity());
            Log.d("state list", "onCreateView: " + stateManager.getStateList());

            setAdapters();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }

    private void init() {
        ed_topic = view.findViewById(R.id.toi_topic);
        ed_details = view.findViewById(R.id.toi_details);
        tv_state = view.findViewById(R.id.toi_state);

        submit = view.findViewById(R.id.button_submit);

    }

    void checkConnection() {
        boolean isConnected = Connection.isConnected();
        validateConnection(isConnected);
    }

    void setAutoTextViewAdapter(ArrayList<String> list) {
        Log.d("Insdide methodf", "setAutoTextViewAdapter: " + list);
        // The HashSet drops duplicate state names but also their order, so [B, A, B] shows two
        // entries in unspecified order.
        Set<String> hSet = new HashSet<>(list);
        ArrayList<String> newList = new ArrayList<>(hSet);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, newList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tv_state.setAdapter(adapter);
        // Only installs the item-click listener; the keyboard is touched when a suggestion is
        // picked.
        hideKeyBoard();
    }

    private void setAdapters() throws JSONException {
        setAutoTextViewAdapter(stateManager.getStateList());
    }

    private void hideKeyBoard() {
        tv_state.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard: it hides it if shown and shows it if hidden.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Makes this fragment the application's connectivity listener while resumed, so
        // onNetworkChangeListener reaches it.
        MyApplication.getInstance().setConnectivityListener(this);
    }


    /**
     * Every field is checked, so all invalid ones get their error at once. valid is set only by
     * the topic test, and the later tests can only turn it false.
     */
    boolean isValidTopicOfIntrestData() {
        String topic = ed_topic.getText().toString();
        String details = ed_details.getText().toString();
        String state = tv_state.getText().toString();

        boolean valid = false;
        // A topic needs at least three characters: "ab" fails and "abc" passes; the empty case is
        // already covered by the length test.
        if (topic.isEmpty() || topic.length() < 3) {
            ed_topic.setError("Not a valid Topic");
            ed_topic.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            valid = false;
        } else {
            valid = true;
        }

        if (details.isEmpty()) {
            ed_details.setError("Field should not be Empty.");
            ed_details.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            valid = false;
        }

        if (state.isEmpty()) {
            tv_state.setError("Field should not be Empty.");
            tv_state.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
            valid = false;
        }

        return valid;
    }

    void addTopicOfIntrestData() {
        if (!isValidTopicOfIntrestData()) {
            // Invalid input sends nothing and only shows this toast, beside the per-field errors.
            Toast.makeText(getActivity(), "Enter all Fields", Toast.LENGTH_SHORT).show();

        } else {
            // The anonymous subclass supplies the form body and headers; Volley calls getParams
            // and getHeaders when it sends the request, so they read the fields as they are at
            // that moment.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example:3002/api/addTopicOfIntrest",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d("topic of response", "onResponse: " + response);
                            try {
                                JSONObject obj = new JSONObject(response);
                                // getString throws JSONException if either key is missing; the
                                // catch below only prints it, so the screen stays unchanged.
                                String error = obj.getString("Error");
                                String message = obj.getString("Message");
                                // org.json's getString returns a boolean as its text, so both
                                // false and "false" match here.
                                if (error.equals("false")) {
                                    goToTrainingFragment();
                                } else if (message.equals("Please Relogin")) {
                                    getActivity().finish();
                                    // Clearing user-details removes the username, email and token
                                    // that getHeaders sends, so the next login starts fresh.
                                    getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE).edit().clear().apply();
                                    Intent i = new Intent(getActivity(), LoginActivity.class);
                                    getActivity().startActivity(i);

                                } else {
                                    Toast.makeText(getActivity(), "Something went Wrong!! Try again later.", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network and server errors are only logged; the user gets no message.
                            Log.d("Error toi", "onErrorResponse: " + error);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    map.put("topicName", ed_topic.getText().toString());
                    map.put("details", ed_details.getText().toString());
                    map.put("state", tv_state.getText().toString());
                    String[] sharedprefrence = getActivity().getResources().getStringArray(R.array.sharedPreferences);
                    SharedPreferences preferences = getActivity().getSharedPreferences(sharedprefrence[0], Context.MODE_PRIVATE);
                    // A missing userId defaults to 0 and is sent as "0".
                    int userId = preferences.getInt("userId", 0);
                    map.put("userId", String.valueOf(userId));
                    return map;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<>();
                    PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                    // Read from user-details, the same file the relogin branch clears.
                    SharedPreferences pref = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);

                    String username = pref.getString("username", null);
                    String email = pref.getString("email", null);
                    String token = pref.getString("token", null);
                    map.put("Content-Type", "application/x-www-form-urlencoded");
                    map.put("origin", PACKAGE_NAME);
                    map.put("username", username);
                    map.put("email", email);
                    map.put("token", token);
                    return map;
                }
            };
            RequestQueue queue = MyApplication.getInstance().getRequestQueue();
            queue.add(stringRequest);
        }
    }

    private void goToTrainingFragment() {
        // The indeterminate dialog covers the two-second delay before the switch and is dismissed
        // in the posted runnable.
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);
        dialog.setIndeterminate(true);
        dialog.show();
        // new Handler() binds to the calling thread's looper; Volley delivers responses on the
        // main thread, so the runnable runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // only while the form is still shown; its state may be saved already
                if (getActivity() != null) fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.bottom_enter, R.anim.top_out)
                        .replace(R.id.content_layout, new TrainingFragment(), "Training Fragment")
                        .commitAllowingStateLoss();

                // Dismissed even when the activity is gone and the transaction was skipped.
                dialog.dismiss();
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Submit goes through the connection check, while a tap on the details field only clears
        // its background colour.
        if (v.getId() == R.id.button_submit) {
            checkConnection();
        } else if (v.getId() == R.id.toi_details) {
            ed_details.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        // a change only tells of a lost connection; the form goes out on Submit alone
        if (!isConnected) validateConnection(false);
    }

    /**
     * On a connected network the form is submitted.
     */
    private void validateConnection(boolean isConnected) {
        // When offline, the toast is shown against the fragment's root view and nothing is sent.
        if (isConnected) {
            addTopicOfIntrestData();
        } else {
            CustomToast customToast = new CustomToast();
            customToast.showToast(getActivity(), view, "Check Your Internet Connection !!");
        }
    }
}
