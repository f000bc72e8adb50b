/*
 * Lets the signed-in user edit their profile: the screen's fields are filled from the
 * "user-details" shared preferences, checked while typing and again on the button, and posted as a
 * form to the backend's update endpoint through Volley. onCreateView wires everything in a fixed
 * order: init finds the views, getProfileData fills them and keeps profession, PAN, UAC and user
 * id in fields, and only after that are the adapters built, because setAdapters puts the stored
 * profession at the top of the spinner. On success the reply's profile is written back into the
 * same preferences and a ProfileFragment replaces this one; a "Please Relogin" reply clears them
 * and opens the login screen.
 */
package mcx.mcxleap.profile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mcx.mcxleap.CustomToast;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.StateAndCityManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileFragment extends Fragment {
    View view;
    TextInputLayout uccLayout;

    /**
     * Input fields found by init; every other method reads or writes them, so init must run first.
     */
    EditText ed_firstName, ed_lastName, ed_email, ed_address, ed_mobile, ed_pincode, ed_pan ,ed_ucc;
    /**
     * Copied from preferences by getProfileData; userProfession is later read by setAdapters to
     * seed the spinner.
     */
    String userProfession,uac,pan;
    /**
     * Falls back to 0 when no "userId" is stored, and is sent as the userId form value.
     */
    int userId;
    Spinner sp_profession;
    Button btn_Upload;
    AutoCompleteTextView auto_tv;
    TextView tv_username;
    StateAndCityManager stateAndCityManager;
    private static String PACKAGE_NAME;
    CheckBox check_ucc,smsCheck,emailCheck;
    TextView spinnerText;
    /**
     * Last spinner choice as text, set by the selection listener; it stays null until the spinner
     * reports a selection, and is sent as the profession value.
     */
    String spinnerItem;
public UpdateProfileFragment()
{

}

    /**
     * Runs the setup steps in order: views, then stored data, then the city list, adapters and
     * listeners, then the button and check box handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_update_profile, container, false);
        init();
        getProfileData();

        // Must exist before setAdapters, which asks it for the list shown as state and city
        // suggestions.
        stateAndCityManager = new StateAndCityManager(getActivity());
       try
       {
           // setAdapters is declared to throw JSONException; if it throws, setListeners is skipped
           // as well, so the watcher and spinner listener stay unset while the rest of the screen
           // still works.
           setAdapters();
           setListeners();
       }catch (Exception e)
       {
           e.printStackTrace();
       }
        onUploadButtonClick();

        // Shows the UCC input only while the box is ticked; GONE also frees its space in the
        // layout.
        check_ucc.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (check_ucc.isChecked()){
                    uccLayout.setVisibility(View.VISIBLE);
                }else {
                    uccLayout.setVisibility(View.GONE);
                }
            }
        });


        return view;
    }

    /**
     * The one shared watcher is put on three fields, and the spinner listener keeps spinnerItem in
     * step with the visible choice.
     */
    private void setListeners() {


        ed_pan.addTextChangedListener(watcher);
        ed_mobile.addTextChangedListener(watcher);
        ed_email.addTextChangedListener(watcher);

        sp_profession.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Android reports the initial selection too, so spinnerItem gets item 0 (the
                // stored profession when there is one) without the user touching the spinner.
                spinnerItem = sp_profession.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Only looks up views; no data is set here.
     */
    private void init() {

        sp_profession = (Spinner) view.findViewById(R.id.update_profession);
        // SRC_ATOP tints the spinner's background drawable white, matching the white item text set
        // in setAdapters.
        sp_profession.getBackground().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        btn_Upload = (Button) view.findViewById(R.id.btn_update);
        ed_firstName = (EditText) view.findViewById(R.id.update_firstname);
        ed_lastName = (EditText) view.findViewById(R.id.update_lastname);
        ed_email = (EditText) view.findViewById(R.id.update_email);
        ed_address = (EditText) view.findViewById(R.id.update_address);
        ed_mobile = (EditText) view.findViewById(R.id.update_mobile);
        ed_pincode = (EditText) view.findViewById(R.id.update_pincode);
        ed_pan = (EditText) view.findViewById(R.id.update_pan);
        ed_ucc = (EditText) view.findViewById(R.id.update_ucc);
        auto_tv = (AutoCompleteTextView) view.findViewById(R.id.autoCompleteStateAndCity);
        tv_username = (TextView) view.findViewById(R.id.update_username);
        check_ucc = view.findViewById(R.id.check_ucc);
        smsCheck = view.findViewById(R.id.check_sms);
        emailCheck = view.findViewById(R.id.check_email);
        uccLayout = view.findViewById(R.id.signup_ucc);
        spinnerText = view.findViewById(R.id.spinnerItem);
    }

    /**
     * Fills the form from the same preference keys that the upload's success path writes back.
     */
    private void getProfileData() {
        SharedPreferences preferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);

        if (preferences != null)
        {

            String name = preferences.getString("fullname", null);
            // The last word becomes the last name and the words before it the first name, each
            // followed by a space; "ab cd ef" gives last name "ef" and first name "ab cd ", and a
            // single word leaves the first name empty.
            String[] names = name.split(" ");
            StringBuilder stringBuilder = new StringBuilder();
            if (names.length > 0)
            {
                ed_lastName.setText(names[names.length-1]);
                int i = 0;
                while (i<names.length-1)
                {
                    stringBuilder.append(String.format("%s ", names[i]));
                    i++;
                }
                ed_firstName.setText(stringBuilder);
            }

            ed_email.setText(preferences.getString("email", null));
            ed_mobile.setText(preferences.getString("mobile", null));
            // The mobile number cannot be edited here, yet it is still sent and checked on upload.
            ed_mobile.setEnabled(false);
            ed_address.setText(preferences.getString("address", null));
            ed_pincode.setText(preferences.getString("pincode", null));
            // The username label shows the stored mobile number.
            tv_username.setText(preferences.getString("mobile", null));
            userProfession = preferences.getString("profession",null);
            uac = preferences.getString("uac",null);
            pan = preferences.getString("pan",null);
            Log.d("updateprofilefragment", "getProfileData: "+uac + " pan : "+pan);
            userId = preferences.getInt("userId",0);
            // The text "null" that an empty PAN or UAC is saved as is shown empty.
            ed_pan.setText("null".equals(pan) ? "" : pan);
            ed_ucc.setText("null".equals(uac) ? "" : uac);
            // Shown as "city,state", like the suggestions. The upload splits this same text on the comma.
            auto_tv.setText(String.format("%s,%s", preferences.getString("city", null),preferences.getString("state", null)));

            // Only the stored text "1" ticks the box; any other value leaves it as the layout set
            // it.
            if (preferences.getString("requireSms",null).equals("1")){
                smsCheck.setChecked(true);
            }
            if (preferences.getString("requireEmail",null).equals("1")){
                emailCheck.setChecked(true);
            }
        }

    }

    /**
     * Builds the profession spinner and the state and city suggestions; it needs userProfession
     * already loaded and stateAndCityManager already created.
     */
    private void setAdapters() throws JSONException {

// users professions
        String[] PROFESSIONS = getResources().getStringArray(R.array.user_professions);
        // The stored profession replaces entry 0, so the spinner opens on it and the entry it
        // overwrites is not offered.
        if (userProfession!=null)
            PROFESSIONS[0] = userProfession;


        ArrayAdapter<String> professionsAapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, PROFESSIONS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only the closed spinner's view is recoloured; the dropdown rows use the default
                // dropdown layout unchanged.
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTextColor(Color.parseColor("#ffffff"));
                return v;
            }
        };

        Log.d("upload fragment", "setAdapters: "+userProfession);
        professionsAapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_profession.setAdapter(professionsAapter);

        // autocomplete textview

        ArrayList<String> list = stateAndCityManager.getStateAndCityList();
        setAutoTextViewAdapter(list);

    }

    /**
     * Package-visible so the suggestion list can be swapped; each call also re-registers the item
     * click listener through hideKeyBoard.
     */
    void setAutoTextViewAdapter(ArrayList<String> list)
    {

        ArrayAdapter<String> autoAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item,list);
        autoAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        auto_tv.setAdapter(autoAdapter);
        hideKeyBoard();

    }


    /**
     * toggleSoftInput flips the keyboard's state, so a keyboard open from typing is closed once a
     * suggestion is picked.
     */
    private void hideKeyBoard()
    {
        auto_tv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
            }
        });
    }

    /**
     * The request is only sent when validUpload returns true; a JSONException from building it is
     * only printed.
     */
    private void onUploadButtonClick() {
        btn_Upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validUpload())
                {
                    try {
                        upoloadUserProfile();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Every check runs even after one fails, so all bad fields show their error at once; the
     * result is false if any check from the last name onward fails.
     */
    private boolean validUpload() {
        String first_name = ed_firstName.getText().toString();
        String last_name = ed_lastName.getText().toString();
        String email = ed_email.getText().toString();
        String mobile = ed_mobile.getText().toString();
        String address = ed_address.getText().toString();

        boolean valid = true;
        // Names need at least 3 characters; an empty name fails the same test.
        if (first_name.isEmpty() || first_name.length() < 3) {
            ed_firstName.setError("Atleast 3 Charecters");
            valid = false;
        } else {
            valid = true;
        }

        if (last_name.isEmpty() || last_name.length() < 3) {
            ed_lastName.setError("Atleast 3 Charecters");
            valid = false;
        }

        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            ed_email.setError("enter a valid email address");
            valid = false;
        }
        // At least 10 characters are required here, while the watcher flags any length other than
        // 10.
        if (mobile.isEmpty() || mobile.length() < 10) {
            ed_mobile.setError("Not a valid number");
            valid = false;
        }
        // PAN is optional; only a non-empty PAN must pass validatePan.
        if (!ed_pan.getText().toString().isEmpty())
        {
            if (validatePan(ed_pan.getText().toString())==null)
            {
                Log.d("SignupFragment", "validUpload: "+validatePan(ed_pan.getText().toString()));
                ed_pan.setError("Not a valid Pan !!");
                valid = false;
            }
        }

        // the spinner's current choice must be a profession, not the placeholder
        if ("Select Profession".equals(spinnerItem))
        {
           // No error text is shown for this case; the button just does nothing.
           valid = false;
        }
        return valid;
    }

    /**
     * Returns the PAN unchanged when it matches, otherwise null, so callers test for null.
     */
    private  String validatePan(String enteredPan)
    {
        // Any length other than 10, or an empty last name, is rejected before the pattern is built.
        if (enteredPan.length() == 10 && !ed_lastName.getText().toString().isEmpty())
        {
            // the fifth character must be the first letter of the last name
            String panRegex = "[A-Z]{3}([CHFATBLJGP])(?:(?<=P)"+ed_lastName.getText().toString().toUpperCase().charAt(0)+"|(?<!P)"+ed_lastName.getText().toString().toUpperCase().charAt(0)+")[0-9]{4}[A-Z]{1}";
            // matches() needs the whole text to fit and the classes are upper case only; with last
            // name "Kumar", "ABCPK1234D" passes (ABC, P, K, 1234, D) while "abcpk1234d" or
            // "ABCPX1234D" fail.
            if (enteredPan.matches(panRegex))
            {
                Log.d("SignupFragment", "validatePan: "+enteredPan);
                return enteredPan;
            }

            // Logs the fourth and fifth characters, the two the pattern ties to the holder type
            // and the last name.
            Log.d("SignupFragment", "validatePan: enteredfffff "+enteredPan.charAt(3) + " "+enteredPan.charAt(4));
        }
        return  null;
    }

    /**
     * Sets an error on each edit that leaves a field invalid; it never clears one, so clearing is
     * left to EditText's own behaviour when the user types.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // One watcher serves the PAN, mobile and email fields. It picks the edited field by
            // comparing that field's text hash with the hash of s.
            if (ed_pan.getText().hashCode() == s.hashCode())
            {
                Log.d("UpdateProfileFragment", "afterTextChanged: "+validatePan(s.toString()) );
                // validatePan also rejects any length but 10, so the error shows on each keystroke
                // until ten fitting characters are typed.
                if (validatePan(s.toString())==null)
                {
                    ed_pan.setError("Not a valid Pan Number !!");
                }
            }else if (ed_mobile.getText().hashCode() == s.hashCode()){
                // Anything other than exactly 10 characters is flagged.
                if (s.length()!= 10)
                {
                    ed_mobile.setError("Not a valid mobile Number !!");
                }
            }else if (ed_email.getText().hashCode() == s.hashCode()){
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(s.toString()).matches())
                {
                    ed_email.setError("Not a valid Email !!");
                }
            }

        }

    };
    /**
     * Queues a form POST; the listeners below run later, when the server answers or the request
     * fails.
     */
    private void upoloadUserProfile() throws JSONException {
        Log.d("update profile", "upoloadUserProfile: "+ed_mobile.getText().toString());

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://backend.example:3002/api/updateProfile", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // the user may have left the screen before the answer came
                if (getActivity() == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "Message" holds an error text on failure and the updated profile on success,
                    // so it is first read as a string and read again as an object only when Error
                    // is false.
                    final boolean error = jsonObject.getBoolean("Error");
                    String message = jsonObject.getString("Message");
                    if (!error) {

                        JSONObject object = jsonObject.getJSONObject("Message");

                        // Writes back the keys getProfileData reads; mobile, userId, username and
                        // token are left as stored.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("user-details",Context.MODE_PRIVATE).edit();
                        editor.putString("email",object.getString("email"));
                        editor.putString("address",object.getString("address"));
                        editor.putString("pincode",object.getString("pincode"));
                        editor.putString("fullname",object.getString("fullName"));
                        editor.putString("profession",object.getString("userProfession"));
                        editor.putString("state",object.getString("state"));
                        editor.putString("city",object.getString("city"));
                        editor.putString("pan",object.getString("PAN_number"));
                        editor.putString("uac",object.getString("UAC_number"));
                        editor.putString("requireSms",object.getString("isRequireSMS"));
                        editor.putString("requireEmail",object.getString("isRequireEmail"));
                        // apply() saves in the background, so the ProfileFragment created next can
                        // read the new values at once from memory.
                        editor.apply();

                        ProfileFragment profileFragment = new ProfileFragment();
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .setCustomAnimations(R.anim.bottom_enter, R.anim.top_out)
                                .replace(R.id.content_layout, profileFragment, "Profile Fragment").commit();

                    } else {

                        // The server asks for a new login: the screen is closed, the login screen
                        // started and all stored user details, the token included, removed.
                        if (message.equals("Please Relogin")) {
                            getActivity().finish();
                            Intent intent = new Intent(getContext(), LoginActivity.class);
                            getActivity().startActivity(intent);
                            SharedPreferences preferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                            preferences.edit().clear().apply();

                        } else {
                            // Any other server error gives the same generic toast as a parse or
                            // network failure.
                            new CustomToast().showToast(getActivity(),view,"Something went wrong !! Try again later !!");
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new CustomToast().showToast(getActivity(),view,"Something went wrong !! Try again later !!");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same guard as in onResponse: no toast once the fragment has no activity.
                if (getActivity() == null) return;
                new CustomToast().showToast(getActivity(),view,"Something went wrong !! Try again later !!");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                // First and last names are joined with one space; the trailing space getProfileData
                // leaves on the first name is trimmed.
                params.put("fullName", ed_firstName.getText().toString().trim() + " " + ed_lastName.getText().toString());
                params.put("mobileNumber", ed_mobile.getText().toString());
                params.put("email", ed_email.getText().toString());
                params.put("profession", spinnerItem);
                params.put("pincode", ed_pincode.getText().toString());
                params.put("address", ed_address.getText().toString());
                // Text is "city,state": "Pune,Maharashtra" sends city "Pune" and state
                // "Maharashtra"; text with no comma is sent whole as the city, with state "null".
                String [] stateCity = auto_tv.getText().toString().split(",");
                params.put("state", stateCity.length > 1 ? stateCity[1] : "null");
                params.put("city", stateCity[0]);
                // Empty PAN or UAC is sent as the text "null", the same text getProfileData turns
                // back into an empty field.
                params.put("panNumber", !ed_pan.getText().toString().isEmpty()?ed_pan.getText().toString():"null");
                params.put("uacNumber", !ed_ucc.getText().toString().isEmpty()?ed_ucc.getText().toString():"null");
                // Check boxes go out as "1" or "0", matching the "1" that getProfileData tests
                // for.
                params.put("requireSms", String.valueOf(smsCheck.isChecked()?1:0));
                params.put("requireEmail", String.valueOf(emailCheck.isChecked()?1:0));
                params.put("userId",String.valueOf(userId));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();

                // Stored in the static field on each call; only this method reads it.
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();

                SharedPreferences userDeatils = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                String username = userDeatils.getString("username", null);
                String email = userDeatils.getString("email", null);
                String token = userDeatils.getString("token", null);

                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("origin", PACKAGE_NAME);
                headers.put("username", username);
                headers.put("email", email);
                headers.put("token", token);

                return headers;
            }
        };


        // Adding to the shared application queue returns at once; the request is sent on Volley's
        // threads.
        MyApplication.getInstance().getRequestQueue().add(strReq);
    }


}
