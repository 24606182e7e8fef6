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

public class AlertaRecibir {

    /**
     * Dialog with a heading, a title and two subtitle lines. Only the cancel button is usable,
     * because the done button is hidden below. The context must be an Activity, or the cast fails.
     */
    public static void showCustomDialog(Context context, DialogCallback callback, String encabezadoText, String tituloText, String sub1Text, String sub2Text) {
        // Recuperar la vista del layout con id successConstraintLayout
        ConstraintLayout successConstraintLayout = ((Activity) context).findViewById(R.id.successConstraintLayout);

        // Inflar el diseño de la alerta directamente en el ConstraintLayout
        View view = LayoutInflater.from(context).inflate(R.layout.a_recibir, successConstraintLayout);
        // Obtener las referencias de los botones y textos
        ImageButton successCancel = view.findViewById(R.id.successCancel);
        ImageButton successDone = view.findViewById(R.id.successDone);

        TextView encabezado = view.findViewById(R.id.encabezado);
        TextView titulo = view.findViewById(R.id.titulo);
        TextView sub1 = view.findViewById(R.id.sub1);
        TextView sub2 = view.findViewById(R.id.sub2);

        // Establecer el texto en los TextView
        encabezado.setText(encabezadoText);
        titulo.setText(tituloText);
        sub1.setText(sub1Text);
        sub2.setText(sub2Text);

        // Always hidden here, whatever the arguments, so this dialog never reaches onPositiveClick
        // while the button stays GONE.
        successDone.setVisibility(View.GONE);

        // Crear el diálogo de alerta
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        AlertDialog alertDialog = builder.create();

        // Configurar los listeners de los botones
        successDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (callback != null) {
                    callback.onPositiveClick();
                }
            }
        });

        successCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback is notified. A null callback just
                // closes it.
                alertDialog.dismiss();
                if (callback != null) {
                    callback.onNegativeClick();
                }
            }
        });

        // Configurar el diálogo para que no se cierre tocando fuera del botón
        alertDialog.setCancelable(false);
        // Not cancelable and with done hidden, so the cancel button is the only way to close the
        // dialog.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // Fondo transparente
        }

        // Mostrar el diálogo
        alertDialog.show();
    }
}
