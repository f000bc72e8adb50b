/*
 * Builds a registration form, verifies the phone number with a one-time code, and posts the new
 * account to a remote service through Volley. onCreateView inflates the layout, binds the views,
 * attaches listeners and adapters, and generates the six-digit code that sendOTP texts and
 * validateSignup compares. Tapping sign-up checks connectivity, then signup validates every field
 * locally before queuing a form-encoded POST whose JSON reply leads either to a toast or to a
 * switch to the login fragment through the hosting LoginActivity. The expected code lives in the
 * dynamicOTP field, so sending and checking must happen on the same fragment, and each new view
 * creation replaces it.
 */
package mcx.mcxleap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import mcx.mcxleap.help.HelpFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for both buttons and registers itself as the connectivity listener
 * in onResume.
 */
public class SignUpFragment extends Fragment implements View.OnClickListener, Connection.ConnectionReceverListener {

    private EditText ed_signUp_username;
    private EditText ed_signUp_firstname;
    private EditText ed_signUp_lastname;
    private EditText ed_signUp_password;
    private EditText ed_signUp_conformpassword;
    private EditText ed_signUp_email;
    private EditText ed_signUp_mobile;
    private EditText ed_signUp_address;
    private EditText ed_signUp_otp;
    private Spinner sp_signUp_profession;
    /**
     * Holds the text of the profession currently picked in the spinner; written only by the
     * spinner's selection listener and compared against the placeholder "Select Profession" in
     * validation and request building.
     */
    private String userProfession;
    private EditText ed_signUp_pincode;
    private AutoCompleteTextView auto_signUp_tv;
    private ImageView backcon;
    ArrayList<String> profession = new ArrayList<>();
    ArrayList<Integer> pincode = new ArrayList<>();
    private Spinner sp_signUp_pincode;
    private Button bt_otp, bt_signUp;
    private TextView spinnerText;
    StateAndCityManager stateAndCityManager;
    /**
     * Six-digit code created in onCreateView, embedded in the SMS text by sendOTP and matched
     * exactly against the typed code in validateSignup.
     */
    String dynamicOTP;
    SharedPreferences sharedPreferences;
    View view;
    /**
     * Static, so it is shared by every instance; holds the application's package name and goes out
     * as the origin header of both requests.
     */
    public static String PACKAGE_NAME;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        PACKAGE_NAME = MyApplication.getInstance().getPackageName();
        // init must run before setListeners and setAdapters, because both dereference the view
        // fields that init fills.
        init();
        setListeners();
        // The manager constructor and setAdapters share one try, so a JSONException from the
        // constructor skips setAdapters and leaves the spinner and the city field without
        // adapters; the exception is only printed.
        try {
            stateAndCityManager = new StateAndCityManager(getActivity());
            setAdapters();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // six digit one-time code
        SecureRandom ran = new SecureRandom();
        // nextInt(900000) yields 0 to 899999, and adding 100000 shifts that to 100000 to 999999,
        // so the code always has six digits; for example 0 becomes 100000 and 899999 becomes
        // 999999.
        int sixDigit = ran.nextInt(900000) + 100000;

        dynamicOTP= String.valueOf(sixDigit);
        return view;
    }

