package mx.rendadex.techelkm;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Builds raw ESC/POS byte streams for three ticket layouts. Each one starts with INIT and the
 * CP1252 code table and ends with a cut.
 */
public class EscPosHelper {

    // Comandos base
    private static final byte[] INIT = {0x1B, 0x40};

    /**
     * ESC a sets justification and only takes effect at the start of a line. That is why each
     * block sets it right after a newline, before writing its text.
     */
    private static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};

    /**
     * ESC E toggles emphasized printing. Every BOLD_ON in this class is paired with a BOLD_OFF
     * before the next section.
     */
    private static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};

    private static final byte[] FONT_BIG = {0x1D, 0x21, 0x11};
    private static final byte[] FONT_NORMAL = {0x1B, 0x74, 0x10};

    /**
     * GS V with 0x41 feeds to the cutting position and cuts. The last byte adds no extra feed.
     */
    private static final byte[] CUT = {0x1D, 0x56, 0x41, 0x00};

    // Configurar codepage (CP1252 = latino occidental)
    private static final byte[] CHARSET_LATIN = {0x1B, 0x74, 0x10};

    /**
     * Amounts are ready-formatted strings printed as given. A descuentoc of exactly "0.00" is left
     * off the ticket.
     */
    public static class ItemTicket {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }
    public static class ItemTicketFinanzas3 {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String descuentoc;
        public String precio_final;
    }
    public static class ItemTicketFinanzas4 {
        public String fecha;
        public String hora;
        public String pago;
        public String total;
        public String abono;
        public String saldo;
        public String propina;
    }
    public static class Presupuesto {
        public Bitmap logo;
        public String folio;
        public String fecha;
        public String comercio;
        public String cliente;
        public String telefono;
        public String placa;
        public String nombreValet;
        public String descripcion;
        public List<ItemTicket> items;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
    }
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
    public static class Reporte {
        public Bitmap logo;
        public String fecha;
        public String comercio;
        public String nombreValet;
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

        // Finance ticket: header, customer data, concepts with totals, then the list of payments
        // and an optional advisor line. The result is never null, even after a failure.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // CP1252 must match the code table that CHARSET_LATIN selects. Accented text such as
            // "MÉTODOS" is encoded with it, so changing one without the other garbles those
            // letters.
            String enc = "CP1252";
            // 32 dots make one full line at the 32-column width that is also passed to wrapText
            // for full-width text.
            String linea1 = "................................\n";

            // ESC @ resets the printer's formatting first, so bold, size or alignment left over
            // from a previous job does not carry into this ticket.
            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(FONT_NORMAL);

            // ===== TIPO =====
            bos.write(ALIGN_RIGHT);
            bos.write(BOLD_ON);
            String text = wrapText("T6".toUpperCase(), 16);
            bos.write((text + "\n").getBytes(enc));
            bos.write(BOLD_OFF);

            // A null name skips the block. An empty string still prints an empty bold line.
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
                // Without a comercio block, the separator that block would end with is written
                // here, so the logo is still followed by a line.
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
                // Label and value share one line. Bold is switched on only for the value.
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
            // Unlike the fields above, placa is checked only for null, so an empty string still
            // prints the "Placa/ID:" label.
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
                // Only the exact string "0.00" hides the discount line. "0", "0.0" or an empty
                // string still print as a discount.
                if (item.descuentoc != null && !item.descuentoc.equals("0.00")) {
                    bos.write(("D:$" + item.descuentoc+"\n").getBytes(enc));
                }
                bos.write(("PF:$" + item.precio_final+"\n\n").getBytes(enc));
            }

            // ===== SUBTOTAL =====
            bos.write(ALIGN_RIGHT);

            bos.write(("SUBTOTAL: $" + ticket.subtotal1+"\n").getBytes(enc));

            // Same rule as per item: the discount and the second subtotal print unless descuento
            // is null or exactly "0.00". subtotal2 only appears together with the discount.
            if (ticket.descuento != null && !ticket.descuento.equals("0.00")) {

                bos.write(("DESCUENTO: $" + ticket.descuento+"\n").getBytes(enc));

                bos.write(("SUBTOTAL: $" + ticket.subtotal2+"\n").getBytes(enc));
            }

            if (ticket.iva != null) {
                bos.write(("IVA: $" + ticket.iva+"\n").getBytes(enc));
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
            // items2 may be null or empty. Both cases print the fixed "no payments" line instead
            // of the list and also skip the paid image.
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

                    // Lays out the total, minus this payment, a rule, then the saldo. The amounts
                    // are printed as given, not computed here.
                    bos.write(("Total:$" + item.total+"\n").getBytes(enc));
                    bos.write(("-Abono:$" + item.abono+"\n").getBytes(enc));
                    bos.write(("-----------------------\n").getBytes(enc));
                    bos.write(("Saldo:$" + item.saldo+"\n\n").getBytes(enc));
                    // Propina comes after the blank line that closes the payment, and only when it
                    // is non-null.
                    if(item.propina!=null){
                        bos.write(("Propina:$" + item.propina+"\n").getBytes(enc));
                    }
                }
                // ===== IMAGEN DE PAGO COMPLETO =====
                if (ticket.lpagado != null) {
                    bos.write("\n".getBytes("UTF-8"));

                    bos.write(ALIGN_CENTER);

                    bos.write(printImagePro(ticket.lpagado));

                    bos.write("\n".getBytes("UTF-8"));
                }
            }
            // asesor is printed as the label and asesorn as the value. The block appears only when
            // asesor is non-null.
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
            // Two blank lines follow the footer before the cut.
            bos.write(new byte[]{0x0A, 0x0A});

            bos.write(CUT);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return bos.toByteArray();
    }
    //Diseño para el reporte
    public byte[] TReporteCorto(Reporte report) {

        // Sales report ticket made of label/value rows. Every field is printed, null ones
        // included.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            String enc = "CP1252";
            String linea1 = "................................\n";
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
            // Java concatenation turns a null field into "null", so a missing amount reaches
            // filaTicket58 as "$null".
            bos.write((filaTicket58("SERVICIOS",report.servicios)+"\n").getBytes(enc));
            bos.write((filaTicket58("TOTAL COBRADO","$" + report.total_cobrado)+"\n").getBytes(enc));
            bos.write((filaTicket58("TOTAL PENDIENTE","$" + report.pendiente)+"\n").getBytes(enc));
            bos.write((filaTicket58("TOTAL GENERAL","$" + report.total_pedidos)+"\n").getBytes(enc));

            // ===== MÉTODOS DE PAGO =====
            bos.write(ALIGN_CENTER);
            bos.write(linea2.getBytes(enc));
            bos.write(BOLD_ON);
            bos.write(("MÉTODOS DE PAGO\n").getBytes(enc));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(enc));

            bos.write((filaTicket58("EFECTIVO","$" + report.efectivo)+"\n").getBytes(enc));
            bos.write((filaTicket58("TRANSFERENCIA","$" + report.transferencia)+"\n").getBytes(enc));
            bos.write((filaTicket58("TARJERTA DE CRÉDITO","$" + report.t_credito)+"\n").getBytes(enc));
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

    public byte[] TPresupuesto(Presupuesto dt) {

        // Quote ticket with the same concepts and totals as the finance ticket. The valet name,
        // folio and plate are printed large, and there is no payments section.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {

            String enc = "CP1252";

            String linea1 = "................................\n";

            // INICIALIZAR IMPRESORA
            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(ALIGN_CENTER);


            // ===== NOM VALET =====
            if(dt.nombreValet!=null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                // GS ! 0x11 sets double width and double height, so a 32-column line holds 16
                // characters, which is why this text is wrapped at 16.
                bos.write(FONT_BIG);
                String nombreValet = wrapText(dt.nombreValet.toUpperCase(), 16);
                bos.write((nombreValet + "\n").getBytes(enc));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }

            // ===== FOLIO =====
            if(dt.folio!=null) {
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
                bos.write("\n".getBytes("UTF-8"));
                if(dt.comercio == null || dt.comercio.isEmpty()){
                    bos.write(linea1.getBytes(enc));
                }
            }


            // ===== COMERCIO =====
            if (dt.comercio != null && !dt.comercio.isEmpty()) {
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
                bos.write(("IVA: $" + dt.iva+"\n").getBytes(enc));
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
}
