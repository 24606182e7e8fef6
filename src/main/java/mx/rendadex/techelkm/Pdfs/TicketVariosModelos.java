/*
 * Builds receipt byte streams of printer commands and sends them to a receipt printer over
 * Bluetooth. Each builder (buildTexto, buildTexto2, buildTicketValet) starts with INIT and
 * CHARSET_LATIN, appends CP1252 text between style toggles, turns any bitmaps into raster blocks
 * through printImagePro, and ends with CUT. imprimir then writes such a byte array on a worker
 * thread to the bonded device whose address matches the MAC saved through EscPosHelper, and
 * reports the outcome through Callback on the main thread. Images pass through procesarImagen,
 * centrarImagen and decodeBitmap to become a 1-bit raster behind a GS v 0 header. The only
 * instance state is the Context used for that MAC lookup.
 */
package mx.rendadex.techelkm.Pdfs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;

import mx.rendadex.techelkm.EscPosHelper;

public class TicketVariosModelos {
    private static final String TAG = "TicketVariosModelos";
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord; connect() only succeeds if the
     * printer offers a matching service record.
     */
    private static final java.util.UUID UUID_SPP =
            java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // === COMANDOS EPSON ===
    private static final byte[] INIT = {0x1B, 0x40};               //ESC @
    private static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};   //ESC a 0
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01}; //ESC a 1
    private static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02}; //ESC a 2
    private static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};      //ESC E 1
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};      //ESC E 0
    /**
     * GS ! 0x11 doubles both width and height, so big text takes twice the columns of normal text;
     * every use in this class is followed by FONT_NORMAL to restore the size.
     */
    private static final byte[] FONT_BIG = {0x1D, 0x21, 0x11};      //GS ! 17
    private static final byte[] FONT_NORMAL = {0x1D, 0x21, 0x00};      //GS ! 0
    private static final byte[] CUT = {0x1D, 0x56, 0x41, 0x00};  //GS V 65 0 - corte
    private static final byte[] FEED_LINE = {0x0A};                       //Line feed only
    /**
     * Written right after INIT in every builder, because INIT resets printer settings, including
     * the selected code table.
     */
    private static final byte[] CHARSET_LATIN = {0x1B, 0x74, 0x10};// ESC t 16 = CP1252

    /**
     * Read only in imprimir, to fetch the saved printer MAC through EscPosHelper.
     */
    private final Context context;

    /**
     * Result listener for imprimir; both methods are posted to the main looper, so implementations
     * may update the UI directly.
     */
    public interface Callback {
        void onExito();

        void onError(String mensaje);
    }

    public TicketVariosModelos(Context context) {
        this.context = context;
    }

    // =========================
    // IMPRIMIR (BLUETOOTH)
    // =========================
    public void imprimir(byte[] datos, Callback cb) {

        // The Bluetooth work runs on a new thread because connect() and write() block; imprimir
        // returns at once and the caller learns the outcome only through cb.
        new Thread(() -> {

            // Declared outside the try so the catch block can close a socket that was created but
            // then failed during connect or write.
            BluetoothSocket socket = null;

            try {

                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();

                // A null adapter means the device has no Bluetooth hardware; a disabled adapter
                // cannot connect. Both cases end early with onError.
                if (bt == null || !bt.isEnabled()) {
                    main(() -> cb.onError("Bluetooth apagado o no disponible"));
                    return;
                }

                Set<BluetoothDevice> dispositivos = bt.getBondedDevices();

                BluetoothDevice impresora = null;

                // Takes the bonded device saved in Impresora.
                for (BluetoothDevice d : dispositivos) {

                    Log.d(TAG, "Dispositivo BT: " + d.getName());

                    // Only the bonded device whose address equals the stored MAC is chosen; the
                    // first match wins and ends the loop, and with no match impresora stays null.
                    if (!d.getAddress().equals(EscPosHelper.getMacGuardada(context))) continue;

                    impresora = d;

                    break;
                }

                if (impresora == null) {
                    // This message is also shown when bonded devices exist but none carries the
                    // saved address.
                    main(() -> cb.onError("No hay dispositivos Bluetooth emparejados"));
                    return;
                }

                Log.d(TAG, "Conectando a: " + impresora.getName());

                socket = impresora.createRfcommSocketToServiceRecord(UUID_SPP);

                // Discovery is cancelled before connect because an ongoing scan slows down or
                // disrupts RFCOMM connections.
                bt.cancelDiscovery();

                socket.connect();

                OutputStream out = socket.getOutputStream();

                // datos is sent as is in one write, so it must already hold the full command
                // sequence, for example the output of buildTicketValet.
                out.write(datos);

                out.flush();

                // Keeps the connection open for 500 ms after the flush, before closing.
                Thread.sleep(500);

                socket.close();

                // Success is reported only after close returns; an IOException from close goes to
                // the catch and produces onError instead.
                main(cb::onExito);

            } catch (Exception e) {

                Log.e(TAG, "Error", e);

                // Closing here is best effort; a second failure is swallowed so the original error
                // still reaches the caller.
                try {
                    if (socket != null) socket.close();
                } catch (IOException ignore) {
                }

                // If the exception has no message, the text reads "Error: null".
                main(() -> cb.onError("Error: " + e.getMessage()));
            }

        }).start();
    }

    /**
     * Packs the bitmap into row-major 1-bit data, 8 pixels per byte, with the leftmost pixel in
     * bit 7 and a set bit meaning a dark dot. Rows are padded to whole bytes: a 100-pixel row
     * needs (100+7)/8 = 13 bytes, and the low 4 bits of the last byte stay 0, which prints blank.
     * Alpha is not read here; procesarImagen is where transparency is flattened.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int bytesPerLine = (width + 7) / 8;
        byte[] imageBytes = new byte[bytesPerLine * height];

        int index = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bytesPerLine; x++) {

                byte b = 0;

                for (int bit = 0; bit < 8; bit++) {
                    int px = x * 8 + bit;

                    if (px < width) {
                        int color = bmp.getPixel(px, y);

                        // Dark means the average of the three channels is below 128. For example,
                        // pure red gives (255+0+0)/3 = 85, which sets the bit.
                        int r = (color >> 16) & 0xFF;
                        int g = (color >> 8) & 0xFF;
                        int bl = color & 0xFF;

                        int gray = (r + g + bl) / 3;

                        if (gray < 128) {
                            // bit 0 maps to mask 0x80 and bit 7 to 0x01, which keeps the
                            // left-to-right pixel order inside the byte.
                            b |= (1 << (7 - bit));
                        }
                    }
                }

                imageBytes[index++] = b;
            }
        }

        return imageBytes;
    }

    /**
     * Scales the image down to maxWidth while keeping its aspect ratio, then thresholds every
     * pixel to pure black or white in a new RGB_565 bitmap. Narrower images keep their size, and
     * null input returns null. Example: an 800x600 image with maxWidth 384 gives ratio 0.48 and a
     * result of 384x288.
     */
    public static Bitmap procesarImagen(Bitmap original, int maxWidth) {
        if (original == null) return null;

        int width = original.getWidth();
        int height = original.getHeight();

        // Redimensionar
        if (width > maxWidth) {
            float ratio = (float) maxWidth / width;
            width = maxWidth;
            height = (int) (height * ratio);
            // Uses filtered scaling; the per-pixel loop below reads from this scaled copy, not
            // from the caller's bitmap.
            original = Bitmap.createScaledBitmap(original, width, height, true);
        }

        // Blanco y negro
        Bitmap gris = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = original.getPixel(x, y);
                // The unsigned shift keeps alpha in 0..255; the signed shifts below are masked, so
                // their sign extension does no harm.
                int a = (pixel >>> 24) & 0xFF;
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;

                // Worked blend for the next step: a fully transparent pixel (a=0) becomes 255,
                // white; black at a=128 becomes (0*128 + 255*127)/255 = 127, still black; an
                // opaque pixel (a=255) keeps its average.
                int promedio = (r + g + b) / 3;
                // Composite over white so transparent areas print as paper
                promedio = (promedio * a + 255 * (255 - a)) / 255;

                // Umbral más fuerte (evitar grises)
                if (promedio < 128) promedio = 0;
                else promedio = 255;

                // The output holds only BLACK and WHITE, so the 128 threshold in decodeBitmap
                // reproduces this decision exactly.
                int nuevoColor = promedio == 0 ? android.graphics.Color.BLACK : android.graphics.Color.WHITE;
                gris.setPixel(x, y, nuevoColor);
            }
        }
        return gris;
    }

    /**
     * Pads a narrower bitmap to canvasWidth on a white background, with the image centred
     * horizontally. A bitmap as wide or wider comes back unchanged and uncropped. Example: width
     * 300 on 384 gives left = 42, leaving 42 white columns on each side.
     */
    public static Bitmap centrarImagen(Bitmap bmp, int canvasWidth) {
        if (bmp.getWidth() >= canvasWidth) return bmp;

        Bitmap output = Bitmap.createBitmap(canvasWidth, bmp.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(output);
        // The background is painted white so the side margins print as blank paper.
        canvas.drawColor(android.graphics.Color.WHITE);

        int left = (canvasWidth - bmp.getWidth()) / 2;
        canvas.drawBitmap(bmp, left, 0, null);

        return output;
    }

    /**
     * Full image pipeline: scale to at most 384 pixels and threshold, pad to exactly 384, pack the
     * bits, and prefix the result with GS v 0 in mode 0. For a non-null bitmap the raster is
     * therefore always 384 wide, 48 bytes per row, and the centring lives inside the raster
     * itself.
     */
    public static byte[] printImagePro(Bitmap bmp) {
        int maxWidth = 384;
        Bitmap raster = procesarImagen(bmp, maxWidth);
        raster = centrarImagen(raster, maxWidth);

        byte[] image = decodeBitmap(raster);
        int width = raster.getWidth();
        int height = raster.getHeight();
        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Comando raster
            bos.write(0x1D); // GS
            bos.write(0x76); // v
            bos.write(0x30); // 0
            bos.write(0x00); // modo
            // Width is given in bytes and height in dots, each as a little-endian pair. Example:
            // 48 bytes wide and 300 rows give xL=48, xH=0, yL=44, yH=1, since 300 = 1*256 + 44.
            bos.write(bytesPerLine % 256); // xL
            bos.write(bytesPerLine / 256); // xH
            bos.write(height % 256); // yL
            bos.write(height / 256); // yH
            bos.write(image);        // datos de la imagen
        } catch (Exception e) {
            // write(byte[]) declares IOException even on a ByteArrayOutputStream, which is why
            // this catch exists.
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Uses the same GS v 0 framing as printImagePro, but on the bitmap exactly as given: no
     * scaling, centring or alpha flattening, so transparent pixels are judged only by their RGB
     * value.
     */
    public static byte[] printImage(Bitmap bmp) {

        byte[] image = decodeBitmap(bmp);

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            // Comando raster
            bos.write(0x1D); // GS
            bos.write(0x76); // v
            bos.write(0x30); // 0
            bos.write(0x00); // modo
            // Same little-endian byte-width and dot-height pairs; a 200x50 bitmap gives 25, 0, 50,
            // 0.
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


    // =========================
    // MODELO TEXTO
    // =========================

    public static class TicketTexto {
        /**
         * titulo is printed large, bold and centred; mensaje follows in normal size.
         */
        public String titulo;
        public String mensaje;
    }

    // =========================
    // BUILD TEXTO
    // =========================
    public byte[] buildTexto(TicketTexto t) {

        // Builds a simple two-part ticket: reset, code table, title, message with a blank line
        // after it, then the cut. A null field prints as the word null through string
        // concatenation. If an exception is thrown, the bytes written so far are returned without
        // CUT.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write(FONT_BIG);

            // Text is encoded as CP1252 to match the code table chosen by CHARSET_LATIN; with any
            // other charset, accented letters would print the wrong glyphs.
            bos.write((t.titulo + "\n").getBytes("CP1252"));

            // Size and bold stay in effect across lines until changed, so both are reset before
            // the message.
            bos.write(FONT_NORMAL);
            bos.write(BOLD_OFF);

            bos.write((t.mensaje + "\n\n").getBytes("CP1252"));

            bos.write(CUT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    // ─────────────────────────────────────
    // MODELO 
    // ─────────────────────────────────────
    public static class DatosTicket {
        /**
         * For buildTexto2, null bitmaps and null-or-empty strings are skipped. The exceptions are
         * nombreValet, folio, fecha and placa, which are skipped only when null and still print
         * when empty. nivelGas and kilometraje print only inside the accessories section.
         */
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
        public String costo;
        public String objetos;
        public Bitmap golpes;
        public String nivelGas;
        /**
         * Read by index against the eight fixed accessory names in the builders; extra entries are
         * ignored, and a shorter array leaves the remaining names unprinted.
         */
        public boolean accesorios[];
        public String kilometraje;
        public String terminos;
    }

    // ─────────────────────────────────────
    // BUILD TICKET VALET
    // ─────────────────────────────────────
    public byte[] buildTexto2(DatosTicket d) {

        // Builds the valet ticket from a DatosTicket. Its layout matches buildTicketValet section
        // for section: header, logo and merchant, QR, customer fields, reported items, damage
        // image, accessories, terms and footer, separated by linea. The difference lies in the
        // null checks on the header fields and placa.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            String enc = "CP1252";
            // Dotted separator followed by a newline; every write of it in this class happens
            // while FONT_NORMAL is active.
            String linea = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            // Centre is the default alignment for the whole ticket; every left-aligned section
            // switches back to centre when it ends.
            bos.write(ALIGN_CENTER);

            if (d.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                bos.write((d.nombreValet.toUpperCase() + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            if (d.folio != null) {
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                bos.write(("FOLIO: " + d.folio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            if (d.fecha != null) {
                bos.write((d.fecha + "\n").getBytes(enc));
            }

            bos.write(linea.getBytes(enc));
            // When no merchant name follows the logo, a separator is written here instead. This
            // way the logo is always followed by exactly one linea, either this one or the one
            // that closes the Comercio block.
            if (d.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(d.logo));
                // A plain newline; UTF-8 and CP1252 both encode it as the single byte 0x0A.
                bos.write("\n".getBytes("UTF-8"));

                if (d.comercio == null || d.comercio.isEmpty())
                    bos.write(linea.getBytes(enc));
            }

            if (d.comercio != null && !d.comercio.isEmpty()) {
                bos.write("Comercio:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((d.comercio.toUpperCase() + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
            }

            if (d.qr != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(d.qr));
                bos.write("\n".getBytes("UTF-8"));
            }
            
            if (d.cliente != null && !d.cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((d.cliente + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (d.telefono != null  && !d.telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((d.telefono + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // Placa is printed large, and unlike the optional customer fields an empty string
            // still prints the label.
            if (d.placa != null) {
                bos.write("Placa:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                bos.write((d.placa + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            
            if (d.descripcion != null && !d.descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((d.descripcion + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (d.costo != null && !d.costo.isEmpty()) {
                bos.write("Costo:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                // costo is printed as given after a dollar sign; no number formatting happens
                // here.
                bos.write(("$ " + d.costo + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            bos.write(linea.getBytes(enc));

            if (d.objetos != null && !d.objetos.isEmpty()) {
                bos.write(BOLD_ON);
                bos.write("Objetos Reportados\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
                // Free text goes out left-aligned, then centre is restored for the next section.
                bos.write(ALIGN_LEFT);
                bos.write((d.objetos + "\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            if (d.golpes != null) {
                bos.write(linea.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Daños Registrados\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write(ALIGN_CENTER);
                // The damage image goes through the same pipeline as the logo, so it is scaled to
                // at most 384 dots and centred within the raster.
                bos.write(printImagePro(d.golpes));
                bos.write("\n\n".getBytes(enc));
            }

            if (d.accesorios != null) {
                bos.write(linea.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Accesorios\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
                bos.write(ALIGN_LEFT);

                String[] nombres = {
                        "Birlo Seguridad", "Gato", "Maneral Gato", "Llave Ruedas",
                        "Estuche Herr.", "Triangulo Seg.", "Llanta Refacc.", "Extinguidor"
                };

                // The gas level and kilometraje appear only inside this block, so they are left
                // out whenever accesorios is null.
                bos.write(("-Nivel Gasolina: " + d.nivelGas + "\n").getBytes(enc));
                // The loop stops at the shorter of the two arrays: with 5 flags only the first 5
                // names print, and with 10 flags only 8 lines print.
                for (int i = 0; i < nombres.length && i < d.accesorios.length; i++) {
                    String estado = d.accesorios[i] ? "Si" : "No";
                    bos.write(("-" + nombres[i] + ": " + estado + "\n").getBytes(enc));
                }

                bos.write(("-Kilometraje: " + d.kilometraje + " KM\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            if (d.terminos != null && !d.terminos.isEmpty()) {
                bos.write(linea.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Terminos y Condiciones\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write((d.terminos + "\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            bos.write(linea.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write("www.valetsite.example\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea.getBytes(enc));
            // Three line feeds advance the paper past the footer before CUT.
            bos.write(new byte[]{0x0A, 0x0A, 0x0A});
            bos.write(CUT);

        } catch (Exception e) {
            // Any exception is printed and the partial stream is returned; that stream then lacks
            // the trailing CUT.
            e.printStackTrace();
        }

        return bos.toByteArray();

    }


    // ─────────────────────────────────────
    // BUILD TICKET VALET
    // ─────────────────────────────────────
    public byte[] buildTicketValet(
            String nombreValet,
            String folio,
            String fecha,

            Bitmap logo_comercio,
            String comercio,
            Bitmap qr,

            String cliente,
            String telefono,
            String placa,
            String descripcion,
            String costo,

            String objetos,

            Bitmap golpes,
            String nivelGas,
            boolean accesorios[],
            String kilometraje,

            String terminos) {


        // Builds the same ticket as buildTexto2, but from positional arguments. Here nombreValet,
        // folio, fecha and placa are written unconditionally, while the other sections keep the
        // same null and empty checks.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            String enc = "CP1252";
            String linea = "................................\n";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            // ===== HEADER VALET =====
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write(FONT_BIG);
            bos.write((nombreValet.toUpperCase() + "\n").getBytes(enc));
            bos.write(FONT_NORMAL);
            bos.write(BOLD_OFF);

            bos.write(BOLD_ON);
            bos.write(FONT_BIG);
            bos.write(("FOLIO: " + folio + "\n").getBytes(enc));
            bos.write(FONT_NORMAL);
            bos.write(BOLD_OFF);

            bos.write((fecha + "\n").getBytes(enc));
            bos.write(linea.getBytes(enc));

            // ===== COMERCIO =====
            if (logo_comercio != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(logo_comercio));
                bos.write("\n".getBytes("UTF-8"));

                // Same separator rule as in buildTexto2: one linea after the logo, whether or not
                // a merchant name follows.
                if (comercio == null || comercio.isEmpty())
                    bos.write(linea.getBytes(enc));
            }
            if (comercio != null && !comercio.isEmpty()) {
                bos.write("Comercio:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((comercio.toUpperCase() + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
            }

            if (qr != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(qr));
                bos.write("\n".getBytes("UTF-8"));
            }

            // ===== DATOS CLIENTE =====


            if (cliente != null && !cliente.isEmpty()) {
                bos.write("Cliente:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((cliente + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            if (telefono != null && !telefono.isEmpty()) {
                bos.write("Telefono:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((telefono + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }
            bos.write("Placa:\n".getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(FONT_BIG);
            bos.write((placa + "\n\n").getBytes(enc));
            bos.write(FONT_NORMAL);
            bos.write(BOLD_OFF);

            if (descripcion != null && !descripcion.isEmpty()) {
                bos.write("Descripcion:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((descripcion + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (costo != null && !costo.isEmpty()) {
                bos.write("Costo:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                bos.write(("$ " + costo + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            bos.write(linea.getBytes(enc));

            // ===== VALET DATA =====
            if (objetos != null && !objetos.isEmpty()) {
                bos.write(BOLD_ON);
                bos.write("Objetos Reportados\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write((objetos + "\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            if (golpes != null) {

                bos.write(linea.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Daños Registrados\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(golpes));
                bos.write("\n\n".getBytes(enc));
            }

            if (accesorios != null) {
                bos.write(linea.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Accesorios\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
                bos.write(ALIGN_LEFT);

                String[] nombres = {
                        "Birlo Seguridad", "Gato", "Maneral Gato", "Llave Ruedas",
                        "Estuche Herr.", "Triangulo Seg.", "Llanta Refacc.", "Extinguidor"
                };

                bos.write(("-Nivel Gasolina: " + nivelGas + "\n").getBytes(enc));
                // Bounded by both array lengths, exactly as in buildTexto2.
                for (int i = 0; i < nombres.length && i < accesorios.length; i++) {
                    String estado = accesorios[i] ? "Si" : "No";
                    bos.write(("-" + nombres[i] + ": " + estado + "\n").getBytes(enc));
                }

                bos.write(("-Kilometraje: " + kilometraje + " KM\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            if (terminos != null && !terminos.isEmpty()) {
                bos.write(linea.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Terminos y Condiciones\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(linea.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write((terminos + "\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            // ===== FOOTER =====
            bos.write(linea.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write("www.valetsite.example\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea.getBytes(enc));
            bos.write(new byte[]{0x0A, 0x0A, 0x0A});
            bos.write(CUT);

        } catch (Exception e) {
            // Unlike the other builders, this one logs failures under TAG; the partial bytes are
            // still returned, possibly without CUT.
            Log.e(TAG, "Error construyendo ticket", e);
        }

        return bos.toByteArray();
    }



    /**
     * Posts the Runnable to the main looper so Callback methods run on the UI thread, whatever
     * thread calls this.
     */
    private void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
