/*
 * Builds ESC/POS byte streams for receipts laid out in 32 text columns and sends a finished stream
 * to a Bluetooth printer. A builder resets the printer and writes the header, optional images,
 * labelled fields, item and total lines and a footer into a ByteArrayOutputStream. Unless an
 * exception stops it early, it then ends with a paper cut. Text goes through wrapText, or through
 * filaTicket58 for dotted report rows, and is encoded as CP1252; bitmaps go through
 * procesarImagen, centrarImagen and decodeBitmap into a GS v 0 raster block. The caller passes the
 * array to an imprimir overload, which writes it over RFCOMM on a new thread and answers through
 * Callback on the main thread; builders keep no state between calls and share only the static
 * command arrays.
 */
package mx.rendadex.techelkm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

// ESC/POS printing over Bluetooth; builds receipt and image byte streams.
public class EscPosHelper {

    /**
     * Log tag for both imprimir overloads.
     */
    private static final String TAG = "EscPosHelper";

    // Serial Port Profile
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Wrap widths handed to wrapText. 32 is the length of the dotted separator rows, one full line
     * at normal size. 16 is half of it, the columns left when FONT_BIG doubles character width.
     * Most builders pass the literals 16 and 32 instead of these names.
     */
    private static final int MAX_BIG = 16;
    private static final int MAX_NORMAL = 32;

    /**
     * ESC @ returns the printer to its power-on modes: left alignment, bold off, normal size and
     * the default code table. Every builder sends it first and then sets the code table and any
     * other modes it needs, so nothing from an earlier job carries over.
     */
    private static final byte[] INIT = {27, 64};
    /**
     * ESC a n sets the justification for the lines that follow: 0 left, 1 center, 2 right. The
     * mode stays until the next ESC a or ESC @, which is why builders re-send it wherever a block
     * needs a different alignment.
     */
    private static final byte[] ALIGN_LEFT = {27, 97, 0};
    private static final byte[] ALIGN_CENTER = {27, 97, 1};
    private static final byte[] ALIGN_RIGHT = {27, 97, 2};
    /**
     * ESC E n turns emphasized printing on with n = 1 and off with n = 0. The mode persists across
     * lines, so each bold value is closed with BOLD_OFF before the next label.
     */
    private static final byte[] BOLD_ON = {27, 69, 1};
    private static final byte[] BOLD_OFF = {27, 69, 0};
    /**
     * GS ! n sets the character size. n = 17 (0x11) doubles width and height, halving the
     * characters per row to 16, and n = 0 restores normal size. Any text written between FONT_BIG
     * and the next size reset prints doubled.
     */
    private static final byte[] FONT_BIG = {29, 33, 17};
    private static final byte[] FONT_NORMAL = {29, 33, 0};
    /**
     * GS ! 0 resets the character size. TClienteCompletoLlave, TClienteCompletoLlaveCorto,
     * TFinanzas2Corto, TTerminado, TTerminado2 and TEntregado send this where the other builders
     * send FONT_NORMAL (also GS ! 0).
     */
    private static final byte[] FONT_SIZE_NORMAL = {0x1D, 0x21, 0x00}; // Tamaño normal
    /**
     * GS V 65 0 feeds to the cutting position and cuts the paper. Builders write two or three line
     * feeds first to advance the paper past the last printed line.
     */
    private static final byte[] CUT = {29, 86, 65, 0};
    private static final byte[] FEED_LINE = {10};
    private static final byte[] CHARSET_LATIN = {27, 116, 16};

    private final Context context;

    public EscPosHelper(Context context) {
        this.context = context;
    }

    /* =========================
       IMPRESIÓN BLUETOOTH
       ========================= */

