/*
 * Shows a message dialog from alerta_gral with a heading, a message and up to three buttons. Their
 * texts come from Global and the caller sets which of them show. Cancel and retry share one
 * listener, so both report onNegativeClick and the callback cannot tell them apart. Every button
 * dismisses the dialog before it calls back.
 */
package mx.rendadex.techelkm.Componentes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.R;

public class AlertaGral {

    /**
     * Three-button variant of AlertaGeneral, as AlertaPendiente is of AlertaValet, reporting to a
     * DialogCallback: "Aceptar" reports onPositiveClick, "Cancelar" and "Reintentar" report
     * onNegativeClick (a retry is the caller's negative answer). Each button shows only when its
     * flag is true and closes the dialog before reporting. The dialog is not cancelable.
     */
    public static void showCustomDialog(Context context, DialogCallback callback, String encabezadoText, String mensajeText, boolean showPositiveButton, boolean showNegativeButton, boolean showRetryButton) {
        View view = LayoutInflater.from(context).inflate(R.layout.alerta_gral, null);

        Button successDone = view.findViewById(R.id.successDone);
        Button successCancel = view.findViewById(R.id.successCancel);
        Button successRetry = view.findViewById(R.id.successRetry);
        TextView encabezado = view.findViewById(R.id.encabezado);
        // The message goes into the view with id titulo; the heading uses encabezado.
        TextView mensaje = view.findViewById(R.id.titulo);

        encabezado.setText(encabezadoText);
        // A null or empty heading is removed from the layout. Nothing here ever hides the message,
        // even when it is empty.
        encabezado.setVisibility(encabezadoText == null || encabezadoText.isEmpty() ? View.GONE : View.VISIBLE);
        mensaje.setText(mensajeText);
        successDone.setText(Global.getTextoBtnPositivo());
        successCancel.setText(Global.getTextoBtnNegativo());
        successRetry.setText(Global.getTextoBtnReintentar());
        successDone.setVisibility(showPositiveButton ? View.VISIBLE : View.GONE);
        successCancel.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);
        successRetry.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        successDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // With a null callback, every button only closes the dialog.
                if (callback != null) {
                    callback.onPositiveClick();
                }
            }
        });

        // One listener instance serves both cancel and retry, so a change here changes both
        // buttons.
        View.OnClickListener negativo = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (callback != null) {
                    callback.onNegativeClick();
                }
            }
        };
        successCancel.setOnClickListener(negativo);
        successRetry.setOnClickListener(negativo);

        // Back press and outside taps are ignored, so only a button that is shown ends the dialog.
        alertDialog.setCancelable(false);
        if (alertDialog.getWindow() != null) {
            // The window background is made transparent so the custom layout shows without the
            // default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }
}
