/*
 * Runs the login form and its links. After the layout is inflated, views are bound and clicks are
 * routed to onClick. Submit goes through validateLogin, checkConnection and validateConnection to
 * validateLoginCredentialsFromDB, which posts the credentials through the app's shared Volley
 * queue. A response with "Error" other than "true" has its "Message" fields copied into the
 * "user-details" preferences, and then goToMainActivity opens HomeActivity after a delay. The
 * sign-up and forgot-password links replace this fragment with tags that the activity's back
 * handler checks. onResume registers this fragment as the connectivity listener.
 */
package mcx.mcxleap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import mcx.mcxleap.home.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, Connection.ConnectionReceverListener {
    private static final String TAG = "LoginFragment";
    EditText ed_username, ed_password;

    SharedPreferences sharedPreferences;
    public static String PACKAGE_NAME;
    /**
     * The static view holds the most recently inflated layout; init looks views up in it and
     * toasts are anchored to it, so it must be set before init runs.
     */
    static View view;
    FragmentManager fragmentManager;
    Button loginbutton;
    TextView signUp, forgotPassword;
    ProgressBar progressBar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {




        sharedPreferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
        sharedPreferences.getString("username", null);
        view = inflater.inflate(R.layout.fragment_login, container, false);

        //Initiates Views
        init();

        //set Listeners to views
        setListeners();


        // Stays hidden until a login succeeds; goToMainActivity shows it during the delay.
        progressBar.setVisibility(View.INVISIBLE);

        // The indeterminate drawable can be null, so it is tinted with SRC_IN only when present,
        // giving the spinner the theme color.
        if (progressBar.getIndeterminateDrawable() != null) {

            progressBar.getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.text_and_icon_color),
                            android.graphics.PorterDuff.Mode.SRC_IN);
        }
        return view;
    }


    private void checkConnection() {

        // The result decides in validateConnection whether the request is sent or a toast is
        // shown.
        boolean isConnected = Connection.isConnected();
        validateConnection(isConnected);
    }


    private void setListeners() {

        loginbutton.setOnClickListener(this);
        signUp.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        // The two text fields have ids that match no case in onClick, so clicks on them do nothing
        // there.
        ed_username.setOnClickListener(this);
        ed_password.setOnClickListener(this);

    }

    private void init() {

        fragmentManager = getActivity().getSupportFragmentManager();
        loginbutton = (Button) view.findViewById(R.id.event_button_submit);
        signUp = (TextView) view.findViewById(R.id.signUp);
        forgotPassword = (TextView) view.findViewById(R.id.forgot_password);
        ed_username = (EditText) view.findViewById(R.id.event_topic);
        ed_password = (EditText) view.findViewById(R.id.event_details);
        progressBar = (ProgressBar) view.findViewById(R.id.login_progressbar);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Connection keeps a single static listener, so each resume overwrites it and the fragment
        // resumed last receives the network callbacks.
        MyApplication.getInstance().setConnectivityListener(LoginFragment.this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.event_button_submit:

                // validateLogin has already set field errors; the toast adds a summary.
                if (!validateLogin()) { // not valid input

                    new CustomToast().showToast(getActivity(), view, "Invalid Login Credientials !!");
                } else { //Go for login

                    checkConnection();
                }
                break;
            case R.id.signUp:

                // The "Signup" tag is what LoginActivity.onBackPressed looks for in order to bring
                // the login form back.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.top_enter, R.anim.bottom_out)
                        .replace(R.id.layoutContainer, new SignUpFragment(), "Signup")
                        .commit();
                break;
            case R.id.forgot_password:


                // The "ForgetPassword" tag likewise lets the activity's back handler return to
                // login.
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.top_enter, R.anim.bottom_out)
                        .replace(R.id.layoutContainer, new ForgotPasswordFragment(),
                                "ForgetPassword").commit();
                break;
        }

    }


    private void validateConnection(boolean isConnected) {
        if (isConnected) {
            //hitting WebService
            validateLoginCredentialsFromDB(ed_username.getText().toString(), ed_password.getText().toString());
        } else {
            // Shown both on submit while offline and when the connectivity callback reports a
            // loss.
            new CustomToast().showToast(getActivity(), view, "Check Your Internet Connection !!");
        }
    }

    /**
     * Builds a POST whose body comes from getParams and whose headers come from getHeaders, then
     * queues it. Success and failure arrive in the anonymous listeners below.
     */
    private void validateLoginCredentialsFromDB(final String username, final String pword) {
        Log.d("validation", "validateLoginCredentialsFromDB: " + username);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, MCX_URLs.LOGIN_URL,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(response);

                            // Android's JSONObject.getString coerces values, so both a JSON
                            // boolean true and the string "true" match. A missing "Error" key
                            // throws and ends in the catch with only a stack trace.
                            if (jsonObject.getString("Error").equals("true")) {
                                new CustomToast().showToast(getActivity(), view, "Username or Password is Incorrect!!");
                            } else {
                                Log.d(TAG, "onResponse: " + response);
                                JSONObject messageObject = jsonObject.getJSONObject("Message");
                                Log.d(TAG, "json response: " + messageObject);

                                String uname = messageObject.getString("userName");
                                String email = messageObject.getString("email");
                                if (uname != null && email != null) {


                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    // getInt also accepts a numeric string; a non-numeric value
                                    // throws JSONException.
                                    editor.putInt("userId", messageObject.getInt("userId"));
                                    editor.putString("username", uname);
                                    editor.putString("email", email);
                                    editor.putString("fullname", messageObject.getString("fullName"));
                                    editor.putString("mobile", messageObject.getString("mobileNumber"));
                                    // optional profile fields: a missing one is stored as "null", a
                                    // missing profession as none (Update Profile then offers the list)
                                    editor.putString("profession", messageObject.optString("userProfession", null));
                                    editor.putString("address", messageObject.optString("address", "null"));
                                    editor.putString("state", messageObject.optString("state", "null"));
                                    editor.putString("city", messageObject.optString("city", "null"));
                                    editor.putString("pincode", messageObject.optString("pincode", "null"));
                                    editor.putString("pan", messageObject.optString("PAN_number", "null"));
                                    editor.putString("uac", messageObject.optString("UAC_number", "null"));
                                    // The stored token is read back by getHeaders on later
                                    // requests from this fragment.
                                    editor.putString("token", messageObject.getString("token"));
                                    editor.putString("requireSms", messageObject.optString("isRequireSMS", "null"));
                                    editor.putString("requireEmail", messageObject.optString("isRequireEmail", "null"));

                                    // apply() writes asynchronously; a missing required key in any
                                    // earlier getString aborts the whole batch, so nothing is saved
                                    // and the home screen is not opened.
                                    editor.apply();
                                    // Called right after apply() queues the write, so the home
                                    // screen can open before the disk write completes.
                                    goToMainActivity();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d("Login Response", "onResponse: " + response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP failures are only logged; no message reaches the user.
                        Log.d(TAG, "onErrorResponse: "+error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley form-encodes this map as the POST body.
                Map<String, String> params = new HashMap<>();
                params.put("userName", username);
                params.put("password", pword);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> getparams = new HashMap<String, String>();

                // Reassigned on every header build and sent as the "origin" header.
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                // The saved user values are read when the headers are built; before any login,
                // getString returns null for each of them.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                String username = sharedPreferences.getString("username", null);
                String email = sharedPreferences.getString("email", null);
                String token = sharedPreferences.getString("token", null);

                // This header matches the form encoding Volley uses for getParams.
                getparams.put("Content-Type", "application/x-www-form-urlencoded");
                getparams.put("origin", PACKAGE_NAME);
                getparams.put("username", username);
                getparams.put("email", email);
                getparams.put("token", token);
                return getparams;
            }

        };


        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        requestQueue.add(stringRequest);

    }


    //Intent to start Home activity
    private void goToMainActivity() {
        // The spinner covers the 3000 ms wait before the screen changes.
        progressBar.setVisibility(View.VISIBLE);

        // If the fragment detaches within the 3 s delay there is no screen left to leave; the stored
        // "mobile" opens home on the next launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // getActivity() returns null once the fragment is detached; the guard stops the
                // Intent from being built with a null context.
                if (getActivity() == null) return;

                Intent homeIntent = new Intent(getActivity(), HomeActivity.class);
                startActivity(homeIntent);
                // Finishing LoginActivity keeps it out of the back stack. On the next launch, its
                // check of "mobile" skips login.
                getActivity().finish();

                progressBar.setVisibility(View.GONE);

            }
        }, 3000);

    }


    // Client side validations for Login
    private boolean validateLogin() {

        // Username is the mobile number
        String username = ed_username.getText().toString();
        String password = ed_password.getText().toString();

        boolean valid = true;


        // Only the length is checked. "9876543210" (10 chars) passes, an 11-char entry fails, and
        // non-digits are not rejected.
        if (username.isEmpty() || username.length() > 10) {

            ed_username.setError("Invalid Mobile Number");
            ed_username.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
             valid = false;

        }
        else ed_username.setError(null);

        // The length must be between 4 and 10 inclusive: "abc" fails, "abcd" passes, and 11 chars
        // fail. The characters themselves are not checked.
        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {

            ed_password.setError("between 4 and 10 alphanumeric characters");
            ed_password.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            valid = false;
        }


        // Both fields are validated before returning, so both errors can show at once.
        return valid;
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        // a change only tells of a lost connection; credentials go out on the button alone
        if (!isConnected) validateConnection(false);

    }
}
