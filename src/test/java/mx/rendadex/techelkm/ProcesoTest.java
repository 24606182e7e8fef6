/*
 * Drives the in-process screens end to end under Robolectric against the in-test Backend. Each
 * test seeds a car, its order and its lines straight into Backend.db(), then walks from the
 * dashboard through ListaProceso into Proceso with abrirProceso. It then acts on the widgets and
 * checks both the stored rows and what the screens redraw. Saving a change brings up a fresh
 * Proceso, so tests fetch it again with siguiente and cargado instead of reusing the old instance.
 * Helpers tap grid rows as a user would, read a line's ready icon, and read then dismiss the
 * latest alert.
 */
package mx.rendadex.techelkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.Backend;
import mx.rendadex.techelkm.Proceso.ListaProceso;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.Proceso.ProcesoComen;
import mx.rendadex.techelkm.Terminados.Terminado;

/** Cars in process: the list, the car's process screen and one line's screen. */
public class ProcesoTest extends BaseJob {
    /**
     * Address the ticket test registers as the saved printer through impresoraGuardada, before
     * printing.
     */
    private static final String MAC = "00:11:22:33:AA:BB";

    /**
     * A car in process as reception and the authorised quote leave it: the car (stage 2, client,
     * push token, folio A-7), its order and its lines (added in the orden stage). Returns its id.
     */
    private static long autoEnProceso(Object trabajador, String... lineas) {
        // trabajador is bound straight into id_trabajador, so callers pass either 0 or an id
        // looked up by name; the row id insert returns is what the tests query back with.
        long auto = Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, "
                + "estatus, cliente, telefono, token, clave, folio_serie, folio_num, id_trabajador) "
                + "VALUES (1, 1, 1, 'XYZ-123', 'Sedán gris', 2, 'Rosa Díaz', '5544332211', 'tok-cliente', 'clave7', 'A', 7, ?)",
                trabajador);
        // Totals grow with the number of lines at 500 each: two lines give subtotal1, subtotal2
        // and total of 1000 and articulos 2. With no lines all of them are 0, which
        // autoSinLineasCargaIgual relies on.
        long pedido = Backend.db().insert("INSERT INTO pedidos (id_auto, id_valet, id_comercio, estatus, subtotal1, "
                + "subtotal2, total, tipo, validar, firma_enviada, firma_confirmada, articulos) "
                + "VALUES (?, 1, 1, 2, ?, ?, ?, 1, 1, 1, 1, ?)", auto, 500 * lineas.length, 500 * lineas.length,
                500 * lineas.length, lineas.length);
        for (String l : lineas) {
            // Every line costs 500 for quantity 1 and starts with estatus 1. listo is not set
            // here, so tests that need ready lines update them afterwards.
            Backend.db().insert("INSERT INTO conceptos (id_valet, id_comercio, id_auto, id_pedido, concepto, cantidad, "
                    + "precio, total, clave_unidad, clave_prodserv, estatus) VALUES (1, 1, ?, ?, ?, 1, 500, 500, '2', '2', 1)",
                    auto, pedido, l);
        }
        return auto;
    }

    private static Object trabajador(String nombre) {
        // The id comes back as a plain Object, so callers pass it on as an SQL parameter or
        // compare it through String.valueOf.
        return Backend.db().value("SELECT id FROM trabajadores WHERE nombre = ?", nombre);
    }

    /** A row of a grid as the user taps it: the row is drawn (its adapter binds it), then tapped. */
    private static void tocarFila(GridView grid, int posicion) {
        // Grids fill asynchronously, so this waits until the adapter exists and holds the wanted
        // row; asking for a missing position would fail in getView.
        esperar(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > posicion);
        // getView with no convertView builds a fresh row, which is then handed to performItemClick
        // as the clicked child.
        View fila = grid.getAdapter().getView(posicion, null, grid);
        grid.performItemClick(fila, posicion, grid.getAdapter().getItemId(posicion));
        // Draining the main looper runs whatever the click posted, such as starting the next
        // activity, before the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Login → dashboard tile "Proceso" → the list → the car: its process screen, loaded. */
    private static Proceso abrirProceso() {
        // Position 3 of the dashboard grid, counting from 0, is the Proceso tile.
        DashBoardActivity dash = tablero(TRABAJADOR);
        tocarFila(dash.findViewById(R.id.gridList), 3);
        ListaProceso lista = siguiente(ListaProceso.class);
        GridView autos = lista.findViewById(R.id.gridList);
        // The list must finish loading before the filter is applied, or the count below could read
        // an empty adapter.
        esperar(() -> autos.getAdapter() != null && autos.getAdapter().getCount() > 0);
        ((SearchView) lista.findViewById(R.id.searchView)).setQuery("xyz", false);
        // The query "xyz" matches the seeded plate XYZ-123 regardless of case and drops any other
        // car, leaving exactly one row.
        assertEquals(1, autos.getAdapter().getCount());
        View fila = autos.getAdapter().getView(0, null, autos);
        assertEquals("XYZ-123", ((TextView) fila.findViewById(R.id.title)).getText().toString());
        // The folio text joins folio_serie A and folio_num 7 with a dash.
        assertEquals("Folio:A-7", ((TextView) fila.findViewById(R.id.sub1)).getText().toString());
        tocarFila(autos, 0);
        return cargado(siguiente(Proceso.class));
    }

    /** The ready/not-ready icon a line of Proceso's grid shows. */
    private static int icono(GridView lineas, int posicion) {
        ImageView i = lineas.getAdapter().getView(posicion, null, lineas).findViewById(R.id.imageView);
        // Compares the resource id the drawable was created from, as Robolectric's shadow records
        // it, rather than comparing pixels.
        return shadowOf(i.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void fechaDeEntregaYTrabajador() {
        long auto = autoEnProceso(0, "Cambio de aceite", "Frenos");
        // Another car in process, which the list's search leaves out.
        Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, placas, estatus) VALUES (1, 1, 'OTR-999', 2)");
        Proceso p = abrirProceso();
        assertEquals("A-7", ((TextView) p.findViewById(R.id.setFolio)).getText().toString());
        assertEquals("XYZ-123", ((TextView) p.findViewById(R.id.setPlaca)).getText().toString());
        // Both seeded lines show in the car's grid.
        assertEquals(2, ((GridView) p.findViewById(R.id.gridList)).getAdapter().getCount());

        // The delivery date: tomorrow at 10:30, picked with the date and the time pickers.
        tocar(p, R.id.setFechaEntrega);
        // Tapping the field opens the date picker first. Tomorrow is computed from the picker's
        // current date so the test works on any day, and Calendar.add carries over month and year
        // ends.
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar manana = Calendar.getInstance();
        manana.set(fecha.getDatePicker().getYear(), fecha.getDatePicker().getMonth(), fecha.getDatePicker().getDayOfMonth());
        manana.add(Calendar.DAY_OF_MONTH, 1);
        fecha.updateDate(manana.get(Calendar.YEAR), manana.get(Calendar.MONTH), manana.get(Calendar.DAY_OF_MONTH));
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the date opens the time picker next, so both must be answered, in this order,
        // before anything is saved.
        TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
        hora.updateTime(10, 30);
        hora.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Calendar months are zero-based, so the month is shifted by one: month index 2 on day 5
        // becomes "05/03/" followed by the year and time.
        String esperada = String.format("%02d/%02d/%04d 10:30", manana.get(Calendar.DAY_OF_MONTH),
                manana.get(Calendar.MONTH) + 1, manana.get(Calendar.YEAR));
        // Saving the date brings up a new Proceso, which must be fetched again before its views
        // are read.
        p = cargado(siguiente(Proceso.class));
        assertEquals(esperada, Backend.db().value("SELECT fecha_entrega FROM autos WHERE id = ?", auto));
        assertEquals(esperada, ((TextView) p.findViewById(R.id.setFechaEntrega)).getText().toString());

        // The worker, from the spinner of the comercio's staff.
        Spinner asesor = p.findViewById(R.id.comboAsesor);
        // The spinner holds three entries. Choosing index 2 saves at once, with no confirm step,
        // and reloads the screen.
        assertEquals(3, asesor.getCount());
        asesor.setSelection(2);
        p = cargado(siguiente(Proceso.class));
        // Both sides go through String.valueOf because the looked-up id and the stored column may
        // come back as different number types.
        assertEquals(String.valueOf(trabajador("María Torres")),
                String.valueOf(Backend.db().value("SELECT id_trabajador FROM autos WHERE id = ?", auto)));
        assertEquals("María Torres", ((Spinner) p.findViewById(R.id.comboAsesor)).getSelectedItem().toString());
    }

    @Test
    public void lineaListaConComentarioYFoto() throws Exception {
        long auto = autoEnProceso(0, "Cambio de aceite", "Frenos");
        Proceso p = abrirProceso();
        // The line's id is read before it is opened, so the stored results can be checked by id
        // afterwards.
        Object linea = Backend.db().value("SELECT id FROM conceptos WHERE id_auto = ? AND concepto = 'Frenos'", auto);
        // Row 1 is the second seeded line, the one whose concept text the next wait expects.
        tocarFila(p.findViewById(R.id.gridList), 1);
        ProcesoComen c = siguiente(ProcesoComen.class);
        esperar(() -> ((TextView) c.findViewById(R.id.setConcepto)).getText().toString().equals("Frenos"));
        // The line's stored comment (t_21) empties the comment box when it answers: it is in before typing.
        esperar(() -> !Backend.peticiones("t_21").isEmpty());
        // A recorded request does not mean its answer has been applied yet, hence the extra 300 ms
        // before anything is typed.
        pausa(300);
        assertEquals("A-7", ((TextView) c.findViewById(R.id.setFolio)).getText().toString());

        // A photo in slot 1: the camera app answers with the picture it wrote to the given file.
        c.findViewById(R.id.cam1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera button first asks for a source. Item 0 of that options list leads to the
        // capture that camara answers.
        Dialog opciones = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) opciones).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The returned file name is what the line records as archivo1 and what the upload stores
        // under the auto folder, which ties the checks below together.
        String nombre = camara(c, imagen(Color.rgb(200, 40, 40))).getName();
        // The slot's preview appears once the picture comes back.
        assertEquals(View.VISIBLE, c.findViewById(R.id.view1).getVisibility());

        // Done, with a comment, then "register": comment, media names, upload, back to Proceso.
        ((CheckBox) c.findViewById(R.id.check_listo2)).setChecked(true);
        ((EditText) c.findViewById(R.id.descripcion)).setText("Balatas cambiadas");
        tocar(c, R.id.btnRegistrar2);
        Proceso otra = siguiente(Proceso.class);
        // The upload finishes after the screen has already returned to Proceso, so the test waits
        // for the stored file instead of checking right away.
        esperar(() -> Backend.archivo("18/auto/" + nombre) != null);

        Map<String, Object> l = Backend.db().one("SELECT listo, archivo1 FROM conceptos WHERE id = ?", linea);
        // listo is compared as text so the check holds whatever number type the column returns.
        assertEquals("1", String.valueOf(l.get("listo")));
        assertEquals(nombre, l.get("archivo1"));
        assertEquals("Balatas cambiadas", Backend.db().value("SELECT descripcion FROM comentarios WHERE id_concepto = ?", linea));
        assertTrue(Backend.archivo("18/auto/" + nombre).length > 0);
        // Back in Proceso the line shows as ready, the other one not.
        GridView lineas = cargado(otra).findViewById(R.id.gridList);
        // Row 0, the untouched line, keeps the not-ready icon while row 1 shows ready, so only the
        // chosen line changed.
        assertEquals(R.drawable.icon_listonoconcepto, icono(lineas, 0));
        assertEquals(R.drawable.icon_listoconcepto, icono(lineas, 1));
    }

    @Test
    public void todasListasYNotificar() {
        long auto = autoEnProceso(trabajador("Pedro Ramírez"), "Cambio de aceite", "Frenos");
        Proceso p = abrirProceso();
        CheckBox todas = p.findViewById(R.id.check_marcar);
        assertEquals("Marcar todos como listo", todas.getText().toString());
        // Checking the header box marks every line of the car ready in one step and reloads the
        // screen. The new screen shows the box checked, read back from the data.
        todas.performClick();
        p = cargado(siguiente(Proceso.class));
        assertEquals(Long.valueOf(2), Backend.db().value("SELECT COUNT(*) FROM conceptos WHERE id_auto = ? AND listo = 1", auto));
        assertTrue(((CheckBox) p.findViewById(R.id.check_marcar)).isChecked());

        // With all lines ready, the notify button is shown.
        assertEquals(View.VISIBLE, p.findViewById(R.id.btnNotificarEspera).getVisibility());
        tocar(p, R.id.btnNotificarEspera);
        siguiente(Terminado.class);
        // Backend.sent records outgoing messages. Exactly one push goes to the car's stored token
        // and carries the car id.
        List<Map<String, Object>> enviados = Backend.sent();
        assertEquals(1, enviados.size());
        assertEquals("push", enviados.get(0).get("kind"));
        assertEquals("tok-cliente", enviados.get(0).get("to"));
        assertEquals(String.valueOf(auto), String.valueOf(enviados.get(0).get("id_auto")));
        // Notifying opens Terminado and moves the car from stage 2 to stage 3.
        assertEquals("3", String.valueOf(Backend.db().value("SELECT estatus FROM autos WHERE id = ?", auto)));
    }

    /**
     * A line added while in process waits for the quote to take it in: until then no line opens
     * and the car can't be notified.
     */
    @Test
    public void lineaNuevaSinValidarBloqueaLineasYAviso() {
        long auto = autoEnProceso(trabajador("Pedro Ramírez"), "Cambio de aceite");
        // The original line is made ready, so the only thing that can block is the added line.
        Backend.db().update("UPDATE conceptos SET listo = 1 WHERE id_auto = ?", auto);
        // The added line takes the car's order id through INSERT ... SELECT and is stored with
        // estatus 2 and listo 0.
        Backend.db().insert("INSERT INTO conceptos (id_valet, id_comercio, id_auto, id_pedido, concepto, precio, total, estatus, listo) "
                + "SELECT 1, 1, id_auto, id, 'Rotación de llantas', 200, 200, 2, 0 FROM pedidos WHERE id_auto = ?", auto);
        Proceso p = abrirProceso();
        // The pending line shows the alert banner as soon as the screen loads.
        assertEquals(View.VISIBLE, p.findViewById(R.id.alert).getVisibility());

        tocarFila(p.findViewById(R.id.gridList), 0);
        // Opening a line is refused with the validation message instead of starting ProcesoComen.
        // alerta also dismisses the dialog before the next tap.
        assertEquals("Nuevas tareas disponibles para validar .", alerta());
        tocar(p, R.id.btnNotificarEspera);
        assertEquals("Nuevas tareas disponibles para validar .", alerta());
        // The pause gives any stray activity start or send time to happen, so the checks below are
        // not passing just because of timing.
        pausa(300);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(Backend.sent().isEmpty());
    }

    /**
     * Returns the text of the latest dialog's successDesc view, or null when there is no dialog or
     * it lacks that view. It dismisses the dialog whenever one exists.
     */
    private static String alerta() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : d.findViewById(R.id.successDesc);
        String texto = t == null ? null : t.getText().toString();
        if (d != null) d.dismiss();
        return texto;
    }

    @Test
    public void autoSinLineasCargaIgual() {
        // With no lines the order's totals and articulos are all 0.
        autoEnProceso(0);
        Proceso p = abrirProceso();
        // An empty grid is hidden rather than shown blank, yet the screen still loads and the
        // mark-all box stays enabled.
        assertEquals(View.GONE, p.findViewById(R.id.gridList).getVisibility());
        assertTrue(p.findViewById(R.id.check_marcar).isEnabled());
        // Back finishes Proceso, and ListaProceso must be the next activity.
        p.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(p.isFinishing());
        siguiente(ListaProceso.class);
    }

    @Test
    public void ticketDeProcesoALaImpresora() throws Exception {
        // The output capture is set up before the print is triggered, so nothing written to the
        // printer is missed.
        Salida impreso = new Salida(impresoraGuardada(MAC, "PT-210"));

        autoEnProceso(trabajador("Pedro Ramírez"), "Cambio de aceite", "Frenos");
        Proceso p = abrirProceso();
        tocar(p, R.id.btnPdf);
        esperar(() -> "Ticket impreso ✓".equals(toast()));
        // Waits until the printed text contains the start of the assigned worker's name, then
        // checks that the folio and both lines are in the same ticket.
        String ticket = impreso.esperarTexto("Pedro Ram");
        assertTrue(ticket, ticket.contains("A-7"));
        assertTrue(ticket, ticket.contains("Cambio de aceite"));
        assertTrue(ticket, ticket.contains("Frenos"));
        assertTrue(ticket, ticket.contains("Pedro Ram"));
    }
}
