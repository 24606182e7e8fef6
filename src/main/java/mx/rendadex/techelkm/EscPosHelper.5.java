package mx.rendadex.techelkm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

/*
 * Builds the ESC/POS byte streams for the client receipts, with their text
 * sections, images and cut command.
 */
public class EscPosHelper {
    /**
     * ESC @ clears formatting left from a previous job, so it must stay the first bytes of every
     * ticket.
     */
    private static final byte[] INIT = new byte[] {27, 64};
    /**
     * GS V with m = 65 feeds to the cutting position plus n lines (here 0) and then cuts, so it
     * must be the last command in the stream.
     */
    private static final byte[] CUT = new byte[] {0x1D, 0x56, 0x41, 0x00};
    private static final byte[] ALIGN_LEFT = new byte[] {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER = new byte[] {0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_RIGHT = new byte[] {0x1B, 0x61, 0x02};
    /**
     * ESC t 16 selects the printer's Windows-1252 table. This matches the "CP1252" encoding used
     * for the text, so accented letters and ñ land on the right glyphs. Changing only one of the
     * two garbles non-ASCII text.
     */
    private static final byte[] CHARSET_LATIN = new byte[] {0x1B, 0x74, 0x10};
    private static final byte[] BOLD_ON = new byte[]{0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF = new byte[]{0x1B, 0x45, 0x00};
    /**
     * GS ! 0x11 sets double width and double height. On a 32-column line (the width of the
     * separator) that leaves 16 characters, which is why big-font text is wrapped at 16 and normal
     * text at 32.
     */
    private static final byte[] FONT_BIG = new byte[]{0x1D, 0x21, 0x11};
    /**
     * FONT_NORMAL carries the same bytes as CHARSET_LATIN (ESC t 16), so writing it reselects the
     * code table.
     */
    private static final byte[] FONT_NORMAL = new byte[]{0x1B, 0x74, 0x10};

    /**
     * Data for the short ticket. A null field drops its whole section, and most text fields are
     * also dropped when empty. accesorios is read by position against the fixed accessory names.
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
     * One line item. All values are display strings printed as given; descuentoc is hidden when
     * null or exactly "0.00".
     */
    public static class ItemTicketOrdenCompleto {
        public String concepto, cantidad, precio_unitario, precio_final, descuentoc;
    }
    /**
     * Data for the full ticket with line items. Amounts are preformatted strings printed as given;
     * descuento counts as absent only when null or exactly "0.00".
     */
    public static class ClienteCompleto {
        public String nombreValet, folio, comercio, cliente, terminos, objetos, telefono, placa, descripcion, costo, fecha, fecha_estimada, nivelGas, kilometraje;
        public String subtotal1, subtotal2, total, iva, descuento;
        public Bitmap logo, qr, golpes;
        public boolean[] accesorios;
        public List<ItemTicketOrdenCompleto> items;
    }

    /**
     * Builds one whole ticket, from printer reset to cut, with sections in a fixed order. Center
     * is the resting alignment: every left-aligned section switches back to center before it ends,
     * because the footer sets no alignment of its own.
     */
    public byte[] TCliente(Cliente b) {
        String codepage = "CP1252";
        String separador = "................................\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Any exception stops the build. The bytes written so far are still returned, without the
        // trailing cut, so the caller may get a partial ticket.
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
                out.write(printImagePro(b.logo));
                // A newline is the single byte 0x0A in both UTF-8 and CP1252, so this matches the
                // text encoding.
                out.write("\n".getBytes("UTF-8"));
                // A comercio section ends with its own separator. Writing one here only when
                // comercio is absent keeps a single separator under the logo.
                if (b.comercio == null || b.comercio.isEmpty()) {
                    out.write(separador.getBytes(codepage));
                }
            }
            if (b.comercio != null && !b.comercio.isEmpty()) {
                // The label prints in normal weight; only the value is bold.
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
            if (b.costo != null && !b.costo.isEmpty()) {
                out.write("Costo:\n".getBytes(codepage));
                out.write(BOLD_ON);
                out.write(FONT_BIG);
                out.write(("$ " + b.costo + "\n\n").getBytes(codepage));
                out.write(FONT_NORMAL);
                out.write(BOLD_OFF);
            }
            out.write(separador.getBytes(codepage));
            if (b.objetos != null && !b.objetos.isEmpty()) {
                out.write(BOLD_ON);
                out.write("Objetos Reportados\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                String textoobjetos = wrapText(b.objetos,32);
                out.write((textoobjetos + "\n\n").getBytes(codepage));
                // Restores center because the sections after this one assume it.
                out.write(ALIGN_CENTER);
            }
            if (b.golpes != null) {
                out.write(separador.getBytes(codepage));
                out.write(BOLD_ON);
                out.write("Daños Registrados\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                out.write(ALIGN_CENTER);
                out.write(printImagePro(b.golpes));
                out.write("\n\n".getBytes(codepage));
            }
            if (b.accesorios != null) {
                out.write(separador.getBytes(codepage));
                out.write(BOLD_ON);
                out.write("Accesorios\n".getBytes(codepage));
                out.write(BOLD_OFF);
                out.write(separador.getBytes(codepage));
                out.write(ALIGN_LEFT);
                String[] nombres = {"Birlo Seguridad", "Gato", "Maneral Gato", "Llave Ruedas", "Estuche Herr.", "Triangulo Seg.", "Llanta Refacc.", "Extinguidor"};
                out.write(("-Nivel Gasolina: " + b.nivelGas + "\n").getBytes(codepage));
                // The loop stops at the shorter of the two arrays. For example, 5 flags print only
                // the first 5 names, and flags beyond the 8 names are ignored.
                for (int i = 0; i < nombres.length && i < b.accesorios.length; i++) {
                    String estado = b.accesorios[i] ? "Si" : "No";
                    out.write(("-" + nombres[i] + ": " + estado + "\n").getBytes(codepage));
                }
                out.write(("-Kilometraje: " + b.kilometraje + " KM\n\n").getBytes(codepage));
                // Restores center for the terms and the footer.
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
                // The footer sets no alignment, so center must be restored here.
                out.write(ALIGN_CENTER);
            }
            out.write(separador.getBytes(codepage));
            out.write(BOLD_ON);
            out.write("www.valet-tickets.example\n".getBytes(codepage));
            out.write(BOLD_OFF);
            out.write(separador.getBytes(codepage));
            // Three line feeds leave a margin under the footer before the cut.
            out.write(new byte[]{'\n', '\n', '\n'});
            out.write(CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Same layout as TCliente up to the accessories. After that come a Conceptos block with
     * per-item lines and totals, then the terms and the footer.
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
                // Printed in big font, so the folio is wrapped at 16 columns.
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
                // Same rule as the short ticket: only the first min(8, accesorios.length) entries
                // print.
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
            // With no items, no item lines, subtotal, discount, IVA or total are printed, only the
            // placeholder line.
            if (cliente.items != null && !cliente.items.isEmpty()) {
                for (ItemTicketOrdenCompleto item : cliente.items) {
                    // Set again for each item because the previous item left alignment on the
                    // right.
                    out.write(ALIGN_LEFT);
                    String textoconcepto = wrapText(item.concepto,32);
                    out.write((textoconcepto + "\n").getBytes(codepage));
                    out.write(ALIGN_RIGHT);
                    out.write(("C:" + item.cantidad + "\n").getBytes(codepage));
                    out.write(("PU:$" + item.precio_unitario + "\n").getBytes(codepage));
                    // Only the exact text "0.00" hides the discount; "0" or "0.0" would still
                    // print a D: line.
                    if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                        out.write(("D:$" + item.descuentoc + "\n").getBytes(codepage));
                    }
                    out.write(("PF:$" + item.precio_final + "\n\n").getBytes(codepage));
                }
                out.write(ALIGN_RIGHT);
                out.write(("SUBTOTAL: $" + cliente.subtotal1 + "\n").getBytes(codepage));
                // The second SUBTOTAL (after discount) appears only together with DESCUENTO, so
                // subtotal2 is not printed when descuento is null or "0.00".
                if (cliente.descuento != null && !cliente.descuento.equals("0.00")) {
                    out.write(("DESCUENTO: $" + cliente.descuento + "\n").getBytes(codepage));
                    out.write(("SUBTOTAL: $" + cliente.subtotal2 + "\n").getBytes(codepage));
                }
                // IVA is skipped when null.
                if (cliente.iva != null) {
                    out.write(("IVA: $" + cliente.iva + "\n").getBytes(codepage));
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
            // Needed here because the terms section ends left-aligned.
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

}
