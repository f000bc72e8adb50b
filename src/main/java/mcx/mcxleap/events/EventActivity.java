/*
 * Hosts the events area. A five-tab strip and a bottom navigation listener each swap a new
 * fragment into R.id.event_layout, and the toolbar starts with the "All Events" title. Four footer
 * layouts leave for HomeActivity, passing a "tittle" extra that names which home fragment to show,
 * and then close this screen. Back presses are handled by hand: detail fragments found by tag are
 * replaced with their list fragment, with the "event-swap" preferences deciding which list. Any
 * other back press finishes the activity.
 */
package mcx.mcxleap.events;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mcx.mcxleap.R;
import mcx.mcxleap.events.allevents.AllEventsfragment;
import mcx.mcxleap.events.alleventsgallery.AllEventsGalleryFragment;
import mcx.mcxleap.events.myevents.MyEventsFragment;
import mcx.mcxleap.events.requestevent.RequestEvent;
import mcx.mcxleap.home.HomeActivity;

public class EventActivity extends AppCompatActivity {

    LinearLayout homeLayout, resourceLayout, marketLayout, traininglayout;
    private Toolbar toolbar;

    private TabLayout tabLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("All Events");
        setSupportActionBar(toolbar);
        //Initalization of views

        init();
        // This must follow init, because it attaches the listener to the four layout fields that
        // init fills; reversed, the fields would still be null.
        setLIsteners();


        tabLayout = (TabLayout) findViewById(R.id.event_tabLayout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.orange));
        // 5 dp is converted to pixels: a density of 2.0 gives 10 px, and 1.5 gives 7.5, which the
        // int cast cuts to 7.
        float indicatorHeight = 5 * getResources().getDisplayMetrics().density;
        tabLayout.setSelectedTabIndicatorHeight((int) indicatorHeight);
        // Adding order fixes the tab positions 0 to 4 that the switch below maps to fragments, so
        // reordering these calls changes which fragment each tab opens.
        addTabItems("All Events");
        addTabItems("My Events");
        addTabItems("Request Event");
        addTabItems("Gallery");
        addTabItems("Event Kit");
        // The first addTab already selected tab 0 before this listener existed, so no callback
        // fired for it. That is why All Events is committed explicitly at the end of onCreate.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                switch (position) {
                    case 0:
                        // Each selection builds a new fragment instance, so any state in the
                        // replaced one is dropped. The tags let findFragmentByTag find the current
                        // fragment later.
                        getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new AllEventsfragment(), "AllEvents Fragment").commit();
                        break;
                    case 1:
                        getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new MyEventsFragment(), "MyEventsFragment").commit();
                        break;
                    case 2:
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.event_layout, new RequestEvent(), "RequestEvent").commit();
                        break;
                    case 3:
                        getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new AllEventsGalleryFragment(), "AllGalleryListEvent").commit();
                        break;
                    case 4:
                        getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new EventKitFragment(), "EventKitFragment").commit();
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

        getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new AllEventsfragment(), "AllEvents Fragment").commit();

    }

    //    Listeners on bottom navigation bar
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_allEvents:


                    toolbar.setTitle("All Events");
                    getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new AllEventsfragment(), "AllEvents Fragment").commit();
                    return true;


                case R.id.navigation_myEvents:


                    toolbar.setTitle("My Events");
                    getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new MyEventsFragment(), "MyEventsFragment").commit();
                    return true;


                case R.id.navigation_requestEvent:


                    toolbar.setTitle("Request Event");
                    getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new RequestEvent(), "RequestEvent").commit();
                    return true;


                case R.id.navigation_gallery:


                    toolbar.setTitle("Gallery");
                    getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new AllEventsGalleryFragment(), "AllGalleryListEvent").commit();
                    return true;
            }
            toolbar.setTitle("All Events");
            getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new AllEventsfragment(), "AllEvents Fragment").commit();

            return false;
        }
    };

    private void init() {
        homeLayout = (LinearLayout) findViewById(R.id.home_layout);
        resourceLayout = (LinearLayout) findViewById(R.id.resources_layout);
        marketLayout = (LinearLayout) findViewById(R.id.market_layout);
        traininglayout = (LinearLayout) findViewById(R.id.training_layout);
    }

    private void setLIsteners() {
        homeLayout.setOnClickListener(listener);
        resourceLayout.setOnClickListener(listener);
        marketLayout.setOnClickListener(listener);
        traininglayout.setOnClickListener(listener);
    }

    /**
     * The four footer ids each map to a fragment key that HomeActivity receives as its "tittle"
     * extra. Clicks from any other view fall through and do nothing.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.home_layout:
                    gotoHomeActivity("homefragment");
                    break;
                case R.id.market_layout:
                    gotoHomeActivity("marketfragment");
                    break;
                case R.id.resources_layout:
                    gotoHomeActivity("resourcefragment");
                    break;
                case R.id.training_layout:
                    gotoHomeActivity("trainingfragment");
                    break;

            }
        }
    };

    /**
     * finish closes this activity after starting HomeActivity, so pressing back there does not
     * return to the events screen. The transition is set right after startActivity so it applies
     * to this switch.
     */
    private void gotoHomeActivity(String tittle) {
        Intent intent = new Intent(EventActivity.this, HomeActivity.class);
        intent.putExtra("tittle", tittle);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_enter, R.anim.top_out);
        finish();
    }

    private void addTabItems(String tittle) {
        // The root of R.layout.sample must be a TextView, or the cast throws. With a null parent,
        // the layout parameters on that root are ignored.
        TextView tabone = (TextView) LayoutInflater.from(EventActivity.this).inflate(R.layout.sample, null);
        tabone.setText(tittle);
        tabLayout.addTab(tabLayout.newTab().setCustomView(tabone));

    }


    /**
     * super.onBackPressed is never called, so only these branches decide what back does.
     */
    @Override
    public void onBackPressed() {

        Fragment galleryFrgament = getSupportFragmentManager().findFragmentByTag("AllGalleryDetailView");
        Fragment eventFragment = getSupportFragmentManager().findFragmentByTag("EventDetailFragment");

        // A gallery detail returns to the gallery list. An event detail returns to the list named
        // by "event" in "event-swap": "allevent" goes to All Events and "myevent" goes to My
        // Events. For any other stored value the press changes nothing.
        if (galleryFrgament != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.event_layout, new AllEventsGalleryFragment(), "AllGalleryListEvent").commit();

        } else if (eventFragment != null) {
            SharedPreferences sharedPreferences = getSharedPreferences("event-swap", MODE_PRIVATE);
            if (sharedPreferences.getString("event", "").equals("allevent")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.event_layout, new AllEventsfragment(), "AllEvents Fragment").commit();

            } else if (sharedPreferences.getString("event", "").equals("myevent")) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.event_layout, new MyEventsFragment(), "MyEventsFragment").commit();
            }
        } else {
            finish();
        }


    }

    /**
     * Keeps fragments and titles in two parallel lists, so index i in each belongs to the same
     * page. A position at or beyond getCount throws IndexOutOfBoundsException.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        ArrayList<Fragment> mFragmentList = new ArrayList<>();
        ArrayList<String> mFragmentTittleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Adding to both lists together is what keeps their indexes aligned.
         */
        void addFragment(Fragment fragment, String tittle) {
            mFragmentList.add(fragment);
            mFragmentTittleList.add(tittle);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTittleList.get(position);
        }
    }

}
