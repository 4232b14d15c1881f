/*
 * Fetches a bitmap per URL on a thread of its own, caches it by URL and hands it to the main
 * thread for display. A later call for a cached URL sets the image at once, without any thread.
 */
package com.bribevia.weatherforecast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads an image from its URL on a worker thread and sets it on the ImageView on the main thread.
 * Loaded images are kept in memory by URL.
 */
public class ImageLoader
{
    /**
     * Synchronized because worker threads put into it while the main thread reads from it.
     */
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    private Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context)
    {
    }

    public void DisplayImage(final String url, final ImageView imageView)
    {
        Bitmap cached = cache.get(url);
        if (cached != null)
        {
            imageView.setImageBitmap(cached);
            return;
        }
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // A stream that does not decode gives null: nothing is cached or shown, and a
                    // later call tries the download again.
                    if (bitmap != null)
                    {
                        cache.put(url, bitmap);
                        // The view is changed only on the main thread, through the handler bound
                        // to the main looper.
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    // A failed download is only printed; the view keeps whatever it showed.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
