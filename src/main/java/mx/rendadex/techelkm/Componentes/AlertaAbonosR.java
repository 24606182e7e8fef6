/*
 * Shows the three-row confirmation for a payment by passing its label/value pairs to
 * AlertaDatosRegistro with Global's positive-button text; rows four and five get no values and
 * stay hidden.
 */
package mx.rendadex.techelkm.Componentes;

import android.content.Context;

import mx.rendadex.techelkm.Global;

public class AlertaAbonosR {

    /**
     * Asks to confirm a payment before it is registered: heading, title and three label/value
     * rows. "Aceptar" reports onPositiveClick, "Cancelar" onNegativeClick.
     */
    public static void showCustomDialog(Context context, DialogCallback callback, String encabezadoText, String tituloText,
                                        String etiqueta1, String valor1, String etiqueta2, String valor2, String etiqueta3, String valor3) {
        AlertaDatosRegistro.mostrar(context, callback, Global.getTextoBtnPositivo(), encabezadoText, tituloText,
                etiqueta1, valor1, etiqueta2, valor2, etiqueta3, valor3);
    }
}
