/*
 * Drives the worker's screens end to end through Robolectric against the in-memory Backend. Each
 * test seeds rows with Backend.db(), opens the dashboard from the worker's login and moves through
 * the drawer with the BaseJob helpers. It then checks both the views and the stored rows. Every
 * tap starts a new activity, so each siguiente call must name the class that the previous tap
 * opens. The cash-cut tests first pick a paired Bluetooth printer, because the cut prints only to
 * the MAC that Impresora saves in the "printer" preferences. A Salida built on that device then
 * returns the text sent to it.
 */
package mx.rendadex.techelkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

import backend.Backend;
import mx.rendadex.techelkm.Clientes.ClienteDtl;
import mx.rendadex.techelkm.Clientes.ClienteEditar;
import mx.rendadex.techelkm.Clientes.ClienteRegistro;
import mx.rendadex.techelkm.Clientes.ListaClientes;
import mx.rendadex.techelkm.Conceptos.ListaConceptos;
import mx.rendadex.techelkm.Manuales.DetalleManual;
import mx.rendadex.techelkm.Manuales.ListaManual;
import mx.rendadex.techelkm.Ubicacion.ListaUbicacion;

/**
 * The day's cash cut printed on the chosen Bluetooth printer, clients, manuals and the orders
 * list, each from the worker's login.
 */
public class CoreJobsTest extends BaseJob {
    /**
     * The printer's address, used both to pair the fake device and to check what Impresora saves
     * and shows.
     */
    private static final String MAC = "66:77:88:99:AA:BB";

    // ---- the cash cut and the printer ----

    /** Impresora keeps the printer picked, and the cut shows today's figures and prints them on it. */
    @Test
    public void corteDelDiaMuestraLasCifrasYLasImprimeEnLaImpresoraElegida() throws Exception {
        // Seeds the day's rows before the dashboard opens, so the cut has them when it loads.
        movimientosDelDia();
        BluetoothDevice impresora = impresorasPareadas();
        DashBoardActivity d = tablero(TRABAJADOR);

        Impresora imp = elegirImpresora(d);
        assertEquals(MAC, imp.getSharedPreferences("printer", 0).getString("mac", null));
        assertEquals("Impresora 58", imp.getSharedPreferences("printer", 0).getString("device", null));
        assertEquals("ESTADO:Impresora 58\n" + MAC, texto(imp, R.id.txtActual));
        assertNotNull(((ImageButton) imp.findViewById(R.id.btnRefresh)).getDrawable());

        drawer(imp, R.id.menuReporte);
        CorteDelDia c = siguiente(CorteDelDia.class);
        // The figures load asynchronously, so this wait gates the rest. The expected numbers
        // follow from movimientosDelDia: servicios 2 counts AAA111 and BBB222 only, since CCC333
        // is cancelled and YYY999 is yesterday's. Total general 1960 = 1160 + 800, total cobrado
        // 1460 = 500 + 660 + 300, and pendiente 500 is what BBB222 still owes.
        esperar(() -> texto(c, R.id.servicios).equals("2"));
        assertEquals("TALLER CENTRO", texto(c, R.id.comercio));
        assertEquals("$ 1960.00", texto(c, R.id.totalgral));
        // Abonos 800 matches 500 + 300, the two payments that left a remainder, while pago
        // completo 660 is the payment whose resto is 0.
        assertEquals("$ 800.00", texto(c, R.id.abonos));
        assertEquals("$ 660.00", texto(c, R.id.pagocom));
        assertEquals("$ 1460.00", texto(c, R.id.totalco));
        assertEquals("$ 500.00", texto(c, R.id.totalpen));
        assertEquals("$ 450.00", texto(c, R.id.cancelado));
        // Split by payment form: cash 500, transfer 300 and credit card 660. Debit reads "$0.00",
        // without the space the other figures have, because no payment used it.
        assertEquals("$ 500.00", texto(c, R.id.efectivo));
        assertEquals("$ 300.00", texto(c, R.id.transferencia));
        assertEquals("$ 660.00", texto(c, R.id.tcredito));
        assertEquals("$0.00", texto(c, R.id.tdebito));
        assertEquals(View.VISIBLE, c.findViewById(R.id.registrar1).getVisibility());

        // Created before imprimir is tapped, so the capture is in place when the ticket is sent.
        Salida salida = new Salida(impresora);
        tocar(c, R.id.imprimir);
        esperar(() -> "Ticket impreso ✓".equals(toast()));
        // Waits until the marker text has been captured before the rows below are checked.
        String ticket = salida.esperarTexto("www.tech.elkm.mx");
        assertTrue(ticket.contains("RESUMEN DE VENTAS"));
        // The header joins the comercio name with its phone.
        assertTrue(ticket.contains("TALLER CENTRO - 5512345678"));
        // On the ticket, money has no space after "$" ("$1460.00" against the screen's "$
        // 1460.00"), and debit appears as a bare "$0".
        renglon(ticket, "SERVICIOS", "2");
        renglon(ticket, "TOTAL COBRADO", "$1460.00");
        renglon(ticket, "TOTAL PENDIENTE", "$500.00");
        renglon(ticket, "TOTAL GENERAL", "$1960.00");
        renglon(ticket, "EFECTIVO", "$500.00");
        renglon(ticket, "TRANSFERENCIA", "$300.00");
        renglon(ticket, "TARJETA DE DÉBITO", "$0");
        renglon(ticket, "ABONOS", "$800.00");
        renglon(ticket, "PAGO COMPLETO", "$660.00");
        renglon(ticket, "CANCELADO", "$450.00");
    }

