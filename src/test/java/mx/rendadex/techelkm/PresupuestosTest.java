/*
 * Walks the quote flow under Robolectric. It starts at the dashboard's first tile, moves into the
 * Presupuesto2 tabs, creates a quote through its client form, adds catalogue and free-text lines,
 * then edits, inactivates or authorizes it, down to its printed ticket. The private helpers chain
 * the screens, each returning the next activity once its data has loaded, so a test reads as a
 * sequence such as nueva, then lineaCatalogo, then lineaLibre. Two shadows installed by @Config
 * catch output that leaves the app: Impresion keeps the document handed to PrintManager, and
 * Dispositivo records which Bluetooth address each socket is opened to. Results are checked on
 * screen and in the autos, conceptos and pedidos rows.
 */
package mx.rendadex.techelkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import mx.rendadex.techelkm.Presupuestos.ListaPtoConceptos;
import mx.rendadex.techelkm.Presupuestos.ListaPtoConceptos2;
import mx.rendadex.techelkm.Presupuestos.Presupuesto2;
import mx.rendadex.techelkm.Presupuestos.Presupuesto2Activos;
import mx.rendadex.techelkm.Presupuestos.Presupuesto2Inactivos;
import mx.rendadex.techelkm.Presupuestos.PresupuestoEditarCliente;
import mx.rendadex.techelkm.Presupuestos.PresupuestoEditarConcepto;
import mx.rendadex.techelkm.Presupuestos.PresupuestoQr;
import mx.rendadex.techelkm.Presupuestos.PresupuestoRegistroCliente;
import mx.rendadex.techelkm.Presupuestos.PresupuestoRegistroConcepto;
import mx.rendadex.techelkm.Recibir.Recibir3;

/** Quotes: from login through the Presupuesto tabs, the quote's screens and its tickets. */
@Config(shadows = {PresupuestosTest.Impresion.class, PresupuestosTest.Dispositivo.class})
public class PresupuestosTest extends BaseJob {

    /** The print framework: keeps the document handed to PrintManager.print. */
    @Implements(PrintManager.class)
    public static class Impresion {
        /**
         * This field is static, so it outlives a test. The test that reads it resets it to null
         * first and then waits for it to be set again.
         */
        static PrintDocumentAdapter documento;

        @Implementation
        protected PrintJob print(String nombre, PrintDocumentAdapter adaptador, PrintAttributes atributos) {
            // Only the adapter is kept and no print job is created. The test must therefore call
            // onWrite itself to get the document's bytes.
            documento = adaptador;
            return null;
        }
    }

    /** A paired device: notes the address of each RFCOMM socket opened to it. */
    @Implements(BluetoothDevice.class)
    public static class Dispositivo extends ShadowBluetoothDevice {
        /**
         * The list is copy-on-write, so reading or clearing it while another thread adds an
         * address never throws a ConcurrentModificationException.
         */
        static final List<String> conectados = new CopyOnWriteArrayList<>();
        @RealObject BluetoothDevice real;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // The address is recorded before the parent shadow builds the socket, so it is counted
            // even if building the socket then throws.
            conectados.add(real.getAddress());
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    /** Login → dashboard's first tile → the Presupuesto2 tabs. */
    private static Presupuesto2 presupuestos() {
        GridView g = tablero(TRABAJADOR).findViewById(R.id.gridList);
        // The first tile's view is built before the click. The click itself passes a null view
        // with position 0 and id 0.
        g.getAdapter().getView(0, null, g);
        g.performItemClick(null, 0, 0);
        return siguiente(Presupuesto2.class);
    }

    /** "Nuevo" → the client form filled and sent → the new quote's screen, loaded. */
    private static ListaPtoConceptos nueva(Presupuesto2 p, String cliente, String placa) {
        tocar(p, R.id.btnNuevo);
        PresupuestoRegistroCliente f = siguiente(PresupuestoRegistroCliente.class);
        escribir(f, R.id.editTextCliente, cliente);
        escribir(f, R.id.editTextTel, "5512345678");
        escribir(f, R.id.editTextPlaca, placa);
        escribir(f, R.id.editTextDes, "Ruido al frenar");
        tocar(f, R.id.btnRegistrar);
        // Every field is filled before sending. The phone has ten digits, since
        // formularioRechazaClienteVacioYTelefonoMalo shows that a shorter one is refused.
        return cargada(siguiente(ListaPtoConceptos.class));
    }

