/*
 * Holds the three constructor values in final fields, so an instance never changes once it is
 * built.
 */
package mx.rendadex.techelkm.Model;

import android.graphics.Bitmap;

/**
 * One ticket entry: the comercio logo URL, the QR image URL and the picture of the car.
 */
public class ValetModel {

    private final String logotipo;
    private final String qr;
    private final Bitmap imagen;

    public ValetModel(String logotipo, String qr, Bitmap imagen) {
        this.logotipo = logotipo;
        this.qr = qr;
        this.imagen = imagen;
    }
}