    private void setAdapters() throws JSONException {
        // Spinner entries come from the user_professions string array; validation treats the entry
        // "Select Profession" as nothing chosen.
        ArrayAdapter<String> profAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_layout, getResources().getStringArray(R.array.user_professions));
        profAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_signUp_profession.setBackgroundResource(R.drawable.spinner_border);
        sp_signUp_profession.setAdapter(profAdapter);
        // The state-and-city list from the manager feeds the autocomplete field;
        // setAutoTextViewAdapter also installs the keyboard-hiding listener.
        setAutoTextViewAdapter(stateAndCityManager.getStateAndCityList());
    }

    private void setListeners() {
        bt_otp.setOnClickListener(this);
        bt_signUp.setOnClickListener(this);

        sp_signUp_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Stores the selected entry's text, which is later lowercased when sent to the
                // server.
                userProfession = sp_signUp_profession.getItemAtPosition(i).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    private void init() {
        sp_signUp_profession = view.findViewById(R.id.signup_profession);
        ed_signUp_username = view.findViewById(R.id.sign_username);
        ed_signUp_firstname = view.findViewById(R.id.sign_firstname);
        ed_signUp_lastname = view.findViewById(R.id.sign_lastname);
        ed_signUp_email = view.findViewById(R.id.sign_email);
        ed_signUp_address = view.findViewById(R.id.sign_address);
        ed_signUp_mobile = view.findViewById(R.id.sign_mobile);
        ed_signUp_pincode = view.findViewById(R.id.sign_pincode);
        ed_signUp_password = view.findViewById(R.id.sign_password);
        ed_signUp_conformpassword = view.findViewById(R.id.sign_conformpassword);
        ed_signUp_otp=view.findViewById(R.id.sign_otp);
        auto_signUp_tv = view.findViewById(R.id.autoCompleteStateAndCity);
        bt_otp = view.findViewById(R.id.button_otp);
        bt_signUp = view.findViewById(R.id.btn_signup);
    }

    /**
     * Besides setting the adapter, calls hideKeyBoard, which only registers an item-click listener
     * and hides nothing at this point.
     */
    void setAutoTextViewAdapter(ArrayList<String> stateAndCityList) {
        ArrayAdapter<String> stateAndCityAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, stateAndCityList);
        stateAndCityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        auto_signUp_tv.setAdapter(stateAndCityAdapter);

        hideKeyBoard();
    }

    /**
     * Checks every field rather than stopping at the first failure, so each bad field shows its
     * own error at once; returns true only when no check failed. Username, address, pincode and
     * city are not checked here and are sent as the text "null" when blank.
     */
    boolean validateSignup() {
        boolean valid = true;
        String firstName = ed_signUp_firstname.getText().toString();
        String lastName = ed_signUp_lastname.getText().toString();
        String username = ed_signUp_username.getText().toString();
        String email = ed_signUp_email.getText().toString();
        String mobile = ed_signUp_mobile.getText().toString();
        String address = ed_signUp_address.getText().toString();

        String otp = ed_signUp_otp.getText().toString();

        String password = ed_signUp_password.getText().toString();
        String conformPassword = ed_signUp_conformpassword.getText().toString();


        // A name needs at least three characters; for example "Al" fails and "Ali" passes.
        if (firstName.isEmpty() || firstName.length() < 3) {
            ed_signUp_firstname.setError("Atleast 3 Charecters");
            valid = false;
        }
        if (lastName.isEmpty() || lastName.length() < 3) {
            ed_signUp_lastname.setError("Atleast 3 Charecters");
            valid = false;
            // Only the last-name field also changes its text colour on failure.
            ed_signUp_lastname.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        }

        if (email.isEmpty() || !Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$").matcher(email).matches()) {
            ed_signUp_email.setError("enter a valid email address");
            valid = false;
        }
        // Requires exactly ten digits starting with 7, 8 or 9; for example 9876543210 passes and
        // 6876543210 fails.
        if (mobile.length() != 10 || !Pattern.compile("[7-9]{1}[0-9]{9}").matcher(mobile).matches()) {
            ed_signUp_mobile.setError("Not a valid mobile number");
            valid = false;
        }

        // Only the length is checked, 4 to 10 inclusive; the characters themselves are not.
        if (password.isEmpty() || password.length() < 4 || password.length() > 10) {
            ed_signUp_password.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        }
        // A mismatch is reported first; the empty branch is reached only when both fields are
        // equal and empty.
        if (!conformPassword.equals(password)) {
            ed_signUp_conformpassword.setError("Both Passwords doesn't match");
            valid = false;
        } else if(conformPassword.isEmpty()){
            ed_signUp_conformpassword.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        }

        // Empty and wrong codes get different messages; the comparison is an exact string match,
        // so a code with surrounding spaces fails.
        if(otp.isEmpty()){
            ed_signUp_otp.setError("Enter OTP!!");
            valid = false;
        }

        else {
            if (!otp.equals(dynamicOTP)) {
                ed_signUp_otp.setError("Not a valid OTP!!");
                valid = false;
            }
        }
        // The profession error is shown by swapping the spinner border drawable rather than
        // calling setError.
        if(userProfession.equals("Select Profession")){
            sp_signUp_profession.setBackgroundResource(R.drawable.error_spinner_border);
            valid = false;
        }

        return valid;
    }

    private void hideKeyBoard() {
        auto_signUp_tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View v, int position, long id) {
                InputMethodManager in = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard's state, hiding it when it was shown
                // implicitly, once the user picks a suggestion.
                in.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers with the application as the connectivity listener each time the fragment
        // resumes.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    private void signup() {
            // Stops before any network work when a field fails, leaving the per-field errors set
            // by validateSignup on screen.
            if (!validateSignup()) {
                Toast.makeText(getActivity(), "Invalid Credentials or Some fields are Empty!!", Toast.LENGTH_SHORT).show();
            return;
        }
        StringRequest signReq = new StringRequest(Request.Method.POST, "https://signup-service.example:3002/api/userRegistration", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("signup response","onResponse: "+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // On "true" the reply's Message is a plain string; otherwise Message is an
                    // array of arrays whose first inner array's first object describes the user. A
                    // missing key throws JSONException, which the catch below only prints.
                    String error = jsonObject.getString("Error");
                    // Only this exact server message gets its own wording; every other error reply
                    // shows a generic one.
                    if(error.equals("true") && jsonObject.getString("Message").equals("Username or Email or MobileNumber or Profession is empty")){
                        new CustomToast().showToast(getActivity(), view, "Please enter all non-optional fields" );
                    } else if(error.equals("true")){
                        new CustomToast().showToast(getActivity(), view, "Something went wrong!! Please try later!" );
                    }else{
                        JSONArray messageArray = jsonObject.getJSONArray("Message");
                        JSONArray innerArray=messageArray.getJSONArray(0);
                        Log.d("Signup hting","onResponse: "+innerArray);
                        JSONObject jsonObjectData =  innerArray.getJSONObject(0);
                        Log.d("Signup hting1111","onResponse: "+jsonObjectData);
                    // The server reports a duplicate by putting text containing "exists!!" in the
                    // userName field, and that text is shown to the user as is.
                    if(jsonObjectData.getString("userName").contains("exists!!")){
                        new CustomToast().showToast(getActivity(), view, jsonObjectData.getString("userName"));
                    }else
                        {

                            // Moves to login only when the echoed mobileNumber equals what is in
                            // the field at the time the reply arrives; otherwise nothing is shown.
                            if (jsonObjectData.getString("mobileNumber").equals(ed_signUp_mobile.getText().toString())) {
                                goToLogin();
                            }
                        }
                }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("signup error","onErrorResponse: "+error);
                // Any Volley failure, such as a timeout or an error status, ends in the same
                // message.
                new CustomToast().showToast(getActivity(), view, "Internal Server Problem!! Please try after sometime!!" );
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> signupParams = new HashMap<>();
                // Blank optional values are sent as the literal text "null" instead of being left
                // out.
                signupParams.put("userName", ed_signUp_username.getText().toString().isEmpty() ? "null" : ed_signUp_username.getText().toString());
                // The first name keeps its case, the last name is lowercased, and a space joins
                // them; for example "First" and "Last" become "First last".
                signupParams.put("fullName", ed_signUp_firstname.getText().toString() + " " + ed_signUp_lastname.getText().toString().toLowerCase());
                signupParams.put("password", ed_signUp_password.getText().toString());
                signupParams.put("email", ed_signUp_email.getText().toString().toLowerCase());
                signupParams.put("mobile", ed_signUp_mobile.getText().toString().toLowerCase());
                signupParams.put("userRole", "MEMBER");
                if (ed_signUp_address.getText().toString().isEmpty()) {
                    signupParams.put("address", "null");
                } else {
                    signupParams.put("address", ed_signUp_address.getText().toString().toLowerCase());
                }
                if (!auto_signUp_tv.getText().toString().isEmpty()) {
                    // entry is "city,state"; a typed city alone has no state
                    String cityAndState[] = auto_signUp_tv.getText().toString().split("[,]");
                    signupParams.put("state", cityAndState.length > 1 ? cityAndState[1].toLowerCase() : "null"
                    );
                    signupParams.put("city", cityAndState[0].toLowerCase());
                } else {
                    signupParams.put("state", "null");
                    signupParams.put("city", "null");
                }

                if (ed_signUp_pincode.getText().toString().isEmpty()) {
                    signupParams.put("pincode", "null");
                } else {
                    signupParams.put("pincode", ed_signUp_pincode.getText().toString());
                }
                // The placeholder entry maps to "null"; any real choice is sent lowercased.
                if(!userProfession.equals("Select Profession")) {
                    signupParams.put("profession", userProfession.toLowerCase());
                } else{
                    signupParams.put("profession", "null");
                }
                // Logs only the key set, so no field values reach the log.
                Log.d("sign up list","signup: "+Collections.singletonList(signupParams.keySet()));
                return signupParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                // Header values come from the "user-details" preferences, and getString returns
                // null for each key not yet stored.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                String userNameVal = sharedPreferences.getString("username", null);
                String userEmail = sharedPreferences.getString("email",null);
                String tokenVal = sharedPreferences.getString("token", null);
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("origin", PACKAGE_NAME);
                headers.put("username", userNameVal);
                headers.put("email", userEmail);
                headers.put("token", tokenVal);
                return headers;
            }
        };

        // Uses the single application-wide queue, which sends the request off the main thread and
        // delivers callbacks back on it.
        RequestQueue signQueue = MyApplication.getInstance().getRequestQueue();
        signQueue.add(signReq);
    }

    /**
     * Shows an indeterminate dialog and schedules its dismissal 3000 ms later, then asks the host
     * to swap fragments right away; the swap does not wait for the delay.
     */
    private void goToLogin() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
        progressDialog.setIndeterminate(true);
        progressDialog.show();
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        // close the progress
                        progressDialog.dismiss();
                    }
                }, 3000);
        // The cast requires the host to be LoginActivity; any other host throws
        // ClassCastException.
        LoginActivity loginActivity = (LoginActivity) getActivity();
        loginActivity.replaceLoginFragment();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_signup:
                // Sign-up goes through the connectivity check before signup runs.
                checkConnection();
                break;
            case R.id.button_otp:
                try {
                    // The two length bounds together require exactly ten characters.
                    if(!ed_signUp_mobile.getText().toString().isEmpty()&&ed_signUp_mobile.getText().length()>=10&&ed_signUp_mobile.getText().length()<=10) {
                        // Same ten-digit pattern as validateSignup, so a number accepted here also
                        // passes that check.
                        if(!Pattern.compile("[7-9]{1}[0-9]{9}").matcher(ed_signUp_mobile.getText().toString()).matches())
                        {

                            ed_signUp_mobile.setError("Not a valid mobile number.");
                        }else {
                            sendOTP(ed_signUp_mobile.getText().toString());
                        }
                    }else {
                        ed_signUp_mobile.setError("Not a valid mobile number.");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void checkConnection() {
        boolean isConnected= Connection.isConnected();
        validateConnection(isConnected);
    }

    private void validateConnection(boolean isConnected ) {
        if (isConnected){
            signup();
        } else{
            new CustomToast().showToast(getActivity(), view, "Check Your Internet Connection !!" );
        }
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {

    }

    /**
     * The code itself travels in the request body, since the message text is built here and the
     * server is asked to send it to sendTo.
     */
    private void sendOTP(final String sendTo) throws UnsupportedEncodingException {
        try {
            // A new HelpFragment instance is used only to call useDefaultTrustManagers before the
            // request; either exception is printed and the request is still queued.
            HelpFragment helpFragment = new HelpFragment();
            helpFragment.useDefaultTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        Log.d("Sign up","sendOTP: "+ getResources().getString(R.string.otp_url)+sendTo+ getResources().getString(R.string.otp_url1));
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://signup-service.example:3002/api/mobileGetOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.d("Otp response", "onResponse: " + response);
                // Success is detected by the substring "Message is sent" anywhere in the raw
                // reply; the button becomes "Resend OTP", and resending reuses the same dynamicOTP
                // because nothing regenerates it.
                if(response.contains("Message is sent")){
                    bt_otp.setTextSize(12);
                    bt_otp.setText("Resend OTP");
                    Toast.makeText(getActivity(), "Otp has sent to " + ed_signUp_mobile.getText().toString(), Toast.LENGTH_SHORT).show();
                } else{
                    // Any other reply text is reported as an invalid number, whatever the server
                    // said.
                    new CustomToast().showToast(getActivity(), "please enter a valid mobile number.");
                    Log.d("otp response", "onResponse: entered if condition");
                }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Volley Error", "onErrorResponse: " + error);
                new CustomToast().showToast(getActivity(), "please enter a valid mobile number.");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mobileNumber", sendTo);
                // The SMS text carries the locally held dynamicOTP that validateSignup later
                // compares.
                params.put("message", "Your iLEAP Verification Code is :"+  dynamicOTP);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                sharedPreferences= getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                String username=sharedPreferences.getString("username",null);
                String tokenVal=sharedPreferences.getString("token",null);
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // Uses the package name stored in onCreateView, since this method does not refresh
                // it as signup's headers do.
                headers.put("origin", PACKAGE_NAME);
                headers.put("token",tokenVal);
                headers.put("username",username);
                return headers;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        requestQueue.add(stringRequest);
    }
}
