package mx.rendadex.techelkm;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Builds ESC/POS byte streams for 32-column tickets. Each method returns one whole job, starting
 * with INIT and ending with the paper cut.
 */
public class EscPosHelper {

    /**
     * ESC @ resets the printer to its power-on modes. It must come first so bold, size or
     * alignment left over from an earlier job do not carry into this one.
     */
    private static final byte[] INIT = {27,64};
    private static final byte[] ALIGN_LEFT = {27,97,0};
    private static final byte[] ALIGN_CENTER = {27,97,1};
    private static final byte[] ALIGN_RIGHT = {27, 97, 2};
    private static final byte[] BOLD_ON = {27,69,1};
    private static final byte[] BOLD_OFF = {27,69,0};
    /**
     * GS ! 17 sets double width and double height. At this size a 32-column line holds 16
     * characters, which is why big text is wrapped at 16.
     */
    private static final byte[] FONT_BIG = {29,33,17};
    private static final byte[] FONT_NORMAL = {27, 116, 16};
    /**
     * GS V 65 0 feeds the paper to the cutting position and then cuts.
     */
    private static final byte[] CUT = {29,86,65,0};
    /**
     * ESC t 16 selects code table 16 (WPC1252 on Epson models). This must match the CP1252 bytes
     * written below, so change the two together.
     */
    private static final byte[] CHARSET_LATIN = {27, 116, 16};

    /**
     * Fields for an order ticket. Every text field is optional. Money values arrive as
     * preformatted strings, and discounts are compared as text against "0.00".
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
     * One order line. All values are strings printed as given.
     */
    public static class ItemTicketOrden {
        public String cantidad;
        public String concepto;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }

    /**
     * Renders an order ticket. When there are no items, a notice replaces the item list and the
     * totals.
     */
    public byte[] TOrden(Orden f) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // CP1252 is one byte per character. String.getBytes replaces characters it cannot map
            // with '?'.
            String enc = "CP1252"; // codificación correcta para impresoras térmicas (Epson/ESC|POS)
            // 32 dots followed by a newline fill exactly one normal-width line.
            String linea1 = "................................\n";

            // The code table is selected after INIT because INIT resets it to the default.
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
                // Printed centered, because the alignment chosen above is still in effect.
                bos.write((f.fecha + "\n").getBytes(enc));
            }

            bos.write(linea1.getBytes(enc));

            // --- Logo ---
            if (f.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(printImagePro(f.logo));
                // A newline is the single byte 0x0A in both UTF-8 and CP1252.
                bos.write("\n".getBytes("UTF-8"));

                // Exactly one separator follows the logo. It is drawn here when there is no
                // comercio, and otherwise by the comercio block.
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
                for (ItemTicketOrden item : f.items) {
                    // Alignment is restored to left for every item because the previous item left
                    // it at right.
                    bos.write(ALIGN_LEFT);
                    String textoconcepto = EscPosHelper.wrapText(item.concepto, 32);
                    bos.write((textoconcepto + "\n").getBytes(enc));

                    bos.write(ALIGN_RIGHT);
                    bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                    bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));

                    // The match against "0.00" is exact text, so "0" or "0.0" still prints a D:
                    // line.
                    if (item.descuentoc != null && !item.descuentoc.equals("0.00"))
                        bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));

                    // The item values are concatenated directly, so a null value prints as the
                    // text "null".
                    bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
                }

                    bos.write(ALIGN_RIGHT);
                // Totals print only when items exist. subtotal2 appears only together with a
                // non-zero descuento.
                bos.write(("SUBTOTAL: $" + f.subtotal1 + "\n").getBytes(enc));
                if (f.descuento != null && !f.descuento.equals("0.00")){
                    bos.write(("DESCUENTO: $" + f.descuento + "\n").getBytes(enc));
                    bos.write(("SUBTOTAL: $" + f.subtotal2 + "\n").getBytes(enc));
                }
                // When iva is null, no IVA line is printed.
                if (f.iva != null)
                    bos.write(("IVA: $" + f.iva + "\n").getBytes(enc));
                bos.write(BOLD_ON);
                bos.write(("TOTAL: $" + f.total + "\n").getBytes(enc));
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
            // The footer is centered by the write just above, because the item branch leaves
            // alignment at right.
            bos.write(BOLD_ON);
            bos.write("www.tech.elkm.mx\n".getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(enc));
            // Two line feeds advance the paper before the cut.
            bos.write(new byte[]{0x0A, 0x0A});
            // Corte
            bos.write(CUT);

        } catch (Exception e) {
            // Failures are only logged. The bytes written up to that point are still returned,
            // without the cut command.
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Same fields as Orden plus a qr image.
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
     * Same layout as TOrden, with the qr image printed after the comercio block.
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

            // The QR is printed centered right after the comercio separator, with no separator of
            // its own.
            if (ff.qr != null) {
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
                    bos.write(("IVA: $" + ff.iva + "\n").getBytes(enc));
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
     * Fields for a delivery ticket. asesor is printed as a label and asesorn as its value.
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
     * One delivered line. It has the same shape as ItemTicketOrden but is a separate type.
     */
    public static class ItemTicketEntregado {
        public String cantidad;
        public String concepto;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }

    /**
     * Renders a delivery ticket. Unlike TOrden2, items and totals are always printed, and an
     * asesor block precedes the footer.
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

            // The items below are iterated without a null check. A null ee.items ends the job in
            // the catch, so the returned bytes have no cut.
            bos.write(linea1.getBytes(enc));

            // --- Items ---
            for (ItemTicketEntregado item : ee.items) {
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

            // Totals print even when the item list is empty.
            bos.write(ALIGN_RIGHT);
            bos.write(("SUBTOTAL: $" + ee.subtotal1 + "\n").getBytes(enc));
            if (ee.descuento != null && !ee.descuento.equals("0.00")){
                bos.write(("DESCUENTO: $" + ee.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + ee.subtotal2 + "\n").getBytes(enc));
            }
            if (ee.iva != null)
                bos.write(("IVA: $" + ee.iva + "\n").getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("TOTAL: $" + ee.total + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            bos.write(linea1.getBytes(enc));

            // asesorn is printed only when asesor is non-null.
            if (ee.asesor != null){
                bos.write(ALIGN_LEFT);
                bos.write((ee.asesor+": \n").getBytes(enc));
                bos.write(BOLD_ON);
                String textoasesorn = EscPosHelper.wrapText(ee.asesorn, 32);
                bos.write((textoasesorn + "\n\n").getBytes(enc));
                bos.write(BOLD_OFF);

            }

            // This separator prints even when the asesor block is skipped, so two separator lines
            // then appear in a row.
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
}