    /** A printer picked and then forgotten on Impresora: the cut asks for one and sends nothing. */
    @Test
    public void sinImpresoraGuardadaElCorteNoImprime() throws Exception {
        BluetoothDevice impresora = impresorasPareadas();
        DashBoardActivity d = tablero(TRABAJADOR);
        Impresora imp = elegirImpresora(d);

        // Disconnect forgets the saved printer: getMacGuardada returns null and the status returns
        // to not connected.
        tocar(imp, R.id.btnDisconnect);
        assertNull(EscPosHelper.getMacGuardada(imp));
        assertEquals("ESTADO: NO CONECTADO", texto(imp, R.id.txtActual));

        drawer(imp, R.id.menuReporte);
        CorteDelDia c = siguiente(CorteDelDia.class);
        // With nothing seeded, servicios reads "0.00" rather than "0"; seeing it also signals that
        // loading finished.
        esperar(() -> texto(c, R.id.servicios).equals("0.00"));
        assertEquals("$0.00", texto(c, R.id.totalgral));
        Salida salida = new Salida(impresora);
        tocar(c, R.id.imprimir);
        esperar(() -> "Selecciona una impresora primero".equals(ShadowToast.getTextOfLatestToast()));
        // The pause leaves time for a late send, so an empty capture shows nothing was printed.
        pausa(800);
        assertEquals("", salida.texto());
    }

    // ---- clients ----

