/*
 * Puts an image into an ImageView, either at once from BitmapCache or later from the network. On a
 * cache hit the decoded file is shown straight away. Otherwise the default resource is shown, and
 * an HttpConnection fetch is started whose Handler scales or crops the result, shows it and writes
 * it to the cache under the URL. The returned connection lets the caller cancel; it is null when
 * no fetch was started. BitmapCache.setContext must have been called first, because each cache
 * lookup reads the context's cache directory.
 */
package com.soltalix.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.soltalix.http.HttpConnection;
import com.soltalix.mcds.R;

import roboguice.util.Ln;

/**
 * This class loads images asynchronously and caches them.
 */
public class AsyncImageLoader {
    private static final String TAG = "AsyncImageLoader";

    /**
     * Synchronously fetch the drawable from cache or
     * asynchronously fetch it from network.
     *
     * @param imageView
     * @param imageURL - file cache key & url
     */
    public static HttpConnection load(
        final ImageView imageView, final String imageURL)
    {
        // A width and height of zero mean no resizing, so the image keeps its downloaded size.
        return load(imageView, imageURL, R.drawable.background, 0, 0);
    }

    public static HttpConnection load(
        final ImageView imageView, final String imageURL,
        final int width, final int height)
    {
        return load(imageView, imageURL, R.drawable.background, width, height);
    }

    /**
     * A width or height of zero leaves that side free. The Handler is built on the calling thread,
     * so that thread needs a Looper.
     */
    public static HttpConnection load(
         final  ImageView imageView, final String imageURL,
         final int defaultImageResId, final int width, final int height)
    {
        Bitmap bitmap = null;

        String key = imageURL;
        if(null != imageURL) {
            // only look in the cache if there is an imageUrl
            bitmap = BitmapCache.fromCache(key);
        }

        if(null != bitmap) {
            imageView.setImageBitmap(bitmap);
        } else {
            // show the default image
            imageView.setImageResource(defaultImageResId);

            // With a null URL only the default image is shown and null is returned.
            if(null != imageURL) {
                final String cacheKey = key;

                // if there is an imageURL
                // fetch the image from network
                Handler imageLoadHandler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        switch(message.what) {
                            // load failed
                            case HttpConnection.DID_ERROR: {
                                Exception e = (Exception) message.obj;
                                if(null != e) {
                                    e.printStackTrace();
                                }
                                break;
                            }

                            // load succeeded
                            case HttpConnection.DID_SUCCEED: {
                                String url = message.getData().getString("url");
                                // Only a response for this call's URL is applied; a message with
                                // no "url" entry would throw here.
                                if(url.equals(imageURL)) {
                                    Bitmap bitmap = (Bitmap) message.obj;
                                    final int scaledHeight;
                                    final int scaledWidth;

                                    int h = bitmap.getHeight();
                                    int w = bitmap.getWidth();

                                    if(0 == width && 0 < height) {

                                        // scale width to requested height
                                        scaledHeight = height;
                                        // The product is cast to long so it cannot overflow int.
                                        // Example: a 200x100 bitmap with height 50 gives width
                                        // 200*50/100 = 100.
                                        scaledWidth = (int) ((long) w * height / bitmap.getHeight());

                                    } else if(0 == height && 0 < width) {
                                        scaledWidth = width;
                                        // Only the width is given, so the height keeps the aspect
                                        // ratio.
                                        scaledHeight = (int) ((long) h * width / w);
                                    } else if(0 < height && 0 < width) {
                                        // need to resize the image to fill provided boundries
                                        scaledWidth = width;
                                        // Both are given, so the image is scaled to the width with
                                        // its aspect kept, and any extra height is cropped below.
                                        // Example: 200x100 into 100x40 scales to 100x50, then
                                        // crops to 100x40.
                                        scaledHeight = (int) ((long) h * width / bitmap.getWidth());
                                    } else {
                                        // Neither side is positive, so the original size is kept.
                                        scaledWidth = w;
                                        scaledHeight = h;
                                    }

                                    // A new bitmap is made only when the size actually changes.
                                    if(bitmap.getHeight() != scaledHeight
                                        || bitmap.getWidth() != scaledWidth)
                                    {
                                        // resize to the computed size
                                        bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
                                    }
                                    // The crop keeps the top rows. An image shorter than the
                                    // requested height is left as it is, not padded.
                                    if(0 < height && scaledHeight > height) {
                                        // crop if requested
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, scaledWidth, height);
                                    }

                                    imageView.setImageBitmap(bitmap);
                                    if(null == bitmap) {
                                        Ln.d("bitmap null with keyy=%s", cacheKey);
                                    }
                                    // The scaled and cropped result is what gets cached, so a
                                    // later hit for this URL returns that size whatever size is
                                    // then requested.
                                    BitmapCache.addToCache(cacheKey, bitmap);
                                }

                                break;
                            }
                        }
                    }
                };

                // fetch the image
                HttpConnection httpConnection = new HttpConnection(imageLoadHandler);
                httpConnection.bitmap(imageURL);
                return httpConnection;
            }
        }
        return null;
    }

    /**
     * The connection must not be null, and load returns null on a cache hit or a null URL.
     */
    public static void cancel(HttpConnection connection) {
        connection.cancel();
    }
}
