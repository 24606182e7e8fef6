/*
 * Robolectric tests that drive the finance screens against the Backend test database, first as the
 * admin and then as a worker. A seeded finished car with a $1,000 order and two lines is found in
 * the pending tab and opened. Payments are then typed, given a payment form and confirmed in a
 * dialog. Each action that opens a screen is followed by siguiente, which hands back the new
 * activity. The tests check the shown text, the rows written to abonos and pedidos, the requests
 * the backend received and, in one case, the printed ticket.
 */
package mx.rendadex.techelkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import mx.rendadex.techelkm.Conceptos.LectorConcepto3;
import mx.rendadex.techelkm.Finanzas.FDashBoardActivity2;
import mx.rendadex.techelkm.Finanzas.FListaPagos;
import mx.rendadex.techelkm.Finanzas.FListaPagos2;
import mx.rendadex.techelkm.Finanzas.FPagoRegistro;
import mx.rendadex.techelkm.Finanzas.TabPagados;
import mx.rendadex.techelkm.Finanzas.TabPendientes;
import mx.rendadex.techelkm.Finanzas2.TFListaPagos;
import mx.rendadex.techelkm.Finanzas2.TFListaPagos2;
import mx.rendadex.techelkm.Finanzas2.TabPagadosBTrabajadorFinanzas;
import mx.rendadex.techelkm.Finanzas2.TabPagadosTrabajadorFinanzas;
import mx.rendadex.techelkm.Finanzas2.TabPendientesTrabajadorFinanzas;
import mx.rendadex.techelkm.Finanzas2.TrabajadorFinanzas;

/** Finance: the admin takes an order's payments and closes it; the worker's copy. */
public class FinanzasTest extends BaseJob {
    /**
     * The printer address saved before the first test logs in; the ticket is read back from this
     * device.
     */
    private static final String MAC = "66:77:88:99:AA:BB";

