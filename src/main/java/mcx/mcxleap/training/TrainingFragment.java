/*
 * Fetches the training list from the server when the view is created and after every network
 * change reported while it is the connectivity listener, then shows it through TrainingAdapter
 * with a search box that filters it. onCreateView leads through checkConnection and
 * validateConnection to getTrainingData, which queues a Volley GET. The response is parsed into
 * TrainingModel items, a new adapter is set, and filterListByPlace attaches a text watcher that
 * feeds the box's text to the adapter's filter. A "Please Relogin" reply clears the stored user
 * details and opens LoginActivity. The options menu opens TopicOfIntrestFragment through the
 * static fragmentmanager saved in onCreateView.
 */
package mcx.mcxleap.training;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mcx.mcxleap.Connection;
import mcx.mcxleap.CustomToast;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.events.allevents.AllEventsAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainingFragment extends Fragment implements Connection.ConnectionReceverListener{

    public static String PACKAGE_NAME;
    ListView trainingView;
    EditText filterText;
    ImageView searchImage;
    private static FragmentManager fragmentmanager;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the system to call onCreateOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_training, container, false);
        fragmentmanager = getActivity().getSupportFragmentManager();

        init();

        // Runs on every view creation, so returning to this screen fetches the list again.
        checkConnection();

        return view;
    }

    private void checkConnection() {
        boolean isConnected = Connection.isConnected();
        validateConnection(isConnected);
    }

    private void validateConnection(boolean isConnected) {
        if (isConnected) {
            getTrainingData("https://api.example:3002/api/getTrainingList");
        } else {
            CustomToast customToast = new CustomToast();
            customToast.showToast(getActivity(), view, "Check Your Internet Connection !!");
        }
    }

    private void init() {
        trainingView = view.findViewById(R.id.training_list);
        filterText = view.findViewById(R.id.inputSearch);
        searchImage = view.findViewById(R.id.search);
    }

    void filterListByPlace(final TrainingAdapter trainingAdapter) {

        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The search icon shows only while the box is empty, and the cursor is hidden once
                // the box is emptied.
                if (filterText.getText().toString().isEmpty()) {
                    searchImage.setVisibility(View.VISIBLE);
                    filterText.setCursorVisible(false);
                } else {
                    searchImage.setVisibility(View.GONE);
                }
                String text = filterText.getText().toString().toLowerCase(Locale.getDefault());
                Log.d("filter search", "onTextChanged: " + text);
                // Filtering runs on every keystroke over place and date; an empty box restores the
                // full list.
                trainingAdapter.filter(text);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers for network changes while resumed, so onNetworkChangeListener can fetch the
        // list again.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void getTrainingData(String url) {

        StringRequest srtingRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("Training Data", "onResponse: " + response);
                        // the user may have left the screen before the answer came
                        if (getActivity() == null) return;
                        ArrayList<TrainingModel> list = new ArrayList<>();
                        TrainingModel tm;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String error = jsonObject.getString("Error");
                            if (error.equals("false")) {
                                JSONArray tdata = jsonObject.getJSONArray("Message");
                                // Every element must carry all the keys read below; a missing one
                                // throws JSONException, which is only printed, so no adapter is
                                // set and the whole list is dropped.
                                for (int i = 0; i < tdata.length(); i += 1) {

                                    tm = new TrainingModel();
                                    JSONObject training = tdata.getJSONObject(i);
                                    tm.setTopic(training.getString("topic"));
                                    // The names are joined with single spaces; an empty middle name leaves none extra.
                                    tm.setSpeaker((training.getString("firstname") + " " + training.getString("middlename") + " "
                                            + training.getString("lastname")).replace("  ", " "));
                                    // Keeps only the text before the first space of what
                                    // AllEventsAdapter.getDate returns.
                                    String date = new AllEventsAdapter().getDate(training.getString("dateoftraining")).split(" ")[0];
                                    tm.setDate(date);
                                    tm.setPlace(training.getString("state"));
                                    // The key is "Fees" with a capital F, unlike the other keys.
                                    tm.setFees(training.getString("Fees"));
                                    tm.setTrainingLink(training.getString("trainingLink"));

                                    list.add(tm);
                                }
                                // A new adapter is built for each successful response and wraps
                                // this freshly built list.
                                TrainingAdapter trainingAdapter = new TrainingAdapter(getActivity(), list);
                                trainingView.setAdapter(trainingAdapter);
                                filterListByPlace(trainingAdapter);

                            } else {
                                String message = jsonObject.getString("Message");
                                // Only the relogin message is acted on; any other error leaves the
                                // list as it was, without a message.
                                if (message.equals("Please Relogin")) {
                                    getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE).edit().clear().apply();
                                    getActivity().finish();
                                    Intent i = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                                    getActivity().startActivity(i);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged, and the list stays as it was.
                        Log.d("Training Error", "onErrorResponse: " + error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                SharedPreferences pref = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                String username = pref.getString("username", null);
                String email = pref.getString("email", null);
                String token = pref.getString("token", null);
                // Headers are added only when all three stored values exist; otherwise an empty
                // map is sent, without Content-Type.
                if (username != null && email != null && token != null) {

                    map.put("Content-Type", "application/x-www-form-urlencoded");
                    map.put("origin", PACKAGE_NAME);
                    map.put("username", username);
                    map.put("email", email);
                    map.put("token", token);
                }
                return map;
            }

        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        requestQueue.add(srtingRequest);
    }

    /**
     * Turns text in the yyyy-MM-dd'T'HH:mm:ss.SSS'Z' form into dd-MM-yyyy. The 'Z' is matched
     * literally and both formats use the default time zone, so the day, month and year come out as
     * written. Text in any other form throws ParseException.
     */
    String getFormattedDate(String data) throws ParseException {

        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        SimpleDateFormat output = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

        Date date = input.parse(data);
        return output.format(date);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.home, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_topicofintrest) {

            // replace is committed without adding to the back stack.
            fragmentmanager.beginTransaction()
                    .replace(R.id.content_layout, new TopicOfIntrestFragment(), "TopioOfIntrest Fragment")
                    .commit();
        }
        // The base Fragment implementation returns false, so other handlers still get the item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        // Unlike the topic form, every change acts: a connection fetches the list again and a loss
        // shows the toast.
        validateConnection(isConnected);
    }
}