    /** A client registered through the form shows in the list and detail, is edited, then deleted. */
    @Test
    public void clienteSeRegistraEditaYBorra() throws Exception {
        DashBoardActivity d = tablero(TRABAJADOR);
        drawer(d, R.id.menuCliente);
        ListaClientes lista = siguiente(ListaClientes.class);
        // The empty-state layout becoming visible means the list loaded and holds no clients.
        esperar(() -> lista.findViewById(R.id.linLaySinRegistro).getVisibility() == View.VISIBLE);

        tocar(lista, R.id.btnNuevo);
        ClienteRegistro reg = siguiente(ClienteRegistro.class);
        // Typed in mixed case; the stored row has the name and RFC uppercased, while the detail
        // shows razón social and postal code as typed.
        escribir(reg, R.id.editTextNombreC, "María López");
        escribir(reg, R.id.editTextTelC, "5512345678");
        escribir(reg, R.id.editTextRfcC, "lopm800101ab1");
        escribir(reg, R.id.editTextRsC, "MARIA LOPEZ SA");
        escribir(reg, R.id.editTextcpC, "06700");
        // Regime and CFDI use are chosen by their key; the detail later shows the full catalogue
        // labels.
        elegir(reg, R.id.comboregimenfiscal, "612-");
        elegir(reg, R.id.combousodecfdi, "G03-");
        // The returned file name becomes the client's ine column and the Storage key under
        // "18/ine/".
        String ine = fotoIne(reg);
        tocar(reg, R.id.btnRegistrar);

        ListaClientes lista2 = siguiente(ListaClientes.class);
        // Only one client exists, so the unfiltered query returns the new row.
        Map<String, Object> c = Backend.db().one("SELECT * FROM clientes");
        assertEquals("MARÍA LÓPEZ", c.get("nombre"));
        assertEquals("5512345678", c.get("telefono"));
        assertEquals("LOPM800101AB1", c.get("rfc"));
        assertEquals(ine, c.get("ine"));
        assertNotNull(Backend.archivo("18/ine/" + ine));
        // Kept as text because the detail shows the id as its folio.
        String id = String.valueOf(c.get("id"));

        tocarFila(lista2.findViewById(R.id.gridList), "MARÍA LÓPEZ");
        ClienteDtl dtl = siguiente(ClienteDtl.class);
        esperar(() -> texto(dtl, R.id.setCliente).equals("MARÍA LÓPEZ"));
        assertEquals(id, texto(dtl, R.id.setFolio));
        assertEquals("5512345678", texto(dtl, R.id.setTelefono));
        assertEquals("MARIA LOPEZ SA", texto(dtl, R.id.setRs));
        assertEquals("06700", texto(dtl, R.id.setcp));
        assertEquals("612-Personas Físicas con Actividades Empresariales y Profesionales", texto(dtl, R.id.setRf));
        assertEquals("G03-Gastos en general", texto(dtl, R.id.setCfdi));
        assertEquals(View.VISIBLE, dtl.findViewById(R.id.setViewIne2).getVisibility());

        tocar(dtl, R.id.btnEdit);
        ClienteEditar ed = siguiente(ClienteEditar.class);
        Spinner cfdi = ed.findViewById(R.id.combousodecfdi);
        // The edit form fills its fields and spinners asynchronously; waiting for both the name
        // and the CFDI selection makes the typing below happen after the form has loaded.
        esperar(() -> texto(ed, R.id.editTextNombreC).equals("MARÍA LÓPEZ")
                && cfdi.getSelectedItem() != null && cfdi.getSelectedItem().toString().startsWith("G03-"));
        escribir(ed, R.id.editTextTelC, "5587654321");
        escribir(ed, R.id.editTextcpC, "01000");
        tocar(ed, R.id.btnRegistrar);

        ClienteDtl dtl2 = siguiente(ClienteDtl.class);
        esperar(() -> texto(dtl2, R.id.setTelefono).equals("5587654321"));
        assertEquals("01000", texto(dtl2, R.id.setcp));
        assertEquals("612-Personas Físicas con Actividades Empresariales y Profesionales", texto(dtl2, R.id.setRf));
        // Editing without a new photo leaves the stored ine name unchanged.
        assertEquals(ine, Backend.db().value("SELECT ine FROM clientes WHERE id = ?", c.get("id")));

        tocar(dtl2, R.id.btnBorrar);
        ListaClientes lista3 = siguiente(ListaClientes.class);
        esperar(() -> lista3.findViewById(R.id.linLaySinRegistro).getVisibility() == View.VISIBLE);
        // Deletion is soft: the row stays with activo 0, and the list no longer shows it.
        assertEquals(0, ((Number) Backend.db().value("SELECT activo FROM clientes WHERE id = ?", c.get("id"))).intValue());
    }

