/*
 * Shows the resources screen as nine text links, and each one, when tapped, puts a WebViewFragment
 * into content_layout, loading a URL from string resources. onCreateView inflates the layout, init
 * looks up the nine views, and setOnClickListeners then makes the fragment itself their handler,
 * so init must run first. onClick maps each view id to a URL and title, mostly by index from
 * paired string arrays, and the private OnClickListener builds the fragment arguments and commits
 * the swap. Further helpers build an ExpandableListView model from the same arrays and set how its
 * groups expand and respond to clicks.
 */
package mcx.mcxleap.resources;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import mcx.mcxleap.R;
import mcx.mcxleap.commoditiesoverview.WebViewFragment;
import mcx.mcxleap.expandablemodel.Content;
import mcx.mcxleap.expandablemodel.Heading;

public class ResourcesFragment extends Fragment implements View.OnClickListener{

    ExpandableListView expandableList;
    TextView tv_commodityConnect,tv_commodityDigest,tv_commodityNews, tv_commodityUpdates,
            tv_externalPublications, tv_mediaVideos,tv_occasionalPapers,tv_pressReleases,
            tv_researchStudies;
    /**
     * Root view from onCreateView; init finds its children through it, so it must be set before
     * init runs.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         view = inflater.inflate(R.layout.fragment_resources, container,
                false);
        init();
        // Must follow init, because it calls setOnClickListener on the fields init fills.
        setOnClickListeners();

        return view;
    }

    private void init(){
        tv_commodityConnect = (TextView)view.findViewById(R.id.commodity_connect);
        tv_commodityDigest = (TextView)view.findViewById(R.id.commodity_digest);
        tv_commodityNews = (TextView)view.findViewById(R.id.commodity_news);
        tv_commodityUpdates = (TextView)view.findViewById(R.id.commodity_updates);
        tv_externalPublications = (TextView)view.findViewById(R.id.external_publications);
        tv_mediaVideos = (TextView)view.findViewById(R.id.media_videos);
        tv_occasionalPapers = (TextView)view.findViewById(R.id.occasional_papers);
        tv_pressReleases = (TextView)view.findViewById(R.id.press_releases);
        tv_researchStudies = (TextView)view.findViewById(R.id.research_studies);
    }

    private void setOnClickListeners(){
        tv_researchStudies.setOnClickListener(this);
        tv_pressReleases.setOnClickListener(this);
        tv_occasionalPapers.setOnClickListener(this);
        tv_mediaVideos.setOnClickListener(this);
        tv_externalPublications.setOnClickListener(this);
        tv_commodityUpdates.setOnClickListener(this);
        tv_commodityNews.setOnClickListener(this);
        tv_commodityDigest.setOnClickListener(this);
        tv_commodityConnect.setOnClickListener(this);
    }

    private void closedExpandedList(final ExpandableListView expandableList) {
        // One-element array so the anonymous listener can change it; -1 means no group has been
        // expanded yet.
        final int[] lastExpandedPosition = {-1};
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open: expanding 0 and then 1 collapses 0 and records 1,
                // while expanding the same group again collapses nothing.
                if (lastExpandedPosition[0] != -1 && groupPosition != lastExpandedPosition[0]) {
                    expandableList.collapseGroup(lastExpandedPosition[0]);
                }
                lastExpandedPosition[0] = groupPosition;
            }
        });

    }

    private void ongroupItemClick() {

        expandableList
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                                                View v, int groupPosition, long id) {
                        // Groups 2 and 3 have no children, so a click on their header opens a web
                        // page instead.
                        if (groupPosition == 2) {
                            goToWebView("Media Videos", getActivity().getResources().getString(R.string.media_url));
                        }
                        else if (groupPosition == 3) {
                            goToWebView("Press Releases", getActivity().getResources().getString(R.string.press_releases));
                        }
                        // Returning false leaves the list's own expand and collapse handling in
                        // place.
                        return false;
                    }
                });
    }

    /**
     * Builds the same arguments as OnClickListener below, but without the "key" entry.
     */
    private void goToWebView(String title, String url) {
        Fragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tittle", title);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        // The replace transaction is not added to the back stack.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.top_enter, R.anim.bottom_out)
                .replace(R.id.content_layout, fragment, "WebView Fragment")
                .commit();

    }

