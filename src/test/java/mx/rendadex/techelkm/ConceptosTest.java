package mx.rendadex.techelkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import mx.rendadex.techelkm.Conceptos.EditarConcepto;
import mx.rendadex.techelkm.Conceptos.LectorConcepto2;
import mx.rendadex.techelkm.Conceptos.ListaConceptos;
import mx.rendadex.techelkm.Conceptos.RegistroConcepto;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.Ubicacion.ListaUbicacion;

/** A received car's order lines: the list and its totals, adding a line, editing one. */
public class ConceptosTest extends BaseJob {
    /**
     * Bluetooth address of the printer paired in the ticket test.
     */
    private static final String MAC = "00:11:22:33:CC:DD";

    /** A car as reception leaves it: stage 1 (orden), client and phone, folio A-7, an empty order. */
    private static long autoRecibido() {
        // Estatus 1 is the stage the test calls orden; folio A-7 is built from folio_serie 'A' and
        // folio_num 7, and clave7 reappears in the client link checked in the WhatsApp test.
        long auto = Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, estatus, "
                + "cliente, telefono, clave, folio_serie, folio_num) VALUES (1, 1, 1, 'ORD777', 'Sedán rojo', 1, 'ANA RUIZ', "
                + "'5511122233', 'clave7', 'A', 7)");
        // One empty pedidos row per car; the list screen and every total assertion read this row
        // back.
        Backend.db().insert("INSERT INTO pedidos (id_auto, id_valet, id_comercio) VALUES (?, 1, 1)", auto);
        return auto;
    }

    private static Map<String, Object> pedido(long auto) {
        // Takes the newest pedido of the car (highest id), so the check still reads one row if the
        // app adds another.
        return Backend.db().one("SELECT * FROM pedidos WHERE id_auto = ? ORDER BY id DESC LIMIT 1", auto);
    }

    private static void assertMonto(String esperado, Object valor) {
        // compareTo ignores scale, so "2000" matches a stored 2000.00; a null column becomes
        // "null" and fails with NumberFormatException rather than an assertion.
        assertEquals(0, new BigDecimal(esperado).compareTo(new BigDecimal(String.valueOf(valor))));
    }

    /** The screen once its chain (t_86, t_3, t_1, t_8) and the pending lines (t_60) have answered. */
    private static ListaConceptos cargada(ListaConceptos l, int lineas) {
        GridView grid = l.findViewById(R.id.gridList);
        // With no lines the grid never gets a count to wait on, so the empty-state view is the
        // signal; otherwise the grid must hold exactly the expected number of rows.
        esperar(() -> lineas == 0 ? l.findViewById(R.id.linLaySinItems).getVisibility() == View.VISIBLE
                : grid.getAdapter() != null && grid.getAdapter().getCount() == lineas);
        // The rows can arrive before the other answers (totals, header) have been applied, so the
        // looper runs a little longer.
        pausa(300);
        return l;
    }

    /** Title and amounts of each line as the grid shows them. */
    private static List<String> filas(ListaConceptos l) {
        GridView grid = l.findViewById(R.id.gridList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View v = grid.getAdapter().getView(i, null, grid);
            // Each row becomes "title | amounts"; sub2 spreads the amounts over several lines,
            // which are joined so one string can be compared.
            out.add(((TextView) v.findViewById(R.id.title)).getText() + " | "
                    + ((TextView) v.findViewById(R.id.sub2)).getText().toString().replace("\n", ""));
        }
        return out;
    }

    /**
     * Login → the comercio's code (a fresh install stores the comercio and its settings once) →
     * dashboard tile "Orden" → the orders list → the car.
     */
    private static ListaConceptos abrirOrden(int lineas) {
        return desdeTablero(tablero(TRABAJADOR), lineas);
    }

    /** Dashboard tile "Orden" → the orders list (one car) → the car's order. */
    private static ListaConceptos desdeTablero(DashBoardActivity d, int lineas) {
        // Waiting for more than 2 tiles guarantees that index 2, the order tile, exists before it
        // is tapped.
        GridView tiles = d.findViewById(R.id.gridList);
        esperar(() -> tiles.getAdapter() != null && tiles.getAdapter().getCount() > 2);
        tiles.performItemClick(tiles.getAdapter().getView(2, null, tiles), 2, 2);
        ListaUbicacion lista = siguiente(ListaUbicacion.class);
        GridView autos = lista.findViewById(R.id.gridList);
        // autoRecibido inserts exactly one car, so the list is complete once it shows one row.
        esperar(() -> autos.getAdapter() != null && autos.getAdapter().getCount() == 1);
        autos.performItemClick(autos.getAdapter().getView(0, null, autos), 0, 0);
        // Runs the tap's work so that the ListaConceptos start is queued for siguiente.
        shadowOf(Looper.getMainLooper()).idle();
        return cargada(siguiente(ListaConceptos.class), lineas);
    }

    /** Taps the confirm button of the dialog on top (AlertaConceptosR/E, AlertaPendiente). */
    private static void confirmar(int boton) {
        // The confirm dialog is shown through the looper, so it must already be the latest dialog
        // and still showing; successDone and successPen choose between the two outcomes.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        d.findViewById(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The speech recognizer the form started answers with a phrase. */
    private static void dictar(Activity a, int microfono, String frase) {
        tocar(a, microfono);
        // The microphone tap must have started the recognizer itself; its intent is taken off the
        // queue so later siguiente calls do not see it.
        Intent voz = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voz.getAction());
        Intent r = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(frase)));
        // The answer is handed back with the very intent that was started, as a real recognizer's
        // result would be.
        shadowOf(a).receiveResult(voz, Activity.RESULT_OK, r);
    }

    /**
     * Unlike BaseJob's elegir, which matches a label prefix, this one needs the exact label and
     * takes the Spinner directly.
     */
    private static void elegir(Spinner s, String nombre) {
        // Waits for more than one option before searching; an unknown name then fails with the
        // message below instead of a timeout.
        esperar(() -> s.getAdapter() != null && s.getAdapter().getCount() > 1);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (s.getAdapter().getItem(i).toString().equals(nombre)) {
                s.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + nombre);
    }

    /** New line (btnNuevo) in free-text mode, confirmed; returns the list it goes back to. */
    private static ListaConceptos agregarLibre(ListaConceptos l, String item, String cantidad, String precio, int lineas) {
        // No mode button is tapped, so the form's default entry mode is used.
        tocar(l, R.id.btnNuevo);
        RegistroConcepto r = siguiente(RegistroConcepto.class);
        escribir(r, R.id.editTextItem, item);
        escribir(r, R.id.editTextCant, cantidad);
        escribir(r, R.id.editTextPrecio, precio);
        tocar(r, R.id.btnRegistrar);
        // successDone is the dialog button that registers the line; the form then starts a new
        // list screen.
        confirmar(R.id.successDone);
        return cargada(siguiente(ListaConceptos.class), lineas);
    }

    /** A device whose language writes decimals with a comma still registers a new line, with its total. */
    @Test
    @Config(qualifiers = "es-rES")
    public void lineaNuevaConComaDecimalDelDispositivo() {
        // The qualifier runs the app in a Spanish (Spain) locale, which writes decimals with a
        // comma; 1 × 1200 must still be stored as total 1200.
        long auto = autoRecibido();
        agregarLibre(abrirOrden(0), "AFINACION", "1", "1200", 1);
        assertEquals(0, new BigDecimal("1200").compareTo(new BigDecimal(
                Backend.db().value("SELECT total FROM conceptos WHERE id_auto = ?", auto).toString())));
    }

    /** Taps the line's row and picks an item of its popup (opcion1 delete, opcion2 edit). */
    private static void menuDeLinea(ListaConceptos l, int posicion, int opcion) {
        GridView grid = l.findViewById(R.id.gridList);
        View fila = grid.getAdapter().getView(posicion, null, grid);
        // A row tap opens the line's PopupMenu.
        grid.performItemClick(fila, posicion, grid.getAdapter().getItemId(posicion));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        // The popup's listener is called directly with the chosen item, standing in for a tap on
        // the shown menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(opcion));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the list and adding a line ----

    /**
     * A catalogue line (its price from the catalogue) and a dictated free-text line with a 10 %
     * discount, after a price with letters was refused: the list shows both and the totals the
     * database computed from them.
     */
    @Test
    public void lineasDeCatalogoYLibreConDescuento() {
        long auto = autoRecibido();
        ListaConceptos l = abrirOrden(0);
        // The header comes from the seeded car: folio A-7, plates and client name.
        assertEquals("A-7", texto(l, R.id.setFolio));
        assertEquals("ORD777", texto(l, R.id.setPlacas));
        assertEquals("ANA RUIZ", texto(l, R.id.setCliente));

        tocar(l, R.id.btnNuevo);
        RegistroConcepto r = siguiente(RegistroConcepto.class);
        // radioButton1 switches the form to catalogue mode, where the price comes from the chosen
        // vehicle type and service.
        tocar(r, R.id.radioButton1);
        elegir(r.findViewById(R.id.combotipo), "SUV");
        elegir(r.findViewById(R.id.comboser), "Frenos");
        // The catalogue price arrives with six decimals and locks the price field, so only the
        // quantity is typed.
        esperar(() -> texto(r, R.id.editTextPrecio).equals("1100.000000"));
        assertFalse(r.findViewById(R.id.editTextPrecio).isEnabled());
        escribir(r, R.id.editTextCant, "1");
        assertEquals("1100.00", texto(r, R.id.editTextTotal));
        tocar(r, R.id.btnRegistrar);
        confirmar(R.id.successDone);
        l = cargada(siguiente(ListaConceptos.class), 1);

        tocar(l, R.id.btnNuevo);
        RegistroConcepto r2 = siguiente(RegistroConcepto.class);
        dictar(r2, R.id.btnMicrofonoItem, "balatas traseras");
        assertEquals("BALATAS TRASERAS", texto(r2, R.id.editTextItem));
        escribir(r2, R.id.editTextCant, "2");
        // "45O" ends in a capital letter O; the form refuses it with a toast and the total stays
        // 0.00.
        escribir(r2, R.id.editTextPrecio, "45O");
        assertEquals("No se permiten letras ", toast());
        assertEquals("0.00", texto(r2, R.id.editTextTotal));
        // The dictated phrase is turned into the digits 450 by the form.
        dictar(r2, R.id.btnMicrofonoPrecio, "cuatro cinco cero pesos");
        assertEquals("450", texto(r2, R.id.editTextPrecio));
        escribir(r2, R.id.editTextDesc, "10");
        // Worked total: 2 × 450 = 900, minus 10 % (90) = 810.00.
        assertEquals("810.00", texto(r2, R.id.editTextTotal));
        tocar(r2, R.id.btnRegistrar);
        confirmar(R.id.successDone);
        l = cargada(siguiente(ListaConceptos.class), 2);

        // Rows in insertion order; a discounted line shows the parenthesised product and the
        // percent.
        assertEquals(Arrays.asList("SUV : Frenos | 1.00 X 1,100.00  = $ 1,100.00",
                "BALATAS TRASERAS | ( 2.00 X 450.00 ) - 10.00 %  = $ 810.00"), filas(l));
        Map<String, Object> p = pedido(auto);
        assertEquals(2, ((Number) p.get("articulos")).intValue());
        // subtotal1 = 1100 + 900 = 2000, the discount is the 90 from the second line, and total =
        // 2000 − 90 = 1910.
        assertMonto("2000", p.get("subtotal1"));
        assertMonto("90", p.get("descuento_total"));
        assertMonto("1910", p.get("total"));
        assertEquals("Items : 2.00", texto(l, R.id.ediTextCantItem));
        assertEquals("Subtotal : $ 2,000.00", texto(l, R.id.ediTextSubTotal1));
        assertEquals("Desct. : $ 90.00", texto(l, R.id.editTextDesc));
        assertEquals("Subtotal : $ 1,910.00", texto(l, R.id.ediTextSubTotal2));
        assertEquals("Total : $ 1,910.00", texto(l, R.id.ediTextTotal));
    }

    // ---- editing a line and the line popup ----

    /** A line whose item was read from a QR code is edited (quantity, discount), then deleted. */
    @Test
    public void editarYEliminarLinea() throws Exception {
        long auto = autoRecibido();
        ListaConceptos l = abrirOrden(0);
        tocar(l, R.id.btnNuevo);
        RegistroConcepto r = siguiente(RegistroConcepto.class);
        // btnScanner opens the code reader instead of the camera directly.
        tocar(r, R.id.btnScanner);
        LectorConcepto2 lector = siguiente(LectorConcepto2.class);
        // Writes a QR image holding the text into the file the camera was asked for, then answers
        // RESULT_OK.
        fotoDeCodigo(lector, "ACEITE 5W30");
        assertTrue(lector.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lector).getResultCode());
        // siguiente already took the reader's intent off the queue, so an intent naming the reader
        // is built to carry the reader's result back to the form.
        shadowOf(r).receiveResult(new Intent(r, LectorConcepto2.class), Activity.RESULT_OK, shadowOf(lector).getResultIntent());
        assertEquals("ACEITE 5W30", texto(r, R.id.editTextItem));
        escribir(r, R.id.editTextCant, "1");
        escribir(r, R.id.editTextPrecio, "300");
        tocar(r, R.id.btnRegistrar);
        confirmar(R.id.successDone);
        l = cargada(siguiente(ListaConceptos.class), 1);
        // The line's id is kept so the edit and the delete are checked on the same row.
        Object linea = Backend.db().value("SELECT id FROM conceptos WHERE id_auto = ?", auto);

        // Clearing toasts makes the assertNotEquals below see only toasts raised while the edit
        // form loads.
        ShadowToast.reset();
        menuDeLinea(l, 0, R.id.opcion2);
        EditarConcepto e = siguiente(EditarConcepto.class);
        esperar(() -> texto(e, R.id.editTextPrecio).equals("300.000000"));
        assertEquals("ACEITE 5W30", texto(e, R.id.editTextItem));
        assertTrue(((RadioButton) e.findViewById(R.id.radioButton2)).isChecked());
        // Loading the stored price "300.000000" into the price field must not set off the letters
        // refusal.
        assertNotEquals("No se permiten letras ", toast());
        escribir(e, R.id.editTextCant, "3");
        escribir(e, R.id.editTextDesc, "5");
        // Worked total: 3 × 300 = 900, minus 5 % (45) = 855.00.
        assertEquals("855.00", texto(e, R.id.editTextTotal));
        tocar(e, R.id.btnRegistrar);
        confirmar(R.id.successDone);
        l = cargada(siguiente(ListaConceptos.class), 1);
        assertEquals(Arrays.asList("ACEITE 5W30 | ( 3.00 X 300.00 ) - 5.00 %  = $ 855.00"), filas(l));
        assertMonto("3", Backend.db().value("SELECT cantidad FROM conceptos WHERE id = ?", linea));
        assertMonto("855", pedido(auto).get("total"));
        assertEquals("Total : $ 855.00", texto(l, R.id.ediTextTotal));

        menuDeLinea(l, 0, R.id.opcion1);
        l = cargada(siguiente(ListaConceptos.class), 0);
        // Deleting sets activo to 0 and keeps the row; the order's item count and total drop to
        // zero.
        assertEquals(0, ((Number) Backend.db().value("SELECT activo FROM conceptos WHERE id = ?", linea)).intValue());
        assertEquals(0, ((Number) pedido(auto).get("articulos")).intValue());
        assertMonto("0", pedido(auto).get("total"));
        // With no lines the button that sends the quote is hidden.
        assertEquals(View.GONE, l.findViewById(R.id.btnProceso).getVisibility());
    }

    // ---- note/invoice and the diagnosis ----

    /** The diagnosis adds its charge at the comercio's price; an invoice adds 16 % IVA (IVA mode "0"). */
    @Test
    public void diagnosticoYFactura() {
        long auto = autoRecibido();
        ListaConceptos l = agregarLibre(abrirOrden(0), "AFINACION", "1", "1000", 1);
        // With IVA mode "0" both the diagnosis and the note/invoice choice are shown, and note is
        // selected first.
        assertEquals(View.VISIBLE, l.findViewById(R.id.registrar6).getVisibility());
        assertEquals(View.VISIBLE, l.findViewById(R.id.registrar3).getVisibility());
        assertTrue(((RadioButton) l.findViewById(R.id.radioButton1)).isChecked());

        // Ticking diagnosis adds a line at the comercio's price and reopens the list: 1000 + 350 =
        // 1350.
        tocar(l, R.id.diagnostico);
        l = cargada(siguiente(ListaConceptos.class), 2);
        assertTrue(((CheckBox) l.findViewById(R.id.diagnostico)).isChecked());
        assertEquals("DIAGNÓSTICO | 1.00 X 350.00  = $ 350.00", filas(l).get(1));
        assertEquals("Total : $ 1,350.00", texto(l, R.id.ediTextTotal));

        // Choosing invoice adds IVA over the whole subtotal: 16 % of 1350 = 216, so 1350 + 216 =
        // 1566.
        tocar(l, R.id.radioButton2);
        l = cargada(siguiente(ListaConceptos.class), 2);
        assertTrue(((RadioButton) l.findViewById(R.id.radioButton2)).isChecked());
        assertEquals("IVA 16% : $ 216.00", texto(l, R.id.ediTextIva));
        assertEquals("Total : $ 1,566.00", texto(l, R.id.ediTextTotal));
        Map<String, Object> p = pedido(auto);
        // tipo 2 is stored when invoice is selected; diagnostico 1 when the checkbox is ticked.
        assertEquals(2, ((Number) p.get("tipo")).intValue());
        assertEquals(1, ((Number) p.get("diagnostico")).intValue());
        assertMonto("216", p.get("iva_total"));
        assertMonto("1566", p.get("total"));

        // Unticking removes the 350 line: 1000 + 16 % (160) = 1160.
        tocar(l, R.id.diagnostico);
        l = cargada(siguiente(ListaConceptos.class), 1);
        assertFalse(((CheckBox) l.findViewById(R.id.diagnostico)).isChecked());
        assertEquals("Total : $ 1,160.00", texto(l, R.id.ediTextTotal));
        assertMonto("1160", pedido(auto).get("total"));
    }

    /** IVA mode "1" (prices without IVA): the invoice is marked but adds no IVA. */
    @Test
    public void facturaSinIva() {
        // Switches the seeded comercio to IVA mode "1" before login, so the screen reads it when
        // it loads its settings.
        Backend.db().update("UPDATE comercios SET iva = '1' WHERE id = 1");
        long auto = autoRecibido();
        ListaConceptos l = agregarLibre(abrirOrden(0), "AFINACION", "1", "1000", 1);
        // In this mode registrar3 is hidden and the invoice choice appears in tipfactnota2
        // instead.
        assertEquals(View.GONE, l.findViewById(R.id.registrar3).getVisibility());
        assertEquals(View.VISIBLE, l.findViewById(R.id.tipfactnota2).getVisibility());

        tocar(l, R.id.radioButtonFact);
        l = cargada(siguiente(ListaConceptos.class), 1);
        assertTrue(((RadioButton) l.findViewById(R.id.radioButtonFact)).isChecked());
        assertEquals(View.GONE, l.findViewById(R.id.ediTextIva).getVisibility());
        // Marked as invoice (tipo 2) yet the total stays 1000 and the IVA line is hidden.
        assertEquals("Total : $ 1,000.00", texto(l, R.id.ediTextTotal));
        assertEquals(2, ((Number) pedido(auto).get("tipo")).intValue());
        assertMonto("1000", pedido(auto).get("total"));
    }

    // ---- WhatsApp and sending the quote ----

    /**
     * The client link goes to WhatsApp; the quote, authorized in person (signature on), moves
     * the car to process and Proceso opens for it. A line added from Proceso then waits for
     * authorization until the quote is authorized again.
     */
    @Test
    public void enviarCotizacionAbreProceso() {
        long auto = autoRecibido();
        ListaConceptos l = agregarLibre(abrirOrden(0), "AFINACION", "1", "1200", 1);

        assertEquals(View.VISIBLE, l.findViewById(R.id.registrar2).getVisibility());
        // No app is installed yet, so the tap can only show the not-found toast.
        tocar(l, R.id.btnWhats);
        assertEquals("No se encontró aplicación para abrir WhatsApp", ShadowToast.getTextOfLatestToast());
        PackageInfo wa = new PackageInfo();
        wa.packageName = "com.whatsapp";
        // Installing a package with that name makes the second tap start a view intent bound to
        // it.
        shadowOf(l.getPackageManager()).installPackage(wa);
        tocar(l, R.id.btnWhats);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("com.whatsapp", i.getPackage());
        String url = i.getData().toString();
        // The link carries the seeded phone with the country prefix, and its text holds the car's
        // clave.
        assertTrue(url, url.startsWith("https://wa.me/+525511122233?text="));
        assertTrue(url, i.getData().getQueryParameter("text").contains("detalle.php?to=clave7"));

        tocar(l, R.id.btnProceso);
        // successDone is the in-person authorization: the car moves to estatus 2 and Proceso
        // opens.
        confirmar(R.id.successDone);
        Proceso p = cargado(siguiente(Proceso.class));
        // The configuration keeps the car's id as text in the plates setting, which Proceso reads.
        assertEquals(String.valueOf(auto), conf().getUsuPlacas());
        assertEquals("ORD777", texto(p, R.id.setPlaca));
        assertEquals(2, ((Number) Backend.db().value("SELECT estatus FROM autos WHERE id = ?", auto)).intValue());
        Map<String, Object> ped = pedido(auto);
        assertEquals(2, ((Number) ped.get("estatus")).intValue());
        assertEquals(1, ((Number) ped.get("firma_enviada")).intValue());
        assertEquals(1, ((Number) ped.get("firma_confirmada")).intValue());

        // From Proceso, btnDiag reopens the order, which already holds one line.
        tocar(p, R.id.btnDiag);
        l = agregarLibre(cargada(siguiente(ListaConceptos.class), 1), "BUJIAS", "4", "80", 2);
        // A line added after authorization raises the pending-authorization alert.
        assertEquals(View.VISIBLE, l.findViewById(R.id.alert).getVisibility());
        tocar(l, R.id.btnProceso);
        confirmar(R.id.successDone);
        siguiente(Proceso.class);
        // Authorizing again leaves no line of the car with estatus 2, and the total takes in both
        // lines: 1200 + 4 × 80 = 1520.
        assertEquals(0, ((Number) Backend.db().value("SELECT COUNT(*) FROM conceptos WHERE id_auto = ? AND estatus = 2",
                auto)).intValue());
        assertMonto("1520", pedido(auto).get("total"));
    }

    /** Signature on, left for the client's signature: back to the dashboard, the car waits in orden. */
    @Test
    public void cotizacionPendienteDeFirma() {
        long auto = autoRecibido();
        ListaConceptos l = agregarLibre(abrirOrden(0), "AFINACION", "1", "1200", 1);
        tocar(l, R.id.btnProceso);
        // successPen leaves the quote for the client's signature: firma_enviada is 1 while
        // firma_confirmada stays 0.
        confirmar(R.id.successPen);
        DashBoardActivity d = siguiente(DashBoardActivity.class);
        // The car stays at estatus 1, waiting in orden.
        assertEquals(1, ((Number) Backend.db().value("SELECT estatus FROM autos WHERE id = ?", auto)).intValue());
        Map<String, Object> p = pedido(auto);
        assertEquals(1, ((Number) p.get("firma_enviada")).intValue());
        assertEquals(0, ((Number) p.get("firma_confirmada")).intValue());

        l = desdeTablero(d, 1);
        // Tapping send again only shows the waiting dialog.
        tocar(l, R.id.btnProceso);
        Dialog espera = ShadowDialog.getLatestDialog();
        assertEquals("Espera de confirmación del presupuesto por cliente.",
                ((TextView) espera.findViewById(R.id.successDesc)).getText().toString());
        // No t_56 request reaches the backend while the quote waits.
        assertTrue(Backend.peticiones("t_56").isEmpty());
    }

    /** Signature off: the quote is registered at once and Proceso opens. */
    @Test
    public void sinFirmaRegistraDirecto() {
        // With signature off, tapping send registers without any dialog.
        Backend.db().update("UPDATE comercios SET firma = '0' WHERE id = 1");
        long auto = autoRecibido();
        ListaConceptos l = agregarLibre(abrirOrden(0), "AFINACION", "1", "1200", 1);
        tocar(l, R.id.btnProceso);
        siguiente(Proceso.class);
        // Exactly one t_5 request is recorded, the car moves to estatus 2, and no signature is
        // marked as sent.
        assertEquals(1, Backend.peticiones("t_5").size());
        assertEquals(2, ((Number) Backend.db().value("SELECT estatus FROM autos WHERE id = ?", auto)).intValue());
        assertEquals(0, ((Number) pedido(auto).get("firma_enviada")).intValue());
    }

    // ---- tickets ----

    /** The client's full ticket of the order (header, lines, totals, terms) goes to the paired printer. */
    @Test
    public void ticketDelClienteALaImpresora() throws Exception {
        // Pairs the printer alone and stores it in the "printer" prefs, where the app looks for
        // it.
        BluetoothDevice impresora = impresoraGuardada(MAC, "PT-210");
        autoRecibido();
        ListaConceptos l = agregarLibre(abrirOrden(0), "AFINACION", "1", "1200", 1);
        // Clears earlier toasts so the wait below matches only this print's toast.
        ShadowToast.reset();
        // Salida must exist before the tap so that it catches the socket the app writes this
        // ticket to.
        Salida impreso = new Salida(impresora);
        tocar(l, R.id.btnQR);
        esperar(() -> "Ticket impreso ✓".equals(toast()));
        // Waits up to 15 s for the reader thread to end after the app closes the socket, then
        // decodes every byte as CP1252.
        String ticket = impreso.completo();
        assertTrue(ticket, ticket.contains("A-7"));
        assertTrue(ticket, ticket.contains("ANA RUIZ"));
        assertTrue(ticket, ticket.contains("ORD777"));
        assertTrue(ticket, ticket.contains("AFINACION"));
        // The price appears with a thousands separator, as on the screen.
        assertTrue(ticket, ticket.contains("1,200.00"));
        assertTrue(ticket, ticket.contains("Acepto la reparaci"));
    }
}
