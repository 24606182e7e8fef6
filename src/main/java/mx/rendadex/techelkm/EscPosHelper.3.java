package mx.rendadex.techelkm;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Builds ESC/POS byte streams for receipt tickets. Each public method returns one job that starts
 * with a printer reset and ends with a paper cut. Text is laid out for 32 characters per line, the
 * width of the dotted separator.
 */
public class EscPosHelper {

    /**
     * ESC @ clears any alignment, bold or size left over from an earlier job, so every method
     * writes it first.
     */
    private static final byte[] INIT = {0x1B, 0x40};
    private static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    private static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};
    /**
     * GS ! with 0x11 sets double width and double height.
     */
    private static final byte[] FONT_BIG = {0x1D, 0x21, 0x11};
    private static final byte[] FONT_NORMAL = {0x1B, 0x74, 0x10};
    /**
     * GS V with mode 65 feeds paper up to the cutter and then cuts. The final 0x00 adds no extra
     * feed.
     */
    private static final byte[] CUT = {0x1D, 0x56, 0x41, 0x00};
    /**
     * ESC t selects the character table the printer uses for bytes above 0x7F. The methods encode
     * their text as CP1252, so those bytes are looked up in this table.
     */
    private static final byte[] CHARSET_LATIN = new byte[]{0x1B, 0x74, 0x10};

    public static class ClienteLLave {
        public String id;

    }
    public static class ClienteCompletoLlave3 {
        public String folio;
        public String comercio;

    }
    /**
     * One line of a service ticket. Amounts are strings already formatted by the caller and are
     * printed as given after "$". Nothing is calculated here.
     */
    public static class ItemTicketProceso {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String precio_final;
        public String descuentoc;
    }

    /**
     * Data for the service ticket. Most text fields skip their block when null, but items must not
     * be null.
     */
    public static class Proceso2 {
        public String nombreValet;
        public String folio;
        public String fecha;
        public String asesor;
        public String asesorn;
        public String comercio;
        public String placa;
        public String cliente;
        public String telefono;
        public String descripcion;
        public List<EscPosHelper.ItemTicketProceso> items;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
        public Bitmap logo;
        public String fecha_estimada;
        public Bitmap qr;
    }

    public static class ItemTicketFinanzas {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;

    }

    /**
     * One payment row. Total, abono and saldo are printed exactly as sent, with no check that they
     * agree. For example, 500.00, 200.00 and 300.00 print as Total, -Abono and Saldo.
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
     * Data for the finance ticket. items must not be null. items2 may be null or empty, and then a
     * placeholder is printed instead.
     */
    public static class Finanzas {
        public String comercio;
        public String nombreValet;
        public String folio;
        public String fecha;
        public String asesor;
        public String asesorn;
        public String placa;
        public String cliente;
        public String telefono;
        public String descripcion;
        public List<EscPosHelper.ItemTicketFinanzas> items;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
        public List<EscPosHelper.ItemTicketFinanzas2> items2;
        public Bitmap logo;
        public Bitmap lpagado;

    }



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
            // Fixed tag printed bold and right-aligned at the top. The other tickets print their
            // own tag here.
            String textonombreT = wrapText("T6".toUpperCase(), 16);
            bos.write((textonombreT + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            // The comercio block, framed by separators, appears only when the name is non-empty.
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
            Bitmap qr2 = crearBitmapFolio(llave3.folio);

            // The same folio code is printed twice, one image after the other.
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
     * Prints the id twice in large bold text. When id is null, only the footer and the cut are
     * printed.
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
                bos.write(("F: " + c.id + "\n\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            // This block repeats the one above, so the folio appears a second time on the ticket.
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

            // Exactly one separator follows the logo. It is printed here when there is no
            // comercio; otherwise the comercio block ends with one.
            if (gg.logo != null) {
                bos.write(ALIGN_CENTER);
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

            // The QR image goes between the comercio name and the customer details.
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

            // placa is checked only for null, so an empty value still prints the "Placa/ID:"
            // label.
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

            // A null items list throws here. The job then ends before the totals and the cut. An
            // empty list prints only the "Conceptos" header.
            for (EscPosHelper.ItemTicketProceso item : gg.items) {
                bos.write(ALIGN_LEFT);
                String textoconcepto = wrapText(item.concepto, 32);
                bos.write((textoconcepto + "\n").getBytes(enc));

                bos.write(ALIGN_RIGHT);
                bos.write(("C:" + item.cantidad + "\n").getBytes(enc));
                bos.write(("PU:$" + item.precio_unitario + "\n").getBytes(enc));

                // The check compares against the exact string "0.00". A value such as "0" or "0.0"
                // still prints a D:$ line.
                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc + "\n").getBytes(enc));
                }

                bos.write(("PF:$" + item.precio_final + "\n\n").getBytes(enc));
            }
            bos.write(ALIGN_RIGHT);
            bos.write(("SUBTOTAL: $" + gg.subtotal1 + "\n").getBytes(enc));
            // The second subtotal is shown only together with the discount line, and uses the same
            // "0.00" string check.
            if (gg.descuento != null && !gg.descuento.equals("0.00")) {
                bos.write(("DESCUENTO: $" + gg.descuento + "\n").getBytes(enc));
                bos.write(("SUBTOTAL: $" + gg.subtotal2 + "\n").getBytes(enc));
            }
            if (gg.iva != null) {
                bos.write(("IVA: $" + gg.iva + "\n").getBytes(enc));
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
            // asesor is printed as the label and asesorn as the bold value on the same line.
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
            // Two feeds here, where the key tickets use three, before the cut.
            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);
        } catch (Exception f) {
            f.printStackTrace();
        }

        return bos.toByteArray();
    }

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

            // Same rule as the service ticket: when there is a logo, only one separator is printed
            // between the logo and the client details.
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

            // A null items list throws here and truncates the job before the totals and the cut.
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
                bos.write(("IVA: $" + h.iva + "\n").getBytes(enc));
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
            // With no payments, the placeholder is printed and the lpagado image is skipped too,
            // because the image is only written in the else branch.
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

                    bos.write(("Total:$" + item2.total + "\n").getBytes(enc));
                    bos.write(("-Abono:$" + item2.abono + "\n").getBytes(enc));

                    bos.write("-----------------------\n".getBytes(enc));
                    bos.write(("Saldo:$" + item2.saldo + "\n\n").getBytes(enc));

                    // Propina is printed only when it is non-null. It comes after the blank line
                    // that follows the saldo.
                    if (item2.propina != null) {
                        bos.write(("Propina:$" + item2.propina + "\n").getBytes(enc));
                    }
                }
                if (h.lpagado != null) {
                    // A newline is the single byte 0x0A in UTF-8 as well as in CP1252.
                    bos.write("\n".getBytes("UTF-8"));
                    bos.write(ALIGN_CENTER);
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

}