    /**
     * Order matters because the adapter acts by fixed position: resources_header needs at least
     * four entries, group 0 gets the three letters (view type 0) and group 1 the four press
     * entries (view type 1).
     */
    private ArrayList<Heading> arrangeList() {

        String[] headings_array = getResources().getStringArray(
                R.array.resources_header);
        ArrayList<Heading> headings = new ArrayList<>();
        headings.add(addHeaderAndChild(headings_array[0], getResources()
                .getStringArray(R.array.resources_letters)));
        headings.add(addHeaderAndChild(headings_array[1], getResources()
                .getStringArray(R.array.resources_pr)));
        // Null data is only safe because the adapter reports zero children for groups 2 and 3, so
        // getData is never read for them.
        headings.add(addHeaderAndChild(headings_array[2], null));
        headings.add(addHeaderAndChild(headings_array[3], null));

        return headings;
    }

    /**
     * Wraps the whole string array in one Content, so each heading has exactly one child row, and
     * that row holds every string.
     */
    private Heading addHeaderAndChild(String heading, String[] strings) {
        Heading headingsList = new Heading();
        headingsList.setHeadings(heading);

        Content data = new Content();
        data.setData(strings);
        ArrayList<Content> dataList = new ArrayList<Content>();
        dataList.add(data);
        headingsList.setItems(dataList);

        return headingsList;
    }

    @Override
    public void onClick(View v) {
        // Each array-based case pairs a URL and a title at the same index: the connect, news and
        // updates links use indices 0 to 2 of the newsletter arrays, and the digest, research,
        // occasional and external links use indices 0 to 3 of the press arrays.
        switch (v.getId()){
            case R.id.commodity_connect:
                OnClickListener(getResources().getStringArray(R.array.resources_newsletters_urls)[0],
                        getResources().getStringArray(R.array.resources_letters)[0]);
                break;

            case R.id.commodity_digest:
                OnClickListener(getResources().getStringArray(R.array.resources_pr_urls)[0],
                        getResources().getStringArray(R.array.resources_pr)[0]);
                break;

            case R.id.commodity_news:
                OnClickListener(getResources().getStringArray(R.array.resources_newsletters_urls)[1],
                        getResources().getStringArray(R.array.resources_letters)[1]);
                break;

            case R.id.commodity_updates:
                OnClickListener(getResources().getStringArray(R.array.resources_newsletters_urls)[2],
                        getResources().getStringArray(R.array.resources_letters)[2]);
                break;

            case R.id.external_publications:
                OnClickListener(getResources().getStringArray(R.array.resources_pr_urls)[3],
                        getResources().getStringArray(R.array.resources_pr)[3]);
                break;

            case R.id.media_videos:
                // Media videos and press releases use a single string resource and a literal
                // title, the same pairs that goToWebView opens for groups 2 and 3.
                OnClickListener(getActivity().getResources().getString(R.string.media_url),"Media Videos");
                break;

            case R.id.occasional_papers:
                OnClickListener(getResources().getStringArray(R.array.resources_pr_urls)[2],
                        getResources().getStringArray(R.array.resources_pr)[2]);
                break;

            case R.id.press_releases:
                OnClickListener(getActivity().getResources().getString(R.string.press_releases), "Press Releases");
                break;

            case R.id.research_studies:
                OnClickListener(getResources().getStringArray(R.array.resources_pr_urls)[1],
                        getResources().getStringArray(R.array.resources_pr)[1]);
                break;
        }
    }

    /**
     * Like goToWebView, but it also passes "key" set to "Resources" with the title and URL.
     */
    private void OnClickListener(String url, String title){
        String key = "Resources";
        Fragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("tittle", title);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        // Swaps this fragment out of content_layout under the tag "WebView Fragment", with the
        // same enter and exit animations the adapter uses.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.top_enter,R.anim.bottom_out)
                .replace(R.id.content_layout, fragment, "WebView Fragment")
                .commit();

    }
}
