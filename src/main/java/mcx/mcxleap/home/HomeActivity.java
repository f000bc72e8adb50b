/*
 * Hosts the app's main screen, where one content area is swapped between fragments from three
 * sources: a four-section bottom bar, a navigation drawer, and an event tab strip that is hidden
 * except for events. Every swap is a replace transaction with a fixed tag, and none is added to
 * the back stack, so onBackPressed rebuilds the previous screen itself by checking which tagged
 * fragment is present. Each bottom-bar press or restored section also sets the toolbar title and
 * the highlight via addTintcolor. Shared preference files supply context for going back (web view
 * origin, event list origin, commodity details) and the login data used by logout. onCreate must
 * run first because it binds the views and assigns the static fragment manager that the other
 * methods use.
 */
package mcx.mcxleap.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import mcx.mcxleap.LoginActivity;
import mcx.mcxleap.MyApplication;
import mcx.mcxleap.R;
import mcx.mcxleap.commoditiesoverview.CommodityOverviewFragment;
import mcx.mcxleap.commoditiesoverview.WebViewFragment;
import mcx.mcxleap.events.EventKitFragment;
import mcx.mcxleap.events.allevents.AllEventsfragment;
import mcx.mcxleap.events.alleventsgallery.AllEventsGalleryFragment;
import mcx.mcxleap.events.myevents.MyEventsFragment;
import mcx.mcxleap.events.requestevent.RequestEvent;
import mcx.mcxleap.help.HelpFragment;
import mcx.mcxleap.market.MarketFragment;
import mcx.mcxleap.nearbybrokers.NearByBrokersFragment;
import mcx.mcxleap.profile.ProfileFragment;
import mcx.mcxleap.resources.ResourcesFragment;
import mcx.mcxleap.training.TrainingFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the drawer item listener and the click listener for the bottom-bar layouts, so
 * onNavigationItemSelected and onClick are the entry points for navigation, along with the tab
 * strip listener and the back key.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    ImageView home_btn;
    LinearLayout homeLayout;
    LinearLayout resourceLayout;
    LinearLayout marketLayout;
    LinearLayout traininglayout;

    /**
     * Icon for the training section; addTintcolor pairs it with tv_training.
     */
    ImageView resource_btn;
    ImageView market_btn;
    ImageView circular_btn;

    TextView tv_home;
    TextView tv_resources;
    TextView tv_market;
    TextView tv_training;


    /**
     * Static, so it is shared by every instance of this activity; onCreate reassigns it before any
     * transaction, and every method that uses it depends on that having happened.
     */
    private static FragmentManager fragmentmanager;

    /**
     * Assigned only inside the logout request's getHeaders, so it stays null until a logout
     * request has built its headers.
     */
    public static String PACKAGE_NAME;

    Toolbar toolbar;
    ExpandableListView expandableList;
    /**
     * Event tabs whose positions 0 to 4 follow the order of the addTabItems calls in onCreate.
     */
    TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

       // Optional extra that chooses the first section; it is only acted on after the views are
       // bound below.
       String tittle = getIntent().getStringExtra("tittle");

        // The layout must be set before init looks up views, and init must run before setListeers
        // and any tabLayout use, or those calls would dereference null fields.
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Assigned before showViewIfExists or the default branch commits a transaction through it.
        fragmentmanager = getSupportFragmentManager();
        init();
        setListeers();

        // The strip starts hidden; only the Events drawer item shows it, and every other
        // navigation path hides it again.
        tabLayout.setVisibility(View.GONE);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.orange));
        // Converts 5 dp to pixels for the indicator, for example density 2.0 gives 10 px and
        // density 1.5 gives 7.5, truncated to 7 by the cast.
        tabLayout.setSelectedTabIndicatorHeight((int) (5 * getResources().getDisplayMetrics().density));

        // The switch in the tab listener depends on this order, so reordering these calls means
        // reordering its cases too.
        addTabItems("All Events");
        addTabItems("My Events");
        addTabItems("Request Event");
        addTabItems("Gallery");
        addTabItems("Event Kit");

        // Checked for null here because a switch on a null String throws NullPointerException.
        if (tittle != null) {
                Log.d("HomeActivity", "onCreate: --------------" + tittle);
                showViewIfExists(tittle);
        } else {
               // Without an extra the app opens on Home; only the home icon and label are
               // recolored here, and the other sections keep their colors from the layout.
               toolbar.setTitle("Home");
               setBackgroundTintColorWhenClicked(home_btn, tv_home);
               fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer ,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        // Brings the toolbar's drawer icon into line with the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Attached after the five tabs exist, so adding them does not trigger a fragment swap;
        // each later selection replaces the content with that position's fragment, using the same
        // tags onBackPressed looks for.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, new AllEventsfragment(), "AllEvents Fragment")
                                .commit();
                        break;
                    case 1:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, new MyEventsFragment(), "MyEventsFragment")
                                .commit();
                        break;
                    case 2:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, new RequestEvent(), "RequestEvent")
                                .commit();
                        break;
                    case 3:
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, new AllEventsGalleryFragment(), "AllGalleryListEvent")
                                .commit();
                        break;
                    case 4:
                        getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_layout,new EventKitFragment(),"EventKitFragment")
                        .commit();

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    /**
     * Maps the launch extra to a section, for example "marketfragment" shows MarketFragment and
     * highlights code 2; any other value matches no case, so no fragment is placed and no
     * highlight changes.
     */
    private void showViewIfExists(String tittle) {
        switch (tittle){

            case "homefragment":
                tabLayout.setVisibility(View.GONE);
                setTitle("Home");
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
                addTintcolor(0);

                break;

            case "resourcefragment":
                tabLayout.setVisibility(View.GONE);
                setTitle("Resources");
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new ResourcesFragment(), "Resources Fragment").commit();
                addTintcolor(1);
                break;

            case "marketfragment":
                tabLayout.setVisibility(View.GONE);
                setTitle("Market");
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new MarketFragment(), "Market Fragment").commit();
                addTintcolor(2);
                break;

            case "trainingfragment":
                tabLayout.setVisibility(View.GONE);
                setTitle("Training");
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new TrainingFragment(), "Training Fragment").commit();
                addTintcolor(3);
                break;

        }
    }

    /**
     * The sample layout's root must be a TextView, or the cast throws ClassCastException; it is
     * inflated without a parent and used as the tab's custom view.
     */
    private void addTabItems(String tabTitle) {
        TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.sample,null);
        textView.setText(tabTitle);
        tabLayout.addTab(tabLayout.newTab().setCustomView(textView));
    }

    /**
     * Every bottom-bar layout reports to onClick, which tells them apart by view id.
     */
    private void setListeers() {
        homeLayout.setOnClickListener(this);
        resourceLayout.setOnClickListener(this);
        marketLayout.setOnClickListener(this);
        traininglayout.setOnClickListener(this);
    }

    private void init() {
        home_btn = (ImageView)findViewById(R.id.home_btn) ;
        tv_home =(TextView)findViewById(R.id.tv_home);
        resource_btn = (ImageView)findViewById(R.id.resource_btn) ;
        market_btn = (ImageView)findViewById(R.id.market_btn) ;
        circular_btn = (ImageView)findViewById(R.id.circular_btn) ;

        homeLayout = (LinearLayout)findViewById(R.id.home_layout);
        resourceLayout = (LinearLayout)findViewById(R.id.resources_layout);
        marketLayout = (LinearLayout)findViewById(R.id.market_layout);
        traininglayout = (LinearLayout)findViewById(R.id.training_layout);

        tv_resources = (TextView)findViewById(R.id.tv_resources);
        tv_market = (TextView)findViewById(R.id.tv_market);
        tv_training = (TextView)findViewById(R.id.tv_training);

        tabLayout = (TabLayout)findViewById(R.id.event_tabLayout);
    }
    /**
     * Decides the back target from whichever tagged fragment is present, so each tag looked up
     * here must match the tag used when that fragment was committed. Branches are tested in order
     * and the first hit wins: an open drawer is closed first, and the topic of interest check
     * comes before the training check.
     */
    @Override
    public void onBackPressed() {
        Fragment homeFragment = fragmentmanager.findFragmentByTag("Home Fragment");
        Fragment help =  fragmentmanager.findFragmentByTag("Help Fragment");
        Fragment resourcesFragment = fragmentmanager.findFragmentByTag("Resources Fragment");
        Fragment marketFragment = fragmentmanager.findFragmentByTag("Market Fragment");
        Fragment trainingFragment = fragmentmanager.findFragmentByTag("Training Fragment");
        Fragment topicOfInterestFragment = fragmentmanager.findFragmentByTag("TopioOfIntrest Fragment");
        Fragment commodityFragment = fragmentmanager.findFragmentByTag("CommodityFragment");
        Fragment commodityOverviewFragment = fragmentmanager.findFragmentByTag("CommodityOverviewAndFactors");
        Fragment profileFragment = fragmentmanager.findFragmentByTag("Profile Fragment");
        Fragment updateProfileFragment = fragmentmanager.findFragmentByTag("Update Profile");
        Fragment webViewFragment = fragmentmanager.findFragmentByTag("WebView Fragment");
        Fragment nearByBrokersFragment = fragmentmanager.findFragmentByTag("NearByBrokers Fragment");
        Fragment pdfViewFragment = fragmentmanager.findFragmentByTag("PdfView Fragment");
        Fragment eventFragment = fragmentmanager.findFragmentByTag("Event Fragment");
        Fragment allEventsFragment = fragmentmanager.findFragmentByTag("AllEvents Fragment");
        Fragment eventDetailFragment = fragmentmanager.findFragmentByTag("EventDetailFragment");
        Fragment allEventsGalleryListEvent = fragmentmanager.findFragmentByTag("AllGalleryListEvent");
        Fragment allEventsDetailGallery = fragmentmanager.findFragmentByTag("AllGalleryDetailView");
        Fragment myEventsFragment = fragmentmanager.findFragmentByTag("MyEventsFragment");
        Fragment requestEventfragment = fragmentmanager.findFragmentByTag("RequestEvent");
        Fragment eventkitFragment = fragmentmanager.findFragmentByTag("EventKitFragment");


        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);

        if(drawer.isDrawerOpen(GravityCompat.START)){
            drawer.closeDrawer(GravityCompat.START);
        }
        else if(topicOfInterestFragment != null){
            Log.d("topic of intrest", "onBackPressed: clicked trining backpressed");
            toolbar.setTitle("Training");
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new TrainingFragment(), "Training Fragment").commit();
            addTintcolor(3);
        }
        else if(homeFragment != null) {
          finish();
        }
        else if(resourcesFragment != null){
            finish();
        }
        else if(marketFragment != null){
            finish();
        }
        else if(trainingFragment != null){
           finish();
        }
        else if(commodityFragment != null){
            Log.d("commodity overview ", "onBackPressed: clicked overview backpressed");
            toolbar.setTitle("Home");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().setCustomAnimations(R.anim.bottom_enter,R.anim.top_out).replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        else if(commodityOverviewFragment != null){
            Log.d("commodity overview fac", "onBackPressed: clicked overview backpressed");
            gotoCommodityFactorsFragment();
        }
        else if(help != null){
            toolbar.setTitle("Home");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        else if(profileFragment != null){
            toolbar.setTitle("Home");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        else if(updateProfileFragment != null){
            toolbar.setTitle("Profile");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new ProfileFragment(), "Profile Fragment").commit();
        }
        else if (webViewFragment != null){
            SharedPreferences webviewPreferences = getSharedPreferences("webview", Context.MODE_PRIVATE);
            if (webviewPreferences.getString("name","").equals("Circulars")){
                toolbar.setTitle("Home");
                tabLayout.setVisibility(View.GONE);
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
            }
            else if (webviewPreferences.getString("name","").equals("Resources")){
                toolbar.setTitle("Resources");
                tabLayout.setVisibility(View.GONE);
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new ResourcesFragment(), "Resources Fragment").commit();
                addTintcolor(1);
            }
            else if (webviewPreferences.getString("name","").equals("Register")){
                toolbar.setTitle("Training");
                tabLayout.setVisibility(View.GONE);
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new TrainingFragment(), "Training Fragment").commit();
                addTintcolor(3);
            }
            else {
                gotoCommodityFactorsFragment();
            }
        }
        else if(nearByBrokersFragment != null){
            toolbar.setTitle("Home");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        else if(pdfViewFragment != null){
            gotoCommodityFactorsFragment();
        }
        else if (allEventsFragment != null){
            toolbar.setTitle("Home");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        else if (eventDetailFragment != null){
            toolbar.setTitle("Events");
            SharedPreferences event_swap = getSharedPreferences("event-swap",Context.MODE_PRIVATE);
            String preferences = event_swap.getString("event", "");
            if (preferences.equals("allevent")){
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new AllEventsfragment(), "AllEvents Fragment").commit();
            }else if (preferences.equals("myevent")){
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new MyEventsFragment(), "MyEventsFragment").commit();
            }
        }
        else if (allEventsDetailGallery != null){
            SharedPreferences detailSharedPreferences = getSharedPreferences("event-object", Context.MODE_PRIVATE);
            String eventObjectItem = detailSharedPreferences.getString("eventObjectItem","");
            Log.d("HomeActivity", "onBackPressed: "+eventObjectItem);
            toolbar.setTitle("Events");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, new AllEventsGalleryFragment(), "AllGalleryListEvent")
                    .commit();
        }
        else if (myEventsFragment != null){
            toolbar.setTitle("Home");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        else if (requestEventfragment != null){
            toolbar.setTitle("Home");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        else if (eventkitFragment != null){
            toolbar.setTitle("Home");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        else if (allEventsGalleryListEvent != null){
            toolbar.setTitle("Home");
            tabLayout.setVisibility(View.GONE);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
        }
        else {
            Log.d("HomeActivity", "onBackPressed: entered ");
            finish();
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each item replaces the content and sets its title, except Circulars, which passes its
        // title and URL to the web view fragment as arguments.
        if (id == R.id.nav_camera) {
            tabLayout.setVisibility(View.GONE);
            toolbar.setTitle("Profile");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, new ProfileFragment(), "Profile Fragment")
                    .commit();


        } else if (id == R.id.events) {
            tabLayout.setVisibility(View.GONE);
            toolbar.setTitle("Events");
            // The tab strip is made visible for Events and the first tab's fragment is shown
            // directly, without going through the tab listener.
            tabLayout.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_layout, new AllEventsfragment(), "AllEvents Fragment")
                    .commit();


        } else if (id == R.id.nav_gallery) {
            tabLayout.setVisibility(View.GONE);
            Fragment circularFragment = new WebViewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("tittle","Circulars");
            bundle.putString("url",getResources().getString(R.string.circilars));
            circularFragment.setArguments(bundle);
            fragmentmanager.beginTransaction().replace(R.id.content_layout, circularFragment,"WebView Fragment").commit();
        } else if (id == R.id.nav_slideshow) {
            tabLayout.setVisibility(View.GONE);
            toolbar.setTitle("Near By Brokers");
            fragmentmanager.beginTransaction().replace(R.id.content_layout,new NearByBrokersFragment(),"NearByBrokers Fragment").commit();
        } else if (id == R.id.nav_manage) {
            tabLayout.setVisibility(View.GONE);
            toolbar.setTitle("Help");
            fragmentmanager.beginTransaction().replace(R.id.content_layout,new HelpFragment(),"Help Fragment").commit();
        } else if (id == R.id.nav_logout) {
            // Logout runs asynchronously, so the drawer closes below before any server reply
            // arrives.
            logoutUser();
        }

        DrawerLayout drawer = (DrawerLayout)findViewById(R.id.drawer_layout);
        // Every item closes the drawer, and returning true marks the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sends the stored username to the logout endpoint and signs out locally only after a matching
     * reply.
     */
    private void logoutUser() {
        SharedPreferences sp = getSharedPreferences(getResources().getStringArray(R.array.sharedPreferences)[0], Context.MODE_PRIVATE);
        // With no stored username no request is sent, so nothing changes apart from the drawer
        // closing.
        final String studId = sp.getString("username", null);
        if (studId != null) {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://api.example:3002/api/logOut/" +studId, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.d("home Activity", "onResponse: "+response);

                    try {
                        // The reply must be JSON with a boolean "Error"; a missing key or text
                        // that is not JSON throws JSONException, which is only printed, so the
                        // user stays signed in.
                        JSONObject jsonObject = new JSONObject(response);
                        boolean error = jsonObject.getBoolean("Error");
                        System.out.println("error value -- " + error);
                        if (error) {
                            String message = jsonObject.getString("Message");
                            // An error reply still signs out locally when its Message is "Please
                            // Relogin"; any other message leaves the session in place.
                            if (message.equals("Please Relogin")) {
                                finish();
                                clearCache();
                            }
                        }
                        if (!error) {
                            finish();
                            clearCache();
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
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    PACKAGE_NAME = MyApplication.getInstance().getPackageName();
                    SharedPreferences forgetPassword_Details = getSharedPreferences("user-details", Context.MODE_PRIVATE);
                    String emailPreferences = forgetPassword_Details.getString("email", null);
                    String tokenPreferences = forgetPassword_Details.getString("token", null);
                    params.put("Content-Type", "application/x-www-form-urlencoded");
                    params.put("origin", PACKAGE_NAME);
                    params.put("username", studId);
                    params.put("email", emailPreferences);
                    params.put("token", tokenPreferences);
                    return params;
                }
            };

            // Uses the application-wide queue, so the request and its callbacks are handled by
            // Volley and not by this method.
            RequestQueue requestQueue = MyApplication.getInstance().getRequestQueue();
            requestQueue.add(stringRequest);

        }

    }

    /**
     * Clears the preference file named at index 0 of the array, the same file logout reads the
     * username from; "user-details", "webview", "event-swap", "event-object" and the commodity
     * file are left as they are.
     */
    private void clearCache() {
        SharedPreferences settings = getSharedPreferences(getResources().getStringArray(R.array.sharedPreferences)[0], Context.MODE_PRIVATE);
        SharedPreferences settings1 = getSharedPreferences(getResources().getStringArray(R.array.sharedPreferences)[0], Context.MODE_PRIVATE);
        SharedPreferences settings2 = getSharedPreferences(getResources().getStringArray(R.array.sharedPreferences)[0], Context.MODE_PRIVATE);
        // apply writes to disk in the background, but later reads in this process already see the
        // cleared values.
        settings.edit().clear().apply();
        settings1.edit().clear().apply();
        settings2.edit().clear().apply();
        finish();
        // Opens the login screen after finishing, with the top-enter and bottom-out transition
        // applied to that switch.
        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
        overridePendingTransition(R.anim.top_enter,R.anim.bottom_out);
    }

    @Override
    public void onClick(View v) {
        // Each case hides the event tabs, sets the title, shows the section's fragment under the
        // tag onBackPressed checks for it, and moves the highlight.
        switch (v.getId()){
            case R.id.home_layout:
                tabLayout.setVisibility(View.GONE);
                toolbar.setTitle("Home");
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new HomeFragment(), "Home Fragment").commit();
                addTintcolor(0);
                break;
            case R.id.market_layout:
                tabLayout.setVisibility(View.GONE);
                toolbar.setTitle("Market");
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new MarketFragment(), "Market Fragment").commit();
                addTintcolor(2);
                break;
            case R.id.resources_layout:
                tabLayout.setVisibility(View.GONE);
                toolbar.setTitle("Resources");
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new ResourcesFragment(), "Resources Fragment").commit();
                addTintcolor(1);
                break;
            case R.id.training_layout:
                tabLayout.setVisibility(View.GONE);
                toolbar.setTitle("Training");
                fragmentmanager.beginTransaction().replace(R.id.content_layout, new TrainingFragment(), "Training Fragment").commit();
                addTintcolor(3);
                break;
        }
    }

    /**
     * Codes 0 to 3 mean home, resources, market and training; the chosen section turns yellow and
     * the other three turn white, for example code 2 colors market yellow and home, resources and
     * training white, while any other code changes nothing.
     */
    private void addTintcolor(int code) {
        if (code == 0){
            setBackgroundTintColorWhenClicked(home_btn,tv_home);
            setBackgroundColorDefault(resource_btn,tv_resources);
            setBackgroundColorDefault(market_btn,tv_market);
            setBackgroundColorDefault(circular_btn,tv_training);
        }
        if (code == 1){
            setBackgroundTintColorWhenClicked(resource_btn,tv_resources);
            setBackgroundColorDefault(home_btn,tv_home);
            setBackgroundColorDefault(market_btn,tv_market);
            setBackgroundColorDefault(circular_btn,tv_training);
        }
        if (code == 2){
            setBackgroundTintColorWhenClicked(market_btn,tv_market);
            setBackgroundColorDefault(home_btn,tv_home);
            setBackgroundColorDefault(resource_btn,tv_resources);
            setBackgroundColorDefault(circular_btn,tv_training);
        }
        if (code == 3){
            setBackgroundTintColorWhenClicked(circular_btn,tv_training);
            setBackgroundColorDefault(home_btn,tv_home);
            setBackgroundColorDefault(resource_btn,tv_resources);
            setBackgroundColorDefault(market_btn,tv_market);
        }
    }
    private void setBackgroundColorDefault(ImageView imageview,TextView textView) {
        // On API 21 (Lollipop) and above the icon itself is tinted; below that, only the icon's
        // background color is set, so the icon artwork keeps its own colors.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageview.setImageTintList(ContextCompat.getColorStateList(this, android.R.color.white));
            textView.setTextColor(ContextCompat.getColorStateList(this,android.R.color.white));
        } else {
            //for lower api versions.
            imageview.setBackgroundColor(getResources().getColor(android.R.color.white));
            textView.setTextColor(getResources().getColor(android.R.color.white));
        }
    }

    private void setBackgroundTintColorWhenClicked(ImageView imageview,TextView textView) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageview.setImageTintList(ContextCompat.getColorStateList(this, R.color.yellow));
            textView.setTextColor(ContextCompat.getColorStateList(this,R.color.yellow));
        } else {
            //for lower api versions.
            imageview.setBackgroundColor(getResources().getColor(R.color.yellow));
            textView.setTextColor(getResources().getColor(R.color.yellow));
        }
    }

    /**
     * Rebuilds the commodity screen entirely from the preference file at index 1 of the array,
     * since nothing is kept on a back stack.
     */
    private void gotoCommodityFactorsFragment() {
        Fragment commodityOverviewandTrendFragment = new CommodityOverviewFragment();
        Bundle bundle_data = new Bundle();
        SharedPreferences sharedPreferences1 = getSharedPreferences(getResources().getStringArray(R.array.sharedPreferences)[1], Context.MODE_PRIVATE);
        // Missing string keys give null and are passed on as null arguments.
        String tittle = sharedPreferences1.getString("tittle", null);
        String overview = sharedPreferences1.getString("overview", null);
        String url = sharedPreferences1.getString("url", null);
        String url1 = sharedPreferences1.getString("url1", null);
        String url2 = sharedPreferences1.getString("url2", null);
        String url3 = sharedPreferences1.getString("url3", null);
        String factors = sharedPreferences1.getString("factors", null);
        // The leaflets and brochures were stored joined with spaces, in their order.
        String[] lf = sharedPreferences1.getString("leafletsAndBrouters", null).split(" ");
        // Image and color fall back to 0 when they were never stored.
        int image = sharedPreferences1.getInt("image", 0);
        int color = sharedPreferences1.getInt("color", 0);

        bundle_data.putString("tittle", tittle);
        bundle_data.putString("overview", overview);
        bundle_data.putString("url", url);
        bundle_data.putString("url1", url1);
        bundle_data.putString("url2", url2);
        bundle_data.putString("url3", url3);
        // Stored as "factors" but passed under the key "comodity factors", which is the key the
        // fragment receives.
        bundle_data.putString("comodity factors", factors);
        bundle_data.putStringArray("leafletsAndBrouters", lf);
        bundle_data.putInt("image", image);
        bundle_data.putInt("color", color);

        commodityOverviewandTrendFragment.setArguments(bundle_data);
        // Committed under the tag "CommodityFragment", so pressing back from the rebuilt screen
        // goes to Home through that branch of onBackPressed.
        fragmentmanager.beginTransaction().setCustomAnimations(R.anim.bottom_enter,R.anim.top_out).replace(R.id.content_layout, commodityOverviewandTrendFragment, "CommodityFragment").commit();
    }
}
