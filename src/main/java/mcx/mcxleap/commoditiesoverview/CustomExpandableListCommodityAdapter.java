/*
 * Feeds an ExpandableListView with the sections of one commodity's overview screen, with each
 * Heading as a group and its Content items as the children. The group position picks the child
 * layout and the Content fields that fill it: overview text with a read-more link, factors text,
 * contract-spec links, or leaflet and brochure links. The commodity title given at construction
 * chooses between the Gold/Silver spec layout and the general one, and it goes into the link
 * labels. Every link opens a WebViewFragment in the hosting CommoditiesOverview through the shared
 * onClickListener helper.
 */
package mcx.mcxleap.commoditiesoverview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mcx.mcxleap.R;
import mcx.mcxleap.expandablemodel.Content;
import mcx.mcxleap.expandablemodel.Heading;

public class CustomExpandableListCommodityAdapter extends BaseExpandableListAdapter {

	/**
	 * Host activity. It supplies the inflater, the colours and the fragment manager used when a
	 * link is tapped.
	 */
	private CommoditiesOverview context;
	private ArrayList<Heading> headings;
	LayoutInflater inflater;
	/**
	 * Commodity name, fixed for the adapter's life. It is compared with "Gold" and "Silver" to
	 * pick layouts and labels, and is passed to the web page as its title.
	 */
	String tittle;

	public CustomExpandableListCommodityAdapter(CommoditiesOverview context, ArrayList<Heading> headings,String tittle) {
		this.context = context;
		this.headings = headings;
		this.tittle=tittle;
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return this.headings.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every positional accessor indexes headings directly, so a position outside the list
		// throws IndexOutOfBoundsException.
		return this.headings
				.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.headings.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.headings.get(groupPosition)
				.getItems().get(childPosition);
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
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
							 View convertView, ViewGroup parent) {
		Heading heading = (Heading) getGroup(groupPosition);

		// All group views share one layout, so a recycled view is reused as is; only the icon and
		// the text are reset below.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.heading_view,parent,false);
		}

		ImageView expand_icon=(ImageView)convertView.findViewById(R.id.expand_icon);
		//Change the expandable icon  based on collapsed or expanded
		if(isExpanded){
			expand_icon.setImageResource(R.mipmap.ic_arrow_down);
		} else {
			expand_icon.setImageResource(R.mipmap.ic_arrow_up);
		}

		TextView headingText = (TextView) convertView.findViewById(R.id.heading_text);
		// The size is set again on every bind, so recycled headings always show at 18sp.
		headingText.setTextSize(18);
		headingText.setText(heading.getHeadings());

