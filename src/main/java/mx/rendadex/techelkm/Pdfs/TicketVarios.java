/*
 * Builds ESC/POS byte streams for valet receipts on a thermal printer and sends them to the
 * printer over a Bluetooth RFCOMM socket. buildTicket, or buildTicketValet for loose arguments,
 * writes one byte array: an init and code-page prefix, centred text sections for each filled
 * field, raster images from printImagePro, and a closing feed and cut. printImagePro chains
 * procesarImagen (scale to at most 384 dots and threshold), centrarImagen (pad to 384 on white)
 * and decodeBitmap (pack 1 bit per pixel) behind a GS v 0 raster header. imprimir sends the
 * finished array on a worker thread to the paired device whose address equals
 * EscPosHelper.getMacGuardada, and reports the result through Callback on the main thread.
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
import java.util.Set;
import java.util.UUID;

import mx.rendadex.techelkm.EscPosHelper;

public class TicketVarios
{
    private static final String TAG = "TicketVarios";
    /**
     * Serial Port Profile service UUID passed to createRfcommSocketToServiceRecord when imprimir
     * opens the printer connection.
     */
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Both methods are posted to the main thread through main(), and each imprimir call ends by
     * posting exactly one of them.
     */
    public interface Callback { void onExito(); void onError(String msg); }

    // ── COMANDOS ESC/POS ─────────────────────────────────────
    private static final byte[] INIT          = {(byte)0x1B, 0x40};
    /**
     * Alignment, bold and size commands are modal: once written they apply to all later text until
     * the opposite command, which is why the builders pair each ON with an OFF and switch back to
     * centre after left-aligned blocks.
     */
    private static final byte[] ALIGN_LEFT    = {(byte)0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER  = {(byte)0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_RIGHT   = {(byte)0x1B, 0x61, 0x02};
    private static final byte[] BOLD_ON       = {(byte)0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF      = {(byte)0x1B, 0x45, 0x00};
    /**
     * FONT_BIG sets the character size to double width and double height; FONT_NORMAL returns to
     * single size.
     */
    private static final byte[] FONT_BIG      = {(byte)0x1D, 0x21, 0x11};
    private static final byte[] FONT_NORMAL   = {(byte)0x1D, 0x21, 0x00};
    /**
     * Every builder writes this as its last command, right after three line feeds.
     */
    private static final byte[] CUT           = {(byte)0x1D, (byte)0x56, 0x41, 0x00};
    private static final byte[] FEED_LINE     = {0x0A};
    private static final byte[] CHARSET_LATIN = {(byte)0x1B, (byte)0x74, 0x10}; // Code Page CP1252 (Windows-1252)

    /**
     * Read only by imprimir, to look up the saved printer address.
     */
    private final Context context;

    public TicketVarios(Context ctx) { this.context = ctx; }

    /**
     * Picks the builder in buildTicket: VALET_COMPLETO gets the full layout, while SOLO_QR,
     * SOLO_TEXTO and LOGO_Y_TEXTO all produce the header-only ticket from ticketCompleto1.
     */
    public enum TipoTicket {
        VALET_COMPLETO,
        SOLO_QR,
        SOLO_TEXTO,
        LOGO_Y_TEXTO,
    }

    /**
     * Returns at once; the lookup, connection and write run on a new thread that captures datos,
     * so the caller should leave the array unchanged until a callback arrives.
     */
    public void imprimir(byte[] datos, Callback cb)
    {
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                // Checking the adapter first gives a disabled or absent radio its own error
                // message instead of an empty bonded-device search.
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                if (btAdapter == null || !btAdapter.isEnabled()) {
                    main(() -> cb.onError("Bluetooth apagado o no disponible"));
                    return;
                }

                // Buscar la impresora guardada en Impresora
                BluetoothDevice impresora = null;
                // Only bonded devices are searched, so an unpaired printer never matches; the loop
                // stops at the first device whose address equals the saved one.
                Set<BluetoothDevice> pareados = btAdapter.getBondedDevices();
                for (BluetoothDevice d : pareados) {
                    Log.d(TAG, "Dispositivo BT: " + d.getName());
                    // String.equals is exact and case-sensitive, so the saved address must have
                    // the same format that getAddress returns.
                    if (!d.getAddress().equals(EscPosHelper.getMacGuardada(context))) continue;
                    impresora = d;
                    break;
                }

                // Reached both when nothing is paired and when paired devices exist but none has
                // the saved address.
                if (impresora == null) {
                    main(() -> cb.onError("No hay dispositivos Bluetooth emparejados"));
                    return;
                }

                Log.d(TAG, "Conectando a: " + impresora.getName());
                socket = impresora.createRfcommSocketToServiceRecord(UUID_SPP);
                // Discovery is cancelled before connect because an ongoing scan slows down RFCOMM
                // connection attempts on Android.
                btAdapter.cancelDiscovery();
                // Blocking call; a failure throws IOException into the catch below, which closes
                // the socket created just above.
                socket.connect();

                OutputStream out = socket.getOutputStream();
                out.write(datos);
                out.flush();
                // The pause between flush and close gives the link time to pass the written bytes
                // on before the socket is torn down.
                Thread.sleep(500);
                socket.close();
                // The socket is already closed when onExito is posted, so the success callback
                // never overlaps the open connection.
                main(cb::onExito);

            } catch (Exception e) {
                Log.e(TAG, "Error", e);
                // Errors from close are swallowed so the message passed to onError comes from the
                // original exception.
                if (socket != null) try { socket.close(); } catch (IOException ex) {}
                // getMessage can be null, in which case the reported text is "Error: null".
                main(() -> cb.onError("Error: " + e.getMessage()));
            }
        }).start();
    }
    // ── ESC/POS RASTER BIT IMAGE ─────────────────────────────
