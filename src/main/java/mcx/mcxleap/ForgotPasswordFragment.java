/*
 * Runs the forgot-password steps that check a mobile number by text message before
 * ChangePasswordFragment opens. Submit validates the number's format, and validateEmail asks the
 * server whether the number is registered. Only an exact match reaches sendOTP, which posts a
 * message containing dynamicOTP, and the first successful send opens customDalog. When the code
 * typed in the dialog equals dynamicOTP, the fragment is replaced by ChangePasswordFragment, with
 * the number passed as "email". The spinner is shown on submit and hidden in each branch that ends
 * the flow. PACKAGE_NAME is shared: validateEmail's headers set it, and sendOTP's headers read it
 * later.
 */
package mcx.mcxleap;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import mcx.mcxleap.help.HelpFragment;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    /**
     * Static and shared. validateEmail's getHeaders sets it, and sendOTP's getHeaders reads it as
     * the origin value.
     */
    public static String PACKAGE_NAME;
    /**
     * Holds a mobile number, not an email: the submit check expects ten digits.
     */
    EditText ed_email;
    TextView tv_back, tv_submit;
    View view;
    ProgressBar progressBar;

    /**
     * Created once in onCreateView. The first send and every resend carry this same code, and the
     * dialog compares against it.
     */
    String dynamicOTP;
    Dialog dialog;

    /**
     * Assigned inside sendOTP's getHeaders, when Volley builds that request.
     */
    SharedPreferences sharedPreferences;

    public ForgotPasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_forgot_password, container, false);

        // init must run before setListeners, because the listeners are attached to the views that
        // init finds.
        init(); //initialize the member variables

        setListeners();//register on click listeners

        dynamicOTP = generateDynamicOTP(); //generate dynamic OTP
        // The spinner is hidden until the user presses submit.
        progressBar.setVisibility(View.INVISIBLE);
        return view;
    }

    //method to validate the input mobile number and send otp message
    private void validateEmailAndSendOTP(final View view) {
        // The spinner is shown up front, and every branch that stops the flow hides it again.
        progressBar.setVisibility(View.VISIBLE);
        final String email = ed_email.getText().toString();

        //validating mobile number entered by user
        if (!email.isEmpty() && !Pattern.compile("[7-9]{1}[0-9]{9}").matcher(email).matches()) {
            progressBar.setVisibility(View.INVISIBLE);
            ed_email.setError("Not a Valid Mobile Number !!");

        } else {
            if (email.isEmpty()) {
                progressBar.setVisibility(View.INVISIBLE);
                ed_email.setError("Enter your registered Mobile Number");

            } else {
                //check the entered number with the server, which then sends the otp
                try {
                    // Only a non-empty, well-formed number reaches the server.
                    validateEmail(email, view);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //method to validate the entered mobile number from the data base
    private void validateEmail(final String email, final View view) throws JSONException {
        String url = "https://ileap.mcxindia.com:3002/api/forgotPassword";

        HelpFragment helpFragment = new HelpFragment();
        try {
            // If either exception is thrown, the spinner is hidden and the error printed, but the
            // request below is still sent.
            helpFragment.useDefaultTrustManagers();
        } catch (NoSuchAlgorithmException e) {
            progressBar.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        } catch (KeyManagementException e) {
            progressBar.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject resObject = new JSONObject(response);

                    // The reply is expected to look like {"Error": false, "Message":
                    // {"mobileNumber": ...}}. A missing key throws JSONException, which is caught
                    // below.
                    boolean isError = resObject.getBoolean("Error");

                    if(!isError){
                        JSONObject messageObject = resObject.getJSONObject("Message");
                        String mobileNo = messageObject.getString("mobileNumber");

                        // The OTP goes out only when the registered number equals the typed text
                        // exactly, character for character.
                        if(email.equals(mobileNo)){
                            try {
                                // The spinner stays visible here; sendOTP's callbacks hide it once
                                // the message request completes.
                                sendOTP(mobileNo,"send");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                        }else {
                            progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(getActivity(),"Not a valid Mobile No.",Toast.LENGTH_SHORT).show();
                        }

                    }else {
                        progressBar.setVisibility(View.INVISIBLE);
                        // An "Error" of true from the server is shown as an unregistered number on
                        // the input field.
                        ed_email.setError("Not a valid Mobile Number");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);

                }

            }

        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> params = new HashMap<>();

                params.put("uNameOrEmail",email);

                // The literal text "null" is sent as the password, which marks this as a lookup
                // rather than a change.
                params.put("password","null");

                 return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();

                // Setting the shared PACKAGE_NAME here is what gives sendOTP's later headers their
                // origin value.
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);

                String orgUserName = sharedPreferences.getString("username", null);
                String orgEmail = sharedPreferences.getString("email", null);
                String orgToken = sharedPreferences.getString("token", null);

                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("origin", PACKAGE_NAME);
                headers.put("username", orgUserName);
                headers.put("email", orgEmail);
                headers.put("token", orgToken);

                return headers;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        requestQueue.add(request);
    }

    //method to send otp to the entered mobile number using volly api
    private void sendOTP(final String mobileNo, final String resend) throws UnsupportedEncodingException {

        // This log joins two string resources around the number; the request itself posts to the
        // fixed endpoint below.
        Log.d("Sign up","sendOTP: "+getResources().getString(R.string.otp_url)+mobileNo+getResources().getString(R.string.otp_url1));

        StringRequest otpRequest = new StringRequest(Request.Method.POST, "https://ileap.mcxindia.com:3002/api/mobileGetOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String otpResponse) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.d("Otp response", "onResponse: " + otpResponse);

                // Success is detected by a substring in the raw reply body, not by parsing it.
                if (otpResponse.contains("Message is sent")) { //otp message was sent

                    Toast.makeText(getActivity(), "Otp has sent to " + mobileNo, Toast.LENGTH_SHORT).show();
                    // Only the first send, marked "send", opens the dialog; a "resend" comes from
                    // the dialog that is already open.
                    if(!resend.equals("resend")){
                        //open a dialog box another
                        customDalog(mobileNo);
                    }
                } else { //otp message was not sent
                    new CustomToast().showToast(getActivity(), "please enter a valid mobile number.");
                    Log.d("otp response","onResponse: entered if condition");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                Log.d("Volley Error", "onErrorResponse: " + error);
                new CustomToast().showToast(getActivity(), "please enter a valid mobile number.");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> otpParams = new HashMap<>();

                otpParams.put("mobileNumber", mobileNo);
                // The message text carries dynamicOTP, so the typed code can be checked on the
                // device against the same field.
                otpParams.put("message", "Your iLEAP Verification Code is :" + dynamicOTP);

                return otpParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headerMap = new HashMap<>();

                sharedPreferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);

                String username = sharedPreferences.getString("username", null);
                String token = sharedPreferences.getString("token", null);

                headerMap.put("Content-Type", "application/x-www-form-urlencoded");
                // PACKAGE_NAME is already set, because sendOTP runs only from validateEmail's
                // reply, after that request's headers were built.
                headerMap.put("origin", PACKAGE_NAME);
                headerMap.put("token", token);
                headerMap.put("username", username);

                return headerMap;
            }
        };
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        requestQueue.add(otpRequest);
    }

    //method to register on click listeners for all the widgets
    private void setListeners() {
        tv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    //method to initialize all the variables
    private void init() {
        tv_back = view.findViewById(R.id.fp_back);
        tv_submit = view.findViewById(R.id.fp_submit);
        ed_email = view.findViewById(R.id.fp_editEmailId);
        progressBar = (ProgressBar) view.findViewById(R.id.forgot_progressbar);

    }

    @Override
    public void onClick(View view) {
        // One listener serves both the back and submit views, so the choice depends on the clicked
        // view's id.
        switch (view.getId()) {
            case R.id.fp_back:
                // The host activity must be a LoginActivity for this cast.
                LoginActivity loginActivity = (LoginActivity) getActivity();
                loginActivity.replaceLoginFragment();
                break;
            case R.id.fp_submit:
                validateEmailAndSendOTP(view);
        }
    }

    /**
     * Builds the OTP dialog. OK checks the typed code, and Resend sends the same dynamicOTP again
     * without opening another dialog.
     */
    private void customDalog(final String mobileNo){
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.otp_layout);
        // Tapping outside does not close the dialog; it stays open until a valid code is entered.
        dialog.setCanceledOnTouchOutside(false);

        final EditText ed_otp = dialog.findViewById(R.id.ed_verifyotp);

        final Button okButton = dialog.findViewById(R.id.btn_otp_ok);

        Button resendButton = dialog.findViewById(R.id.btn_otp_resend);

        ed_otp.setEnabled(true);

        okButton.setEnabled(true);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //check the entered otp against the generated one
                 String otpText = ed_otp.getText().toString();
                // For example, if dynamicOTP is "482913", only the exact text "482913" moves on;
                // anything else shows a toast and leaves the dialog open.
                if(otpText.equals(dynamicOTP)){
                    dialog.cancel();
                    dialog.hide();
                    if (dialog.isShowing()){
                        Log.d("ForgotPAssword","onClick: came after closing dialog");
                    }
                    Fragment fragment = new ChangePasswordFragment();
                    Bundle bundle = new Bundle();
                    // The typed number is passed under the key "email", which
                    // ChangePasswordFragment reads into userName.
                    bundle.putString("email",ed_email.getText().toString());
                    fragment.setArguments(bundle);
                    // The new fragment replaces the content of layoutContainer in the host
                    // activity.
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.top_enter, R.anim.bottom_out)
                            .replace(R.id.layoutContainer, fragment, "Change Password")
                            .commit();
                    }else {
                    // ForgotPasswordFragment.this.view is needed here, because the click parameter
                    // named view hides the field.
                    new CustomToast().showToast(getActivity(),ForgotPasswordFragment.this.view,"Not a valid OTP !!");
                }

            }
        });

        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otpText = ed_otp.getText().toString();

                //send otp again

                try {
                    // "resend" sends the message again but skips opening a second dialog.
                    sendOTP(mobileNo,"resend");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });

        dialog.show();
        // The width is set after show so that the dialog window spans the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //method to generate otp
    private String generateDynamicOTP() {
        //dynamic integer
        int min = 100000;
        int max = 900000;

        Random random = new SecureRandom();
        // SecureRandom's nextInt(900000) gives 0 to 899999, and adding 100000 maps 0 to "100000"
        // and 899999 to "999999", so the code always has six digits.
        int sixDigit = random.nextInt(max) + min;

        String otp = String.valueOf(sixDigit);
        return otp;
    }

    /**
     * Works like the CustomPopupWIndow class, but finds the popup's parent view through this
     * fragment's activity instead of casting mContext.
     */
    public void CustomPopupWIndow(Context mContext,View view) {

        //dynamic integer
        int min = 100000;
        int max = 900000;

        Random random = new Random();
        int sixDigit = random.nextInt(max) + min;

        Log.d("Six digit random number","onCreateView: "+sixDigit);

        String otp = String.valueOf(sixDigit);

        //create a layout inflator and inflate the layout
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //inflate the custom layout
        View popUpView = layoutInflater.inflate(R.layout.otp_layout,(ViewGroup) getActivity().findViewById(R.id.otpLayout));

        //create pop up window
        PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);

        popupWindow.setOutsideTouchable(false);
    }
}
