/*
 * Shows one commodity's summary screen: a colored layout with the commodity image and four
 * clickable labels, all filled from the fragment's arguments bundle. onCreateView runs init to
 * find and label the views, then setListeners to send every label click to onClick, then
 * getFragmentArguments to copy the arguments into fields and into shared preferences, and only
 * then applies the color and image. Clicking the specifications or collaterals label shows that
 * list, hides the other and gives it a fresh adapter. Clicking overview or factors replaces the
 * content_layout container with a CommodityOverviewAndFactorsFragment that carries that text.
 */
package mcx.mcxleap.commoditiesoverview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mcx.mcxleap.R;
import mcx.mcxleap.expandablemodel.Content;

/**
 * The fragment is the click listener for all four labels, so onClick tells them apart by view id.
 */
public class CommodityOverviewFragment extends Fragment implements View.OnClickListener {

    ListView contactSpecList, collateralsList;
    private String overView;
    int colorId;
    String tittle;
    private String url;
    private String url1;
    private String url2;
    private String url3;
    String factors;
    String[] leafletsAndbrouters;
    int imageId;
    View view;
    TextView contactSpecs_tv, collaterals_tv, overview_tv, factors_tv;
    ImageView commodityImage;
    /**
     * Taken from the host activity, so onCreateView needs the fragment to be attached.
     */
    FragmentManager fragmentManager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.content_commodities_overview, container, false);

        fragmentManager = getActivity().getSupportFragmentManager();
        // The order matters: setListeners uses the text views that init finds, and
        // getFragmentArguments must fill colorId and imageId before they are applied below.
        init();
        setListeners();
        getFragmentArguments();

        /**
         *
         * Here we set the background color of the layout and the image of the commodity
         */
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.commodity_overviewlayout);
        linearLayout.setBackgroundColor(colorId);
        commodityImage.setImageResource(imageId);

        // Both lists start hidden, and only a label click reveals one of them.
        contactSpecList.setVisibility(View.GONE);
        collateralsList.setVisibility(View.GONE);


        return view;


    }


    private void init() {
        contactSpecList = (ListView) view.findViewById(R.id.contact_spec_list);
        collateralsList = (ListView) view.findViewById(R.id.colletarals_list);


        contactSpecs_tv = (TextView) view.findViewById(R.id.contact_spec);
        // All four labels share this same prefix, so change them together to keep the headings
        // aligned.
        String text_cs = "\u2500\u2500" + "\u26AB" + "  " + "Contact Specifications";
        contactSpecs_tv.setText(text_cs);
        collaterals_tv = (TextView) view.findViewById(R.id.colletarals);
        String text_ca = "\u2500\u2500" + "\u26AB" + "  " + "Collaterals";
        collaterals_tv.setText(text_ca);
        overview_tv = (TextView) view.findViewById(R.id.overview);
        String overview_text = "\u2500\u2500" + "\u26AB" + "  " + "Overview";
        overview_tv.setText(overview_text);
        factors_tv = (TextView) view.findViewById(R.id.factors_market);

        String factors_text = "\u2500\u2500" + "\u26AB" + "  " + "Factors Influencing the Market";
        factors_tv.setText(factors_text);
        commodityImage = (ImageView) view.findViewById(R.id.circleImage);
    }

    private void setListeners() {
        contactSpecs_tv.setOnClickListener(this);
        collaterals_tv.setOnClickListener(this);
        overview_tv.setOnClickListener(this);
        factors_tv.setOnClickListener(this);
    }

    /**
     * Wraps the values in one Content inside a one-element list; a null string or array, or a zero
     * image id, leaves that setter uncalled, so Content keeps its own default for it.
     */
    private ArrayList<Content> addSampleList(String tittle, String overviewContent, String url, String url1, String url2,
                                             String url3,
                                             String factorsContent, String[] collaterals, int imageId, int colorId) {
        Content content = new Content();

        if (tittle != null) {
            content.setTittle(tittle);

        }
        if (overviewContent != null) {
            content.setOverview(overviewContent);

        }
        if (url != null) {
            content.setUrl(url);
        }
        if (url1 != null) {
            content.setUrl1(url1);
        }
        if (url2 != null) {
            content.setUrl2(url2);

        }
        if (url3 != null) {
            content.setUrl3(url3);

        }
        if (factorsContent != null) {
            content.setFactors(factorsContent);

        }
        if (collaterals != null) {
            content.setLeafletsAndBrouters(collaterals);

        }
        // Zero means no image, matching the default that getFragmentArguments passes to getInt.
        if (imageId != 0) {
            content.setDrawableImage(imageId);

        }

        ArrayList<Content> dataList = new ArrayList<>();
        dataList.add(content);

        return dataList;

    }

    /**
     * A new adapter is built on every click rather than reused, each time from the same current
     * field values.
     */
    @Override
    public void onClick(View v) {
        CustomListViewAdapter listViewAdapter;
        switch (v.getId()) {
            case R.id.contact_spec:
                contactSpecList.setVisibility(View.VISIBLE);
                collateralsList.setVisibility(View.GONE);
                // Both list cases pass the same single Content and both list views; only the label
                // string and the list that gets the adapter differ.
                listViewAdapter = new CustomListViewAdapter(getActivity(), addSampleList(tittle, overView, url, url1, url2, url3, factors,
                        leafletsAndbrouters, imageId, colorId), "Contact Specs", contactSpecList, collateralsList);
                contactSpecList.setAdapter(listViewAdapter);

                break;

            case R.id.colletarals:
                contactSpecList.setVisibility(View.GONE);
                collateralsList.setVisibility(View.VISIBLE);

                listViewAdapter = new CustomListViewAdapter(getActivity(), addSampleList(tittle, overView, url, url1, url2, url3, factors,
                        leafletsAndbrouters, imageId, colorId), "Collaterals", contactSpecList, collateralsList);
                collateralsList.setAdapter(listViewAdapter);
                break;
            case R.id.overview:
                /**
                 * The overview is passed to the new fragment in its arguments bundle
                 */
                CommodityOverviewAndFactorsFragment overviewFragment = new CommodityOverviewAndFactorsFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("tittle",tittle);
                bundle2.putString("heading", "Overview");
                bundle2.putString("content", overView);
                bundle2.putInt("image", imageId);
                // Reads the color again from this fragment's own arguments; the key is the same
                // one that filled colorId.
                bundle2.putInt("color",getArguments().getInt("color"));
                overviewFragment.setArguments(bundle2);
                // setCustomAnimations comes before replace so the animations apply to it; without
                // addToBackStack, the back button does not undo this swap.
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.top_enter, R.anim.bottom_out).replace(R.id.content_layout,overviewFragment,"CommodityOverviewAndFactors").commit();
                break;

            // Same as the overview case, except that the heading and the content come from the
            // factors text.
            case R.id.factors_market:
                CommodityOverviewAndFactorsFragment factorsFragment = new CommodityOverviewAndFactorsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tittle",tittle);
                bundle.putString("heading", "Factors Influencing the Market");
                bundle.putString("content", factors);
                bundle.putInt("image", imageId);
                bundle.putInt("color",getArguments().getInt("color"));
                factorsFragment.setArguments(bundle);
                fragmentManager.beginTransaction().setCustomAnimations(R.anim.top_enter, R.anim.bottom_out).replace(R.id.content_layout,factorsFragment,"CommodityOverviewAndFactors").commit();
                break;

        }
    }


    /**
     * Needs a non-null arguments bundle and an attached AppCompatActivity with a support action
     * bar; it runs on every onCreateView and overwrites the values saved before.
     */
    public void getFragmentArguments(){
        overView = getArguments().getString("overview");
        tittle = getArguments().getString("tittle");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(tittle);
        url = getArguments().getString("url");
        url1 = getArguments().getString("url1");
        url2 = getArguments().getString("url2");
        url3 = getArguments().getString("url3");
        factors = getArguments().getString("comodity factors");
        leafletsAndbrouters = getArguments().getStringArray("leafletsAndBrouters");
        // Both the image and the color become 0 when their key is absent.
        imageId = getArguments().getInt("image", 0);
        colorId = getArguments().getInt("color");
        Log.d("Commodity fragment ", "Intent Data==------------: " + overView + " url :" + url + " url1 " + url1 + url2 + url3 + " factors :" + factors + " leaflets"
                + Arrays.toString(leafletsAndbrouters)+"color"+colorId);

        /**
         * Store the commodity details in the shared preferences
         */

        SharedPreferences sharedPref = getActivity().getSharedPreferences("commodity-details", Context.MODE_PRIVATE);

        // The factors value is stored under "factors", not "comodity
        // factors".
        SharedPreferences.Editor editor = sharedPref.edit();
        // Passing a null string to putString removes that key instead of storing a value.
        editor.putString("tittle", tittle);
        editor.putString("overview", overView);
        editor.putString("url", url);
        editor.putString("url1", url1);
        editor.putString("url2", url2);
        editor.putString("url3", url3);
        editor.putString("factors", factors);

        // TextUtils.join throws on a null array, so "leafletsAndBrouters" must be present.
        // Joined with spaces, so the leaflet stays before the brochure.
        editor.putString("leafletsAndBrouters", TextUtils.join(" ", leafletsAndbrouters));
        // The image and color are stored as ints, so readers must use getInt for these two keys.
        editor.putInt("image", imageId);
        editor.putInt("color",colorId);

        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

    }
}