    /** A phone that is not ten digits is refused by the form: nothing is sent or saved. */
    @Test
    public void telefonoInvalidoSeRechaza() {
        DashBoardActivity d = tablero(TRABAJADOR);
        drawer(d, R.id.menuCliente);
        ListaClientes lista = siguiente(ListaClientes.class);
        tocar(lista, R.id.btnNuevo);
        ClienteRegistro reg = siguiente(ClienteRegistro.class);
        escribir(reg, R.id.editTextNombreC, "Pedro");
        // Five digits, short of the ten the form requires.
        escribir(reg, R.id.editTextTelC, "55123");
        tocar(reg, R.id.btnRegistrar);

        // The refusal appears as a dialog with its title and an error on the field, and the button
        // stays enabled for a retry.
        Dialog alerta = ShadowDialog.getLatestDialog();
        assertNotNull(alerta);
        assertTrue(alerta.isShowing());
        assertTrue(((TextView) alerta.findViewById(R.id.titulo)).getText().toString().startsWith("Número de teléfono inválido"));
        assertNotNull(((EditText) reg.findViewById(R.id.editTextTelC)).getError());
        assertTrue(reg.findViewById(R.id.btnRegistrar).isEnabled());
        // The pause gives any stray request time to arrive before checking that "t_93" got none,
        // no row was stored and no screen was started.
        pausa(300);
        assertEquals(0, Backend.peticiones("t_93").size());
        assertEquals(0L, ((Number) Backend.db().value("SELECT COUNT(*) FROM clientes")).longValue());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    // ---- manuals ----

    /** The manuals list, a manual's detail, and its link opened in the browser. */
    @Test
    public void manualAbreSuEnlaceEnElNavegador() {
        DashBoardActivity d = tablero(TRABAJADOR);
        drawer(d, R.id.menuConf, R.id.subManuales);
        ListaManual lista = siguiente(ListaManual.class);
        AdapterView<?> grid = lista.findViewById(R.id.gridList);
        // Waits until the adapter reports the three manuals the backend returns.
        esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertTrue(textos(grid.getAdapter().getView(0, null, grid)).contains("Recepción de vehículos"));

        tocarFila(grid, "Portal web del taller");
        DetalleManual det = siguiente(DetalleManual.class);
        esperar(() -> texto(det, R.id.setNombre).equals("Portal web del taller"));
        assertEquals("Web", texto(det, R.id.setTipo));
        assertEquals("Consulta de órdenes y reportes desde el navegador.", texto(det, R.id.setDesc));
        // A web-type manual hides the video container.
        assertEquals(View.GONE, det.findViewById(R.id.videoContainer).getVisibility());

        tocar(det, R.id.btnAbrirWeb);
        // The link leaves as an ACTION_VIEW intent, which Robolectric records instead of starting
        // a browser.
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("https://app.example/storage/manuales/portal.pdf"), web.getData());
    }

    // ---- orders ----

