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

    private static final String TAG = "EscPosHelper";

    // Serial Port Profile
    private static final UUID UUID_SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * These are characters per line. MAX_NORMAL matches the 32-character separator lines used in
     * tickets.
     */
    private static final int MAX_BIG = 16;
    private static final int MAX_NORMAL = 32;

    private static final byte[] INIT = {27, 64};
    private static final byte[] ALIGN_LEFT = {27, 97, 0};
    private static final byte[] ALIGN_CENTER = {27, 97, 1};
    private static final byte[] ALIGN_RIGHT = {27, 97, 2};
    private static final byte[] BOLD_ON = {27, 69, 1};
    private static final byte[] BOLD_OFF = {27, 69, 0};
    private static final byte[] FONT_BIG = {29, 33, 17};
    private static final byte[] FONT_NORMAL = {27, 116, 16};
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
        // Bluetooth connect and write block, so they run off the calling thread. Every result is
        // reported through main(...) and never returned directly.
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                if (bt == null || !bt.isEnabled()) {
                    main(() -> cb.onError("Bluetooth apagado o no disponible"));
                    return;
                }

                BluetoothDevice impresora = null;
                Set<BluetoothDevice> pareados = bt.getBondedDevices();
                // Only the first device the iterator yields is tried. Set gives no ordering, so
                // with several bonded devices the chosen one is not fixed.
                Iterator<BluetoothDevice> iterator = pareados.iterator();
                if (iterator.hasNext()) {
                    BluetoothDevice d = iterator.next();
                    Log.d(TAG, "Dispositivo BT: " + d.getName());
                    impresora = d;
                }

                if (impresora == null) {
                    main(() -> cb.onError("No hay dispositivos Bluetooth emparejados"));
                    return;
                }

                Log.d(TAG, "Conectando a: " + impresora.getName());
                socket = impresora.createRfcommSocketToServiceRecord(UUID_SPP);
                // Discovery is cancelled before connect, because an active scan slows or disturbs
                // the RFCOMM connection.
                bt.cancelDiscovery();
                socket.connect();

                OutputStream out = socket.getOutputStream();
                out.write(datos);
                out.flush();

                // The pause before close gives the printer time to receive the flushed bytes,
                // which a close right after flush could cut off.
                Thread.sleep(500L);
                socket.close();

                main(cb::onExito);
            } catch (Exception e) {
                Log.e(TAG, "Error", e);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException ignored) {}
                }
                // getMessage() can be null, which yields "Error: null".
                main(() -> cb.onError("Error: " + e.getMessage()));
            }
        }).start();
    }

    // Imprime en la impresora con la MAC indicada
    public void imprimir(String macAddress, byte[] datos, Callback cb) {
        new Thread(() -> {
            BluetoothSocket socket = null;
            try {
                BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
                if (bt == null || !bt.isEnabled()) {
                    main(() -> cb.onError("Bluetooth apagado o no disponible"));
                    return;
                }

                // This also covers the null that getMacGuardada returns when nothing is stored.
                if (macAddress == null || macAddress.isEmpty()) {
                    main(() -> cb.onError("No hay impresora seleccionada"));
                    return;
                }

                // An invalid MAC string throws IllegalArgumentException here, and it is reported
                // through cb.onError.
                BluetoothDevice impresora = bt.getRemoteDevice(macAddress);
                Log.d(TAG, "Conectando a: " + impresora.getName() + " - " + macAddress);
                socket = impresora.createRfcommSocketToServiceRecord(UUID_SPP);
                bt.cancelDiscovery();
                socket.connect();

                OutputStream out = socket.getOutputStream();
                out.write(datos);
                out.flush();

                Thread.sleep(500L);
                socket.close();

                main(cb::onExito);
            } catch (Exception e) {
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

    public static String getMacGuardada(Context context) {
        // Returns null when no "mac" entry has been saved.
        return context.getSharedPreferences("printer", Context.MODE_PRIVATE).getString("mac", null);
    }

    public static void limpiarImpresora(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
        // This clears every entry in the "printer" preferences, not only "mac".
        prefs.edit().clear().apply();
    }

    /* =========================
       IMÁGENES
       ========================= */

    public static final int IMG_FULL = 384;   // ancho máximo
    public static final int IMG_MEDIUM = 280; // ancho reducido
    public static final int IMG_SMALL = 180;  // ancho mas chico


    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Each row is padded up to whole bytes. For example, width 381 gives 48 bytes, and the
        // three unused low bits of the last byte stay 0, so they print as blank.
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

                        int r = (color >> 16) & 0xFF;
                        int g = (color >> 8) & 0xFF;
                        int bl = color & 0xFF;

                        int gray = (r + g + bl) / 3;

                        if (gray < 128) {
                            // The most significant bit is the leftmost pixel of the group of 8. A
                            // set bit prints a dot, so only pixels darker than mid-grey (channel
                            // average below 128) are inked. Alpha is ignored.
                            b |= (1 << (7 - bit));
                        }
                    }
                }

                imageBytes[index++] = b;
            }
        }

        return imageBytes;
    }

    public static Bitmap procesarImagen(Bitmap original, int maxWidth) {

        if (original == null) return null;

        int width = original.getWidth();
        int height = original.getHeight();

        // 1) Escalar proporcionalmente si es muy grande
        if (width > maxWidth) {
            // This only ever scales down. For example, 800x600 with maxWidth 384 gives a ratio of
            // 0.48, so the result is 384x288. Narrower images keep their size.
            float ratio = (float) maxWidth / width;
            width = maxWidth;
            height = (int)(height * ratio);
            original = Bitmap.createScaledBitmap(original, width, height, true);
        }

        // 2) Convertir a blanco y negro
        Bitmap bw = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++) {

            for (int y = 0; y < height; y++) {

                int pixel = original.getPixel(x, y);

                // Extraer RGB
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;

                // Convertir a luminancia (promedio simple)
                int gray = (r + g + b) / 3;

                // Umbral (ajusta si es necesario)
                if (gray < 128) {
                    bw.setPixel(x, y, Color.BLACK);
                } else {
                    bw.setPixel(x, y, Color.WHITE);
                }
            }
        }
        return bw;
    }

    public static Bitmap centrarImagen(Bitmap bmp, int canvasWidth) {

        // The same bitmap is returned unchanged when it already fills or exceeds the canvas.
        if (bmp.getWidth() >= canvasWidth) return bmp;

        Bitmap output = Bitmap.createBitmap(
                canvasWidth,
                bmp.getHeight(),
                Bitmap.Config.RGB_565
        );

        android.graphics.Canvas canvas = new android.graphics.Canvas(output);
        // The padding is white, so it prints as no dots once it is thresholded in decodeBitmap.
        canvas.drawColor(Color.WHITE);

        // For example, a 280-wide image on a 384 canvas starts at x = 52.
        int left = (canvasWidth - bmp.getWidth()) / 2;
        canvas.drawBitmap(bmp, left, 0, null);

        return output;
    }

    public static byte[] printImagePro(Bitmap bmp) {

        // After this pair of calls the bitmap is exactly 384 wide: it is scaled down if wider and
        // padded if narrower. That makes bytesPerLine always 48.
        bmp = procesarImagen(bmp, 384);
        bmp = centrarImagen(bmp, 384);

        byte[] image = decodeBitmap(bmp);

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            bos.write(0x1D);  // GS
            bos.write(0x76);  // v
            bos.write(0x30);  // 0
            bos.write(0x00);  // modo normal

            // The raster header stores width in bytes and height in dots as little-endian byte
            // pairs. For example, 48 bytes per line is written as 48, 0, and a height of 300 is
            // written as 44, 1, since 300 = 1*256 + 44.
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

    public static byte[] printImagePro2(Bitmap bmp, int width) {

        // The raster is as wide as the width argument, not the full paper. With IMG_MEDIUM, 280
        // gives 35 bytes per line, and the caller's alignment command places it on the paper.
        bmp = procesarImagen(bmp, width);
        bmp = centrarImagen(bmp, width);

        byte[] image = decodeBitmap(bmp);

        int widthImagen = bmp.getWidth();
        int height = bmp.getHeight();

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

    public static byte[] printImage(Bitmap bmp) {
        // No scaling or thresholding happens here. The bitmap is sent at its own size, so a width
        // over the printer's dot width is not reduced.
        byte[] image = decodeBitmap(bmp);

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        int bytesPerLine = (width + 7) / 8;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            bos.write(0x1D);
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

    public static Bitmap crearBitmapFolio(String folio) {

        int width = 384;
        int paddingTop = 20;
        int paddingBottom = 20;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(90); // tamaño grande

        Paint.FontMetrics fm = paint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.bottom - fm.top);

        int height = paddingTop + textHeight + paddingBottom;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        float x = width / 2f;

        // Baseline ajustada correctamente
        float y = paddingTop - fm.top;

        // With Align.CENTER, x is the horizontal centre of the text. Text wider than 384 is
        // clipped on both sides.
        canvas.drawText(folio, x, y, paint);

        return bitmap;
    }

    /* =========================
       TEXTO AJUSTADO (MULTILINEA AJUSTADA)
       ========================= */
    public static String wrapText(String text, int maxChars) {

        if (text == null) return "";

        StringBuilder result = new StringBuilder();
        // The text is split on single spaces, so consecutive spaces yield empty words that still
        // add a separator space.
        String[] words = text.split(" ");

        int lineLength = 0;

        for (String word : words) {

            // SI LA PALABRA ES MÁS GRANDE QUE LA LÍNEA
            if (word.length() > maxChars) {

                // Cerrar línea anterior si tiene algo
                if (lineLength > 0) {
                    result.append("\n");
                    lineLength = 0;
                }

                // Partir la palabra en pedazos
                for (int i = 0; i < word.length(); i += maxChars) {

                    int end = Math.min(i + maxChars, word.length());
                    String parte = word.substring(i, end);

                    result.append(parte);
                    result.append("\n");
                }

                continue;
            }

            // CASO NORMAL (palabra cabe en una línea)
            if (lineLength + word.length() + 1 > maxChars) {

                result.append("\n");
                lineLength = 0;
            }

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

        int ancho = 32;

        if (izquierda == null) izquierda = "";
        if (derecha == null) derecha = "";

        StringBuilder resultado = new StringBuilder();

        String[] palabras = izquierda.split(" ");
        String lineaActual = "";

        int espacioTexto = ancho - derecha.length();

        for (String palabra : palabras) {

            String prueba = lineaActual.isEmpty() ? palabra : lineaActual + " " + palabra;

            if (prueba.length() <= espacioTexto) {
                lineaActual = prueba;
            } else {
                resultado.append(lineaActual).append("\n");
                lineaActual = palabra;
            }
        }

        // última línea con puntos
        int puntos = ancho - lineaActual.length() - derecha.length();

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

        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            // Text is encoded as CP1252. The code table selected on the printer must match, or
            // accented letters print wrong.
            String enc = "CP1252";
            String linea1 = "................................\n";

            /* ================================
               ENCABEZADO
               ================================ */
            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(FONT_NORMAL);

            // TIPO TICKET
            bos.write(ALIGN_RIGHT);
            bos.write(BOLD_ON);

            String textonombreT = wrapText("T1".toUpperCase(), MAX_BIG);

            bos.write((textonombreT + "\n").getBytes(enc));

            bos.write(BOLD_OFF);

            // NOMBRE VALET
            if (presupuesto.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);

                String textonombreValet = wrapText(presupuesto.nombreValet.toUpperCase(), MAX_BIG);

                bos.write((textonombreValet + "\n").getBytes(enc));

                bos.write(BOLD_OFF);
            }

            // FOLIO
            if (presupuesto.folio != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);

                String textofolio = wrapText(presupuesto.folio, MAX_BIG);
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(enc));

                bos.write(BOLD_OFF);
            }

            // FECHA
            if (presupuesto.fecha != null) {
                bos.write(ALIGN_CENTER);
                bos.write((presupuesto.fecha + "\n").getBytes(enc));
            }

            bos.write(linea1.getBytes(enc));

            /* ================================
               LOGO
               ================================ */
            if (presupuesto.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro2(presupuesto.logo, IMG_MEDIUM));
                // A separator is written here only when the comercio block will not write its own,
                // so exactly one separator follows the logo.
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

                bos.write("Cliente:".getBytes(enc));

                bos.write(BOLD_ON);
                String textocliente = wrapText(presupuesto.cliente, MAX_NORMAL);
                bos.write((textocliente + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            if (presupuesto.telefono != null && !presupuesto.telefono.isEmpty()) {
                bos.write(ALIGN_LEFT);
                bos.write("Telefono:".getBytes(enc));

                bos.write(BOLD_ON);
                bos.write((presupuesto.telefono + "\n").getBytes(enc));
                bos.write(BOLD_OFF);
            }

            /* ================================
               PLACA
               ================================ */

            if (presupuesto.placa != null) {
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
            bos.write(linea1.getBytes(enc));

            bos.write(BOLD_ON);
            bos.write("Conceptos\n".getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(linea1.getBytes(enc));

            // items must be non-null; an empty list prints only the headings.
            for (ItemTicket item : presupuesto.items) {

                bos.write(ALIGN_LEFT);
                String textoconcepto = wrapText(item.concepto, MAX_NORMAL);
                bos.write((textoconcepto + "\n").getBytes(enc));
                bos.write(ALIGN_RIGHT); // Ajustar a la derecha el contenido
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));

                // Only the exact string "0.00" suppresses the discount line, so "0" or "0.0" still
                // print it.
                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));
                }

                bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
            }

            /* ================================
               TOTALES
               ================================ */
            bos.write(ALIGN_RIGHT);

            // Totals are printed even when null, and then appear as "null".
            bos.write(("SUBTOTAL: $" + presupuesto.subtotal1 + "\n").getBytes(enc));

            if (presupuesto.descuento != null && !presupuesto.descuento.equals("0.00")) {

                bos.write(("DESCUENTO: $" + presupuesto.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + presupuesto.subtotal2 + "\n").getBytes(enc));
            }

            if (presupuesto.iva != null) {
                bos.write(("IVA: $" + presupuesto.iva + "\n").getBytes(enc));
            }

            bos.write(BOLD_ON);
            bos.write(("TOTAL: $" + presupuesto.total + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            /* ================================
               FOOTER
               ================================ */
            bos.write(linea1.getBytes(enc));

            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.tienda.example\n".getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(linea1.getBytes(enc));

            // The two line feeds move the last printed line past the cutter before CUT.
            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return bos.toByteArray();
    }

    /**
     * Amounts are printed verbatim as strings, with no number formatting. Null or empty comercio,
     * cliente, telefono and descripcion are skipped. nombreValet, folio, fecha and placa are
     * skipped only when null.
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

    public static class ItemTicket {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }

    /**
     * Exactly one of these is called per imprimir call.
     */
    public interface Callback {
        void onExito();

        void onError(String mensaje);
    }
}
