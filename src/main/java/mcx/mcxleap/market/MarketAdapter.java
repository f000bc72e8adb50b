/*
 * Binds a list of market models to list rows. Each row shows the symbol, change, location, unit,
 * date and today's spot price from the model's getters, and rows the list passes back are reused.
 */
package mcx.mcxleap.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mcx.mcxleap.R;

public class MarketAdapter  extends BaseAdapter{

    Context context;
    ArrayList<MarketModel> data;
    /**
     * Set in getView each time a new row has to be inflated. Nothing else reads it.
     */
    LayoutInflater infalter;

    public MarketAdapter(Context context, ArrayList<MarketModel> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change if items are reordered or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final MarketModel model=data.get(position);

        View row=view;

        // A recycled row already holds the layout, so only a null view needs inflating. Passing
        // false for attachToRoot lets the list view add the row itself.
        if(row==null){
            infalter=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row=infalter.inflate(R.layout.market_header,viewGroup,false);
        }
        TextView symbolText=(TextView)row.findViewById(R.id.market_symbol);
        TextView changeText=(TextView)row.findViewById(R.id.market_change);
        TextView locationText=(TextView)row.findViewById(R.id.market_location);
        TextView unitText=(TextView)row.findViewById(R.id.market_unit);
        TextView dateText=(TextView)row.findViewById(R.id.market_date);
        TextView spotPriceText=(TextView)row.findViewById(R.id.tsp);

        // Sizes are set again on every bind because a recycled row is refilled here. The
        // one-argument setTextSize uses scaled pixels.
        symbolText.setTextSize(12);
        symbolText.setText(model.getSymbol());
        changeText.setTextSize(12);
        changeText.setText(model.getChange());
        locationText.setTextSize(12);
        locationText.setText(model.getLocation());
        unitText.setTextSize(12);
        unitText.setText(model.getUnit());
        dateText.setTextSize(12);
        dateText.setText(model.getDate());
        spotPriceText.setTextSize(12);
        spotPriceText.setText(model.getTodayspotprice());

        return row;
    }
}
