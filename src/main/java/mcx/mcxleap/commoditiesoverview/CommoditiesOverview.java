package mcx.mcxleap.commoditiesoverview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mcx.mcxleap.R;
import mcx.mcxleap.expandablemodel.Content;
import mcx.mcxleap.expandablemodel.Heading;

/**
 * Shows one commodity's details from its launching intent, with two lists, contact specs and
 * collaterals, that are never visible together.
 */
public class CommoditiesOverview extends AppCompatActivity {

    ListView contactSpecList, collateralsList;
    private ExpandableListView expandableListView;
    private String overView;
    String tittle;
    private String url;
    private String url1;
    private String url2;
    private String url3;
    String factors;
    String[] leafletsAndbrouters;
    int imageId;
    private static final String TAG = "CommoditiesOverview";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodities_overview);
        Intent intent = getIntent();
        Toolbar toolbar =  findViewById(R.id.toolbar);
        // The toolbar title is set before setSupportActionBar so the action bar shows it from the
        // start.
        toolbar.setTitle(intent.getStringExtra("tittle"));
        setSupportActionBar(toolbar);

        contactSpecList = (ListView) findViewById(R.id.contact_spec_list);
        // Both lists stay hidden until their heading is tapped.
        contactSpecList.setVisibility(View.GONE);
        collateralsList = (ListView) findViewById(R.id.colletarals_list);
        collateralsList.setVisibility(View.GONE);


        overView = intent.getStringExtra("overview");

        tittle = intent.getStringExtra("tittle");
        url = intent.getStringExtra("url");
        url1 = intent.getStringExtra("url1");
        url2 = intent.getStringExtra("url2");
        url3 = intent.getStringExtra("url3");
        factors = intent.getStringExtra("comodity factors");
        leafletsAndbrouters = intent.getStringArrayExtra("leafletsAndBrouters");
         // An image id of 0 means no image was passed, and addSampleList then leaves the drawable
         // unset.
         imageId = intent.getIntExtra("image",0);


        final TextView contactSpecs_tv = (TextView) findViewById(R.id.contact_spec);
        final TextView collaterals_tv = (TextView) findViewById(R.id.colletarals);

        contactSpecs_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactSpecList.setVisibility(View.VISIBLE);
                collateralsList.setVisibility(View.GONE);
                // The adapter and its one-item list are rebuilt on every tap from the intent
                // values read in onCreate.
                CustomListViewAdapter listViewAdapter = new CustomListViewAdapter(CommoditiesOverview.this, addSampleList(tittle,overView, url, url1, url2, url3, factors, leafletsAndbrouters,
                        imageId), "Contact Specs", contactSpecList, collateralsList);
                contactSpecList.setAdapter(listViewAdapter);
            }
        });

        collaterals_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the other list first keeps exactly one list visible at a time.
                contactSpecList.setVisibility(View.GONE);
                collateralsList.setVisibility(View.VISIBLE);

                CustomListViewAdapter listViewAdapter = new CustomListViewAdapter(CommoditiesOverview.this, addSampleList(tittle,overView, url, url1, url2, url3, factors,leafletsAndbrouters,
                        imageId), "Collaterals", contactSpecList, collateralsList);
                collateralsList.setAdapter(listViewAdapter);

            }
        });

        Log.d(TAG, "onCreate: "+overView+" url :"+url+" url1 "+url1+url2+url3+" factors :"+factors);

    }


    /**
     * Keeps at most one group expanded: expanding a group collapses the one expanded before it.
     */
    private void closedExpandedList(final ExpandableListView expandableList) {

        /**
         *
         *creates a counting variable to store the item position that was last expanded.
         */
        final int[] lastExpandedPosition = {-1};

        /*
        collapse the previously expanded group whenever another group is expanded
         */
        expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                // -1 marks that nothing has been expanded yet; re-expanding the same group
                // collapses nothing.
                if (lastExpandedPosition[0] != -1 && groupPosition != lastExpandedPosition[0]) {
                    expandableList.collapseGroup(lastExpandedPosition[0]);
                }
                // Kept in a one-element array so the anonymous listener can update it.
                lastExpandedPosition[0] = groupPosition;
            }
        });
    }

    /**
     * It does return array list which consists of headers and its items.
     */
    private ArrayList<Heading> arrangeList() {

        // Reads indexes 0 to 3 of comodity_headings, so that array must hold at least four entries
        // or an ArrayIndexOutOfBoundsException is thrown.
        ArrayList<Heading> dataList = new ArrayList<>();
        /*
        the headings come from the comodity_headings string array resource
         */
        String[] commodityHeadings = getResources().getStringArray(R.array.comodity_headings);

        /*
        Add the overview and the factors influencing the market, each with the main url
         */
        dataList.add(addHeaderAndChild(commodityHeadings[0], overView, url, null, null, null, null));
        // Every heading carries the main url, so each expanded item can link to it.
        dataList.add(addHeaderAndChild(commodityHeadings[1], null, url, null, null, null, factors));


        /*
        The additional urls are only added when url1 is available
         */

        if (url1 != null) {
            // url2 and url3 are passed only together with url1; if url1 is null they are dropped
            // even when present.
            dataList.add(addHeaderAndChild(commodityHeadings[2], null, url, url1, url2, url3, null));
        } else {
            //only the main url is set
            dataList.add(addHeaderAndChild(commodityHeadings[2], null, url, null, null, null, null));
        }


        /*
        The collaterals heading gets no leaflets or brochures in this list
         */
        dataList.add(addHeaderAndChild(commodityHeadings[3], null, url, null, null, null, null));

        return dataList;
    }

    /**
     * Builds the heading list like arrangeList(), with the leaflets and brochures added to the last heading.
     * *
     * * @return the list of headings dealing with basic information about a particular commodity.
     */
    private ArrayList<Heading> arrangeSampleList() {

        // Same four headings and order as arrangeList(); only the last heading differs.
        ArrayList<Heading> dataList = new ArrayList<>();

        String[] commodityHeadings = getResources().getStringArray(R.array.comodity_headings);

        /*
        Add the overview and the factors influencing the market, each with the main url
         */
        dataList.add(addSampleHeaderAndChild(commodityHeadings[0], overView, url, null, null, null, null, null));
        dataList.add(addSampleHeaderAndChild(commodityHeadings[1], null, url, null, null, null, factors, null));


        /*
        The additional urls are only added when url1 is available
         */
        if (url1 != null) {
            dataList.add(addSampleHeaderAndChild(commodityHeadings[2], null, url, url1, url2, url3, null, null));
        } else {
            dataList.add(addSampleHeaderAndChild(commodityHeadings[2], null, url, null, null, null, null, null));
        }

        // Only the last heading gets the leaflets and brochures array; it stays unset when the
        // extra was missing.
        dataList.add(addSampleHeaderAndChild(commodityHeadings[3], null, url, null, null, null, null, leafletsAndbrouters));
        return dataList;
    }

    /**
     * Creates a heading with a single content item.
     *
     * @param nameOfBottomList the heading text
     * @param contentOverview  the overview of a particular commodity
     * @param con1             the main url
     * @param con2             url 1
     * @param con3             url 2
     * @param con4             url 3
     * @param factorsContent   the factors that affect the market behavior.
     */
    private Heading addHeaderAndChild(String nameOfBottomList, String contentOverview, String con1, String con2,
                                      String con3, String con4, String factorsContent) {

        //Creates a new expandable list item
        Heading header = new Heading();

        //sets the heading text
        header.setHeadings(nameOfBottomList);

        //Creates the content item of the heading
        Content content = new Content();


        // Null arguments are skipped, so the matching Content fields keep whatever Content starts
        // with.
        if (contentOverview != null) {
            content.setOverview(contentOverview);
        }
        if (con1 != null) {
            content.setUrl(con1);
        }
        if (con2 != null) {
            content.setUrl1(con2);
        }
        if (con3 != null) {
            content.setUrl2(con3);
        }
        if (con4 != null) {
            content.setUrl3(con4);
        }
        if (factorsContent != null) {
            content.setFactors(factorsContent);
        }


        // Each heading holds exactly one Content, so the log below can read index 0.
        ArrayList<Content> dataList = new ArrayList<>();
        dataList.add(content);
        //attach the content list to the header
        header.setItems(dataList);

        //return the created header
        Log.d(TAG, "addHeaderAndChild: " + header.getHeadings() + " overview " + header.getItems().get(0).getOverview() + " url " +
                header.getItems().get(0).getUrl() + " url1 " + header.getItems().get(0).getUrl1() + " factors " + header.getItems().get(0).getFactors());
        return header;


    }


    /**
     * Same as addHeaderAndChild, plus an optional leaflets and brochures array on the content
     * item.
     */
    private Heading addSampleHeaderAndChild(String nameOfBottomList, String contentOverview, String con1, String con2,
                                            String con3, String con4, String factorsContent, String[] collaterals) {

        //Creates a new expandable list item
        Heading header = new Heading();

        //sets the heading text
        header.setHeadings(nameOfBottomList);

        //Creates the content item of the heading
        Content content = new Content();


        if (contentOverview != null) {
            content.setOverview(contentOverview);
        }
        if (con1 != null) {
            content.setUrl(con1);
        }
        if (con2 != null) {
            content.setUrl1(con2);
        }
        if (con3 != null) {
            content.setUrl2(con3);
        }
        if (con4 != null) {
            content.setUrl3(con4);
        }
        if (factorsContent != null) {
            content.setFactors(factorsContent);
        }
        if (collaterals != null) {
            content.setLeafletsAndBrouters(collaterals);
        }


        ArrayList<Content> dataList = new ArrayList<>();
        dataList.add(content);
        //attach the content list to the header
        header.setItems(dataList);

        //return the created header
        Log.d(TAG, "addHeaderAndChild: " + header.getHeadings() + " overview " + header.getItems().get(0).getOverview() + " url " +
                header.getItems().get(0).getUrl() + " url1 " + header.getItems().get(0).getUrl1() + " factors " + header.getItems().get(0).getFactors());
        return header;


    }

    /**
     * Wraps every non-null detail into a single Content and returns it as a one-item list for
     * CustomListViewAdapter.
     */
    private ArrayList<Content> addSampleList(String tittle, String overviewContent, String url, String url1, String url2, String url3, String factorsContent,
                                             String[] collaterals, int imageId) {
        Content content = new Content();

        if (tittle!=null){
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

        } if (imageId != 0) {
            content.setDrawableImage(imageId);

        }
        ArrayList<Content> dataList = new ArrayList<>();
        dataList.add(content);

        return dataList;


    }
}
