/*
 * Shows a help screen as an expandable list and carries out the downloads and post requests its
 * rows trigger. The view is inflated, storage write permission is checked or requested, and the
 * list adapter is built from two string-array resources once that permission is granted.
 * downloadPdf starts a DownloadFile task that saves a PDF under an "MCX FILES" folder in external
 * storage, reports the download to the portal, moves notification id 1 through progress and
 * completion, and ends with a snackbar that opens PdfViewActivity. The post methods go through the
 * app's shared Volley queue with headers read from the "user-details" preferences, and a
 * successful reply rebuilds the adapter.
 */
package mcx.mcxleap.help;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import mcx.mcxleap.Connection;
import mcx.mcxleap.CustomToast;
import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the help list, the progress spinner and one notification builder that every
 * download step reuses.
 */
public class HelpFragment extends Fragment {

    private static final String TAG = "HelpFragment";
    ExpandableListView helpList;
    ConstraintLayout helplayout;
    HelpAdapter adapter;
    /**
     * Static, so every instance shares one reference; each onCreateView reassigns it, and the
     * async download callbacks show or hide whichever bar was bound last.
     */
    static ProgressBar progressBar;
    /**
     * Set again from the application's package name inside every getHeaders call and sent as the
     * "origin" header.
     */
    public static String PACKAGE_NAME;
    private View view;
    /**
     * Created in initNotification before each download; the progress and completion helpers then
     * mutate this one builder and post it under id 1.
     */
    NotificationCompat.Builder notification;
    NotificationManagerCompat notificationManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before init looks up the children and before showSnackBar uses
        // it as the snackbar anchor.
        view = inflater.inflate(R.layout.content_help, container, false);
        init();
        // Tints the spinner with the primary dark color; the null check skips tinting when the bar
        // has no indeterminate drawable.
        if(progressBar.getIndeterminateDrawable() != null){
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimaryDark), PorterDuff.Mode.SRC_ATOP);
        }
        // Runs last because it may build the adapter at once, which needs helpList from init.
        checkRunTimePermission();
        return view;
    }

    private void init(){
        helpList = (ExpandableListView) view.findViewById(R.id.help_list);
        helplayout = (ConstraintLayout) view.findViewById(R.id.helpLayout);
        progressBar = (ProgressBar) view.findViewById(R.id.circular_progressbar);
    }

    /**
     * Builds the list at once when write access to external storage is already held; otherwise
     * asks for it with request code 1, and the list is then built from onRequestPermissionsResult.
     */
    void checkRunTimePermission() {
        boolean permissionAlreadyGranted = (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        if(!permissionAlreadyGranted){
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }else{
            setAdapter();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request above; other codes are left to the superclass alone.
        if(requestCode == 1){
            // An empty result array, which is possible when the request is interrupted, counts as
            // a refusal and only shows the long toast.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                setAdapter();
            }else{
                Toast.makeText(getActivity(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    // set the adapter for the layout.
    private void setAdapter(){
        // Headers and child rows come from two resource arrays, copied into new ArrayLists; the
        // fragment passes itself so the adapter's rows can reach the download and post methods.
        adapter = new HelpAdapter(getActivity(), new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.help_headers))),
                new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.help_functionsList))), HelpFragment.this);
        // Removing the group indicator hides the default expand arrow.
        helpList.setGroupIndicator(null);
        helpList.setAdapter(adapter);
        // Each rebuild installs a fresh expand listener, so the remembered group starts again at
        // -1.
        closedExpandedList(helpList);
    }


    // collapse the previously expanded group when another one is expanded
    private void closedExpandedList(final ExpandableListView expandableList){
        // A one-element array so the anonymous listener can update the value; -1 means nothing has
        // been expanded yet.
        final int[] lastExpandedPosition = {-1};

        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Example: after group 2 is open, expanding group 5 collapses 2 and records 5;
                // expanding group 2 again while it is recorded collapses nothing.
                if(lastExpandedPosition[0] != -1 && i != lastExpandedPosition[0]){
                    expandableList.collapseGroup(lastExpandedPosition[0]);
                }
                lastExpandedPosition[0] = i;
            }
        });
    }


    /**
     * Copies the body at an HTTPS URL into the given file with no progress reporting; the URL must
     * be https or the cast to HttpsURLConnection fails, and IO errors go to the caller.
     */
    void downloadFile(String path, File filename) throws IOException {
        HttpsURLConnection urlConnection;
        URL url = new URL(path);
        urlConnection = (HttpsURLConnection) url.openConnection();
        urlConnection.connect();
        InputStream inputStream = urlConnection.getInputStream();

        FileOutputStream fileOutputStream = new FileOutputStream(filename);
        int read;
        inputStream.available();
        // Reads in chunks of up to 1 MiB; the loop ends when read returns 0 or -1.
        byte[] bytes = new byte[1024 * 1024];
        while((read = inputStream.read(bytes)) > 0){
            fileOutputStream.write(bytes, 0, read);
        }

        fileOutputStream.close();
        urlConnection.disconnect();
    }


    // add entries for soft copy downloads
    void addSoftCopyDownload(final String fileName, final String leaflet, final String brouture, final int userId) throws JSONException {

        // Form POST recording a soft copy download; the reply arrives later on Volley's callback,
        // so the calling download does not wait for it.
        StringRequest request = new StringRequest(Request.Method.POST, "https://portal.example:3002/api/addsoftCopyDownloadDetals", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "Error" false means "Message" holds an object with affectedRows; an error
                    // whose message equals "Please Relogin" logs the user out.
                    boolean results = jsonObject.getBoolean("Error");
                    Object object = jsonObject.get("Message");
                    if(results == false) {
                        int affectedRows = ((JSONObject) object).getInt("affectedRows");
                        if (affectedRows == 1) {
                            Log.d("soft download result", "onResponse: affected rows" + affectedRows);
                        }
                    }else if(object.equals("Please Relogin")){
                        // Clearing "user-details" removes the username, email and token that every
                        // getHeaders here reads, and the login screen is opened to get new ones.
                        SharedPreferences preferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                        preferences.edit().clear().apply();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only leaflet, brouture and userId are sent; the file name is not part of the
                // form.
                Map<String , String> params = new HashMap<>();
                params.put("leaflet", leaflet);
                params.put("brouture", brouture);
                params.put("userId", String.valueOf(userId));
                return  params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // Each header builder reads the stored session fields at send time; before a login
                // they are the null defaults.
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                SharedPreferences preferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                String username = preferences.getString("username", null);
                String email = preferences.getString("email", null);
                String token = preferences.getString("token", null);

                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("origin", PACKAGE_NAME);
                headers.put("username", username);
                headers.put("email", email);
                headers.put("token",token);
                return headers;
            }
        };

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        requestQueue.add(request);
    }

    // download the file
    public void downloadPdf(Activity activity, final String path, final String leaflet, final String brouture, final int userId) {
        // With no connection only a toast is shown and no task starts.
        if (Connection.isConnected()) {
            progressBar.setVisibility(View.VISIBLE);
            // The file name is guessed from the URL alone, with no content disposition or MIME
            // type, and passed both to the task constructor and as the second execute argument.
            String fileName = URLUtil.guessFileName(path, null, null);
            Log.d("filenames", "downloadPdf: " + fileName);
            DownloadFile downloadFile = new DownloadFile(leaflet, brouture, userId, fileName);
            // Argument order matters: doInBackground reads strings[0] as the URL and strings[1] as
            // the file name.
            downloadFile.execute(path, URLUtil.guessFileName(path, null, null));
        }else{
            Toast.makeText(getActivity(), "Check your internet Connection", Toast.LENGTH_SHORT).show();
        }
    }



    // this is the async task which will just download the given url and save to specific folder
    private class DownloadFile extends AsyncTask<String, Integer, Boolean> {

        private  File filePath;
        private String fileName;
        /**
         * Starts true so a folder that already exists counts as usable; mkdir's result replaces it
         * only when the folder has to be created.
         */
        boolean success = true;
        /**
         * Set true when the file was missing and a fresh download was attempted.
         */
        private boolean isNewFile = false;
        String leaflet;
        String brouture;
        int userId;

        /**
         * Builds the task without a file name; doInBackground sets fileName from its second
         * argument in any case.
         */
        public DownloadFile(String leaflet, String brouture, int userId) {
            // constructor for storing the values of leaflet and brouture
            this.leaflet = leaflet;
            this.brouture = brouture;
            this.userId = userId;
        }

        public DownloadFile(String leaflet, String brouture, int userId, String fileName){
            this.leaflet = leaflet;
            this.brouture = brouture;
            this.userId = userId;
            this.fileName = fileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Prepares the notification builder on the UI thread before any progress is published.
            initNotification();
        }



        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            Log.d(TAG, "onProgressUpdate: "+ Arrays.toString(values));
            // Runs on the UI thread for each publishProgress call; the title and "in progress"
            // text are set again each time, then the percentage replaces the text.
            setProgressNotification(fileName);
            updateProgressNotification(values[0]);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // Replaces the process-wide default SSL socket factory before the connection below
                // is opened; if that fails, the error is printed and the download continues with
                // whatever factory was already in place.
                useDefaultTrustManagers();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

             String path = strings[0];
             fileName = strings[1];
            Log.d("path and filename", "doInBackground: " + path + " " + fileName);
            String stringFolderPath = Environment.getExternalStorageDirectory().toString();
            Log.d("Storage Path", "doInBackground: " + stringFolderPath);
            File folder = new File(stringFolderPath, "MCX FILES");

            // If the folder is missing and mkdir fails, success becomes false and nothing is
            // downloaded or reported.
            if(!folder.exists()) {
                success = folder.mkdir();
            }
            boolean isFileExists = false;
            if(success){
                Log.d("folder exists", "doInBackground: ");
                // A file that already exists is never fetched again; the download is still
                // reported to the portal through the else branch.
                isFileExists = (new File(folder, fileName)).exists();
                Log.d("file exists", "doInBackground: " + isFileExists);
                if(!isFileExists) {
                    this.isNewFile = true;
                    File file= new File(folder, fileName);
                    try {
                        // Creates an empty placeholder; if that throws, the FileOutputStream below
                        // can still create the file.
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try{
                        addSoftCopyDownload(fileName, leaflet, brouture, userId);
                        HttpsURLConnection urlConnection;
                        URL url = new URL(path);
                        urlConnection = (HttpsURLConnection) url.openConnection();
                        urlConnection.connect();
                        InputStream inputStream = urlConnection.getInputStream();
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        // getContentLength returns -1 when the server sends no length, which keeps
                        // progress at 0 throughout.
                        int totalSize = urlConnection.getContentLength();
                        int read = 0, progress = 0;
                        long total = 0;
                        byte[] bytes = new byte[1024*1024];
                        while((read = inputStream.read(bytes)) > 0){
                            total += read;
                            // Example: with totalSize 2,000,000, a first read of 1,048,576 bytes
                            // gives 104,857,600 / 2,000,000 = 52 percent after integer division,
                            // and a final total of 2,000,000 gives 100.
                            String percentage = ""+(totalSize > 0 ? total*100/totalSize : 0);
                            progress = Integer.parseInt(percentage);
                            publishProgress(progress);
                            fileOutputStream.write(bytes, 0, read);
                        }

                        fileOutputStream.close();
                        urlConnection.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete(); // a failed transfer leaves no file, so a later run fetches it again
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        addSoftCopyDownload(fileName, leaflet, brouture, userId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // True only when the file was already on disk before this run; a fresh download, a
            // failed one, or a failed mkdir all return false.
            return isFileExists;
        }

        @Override
        protected void onPostExecute( Boolean result) {
            super.onPostExecute(result);
            Log.d("file exists", "onPostExecute: " + result);
            // Both branches hide the spinner through showSnackBar, rebuild the list and replace
            // the progress notification with a completed one that opens the file.
            if (result){
                showSnackBar(fileName, fileName + " exists!!", "file exists at ");
                setAdapter();
                setCompletedNotification(fileName, fileName + " exists");
            }else{
                showSnackBar(fileName,"Downloaded " + fileName , "Downloaded " + fileName + " at ");
                setAdapter();
                try {
                    // Pauses the UI thread for one second before posting the completed
                    // notification.
                    Thread.sleep(1000);
                    setCompletedNotification(fileName, "Completed Download");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    // add Multiple functions to send via post
    public void addComoditiesToSendViaPost(final Activity activity, final JSONObject jsonObject){
        // The body must hold "leaflet", "brouture" and "userId", which getParams below copies into
        // the form.
        Log.d(TAG, "addComoditiesToSendViaPost: " + jsonObject);

        // JSON-body request to the same endpoint, with a listener that handles the reply the same
        // way as the form request below.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://portal.example:3002/api/addViaPost", jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Help Activity", "onResponse: " + response.toString());
                try {
                    boolean result = response.getBoolean("Error");
                    if(result == false) {
                        setAdapter();
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("leaflets-via-post", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                        JSONArray jsonArray = null;
                        jsonArray = response.getJSONArray("Message");
                        Set<String> leaflets = new LinkedHashSet<String>();
                        Set<String> broutures = new LinkedHashSet<String>();
                        String leaflet = null, brouture;
                        JSONObject object = null;
                        Log.d("Help Activity", "Message Array: " + jsonArray);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            object = jsonArray.getJSONObject(i);
                            leaflet = object.getString("leaflet");
                            brouture = object.getString("brouture");
                            if (!leaflet.equals("null")) {
                                leaflets.add(leaflet);
                            } else if (!brouture.equals("null")) {
                                broutures.add(brouture);
                            }
                            Log.d("Help Activity", "leaflets: " + leaflets.toString());
                            sharedPreferencesEditor.putStringSet("leaflets", leaflets);
                            sharedPreferencesEditor.putStringSet("broutures", broutures);
                            sharedPreferencesEditor.apply();
                        }

                        Toast.makeText(getActivity(), "Request has sent to admin.", Toast.LENGTH_SHORT).show();
                        Set<String> sharedLeaflets = sharedPreferences.getStringSet("leaflets",  null);
                        Set<String> sharedBroltures = sharedPreferences.getStringSet("broutures", null);
                        Log.d(TAG, "onResponse: shared data leaflets" + sharedLeaflets + " broutures " + sharedBroltures);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                SharedPreferences preferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                String username = preferences.getString("username", null);
                String email = preferences.getString("email", null);
                String token = preferences.getString("token", null);

                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("origin", PACKAGE_NAME);
                headers.put("username", username);
                headers.put("email", email);
                headers.put("token",token);
                return headers;
            }
        };

        // Form POST that is added to the queue; on success it records which leaflets and broutures
        // were requested by post.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://portal.example:3002/api/addViaPost", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean result = jsonObject.getBoolean("Error");
                    if(result == false) {
                        setAdapter();
                        SharedPreferences sharedPreferences = activity.getSharedPreferences("leaflets-via-post", Context.MODE_PRIVATE);
                        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                        JSONArray jsonArray = null;
                        jsonArray = jsonObject.getJSONArray("Message");
                        Set<String> leaflets = new LinkedHashSet<String>();
                        Set<String> broutures = new LinkedHashSet<String>();
                        String leaflet = null, brouture;
                        JSONObject object = null;
                        Log.d("Help Activity", "Message Array: " + jsonArray);
                        // Android's JSONObject.getString returns the text "null" for a JSON null,
                        // so a row counts as a leaflet when that field is set and otherwise as a
                        // brouture. Example:
                        // [{leaflet:"A",brouture:null},{leaflet:null,brouture:"B"}] stores
                        // leaflets {A} and broutures {B}.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            object = jsonArray.getJSONObject(i);
                            leaflet = object.getString("leaflet");
                            brouture = object.getString("brouture");
                            if (!leaflet.equals("null")) {
                                leaflets.add(leaflet);
                            } else if (!brouture.equals("null")) {
                                broutures.add(brouture);
                            }
                            Log.d("Help Activity", "leaflets: " + leaflets.toString());
                            // The stored sets replace any earlier ones in "leaflets-via-post", so
                            // only this reply's items remain; repeated names collapse inside the
                            // set.
                            sharedPreferencesEditor.putStringSet("leaflets", leaflets);
                            sharedPreferencesEditor.putStringSet("broutures", broutures);
                            sharedPreferencesEditor.apply();
                        }
                        Toast.makeText(getActivity(), "Request has sent to admin.", Toast.LENGTH_SHORT).show();
                        // Reads the sets back only to log what was saved.
                        Set<String> sharedLeaflets = sharedPreferences.getStringSet("leaflets", null);
                        Set<String> sharedBroltures = sharedPreferences.getStringSet("broutures", null);
                        Log.d(TAG, "onResponse: shared data leaflets" + sharedLeaflets + " broutures " + sharedBroltures);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                SharedPreferences preferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                String username = preferences.getString("username", null);
                String email = preferences.getString("email", null);
                String token = preferences.getString("token", null);

                headers.put("Content-Type", "application/x-www-form-urlencoded");
                headers.put("origin", PACKAGE_NAME);
                headers.put("username", username);
                headers.put("email", email);
                headers.put("token",token);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                // A missing key makes getString throw, which is printed, and the form is sent
                // without that key and any key after it.
                try {
                    params.put("leaflet", jsonObject.getString("leaflet"));
                    params.put("brouture", jsonObject.getString("brouture"));
                    params.put("userId", jsonObject.getString("userId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
        requestQueue.add(stringRequest);
    }

    // Send via post
    public void uploadFunctionsViaAPi(final Activity activity, final JSONObject jsonObject){
        // Without a connection only a toast is shown and nothing is queued.
        if(Connection.isConnected()) {
            Log.d(TAG, "uploadFunctionsViaAPi: " + jsonObject);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://portal.example:3002/api/addfunctionsViaPost", jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "onResponse: " + response);
                    try {
                        // A reply without an "Error" field throws JSONException, which is printed
                        // and leaves the list as it was.
                        boolean result = response.getBoolean("Error");
                        if(result == false) {
                            Toast.makeText(getActivity(), "Request has sent to MCX", Toast.LENGTH_SHORT).show();
                            setAdapter();
                        }else{
                            CustomToast customToast = new CustomToast();
                            customToast.showToast(getActivity(), "Somthing went wrong ! Try again later.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "onErrorResponse: " + error.getMessage());
                }
            }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<>();
                    PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                    SharedPreferences preferences = getActivity().getSharedPreferences("user-details", Context.MODE_PRIVATE);
                    String username = preferences.getString("username", null);
                    String email = preferences.getString("email", null);
                    String token = preferences.getString("token", null);

                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("origin", PACKAGE_NAME);
                    headers.put("username", username);
                    headers.put("email", email);
                    headers.put("token",token);
                    return headers;
                }
            };
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            requestQueue.add(request);
        }else{
            Toast.makeText(activity, "Check Your Internet Connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Affects every HttpsURLConnection opened afterwards in the process, not only this fragment's
     * downloads.
     */
    public void useDefaultTrustManagers() throws NoSuchAlgorithmException, KeyManagementException {
        // null trust managers: the platform's default certificate validation is used
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, null, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
    }


    /**
     * msg is the snackbar text and msg1 the toast prefix shown before the file's absolute path.
     */
    private void showSnackBar(final String fileName, String msg, String msg1){

        // Rebuilds the same path doInBackground wrote to, so the folder name must match there and
        // in setCompletedNotification.
        String stringFolderPath = Environment.getExternalStorageDirectory().toString();
        File folder = new File(stringFolderPath, "MCX FILES");
        final File file = new File(folder, fileName);
        // Hides the spinner that downloadPdf made visible.
        progressBar.setVisibility(View.GONE);
        Toast.makeText(getActivity(), msg1 + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
        // The snackbar stays until dismissed; its View action opens the PDF viewer with the full
        // path, the bare file name and the download notification's id, which the viewer cancels.
        Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE).setAction("View", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PdfViewActivity.class);
                intent.putExtra("path", file.getAbsolutePath());
                intent.putExtra("fileName", fileName);
                intent.putExtra("notificationId", 1);
                startActivity(intent);
            }
        }).show();
    }

    private void initNotification(){

        // Channel "channelID" is used as given; whether it exists is settled elsewhere.
        notificationManager = NotificationManagerCompat.from(getActivity());
        notification = new NotificationCompat.Builder(getActivity(), "channelID");
        notification.setPriority(NotificationCompat.PRIORITY_LOW);
        notification.setCategory(NotificationCompat.CATEGORY_PROGRESS);
        // Ongoing keeps the notification from being swiped away while the download runs;
        // setCompletedNotification turns this off.
        notification.setOngoing(true);
    }

    /**
     * Changes only the builder; nothing is shown until updateProgressNotification posts it.
     */
    private void setProgressNotification(String fileName){
        notification.setContentTitle(fileName)
                .setContentText("Download in progress")
                .setSmallIcon(R.mipmap.ic_download);
    }

    /**
     * Posts id 1 with an "exists" title on the shared builder, which replaces any notification
     * already shown under that id.
     */
    private void setStartedNotification(String fileName){
        notification.setSmallIcon(R.mipmap.ic_download)
                .setContentTitle(fileName + " exists");
        notificationManager.notify(1, notification.build());

    }
    /**
     * Determinate bar with maximum 100, so progress must be a percentage from 0 to 100; posting
     * under id 1 replaces the earlier update.
     */
    private void updateProgressNotification(int progress){
        notification.setContentText(progress + "%");
        notification.setProgress(100, progress, false);
        notificationManager.notify(1, notification.build());

    }

    private void setCompletedNotification(String fileName, String message){
        String stringFolderPath = Environment.getExternalStorageDirectory().toString();
        File folder = new File(stringFolderPath, "MCX FILES");
        final File file = new File(folder, fileName);
        Intent intent = new Intent(getActivity(), PdfViewActivity.class);
        intent.putExtra("path", file.getAbsolutePath());
        intent.putExtra("fileName", fileName);
        intent.putExtra("notificationId", 1);
        // Request code 0 with FLAG_UPDATE_CURRENT means a later download's extras replace this
        // pending intent's extras, so earlier notifications open the newest file.
        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // setProgress(0, 0, false) removes the bar, and auto-cancel with ongoing off lets a tap or
        // a swipe dismiss it; the body tap and the View action use the same intent.
        notification.setSmallIcon(R.mipmap.ic_download)
                .setContentTitle(fileName)
                .setContentText(message)
                .setProgress(0 ,0, false)
                .setAutoCancel(true)
                .setOngoing(false)
                .setColor(getResources().getColor(R.color.colorPrimaryDark))
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.flaticon_pdf_dummy,"View", pendingIntent);
        // Uses the same id 1, so the completed notification replaces the progress one instead of
        // appearing beside it.
        notificationManager.notify(1, notification.build());
    }


}
