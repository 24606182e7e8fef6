/*
 * Sends the five-row edit confirmation to AlertaDatosRegistro. It differs from AlertaConceptosR
 * only in taking the confirm-button text from Global.getTextoBtnModificar.
 */
package mx.rendadex.techelkm.Componentes;

import android.content.Context;

import mx.rendadex.techelkm.Global;

public class AlertaConceptosE {

    /**
     * Asks to confirm the changes to an order line before they are sent: heading, title and five
     * label/value rows. "Modificar" reports onPositiveClick, "Cancelar" onNegativeClick.
     */
    public static void showCustomDialog(Context context, DialogCallback callback, String encabezadoText, String tituloText,
                                        String etiqueta1, String valor1, String etiqueta2, String valor2, String etiqueta3, String valor3,
                                        String etiqueta4, String valor4, String etiqueta5, String valor5) {
        // Labels and values go in interleaved, in the order AlertaDatosRegistro reads them: each
        // label at an even index and its value at the next odd one.
        AlertaDatosRegistro.mostrar(context, callback, Global.getTextoBtnModificar(), encabezadoText, tituloText,
                etiqueta1, valor1, etiqueta2, valor2, etiqueta3, valor3, etiqueta4, valor4, etiqueta5, valor5);
    }
}
