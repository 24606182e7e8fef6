/*
 * Drives the finished-car and delivered-car screens end to end through BaseJob's helpers. Each
 * test first writes the rows it needs straight into Backend.db(). It opens the dashboard as
 * TRABAJADOR and moves screen to screen with tocarFila, drawer and siguiente. It then checks what
 * is shown on screen and what the backend recorded: table rows via fila, requests via peticiones,
 * pushes via sent, and printer output via Salida. Screens load asynchronously, so every assertion
 * waits first with esperar or one of the cargado overloads.
 */
package mx.rendadex.techelkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.Backend;
import mx.rendadex.techelkm.Entregar.Entregar;
import mx.rendadex.techelkm.Entregar.ListaEntregar;
import mx.rendadex.techelkm.Entregar.TabEntregar;
import mx.rendadex.techelkm.Entregar.TabEntregarDia;
import mx.rendadex.techelkm.Entregar.TabEntregarTodos;
import mx.rendadex.techelkm.Proceso.ListaProceso;
import mx.rendadex.techelkm.Terminados.ListaTerminado;
import mx.rendadex.techelkm.Terminados.Terminado;

/** Finished cars (Terminado → hand-over) and delivered cars (lists, comment, ticket). */
public class TerminadosTest extends BaseJob {

    /**
     * Address under which impresoraGuardada registers the paired printer that each Salida here is
     * built on.
     */
    private static final String MAC = "00:11:22:33:44:55";

