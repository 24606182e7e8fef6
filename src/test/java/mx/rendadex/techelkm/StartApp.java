/*
 * Starts the backend, asks the package manager for the manifest's launcher intent, loads that
 * activity class by name and drives it through Robolectric's full setup lifecycle. It then prints
 * the visible view tree and renders the decor view into a 1080×1920 PNG. The order matters. The
 * backend is running before the activity is created, so requests made during setup find it. The
 * main looper is idled before the tree is read, so posted work has changed the views first.
 */
package mx.rendadex.techelkm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/**
 * The start command (README): starts the backend stand-in, opens the manifest's launcher activity
 * under Robolectric, prints the screen's views (id and text) and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend.start();
        Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // asSubclass throws ClassCastException unless the launcher class extends Activity; setup()
        // runs create, start, resume and makes the window visible.
        Activity a = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
        // Runs every task queued on the main looper, so callbacks posted during setup have updated
        // the views before they are printed or drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View raiz = a.getWindow().getDecorView();
        System.out.println("Screen: " + a.getClass().getName());
        imprimir(raiz, "  ");
        // EXACTLY specs force the decor view to exactly 1080×1920 whatever its content wants.
        // Without measure and layout the view keeps a zero size and draw paints nothing.
        raiz.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        raiz.layout(0, 0, 1080, 1920);
        Bitmap b = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Without this the transparent regions of the window would stay transparent in the PNG.
        b.eraseColor(Color.WHITE);
        raiz.draw(new Canvas(b));
        File png = new File("target/start/screen.png");
        // Creates target/start under the working directory when it is missing; FileOutputStream
        // fails if the folder does not exist.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 is ignored by compress.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    private static void imprimir(View v, String sangria) {
        // Returning here also skips the whole subtree, so children of a hidden or gone group are
        // never printed.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try {
            // Ids made at runtime have no resource entry and throw NotFoundException, so the raw
            // number is printed instead.
            if (v.getId() != View.NO_ID) id = v.getResources().getResourceEntryName(v.getId());
        } catch (android.content.res.Resources.NotFoundException e) {
            id = String.valueOf(v.getId());
        }
        // A TextView with empty text still yields ` ""`, so it is printed even when it has no id.
        String texto = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        if (!id.isEmpty() || !texto.isEmpty()) {
            System.out.println(sangria + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + texto);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Each level adds two spaces to the indent, so the printed depth mirrors the view
            // hierarchy.
            for (int i = 0; i < g.getChildCount(); i++) imprimir(g.getChildAt(i), sangria + "  ");
        }
    }
}
