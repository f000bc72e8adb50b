/*
 * Downloads one bitmap over HTTP on a background thread. On the main thread it puts the bitmap, or
 * a camera placeholder on failure, into an ImageView held only through a weak reference. It then
 * reports success or failure to an optional listener. A caller runs execute with a URL;
 * doInBackground hands that URL to downloadImage, which returns null on any failure.
 */
package mcx.mcxleap.events;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageLoader extends AsyncTask<String, Void, Bitmap> {

    private Listener mlistener;

    public interface Listener {

        void onImageLoaded(Bitmap bitmap);
        void onError();
    }

    /**
     * The weak reference means a pending download does not keep the view, or the screen that holds
     * it, alive. If the view has been collected by the time the download ends, no image is set,
     * but the listener is still notified.
     */
    WeakReference<ImageView> imageViewReference;

    public ImageLoader(ImageView imageView, Listener listener) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        mlistener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // execute must receive at least one URL; only the first is used and any others are
        // ignored.
        return downloadImage(strings[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        super.onPostExecute(bitmap);
        if (imageViewReference != null) {

            ImageView imageView = imageViewReference.get();
            if (imageView != null) {

                // A null bitmap means the response was not 200, an exception was caught, or the
                // stream could not be decoded.
                if(bitmap != null) {
                    imageView.setImageBitmap(bitmap);

                } else {
                    Drawable placeholder = imageView.getContext().getResources().getDrawable(android.R.drawable.ic_menu_camera);
                    imageView.setImageDrawable(placeholder);
                }
            }
        }
        // The listener runs after the view has been updated, and it is called even when the view
        // is gone.
        if (mlistener != null) {
            if (bitmap != null) mlistener.onImageLoaded(bitmap);
            else mlistener.onError();
        }
    }

    private Bitmap downloadImage(String urlString) {

        URL url;
        HttpURLConnection con = null;
        Bitmap bitmap = null;
        try {
            url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            // Only a 200 response is decoded. Any other status, such as 404, leaves the bitmap
            // null without reading the body.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                bitmap = BitmapFactory.decodeStream(con.getInputStream());
            }
        } catch (MalformedURLException e) {

            Log.d("Imageloader", "downloadImage: Error doenloadng image from "+urlString);
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } finally {

            // disconnect runs on every path, success or exception, because it is in the finally
            // block.
            if (con != null) {
                con.disconnect();
            }
        }

        return bitmap;
    }

}
