/*
 * Builds a form-encoded Volley POST, adding the stored user id to the caller's map, and queues it
 * on the application's request queue. Headers come from the same preferences, and the reply's
 * Error and Message fields pick among three outcomes. Nothing is returned; results reach the
 * caller only through the callback.
 */
package mcx.mcxleap.events;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an event form with the user's id and session headers from "user-details"; "Please Relogin"
 * clears those details and opens the login screen, any other refusal is shown as a toast.
 */
public class SessionPost {

    private static final String TAG = "SessionPost";

    public static void send(final Activity activity, String url, final Map<String, String> params, final Runnable onSent) {
        final SharedPreferences pref = activity.getSharedPreferences("user-details", Context.MODE_PRIVATE);
        // The caller's map is changed in place; with no stored id, "0" is sent.
        params.put("userId", String.valueOf(pref.getInt("userId", 0)));
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        try {
                            // Message is read before Error, so a reply without Message, or one
                            // that is not JSON, is only logged and the callback is skipped even on
                            // success.
                            JSONObject messages = new JSONObject(response);
                            String message = messages.getString("Message");
                            if (!messages.getBoolean("Error")) {
                                onSent.run();
                            } else if (message.equals("Please Relogin")) {
                                // The calling screen is finished, so it is not left under the
                                // login screen; stored details are cleared before login opens.
                                activity.finish();
                                pref.edit().clear().apply();
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                            } else {
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged; the user sees nothing and the callback
                // does not run.
                Log.d(TAG, "onErrorResponse: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the body, so it includes the userId added above.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                // Values are read from preferences when Volley asks for headers, not when send was
                // called.
                headers.put("origin", MyApplication.getInstance().getPackageName());
                headers.put("username", pref.getString("username", null));
                headers.put("email", pref.getString("email", null));
                headers.put("token", pref.getString("token", null));
                return headers;
            }
        };
        // Asynchronous: send returns at once and the listeners run later, on the main thread by
        // Volley's default.
        MyApplication.getInstance().getRequestQueue().add(request);
    }
}
