package mx.rendadex.techelkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;
import mx.rendadex.techelkm.Controller.RecogerPedidos;
import mx.rendadex.techelkm.Controller.qr_lista;
import mx.rendadex.techelkm.Entregar.Entregar;
import mx.rendadex.techelkm.Proceso.ListaProceso;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.Recoger.ListaRecoger;
import mx.rendadex.techelkm.Recoger.Recoger;

/**
 * The client ticket (qr_lista from Proceso's QR button: tickets printed, phone, WhatsApp,
 * SMS) and the valet pick-ups (the pick-up tabs, Recoger, and the push that opens it).
 */
public class ValetTest extends BaseJob {

    private static final String MAC = "00:11:22:33:44:55";

    /**
     * A car of the seeded comercio in a stage, as reception leaves it: its client, valuables,
     * tariff and the reception checklist (half tank, wheel lock, 45,000 km).
     */
    private static long auto(String placas, int estatus) {
        long cli = Backend.db().insert("INSERT INTO clientes (id_valet, id_comercio, nombre, telefono) "
                + "VALUES (1, 1, 'Carlos Ruiz', '5544332211')");
        long id = Backend.db().insert("INSERT INTO autos (id_valet, id_comercio, id_chofer, placas, descripcion, estatus, "
                + "id_cliente, cliente, telefono, objetos_perdidos, tarifa, folio_serie, folio_num) "
                + "VALUES (1, 1, 1, ?, 'Sedán gris', ?, ?, 'Carlos Ruiz', '5544332211', 'Lentes de sol', 150, 'A', 5)",
                placas, estatus, cli);
        Backend.db().insert("INSERT INTO checklist (id_auto, id_valet, id_comercio, gasolina, birlo, km) "
                + "VALUES (?, 1, 1, '4', '1', '45000')", id);
        return id;
    }

    /** A finished car (notified) whose client asked for it at 10:30: a pending pick-up request. */
    private static long pedido(String placas) {
        long id = auto(placas, 3);
        Backend.db().update("UPDATE autos SET fecha_notificado = '2024-05-10 09:00:00' WHERE id = ?", id);
        Backend.db().insert("INSERT INTO solicitudes (id_auto, id_valet, id_comercio, fecha) "
                + "VALUES (?, 1, 1, TIMESTAMP '2024-05-10 10:30:00')", id);
        return id;
    }

