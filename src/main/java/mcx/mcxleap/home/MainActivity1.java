/*
 * Hosts a toolbar and a bottom bar of four image buttons that switch the section shown in
 * homeLayoutContainer between Home, Resources, Market and Circulars. onCreate wires the buttons to
 * onClick and then calls onClick(home_btn), so Home is the first section shown. Each click first
 * clears any page in content_layout, swaps the section fragment, retitles the toolbar and calls
 * addTintcolor to highlight the chosen button. onBackPressed sends the user to the launcher home
 * screen when a username is stored in preferences, then runs the default back handling.
 */
package mcx.mcxleap.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;

import mcx.mcxleap.CircularFragment;
import mcx.mcxleap.R;
import mcx.mcxleap.expandablemodel.Content;
import mcx.mcxleap.expandablemodel.Heading;
import mcx.mcxleap.market.MarketFragment;
import mcx.mcxleap.resources.ResourcesFragment;

public class MainActivity1 extends AppCompatActivity implements View.OnClickListener {
    /**
     * The four bottom buttons are assigned in onCreate (education_btn is unused). addTintcolor
     * needs them to be non-null.
     */
    ImageView home_btn, resource_btn, market_btn, education_btn, circular_btn;
    Toolbar toolbar;
    /**
     * Support manager used for both containers; HomeFragment attaches to this same manager, which
     * is why the commodity pages it opens land in the content_layout that onClick clears.
     */
    FragmentManager fragmentManager;
    ExpandableListView expandableList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Home");
        setSupportActionBar(toolbar);
        // Fetched before the buttons are wired because the onClick(home_btn) call below commits
        // through it.
        fragmentManager = getSupportFragmentManager();
        (home_btn = (ImageView) findViewById(R.id.home_btn)).setOnClickListener(this);
        (resource_btn = (ImageView) findViewById(R.id.resource_btn)).setOnClickListener(this);
        (market_btn = (ImageView) findViewById(R.id.market_btn)).setOnClickListener(this);
        (circular_btn = (ImageView) findViewById(R.id.circular_btn)).setOnClickListener(this);
        // Runs on every onCreate, including after recreation, so a fresh HomeFragment replaces
        // whatever section was restored and the Home button is the one tinted.
        onClick(home_btn);

    }

    @Override
    public void onClick(View v) {
        // A page that a section opened over it in content_layout is closed first.
        Fragment page = fragmentManager.findFragmentById(R.id.content_layout);
        // The removal and the replace below are separate commits; both are queued and applied in
        // the order they were committed.
        if (page != null) fragmentManager.beginTransaction().remove(page).commit();
        // An id other than the four buttons reaches default, and only the removal above takes
        // effect.
        switch (v.getId()) {
            case R.id.home_btn:
                toolbar.setTitle("Home");
                fragmentManager.beginTransaction().
                        replace(R.id.homeLayoutContainer, new HomeFragment(), "Home Fragment")
                        .commit();
                addTintcolor(0);
                break;
            case R.id.resource_btn:
                toolbar.setTitle("Resources");
                fragmentManager.beginTransaction().
                        replace(R.id.homeLayoutContainer, new ResourcesFragment(), "Resources Fragment")
                        .commit();
                addTintcolor(1);
                break;
            case R.id.market_btn:
                toolbar.setTitle("Market");
                fragmentManager.beginTransaction().
                        replace(R.id.homeLayoutContainer, new MarketFragment(), "Market Fragment")
                        .commit();
                addTintcolor(2);
                break;
            case R.id.circular_btn:
                toolbar.setTitle("Circulars");
                addTintcolor(3);
                // CircularFragment receives its title and a string resource under "tittle" and
                // "url"; what it reads must use these same keys.
                Bundle bundle = new Bundle();
                Fragment newFragment = new CircularFragment();
                bundle.putString("tittle", "Circulars");
                bundle.putString("url", getResources().getString(R.string.circilars));
                newFragment.setArguments(bundle);
                fragmentManager.beginTransaction().
                        replace(R.id.homeLayoutContainer, newFragment, "Circluar Fragment")
                        .commit();

                break;
            default:
                break;
        }

    }

    /**
     * Highlights the button at index 0 Home, 1 Resources, 2 Market or 3 Circulars and resets the
     * other three; any other value changes nothing. For example, addTintcolor(2) tints market_btn
     * and resets home_btn, resource_btn and circular_btn.
     */
    private void addTintcolor(int i) {
        if (i == 0) {
            setBackgroundTintColorWhenClicked(home_btn);
            setBackgroundColorDefault(resource_btn);
            setBackgroundColorDefault(market_btn);
            setBackgroundColorDefault(circular_btn);
        }
        if (i == 1) {
            setBackgroundTintColorWhenClicked(resource_btn);
            setBackgroundColorDefault(home_btn);
            setBackgroundColorDefault(market_btn);
            setBackgroundColorDefault(circular_btn);
        }
        if (i == 2) {
            setBackgroundTintColorWhenClicked(market_btn);
            setBackgroundColorDefault(home_btn);
            setBackgroundColorDefault(resource_btn);
            setBackgroundColorDefault(circular_btn);
        }
        if (i == 3) {
            setBackgroundTintColorWhenClicked(circular_btn);
            setBackgroundColorDefault(home_btn);
            setBackgroundColorDefault(resource_btn);
            setBackgroundColorDefault(market_btn);
        }
    }

    /**
     * From API 21 the icon is tinted black; below that the background is set to colorPrimaryDark
     * instead, since setImageTintList exists only from API 21.
     */
    private void setBackgroundColorDefault(ImageView back_imageview) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            back_imageview.setImageTintList(ContextCompat.getColorStateList(this, android.R.color.black));
        } else
            back_imageview.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Below API 21 this sets the same colorPrimaryDark background as setBackgroundColorDefault, so
     * the chosen button is set apart by tint only from API 21 on.
     */
    private void setBackgroundTintColorWhenClicked(ImageView back_imageview) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            back_imageview.setImageTintList(ContextCompat.getColorStateList(this, R.color.colorPrimaryDark));
        } else
            back_imageview.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Same pairing as HomeFragment.arrangeExpandableList: heading k gets items[k], so
     * R.array.headings must have at most four entries.
     */
    ArrayList<Heading> arrangeExpandableList() {
        Content content;
        Heading heading;
        String[] headings = getResources().getStringArray(R.array.headings);
        String[][] items = {getResources().getStringArray(R.array.energy_items),
                getResources().getStringArray(R.array.bullion_items),
                getResources().getStringArray(R.array.basemetal_items),
                getResources().getStringArray(R.array.agi_items)
        };
        int i = 0;
        ArrayList<Heading> dates = new ArrayList<>();
        for (String headingsItem : headings) {
            heading = new Heading();
            heading.setHeadings(headingsItem);
            content = new Content();
            content.setData(items[i]);
            Log.d("MainActivity1", "arrangeExpandableList: " + Arrays.toString(content.getData()));
            ArrayList<Content> contents = new ArrayList<Content>();
            contents.add(content);
            heading.setItems(contents);
            dates.add(heading);
            i++;
            if (i == headings.length)
                i = 0;
        }
        return dates;
    }

    /**
     * A null default for "username" means no saved user; in that case only the default back
     * handling runs. When a name is stored, the launcher home screen is started first, and
     * super.onBackPressed still runs afterward.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences pref = getSharedPreferences("user-details", MODE_PRIVATE);
        String userName = pref.getString("username", null);
        if (userName != null) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
        super.onBackPressed();
    }
}
