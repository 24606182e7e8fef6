/*
 * Shows a dialog built from the a_pen layout, with a heading, a title and up to three image
 * buttons, each shown or hidden by its own flag. Each button closes the dialog first and then
 * calls the matching DialogCallback2 method: done calls onPositiveClick, cancel calls
 * onNegativeClick and pen calls onPenClick. The dialog can't be closed with back or an outside
 * tap, so one of the visible buttons has to end it. The context must be an Activity.
 */
package mx.rendadex.techelkm.Componentes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import mx.rendadex.techelkm.R;

public class AlertaPendiente {

    public static void showCustomDialog(Context context, DialogCallback2 callback, String encabezadoText, String tituloText, boolean showPositiveButton, boolean showNegativeButton, boolean showPenButton) {

        // The cast to Activity throws for any other context. If the current screen has no view
        // with this id, the lookup gives null and the layout is inflated without a parent.
        ConstraintLayout successConstraintLayout = ((Activity) context).findViewById(R.id.successConstraintLayout);

        // Inflar el diseño de la alerta
        View view = LayoutInflater.from(context).inflate(R.layout.a_pen, successConstraintLayout);

        ImageButton successCancel = view.findViewById(R.id.successCancel);
        ImageButton successPen = view.findViewById(R.id.successPen);
        ImageButton successDone = view.findViewById(R.id.successDone);

        TextView encabezado = view.findViewById(R.id.encabezado);
        TextView titulo = view.findViewById(R.id.titulo);

        // Establecer el texto y la visibilidad de los botones
        encabezado.setText(encabezadoText);
        titulo.setText(tituloText);
        // A false flag sets GONE, so the hidden button also takes no space. If all three flags are
        // false, the dialog has no way to be closed.
        successDone.setVisibility(showPositiveButton ? View.VISIBLE : View.GONE);
        successCancel.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);
        successPen.setVisibility(showPenButton ? View.VISIBLE : View.GONE);

        // Crear el diálogo de alerta
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        // The dialog is created before the listeners are attached so that each listener can
        // capture it and dismiss it.
        AlertDialog alertDialog = builder.create();

        // Configurar los listeners de los botones
        successDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback runs means the dialog is already closing when the
                // caller reacts. A null callback only closes it.
                alertDialog.dismiss();
                if (callback != null) {
                    callback.onPositiveClick();
                }
            }
        });

        successCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (callback != null) {
                    callback.onNegativeClick();
                }
            }
        });

        successPen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (callback != null) {
                    callback.onPenClick();
                }
            }
        });

        // Configurar el diálogo
        alertDialog.setCancelable(false);
        // Clearing the window background lets the layout's own shape show instead of the default
        // dialog frame.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Mostrar el diálogo
        alertDialog.show();
    }
}
