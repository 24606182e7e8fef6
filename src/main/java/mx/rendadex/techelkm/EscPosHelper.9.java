package mx.rendadex.techelkm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Builds raw ESC/POS byte streams for a 32-column receipt. The T* methods only append to a
 * ByteArrayOutputStream and return its bytes.
 */
public class EscPosHelper {

    // Comandos ESC/POS fijos
    private static final byte[] INIT        = {0x1B, 0x40};
    /**
     * ESC a sets a mode that stays in force until it is changed. Each block therefore writes its
     * own alignment instead of relying on the one the previous block left.
     */
    private static final byte[] ALIGN_LEFT  = {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER= {0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    /**
     * Bold is also a lasting mode. Every BOLD_ON below is paired with a BOLD_OFF so that bold does
     * not spill into the next field.
     */
    private static final byte[] BOLD_ON     = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF    = {0x1B, 0x45, 0x00};
    /**
     * Double width halves the line to 16 characters. That is why texts printed in this font are
     * wrapped at 32 / 2 instead of 32.
     */
    private static final byte[] FONT_BIG    = {0x1D, 0x21, 0x11};   // doble ancho+alto
    private static final byte[] FONT_NORMAL = {0x1B, 0x74, 0x10};
    /**
     * GS V with 0x41 and n = 0 feeds to the cutting position and cuts with no extra feed. Any
     * blank paper after the footer comes from the line feeds written just before it.
     */
    private static final byte[] CUT         = {0x1D, 0x56, 0x41, 0x00};
    /**
     * Selects the printer code table that has to match the CP1252 used in every getBytes(enc). If
     * one changes without the other, accented letters print as different glyphs. This must be sent
     * after INIT, because ESC @ resets the code table.
     */
    private static final byte[] CHARSET_LATIN = {0x1B, 0x74, 0x10};



    /**
     * Input for TProceso. All amounts are preformatted strings that are printed as given and never
     * parsed or summed, so totals must already agree with the items. items must be non-null. A
     * null field either skips its block or, where it is concatenated unconditionally, prints as
     * the word null.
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
     * Input for TFinanzas. It has the same header, item and total fields as Proceso, plus items2
     * with one entry per payment and lpagado, an image shown under the payments. items may not be
     * null; items2 may be null or empty.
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
     * Input for TImagen. With a null logo the result is still two separator lines, two line feeds
     * and a cut.
     */
    public static class Imagen {

        public Bitmap logo;

    }

    /**
     * Input for TProceso2. It has the Proceso fields plus fecha_estimada and qr; qr is printed
     * just after the comercio block.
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




    public static class ItemTicketProceso {
        public String concepto;
        public String cantidad;
        public String precio_final;
        public String precio_unitario;
        public String descuentoc;

    }



    public static class ItemTicketFinanzas {
        public String concepto;
        public String cantidad;
        public String precio_final;
        public String precio_unitario;
        public String descuentoc;

    }

    /**
     * One payment in the ABONOS list of TFinanzas. It is laid out as total minus abono giving
     * saldo, but the three strings are printed as given and not checked against each other.
     */
    public static class ItemTicketFinanzas2 {
        public String fecha;
        public String hora;
        public String abono;
        public String total;
        public String saldo;
        public String pago;
        public String propina;
    }


    /**
     * Construye la secuencia ESC/POS del ticket
     * @return byte[] lista para enviar a la impresora
     */

    public byte[] TProceso(final Proceso g) {
        // Builds the service ticket. Any exception is caught and logged, and the bytes written up
        // to that point are still returned. A failure midway therefore yields a truncated stream
        // without CUT rather than a thrown exception.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final String enc = "CP1252";           // codificación latina
            // 32 dots plus a newline fill exactly one line at normal width, the same width passed
            // to wrapText for normal-size text.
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
                // 32 / 2 = 16 characters per line in the double-width font.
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
                // A single LF byte, identical in UTF-8 and CP1252, ends the image line.
                bos.write("\n".getBytes("UTF-8"));
                // The comercio block ends with its own separator, so this one is written only when
                // that block will be skipped. Either way exactly one separator follows the logo.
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

            // g.items must be non-null. On null the loop below throws, and the catch returns the
            // ticket cut short here. An empty list prints no item lines and goes straight to the
            // totals.
            bos.write(linea1.getBytes(enc));
            // --------- ITEMS --------

            // conceptos normales
            for (ItemTicketProceso item : g.items) {
                // concepto completo (sin recorte)
                bos.write(ALIGN_LEFT);
                // ALIGN_LEFT is needed on every pass because the previous item ended
                // right-aligned.
                String textoconcepto = wrapText(item.concepto, 32);
                bos.write((textoconcepto + "\n").getBytes(enc));

                // cantidad, precio unitario, descuento, precio final
                bos.write(ALIGN_RIGHT);
                // Item fields are concatenated as given; a null one prints as the word null.
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));
                // muestra descuento solo si es distinto a "0.00"
                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    // Only null or the exact text "0.00" hides this line. Values such as "0" or
                    // "0.0" still print a D: line.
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
                // subtotal2 appears only together with a discount, as the amount after it. With no
                // discount, subtotal1 is the only subtotal shown.
                bos.write(("DESCUENTO: $" + g.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + g.subtotal2 + "\n").getBytes(enc));
            }

            if(g.iva!=null) {
                bos.write(("IVA: $" + g.iva + "\n").getBytes(enc));

            }


            // total
            bos.write(  BOLD_ON );
            // Printed unconditionally; a null total prints as TOTAL: $null.
            bos.write(("TOTAL: $" + g.total + "\n").getBytes(enc));
            bos.write(   BOLD_OFF );


            bos.write(linea1.getBytes(enc));

            if(g.asesor!=null) {
                bos.write(ALIGN_LEFT);
                // asesor is the label written before the colon; asesorn is the bold value on the
                // lines under it.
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
            // Two line feeds leave blank paper between the footer and the cut.
            bos.write(new byte[] { 0x0A, 0x0A });
            // --------- CORTE --------
            bos.write(CUT);

        } catch (  Exception f) {
            f.printStackTrace();
        }
        // Also reached after a caught exception, holding only what was written before it.
        return bos.toByteArray();
    }



