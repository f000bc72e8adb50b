/*
 * Builds the events screen: a strip of four text tabs that, when a tab is chosen, swaps the
 * matching screen into the activity's content area. onCreateView inflates the layout, styles the
 * selected-tab indicator and adds the tabs through addTabItems. It then registers a listener whose
 * switch maps each tab position to a new fragment instance. Tab positions come only from the order
 * of the addTabItems calls, so that order and the switch cases must be changed together.
 */
package mcx.mcxleap.events;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mcx.mcxleap.R;
import mcx.mcxleap.events.allevents.AllEventsfragment;
import mcx.mcxleap.events.alleventsgallery.AllEventsGalleryFragment;
import mcx.mcxleap.events.myevents.MyEventsFragment;
import mcx.mcxleap.events.requestevent.RequestEvent;

public class EventsFragment extends Fragment implements View.OnClickListener {

    View view;
    private TabLayout tabLayout;
    private Toolbar toolbar;

    FloatingActionButton fab_allEvents, fab_myEvents, fab_requestEvents;

    FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_events, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.event_tabLayout);
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.orange));
        // The indicator height is 5dp converted to pixels and truncated by the int cast: a density
        // of 2.0 gives 10 pixels, and 1.5 gives 7 (7.5 truncated).
        final float scale = getResources().getDisplayMetrics().density;
        int pixels = (int) (5 * scale);
        tabLayout.setSelectedTabIndicatorHeight(pixels);

        // These calls fix tab positions 0 to 3, and onTabSelected switches on those positions.
        addTabItems("All Events");
        addTabItems("My Events");
        addTabItems("Request Event");
        addTabItems("Gallery");

        // TabLayout selects the first tab on its own when it is added, which happens before this
        // listener exists, so that selection reaches no callback. Reselecting the current tab is
        // ignored as well, since onTabReselected is empty.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();

                switch (position) {
                    case 0:
                        // Each branch builds a fresh fragment and replaces whatever sits in
                        // content_layout, using the activity's fragment manager rather than a
                        // child manager. The string tag lets other code find the fragment with
                        // findFragmentByTag.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, new AllEventsfragment(), "AllEvents Fragment")
                                .commit();
                        break;
                    case 1:
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, new MyEventsFragment(), "MyEventsFragment")
                                .commit();
                        break;
                    case 2:
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, new RequestEvent(), "RequestEvent")
                                .commit();
                        break;
                    case 3:
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_layout, new AllEventsGalleryFragment(), "AllGalleryListEvent")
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

        return view;
    }

    @Override
    public void onClick(View view) {

    }

    private void addTabItems(String s) {

        // The cast requires the root of the sample layout to be a TextView. Inflating with a null
        // parent returns a detached view, which then becomes the tab's custom view.
        TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.sample, null);
        textView.setText(s);

        tabLayout.addTab(tabLayout.newTab().setCustomView(textView));
    }

}
