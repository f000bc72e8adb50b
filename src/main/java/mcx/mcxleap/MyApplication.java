/*
 * Process-wide application object. onCreate stores the static instance, creates the download
 * notification channel on Android O and above, and registers a Connection receiver for
 * connectivity broadcasts. Other classes reach it through getInstance, which returns null until
 * onCreate has run. It lazily builds the single Volley RequestQueue and passes the current
 * connectivity listener into Connection's static slot.
 */
package mcx.mcxleap;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {

    private static MyApplication instance;


    private Configuration configuration = new Configuration();

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        createNotificationChannel();
        // From Android 7 on, connectivity changes reach only receivers registered at run time.
        registerReceiver(new Connection(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }


    /**
     * Notifications posted to this channel on Android O and above must use this id.
     */
    public static final String CHANNEL_ID= "channelID";
    private void createNotificationChannel() {
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            CharSequence name="commodities pdfs";
            String description = "For Downloading Commodity PDF Files.";
            // Low importance posts the download notifications without sound.
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,name,importance);
            channel.setDescription(description);
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not create a duplicate, so running
            // this on every start is harmless.
            manager.createNotificationChannel(channel);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        instance = this;
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    /** The app's one Volley queue: its cache and dispatcher threads start once and serve every screen. */
    public synchronized RequestQueue getRequestQueue() {
        // Built on first use. The method is synchronized so concurrent first calls cannot create
        // two queues.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        return requestQueue;
    }

    public void setConnectivityListener(Connection.ConnectionReceverListener listener) {
       // A single static field, so each call replaces the previous listener rather than adding
       // one.
       Connection.connectionReceverListener = listener;
    }

}