    /**
     * Same layout as TProceso with two additions: the qr image after the comercio block, and a
     * "Conceptos" heading between separators before the items. Layout edits made in TProceso have
     * to be repeated here.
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

            // The QR code follows the comercio separator directly and has no separator of its own
            // before the cliente block.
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

            // The heading sits between two separators, so the items start after a second dotted
            // line.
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
                bos.write(("IVA: $" + gg.iva + "\n").getBytes(enc));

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




    public byte[] TFinanzas(final Finanzas h) {
        // Same header, items and totals as TProceso, followed by an ABONOS section built from
        // items2. The same catch rule applies: on an exception the bytes written so far are
        // returned without CUT.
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
                bos.write(("IVA: $" + h.iva + "\n").getBytes(enc));

            }


            // total
            bos.write(  BOLD_ON );
            bos.write(("TOTAL: $" + h.total + "\n").getBytes(enc));
            bos.write(   BOLD_OFF );

            // Centering applies to the ABONOS heading and its separators; the list below sets left
            // alignment again.
            bos.write(ALIGN_CENTER);
            bos.write(linea1.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("ABONOS \n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));



            //Lista De Abonos
            bos.write(ALIGN_LEFT);
            // Null and empty items2 both take the else branch and print the SIN ABONOS notice.
            if (h.items2 != null && !h.items2.isEmpty()) {
                for (ItemTicketFinanzas2 item2 : h.items2) {
                    // Reset on each entry because the previous entry ended right-aligned.
                    bos.write(ALIGN_LEFT);
                    bos.write(((item2.fecha) + "\n").getBytes(enc));
                    bos.write(((item2.hora) + "\n").getBytes(enc));
                    String textopago = wrapText(item2.pago, 32);
                    bos.write((textopago + "\n").getBytes(enc));
                    bos.write(ALIGN_RIGHT);
                    // The three right-aligned lines read as a subtraction, e.g. Total:$500.00,
                    // then -Abono:$200.00, a dashed rule, then Saldo:$300.00.
                    bos.write(("Total:$" + item2.total + "\n").getBytes(enc));
                    bos.write(("-Abono:$" + item2.abono + "\n").getBytes(enc));
                    // 23 dashes; being right-aligned, they sit under the amounts, not across the
                    // full 32 columns.
                    bos.write(("-----------------------\n").getBytes(enc));
                    bos.write(("Saldo:$" + item2.saldo + "\n").getBytes(enc));
                }
                // lpagado is printed only when at least one payment exists. With no payments it is
                // skipped even if set.
                if (h.lpagado != null) {
                    bos.write("\n\n".getBytes("UTF-8"));
                    bos.write(ALIGN_CENTER);
                    bos.write(printImagePro(h.lpagado));
                    bos.write("\n".getBytes("UTF-8"));
                }
            } else {
                // SIN ABONOS
                bos.write(ALIGN_CENTER);
                // Uses the platform default charset rather than enc. The text is plain ASCII, so
                // the bytes match CP1252. Accented text added here would need enc.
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




    public byte[] TImagen(final Imagen i) {

        // Prints a dotted separator, the optional logo, a double-line separator and the cut;
        // nothing else is read from i.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            final String enc = "CP1252";           // codificación latina
            final String linea1  = "................................\n"; // 32 char
            // Same 32-column width as linea1, drawn with '=' to close the image ticket.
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

};
