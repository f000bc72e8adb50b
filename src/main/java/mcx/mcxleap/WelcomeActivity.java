/*
 * Shows a three-page swipeable introduction on the first launch and then hands off to
 * LoginActivity. A PrefereceManager entry named "Welcome Screen" records whether the introduction
 * was seen; launchHomeScreen marks it seen, starts the login screen and finishes this activity.
 * The pager adapter inflates one slide layout per position, while the page-change listener redraws
 * the dot indicator and turns the Next and Skip buttons into a single start button on the last
 * page.
 */
package mcx.mcxleap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WelcomeActivity extends AppCompatActivity {
    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button btnNext, btnSkip;
    private int[] layouts;
    private PrefereceManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //creating object of preferenceManager.

        prefManager = new PrefereceManager(this, "Welcome Screen");

        //checking for first launch, and launch the next screen if not first time launch.
        if (!prefManager.isFirstTimeLaunch()) {
            launchHomeScreen();
            finish();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout extend under the status bar; changeStatusBarColor then makes that
            // bar transparent on the same API levels.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        setContentView(R.layout.activity_welcome);
        init();

        // layouts must be assigned before addBottomdots and the adapter run, since both read its
        // length.
        layouts = new int[]{R.layout.welcome_slide1, R.layout.welcome_slide2, R.layout.welcome_slide3};
        addBottomdots(0);
        //Making notification bar transparent
        changeStatusBarColor();

        MyViewPagerAdapter myViewPagerAdapter;
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.setOnPageChangeListener(viewPagerpageChangeListener);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getItem(1) is the index after the current page; on the last page (index 2) it
                // gives 3, which equals layouts.length, so Next launches the home screen.
                int current = getItem(1);
                if (current < layouts.length) {
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchHomeScreen();
            }
        });
    }

    private void launchHomeScreen() {
        // Storing false makes the next onCreate skip the slides and go straight to login.
        prefManager.setFirestTimeLaunch("Welcome Screen", false);
        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
        finish();
    }

    ViewPager.OnPageChangeListener viewPagerpageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            addBottomdots(i);
            // With three layouts the last page is index 2, where Next shows the start text and
            // Skip is removed.
            if (i == layouts.length - 1) {
                btnNext.setText(getString(R.string.start));
                btnSkip.setVisibility(View.GONE);
            } else {
                btnNext.setText(getString(R.string.next));
                btnSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Rebuilds every dot on each call, clearing the old ones first, so the indicator always
     * matches the current page.
     */
    private void addBottomdots(int currentPage) {
        //array length = no of layout
        TextView[] dots = new TextView[layouts.length];
        //color of layouts

        int[] activeColor = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColor = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();

        for (int i = 0; i < layouts.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            Log.d("Welcome Activity", "addBottomDots: "+ Html.fromHtml("&#8226;"));
            // The inactive colour is also chosen by currentPage, so every page pairs its own
            // active and inactive colour; both colour arrays need at least layouts.length entries.
            dots[i].setTextColor(inactiveColor[currentPage]);
            dots[i].setTextSize(35);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            // Only the dot at currentPage receives the active colour.
            dots[currentPage].setTextColor(activeColor[currentPage]);
        }
    }

    private int getItem(int i) {
        // Returns the current page index plus the offset i, so getItem(1) is the next page.
        return viewPager.getCurrentItem() + i;
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.slide_pager);
        btnNext = (Button) findViewById(R.id.button_next);
        btnSkip = (Button) findViewById(R.id.nutton_skip);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

    }

     /*
     * create welcome pages
     * */
    private class MyViewPagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fetches the inflater from the activity's system service on each call.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);

            // The adapter must add the view to the container itself; the returned view is the key
            // that isViewFromObject and destroyItem receive.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The key object is the page view itself, so an identity check matches them.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }
}
