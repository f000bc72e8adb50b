/*
 * Backs an expandable list with one group row per Heading and one child row per Content item of
 * that heading. A group row shows the heading text and an arrow that reflects whether the group is
 * open. Child rows take their layout from the group's position: groups 0 and 1 use a two-commodity
 * layout, group 2 a five-commodity layout and group 3 a seven-commodity layout. Each commodity
 * image gets a click listener that opens CommoditiesOverview. The listener passes string resources
 * for that commodity, along with the name shown in the row, as intent extras.
 */
package mcx.mcxleap.home;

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
import java.util.Arrays;

import mcx.mcxleap.R;
import mcx.mcxleap.commoditiesoverview.CommoditiesOverview;
import mcx.mcxleap.commoditiesoverview.WebViewActivity;
import mcx.mcxleap.expandablemodel.Content;
import mcx.mcxleap.expandablemodel.Heading;

class CustomExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Position in this list doubles as the child view type, so headings must sit in the order
     * energy, bullion, base metals, agri for each group to get its matching layout.
     */
    private ArrayList<Heading> headings;
    private LayoutInflater inflater;
    private Context context;

    CustomExpandableListAdapter(Context context, ArrayList<Heading> headings) {
        this.context = context;
        this.headings = headings;
        // The inflater is fetched once and reused for every group and child row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return headings.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Each heading's item list must be non-null, since its size is read directly.
        ArrayList<Content> contentList = headings.get(i).getItems();
        Log.d("size", "getChildrenCount: "+contentList);
        return contentList.size();
    }

    @Override
    public Object getGroup(int i) {
        return headings.get(i);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns a Content that getChildView casts back and reads its string data from.
        return headings.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions, so they stay stable only while the headings list is not
        // reordered or changed.
        return i;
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Heading heading=headings.get(groupPosition);
        // A recycled row is reused as is; a new one is inflated only when the list has none to
        // offer.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.heading_view, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.expand_icon);
        //if group is expanded then change the icon image
        if (isExpanded) {
            icon.setImageResource(R.mipmap.ic_arrow_down);
        } else {
            icon.setImageResource(R.mipmap.ic_arrow_up);
        }
        TextView headingTextView = (TextView) convertView.findViewById(R.id.heading_text);
        // setTextSize(float) uses scaled pixels. The value is applied on every bind, so it
        // overrides whatever the heading layout sets.
        headingTextView.setTextSize(18);
        headingTextView.setText(heading.getHeadings());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView energyBuillonTextView;
        ImageView goldImageView=null;
        ImageView silverImageView=null;
        // The child type equals the group position; for example, any child of group 2 gets type 2
        // and so the base metals layout.
        int childType=getChildType(groupPosition,childPosition);

        Content child=null;
        child=(Content) getChild(groupPosition, childPosition);
        Log.d("adapter", "getChildView: "+childType);
        // The list recycles views only within the same type, so a non-null convertView already has
        // the layout this type needs.
        if (convertView == null) {
            if (childType == 0) {
                convertView = inflater.inflate(R.layout.energy_bullion_view, parent, false);
            } else if (childType==1){
                // Type 1 reuses the energy layout but remains a separate type. Its recycled views
                // therefore never mix with type 0 views, whose images come from the layout itself.
                convertView = inflater.inflate(R.layout.energy_bullion_view, parent, false);
            } else if (childType == 2) {
                convertView = inflater.inflate(R.layout.basemetals_view, parent, false);
            } else if (childType == 3) {
                convertView = inflater.inflate(R.layout.agri_view, parent, false);
            }
        }
        switch (childType){
            case 0:
                energyBuillonTextView=(TextView)convertView.findViewById(R.id.e_b_text1);
                TextView energyBuillonTextView2=(TextView)convertView.findViewById(R.id.e_b_text2);
                // The energy item's data must hold at least two names: index 0 for crude oil and
                // index 1 for natural gas.
                String[] emName=child.getData();
                energyBuillonTextView.setText(emName[0]);
                energyBuillonTextView2.setText(emName[1]);
                ImageView crudeoilImageView=(ImageView) convertView.findViewById(R.id.image1);
                ImageView naturalgasImageView=(ImageView) convertView.findViewById(R.id.image2);
                // Crude oil has only a mini variant, so the second and third variant slots are
                // null and reach the overview screen as null extras.
                OnClickSampleListener(crudeoilImageView,context.getResources().getString(R.string.crude_oil),context.getResources().getString(R.string.crude_oil_mini)
                ,null,null,context.getResources().getString(R.string.crudeoil_factors),
                        emName[0],context.getResources().getString(R.string.crudeoil_overview));
                // Natural gas has no variants at all, so all three variant slots are null.
                OnClickSampleListener(naturalgasImageView,context.getResources().getString(R.string.natural_gas),null,null,null,
                        context.getResources().getString(R.string.naturalgas_factors),emName[1],context.getResources().getString(R.string.naturalgas_overview));
                break;
            case 1:
                energyBuillonTextView=(TextView)convertView.findViewById(R.id.e_b_text1);
                energyBuillonTextView2=(TextView)convertView.findViewById(R.id.e_b_text2);
                goldImageView=(ImageView)convertView.findViewById(R.id.image1);
                // Both images are set on every bind, because the shared layout's default images
                // belong to the energy row.
                goldImageView.setImageResource(R.mipmap.ic_gold);
                silverImageView=(ImageView)convertView.findViewById(R.id.image2);
                silverImageView.setImageResource(R.mipmap.ic_silver);
                String[] ebName=child.getData();
                energyBuillonTextView.setText(ebName[0]);
                energyBuillonTextView2.setText(ebName[1]);
                // Gold and silver each pass three variant strings, filling every variant slot of
                // the overview intent.
                OnClickSampleListener(goldImageView,context.getResources().getString(R.string.gold),
                        context.getResources().getString(R.string.gold_mini),
                        context.getResources().getString(R.string.gold_guinea),
                        context.getResources().getString(R.string.gold_petal),context.getResources().getString(R.string.gold_factors),
                        ebName[0],context.getResources().getString(R.string.gold_overview));
                OnClickSampleListener(silverImageView,context.getResources().getString(R.string.silver),
                        context.getResources().getString(R.string.silver_mini),
                        context.getResources().getString(R.string.silver_micro),
                        context.getResources().getString(R.string.silver_1000),context.getResources().getString(R.string.silver_factors),
                        ebName[1],context.getResources().getString(R.string.silver_overview));
                break;
            case 2:
                TextView basemetalsTextView1=(TextView)convertView.findViewById(R.id.basemetals_text1);
                TextView basemetalsTextView2=(TextView)convertView.findViewById(R.id.basemetals_text2);
                TextView basemetalsTextView3=(TextView)convertView.findViewById(R.id.basemetals_text3);
                TextView basemetalsTextView4=(TextView)convertView.findViewById(R.id.basemetals_text4);
                TextView basemetalsTextView5=(TextView)convertView.findViewById(R.id.basemetals_text5);
                // Base metals data must hold five names, matched by index to the images: 0
                // aluminium, 1 copper, 2 lead, 3 nickel, 4 zinc.
                String bsName[]=child.getData();
                Log.d("expandable ba adapter", "getChildView: "+ Arrays.toString(bsName));
                basemetalsTextView1.setText(bsName[0]);
                basemetalsTextView2.setText(bsName[1]);
                basemetalsTextView3.setText(bsName[2]);
                basemetalsTextView4.setText(bsName[3]);
                basemetalsTextView5.setText(bsName[4]);
                ImageView aluminiumImageView=(ImageView)convertView.findViewById(R.id.basemetals_image1);
                ImageView copperImageView=(ImageView)convertView.findViewById(R.id.basemetals_image2);
                ImageView leadImageView=(ImageView)convertView.findViewById(R.id.basemetals_image3);
                ImageView nickelImageView=(ImageView)convertView.findViewById(R.id.basemetals_image4);
                ImageView zincImageView=(ImageView)convertView.findViewById(R.id.basemetals_image5);
                // Each base metal passes only a mini variant; the remaining two variant slots are
                // null.
                OnClickSampleListener(aluminiumImageView,context.getResources().getString(R.string.aluminium),
                        context.getResources().getString(R.string.aluminium_mini),
                        null,null,
                        context.getResources().getString(R.string.aluminum_factors),
                        bsName[0],context.getResources().getString(R.string.aluminium_overview));
                OnClickSampleListener(copperImageView,context.getResources().getString(R.string.copper),
                        context.getResources().getString(R.string.copper_mini),
                        null,null,
                        context.getResources().getString(R.string.copper_factors),
                        bsName[1],
                        context.getResources().getString(R.string.copper_overview));
                OnClickSampleListener(leadImageView,context.getResources().getString(R.string.lead),
                        context.getResources().getString(R.string.lead_mini),null,
                        null,
                        context.getResources().getString(R.string.lead_factors),
                        bsName[2],context.getResources().getString(R.string.lead_overview));
                OnClickSampleListener(nickelImageView,context.getResources().getString(R.string.nickel),
                        context.getResources().getString(R.string.nickel_mini),
                        null,null,
                        context.getResources().getString(R.string.nickel_factors),bsName[3],
                        context.getResources().getString(R.string.nickel_overview));
                OnClickSampleListener(zincImageView,context.getResources().getString(R.string.zinc),
                        context.getResources().getString(R.string.zinc_mini),
                        null,null,
                        context.getResources().getString(R.string.zinc_factors),
                        bsName[4],context.getResources().getString(R.string.zinc_overview));

                break;
            case 3:
                TextView agriTextView1=(TextView)convertView.findViewById(R.id.agri_text1);
                TextView agriTextView2=(TextView)convertView.findViewById(R.id.agri_text2);
                TextView agriTextView3=(TextView)convertView.findViewById(R.id.agri_text3);
                TextView agriTextView4=(TextView)convertView.findViewById(R.id.agri_text4);
                TextView agriTextView5=(TextView)convertView.findViewById(R.id.agri_text5);
                TextView agriTextView6=(TextView)convertView.findViewById(R.id.agri_text6);
                TextView agriTextView7=(TextView)convertView.findViewById(R.id.agri_text7);
                // Agri data must hold seven names, and the index of each name picks the image
                // whose listener receives it; for example, agriName[4] goes with the crude palm
                // oil image.
                String[] agriName=child.getData();
                Log.d("expandable agri adapter", "getChildView: "+ Arrays.toString(agriName));
                agriTextView1.setText(agriName[0]);
                agriTextView2.setText(agriName[1]);
                agriTextView3.setText(agriName[2]);
                agriTextView4.setText(agriName[3]);
                agriTextView5.setText(agriName[4]);
                agriTextView6.setText(agriName[5]);
                agriTextView7.setText(agriName[6]);
                ImageView blackpeppeImageView=(ImageView)convertView.findViewById(R.id.tv_blackpepper);
                ImageView cardamomImageView=(ImageView)convertView.findViewById(R.id.tv_cardamom);
                ImageView castorimageview=(ImageView)convertView.findViewById(R.id.tv_castorseed);
                ImageView cottonImageView=(ImageView)convertView.findViewById(R.id.tv_cotton);
                ImageView crudePalmOilImageView=(ImageView)convertView.findViewById(R.id.agri_image5);
                ImageView menthaOilImageView=(ImageView)convertView.findViewById(R.id.tv_crudepalmoil);
                ImageView rbdPalmoleinImageView=(ImageView)convertView.findViewById(R.id.agri_image7);
                // None of the agri commodities has variants, so every call passes three nulls
                // after the main string.
                OnClickSampleListener(blackpeppeImageView,context.getResources().getString(R.string.black_pepper),
                        null,null,null,context.getResources().getString(R.string.blackpepper_factors),
                        agriName[0],context.getResources().getString(R.string.black_pepper_overview));
                OnClickSampleListener(cardamomImageView,context.getResources().getString(R.string.cardamom),
                        null,null,null,
                        context.getResources().getString(R.string.cardamom_factors),
                        agriName[1],context.getResources().getString(R.string.cardamom_overview));
                OnClickSampleListener(castorimageview,context.getResources().getString(R.string.caster_seed),
                        null,null,null,
                        context.getResources().getString(R.string.casterseed_factors),
                        agriName[2],context.getResources().getString(R.string.casterseed_overview));
                OnClickSampleListener(cottonImageView,context.getResources().getString(R.string.cotton),null,
                        null,null,context.getResources().getString(R.string.cotton_factors),
                        agriName[3],context.getResources().getString(R.string.cotton_overview));
                OnClickSampleListener(crudePalmOilImageView,context.getResources().getString(R.string.crude_palm_oil),
                        null,null,null,context.getResources().getString(R.string.crude_palm_oil_factors),
                        agriName[4],context.getResources().getString(R.string.crude_palm_oil_overview));
                OnClickSampleListener(menthaOilImageView,context.getResources().getString(R.string.mentha_oil),
                        null,null,
                        null,context.getResources().getString(R.string.menthaoil_factors),
                        agriName[5],context.getResources().getString(R.string.mentha_oil_overview));
                OnClickSampleListener(rbdPalmoleinImageView,context.getResources().getString(R.string.rbd_palmolien),null,
                        null,null,context.getResources().getString(R.string.rbd_palmorien_factors),
                        agriName[6],context.getResources().getString(R.string.rbd_palmolien_overview));
                break;
        }
        // The same view is returned whether it was recycled or newly inflated, with text and
        // listeners refreshed for this position.
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive selection and click events from the list.
        return true;
    }
    private void OnClickListener(ImageView   imageView,final String url,final String title){
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sensexIntent=new Intent(context, WebViewActivity.class);
                sensexIntent.putExtra("tittle",title);
                sensexIntent.putExtra("url",url);
                context.startActivity(sensexIntent);
            }
        });
    }
    /**
     * Attaches to one commodity image the data for its overview screen. The main string, up to
     * three variant strings (null when absent), the factors text, the displayed name and the
     * overview text are captured as final values for the click handler.
     */
    private void OnClickSampleListener(ImageView imageView
            ,final String url
            ,final String url1,final String url2,final String url3
            ,final String factors,final String title,final String oveview
    ){
        Log.d("display gold urls", "OnClickSampleListener: "+url2+" another "+url3);
        // setOnClickListener replaces any listener left from an earlier bind, so a recycled image
        // always opens the commodity it now shows.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built only when the image is clicked, using the values captured
                // when the row was bound.
                Intent overView=new Intent(context, CommoditiesOverview.class);
                overView.putExtra("url1",url1);
                overView.putExtra("url2",url2);
                overView.putExtra("url3",url3);
                overView.putExtra("tittle",title);
                overView.putExtra("url",url);
                overView.putExtra("overview",oveview);
                // The receiving activity must read these exact keys, including the spellings
                // "tittle" and "comodity factors".
                overView.putExtra("comodity factors",factors);
                context.startActivity(overView);
            }
        });
    }
    @Override
    public int getChildTypeCount() {
        // Four types match the four child layouts, so getChildType must stay in the range 0 to 3.
        return 4;
    }
    @Override
    public int getChildType( int groupPosition,int childPosition) {
        // The group position is used directly as the type, which limits the adapter to four
        // groups.
        return groupPosition;
    }
}
