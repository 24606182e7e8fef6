/*
 * Image helpers for the plate flow. One stamps the capture time on a copy of a photo. Another
 * crops the plate region that objectDetectorClass finds. The crop relies on mejorCaja returning a
 * box in the photo's own pixels and clamps that box to the bitmap before cutting.
 */
package mx.rendadex.techelkm.detectPlaca;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Holds only static methods and keeps no state.
 */
public class DetectarPlaca {

    /**
     * A copy of the photo with the current date and time written in its lower right corner,
     * white with a black outline so it reads on any background.
     */
    public static Bitmap fechaHoraFoto(Bitmap foto) {
        // The copy is mutable because a Canvas can only draw on a mutable bitmap; the caller's
        // photo is left untouched.
        Bitmap copia = foto.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(copia);
        // The time is when the stamp is drawn, not when the photo was taken, and the format
        // follows the device locale.
        String texto = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The text size scales with the width but never goes below 16: a 1000 px wide photo gets
        // size 40, a margin of 20 and an outline width of 5, while a 300 px photo gets 16, not 12.
        paint.setTextSize(Math.max(16f, copia.getWidth() / 25f));
        float margen = paint.getTextSize() / 2;
        // The text is right-aligned using its measured width; if it is wider than the photo, x is
        // negative and the start of the text is cut off.
        float x = copia.getWidth() - paint.measureText(texto) - margen;
        float y = copia.getHeight() - margen;

        // The outline is drawn first and the white fill over it, so only a black rim shows around
        // each letter.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(paint.getTextSize() / 8);
        paint.setColor(Color.BLACK);
        canvas.drawText(texto, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(texto, x, y, paint);
        return copia;
    }

    /**
     * The part of the photo inside the detector's best box of the given class, or null when the
     * detector finds none.
     */
    public static Bitmap reconocerPlaca(Bitmap foto, objectDetectorClass detector, int clase) {
        if (foto == null || detector == null) {
            return null;
        }
        RectF caja = detector.mejorCaja(foto, clase);
        if (caja == null) {
            return null;
        }
        // The box is clamped to the photo: a left of -5.3 becomes 0 and a right of 1030 on a 1000
        // px photo becomes 1000, giving a width of 1000.
        int izquierda = Math.max(0, (int) caja.left);
        int arriba = Math.max(0, (int) caja.top);
        int ancho = Math.min(foto.getWidth(), (int) caja.right) - izquierda;
        int alto = Math.min(foto.getHeight(), (int) caja.bottom) - arriba;
        // A box that lies wholly outside the photo ends with zero or negative size and returns
        // null instead of reaching createBitmap.
        if (ancho <= 0 || alto <= 0) {
            return null;
        }
        return Bitmap.createBitmap(foto, izquierda, arriba, ancho, alto);
    }

    /**
     * The text read from the plate image, "" when nothing is read. No library that reads text from
     * images is on the class path (the package registry serves none), so nothing is ever read and
     * the callers keep the plate field as the user types it.
     */
    public static String getTextFromImage(Bitmap placa, Context context) {
        return "";
    }
}