    /** A damage drawing: a PNG of that size. */
    private static byte[] png(int ancho, int alto) throws IOException {
        BufferedImage img = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static int estatus(long id) {
        return ((Number) fila(id).get("estatus")).intValue();
    }

    /** The message of the alert shown last (AlertaValet / AlertaGeneral). */
    private static String alerta() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(R.id.successDesc);
        return t == null ? null : t.getText().toString();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The grid of the pager's fragment of that class, once it is shown. */
    private static GridView pestana(ListaRecoger l, Class<? extends Fragment> clase) {
        Fragment[] f = new Fragment[1];
        esperar(() -> {
            for (Fragment x : l.getSupportFragmentManager().getFragments()) {
                if (clase.isInstance(x) && x.getView() != null) f[0] = x;
            }
            return f[0] != null;
        });
        return f[0].requireView().findViewById(R.id.gridList);
    }

    /**
     * From Proceso's QR button the client ticket of the car shows; both tickets print to
     * the paired printer; a bad phone is refused and a good one saved; the link goes by WhatsApp
     * and by SMS.
     */
    @Test
    public void ticketDelClienteImprimeActualizaTelefonoYEnviaEnlace() throws Exception {
        long id = auto("QRS123", 2);
        // Its damage drawing, uploaded at reception under <nip>/auto/.
        Backend.db().update("UPDATE autos SET foto_auto = 'golpes_QRS123.png' WHERE id = ?", id);
        Backend.guardarArchivo("18/auto/golpes_QRS123.png", png(120, 77), "image/png");
        // The drawing of another car received on this device before (Recibir2 leaves it on disk),
        // 55 dots high.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        Files.write(new File(dir, "imgGolpesAuto.png").toPath(), png(120, 55));
        File pdf = new File(dir, "ticekt2.pdf");
        pdf.delete();
        BluetoothDevice impresora = impresoraGuardada(MAC, "Impresora 58mm");
        Salida imp = new Salida(impresora);
        DashBoardActivity d = tablero(NUEVO);
        tocarFila(d.findViewById(R.id.gridList), 6, 3);
        ListaProceso lp = siguiente(ListaProceso.class);
        tocarFila(lp.findViewById(R.id.gridList), 1, 0);
        Proceso p = siguiente(Proceso.class);
        tocar(p, R.id.btnQR);
        qr_lista q = siguiente(qr_lista.class);
        // Loaded: the last step, after the car's damage drawing is downloaded, writes the PDF ticket.
        esperar(() -> pdf.length() > 0 && campo(q, "ja5") != null);
        assertEquals("QRS123", texto(q, R.id.placa));
        assertEquals("Folio: " + id, texto(q, R.id.folio));
        assertEquals("TALLER CENTRO", texto(q, R.id.comercio));
        assertEquals("Carlos Ruiz", texto(q, R.id.cliente));
        assertEquals("$ 150.00", texto(q, R.id.costo));
        assertEquals("5544332211", texto(q, R.id.editTextNumeroTelefono));
        assertNotNull(((ImageView) q.findViewById(R.id.view_foto1)).getDrawable());
        String link = conf().getLink();
        assertTrue(link, link.startsWith("https://valet-service.example/plataforma/cliente/detalle.php?to="));
        assertEquals(link, fila(id).get("link"));

        // The client ticket, then the key tag, reach the printer.
        tocar(q, R.id.btnCompartir);
        String ticket = imp.completo();
        esperar(() -> "Ticket impreso ✓".equals(toast()));
        assertTrue(ticket, ticket.contains("FOLIO: " + id));
        // The big folio is followed by the size reset (GS ! 0), so the rest prints at normal size.
        assertTrue(ticket, ticket.contains("FOLIO: " + id + "\n\u001d!\u0000"));
        assertTrue(ticket, ticket.contains("QRS123"));
        assertTrue(ticket, ticket.contains("Carlos Ruiz"));
        assertTrue(ticket, ticket.contains("Lentes de sol"));
        assertTrue(ticket, ticket.contains("45000"));
        // A damage drawing is printed, and not the other car's (a raster 48 bytes wide, 55 high).
        assertTrue(ticket, ticket.contains("Daños Registrados"));
        assertTrue(ticket, !ticket.contains("\u001dv0\u00000\u0000" + (char) 55 + "\u0000"));
        ShadowToast.reset();
        imp = new Salida(impresora);
        tocar(q, R.id.btnLlaves);
        String llave = imp.completo();
        esperar(() -> "Ticket impreso ✓".equals(toast()));
        assertTrue(llave, llave.contains("F: " + id));

        // A phone that is not ten digits is refused before anything is sent.
        escribir(q, R.id.editTextNumeroTelefono, "55123");
        tocar(q, R.id.btnActualizarNumeroTel);
        assertTrue(alerta(), alerta().startsWith("Número de teléfono no es valido"));
        assertTrue(Backend.peticiones("auto30").isEmpty());
        assertEquals("5544332211", fila(id).get("telefono"));
        ShadowDialog.getLatestDialog().findViewById(R.id.successDone).performClick();

        escribir(q, R.id.editTextNumeroTelefono, "5598765432");
        tocar(q, R.id.btnActualizarNumeroTel);
        esperar(() -> "Número de teléfono actualizado correctamente".equals(toast()));
        assertEquals("5598765432", fila(id).get("telefono"));

        // WhatsApp gets the link for the new number.
        tocar(q, R.id.btnWha);
        Intent w = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, w.getAction());
        String wa = w.getData().toString();
        assertTrue(wa, wa.startsWith("whatsapp://send?phone=+525598765432&text="));
        assertTrue(wa, w.getData().getQueryParameter("text").contains(link));

        // The server sends it by SMS.
        tocar(q, R.id.btnMenj);
        esperar(() -> "Mensaje Enviado".equals(toast()));
        List<Map<String, Object>> sms = Backend.sent();
        assertEquals(1, sms.size());
        assertEquals("sms", sms.get(0).get("kind"));
        assertEquals("5598765432", sms.get(0).get("to"));
        assertEquals(link, sms.get(0).get("text"));
        assertEquals(id, ((Number) sms.get(0).get("id_auto")).longValue());
    }

