/*
 * Switches a button between a pressed look (op 0) and its normal look (op 1). Any other op leaves
 * the button unchanged. Only op 1 touches the enabled state, and it sets it to true, so a pressed
 * button stays clickable unless the caller disables it.
 */
package mx.rendadex.techelkm.Componentes;

import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageButton;

import mx.rendadex.techelkm.R;

public class OpcionesBotones {
    public static void botonPresionado(Button button, int op) {
        if (op == 0) {
            button.setBackgroundResource(R.drawable.btn_presionado);
            // The lighter text colour pairs with the pressed background. Op 1 restores the darker
            // colour.
            button.setTextColor(Color.parseColor("#FF5A6C81"));
        }else if (op == 1){
            button.setBackgroundResource(R.drawable.ripple_effect);
            button.setTextColor(Color.parseColor("#FF27374A"));
            button.setEnabled(true);
        }
    }

    /**
     * Same switch for image buttons, with the background only, since an image button has no text
     * colour.
     */
    public static void imageBotonPresionado(ImageButton button, int op) {
        if (op == 0) {
            button.setBackgroundResource(R.drawable.btn_presionado);
        } else if (op == 1){
            button.setBackgroundResource(R.drawable.ripple_effect);
            button.setEnabled(true);
        }
    }

    /**
     * The login screen variant, using its own pressed and ripple drawables.
     */
    public static void botonInicioSesionPresionado(Button button, int op){
        if (op == 0) {
            button.setBackgroundResource(R.drawable.btn_presionado_inicio_sesion);
            button.setTextColor(Color.parseColor("#FF5A6C81"));
        } else if (op == 1){
            button.setBackgroundResource(R.drawable.ripple_effect2);
            button.setTextColor(Color.parseColor("#FF27374A"));
            button.setEnabled(true);
        }
    }


}
