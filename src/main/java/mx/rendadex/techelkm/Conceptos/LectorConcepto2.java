/*
 * Reuses the whole capture and decode flow and changes only the last step: the code goes back to
 * the caller as a result instead of opening another screen.
 */
package mx.rendadex.techelkm.Conceptos;

import android.content.Intent;

/**
 * Lector de códigos para el campo del concepto: devuelve el código leído en el extra "codigo".
 */
public class LectorConcepto2 extends LectorConcepto {

    @Override
    protected void devolverCodigo(String codigo) {
        Intent resultado = new Intent();
        resultado.putExtra("codigo", codigo);
        setResult(RESULT_OK, resultado);
        finish();
    }
}
