/*
 * Builds the view from a_datos_registro, fills the texts, creates the dialog from the view, wires
 * both buttons, and only then shows it. The listeners capture the dialog, so it has to exist
 * before they are set. The three id arrays run in parallel: index i names the container, label and
 * value of row i. The varargs array maps onto them pair by pair.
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

/**
 * The confirmation dialog that AlertaAbonosR, AlertaConceptosR and AlertaConceptosE show before a
 * record is sent: a heading, a title and up to five label/value rows, with a confirm button that
 * reports onPositiveClick and a "Cancelar" button that reports onNegativeClick, each closing the
 * dialog first. Rows not given, or given with an empty label and value, are hidden. The dialog is
 * not cancelable.
 */
class AlertaDatosRegistro {

    /**
     * Five entries cap the rows, so strings past the tenth are ignored.
     */
    private static final int[] FILAS = {R.id.fila1, R.id.fila2, R.id.fila3, R.id.fila4, R.id.fila5};
    private static final int[] ETIQUETAS = {R.id.etiqueta1, R.id.etiqueta2, R.id.etiqueta3, R.id.etiqueta4, R.id.etiqueta5};
    private static final int[] VALORES = {R.id.valor1, R.id.valor2, R.id.valor3, R.id.valor4, R.id.valor5};

    /** filas holds label, value, label, value... */
    static void mostrar(Context context, DialogCallback callback, String textoPositivo, String encabezadoText, String tituloText, String... filas) {
        // A null parent is passed because the dialog hosts the layout, so the root view's own
        // layout params are dropped.
        View view = LayoutInflater.from(context).inflate(R.layout.a_datos_registro, null);

        Button successDone = view.findViewById(R.id.successDone);
        Button successCancel = view.findViewById(R.id.successCancel);
        TextView encabezado = view.findViewById(R.id.encabezado);
        TextView titulo = view.findViewById(R.id.titulo);

        encabezado.setText(encabezadoText);
        encabezado.setVisibility(encabezadoText == null || encabezadoText.isEmpty() ? View.GONE : View.VISIBLE);
        titulo.setText(tituloText);
        for (int i = 0; i < FILAS.length; i++) {
            // A missing pair reads as empty. With six strings, i = 3 gives 2*3 = 6, which is not
            // below 6, so rows four and five get empty text and are hidden below.
            String etiqueta = 2 * i < filas.length ? filas[2 * i] : "";
            String valor = 2 * i + 1 < filas.length ? filas[2 * i + 1] : "";
            ((TextView) view.findViewById(ETIQUETAS[i])).setText(etiqueta);
            ((TextView) view.findViewById(VALORES[i])).setText(valor);
            // A row hides only when both halves are empty; a label with a null or empty value
            // still shows.
            boolean vacia = (etiqueta == null || etiqueta.isEmpty()) && (valor == null || valor.isEmpty());
            view.findViewById(FILAS[i]).setVisibility(vacia ? View.GONE : View.VISIBLE);
        }
        successDone.setText(textoPositivo);
        successCancel.setText(Global.getTextoBtnNegativo());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();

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
                alertDialog.dismiss();
                if (callback != null) {
                    callback.onNegativeClick();
                }
            }
        });

        // Back press and outside taps cannot close it, so every close made by the user goes
        // through a button and reaches the callback.
        alertDialog.setCancelable(false);
        if (alertDialog.getWindow() != null) {
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }
}
