/*
 * Reads the saved user fields from preferences whenever the view is created and copies them into
 * text views; a tap swaps this screen for the edit screen. Missing keys show as empty text, and
 * four fields also blank out the stored text "null".
 */
package mcx.mcxleap.profile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mcx.mcxleap.R;

/**
 * Shows the logged-in user's profile as "user-details" holds it; the button opens
 * UpdateProfileFragment.
 */
public class ProfileFragment extends Fragment {
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Read fresh in each onCreateView, so edits saved elsewhere show when this view is
        // rebuilt; with neither city nor state stored, that line reads ", ".
        SharedPreferences preferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
        ((TextView) view.findViewById(R.id.profile_fullname)).setText(preferences.getString("fullname", ""));
        ((TextView) view.findViewById(R.id.profile_mobile)).setText(preferences.getString("mobile", ""));
        ((TextView) view.findViewById(R.id.profile_email)).setText(preferences.getString("email", ""));
        ((TextView) view.findViewById(R.id.profile_profession)).setText(preferences.getString("profession", ""));
        ((TextView) view.findViewById(R.id.profile_address)).setText(shown(preferences, "address"));
        ((TextView) view.findViewById(R.id.profile_city_state)).setText(preferences.getString("city", "") + ", " + preferences.getString("state", ""));
        ((TextView) view.findViewById(R.id.profile_pincode)).setText(shown(preferences, "pincode"));
        ((TextView) view.findViewById(R.id.profile_pan)).setText(shown(preferences, "pan"));
        ((TextView) view.findViewById(R.id.profile_uac)).setText(shown(preferences, "uac"));

        Button edit = (Button) view.findViewById(R.id.btn_edit_profile);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace swaps this fragment out of content_layout; with no addToBackStack, the
                // fragment stack holds no way back to it.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_layout, new UpdateProfileFragment(), "Update Profile")
                        .commit();
            }
        });
        return view;
    }

    /** The stored value, or empty where the server keeps an empty field as the text "null". */
    private static String shown(SharedPreferences preferences, String key) {
        String value = preferences.getString(key, "");
        // Example: "null" gives "" and "Pune" stays "Pune"; a missing key already gives "" through
        // the default.
        return "null".equals(value) ? "" : value;
    }
}