    /**
     * A push about a pick-up posts the notification on the app's channel; tapping it opens
     * the login, and after login the pick-up of that car (the latest push's, not an earlier
     * one's), which the valet then picks up.
     */
    @Test
    public void avisoDePedidoAbreLaRecogidaTrasElLogin() {
        long id = pedido("REC456");
        tablero(NUEVO);
        // The worker's Firebase session has ended (a worker's login does not sign in again), so
        // the notification's MainActivity shows the login.
        FirebaseAuth.getInstance().signOut();

        MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        s.onMessageReceived(new RemoteMessage(Map.of("tipoNoti", "recoger", "idValet", "1", "idUsuario",
                String.valueOf(pedido("REC123"))), "Pedido de auto", "El cliente pide su auto REC123"));
        s.onMessageReceived(new RemoteMessage(Map.of("tipoNoti", "recoger", "idValet", "1", "idUsuario", String.valueOf(id)),
                "Pedido de auto", "El cliente pide su auto REC456"));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        List<Notification> avisos = shadowOf(nm).getAllNotifications();
        assertEquals(1, avisos.size());
        Notification n = avisos.get(0);
        assertEquals("1123498", n.getChannelId());
        assertEquals("Pedido de auto", n.extras.getString(Notification.EXTRA_TITLE));
        Intent i = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());

        login(Robolectric.buildActivity(MainActivity.class, i).setup().get(), NUEVO);
        Recoger r = siguiente(Recoger.class);
        esperar(() -> "REC456".equals(texto(r, R.id.setPlaca)));
        assertEquals(String.valueOf(id), texto(r, R.id.setFolio));

        tocar(r, R.id.btnRecoger);
        siguiente(Entregar.class);
        Map<String, Object> a = fila(id);
        assertEquals(4, ((Number) a.get("estatus")).intValue());
        assertEquals(3, ((Number) a.get("id_usuario_entrega")).intValue());
        assertEquals(1, ((Number) Backend.db().value("SELECT estatus FROM solicitudes WHERE id_auto = ?", id)).intValue());
    }

    /**
     * The pick-up list (which the drawer falls back to when the server refuses the log out)
     * shows the client's request with its time, and opens Recoger for it; a parked car is asked
     * for from the parked tab; a car another valet already picked up is refused.
     */
    @Test
    public void pedidoEnLaPestanaAbreRecogerYElEstacionadoSePide() {
        long pedido = pedido("PED111");
        long estacionado = auto("EST222", 2);
        DashBoardActivity d = tablero(NUEVO);

        // The server no longer knows this session: the log out fails and the pick-up list opens.
        Backend.db().update("DELETE FROM usuarios WHERE usuario = 'nuevo'");
        drawer(d, R.id.menuCerrar);
        esperar(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListaRecoger l = siguiente(ListaRecoger.class);

        GridView pedidos = pestana(l, RecogerPedidos.class);
        esperar(() -> pedidos.getAdapter() != null && pedidos.getAdapter().getCount() == 1);
        View f = pedidos.getAdapter().getView(0, null, pedidos);
        assertEquals("PED111", texto(f, R.id.title));
        assertEquals("|  10:30", texto(f, R.id.fecha));
        tocarFila(pedidos, 1, 0);
        Recoger r = siguiente(Recoger.class);
        esperar(() -> "PED111".equals(texto(r, R.id.setPlaca)));

        // Another valet picked that car up meanwhile: this pick-up is refused and can be retried.
        Backend.db().update("UPDATE autos SET estatus = 4 WHERE id = ?", pedido);
        tocar(r, R.id.btnRecoger);
        esperar(() -> "Recogida No Registrada".equals(alerta()));
        assertTrue(r.findViewById(R.id.btnRecoger).isEnabled());

        // The parked tab: the parked car is asked for, and its pick-up opens.
        r.onBackPressed();
        ListaRecoger l2 = siguiente(ListaRecoger.class);
        l2.findViewById(R.id.btnTabEstacionados).performClick();
        GridView parked = pestana(l2, mx.rendadex.techelkm.Controller.RecogerEstacionados.class);
        tocarFila(parked, 1, 0);
        mx.rendadex.techelkm.Recoger.RecogerEstacionados re = siguiente(mx.rendadex.techelkm.Recoger.RecogerEstacionados.class);
        esperar(() -> "EST222".equals(texto(re, R.id.setPlaca)));
        tocar(re, R.id.btnRecoger);
        Recoger r2 = siguiente(Recoger.class);
        esperar(() -> "EST222".equals(texto(r2, R.id.setPlaca)));
        assertEquals(3, estatus(estacionado));
        assertEquals(0, ((Number) Backend.db().value("SELECT estatus FROM solicitudes WHERE id_auto = ?", estacionado)).intValue());
    }
}
