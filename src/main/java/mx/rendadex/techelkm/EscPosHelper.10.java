package mx.rendadex.techelkm;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Builds ESC/POS byte arrays for a 32-column ticket printer. The builders only return bytes;
 * nothing here sends them to a printer.
 */
public class EscPosHelper {

    /**
     * ESC @ resets the printer's settings. Every ticket starts with it so modes left over from an
     * earlier job (bold, size, alignment) do not carry over.
     */
    private static final byte[] INIT         = {0x1B, 0x40};
    private static final byte[] ALIGN_LEFT   = {0x1B, 0x61, 0x00};
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 0x01};
    private static final byte[] BOLD_ON      = {0x1B, 0x45, 0x01};
    private static final byte[] BOLD_OFF     = {0x1B, 0x45, 0x00};
    /**
     * Width is set to double, so a 32-column line holds only 16 characters. That is why text
     * printed in this mode is wrapped at 16.
     */
    private static final byte[] FONT_BIG     = {0x1D, 0x21, 0x11}; // doble alto+ancho
    /**
     * These are the same bytes as CHARSET_LATIN (ESC t 0x10). Changing one of the two constants
     * does not change the other.
     */
    private static final byte[] FONT_NORMAL  = {0x1B, 0x74, 0x10}; // CP1252 Latin
    /**
     * GS V with 0x41 and n = 0: feed to the cutting position, then cut.
     */
    private static final byte[] CUT          = {0x1D, 0x56, 0x41, 0x00};
    private static final byte[] CHARSET_LATIN= {0x1B, 0x74, 0x10};
    /**
     * Builds the payment ticket. nombreValet, folio, fecha, placa and lpagado each print only when
     * non-null; the dotted rules, web line, feeds and cut always print. If any step throws, the
     * bytes written so far are still returned, so the caller gets a truncated ticket rather than
     * an exception.
     */
    public byte[] TFinanzas2(Finanzas2 finanzas) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // 32 dots wide, one full line in normal font.
        String linea1 = "................................\n";
        // ByteArrayOutputStream.write(byte[]) declares IOException, and getBytes(String) declares
        // UnsupportedEncodingException, so every write sits inside this try.
        try {
            // Text must be encoded in the same code page that CHARSET_LATIN selects on the
            // printer. Otherwise accented letters print as other glyphs. Characters outside CP1252
            // are encoded by getBytes as '?'.
            String CODEPAGE = "CP1252";

            bos.write(INIT);
            // Must come after INIT, because ESC @ also resets the selected code page table.
            bos.write(CHARSET_LATIN);

            bos.write(ALIGN_CENTER);
            if (finanzas.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                // Width 16 because FONT_BIG doubles character width (32 / 2).
                String textonombreValet = wrapText(finanzas.nombreValet.toUpperCase(), 16);
                bos.write((textonombreValet + "\n").getBytes(CODEPAGE));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            if (finanzas.folio != null) {
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textofolio = wrapText(finanzas.folio, 16);
                bos.write(("FOLIO: " + textofolio + "\n").getBytes(CODEPAGE));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            if (finanzas.fecha != null) {
                bos.write((finanzas.fecha + "\n").getBytes(CODEPAGE));
            }
            bos.write(linea1.getBytes(CODEPAGE));

            if (finanzas.placa != null) {
                bos.write("Placa/ID:\n".getBytes(CODEPAGE));
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                bos.write(finanzas.placa.getBytes(CODEPAGE));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            if (finanzas.lpagado != null) {
                // Newlines are the same single byte in UTF-8 and CP1252, so mixing encodings here
                // does not change the output.
                bos.write("\n\n".getBytes("UTF-8"));
                bos.write(ALIGN_CENTER);
                bos.write(EscPosHelper.printImagePro(finanzas.lpagado));
                bos.write("\n".getBytes("UTF-8"));
            }
            bos.write(linea1.getBytes(CODEPAGE));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.taller.example\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(CODEPAGE));
            // Two line feeds before CUT so the last printed line clears the head before the paper
            // is cut.
            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Builds the summary report ticket. nombreValet, fecha, logo and comercio are optional; the
     * three sections with their rows always print. Failure handling matches TFinanzas2: whatever
     * was written before the exception is returned.
     */
    public byte[] TReporte(Reporte reporte) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        String linea1 = "................................\n";
        // Double rule, used only around section headers; the dotted rule separates the header and
        // footer.
        String linea2 = "================================\n";

        try {
            String CODEPAGE = "CP1252";

            bos.write(INIT);
            bos.write(CHARSET_LATIN);
            bos.write(ALIGN_CENTER);
            if (reporte.nombreValet != null) {
                bos.write(ALIGN_CENTER);
                bos.write(BOLD_ON);
                bos.write(FONT_BIG);
                String textonombreValet = wrapText(reporte.nombreValet.toUpperCase(), 16);
                bos.write((textonombreValet + "\n").getBytes(CODEPAGE));
                bos.write(FONT_NORMAL);
                bos.write(BOLD_OFF);
            }
            if (reporte.fecha != null) {
                bos.write((reporte.fecha + "\n").getBytes(CODEPAGE));
            }
            bos.write(linea1.getBytes(CODEPAGE));
            if (reporte.logo != null) {
                bos.write(ALIGN_CENTER);
                bos.write(EscPosHelper.printImagePro(reporte.logo));
                bos.write("\n".getBytes("UTF-8"));
                // With a logo but no comercio, a dotted rule closes the logo block. When comercio
                // is present, the comercio block follows the logo instead.
                if (reporte.comercio == null || reporte.comercio.isEmpty()) {
                    bos.write(linea1.getBytes(CODEPAGE));
                }
            }
            // A null comercio and an empty comercio are treated the same: no Comercio block.
            if (reporte.comercio != null && !reporte.comercio.isEmpty()) {
                bos.write("Comercio:\n".getBytes(CODEPAGE));
                bos.write(BOLD_ON);
                // Normal-width font, so the full 32 columns are available.
                String textoacomercio = wrapText(reporte.comercio.toUpperCase(), 32);
                bos.write((textoacomercio + "\n\n").getBytes(CODEPAGE));
                bos.write(BOLD_OFF);
            }

            bos.write(linea2.getBytes(CODEPAGE));
            bos.write(BOLD_ON);
            bos.write("RESUMEN OPERATIVO\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(CODEPAGE));
            // Alignment stays in effect until the next ESC a. The four rows below print left
            // aligned until ALIGN_CENTER is sent again.
            bos.write(ALIGN_LEFT);
            // servicios gets no "$" prefix, unlike the money rows that follow.
            bos.write((filaTicket58("SERVICIOS", reporte.servicios) + "\n\n").getBytes(CODEPAGE));
            // String concatenation turns a null amount into "$null". Nothing here substitutes a
            // default value.
            bos.write((filaTicket58("TOTAL COBRADO", "$" + reporte.total_cobrado) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("PENDIENTE", "$" + reporte.pendiente) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("TOTAL PEDIDOS", "$" + reporte.total_pedidos) + "\n\n").getBytes(CODEPAGE));
            bos.write(ALIGN_CENTER);

            bos.write(linea2.getBytes(CODEPAGE));
            bos.write(BOLD_ON);
            // É is in CP1252, so it prints correctly only while CODEPAGE and CHARSET_LATIN agree.
            bos.write("MÉTODOS DE PAGO\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(CODEPAGE));
            bos.write((filaTicket58("EFECTIVO", "$" + reporte.efectivo) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("TRANSFERENCIA","$" + reporte.transferencia) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("TARJERTA DE CRÉDITO","$" + reporte.t_credito) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("TARJETA DE DÉBITO","$" + reporte.t_debito) + "\n\n").getBytes(CODEPAGE));
            bos.write(ALIGN_CENTER);

            bos.write(linea2.getBytes(CODEPAGE));
            bos.write(BOLD_ON);
            bos.write("RESUMEN FINANCIERO\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea2.getBytes(CODEPAGE));
            bos.write((filaTicket58("ABONOS","$" + reporte.abonos) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("PAGO COMPLETO","$" + reporte.pago_completo) + "\n\n").getBytes(CODEPAGE));
            bos.write((filaTicket58("CANCELADO","$" + reporte.cancelado) + "\n\n").getBytes(CODEPAGE));

            bos.write(linea1.getBytes(CODEPAGE));
            bos.write(ALIGN_CENTER);
            bos.write(BOLD_ON);
            bos.write("www.taller.example\n".getBytes(CODEPAGE));
            bos.write(BOLD_OFF);
            bos.write(linea1.getBytes(CODEPAGE));
            bos.write(new byte[]{0x0A, 0x0A});
            bos.write(CUT);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    /**
     * Handler.post always queues the action on the main looper. Even when called from the main
     * thread, the action runs after the current message rather than immediately.
     */
    private void main(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public interface Callback {
        void onExito();
        void onError(String mensaje);
    }

    // ===================== DATA HOLDERS =====================

    public static class Imagen {
        public Bitmap logo;

    }


    /**
     * All amounts are preformatted strings. TReporte prints them exactly as given after a "$"
     * prefix; no number formatting or arithmetic happens here.
     */
    public static class Reporte {
        public String nombreValet;
        public String fecha;
        public String comercio;
        public Bitmap logo;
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

    public static class Cliente {
        public Bitmap logo;
        public Bitmap qr;
        public String nombreValet;
        public Bitmap golpes;
        public String cliente;
        public String telefono;
        public String comercio;
        public String placa;
        public String fecha;
        public String costo;
        public String folio;
        public String descripcion;
        public String kilometraje;
        public String nivelGas;
        public String objetos;
        public boolean[] accesorios;
        public String terminos;
    }

    public static class ItemTicketOrden {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }

    // ===================== VALET (Orden) =====================

    public static class Orden {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String folio;
        public String placa;
        public String fecha;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public List<ItemTicketOrden> items;
    }

    public static class Orden2 {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String folio;
        public String placa;
        public String fecha;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public List<ItemTicketOrden> items;
        public Bitmap qr;
    }

    public static class Proceso {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String folio;
        public String placa;
        public String fecha;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public List<ItemTicketProceso> items;
    }

    public static class Proceso2 {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String folio;
        public String placa;
        public String fecha;
        public String fecha_estimada;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public List<ItemTicketProceso> items;
        public Bitmap qr;
    }

    public static class ItemTicketProceso {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }

    public static class Terminado {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String folio;
        public String placa;
        public String fecha;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public List<ItemTicketTermiando> items;
    }
    public static class Terminado2 {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String folio;
        public String placa;
        public String fecha;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public List<ItemTicketTermiando> items;
        public Bitmap qr;
    }

    public static class ItemTicketTermiando {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }
    public static class Entregado {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String folio;
        public String placa;
        public String fecha;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public List<ItemTicketEntregado> items;
    }

    public static class Entregado2 {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String folio;
        public String placa;
        public String fecha;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public List<ItemTicketEntregado> items;
        public Bitmap qr;
    }

    public static class ItemTicketOrdenLlave {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }

    public static class ItemTicketOrdenLlave2 {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }

    public static class ItemTicketEntregado {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }

    public static class ClienteLLave {
        public String id;
    }

    public static class ClienteCompletoLlave {
        public Bitmap logo;
        public String nombreValet;
        public Bitmap qr;
        public Bitmap golpes;
        public String cliente;
        public String telefono;
        public String comercio;
        public String placa;
        public String fecha;
        public String costo;
        public String folio;
        public String descripcion;
        public String kilometraje;
        public String nivelGas;
        public String objetos;
        public boolean[] accesorios;
        public String terminos;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public List<EscPosHelper.ItemTicketOrdenLlave> items;
    }

    public static class ClienteCompleto {
        public Bitmap logo;
        public String nombreValet;
        public Bitmap qr;
        public Bitmap golpes;
        public String cliente;
        public String telefono;
        public String comercio;
        public String placa;
        public String fecha;
        public String fecha_estimada;
        public String costo;
        public String folio;
        public String descripcion;
        public String kilometraje;
        public String nivelGas;
        public String objetos;
        public boolean[] accesorios;
        public String terminos;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public List<EscPosHelper.ItemTicketOrdenCompleto> items;
    }

    public static class ClienteCompletoLlave2 {
        public Bitmap logo;
        public String nombreValet;
        public Bitmap qr;
        public Bitmap golpes;
        public String cliente;
        public String telefono;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String placa;
        public String fecha;
        public String fecha_estimada;
        public String costo;
        public String folio;
        public String descripcion;
        public String kilometraje;
        public String nivelGas;
        public String objetos;
        public boolean[] accesorios;
        public String terminos;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public List<ItemTicketOrdenLlave2> items;
    }

    public static class ItemTicketOrdenCompleto {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }

    public static class ClienteCompletoLlave3 {
        public String comercio;
        public String folio;
    }

    public static class Finanzas {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String placa;
        public String asesor;
        public String asesorn;
        public String folio;
        public String fecha;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public Bitmap lpagado;
        public List<ItemTicketFinanzas> items;
        public List<ItemTicketFinanzas2> items2;
    }

    /**
     * TFinanzas2 prints nombreValet, folio, fecha, placa and lpagado, each only when non-null.
     */
    public static class Finanzas2 {
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String folio;
        public String fecha;
        public String placa;
        public String descripcion;
        public Bitmap lpagado;
    }

    public static class Finanzas3 {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String asesor;
        public String asesorn;
        public String fecha;
        public String folio;
        public String placa;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public String descripcion;
        public Bitmap lpagado;
        public List<ItemTicketFinanzas3> items;
        public List<ItemTicketFinanzas4> items2;
    }

    public static class ItemTicketFinanzas {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }

    public static class ItemTicketFinanzas2 {
        public String fecha;
        public String hora;
        public String total;
        public String abono;
        public String propina;
        public String pago;
        public String saldo;
    }

    public static class ItemTicketFinanzas3 {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }

    public static class ItemTicketFinanzas4 {
        public String fecha;
        public String hora;
        public String total;
        public String abono;
        public String propina;
        public String pago;
        public String saldo;
    }

    public static class Presupuesto {
        public Bitmap logo;
        public String nombreValet;
        public String cliente;
        public String telefono;
        public String comercio;
        public String placa;
        public String fecha;
        public String folio;
        public String descripcion;
        public String subtotal1;
        public String iva;
        public String subtotal2;
        public String descuento;
        public String total;
        public List<ItemTicket> items;
    }

    public static class ItemTicket {
        public String concepto;
        public String precio_unitario;
        public String cantidad;
        public String descuentoc;
        public String precio_final;
    }
}
