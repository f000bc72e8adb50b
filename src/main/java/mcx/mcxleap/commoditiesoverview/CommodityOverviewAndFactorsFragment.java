/*
 * Shows one block of commodity text, taking all of it from the fragment's arguments bundle: a
 * heading, a body, an image resource and a background color, and sets the action bar title to the
 * commodity title, a bar, then the heading. Arguments must be set before the view is created, and
 * the host activity must be an AppCompatActivity with a support action bar, because the cast and
 * the title call depend on both.
 */
package mcx.mcxleap.commoditiesoverview;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import mcx.mcxleap.R;

public class CommodityOverviewAndFactorsFragment extends Fragment {

     View view;
     TextView tv_commodityHeading;
     TextView tv_commodityContent;
    ImageView commodityImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.commodity_overview_factors,container,false);
        ConstraintLayout constraintLayout = view.findViewById(R.id.constraint_view);
        tv_commodityHeading = (TextView) view.findViewById(R.id.commodity_heading);
        tv_commodityContent = (TextView) view.findViewById(R.id.commodity_content);
        commodityImage = (ImageView) view.findViewById(R.id.circleImage);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getArguments().getString("tittle")+" | "+getArguments().getString("heading"));

        /**
         * The heading, content, image and color come from the fragment arguments
         */
        tv_commodityHeading.setText(getArguments().getString("heading"));
        // The body gets a leading space, and string concatenation turns a missing content value
        // into the text null after it.
        tv_commodityContent.setText(" "+getArguments().getString("content"));
        commodityImage.setImageResource(getArguments().getInt("image"));
        constraintLayout.setBackgroundColor(getArguments().getInt("color"));

        return view;
    }
}