    // Imprime en el primer dispositivo emparejado
    public void imprimir(byte[] datos, Callback cb) {
        // The Bluetooth work runs on a new thread because connect() blocks, so callers may invoke
        // this from the UI thread. Every exit path posts exactly one callback through main():
        // onError for a missing adapter, no bonded device or any exception, and onExito after a
        // clean write and close. The thread is neither kept nor joined, so two calls in quick
        // succession open two separate connections.
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                // getDefaultAdapter returns null on hardware without Bluetooth. A present but
                // disabled adapter is refused the same way, before any device lookup.
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                if (bt == null || !bt.isEnabled()) {
                    main(() -> cb.onError("Bluetooth apagado o no disponible"));
                    return;
                }

                BluetoothDevice impresora = null;
                // Only the first element the bonded set's iterator returns is tried. The set has
                // no defined order, so with several paired devices the one chosen depends on
                // iteration order and need not be a printer; the address overload picks a device
                // explicitly instead.
                Set<BluetoothDevice> pareados = bt.getBondedDevices();
                Iterator<BluetoothDevice> iterator = pareados.iterator();
                if (iterator.hasNext()) {
                    BluetoothDevice d = iterator.next();
                    Log.d(TAG, "Dispositivo BT: " + d.getName());
                    impresora = d;
                }

                // An empty bonded set leaves impresora null, so the method reports an error and
                // returns before any socket exists.
                if (impresora == null) {
                    main(() -> cb.onError("No hay dispositivos Bluetooth emparejados"));
                    return;
                }

                Log.d(TAG, "Conectando a: " + impresora.getName());
                // createRfcommSocketToServiceRecord only prepares a socket for the SPP service
                // UUID. No radio traffic happens until connect().
                socket = impresora.createRfcommSocketToServiceRecord(UUID_SPP);
                // Discovery is cancelled before connecting because an inquiry in progress slows
                // RFCOMM connection setup and can make it fail.
                bt.cancelDiscovery();
                // connect() blocks until the link is up or throws IOException. The catch below
                // closes the socket and turns that exception into an onError.
                socket.connect();

                // The whole ticket goes out in one write. flush pushes anything the stream has
                // buffered into the socket.
                OutputStream out = socket.getOutputStream();
                out.write(datos);
                out.flush();

                // The half-second pause lets bytes still in flight reach the printer before
                // close() tears down the link; closing at once risks losing the tail of the
                // ticket, which holds the cut. Thread.sleep can throw InterruptedException, which
                // the catch reports as an error.
                Thread.sleep(500L);
                // On success the socket is closed here. The catch closes it on every failure path,
                // so a socket that was created is closed either way.
                socket.close();

                // Success is posted only after close() returns, so onExito means the data was
                // written, flushed and the link released without an exception.
                main(cb::onExito);
            } catch (Exception e) {
                // Catches checked and runtime exceptions alike, including the SecurityException
                // thrown when Bluetooth permissions are missing. socket is still null if the
                // failure came before it was created, hence the check.
                Log.e(TAG, "Error", e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {}
                }
                // e.getMessage() can be null, in which case the text passed to onError is "Error:
                // null". e is effectively final, so the lambda can capture it.
                main(() -> cb.onError("Error: " + e.getMessage()));
            }
        }).start();
    }

    // Imprime en la impresora con la MAC indicada
    public void imprimir(String macAddress, byte[] datos, Callback cb) {
        // Differs from the first overload only in how the device is found: by the given address
        // instead of from the bonded set. Callbacks work the same way, one per call, on the main
        // thread.
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                if (bt == null || !bt.isEnabled()) {
                    main(() -> cb.onError("Bluetooth apagado o no disponible"));
                    return;
                }

                // The adapter check runs first, so with Bluetooth off that message wins even when
                // no printer is selected. getMacGuardada returns null when nothing is stored, and
                // that case lands here.
                if (macAddress == null || macAddress.isEmpty()) {
                    main(() -> cb.onError("No hay impresora seleccionada"));
                    return;
                }

                // getRemoteDevice makes a device object from the address without contacting it. A
                // malformed address throws IllegalArgumentException, reported through the catch,
                // while a well-formed but absent device fails later at connect().
                BluetoothDevice impresora = bt.getRemoteDevice(macAddress);
                Log.d(TAG, "Conectando a: " + impresora.getName() + " - " + macAddress);
                socket = impresora.createRfcommSocketToServiceRecord(UUID_SPP);
                // Cancelled here for the same reason as in the first overload; cancelDiscovery has
                // no effect when no discovery is running.
                bt.cancelDiscovery();
                socket.connect();

                OutputStream out = socket.getOutputStream();
                out.write(datos);
                out.flush();

                // Same half-second grace period before closing as in the other overload.
                Thread.sleep(500L);
                socket.close();

                main(cb::onExito);
            } catch (Exception e) {
                // The log text differs from the first overload, but the callback message has the
                // same "Error: " form.
                Log.e(TAG, "Error impresi\u00f3n", e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {}
                }
                main(() -> cb.onError("Error: " + e.getMessage()));
            }
        }).start();
    }

    /**
     * Each call wraps the main looper in a new Handler and queues the action. Callbacks therefore
     * run on the UI thread, after the current main-thread work and in posting order.
     */
    private void main(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    /**
     * Reads key "mac" from the private "printer" preferences and returns null when nothing was
     * saved or after limpiarImpresora. The value feeds the address overload of imprimir, which
     * rejects null and empty strings.
     */
    public static String getMacGuardada(Context context) {
        return context.getSharedPreferences("printer", Context.MODE_PRIVATE).getString("mac", null);
    }

    /**
     * Removes every key in the "printer" file, not only "mac". apply() updates the in-memory copy
     * at once and writes to disk in the background, so a getMacGuardada call right after already
     * returns null.
     */
    public static void limpiarImpresora(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    /* =========================
       IMÁGENES
       ========================= */

    public static final int IMG_FULL = 384;   // ancho máximo
    /**
     * Target widths in dots for printImagePro2; builders mostly pass the same numbers as literals:
     * 280 for logos, 180 for QR images and 384 for damage photos. A width w gives (w + 7) / 8
     * bytes per raster row: 384 gives 48, 280 gives 35 and 180 gives 23.
     */
    public static final int IMG_MEDIUM = 280; // ancho reducido
    public static final int IMG_SMALL = 180;  // ancho mas chico


    /**
     * Packs the bitmap into one bit per pixel, row by row, with the leftmost pixel in the most
     * significant bit, the layout GS v 0 expects; a set bit prints a black dot. A pixel is black
     * when the plain average of red, green and blue is below 128. Alpha is not read here, which is
     * why procesarImagen blends transparency into white before this step.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Rows round up to whole bytes. A 10-pixel row takes (10 + 7) / 8 = 2 bytes: pixels 8 and
        // 9 go in the top two bits of the second byte, and its low six bits stay zero, which
        // prints white.
        int bytesPerLine = (width + 7) / 8;
        byte[] imageBytes = new byte[bytesPerLine * height];

        int index = 0;

        // Rows are stored top to bottom, the order the printer lays them down.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bytesPerLine; x++) {
                byte b = 0;

                for (int bit = 0; bit < 8; bit++) {
                    int px = x * 8 + bit;

                    // Bit positions past the right edge occur only in the last byte of a row;
                    // skipping them keeps those bits clear.
                    if (px < width) {
                        // getPixel returns packed ARGB. The shifts below take the red, green and
                        // blue bytes and leave alpha out.
                        int color = bmp.getPixel(px, y);

                        int r = (color >> 16) & 0xFF;
                        int g = (color >> 8) & 0xFF;
                        int bl = color & 0xFF;

                        // Example: 0xFF404040 gives r = g = b = 64 and gray 64, below 128, so the
                        // bit is set. 0xFF808080 gives gray 128 and stays white.
                        int gray = (r + g + bl) / 3;

                        if (gray < 128) {
                            // Bit 7 is the leftmost of the eight pixels, so pixel x * 8 + bit uses
                            // mask 1 << (7 - bit); pixel 0 of a byte sets 0x80.
                            b |= (1 << (7 - bit));
                        }
                    }
                }

                // index advances once per byte in row order, so the array fills exactly
                // bytesPerLine * height bytes with no gaps.
                imageBytes[index++] = b;
            }
        }

        return imageBytes;
    }

    /**
     * Returns a new RGB_565 bitmap at most maxWidth wide in which every pixel is pure black or
     * pure white, ready for decodeBitmap. A narrower image keeps its size and is never enlarged. A
     * null input returns null.
     */
    public static Bitmap procesarImagen(Bitmap original, int maxWidth) {

        // A null result here would reach centrarImagen in printImagePro and printImagePro2. The
        // builders check their bitmap fields for null before calling either one.
        if (original == null) return null;

        int width = original.getWidth();
        int height = original.getHeight();

        // 1) Escalar proporcionalmente si es muy grande
        if (width > maxWidth) {
            // Height scales by the same factor, and the float product is truncated. Example: 800 ×
            // 600 with maxWidth 280 gives ratio 0.35 and a 280 × 210 result. A 384 × 100 image
            // with maxWidth 384 is left alone, since 384 is not greater than 384.
            float ratio = (float) maxWidth / width;
            width = maxWidth;
            height = (int)(height * ratio);
            // Filtering is on for a smoother downscale. From here on the parameter names the
            // scaled copy, and the caller's bitmap is not touched.
            original = Bitmap.createScaledBitmap(original, width, height, true);
        }

        // 2) Convertir a blanco y negro
        Bitmap bw = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {

            for (int y = 0; y < height; y++) {

                // Reads from the scaled copy when scaling happened, and otherwise from the
                // caller's bitmap, which is only read.
                int pixel = original.getPixel(x, y);

                // Extraer RGB
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;

                // Convertir a luminancia (promedio simple)
                int gray = (r + g + b) / 3;
                // Se compone sobre fondo blanco según el alfa del pixel
                int a = Color.alpha(pixel);
                // Example: a black pixel at alpha 128 gives (0 · 128 + 255 · 127) / 255 = 127,
                // still under 128, so it prints; at alpha 127 the result is 128 and the dot drops
                // out. A fully transparent pixel always becomes 255, white, whatever color it
                // stores.
                gray = (gray * a + 255 * (255 - a)) / 255;

                // Umbral (ajusta si es necesario)
                if (gray < 128) {
                    // Uses the same threshold as decodeBitmap, so the later decode reproduces
                    // these pixels exactly: RGB_565 black reads back with average 0 and white with
                    // 255.
                    bw.setPixel(x, y, Color.BLACK);
                } else {
                    bw.setPixel(x, y, Color.WHITE);
                }
            }
        }
        // Neither the input nor a scaled intermediate is recycled; both are left to garbage
        // collection.
        return bw;
    }

    /**
     * Pads a bitmap narrower than canvasWidth with white on both sides and keeps its height. A
     * bitmap as wide or wider comes back as the same instance, neither padded nor cropped. bmp
     * must not be null.
     */
    public static Bitmap centrarImagen(Bitmap bmp, int canvasWidth) {

        if (bmp.getWidth() >= canvasWidth) return bmp;

        // A fresh RGB_565 bitmap holds all-zero pixels, which read back as black.
        Bitmap output = Bitmap.createBitmap(
                canvasWidth,
                bmp.getHeight(),
                Bitmap.Config.RGB_565
        );

        android.graphics.Canvas canvas = new android.graphics.Canvas(output);
        // Filling white is required: without it the margins would decode as solid black bars
        // beside the image.
        canvas.drawColor(Color.WHITE);

        // Integer division puts any odd column on the right. A 281-wide image on 384 gets left =
        // 51, leaving 51 white columns on the left and 52 on the right; a 280-wide image gets 52
        // on each side.
        int left = (canvasWidth - bmp.getWidth()) / 2;
        canvas.drawBitmap(bmp, left, 0, null);

        return output;
    }

    /**
     * Full-width raster block: scales the bitmap to at most 384 dots, thresholds it, pads it to
     * exactly 384 and prefixes the GS v 0 header. For any non-null input the rows are therefore 48
     * bytes wide. The full-size builders use it for every image, and the short ones use it for the
     * paid image and the folio images.
     */
    public static byte[] printImagePro(Bitmap bmp) {

        // Scaling comes first, so the width is already capped at 384 and the centering step can
        // only pad, never crop.
        bmp = procesarImagen(bmp, 384);
        bmp = centrarImagen(bmp, 384);

        // Decoding after padding turns the white margins into zero bits, so they print blank.
        byte[] image = decodeBitmap(bmp);

        // The size comes from the final bitmap, not the argument, so the header agrees with the
        // bytes decodeBitmap produced.
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // ByteArrayOutputStream does not fail on write; the try exists only because write(byte[])
        // is declared to throw IOException.
        try {
            // GS v 0 m with m = 0 selects normal density. Next, xL xH give the bytes per row and
            // yL yH the number of rows, low byte first.
            bos.write(0x1D);  // GS
            bos.write(0x76);  // v
            bos.write(0x30);  // 0
            bos.write(0x00);  // modo normal

            // A row of 48 bytes is sent as 48 then 0.
            bos.write(bytesPerLine % 256);
            bos.write(bytesPerLine / 256);

            // A 300-row image sends 44 then 1, since 300 = 1 · 256 + 44.
            bos.write(height % 256);
            bos.write(height / 256);

            // The data must be exactly (xL + 256·xH) · (yL + 256·yH) bytes long. It is, because
            // header and data come from the same bitmap.
            bos.write(image);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the header plus the raster bytes; alignment and line feeds around the block are
        // left to the caller.
        return bos.toByteArray();
    }

    /**
     * Same raster block as printImagePro, but with a caller-chosen width. For non-null input the
     * result is exactly width dots wide: scaled down if larger, padded with white if smaller.
     * Short builders call it with 280 for logos, 180 for QR images and 384 for damage photos.
     */
    public static byte[] printImagePro2(Bitmap bmp, int width) {

        // As in printImagePro, the image is scaled to width first and then padded to the same
        // width.
        bmp = procesarImagen(bmp, width);
        bmp = centrarImagen(bmp, width);

        byte[] image = decodeBitmap(bmp);

        int widthImagen = bmp.getWidth();
        int height = bmp.getHeight();

        // With width 180 this is (180 + 7) / 8 = 23 bytes, the last one carrying four padding bits
        // that decodeBitmap leaves clear. With 280 it is exactly 35.
        int bytesPerLine = (widthImagen + 7) / 8;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            bos.write(0x1D);  // GS
            bos.write(0x76);  // v
            bos.write(0x30);  // 0
            bos.write(0x00);  // modo normal

            bos.write(bytesPerLine % 256);
            bos.write(bytesPerLine / 256);

            bos.write(height % 256);
            bos.write(height / 256);

            bos.write(image);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Wraps a bitmap in GS v 0 exactly as given, with no scaling, blending or padding. Width and
     * height go into the header unchanged, so a bitmap wider than the 384 dots the other paths cap
     * at is sent at its own width. Pixels are judged only by their RGB average, so a transparent
     * pixel that stores black prints black.
     */
    public static byte[] printImage(Bitmap bmp) {
        byte[] image = decodeBitmap(bmp);

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            bos.write(0x1D);
            // 'v' and '0' are the bytes 0x76 and 0x30 that printImagePro writes in hex.
            bos.write('v');
            bos.write('0');
            bos.write(0);

            bos.write(bytesPerLine % 256);
            bos.write(bytesPerLine / 256);

            bos.write(height % 256);
            bos.write(height / 256);

            bos.write(image);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Renders the folio as black bold centered text, size 90, on a white bitmap 384 dots wide, so
     * it can be printed as a raster block at a size that does not depend on the printer's fonts.
     * The height is the font's full line height plus 20 dots of padding above and below.
     */
    public static Bitmap crearBitmapFolio(String folio) {

        int width = 384;
        int paddingTop = 20;
        int paddingBottom = 20;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        // Fake bold thickens the strokes in software, whether or not the default typeface has a
        // bold face.
        paint.setFakeBoldText(true);
        paint.setTextSize(90); // tamaño grande

        Paint.FontMetrics fm = paint.getFontMetrics();
        // fm.top is negative and fm.bottom positive relative to the baseline, so their difference
        // is the full line box. ceil rounds a fractional height up so no row of the glyphs is
        // lost.
        int textHeight = (int) Math.ceil(fm.bottom - fm.top);

        int height = paddingTop + textHeight + paddingBottom;

        // RGB_565 carries no alpha, and the white fill below makes the background threshold to
        // white in printImagePro.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        // With Align.CENTER, x marks the middle of the text, so 192 centers it on 384 dots. Text
        // wider than the bitmap is clipped equally on both sides.
        float x = width / 2f;

        // Baseline ajustada correctamente
        float y = paddingTop - fm.top;

        // The baseline sits at paddingTop - fm.top. If fm.top were -95 it would be at 115, so the
        // highest glyph extent starts exactly at the 20-dot padding.
        canvas.drawText(folio, x, y, paint);

        return bitmap;
    }

    /* =========================
       TEXTO AJUSTADO (MULTILINEA AJUSTADA)
       ========================= */
    public static String wrapText(String text, int maxChars) {

        // Greedy word wrap: words are joined with single spaces while the line stays within
        // maxChars, and lines are separated by "\n". A null text gives "", so a missing field
        // prints a blank line once the caller adds its newline. Example: ("hola mundo", 8) keeps
        // "hola" since 0 + 4 + 1 ≤ 8, then 4 + 5 + 1 = 10 > 8 starts a new line, giving
        // "hola\nmundo". The result has no trailing newline unless the last word was split.
        if (text == null) return "";

        StringBuilder result = new StringBuilder();
        // split(" ") breaks only on the space character. Tabs and newlines inside the text count
        // as ordinary characters, and doubled spaces yield empty words that each add one more
        // space to the line.
        String[] words = text.split(" ");

        int lineLength = 0;

        for (String word : words) {

            // SI LA PALABRA ES MÁS GRANDE QUE LA LÍNEA
            if (word.length() > maxChars) {

                // Cerrar línea anterior si tiene algo
                if (lineLength > 0) {
                    // The current line is closed first so the pieces start at column 0.
                    result.append("\n");
                    lineLength = 0;
                }

                // Partir la palabra en pedazos
                for (int i = 0; i < word.length(); i += maxChars) {

                    // Pieces are maxChars long except the last: a 40-character word at 32 becomes
                    // 32 characters, "\n", 8 characters, "\n". lineLength stays 0 afterwards, so
                    // the next word begins right after that last newline. If the long word ends
                    // the text, the caller's own newline adds an empty line.
                    int end = Math.min(i + maxChars, word.length());
                    String parte = word.substring(i, end);

                    result.append(parte);
                    result.append("\n");
                }

                continue;
            }

            // CASO NORMAL (palabra cabe en una línea)
            if (lineLength + word.length() + 1 > maxChars) {

                // The + 1 counts the joining space. It is counted on an empty line too, so a word
                // of exactly maxChars characters is preceded by a newline: ("ABCDEFGHIJKLMNOP",
                // 16) yields "\nABCDEFGHIJKLMNOP".
                result.append("\n");
                lineLength = 0;
            }

            // A space is written and counted only between words on the same line, never at the
            // start of one.
            if (lineLength > 0) {
                result.append(" ");
                lineLength++;
            }

            result.append(word);
            lineLength += word.length();
        }

        return result.toString();
    }

    // Fila de 32 columnas: texto a la izquierda, valor a la derecha, rellena con puntos
    private String filaTicket58(String izquierda, String derecha) {

        // The left text is wrapped on spaces into lines of at most 32 minus the value's length.
        // Earlier lines are emitted bare, and only the last one is padded with dots up to the
        // right-hand value. Example: ("EFECTIVO", "$150.00") leaves 25 columns, keeps one line and
        // adds 32 - 8 - 7 = 17 dots, giving exactly 32 characters. The returned string has no
        // trailing newline.
        int ancho = 32;

        // Nulls become empty strings. Callers build the value as "$" + field, so a null field
        // still arrives as "$null".
        if (izquierda == null) izquierda = "";
        if (derecha == null) derecha = "";

        StringBuilder resultado = new StringBuilder();

        String[] palabras = izquierda.split(" ");
        String lineaActual = "";

        // This limits the left text on every line, not just the last: a 10-character value leaves
        // 22 columns even on lines that will carry no value.
        int espacioTexto = ancho - derecha.length();

        for (String palabra : palabras) {

            String prueba = lineaActual.isEmpty() ? palabra : lineaActual + " " + palabra;

            // A word joins the line only if the line stays within espacioTexto. A first word
            // longer than that cannot fit even an empty line, so an empty line is flushed before
            // it and the word then stands alone.
            if (prueba.length() <= espacioTexto) {
                lineaActual = prueba;
            } else {
                resultado.append(lineaActual).append("\n");
                lineaActual = palabra;
            }
        }

        // última línea con puntos
        int puntos = ancho - lineaActual.length() - derecha.length();

        // When the last line and the value together exceed 32 characters, puntos is zero or
        // negative, the loop adds no dots and the row ends up longer than 32 characters.
        resultado.append(lineaActual);
        for (int i = 0; i < puntos; i++) {
            resultado.append(".");
        }
        resultado.append(derecha);

        return resultado.toString();
    }

    /* =========================
       PRESUPUESTO - CORTO
       ========================= */

    public byte[] TPresupuestoCorto(Presupuesto presupuesto) {

        // Short quote ticket tagged "T1". Everything prints at normal size: the header bold and
        // centered, the logo at 280 dots through printImagePro2, each label and its value on one
        // line, and item blocks right-aligned. Null fields skip their block, but presupuesto.items
        // must be a list: a null list throws inside the try, and the bytes written up to the
        // Conceptos heading come back without a cut.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            String enc = "CP1252";
            // Thirty-two dots and a newline make one full row at normal size; this string is the
            // separator throughout.
            String linea1 = "................................\n";

            /* ================================
               ENCABEZADO
               ================================ */
            bos.write(INIT);
            // The code table and size are set after INIT because ESC @ resets them.
            bos.write(CHARSET_LATIN);
            bos.write(FONT_NORMAL);

            // TIPO TICKET
            bos.write(ALIGN_RIGHT);
            bos.write(BOLD_ON);

            // A two-character tag cannot break: 0 + 2 + 1 ≤ 16, so wrapText returns "T1" unchanged
            // and it prints bold in the right corner.
            String textonombreT = wrapText("T1".toUpperCase(), MAX_BIG);

            bos.write((textonombreT + "\n").getBytes(enc));

            bos.write(BOLD_OFF);

            // NOMBRE VALET
            if (presupuesto.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);

                // Wrapped at MAX_BIG, 16 characters per line, even though the text prints at
                // normal size. toUpperCase uses the device's default locale.
                String textonombreValet = wrapText(presupuesto.nombreValet.toUpperCase(), MAX_BIG);

                bos.write((textonombreValet + "\n").getBytes(enc));

                bos.write(BOLD_OFF);
            }

            // FOLIO
            if (presupuesto.folio != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);

                String textofolio = wrapText(presupuesto.folio, MAX_BIG);
                // The "FOLIO: " prefix is added outside the wrap, so the first line can carry 7 +
                // 16 = 23 characters.
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(enc));

                bos.write(BOLD_OFF);
            }

            // FECHA
            if (presupuesto.fecha != null) {
                bos.write(ALIGN_CENTER);
                bos.write((presupuesto.fecha + "\n").getBytes(enc));
            }

            // Written whether or not any header field was present, so the header section still
            // gets its rule.
            bos.write(linea1.getBytes(enc));

            /* ================================
               LOGO
               ================================ */
            if (presupuesto.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro2(presupuesto.logo, IMG_MEDIUM));
                // Exactly one rule follows the logo either way: this one when there is no merchant
                // name, and otherwise the one that closes the merchant block.
                if (presupuesto.comercio == null || presupuesto.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(enc));
                }
            }

            /* ================================
               NOMBRE COMERCIO
               ================================ */
            if (presupuesto.comercio != null && !presupuesto.comercio.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write(BOLD_ON);

                // The merchant name fills the full 32 columns, upper-cased and bold, and the block
                // ends with its own rule.
                String textoacomercio = wrapText(presupuesto.comercio.toUpperCase(), MAX_NORMAL);

                bos.write((textoacomercio + "\n").getBytes(enc));

                bos.write(BOLD_OFF);
                bos.write(linea1.getBytes(enc));
            }

            /* ================================
               CLIENTE + TELEFONO
               ================================ */

            if (presupuesto.cliente != null && !presupuesto.cliente.isEmpty()) {
                bos.write(ALIGN_LEFT);

                // The label is written without a newline, so the bold value continues on the same
                // line. wrapText still counts that first line from column 0, not from the end of
                // "Cliente:".
                bos.write("Cliente:".getBytes(enc));

                bos.write(BOLD_ON);
                String textocliente = wrapText(presupuesto.cliente, MAX_NORMAL);
                bos.write((textocliente + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (presupuesto.telefono != null && !presupuesto.telefono.isEmpty()) {
                bos.write(ALIGN_LEFT);
                // The phone number is printed as given, without wrapping.
                bos.write("Telefono:".getBytes(enc));

                bos.write(BOLD_ON);
                bos.write((presupuesto.telefono + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            /* ================================
               PLACA
               ================================ */

            if (presupuesto.placa != null) {
                // Unlike the text fields above, placa is checked only for null, so an empty string
                // still prints the "Placa/ID:" label.
                bos.write(ALIGN_LEFT);
                bos.write("Placa/ID:".getBytes(enc));

                bos.write(BOLD_ON);
                bos.write((presupuesto.placa + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            /* ================================
               DESCRIPCIÓN
               ================================ */

            if (presupuesto.descripcion != null && !presupuesto.descripcion.isEmpty()) {

                bos.write(ALIGN_LEFT);
                bos.write("Descripcion:".getBytes(enc));

                bos.write(BOLD_ON);

                String textodescripcion = wrapText(presupuesto.descripcion, MAX_NORMAL);
                bos.write((textodescripcion + "\n").getBytes(enc));

                bos.write(BOLD_OFF);
            }

            /* ================================
               CONCEPTOS
               ================================ */
            bos.write(ALIGN_CENTER);
            // The heading and its rules are centered; the item loop then switches alignment line
            // by line.
            bos.write(linea1.getBytes(enc));

            bos.write(BOLD_ON);
            bos.write("Conceptos\n".getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(linea1.getBytes(enc));

            // Each item prints its concept left-aligned, then quantity, unit price, optional
            // discount and final price right-aligned, closed by an empty line. Amounts are printed
            // verbatim with no arithmetic, and a null field prints as "null" after its prefix.
            for (ItemTicket item : presupuesto.items) {

                bos.write(ALIGN_LEFT);
                String textoconcepto = wrapText(item.concepto, MAX_NORMAL);
                bos.write((textoconcepto + "\n").getBytes(enc));
                // Right alignment puts the short price lines against the right margin beneath a
                // left-aligned concept.
                bos.write(ALIGN_RIGHT); // Ajustar a la derecha el contenido
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));

                // The discount line is dropped only when descuentoc is null or the exact string
                // "0.00"; "0", "0.0" or "0,00" would still print.
                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));
                }

                bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
            }

            /* ================================
               TOTALES
               ================================ */
            bos.write(ALIGN_RIGHT);

            // SUBTOTAL always prints. The discount and the second subtotal come as a pair, only
            // when descuento is non-null and not "0.00", the same rule as for each item.
            bos.write(("SUBTOTAL: $" + presupuesto.subtotal1 + "\n").getBytes(enc));

            if (presupuesto.descuento != null && !presupuesto.descuento.equals("0.00")) {

                bos.write(("DESCUENTO: $" + presupuesto.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + presupuesto.subtotal2 + "\n").getBytes(enc));
            }

            if (presupuesto.iva != null) {
                // iva is written as a whole line with no label or "$", so the caller's string must
                // carry its own wording.
                bos.write((presupuesto.iva + "\n").getBytes(enc));
            }

            // The total is the only bold line in the totals block.
            bos.write(BOLD_ON);
            bos.write(("TOTAL: $" + presupuesto.total + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            /* ================================
               FOOTER
               ================================ */
            bos.write(linea1.getBytes(enc));

            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            // A centered bold footer between two rules, followed by two line feeds before CUT.
            bos.write("www.tienda.example\n".getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(linea1.getBytes(enc));

            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no exception the array ends in CUT; after an exception it ends wherever writing
        // stopped.
        return bos.toByteArray();
    }

    /**
     * Input for TPresupuestoCorto and TPresupuesto. Every value is a preformatted string printed
     * as given. descuento and each item's descuentoc are compared with the literal "0.00" to
     * decide whether discount lines appear. items must not be null for either builder.
     */
    public static class Presupuesto {
        public String comercio;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicket> items;
        public String subtotal1;
        public String subtotal2;
        public String descuento;
        public String iva;
        public String total;
        public String fecha;
        public String folio;
        public Bitmap logo;
    }

    /**
     * One quote line; its fields print behind the prefixes C:, PU:$, D:$ and PF:$.
     */
    public static class ItemTicket {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }

    /**
     * Result sink for the imprimir overloads. Each call receives exactly one of these methods,
     * always on the main thread.
     */
    public interface Callback {
        void onExito();

        /**
         * mensaje is either a fixed message for a missing adapter, device or address, or "Error: "
         * followed by the exception message.
         */
        void onError(String mensaje);
    }

    /**
     * Input for TClienteCompletoLlaveCorto2. accesorios holds yes/no flags matched by position to
     * the eight accessory names in the builder; flags beyond eight are ignored and missing ones
     * print no line. asesor is printed as a label and asesorn as its value. items may be null or
     * empty.
     */
    public static class ClienteCompletoLlave2 {
        public boolean[] accesorios;
        public List<ItemTicketOrdenLlave2> items;
        public String folio, nombreValet, fecha, comercio, descripcion, cliente, terminos, placa, telefono
                , costo, nivelGas, kilometraje, objetos;
        public Bitmap qr, golpes, logo;
        public String asesor, asesorn;
        public String subtotal1, descuento, subtotal2, iva, total
                , fecha_estimada;
    }

    /**
     * Item for ClienteCompletoLlave2, printed with the same prefixes and the same "0.00" discount
     * rule as ItemTicket.
     */
    public static class ItemTicketOrdenLlave2 {
        public String concepto, precio_unitario, descuentoc, precio_final, cantidad;
    }

    /**
     * Short intake ticket tagged "T3-". It prints a normal-size header, the logo at 280 and the QR
     * at 180 through printImagePro2, labelled client fields and cost, reported objects, a 384-dot
     * damage photo and the accessory checklist. Then come items with totals or a notice, the
     * estimated date, the advisor, the terms and the footer. Every section after the header
     * depends on its field, and unlike TPresupuestoCorto a null or empty items list is handled by
     * printing the notice instead of items and totals.
     */
    public byte[] TClienteCompletoLlaveCorto2(ClienteCompletoLlave2 ClienteCompleto) {
        String encoding = "CP1252";
        String lineitacomercio = "................................\n";
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            // Starting from ESC @ means bold, size and alignment left over from any earlier ticket
            // cannot affect this one.
            outputStream.write(INIT);

            // ESC t 0x10 selects the printer's Windows-1252 code table. It must match the CP1252
            // encoding used in every getBytes call, or accented text such as "Daños" prints as
            // other glyphs. FONT_NORMAL on the next line resets the character size.
            outputStream.write(CHARSET_LATIN);
            outputStream.write(FONT_NORMAL);
            outputStream.write(ALIGN_RIGHT);
            outputStream.write(BOLD_ON);
            // Wrapped at 16 like the other tags, so "T3-" stays on one line.
            String textonombreT = wrapText("T3-".toUpperCase(), 16);
            outputStream.write((textonombreT + "\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);

            // Each optional block is skipped whole, alignment and bold commands included, when its
            // field is null.
            if (ClienteCompleto.nombreValet != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                String textonombreValet = wrapText((ClienteCompleto.nombreValet).toUpperCase(), 16);
                outputStream.write((textonombreValet + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (ClienteCompleto.folio != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                String textofolio = wrapText(ClienteCompleto.folio, 16);
                outputStream.write(("FOLIO: " + textofolio + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            if (ClienteCompleto.fecha != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write((ClienteCompleto.fecha + "\n").getBytes(encoding));
            }
            // The rule under the header is written whether or not name, folio or date were
            // present.
            outputStream.write(lineitacomercio.getBytes(encoding));

            if (ClienteCompleto.logo != null) {
                outputStream.write(ALIGN_CENTER);

                // Logo at 280 dots: a wider logo is scaled down and a narrower one padded with
                // white to 280.
                outputStream.write(printImagePro2(ClienteCompleto.logo, 280));
                if (ClienteCompleto.comercio == null || ClienteCompleto.comercio.isEmpty()) {
                    outputStream.write(lineitacomercio.getBytes(encoding));
                }
            }

            if (ClienteCompleto.comercio != null && !ClienteCompleto.comercio.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(BOLD_ON);
                String textoacomercio = wrapText((ClienteCompleto.comercio).toUpperCase(), 32);
                outputStream.write((textoacomercio + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
            }


            if (ClienteCompleto.qr != null) {
                outputStream.write(ALIGN_CENTER);
                // QR at 180 dots: a larger QR is scaled down, and a smaller one is padded with
                // white, never enlarged.
                outputStream.write(printImagePro2(ClienteCompleto.qr, 180));
            }

            if (ClienteCompleto.cliente != null && !ClienteCompleto.cliente.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Cliente:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textocliente = wrapText(ClienteCompleto.cliente, 32);
                outputStream.write((textocliente + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            if (ClienteCompleto.telefono != null && !ClienteCompleto.telefono.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Telefono:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write((ClienteCompleto.telefono + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            // placa is tested only for null, so an empty plate still prints its label.
            if (ClienteCompleto.placa != null) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Placa/ID:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write((ClienteCompleto.placa + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (ClienteCompleto.descripcion != null && !ClienteCompleto.descripcion.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Descripcion:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textodescripcion = wrapText((ClienteCompleto.descripcion), 32);
                outputStream.write((textodescripcion + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (ClienteCompleto.costo != null && !ClienteCompleto.costo.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Costo:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                // "$ " is added here, so costo should hold just the amount; a value that already
                // carries "$" prints it twice.
                outputStream.write(("$ " + ClienteCompleto.costo + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            // The block opens with its own centered rule and title, then switches to left
            // alignment for the wrapped text.
            if (ClienteCompleto.objetos != null && !ClienteCompleto.objetos.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Objetos Reportados\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textoobjetos = wrapText((ClienteCompleto.objetos), 32);
                outputStream.write((textoobjetos + "\n").getBytes(encoding));
            }

            if (ClienteCompleto.golpes != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Daños Registrados\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                // Full 384 dots, so any photo comes out exactly 384 wide: scaled down if wider,
                // padded with white if narrower.
                outputStream.write(printImagePro2(ClienteCompleto.golpes, 384));
            }


            // The array's presence alone triggers the block: an empty array still prints the
            // title, fuel level and mileage, with no accessory lines.
            if (ClienteCompleto.accesorios != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Accesorios\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));


                // Array de nombres de accesorios en el mismo orden que los valores
                String[] nombresAccesorios = {
                        "Birlo Seguridad",
                        "Gato",
                        "Maneral Gato",
                        "Llave Ruedas",
                        "Estuche Herr.",
                        "Triangulo Seg.",
                        "Llanta Refacc.",
                        "Extinguidor"
                };

                // The checklist prints left-aligned under the centered title.
                outputStream.write(ALIGN_LEFT);

                // Fuel level and mileage bracket the checklist and are printed even when null, as
                // the text "null".
                outputStream.write(("-Nivel Gasolina: " + ClienteCompleto.nivelGas + "\n").getBytes(encoding));

                // Generar el ticket con los accesorios
                for (int i = 0; i < nombresAccesorios.length && i < ClienteCompleto.accesorios.length; i++) {
                    // The loop stops at the shorter array: three flags print three lines and
                    // twelve flags print eight, each as "-name: Si" or "-name: No".
                    String estado = ClienteCompleto.accesorios[i] ? "Si" : "No";

                    outputStream.write(("-" + nombresAccesorios[i] + ": " + estado + "\n").getBytes(encoding));
                }

                outputStream.write(("-Kilometraje: " + ClienteCompleto.kilometraje + " KM\n").getBytes(encoding));
                outputStream.write(ALIGN_CENTER);

            }


            // The Conceptos heading prints in every case, so an empty order shows it above the
            // notice.
            outputStream.write(ALIGN_CENTER);
            outputStream.write(lineitacomercio.getBytes(encoding));
            outputStream.write(BOLD_ON);
            outputStream.write(("Conceptos\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);

            outputStream.write(lineitacomercio.getBytes(encoding));

            // Items and totals need a non-empty list; otherwise only the notice prints and no
            // SUBTOTAL or TOTAL line appears.
            if (ClienteCompleto.items != null && !ClienteCompleto.items.isEmpty()) {
                for (ItemTicketOrdenLlave2 ITOC : ClienteCompleto.items) {
                    outputStream.write(ALIGN_LEFT);
                    String textoconcepto = wrapText((ITOC.concepto), 32);
                    outputStream.write((textoconcepto + "\n").getBytes(encoding));


                    outputStream.write(ALIGN_RIGHT);
                    outputStream.write(("C:" + ITOC.cantidad + "\n").getBytes(encoding));
                    outputStream.write(("PU:$" + ITOC.precio_unitario + "\n").getBytes(encoding));
                    if (ITOC.descuentoc != null && !ITOC.descuentoc.equals("0.00")) {
                        outputStream.write(("D:$" + ITOC.descuentoc + "\n").getBytes(encoding));
                    }

                    outputStream.write(("PF:$" + ITOC.precio_final + "\n\n").getBytes(encoding));
                }

                outputStream.write(ALIGN_RIGHT);
                outputStream.write(("SUBTOTAL: $" + ClienteCompleto.subtotal1 + "\n").getBytes(encoding));

                if (ClienteCompleto.descuento != null && !ClienteCompleto.descuento.equals("0.00")) {
                    outputStream.write(("DESCUENTO: $" + ClienteCompleto.descuento + "\n").getBytes(encoding));
                    outputStream.write(("SUBTOTAL: $" + ClienteCompleto.subtotal2 + "\n").getBytes(encoding));
                }


                if (ClienteCompleto.iva != null) {
                    outputStream.write((ClienteCompleto.iva + "\n").getBytes(encoding));
                }
                outputStream.write(BOLD_ON);
                outputStream.write(("TOTAL: $" + ClienteCompleto.total + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);

            } else {
                outputStream.write(ALIGN_CENTER);
                // getBytes() uses the platform default charset, but this text is plain ASCII,
                // whose bytes are identical in CP1252.
                outputStream.write("SIN CONCEPTOS REGISTRADOS \n\n".getBytes());
            }

            if (ClienteCompleto.fecha_estimada != null && !ClienteCompleto.fecha_estimada.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("FECHA ESTIMADA " + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textofe = wrapText((ClienteCompleto.fecha_estimada), 32);
                outputStream.write((textofe + "\n").getBytes(encoding));
            }

            // asesor is the label and asesorn the bold value on the same line; a null asesorn
            // becomes an empty value through wrapText.
            if (ClienteCompleto.asesor != null) {
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                outputStream.write((ClienteCompleto.asesor + ":").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textoasesorn = wrapText((ClienteCompleto.asesorn), 32);
                outputStream.write((textoasesorn + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);

            }

            // The terms are wrapped at 32 and followed by an empty line, and alignment returns to
            // center for the footer.
            if (ClienteCompleto.terminos != null && !ClienteCompleto.terminos.isEmpty()) {
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                outputStream.write(("Terminos y Condiciones\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textoterminos = wrapText((ClienteCompleto.terminos), 32);
                outputStream.write((textoterminos + "\n\n").getBytes(encoding));
                outputStream.write(ALIGN_CENTER);
            }
            outputStream.write(lineitacomercio.getBytes(encoding));

            outputStream.write(ALIGN_CENTER);
            outputStream.write(BOLD_ON);
            outputStream.write(("www.valet-tickets.example\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);
            outputStream.write(lineitacomercio.getBytes(encoding));

            // Three line feeds here, one more than in the quote builders, then the cut.
            outputStream.write(new byte[]{0x0A, 0x0A, 0x0A});
            outputStream.write(CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    /**
     * Input for TClienteCompletoCorto and TClienteCompleto: the fields of ClienteCompletoLlave2
     * without asesor and asesorn. TClienteCompleto does not print fecha_estimada. items may be
     * null or empty.
     */
    public static class ClienteCompleto {
        public String nombreValet, fecha, telefono, comercio, descripcion, cliente, terminos, placa
                , costo, nivelGas, kilometraje, objetos, folio, fecha_estimada;
        public Bitmap qr, golpes, logo;
        public boolean[] accesorios;
        public List<ItemTicketOrdenCompleto> items;
        public String subtotal1, descuento, subtotal2, iva, total;
    }

    /**
     * Item for ClienteCompleto, printed with the usual prefixes and the "0.00" discount rule.
     */
    public static class ItemTicketOrdenCompleto {
        public String concepto, cantidad, precio_unitario, precio_final, descuentoc;
    }

    // Metodo para generar el ticket completo
    public byte[] TClienteCompletoCorto(ClienteCompleto datosCliente) {
        // Short intake ticket tagged "T2", in the same order as TClienteCompletoLlaveCorto2 with
        // three differences. The cost is centered, with label and amount on separate lines. A rule
        // always follows the client fields. There is no advisor block.
        String encoding = "CP1252";
        String lineitacomercio = "................................\n";
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            outputStream.write(INIT);
            outputStream.write(CHARSET_LATIN);
            outputStream.write(FONT_NORMAL);

            outputStream.write(ALIGN_RIGHT);
            outputStream.write(BOLD_ON);
            String textonombreT = wrapText("T2".toUpperCase(), 16);
            outputStream.write((textonombreT + "\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);
            if (datosCliente.nombreValet != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                String textonombreValet = wrapText((datosCliente.nombreValet).toUpperCase(), 16);
                outputStream.write((textonombreValet + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);

            }

            if (datosCliente.folio != null) {
                outputStream.write(ALIGN_CENTER);

                outputStream.write(BOLD_ON);

                String textofolio = wrapText(datosCliente.folio, 16);

                outputStream.write(("FOLIO: " + textofolio + "\n").getBytes(encoding));

                outputStream.write(BOLD_OFF);

            }

            if (datosCliente.fecha != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write((datosCliente.fecha + "\n").getBytes(encoding));
            }
            outputStream.write(lineitacomercio.getBytes(encoding));

            if (datosCliente.logo != null) {
                outputStream.write(ALIGN_CENTER);

                outputStream.write(printImagePro2(datosCliente.logo, 280));
                if (datosCliente.comercio == null || datosCliente.comercio.isEmpty()) {
                    outputStream.write(lineitacomercio.getBytes(encoding));
                }
            }

            if (datosCliente.comercio != null && !datosCliente.comercio.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(BOLD_ON);
                String textoacomercio = wrapText((datosCliente.comercio).toUpperCase(), 32);
                outputStream.write((textoacomercio + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);


                outputStream.write(lineitacomercio.getBytes(encoding));
            }


            if (datosCliente.qr != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(printImagePro2(datosCliente.qr, 180));
            }

            if (datosCliente.cliente != null && !datosCliente.cliente.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Cliente:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textocliente = wrapText(datosCliente.cliente, 32);
                outputStream.write((textocliente + "\n").getBytes(encoding));

                outputStream.write(BOLD_OFF);
            }

            if (datosCliente.telefono != null && !datosCliente.telefono.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Telefono:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write((datosCliente.telefono + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            if (datosCliente.placa != null) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Placa/ID:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write((datosCliente.placa + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (datosCliente.descripcion != null && !datosCliente.descripcion.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Descripcion:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textodescripcion = wrapText((datosCliente.descripcion), 32);
                outputStream.write((textodescripcion + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (datosCliente.costo != null && !datosCliente.costo.isEmpty()) {

                outputStream.write(ALIGN_CENTER);
                // Label and amount sit on two centered lines here, where the "T3-" ticket puts
                // them on one left-aligned line.
                outputStream.write(("Costo:" + "\n"
                ).getBytes(encoding));

                outputStream.write(BOLD_ON);

                outputStream.write(("$ " + datosCliente.costo + "\n"
                ).getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }
            // This rule is unconditional, so the objects block below starts directly with its
            // title instead of a rule of its own.
            outputStream.write(lineitacomercio.getBytes(encoding));

            if (datosCliente.objetos != null && !datosCliente.objetos.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                outputStream.write(("Objetos Reportados\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textoobjetos = wrapText((datosCliente.objetos), 32);
                outputStream.write((textoobjetos + "\n").getBytes(encoding));
            }

            if (datosCliente.golpes != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Daños Registrados\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_CENTER);
                outputStream.write(printImagePro2(datosCliente.golpes, 384  ));
            }


            if (datosCliente.accesorios != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Accesorios\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);


                // Array de nombres de accesorios en el mismo orden que los valores
                String[] nombresAccesorios =
                        {
                                "Birlo Seguridad",
                                "Gato",
                                "Maneral Gato",
                                "Llave Ruedas",
                                "Estuche Herr.",
                                "Triangulo Seg.",
                                "Llanta Refacc.",
                                "Extinguidor"
                        };

                outputStream.write(("-Nivel Gasolina: " + datosCliente.nivelGas + "\n").getBytes(encoding));

                // Generar el ticket con los accesorios
                for (int i = 0; i < nombresAccesorios.length && i < datosCliente.accesorios.length; i++) {
                    String estado = datosCliente.accesorios[i] ? "Si" : "No";

                    outputStream.write(("-" + nombresAccesorios[i] + ": " + estado + "\n").getBytes(encoding));
                }

                outputStream.write(("-Kilometraje: " + datosCliente.kilometraje + " KM\n").getBytes(encoding));
            }


            outputStream.write(ALIGN_CENTER);
            outputStream.write(lineitacomercio.getBytes(encoding));
            outputStream.write(BOLD_ON);
            outputStream.write(("Conceptos\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);
            outputStream.write(lineitacomercio.getBytes(encoding));


            if (datosCliente.items != null && !datosCliente.items.isEmpty()) {
                for (ItemTicketOrdenCompleto TIC : datosCliente.items) {
                    outputStream.write(ALIGN_LEFT);


                    String textoconcepto = wrapText((TIC.concepto), 32);
                    outputStream.write((textoconcepto + "\n").getBytes(encoding));

                    outputStream.write(ALIGN_RIGHT);
                    outputStream.write(("C:" + TIC.cantidad +
                            "\n").getBytes(encoding));

                    outputStream.write(("PU:$" + TIC.precio_unitario + "\n").getBytes(encoding));


                    if(TIC.descuentoc !=null && !TIC.descuentoc.equals("0.00")) {
                        outputStream.write(("D:$" + TIC.descuentoc + "\n").getBytes(encoding));
                    }

                    outputStream.write(("PF:$" + (TIC.precio_final) + "\n" +
                            "\n").getBytes(encoding));


                }

                outputStream.write(ALIGN_RIGHT);
                outputStream.write(("SUBTOTAL: $" + datosCliente.subtotal1 + "\n").getBytes(encoding));
                if(datosCliente.descuento !=null && !datosCliente.descuento.equals("0.00")) {
                    outputStream.write(("DESCUENTO: $" + datosCliente.descuento + "\n" ).getBytes(encoding));
                    outputStream.write(("SUBTOTAL: $" + datosCliente.subtotal2 + "\n").getBytes(encoding));}


                if(datosCliente.iva !=null) {
                    outputStream.write((datosCliente.iva + "\n").getBytes(encoding));
                }
                outputStream.write(BOLD_ON);
                outputStream.write(("TOTAL: $" + datosCliente.total + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);

            } else {
                outputStream.write(ALIGN_CENTER);
                // Only one newline follows the notice here, where the other builders print two.
                outputStream.write("SIN CONCEPTOS REGISTRADOS \n".getBytes());
            }


            if (datosCliente.fecha_estimada != null && !datosCliente.fecha_estimada.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("FECHA ESTIMADA " + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textofe = wrapText((datosCliente.fecha_estimada), 32);
                outputStream.write((textofe + "\n").getBytes(encoding));
            }

            // A rule and a centered title frame the terms, which then print left-aligned and
            // wrapped at 32.
            if (datosCliente.terminos != null && !datosCliente.terminos.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Terminos y Condiciones\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textoterminos = wrapText((datosCliente.terminos), 32);
                outputStream.write((textoterminos + "\n").getBytes(encoding));
            }
            outputStream.write(lineitacomercio.getBytes(encoding));
            outputStream.write(ALIGN_CENTER);

            outputStream.write(BOLD_ON);
            outputStream.write(("www.valet-tickets.example" + "\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);
            outputStream.write(lineitacomercio.getBytes(encoding));

            outputStream.write(new byte[]{0x0A, 0x0A, 0x0A});
            outputStream.write(CUT);




        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputStream.toByteArray();
    }

    /**
     * Input for TClienteLlave: only the id, which is printed twice in double size.
     */
    public static class ClienteLLave {
        public String id;

    }
    /**
     * Input for TClienteCompletoLlaveCorto3. folio is drawn into a bitmap without a null test;
     * comercio is an optional heading.
     */
    public static class ClienteCompletoLlave3 {
        public String folio;
        public String comercio;

    }
    /**
     * Item for Proceso and Proceso2, printed with the usual prefixes.
     */
    public static class ItemTicketProceso {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String precio_final;
        public String descuentoc;
    }

    /**
     * Input for TProcesoCorto and TProceso2. items must be a list, possibly empty, since both
     * builders iterate it without a null check. qr is printed only by these two builders.
     */
    public static class Proceso2 {
        public String folio;
        public String fecha;
        public String asesor;
        public String asesorn;
        public String placa;
        public String comercio;
        public String descripcion;       // texto libre largo
        public String cliente;
        public String telefono;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
        public String nombreValet;       // nombre gran ticket
        public Bitmap logo;              // imagen logo (optional)
        // lista de ítems
        public List<ItemTicketProceso> items;
        public String fecha_estimada;
        public Bitmap qr;
    }

    /**
     * Item for Finanzas, printed like the other item types.
     */
    public static class ItemTicketFinanzas {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;

    }

    /**
     * One payment row: date and time on separate lines, the payment description wrapped at 32,
     * then the total, the amount paid and the resulting balance, right-aligned and verbatim.
     * propina is printed only by TFinanzasCorto, and only when non-null.
     */
    public static class ItemTicketFinanzas2 {
        public String fecha;
        public String hora;
        public String pago;
        public String total;
        public String abono;
        public String saldo;
        public String propina;

    }

    /**
     * Input for TFinanzasCorto and TFinanzas. items must not be null. items2 may be null or empty,
     * which prints a no-payments notice, and lpagado prints only when items2 has entries.
     */
    public static class Finanzas {
        public String folio;
        public String fecha;
        public String asesor;
        public String asesorn;
        public String placa;
        public String comercio;
        public String descripcion;       // texto libre largo
        public String cliente;
        public String telefono;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
        public String nombreValet;       // nombre gran ticket
        public Bitmap logo;              // imagen logo (optional)
        // lista de ítems
        public List<ItemTicketFinanzas> items;
        public List<ItemTicketFinanzas2> items2;
        public Bitmap lpagado;
    }



    /**
     * Key-tag ticket tagged "T6": an optional merchant heading, then the folio drawn twice by
     * crearBitmapFolio and sent through printImagePro, then the footer and the cut. Rendering the
     * folio as an image lets it print at text size 90, whatever sizes the printer's own fonts
     * offer.
     */
    public byte[] TClienteCompletoLlaveCorto3(ClienteCompletoLlave3 llave3) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String enc = "CP1252";
            String linea1 = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(FONT_NORMAL);
            bos.write(ALIGN_RIGHT);

            bos.write(BOLD_ON);
            String textonombreT = wrapText("T6".toUpperCase(), 16);
            bos.write((textonombreT + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            if (llave3.comercio != null && !llave3.comercio.isEmpty()) {
                bos.write(linea1.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write(BOLD_ON);
                String textoacomercio = wrapText(llave3.comercio.toUpperCase(), 32);
                bos.write((textoacomercio+"\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea1.getBytes(enc));

            }

            // Dos códigos del folio (doble impresión)
            Bitmap qr1 = crearBitmapFolio(llave3.folio);
            // Two bitmaps of the same text, one per copy. Each is exactly 384 wide, so
            // printImagePro neither scales nor pads them; it only thresholds them.
            Bitmap qr2 = crearBitmapFolio(llave3.folio);

            // No alignment is sent for the images, since both already span the full 384 dots.
            bos.write(printImagePro(qr1));
            bos.write(printImagePro(qr2));

            bos.write(linea1.getBytes(enc));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tienda.example\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));

            bos.write(new byte[]{0x0A, 0x0A, 0x0A});
            bos.write(CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Prints "F: " and the id twice in double-size bold, centered, each followed by an empty line,
     * then the footer and the cut. A null id leaves only the footer.
     */
    public byte[] TClienteLlave(ClienteLLave c) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String enc = "CP1252";
            String linea1 = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            if (c.id != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                // At double width a row holds 16 characters, so the "F: " prefix leaves 13 for the
                // id on the first line.
                bos.write(("F: " + c.id + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            // A second identical block, giving two copies of the id on one ticket.
            if (c.id != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                bos.write(("F: " + c.id + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            bos.write(FONT_NORMAL);
            bos.write(ALIGN_CENTER);
            bos.write(linea1.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write("www.tienda.example\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A, 0x0A});
            bos.write(CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Short in-process ticket tagged "T3": header, logo at 280, merchant, QR at 180 and labelled
     * fields, then items and totals, an optional estimated date and advisor, and the footer.
     * gg.items is iterated without a null check; an empty list prints the heading and totals with
     * no item lines.
     */
    public byte[] TProcesoCorto(EscPosHelper.Proceso2 gg) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String enc = "CP1252";
            String linea1 = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(FONT_NORMAL);
            bos.write(ALIGN_RIGHT);

            bos.write(BOLD_ON);
            String textonombreT = wrapText("T3".toUpperCase(), 16);
            bos.write((textonombreT + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            if (gg.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                String textonombreValet = wrapText(gg.nombreValet.toUpperCase(), 16);
                bos.write((textonombreValet + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (gg.folio != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                String textofolio = wrapText(gg.folio, 16);
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            if (gg.fecha != null) {
                bos.write(ALIGN_CENTER);
                bos.write((gg.fecha + "\n").getBytes(enc));
            }

            bos.write(linea1.getBytes(enc));

            if (gg.logo != null) {
                bos.write(ALIGN_CENTER);
                // Logo at 280 dots through printImagePro2, as in the other short builders.
                bos.write(printImagePro2(gg.logo, 280));

                if (gg.comercio == null || gg.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(enc));
                }
            }

            if (gg.comercio != null && !gg.comercio.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write(BOLD_ON);
                String textoacomercio = wrapText(gg.comercio.toUpperCase(), 32);
                bos.write((textoacomercio+"\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea1.getBytes(enc));

            }

            if (gg.qr != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro2(gg.qr, 180));
            }

            if (gg.cliente != null && !gg.cliente.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write("Cliente:".getBytes(enc));
                bos.write(BOLD_ON);
                String textocliente = wrapText(gg.cliente, 32);
                bos.write((textocliente + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (gg.telefono != null && !gg.telefono.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write("Telefono:".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((gg.telefono + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (gg.placa != null) {
                bos.write(ALIGN_LEFT);
                bos.write("Placa/ID:".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((gg.placa + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            if (gg.descripcion != null && !gg.descripcion.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write("Descripcion:".getBytes(enc));
                bos.write(BOLD_ON);
                String textodescripcion = wrapText(gg.descripcion, 32);
                bos.write((textodescripcion + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            bos.write(ALIGN_CENTER);
            bos.write(linea1.getBytes(enc));

            bos.write(BOLD_ON);
            bos.write("Conceptos\n".getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(linea1.getBytes(enc));

            // Each entry prints its concept, quantity, unit price, optional discount and final
            // price. A null list throws here and ends the ticket without a cut.
            for (EscPosHelper.ItemTicketProceso item : gg.items) {
                bos.write(ALIGN_LEFT);
                String textoconcepto = wrapText(item.concepto, 32);
                bos.write((textoconcepto + "\n").getBytes(enc));

                bos.write(ALIGN_RIGHT);
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));

                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));
                }

                bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
            }
            bos.write(ALIGN_RIGHT);
            bos.write(("SUBTOTAL: $" + gg.subtotal1 + "\n").getBytes(enc));
            if (gg.descuento != null && !gg.descuento.equals("0.00")) {
                bos.write(("DESCUENTO: $" + gg.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + gg.subtotal2 + "\n").getBytes(enc));
            }
            if (gg.iva != null) {
                bos.write((gg.iva + "\n").getBytes(enc));
            }

            bos.write(BOLD_ON);
            bos.write(("TOTAL: $" + gg.total + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            if (gg.fecha_estimada != null && !gg.fecha_estimada.isEmpty()) {
                bos.write(ALIGN_CENTER);
                bos.write(linea1.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("FECHA ESTIMADA \n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea1.getBytes(enc));
                bos.write(ALIGN_LEFT);
                String textofe = wrapText(gg.fecha_estimada, 32);
                bos.write((textofe + "\n").getBytes(enc));
            }
            // Advisor label and name on one line under a rule; a null asesorn prints an empty
            // name.
            if (gg.asesor != null) {
                bos.write(linea1.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write((gg.asesor + ":").getBytes(enc));
                bos.write(BOLD_ON);
                String textoasesorn = wrapText(gg.asesorn, 32);
                bos.write((textoasesorn + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            bos.write(linea1.getBytes(enc));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tienda.example\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);
        } catch (Exception f) {
            f.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Short payments ticket tagged "T4". The header, logo, merchant and labelled fields match
     * TProcesoCorto but without a QR. Then come items and totals, an ABONOS section listing each
     * payment, an optional paid image, the advisor and the footer. h.items must not be null;
     * h.items2 may be null or empty.
     */
    public byte[] TFinanzasCorto(EscPosHelper.Finanzas h) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String enc = "CP1252";
            String linea1 = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(FONT_NORMAL);
            bos.write(ALIGN_RIGHT);

            bos.write(BOLD_ON);
            String textonombreT = wrapText("T4".toUpperCase(), 16);
            bos.write((textonombreT + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            if (h.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                String textonombreValet = wrapText(h.nombreValet.toUpperCase(), 16);
                bos.write((textonombreValet + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            if (h.folio != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                String textofolio = wrapText(h.folio, 16);
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (h.fecha != null) {
                bos.write(ALIGN_CENTER);
                bos.write((h.fecha + "\n").getBytes(enc));
            }
            bos.write(linea1.getBytes(enc));

            if (h.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro2(h.logo, 280));

                if (h.comercio == null || h.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(enc));
                }
            }

            if (h.comercio != null && !h.comercio.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write(BOLD_ON);
                String textoacomercio = wrapText(h.comercio.toUpperCase(), 32);
                bos.write((textoacomercio+"\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea1.getBytes(enc));

            }
            if (h.cliente != null && !h.cliente.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write("Cliente:".getBytes(enc));
                bos.write(BOLD_ON);
                String textocliente = wrapText(h.cliente, 32);
                bos.write((textocliente + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (h.telefono != null && !h.telefono.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write("Telefono:".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((h.telefono + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (h.placa != null) {
                bos.write(ALIGN_LEFT);
                bos.write("Placa/ID:".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((h.placa + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            if (h.descripcion != null && !h.descripcion.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write("Descripcion:".getBytes(enc));
                bos.write(BOLD_ON);
                String textodescripcion = wrapText(h.descripcion, 32);
                bos.write((textodescripcion + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            bos.write(ALIGN_CENTER);
            bos.write(linea1.getBytes(enc));

            bos.write(BOLD_ON);
            bos.write("CONCEPTOS \n".getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(linea1.getBytes(enc));

            // A null items list throws here, and the ticket then stops after the CONCEPTOS
            // heading.
            for (EscPosHelper.ItemTicketFinanzas item : h.items) {
                bos.write(ALIGN_LEFT);
                String textoconcepto = wrapText(item.concepto, 32);
                bos.write((textoconcepto + "\n").getBytes(enc));

                bos.write(ALIGN_RIGHT);
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));

                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));
                }

                bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
            }
            bos.write(ALIGN_RIGHT);
            bos.write(("SUBTOTAL: $" + h.subtotal1 + "\n").getBytes(enc));
            if (h.descuento != null && !h.descuento.equals("0.00")) {
                bos.write(("DESCUENTO: $" + h.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + h.subtotal2 + "\n").getBytes(enc));
            }
            if (h.iva != null) {
                bos.write((h.iva + "\n").getBytes(enc));
            }

            bos.write(BOLD_ON);
            bos.write(("TOTAL: $" + h.total + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(ALIGN_CENTER);

            bos.write(linea1.getBytes(enc));

            bos.write(BOLD_ON);
            bos.write("ABONOS \n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));

            bos.write(ALIGN_LEFT);
            // A missing or empty payment list prints a centered notice and skips lpagado, so the
            // paid image appears only when payments are listed.
            if (h.items2 == null || h.items2.isEmpty()) {
                bos.write(ALIGN_CENTER);
                bos.write("SIN ABONOS REGISTRADOS \n\n".getBytes());
            } else {
                for (EscPosHelper.ItemTicketFinanzas2 item2 : h.items2) {
                    bos.write(ALIGN_LEFT);
                    bos.write((item2.fecha + "\n").getBytes(enc));
                    bos.write((item2.hora + "\n").getBytes(enc));

                    String textopago = wrapText(item2.pago, 32);
                    bos.write((textopago+"\n").getBytes(enc));

                    bos.write(ALIGN_RIGHT);

                    // Each row shows the amounts stored for that payment; nothing is summed here.
                    bos.write(("Total:$" + item2.total + "\n").getBytes(enc));
                    bos.write(("-Abono:$" + item2.abono + "\n").getBytes(enc));

                    // The 23-dash rule is shorter than a row, so right alignment puts it under the
                    // amounts, above the balance.
                    bos.write("-----------------------\n".getBytes(enc));
                    bos.write(("Saldo:$" + item2.saldo + "\n\n").getBytes(enc));

                    // The tip line follows the balance and its empty line; unlike discounts,
                    // "0.00" is not filtered out here.
                    if (item2.propina != null) {
                        bos.write(("Propina:$" + item2.propina + "\n").getBytes(enc));
                    }
                }
                if (h.lpagado != null) {
                    // A newline on each side keeps the raster block off the text lines; "\n" is
                    // the single byte 0x0A in both UTF-8 and CP1252.
                    bos.write("\n".getBytes("UTF-8"));
                    bos.write(ALIGN_CENTER);
                    // printImagePro, not printImagePro2, so this image is scaled or padded to the
                    // full 384 dots even on the short ticket.
                    bos.write(printImagePro(h.lpagado));
                    bos.write("\n".getBytes("UTF-8"));
                }
            }
            if (h.asesor != null) {
                bos.write(linea1.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write((h.asesor + ":").getBytes(enc));
                bos.write(BOLD_ON);
                String textoasesorn = wrapText(h.asesorn, 32);
                bos.write((textoasesorn + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            bos.write(linea1.getBytes(enc));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tienda.example\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);
        } catch (Exception f) {
            f.printStackTrace();
        }

        return bos.toByteArray();
    }
    /**
     * Item for Finanzas3, printed like the other item types.
     */
    public static class ItemTicketFinanzas3 {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }
    /**
     * Payment row for Finanzas3, printed under the same rules as ItemTicketFinanzas2.
     */
    public static class ItemTicketFinanzas4 {
        public String fecha;
        public String hora;
        public String pago;
        public String total;
        public String abono;
        public String saldo;
        public String propina;
    }
    /**
     * Input for TFinanzas3Corto, with the same roles and null rules as Finanzas: items must not be
     * null, and items2 may be empty.
     */
    public static class Finanzas3 {
        public Bitmap logo;
        public Bitmap lpagado;
        public String folio;
        public String fecha;
        public String comercio;
        public String cliente;
        public String telefono;
        public String placa;
        public String nombreValet;
        public String descripcion;
        public List<ItemTicketFinanzas3> items;
        public List<ItemTicketFinanzas4> items2;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
        public String asesor;
        public String asesorn;
    }


    /**
     * Input for TReporteCorto and TReporte. Each amount is a preformatted string placed at the
     * right end of a dotted row by filaTicket58. servicios is printed as given, the others behind
     * a "$".
     */
    public static class Reporte {
        public String nombreValet;
        public String fecha;
        public String comercio;
        public Bitmap logo;
        public String servicios;
        public String total_cobrado;
        public String pendiente;
        public String total_pedidos;
        public String efectivo;
        public String transferencia;
        public String t_credito;
        public String t_debito;
        public String abonos;
        public String pago_completo;
        public String cancelado;
    }
    //Diseño para finanzas
    public byte[] TFinanzas3Corto(Finanzas3 ticket) {

        // Same layout as TFinanzasCorto, built from a Finanzas3, tagged "T6" and with a different
        // footer line. ticket.items must not be null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            String enc = "CP1252";
            String linea1 = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(FONT_NORMAL);

            // ===== TIPO =====
            bos.write(ALIGN_RIGHT);
            bos.write(BOLD_ON);
            String text = wrapText("T6".toUpperCase(), 16);
            bos.write((text + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            if(ticket.nombreValet!=null) {
                // ===== NOM VALET =====
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                String nombreValet = wrapText(ticket.nombreValet.toUpperCase(), 16);
                bos.write((nombreValet + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if(ticket.folio!=null) {
                // ===== FOLIO =====
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                String folio = wrapText(ticket.folio, 16);
                bos.write(("FOLIO: " + folio + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if(ticket.fecha!=null) {
                // ===== FECHA =====
                bos.write(ALIGN_CENTER);
                bos.write((ticket.fecha + "\n").getBytes(enc));
            }

            bos.write(linea1.getBytes(enc));

            // ===== LOGO =====
            if (ticket.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro2(ticket.logo, 280));
                if (ticket.comercio == null || ticket.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(enc));
                }
            }

            // ===== COMERCIO =====
            if (ticket.comercio != null && !ticket.comercio.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write(BOLD_ON);
                String comercio = wrapText(ticket.comercio.toUpperCase(), 32);
                bos.write((comercio + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea1.getBytes(enc));
            }
            if (ticket.cliente != null && !ticket.cliente.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write(("Cliente:").getBytes(enc));
                bos.write(BOLD_ON);
                String cliente = wrapText(ticket.cliente, 32);
                bos.write((cliente + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            if (ticket.telefono != null && !ticket.telefono.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write(("Telefono:").getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((ticket.telefono + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            if (ticket.placa != null) {
                bos.write(ALIGN_LEFT);
                bos.write(("Placa/ID:").getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((ticket.placa + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            if (ticket.descripcion != null && !ticket.descripcion.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write(("Descripcion:").getBytes(enc));
                bos.write(BOLD_ON);
                String descripcion = wrapText(ticket.descripcion, 32);
                bos.write((descripcion + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            bos.write(ALIGN_CENTER);
            bos.write(linea1.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("CONCEPTOS \n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));

            // ===== ITEMS =====
            for (ItemTicketFinanzas3 item : ticket.items) {

                bos.write(ALIGN_LEFT);
                String concepto = wrapText(item.concepto, 32);
                bos.write((concepto + "\n").getBytes(enc));

                bos.write(ALIGN_RIGHT);

                bos.write(("C:" + item.cantidad+"\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario+"\n").getBytes(enc));
                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc+"\n").getBytes(enc));
                }
                bos.write(("PF:$" + item.precio_final+"\n\n").getBytes(enc));
            }

            // ===== SUBTOTAL =====
            bos.write(ALIGN_RIGHT);

            bos.write(("SUBTOTAL: $" + ticket.subtotal1+"\n").getBytes(enc));

            if (ticket.descuento != null && !ticket.descuento.equals("0.00")) {

                bos.write(("DESCUENTO: $" + ticket.descuento+"\n").getBytes(enc));

                bos.write(("SUBTOTAL: $" + ticket.subtotal2+"\n").getBytes(enc));
            }

            if (ticket.iva != null) {
                bos.write((ticket.iva +"\n").getBytes(enc));
            }

            // ===== TOTAL =====
            bos.write(BOLD_ON);
            bos.write(("TOTAL: $" + ticket.total+"\n").getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(ALIGN_CENTER);
            bos.write(linea1.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("ABONOS \n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(ALIGN_LEFT);
            // Same rule as in the other payment builders: no payments means no paid image.
            if (ticket.items2 == null || ticket.items2.isEmpty()) {
                bos.write(ALIGN_CENTER);
                bos.write(("SIN ABONOS REGISTRADOS \n\n").getBytes());
            } else {
                for (ItemTicketFinanzas4 item : ticket.items2) {
                    bos.write(ALIGN_LEFT);
                    bos.write((item.fecha + "\n").getBytes(enc));
                    bos.write((item.hora + "\n").getBytes(enc));
                    String pago = wrapText(item.pago, 32);
                    bos.write((pago + "\n").getBytes(enc));
                    bos.write(ALIGN_RIGHT);

                    bos.write(("Total:$" + item.total+"\n").getBytes(enc));
                    bos.write(("-Abono:$" + item.abono+"\n").getBytes(enc));
                    bos.write(("-----------------------\n").getBytes(enc));
                    bos.write(("Saldo:$" + item.saldo+"\n\n").getBytes(enc));
                    if(item.propina!=null){
                        bos.write(("Propina:$" + item.propina+"\n").getBytes(enc));
                    }
                }
                // ===== IMAGEN DE PAGO COMPLETO =====
                if (ticket.lpagado != null) {
                    bos.write("\n".getBytes("UTF-8"));

                    bos.write(ALIGN_CENTER);

                    // The paid image goes out at full width between two newlines.
                    bos.write(printImagePro(ticket.lpagado));

                    bos.write("\n".getBytes("UTF-8"));
                }
            }
            if (ticket.asesor != null) {
                bos.write(linea1.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write((ticket.asesor + ":").getBytes(enc));
                bos.write(BOLD_ON);
                String asesorn = wrapText(ticket.asesorn, 32);
                bos.write((asesorn + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            // ===== PIE =====
            bos.write(linea1.getBytes(enc));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tech.elkm.mx\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A});

            bos.write(CUT);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bos.toByteArray();
    }
    //Diseño para el reporte
    public byte[] TReporteCorto(Reporte report) {

        // Short summary report tagged "T5": header, logo at 280 and merchant name, then three
        // titled sections of dotted rows from filaTicket58, each title between "=" rules. There is
        // no list to iterate and filaTicket58 accepts nulls, so a null amount prints "$null"
        // instead of stopping the report.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            String enc = "CP1252";
            String linea1 = "................................\n";
            // A rule of 32 equals signs frames the section titles, distinct from the dotted rules.
            String linea2 = "================================\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(FONT_NORMAL);

            // ===== TIPO =====
            bos.write(ALIGN_RIGHT);
            bos.write(BOLD_ON);
            String text = wrapText("T5".toUpperCase(), 16);
            bos.write((text + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            if(report.nombreValet!=null) {
                // ===== NOM VALET =====
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                String nombreValet = wrapText(report.nombreValet.toUpperCase(), 16);
                bos.write((nombreValet + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if(report.fecha!=null) {
                // ===== FECHA =====
                bos.write(ALIGN_CENTER);
                bos.write((report.fecha + "\n").getBytes(enc));
            }

            bos.write(linea1.getBytes(enc));

            // ===== LOGO =====
            if (report.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro2(report.logo, 280));
                if (report.comercio == null || report.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(enc));
                }
            }

            // ===== COMERCIO =====
            if (report.comercio != null && !report.comercio.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write(BOLD_ON);
                String comercio = wrapText(report.comercio.toUpperCase(), 32);
                bos.write((comercio + "\n").getBytes(enc));
                // No rule follows the merchant name here; the next section's "=" rule comes
                // straight after it.
                bos.write(BOLD_OFF);
            }

            // ===== RESUMEN DE VENTAS =====
            bos.write(ALIGN_CENTER);
            bos.write(linea2.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("RESUMEN DE VENTAS\n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(enc));

            bos.write(ALIGN_LEFT);
            // Left alignment is set before the first section only. Later sections switch to center
            // for their titles, and their rows then print centered. A row padded to exactly 32
            // characters fills the line, so it lands in the same place under either alignment.
            bos.write((filaTicket58("SERVICIOS",report.servicios)+"\n").getBytes(enc));
            bos.write((filaTicket58("TOTAL COBRADO","$" + report.total_cobrado)+"\n").getBytes(enc));
            bos.write((filaTicket58("TOTAL PENDIENTE","$" + report.pendiente)+"\n").getBytes(enc));
            bos.write((filaTicket58("TOTAL GENERAL","$" + report.total_pedidos)+"\n").getBytes(enc));

            // ===== MÉTODOS DE PAGO =====
            bos.write(ALIGN_CENTER);
            bos.write(linea2.getBytes(enc));
            bos.write(BOLD_ON);
            // É is a CP1252 character, so its byte matches the code table chosen at the top.
            bos.write(("MÉTODOS DE PAGO\n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(enc));

            bos.write((filaTicket58("EFECTIVO","$" + report.efectivo)+"\n").getBytes(enc));
            bos.write((filaTicket58("TRANSFERENCIA","$" + report.transferencia)+"\n").getBytes(enc));
            bos.write((filaTicket58("TARJERTA DE CRÉDITO","$" + report.t_credito)+"\n").getBytes(enc));
            // Example: with "$1500.00" the 17-character label leaves 32 - 17 - 8 = 7 dots.
            bos.write((filaTicket58("TARJETA DE DÉBITO","$" + report.t_debito)+"\n").getBytes(enc));

            // ===== RESUMEN FINANCIERO =====
            bos.write(ALIGN_CENTER);
            bos.write(linea2.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("RESUMEN FINANCIERO\n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(enc));

            bos.write((filaTicket58("ABONOS","$" + report.abonos)+"\n").getBytes(enc));
            bos.write((filaTicket58("PAGO COMPLETO","$" + report.pago_completo)+"\n").getBytes(enc));
            bos.write((filaTicket58("CANCELADO","$" + report.cancelado)+"\n").getBytes(enc));

            // ===== PIE =====
            bos.write(linea1.getBytes(enc));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tech.elkm.mx\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A});

            bos.write(CUT);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Full-size quote. Name, folio and plate print in double size and the logo goes through
     * printImagePro at 384 dots. Each label sits on its own line above its bold value and an empty
     * line, followed by items and totals as in TPresupuestoCorto. There is no tag, QR or advisor
     * block, and dt.items must not be null.
     */
    public byte[] TPresupuesto(Presupuesto dt) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            String enc = "CP1252";

            String linea1 = "................................\n";

            // INICIALIZAR IMPRESORA
            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            // The center alignment set here carries through the header, labels and values until
            // the item loop changes it.
            bos.write(ALIGN_CENTER);


            // ===== NOM VALET =====
            if(dt.nombreValet!=null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                // Wrapped at 16 because FONT_BIG halves the 32 columns.
                String nombreValet = wrapText(dt.nombreValet.toUpperCase(), 16);
                bos.write((nombreValet + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // ===== FOLIO =====
            if(dt.folio!=null) {
                // The folio relies on the center alignment set before the name block.
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String folio = wrapText(dt.folio, 16);
                bos.write(("FOLIO: " + folio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // ===== FECHA =====
            if(dt.fecha!=null) {
                bos.write((dt.fecha + "\n").getBytes(enc));
            }
            bos.write(linea1.getBytes(enc));


            // ===== LOGO =====
            if (dt.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(dt.logo));
                // The newline after the raster block starts the next text on a fresh line.
                bos.write("\n".getBytes("UTF-8"));
                if(dt.comercio == null || dt.comercio.isEmpty()){
                    bos.write(linea1.getBytes(enc));
                }
            }


            // ===== COMERCIO =====
            if (dt.comercio != null && !dt.comercio.isEmpty()) {
                // Label and value go on separate lines, with an empty line after the value; this
                // is the spacing the full-size builders use.
                String comercio = "Comercio:\n";
                bos.write(comercio.getBytes(enc));
                bos.write(BOLD_ON);
                String nombreComercio = wrapText(dt.comercio.toUpperCase(), 32);
                bos.write((nombreComercio + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea1.getBytes(enc));
            }

            // ===== DATOS =====
            if (dt.cliente != null && !dt.cliente.isEmpty()) {
                String cliente = "Cliente:\n";
                bos.write(cliente.getBytes(enc));
                bos.write(BOLD_ON);
                String nombreCliente = wrapText(dt.cliente, 32);
                bos.write((nombreCliente + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            if (dt.telefono != null && !dt.telefono.isEmpty()) {
                bos.write(("Telefono:\n").getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((dt.telefono + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            if(dt.placa!=null) {
                bos.write(("Placa/ID:\n").getBytes(enc));
                bos.write(BOLD_ON);
                // The plate is the only field printed in double size.
                bos.write(FONT_BIG);
                bos.write((dt.placa + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            if ( dt.descripcion != null && !dt.descripcion.isEmpty()) {
                String descripcion = "Descripcion:\n";
                bos.write(descripcion.getBytes(enc));
                bos.write(BOLD_ON);
                String descripcionN = wrapText(dt.descripcion,32);
                bos.write((descripcionN+"\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            bos.write(linea1.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("Conceptos\n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            // ===== ITEMS =====
            for (ItemTicket item : dt.items) {
                // A null dt.items throws here, and the ticket stops after the Conceptos heading
                // without a cut.
                bos.write(ALIGN_LEFT);
                String concepto = wrapText(item.concepto,32);
                bos.write((concepto + "\n").getBytes(enc));
                bos.write(ALIGN_RIGHT);
                bos.write(("C:" + item.cantidad+"\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario+"\n").getBytes(enc));
                if(item.descuentoc != null && !item.descuentoc.equals("0.00")){
                    bos.write(("D:$" + item.descuentoc+"\n").getBytes(enc));
                }
                bos.write(("PF:$" + item.precio_final+"\n\n").getBytes(enc));
            }

            // ===== SUBTOTAL =====
            bos.write(ALIGN_RIGHT);
            bos.write(("SUBTOTAL: $" + dt.subtotal1+"\n").getBytes(enc));
            if (dt.descuento != null && !dt.descuento.equals("0.00")){
                bos.write(("DESCUENTO: $" + dt.descuento+"\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + dt.subtotal2+"\n").getBytes(enc));
            }
            if(dt.iva != null){
                bos.write((dt.iva +"\n").getBytes(enc));
            }
            // ===== TOTAL =====
            bos.write(BOLD_ON);
            bos.write(("TOTAL: $" + dt.total+"\n").getBytes(enc));
            bos.write(BOLD_OFF);
            // ===== PIE =====
            bos.write(linea1.getBytes(enc));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tech.elkm.mx\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Input for TCliente: intake data without items, totals or advisor.
     */
    public static class Cliente {
        public String nombreValet;
        public String folio;
        public String comercio;
        public String terminos;
        public String objetos;
        public Bitmap logo;
        public Bitmap qr;
        public Bitmap golpes;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public String costo;
        public String fecha;
        public boolean[] accesorios;
        public String nivelGas;
        public String kilometraje;

    }

    /**
     * Full-size intake ticket with no item section. It prints name, folio, plate and cost in
     * double size, the logo and QR through printImagePro at 384 dots, labelled fields, reported
     * objects, the damage photo, the accessory checklist and the terms. Every optional block is
     * guarded by a null check, so no field value ends the ticket early.
     */
    public byte[] TCliente(Cliente b) {
        String codepage = "CP1252";
        String separador = "................................\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(INIT);
            out.write(CHARSET_LATIN);
            out.write(ALIGN_CENTER);
            if (b.nombreValet != null) {
                out.write(ALIGN_CENTER);
                out.write(BOLD_ON);
                out.write(FONT_BIG);
                String textonombreValet = wrapText(b.nombreValet.toUpperCase(), 16);
                out.write((textonombreValet + "\n").getBytes(codepage));
                out.write(FONT_NORMAL);
                out.write(BOLD_OFF);
            }
            if (b.folio != null) {
                out.write(BOLD_ON);
                out.write(FONT_BIG);
                String textofolio = wrapText(b.folio,16);
                out.write(("FOLIO: " + textofolio + "\n").getBytes(codepage));
                out.write(FONT_NORMAL);
                out.write(BOLD_OFF);
            }
            if (b.fecha != null) {
                out.write((b.fecha + "\n").getBytes(codepage));
            }
            out.write(separador.getBytes(codepage));
            if (b.logo != null) {
                out.write(ALIGN_CENTER);
                // Logo and QR both go through printImagePro, so they print at the full 384-dot
                // width.
                out.write(printImagePro(b.logo));
                out.write("\n".getBytes("UTF-8"));
                if (b.comercio == null || b.comercio.isEmpty()) {
                    out.write(separador.getBytes(codepage));
                }
            }
            if (b.comercio != null && !b.comercio.isEmpty()) {
                out.write("Comercio:\n".getBytes(codepage));
                out.write(BOLD_ON);
                String textoacomercio = wrapText(b.comercio.toUpperCase(), 32);
                out.write((textoacomercio + "\n\n").getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
            }
            if (b.qr != null) {
                out.write(ALIGN_CENTER);
                out.write(printImagePro(b.qr));
                out.write("\n".getBytes("UTF-8"));
            }
            if (b.cliente != null && !b.cliente.isEmpty()) {
                out.write("Cliente:\n".getBytes(codepage));
                out.write(BOLD_ON);
                String textocliente = wrapText(b.cliente,32);
                out.write((textocliente + "\n\n").getBytes(codepage));
                out.write(BOLD_OFF);
            }
            if (b.telefono != null && !b.telefono.isEmpty()) {
                out.write("Telefono:\n".getBytes(codepage));
                out.write(BOLD_ON);
                out.write((b.telefono + "\n\n").getBytes(codepage));
                out.write(BOLD_OFF);
            }
            if (b.placa != null) {
                out.write("Placa/ID:\n".getBytes(codepage));
                out.write(BOLD_ON);
                out.write(FONT_BIG);
                out.write((b.placa + "\n\n").getBytes(codepage));
                out.write(FONT_NORMAL);
                out.write(BOLD_OFF);
            }
            if (b.descripcion != null && !b.descripcion.isEmpty()) {
                out.write("Descripcion:\n".getBytes(codepage));
                out.write(BOLD_ON);
                String textodescripcion = wrapText(b.descripcion,32);
                out.write((textodescripcion + "\n\n").getBytes(codepage));
                out.write(BOLD_OFF);
            }
            // The cost prints in double size, with a "$ " prefix added here.
            if (b.costo != null && !b.costo.isEmpty()) {
                out.write("Costo:\n".getBytes(codepage));
                out.write(BOLD_ON);
                out.write(FONT_BIG);
                out.write(("$ " + b.costo + "\n\n").getBytes(codepage));
                out.write(FONT_NORMAL);
                out.write(BOLD_OFF);
            }
            // This rule is written whether or not reported objects follow.
            out.write(separador.getBytes(codepage));
            if (b.objetos != null && !b.objetos.isEmpty()) {
                out.write(BOLD_ON);
                out.write("Objetos Reportados\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                String textoobjetos = wrapText(b.objetos,32);
                out.write((textoobjetos + "\n\n").getBytes(codepage));
                out.write(ALIGN_CENTER);
            }
            if (b.golpes != null) {
                out.write(separador.getBytes(codepage));
                out.write(BOLD_ON);
                out.write("Daños Registrados\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                // ALIGN_LEFT is overridden at once by ALIGN_CENTER, so only center applies to the
                // photo.
                out.write(ALIGN_LEFT);
                out.write(ALIGN_CENTER);
                out.write(printImagePro(b.golpes));
                out.write("\n\n".getBytes(codepage));
            }
            // The checklist starts with its own rule and title, then prints left-aligned.
            if (b.accesorios != null) {
                out.write(separador.getBytes(codepage));
                out.write(BOLD_ON);
                out.write("Accesorios\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                String[] nombres = {"Birlo Seguridad", "Gato", "Maneral Gato", "Llave Ruedas", "Estuche Herr.", "Triangulo Seg.", "Llanta Refacc.", "Extinguidor"};
                out.write(("-Nivel Gasolina: " + b.nivelGas + "\n").getBytes(codepage));
                for (int i = 0; i < nombres.length && i < b.accesorios.length; i++) {
                    String estado = b.accesorios[i] ? "Si" : "No";
                    out.write(("-" + nombres[i] + ": " + estado + "\n").getBytes(codepage));
                }
                // The mileage line ends with an empty line, and alignment returns to center for
                // what follows.
                out.write(("-Kilometraje: " + b.kilometraje + " KM\n\n").getBytes(codepage));
                out.write(ALIGN_CENTER);
            }
            if (b.terminos != null && !b.terminos.isEmpty()) {
                out.write(separador.getBytes(codepage));
                out.write(BOLD_ON);
                out.write("Terminos y Condiciones\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                String textoterminos = wrapText(b.terminos,32);
                out.write((textoterminos + "\n\n").getBytes(codepage));
                out.write(ALIGN_CENTER);
            }
            out.write(separador.getBytes(codepage));
            out.write(BOLD_ON);
            out.write("www.valet-tickets.example\n".getBytes(codepage));
            out.write(BOLD_OFF);
            out.write(separador.getBytes(codepage));
            out.write(new byte[]{'\n', '\n', '\n'});
            out.write(CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Full-size counterpart of TClienteCompletoCorto: the sections of TCliente plus items with
     * totals, where a null or empty list prints a centered notice instead. The estimated date and
     * the advisor are not printed.
     */
    public byte[] TClienteCompleto(ClienteCompleto cliente) {
        String codepage = "CP1252";
        String separador = "................................\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(INIT);
            out.write(CHARSET_LATIN);
            out.write(ALIGN_CENTER);
            if (cliente.nombreValet != null) {
                out.write(ALIGN_CENTER);
                out.write(BOLD_ON);
                out.write(FONT_BIG);
                String textonombreValet = wrapText(cliente.nombreValet.toUpperCase(), 16);
                out.write((textonombreValet + "\n").getBytes(codepage));
                out.write(FONT_NORMAL);
                out.write(BOLD_OFF);
            }
            if (cliente.folio != null) {
                out.write(BOLD_ON);
                out.write(FONT_BIG);
                String textofolio = wrapText(cliente.folio,16);
                out.write(("FOLIO: " + textofolio + "\n").getBytes(codepage));
                out.write(FONT_NORMAL);
                out.write(BOLD_OFF);
            }
            if (cliente.fecha != null) {
                out.write((cliente.fecha + "\n").getBytes(codepage));
            }
            out.write(separador.getBytes(codepage));
            if (cliente.logo != null) {
                out.write(ALIGN_CENTER);
                out.write(printImagePro(cliente.logo));
                out.write("\n".getBytes("UTF-8"));
                if (cliente.comercio == null || cliente.comercio.isEmpty()) {
                    out.write(separador.getBytes(codepage));
                }
            }
            if (cliente.comercio != null && !cliente.comercio.isEmpty()) {
                out.write("Comercio:\n".getBytes(codepage));
                out.write(BOLD_ON);
                String textoacomercio = wrapText(cliente.comercio.toUpperCase(), 32);
                out.write((textoacomercio + "\n\n").getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
            }
            if (cliente.qr != null) {
                out.write(ALIGN_CENTER);
                out.write(printImagePro(cliente.qr));
                out.write("\n".getBytes("UTF-8"));
            }
            if (cliente.cliente != null && !cliente.cliente.isEmpty()) {
                out.write("Cliente:\n".getBytes(codepage));
                out.write(BOLD_ON);
                String textocliente = wrapText(cliente.cliente,32);
                out.write((textocliente + "\n\n").getBytes(codepage));
                out.write(BOLD_OFF);
            }
            if (cliente.telefono != null && !cliente.telefono.isEmpty()) {
                out.write("Telefono:\n".getBytes(codepage));
                out.write(BOLD_ON);
                out.write((cliente.telefono + "\n\n").getBytes(codepage));
                out.write(BOLD_OFF);
            }
            if (cliente.placa != null) {
                out.write("Placa/ID:\n".getBytes(codepage));
                out.write(BOLD_ON);
                out.write(FONT_BIG);
                out.write((cliente.placa + "\n\n").getBytes(codepage));
                out.write(FONT_NORMAL);
                out.write(BOLD_OFF);
            }
            if (cliente.descripcion != null && !cliente.descripcion.isEmpty()) {
                out.write("Descripcion:\n".getBytes(codepage));
                out.write(BOLD_ON);
                String textodescripcion = wrapText(cliente.descripcion,32);
                out.write((textodescripcion + "\n\n").getBytes(codepage));
                out.write(BOLD_OFF);
            }
            if (cliente.costo != null && !cliente.costo.isEmpty()) {
                out.write("Costo:\n".getBytes(codepage));
                out.write(BOLD_ON);
                out.write(FONT_BIG);
                out.write(("$ " + cliente.costo + "\n\n").getBytes(codepage));
                out.write(FONT_NORMAL);
                out.write(BOLD_OFF);
            }
            out.write(separador.getBytes(codepage));
            if (cliente.objetos != null && !cliente.objetos.isEmpty()) {
                out.write(BOLD_ON);
                out.write("Objetos Reportados\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                String textoobjetos = wrapText(cliente.objetos,32);
                out.write((textoobjetos + "\n\n").getBytes(codepage));
                out.write(ALIGN_CENTER);
            }
            if (cliente.golpes != null) {
                out.write(separador.getBytes(codepage));
                out.write(BOLD_ON);
                out.write("Daños Registrados\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                out.write(ALIGN_CENTER);
                out.write(printImagePro(cliente.golpes));
                out.write("\n\n".getBytes(codepage));
            }
            if (cliente.accesorios != null) {
                out.write(separador.getBytes(codepage));
                out.write(BOLD_ON);
                out.write("Accesorios\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                String[] nombres = {"Birlo Seguridad", "Gato", "Maneral Gato", "Llave Ruedas", "Estuche Herr.", "Triangulo Seg.", "Llanta Refacc.", "Extinguidor"};
                out.write(("-Nivel Gasolina: " + cliente.nivelGas + "\n").getBytes(codepage));
                for (int i = 0; i < nombres.length && i < cliente.accesorios.length; i++) {
                    String estado = cliente.accesorios[i] ? "Si" : "No";
                    out.write(("-" + nombres[i] + ": " + estado + "\n").getBytes(codepage));
                }
                out.write(("-Kilometraje: " + cliente.kilometraje + " KM\n\n").getBytes(codepage));
                out.write(ALIGN_CENTER);
            }
            out.write(separador.getBytes(codepage));
            out.write(BOLD_ON);
            out.write("Conceptos\n".getBytes(codepage));
            out.write(BOLD_OFF);
            out.write(separador.getBytes(codepage));
            // With no items, the notice replaces the item lines and all totals.
            if (cliente.items != null && !cliente.items.isEmpty()) {
                for (ItemTicketOrdenCompleto item : cliente.items) {
                    out.write(ALIGN_LEFT);
                    String textoconcepto = wrapText(item.concepto,32);
                    out.write((textoconcepto + "\n").getBytes(codepage));
                    out.write(ALIGN_RIGHT);
                    out.write(("C:" + item.cantidad + "\n").getBytes(codepage));
                    out.write(("PU:$" + item.precio_unitario + "\n").getBytes(codepage));
                    if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                        out.write(("D:$" + item.descuentoc + "\n").getBytes(codepage));
                    }
                    out.write(("PF:$" + item.precio_final + "\n\n").getBytes(codepage));
                }
                out.write(ALIGN_RIGHT);
                out.write(("SUBTOTAL: $" + cliente.subtotal1 + "\n").getBytes(codepage));
                if (cliente.descuento != null && !cliente.descuento.equals("0.00")) {
                    out.write(("DESCUENTO: $" + cliente.descuento + "\n").getBytes(codepage));
                    out.write(("SUBTOTAL: $" + cliente.subtotal2 + "\n").getBytes(codepage));
                }
                if (cliente.iva != null) {
                    out.write((cliente.iva + "\n").getBytes(codepage));
                }
                out.write(BOLD_ON);
                out.write(("TOTAL: $" + cliente.total + "\n").getBytes(codepage));
                out.write(BOLD_OFF);
            }else{
                out.write(ALIGN_CENTER);
                out.write("SIN CONCEPTOS REGISTRADOS \n\n".getBytes());
            }
            if (cliente.terminos != null && !cliente.terminos.isEmpty()) {
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_CENTER);
                out.write(BOLD_ON);
                out.write("Terminos y Condiciones\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                String textoterminos = wrapText(cliente.terminos,32);
                out.write((textoterminos + "\n\n").getBytes(codepage));
            }
            out.write(separador.getBytes(codepage));
            out.write(ALIGN_CENTER);
            out.write(BOLD_ON);
            out.write("www.valet-tickets.example\n".getBytes(codepage));
            out.write(BOLD_OFF);
            out.write(separador.getBytes(codepage));
            out.write(new byte[]{'\n', '\n', '\n'});
            out.write(CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Input for TClienteCompletoLlave and TClienteCompletoLlaveCorto. accesorios follows the same
     * eight-name order as in the other intake builders; items may be null or empty.
     */
    public static class ClienteCompletoLlave {
        public String nombreValet;
        public String folio;
        public String fecha;
        public Bitmap logo;
        public String comercio;
        public Bitmap qr;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public String objetos;
        public Bitmap golpes;
        public String terminos;
        public String costo;
        public boolean[] accesorios;
        public String nivelGas;
        public String kilometraje;
        public List<ItemTicketOrdenLlave> items;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
    }

    /**
     * Item for ClienteCompletoLlave, printed with the usual prefixes.
     */
    public static class ItemTicketOrdenLlave {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String precio_final;
        public String descuentoc;
    }

    /**
     * Input for TFinanzas2Corto and TFinanzas2: a payment receipt without items, where lpagado is
     * the only image. TFinanzas2 reads only the header fields, placa and lpagado.
     */
    public static class Finanzas2 {
        public String nombreValet;
        public String folio;
        public String fecha;
        public String comercio;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public Bitmap lpagado;
        public String asesorn;
        public String asesor;
    }


    /**
     * Follows the TClienteCompleto layout section by section, built from a ClienteCompletoLlave.
     * Sizes are reset through FONT_SIZE_NORMAL, and the checklist is gathered into one string
     * before encoding. The footer line has different text.
     */
    public byte[] TClienteCompletoLlave(ClienteCompletoLlave ticket){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            String encoding = "CP1252";
            String linea1 = "................................\n";

            baos.write(INIT);
            // Codificación latina
            baos.write(CHARSET_LATIN);
            // --- ENCABEZADO ---
            baos.write(ALIGN_CENTER);

            //SECCION NOMBRE VALET
            if(ticket.nombreValet != null){
                baos.write(ALIGN_CENTER);
                baos.write(BOLD_ON);
                baos.write(FONT_BIG);
                String textonombreValet = wrapText(ticket.nombreValet.toUpperCase(), 16);
                baos.write((textonombreValet + "\n").getBytes(encoding));
                baos.write(FONT_SIZE_NORMAL);
                baos.write(BOLD_OFF);
            }

            //SECCION FOLIO
            if(ticket.folio != null){
                baos.write(BOLD_ON);
                baos.write(FONT_BIG);
                String textofolio = wrapText(ticket.folio, 16);
                baos.write(("FOLIO: " + textofolio + "\n" ).getBytes(encoding));
                baos.write(FONT_SIZE_NORMAL);
                baos.write(BOLD_OFF);
            }

            //FECHAS
            if(ticket.fecha != null){
                baos.write((ticket.fecha + "\n").getBytes(encoding));
            }

            //SEPARADOR
            baos.write(linea1.getBytes(encoding));

            //LOGO
            if(ticket.logo != null){
                baos.write(ALIGN_CENTER);
                baos.write(printImagePro(ticket.logo));
                baos.write("\n".getBytes("UTF-8"));
                //SEPARADOR
                if(ticket.comercio == null || ticket.comercio.isEmpty()) {
                    baos.write(linea1.getBytes(encoding));
                }
            }

            //COMERCIO
            if(ticket.comercio != null && !ticket.comercio.isEmpty()){
                baos.write("Comercio:\n".getBytes(encoding));
                baos.write(BOLD_ON);
                String textoacomercio = wrapText(ticket.comercio.toUpperCase(), 32);
                baos.write((textoacomercio + "\n\n").getBytes(encoding));
                baos.write(BOLD_OFF);
                //SEPARADOR
                baos.write(linea1.getBytes(encoding));
            }

            //QR
            if(ticket.qr != null){
                baos.write(ALIGN_CENTER);
                baos.write(printImagePro(ticket.qr));
                baos.write("\n".getBytes("UTF-8"));
            }

            //CLIENTE
            if (ticket.cliente != null && !ticket.cliente.isEmpty()){
                baos.write("Cliente:\n".getBytes(encoding));
                baos.write(BOLD_ON);
                String textocliente = wrapText(ticket.cliente, 32);
                baos.write((textocliente + "\n\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //TELEFONO
            if (ticket.telefono != null && !ticket.telefono.isEmpty()){
                baos.write("Telefono:\n".getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write((ticket.telefono + "\n\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //PLACAS
            if(ticket.placa != null){
                baos.write("Placa/ID:\n".getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write(FONT_BIG);
                baos.write((ticket.placa + "\n\n").getBytes(encoding));
                baos.write(FONT_SIZE_NORMAL);
                baos.write(BOLD_OFF);
            }

            //DESCRIPCION
            if (ticket.descripcion != null && !ticket.descripcion.isEmpty()){
                baos.write("Descripcion:\n".getBytes(encoding));
                baos.write(BOLD_ON);
                String textodescripcion = wrapText(ticket.descripcion, 32);
                baos.write((textodescripcion + "\n\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //COSTO GUARDA
            if (ticket.costo != null && !ticket.costo.isEmpty()){
                baos.write("Costo:\n".getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write(FONT_BIG);
                baos.write(("$ " + ticket.costo + "\n\n").getBytes(encoding));
                baos.write(FONT_SIZE_NORMAL);
                baos.write(BOLD_OFF);
            }

            //DESCRIPCION OBJETOS
            if (ticket.objetos != null && !ticket.objetos.isEmpty()){
                baos.write(linea1.getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write("Objetos Reportados\n".getBytes(encoding));
                baos.write(BOLD_OFF);
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_LEFT);
                String textoobjetos = wrapText(ticket.objetos, 32);
                baos.write((textoobjetos + "\n\n").getBytes(encoding));
                baos.write(ALIGN_CENTER);
            }

            //FOTO DAÑOS
            if(ticket.golpes != null){
                baos.write(linea1.getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write("Daños Registrados\n".getBytes(encoding));
                baos.write(BOLD_OFF);
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_LEFT);
                baos.write(ALIGN_CENTER);
                baos.write(printImagePro(ticket.golpes));
                baos.write("\n\n".getBytes(encoding));
            }

            //CHECK LIST
            if(ticket.accesorios != null){
                baos.write(linea1.getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write("Accesorios\n".getBytes(encoding));
                baos.write(BOLD_OFF);
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_LEFT);
                String[] nombres = {"Birlo Seguridad", "Gato", "Maneral Gato", "Llave Ruedas", "Estuche Herr.", "Triangulo Seg.", "Llanta Refacc.", "Extinguidor"};

                // Usamos StringBuilder para ir armando el texto de la impresión
                StringBuilder sb = new StringBuilder();
                // Building the whole checklist as one string and encoding it once gives the same
                // bytes as writing each line separately.
                sb.append("-Nivel Gasolina: " + ticket.nivelGas + "\n");
                for (int i = 0; i < nombres.length && i < ticket.accesorios.length; i++) {
                    sb.append("-").append(nombres[i]).append(": ").append(ticket.accesorios[i] ? "Si" : "No").append("\n");
                }
                sb.append("-Kilometraje: " + ticket.kilometraje + " KM\n\n");
                // The mileage line ends with an empty line here, as in the other full-size
                // builders.
                baos.write(sb.toString().getBytes(encoding));
                baos.write(ALIGN_CENTER);
            }

            //SECCION CONCEPTOS Y TOTAL COBRADO
            baos.write(linea1.getBytes(encoding));
            baos.write(BOLD_ON);
            baos.write("Conceptos\n".getBytes(encoding));
            baos.write(BOLD_OFF);
            baos.write(linea1.getBytes(encoding));

            if(ticket.items != null && !ticket.items.isEmpty()){
                for(ItemTicketOrdenLlave item : ticket.items){
                    baos.write(ALIGN_LEFT);
                    String textoconcepto = wrapText(item.concepto, 32);
                    baos.write((textoconcepto + "\n").getBytes(encoding));
                    baos.write(ALIGN_RIGHT);
                    baos.write(("C:" + item.cantidad + "\n").getBytes(encoding));
                    baos.write(("PU:$" + item.precio_unitario + "\n").getBytes(encoding));
                    if(item.descuentoc != null && !item.descuentoc.equals("0.00")){
                        baos.write(("D:$" + item.descuentoc + "\n").getBytes(encoding));
                    }
                    baos.write(("PF:$" + item.precio_final + "\n\n").getBytes(encoding));
                }

                baos.write(ALIGN_RIGHT);
                baos.write(("SUBTOTAL: $" + ticket.subtotal1 + "\n").getBytes(encoding));
                if(ticket.descuento != null && !ticket.descuento.equals("0.00")){
                    baos.write(("DESCUENTO: $" + ticket.descuento + "\n").getBytes(encoding));
                    baos.write(("SUBTOTAL: $" + ticket.subtotal2 + "\n").getBytes(encoding));
                }
                if(ticket.iva != null){
                    baos.write((ticket.iva + "\n").getBytes(encoding));
                }
                baos.write(BOLD_ON);
                baos.write(("TOTAL: $" + ticket.total + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }else {
                baos.write(ALIGN_CENTER);
                baos.write("SIN CONCEPTOS REGISTRADOS \n\n".getBytes());
            }

            //TERMINOS Y CONDICIONES
            if(ticket.terminos != null && !ticket.terminos.isEmpty()){
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_CENTER);
                baos.write(BOLD_ON);
                baos.write("Terminos y Condiciones\n".getBytes(encoding));
                baos.write(BOLD_OFF);
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_LEFT);
                String textoterminos = wrapText(ticket.terminos, 32);
                baos.write((textoterminos + "\n\n").getBytes(encoding));
                baos.write(ALIGN_CENTER);
            }

            //PIE
            baos.write(linea1.getBytes(encoding));
            baos.write(ALIGN_CENTER);
            baos.write(BOLD_ON);
            baos.write("www.ticket-demo.example\n".getBytes(encoding));
            baos.write(BOLD_OFF);
            baos.write(linea1.getBytes(encoding));

            // --- CORTE ---
            baos.write(new byte[]{0x0A, 0x0A, 0x0A});
            baos.write(CUT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Short form of TClienteCompletoLlave, laid out like TClienteCompletoLlaveCorto2 but without
     * the tag line, estimated date or advisor.
     */
    public byte[] TClienteCompletoLlaveCorto(ClienteCompletoLlave ticket){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            String encoding = "CP1252";
            String linea1 = "................................\n";

            baos.write(INIT);
            // Codificación latina
            baos.write(CHARSET_LATIN);
            // Tamaño normal
            baos.write(FONT_SIZE_NORMAL);

            // --- ENCABEZADO ---
            //SECCION NOMBRE VALET
            if(ticket.nombreValet != null){
                baos.write(ALIGN_CENTER);
                baos.write(BOLD_ON);
                String textonombreValet = wrapText(ticket.nombreValet.toUpperCase(), 16);
                baos.write((textonombreValet + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //SECCION FOLIO
            if(ticket.folio != null){
                baos.write(ALIGN_CENTER);
                baos.write(BOLD_ON);
                String textofolio = wrapText(ticket.folio, 16);
                baos.write(("FOLIO: " + textofolio + "\n" ).getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //FECHAS
            if(ticket.fecha != null){
                baos.write(ALIGN_CENTER);
                baos.write((ticket.fecha + "\n").getBytes(encoding));
            }

            //SEPARADOR
            baos.write(linea1.getBytes(encoding));

            //LOGO
            if(ticket.logo != null){
                baos.write(ALIGN_CENTER);
                // Logo at 280 dots through printImagePro2.
                baos.write(printImagePro2(ticket.logo, 280));
                //SEPARADOR
                if(ticket.comercio == null || ticket.comercio.isEmpty()) {
                    baos.write(linea1.getBytes(encoding));
                }
            }

            //COMERCIO
            if(ticket.comercio != null && !ticket.comercio.isEmpty()){
                baos.write(ALIGN_LEFT);
                baos.write(BOLD_ON);
                String textoacomercio = wrapText(ticket.comercio.toUpperCase(), 32);
                baos.write((textoacomercio + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
                //SEPARADOR
                baos.write(linea1.getBytes(encoding));
            }

            //QR
            if(ticket.qr != null){
                baos.write(ALIGN_CENTER);
                // QR at 180 dots; unlike the full-size builder, no newline follows the raster
                // block.
                baos.write(printImagePro2(ticket.qr, 180));
            }

            //CLIENTE
            if (ticket.cliente != null && !ticket.cliente.isEmpty()){
                baos.write(ALIGN_LEFT);
                baos.write("Cliente:".getBytes(encoding));
                baos.write(BOLD_ON);
                String textocliente = wrapText(ticket.cliente, 32);
                baos.write((textocliente + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //TELEFONO
            if (ticket.telefono != null && !ticket.telefono.isEmpty()){
                baos.write(ALIGN_LEFT);
                baos.write("Telefono:".getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write((ticket.telefono + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //PLACAS
            if(ticket.placa != null){
                baos.write(ALIGN_LEFT);
                baos.write("Placa/ID:".getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write((ticket.placa + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //DESCRIPCION
            if (ticket.descripcion != null && !ticket.descripcion.isEmpty()){
                baos.write(ALIGN_LEFT);
                baos.write("Descripcion:".getBytes(encoding));
                baos.write(BOLD_ON);
                String textodescripcion = wrapText(ticket.descripcion, 32);
                baos.write((textodescripcion + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //COSTO
            if (ticket.costo != null && !ticket.costo.isEmpty()){
                baos.write(ALIGN_LEFT);
                baos.write("Costo:".getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write(("$ " + ticket.costo + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //DESCRIPCION OBJETOS
            if (ticket.objetos != null && !ticket.objetos.isEmpty()){
                baos.write(ALIGN_CENTER);
                baos.write(linea1.getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write("Objetos Reportados\n".getBytes(encoding));
                baos.write(BOLD_OFF);
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_LEFT);
                String textoobjetos = wrapText(ticket.objetos, 32);
                baos.write((textoobjetos + "\n").getBytes(encoding));
            }

            //FOTO DAÑOS
            if(ticket.golpes != null){
                baos.write(ALIGN_CENTER);
                baos.write(linea1.getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write("Daños Registrados\n".getBytes(encoding));
                baos.write(BOLD_OFF);
                baos.write(linea1.getBytes(encoding));
                // Damage photo at 384 dots with no newline after it, so the checklist or the
                // Conceptos rule follows directly.
                baos.write(printImagePro2(ticket.golpes, 384));
            }

            //CHECK LIST
            if(ticket.accesorios != null){
                baos.write(ALIGN_CENTER);
                baos.write(linea1.getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write("Accesorios\n".getBytes(encoding));
                baos.write(BOLD_OFF);
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_LEFT);
                String[] nombres = {"Birlo Seguridad", "Gato", "Maneral Gato", "Llave Ruedas", "Estuche Herr.", "Triangulo Seg.", "Llanta Refacc.", "Extinguidor"};

                // Usamos StringBuilder para ir armando el texto de la impresión
                StringBuilder sb = new StringBuilder();
                // The checklist is assembled in one string and encoded once.
                sb.append("-Nivel Gasolina: " + ticket.nivelGas + "\n");
                for (int i = 0; i < nombres.length && i < ticket.accesorios.length; i++) {
                    sb.append("-").append(nombres[i]).append(": ").append(ticket.accesorios[i] ? "Si" : "No").append("\n");
                }
                sb.append("-Kilometraje: " + ticket.kilometraje + " KM");
                baos.write(sb.toString().getBytes(encoding));
                baos.write(ALIGN_CENTER);
            }

            //SECCION CONCEPTOS Y TOTAL COBRADO
            baos.write(ALIGN_CENTER);
            baos.write(linea1.getBytes(encoding));
            baos.write(BOLD_ON);
            baos.write("Conceptos\n".getBytes(encoding));
            baos.write(BOLD_OFF);
            baos.write(linea1.getBytes(encoding));

            if(ticket.items != null && !ticket.items.isEmpty()){
                for(ItemTicketOrdenLlave item : ticket.items){
                    baos.write(ALIGN_LEFT);
                    String textoconcepto = wrapText(item.concepto, 32);
                    baos.write((textoconcepto + "\n").getBytes(encoding));
                    baos.write(ALIGN_RIGHT);
                    baos.write(("C:" + item.cantidad + "\n").getBytes(encoding));
                    baos.write(("PU:$" + item.precio_unitario + "\n").getBytes(encoding));
                    if(item.descuentoc != null && !item.descuentoc.equals("0.00")){
                        baos.write(("D:$" + item.descuentoc + "\n").getBytes(encoding));
                    }
                    baos.write(("PF:$" + item.precio_final + "\n\n").getBytes(encoding));
                }

                baos.write(ALIGN_RIGHT);
                baos.write(("SUBTOTAL: $" + ticket.subtotal1 + "\n").getBytes(encoding));
                if(ticket.descuento != null && !ticket.descuento.equals("0.00")){
                    baos.write(("DESCUENTO: $" + ticket.descuento + "\n").getBytes(encoding));
                    baos.write(("SUBTOTAL: $" + ticket.subtotal2 + "\n").getBytes(encoding));
                }
                if(ticket.iva != null){
                    baos.write((ticket.iva + "\n").getBytes(encoding));
                }
                baos.write(BOLD_ON);
                baos.write(("TOTAL: $" + ticket.total + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }else {
                baos.write(ALIGN_CENTER);
                baos.write("SIN CONCEPTOS REGISTRADOS \n\n".getBytes());
            }

            //TERMINOS Y CONDICIONES
            if(ticket.terminos != null && !ticket.terminos.isEmpty()){
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_CENTER);
                baos.write(BOLD_ON);
                baos.write("Terminos y Condiciones\n".getBytes(encoding));
                baos.write(BOLD_OFF);
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_LEFT);
                String textoterminos = wrapText(ticket.terminos, 32);
                baos.write((textoterminos + "\n\n").getBytes(encoding));
                baos.write(ALIGN_CENTER);
            }

            //PIE
            baos.write(linea1.getBytes(encoding));
            baos.write(ALIGN_CENTER);
            baos.write(BOLD_ON);
            baos.write("www.ticket-demo.example\n".getBytes(encoding));
            baos.write(BOLD_OFF);
            baos.write(linea1.getBytes(encoding));

            // --- CORTE ---
            baos.write(new byte[]{0x0A, 0x0A, 0x0A});
            baos.write(CUT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Short payment receipt: header, merchant, labelled fields, the paid image at 384 dots through
     * printImagePro, the advisor and the footer. There is no logo, item list or payment list, so
     * no field value stops it early.
     */
    public byte[] TFinanzas2Corto(Finanzas2 ticket){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            String encoding = "CP1252";
            String linea1 = "................................\n";

            baos.write(INIT);
            // Codificación latina
            baos.write(CHARSET_LATIN);
            // Tamaño normal
            baos.write(FONT_SIZE_NORMAL);

            // --- ENCABEZADO ---
            //SECCION NOMBRE VALET
            if(ticket.nombreValet != null){
                baos.write(ALIGN_CENTER);
                baos.write(BOLD_ON);
                String textonombreValet = wrapText(ticket.nombreValet.toUpperCase(), 16);
                baos.write((textonombreValet + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //SECCION FOLIO
            if(ticket.folio != null){
                // No alignment is sent for the folio. It prints centered after a nombreValet block
                // and left otherwise, since ESC @ resets justification to left.
                baos.write(BOLD_ON);
                String textofolio = wrapText(ticket.folio, 16);
                baos.write(("FOLIO: " + textofolio + "\n" ).getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //FECHAS
            if(ticket.fecha != null){
                baos.write(ALIGN_CENTER);
                baos.write((ticket.fecha + "\n").getBytes(encoding));
            }

            //SEPARADOR
            baos.write(linea1.getBytes(encoding));

            //COMERCIO
            if(ticket.comercio != null && !ticket.comercio.isEmpty()){
                baos.write(ALIGN_LEFT);
                baos.write(BOLD_ON);
                String textoacomercio = wrapText(ticket.comercio.toUpperCase(), 32);
                baos.write((textoacomercio + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
                //SEPARADOR
                baos.write(linea1.getBytes(encoding));
            }

            //CLIENTE
            if (ticket.cliente != null && !ticket.cliente.isEmpty()){
                baos.write(ALIGN_LEFT);
                baos.write("Cliente:".getBytes(encoding));
                baos.write(BOLD_ON);
                String textocliente = wrapText(ticket.cliente, 32);
                baos.write((textocliente + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //TELEFONO
            if (ticket.telefono != null && !ticket.telefono.isEmpty()){
                baos.write(ALIGN_LEFT);
                baos.write("Telefono:".getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write((ticket.telefono + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //PLACAS
            if(ticket.placa != null){
                baos.write(ALIGN_LEFT);
                baos.write("Placa/ID:".getBytes(encoding));
                baos.write(BOLD_ON);
                baos.write((ticket.placa + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //DESCRIPCION
            if (ticket.descripcion != null && !ticket.descripcion.isEmpty()){
                baos.write(ALIGN_LEFT);
                baos.write("Descripcion:".getBytes(encoding));
                baos.write(BOLD_ON);
                String textodescripcion = wrapText(ticket.descripcion, 32);
                baos.write((textodescripcion + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //IMAGEN PAGADO
            if (ticket.lpagado != null){
                baos.write(ALIGN_CENTER);
                // A null lpagado just leaves the image out.
                baos.write(printImagePro(ticket.lpagado));
            }

            //ASESOR
            if(ticket.asesor != null){
                // The advisor goes under a rule, with label and name on one line.
                baos.write(linea1.getBytes(encoding));
                baos.write(ALIGN_LEFT);
                baos.write((ticket.asesor + ":").getBytes(encoding));
                baos.write(BOLD_ON);
                String textoasesorn = wrapText(ticket.asesorn, 32);
                baos.write((textoasesorn + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }

            //PIE
            baos.write(linea1.getBytes(encoding));
            baos.write(ALIGN_CENTER);
            baos.write(BOLD_ON);
            baos.write("www.ticket-demo.example\n".getBytes(encoding));
            baos.write(BOLD_OFF);
            baos.write(linea1.getBytes(encoding));

            // --- CORTE ---
            baos.write(new byte[]{0x0A, 0x0A});
            baos.write(CUT);

        } catch (Exception f) {
            f.printStackTrace();
        }
        return baos.toByteArray();
    }
    
    
    
    
    /**
     * Item for Terminado and Terminado2, printed with the usual prefixes.
     */
    public static class ItemTicketTermiando {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }
    
    /**
     * Input for TTerminado; items must not be null.
     */
    public static class Terminado {
        public String nombreValet;
        public String folio;
        public String fecha;
        public String comercio;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicketTermiando> items;
        public String subtotal1;
        public String descuento; 
        public String subtotal2; 
        public String iva;
        public String total;
        public String asesor;
        public String asesorn;
        public Bitmap logo;
    }

    /**
     * Full-size finished-job ticket: name and folio in double size, logo at 384 dots, labelled
     * fields with a double-size plate, items and totals, advisor and footer. There is no Conceptos
     * heading; the items follow a single rule. d.items is iterated without a null check.
     */
    public byte[] TTerminado(Terminado d) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String pn_codepage = "CP1252";
            String linea1 = "................................\n";
            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            
            // FOLIO
            bos.write(ALIGN_CENTER);
            
            if (d.nombreValet != null){
                    bos.write(ALIGN_CENTER);
                     
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textoanombreValet =  wrapText(d.nombreValet.toUpperCase(),16);
                    bos.write((textoanombreValet+"\n").getBytes(pn_codepage));
                    bos.write(FONT_SIZE_NORMAL);
                    bos.write(BOLD_OFF); 
            }
            
            if(d.folio!=null){ 
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textofolio =  wrapText(d.folio,16);
                    bos.write(("FOLIO: "+textofolio+"\n").getBytes(pn_codepage));
                    bos.write(FONT_SIZE_NORMAL);
                    bos.write(BOLD_OFF);
            }
            
            if(d.fecha!=null){
                bos.write((d.fecha+"\n").getBytes(pn_codepage));
            }
            
           
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // Logo aquí 
            if (d.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(d.logo));
                bos.write("\n".getBytes("UTF-8"));
                
                // Imprime linea
                if(d.comercio==null || d.comercio.isEmpty()){
                    bos.write(linea1.getBytes(pn_codepage));
                }
            }
            
            // Agrega comercio
            if(d.comercio!=null && !d.comercio.isEmpty()){
                bos.write("Comercio:\n".getBytes(pn_codepage));

                // nombreti incia con Comando de negritas
                bos.write(BOLD_ON); 
                //impresion de comercio comando wraptext que alinea a 32 caracteres
                String textoacomercio =  wrapText(d.comercio.toUpperCase(),32);
                bos.write((textoacomercio+"\n\n").getBytes(pn_codepage)); 

                // final de  linea de negritas
                bos.write(BOLD_OFF);
                
                bos.write(linea1.getBytes(pn_codepage));
            }
            
           
            if (d.cliente != null && !d.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textocliente =  wrapText(d.cliente,32);
                bos.write((textocliente+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            if (d.telefono != null && !d.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write((d.telefono+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            if (d.placa != null) {
                bos.write("Placa/ID:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write(FONT_BIG);
                bos.write((d.placa+"\n\n").getBytes(pn_codepage)); 
                bos.write(FONT_SIZE_NORMAL);
                bos.write(BOLD_OFF);
            }
            
            if (d.descripcion != null && !d.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textodescripcion =  wrapText(d.descripcion,32);
                bos.write((textodescripcion+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            // A single rule before the items takes the place of the heading the other builders
            // print.
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // A null d.items throws here, and the bytes up to this rule come back without a cut.
            for(ItemTicketTermiando d2 : d.items){
               
                bos.write(ALIGN_LEFT);
                String textoconcepto =  wrapText(d2.concepto,32);
                bos.write((textoconcepto+"\n").getBytes(pn_codepage)); 
                
                bos.write(ALIGN_RIGHT);
                bos.write(("C:"+d2.cantidad+"\n").getBytes(pn_codepage)); 
                bos.write(("PU:$"+d2.precio_unitario+"\n").getBytes(pn_codepage)); 
                
                if(d2.descuentoc!=null && !d2.descuentoc.equals("0.00")){
                    bos.write(("D:$"+d2.descuentoc+"\n").getBytes(pn_codepage)); 
                }
                
                bos.write(("PF:$"+d2.precio_final+"\n\n").getBytes(pn_codepage)); 
            }
            
            
            bos.write(ALIGN_RIGHT);

             
            bos.write(("SUBTOTAL: $"+d.subtotal1+"\n").getBytes(pn_codepage));
        

            if(d.descuento!=null && !d.descuento.equals("0.00")){
                bos.write(("DESCUENTO: $"+d.descuento+"\n").getBytes(pn_codepage));  
                bos.write(("SUBTOTAL: $"+d.subtotal2+"\n").getBytes(pn_codepage));
            }
            
            // The iva line is written verbatim, with no label.
            if(d.iva!=null){bos.write((d.iva +"\n").getBytes(pn_codepage));}
           
            
            bos.write(BOLD_ON); 
            bos.write(("TOTAL: $"+d.total+"\n").getBytes(pn_codepage));
            bos.write(BOLD_OFF);
            
            
            bos.write(linea1.getBytes(pn_codepage));
           
            // ASESOR//
            if(d.asesor !=null){
                bos.write(ALIGN_LEFT);
                // The ": " and newline put the advisor name on its own line below the label,
                // unlike the short builders where the two share a line.
                bos.write((d.asesor+": \n").getBytes(pn_codepage));  
                
                bos.write(BOLD_ON);
                String textoasesorn =  wrapText(d.asesorn,32);
                bos.write((textoasesorn+"\n\n").getBytes(pn_codepage));  
                bos.write(BOLD_OFF);
            }
            
            bos.write(linea1.getBytes(pn_codepage));
            // footer
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
           
            bos.write(("www.ejemplo.example\n").getBytes(pn_codepage)); 
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(pn_codepage));
            bos.write(new byte[]{'\n', '\n'});
            bos.write(CUT);
        }catch (Exception f){f.printStackTrace();}
        return bos.toByteArray();
    
    }
    
    /**
     * Input for TTerminado2: the fields of Terminado plus qr.
     */
    public static class Terminado2 {
        public String nombreValet;
        public String folio;
        public String fecha;
        public String comercio;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicketTermiando> items;
        public String subtotal1;
        public String descuento; 
        public String subtotal2; 
        public String iva;
        public String total;
        public String asesor;
        public String asesorn;
        public Bitmap logo;
        public Bitmap qr;
    }
    
    /**
     * TTerminado with a QR image printed at full width after the merchant block; dd.items must not
     * be null.
     */
    public byte[] TTerminado2(Terminado2 dd) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String pn_codepage = "CP1252";
            String linea1 = "................................\n";
            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            
            // FOLIO
            bos.write(ALIGN_CENTER);
            
            if (dd.nombreValet != null){
                    bos.write(ALIGN_CENTER);
                     
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textonombreValet =  wrapText(dd.nombreValet.toUpperCase(),16);
                    bos.write((textonombreValet+"\n").getBytes(pn_codepage));
                    bos.write(FONT_SIZE_NORMAL);
                    bos.write(BOLD_OFF); 
            }
            
            if(dd.folio!=null){ 
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textofolio =  wrapText(dd.folio,16);
                    bos.write(("FOLIO: "+textofolio+"\n").getBytes(pn_codepage));
                    bos.write(FONT_SIZE_NORMAL);
                    bos.write(BOLD_OFF);
            }
            
            if(dd.fecha!=null){
                bos.write((dd.fecha+"\n").getBytes(pn_codepage));
            }
            
           
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // Logo aquí 
            if (dd.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(dd.logo));
                bos.write("\n".getBytes("UTF-8"));
                
                // Imprime linea
                if(dd.comercio==null || dd.comercio.isEmpty()){
                    bos.write(linea1.getBytes(pn_codepage));
                }
            }
            
            // Agrega comercio
            if(dd.comercio!=null && !dd.comercio.isEmpty()){
                bos.write("Comercio:\n".getBytes(pn_codepage));

                // nombreti incia con Comando de negritas
                bos.write(BOLD_ON); 
                //impresion de comercio comando wraptext que alinea a 32 caracteres
                String textoacomercio =  wrapText(dd.comercio.toUpperCase(),32);
                bos.write((textoacomercio+"\n\n").getBytes(pn_codepage)); 

                // final de  linea de negritas
                bos.write(BOLD_OFF);
                
                bos.write(linea1.getBytes(pn_codepage));
            }
            
            if (dd.qr != null) {
                bos.write(ALIGN_CENTER);
                // QR at the full 384 dots through printImagePro, followed by a newline.
                bos.write(printImagePro(dd.qr));
                bos.write("\n".getBytes("UTF-8"));
            }
           
            if (dd.cliente != null && !dd.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textocliente =  wrapText(dd.cliente,32);
                bos.write((textocliente+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            if (dd.telefono != null && !dd.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write((dd.telefono+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            if (dd.placa != null) {
                bos.write("Placa/ID:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write(FONT_BIG);
                bos.write((dd.placa+"\n\n").getBytes(pn_codepage)); 
                bos.write(FONT_SIZE_NORMAL);
                bos.write(BOLD_OFF);
            }
            
            if (dd.descripcion != null && !dd.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textodescripcion =  wrapText(dd.descripcion,32);
                bos.write((textodescripcion+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            bos.write(linea1.getBytes(pn_codepage)); 
            
            for(ItemTicketTermiando d2 : dd.items){
               
                bos.write(ALIGN_LEFT);
                String textoconcepto =  wrapText(d2.concepto,32);
                bos.write((textoconcepto+"\n").getBytes(pn_codepage)); 
                
                bos.write(ALIGN_RIGHT);
                bos.write(("C:"+d2.cantidad+"\n").getBytes(pn_codepage)); 
                bos.write(("PU:$"+d2.precio_unitario+"\n").getBytes(pn_codepage)); 
                
                if(d2.descuentoc!=null && !d2.descuentoc.equals("0.00")){
                    bos.write(("D:$"+d2.descuentoc+"\n").getBytes(pn_codepage)); 
                }
                
                bos.write(("PF:$"+d2.precio_final+"\n\n").getBytes(pn_codepage)); 
            }
            
            
            bos.write(ALIGN_RIGHT);

             
            bos.write(("SUBTOTAL: $"+dd.subtotal1+"\n").getBytes(pn_codepage));
        

            if(dd.descuento!=null && !dd.descuento.equals("0.00")){
                bos.write(("DESCUENTO: $"+dd.descuento+"\n").getBytes(pn_codepage));  
                bos.write(("SUBTOTAL: $"+dd.subtotal2+"\n").getBytes(pn_codepage));
            }
            
            if(dd.iva!=null){bos.write((dd.iva +"\n").getBytes(pn_codepage));}
           
            
            bos.write(BOLD_ON); 
            bos.write(("TOTAL: $"+dd.total+"\n").getBytes(pn_codepage));
            bos.write(BOLD_OFF);
            
            
            bos.write(linea1.getBytes(pn_codepage));
           
            // ASESOR//
            if(dd.asesor !=null){
                bos.write(ALIGN_LEFT);
                bos.write((dd.asesor+": \n").getBytes(pn_codepage));  
                
                bos.write(BOLD_ON);
                String textoasesorn =  wrapText(dd.asesorn,32);
                bos.write((textoasesorn+"\n\n").getBytes(pn_codepage));  
                bos.write(BOLD_OFF);
            }
            
            bos.write(linea1.getBytes(pn_codepage));
            // footer
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
           
            bos.write(("www.ejemplo.example\n").getBytes(pn_codepage)); 
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(pn_codepage));
            bos.write(new byte[]{'\n', '\n'});
            bos.write(CUT);
        }catch (Exception f){f.printStackTrace();}
        return bos.toByteArray();
    
    }

    /**
     * Item for Entregado and Entregado2.
     */
    public static class ItemTicketEntregado {
        public String cantidad;
        public String concepto;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }
    
    /**
     * Input for TEntregado; items must not be null.
     */
    public static class Entregado {
        public String nombreValet;
        public String folio;
        public String fecha;
        public String comercio;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicketEntregado> items;
        public String subtotal1;
        public String descuento; 
        public String subtotal2; 
        public String iva;
        public String total;
        public String asesor;
        public String asesorn;
        public Bitmap logo;
        
    }
    
    /**
     * Same layout as TTerminado, built from an Entregado; e.items is iterated without a null
     * check.
     */
    public byte[] TEntregado(Entregado e) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String pn_codepage = "CP1252";
            String linea1 = "................................\n";
            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            
            // FOLIO
            bos.write(ALIGN_CENTER);
            
            if (e.nombreValet != null){
                    bos.write(ALIGN_CENTER);
                     
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textonombreValet =  wrapText(e.nombreValet.toUpperCase(),16);
                    bos.write((textonombreValet+"\n").getBytes(pn_codepage));
                    bos.write(FONT_SIZE_NORMAL);
                    bos.write(BOLD_OFF); 
            }
            
            if(e.folio!=null){ 
                    bos.write(BOLD_ON);
                    bos.write(FONT_BIG);
                    String textofolio =  wrapText(e.folio,16);
                    bos.write(("FOLIO: "+textofolio+"\n").getBytes(pn_codepage));
                    bos.write(FONT_SIZE_NORMAL);
                    bos.write(BOLD_OFF);
            }
            
            if(e.fecha!=null){
                bos.write((e.fecha+"\n").getBytes(pn_codepage));
            }
            
           
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // Logo aquí 
            if (e.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(e.logo));
                bos.write("\n".getBytes("UTF-8"));
                
                // Imprime linea
                if(e.comercio==null || e.comercio.isEmpty()){
                    bos.write(linea1.getBytes(pn_codepage));
                }
            }
            
            // Agrega comercio
            if(e.comercio!=null && !e.comercio.isEmpty()){
                bos.write("Comercio:\n".getBytes(pn_codepage));

                // nombreti incia con Comando de negritas
                bos.write(BOLD_ON); 
                //impresion de comercio comando wraptext que alinea a 32 caracteres
                String textoacomercio =  wrapText(e.comercio.toUpperCase(),32);
                bos.write((textoacomercio+"\n\n").getBytes(pn_codepage)); 

                // final de  linea de negritas
                bos.write(BOLD_OFF);
                
                bos.write(linea1.getBytes(pn_codepage));
            }
            
           
            if (e.cliente != null && !e.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textocliente =  wrapText(e.cliente,32);
                bos.write((textocliente+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            if (e.telefono != null && !e.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write((e.telefono+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            if (e.placa != null) {
                bos.write("Placa/ID:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                bos.write(FONT_BIG);
                bos.write((e.placa+"\n\n").getBytes(pn_codepage)); 
                bos.write(FONT_SIZE_NORMAL);
                bos.write(BOLD_OFF);
            }
            
            if (e.descripcion != null && !e.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(pn_codepage));
                bos.write(BOLD_ON); 
                String textodescripcion =  wrapText(e.descripcion,32);
                bos.write((textodescripcion+"\n\n").getBytes(pn_codepage)); 
                bos.write(BOLD_OFF);
            }
            
            
            bos.write(linea1.getBytes(pn_codepage)); 
            
            // A null e.items throws here, ending the ticket after the rule without a cut.
            for(ItemTicketEntregado e2 : e.items){
               
                bos.write(ALIGN_LEFT);
                String textoconcepto =  wrapText(e2.concepto,32);
                bos.write((textoconcepto+"\n").getBytes(pn_codepage)); 
                
                bos.write(ALIGN_RIGHT);
                bos.write(("C:"+e2.cantidad+"\n").getBytes(pn_codepage)); 
                bos.write(("PU:$"+e2.precio_unitario+"\n").getBytes(pn_codepage)); 
                
                if(e2.descuentoc!=null && !e2.descuentoc.equals("0.00")){
                    bos.write(("D:$"+e2.descuentoc+"\n").getBytes(pn_codepage)); 
                }
                
                bos.write(("PF:$"+e2.precio_final+"\n\n").getBytes(pn_codepage)); 
            }
            
            
            bos.write(ALIGN_RIGHT);

             
            bos.write(("SUBTOTAL: $"+e.subtotal1+"\n").getBytes(pn_codepage));
        

            if(e.descuento!=null && !e.descuento.equals("0.00")){
                bos.write(("DESCUENTO: $"+e.descuento+"\n").getBytes(pn_codepage));  
                bos.write(("SUBTOTAL: $"+e.subtotal2+"\n").getBytes(pn_codepage));
            }
            
            if(e.iva!=null){bos.write((e.iva +"\n").getBytes(pn_codepage));}
           
            
            bos.write(BOLD_ON); 
            bos.write(("TOTAL: $"+e.total+"\n").getBytes(pn_codepage));
            bos.write(BOLD_OFF);
            
            
            bos.write(linea1.getBytes(pn_codepage));
            
            
            //ASESOR//
            if(e.asesor !=null){
                bos.write(ALIGN_LEFT);
                bos.write((e.asesor+": \n").getBytes(pn_codepage));  
                
                bos.write(BOLD_ON);
                String textoasesorn =  wrapText(e.asesorn,32);
                bos.write((textoasesorn+"\n\n").getBytes(pn_codepage));  
                bos.write(BOLD_OFF);
            }
            
            bos.write(linea1.getBytes(pn_codepage));
            // footer
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
           
            bos.write(("www.ejemplo.example\n").getBytes(pn_codepage)); 
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(pn_codepage));
            bos.write(new byte[]{'\n', '\n'});
            bos.write(CUT);
        }catch (Exception f){f.printStackTrace();}
        return bos.toByteArray();
    }

    /**
     * Input for TOrden; items may be null or empty.
     */
    public static class Orden {
        public String nombreValet;
        public Bitmap logo;
        public String comercio;
        public String fecha;
        public String folio;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicketOrden> items;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
    }

    /**
     * Item for Orden and Orden2.
     */
    public static class ItemTicketOrden {
        public String cantidad;
        public String concepto;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }

    /**
     * Full-size order ticket without an advisor: header, logo at 384 dots, labelled fields, then
     * items with totals, or a notice when there are none, and the footer. The items branch closes
     * with its own rule and the notice does not; the footer begins with its bold line in both
     * cases.
     */
    public byte[] TOrden(Orden f) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            String enc = "CP1252"; // codificación correcta para impresoras térmicas (Epson/ESC|POS)
            String linea1 = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN); // <-- MUY IMPORTANTE PARA ACENTOS
            bos.write(ALIGN_CENTER);

            // --- Valet ---
            if (f.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textonombreValet = EscPosHelper.wrapText(f.nombreValet.toUpperCase(), 16);
                bos.write((textonombreValet + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // --- FOLIO ---
            if (f.folio != null) {
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textofolio = EscPosHelper.wrapText(f.folio, 16);
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // --- Fecha ---
            if (f.fecha != null) {
                bos.write((f.fecha + "\n").getBytes(enc));
            }

            bos.write(linea1.getBytes(enc));

            // --- Logo ---
            if (f.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(f.logo));
                bos.write("\n".getBytes("UTF-8"));

                if (f.comercio == null || f.comercio.isEmpty()){
                    bos.write(linea1.getBytes(enc));
                }
            }

            // --- Comercio ---
            if (f.comercio != null && !f.comercio.isEmpty()) {
                bos.write("Comercio:\n".getBytes(enc));
                bos.write(BOLD_ON);
                String textoacomercio = EscPosHelper.wrapText(f.comercio.toUpperCase(), 32);
                bos.write((textoacomercio + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea1.getBytes(enc));
            }

            // --- Cliente ---
            if (f.cliente != null && !f.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(enc));
                bos.write(BOLD_ON);
                String textocliente = EscPosHelper.wrapText(f.cliente, 32);
                bos.write((textocliente + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // --- Telefono ---
            if (f.telefono != null && !f.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((f.telefono + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // --- Placa grande ---
            if (f.placa != null) {
                bos.write("Placa/ID:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                bos.write((f.placa + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // --- Descripcion ---
            if (f.descripcion != null && !f.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(enc));
                bos.write(BOLD_ON);
                String textodescripcion = EscPosHelper.wrapText(f.descripcion, 32);
                bos.write((textodescripcion + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            bos.write(linea1.getBytes(enc));

            // --- Si hay items, imprimirlos ---
            if (f.items != null && !f.items.isEmpty()) {
                // Items and totals print only for a non-empty list; otherwise the notice replaces
                // both.
                for (ItemTicketOrden item : f.items) {
                    bos.write(ALIGN_LEFT);
                    String textoconcepto = EscPosHelper.wrapText(item.concepto, 32);
                    bos.write((textoconcepto + "\n").getBytes(enc));

                    bos.write(ALIGN_RIGHT);
                    bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                    bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));

                    if (item.descuentoc != null && !item.descuentoc.equals("0.00"))
                        bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));

                    bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
                }

                    bos.write(ALIGN_RIGHT);
                bos.write(("SUBTOTAL: $" + f.subtotal1 + "\n").getBytes(enc));
                if (f.descuento != null && !f.descuento.equals("0.00")){
                    bos.write(("DESCUENTO: $" + f.descuento + "\n").getBytes(enc));
                    bos.write(("SUBTOTAL: $" + f.subtotal2 + "\n").getBytes(enc));
                }
                if (f.iva != null)
                    bos.write((f.iva + "\n").getBytes(enc));
                bos.write(BOLD_ON);
                bos.write(("TOTAL: $" + f.total + "\n").getBytes(enc));
                bos.write(BOLD_OFF);

                // The rule closing the totals stands in for the rule other builders print before
                // the footer.
                bos.write(linea1.getBytes(enc));
            }

            // --- Si no hay items, imprimir mensaje ---
            else {
                bos.write(ALIGN_CENTER);
                // No rule follows the notice, so the footer text comes directly after it.
                bos.write("SIN CONCEPTOS REGISTRADOS \n\n".getBytes());

            }

            // --- Footer ---
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tech.elkm.mx\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A});
            // Corte
            bos.write(CUT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Input for TOrden2: the fields of Orden plus qr; items may be null or empty.
     */
    public static class Orden2 {
        public String nombreValet;
        public String folio;
        public Bitmap logo;
        public Bitmap qr;
        public String comercio;
        public String fecha;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicketOrden> items;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
    }

    /**
     * TOrden with a QR image printed at 384 dots after the merchant block.
     */
    public byte[] TOrden2(Orden2 ff) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            String enc = "CP1252"; // codificación correcta para impresoras térmicas (Epson/ESC|POS)
            String linea1 = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN); // <-- MUY IMPORTANTE PARA ACENTOS
            bos.write(ALIGN_CENTER);

            // --- Valet ---
            if (ff.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textonombreValet = EscPosHelper.wrapText(ff.nombreValet.toUpperCase(), 16);
                bos.write((textonombreValet + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // --- FOLIO ---
            if (ff.folio != null) {
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textofolio = EscPosHelper.wrapText(ff.folio, 16);
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // --- Fecha ---
            if (ff.fecha != null) {
                bos.write((ff.fecha + "\n").getBytes(enc));
            }

            bos.write(linea1.getBytes(enc));

            // --- Logo ---
            if (ff.logo != null) {
                // The image is converted before the alignment command is written, which produces
                // the same stream as converting it in place.
                byte[] img = printImagePro(ff.logo);
                bos.write(ALIGN_CENTER);
                bos.write(img);
                bos.write("\n".getBytes("UTF-8"));

                if (ff.comercio == null || ff.comercio.isEmpty()){
                    bos.write(linea1.getBytes(enc));
                }
            }

            // --- Comercio ---
            if (ff.comercio != null && !ff.comercio.isEmpty()) {
                bos.write("Comercio:\n".getBytes(enc));
                bos.write(BOLD_ON);
                String textoacomercio = EscPosHelper.wrapText(ff.comercio.toUpperCase(), 32);
                bos.write((textoacomercio + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);

                bos.write(linea1.getBytes(enc));
            }

            if (ff.qr != null) {
                // QR at the full 384 dots through printImagePro, then a newline.
                byte[] img2 = printImagePro(ff.qr);
                bos.write(ALIGN_CENTER);
                bos.write(img2);
                bos.write("\n".getBytes("UTF-8"));
            }

            // --- Cliente ---
            if (ff.cliente != null && !ff.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(enc));
                bos.write(BOLD_ON);
                String textocliente = EscPosHelper.wrapText(ff.cliente, 32);
                bos.write((textocliente + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // --- Telefono ---
            if (ff.telefono != null && !ff.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((ff.telefono + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // --- Placa grande ---
            if (ff.placa != null) {
                bos.write("Placa/ID:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                bos.write((ff.placa + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // --- Descripcion ---
            if (ff.descripcion != null && !ff.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(enc));
                bos.write(BOLD_ON);
                String textodescripcion = EscPosHelper.wrapText(ff.descripcion, 32);
                bos.write((textodescripcion + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            bos.write(linea1.getBytes(enc));

            // --- Si hay items, imprimirlos ---
            if (ff.items != null && !ff.items.isEmpty()) {
                for (ItemTicketOrden item : ff.items) {
                    bos.write(ALIGN_LEFT);
                    String textoconcepto = EscPosHelper.wrapText(item.concepto, 32);
                    bos.write((textoconcepto + "\n").getBytes(enc));

                    bos.write(ALIGN_RIGHT);
                    bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                    bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));

                    if (item.descuentoc != null && !item.descuentoc.equals("0.00"))
                        bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));

                    bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
                }

                bos.write(ALIGN_RIGHT);
                bos.write(("SUBTOTAL: $" + ff.subtotal1 + "\n").getBytes(enc));
                if (ff.descuento != null && !ff.descuento.equals("0.00")){
                    bos.write(("DESCUENTO: $" + ff.descuento + "\n").getBytes(enc));
                    bos.write(("SUBTOTAL: $" + ff.subtotal2 + "\n").getBytes(enc));
                }
                if (ff.iva != null)
                    bos.write((ff.iva + "\n").getBytes(enc));
                bos.write(BOLD_ON);
                bos.write(("TOTAL: $" + ff.total + "\n").getBytes(enc));
                bos.write(BOLD_OFF);

                bos.write(linea1.getBytes(enc));
            }

            // --- Si no hay items, imprimir mensaje ---
            else {
                bos.write(ALIGN_CENTER);
                bos.write("SIN CONCEPTOS REGISTRADOS \n\n".getBytes());

            }

            // --- Footer ---
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tech.elkm.mx\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A});
            // Corte
            bos.write(CUT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Input for TEntregado2; items must not be null.
     */
    public static class Entregado2 {
        public String nombreValet;
        public Bitmap logo;
        public Bitmap qr;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String fecha;
        public String folio;
        public String cliente;
        public String telefono;
        public String placa;
        public String descripcion;
        public List<ItemTicketEntregado> items;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
    }

    /**
     * Full-size delivery ticket with QR and advisor. Unlike TOrden2, it iterates ee.items without
     * a null check and always prints the totals.
     */
    public byte[] TEntregado2(Entregado2 ee) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            String enc = "CP1252"; // codificación correcta para impresoras térmicas (Epson/ESC|POS)
            String linea1 = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN); // <-- MUY IMPORTANTE PARA ACENTOS
            bos.write(ALIGN_CENTER);

            // --- Valet ---
            if (ee.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textonombreValet = EscPosHelper.wrapText(ee.nombreValet.toUpperCase(), 16);
                bos.write((textonombreValet + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // --- FOLIO ---
            if (ee.folio != null) {
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textofolio = EscPosHelper.wrapText(ee.folio, 16);
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // --- Fecha ---
            if (ee.fecha != null) {
                bos.write((ee.fecha + "\n").getBytes(enc));
            }

            bos.write(linea1.getBytes(enc));

            // --- Logo ---
            if (ee.logo != null) {
                byte[] img = printImagePro(ee.logo);
                bos.write(ALIGN_CENTER);
                bos.write(img);
                bos.write("\n".getBytes("UTF-8"));

                if (ee.comercio == null || ee.comercio.isEmpty()){
                    bos.write(linea1.getBytes(enc));
                }
            }

            // --- Comercio ---
            if (ee.comercio != null && !ee.comercio.isEmpty()) {
                bos.write("Comercio:\n".getBytes(enc));
                bos.write(BOLD_ON);
                String textoacomercio = EscPosHelper.wrapText(ee.comercio.toUpperCase(), 32);
                bos.write((textoacomercio + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);

                bos.write(linea1.getBytes(enc));
            }

            if (ee.qr != null) {
                byte[] img2 = printImagePro(ee.qr);
                bos.write(ALIGN_CENTER);
                bos.write(img2);
                bos.write("\n".getBytes("UTF-8"));
            }

            // --- Cliente ---
            if (ee.cliente != null && !ee.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(enc));
                bos.write(BOLD_ON);
                String textocliente = EscPosHelper.wrapText(ee.cliente, 32);
                bos.write((textocliente + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // --- Telefono ---
            if (ee.telefono != null && !ee.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((ee.telefono + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // --- Placa grande ---
            if (ee.placa != null) {
                bos.write("Placa/ID:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                bos.write((ee.placa + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // --- Descripcion ---
            if (ee.descripcion != null && !ee.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(enc));
                bos.write(BOLD_ON);
                String textodescripcion = EscPosHelper.wrapText(ee.descripcion, 32);
                bos.write((textodescripcion + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            bos.write(linea1.getBytes(enc));

            // --- Items ---
            for (ItemTicketEntregado item : ee.items) {
                // A null ee.items throws here; an empty list goes straight to the totals.
                bos.write(ALIGN_LEFT);
                String textoconcepto = EscPosHelper.wrapText(item.concepto, 32);
                bos.write((textoconcepto + "\n").getBytes(enc));

                bos.write(ALIGN_RIGHT);
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));

                if (item.descuentoc != null && !item.descuentoc.equals("0.00"))
                    bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));

                bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
            }

            bos.write(ALIGN_RIGHT);
            bos.write(("SUBTOTAL: $" + ee.subtotal1 + "\n").getBytes(enc));
            if (ee.descuento != null && !ee.descuento.equals("0.00")){
                bos.write(("DESCUENTO: $" + ee.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + ee.subtotal2 + "\n").getBytes(enc));
            }
            if (ee.iva != null)
                bos.write((ee.iva + "\n").getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("TOTAL: $" + ee.total + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(linea1.getBytes(enc));

            // The advisor label sits on its own line, with the name below in bold and then an
            // empty line.
            if (ee.asesor != null){
                bos.write(ALIGN_LEFT);
                bos.write((ee.asesor+": \n").getBytes(enc));
                bos.write(BOLD_ON);
                String textoasesorn = EscPosHelper.wrapText(ee.asesorn, 32);
                bos.write((textoasesorn + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);

            }

            bos.write(linea1.getBytes(enc));

            // --- Footer ---
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tech.elkm.mx\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A});
            // Corte
            bos.write(CUT);

        } catch (Exception f) {
            f.printStackTrace();
        }
        return bos.toByteArray();
    }



    /**
     * Input for TProceso; items must not be null.
     */
    public static class Proceso {
        public String folio;
        public String fecha;
        public String asesor;
        public String asesorn;
        public String placa;
        public String comercio;
        public String descripcion;       // texto libre largo
        public String cliente;
        public String telefono;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
        public String nombreValet;       // nombre gran ticket
        public Bitmap logo;              // imagen logo (optional)
        // lista de ítems
        public List<ItemTicketProceso> items;
    }
    /**
     * Input for TImagen: a single optional bitmap.
     */
    public static class Imagen {

        public Bitmap logo;

    }


    /**
     * Construye la secuencia ESC/POS del ticket
     * @return byte[] lista para enviar a la impresora
     */

    public byte[] TProceso(final Proceso g) {
        // Full-size in-process ticket in the TTerminado layout: no Conceptos heading, a rule
        // before the items and after the totals, and the advisor label on its own line. g.items
        // must not be null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final String enc = "CP1252";           // codificación latina
            final String linea1  = "................................\n"; // 32 char

            // Inicializar + codepage
            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            // --------- ENCABEZADO --------

            bos.write(ALIGN_CENTER);
            if(g.nombreValet!=null) {
                // nombre valet
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                // 32 / 2 is 16, the row width at double size.
                String textonombreValet = wrapText(g.nombreValet.toUpperCase(), 32 / 2);
                bos.write((textonombreValet + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);

            }

            // folio en gran tamaño
            if(g.folio!=null) {
                bos.write(  BOLD_ON );

                bos.write(FONT_BIG);
                String textofolio = wrapText(g.folio, 32 / 2);
                bos.write(("FOLIO: "+textofolio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(  BOLD_OFF );

            }

            if(g.fecha!=null) {
                // fecha y hora
                bos.write((g.fecha+"\n").getBytes(enc));
            }
            bos.write(linea1.getBytes(enc));
            // logo opcional
            if (g.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(g.logo));
                bos.write("\n".getBytes("UTF-8"));
                if (g.comercio == null || g.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(enc));
                }
            }

            if(g.comercio!=null && !g.comercio.isEmpty()) {
                bos.write(("Comercio:\n").getBytes(enc));
                bos.write(   BOLD_ON );
                String textoacomercio = wrapText(g.comercio.toUpperCase(), 32);
                bos.write((textoacomercio + "\n\n").getBytes(enc));
                bos.write(   BOLD_OFF );
                bos.write(linea1.getBytes(enc));
            }

            // cliente
            if(g.cliente!=null && !g.cliente.isEmpty()) {
                bos.write(("Cliente:\n").getBytes(enc));
                bos.write(BOLD_ON);
                String textocliente = wrapText(g.cliente, 32);
                bos.write((textocliente + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // telefono
            if(g.telefono!=null && !g.telefono.isEmpty()) {
                bos.write(("Telefono:\n").getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((g.telefono + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // Placa/ID
            if(g.placa!=null) {
                bos.write(("Placa/ID:\n").getBytes(enc));
                bos.write(   BOLD_ON );
                bos.write(FONT_BIG);
                bos.write((g.placa + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(   BOLD_OFF );
            }

            if(g.descripcion!=null && !g.descripcion.isEmpty()) {
                // Descripcion Servicio
                bos.write(("Descripcion:\n").getBytes(enc));
                bos.write(BOLD_ON);
                String textodescripcion = wrapText(g.descripcion, 32);
                bos.write((textodescripcion + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            bos.write(linea1.getBytes(enc));
            // --------- ITEMS --------

            // conceptos normales
            for (ItemTicketProceso item : g.items) {
                // concepto completo (sin recorte)
                bos.write(ALIGN_LEFT);
                String textoconcepto = wrapText(item.concepto, 32);
                bos.write((textoconcepto + "\n").getBytes(enc));

                // cantidad, precio unitario, descuento, precio final
                bos.write(ALIGN_RIGHT);
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));
                // muestra descuento solo si es distinto a "0.00"
                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));
                }
                bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
            }

            // --------- TOTALES ---------

            bos.write(ALIGN_RIGHT);
            // subtotal 1
            bos.write(("SUBTOTAL: $" + g.subtotal1 + "\n").getBytes(enc));

            // descuento (solo si no es 0.00)
            if (g.descuento != null && !g.descuento.equals("0.00")) {
                bos.write(("DESCUENTO: $" + g.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + g.subtotal2 + "\n").getBytes(enc));
            }

            if(g.iva!=null) {
                bos.write((g.iva + "\n").getBytes(enc));

            }


            // total
            bos.write(  BOLD_ON );
            bos.write(("TOTAL: $" + g.total + "\n").getBytes(enc));
            bos.write(   BOLD_OFF );


            bos.write(linea1.getBytes(enc));

            if(g.asesor!=null) {
                bos.write(ALIGN_LEFT);
                bos.write((g.asesor + ": \n").getBytes(enc));
                bos.write(BOLD_ON);
                String textoasesorn = wrapText(g.asesorn, 32);
                bos.write((textoasesorn + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);

            }

            bos.write(linea1.getBytes(enc));
            // footer

            bos.write(ALIGN_CENTER);
            bos.write(  BOLD_ON );
            bos.write("www.ejemplo.example\n".getBytes(enc));
            bos.write(  BOLD_OFF );
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[] { 0x0A, 0x0A });
            // --------- CORTE --------
            bos.write(CUT);

        } catch (  Exception f) {
            f.printStackTrace();
        }
        return bos.toByteArray();
    }



    /**
     * TProceso plus a QR image after the merchant block and a centered Conceptos heading framed by
     * rules before the items; gg.items must not be null.
     */
    public byte[] TProceso2(final Proceso2 gg) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final String enc = "CP1252";           // codificación latina
            final String linea1  = "................................\n"; // 32 char

            // Inicializar + codepage
            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            // --------- ENCABEZADO --------

            bos.write(ALIGN_CENTER);
            if(gg.nombreValet!=null) {
                // nombre valet
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textonombreValet = wrapText(gg.nombreValet.toUpperCase(), 32 / 2);
                bos.write((textonombreValet + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);

            }

            // folio en gran tamaño
            if(gg.folio!=null) {
                bos.write(  BOLD_ON );

                bos.write(FONT_BIG);
                String textofolio = wrapText(gg.folio, 32 / 2);
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(  BOLD_OFF );

            }

            if(gg.fecha!=null) {
                // fecha y hora
                bos.write((gg.fecha+"\n").getBytes(enc));
            }
            bos.write(linea1.getBytes(enc));
            // logo opcional
            if (gg.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(gg.logo));
                bos.write("\n".getBytes("UTF-8"));
                if (gg.comercio == null || gg.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(enc));
                }
            }

            if(gg.comercio!=null && !gg.comercio.isEmpty()) {
                bos.write(("Comercio:\n").getBytes(enc));
                bos.write(   BOLD_ON );
                String textoacomercio = wrapText(gg.comercio.toUpperCase(), 32);
                bos.write((textoacomercio + "\n\n").getBytes(enc));
                bos.write(   BOLD_OFF );
                bos.write(linea1.getBytes(enc));
            }

            // QR through printImagePro at 384 dots, where TProcesoCorto prints it at 180.
            if (gg.qr != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(gg.qr));
                bos.write("\n".getBytes("UTF-8"));
            }

            // cliente
            if(gg.cliente!=null && !gg.cliente.isEmpty()) {
                bos.write(("Cliente:\n").getBytes(enc));
                bos.write(BOLD_ON);
                String textocliente = wrapText(gg.cliente, 32);
                bos.write((textocliente + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // telefono
            if(gg.telefono!=null && !gg.telefono.isEmpty()) {
                bos.write(("Telefono:\n").getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((gg.telefono + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // Placa/ID
            if(gg.placa!=null) {
                bos.write(("Placa/ID:\n").getBytes(enc));
                bos.write(   BOLD_ON );
                bos.write(FONT_BIG);
                bos.write((gg.placa + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(   BOLD_OFF );
            }

            if(gg.descripcion!=null && !gg.descripcion.isEmpty()) {
                // Descripcion Servicio
                bos.write(("Descripcion:\n").getBytes(enc));
                bos.write(BOLD_ON);
                String textodescripcion = wrapText(gg.descripcion, 32);
                bos.write((textodescripcion + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // This heading block is what sets the item section apart from TProceso; alignment is
            // still center from the header.
            bos.write(linea1.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("Conceptos\n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            // --------- ITEMS --------

            // conceptos normales
            for (ItemTicketProceso item : gg.items) {
                // concepto completo (sin recorte)
                bos.write(ALIGN_LEFT);
                String textoconcepto = wrapText(item.concepto, 32);
                bos.write((textoconcepto + "\n").getBytes(enc));

                // cantidad, precio unitario, descuento, precio final
                bos.write(ALIGN_RIGHT);
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));
                // muestra descuento solo si es distinto a "0.00"
                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));
                }
                bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
            }

            // --------- TOTALES ---------

            bos.write(ALIGN_RIGHT);
            // subtotal 1
            bos.write(("SUBTOTAL: $" + gg.subtotal1 + "\n").getBytes(enc));

            // descuento (solo si no es 0.00)
            if (gg.descuento != null && !gg.descuento.equals("0.00")) {
                bos.write(("DESCUENTO: $" + gg.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + gg.subtotal2 + "\n").getBytes(enc));
            }

            if(gg.iva!=null) {
                bos.write((gg.iva + "\n").getBytes(enc));

            }


            // total
            bos.write(  BOLD_ON );
            bos.write(("TOTAL: $" + gg.total + "\n").getBytes(enc));
            bos.write(   BOLD_OFF );


            bos.write(linea1.getBytes(enc));

            if(gg.asesor!=null) {
                bos.write(ALIGN_LEFT);
                bos.write((gg.asesor + ": \n").getBytes(enc));
                bos.write(BOLD_ON);
                String textoasesorn = wrapText(gg.asesorn, 32);
                bos.write((textoasesorn + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);

            }

            bos.write(linea1.getBytes(enc));
            // footer

            bos.write(ALIGN_CENTER);
            bos.write(  BOLD_ON );
            bos.write("www.ejemplo.example\n".getBytes(enc));
            bos.write(  BOLD_OFF );
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[] { 0x0A, 0x0A });
            // --------- CORTE --------
            bos.write(CUT);

        } catch (  Exception f) {
            f.printStackTrace();
        }
        return bos.toByteArray();
    }




    /**
     * Full-size payments ticket: the header, fields, items and totals of TProceso without a QR or
     * advisor, then an ABONOS section. Payment rows leave out the tip and the empty line after the
     * balance that TFinanzasCorto prints. h.items must not be null.
     */
    public byte[] TFinanzas(final Finanzas h) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final String enc = "CP1252";           // codificación latina
            final String linea1  = "................................\n"; // 32 char

            // Inicializar + codepage
            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            // --------- ENCABEZADO --------

            bos.write(ALIGN_CENTER);
            if(h.nombreValet!=null) {
                // nombre valet
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textonombreValet = wrapText(h.nombreValet.toUpperCase(), 32 / 2);
                bos.write((textonombreValet + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);

            }

            // folio en gran tamaño
            if(h.folio!=null) {
                bos.write(  BOLD_ON );

                bos.write(FONT_BIG);
                String textofolio = wrapText(h.folio, 32 / 2);
                bos.write(("FOLIO: "+textofolio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(  BOLD_OFF );

            }

            if(h.fecha!=null) {
                // fecha y hora
                bos.write((h.fecha+"\n").getBytes(enc));
            }
            bos.write(linea1.getBytes(enc));
            // logo opcional
            if (h.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(h.logo));
                bos.write("\n".getBytes("UTF-8"));
                if (h.comercio == null || h.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(enc));
                }
            }

            if(h.comercio!=null && !h.comercio.isEmpty()) {
                bos.write(("Comercio:\n").getBytes(enc));
                bos.write(   BOLD_ON );
                String textoacomercio = wrapText(h.comercio.toUpperCase(), 32);
                bos.write((textoacomercio + "\n\n").getBytes(enc));
                bos.write(   BOLD_OFF );
                bos.write(linea1.getBytes(enc));
            }

            // cliente
            if(h.cliente!=null && !h.cliente.isEmpty()) {
                bos.write(("Cliente:\n").getBytes(enc));
                bos.write(BOLD_ON);
                String textocliente = wrapText(h.cliente, 32);
                bos.write((textocliente + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // telefono
            if(h.telefono!=null && !h.telefono.isEmpty()) {
                bos.write(("Telefono:\n").getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((h.telefono + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // Placa/ID
            if(h.placa!=null) {
                bos.write(("Placa/ID:\n").getBytes(enc));
                bos.write(   BOLD_ON );
                bos.write(FONT_BIG);
                bos.write((h.placa + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(   BOLD_OFF );
            }

            if(h.descripcion!=null && !h.descripcion.isEmpty()) {
                // Descripcion Servicio
                bos.write(("Descripcion:\n").getBytes(enc));
                bos.write(BOLD_ON);
                String textodescripcion = wrapText(h.descripcion, 32);
                bos.write((textodescripcion + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            bos.write(linea1.getBytes(enc));
            // --------- ITEMS --------

            // conceptos normales
            for (ItemTicketFinanzas item : h.items) {
                // concepto completo (sin recorte)
                bos.write(ALIGN_LEFT);
                String textoconcepto = wrapText(item.concepto, 32);
                bos.write((textoconcepto + "\n").getBytes(enc));

                // cantidad, precio unitario, descuento, precio final
                bos.write(ALIGN_RIGHT);
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));
                // muestra descuento solo si es distinto a "0.00"
                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));
                }
                bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
            }

            // --------- TOTALES ---------

            bos.write(ALIGN_RIGHT);
            // subtotal 1
            bos.write(("SUBTOTAL: $" + h.subtotal1 + "\n").getBytes(enc));

            // descuento (solo si no es 0.00)
            if (h.descuento != null && !h.descuento.equals("0.00")) {
                bos.write(("DESCUENTO: $" + h.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + h.subtotal2 + "\n").getBytes(enc));
            }

            if(h.iva!=null) {
                bos.write((h.iva + "\n").getBytes(enc));

            }


            // total
            bos.write(  BOLD_ON );
            bos.write(("TOTAL: $" + h.total + "\n").getBytes(enc));
            bos.write(   BOLD_OFF );

            bos.write(ALIGN_CENTER);
            bos.write(linea1.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("ABONOS \n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));



            //Lista De Abonos
            bos.write(ALIGN_LEFT);
            // Payments print only for a non-empty list, and the paid image sits inside this
            // branch.
            if (h.items2 != null && !h.items2.isEmpty()) {
                for (ItemTicketFinanzas2 item2 : h.items2) {
                    bos.write(ALIGN_LEFT);
                    bos.write(((item2.fecha) + "\n").getBytes(enc));
                    bos.write(((item2.hora) + "\n").getBytes(enc));
                    String textopago = wrapText(item2.pago, 32);
                    bos.write((textopago + "\n").getBytes(enc));
                    bos.write(ALIGN_RIGHT);
                    bos.write(("Total:$" + item2.total + "\n").getBytes(enc));
                    bos.write(("-Abono:$" + item2.abono + "\n").getBytes(enc));
                    bos.write(("-----------------------\n").getBytes(enc));
                    // No empty line follows the balance here, so consecutive payments run directly
                    // into each other.
                    bos.write(("Saldo:$" + item2.saldo + "\n").getBytes(enc));
                }
                // Two newlines before the image, one more than in the short builder.
                if (h.lpagado != null) {
                    bos.write("\n\n".getBytes("UTF-8"));
                    bos.write(ALIGN_CENTER);
                    bos.write(printImagePro(h.lpagado));
                    bos.write("\n".getBytes("UTF-8"));
                }
            } else {
                // SIN ABONOS
                bos.write(ALIGN_CENTER);
                // Plain ASCII, so the default-charset bytes equal the CP1252 bytes.
                bos.write(("SIN ABONOS REGISTRADOS \n\n").getBytes());
            }



            bos.write(linea1.getBytes(enc));
            // footer

            bos.write(ALIGN_CENTER);
            bos.write(  BOLD_ON );
            bos.write("www.ejemplo.example\n".getBytes(enc));
            bos.write(  BOLD_OFF );
            bos.write(linea1.getBytes(enc));
            bos.write(new byte[] { 0x0A, 0x0A });
            // --------- CORTE --------
            bos.write(CUT);

        } catch (  Exception f) {
            f.printStackTrace();
        }
        return bos.toByteArray();
    }




    /**
     * Prints only an optional image between a dotted rule and an equals rule, then cuts; with a
     * null logo only the two rules come out.
     */
    public byte[] TImagen(final Imagen i) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final String enc = "CP1252";           // codificación latina
            final String linea1  = "................................\n"; // 32 char
            // An equals rule closes this ticket in place of a footer.
            final String linea2 = "================================\n";

            // Inicializar + codepage
            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            // --------- ENCABEZADO --------

            bos.write(ALIGN_CENTER);

            bos.write(linea1.getBytes(enc));

            // logo opcional
            if (i.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(i.logo));
                bos.write("\n".getBytes("UTF-8"));
            }


            bos.write(linea2.getBytes(enc));
            bos.write(new byte[] { 0x0A, 0x0A });
            // --------- CORTE --------
            bos.write(CUT);

        } catch (  Exception f) {
            f.printStackTrace();
        }
        return bos.toByteArray();

    }
    /**
     * Full-size receipt that prints only the header, the plate in double size and the paid image,
     * then the footer. cliente, telefono, comercio, descripcion and the advisor fields are not
     * read.
     */
    public byte[] TFinanzas2(Finanzas2 finanzas) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String linea1 = "................................\n";
        try {
            String CODEPAGE = "CP1252";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            bos.write(ALIGN_CENTER);
            if (finanzas.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textonombreValet = wrapText(finanzas.nombreValet.toUpperCase(), 16);
                bos.write((textonombreValet + "\n").getBytes(CODEPAGE));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            if (finanzas.folio != null) {
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textofolio = wrapText(finanzas.folio, 16);
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(CODEPAGE));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            if (finanzas.fecha != null) {
                bos.write((finanzas.fecha + "\n").getBytes(CODEPAGE));
            }
            bos.write(linea1.getBytes(CODEPAGE));

            if (finanzas.placa != null) {
                bos.write("Placa/ID:\n".getBytes(CODEPAGE));
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                // The plate is written with no newline; when lpagado is present, its leading
                // "\n\n" ends the plate line.
                bos.write(finanzas.placa.getBytes(CODEPAGE));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            // Two newlines before the image and one after it, with the image at 384 dots.
            if (finanzas.lpagado != null) {
                bos.write("\n\n".getBytes("UTF-8"));
                bos.write(ALIGN_CENTER);
                bos.write(EscPosHelper.printImagePro(finanzas.lpagado));
                bos.write("\n".getBytes("UTF-8"));
            }
            bos.write(linea1.getBytes(CODEPAGE));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.taller.example\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(CODEPAGE));
            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Full-size version of TReporteCorto: name in double size, logo at 384 dots, a "Comercio:"
     * label, and three titled sections whose filaTicket58 rows are each followed by an empty line.
     * The first section has its own title and row labels.
     */
    public byte[] TReporte(Reporte reporte) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String linea1 = "................................\n";
        String linea2 = "================================\n";

        try {
            String CODEPAGE = "CP1252";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(ALIGN_CENTER);
            if (reporte.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textonombreValet = wrapText(reporte.nombreValet.toUpperCase(), 16);
                bos.write((textonombreValet + "\n").getBytes(CODEPAGE));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            if (reporte.fecha != null) {
                bos.write((reporte.fecha + "\n").getBytes(CODEPAGE));
            }
            bos.write(linea1.getBytes(CODEPAGE));
            if (reporte.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(EscPosHelper.printImagePro(reporte.logo));
                bos.write("\n".getBytes("UTF-8"));
                if (reporte.comercio == null || reporte.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(CODEPAGE));
                }
            }
            if (reporte.comercio != null && !reporte.comercio.isEmpty()) {
                bos.write("Comercio:\n".getBytes(CODEPAGE));
                bos.write(BOLD_ON);
                String textoacomercio = wrapText(reporte.comercio.toUpperCase(), 32);
                bos.write((textoacomercio + "\n\n").getBytes(CODEPAGE));
                bos.write(BOLD_OFF);
            }

            bos.write(linea2.getBytes(CODEPAGE));
            bos.write(BOLD_ON);
            bos.write("RESUMEN OPERATIVO\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(CODEPAGE));
            // Left alignment covers only this section's rows. The next sections switch to center,
            // which leaves a full 32-character row where it was.
            bos.write(ALIGN_LEFT);
            // The "\n\n" after each row puts an empty line beneath every row.
            bos.write((filaTicket58("SERVICIOS", reporte.servicios) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("TOTAL COBRADO", "$" + reporte.total_cobrado) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("PENDIENTE", "$" + reporte.pendiente) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("TOTAL PEDIDOS", "$" + reporte.total_pedidos) + "\n\n").getBytes(CODEPAGE));
            bos.write(ALIGN_CENTER);

            bos.write(linea2.getBytes(CODEPAGE));
            bos.write(BOLD_ON);
            bos.write("MÉTODOS DE PAGO\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(CODEPAGE));
            bos.write((filaTicket58("EFECTIVO", "$" + reporte.efectivo) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("TRANSFERENCIA","$" + reporte.transferencia) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("TARJERTA DE CRÉDITO","$" + reporte.t_credito) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("TARJETA DE DÉBITO","$" + reporte.t_debito) + "\n\n").getBytes(CODEPAGE));
            bos.write(ALIGN_CENTER);

            bos.write(linea2.getBytes(CODEPAGE));
            bos.write(BOLD_ON);
            bos.write("RESUMEN FINANCIERO\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(CODEPAGE));
            bos.write((filaTicket58("ABONOS","$" + reporte.abonos) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("PAGO COMPLETO","$" + reporte.pago_completo) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("CANCELADO","$" + reporte.cancelado) + "\n\n").getBytes(CODEPAGE));

            bos.write(linea1.getBytes(CODEPAGE));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.taller.example\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(CODEPAGE));
            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no exception the array ends in CUT.
        return bos.toByteArray();
    }
}
