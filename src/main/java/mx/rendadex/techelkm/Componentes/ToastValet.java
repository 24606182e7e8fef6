/*
 * Shows short toasts near the bottom of the screen, in three custom layouts: error, success and
 * plain message. Each method inflates its layout, puts the message into that layout's text view
 * and shows the toast. Apart from the layout and text view ids, the three methods are the same.
 * When the context is not an Activity, none of them shows anything.
 */
package mx.rendadex.techelkm.Componentes;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import mx.rendadex.techelkm.R;

public class ToastValet {
    public static void mostrarToastIncorrecto(Context context, String mensaje) {
        LayoutInflater inf = LayoutInflater.from(context);

        if (context instanceof Activity) {
            // Si el contexto es una actividad, inflar y mostrar el Toast personalizado
            Activity activity = (Activity) context;
            // If the activity has no view with this root id, the lookup gives null and the layout
            // is inflated without a parent.
            View layout = inf.inflate(R.layout.custom_toast_incorrecto, (ViewGroup) activity.findViewById(R.id.linLay_custom_toast_incorrecto));

            TextView txtMensaje = layout.findViewById(R.id.txtMensajeToast2);
            txtMensaje.setText(mensaje);

            Toast toast = new Toast(context);
            // The y offset of 200 is in pixels, measured up from the bottom edge.
            toast.setGravity(Gravity.BOTTOM, 0, 200);

            toast.setDuration(Toast.LENGTH_SHORT);
            // On Android 11 and later, a toast with a custom view only appears while the app is in
            // the foreground.
            toast.setView(layout);
            toast.show();
        }
    }

    public static void mostrarToastCorrecto(Context context, String mensaje) {
        LayoutInflater inf = LayoutInflater.from(context);

        if (context instanceof Activity) {
            // Si el contexto es una actividad, inflar y mostrar el Toast personalizado
            Activity activity = (Activity) context;
            // Uses the success layout and the txtMensajeToast1 text view. Otherwise it matches the
            // error variant.
            View layout = inf.inflate(R.layout.custom_toast_correcto, (ViewGroup) activity.findViewById(R.id.linLay_custom_toast_correcto));

            TextView txtMensaje = layout.findViewById(R.id.txtMensajeToast1);
            txtMensaje.setText(mensaje);

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }


    public static void mostrarToastMensaje(Context context, String mensaje) {
        LayoutInflater inf = LayoutInflater.from(context);

        if (context instanceof Activity) {
            // Si el contexto es una actividad, inflar y mostrar el Toast personalizado
            Activity activity = (Activity) context;
            // Uses the plain message layout and the txtMensajeToast3 text view, with the same
            // position and duration as the other two.
            View layout = inf.inflate(R.layout.custom_toast_mensaje, (ViewGroup) activity.findViewById(R.id.linLay_custom_toast_mensaje));

            TextView txtMensaje = layout.findViewById(R.id.txtMensajeToast3);
            txtMensaje.setText(mensaje);

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            toast.show();
        }
    }



}
