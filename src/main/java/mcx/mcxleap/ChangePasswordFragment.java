/*
 * Lets the user set a new password once the forgot-password flow has confirmed the account. The
 * "email" argument names that account, and the two fields take the new password. Save is enabled
 * only while the confirm field has text. A click runs isValidPassword, then checkConnection, then
 * validatePasswordAndUpdateToDB, which posts the password through the shared Volley queue from
 * MyApplication. A reply whose "Error" is false opens LoginActivity, an "Error" of true shows a
 * toast, and a reply that cannot be parsed is only printed. The fragment registers itself for
 * connectivity changes on each resume, so a lost connection is reported through the same toast.
 */
package mcx.mcxleap;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class ChangePasswordFragment extends Fragment implements Connection.ConnectionReceverListener {

    /**
     * Root view from onCreateView; CustomToast uses it as the anchor for its messages.
     */
    View view;
    EditText ed_password, ed_conformPassword;
    Button btnSave;
    /**
     * Static and shared by all instances; it is rewritten with the application package name each
     * time the request headers are built.
     */
    public static String PACKAGE_NAME;
    /**
     * Account sent as uNameOrEmail; it is set only when an "email" argument is present, and in the
     * forgot-password flow it holds the mobile number the user typed.
     */
    String userName;


    public ChangePasswordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.fragment_change_password, container, false);

        ed_password = view.findViewById(R.id.ed_password);
        ed_conformPassword = view.findViewById(R.id.ed_confromPassword);
        btnSave = view.findViewById(R.id.btn_save);
        // Save starts disabled with black text and stays that way until the confirm field's
        // watcher sees at least one character.
        btnSave.setEnabled(false);
        btnSave.setTextColor(Color.parseColor("#000000"));

        // Arguments are required here, because both this log and the check below call a method on
        // getArguments() directly.
        Log.d("ChangePasswordFragment", "onCreateView: "+getArguments().getString("email"));

        if(getArguments().getString("email", null)!=null){
            userName = getArguments().getString("email",null);
        }

        // Both listeners need the views found above, so they are registered only after the
        // findViewById calls.
        onTextChangeListener();
        onSaveClickListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registering on every resume makes this fragment the receiver of
        // onNetworkChangeListener while it is in front.
        MyApplication.getInstance().setConnectivityListener(this);
    }

    //method to check connection and validations
    private void checkConnection() {
        // Connectivity is checked only after isValidPassword has passed on a Save click, not while
        // the user is typing.
        boolean isConnected = Connection.isConnected();
        validateConnection(isConnected);
    }

    //method to handle no internet scenario
    private void validateConnection(boolean isConnected) {
        if (isConnected) {

            // With a connection, the match is checked again and the request is sent; without one,
            // only a toast is shown.
            validatePasswordAndUpdateToDB();

        } else {
            //unable to make connection with serer as there is no Internet
            new CustomToast().showToast(getActivity(), view, "Check yout internet connection !!");
        }
    }

    //method to register a text listener on the conform password edit text
    private void onTextChangeListener() {
        ed_conformPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only the confirm field is watched, so typing "a" there enables Save and clearing
                // it disables Save, whatever the password field holds.
                if (ed_conformPassword.getText().toString().length() > 0) {
                    btnSave.setEnabled(true);
                    btnSave.setTextColor(getResources().getColor(R.color.white));
                    // Both branches set the same background; only the enabled flag and the text
                    // colour tell the two states apart.
                    btnSave.setBackgroundResource(R.drawable.button_background);
                } else {
                    btnSave.setEnabled(false);
                    btnSave.setTextColor(Color.parseColor("#000000"));
                    btnSave.setBackgroundResource(R.drawable.button_background);
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    //Method to register click listener on save button
    private void onSaveClickListener() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any error is shown on the field itself, and the connection check and request run
                // only when validation returns true.
                if (isValidPassword()) {
                    checkConnection();
                }
            }
        });
    }

    //Method to validate password
    private boolean isValidPassword() {
        // Worked cases: password "abc" is under 4 characters and marks the password field; "abcd"
        // with confirm "abce" marks the confirm field as a mismatch; "abcd" with "abcd" returns
        // true.
        boolean isValid = false;

        String password = ed_password.getText().toString();
        String confirmPassword = ed_conformPassword.getText().toString();


        if(!password.isEmpty() && password.length()>=4){
            if(!confirmPassword.equals(password)){
                ed_conformPassword.setError("Both Passwords doesn't match");
            }else {
                if(confirmPassword.isEmpty()){
                    ed_conformPassword.setError("between 4 and 10 alphanumeric characters");
                }else {
                   isValid = true;
                }
            }

        }else {
            ed_password.setError("between 4 and 10 alphanumeric characters");
        }

        return isValid;
    }

    //Method to check both password and conform password and update to the data base
    private void validatePasswordAndUpdateToDB() {
        String password = ed_password.getText().toString();
        String conformPassword = ed_conformPassword.getText().toString();
         // On a mismatch a toast is shown and no request is sent.
         if(!password.equals(conformPassword)){
            new CustomToast().showToast(getActivity(), view, "Passwords doesn't Match.");
        }else {
          updatePasswordToDB();
        }

    }

    // Method to update the password to Database
    private void updatePasswordToDB() {
        // This is the same endpoint ForgotPasswordFragment calls, but here the password parameter
        // carries the new password instead of "null".
        String url = "https://ileap.mcxindia.com:3002/api/forgotPassword";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Change Password", "onResponse: " + response);

                try {
                    JSONObject resObject = new JSONObject(response);

                    // getBoolean throws JSONException if "Error" is missing, and the catch below
                    // only prints it, so the user sees nothing.
                    boolean isError = resObject.getBoolean("Error");

                    if (!isError) {
                        // on success move to loginActivity
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // LoginActivity is started on top; the current activity is not finished
                        // here.
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.bottom_enter, R.anim.top_out);

                    } else {
                        new CustomToast().showToast(getActivity(), view, "Something went wrong .Try again later !!");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged, with no toast, so a failed save leaves the
                // screen unchanged.
                Log.d("Change Password", "onErrorResponse: " + volleyError);
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it encodes the form body; if userName is empty, an empty
                // map is sent and the case is only logged.
                Map<String, String> params = new HashMap<>();

                if (!userName.isEmpty()) {

                    params.put("uNameOrEmail", userName);
                    params.put("password", ed_password.getText().toString());

                } else {
                    Log.d("change password", "getHeaders: " + userName);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();

                // The headers come from the "user-details" preferences; a key that was never
                // stored is put into the map as null.
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();

                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);

                String orgUserName = sharedPreferences.getString("username", null);
                String orgEmail = sharedPreferences.getString("email", null);
                String orgToken = sharedPreferences.getString("token", null);

                header.put("Content-Type", "application/x-www-form-urlencoded");
                header.put("origin", PACKAGE_NAME);
                header.put("username", orgUserName);
                header.put("email", orgEmail);
                header.put("token", orgToken);

                return header;
            }
        };

        // The request is queued on the queue that MyApplication shares, and the listeners above
        // run when the reply arrives.
        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        requestQueue.add(request);
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        // a change only tells of a lost connection; the password goes out on Save alone
        if (!isConnected) validateConnection(false);
    }

}
