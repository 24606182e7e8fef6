package mx.rendadex.techelkm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class EscPosHelper {

    // Códigos ESC/POS
    private static final byte[] INIT = {0x1B, 0x40}; // Reset
    private static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    private static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02};
    private static final byte[] BOLD_ON = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00};
    /**
     * GS ! 0x11 sets double width and double height, so a line holds half as many characters. That
     * is why text printed under this mode is wrapped at 16 instead of 32.
     */
    private static final byte[] FONT_BIG = {0x1D, 0x21, 0x11}; // Doble altura y ancho
    private static final byte[] FONT_NORMAL = {0x1D, 0x21, 0x00};
    /**
     * GS V 65 0 feeds the paper to the cutting position and then cuts.
     */
    private static final byte[] CUT = {0x1D, 0x56, 0x41, 0x00};
    /**
     * ESC t 16 selects the WPC1252 code page. It must stay paired with the "CP1252" encoding used
     * in every getBytes call, or ñ and accented letters print as the wrong glyphs.
     */
    private static final byte[] CHARSET_LATIN = {0x1B, 0x74, 0x10};

    /**
     * Data for TClienteCompletoLlave and TClienteCompletoLlaveCorto. Amounts are preformatted
     * strings printed as they are after "$". descuento is compared as text against "0.00".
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
        /**
         * Flags follow the order of the accessory names in the ticket methods: index 0 is "Birlo
         * Seguridad" and index 7 is "Extinguidor".
         */
        public boolean[] accesorios;
        public String nivelGas;
        public String kilometraje;
        /**
         * Null or empty prints the "SIN CONCEPTOS REGISTRADOS" notice instead of item lines and
         * totals.
         */
        public List<ItemTicketOrdenLlave> items;
        public String subtotal1;
        public String descuento;
        public String subtotal2;
        public String iva;
        public String total;
    }

    /**
     * One concept line of the ticket. A descuentoc that is null or exactly "0.00" hides its
     * discount line.
     */
    public static class ItemTicketOrdenLlave {
        public String concepto;
        public String cantidad;
        public String precio_unitario;
        public String precio_final;
        public String descuentoc;
    }

    /**
     * Data for TFinanzas2Corto. The asesor line prints only when asesor is non-null.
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
     * Builds the full-size ticket as one ESC/POS byte array. Sections whose field is null are
     * skipped, and most string sections are also skipped when empty. Any exception stops writing
     * and returns the bytes produced so far, without the final cut. A null ticket therefore yields
     * only the reset and code page commands.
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
                // 16 because FONT_BIG halves the usable columns.
                String textonombreValet = wrapText(ticket.nombreValet.toUpperCase(), 16);
                baos.write((textonombreValet + "\n").getBytes(encoding));
                baos.write(FONT_NORMAL);
                baos.write(BOLD_OFF);
            }

            //SECCION FOLIO
            if(ticket.folio != null){
                baos.write(BOLD_ON);
                baos.write(FONT_BIG);
                String textofolio = wrapText(ticket.folio, 16);
                baos.write(("FOLIO: " + textofolio + "\n" ).getBytes(encoding));
                baos.write(FONT_NORMAL);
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
                // A bare ASCII newline, so the charset makes no difference here.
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
                // 32 is the width used for normal-size text.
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
                baos.write(FONT_NORMAL);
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
                baos.write(FONT_NORMAL);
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
                // Restores center for the sections that follow and rely on inherited alignment.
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
                // Names are matched to accesorios by index. The loop stops at the shorter of the
                // two arrays, so extra flags are ignored and a short array lists fewer names.
                String[] nombres = {"Birlo Seguridad", "Gato", "Maneral Gato", "Llave Ruedas", "Estuche Herr.", "Triangulo Seg.", "Llanta Refacc.", "Extinguidor"};

                // Usamos StringBuilder para ir armando el texto de la impresión
                StringBuilder sb = new StringBuilder();
                // String concatenation prints "null" when nivelGas is null; kilometraje below
                // behaves the same way.
                sb.append("-Nivel Gasolina: " + ticket.nivelGas + "\n");
                for (int i = 0; i < nombres.length && i < ticket.accesorios.length; i++) {
                    sb.append("-").append(nombres[i]).append(": ").append(ticket.accesorios[i] ? "Si" : "No").append("\n");
                }
                sb.append("-Kilometraje: " + ticket.kilometraje + " KM\n\n");
                baos.write(sb.toString().getBytes(encoding));
                baos.write(ALIGN_CENTER);
            }

            //SECCION CONCEPTOS Y TOTAL COBRADO
            baos.write(linea1.getBytes(encoding));
            baos.write(BOLD_ON);
            baos.write("Conceptos\n".getBytes(encoding));
            baos.write(BOLD_OFF);
            baos.write(linea1.getBytes(encoding));

            // A null or empty items list prints the "SIN CONCEPTOS REGISTRADOS" notice and skips
            // every total line.
            if(ticket.items != null && !ticket.items.isEmpty()){
                for(ItemTicketOrdenLlave item : ticket.items){
                    baos.write(ALIGN_LEFT);
                    String textoconcepto = wrapText(item.concepto, 32);
                    baos.write((textoconcepto + "\n").getBytes(encoding));
                    baos.write(ALIGN_RIGHT);
                    baos.write(("C:" + item.cantidad + "\n").getBytes(encoding));
                    baos.write(("PU:$" + item.precio_unitario + "\n").getBytes(encoding));
                    // Only the exact text "0.00" hides the item discount. "0", "0.0" or an empty
                    // string still print a D: line.
                    if(item.descuentoc != null && !item.descuentoc.equals("0.00")){
                        baos.write(("D:$" + item.descuentoc + "\n").getBytes(encoding));
                    }
                    baos.write(("PF:$" + item.precio_final + "\n\n").getBytes(encoding));
                }

                baos.write(ALIGN_RIGHT);
                // subtotal1 and total print even when null, showing "$null". Only iva is left out
                // when null.
                baos.write(("SUBTOTAL: $" + ticket.subtotal1 + "\n").getBytes(encoding));
                // The second SUBTOTAL, the amount after discount, appears only together with the
                // DESCUENTO line.
                if(ticket.descuento != null && !ticket.descuento.equals("0.00")){
                    baos.write(("DESCUENTO: $" + ticket.descuento + "\n").getBytes(encoding));
                    baos.write(("SUBTOTAL: $" + ticket.subtotal2 + "\n").getBytes(encoding));
                }
                if(ticket.iva != null){
                    baos.write(("IVA: $" + ticket.iva + "\n").getBytes(encoding));
                }
                baos.write(BOLD_ON);
                baos.write(("TOTAL: $" + ticket.total + "\n").getBytes(encoding));
                baos.write(BOLD_OFF);
            }else {
                baos.write(ALIGN_CENTER);
                // The text is plain ASCII, so the platform default charset yields the same bytes
                // as CP1252.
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
            // After a failure the bytes already written are still returned and no CUT is appended.
            e.printStackTrace();
        }
        return baos.toByteArray();
    }

    /**
     * Compact variant of TClienteCompletoLlave. Text stays normal size throughout, and labels and
     * values share a line. Images go through printImagePro2 with a separate numeric argument for
     * each image. The skip rules and the exception handling are the same as in the full ticket.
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
            baos.write(FONT_NORMAL);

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
                baos.write(printImagePro2(ticket.qr, 180));
            }

            //CLIENTE
            if (ticket.cliente != null && !ticket.cliente.isEmpty()){
                baos.write(ALIGN_LEFT);
                // No newline after the label, so the bold value prints on the same line.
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
                // Alignment is left on left here; the following sections set their own before
                // printing.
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

                // Right alignment stays on after the totals. The separator that follows fills the
                // whole line, so it looks the same under any alignment.
                baos.write(ALIGN_RIGHT);
                baos.write(("SUBTOTAL: $" + ticket.subtotal1 + "\n").getBytes(encoding));
                if(ticket.descuento != null && !ticket.descuento.equals("0.00")){
                    baos.write(("DESCUENTO: $" + ticket.descuento + "\n").getBytes(encoding));
                    baos.write(("SUBTOTAL: $" + ticket.subtotal2 + "\n").getBytes(encoding));
                }
                if(ticket.iva != null){
                    baos.write(("IVA: $" + ticket.iva + "\n").getBytes(encoding));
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
     * Builds the payment ticket for Finanzas2. It has the same header as the compact ticket, an
     * optional lpagado image and an asesor line, and it ends with two feeds instead of three
     * before the cut. Exceptions are handled as in TClienteCompletoLlave.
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
            baos.write(FONT_NORMAL);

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
                // No alignment is set, so folio keeps the centering from the nombreValet block.
                // When nombreValet is null it keeps the left alignment restored by INIT.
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
                baos.write(printImagePro(ticket.lpagado));
            }

            //ASESOR
            if(ticket.asesor != null){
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

}