    /** A finished car (stage 3) with two lines, an order of $1,000 as a note, no payments. */
    private static long ordenTerminada() {
        // Stage 3 marks the car as finished. Folio series 'A' and number 7 show on the screens as
        // "Folio:A-7" and "A-7".
        long auto = Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, estatus, "
                + "cliente, telefono, folio_serie, folio_num) VALUES (1, 1, 1, 'FIN123', 'SEDAN GRIS', 3, 'Carlos Ruiz', "
                + "'5544332211', 'A', 7)");
        // Subtotals and total are all 1000, matching the two lines below (600 + 400). Tipo 1 is
        // the non-invoice kind; the invoice test sees the screen switch it to 2. Pagado and
        // abonado are left unset, so the order starts unpaid.
        long pedido = Backend.db().insert("INSERT INTO pedidos (id_auto, id_valet, id_comercio, estatus, subtotal1, "
                + "subtotal2, total, tipo, articulos) VALUES (?, 1, 1, 2, 1000, 1000, 1000, 1, 2)", auto);
        linea(auto, pedido, "Cambio de aceite", 600);
        linea(auto, pedido, "Alineacion", 400);
        // Returns the car id rather than the order id, because every query in the tests filters by
        // id_auto.
        return auto;
    }

    private static void linea(long auto, long pedido, String concepto, int precio) {
        // Cantidad is fixed at 1, so the line total equals its price; that is why precio is bound
        // twice.
        Backend.db().insert("INSERT INTO conceptos (id_valet, id_comercio, id_auto, id_pedido, concepto, cantidad, precio, "
                + "total, estatus, listo) VALUES (1, 1, ?, ?, ?, 1, ?, ?, 1, 1)", auto, pedido, concepto, precio, precio);
    }

    /** A tab of the finance home once its view exists. */
    private static <T extends Fragment> T tab(FragmentActivity a, Class<T> c) {
        // Waits until an instance of the tab has a view, since grid() calls getView().findViewById
        // and would throw on a tab not yet created.
        esperar(() -> {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (c.isInstance(f) && f.getView() != null) return true;
            }
            return false;
        });
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return c.cast(f);
        }
        // Reached only if no fragment of the class is present after the wait; the class name
        // becomes the failure message.
        throw new AssertionError(c.getName());
    }

    /** The rows a grid shows: the texts of each row's TextViews joined with "|". */
    private static List<String> filas(GridView g) {
        List<String> out = new ArrayList<>();
        // An absent adapter or a hidden grid counts as no rows. Waits such as size() == 1
        // therefore keep polling while the list loads, and an empty state shows as zero rows.
        if (g.getAdapter() == null || g.getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Passing null as convertView builds a fresh row each time, so no recycled row can
            // show another position's text.
            out.add(unidos(g.getAdapter().getView(i, null, g)));
        }
        return out;
    }

    /** The non-empty texts of a view and its children, joined with "|". */
    private static String unidos(View v) {
        // Any TextView, EditText included, yields its own text whole without looking further.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = unidos(((ViewGroup) v).getChildAt(i));
                // Empty children are skipped so no "||" appears. For example, children "FIN123",
                // "" and "SEDAN GRIS" join to "FIN123|SEDAN GRIS".
                if (t.isEmpty()) continue;
                if (sb.length() > 0) sb.append('|');
                sb.append(t);
            }
        }
        return sb.toString();
    }

    private static GridView grid(Fragment f) {
        return f.getView().findViewById(R.id.gridList);
    }

    /** Picks a payment form in the screen's spinner by its label. */
    private static void formaDePago(Activity a, String etiqueta) {
        Spinner s = a.findViewById(R.id.combotipo);
        // More than one item means the real forms have loaded behind the first entry, the "Formas
        // Pago..." prompt, which the validation test selects on purpose.
        esperar(() -> s.getAdapter() != null && s.getAdapter().getCount() > 1);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (s.getAdapter().getItem(i).toString().equals(etiqueta)) {
                final int pos = i;
                s.setSelection(pos);
                View raiz = a.getWindow().getDecorView();
                // Forces a measure and layout pass on the whole window. AdapterView delivers a
                // selection change to its listener during layout, so the screen sees the new form;
                // the pause lets it react.
                raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                raiz.layout(0, 0, 1080, 1920);
                pausa(100);
                return;
            }
        }
        // The label was not among the spinner's items; it is given as the failure message.
        throw new AssertionError(etiqueta);
    }

    /** Takes the photo: "Foto" → "Tomar Foto" → the camera answers with a picture the test writes. */
    private static void foto(Activity a) throws IOException {
        tocar(a, R.id.btnFoto);
        // The latest dialog is the options list opened by the photo button. It is cast to the
        // appcompat AlertDialog to reach its ListView.
        Dialog d = ShadowDialog.getLatestDialog();
        ListView opciones = ((androidx.appcompat.app.AlertDialog) d).getListView();
        // Position 0 is the "Tomar Foto" option.
        opciones.performItemClick(null, 0, 0);
        camara(a, imagen(0xFF000000));
        // The abonos6 view appearing is the sign that the screen received the picture.
        assertEquals(View.VISIBLE, a.findViewById(R.id.abonos6).getVisibility());
    }

    /** Registers the typed amount with the chosen form: Registrar, then Aceptar in the confirmation. */
    private static void registrar(Activity a) {
        tocar(a, R.id.btnRegistrar);
        // Waits for the confirmation dialog holding the successDone button. That click is what
        // sends the payment, so nothing is requested before it.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.successDone) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.successDone).performClick();
    }

    private static BigDecimal numero(Object v) {
        // Database values may come back as Long, Double or String, so they go through toString.
        // Stripping trailing zeros makes 600, 600.0 and "600.00" all equal, because
        // BigDecimal.equals also compares scale.
        return new BigDecimal(v.toString()).stripTrailingZeros();
    }

    // ---- the admin's payments ----

    /**
     * From the admin's login: the finished order is pending; two payments (the first with a photo
     * kept in Storage) leave the balance at 0; marked paid it leaves the pending tab for the paid
     * one, and its ticket prints on the paired printer.
     */
    @Test
    public void adminCobraLaOrdenLaMarcaPagadaEImprimeSuTicket() throws Exception {
        long auto = ordenTerminada();
        BluetoothDevice impresora = impresoraGuardada(MAC, "Impresora 58");

        login(ADMIN);
        FDashBoardActivity2 inicio = siguiente(FDashBoardActivity2.class);
        TabPendientes pendientes = tab(inicio, TabPendientes.class);
        esperar(() -> filas(grid(pendientes)).size() == 1);
        // The first 27 characters are exactly "FIN123|SEDAN GRIS|Folio:A-7" (6 + 1 + 10 + 1 + 9).
        // Anything the row shows after the folio is ignored.
        assertEquals("FIN123|SEDAN GRIS|Folio:A-7", filas(grid(pendientes)).get(0).substring(0, 27));
        tocarFila(grid(pendientes), "FIN123");

        FListaPagos pagos = siguiente(FListaPagos.class);
        esperar(() -> texto(pagos, R.id.ediTextTotal).equals("Total : $ 1,000.00"));
        assertEquals("A-7", texto(pagos, R.id.setFolio));
        assertEquals("Carlos Ruiz", texto(pagos, R.id.setCliente));
        // The no-payments message is visible because the order has no abonos yet.
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.linLaySinItems).getVisibility());

        // The first payment carries a photo: $400 in cash.
        foto(pagos);
        escribir(pagos, R.id.editTextAbono, "400");
        formaDePago(pagos, "01-Efectivo");
        registrar(pagos);

        // Registering reopens the payments screen, so later checks use the new instance.
        FListaPagos pagos2 = siguiente(FListaPagos.class);
        List<Map<String, Object>> abonos = Backend.db().query("SELECT abono, resto, clave_fp, forma_pago, archivo1 FROM abonos "
                + "WHERE id_auto = ? ORDER BY id", auto);
        assertEquals(1, abonos.size());
        // The stored remaining balance is 1000 − 400 = 600.
        assertEquals(numero(600), numero(abonos.get(0).get("resto")));
        assertEquals("01-Efectivo", abonos.get(0).get("forma_pago"));
        String foto = (String) abonos.get(0).get("archivo1");
        // The photo is saved as "img", fourteen digits and ".png". The next lines wait until the
        // file exists under Storage's "18/abonos/" folder and check that it is not empty.
        assertTrue(foto, foto.matches("img\\d{14}\\.png"));
        esperar(() -> Backend.archivo("18/abonos/" + foto) != null);
        assertTrue(Backend.archivo("18/abonos/" + foto).length > 0);

        GridView g = pagos2.findViewById(R.id.gridList);
        esperar(() -> filas(g).size() == 1);
        assertTrue(filas(g).get(0), filas(g).get(0).contains("Saldo $:600.0"));
        // The close button stays hidden while the balance is above zero.
        assertEquals(View.GONE, pagos2.findViewById(R.id.btnProceso).getVisibility());

        // The second payment of $600 by transfer covers the rest: 400 + 600 = 1000.
        escribir(pagos2, R.id.editTextAbono, "600");
        formaDePago(pagos2, "03-Transferencia electrónica de fondos");
        registrar(pagos2);

        FListaPagos pagos3 = siguiente(FListaPagos.class);
        GridView g3 = pagos3.findViewById(R.id.gridList);
        esperar(() -> filas(g3).size() == 2);
        assertTrue(filas(g3).get(1), filas(g3).get(1).contains("Saldo $:0.0"));
        // Computed from the tables rather than the screen: the order total minus the sum of its
        // payments, 1000 − (400 + 600) = 0.
        assertEquals(numero(0), numero(Backend.db().value("SELECT p.total - SUM(b.abono) FROM pedidos p JOIN abonos b "
                + "ON b.id_pedido = p.id WHERE p.id_auto = ? GROUP BY p.total", auto)));
        assertEquals(numero(0), numero(Backend.db().value("SELECT resto FROM abonos WHERE id_auto = ? ORDER BY id DESC LIMIT 1", auto)));
        assertEquals(numero(1000), numero(Backend.db().value("SELECT abonado FROM pedidos WHERE id_auto = ?", auto)));

        // With the balance at zero the close button appears. Tapping it marks the order pagado = 1
        // and opens the paid-order screen.
        assertEquals(View.VISIBLE, pagos3.findViewById(R.id.btnProceso).getVisibility());
        tocar(pagos3, R.id.btnProceso);
        FListaPagos2 pagada = siguiente(FListaPagos2.class);
        assertEquals(1, ((Number) Backend.db().value("SELECT pagado FROM pedidos WHERE id_auto = ?", auto)).intValue());
        esperar(() -> texto(pagada, R.id.ediTextTotal).equals("Total : $ 1,000.00"));

        // The printer output is opened before the print tap. esperarTexto then waits until the
        // text received contains "Alineacion".
        Salida salida = new Salida(impresora);
        assertEquals(View.VISIBLE, pagada.findViewById(R.id.btnPdf).getVisibility());
        tocar(pagada, R.id.btnPdf);
        esperar(() -> "Ticket impreso ✓".equals(toast()));
        String ticket = salida.esperarTexto("Alineacion");
        assertTrue(ticket, ticket.contains("FOLIO: A-7"));
        assertTrue(ticket, ticket.contains("Cambio de aceite"));
        assertTrue(ticket, ticket.contains("TOTAL: $1,000.00"));
        assertTrue(ticket, ticket.contains("03-Transferencia"));
        assertTrue(ticket, ticket.contains("Saldo:$0.00"));
        // The PAGADO stamp: a raster image after the payments.
        assertTrue(ticket, ticket.indexOf("\u001dv0", ticket.indexOf("ABONOS")) > 0);

        // Going back opens a fresh dashboard. The order has moved: the pending tab shows its
        // empty-state view and the paid tab lists it.
        pagada.onBackPressed();
        FDashBoardActivity2 otraVez = siguiente(FDashBoardActivity2.class);
        TabPendientes sinPendientes = tab(otraVez, TabPendientes.class);
        esperar(() -> sinPendientes.getView().findViewById(R.id.linLaySinRegistro).getVisibility() == View.VISIBLE);
        TabPagados pagados = tab(otraVez, TabPagados.class);
        esperar(() -> filas(grid(pagados)).size() == 1);
        assertTrue(filas(grid(pagados)).get(0).startsWith("FIN123|SEDAN GRIS|Folio:A-7"));
    }

    /** Payments with cents that add up to the total leave a balance of 0, so the order can be closed. */
    @Test
    public void abonosConCentavosQueCubrenElTotalDejanLaOrdenPagada() {
        long auto = ordenTerminada();
        // Raises the total to 1000.1 so that payments with cents can cover it exactly.
        Backend.db().update("UPDATE pedidos SET total = 1000.1 WHERE id_auto = ?", auto);
        // 400.2 + 599.9 = 1000.1. The rows are written directly; the INSERT … SELECT takes
        // id_pedido from the seeded order, and resto and clave_fp are left out.
        for (String abono : new String[]{"400.2", "599.9"}) {
            Backend.db().insert("INSERT INTO abonos (id_auto, id_valet, id_comercio, id_pedido, abono, forma_pago) "
                    + "SELECT id_auto, 1, 1, id, ?, '01-Efectivo' FROM pedidos WHERE id_auto = ?", abono, auto);
        }
        FListaPagos pagos = abrirPendiente();
        GridView g = pagos.findViewById(R.id.gridList);
        esperar(() -> filas(g).size() == 2);
        // The second row's balance reads 0.0, and the close button is offered.
        assertTrue(filas(g).get(1), filas(g).get(1).contains("Saldo $:0.0"));
        assertEquals(View.VISIBLE, pagos.findViewById(R.id.btnProceso).getVisibility());
    }

    /** The admin's login, the pending tab, and the order tapped: its payments screen once loaded. */
    private static FListaPagos abrirPendiente() {
        login(ADMIN);
        FDashBoardActivity2 inicio = siguiente(FDashBoardActivity2.class);
        TabPendientes pendientes = tab(inicio, TabPendientes.class);
        esperar(() -> !filas(grid(pendientes)).isEmpty());
        tocarFila(grid(pendientes), "FIN123");
        FListaPagos pagos = siguiente(FListaPagos.class);
        esperar(() -> texto(pagos, R.id.ediTextTotal).startsWith("Total : $ "));
        return pagos;
    }

    /**
     * An amount of zero, or letters (the numeric field drops them, leaving it empty), is refused
     * by the screen before anything is sent, as is one without a payment form; "0.00" passes the
     * screen but the backend refuses it, and nothing is stored.
     */
    @Test
    public void abonoEnCeroOConLetrasSeRechaza() {
        long auto = ordenTerminada();
        FListaPagos pagos = abrirPendiente();
        formaDePago(pagos, "01-Efectivo");

        escribir(pagos, R.id.editTextAbono, "0");
        tocar(pagos, R.id.btnRegistrar);
        // A zero amount gets the same toast as an empty field.
        assertEquals("Campo de abono vacio", toast());

        EditText abono = pagos.findViewById(R.id.editTextAbono);
        abono.setText("");
        // The numeric field drops the letters, so the text stays empty.
        abono.append("doscientos");
        assertEquals("", abono.getText().toString());
        // Clears earlier toasts so toast() reads the one from this tap.
        ShadowToast.reset();
        tocar(pagos, R.id.btnRegistrar);
        assertEquals("Campo de abono vacio", toast());
        // The button stays enabled after a refusal, so the user can correct and retry.
        assertTrue(pagos.findViewById(R.id.btnRegistrar).isEnabled());

        // Selecting the prompt entry means no payment form is chosen.
        formaDePago(pagos, "Formas Pago...");
        escribir(pagos, R.id.editTextAbono, "200");
        tocar(pagos, R.id.btnRegistrar);
        assertEquals("Selecciona una forma de pago", toast());
        // No "t_72" request has reached the backend, showing the three refusals above happened on
        // the screen alone.
        assertTrue(Backend.peticiones("t_72").isEmpty());

        formaDePago(pagos, "01-Efectivo");
        escribir(pagos, R.id.editTextAbono, "0.00");
        // "0.00" gets through the screen's check and the confirmation; the backend answers with
        // failure.
        registrar(pagos);
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.successDesc) != null);
        assertEquals("Registro No Exitoso",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.successDesc)).getText().toString());
        // Exactly one request was sent, and no abonos row was stored.
        assertEquals(1, Backend.peticiones("t_72").size());
        assertEquals(0L, ((Number) Backend.db().value("SELECT COUNT(*) FROM abonos WHERE id_auto = ?", auto)).longValue());
    }

    /**
     * Switching the order to an invoice adds 16% IVA to its total, and the balance left after a
     * payment (taken in the full form, "Nuevo", its description read from a scanned code) is
     * computed from that total: the order stays pending and cannot be closed.
     */
    @Test
    public void facturaSumaElIvaAlTotalYAlSaldo() throws Exception {
        long auto = ordenTerminada();
        FListaPagos pagos = abrirPendiente();
        assertEquals("Total : $ 1,000.00", texto(pagos, R.id.ediTextTotal));

        // The invoice radio button makes the screen reopen with IVA added.
        tocar(pagos, R.id.radioButton2);
        FListaPagos factura = siguiente(FListaPagos.class);
        // 1000 × 1.16 = 1160, of which IVA is 160; the order's tipo becomes 2.
        esperar(() -> texto(factura, R.id.ediTextTotal).equals("Total : $ 1,160.00"));
        assertEquals("IVA 16% : $ 160.00", texto(factura, R.id.ediTextIva));
        assertEquals(2, ((Number) Backend.db().value("SELECT tipo FROM pedidos WHERE id_auto = ?", auto)).intValue());

        // "Nuevo" opens the full payment form in its own screen.
        tocar(factura, R.id.btnNuevo);
        FPagoRegistro nuevo = siguiente(FPagoRegistro.class);
        escribir(nuevo, R.id.editTextAbono, "1000");
        tocar(nuevo, R.id.btnScanner2);
        LectorConcepto3 lector = siguiente(LectorConcepto3.class);
        fotoDeCodigo(lector, "anticipo");
        // Robolectric does not route activity results between screens by itself. The reader's
        // result intent is therefore handed to the payment form by hand.
        shadowOf(nuevo).receiveResult(new Intent(nuevo, LectorConcepto3.class), Activity.RESULT_OK, shadowOf(lector).getResultIntent());
        formaDePago(nuevo, "04-Tarjeta de crédito");
        registrar(nuevo);
        FListaPagos despues = siguiente(FListaPagos.class);
        GridView g = despues.findViewById(R.id.gridList);
        esperar(() -> filas(g).size() == 1);
        // The balance comes from the invoiced total: 1160 − 1000 = 160. The close button stays
        // hidden and the order remains unpaid.
        assertTrue(filas(g).get(0), filas(g).get(0).contains("Saldo $:160.0"));
        assertEquals(View.GONE, despues.findViewById(R.id.btnProceso).getVisibility());
        assertEquals(numero(160), numero(Backend.db().value("SELECT resto FROM abonos WHERE id_auto = ?", auto)));
        // The scanned "anticipo" is stored in upper case.
        assertEquals("ANTICIPO", Backend.db().value("SELECT descripcion FROM abonos WHERE id_auto = ?", auto));
        assertEquals(1, Backend.db().query("SELECT 1 FROM pedidos WHERE id_auto = ? AND pagado = 0", auto).size());
    }

    // ---- the worker's copy ----

    /**
     * From a worker's login (the comercio joined with its code, Caja "1"): the dashboard's Finanzas
     * button opens the worker's tabs, which list the same pending and paid orders; the worker
     * takes the pending one's payment and closes it.
     */
    @Test
    public void trabajadorVeLasMismasOrdenesYCobra() {
        long auto = ordenTerminada();
        // A second car (folio A-8, no customer) is given an order that is already paid.
        long pagadoAuto = Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, "
                + "estatus, folio_serie, folio_num) VALUES (1, 1, 1, 'PAG456', 'PICKUP ROJA', 3, 'A', 8)");
        // Pagado 1 and abonado 500 mark it closed. The payment row below has resto 0, so it
        // belongs only in the paid tabs.
        long pedido = Backend.db().insert("INSERT INTO pedidos (id_auto, id_valet, id_comercio, estatus, subtotal1, "
                + "subtotal2, total, tipo, articulos, pagado, abonado) VALUES (?, 1, 1, 2, 500, 500, 500, 1, 1, 1, 500)", pagadoAuto);
        linea(pagadoAuto, pedido, "Frenos", 500);
        Backend.db().insert("INSERT INTO abonos (id_auto, id_valet, id_comercio, id_pedido, abono, resto, clave_fp, forma_pago) "
                + "VALUES (?, 1, 1, ?, 500, 0, '1', '01-Efectivo')", pagadoAuto, pedido);

        // tablero opens the worker's dashboard; its configured Caja is "1".
        DashBoardActivity d = tablero(TRABAJADOR);
        assertEquals("1", new Configuracion(d).getCaja());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnFinanzas).getVisibility());
        tocar(d, R.id.btnFinanzas);

        TrabajadorFinanzas inicio = siguiente(TrabajadorFinanzas.class);
        TabPendientesTrabajadorFinanzas pendientes = tab(inicio, TabPendientesTrabajadorFinanzas.class);
        esperar(() -> filas(grid(pendientes)).size() == 1);
        assertTrue(filas(grid(pendientes)).get(0).startsWith("FIN123|SEDAN GRIS|Folio:A-7"));
        TabPagadosTrabajadorFinanzas pagados = tab(inicio, TabPagadosTrabajadorFinanzas.class);
        esperar(() -> filas(grid(pagados)).size() == 1);
        assertTrue(filas(grid(pagados)).get(0).startsWith("PAG456|PICKUP ROJA|Folio:A-8"));
        // The second paid tab is opened by its button and lists the same paid car.
        tocar(inicio, R.id.tabPagadosB);
        TabPagadosBTrabajadorFinanzas pagadosB = tab(inicio, TabPagadosBTrabajadorFinanzas.class);
        esperar(() -> filas(grid(pagadosB)).size() == 1);
        assertTrue(filas(grid(pagadosB)).get(0).startsWith("PAG456|PICKUP ROJA|Folio:A-8"));

        // Returns to the pending tab. The earlier fragment instance is reused for its grid.
        tocar(inicio, R.id.tabPendientes);
        tocarFila(grid(pendientes), "FIN123");
        TFListaPagos pagos = siguiente(TFListaPagos.class);
        esperar(() -> texto(pagos, R.id.ediTextTotal).equals("Total : $ 1,000.00"));
        escribir(pagos, R.id.editTextAbono, "1000");
        // Paying the full $1,000 with form 28 leaves a balance of 0.
        formaDePago(pagos, "28-Tarjeta de débito");
        registrar(pagos);
        TFListaPagos saldado = siguiente(TFListaPagos.class);
        // The close button appearing marks the zero balance.
        esperar(() -> saldado.findViewById(R.id.btnProceso).getVisibility() == View.VISIBLE);
        assertEquals(numero(0), numero(Backend.db().value("SELECT resto FROM abonos WHERE id_auto = ?", auto)));
        tocar(saldado, R.id.btnProceso);
        siguiente(TFListaPagos2.class);
        // Both the seeded paid order and this one now have pagado = 1.
        assertEquals(2L, ((Number) Backend.db().value("SELECT COUNT(*) FROM pedidos WHERE pagado = 1")).longValue());
    }
}
