package mx.rendadex.techelkm;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Builds ESC/POS byte streams for two receipt layouts. Instances hold no fields, so one helper can
 * build any number of tickets.
 */
public class EscPosHelper {



    // Comandos básicos ESC/POS
    private static final byte[] INIT = {0x1B, 0x40}; // Inicializar impresora
    private static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0x00}; // Alinear izquierda
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01}; // Alinear centro
    private static final byte[] ALIGN_RIGHT = {0x1B, 0x61, 0x02}; // Alinear derecha
    private static final byte[] BOLD_ON = {0x1B, 0x45, 0x01}; // Activar negrita
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0x00}; // Desactivar negrita
    private static final byte[] FONT_NORMAL = {0x1B, 0x74, 0x10}; // WPC1252
    /**
     * GS V 0x41 feeds paper by the amount in the last byte, zero here, and then cuts.
     */
    private static final byte[] CUT = {0x1D, 0x56, 0x41, 0x00}; // Cortar papel
    private static final byte[] CHARSET_LATIN = {0x1B, 0x74, 0x10}; // Latin (Windows-1252) acentos

    /**
     * Plain data holder for TClienteCompletoLlaveCorto2. Any field may be left null; a null field,
     * and for most strings an empty one, drops its section. Money fields are preformatted text
     * printed as given after "$".
     */
    public static class ClienteCompletoLlave2 {
        public boolean[] accesorios;
        public List<ItemTicketOrdenLlave2> items;
        public String folio, nombreValet, fecha, comercio, descripcion, cliente, terminos, placa, telefono
                , costo, nivelGas, kilometraje, objetos;
        public Bitmap qr, golpes, logo;
        public String asesor, asesorn;
        public String subtotal1, descuento, subtotal2, iva, total
                , fecha_estimada;
    }

    /**
     * One concept line. All values are preformatted text printed as given.
     */
    public static class ItemTicketOrdenLlave2 {
        public String concepto, precio_unitario, descuentoc, precio_final, cantidad;
    }

    /**
     * Builds the whole byte stream for one ticket in a fixed order: header, logo, commerce name,
     * QR, customer data, objects, damage image, accessories, concepts with totals, estimated date,
     * advisor, terms and footer, ending with a paper cut. Nothing is sent to a printer here.
     */
    public byte[] TClienteCompletoLlaveCorto2(ClienteCompletoLlave2 ClienteCompleto) {
        String encoding = "CP1252";
        String lineitacomercio = "................................\n";
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            // ESC @ resets bold, alignment and code table left over from earlier jobs, so it must
            // come before any other command. Every later style stays in effect until changed,
            // which is why each section sets its own alignment.
            outputStream.write(INIT);

            // ESC t 0x10 selects the printer's Windows-1252 code table. It must match the CP1252
            // encoding used in every getBytes call, or accented text such as "Daños" prints as
            // other glyphs. FONT_NORMAL on the next line sends these same three bytes again.
            outputStream.write(CHARSET_LATIN);
            outputStream.write(FONT_NORMAL);
            outputStream.write(ALIGN_RIGHT);
            // Every BOLD_ON is paired with a BOLD_OFF in the same block. Dropping one leaves the
            // rest of the ticket bold.
            outputStream.write(BOLD_ON);
            String textonombreT = wrapText("T3-".toUpperCase(), 16);
            outputStream.write((textonombreT + "\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);

            if (ClienteCompleto.nombreValet != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                String textonombreValet = wrapText((ClienteCompleto.nombreValet).toUpperCase(), 16);
                outputStream.write((textonombreValet + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (ClienteCompleto.folio != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                String textofolio = wrapText(ClienteCompleto.folio, 16);
                outputStream.write(("FOLIO: " + textofolio + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            if (ClienteCompleto.fecha != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write((ClienteCompleto.fecha + "\n").getBytes(encoding));
            }
            outputStream.write(lineitacomercio.getBytes(encoding));

            if (ClienteCompleto.logo != null) {
                outputStream.write(ALIGN_CENTER);

                outputStream.write(printImagePro2(ClienteCompleto.logo, 280));
                // The comercio block ends with its own dotted rule. So the rule after the logo is
                // written only when that block will be skipped, which keeps a single separator.
                if (ClienteCompleto.comercio == null || ClienteCompleto.comercio.isEmpty()) {
                    outputStream.write(lineitacomercio.getBytes(encoding));
                }
            }

            // The commerce name is uppercased and bold, and it is skipped entirely when empty.
            if (ClienteCompleto.comercio != null && !ClienteCompleto.comercio.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(BOLD_ON);
                String textoacomercio = wrapText((ClienteCompleto.comercio).toUpperCase(), 32);
                outputStream.write((textoacomercio + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
            }


            if (ClienteCompleto.qr != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(printImagePro2(ClienteCompleto.qr, 180));
            }

            if (ClienteCompleto.cliente != null && !ClienteCompleto.cliente.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                // The label is written without a newline so the bold value follows it on the same
                // line.
                outputStream.write(("Cliente:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textocliente = wrapText(ClienteCompleto.cliente, 32);
                outputStream.write((textocliente + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            if (ClienteCompleto.telefono != null && !ClienteCompleto.telefono.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Telefono:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write((ClienteCompleto.telefono + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            // placa is checked only for null, so an empty string still prints the "Placa/ID:"
            // label.
            if (ClienteCompleto.placa != null) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Placa/ID:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write((ClienteCompleto.placa + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (ClienteCompleto.descripcion != null && !ClienteCompleto.descripcion.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Descripcion:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textodescripcion = wrapText((ClienteCompleto.descripcion), 32);
                outputStream.write((textodescripcion + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (ClienteCompleto.costo != null && !ClienteCompleto.costo.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Costo:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("$ " + ClienteCompleto.costo + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            if (ClienteCompleto.objetos != null && !ClienteCompleto.objetos.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Objetos Reportados\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textoobjetos = wrapText((ClienteCompleto.objetos), 32);
                outputStream.write((textoobjetos + "\n").getBytes(encoding));
            }

            if (ClienteCompleto.golpes != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Daños Registrados\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                // The damage image is requested at width 384, the logo at 280 and the QR at 180.
                // Each is centered by the ALIGN_CENTER written just before it.
                outputStream.write(printImagePro2(ClienteCompleto.golpes, 384));
            }


            if (ClienteCompleto.accesorios != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Accesorios\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));


                // Array de nombres de accesorios en el mismo orden que los valores
                String[] nombresAccesorios = {
                        "Birlo Seguridad",
                        "Gato",
                        "Maneral Gato",
                        "Llave Ruedas",
                        "Estuche Herr.",
                        "Triangulo Seg.",
                        "Llanta Refacc.",
                        "Extinguidor"
                };

                outputStream.write(ALIGN_LEFT);

                // nivelGas and kilometraje are not null-checked. Java string concatenation prints
                // a null field as the word "null".
                outputStream.write(("-Nivel Gasolina: " + ClienteCompleto.nivelGas + "\n").getBytes(encoding));

                // Generar el ticket con los accesorios
                for (int i = 0; i < nombresAccesorios.length && i < ClienteCompleto.accesorios.length; i++) {
                    String estado = ClienteCompleto.accesorios[i] ? "Si" : "No";

                    outputStream.write(("-" + nombresAccesorios[i] + ": " + estado + "\n").getBytes(encoding));
                }

                outputStream.write(("-Kilometraje: " + ClienteCompleto.kilometraje + " KM\n").getBytes(encoding));
                outputStream.write(ALIGN_CENTER);

            }


            outputStream.write(ALIGN_CENTER);
            outputStream.write(lineitacomercio.getBytes(encoding));
            outputStream.write(BOLD_ON);
            outputStream.write(("Conceptos\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);

            outputStream.write(lineitacomercio.getBytes(encoding));

            // Subtotal, discount, IVA and total print only when there is at least one item. With a
            // null or empty list none of the totals appear, even if they are set.
            if (ClienteCompleto.items != null && !ClienteCompleto.items.isEmpty()) {
                for (ItemTicketOrdenLlave2 ITOC : ClienteCompleto.items) {
                    outputStream.write(ALIGN_LEFT);
                    String textoconcepto = wrapText((ITOC.concepto), 32);
                    outputStream.write((textoconcepto + "\n").getBytes(encoding));


                    outputStream.write(ALIGN_RIGHT);
                    outputStream.write(("C:" + ITOC.cantidad + "\n").getBytes(encoding));
                    outputStream.write(("PU:$" + ITOC.precio_unitario + "\n").getBytes(encoding));
                    // Only the exact text "0.00" hides the discount line. Values such as "0",
                    // "0.0" or an empty string still print a "D:$" line.
                    if (ITOC.descuentoc != null && !ITOC.descuentoc.equals("0.00")) {
                        outputStream.write(("D:$" + ITOC.descuentoc + "\n").getBytes(encoding));
                    }

                    // The second newline leaves a blank line between consecutive items.
                    outputStream.write(("PF:$" + ITOC.precio_final + "\n\n").getBytes(encoding));
                }

                outputStream.write(ALIGN_RIGHT);
                outputStream.write(("SUBTOTAL: $" + ClienteCompleto.subtotal1 + "\n").getBytes(encoding));

                // This uses the same exact-text rule as the item discount. Any value other than
                // null or "0.00" prints both the discount and the second subtotal.
                if (ClienteCompleto.descuento != null && !ClienteCompleto.descuento.equals("0.00")) {
                    outputStream.write(("DESCUENTO: $" + ClienteCompleto.descuento + "\n").getBytes(encoding));
                    outputStream.write(("SUBTOTAL: $" + ClienteCompleto.subtotal2 + "\n").getBytes(encoding));
                }


                if (ClienteCompleto.iva != null) {
                    outputStream.write(("IVA: $" + ClienteCompleto.iva + "\n").getBytes(encoding));
                }
                outputStream.write(BOLD_ON);
                outputStream.write(("TOTAL: $" + ClienteCompleto.total + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);

            } else {
                outputStream.write(ALIGN_CENTER);
                // Printed only when the item list is null or empty, in place of every total line.
                outputStream.write("SIN CONCEPTOS REGISTRADOS \n\n".getBytes());
            }

            if (ClienteCompleto.fecha_estimada != null && !ClienteCompleto.fecha_estimada.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("FECHA ESTIMADA " + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textofe = wrapText((ClienteCompleto.fecha_estimada), 32);
                outputStream.write((textofe + "\n").getBytes(encoding));
            }

            // The block depends on asesor alone. asesor is printed as the label and asesorn as the
            // bold value after it.
            if (ClienteCompleto.asesor != null) {
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                outputStream.write((ClienteCompleto.asesor + ":").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textoasesorn = wrapText((ClienteCompleto.asesorn), 32);
                outputStream.write((textoasesorn + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);

            }

            if (ClienteCompleto.terminos != null && !ClienteCompleto.terminos.isEmpty()) {
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                outputStream.write(("Terminos y Condiciones\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textoterminos = wrapText((ClienteCompleto.terminos), 32);
                outputStream.write((textoterminos + "\n\n").getBytes(encoding));
                outputStream.write(ALIGN_CENTER);
            }
            outputStream.write(lineitacomercio.getBytes(encoding));

            outputStream.write(ALIGN_CENTER);
            outputStream.write(BOLD_ON);
            outputStream.write(("www.valet-tickets.example\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);
            outputStream.write(lineitacomercio.getBytes(encoding));

            // Three line feeds move the last printed line forward before the cut, since the cut
            // itself is given no feed.
            outputStream.write(new byte[]{0x0A, 0x0A, 0x0A});
            outputStream.write(CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    /**
     * Same data as ClienteCompletoLlave2 without the advisor fields; read by
     * TClienteCompletoCorto.
     */
    public static class ClienteCompleto {
        public String nombreValet, fecha, telefono, comercio, descripcion, cliente, terminos, placa
                , costo, nivelGas, kilometraje, objetos, folio, fecha_estimada;
        public Bitmap qr, golpes, logo;
        public boolean[] accesorios;
        public List<ItemTicketOrdenCompleto> items;
        public String subtotal1, descuento, subtotal2, iva, total;
    }

    public static class ItemTicketOrdenCompleto {
        public String concepto, precio_unitario, descuentoc, precio_final, cantidad;
    }

    // Metodo para generar el ticket completo
    public byte[] TClienteCompletoCorto(ClienteCompleto datosCliente) {
        // This layout differs from TClienteCompletoLlaveCorto2 in four ways: the header text, a
        // centered two-line cost block, a dotted rule always written after the cost, and no
        // advisor section.
        String encoding = "CP1252";
        String lineitacomercio = "................................\n";
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {

            outputStream.write(INIT);
            outputStream.write(CHARSET_LATIN);
            outputStream.write(FONT_NORMAL);

            outputStream.write(ALIGN_RIGHT);
            outputStream.write(BOLD_ON);
            String textonombreT = wrapText("T2".toUpperCase(), 16);
            outputStream.write((textonombreT + "\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);
            if (datosCliente.nombreValet != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                String textonombreValet = wrapText((datosCliente.nombreValet).toUpperCase(), 16);
                outputStream.write((textonombreValet + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);

            }

            if (datosCliente.folio != null) {
                outputStream.write(ALIGN_CENTER);

                outputStream.write(BOLD_ON);

                String textofolio = wrapText(datosCliente.folio, 16);

                outputStream.write(("FOLIO: " + textofolio + "\n").getBytes(encoding));

                outputStream.write(BOLD_OFF);

            }

            if (datosCliente.fecha != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write((datosCliente.fecha + "\n").getBytes(encoding));
            }
            outputStream.write(lineitacomercio.getBytes(encoding));

            if (datosCliente.logo != null) {
                outputStream.write(ALIGN_CENTER);

                outputStream.write(printImagePro2(datosCliente.logo, 280));
                if (datosCliente.comercio == null || datosCliente.comercio.isEmpty()) {
                    outputStream.write(lineitacomercio.getBytes(encoding));
                }
            }

            if (datosCliente.comercio != null && !datosCliente.comercio.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(BOLD_ON);
                String textoacomercio = wrapText((datosCliente.comercio).toUpperCase(), 32);
                outputStream.write((textoacomercio + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);


                outputStream.write(lineitacomercio.getBytes(encoding));
            }


            if (datosCliente.qr != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(printImagePro2(datosCliente.qr, 180));
            }

            if (datosCliente.cliente != null && !datosCliente.cliente.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Cliente:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textocliente = wrapText(datosCliente.cliente, 32);
                outputStream.write((textocliente + "\n").getBytes(encoding));

                outputStream.write(BOLD_OFF);
            }

            if (datosCliente.telefono != null && !datosCliente.telefono.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Telefono:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write((datosCliente.telefono + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }

            if (datosCliente.placa != null) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Placa/ID:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write((datosCliente.placa + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (datosCliente.descripcion != null && !datosCliente.descripcion.isEmpty()) {
                outputStream.write(ALIGN_LEFT);
                outputStream.write(("Descripcion:").getBytes(encoding));
                outputStream.write(BOLD_ON);
                String textodescripcion = wrapText((datosCliente.descripcion), 32);
                outputStream.write((textodescripcion + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }


            if (datosCliente.costo != null && !datosCliente.costo.isEmpty()) {

                outputStream.write(ALIGN_CENTER);
                outputStream.write(("Costo:" + "\n"
                ).getBytes(encoding));

                outputStream.write(BOLD_ON);

                outputStream.write(("$ " + datosCliente.costo + "\n"
                ).getBytes(encoding));
                outputStream.write(BOLD_OFF);
            }
            // This rule is written whether or not the cost printed, so it always closes the
            // customer data. For that reason the objects block below opens without a rule of its
            // own.
            outputStream.write(lineitacomercio.getBytes(encoding));

            if (datosCliente.objetos != null && !datosCliente.objetos.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(BOLD_ON);
                outputStream.write(("Objetos Reportados\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textoobjetos = wrapText((datosCliente.objetos), 32);
                outputStream.write((textoobjetos + "\n").getBytes(encoding));
            }

            if (datosCliente.golpes != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Daños Registrados\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_CENTER);
                outputStream.write(printImagePro2(datosCliente.golpes, 384  ));
            }


            if (datosCliente.accesorios != null) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Accesorios\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);


                // Array de nombres de accesorios en el mismo orden que los valores
                String[] nombresAccesorios =
                        {
                                "Birlo Seguridad",
                                "Gato",
                                "Maneral Gato",
                                "Llave Ruedas",
                                "Estuche Herr.",
                                "Triangulo Seg.",
                                "Llanta Refacc.",
                                "Extinguidor"
                        };

                outputStream.write(("-Nivel Gasolina: " + datosCliente.nivelGas + "\n").getBytes(encoding));

                // Generar el ticket con los accesorios
                for (int i = 0; i < nombresAccesorios.length && i < datosCliente.accesorios.length; i++) {
                    String estado = datosCliente.accesorios[i] ? "Si" : "No";

                    outputStream.write(("-" + nombresAccesorios[i] + ": " + estado + "\n").getBytes(encoding));
                }

                outputStream.write(("-Kilometraje: " + datosCliente.kilometraje + " KM\n").getBytes(encoding));
            }


            outputStream.write(ALIGN_CENTER);
            outputStream.write(lineitacomercio.getBytes(encoding));
            outputStream.write(BOLD_ON);
            outputStream.write(("Conceptos\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);
            outputStream.write(lineitacomercio.getBytes(encoding));


            if (datosCliente.items != null && !datosCliente.items.isEmpty()) {
                for (ItemTicketOrdenCompleto TIC : datosCliente.items) {
                    outputStream.write(ALIGN_LEFT);


                    String textoconcepto = wrapText((TIC.concepto), 32);
                    outputStream.write((textoconcepto + "\n").getBytes(encoding));

                    outputStream.write(ALIGN_RIGHT);
                    outputStream.write(("C:" + TIC.cantidad +
                            "\n").getBytes(encoding));

                    outputStream.write(("PU:$" + TIC.precio_unitario + "\n").getBytes(encoding));


                    if(TIC.descuentoc !=null && !TIC.descuentoc.equals("0.00")) {
                        outputStream.write(("D:$" + TIC.descuentoc + "\n").getBytes(encoding));
                    }

                    outputStream.write(("PF:$" + (TIC.precio_final) + "\n" +
                            "\n").getBytes(encoding));


                }

                outputStream.write(ALIGN_RIGHT);
                outputStream.write(("SUBTOTAL: $" + datosCliente.subtotal1 + "\n").getBytes(encoding));
                if(datosCliente.descuento !=null && !datosCliente.descuento.equals("0.00")) {
                    outputStream.write(("DESCUENTO: $" + datosCliente.descuento + "\n" ).getBytes(encoding));
                    outputStream.write(("SUBTOTAL: $" + datosCliente.subtotal2 + "\n").getBytes(encoding));}


                if(datosCliente.iva !=null) {
                    outputStream.write(("IVA: $" + datosCliente.iva + "\n").getBytes(encoding));
                }
                outputStream.write(BOLD_ON);
                outputStream.write(("TOTAL: $" + datosCliente.total + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);

            } else {
                outputStream.write(ALIGN_CENTER);
                outputStream.write("SIN CONCEPTOS REGISTRADOS \n".getBytes());
            }


            if (datosCliente.fecha_estimada != null && !datosCliente.fecha_estimada.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("FECHA ESTIMADA " + "\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textofe = wrapText((datosCliente.fecha_estimada), 32);
                outputStream.write((textofe + "\n").getBytes(encoding));
            }

            if (datosCliente.terminos != null && !datosCliente.terminos.isEmpty()) {
                outputStream.write(ALIGN_CENTER);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(BOLD_ON);
                outputStream.write(("Terminos y Condiciones\n").getBytes(encoding));
                outputStream.write(BOLD_OFF);
                outputStream.write(lineitacomercio.getBytes(encoding));
                outputStream.write(ALIGN_LEFT);
                String textoterminos = wrapText((datosCliente.terminos), 32);
                outputStream.write((textoterminos + "\n").getBytes(encoding));
            }
            outputStream.write(lineitacomercio.getBytes(encoding));
            outputStream.write(ALIGN_CENTER);

            outputStream.write(BOLD_ON);
            outputStream.write(("www.valet-tickets.example" + "\n").getBytes(encoding));
            outputStream.write(BOLD_OFF);
            outputStream.write(lineitacomercio.getBytes(encoding));

            outputStream.write(new byte[]{0x0A, 0x0A, 0x0A});
            outputStream.write(CUT);




        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputStream.toByteArray();
    }
}
