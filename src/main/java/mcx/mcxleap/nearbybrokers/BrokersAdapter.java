/*
 * Adapts a list of broker models to list rows showing name, email, address and contact, reusing
 * rows the list passes back.
 */
package mcx.mcxleap.nearbybrokers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import mcx.mcxleap.R;

public class BrokersAdapter extends BaseAdapter {


    Activity activity;
    ArrayList<BrokersModel> brokersList;
    LayoutInflater inflater;

    public BrokersAdapter(Activity activity, ArrayList<BrokersModel> brokersList) {
        this.activity = activity;
        this.brokersList = brokersList;
        // The inflater is taken once here, so the activity passed in must be non-null when the
        // adapter is built.
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return brokersList.size();
    }

    @Override
    public Object getItem(int position) {
        return brokersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final BrokersModel model = brokersList.get(position);

        View row = view;

        // Only a null view needs inflating. A reused row already holds the four text views and is
        // simply refilled below.
        if (row == null) {
            row = inflater.inflate(R.layout.brokers_layout, viewGroup, false);
        }

        TextView nametxt = (TextView) row.findViewById(R.id.brokers_name);
        TextView emailtxt = (TextView) row.findViewById(R.id.brokers_email);
        TextView addresstxt = (TextView) row.findViewById(R.id.brokers_address);
        TextView contacttxt = (TextView) row.findViewById(R.id.brokers_contact);

        nametxt.setText(model.getName());
        contacttxt.setText(model.getContact());
        emailtxt.setText(model.getEmail());
        addresstxt.setText(model.getAddress());

        return row;
    }


}
