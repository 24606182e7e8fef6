/*
 * A Dialog that shows loading_process_layout centred on a transparent window, which the user
 * cannot close. The constructor sets the window up once. show and cancel then check the stored
 * Activity before touching the window, so calls made after the Activity starts finishing are
 * dropped instead of failing on a dead window token. dismiss is not overridden and keeps the plain
 * Dialog behaviour.
 */
package mx.rendadex.techelkm.Componentes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import mx.rendadex.techelkm.R;

/**
 * Non-cancelable loading dialog. Its show and cancel do nothing unless its context is a live
 * Activity.
 */
public class LoadingProcess extends Dialog {

    // The Activity passed in: getContext() is the Dialog's own theme wrapper, never the Activity.
    private final Context contexto;

    public LoadingProcess(Context context) {
        super(context);
        // This is set before anything else because show and cancel need the original Activity to
        // check its state.
        contexto = context;
        Log.d("LOADING", "Constructor Context = " + context.getClass().getName());

// Transparente + centrado
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Centre gravity keeps the dialog in the middle of the screen whatever the layout's
            // size.
            lp.gravity = Gravity.CENTER;
            getWindow().setAttributes(lp);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

// Sin título y no cancelable
        setTitle(null);
        // Back press can't close it; only cancel() or dismiss() does.
        setCancelable(false);
        // No cancel listener is set, so closing the dialog runs no extra code.
        setOnCancelListener(null);

// Layout
        View view = LayoutInflater.from(context)
                .inflate(R.layout.loading_process_layout, null);
        // The layout is inflated without a parent, so its root layout params are ignored and the
        // window decides the size.
        setContentView(view);
    }

    @Override
    public void show () {
        Context ctx = contexto;


        // A window needs a live Activity token. On other contexts, or a finishing or destroyed
        // Activity, showing is skipped silently.
        if (!(ctx instanceof Activity)) {
            Log.d("LOADING", "Clase del Context: " + ctx.getClass().getName());
            // Returning here leaves isShowing false, so a later cancel finds nothing to dismiss.
            return;
        }

        Activity activity = (Activity) ctx;

        if (activity.isFinishing()) {
            Log.d("LOADING", "Activity finishing");
            return;
        }

        // isDestroyed() exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            Log.d("LOADING", "Activity destroyed");
            return;
        }

        // The token can still be gone by the time the window is added. BadTokenException is logged
        // instead of crashing.
        try {
            super.show();
            Log.d("LOADING", "Dialog mostrado. isShowing=" + isShowing());
        } catch (WindowManager.BadTokenException e) {
            Log.e("LOADING", "BadToken", e);
        }
    }

    @Override
    public void cancel () {
        Context ctx = contexto;
        // Same guards as show, so on a finishing or destroyed Activity this returns without
        // dismissing. Other errors go to Crashlytics.
        if (!(ctx instanceof Activity)) return;
        Activity activity = (Activity) ctx;
        if (activity.isFinishing()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) return;
        try {
            // Only this path is guarded; calling dismiss() directly skips the Activity checks
            // above.
            if (isShowing()) dismiss();
        } catch (Exception e) {
            // Any failure while dismissing is recorded and swallowed, so cancel does not throw
            // from this block.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
