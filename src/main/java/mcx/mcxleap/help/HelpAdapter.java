/*
 * Builds two URL lists once from commodity string-array resources and serves them as the first two
 * groups of an expandable list. Any later group has one row of function checkboxes. Leaflet and
 * brochure rows hand a download or postal request to HelpFragment, with the file name guessed from
 * the URL. The function row gathers ticked names in a set that outlives redraws and sends them
 * with the user id. Whether a row shows "Requested" is read from preferences on every bind.
 */
package mcx.mcxleap.help;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import mcx.mcxleap.R;

/**
 * Help list: group 0 holds the commodities' leaflets, group 1 their brochures, group 2 the
 * functions that can be requested via post. The PDFs are the commodity screens' *_lb arrays: a
 * leaflet and a brochure, or a single leaflet (a single brochure for Zinc).
 */
public class HelpAdapter extends BaseExpandableListAdapter {
    Activity activity;
    ArrayList<String> help_headers;
    ArrayList<String> help_functionsList;
    HelpFragment helpFragment;
    LayoutInflater inflater;
    /**
     * Filled only in the constructor, following the order of the commodities array.
     */
    ArrayList<String> leaflets = new ArrayList<>();
    ArrayList<String> broutures = new ArrayList<>();
    /**
     * Insertion-ordered, so the sent array lists functions in the order they were ticked. It lives
     * as long as the adapter, so ticks survive row recycling.
     */
    Set<String> checkedFunctions = new LinkedHashSet<>();
    int userId;

    public HelpAdapter(Activity activity, ArrayList<String> help_headers, ArrayList<String> help_functionsList, HelpFragment helpFragment) {
        this.activity = activity;
        this.help_headers = help_headers;
        this.help_functionsList = help_functionsList;
        this.helpFragment = helpFragment;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read once, so a user id stored later is not picked up by this adapter; 0 stands in when
        // none is stored.
        userId = activity.getSharedPreferences("user-details", Context.MODE_PRIVATE).getInt("userId", 0);

        int[] commodities = {R.array.crude_oil_lb, R.array.natural_gas_lb, R.array.gold_lb, R.array.silver_lb,
                R.array.aluminium_lb, R.array.copper_lb, R.array.lead_lb, R.array.nickel_lb, R.array.zinc_lb,
                R.array.black_pepper_lb, R.array.cardamom_lb, R.array.castor_seed_lb, R.array.cotton_lb,
                R.array.mentha_oil_lb, R.array.rbd_palmolein_lb};
        for (int id : commodities) {
            String[] lb = activity.getResources().getStringArray(id);
            // Example: a two-item array adds its first URL to leaflets and its second to
            // brochures; items past the second are ignored.
            if (lb.length > 1) {
                leaflets.add(lb[0]);
                broutures.add(lb[1]);
            } else if (lb.length == 1) {
                // An empty array adds nothing to either list.
                if (id == R.array.zinc_lb) {
                    broutures.add(lb[0]);
                } else {
                    leaflets.add(lb[0]);
                }
            }
        }
    }

    @Override
    public int getGroupCount() {
        return help_headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Groups 0 and 1 have one row per URL; every other group has one row holding all
        // functions.
        if (groupPosition == 0) {
            return leaflets.size();
        } else if (groupPosition == 1) {
            return broutures.size();
        }
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return help_headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0) {
            return leaflets.get(childPosition);
        } else if (groupPosition == 1) {
            return broutures.get(childPosition);
        }
        // Past group 1, the whole function list is returned whatever childPosition is.
        return help_functionsList;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildTypeCount() {
        // With two row types, the list view only hands back a convertView of the matching type, so
        // getChildView can reuse it without checking its layout.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return groupPosition < 2 ? 0 : 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.help_group_title)).setText(help_headers.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (groupPosition < 2) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.help_child_item, parent, false);
            }
            final boolean isLeaflet = groupPosition == 0;
            final String url = (String) getChild(groupPosition, childPosition);
            // With no content disposition or MIME type, the name comes from the URL path; a URL
            // ending /gold.pdf gives gold.pdf.
            final String name = URLUtil.guessFileName(url, null, null);
            ((TextView) convertView.findViewById(R.id.help_file_name)).setText(name);

            Button download = (Button) convertView.findViewById(R.id.help_download);
            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The literal "null" fills the other kind's slot, so the name reaches
                    // HelpFragment in exactly one of the two positions.
                    helpFragment.downloadPdf(activity, url, isLeaflet ? name : "null", isLeaflet ? "null" : name, userId);
                }
            });

            // Names already requested are kept by HelpFragment in "leaflets-via-post".
            SharedPreferences viaPost = activity.getSharedPreferences("leaflets-via-post", Context.MODE_PRIVATE);
            // Read on every bind, so a name saved under these keys shows as Requested the next
            // time the row is drawn.
            Set<String> requested = viaPost.getStringSet(isLeaflet ? "leaflets" : "broutures", new HashSet<String>());
            Button post = (Button) convertView.findViewById(R.id.help_via_post);
            // Text, enabled state and listener are all set in both branches because a recycled row
            // may come from the other state.
            if (requested.contains(name)) {
                post.setText("Requested");
                post.setEnabled(false);
                post.setOnClickListener(null);
            } else {
                post.setText("Via post");
                post.setEnabled(true);
                post.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // Same "null" placeholder convention as the download call.
                            jsonObject.put("leaflet", isLeaflet ? name : "null");
                            jsonObject.put("brouture", isLeaflet ? "null" : name);
                            jsonObject.put("userId", userId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The button is not disabled here; its label changes only when the row is
                        // bound again.
                        helpFragment.addComoditiesToSendViaPost(activity, jsonObject);
                    }
                });
            }
            return convertView;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_function_item, parent, false);
        }
        LinearLayout functions = (LinearLayout) convertView.findViewById(R.id.help_functions);
        // Cleared first, because a recycled row still holds the checkboxes from its last bind.
        functions.removeAllViews();
        for (final String function : help_functionsList) {
            CheckBox checkBox = new CheckBox(activity);
            checkBox.setText(function);
            // The boxes are recreated on every bind, so their state is restored from the set;
            // setting it before the listener keeps this from touching the set.
            checkBox.setChecked(checkedFunctions.contains(function));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        checkedFunctions.add(function);
                    } else {
                        checkedFunctions.remove(function);
                    }
                }
            });
            functions.addView(checkBox);
        }
        // Replacing the listener on each bind leaves one handler on the button.
        convertView.findViewById(R.id.help_send_functions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", userId);
                    // Copies the ticked names at click time; with none ticked, an empty array is
                    // sent.
                    jsonObject.put("functions", new JSONArray(checkedFunctions));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                helpFragment.uploadFunctionsViaAPi(activity, jsonObject);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows handle their own buttons and checkboxes, so the list never selects a child.
        return false;
    }
}