		return convertView;
	}


	@Override
	public int getChildTypeCount() {
		return 4; // one view type per group: overview, factors, contract specs, collaterals
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Groups 1 to 3 each get their own type, and group 0 or any position past 3 falls to type
		// 0. For example, groupPosition 5 renders as overview text. Separate types stop the list
		// from handing a view built for one section to another.
		int type;
		if(groupPosition==1)
			type=1;
		else if(groupPosition==2)
			type=2;
		else if(groupPosition==3)
			type=3;
		else type=0;
		return type;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		final Content content = (Content)getChild(groupPosition,childPosition);
		// This holds the view type, not the group position; the two differ only for positions
		// above 3.
		final int group = getChildType(groupPosition,childPosition);
		final Heading heading = (Heading)getGroup(groupPosition);

		Log.d("brfore", "getChildView: "+group);
		// A layout is inflated only when nothing is recycled. Recycled views come from the same
		// type, and the title never changes, so their layout already matches.
		if (convertView == null) {
			switch (group) {
				case 0:
					convertView = inflater.inflate(R.layout.comodity_overview, parent,false);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.comodity_overview, parent,false);
					break;
				case 2:
					// Only Gold and Silver get the four-line spec layout; every other title uses
					// the two-line one.
					if(tittle.equals("Gold")||tittle.equals("Silver")) {
						convertView = inflater.inflate(R.layout.gold_silver_commodity_specs, parent,false);
					}
					else {
						convertView = inflater.inflate(R.layout.comodity_specs, parent,false);
					}
					break;
				case 3:
					convertView = inflater.inflate(R.layout.comodity_specs, parent, false);
					break;
			}
		}
		switch(group) {
			case 0:
				Log.d("adapter", "getChildView  gp1: " + group);
				final TextView overview=(TextView)convertView.findViewById(R.id.overview_text);
				final TextView read_more=(TextView)convertView.findViewById(R.id.read_more);
				read_more.setTextColor(context.getResources().getColor(R.color.text_and_icon_color));
				overview.setText(content.getOverview());
				// The read-more link opens content's first URL under the commodity title.
				onClickListener(read_more,tittle,content.getUrl());
				break;
			case 1:
				Log.d("adapter", "getChildView gp2: " + group);
				final TextView overview_text=(TextView)convertView.findViewById(R.id.overview_text);
				overview_text.setText(content.getFactors());
				TextView read_more1=(TextView)convertView.findViewById(R.id.read_more);
				// Factors reuse the overview layout but have no link. Because type 0 and type 1
				// views are never swapped, this hidden link never carries over into the overview
				// group.
				read_more1.setVisibility(View.GONE);
				break;
			case 2:
				Log.d("adapter", "getChildView gp3: " + group);
				// The ids of both spec layouts are looked up, but only those of the branch below,
				// which matches the inflated layout, are used.
				TextView gold_silver_commodity_specs1=(TextView)convertView.findViewById(R.id.gold_silver_commodity_specs1);
				TextView gold_silver_commodity_specs2=(TextView)convertView.findViewById(R.id.gold_silver_commodity_specs2);
				TextView gold_silver_commodity_specs3=(TextView)convertView.findViewById(R.id.gold_silver_commodity_specs3);
				TextView gold_silver_commodity_specs4=(TextView)convertView.findViewById(R.id.gold_silver_commodity_specs4);
				TextView comodity_specs1=(TextView)convertView.findViewById(R.id.commodity_specs1);
				TextView comodity_specs2=(TextView)convertView.findViewById(R.id.commodity_specs2);
				LinearLayout contact_specs=(LinearLayout)convertView.findViewById(R.id.linear_layout);
				if(tittle.equals("Gold")||tittle.equals("Silver")) {
					// Gold and Silver differ only in the third and fourth labels; both show all
					// four lines.
					if (tittle.equals("Gold")) {
						gold_silver_commodity_specs1.setTextSize(16);
						gold_silver_commodity_specs1.setText("\u25ba " + tittle);
						gold_silver_commodity_specs2.setTextSize(16);
						gold_silver_commodity_specs2.setText("\u25ba " + tittle + " Mini");
						gold_silver_commodity_specs3.setTextSize(16);
						gold_silver_commodity_specs3.setText("\u25ba " + tittle + " Guinea");
						gold_silver_commodity_specs4.setTextSize(16);
						gold_silver_commodity_specs4.setText("\u25ba " + tittle + " Petal");
					} else {
						gold_silver_commodity_specs1.setTextSize(16);
						gold_silver_commodity_specs1.setText("\u25ba  " + tittle);
						gold_silver_commodity_specs2.setTextSize(16);
						gold_silver_commodity_specs2.setText("\u25ba " + tittle + " Mini");
						gold_silver_commodity_specs3.setTextSize(16);
						gold_silver_commodity_specs3.setText("\u25ba " + tittle + " Micro");
						gold_silver_commodity_specs4.setTextSize(16);
						gold_silver_commodity_specs4.setText("\u25ba " + tittle + " 1000");
					}
					// The four lines open url, url1, url2 and url3 in that order.
					onClickListener(gold_silver_commodity_specs1, tittle, content.getUrl());
					onClickListener(gold_silver_commodity_specs2, tittle, content.getUrl1());
					onClickListener(gold_silver_commodity_specs3, tittle, content.getUrl2());
					onClickListener(gold_silver_commodity_specs4, tittle, content.getUrl3());
				}
				else {
					comodity_specs1.setText("\u25ba " + tittle);
					onClickListener(comodity_specs1, tittle, content.getUrl());
					// The Mini line is filled and linked only when content has a second URL.
					if(content.getUrl1()!=null)
					{
						comodity_specs2.setText("\u25ba " + tittle + " Mini");
						onClickListener(comodity_specs2, tittle, content.getUrl1());
					}
				}
				break;
			case 3:
				final TextView colleterls_specs1=(TextView)convertView.findViewById(R.id.commodity_specs1);
				final TextView colleterls_specs2=(TextView)convertView.findViewById(R.id.commodity_specs2);
				// Entry 0 is the leaflet URL and entry 1 the brochure URL. With three entries,
				// only the first two are shown; an empty array sets neither line.
				String[] leaflets_Brouters_list=content.getLeafletsAndBrouters();
				if(leaflets_Brouters_list.length>1)
				{
					colleterls_specs1.setTextSize(16);
					colleterls_specs1.setText("\u25ba Leaflet");
					colleterls_specs2.setTextSize(16);
					colleterls_specs2.setText("\u25ba Brochure");
					onClickListener(colleterls_specs1,tittle,leaflets_Brouters_list[0]);
					onClickListener(colleterls_specs2,tittle,leaflets_Brouters_list[1]);
				}else if(leaflets_Brouters_list.length==1){
					colleterls_specs1.setTextSize(16);
					colleterls_specs1.setText("\u25ba Leaflet");
					colleterls_specs2.setVisibility(View.GONE);
					onClickListener(colleterls_specs1,tittle, leaflets_Brouters_list[0]);
				}
				break;
		}

		return convertView;
	}

	/**
	 * Builds a WebViewFragment whose arguments carry the keys "tittle" and "url", and swaps it
	 * into content_layout. Title and URL are captured when the listener is set, so binding a
	 * recycled view again replaces the earlier listener and its URL.
	 */
	private void onClickListener(TextView view,final String tittle,final String url)
	{
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment fragment = new WebViewFragment();
				Bundle bundle=new Bundle();
				bundle.putString("tittle",tittle);
				bundle.putString("url",url);
				fragment.setArguments(bundle);
				context.getSupportFragmentManager()
						.beginTransaction()
						.setCustomAnimations(R.anim.top_enter, R.anim.bottom_out)
						.replace(R.id.content_layout, fragment, "WebView Fragment")
						.commit();
			}
		});
	}

}
