package com.dalmerel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmerel.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Supplies a placeholder URLDrawable for each img tag at once and fills it in later from a
 * background task that reads the file cache first and the network second.
 */
public class URLImageParser implements Html.ImageGetter {
    Context context;
    View container;
    int imageScale;
    FileCache fc;
    MemoryCache memoryCache = new MemoryCache();
    public File imageFile;
    public Bitmap bitmap;
    private final String BASEURL = "http://mediahost.example";
    private boolean isAnswerText;


    /**
     * Construct the URLImageParser which will execute AsyncTask and refresh the
     * container
     */
    public URLImageParser(View t, Context c, int scale) {
        this.context = c;
        this.container = t;
        this.imageScale = scale;
        fc = new FileCache(c);
    }

    /**
     * Sets only isAnswerText; with true, getDrawable hands back a transparent drawable and never
     * starts a task.
     */
    public URLImageParser(boolean isAnswerText){
        this.isAnswerText = isAnswerText;
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();
        // Answer text shows no images, so nothing is downloaded for it.
        if(isAnswerText) return new ColorDrawable(Color.TRANSPARENT);
        // get the actual source
        ImageGetterAsyncTask asyncTask = new ImageGetterAsyncTask(
                urlDrawable);

        // THREAD_POOL_EXECUTOR lets the images of one text load side by side instead of one after
        // another on the default serial executor.
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, source);

        // return reference to URLDrawable which will asynchronously load the
        // image specified in the src tag
        return urlDrawable;
    }

    /**
     * Background process to get the image specified in the imagepath and set to
     * URLDrawable object
     *
     */
    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            // Only the first source is used; one task serves exactly one img tag.
            String source = params[0];

            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // set the correct bound according to the result from HTTP call
            if (result != null) {
                urlDrawable.setBounds(0, 0, 0 + result.getMinimumWidth(), 0
                        + result.getMinimumHeight());

                // change the reference of the current drawable to the result
                // from the HTTP call
                urlDrawable.drawable = result;

                // redraw the image by invalidating the container
                URLImageParser.this.container.postInvalidate();

                // re-calculate the height of the container to make sure that
                // the text is always visible
                ((TextView) container).setHeight((container.getHeight()
                        + result.getIntrinsicHeight()));
                container.postInvalidate();
            }
        }

        /***
         * Get the Drawable from URL
         */
        public Drawable fetchDrawable(String urlString) {
            try {

                // A source that does not already hold BASEURL is treated as a path under it, e.g.
                // "/img/a.png" becomes BASEURL + "/img/a.png".
                if (!urlString.contains(BASEURL)) {
                    urlString = BASEURL + urlString;
                }

                Bitmap image = fetch(urlString);

                Drawable drawable = new BitmapDrawable(image);
                drawable.setLevel(1);
                drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0
                        + drawable.getIntrinsicHeight());

                return drawable;
            } catch (Exception e) {

                return null;
            }
        }

        private Bitmap fetch(String urlString) throws MalformedURLException,
                IOException {

            // Local to this task: the parser's tasks for the images of one text run at the same time.
            File imageFile = fc.getFile(urlString);

            // from file cache
            Bitmap bitmap = null;

            // A cached file that fails to decode falls through to the network and is overwritten.
            if (imageFile.exists()) {
                bitmap = decodeFile(imageFile);
            }

            if (bitmap != null) {
                return bitmap;
            }
            // from web

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // With no active network the task returns null after the toast, so the image stays
            // blank.
            if (connectivityManager.getActiveNetworkInfo() == null) {
                // A toast needs a looper: show it from the main thread, not from this task's.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                context.getApplicationContext(),
                                "Network not available",
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else if (connectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED
                    || connectivityManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTING
                    || mWifi.isConnected()) {
                HttpGet httpRequest = new HttpGet(urlString);
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpRequest);
                if (response != null) {
                    InputStream in = response.getEntity().getContent();

                    // The response is written to the cache file before decoding, so a download and
                    // a later cache hit decode the same bytes from disk.
                    OutputStream os = new FileOutputStream(imageFile);
                    CopyStream(in, os);
                    os.close();
                    bitmap = decodeFile(imageFile);
                    memoryCache.put(urlString, bitmap);
                    return bitmap;
                }
            }
            return null;

        }
    }

    // decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f) {
        try {
            // decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            o.inTempStorage = new byte[16 * 1024];
            o.inPurgeable = true;
            o.inInputShareable = false;
            // With inJustDecodeBounds set, this call fills outWidth and outHeight and returns no
            // bitmap.
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);


            // Halving starts from half the stored size, with scale starting at imageScale.
            // Example: 1600x1200, required 100, imageScale 1: 800x600 goes to 400x300 (scale 2),
            // then 200x150 (scale 4), then stops since 150/2 < 100.
            int width_tmp = o.outWidth / 2;
            int height_tmp = o.outHeight / 2;

            int image_size_required = (int) context.getResources().getDimension(
                    R.dimen.question_img_size);
            int scale = imageScale;


            while (true) {
                if (width_tmp / 2 < image_size_required
                        || height_tmp / 2 < image_size_required)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            o.inJustDecodeBounds = false;
            o.inScaled = true;

            // Integer division by pixel count; for the 1600x1200 example, 4 / 4 gives inSampleSize
            // 1, and BitmapFactory treats anything below 1 as 1.
            if (o.outWidth * o.outHeight > 40000) {
                o.inSampleSize = scale / 4;
            } else if (o.outWidth * o.outHeight > 10000
                    && o.outWidth * o.outHeight <= 40000) {
                o.inSampleSize = scale / 3;
            } else {
                o.inSampleSize = scale / 2;
            }

            // A fresh stream is needed because the bounds pass already consumed the first one.
            InputStream fis = new FileInputStream(f);
            return BitmapFactory.decodeStream(fis, null, o);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies in 1 KiB chunks until read returns -1; an exception just ends the copy without a
     * report, and neither stream is closed here.
     */
    public void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws nothing until onPostExecute sets drawable, then delegates every draw to it.
     */
    public class URLDrawable extends BitmapDrawable {
        // the drawable that you need to set, you could set the initial drawing
        // with the loading image if you need to
        protected Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            // override the draw to facilitate refresh function later
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
