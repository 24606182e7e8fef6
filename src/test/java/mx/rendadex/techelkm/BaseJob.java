package mx.rendadex.techelkm;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import backend.Backend;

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
        MainActivity m = abrir(MainActivity.class);
        escribir(m, R.id.usu, cuenta[0]);
        escribir(m, R.id.contra, cuenta[1]);
        escribir(m, R.id.pin, cuenta[2]);
        tocar(m, R.id.entrar);
        return m;
    }
}
