/*
 * Supplies the rows of the training list, each showing topic, speaker, date, place and fees, plus
 * a register button that opens the training's link in a WebViewFragment. It holds two lists:
 * trainingList is what is displayed and is the caller's own list object, while trainingFilterList
 * is a copy taken once in the constructor as the full set. filter clears trainingList and refills
 * it from the copy, and getCount, getItem and getView all read trainingList, so they follow the
 * filter after notifyDataSetChanged.
 */
package mcx.mcxleap.training;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import mcx.mcxleap.R;
import mcx.mcxleap.commoditiesoverview.WebViewFragment;

public class TrainingAdapter extends BaseAdapter {
    FragmentActivity activity;
    LayoutInflater inflater;
    ArrayList<TrainingModel> trainingList;
    /**
     * Copied once in the constructor; later additions to the caller's list are not in it, so a
     * filter pass drops them.
     */
    ArrayList<TrainingModel> trainingFilterList = null;
    private String trainingLink = null;


    public TrainingAdapter(FragmentActivity activity, ArrayList<TrainingModel> trainingList) {
        this.activity = activity;
        // The same list object the caller passed in, so filter also clears and refills the
        // caller's list.
        this.trainingList = trainingList;
        trainingFilterList = new ArrayList<TrainingModel>();
        this.trainingFilterList.addAll(trainingList);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return trainingList.size();
    }

    @Override
    public Object getItem(int position) {
        return trainingList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes for the same item after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TrainingModel tm = trainingList.get(position);
        View view = convertView;
        // A recycled convertView is reused, but its child views are looked up again on every call.
        if (view == null) {
            //  inflating layout
            view = inflater.inflate(R.layout.training_layout, parent, false);
        }

        //defining views
        TextView training_type = view.findViewById(R.id.training_topic);
        TextView speaker = view.findViewById(R.id.training_speaker);
        TextView date = view.findViewById(R.id.training_date);
        TextView place = view.findViewById(R.id.training_place);
        TextView tv_price = view.findViewById(R.id.training_fees);
        ImageView registerNow = view.findViewById(R.id.button_register_now);

        if(!tm.getTrainingLink().equals("") & !tm.getTrainingLink().contains("http")){
            String url = "https://"+tm.getTrainingLink();
            onClickListener(registerNow, url);
        }else{
            onClickListener(registerNow, tm.getTrainingLink());
        }

        //setting-value-to-views
        training_type.setText(tm.getTopic());
        speaker.setText(tm.getSpeaker());
        date.setText(tm.getDate());
        place.setText(tm.getPlace());

        DecimalFormat.getCurrencyInstance(new Locale("en","in"));
        // The fees text is shown exactly as the model holds it.
        tv_price.setText(tm.getFees());
        tv_price.setTextColor(activity.getResources().getColor(R.color.white));
        tv_price.setTextSize(17);


        return view;
    }

    /**
     * The listener is replaced each time getView binds a row, so a recycled view always opens the
     * link of the row it now shows.
     */
    private void onClickListener(ImageView img, String trainingLink){
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parameter shadows the field of the same name; the captured parameter is what
                // the click uses.
                if(!trainingLink.equals("")){
                    Fragment webViewFragment = new WebViewFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("tittle", "Register");
                    bundle.putString("url", trainingLink);
                    webViewFragment.setArguments(bundle);
                    // replace is committed without adding to the back stack.
                    activity.getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.top_enter, R.anim.bottom_out)
                            .replace(R.id.content_layout, webViewFragment, "WebView Fragment")
                            .commit();
                }else {
                    Toast.makeText(activity, "No Registration Link for this Training.", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
    /**
     * An item is kept when the query is a substring of its place or its date, compared in lower
     * case under the default locale: "mum" keeps a place "Mumbai". An empty query restores the
     * full set.
     */
    void filter(String place) {
        String query = place.toLowerCase(Locale.getDefault());
        trainingList.clear();
        if (query.length() == 0) {
            trainingList.addAll(trainingFilterList);
        } else {
            for (TrainingModel tm : trainingFilterList) {
                if (tm.getPlace().toLowerCase(Locale.getDefault()).contains(query) || tm.getDate().toLowerCase(Locale.getDefault()).contains(query)) {
                    trainingList.add(tm);
                }
            }
        }

        // Without this call the ListView would keep showing the old rows.
        notifyDataSetChanged();
    }

}
