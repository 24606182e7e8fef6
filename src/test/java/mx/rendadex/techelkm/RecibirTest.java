/*
 * Exercises car reception under Robolectric against the in-test Backend. Helpers log a fresh
 * worker in, open the Registro tile and the reception form, answer its plate camera and type
 * plates, waiting each time for the server's t_99 plate check. Tests seed autos, pedidos and
 * conceptos directly and drive Recibir2 or Recibir3. They then check the rows the form wrote, the
 * values kept in conf(), and the upload service together with the files it stores. The @Before
 * hook re-arms the static camera flag, since every test expects the form to open the camera on
 * entry.
 */
package mx.rendadex.techelkm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Backend;
import mx.rendadex.techelkm.Conceptos.RegistroConcepto;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.Recibir.ListaRegistro;
import mx.rendadex.techelkm.Recibir.Recibir2;
import mx.rendadex.techelkm.Recibir.Recibir3;
import mx.rendadex.techelkm.Recibir.detalleconceptos;
import mx.rendadex.techelkm.offline.Servicios.subirFotos;

/**
 * Receiving cars: the pre-registered list, a new car, completing a pre-registered car and a past
 * order's detail from the plate's history.
 */
public class RecibirTest extends BaseJob {

    @Before
    public void camaraAlEntrar() {
        // Recibir2/3 open the camera once per visit (a static flag their onDestroy re-arms).
        Global.setTomarFotoRecibirAuto(true);
    }

    /** A worker logs in on a fresh install, joins the comercio and opens the dashboard's "Registro" tile. */
    private static ListaRegistro registro() {
        DashBoardActivity d = tablero(NUEVO);
        // The tile is found by its label rather than by its position.
        tocarFila(d.findViewById(R.id.gridList), "Registro");
        return siguiente(ListaRegistro.class);
    }

    /** ... then "Nuevo": the reception form, its camera answered with the plate photo. */
    private static Recibir2 nuevo() throws IOException {
        ListaRegistro l = registro();
        tocar(l, R.id.btnNuevo);
        Recibir2 r = siguiente(Recibir2.class);
        // The form opens the camera as it starts, so the capture is answered right away, before
        // any field is touched.
        foto(r);
        return r;
    }

    /** Answers the plate camera the screen opened with a picture written where it asked. */
    private static File foto(Activity a) throws IOException {
        // Each caller passes its own colour, which keeps the plate, INE and line photos' bytes
        // distinct for the comparisons.
        File archivo = camara(a, imagen(0xFF3366CC));
        assertEquals(View.VISIBLE, a.findViewById(R.id.imgView_foto1).getVisibility());
        return archivo;
    }

    /** Types the plate and waits for the server's plate check. */
    private static void placa(Activity a, String placa) {
        // Counting t_99 requests before typing lets the wait detect a new check even when earlier
        // ones were recorded. The pause then lets the answer update the form.
        int antes = Backend.peticiones("t_99").size();
        escribir(a, R.id.editTextPlacas, placa);
        esperar(() -> Backend.peticiones("t_99").size() > antes);
        pausa(300);
    }