    private static ListaPtoConceptos cargada(ListaPtoConceptos l) {
        // Loaded means the folio is shown, plus one of two conditions: the no-items layout is
        // visible (a quote without lines) or the grid has an adapter (a quote with lines).
        esperar(() -> !((TextView) l.findViewById(R.id.setFolio)).getText().toString().isEmpty()
                && (l.findViewById(R.id.linLaySinItems).getVisibility() == View.VISIBLE
                || ((GridView) l.findViewById(R.id.gridList)).getAdapter() != null));
        return l;
    }

    /** Taps the accept button of the dialog on top. */
    private static void aceptar() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // Saving a line and authorizing both raise a confirmation dialog whose successDone button
        // leads to the next screen. The short pause lets its click handler run.
        d.findViewById(R.id.successDone).performClick();
        pausa(50);
    }

    private static void elegir(Spinner s, int posicion) {
        // Selecting a position the spinner does not yet hold would be out of range, so its list is
        // waited for first. The pause gives the selection listener time to react.
        esperar(() -> s.getAdapter() != null && s.getAdapter().getCount() > posicion);
        s.setSelection(posicion);
        pausa(100);
    }

    /** Nuevo → a catalogue line (type and service picked, price from the catalogue). */
    private static ListaPtoConceptos lineaCatalogo(ListaPtoConceptos l, int tipo, int servicio) {
        tocar(l, R.id.btnNuevo);
        PresupuestoRegistroConcepto c = siguiente(PresupuestoRegistroConcepto.class);
        // radioButton1 switches the form to catalogue entry. Picking a type and then a service
        // fills the price, and the wait skips both the empty and the "0" price before a quantity
        // of 1 is typed.
        tocar(c, R.id.radioButton1);
        elegir(c.findViewById(R.id.combotipo), tipo);
        elegir(c.findViewById(R.id.comboser), servicio);
        esperar(() -> !((TextView) c.findViewById(R.id.editTextPrecio)).getText().toString().equals("")
                && !((TextView) c.findViewById(R.id.editTextPrecio)).getText().toString().equals("0"));
        escribir(c, R.id.editTextCant, "1");
        tocar(c, R.id.btnRegistrar);
        aceptar();
        return cargada(siguiente(ListaPtoConceptos.class));
    }

    /** Nuevo → a free-text line. */
    private static ListaPtoConceptos lineaLibre(ListaPtoConceptos l, String item, String cantidad, String precio) {
        tocar(l, R.id.btnNuevo);
        PresupuestoRegistroConcepto c = siguiente(PresupuestoRegistroConcepto.class);
        escribir(c, R.id.editTextItem, item);
        escribir(c, R.id.editTextCant, cantidad);
        // Everything is typed by hand, so the line's total is quantity times price; for example,
        // BALATAS at 2 × 300 gives 600.
        escribir(c, R.id.editTextPrecio, precio);
        tocar(c, R.id.btnRegistrar);
        aceptar();
        return cargada(siguiente(ListaPtoConceptos.class));
    }

    private static List<Map<String, Object>> lineas(Object idAuto) {
        // Only the car's active lines are returned, in insertion order, so index 0 is the first
        // line added.
        return Backend.db().query("SELECT concepto, cantidad, precio, total, id_tipo, id_servicio FROM conceptos "
                + "WHERE id_auto = ? AND activo = 1 ORDER BY id", idAuto);
    }