    /**
     * A car of the seeded comercio as Proceso leaves it (client, folio A-n, advisor 2, push
     * token) in a stage; with lines, its order (1,500 + IVA) and two ready lines.
     */
    private static long auto(String placas, int estatus, int folio, boolean conLineas) {
        // Folio series 'A' plus folio_num gives the displayed folio, so folio 7 shows as "A-7".
        // clave is "k" plus the plates, so it differs for each car.
        long id = Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, estatus, "
                + "cliente, telefono, token, clave, folio_serie, folio_num, id_trabajador) "
                + "VALUES (1, 1, 1, ?, 'Sedán gris', ?, 'Carlos Ruiz', '5544332211', 'tok-cliente', ?, 'A', ?, 2)",
                placas, estatus, "k" + placas, folio);
        if (conLineas) {
            // The order's numbers agree with each other. The subtotal is 1500, IVA at 16% is 240,
            // and the total is 1500 + 240 = 1740. articulos is 2, matching the two conceptos
            // inserted below.
            long ped = Backend.db().insert("INSERT INTO pedidos (id_auto, id_valet, id_comercio, estatus, subtotal1, subtotal2, "
                    + "iva, iva_total, total, tipo, articulos) VALUES (?, 1, 1, 2, 1500, 1500, 16, 240, 1740, 2, 2)", id);
            // 1000 + 500 = 1500, the order subtotal. Both lines are inserted with listo = 1
            // (ready), and a test flips one of them back to 0.
            for (String[] c : new String[][]{{"Afinación", "1000"}, {"Cambio de aceite", "500"}}) {
                // Quantity is always 1 here, so precio and total take the same value.
                Backend.db().insert("INSERT INTO conceptos (id_valet, id_comercio, id_auto, id_pedido, concepto, cantidad, "
                        + "precio, total, estatus, listo) VALUES (1, 1, ?, ?, ?, 1, ?, ?, 2, 1)", id, ped, c[0], c[1], c[1]);
            }
        }
        return id;
    }

    /** The car as t_15 leaves it: delivered (4) on that date, paid in cash, no comment yet. */
    private static long entregado(String placas, int folio, String fechaEntregado) {
        // Built with lines so the delivery ticket has real totals to print.
        long id = auto(placas, 4, folio, true);
        // pago = 2 is the value the screens show as "Recibido en Efectivo". The notified and
        // delivered dates are set to the same time.
        Backend.db().update("UPDATE autos SET pago = 2, fecha_notificado = ?, fecha_entregado = ?, id_usuario_entrega = 1 "
                + "WHERE id = ?", fechaEntregado, fechaEntregado, id);
        return id;
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Dashboard tile "Terminados" → ListaTerminado → the only finished car's Terminado, loaded. */
    private static Terminado abrirTerminado(DashBoardActivity d) {
        tocarFila(d.findViewById(R.id.gridList), 6, 4);
        ListaTerminado l = siguiente(ListaTerminado.class);
        tocarFila(l.findViewById(R.id.gridList), 1, 0);
        return cargado(siguiente(Terminado.class));
    }

    private static Terminado cargado(Terminado t) {
        // Both fields fill only after the server answers; asserting earlier would read empty
        // strings.
        esperar(() -> !texto(t, R.id.Pago).isEmpty() && !texto(t, R.id.setFolio).isEmpty());
        return t;
    }

    /** Entregar with its car, lines, totals and advisor answered (what the ticket prints). */
    private static Entregar cargado(Entregar e) {
        // Read by name through campo, the three fields must all be non-null along with the folio.
        // Only then are the data the ticket prints all in place.
        esperar(() -> !texto(e, R.id.setFolio).isEmpty() && campo(e, "ja3") != null && campo(e, "ja5") != null
                && campo(e, "ja4") != null);
        return e;
    }

    private static String ahora() {
        // Uses the same text form as the datetime columns, so a car delivered with this value
        // counts as delivered today.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * From the dashboard a finished car is paid, gets a post-sale reminder, the client is
     * notified and the car is handed over: Entregar opens and the car is delivered.
     */
    @Test
    public void terminadoSePagaRecuerdaNotificaYEntrega() {
        // Status 3 puts the car in the Terminados list with folio 7, ready lines and no payment.
        long id = auto("TER123", 3, 7, true);
        DashBoardActivity d = tablero(TRABAJADOR);
        Terminado t = abrirTerminado(d);
        assertEquals("A-7", texto(t, R.id.setFolio));
        assertEquals("TER123", texto(t, R.id.textViewPlacas));
        assertEquals("Carlos Ruiz", texto(t, R.id.setCliente));
        assertEquals("Ninguno", texto(t, R.id.Pago));
        GridView lineas = t.findViewById(R.id.gridList);
        // Two rows, one for each concepto inserted by auto.
        esperar(() -> lineas.getAdapter() != null && lineas.getAdapter().getCount() == 2);

        // The payment: the checkbox records a cash payment, and the app goes to ListaProceso.
        ((CheckBox) t.findViewById(R.id.check_pago)).performClick();
        // The payment click leaves Terminado for ListaProceso. The first request logged under
        // auto31 carries estado "1".
        ListaProceso lp = siguiente(ListaProceso.class);
        assertEquals(2, ((Number) fila(id).get("pago")).intValue());
        assertEquals("1", Backend.peticiones("auto31").get(0).get("estado"));

        // Back to the car through the drawer.
        drawer(lp, R.id.menuTerminados, R.id.subTerminados);
        ListaTerminado l = siguiente(ListaTerminado.class);
        tocarFila(l.findViewById(R.id.gridList), 1, 0);
        // A fresh Terminado instance; the old reference would show the pre-payment state.
        t = cargado(siguiente(Terminado.class));
        assertEquals("Recibido en Efectivo", texto(t, R.id.Pago));

        // A post-sale reminder, dated with the picker.
        t.findViewById(R.id.fechapostventa).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar mes = Calendar.getInstance();
        mes.add(Calendar.MONTH, 1);
        // One month ahead. Calendar.MONTH is zero-based, which is why the expected text adds 1.
        dp.updateDate(mes.get(Calendar.YEAR), mes.get(Calendar.MONTH), mes.get(Calendar.DAY_OF_MONTH));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Effectively final copy so the lambda can use it while t is reassigned.
        Terminado tf = t;
        esperar(() -> !texto(tf, R.id.fechapostventa).isEmpty());
        // Formats as dd/MM/yyyy. Day 5 with Calendar month 2 gives "05/03/" followed by the
        // four-digit year.
        String fecha = String.format("%02d/%02d/%04d", mes.get(Calendar.DAY_OF_MONTH), mes.get(Calendar.MONTH) + 1,
                mes.get(Calendar.YEAR));
        assertEquals(fecha, texto(t, R.id.fechapostventa));
        escribir(t, R.id.detallepostventa, "Revisar frenos");
        tocar(t, R.id.btnRegistrar2);
        // Registering the reminder reopens Terminado, whose second grid lists it.
        t = cargado(siguiente(Terminado.class));
        GridView recordatorios = t.findViewById(R.id.gridList2);
        esperar(() -> recordatorios.getAdapter() != null && recordatorios.getAdapter().getCount() == 1);
        View r = recordatorios.getAdapter().getView(0, null, recordatorios);
        // A reminder row's title is its date and its text, joined by a newline.
        assertEquals(fecha + "\nRevisar frenos", ((TextView) r.findViewById(R.id.title)).getText().toString());

        // Notify: the client gets a push and the screen offers WhatsApp instead.
        assertTrue(visible(t, R.id.btnNotificarEspera));
        tocar(t, R.id.btnNotificarEspera);
        Terminado t2 = cargado(siguiente(Terminado.class));
        esperar(() -> visible(t2, R.id.btnWhatsNoti));
        // The notify step overwrote the zero datetime the column held before.
        assertTrue(!"0000-00-00 00:00:00".equals(fila(id).get("fecha_notificado")));
        List<Map<String, Object>> push = Backend.sent();
        assertEquals(1, push.size());
        // The push goes to the token stored on the car row, not to the worker.
        assertEquals("tok-cliente", push.get(0).get("to"));

        // Hand over: Entregar opens and the car is delivered by this user.
        tocar(t2, R.id.btnRegistrar);
        Entregar e = cargado(siguiente(Entregar.class));
        Map<String, Object> a = fila(id);
        // Status 4 means delivered; the hand-over also records who delivered the car and when.
        assertEquals(4, ((Number) a.get("estatus")).intValue());
        assertEquals(1, ((Number) a.get("id_usuario_entrega")).intValue());
        // The stored datetime starts with today's ISO date, yyyy-MM-dd, as written by ahora.
        assertTrue(((String) a.get("fecha_entregado")).startsWith(java.time.LocalDate.now().toString()));
        assertEquals("A-7", texto(e, R.id.setFolio));
        assertEquals("Recibido en Efectivo", texto(e, R.id.Pago));
    }

    /**
     * A car delivered today shows in today's and in all deliveries, an older one only in
     * all; from the drawer's list the delivery ticket prints and a comment is saved.
     */
    @Test
    public void entregadoEnListasImprimeYGuardaComentario() throws Exception {
        long id = entregado("ENT456", 9, ahora());
        // Delivered on an old fixed date, so it must appear only in the "all" tab.
        entregado("OLD789", 3, "2020-01-15 10:00:00");
        // The printer is registered before the dashboard opens, so Entregar finds it when the
        // ticket prints.
        Salida imp = new Salida(impresoraGuardada(MAC, "Impresora 58mm"));
        DashBoardActivity d = tablero(TRABAJADOR);

        tocarFila(d.findViewById(R.id.gridList), 6, 5);
        TabEntregar tabs = siguiente(TabEntregar.class);
        esperar(() -> tabs.getSupportFragmentManager().getFragments().size() == 2);
        GridView hoy = null, todos = null;
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabEntregarDia) hoy = f.requireView().findViewById(R.id.gridList);
            if (f instanceof TabEntregarTodos) todos = f.requireView().findViewById(R.id.gridList);
        }
        GridView gh = hoy, gt = todos;
        // Today's tab holds only ENT456 (1 row); the "all" tab holds both cars (2 rows).
        esperar(() -> gh.getAdapter() != null && gh.getAdapter().getCount() == 1
                && gt.getAdapter() != null && gt.getAdapter().getCount() == 2);
        assertEquals("ENT456", ((TextView) gh.getAdapter().getView(0, null, gh).findViewById(R.id.title)).getText().toString());
        // Row 1 of "all" is OLD789, whose folio 3 shows as "Folio:A-3".
        assertEquals("Folio:A-3", ((TextView) gt.getAdapter().getView(1, null, gt).findViewById(R.id.sub1)).getText().toString());

        drawer(tabs, R.id.menuTerminados, R.id.subEntregados);
        ListaEntregar l = siguiente(ListaEntregar.class);
        tocarFila(l.findViewById(R.id.gridList), 1, 0);
        Entregar e = cargado(siguiente(Entregar.class));
        assertEquals("ENT456", texto(e, R.id.setPlaca));
        assertEquals("5544332211", texto(e, R.id.setTelefono));

        tocar(e, R.id.btnPdf);
        // The toast appears once printing has finished, so the captured bytes are complete.
        esperar(() -> "Ticket impreso ✓".equals(toast()));
        String ticket = imp.completo();
        assertTrue(ticket, ticket.contains("A-9"));
        assertTrue(ticket, ticket.contains("Afinaci"));
        // The total 1740 prints with a thousands separator and two decimals. IVA is 16% of 1500,
        // which is 240.00.
        assertTrue(ticket, ticket.contains("1,740.00"));
        assertTrue(ticket, ticket.contains("\nIVA 16%: $240.00\n"));
        assertTrue(ticket, ticket.contains("Mar"));

        escribir(e, R.id.descripcion, "Entregado con llaves de repuesto");
        // Saving the comment returns to ListaEntregar and stores the text in the car's comentarios
        // column.
        tocar(e, R.id.btnRegistrar);
        siguiente(ListaEntregar.class);
        assertEquals("Entregado con llaves de repuesto", fila(id).get("comentarios"));
    }

    /** The message of the alert showing, closed with its "Cerrar" button. */
    private static String alerta() {
        // Checking for successDesc skips dialogs of other layouts, such as a date picker shown
        // earlier.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.successDesc) != null);
        Dialog a = ShadowDialog.getLatestDialog();
        String texto = ((TextView) a.findViewById(R.id.successDesc)).getText().toString();
        // Closing it keeps this alert from being picked up by a later check of the latest dialog.
        a.findViewById(R.id.successCancel).performClick();
        return texto;
    }

    /**
     * The rules of Terminado: with a line not ready the client can't be notified; unchecking
     * the payment box clears the cash payment; an unpaid car can't be handed over.
     */
    @Test
    public void sinTareasListasNoSeNotificaYSinPagoNoSeEntrega() {
        long id = auto("PEN321", 3, 4, true);
        // Only Afinación goes back to not ready. The car is pre-paid, so the payment box starts
        // checked.
        Backend.db().update("UPDATE conceptos SET listo = 0 WHERE concepto = 'Afinación'");
        Backend.db().update("UPDATE autos SET pago = 2 WHERE id = ?", id);
        Terminado t = abrirTerminado(tablero(TRABAJADOR));
        assertEquals("Recibido en Efectivo", texto(t, R.id.Pago));

        tocar(t, R.id.btnNotificarEspera);
        assertEquals("Las tareas aún no están completas.", alerta());

        CheckBox pago = t.findViewById(R.id.check_pago);
        assertTrue(pago.isChecked());
        // Unchecking resets pago to 0 and sends estado "0", then leaves for ListaProceso as in the
        // paying path.
        pago.performClick();
        ListaProceso lp = siguiente(ListaProceso.class);
        assertEquals(0, ((Number) fila(id).get("pago")).intValue());
        assertEquals("0", Backend.peticiones("auto31").get(0).get("estado"));

        drawer(lp, R.id.menuTerminados, R.id.subTerminados);
        ListaTerminado l = siguiente(ListaTerminado.class);
        tocarFila(l.findViewById(R.id.gridList), 1, 0);
        Terminado t2 = cargado(siguiente(Terminado.class));
        assertEquals("Ninguno", texto(t2, R.id.Pago));
        tocar(t2, R.id.btnRegistrar);
        assertTrue(alerta().startsWith("Pago pendiente"));

        // Gives any stray asynchronous request time to arrive before asserting that none was made.
        pausa(300);
        assertEquals(3, ((Number) fila(id).get("estatus")).intValue());
        // Neither t_14 nor t_15 was called and no push was sent, so the refused hand-over left the
        // car at status 3.
        assertTrue(Backend.peticiones("t_14").isEmpty());
        assertTrue(Backend.peticiones("t_15").isEmpty());
        assertTrue(Backend.sent().isEmpty());
    }

    /**
     * The error path: a car with no lines (t_1 answers "error") prints its process ticket in
     * Terminado and, handed over, its delivery ticket in Entregar, with zero totals.
     */
    @Test
    public void autoSinLineasImprimeSusTickets() throws Exception {
        // Created without lines, so no order or conceptos exist for this car.
        long id = auto("VAC000", 3, 5, false);
        Backend.db().update("UPDATE autos SET pago = 2 WHERE id = ?", id);
        Terminado t = abrirTerminado(tablero(TRABAJADOR));
        // The grid goes GONE because the car has no lines; the two named fields show the totals
        // and advisor answers arrived anyway.
        esperar(() -> campo(t, "totalsData") != null && campo(t, "advisorData") != null
                && t.findViewById(R.id.gridList).getVisibility() == View.GONE);

        BluetoothDevice impresora = impresoraGuardada(MAC, "Impresora 58mm");
        Salida imp = new Salida(impresora);
        assertTrue(visible(t, R.id.btnPdf));
        tocar(t, R.id.btnPdf);
        esperar(() -> "Ticket impreso ✓".equals(toast()));
        String ticket = imp.completo();
        assertTrue(ticket, ticket.contains("A-5"));
        // With no lines, every total prints as zero.
        assertTrue(ticket, ticket.contains("0.00"));

        tocar(t, R.id.btnRegistrar);
        Entregar e = cargado(siguiente(Entregar.class));
        assertEquals(4, ((Number) fila(id).get("estatus")).intValue());
        // Clears the earlier toast so the next wait cannot match the first ticket's message.
        ShadowToast.reset();
        // A new Salida, so ticket2 holds only the delivery ticket's bytes.
        Salida imp2 = new Salida(impresora);
        tocar(e, R.id.btnPdf);
        esperar(() -> "Ticket impreso ✓".equals(toast()));
        String ticket2 = imp2.completo();
        assertTrue(ticket2, ticket2.contains("VAC000"));
        assertTrue(ticket2, ticket2.contains("0.00"));
    }
}
