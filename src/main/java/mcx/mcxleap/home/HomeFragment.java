/*
 * Shows a grid of sixteen commodity labels and, when one is tapped, opens a detail page for that
 * commodity. onCreateView inflates the layout, stores the fragment manager in a static field,
 * binds every label in init and then registers this fragment as their click listener in
 * setListeners, in that order. onClick maps the tapped label's id to that commodity's strings,
 * leaflet array, drawable and color, and starts a short alpha animation on the label. It then
 * hands everything to OnSampleClickSampleListener, which packs the data into a Bundle and swaps a
 * CommodityOverviewFragment into content_layout. arrangeExpandableList and closedExpandedList
 * build heading and item data for an expandable list and keep at most one of its groups open.
 */
package mcx.mcxleap.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import mcx.mcxleap.R;
import mcx.mcxleap.commoditiesoverview.CommoditiesOverview;
import mcx.mcxleap.commoditiesoverview.CommodityOverviewFragment;
import mcx.mcxleap.expandablemodel.Content;
import mcx.mcxleap.expandablemodel.Heading;

public class HomeFragment extends Fragment implements View.OnClickListener {
    /**
     * One label per commodity, grouped by segment prefix; all stay null until init runs, so
     * setListeners and onClick depend on onCreateView having reached init.
     */
    TextView energy_crudeoil, energy_naturalgas, bullion_gold, bullion_silver, base_aluminium, base_copper, base_lead, base_nickel,
            base_zinc, agri_blackPepper, agri_cardomom, agri_castorseed, agri_cotton, agri_crudeoilpalm, agri_menthaoil, agri_rbdpalm;
    /**
     * Static, so it is shared by every HomeFragment instance and holds the manager from whichever
     * instance last ran onCreateView; OnSampleClickSampleListener commits every page swap through
     * it.
     */
    static FragmentManager fragmentManager;
    ExpandableListView expandableList;
    /**
     * Root of the inflated layout; init looks up every label inside it, so it must be assigned
     * before init runs.
     */
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.sample_home_screen, container, false);
        fragmentManager = getFragmentManager();
        // init must come before setListeners, because setListeners dereferences every label field
        // and would throw NullPointerException on one still unbound.
        init();
        setListeners();
        return view;
    }

    /**
     * Routes taps on all sixteen labels to onClick; a label left out here gets no clicks even
     * though onClick has a case for its id.
     */
    private void setListeners() {
        energy_crudeoil.setOnClickListener(this);
        energy_naturalgas.setOnClickListener(this);

        bullion_gold.setOnClickListener(this);
        bullion_silver.setOnClickListener(this);

        base_aluminium.setOnClickListener(this);
        base_copper.setOnClickListener(this);
        base_lead.setOnClickListener(this);
        base_nickel.setOnClickListener(this);
        base_zinc.setOnClickListener(this);

        agri_blackPepper.setOnClickListener(this);
        agri_cardomom.setOnClickListener(this);
        agri_cotton.setOnClickListener(this);
        agri_castorseed.setOnClickListener(this);
        agri_crudeoilpalm.setOnClickListener(this);
        agri_menthaoil.setOnClickListener(this);
        agri_rbdpalm.setOnClickListener(this);
    }

    /**
     * Binds each label by id inside view; an id absent from sample_home_screen yields null, and
     * the matching setOnClickListener call then throws.
     */
    private void init() {
        energy_crudeoil = (TextView) view.findViewById(R.id.tv_crudeoil);
        energy_naturalgas = (TextView) view.findViewById(R.id.tv_naturalgas);
        bullion_gold = (TextView) view.findViewById(R.id.tv_gold);
        bullion_silver = (TextView) view.findViewById(R.id.tv_silver);
        base_aluminium = (TextView) view.findViewById(R.id.tv_aluminium);
        base_copper = (TextView) view.findViewById(R.id.tv_copper);
        base_lead = (TextView) view.findViewById(R.id.tv_lead);
        base_nickel = (TextView) view.findViewById(R.id.tv_nickel);
        base_zinc = (TextView) view.findViewById(R.id.tv_zinc);
        agri_blackPepper = (TextView) view.findViewById(R.id.tv_blackpepper);
        agri_cardomom = (TextView) view.findViewById(R.id.tv_cardamom);
        agri_castorseed = (TextView) view.findViewById(R.id.tv_castorseed);
        agri_cotton = (TextView) view.findViewById(R.id.tv_cotton);
        agri_crudeoilpalm = (TextView) view.findViewById(R.id.tv_crudepalmoil);
        agri_menthaoil = (TextView) view.findViewById(R.id.tv_menthaoil);
        agri_rbdpalm = (TextView) view.findViewById(R.id.tv_rbdpalmolein);
    }

    /**
     * Keeps at most one group open: on each expand it collapses the previously expanded group,
     * unless the same group is expanded again, and then records the new position. For example,
     * expanding group 0 and then group 2 collapses 0 and leaves the stored position at 2.
     */
    private void closedExpandedList(final ExpandableListView expandableList) {
        // A one-element final array holds the position because the anonymous listener can only
        // capture effectively final locals, yet it must update the value; -1 means no group has
        // been expanded yet.
        final int[] lastExpandedPosition = {-1};
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                //collapse the old expanded group, if not the same
                //as new group to expand
                if (lastExpandedPosition[0] != -1 && groupPosition != lastExpandedPosition[0]) {
                    expandableList.collapseGroup(lastExpandedPosition[0]);
                }
                lastExpandedPosition[0] = groupPosition;
            }
        });

    }

    /**
     * Pairs the k-th entry of R.array.headings with the k-th of the four item arrays (energy,
     * bullion, base metal, agri), wrapping each array in a single Content inside its Heading.
     * items[i] is indexed directly, so the headings array must have at most four entries; with
     * four headings the result is four Heading objects in resource order.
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
            // The index returns to 0 only once it reaches the heading count, which happens after
            // the last heading, so each heading still gets its own items array.
            if (i == headings.length)
                i = 0;
        }
        return dates;
    }

    /**
     * Returns a set lasting 4000 ms in total: animate2 runs from 0 to 2000 ms and animate from
     * 2000 to 4000 ms because of its start offset. The constructor argument true makes both
     * children share the set's interpolator.
     */
    AnimationSet addFadeAnimation(TextView textView) {
        // two near-transparent alpha steps, the second starting after the first
        Animation animate = new AlphaAnimation(0, 0.01f);
        animate.setDuration(2000);
        Animation animate2 = new AlphaAnimation(0.01f, 0);
        animate2.setDuration(2000);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animate2);
        // The start offset affects only animate and delays it until animate2's 2000 ms have
        // passed; it is applied before animate joins the set.
        animate.setStartOffset(2000);
        set.addAnimation(animate);
        return set;
    }

    @Override
    public void onClick(View v) {
        // Each case animates the tapped label and passes its data to OnSampleClickSampleListener
        // in a fixed order: name string, three variant strings (null where the commodity has
        // none), leaflet array, factors, a literal title, overview, drawable and color. Ids not
        // listed match no case and do nothing. getActivity() is called on every tap, so the
        // fragment has to be attached when a click arrives.
        switch (v.getId()) {
            // Crude oil supplies one variant (mini); the other two variant slots are null.
            case R.id.tv_crudeoil:
                energy_crudeoil.setAnimation(addFadeAnimation(energy_crudeoil));
                OnSampleClickSampleListener(energy_crudeoil, getActivity().getResources().getString(R.string.crude_oil),
                        getActivity().getResources().getString(R.string.crude_oil_mini), null, null,
                        getResources().getStringArray(R.array.crude_oil_lb),
                        getActivity().getResources().getString(R.string.crudeoil_factors),
                        "Crude Oil", getActivity().getResources().getString(R.string.crudeoil_overview), R.drawable.crudeoil,
                        getResources().getColor(R.color.crudeoil));

                break;
            // Natural gas has no variants, so all three variant slots are null.
            case R.id.tv_naturalgas:
                energy_naturalgas.setAnimation(addFadeAnimation(energy_naturalgas));
                OnSampleClickSampleListener(energy_naturalgas, getActivity().getResources().getString(R.string.natural_gas),
                        null, null,
                        null, getResources().getStringArray(R.array.natural_gas_lb),
                        getActivity().getResources().getString(R.string.naturalgas_factors), "Natural Gas",
                        getActivity().getResources().getString(R.string.naturalgas_overview),
                        R.drawable.natural_gas, getResources().getColor(R.color.naturalgas));

                break;
            // Gold and silver are the only cases that fill all three variant slots.
            case R.id.tv_gold:
                bullion_gold.setAnimation(addFadeAnimation(bullion_gold));
                OnSampleClickSampleListener(bullion_gold, getActivity().getResources().getString(R.string.gold),
                        getActivity().getResources().getString(R.string.gold_mini), getActivity().getResources().getString(R.string.gold_guinea), getActivity().getResources().getString(R.string.gold_petal),
                        getResources().getStringArray(R.array.gold_lb),
                        getActivity().getResources().getString(R.string.gold_factors), "Gold",
                        getActivity().getResources().getString(R.string.gold_overview), R.drawable.gold2, getResources().getColor(R.color.gold));

                break;
            case R.id.tv_silver:
                bullion_silver.setAnimation(addFadeAnimation(bullion_silver));
                OnSampleClickSampleListener(bullion_silver, getActivity().getResources().getString(R.string.silver),
                        getActivity().getResources().getString(R.string.silver_mini), getActivity().getResources().getString(R.string.silver_micro), getActivity().getResources().getString(R.string.silver_1000),
                        getResources().getStringArray(R.array.silver_lb),
                        getActivity().getResources().getString(R.string.silver_factors), "Silver",
                        getActivity().getResources().getString(R.string.silver_overview), R.drawable.silver,
                        getResources().getColor(R.color.silver));

                break;
            // Each base metal case passes only a mini variant, with the other two slots null.
            case R.id.tv_aluminium:
                base_aluminium.setAnimation(addFadeAnimation(base_aluminium));
                OnSampleClickSampleListener(base_aluminium, getActivity().getResources().getString(R.string.aluminium),
                        getActivity().getResources().getString(R.string.aluminium_mini), null, null,
                        getResources().getStringArray(R.array.aluminium_lb),
                        getActivity().getResources().getString(R.string.aluminum_factors),
                        "Aluminium", getActivity().getResources().getString(R.string.aluminium_overview), R.drawable.aluminium, getResources().getColor(R.color.aluminium));
                break;
            case R.id.tv_copper:
                base_copper.setAnimation(addFadeAnimation(base_copper));
                OnSampleClickSampleListener(base_copper, getActivity().getResources().getString(R.string.copper),
                        getActivity().getResources().getString(R.string.copper_mini), null, null,
                        getResources().getStringArray(R.array.copper_lb),
                        getActivity().getResources().getString(R.string.copper_factors),
                        "Copper", getActivity().getResources().getString(R.string.copper_overview), R.drawable.copper, getResources().getColor(R.color.copper));
                break;
            case R.id.tv_lead:
                base_lead.setAnimation(addFadeAnimation(base_lead));
                OnSampleClickSampleListener(base_lead, getActivity().getResources().getString(R.string.lead),
                        getActivity().getResources().getString(R.string.lead_mini), null, null,
                        getResources().getStringArray(R.array.lead_lb),
                        getActivity().getResources().getString(R.string.lead_factors),
                        "Lead", getActivity().getResources().getString(R.string.lead_overview),
                        R.drawable.lead, getResources().getColor(R.color.lead));
                break;
            case R.id.tv_nickel:
                base_nickel.setAnimation(addFadeAnimation(base_nickel));
                OnSampleClickSampleListener(base_nickel, getActivity().getResources().getString(R.string.nickel),
                        getActivity().getResources().getString(R.string.nickel_mini), null, null,
                        getResources().getStringArray(R.array.nickel_lb),
                        getActivity().getResources().getString(R.string.nickel_factors),
                        "Nickel", getActivity().getResources().getString(R.string.nickel_overview),
                        R.drawable.nickel, getResources().getColor(R.color.nickel));
                break;
            case R.id.tv_zinc:
                base_zinc.setAnimation(addFadeAnimation(base_zinc));
                OnSampleClickSampleListener(base_zinc, getActivity().getResources().getString(R.string.zinc),
                        getActivity().getResources().getString(R.string.zinc_mini), null, null,
                        getResources().getStringArray(R.array.zinc_lb),
                        getActivity().getResources().getString(R.string.zinc_factors),
                        "Zinc", getActivity().getResources().getString(R.string.zinc_overview),
                        R.drawable.zinc, getResources().getColor(R.color.zinc));
                break;

            // Every agricultural case passes null for all three variant slots.
            case R.id.tv_blackpepper:
                agri_blackPepper.setAnimation(addFadeAnimation(agri_blackPepper));
                OnSampleClickSampleListener(agri_blackPepper, getActivity().getResources().getString(R.string.black_pepper),
                        null, null, null,
                        getResources().getStringArray(R.array.black_pepper_lb),
                        getActivity().getResources().getString(R.string.blackpepper_factors),
                        "Black Pepper", getActivity().getResources().getString(R.string.black_pepper_overview),
                        R.drawable.black_pepper, getResources().getColor(R.color.blackpepper));
                break;
            case R.id.tv_cardamom:
                agri_cardomom.setAnimation(addFadeAnimation(agri_cardomom));
                OnSampleClickSampleListener(agri_cardomom, getActivity().getResources().getString(R.string.cardamom),
                        null, null, null,
                        getResources().getStringArray(R.array.cardamom_lb),
                        getActivity().getResources().getString(R.string.cardamom_factors),
                        "Cardamom", getActivity().getResources().getString(R.string.cardamom_overview),
                        R.drawable.cardamom, getResources().getColor(R.color.cardamom));
                break;
            case R.id.tv_castorseed:
                agri_castorseed.setAnimation(addFadeAnimation(agri_castorseed));
                OnSampleClickSampleListener(agri_castorseed, getActivity().getResources().getString(R.string.caster_seed),
                        null, null, null,
                        getResources().getStringArray(R.array.castor_seed_lb),
                        getActivity().getResources().getString(R.string.casterseed_factors),
                        "Castor Seed", getActivity().getResources().getString(R.string.casterseed_overview),
                        R.drawable.castor_seed, getResources().getColor(R.color.castorseed));
                break;
            case R.id.tv_cotton:
                agri_cotton.setAnimation(addFadeAnimation(agri_cotton));
                OnSampleClickSampleListener(agri_cotton, getActivity().getResources().getString(R.string.cotton),
                        null, null, null,
                        getResources().getStringArray(R.array.cotton_lb),
                        getActivity().getResources().getString(R.string.cotton_factors),
                        "Cotton", getActivity().getResources().getString(R.string.cotton_overview),
                        R.drawable.cotton, getResources().getColor(R.color.cotton));

                break;
            case R.id.tv_crudepalmoil:
                agri_crudeoilpalm.setAnimation(addFadeAnimation(agri_crudeoilpalm));
                OnSampleClickSampleListener(agri_crudeoilpalm, getActivity().getResources().getString(R.string.crude_palm_oil),
                        null, null, null,
                        getResources().getStringArray(R.array.crude_palm_oil_lb),
                        getActivity().getResources().getString(R.string.crude_palm_oil_factors),
                        "Crude Palm Oil", getActivity().getResources().getString(R.string.crude_palm_oil_overview),
                        R.drawable.crude_palm_oil, getResources().getColor(R.color.palmoil));
                break;
            case R.id.tv_menthaoil:
                agri_menthaoil.setAnimation(addFadeAnimation(agri_menthaoil));
                OnSampleClickSampleListener(agri_menthaoil, getActivity().getResources().getString(R.string.mentha_oil),
                        null, null, null,
                        getResources().getStringArray(R.array.mentha_oil_lb),
                        getActivity().getResources().getString(R.string.menthaoil_factors),
                        "Mentha Oil", getActivity().getResources().getString(R.string.mentha_oil_overview),
                        R.drawable.mentha_oil, getResources().getColor(R.color.menthaoil));
                break;
            case R.id.tv_rbdpalmolein:
                agri_rbdpalm.setAnimation(addFadeAnimation(agri_rbdpalm));
                OnSampleClickSampleListener(agri_rbdpalm, getActivity().getResources().getString(R.string.rbd_palmolien),
                        null, null, null,
                        getResources().getStringArray(R.array.rbd_palmolein_lb),
                        getActivity().getResources().getString(R.string.rbd_palmorien_factors),
                        "RBD Palmolein", getActivity().getResources().getString(R.string.rbd_palmolien_overview),
                        R.drawable.rbd, getResources().getColor(R.color.rbdpalmoil));
                break;

        }
    }

    /**
     * Starts CommoditiesOverview as a separate activity, using the same string keys as
     * OnSampleClickSampleListener but without the leaflet array, image and color. Extras are read
     * back by key, so the receiver must use these strings exactly as spelled here, including
     * "tittle" and "comodity factors".
     */
    private void OnClickSampleListener(ImageView imageView, String url, String url1, String url2, String url3,
                                       String factors, String title, String overview) {
        Log.d("display gold urls", "OnClickSampleListener: " + url2 + " another " + url3);
        Intent intent = new Intent(getActivity(), CommoditiesOverview.class);
        intent.putExtra("url1", url1);
        intent.putExtra("url2", url2);
        intent.putExtra("url3", url3);
        intent.putExtra("tittle", title);
        intent.putExtra("url", url);
        intent.putExtra("overview", overview);
        intent.putExtra("comodity factors", factors);
        getActivity().startActivity(intent);
    }

    /**
     * Packs the commodity data into arguments for a new CommodityOverviewFragment and replaces
     * whatever sits in content_layout with it, under the tag CommodityFragment. The transaction is
     * not added to the back stack; MainActivity1.onClick removes this page when a bottom button is
     * tapped. Variant strings that are null are stored as null, so the reading fragment has to
     * cope with absent variants.
     */
    private void OnSampleClickSampleListener(TextView textView, String url, String url1, String url2, String url3,
                                             String[] leafletsAndBrouters, String factors, String title,
                                             String overview, int imageId, int color) {
        Log.d("display gold urls", "OnClickSampleListener: " + url2 + " another " + url3);
        Bundle bundle = new Bundle();
        Fragment newFragment = new CommodityOverviewFragment();
        bundle.putString("url1", url1);
        bundle.putString("url2", url2);
        bundle.putString("url3", url3);
        bundle.putString("tittle", title);
        bundle.putString("url", url);
        bundle.putString("overview", overview);
        bundle.putString("comodity factors", factors);
        // These key spellings are the contract with whatever reads the arguments: "tittle",
        // "comodity factors" and "leafletsAndBrouters" must match there exactly, or the values are
        // lost.
        bundle.putStringArray("leafletsAndBrouters", leafletsAndBrouters);
        bundle.putInt("image", imageId);
        bundle.putInt("color", color);
        // setArguments has to run before the fragment is added, which is why the Bundle is
        // attached before the transaction is built.
        newFragment.setArguments(bundle);
        // top_enter animates the incoming page and bottom_out the outgoing one; commit is
        // asynchronous, so the swap happens on a later pass of the main thread.
        fragmentManager.beginTransaction().setCustomAnimations(R.anim.top_enter, R.anim.bottom_out)
                .replace(R.id.content_layout, newFragment, "CommodityFragment")
                .commit();
    }
}
