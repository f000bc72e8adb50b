/*
 * Shows one event's photo gallery. The image URL list, topic, date and place come from the
 * fragment arguments; the three text values go straight into their views. When the list is
 * non-empty, a grid is filled through the inner adapter, which holds a reference to the same list,
 * so a grid position always indexes the same URL in the click handler. Tapping a cell swaps in
 * GalleryItemFragment with that URL. Each cell loads its image with Glide when connected and falls
 * back to a camera icon offline.
 */
package mcx.mcxleap.events.myevents;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import mcx.mcxleap.Connection;
import mcx.mcxleap.R;
import mcx.mcxleap.events.GalleryItemFragment;

public class AllGalleryDetailView extends Fragment {

    private final static String TAG = "AllGalleryDetailView";
    private View view;
    private GridView allGalleryItemsGrid;
    private TextView tv_topic, tv_date, tv_place;
    private ArrayList<String> galleryList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_all_gallery_detail_view, container, false);
        allGalleryItemsGrid = (GridView) view.findViewById(R.id.allgalleryitemsList);
        tv_topic = (TextView) view.findViewById(R.id.gallery_eventname);
        tv_date = (TextView) view.findViewById(R.id.gallery_date);
        tv_place = (TextView) view.findViewById(R.id.gallery_place);

        // Arguments must be set before the view is created. A missing "galleryList" key yields
        // null, which the size check below treats as empty.
        galleryList = getArguments().getStringArrayList("galleryList");
        tv_topic.setText(getArguments().getString("topic"));
        tv_date.setText(getArguments().getString("date"));
        tv_place.setText(getArguments().getString("place"));

        // A null or empty list leaves the grid with no adapter and no click listener, so only the
        // header texts appear.
        int size = galleryList != null ? galleryList.size() : 0;
        if (size > 0) {
            Log.d(TAG, "onCreateView: " + galleryList);
            GalleryAdapter galleryAdapter = new GalleryAdapter();
            allGalleryItemsGrid.setAdapter(galleryAdapter);
            // A tapped image opens full size under this screen's tag, so Back returns to the gallery list.
            allGalleryItemsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imageUrl", galleryList.get(position));
                    Fragment fragment = new GalleryItemFragment();
                    fragment.setArguments(bundle);
                    // replace() targets getId(), this fragment's own container, so the full-size
                    // image takes over exactly the area the gallery occupied.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(getId(), fragment, "AllGalleryDetailView").commit();
                }
            });
        }

        return view;
    }

    /**
     * Only built when the list has at least one entry, so getCount never sees a null list.
     */
    private class GalleryAdapter extends BaseAdapter {
        ArrayList<String> urls;

        GalleryAdapter() {
            this.urls = galleryList;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return urls.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View v = convertView;
            // New cells are inflated and their child views cached in a holder stored as the tag.
            // Recycled cells reuse that holder, so findViewById runs once per inflated cell.
            if (convertView == null) {
                holder = new ViewHolder();
                v = getActivity().getLayoutInflater().inflate(R.layout.event_galllery_list_item, parent, false);
                holder.imageIcon = (ImageView) v.findViewById(R.id.event_igallery_image_item);
                holder.fileName = (TextView) v.findViewById(R.id.filename);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Resets the icon first so a recycled cell does not keep showing the previous row's
            // image while the new load runs.
            holder.imageIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_menu_camera));
            ImageView imageView = new ImageView(getActivity());
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(android.R.drawable.ic_menu_camera)
                    .error(R.drawable.error)
                    .priority(Priority.HIGH);
            // The file name is only shown when connected.
            if (Connection.isConnected()) {
                // Loads the remote URL as a bitmap, center-cropped, with the camera icon as
                // placeholder and the error drawable if loading fails.
                Glide.with(getActivity())
                        .asBitmap()
                        .apply(options)
                        .load(urls.get(position))
                        .into(holder.imageIcon);
                // With no content disposition or MIME type, the name is taken from the URL path,
                // e.g. ".../photos/stage.jpg" shows "stage.jpg".
                holder.fileName.setText(URLUtil.guessFileName(urls.get(position), null, null));
            } else {
                Glide.with(getActivity())
                        .asBitmap()
                        .apply(options)
                        .load(android.R.drawable.ic_menu_camera)
                        .thumbnail(0.5f)
                        .into(holder.imageIcon);
                holder.fileName.setText("");
                // Runs on every offline bind, so scrolling the grid while offline raises one toast
                // per cell shown.
                Toast.makeText(getActivity(), "Check your Internet Connection.", Toast.LENGTH_SHORT).show();
            }
            // setBackground only exists from API 16 (Jelly Bean); older devices get no border.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.imageIcon.setBackground(getActivity().getResources().getDrawable(R.drawable.events_search_border));
            }
            return v;
        }
    }

    /**
     * Caches one cell's image and file-name views so recycled cells skip the lookups.
     */
    class ViewHolder {
        ImageView imageIcon;
        TextView fileName;
    }
}
