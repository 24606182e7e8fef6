/*
 * Writes a bitmap as a PNG into the app's external files directory, under the given name, and
 * returns its absolute path.
 */
package mx.rendadex.techelkm.Componentes;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GuardarImagenLocal {
    public static String saveBitmapToFile(Bitmap bitmap, Context context, String nombreArchivo){
        File file=new File(context.getApplicationContext().getExternalFilesDir(null),nombreArchivo);

        try {
            OutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

            Log.e("CREARARCHIVO","OK"+file.getAbsolutePath());
        } catch (IOException e) {
            Log.e("CREARARCHIVO","ERROR: "+e.toString());
            e.printStackTrace();
        }

        // The path is returned whether or not the write succeeded. The outcome only shows up in
        // the log.
        return file.getAbsolutePath();
    }
}