    /** The tab's page (0 active, 1 inactive) once it has loaded. */
    private static View pestana(Presupuesto2 p, int posicion) {
        // Position 0 maps to Presupuesto2Activos and 1 to Presupuesto2Inactivos. A page counts as
        // loaded once its no-records layout is visible or its grid has an adapter.
        Class<?> clase = posicion == 0 ? Presupuesto2Activos.class : Presupuesto2Inactivos.class;
        esperar(() -> {
            for (Fragment f : p.getSupportFragmentManager().getFragments()) {
                if (clase.isInstance(f) && f.getView() != null
                        && (f.getView().findViewById(R.id.linLaySinRegistro).getVisibility() == View.VISIBLE
                        || ((GridView) f.getView().findViewById(R.id.gridList)).getAdapter() != null)) return true;
            }
            return false;
        });
        // A second pass fetches the view the wait has already seen. The AssertionError is reached
        // only if no fragment of that class remains.
        for (Fragment f : p.getSupportFragmentManager().getFragments()) if (clase.isInstance(f)) return f.getView();
        throw new AssertionError();
    }

    /** The titles (plates) a tab's grid shows. */
    private static List<String> filas(View pagina) {
        List<String> t = new ArrayList<>();
        GridView g = pagina.findViewById(R.id.gridList);
        // A hidden grid, or one with no adapter, counts as an empty tab, which is how an emptied
        // active tab yields an empty list.
        if (g.getVisibility() != View.VISIBLE || g.getAdapter() == null) return t;
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            t.add(((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.title)).getText().toString());
        }
        return t;
    }

    /**
     * Reception (Recibir3) open for the quote's car once loaded: its plate, then the plate's history
     * (t_39), whose answer would otherwise land in the next test.
     */
    private static Recibir3 recibir3(String placa) {
        Recibir3 r = siguiente(Recibir3.class);
        // Waiting for both the plate and a t_39 request keeps that request inside this test. The
        // extra 300 ms lets its answer arrive before the test ends.
        esperar(() -> texto(r, R.id.editTextPlacas).equals(placa) && !Backend.peticiones("t_39").isEmpty());
        pausa(300);
        return r;
    }

    @Test
    public void cotizacionConLineasYClienteEditado() {
        Presupuesto2 p = presupuestos();
        ListaPtoConceptos l = nueva(p, "JUAN DIAZ", "ABC123");
        // The car's row id, stored in Configuracion as UsuPlacas, identifies the quote in autos
        // and conceptos from here on.
        String id = new Configuracion(l).getUsuPlacas();
        // The first quote created gets folio A-1.
        assertEquals("A-1", texto(l, R.id.setFolio));

        // The catalogue line at 650 plus the free line at 2 × 300 = 600 makes the 1,250.00 checked
        // below. No invoice is chosen, so the total equals the subtotal.
        l = lineaCatalogo(l, 1, 1);      // Sedán : Cambio de aceite, $650.00
        l = lineaLibre(l, "BALATAS", "2", "300");

        tocar(l, R.id.btnEdit);
        PresupuestoEditarCliente e = siguiente(PresupuestoEditarCliente.class);
        esperar(() -> texto(e, R.id.editTextCliente).equals("JUAN DIAZ"));
        escribir(e, R.id.editTextCliente, "JUAN DIAZ LOPEZ");
        tocar(e, R.id.btnRegistrar);
        l = cargada(siguiente(ListaPtoConceptos.class));

        // The drawer's Presupuesto row: the active tab lists it; opening it shows its totals.
        drawer(l, R.id.menuOperaciones, R.id.subPresupuesto);
        p = siguiente(Presupuesto2.class);
        View activos = pestana(p, 0);
        assertEquals(List.of("ABC123"), filas(activos));
        GridView g = activos.findViewById(R.id.gridList);
        g.performItemClick(null, 0, 0);
        ListaPtoConceptos lista = cargada(siguiente(ListaPtoConceptos.class));
        // cargada can return on the no-items layout alone, so this second wait makes sure the
        // grid's lines are there.
        esperar(() -> ((GridView) lista.findViewById(R.id.gridList)).getAdapter() != null);
        l = lista;

        assertEquals(id, new Configuracion(l).getUsuPlacas());
        assertEquals("JUAN DIAZ LOPEZ", texto(l, R.id.setCliente));
        assertEquals(2, ((GridView) l.findViewById(R.id.gridList)).getAdapter().getCount());
        // Items shows 2.00 for two lines holding three units in all (1 + 2), so it counts lines,
        // not quantities.
        assertEquals("Items : 2.00", texto(l, R.id.ediTextCantItem));
        assertEquals("Subtotal : $ 1,250.00", texto(l, R.id.ediTextSubTotal1));
        assertEquals("Total : $ 1,250.00", texto(l, R.id.ediTextTotal));
        List<Map<String, Object>> ls = lineas(id);
        assertEquals(2, ls.size());
        assertEquals("Sedán : Cambio de aceite", ls.get(0).get("concepto"));
        assertEquals(0, new BigDecimal("650").compareTo((BigDecimal) ls.get(0).get("total")));
        assertEquals("BALATAS", ls.get(1).get("concepto"));
        // A free-text line is stored with id_tipo "0", unlike the catalogue line, which keeps its
        // picked type and service.
        assertEquals("0", ls.get(1).get("id_tipo"));
        assertEquals("JUAN DIAZ LOPEZ", Backend.db().value("SELECT cliente FROM autos WHERE id = ?", Long.valueOf(id)));
    }

    /** PresupuestoQr's Compartir hands the ticket PDF to the print framework: folio and plate in it. */
    @Test
    public void qrEntregaElPdfAlServicioDeImpresion() throws Exception {
        ListaPtoConceptos l = nueva(presupuestos(), "JUAN DIAZ", "ABC123");
        String id = new Configuracion(l).getUsuPlacas();
        // Cleared so the wait below sees the adapter handed over by this tap, not one left by an
        // earlier test.
        Impresion.documento = null;
        tocar(l, R.id.btnQR);
        PresupuestoQr q = siguiente(PresupuestoQr.class);
        esperar(() -> texto(q, R.id.placa).equals("ABC123"));
        tocar(q, R.id.btnCompartir);
        esperar(() -> Impresion.documento != null);

        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "impreso.pdf");
        // The adapter writes to a file descriptor, so a cache file is opened for reading and
        // writing, created and truncated, then closed after onWrite.
        ParcelFileDescriptor destino = ParcelFileDescriptor.open(pdf,
                ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        boolean[] escrito = {false};
        Impresion.documento.onWrite(new PageRange[]{PageRange.ALL_PAGES}, destino, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] paginas) {
                        escrito[0] = true;
                    }
                });
        destino.close();
        // This assertion requires onWriteFinished to have run by the time onWrite returns.
        assertTrue(escrito[0]);

        PdfReader lector = new PdfReader(pdf.getAbsolutePath());
        StringBuilder texto = new StringBuilder();
        // iText numbers pages from 1. The text of every page is joined, so the checks hold
        // whichever page the folio is on.
        for (int i = 1; i <= lector.getNumberOfPages(); i++) texto.append(PdfTextExtractor.getTextFromPage(lector, i));
        lector.close();
        // The whole text is the failure message, so a failing check shows what the PDF held.
        assertTrue(texto.toString(), texto.toString().contains("FOLIO: " + id));
        assertTrue(texto.toString(), texto.toString().contains("ABC123"));
        assertTrue(texto.toString(), texto.toString().contains("JUAN DIAZ"));
    }

    /**
     * Two paired devices; the second is chosen in Impresora (drawer → Configuración → Impresora).
     * The quote's ticket (Pdf) goes to that one, with the quote's folio.
     */
    @Test
    public void ticketVaALaImpresoraElegida() throws Exception {
        // The chosen device is paired second, so picking list position 1 below must select its
        // address, not the first one.
        BluetoothDevice elegido = dispositivo("00:11:22:33:44:02", "TICKETERA");
        parear(dispositivo("00:11:22:33:44:01", "AUDIFONOS"), elegido);
        // Cleared after pairing, so only sockets opened during the test are recorded.
        Dispositivo.conectados.clear();

        DashBoardActivity d = tablero(TRABAJADOR);
        drawer(d, R.id.menuConf, R.id.subImpresora);
        Impresora imp = siguiente(Impresora.class);
        GridView lista = imp.findViewById(R.id.listView);
        assertEquals(2, lista.getAdapter().getCount());
        // Position 1 is the TICKETERA device, and txtActual must then show its address.
        lista.performItemClick(null, 1, 1);
        assertTrue(texto(imp, R.id.txtActual).contains("00:11:22:33:44:02"));

        drawer(imp, R.id.menuOperaciones, R.id.subPresupuesto);
        ListaPtoConceptos l = lineaLibre(nueva(siguiente(Presupuesto2.class), "JUAN DIAZ", "ABC123"), "MOTOR", "1", "1000");
        esperar(() -> l.findViewById(R.id.btnPdf).getVisibility() == View.VISIBLE);

        // Robolectric gives every device the same RFCOMM socket: its output is what a printer gets.
        Salida salida = new Salida(elegido);
        // Cleared again once Salida is set up, so the list holds only sockets opened by the btnPdf
        // tap. It must end with exactly the chosen address.
        Dispositivo.conectados.clear();
        tocar(l, R.id.btnPdf);
        salida.esperarTexto("FOLIO: A-1");
        assertEquals(List.of("00:11:22:33:44:02"), Dispositivo.conectados);
    }

    /** A line's edit form opens with its stored values; saving a new quantity recomputes the order. */
    @Test
    public void editarLineaRecalculaTotales() {
        ListaPtoConceptos l = lineaLibre(nueva(presupuestos(), "JUAN DIAZ", "ABC123"), "BALATAS", "2", "300");
        GridView g = l.findViewById(R.id.gridList);
        esperar(() -> g.getChildCount() > 0);
        g.performItemClick(g.getChildAt(0), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The line's tap raises a PopupMenu. Its opcion2 item is fired by calling the menu's
        // listener through its shadow.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.opcion2));
        PresupuestoEditarConcepto e = siguiente(PresupuestoEditarConcepto.class);
        // The edit form fills in later, so the wait covers both the stored item name and its
        // computed total before the price is read.
        esperar(() -> texto(e, R.id.editTextItem).equals("BALATAS") && !texto(e, R.id.editTextTotal).isEmpty());
        assertEquals(300.0, Double.parseDouble(texto(e, R.id.editTextPrecio)), 0.001);
        escribir(e, R.id.editTextCant, "3");
        // The total follows the typed quantity: 3 × 300 shows as 900.00, with two decimals, before
        // anything is saved.
        assertEquals("900.00", texto(e, R.id.editTextTotal));
        tocar(e, R.id.btnRegistrar);
        aceptar();
        l = cargada(siguiente(ListaPtoConceptos.class));
        ListaPtoConceptos lf = l;
        esperar(() -> texto(lf, R.id.ediTextTotal).startsWith("Total"));
        assertEquals("Total : $ 900.00", texto(l, R.id.ediTextTotal));
        // There is still one active line, so saving updated the existing line instead of adding
        // another.
        assertEquals(1, lineas(new Configuracion(l).getUsuPlacas()).size());
    }

    @Test
    public void inactivarLaPasaALaPestanaInactiva() {
        ListaPtoConceptos l = nueva(presupuestos(), "ANA RUIZ", "XYZ987");
        // Inactivating returns to the tabs. The active tab must be empty with its no-records
        // layout visible, the inactive tab must list the plate, and autos.activo must become 0.
        tocar(l, R.id.btnBorrar);
        Presupuesto2 p = siguiente(Presupuesto2.class);
        assertEquals(List.of(), filas(pestana(p, 0)));
        assertEquals(View.VISIBLE, pestana(p, 0).findViewById(R.id.linLaySinRegistro).getVisibility());
        View inactivos = pestana(p, 1);
        assertEquals(List.of("XYZ987"), filas(inactivos));
        assertEquals(0, ((Number) Backend.db().value("SELECT activo FROM autos WHERE placas = 'XYZ987'")).intValue());

        // From the inactive tab it opens in ListaPtoConceptos2, whose Proceso sends it to reception.
        ((GridView) inactivos.findViewById(R.id.gridList)).performItemClick(null, 0, 0);
        ListaPtoConceptos2 l2 = siguiente(ListaPtoConceptos2.class);
        esperar(() -> texto(l2, R.id.setPlacas).equals("XYZ987"));
        // Proceso on an inactive quote opens reception, marks the car active again and sets
        // estatus_p to 2.
        tocar(l2, R.id.btnProceso);
        Recibir3 r = recibir3("XYZ987");
        Map<String, Object> a = Backend.db().one("SELECT activo, estatus_p FROM autos WHERE placas = 'XYZ987'");
        assertEquals(1, ((Number) a.get("activo")).intValue());
        assertEquals(2, ((Number) a.get("estatus_p")).intValue());
    }

    /** Invoice: 16 % IVA on the lines; authorizing sends the shown amounts and the car to reception. */
    @Test
    public void autorizarConFacturaAbreRecibir3() {
        ListaPtoConceptos l = lineaLibre(nueva(presupuestos(), "LUIS SOTO", "JKL456"), "MOTOR", "1", "1000");
        String id = new Configuracion(l).getUsuPlacas();
        // radioButton2 turns on the invoice and reloads the quote. 16 % of the single 1000 line is
        // 160, so the total is 1,160.00.
        tocar(l, R.id.radioButton2);
        l = cargada(siguiente(ListaPtoConceptos.class));
        ListaPtoConceptos lf = l;
        esperar(() -> texto(lf, R.id.ediTextTotal).startsWith("Total"));
        assertEquals("IVA 16% : $ 160.00", texto(l, R.id.ediTextIva));
        assertEquals("Total : $ 1,160.00", texto(l, R.id.ediTextTotal));

        // After the confirmation, authorizing opens Recibir3 for the same car with menu "4" in
        // Configuracion. The car moves to estatus 80 and estatus_p 2, and its pedido reaches
        // estatus 2 with the IVA and total shown on screen.
        tocar(l, R.id.btnProceso);
        aceptar();
        Recibir3 r = recibir3("JKL456");
        Configuracion c = new Configuracion(r);
        assertEquals(id, c.getUsuPlacas());
        assertEquals("4", c.getMenu());
        Map<String, Object> a = Backend.db().one("SELECT estatus, estatus_p FROM autos WHERE id = ?", Long.valueOf(id));
        assertEquals(80, ((Number) a.get("estatus")).intValue());
        assertEquals(2, ((Number) a.get("estatus_p")).intValue());
        Map<String, Object> ped = Backend.db().one("SELECT estatus, iva_total, total FROM pedidos WHERE id_auto = ?", Long.valueOf(id));
        assertEquals(2, ((Number) ped.get("estatus")).intValue());
        // BigDecimal.compareTo ignores scale, so 160 matches a stored value such as 160.00.
        assertEquals(0, new BigDecimal("160").compareTo((BigDecimal) ped.get("iva_total")));
        assertEquals(0, new BigDecimal("1160").compareTo((BigDecimal) ped.get("total")));
    }

    /** The client form refuses an empty client name and a phone that is not 10 digits. */
    @Test
    public void formularioRechazaClienteVacioYTelefonoMalo() {
        tocar(presupuestos(), R.id.btnNuevo);
        PresupuestoRegistroCliente f = siguiente(PresupuestoRegistroCliente.class);
        // The client name is left empty first, and a toast must reject it.
        escribir(f, R.id.editTextTel, "5512345678");
        escribir(f, R.id.editTextPlaca, "ABC123");
        tocar(f, R.id.btnRegistrar);
        pausa(300);
        assertEquals("Campo de cliente vacio", toast());

        escribir(f, R.id.editTextCliente, "JUAN DIAZ");
        // A five-digit phone is refused with a dialog, not a toast, whose title starts with the
        // invalid-number text.
        escribir(f, R.id.editTextTel, "55123");
        tocar(f, R.id.btnRegistrar);
        pausa(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(((TextView) d.findViewById(R.id.titulo)).getText().toString().startsWith("Número de teléfono inválido"));

        // Neither attempt may go further: no t_41 request, no next activity and no row in autos.
        assertTrue(Backend.peticiones("t_41").isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0L, ((Number) Backend.db().value("SELECT COUNT(*) FROM autos")).longValue());
    }
}
