/*
 * Shows one gallery image full screen, taking its URL from the "imageUrl" argument. onCreateView
 * titles the action bar with a file name guessed from that URL, loads the image with Glide and
 * attaches PhotoViewAttacher to allow pinch zoom and panning. The fragment needs an "imageUrl"
 * argument set before it is shown, and the host must be an AppCompatActivity that has a support
 * action bar.
 */
package mcx.mcxleap.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import mcx.mcxleap.R;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A simple {@link Fragment} subclass.
 */
public class GalleryItemFragment extends Fragment {

    private static final String TAG = "GalleryItemFragment";
    View view;

    ImageView galleryImage;


    public GalleryItemFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // guessFileName works from the URL alone because the content-disposition and MIME type are
        // null. A URL ending in "/photos/stage.jpg" gives the title "stage.jpg".
        String fileName = URLUtil.guessFileName(getArguments().getString("imageUrl"), null, null);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(fileName);

        view = inflater.inflate(R.layout.fragment_gallery_item, container, false);

        galleryImage = (ImageView) view.findViewById(R.id.event_gallery_item);

        Glide.with(getActivity())
                .load(getArguments().getString("imageUrl"))
                .into(galleryImage);

        // The attacher is not kept in a field. It registers itself on the ImageView to handle zoom
        // and pan gestures.
        new PhotoViewAttacher(galleryImage);

        Log.d(TAG, "onCreateView: "+getArguments().getString("imageUrl"));

        return view;
    }


}