// Convierte el Bitmap a bytes monocromo para la impresora térmica
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width  = bmp.getWidth();
        int height = bmp.getHeight();
        // Each row is packed MSB-first, 8 pixels per byte, and the last byte of a row is padded
        // with 0 (white) bits; width 10 gives bytesPerLine 2, with pixels 0-7 in the first byte
        // and pixels 8-9 in the top two bits of the second.
        int bytesPerLine = (width + 7) / 8;
        // The output holds exactly bytesPerLine * height bytes, the amount the GS v 0 header in
        // printImage and printImagePro declares.
        byte[] imageBytes = new byte[bytesPerLine * height];
        int index = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bytesPerLine; x++) {
                byte b = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int px = x * 8 + bit;
                    if (px < width) {
                        // Alpha is not read here, so transparency has no effect; printImagePro
                        // runs procesarImagen first, which already blends alpha onto white and
                        // leaves only pure black or white pixels.
                        int color = bmp.getPixel(px, y);
                        int r = (color >> 16) & 0xFF;
                        int g = (color >> 8)  & 0xFF;
                        int bl = color        & 0xFF;
                        // A plain average rather than weighted luminance: pure red (255,0,0)
                        // averages 85, which is below 128 and prints as ink.
                        int gray = (r + g + bl) / 3;
                        // Umbral: si es oscuro, enciende el bit (tinta)
                        if (gray < 128) {
                            // bit 0 sets 0x80 and bit 7 sets 0x01, so the leftmost pixel of each
                            // group lands in the high bit.
                            b |= (byte)(1 << (7 - bit));
                        }
                    }
                }
                imageBytes[index++] = b;
            }
        }
        return imageBytes;
    }

    // ── IMPRESIÓN DE IMAGEN ESC/POS ───────────────────────────────
    // Escala, convierte a blanco y negro y centra la imagen en el canvas
    // antes de enviarla a la impresora térmica
    public static Bitmap procesarImagen(Bitmap original, int maxWidth) {
        // A null bitmap gives null back; an image no wider than maxWidth keeps its size, since
        // narrower images are never enlarged.
        if (original == null) return null;
        int width  = original.getWidth();
        int height = original.getHeight();
        // Escalar si es más grande que el ancho máximo de la impresora
        if (width > maxWidth) {
            // Height uses the same ratio and is truncated: a 600x400 image with maxWidth 384 gives
            // ratio 0.64 and a 384x256 result.
            float ratio = (float) maxWidth / width;
            width  = maxWidth;
            height = (int)(height * ratio);
            original = Bitmap.createScaledBitmap(original, width, height, true);
        }
        // Crear versión en blanco y negro
        Bitmap bw = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        // The result is RGB_565, which has no alpha channel, so every output pixel is opaque black
        // or white and decodeBitmap can threshold it unchanged.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = original.getPixel(x, y);
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8)  & 0xFF;
                int b = pixel          & 0xFF;
                int gray = (r + g + b) / 3;
                // Se compone sobre fondo blanco según el alfa del pixel
                int a = Color.alpha(pixel);
                // Blends the gray toward white by the pixel's transparency: alpha 255 keeps gray
                // as is, alpha 0 gives 255 (white), and gray 0 at alpha 128 gives (0 +
                // 255*127)/255 = 127, which still prints black.
                gray = (gray * a + 255 * (255 - a)) / 255;
                // Uses the same 128 threshold as decodeBitmap, so thresholding this output again
                // changes no pixel.
                bw.setPixel(x, y, gray < 128 ? Color.BLACK : Color.WHITE);
            }
        }
        return bw;
    }

    /**
     * Pads a narrower image with white to canvasWidth, keeping its height; an image already that
     * wide or wider is returned unchanged.
     */
    public static Bitmap centrarImagen(Bitmap bmp, int canvasWidth){

        if (bmp.getWidth() >= canvasWidth) return bmp;

        Bitmap output = Bitmap.createBitmap(
                canvasWidth,
                bmp.getHeight(),
                Bitmap.Config.RGB_565
        );

        Canvas canvas = new Canvas(output);

        canvas.drawColor(Color.WHITE);

        // Integer division puts any odd spare column on the right: width 383 on a 384 canvas gives
        // left 0, and width 300 gives 42 on each side.
        int left = (canvasWidth - bmp.getWidth()) / 2;
        canvas.drawBitmap(bmp, left, 0, null);

        return output;
    }

    /**
     * procesarImagen caps the width at 384 and centrarImagen widens anything narrower to 384, so
     * every image sent through here is 384 dots wide and bytesPerLine is 48.
     */
    public static byte[] printImagePro(Bitmap bmp){

        Bitmap prinImage = procesarImagen(bmp,384);
        Bitmap bitmap = centrarImagen(prinImage,384);

        byte[] image = decodeBitmap(bitmap);

        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();

        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try{

            // GS v 0 raster header with mode 0 (normal scale), followed by width in bytes and
            // height in dots, each written low byte first, then high byte.
            bos.write(0x1D);
            bos.write(0x76);
            bos.write(0x30);
            bos.write(0x00);

            // With 48 bytes per line this writes 48 then 0; a height of 300 dots writes 44 then 1,
            // since 1*256 + 44 = 300.
            bos.write(bytesPerLine % 256);
            bos.write(bytesPerLine / 256);

            bos.write(height % 256);
            bos.write(height / 256);

            bos.write(image);

        }catch(Exception e){
            // write(int) on a ByteArrayOutputStream throws nothing; the catch is there for
            // write(byte[]), which declares IOException even though this in-memory stream does not
            // throw it.
            e.printStackTrace();
        }

        return bos.toByteArray();

    }

    /**
     * Same header and bit packing as printImagePro, but on the bitmap as given: no scaling, alpha
     * blending or centring, so the declared width is the bitmap's own width.
     */
    public static byte[] printImage(Bitmap bmp) {
        byte[] image = decodeBitmap(bmp);
        int width  = bmp.getWidth();
        int height = bmp.getHeight();
        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(new byte[]{0x1D, 0x76, 0x30, 0x00});
            bos.write(bytesPerLine % 256);
            bos.write(bytesPerLine / 256);
            bos.write(height % 256);
            bos.write(height / 256);
            bos.write(image);
        } catch (Exception e) { e.printStackTrace(); }
        return bos.toByteArray();
    }
    // ── CLASE DE DATOS ────────────────────────────────────────────
    public static class DatosTicket
    {
        /**
         * A plain public holder read by ticketCompleto and ticketCompleto1; a null String or
         * Bitmap mostly drops its section, but nivelGas and kilometraje print only inside the
         * accesorios section and appear as "null" when unset there.
         */
        public String  nombreValet;
        public String  folio;
        public String  fecha;
        public Bitmap  logo;
        public String  comercio;
        public Bitmap  qr;
        public String  cliente;
        public String  telefono;
        public String  placa;
        public String  descripcion;
        public String  costo;
        public String  objetos;
        public Bitmap  golpes;
        public String  nivelGas;
        /**
         * Indexed against the fixed list of eight accessory names in the builders; entries past
         * the eighth are ignored, and a shorter array prints fewer lines.
         */
        public boolean[] accesorios;
        public String  kilometraje;
        public String  terminos;
    }


    /**
     * Only VALET_COMPLETO and the default branch build the full ticket; every other type gets the
     * header-only layout.
     */
    public byte[] buildTicket(TipoTicket tipo, DatosTicket d) {
        switch (tipo) {
            case VALET_COMPLETO: return ticketCompleto(d);
            case SOLO_QR:        return ticketCompleto1(d);
            case SOLO_TEXTO:     return ticketCompleto1(d);
            case LOGO_Y_TEXTO:   return ticketCompleto1(d);
            default:             return ticketCompleto(d);
        }
    }

    // ── BUILDERS ─────────────────────────────────────────────────
    private byte[] ticketCompleto(DatosTicket d)
    {
        // Any exception stops the writing, but the bytes already in bos are still returned, so a
        // failure part-way gives a truncated ticket without the cut command.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Text is encoded in CP1252 to match the code page that CHARSET_LATIN selects, so
            // letters such as ñ in "Daños" become the bytes that code page expects.
            String enc = "CP1252";
            // Separator of 32 dots plus a newline, reused between every section.
            String lin = "................................\n";

            // Inicializar impresora y CONFIGURAR LA CODEPAGE COMPATIBLE (CP1252)
            bos.write(INIT);
            // INIT resets the printer modes, including the character table, so CHARSET_LATIN has
            // to come after it.
            bos.write(CHARSET_LATIN);

            // Cabecera — nombre valet y folio
            bos.write(ALIGN_CENTER);
            if (d.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                // Bold and large size are switched off right after each header line so the
                // following text goes back to normal.
                bos.write(BOLD_ON); bos.write(FONT_BIG);
                bos.write((d.nombreValet.toUpperCase() + "\n").getBytes(enc));
                bos.write(FONT_NORMAL); bos.write(BOLD_OFF);
            }
            if (d.folio != null) {
                bos.write(BOLD_ON); bos.write(FONT_BIG);
                bos.write(("FOLIO: " + d.folio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL); bos.write(BOLD_OFF);
            }
            if (d.fecha != null) {
                bos.write((d.fecha + "\n").getBytes(enc));
            }
            bos.write(lin.getBytes(enc));

            // SECCION LOGO COMERCIO
            if (d.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(d.logo));
                // "\n" in UTF-8 is the single byte 0x0A, the same as in CP1252.
                bos.write("\n".getBytes("UTF-8"));
                // The separator is written here only when no Comercio section follows, because
                // that section ends with its own separator; either way a single separator follows
                // the logo.
                if(d.comercio==null || d.comercio.isEmpty()) {
                    bos.write(lin.getBytes(enc));
                }
            }

            // SECCION COMERCIO
            if (d.comercio != null && !d.comercio.isEmpty()){
                bos.write("Comercio:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((d.comercio.toUpperCase()+"\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
            }

            // SECCION QR
            if (d.qr != null){
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(d.qr));
                bos.write("\n".getBytes("UTF-8"));
            }

            // SECCION CLIENTE
            if (d.cliente != null && !d.cliente.isEmpty()){
                bos.write("Cliente:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((d.cliente+"\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // SECCION TELEFONO
            if (d.telefono != null && !d.telefono.isEmpty()){
                bos.write("Telefono:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((d.telefono+"\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // SECCION PLACA
            if (d.placa != null){
                bos.write("Placa:\n".getBytes(enc));
                bos.write(BOLD_ON); bos.write(FONT_BIG);
                bos.write((d.placa+"\n\n").getBytes(enc));
                bos.write(FONT_NORMAL); bos.write(BOLD_OFF);
            }

            // SECCION DESCRIPCION
            if (d.descripcion != null && !d.descripcion.isEmpty()){
                bos.write("Descripcion:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((d.descripcion+"\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // SECCION COSTO
            if (d.costo != null && !d.costo.isEmpty()){
                bos.write("Costo:\n".getBytes(enc));
                bos.write(BOLD_ON); bos.write(FONT_BIG);
                bos.write(("$ "+d.costo+"\n\n").getBytes(enc));
                bos.write(FONT_NORMAL); bos.write(BOLD_OFF);
            }

            // Written unconditionally, closing the customer and vehicle block even when every
            // field above was skipped.
            bos.write(lin.getBytes(enc));

            // SECCION OBJETOS
            if (d.objetos != null && !d.objetos.isEmpty()){
                bos.write(BOLD_ON);
                bos.write("Objetos Reportados\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
                // Free text is printed left-aligned, then centre is restored because alignment
                // persists into the later sections.
                bos.write(ALIGN_LEFT);
                bos.write((d.objetos+"\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            // SECCION DANOS
            if (d.golpes != null){
                bos.write(lin.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Daños Registrados\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
                // ALIGN_LEFT is replaced straight away by ALIGN_CENTER, so the damage image goes
                // out centred.
                bos.write(ALIGN_LEFT);
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(d.golpes));
                bos.write("\n\n".getBytes(enc));
            }

            // SECCION ACCESORIOS
            if (d.accesorios != null){
                bos.write(lin.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Accesorios\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
                bos.write(ALIGN_LEFT);
                String[] nombres={"Birlo Seguridad","Gato","Maneral Gato",
                        "Llave Ruedas","Estuche Herr.","Triangulo Seg.",
                        "Llanta Refacc.","Extinguidor"};
                // nivelGas and kilometraje have no null check of their own; they print only when
                // accesorios is non-null and show "null" when unset.
                bos.write(("-Nivel Gasolina: "+d.nivelGas+"\n").getBytes(enc));
                // The loop stops at the shorter array: an accesorios of length 5 prints the first
                // five names, and one of length 10 prints all eight.
                for (int i=0;i<nombres.length && i<d.accesorios.length;i++)
                    bos.write(("-"+nombres[i]+": "+(d.accesorios[i]?"Si":"No")+"\n").getBytes(enc));
                bos.write(("-Kilometraje: "+d.kilometraje+" KM\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            // SECCION TERMINOS Y CONDICIONES
            if (d.terminos != null && !d.terminos.isEmpty())
            {
                bos.write(lin.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Terminos y Condiciones\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write((d.terminos+"\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            // Closing footer, common to every ticket layout, follows the optional sections.
            bos.write(lin.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write("www.valet-tickets.example\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(lin.getBytes(enc));
            // Three line feeds advance the paper before CUT.
            bos.write(new byte[]{0x0A,0x0A,0x0A});
            bos.write(CUT);

        } catch (Exception e){
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Header-only layout: same init, valet name, folio and date as ticketCompleto, then two
     * separators and the footer; logo, QR and every other DatosTicket field are ignored.
     */
    private byte[] ticketCompleto1(DatosTicket d)
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            String enc = "CP1252";
            String lin = "................................\n";

            // Inicializar impresora y CONFIGURAR LA CODEPAGE COMPATIBLE (CP1252)
            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            // Cabecera — nombre valet y folio
            bos.write(ALIGN_CENTER);
            if (d.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON); bos.write(FONT_BIG);
                bos.write((d.nombreValet.toUpperCase() + "\n").getBytes(enc));
                bos.write(FONT_NORMAL); bos.write(BOLD_OFF);
            }
            if (d.folio != null) {
                bos.write(BOLD_ON); bos.write(FONT_BIG);
                bos.write(("FOLIO: " + d.folio + "\n").getBytes(enc));
                bos.write(FONT_NORMAL); bos.write(BOLD_OFF);
            }
            if (d.fecha != null) {
                bos.write((d.fecha + "\n").getBytes(enc));
            }
            bos.write(lin.getBytes(enc));
            bos.write(lin.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write("www.valet-tickets.example\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(lin.getBytes(enc));
            bos.write(new byte[]{0x0A,0x0A,0x0A});
            bos.write(CUT);

        } catch (Exception e){
            e.printStackTrace();
        }
        return bos.toByteArray();
    }


    /**
     * Posts r to the main looper so Callback methods run on the UI thread; a fresh Handler per
     * call works because it only targets the main looper.
     */
    private void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Same layout as ticketCompleto with each field passed as a parameter; nombreValet, folio,
     * fecha and placa are written without null checks.
     */
    public byte[] buildTicketValet(
            String nombreValet, String folio, String fecha, Bitmap logo_comercio, String comercio,
            Bitmap qr, String cliente, String telefono, String placa,
            String descripcion, String costo, String objetos, Bitmap golpes,
            String nivelGas, boolean[] accesorios, String kilometraje, String terminos
    ){

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            String enc = "CP1252";
            String lin = "................................\n";

            // Inicializar impresora y CONFIGURAR LA CODEPAGE COMPATIBLE (CP1252)
            bos.write(INIT);
            bos.write(CHARSET_LATIN);

            // Cabecera — nombre valet y folio
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON); bos.write(FONT_BIG);
            // A null nombreValet throws NullPointerException here; the catch logs it and the
            // returned array holds only the prefix written before this line.
            bos.write((nombreValet.toUpperCase() + "\n").getBytes(enc));
            bos.write(FONT_NORMAL); bos.write(BOLD_OFF);
            bos.write(BOLD_ON); bos.write(FONT_BIG);
            // A null folio or fecha is written as the text "null" instead of being skipped.
            bos.write(("FOLIO: " + folio + "\n").getBytes(enc));
            bos.write(FONT_NORMAL); bos.write(BOLD_OFF);
            bos.write((fecha + "\n").getBytes(enc));
            bos.write(lin.getBytes(enc));

            // SECCION LOGO COMERCIO
            if (logo_comercio != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(logo_comercio));
                bos.write("\n".getBytes("UTF-8"));
                if(comercio==null || comercio.isEmpty()) {
                    bos.write(lin.getBytes(enc));
                }
            }

            // SECCION COMERCIO
            if (comercio != null && !comercio.isEmpty()){
                bos.write("Comercio:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((comercio.toUpperCase()+"\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
            }

            // SECCION QR
            if (qr != null){
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(qr));
                bos.write("\n".getBytes("UTF-8"));
            }

            // SECCION CLIENTE
            if (cliente != null && !cliente.isEmpty()){
                bos.write("Cliente:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((cliente+"\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // SECCION TELEFONO
            if (telefono != null && !telefono.isEmpty()){
                bos.write("Telefono:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((telefono+"\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // SECCION PLACA
            bos.write("Placa:\n".getBytes(enc));
            // Unlike ticketCompleto, the plate section always prints; a null placa appears as
            // "null".
            bos.write(BOLD_ON); bos.write(FONT_BIG);
            bos.write((placa+"\n\n").getBytes(enc));
            bos.write(FONT_NORMAL); bos.write(BOLD_OFF);

            // SECCION DESCRIPCION
            if (descripcion != null && !descripcion.isEmpty()){
                bos.write("Descripcion:\n".getBytes(enc));
                bos.write(BOLD_ON);
                bos.write((descripcion+"\n\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            // SECCION COSTO
            if (costo != null && !costo.isEmpty()){
                bos.write("Costo:\n".getBytes(enc));
                bos.write(BOLD_ON); bos.write(FONT_BIG);
                bos.write(("$ "+costo+"\n\n").getBytes(enc));
                bos.write(FONT_NORMAL); bos.write(BOLD_OFF);
            }

            bos.write(lin.getBytes(enc));

            // SECCION OBJETOS
            if (objetos != null && !objetos.isEmpty()){
                bos.write(BOLD_ON);
                bos.write("Objetos Reportados\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write((objetos+"\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            // SECCION DANOS
            if (golpes != null){
                bos.write(lin.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Daños Registrados\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(golpes));
                bos.write("\n\n".getBytes(enc));
            }

            // SECCION ACCESORIOS
            if (accesorios != null){
                bos.write(lin.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Accesorios\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
                bos.write(ALIGN_LEFT);
                String[] nombres={"Birlo Seguridad","Gato","Maneral Gato",
                        "Llave Ruedas","Estuche Herr.","Triangulo Seg.",
                        "Llanta Refacc.","Extinguidor"};
                bos.write(("-Nivel Gasolina: "+nivelGas+"\n").getBytes(enc));
                for (int i=0;i<nombres.length && i<accesorios.length;i++)
                    bos.write(("-"+nombres[i]+": "+(accesorios[i]?"Si":"No")+"\n").getBytes(enc));
                bos.write(("-Kilometraje: "+kilometraje+" KM\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            // SECCION TERMINOS Y CONDICIONES
            if (terminos != null && !terminos.isEmpty())
            {
                bos.write(lin.getBytes(enc));
                bos.write(BOLD_ON);
                bos.write("Terminos y Condiciones\n".getBytes(enc));
                bos.write(BOLD_OFF);
                bos.write(lin.getBytes(enc));
                bos.write(ALIGN_LEFT);
                bos.write((terminos+"\n\n").getBytes(enc));
                bos.write(ALIGN_CENTER);
            }

            bos.write(lin.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write("www.valet-tickets.example\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(lin.getBytes(enc));
            bos.write(new byte[]{0x0A,0x0A,0x0A});
            bos.write(CUT);

        } catch (Exception e) {
            // Logged rather than rethrown, so the caller gets back whatever bytes were written
            // before the failure.
            Log.e(TAG,"Error construyendo ticket",e);
        }

        return bos.toByteArray();
    }

}