    /** A car of the comercio in a stage, as the other areas' screens leave it. */
    private static long auto(String placas, int estatus, int estatusP, String cliente, String descripcion, int folio) {
        // clave and link both carry "k" plus the plate, so each seeded car gets its own key. The
        // phone number is the same for all.
        return Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, estatus, "
                        + "estatus_p, cliente, telefono, folio_serie, folio_num, clave, link) "
                        + "VALUES (1, 1, 1, ?, ?, ?, ?, ?, '5598765432', 'A', ?, ?, ?)",
                placas, descripcion, estatus, estatusP, cliente, folio, "k" + placas,
                "https://app.example/plataforma/cliente/detalle.php?to=k" + placas);
    }

    private static long pedido(long auto, int tipo) {
        // Only estatus 2 and tipo are stored on the order, with no totals, so any totals a screen
        // shows for it must come from its lines.
        return Backend.db().insert("INSERT INTO pedidos (id_valet, id_comercio, id_auto, estatus, tipo) VALUES (1, 1, ?, 2, ?)", auto, tipo);
    }

    private static void linea(long auto, long pedido, String concepto, String cantidad, String precio, String descuento,
                              String descuentoTotal, String total) {
        // Quantities, prices and discounts are passed as decimal strings; every line starts with
        // estatus 1.
        Backend.db().insert("INSERT INTO conceptos (id_valet, id_comercio, id_auto, id_pedido, concepto, cantidad, precio, "
                        + "descuento, descuento_total, total, estatus) VALUES (1, 1, ?, ?, ?, ?, ?, ?, ?, ?, 1)",
                auto, pedido, concepto, cantidad, precio, descuento, descuentoTotal, total);
    }

    /** A new car with a new client (tax data, INE photo), damages, checklist and plate photo. */
    @Test
    public void autoNuevoConClienteDaniosYFotoQuedaRegistradoYAbreElAltaDeConceptos() throws IOException {
        Recibir2 r = nuevo();
        // The plate photo's bytes are read now, from the file the camera was answered with, to
        // compare later with what the upload stores.
        File foto = new File(r.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "imgPlaca.png");
        byte[] placaFoto = Files.readAllBytes(foto.toPath());

        // The plate is typed in lowercase; the checks below find it stored as ABC123.
        placa(r, "abc123");
        // A plate that passes the check reveals the media buttons.
        assertEquals(View.VISIBLE, r.findViewById(R.id.linLayBtnsVideo_Registro).getVisibility());
        escribir(r, R.id.editTextDescripcion, "SEDAN GRIS RUIDO EN FRENOS");
        escribir(r, R.id.editTextAudioEnTexto, "LENTES");

        // radioButton2 selects a new client and reveals the client form, including the INE photo
        // button.
        tocar(r, R.id.radioButton2);
        assertEquals(View.VISIBLE, r.findViewById(R.id.Cliente26).getVisibility());
        escribir(r, R.id.editTextNombreC, "ROSA DIAZ");
        escribir(r, R.id.editTextTelC, "5512345678");
        escribir(r, R.id.editTextRfcC, "DIAR800101AB1");
        escribir(r, R.id.editTextRsC, "ROSA DIAZ RUIZ");
        escribir(r, R.id.editTextcpC, "06000");
        // Entries are chosen by the catalogue keys 612 and G03. The client then stores those
        // catalogue rows' ids as text.
        elegir(r, R.id.comboregimenfiscal, "612-");
        elegir(r, R.id.combousodecfdi, "G03-");
        assertEquals(View.VISIBLE, r.findViewById(R.id.linLayBtnFotoINE).getVisibility());
        tocar(r, R.id.foto2_boton);
        File ine = camara(r, imagen(0xFFCC3333));
        assertEquals(View.VISIBLE, r.findViewById(R.id.linLayViewfotoine).getVisibility());
        byte[] ineFoto = Files.readAllBytes(ine.toPath());

        GridLayout golpes = r.findViewById(R.id.imageGrid);
        // Cells 0 and 45 of the damage grid are marked; the resulting image is uploaded as
        // foto_auto.
        golpes.getChildAt(0).performClick();
        golpes.getChildAt(45).performClick();

        ((SeekBar) r.findViewById(R.id.seekbar)).setProgress(6);
        assertEquals("3/4", ((TextView) r.findViewById(R.id.tempLevel)).getText().toString());
        ((CheckBox) r.findViewById(R.id.birlo)).setChecked(true);
        ((CheckBox) r.findViewById(R.id.gato)).setChecked(true);
        ((CheckBox) r.findViewById(R.id.extinguidor)).setChecked(true);
        escribir(r, R.id.km, "45200");

        // Registering a new car goes on to RegistroConcepto, where its lines are added.
        tocar(r, R.id.btnRegistrar);
        siguiente(RegistroConcepto.class);

        Map<String, Object> a = Backend.db().one("SELECT * FROM autos WHERE placas = 'ABC123'");
        // conf() keeps the new car's id, plate and link for the screens that follow.
        assertEquals(String.valueOf(a.get("id")), conf().getUsuPlacas());
        assertEquals("ABC123", conf().getPlacas());
        // A newly received car starts at estatus 1.
        assertEquals(1, ((Number) a.get("estatus")).intValue());
        assertEquals("SEDAN GRIS RUIDO EN FRENOS", a.get("descripcion"));
        assertEquals("LENTES", a.get("objetos_perdidos"));
        assertEquals("ROSA DIAZ", a.get("cliente"));
        assertEquals("5512345678", a.get("telefono"));
        assertEquals("A", a.get("folio_serie"));
        assertEquals(a.get("link"), conf().getLink());
        Map<String, Object> c = Backend.db().one("SELECT * FROM clientes WHERE id = ?", a.get("id_cliente"));
        assertEquals("ROSA DIAZ", c.get("nombre"));
        assertEquals("DIAR800101AB1", c.get("rfc"));
        // CAST turns the catalogue id into text, so it is compared string to string with the
        // client's column.
        assertEquals(Backend.db().value("SELECT CAST(id AS VARCHAR) FROM cat_regimen WHERE clave = '612'"), c.get("regimen_fiscal"));
        assertEquals(Backend.db().value("SELECT CAST(id AS VARCHAR) FROM cat_cfdi WHERE clave = 'G03'"), c.get("uso_cfdi"));
        assertEquals(a.get("ine"), c.get("ine"));

        List<Object> k = Backend.db().row("SELECT gasolina, birlo, gato, maneral_gato, llave_ruedas, estuche, triangulo, llanta, "
                + "extinguidor, km FROM checklist WHERE id_auto = ?", a.get("id"));
        // row returns every column as text, in order: fuel "6"; the eight tool flags, where only
        // birlo, gato and extinguidor were checked and so read "1"; then km as "45200.0".
        assertEquals(List.of("6", "1", "1", "0", "0", "0", "0", "0", "1", "45200.0"), k);

        // The photos were queued and the upload service started; it stores them.
        Intent servicio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(subirFotos.class.getName(), servicio.getComponent().getClassName());
        Robolectric.buildService(subirFotos.class, servicio).create().startCommand(0, 1);
        String rutaFoto = "18/auto/" + a.get("foto1");
        String rutaGolpes = "18/auto/" + a.get("foto_auto");
        String rutaIne = "18/ine/" + a.get("ine");
        // Plate and damage images go under the auto folder and the INE under the ine folder, each
        // named by the car row's column.
        esperar(() -> Backend.archivo(rutaFoto) != null && Backend.archivo(rutaGolpes) != null && Backend.archivo(rutaIne) != null);
        assertArrayEquals(placaFoto, Backend.archivo(rutaFoto));
        assertArrayEquals(ineFoto, Backend.archivo(rutaIne));
        // The distinct colours prove that each stored file matches its own photo, not two copies
        // of the same one.
        assertFalse(Arrays.equals(placaFoto, ineFoto));
    }

    /** t_99's error path: a plate that is in the shop is refused; a delivered one is received again. */
    @Test
    public void placaEnElTallerSeRechazaYUnaEntregadaNo() throws IOException {
        // Per the test's comment, the stage-2 car counts as in the shop and the stage-4 car as
        // delivered.
        auto("XYZ789", 2, 0, "ANA", "", 3);
        auto("JKL456", 4, 0, "ANA", "", 4);
        Recibir2 r = nuevo();

        placa(r, "xyz789");
        // The refusal arrives as a dialog once the check answers, so the wait also covers its
        // message view being in place.
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.successDesc) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Esta placa se encuentra en proceso.", ((TextView) d.findViewById(R.id.successDesc)).getText().toString());
        // A refused plate hides the register button and the description section.
        assertFalse(r.findViewById(R.id.btnRegistrar).isShown());
        assertEquals(View.GONE, r.findViewById(R.id.linLayTxtDescripcion).getVisibility());

        // Typing another plate re-runs the check, and a passing plate brings both back on the same
        // form.
        placa(r, "JKL456");
        assertTrue(r.findViewById(R.id.btnRegistrar).isShown());
        assertEquals(View.VISIBLE, r.findViewById(R.id.linLayTxtDescripcion).getVisibility());
    }

    /** The form's own checks: an empty plate, and a new client without a name, are refused unsent. */
    @Test
    public void campoObligatorioVacioSeRechaza() throws IOException {
        Recibir2 r = nuevo();

        // With no plate, registering is refused by a toast and the button stays enabled for
        // another try.
        tocar(r, R.id.btnRegistrar);
        assertEquals("Campo de placas vacio", toast());
        assertTrue(r.findViewById(R.id.btnRegistrar).isEnabled());

        placa(r, "MNO321");
        // A new client is selected but no name is typed, so the client check is the one that
        // refuses.
        tocar(r, R.id.radioButton2);
        tocar(r, R.id.btnRegistrar);
        assertEquals("Registe Nombre del Cliente", toast());
        assertTrue(r.findViewById(R.id.btnRegistrar).isEnabled());

        pausa(300);
        // After a pause that would let a late send show up, no auto1_1 request has been recorded
        // and no car row exists.
        assertTrue(Backend.peticiones("auto1_1").isEmpty());
        assertEquals(0L, ((Number) Backend.db().value("SELECT COUNT(*) FROM autos")).longValue());
    }

    /**
     * The list shows the cars quotes sent to reception and finds each; the one chosen is
     * completed with an existing client and goes to Proceso.
     */
    @Test
    public void listaEncuentraLosPrerregistradosYElElegidoPasaAProceso() throws IOException {
        // Two cars are at estatus 80 with estatus_p 2 and one with estatus_p 1. The list wait
        // below expects exactly two rows.
        long mora = auto("PRE111", 80, 2, "LUIS MORA", "CAMBIO DE ACEITE", 8);
        linea(mora, pedido(mora, 1), "ACEITE", "1.000000", "900.000000", "0.000000", "0.000000", "900.000000");
        long sinCliente = auto("PRE222", 80, 2, "", "ALINEACION", 9);
        pedido(sinCliente, 1);
        auto("PRE333", 80, 1, "ABIERTO", "", 10);
        // This client has the same name as the first car, so it can be picked in the form instead
        // of being created.
        long cliente = Backend.db().insert("INSERT INTO clientes (id_valet, id_comercio, nombre, telefono) "
                + "VALUES (1, 1, 'LUIS MORA', '5587654321')");

        ListaRegistro l = registro();
        AdapterView<?> lista = l.findViewById(R.id.gridList);
        // A row's title is the client name, or the plate when the car has none, as the car without
        // a client shows.
        esperar(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 2);
        assertTrue(posicion(lista, "PRE222|Folio:A-9|") >= 0);
        SearchView buscar = l.findViewById(R.id.searchView);
        // Search matches both the plate, regardless of case, and the client name.
        buscar.setQuery("pre222", false);
        assertEquals(1, lista.getAdapter().getCount());
        buscar.setQuery("mora", false);
        assertEquals(1, lista.getAdapter().getCount());
        assertTrue(textos(lista.getAdapter().getView(0, null, lista)).startsWith("LUIS MORA|Folio:A-8|"));

        tocarFila(lista, "LUIS MORA");
        // A chosen pre-registered car opens Recibir3. It also opens the camera first and then
        // fills the plate and description from the stored car.
        Recibir3 r = siguiente(Recibir3.class);
        foto(r);
        esperar(() -> "PRE111".equals(((TextView) r.findViewById(R.id.editTextPlacas)).getText().toString())
                && "CAMBIO DE ACEITE".equals(((TextView) r.findViewById(R.id.editTextDescripcion)).getText().toString()));
        esperar(() -> !Backend.peticiones("t_99").isEmpty());
        pausa(300);
        assertTrue(r.findViewById(R.id.btnRegistrar).isShown());
        // combotipo lists the comercio's clients; choosing one links that row to the car.
        elegir(r, R.id.combotipo, "LUIS MORA");
        ((SeekBar) r.findViewById(R.id.seekbar)).setProgress(8);
        escribir(r, R.id.km, "1200");

        tocar(r, R.id.btnRegistrar);
        siguiente(Proceso.class);

        Map<String, Object> a = Backend.db().one("SELECT * FROM autos WHERE id = ?", mora);
        // Completing moves the car to estatus 2 and opens Proceso. It keeps folio 8 and the car's
        // single existing line, and leaves the other listed car at 80.
        assertEquals(2, ((Number) a.get("estatus")).intValue());
        assertEquals(cliente, ((Number) a.get("id_cliente")).longValue());
        assertEquals(8, ((Number) a.get("folio_num")).intValue());
        assertFalse(((String) a.get("foto1")).isEmpty());
        assertEquals(String.valueOf(mora), conf().getUsuPlacas());
        assertEquals("2", conf().getEstatusAuto());
        // km is stored in decimal form, so 1200 reads back as "1200.0".
        assertEquals(List.of("8", "1200.0"), Backend.db().row("SELECT gasolina, km FROM checklist WHERE id_auto = ?", mora));
        assertEquals(1L, ((Number) Backend.db().value("SELECT COUNT(*) FROM conceptos WHERE id_auto = ?", mora)).longValue());
        assertEquals(80, ((Number) Backend.db().value("SELECT estatus FROM autos WHERE id = ?", sinCliente)).intValue());
    }

    /** The plate's history opens a past order with its lines and totals (invoice, 16 % IVA). */
    @Test
    public void historialDeLaPlacaMuestraUnaOrdenPasadaConSusLineasYTotales() throws IOException {
        long viejo = auto("HIS900", 4, 0, "CARLOS VEGA", "AFINACION MAYOR", 7);
        long p = pedido(viejo, 2);
        // First line: 2 × 500 = 1000 with no discount.
        linea(viejo, p, "BUJIAS", "2.000000", "500.000000", "0.000000", "0.000000", "1000.000000");
        // Second line: 1 × 500 less 10 % is 450, a discount of 50.
        linea(viejo, p, "BALATAS", "1.000000", "500.000000", "10.000000", "50.000000", "450.000000");
        Recibir2 r = nuevo();

        placa(r, "HIS900");
        tocar(r, R.id.btnHisto);
        // visitas counts the plate's past orders, one here. The history also fills in the
        // description.
        esperar(() -> "1".equals(((TextView) r.findViewById(R.id.visitas)).getText().toString()));
        assertEquals("AFINACION MAYOR", ((TextView) r.findViewById(R.id.editTextDescripcion)).getText().toString());
        AdapterView<?> historial = r.findViewById(R.id.gridList);
        esperar(() -> historial.getAdapter() != null && historial.getAdapter().getCount() == 1);
        // The history row is tapped by its text.
        tocarFila(historial, "Fecha :");
        detalleconceptos d = siguiente(detalleconceptos.class);

        AdapterView<?> lineas = d.findViewById(R.id.gridList);
        esperar(() -> lineas.getAdapter() != null && lineas.getAdapter().getCount() == 2);
        assertEquals("A-7", texto(d, R.id.setFolio));
        assertEquals("HIS900", texto(d, R.id.setPlacas));
        assertEquals("CARLOS VEGA", texto(d, R.id.setCliente));
        assertEquals("AFINACION MAYOR", texto(d, R.id.setDescripcion));
        assertTrue(textos(lineas.getAdapter().getView(0, null, lineas)).contains("BUJIAS|ID:"));
        assertTrue(textos(lineas.getAdapter().getView(0, null, lineas)).contains("2.00 X 500.00 \n = $ 1,000.00"));
        assertTrue(textos(lineas.getAdapter().getView(1, null, lineas)).contains("( 1.00 X 500.00 ) - 10.00 % \n = $ 450.00"));
        // Items counts the lines (2), not their quantities, which would add to 3.
        assertEquals("Items : 2.00", texto(d, R.id.ediTextCantItem));
        // Subtotal is 1000 + 500 = 1500; after the 50 discount it is 1450. IVA is 16 % of 1450, or
        // 232, and the total is 1450 + 232 = 1682, shown with thousands separators.
        assertEquals("Subtotal : $ 1,500.00", texto(d, R.id.ediTextSubTotal1));
        assertEquals("Desct. : $ 50.00", texto(d, R.id.editTextDesc));
        assertEquals("Subtotal : $ 1,450.00", texto(d, R.id.ediTextSubTotal2));
        assertEquals("IVA 16% : $ 232.00", texto(d, R.id.ediTextIva));
        assertEquals("Total : $ 1,682.00", texto(d, R.id.ediTextTotal));
    }
}
