/*
 * Fills a plain ListView with one row per Content, each row holding up to four tappable lines from
 * the gold_silver_commodity_specs layout. The field string picks the mode: "Contact Specs" shows
 * per-contract links labelled from the item's title, and "Collaterals" shows leaflet and brochure
 * links. A ViewHolder stored in each row's tag saves repeating the view lookups on recycled rows.
 * Tapping a line swaps a WebViewFragment into the host activity and hides both list views handed
 * to the constructor.
 */
package mcx.mcxleap.commoditiesoverview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import mcx.mcxleap.R;
import mcx.mcxleap.expandablemodel.Content;

public class CustomListViewAdapter extends ArrayAdapter<Content> {


	private LayoutInflater inflater;
	private ArrayList<Content> contentList;
	private FragmentActivity context;
	/**
	 * Both lists are hidden on any tap, so the web page takes their place on screen.
	 */
	private ListView listView,collateralsList;
	private String field;
	/**
	 * Cached lookups of the row's four lines, created once per inflated row and read back through
	 * getTag.
	 */
	private static class ViewHolder
	{
		TextView commodityType1,commodityType2,commodityType3,commodityType4;
	}

	public CustomListViewAdapter(FragmentActivity context, ArrayList<Content> contentList, String field, ListView listView, ListView collateralsList) {
		// contentList is also handed to ArrayAdapter, which reports its size as the row count.
		super(context, R.layout.gold_silver_commodity_specs,contentList);

		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.contentList=contentList;
		this.context=context;
		this.field=field;
		this.listView=listView;
		this.collateralsList=collateralsList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows map one to one onto contentList positions.
		final Content content=contentList.get(position);
		View rowView=convertView;
		if (convertView==null) {
			viewHolder = new ViewHolder();
			rowView = inflater.inflate(R.layout.gold_silver_commodity_specs, parent, false);
			viewHolder.commodityType1 = (TextView) rowView.findViewById(R.id.gold_silver_commodity_specs1);
			viewHolder.commodityType2 = (TextView) rowView.findViewById(R.id.gold_silver_commodity_specs2);
			viewHolder.commodityType3 = (TextView) rowView.findViewById(R.id.gold_silver_commodity_specs3);
			viewHolder.commodityType4 = (TextView) rowView.findViewById(R.id.gold_silver_commodity_specs4);

			rowView.setTag(viewHolder);
		}
		// Rows are recycled: every line starts visible, and the item below hides what it lacks.
		viewHolder=(ViewHolder)rowView.getTag();
		viewHolder.commodityType1.setVisibility(View.VISIBLE);
		viewHolder.commodityType2.setVisibility(View.VISIBLE);
		viewHolder.commodityType3.setVisibility(View.VISIBLE);
		viewHolder.commodityType4.setVisibility(View.VISIBLE);
		String tittle=content.getTittle();

		// Any field other than these two leaves the row's text as it was, with all four lines
		// visible.
		if(field.equals("Contact Specs")) {
			// A null title leaves the row unchanged in Contact Specs mode.
			if(tittle!=null) {
				if (tittle.equals("Gold") || tittle.equals("Silver")) {
					if (tittle.equals("Gold")) {
						// Gold fills all four lines and links them to url, url1, url2 and url3 in
						// that order.
						viewHolder.commodityType1.setText(String.format("\u25ba %s", tittle));
						onClickListener(viewHolder.commodityType1,tittle, content.getUrl());
						viewHolder.commodityType2.setText(String.format("\u25ba %s Mini", tittle));
						onClickListener(viewHolder.commodityType2,tittle, content.getUrl1());
						viewHolder.commodityType3.setText(String.format("\u25ba %s Gunia", tittle));
						onClickListener(viewHolder.commodityType3,tittle, content.getUrl2());
						viewHolder.commodityType4.setText(String.format("\u25ba %s Petal", tittle));
						onClickListener(viewHolder.commodityType4,tittle, content.getUrl3());
					} else if (tittle.equals("Silver")) {
						// Silver shows three lines; the fourth is hidden.
						viewHolder.commodityType1.setText(String.format("\u25ba %s", tittle));
						onClickListener(viewHolder.commodityType1,tittle, content.getUrl());
						viewHolder.commodityType2.setText(String.format("\u25ba %s Mini", tittle));
						onClickListener(viewHolder.commodityType2,tittle, content.getUrl1());
						viewHolder.commodityType3.setText(String.format("\u25ba %s Micro", tittle));
						onClickListener(viewHolder.commodityType3,tittle, content.getUrl2());
						viewHolder.commodityType4.setVisibility(View.GONE);
					}
				}
				else
				{
					// Any other commodity shows at most two lines: the base contract and an
					// optional Mini.
					viewHolder.commodityType3.setVisibility(View.GONE);
					viewHolder.commodityType4.setVisibility(View.GONE);
					viewHolder.commodityType1.setText("\u25ba "+tittle);
					onClickListener(viewHolder.commodityType1,tittle,content.getUrl());
					// The Mini line is shown only when a second URL exists; otherwise it is
					// hidden.
					if(content.getUrl1()!=null)
					{
						viewHolder.commodityType2.setText("\u25ba "+tittle+ " Mini");
						onClickListener(viewHolder.commodityType2,tittle,content.getUrl1());
					}
					else
					{
						viewHolder.commodityType2.setVisibility(View.GONE);
					}
				}
			}
		}else if(field.equals("Collaterals"))
		{
			Log.d("clicked colleterals", "getView: "+field);
			String[] leaflets_Brouters_list=content.getLeafletsAndBrouters();
			// Entry 0 is the leaflet and entry 1 the brochure. For example, two URLs give a
			// Leaflet line and a Brochure line, and any further entries are ignored.
			if(leaflets_Brouters_list.length>1)
			{
				viewHolder.commodityType1.setText("\u25ba Leaflet");
				onClickListener(viewHolder.commodityType1,tittle,leaflets_Brouters_list[0]);
				viewHolder.commodityType2.setText("\u25ba Brochure");
				onClickListener(viewHolder.commodityType2,tittle,leaflets_Brouters_list[1]);
				viewHolder.commodityType3.setVisibility(View.GONE);
				viewHolder.commodityType4.setVisibility(View.GONE);
			}else if(leaflets_Brouters_list.length==1){
				// For Zinc, the single document is labelled Brochure; for any other title it is
				// labelled Leaflet.
				if(tittle.equals("Zinc"))
				{
					viewHolder.commodityType1.setText("\u25ba Brochure");
					onClickListener(viewHolder.commodityType1,tittle,leaflets_Brouters_list[0]);
					viewHolder.commodityType2.setVisibility(View.GONE);
					viewHolder.commodityType3.setVisibility(View.GONE);
					viewHolder.commodityType4.setVisibility(View.GONE);
				}else
				{
					viewHolder.commodityType1.setText("\u25ba Leaflet");
					onClickListener(viewHolder.commodityType1,tittle, leaflets_Brouters_list[0]);
					viewHolder.commodityType2.setVisibility(View.GONE);
					viewHolder.commodityType3.setVisibility(View.GONE);
					viewHolder.commodityType4.setVisibility(View.GONE);
				}
			}else
			{
				// With no documents, the whole row is empty.
				viewHolder.commodityType1.setVisibility(View.GONE);
				viewHolder.commodityType2.setVisibility(View.GONE);
				viewHolder.commodityType3.setVisibility(View.GONE);
				viewHolder.commodityType4.setVisibility(View.GONE);
			}
		}
		return rowView;
	}
	/**
	 * Works like the listener in the expandable adapter, using the same argument keys and
	 * container. In addition, it hides both lists right after committing the transaction.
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
				listView.setVisibility(View.GONE);
				collateralsList.setVisibility(View.GONE);
			}
		});
	}

}
