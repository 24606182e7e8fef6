/*
 * Builds ESC/POS byte streams for a valet ticket and sends them to a paired Bluetooth printer.
 * buildTicketValet writes text with style and alignment commands and embeds each image through
 * printImagePro. printImagePro thresholds, scales and centers the bitmap to 384 dots, then
 * decodeBitmap packs it at one bit per pixel behind a raster header. imprimir writes the finished
 * bytes over an RFCOMM socket on a background thread, picking the device whose address matches the
 * MAC stored through EscPosHelper, and reports the result through Callback on the main thread. The
 * image helpers are static and keep no state.
 */
package mx.rendadex.techelkm.Pdfs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import mx.rendadex.techelkm.EscPosHelper;

public class TicketSimple {

    private static final String TAG = "TicketSimple";
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when imprimir opens the printer
     * connection.
     */
    private static final UUID UUID_SPP =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Comandos ESC/POS
    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    private static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};
    private static final byte[] FONT_BIG = {0x1D, 0x21, 0x11};
    private static final byte[] FONT_NORMAL = {0x1D, 0x21, 0x00};
    private static final byte[] CUT = {0x1D, 0x56, 65, 0};
    private static final byte[] FEED_LINE = {0x0A};
    private static final byte[] CHARSET_LATIN = {0x1B, 0x74, 16};

    /**
     * Only used in imprimir to read the saved printer address.
     */
    private final Context context;

    /**
     * Both methods are invoked through main(), so they run on the main thread and may update
     * views.
     */
    public interface Callback {
        void onExito();
        void onError(String mensaje);
    }

    public TicketSimple(Context context) {
        this.context = context;
    }

    /**
     * Returns at once and does the work on a new thread for each call. One of onExito or onError
     * is posted per call: a failing close on the success path skips onExito and goes to the catch,
     * which posts onError.
     */
    public void imprimir(byte[] datos, Callback cb) {
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter() returns null on a device without Bluetooth.
                if (bt == null || !bt.isEnabled()) {
                    main(() -> cb.onError("Bluetooth apagado o no disponible"));
                    return;
                }

                // Se usa la impresora guardada en Impresora
                BluetoothDevice impresora = null;
                for (BluetoothDevice d : bt.getBondedDevices()) {
                    Log.d(TAG, "Dispositivo BT: " + d.getName());
                    // Compares each bonded device's address with the saved MAC, and the first
                    // match is used.
                    if (!d.getAddress().equals(EscPosHelper.getMacGuardada(context))) continue;
                    impresora = d;
                    break;
                }

                // Reached whenever no bonded device has the saved address, which includes the case
                // where nothing is bonded.
                if (impresora == null) {
                    main(() -> cb.onError("No hay dispositivos Bluetooth emparejados"));
                    return;
                }

                Log.d(TAG, "Conectando a: " + impresora.getName());

                socket = impresora.createRfcommSocketToServiceRecord(UUID_SPP);
                // A running discovery slows down RFCOMM connections, so it is stopped before
                // connect(), which blocks until connected or throws.
                bt.cancelDiscovery();
                socket.connect();

                OutputStream out = socket.getOutputStream();
                out.write(datos);
                out.flush();

                // The pause gives the link time to deliver the flushed bytes before the socket is
                // closed.
                Thread.sleep(500);

                socket.close();
                main(cb::onExito);

            } catch (Exception e) {
                // Every failure ends up here, including connect, write, an interrupted sleep or a
                // permission error. The socket is closed if it was created, a failing close is
                // ignored, and the exception message goes to onError.
                Log.e(TAG, "Error", e);
                if (socket != null) {
                    try { socket.close(); } catch (IOException ignored) {}
                }
                main(() -> cb.onError("Error: " + e.getMessage()));
            }
        }).start();
    }

    private void main(Runnable r) {
        // Posts to the main looper so callbacks run on the UI thread.
        new Handler(Looper.getMainLooper()).post(r);
    }

    // 🔥 Convertir Bitmap a formato ESC/POS
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int bytesPerLine = (width + 7) / 8;
        byte[] data = new byte[bytesPerLine * height];

        int index = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bytesPerLine; x++) {
                byte slice = 0;

                for (int bit = 0; bit < 8; bit++) {
                    int realX = x * 8 + bit;

                    // Bits past the right edge stay 0, so the padding reads as light.
                    if (realX < width) {
                        int px = bmp.getPixel(realX, y);

                        int r = (px >> 16) & 0xff;
                        int g = (px >> 8) & 0xff;
                        int b = px & 0xff;

                        // Plain channel average with alpha ignored; printImagePro always feeds it
                        // the opaque RGB_565 bitmap from procesarImagen.
                        int gray = (r + g + b) / 3;

                        if (gray < 128) {
                            slice |= (1 << (7 - bit));
                        }
                    }
                }

                data[index++] = slice;
            }
        }

        return data;
    }

    // 🔥 Procesar a blanco y negro
    public static Bitmap procesarImagen(Bitmap original, int ancho) {
        // Returns a new black-and-white bitmap no wider than ancho, or null for null input.
        if (original == null) return null;

        int w = original.getWidth();
        int h = original.getHeight();

        // 🔥 Nunca aumentar tamaño
        if (w > ancho) {
            // For example, 800x600 with ancho 384 gives a ratio of 0.48 and a result of 384x288;
            // the height is truncated, not rounded.
            float ratio = (float) ancho / w;
            w = ancho;
            h = (int) (h * ratio);
            original = Bitmap.createScaledBitmap(original, w, h, true);
        }

        // RGB_565 has no alpha channel, so the result holds only opaque black and white pixels.
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);

        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                int color = original.getPixel(x, y);
                int r = (color >> 16) & 0xff;
                int g = (color >> 8) & 0xff;
                int b = color & 0xff;
                int gris = (r + g + b) / 3;
                // Se compone sobre fondo blanco según el alfa del pixel
                int a = Color.alpha(color);
                // A fully transparent pixel (a 0) becomes 255, white. Gray 100 at alpha 128 gives
                // (12800 + 32385) / 255 = 177, also white.
                gris = (gris * a + 255 * (255 - a)) / 255;

                // Uses the same 128 threshold as decodeBitmap, so black here always becomes a set
                // bit there and white a clear one.
                if (gris < 128) {
                    bmp.setPixel(x, y, Color.BLACK);
                } else {
                    bmp.setPixel(x, y, Color.WHITE);
                }
            }
        }

        return bmp;
    }

    /**
     * Pads a narrower bitmap with white on both sides up to anchoTicket and returns the same
     * object when it is already wide enough. A 300-wide image on 384 gets 42 columns on each side;
     * at 301 wide the left margin is 41 and the right 42.
     */
    public static Bitmap centrarImagen(Bitmap original, int anchoTicket) {
        int anchoActual = original.getWidth();
        if(anchoActual >= anchoTicket){
            return original;
        }

        Bitmap nuevoBitmap = Bitmap.createBitmap(
                anchoTicket,
                original.getHeight(),
                Bitmap.Config.RGB_565
        );
        Canvas canvas = new Canvas(nuevoBitmap);
        canvas.drawColor(Color.WHITE);
        int espacioIzquierdo = (anchoTicket - anchoActual)/2;

        canvas.drawBitmap(original,espacioIzquierdo,0,null);
        return nuevoBitmap;
    }

    public static byte[] printImagePro(Bitmap bitmap) {

        // Scaling comes first, so the width is at most 384, and centering then pads it to exactly
        // 384; every image sent therefore has 48 bytes per row.
        bitmap = procesarImagen(bitmap, 384);
        bitmap = centrarImagen(bitmap, 384);
        byte[] data = decodeBitmap(bitmap);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            // Raster header followed by the width in bytes and the height in dots, each as a low
            // byte and then a high byte. For 48 bytes by 300 rows it writes 48, 0, 44, 1.
            out.write(0x1D); // GS
            out.write('v');
            out.write('0');
            out.write(0);

            out.write(bytesPerLine % 256);
            out.write(bytesPerLine / 256);

            out.write(height % 256);
            out.write(height / 256);

            out.write(data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return out.toByteArray();
    }

    /**
     * Same framing as printImagePro without scaling, thresholding or centering, so the bitmap's
     * own width is sent and each pixel is judged only by decodeBitmap's average.
     */
    public static byte[] printImage(Bitmap bitmap) {
        byte[] data = decodeBitmap(bitmap);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            out.write(0x1D); // GS
            out.write('v');
            out.write('0');
            out.write(0);

            out.write(bytesPerLine % 256);
            out.write(bytesPerLine / 256);

            out.write(height % 256);
            out.write(height / 256);

            out.write(data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return out.toByteArray();
    }

    /**
     * Returns the whole ticket as bytes. Optional sections are skipped when null or empty, while
     * the placa block is always printed. On any exception the error is logged and the bytes
     * written so far are returned, without the final feeds and cut.
     */
    public byte[] buildTicketValet(
            String nombre,
            String folio,
            String fecha,
            Bitmap logo,
            String comercio,
            Bitmap qr,
            String nombre_cliente,
            String celular,
            String placa,
            String descripcion,
            String costo,
            String pertenencias,
            Bitmap bmp_ruedaTicket,
            String gasolina,
            boolean[] accesorios,
            String kilometraje,
            String terminosCondiciones
    ) {
        java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
        try {
            // CP1252 makes characters such as the ñ in Daños a single byte each; this must match
            // the code page selected by CHARSET_LATIN.
            String encoding = "CP1252";
            // A divider of 32 characters followed by a newline.
            String linea = "................................\n";

            // Inicializar impresora
            os.write(INIT);
            // INIT comes first so that modes left from an earlier job are reset before the code
            // page is chosen.
            os.write(CHARSET_LATIN);

                // Nombre Valet
                os.write(ALIGN_CENTER);
                os.write(BOLD_ON);
                os.write(FONT_BIG);
                // A null nombre throws here, and the ticket then holds only the two setup
                // commands.
                os.write((nombre.toUpperCase() + "\n").getBytes(encoding));
                os.write(FONT_NORMAL);
                // Style settings stay in effect for everything written after them, so each block
                // switches them back off.
                os.write(BOLD_OFF);

                // Folio y fecha
                os.write(BOLD_ON);
                os.write(FONT_BIG);
                os.write(("FOLIO: " + folio + "\n").getBytes(encoding));
                os.write(FONT_NORMAL);
                os.write(BOLD_OFF);
                os.write((fecha + "\n").getBytes(encoding));

            // Línea Divisoria
            os.write(linea.getBytes(encoding));

            // LOGO centrado
            if (logo != null) {
                os.write(ALIGN_CENTER);
                os.write(printImagePro(logo));
                // A newline is the same single byte in UTF-8 and CP1252.
                os.write("\n".getBytes("UTF-8"));

                // The divider is written here only when there is no comercio, because the comercio
                // block ends with its own divider.
                if(comercio == null || comercio.isEmpty()) {
                    os.write(linea.getBytes(encoding));
                }
            }

            // Nombre Comercio
            if(comercio != null && !comercio.isEmpty()) {
                os.write("Comercio:\n".getBytes(encoding));
                os.write(BOLD_ON);
                os.write((comercio.toUpperCase() + "\n\n").getBytes(encoding));
                os.write(BOLD_OFF);
                os.write(linea.getBytes(encoding));
            }

            // QR centrado
            if (qr != null) {
                os.write(ALIGN_CENTER);
                os.write(printImagePro(qr));
                os.write("\n".getBytes("UTF-8"));
            }

            // Cliente
            if(nombre_cliente != null && !nombre_cliente.isEmpty()) {
                os.write("Cliente:\n".getBytes(encoding));
                os.write(BOLD_ON);
                os.write((nombre_cliente + "\n\n").getBytes(encoding));
                os.write(BOLD_OFF);
            }

            // Telefono
            if(celular != null && !celular.isEmpty()) {
                os.write("Telefono:\n".getBytes(encoding));
                os.write(BOLD_ON);
                os.write((celular + "\n\n").getBytes(encoding));
                os.write(BOLD_OFF);
            }

            // Placas
            os.write("Placa:\n".getBytes(encoding));
            os.write(BOLD_ON);
            os.write(FONT_BIG);
            os.write((placa + "\n\n").getBytes(encoding));
            os.write(FONT_NORMAL);
            os.write(BOLD_OFF);

            // Descripcions
            if(descripcion != null && !descripcion.isEmpty()) {
                os.write("Descripcion:\n".getBytes(encoding));
                os.write(BOLD_ON);
                os.write((descripcion + "\n\n").getBytes(encoding));
                os.write(BOLD_OFF);
            }

            // Costo
            if(costo != null && !costo.isEmpty()) {
                os.write("Costo:\n".getBytes(encoding));
                os.write(BOLD_ON);
                os.write((FONT_BIG));
                os.write(("$ " + costo + "\n\n").getBytes(encoding));
                os.write(FONT_NORMAL);
                os.write(BOLD_OFF);
            }

            // Linea Divisoria
            os.write(linea.getBytes(encoding));

            // Pertenencias
            if(pertenencias != null && !pertenencias.isEmpty()) {
                os.write(BOLD_ON);
                os.write("Objetos Reportados\n".getBytes(encoding));
                os.write(BOLD_OFF);
                os.write(linea.getBytes(encoding));
                // Long free text is left-aligned, then alignment goes back to center for the
                // sections that follow.
                os.write(ALIGN_LEFT);
                os.write((pertenencias + "\n\n").getBytes(encoding));
                os.write(ALIGN_CENTER);
            }

            // BMP Daños ruedas
            if (bmp_ruedaTicket != null) {
                os.write(linea.getBytes(encoding));
                os.write(BOLD_ON);
                os.write("Daños Registrados\n".getBytes(encoding));
                os.write(BOLD_OFF);
                os.write(linea.getBytes(encoding));
                os.write(ALIGN_LEFT);
                os.write(ALIGN_CENTER);
                os.write(printImagePro(bmp_ruedaTicket));
                os.write("\n\n".getBytes(encoding));
            }

            // Gasoline level and mileage are printed only inside this block, so a null accesorios
            // drops them too.
            if (accesorios != null) {
                //Linea Divisoria
                os.write(linea.getBytes(encoding));

                // Accesorios
                os.write(BOLD_ON);
                os.write("Accesorios\n".getBytes(encoding));
                os.write(BOLD_OFF);
                os.write(linea.getBytes(encoding));
                os.write(ALIGN_LEFT);
                String[] historialaccesorios = {
                        "Birlo Seguridad",
                        "Gato",
                        "Maneral Gato",
                        "Llave Ruedas",
                        "Estuche Herr.",
                        "Triangulo Seg.",
                        "Llanta Refacc.",
                        "Extinguidor"
                };

                os.write(
                        ("-Nivel Gasolina: " + gasolina + "\n").getBytes(encoding)
                );
                // Names pair with flags by index, so the order of accesorios must match this
                // array. Flags beyond the names are ignored, and a shorter array omits the
                // trailing accessories.
                for (int i = 0; i < historialaccesorios.length && i < accesorios.length; i++) {
                    os.write(
                            ("-" + historialaccesorios[i] + ": " + (accesorios[i] ? "Si" : "No") + "\n").getBytes(encoding)
                    );
                }
                os.write(
                        ("-Kilometraje: " + kilometraje + " KM\n\n").getBytes(encoding)
                );
                os.write(ALIGN_CENTER);
            }

            // Printed left-aligned like pertenencias, with centering restored afterwards.
            if(terminosCondiciones != null && !terminosCondiciones.isEmpty()) {
                os.write(linea.getBytes(encoding));
                os.write(BOLD_ON);
                os.write("Terminos y Condiciones\n".getBytes(encoding));
                os.write(BOLD_OFF);
                os.write(linea.getBytes(encoding));
                os.write(ALIGN_LEFT);
                os.write((terminosCondiciones + "\n\n").getBytes(encoding));
                os.write(ALIGN_CENTER);
            }

            // Linea Divisoria
            os.write(linea.getBytes(encoding));

            os.write(BOLD_ON);
            os.write("www.app.example\n".getBytes(encoding));
            os.write(BOLD_OFF);
            os.write(linea.getBytes(encoding));
            // Final y Alimentar Papel
            os.write(FEED_LINE);
            os.write(FEED_LINE);
            os.write(FEED_LINE);
            // Cortar papel
            os.write(CUT);
        } catch (Exception e) {
            android.util.Log.e("TicketSimple", "Error construyendo ticket", e);
        }
        return os.toByteArray();
    }

}
