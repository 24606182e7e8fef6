/*
 * Shows a one-message dialog built from alerta_personalizada: a title, a description and up to two
 * buttons. Their texts come from Global and the caller chooses which of them show. Each button
 * dismisses the dialog before reporting, so a callback can open another dialog without the first
 * one still on screen.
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

public class AlertaGeneral {

    /**
     * AlertaValet with Global's labels: "Aceptar" reports onPositiveClick and "Cerrar" reports
     * onNegativeClick, each shown only when its flag is true and each closing the dialog first.
     * An empty title is hidden. The dialog is not cancelable.
     */
    public static void showCustomDialog(Context context, DialogCallback callback, String titleText, String descriptionText, boolean showPositiveButton, boolean showNegativeButton) {
        View view = LayoutInflater.from(context).inflate(R.layout.alerta_personalizada, null);

        Button successDone = view.findViewById(R.id.successDone);
        Button successCancel = view.findViewById(R.id.successCancel);
        TextView title = view.findViewById(R.id.successTitle);
        TextView description = view.findViewById(R.id.successDesc);

        title.setText(titleText);
        // A null or empty title is removed with GONE, so the description moves up instead of
        // leaving a blank gap.
        title.setVisibility(titleText == null || titleText.isEmpty() ? View.GONE : View.VISIBLE);
        description.setText(descriptionText);
        successDone.setText(Global.getTextoBtnPositivo());
        successCancel.setText(Global.getTextoBtnCerrar());
        // Hidden buttons keep their listeners but cannot be tapped, so the callback hears only
        // from the buttons that are shown.
        successDone.setVisibility(showPositiveButton ? View.VISIBLE : View.GONE);
        successCancel.setVisibility(showNegativeButton ? View.VISIBLE : View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

        successDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // A null callback is allowed; the button then only closes the dialog.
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

        // Set after create, this blocks back press and outside taps, so only a visible button ends
        // the dialog.
        alertDialog.setCancelable(false);
        if (alertDialog.getWindow() != null) {
            // The transparent background removes the default frame behind the custom layout.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }
}
