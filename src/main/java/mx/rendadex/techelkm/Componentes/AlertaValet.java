package mx.rendadex.techelkm.Componentes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import mx.rendadex.techelkm.R;

public class AlertaValet {

    /**
     * Two-button dialog with labels supplied by the caller. Both labels are set even when a button
     * is hidden. The context must be an Activity. With both show flags false the dialog cannot be
     * closed, since it is not cancelable.
     */
    public static void showCustomDialog(Context context, DialogCallback callback, String titleText, String descriptionText, String positiveButtonText, String negativeButtonText, boolean showPositiveButton, boolean showNegativeButton) {
        // Recuperar la vista del layout con id successConstraintLayout
        ConstraintLayout successConstraintLayout = ((Activity) context).findViewById(R.id.successConstraintLayout);

        // Inflar el diseño de la alerta directamente en el ConstraintLayout
        View view = LayoutInflater.from(context).inflate(R.layout.alerta_personalizada, successConstraintLayout);

        // Obtener las referencias de los botones y textos
        Button successDone = view.findViewById(R.id.successDone);
        Button successCancel = view.findViewById(R.id.successCancel);

        TextView title = view.findViewById(R.id.successTitle);
        TextView description = view.findViewById(R.id.successDesc);

        // Establecer los textos
        title.setText(titleText);
        description.setText(descriptionText);
        // These labels replace any button text defined in the layout.
        successDone.setText(positiveButtonText);
        successCancel.setText(negativeButtonText);

        // Establecer la visibilidad de los botones según los parámetros booleanos
        successDone.setVisibility(showPositiveButton ? View.VISIBLE : View.GONE);
        // GONE frees the space of a hidden button in the layout.
        successCancel.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);

        // Crear el diálogo de alerta
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        AlertDialog alertDialog = builder.create();

        // Configurar los listeners de los botones
        successDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the callback acts on a
                // closed dialog. A null callback only closes it.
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
        successCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (callback != null) {
                    callback.onNegativeClick();
                }
            }
        });

        // Configurar el diálogo para que no se cierre tocando fuera del botón
        alertDialog.setCancelable(false);
        // Guarded against a null window. The transparent background keeps the default dialog frame
        // from showing.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Fondo transparente
        }

        // Mostrar el diálogo
        alertDialog.show();
    }
}
