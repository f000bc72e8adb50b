/*
 * Fetches spot market prices over HTTP with Volley and shows them in a list. When the view is
 * created, the current connectivity decides between a fetch and a warning toast. After onResume,
 * the application's connectivity listener calls the same check, so each reconnect fetches again.
 * The request sends stored user details as headers. The response's Data array becomes models with
 * formatted dates, and a new MarketAdapter replaces the list's adapter.
 */
package mcx.mcxleap.market;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mcx.mcxleap.Connection;
import mcx.mcxleap.CustomToast;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketFragment extends Fragment implements Connection.ConnectionReceverListener{

    View view;
    ListView listView;
    private static final String TAG="MarketFragment";
    /**
     * Public and static, and rewritten from the application's package name each time headers are
     * built. It is sent as the origin header.
     */
    public static String PACKAGE_NAME;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_market, container, false);

        listView = (ListView) view.findViewById(R.id.market_list);

        // listView is assigned before this call, so it is set by the time a response callback
        // gives it an adapter.
        checkConnection();

        return view;
    }

    private void checkConnection() {
        boolean isConnected=Connection.isConnected();
        validateConnections(isConnected);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment with the application so later network changes reach
        // onNetworkChangeListener. The first check happens in onCreateView, not here.
        MyApplication.getInstance().setConnectivityListener(this);
    }


    /**
     * Each call builds a new adapter, so repeated connectivity events refetch and replace the
     * whole list.
     */
    public void getMarketJson() {
        String getMarketUrl="https://mobile.mcxindia.com/WCFTestLib.Service1.svc/mcxweb/GetSpotMarketPrice/EN";

        StringRequest marketRequest=new StringRequest(Request.Method.GET, getMarketUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                try {
                    // The body must be an object holding a Data array. A missing key or malformed
                    // entry throws JSONException, which is only printed, and the list keeps what
                    // it showed before.
                    JSONObject jsonObject=new JSONObject(response);
                    JSONArray jsonArray=jsonObject.getJSONArray("Data");
                    ArrayList<MarketModel> marketDetails=getMarketDetailsFromJson(jsonArray);
                    // the fragment may have been detached before the response arrived
                    if (getActivity() == null) return;
                    MarketAdapter arrayAdapter=new MarketAdapter(getActivity(),marketDetails);
                    listView.setAdapter(arrayAdapter);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, so the list keeps its previous rows.
                Log.d(TAG, "onErrorResponse: "+error);
            }
        }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                    SharedPreferences sharedPreferences=getActivity().getSharedPreferences("user-details",Context.MODE_PRIVATE);
                    // Keys missing from the user-details preferences come back as null and are put
                    // into the map as null values.
                    String username=sharedPreferences.getString("username",null);
                    String email=sharedPreferences.getString("email",null);
                    String token=sharedPreferences.getString("token",null);

                    params.put("Content-Type", "application/x-www-form-urlencoded");

                    params.put("origin", PACKAGE_NAME);
                    params.put("username",username);
                    params.put("email",email);
                    params.put("token",token);

                    return params;
                }
            };
            // The application's shared queue runs the request. Volley delivers responses on the
            // main thread, where the adapter is set.
            RequestQueue requestQueue= MyApplication.getInstance().getRequestQueue();
                requestQueue.add(marketRequest);
    }


   private ArrayList<MarketModel> getMarketDetailsFromJson(JSONArray jsonArray) throws JSONException {
        ArrayList<MarketModel> marketDetails=new ArrayList<>();
       // Walks the array in order, so rows follow the server's order. An empty Data array gives an
       // empty list and an empty adapter.
       for(int i=0;i<jsonArray.length();i++)
       {
           JSONObject jsonObject=jsonArray.getJSONObject(i);
           MarketModel marketModel=new MarketModel();
           marketModel.setChange(jsonObject.getString("Change"));
           marketModel.setSymbol(jsonObject.getString("Symbol"));
           marketModel.setLocation(jsonObject.getString("Location"));
           marketModel.setEnSymbol(jsonObject.getString("EnSymbol"));
           marketModel.setEnLocation(jsonObject.getString("Enlocation"));
           marketModel.setUnit(jsonObject.getString("Unit"));

           // the date comes wrapped as "/Date(<millis>...)/", take the 13 millisecond digits
           marketModel.setDate(getDate(Long.parseLong(jsonObject.getString("Date").substring(6,19))));

           marketModel.setTodayspotprice(jsonObject.getString("TodaysSpotPrice"));
           marketDetails.add(marketModel);

       }
        return marketDetails;
    }
    private String getDate(long timeStamp){
        // The pattern gives a two-digit day, a three-letter month and a four-digit year.
        // Locale.ENGLISH keeps month names the same whatever the device language, and the device's
        // default time zone decides the day.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        Date netDate=(new Date(timeStamp));
        return simpleDateFormat.format(netDate);
    }

    @Override
    public void onNetworkChangeListener(boolean isConnected) {
        validateConnections(isConnected);
    }
    /**
     * Used by both the first check and later network events. When offline it shows a toast and
     * leaves the current list as it is.
     */
    private void validateConnections(boolean isConnected) {
        if (isConnected) {
            getMarketJson();
        }
        else
        {
            CustomToast customToast=new CustomToast();
            customToast.showToast(getActivity(),view,"Check Your Internet Connection !!");
        }

    }
}
