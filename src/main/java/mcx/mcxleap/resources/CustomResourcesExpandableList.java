/*
 * Turns a list of Heading objects into rows for an ExpandableListView, where groups 0 and 1 open
 * into rows of tappable text and groups 2 and 3 report no children. getChildType picks a layout
 * per group: type 0 uses the three-text letters layout and type 1 the four-text specs layout. Each
 * text in a row is paired by index with a URL from a string-array resource, and tapping it starts
 * WebViewActivity with that URL and the text as title. The Activity given to the constructor is
 * used to inflate views, read resources and launch activities.
 */
package mcx.mcxleap.resources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import mcx.mcxleap.R;
import mcx.mcxleap.commoditiesoverview.WebViewActivity;
import mcx.mcxleap.expandablemodel.Content;
import mcx.mcxleap.expandablemodel.Heading;

public class CustomResourcesExpandableList extends BaseExpandableListAdapter {
	/**
	 * Must be an Activity rather than a plain Context, since the click handler calls
	 * overridePendingTransition on it after startActivity.
	 */
	Activity context;
	/**
	 * Indexed directly by group position, and each Heading's getItems() list supplies that group's
	 * child rows.
	 */
	ArrayList<Heading> headings;
	LayoutInflater inflater;

	public CustomResourcesExpandableList(Activity context,
			ArrayList<Heading> headings) {
		super();
		this.context = context;
		this.headings = headings;
		// Fetched once here and reused for every group and child view.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return headings.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Groups 2 and 3 have no children
		if (groupPosition == 2 || groupPosition == 3) {
			return 0;
		} else {
			// With headings built by ResourcesFragment.arrangeList each Heading holds exactly one
			// Content, so groups 0 and 1 each show a single row.
			return headings.get(groupPosition).getItems().size();
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		return headings.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return headings.get(groupPosition).getItems().get(childPosition);

	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Only the child index is used, so child 0 of group 0 and child 0 of group 1 both get id
		// 0.
		return childPosition;
	}

	@Override
	public int getChildTypeCount() {
		// Must cover every value getChildType can return (0 and 1) so the list recycles each view
		// only into a row of the same type.
		return 2;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Group 1 uses the four-item layout, all others the three-item layout
		if (groupPosition == 0 || groupPosition == 1) {
			if(groupPosition == 1){
				return 1;
			}
			else{
				return 0;
			}
		}else{
			return 0;
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		Heading heading = (Heading) getGroup(groupPosition);
		ImageView expandImg;
		// A recycled header view keeps its old icon and text, so both are set again below on every
		// call.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.heading_view, parent, false);
		}
		expandImg = (ImageView) convertView.findViewById(R.id.expand_icon);
		// Only groups 0 and 1 expand, so only they get the arrow.
		if (groupPosition == 0 || groupPosition == 1) {
			// Down arrow while open, up arrow while closed.
			if (isExpanded) {
				expandImg.setImageResource(R.mipmap.ic_arrow_down);

			} else {
				expandImg.setImageResource(R.mipmap.ic_arrow_up);
			}
		} else {
			// Clears any arrow a recycled view carried over from group 0 or 1.
			expandImg.setImageDrawable(null);
		}
		TextView headTv = (TextView) convertView.findViewById(R.id.heading_text);
		headTv.setTextSize(18f);

		headTv.setText(heading.getHeadings());

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		final Content content = (Content) getChild(groupPosition,
				childPosition);
		TextView letter_1, letter_2, letter_3;
		TextView goldSilver_1, goldSilver_2, goldSilver_3, goldSilver_4;
		String data[];
		int type = getChildType(groupPosition, childPosition);
		Log.d("child position", "getChildView: " + type);
		// Text and click handlers are set only when a view is inflated here; a non-null
		// convertView is returned as it came in.
		if (convertView == null) {
			if(type == 0){
				convertView = inflater.inflate(R.layout.resources_letters_view, parent, false);

			}
			else{
				if (type == 1) {
					convertView = inflater.inflate(R.layout.gold_silver_commodity_specs, parent, false);
				}

			}
			if(type == 0){
				letter_1 = (TextView) convertView.findViewById(R.id.letters_1);
				letter_2 = (TextView) convertView.findViewById(R.id.letters_2);
				letter_3 = (TextView) convertView.findViewById(R.id.letters_3);

				// Reads data[0] to data[2], so the Content array needs at least three strings and
				// resources_newsletters_urls at least three entries, matched by index.
				data = content.getData();
				letter_1.setTextSize(16f);
				letter_1.setText(data[0]);

				letter_2.setTextSize(16f);
				letter_2.setText(data[1]);

				letter_3.setTextSize(16f);
				letter_3.setText(data[2]);
				String [] url = context.getResources().getStringArray(R.array.resources_newsletters_urls);
				OnClickListener(letter_1,url[0],data[0]);
				OnClickListener(letter_2,url[1],data[1]);
				OnClickListener(letter_3,url[2],data[2]);

			}
			else if(type == 1){
				goldSilver_1 = (TextView) convertView.findViewById(R.id.gold_silver_commodity_specs1);
				goldSilver_2 = (TextView) convertView.findViewById(R.id.gold_silver_commodity_specs2);
				goldSilver_3 = (TextView) convertView.findViewById(R.id.gold_silver_commodity_specs3);
				goldSilver_4 = (TextView) convertView.findViewById(R.id.gold_silver_commodity_specs4);
				// Needs four strings and four URLs: for example, tapping the third text opens
				// url2[2] with data[2] as its title.
				data = content.getData();
				goldSilver_1.setTextSize(16f);
				goldSilver_1.setText(data[0]);

				goldSilver_2.setTextSize(16f);
				goldSilver_2.setText(data[1]);

				goldSilver_3.setTextSize(16f);
				goldSilver_3.setText(data[2]);

				goldSilver_4.setTextSize(16f);
				goldSilver_4.setText(data[3]);
				String [] url2 = context.getResources().getStringArray(R.array.resources_pr_urls);
				OnClickListener(goldSilver_1,url2[0],data[0]);
				OnClickListener(goldSilver_2,url2[1],data[1]);
				OnClickListener(goldSilver_3,url2[2],data[2]);
				OnClickListener(goldSilver_4,url2[3],data[3]);
			}
		}

		return convertView;
	}

	/**
	 * Both extras keys, including the spelling "tittle", must match what WebViewActivity reads.
	 */
	private void OnClickListener(TextView textView, final String url, final String title){
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newIntent = new Intent(context, WebViewActivity.class);
				newIntent.putExtra("tittle", title);
				newIntent.putExtra("url", url);
				// If WebViewActivity is already in the task, the activities above it are cleared
				// so that instance comes to the front instead of being stacked again.
				newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(newIntent);
				// Must follow startActivity to apply to the transition it just started.
				context.overridePendingTransition(R.anim.top_enter, R.anim.bottom_out);

			}
		});
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
