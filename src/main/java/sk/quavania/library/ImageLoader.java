/*
 * Loads images for the library's ImageView. loadImage records which URL the view now waits for,
 * then downloads and decodes it on one of two pool threads and scales it with the given
 * ImageAdjustment. The result is posted to the main thread, which sets it only if that URL is
 * still the view's latest request; a result for an older URL is dropped. getInstance returns one
 * shared instance and does not use its context.
 */
package sk.quavania.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sk.quavania.library.ui.widget.ImageView;

/**
 * Fetches images off the main thread, sizes them with an ImageAdjustment and sets them on the
 * view on the main thread. One instance per process.
 */
public class ImageLoader {

    /**
     * Created lazily inside the synchronized getInstance, so two threads cannot each create one.
     */
    private static ImageLoader instance;

    /**
     * Two threads, so at most two downloads run at once; further calls wait in the executor's
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // The URL each view waits for, so a slower earlier load does not overwrite a later one.
    private final WeakHashMap<ImageView, String> pendingUrls = new WeakHashMap<>();

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance(Context context) {

        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;

    }

    public void loadImage(final String url, final ImageView view, final ImageAdjustment adjustment) {

        pendingUrls.put(view, url);

        executor.execute(new Runnable() {
            @Override
            public void run() {

                Bitmap bitmap = null;

                try {
                    // An IOException from download, including the not-an-image case, leaves bitmap
                    // null, so the view is cleared on the main thread.
                    bitmap = adjustment.adjust(download(url), view);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Example: loadImage(a), then loadImage(b) on one view; if a finishes
                        // last, the map holds b, so a's bitmap is dropped and b's stays.
                        if (url.equals(pendingUrls.get(view))) {
                            // Removed once handled, so the map holds only loads still in flight.
                            pendingUrls.remove(view);
                            // A failed load leaves no drawable, so a later call loads it again.
                            if (result != null) {
                                view.setImageBitmap(result);
                            } else {
                                view.setImageDrawable(null);
                            }
                        }
                    }
                });

            }
        });

    }

    /**
     * Opens the connection and decodes the body; disconnect runs in finally on success and on
     * failure. HttpURLConnection.getInputStream throws IOException for error statuses, so those
     * fail here as well.
     */
    private static Bitmap download(String url) throws IOException {

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

        try {
            InputStream is = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // decodeStream returns null for data it cannot decode; turning that into IOException
            // lets loadImage's single catch handle both cases.
            if (bitmap == null) {
                throw new IOException("Not an image: " + url);
            }
            return bitmap;
        } finally {
            conn.disconnect();
        }

    }

    /**
     * Scales a bitmap to the view's boundingBy, boundingWidth and boundingHeight, keeping its
     * aspect ratio. none (or no bounding at all) keeps the bitmap as it is.
     */
    public static class ImageAdjustment {

        public ImageAdjustment() {
        }

        /**
         * One factor scales both sides, which keeps the aspect ratio. Example: a 400x200 bitmap
         * with 100x100 bounds gives 100x50 for width and fit (scale 0.25), and 200x100 for height
         * and fitShortSide (scale 0.5, since the height is the shorter side).
         */
        public Bitmap adjust(Bitmap bitmap, ImageView view) {

            ImageView.BoundingBy boundingBy = view.getBoundingBy();

            if (boundingBy == null || boundingBy == ImageView.BoundingBy.none) {
                return bitmap;
            }

            float widthScale = view.getBoundingWidth() / (float) bitmap.getWidth();
            float heightScale = view.getBoundingHeight() / (float) bitmap.getHeight();
            float scale;

            switch (boundingBy) {
                case width:
                    scale = widthScale;
                    break;
                case height:
                    scale = heightScale;
                    break;
                case fit:
                    scale = Math.min(widthScale, heightScale);
                    break;
                default:
                    // fitShortSide: the shorter side of the bitmap fills its bound.
                    scale = bitmap.getWidth() < bitmap.getHeight() ? widthScale : heightScale;
                    break;
            }

            // A bound of zero or less gives a scale of zero or less; the bitmap is then returned
            // unscaled rather than creating an empty one.
            if (scale <= 0) {
                return bitmap;
            }

            // The minimum of 1 keeps createScaledBitmap from getting a zero size: a 3-pixel side
            // at scale 0.1 rounds to 0 and becomes 1.
            int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
            int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
            return Bitmap.createScaledBitmap(bitmap, width, height, true);

        }

    }

}
