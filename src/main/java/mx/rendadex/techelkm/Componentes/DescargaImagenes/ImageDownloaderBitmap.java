/*
 * Opens an HTTP connection to urls[0] in doInBackground, decodes the body into a Bitmap and hands
 * it, or null, to the listener in onPostExecute. Only the first URL passed to execute is used; any
 * others are ignored.
 */
package mx.rendadex.techelkm.Componentes.DescargaImagenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image on a background thread and hands the Bitmap to the listener on the main
 * thread; the listener gets null when the download fails or the data is not an image.
 */
public class ImageDownloaderBitmap extends AsyncTask<String, Void, Bitmap> {

    public interface ImageDownloadListener {
        void onImageDownloaded(Bitmap bitmap);
    }

    private final ImageDownloadListener listener;

    public ImageDownloaderBitmap(ImageDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                // Any status other than 200 returns null without reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                try (InputStream inputStream = connection.getInputStream()) {
                    // decodeStream returns null for data that is not an image, and that reaches
                    // the listener the same way as a failed download.
                    return BitmapFactory.decodeStream(inputStream);
                }
            } finally {
                // Disconnect runs on every path, including the early null return and an
                // IOException.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e("ImageDownloaderBitmap", "Error al descargar " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // With a null listener, the task downloads the image and then drops the result.
        if (listener != null) {
            listener.onImageDownloaded(bitmap);
        }
    }
}
