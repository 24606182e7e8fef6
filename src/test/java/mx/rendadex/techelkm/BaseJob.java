package mx.rendadex.techelkm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import backend.Backend;
import mx.rendadex.techelkm.Comercios.Comercio;
import mx.rendadex.techelkm.Proceso.Proceso;

/** What every job test shares: the backend stand-in, a clean state, and driving screens as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class BaseJob {
    /** Seeded logins (stubs/server/README.md). */
    protected static final String[] TRABAJADOR = {"trabajador", "1234", "18"};
    protected static final String[] ADMIN = {"admin", "1234", "18"};
    /** A worker who has not joined a comercio yet (code TALLER1). */
    protected static final String[] NUEVO = {"nuevo", "1234", "18"};

    @BeforeClass
    public static void servidor() {
        Backend.start();
    }

    @Before
    public void limpio() {
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS);
        FirebaseAuth.getInstance().signOut();
        Global.TOKEN = "";
        // FileProvider caches its roots statically; each test has its own external files folder.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    public static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            if (System.currentTimeMillis() > fin) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending answers in for a moment. */
    public static void pausa(long ms) {
        long fin = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next screen started, checks its class and opens it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T siguiente(Class<T> clase) {
        esperar(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(i.getComponent());
        if (!i.getComponent().getClassName().equals(clase.getName())) {
            throw new AssertionError("expected " + clase.getName() + " but started " + i.getComponent().getClassName());
        }
        return Robolectric.buildActivity(clase, i).setup().get();
    }

    public static <T extends Activity> T abrir(Class<T> clase) {
        return Robolectric.buildActivity(clase).setup().get();
    }

    public static void escribir(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    public static void tocar(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types a login on the launcher screen and taps Entrar; returns the login screen. */
    public static MainActivity login(String[] cuenta) {
        return login(abrir(MainActivity.class), cuenta);
    }

    /** Types a login on that login screen and taps Entrar. */
    public static MainActivity login(MainActivity m, String[] cuenta) {
        escribir(m, R.id.usu, cuenta[0]);
        escribir(m, R.id.contra, cuenta[1]);
        escribir(m, R.id.pin, cuenta[2]);
        tocar(m, R.id.entrar);
        return m;
    }

    /**
     * A worker on a fresh install (it keeps no comercio): login, the comercio's code TALLER1, then
     * the dashboard with its tiles loaded.
     */
    public static DashBoardActivity tablero(String[] cuenta) {
        login(cuenta);
        Comercio c = siguiente(Comercio.class);
        escribir(c, R.id.editTextCodigo, "TALLER1");
        tocar(c, R.id.btnRegistrar);
        DashBoardActivity d = siguiente(DashBoardActivity.class);
        GridView g = d.findViewById(R.id.gridList);
        esperar(() -> g.getAdapter() != null && g.getAdapter().getCount() == 6);
        return d;
    }

    /** Waits until Proceso has loaded (its loader shows at least 3 s) and its controls are on. */
    public static Proceso cargado(Proceso p) {
        esperar(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return p.findViewById(R.id.comboAsesor).isEnabled();
        });
        return p;
    }

    public static Configuracion conf() {
        return new Configuracion(RuntimeEnvironment.getApplication());
    }

    /** The car's row in the stand-in's database. */
    public static Map<String, Object> fila(long id) {
        return Backend.db().one("SELECT * FROM autos WHERE id = ?", id);
    }

    /** A private field of a screen (what it has loaded). */
    public static Object campo(Object o, String nombre) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(nombre);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    // ---- what the screens show ----

    public static String texto(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Every text of a view and its children, each followed by "|". */
    public static String textos(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The text of the latest ToastValet toast (its custom view). */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null) return null;
        for (int id : new int[]{R.id.txtMensajeToast1, R.id.txtMensajeToast2, R.id.txtMensajeToast3}) {
            TextView v = t.getView().findViewById(id);
            if (v != null) return v.getText().toString();
        }
        return null;
    }

    // ---- lists, spinners and the drawer ----

    /** Taps the row of a list that shows the text, once it is there. */
    public static void tocarFila(AdapterView<?> lista, String texto) {
        esperar(() -> posicion(lista, texto) >= 0);
        int p = posicion(lista, texto);
        lista.performItemClick(lista.getAdapter().getView(p, null, lista), p, lista.getAdapter().getItemId(p));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps item {@code pos} of a grid once it holds {@code n} items. */
    public static void tocarFila(GridView g, int n, int pos) {
        esperar(() -> g.getAdapter() != null && g.getAdapter().getCount() == n);
        g.performItemClick(g.getAdapter().getView(pos, null, g), pos, pos);
    }

    public static int posicion(AdapterView<?> lista, String texto) {
        Adapter a = lista.getAdapter();
        if (a == null) return -1;
        for (int i = 0; i < a.getCount(); i++) {
            if (textos(a.getView(i, null, lista)).contains(texto)) return i;
        }
        return -1;
    }

    /** Picks the spinner's option whose label starts so, once it has loaded. */
    public static void elegir(Activity a, int id, String inicio) {
        Spinner s = a.findViewById(id);
        esperar(() -> opcion(s, inicio) >= 0);
        s.setSelection(opcion(s, inicio));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int opcion(Spinner s, String inicio) {
        if (s.getAdapter() == null) return -1;
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (s.getAdapter().getItem(i).toString().startsWith(inicio)) return i;
        }
        return -1;
    }

    /**
     * Taps the screen's "Menú" button (android:onClick="showPopup"), then the drawer's rows in
     * turn (a group row, then a row it shows); returns the drawer.
     */
    public static Dialog drawer(Activity a, int... filas) {
        View boton = conTexto(a.getWindow().getDecorView(), "Menú");
        assertNotNull(boton);
        boton.performClick();
        esperar(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.menuCerrar) != null);
        Dialog drawer = ShadowDialog.getLatestDialog();
        for (int id : filas) {
            View v = drawer.findViewById(id);
            assertNotNull(v);
            assertEquals(View.VISIBLE, v.getVisibility());
            v.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return drawer;
    }

    /** The first view that shows the text, or has it as its content description. */
    private static View conTexto(View v, String texto) {
        if (texto.contentEquals(String.valueOf(v.getContentDescription()))
                || (v instanceof TextView && texto.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = conTexto(((ViewGroup) v).getChildAt(i), texto);
                if (r != null) return r;
            }
        }
        return null;
    }

    // ---- the camera ----

    /** A picture of one colour, as PNG. */
    public static byte[] imagen(int color) {
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Answers the camera app the screen started for a result: the picture is written in the file
     * it asked for (EXTRA_OUTPUT, in its Pictures folder), then RESULT_OK. Returns the file.
     */
    public static File camara(Activity a, byte[] imagen) throws IOException {
        ShadowActivity.IntentForResult camara = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull(camara);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.intent.getAction());
        assertEquals(camara.intent, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Uri salida = camara.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File archivo = new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment());
        Files.write(archivo.toPath(), imagen);
        shadowOf(a).receiveResult(camara.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        return archivo;
    }

    /** A code image as the camera app leaves it in the file the reader asked for. */
    public static void fotoDeCodigo(Activity lector, String texto) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(texto, BarcodeFormat.QR_CODE, 240, 240);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        MatrixToImageWriter.writeToStream(m, "PNG", png);
        camara(lector, png.toByteArray());
    }

    // ---- the Bluetooth printer ----

    /** A Bluetooth device of that address and name. */
    public static BluetoothDevice dispositivo(String mac, String nombre) {
        BluetoothDevice d = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(d).setName(nombre);
        return d;
    }

    /** Bluetooth on (its permissions granted) with these devices paired, in this order. */
    public static void parear(BluetoothDevice... dispositivos) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled(true);
        shadowOf(bt).setBondedDevices(new LinkedHashSet<>(Arrays.asList(dispositivos)));
    }

    /** The printer paired alone and kept in the "printer" prefs (mac, device) as the Impresora screen keeps it. */
    public static BluetoothDevice impresoraGuardada(String mac, String nombre) {
        BluetoothDevice d = dispositivo(mac, nombre);
        parear(d);
        RuntimeEnvironment.getApplication().getSharedPreferences("printer", Context.MODE_PRIVATE).edit()
                .putString("mac", mac).putString("device", nombre).commit();
        return d;
    }

    /**
     * What the app writes on the printer's RFCOMM socket from now on, read on its own thread (the
     * pipe blocks after ~1 KB). Robolectric gives every device one socket, which the app closes
     * after each print, so each Salida starts a new one.
     */
    public static final class Salida {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final Thread lector;

        public Salida(BluetoothDevice impresora) throws IOException {
            ShadowBluetoothDevice.reset();
            InputStream in = shadowOf(impresora.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
            lector = new Thread(() -> {
                byte[] buf = new byte[4096];
                try {
                    for (int n; (n = in.read(buf)) != -1; ) {
                        synchronized (bytes) {
                            bytes.write(buf, 0, n);
                        }
                    }
                } catch (IOException fin) {
                    // The writing thread has ended.
                }
            });
            lector.setDaemon(true);
            lector.start();
        }

        /** What has arrived so far, in the printer's code page (CP1252, as the app encodes it). */
        public String texto() {
            synchronized (bytes) {
                return new String(bytes.toByteArray(), Charset.forName("windows-1252"));
            }
        }

        /** Waits until the text has arrived; returns all that has. */
        public String esperarTexto(String buscado) {
            esperar(() -> texto().contains(buscado));
            return texto();
        }

        /** All the app wrote, once it has closed the socket. */
        public String completo() throws InterruptedException {
            lector.join(15000);
            return texto();
        }
    }
}
