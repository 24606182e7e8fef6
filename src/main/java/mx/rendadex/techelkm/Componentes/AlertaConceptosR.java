/*
 * Sends the five-row confirmation for a new order line to AlertaDatosRegistro with Global's
 * positive-button text, the same call AlertaConceptosE makes with its modify text.
 */
package mx.rendadex.techelkm.Componentes;

import android.content.Context;

import mx.rendadex.techelkm.Global;

public class AlertaConceptosR {

    /**
     * Asks to confirm a new order line before it is registered: heading, title and five
     * label/value rows. "Aceptar" reports onPositiveClick, "Cancelar" onNegativeClick.
     */
    public static void showCustomDialog(Context context, DialogCallback callback, String encabezadoText, String tituloText,
                                        String etiqueta1, String valor1, String etiqueta2, String valor2, String etiqueta3, String valor3,
                                        String etiqueta4, String valor4, String etiqueta5, String valor5) {
        // An empty label and value hide their row, so a caller can show fewer than five rows by
        // passing empty strings.
        AlertaDatosRegistro.mostrar(context, callback, Global.getTextoBtnPositivo(), encabezadoText, tituloText,
                etiqueta1, valor1, etiqueta2, valor2, etiqueta3, valor3, etiqueta4, valor4, etiqueta5, valor5);
    }
}