    /** The orders list shows the stage-1 cars, and the chosen one opens with its lines. */
    @Test
    public void ordenAbreLasLineasDelAutoElegido() {
        // A car at stage 2, which the orders list must leave out; only the stage-1 car below
        // appears, hence the count of 1.
        Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, estatus) VALUES (1, 1, 1, 'PRC123', 2)");
        long id = Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, estatus, "
                + "cliente, telefono, folio_serie, folio_num) VALUES (1, 1, 1, 'ORD777', 'Sedán rojo', 1, 'ANA RUIZ', "
                + "'5511122233', 'A', 7)");
        // Subtotal 1100 = 650 + 450, with IVA 176 giving a total of 1276, over the two lines added
        // next.
        long pedido = Backend.db().insert("INSERT INTO pedidos (id_auto, id_valet, id_comercio, subtotal1, subtotal2, "
                + "iva, iva_total, total, articulos) VALUES (?, 1, 1, 1100, 1100, 16, 176, 1276, 2)", id);
        linea(id, pedido, "Cambio de aceite", 650);
        linea(id, pedido, "Alineación y balanceo", 450);

        DashBoardActivity d = tablero(TRABAJADOR);
        drawer(d, R.id.menuOperaciones, R.id.subOrden);
        ListaUbicacion lista = siguiente(ListaUbicacion.class);
        AdapterView<?> grid = lista.findViewById(R.id.gridList);
        esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        // The folio shows serie and number joined by a dash: 'A' and 7 give "A-7".
        assertTrue(textos(grid.getAdapter().getView(0, null, grid)).contains("Folio:A-7"));

        tocarFila(grid, "ORD777");
        ListaConceptos lc = siguiente(ListaConceptos.class);
        // Configuracion, read on the concepts screen, shows what tapping the row saved: the car's
        // id and its plates.
        Configuracion conf = new Configuracion(lc);
        assertEquals(String.valueOf(id), conf.getUsuPlacas());
        assertEquals("ORD777", conf.getPlacas());
        AdapterView<?> lineas = lc.findViewById(R.id.gridList);
        esperar(() -> lineas.getAdapter() != null && lineas.getAdapter().getCount() == 2);
        assertEquals("ORD777", texto(lc, R.id.setPlacas));
        assertTrue(textos(lineas.getAdapter().getView(0, null, lineas)).contains("Cambio de aceite"));
        assertTrue(textos(lineas.getAdapter().getView(1, null, lineas)).contains("Alineación y balanceo"));
    }

    // ---- setup rows and helpers ----

    /**
     * Today: a car in process with its order paid in two parts (cash 500, credit card 660 that
     * settles it), a car in the order stage with 300 of 800 paid by transfer, and a car of 450
     * cancelled. Yesterday: a car and its payment, which the cut leaves out.
     */
    private static void movimientosDelDia() {
        // Each car gets its own order and payments. The date is SQL text, so today and yesterday
        // are computed by the database.
        long a = auto("AAA111", 2, "LOCALTIMESTAMP");
        long pa = pedido(a, 1160);
        // Payment form ids in cat_formas_pago: 1 is cash and 4 is credit card here, and 3 is
        // transfer below, matching the cut's per-form figures.
        abono(a, pa, 500, 660, 1, "LOCALTIMESTAMP");
        abono(a, pa, 660, 0, 4, "LOCALTIMESTAMP");
        long b = auto("BBB222", 1, "LOCALTIMESTAMP");
        long pb = pedido(b, 800);
        abono(b, pb, 300, 500, 3, "LOCALTIMESTAMP");
        long c = auto("CCC333", 0, "LOCALTIMESTAMP");
        pedido(c, 450);
        // A cancellation is marked by a date and reason on the car, not by deleting it; the car
        // keeps its 450 order, which the cut reports as cancelado.
        Backend.db().update("UPDATE autos SET fecha_cancelacion = LOCALTIMESTAMP, motivo_cancelacion = 'No autorizó' WHERE id = ?", c);
        // Dated one day back, so this 2000 shows nowhere in today's cut.
        long y = auto("YYY999", 4, "DATEADD('DAY', -1, LOCALTIMESTAMP)");
        long py = pedido(y, 2000);
        abono(y, py, 2000, 0, 1, "DATEADD('DAY', -1, LOCALTIMESTAMP)");
    }

    private static long auto(String placas, int estatus, String fecha) {
        // The date is concatenated into the SQL rather than bound, so expressions such as
        // LOCALTIMESTAMP or DATEADD are evaluated by the database; only those fixed expressions
        // are passed in.
        return Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, estatus, fecha_registro) "
                + "VALUES (1, 1, 1, ?, ?, " + fecha + ")", placas, estatus);
    }

    private static long pedido(long auto, int total) {
        // The total fills subtotal1, subtotal2 and total alike, so these orders carry no tax;
        // estatus is always 2.
        return Backend.db().insert("INSERT INTO pedidos (id_auto, id_valet, id_comercio, estatus, subtotal1, subtotal2, total) "
                + "VALUES (?, 1, 1, 2, ?, ?, ?)", auto, total, total, total);
    }

    /** A payment as the finance screens store it: the payment form's catalogue id and label. */
    private static void abono(long auto, long pedido, int abono, int resto, int formaPago, String fecha) {
        // The INSERT ... SELECT reads the catalogue row, storing its id as text in clave_fp and
        // "clave-descripcion" in forma_pago.
        Backend.db().insert("INSERT INTO abonos (id_auto, id_valet, id_comercio, id_pedido, abono, resto, clave_fp, forma_pago, fecha) "
                        + "SELECT ?, 1, 1, ?, ?, ?, CAST(id AS VARCHAR), CONCAT(clave, '-', descripcion), " + fecha
                        + " FROM cat_formas_pago WHERE id = ?", auto, pedido, abono, resto, formaPago);
        // Raises the order's abonado by the same amount, so it stays the sum of its payments.
        Backend.db().update("UPDATE pedidos SET abonado = abonado + ? WHERE id = ?", abono, pedido);
    }

    /** A concept line as the order screens store it. */
    private static void linea(long auto, long pedido, String concepto, int precio) {
        // Quantity 1, so the line total equals its price.
        Backend.db().insert("INSERT INTO conceptos (id_valet, id_comercio, id_auto, id_pedido, concepto, cantidad, precio, "
                + "total, clave_unidad, clave_prodserv, estatus) VALUES (1, 1, ?, ?, ?, 1, ?, ?, '2', '2', 1)",
                auto, pedido, concepto, precio, precio);
    }

    /** Two paired devices, the printer second; Bluetooth on. Returns the printer. */
    private static BluetoothDevice impresorasPareadas() {
        // The printer is listed second, so picking it by its text shows the choice does not just
        // take the first device.
        BluetoothDevice impresora = dispositivo(MAC, "Impresora 58");
        parear(dispositivo("00:11:22:33:44:55", "Audífonos"), impresora);
        return impresora;
    }

    /** The drawer's Impresora row, and the printer picked from the paired devices it lists. */
    private static Impresora elegirImpresora(Activity desde) {
        drawer(desde, R.id.menuConf, R.id.subImpresora);
        Impresora imp = siguiente(Impresora.class);
        AdapterView<?> lista = imp.findViewById(R.id.listView);
        // Both paired devices are listed and nothing is saved yet.
        assertEquals(2, lista.getAdapter().getCount());
        assertEquals("ESTADO: NO CONECTADO", texto(imp, R.id.txtActual));
        // The row text is the device name and MAC on two lines.
        tocarFila(lista, "Impresora 58\n" + MAC);
        return imp;
    }

    /** A row of the 32-column ticket: the label, dots, and the value at the right. */
    private static void renglon(String ticket, String etiqueta, String valor) {
        // Matches the label, one or more dots, the value and the end of line. Pattern.quote keeps
        // "$" and "." literal, so "EFECTIVO.........$500.00\n" matches. On failure the message
        // prints the whole ticket.
        assertTrue(etiqueta + " " + valor + " in:\n" + ticket,
                Pattern.compile(Pattern.quote(etiqueta) + "\\.+" + Pattern.quote(valor) + "\n").matcher(ticket).find());
    }

    /** Takes the INE photo: the camera app is answered with a picture in the file asked for. */
    private static String fotoIne(Activity reg) throws IOException {
        // The photo button area is visible before any picture exists.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.linLayBtnFotoINE).getVisibility());
        tocar(reg, R.id.btnFotoIne);
        // camara answers the camera request with a solid-colour image and returns the file it
        // wrote; the name is what the form stores.
        String nombre = camara(reg, imagen(0xFF3366CC)).getName();
        assertEquals(View.VISIBLE, reg.findViewById(R.id.linLayViewfotoine).getVisibility());
        return nombre;
    }
}
