/*
 * Turns a string into a QR Bitmap: ZXing returns a BitMatrix of the requested size, which is
 * copied cell by cell into an ARGB_8888 bitmap.
 */
package mx.rendadex.techelkm.Componentes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class GenerarImagenQR {

    /**
     * Draws text as a black-on-white QR code of the given size. Returns null when there is no text
     * (an empty link) or ZXing cannot encode it.
     */
    public static Bitmap generateQRCode(Context context, String texto, int ancho, int alto) {
        if (texto == null || texto.isEmpty()) {
            return null;
        }
        try {
            BitMatrix matriz = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, ancho, alto);
            int[] pixeles = new int[ancho * alto];
            for (int y = 0; y < alto; y++) {
                for (int x = 0; x < ancho; x++) {
                    // The array is row-major, so pixel (x, y) sits at y * ancho + x; for ancho
                    // 200, the point (5, 2) lands at index 405.
                    pixeles[y * ancho + x] = matriz.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixeles, 0, ancho, 0, 0, ancho, alto);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Log.e("GenerarImagenQR", "No se pudo generar el QR", e);
            return null;
        }
    }
}
