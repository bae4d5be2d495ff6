/*
 * Image view that fetches a chart picture from a URL in a background task and shows it when the
 * download finishes; a failed download leaves the view with no image.
 */
package hk.lanberel.ketradepro.marketinfo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.net.URL;

public class ChartView extends ImageView {
    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void downloadChart(String url){
        Log.e ("_downloadURL", "chart _downloadURL : " + url);

        // Appends &rand= and a random double so each request URL differs, which assumes url
        // already has a query string; for example, …?stock=1 becomes …?stock=1&rand=0.42.
        new ImageDownloadTask(this).execute(new String[]{url + "&rand=" + Math.random()});
    }
    /**
     * Static nested class that holds the target view; it uses raw AsyncTask types, so the
     * parameter and the result are cast by hand.
     */
    static class ImageDownloadTask extends AsyncTask {
        ImageView chart;
        public ImageDownloadTask(ImageView chart){
            this.chart = chart;
        }

        @Override
        protected Object doInBackground(Object[] params2) {

            Bitmap in = null;
            String[] params = (String[]) params2;
            try {
                URL _downloadURL = new URL(params[0]);
                in = BitmapFactory.decodeStream(_downloadURL.openStream());

            } catch (Exception e) {
                String errorMessage = "------------> ChartImageDownload _downloadURL doInBackground" + e;
                e.printStackTrace();
            }
            return in;
        }

        @Override
        protected void onPostExecute(Object result2) {
            Bitmap result = (Bitmap) result2;
            chart.setImageBitmap(result);
        }
    }

}
