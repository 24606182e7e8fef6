/*
 * Drives the app's start-up screens end to end under Robolectric against the Backend test
 * database. Each test seeds rows or stored settings, goes through login with one of BaseJob's user
 * arrays (NUEVO, TRABAJADOR, ADMIN), and then checks four things: the screen that opens next, the
 * Configuracion values read through conf(), the database rows and the Firebase sign-in state. Cars
 * are seeded in a chosen stage with auto(). tiles() reads them back by rendering every dashboard
 * tile into a "Title=count" string, and the dashboard tests compare against that list.
 */
package mx.rendadex.techelkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Backend;
import mx.rendadex.techelkm.Comercios.Comercio;
import mx.rendadex.techelkm.Finanzas.FDashBoardActivity2;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.Ubicacion.ListaUbicacion;

/** The start: login, joining a comercio, the dashboard and the drawer. */
public class LoginTest extends BaseJob {

    /** A car of the seeded comercio in a stage (estatus, estatus_p). */
    private static long auto(String placas, int estatus, int estatusP) {
        // Every seeded car hangs off valet, comercio and chofer 1, so it counts for the comercio
        // the logged-in user belongs to. The returned id is the new row's id, which
        // tileYBusquedaDePlacasAbrenSuPantalla compares with the plate id kept in Configuracion.
        return Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, estatus, estatus_p) "
                + "VALUES (1, 1, 1, ?, ?, ?)", placas, estatus, estatusP);
    }

    /** The dashboard's tiles once t_13 has answered: "Title=count" each. */
    private static List<String> tiles(DashBoardActivity d) {
        GridView g = d.findViewById(R.id.gridList);
        // The grid only gets an adapter with tiles once the dashboard's data has arrived. Reading
        // before that would give an empty or partial list.
        esperar(() -> g.getAdapter() != null && g.getAdapter().getCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // Each tile is built afresh with a null convertView, so the text read is what the
            // adapter binds for that position, not what a recycled on-screen child shows.
            View v = g.getAdapter().getView(i, null, g);
            out.add(((TextView) v.findViewById(R.id.title)).getText() + "=" + ((TextView) v.findViewById(R.id.sub1)).getText());
        }
        return out;
    }

    /** A fresh install keeps no comercio, so the worker joins with its code, then the dashboard. */
    @Test
    public void trabajadorSinComercioEntraConElCodigoAlDashboard() {
        // Going by the expected list below, these five cars split as follows: estatus 1 into
        // Orden, the two estatus 2 into Proceso, estatus 3 into Terminados, and estatus 80 with
        // estatus_p 1 into Presupuesto. Registro and Entregados stay at 0.
        auto("AAA111", 1, 0);
        auto("BBB222", 2, 0);
        auto("CCC333", 2, 0);
        auto("DDD444", 80, 1);
        auto("EEE555", 3, 0);

        login(NUEVO);
        Comercio c = siguiente(Comercio.class);

        // An unknown code comes first. The worker must stay on Comercio with only a toast, no
        // activity started, and the register button enabled again for a retry.
        escribir(c, R.id.editTextCodigo, "XYZ9");
        tocar(c, R.id.btnRegistrar);
        esperar(() -> "Código de comercio no válido".equals(toast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertTrue(c.findViewById(R.id.btnRegistrar).isEnabled());

        escribir(c, R.id.editTextCodigo, "taller1");
        tocar(c, R.id.btnRegistrar);
        DashBoardActivity d = siguiente(DashBoardActivity.class);

        // The accepted code must write comercio 1 into the worker's usuarios row and into
        // Configuracion, set caja to 1, and save the logo file before the dashboard shows the
        // comercio's name.
        assertEquals(1L, ((Number) Backend.db().value("SELECT id_comercio FROM usuarios WHERE usuario = 'nuevo'")).longValue());
        assertEquals("1", conf().getComercio());
        assertEquals("1", conf().getCaja());
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logoComercio.png").exists());
        assertEquals("Taller Centro", ((TextView) d.findViewById(R.id.setUN)).getText().toString());
        assertEquals(List.of("Presupuesto=1", "Registro=0", "Orden=1", "Proceso=2", "Terminados=1", "Entregados=0"), tiles(d));
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnFinanzas).getVisibility());
    }

    /** Login with the comercio stored, and onStart resuming the stored session on the next start. */
    @Test
    public void trabajadorConComercioGuardadoVaAlDashboardYLaSesionSeReanuda() {
        // With the comercio already stored, login skips the Comercio screen and goes straight to
        // the dashboard.
        conf().setComercio("1");
        conf().setComercioNombre("Taller Centro");
        auto("AAA111", 1, 0);

        login(TRABAJADOR);
        DashBoardActivity d = siguiente(DashBoardActivity.class);
        assertEquals("1", conf().getTipoPerfil());
        // Index 2 is the Orden tile, holding the single estatus 1 car seeded above.
        assertEquals("Orden=1", tiles(d).get(2));

        // The dashboard signed the worker in, so the next start of the app goes straight on.
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // A new MainActivity with a Firebase user still signed in must skip the login form and
        // open the dashboard again.
        abrir(MainActivity.class);
        siguiente(DashBoardActivity.class);
    }

    /** The admin gets the comercio, its logo and settings, signs in and opens the finance dashboard. */
    @Test
    public void adminEntraAlDashboardDeFinanzas() {
        login(ADMIN);
        siguiente(FDashBoardActivity2.class);
        Configuracion c = conf();
        // Profile "2" marks the admin here, against "1" for the worker in the test above. The
        // ticket settings arrive together with the comercio.
        assertEquals("2", c.getTipoPerfil());
        assertEquals("1", c.getComercio());
        assertEquals("Taller Centro", c.getComercioNombre());
        assertEquals("1", c.getTicketb());
        assertEquals("1,2,3,4,5,6", c.getTicketL());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logoComercio.png").exists());
    }

    /** A comercio with no logo stored: the admin still signs in, and no logo file is kept. */
    @Test
    public void adminEntraAunqueElComercioNoTengaLogo() {
        // An empty logo column must not stop the login, and the check below shows that no file is
        // written in its place.
        Backend.db().update("UPDATE comercios SET logo = '' WHERE id = 1");
        login(ADMIN);
        siguiente(FDashBoardActivity2.class);
        assertFalse(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "logoComercio.png").exists());
    }

    /** A wrong password: both logins are asked, the code's message shows and nothing is stored. */
    @Test
    public void contrasenaIncorrectaSeRechaza() {
        // The user array is passed as it stands, with a password that does not match.
        MainActivity m = login(new String[]{"trabajador", "9999", "18"});
        esperar(() -> "Usuario y/o Contraseña Incorrectos".equals(toast()));
        // Exactly one request each to session and session2 shows that both logins are asked once
        // and neither is retried.
        assertEquals(1, Backend.peticiones("session").size());
        assertEquals(1, Backend.peticiones("session2").size());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertFalse(m.isFinishing());
        // Empty profile and user id show that a failed login leaves nothing in Configuracion.
        assertEquals("", conf().getTipoPerfil());
        assertEquals("", conf().getUsuId());
    }

    /** A tile opens its stage list, and a searched plate opens the car's current stage. */
    @Test
    public void tileYBusquedaDePlacasAbrenSuPantalla() {
        conf().setComercio("1");
        long id = auto("PRC123", 2, 0);
        login(TRABAJADOR);
        DashBoardActivity d = siguiente(DashBoardActivity.class);
        // Called only to wait until the dashboard has loaded before the search is used.
        tiles(d);

        AutoCompleteTextView buscar = d.findViewById(R.id.autoCompleteTextView);
        // A lowercase prefix must still match PRC123, and the suggestion carries the stage name
        // that estatus 2 maps to.
        buscar.setText("prc");
        esperar(() -> buscar.getAdapter() != null && buscar.getAdapter().getCount() == 1);
        assertEquals("PRC123 - Proceso", buscar.getAdapter().getItem(0).toString());
        // The suggestion is tapped in the dropdown (a ListView in a PopupWindow).
        buscar.showDropDown();
        assertTrue(buscar.isPopupShowing());
        ListView lista = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Proceso.class.getName(), i.getComponent().getClassName());
        // Before Proceso starts, the search stores the car's row id and its estatus "2" in
        // Configuracion.
        assertEquals(String.valueOf(id), conf().getUsuPlacas());
        assertEquals("2", conf().getEstatusAuto());

        GridView g = d.findViewById(R.id.gridList);
        // Position 2 is the Orden tile. Opening it must start ListaUbicacion and finish the
        // dashboard.
        g.performItemClick(g.getAdapter().getView(2, null, g), 2, 2);
        siguiente(ListaUbicacion.class);
        assertTrue(d.isFinishing());
    }

    /** The drawer opens "Información", and logging out clears the session and returns to the login. */
    @Test
    public void drawerAbreInformacionYCierraSesion() {
        conf().setComercio("1");
        login(TRABAJADOR);
        DashBoardActivity d = siguiente(DashBoardActivity.class);

        drawer(d, R.id.subInformacion);
        AcercaActivity a = siguiente(AcercaActivity.class);
        assertEquals("Versión:" + Global.VERSION_APP, ((TextView) a.findViewById(R.id.txtVersion)).getText().toString());
        // Opening Información records the menu as "Trabajador", and the about screen shows
        // Global.VERSION_APP after the "Versión:" prefix.
        assertEquals("Trabajador", conf().getMenu());

        // Logging out from the about screen must do all of the following: set sesion to 0 in the
        // database, empty the profile, comercio and user id, sign out of Firebase, and leave
        // MainActivity open with nothing else started.
        drawer(a, R.id.menuCerrar);
        MainActivity m = siguiente(MainActivity.class);
        assertEquals(0, ((Number) Backend.db().value("SELECT sesion FROM usuarios WHERE usuario = 'trabajador'")).intValue());
        assertEquals("", conf().getTipoPerfil());
        assertEquals("", conf().getComercio());
        assertEquals("", conf().getUsuId());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(m.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /** A push is shown on the app's channel, and its tap opens the launcher with the pick-up's ids. */
    @Test
    public void pushMuestraLaNotificacionQueAbreElLogin() {
        abrir(MainActivity.class);
        // The service is created directly and handed a message, so no Firebase delivery is
        // involved. The data map carries tipoNoti, idValet and idUsuario, and the message also
        // carries a title and a body.
        MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        s.onMessageReceived(new RemoteMessage(Map.of("tipoNoti", "1", "idValet", "1", "idUsuario", "7"),
                "Recoger auto", "ABC123 listo"));

        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification's channel must be set on it and also exist in the manager.
        Notification n = shadowOf(nm).getNotification(187);
        assertNotNull(n);
        assertEquals("1123498", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("1123498"));
        assertEquals("Recoger auto", n.extras.getString(Notification.EXTRA_TITLE));
        // The tap opens MainActivity and passes idUsuario and tipoNoti from the message on as
        // string extras.
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("7", i.getStringExtra("idUsuario"));
        assertEquals("1", i.getStringExtra("tipoNoti"));
    }
}
