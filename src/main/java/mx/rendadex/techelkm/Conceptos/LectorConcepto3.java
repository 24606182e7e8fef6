/*
 * Same flow as LectorConcepto2; only the extra key differs, so the caller can tell which field the
 * code is for.
 */
package mx.rendadex.techelkm.Conceptos;

import android.content.Intent;

/**
 * Lector de códigos para el campo de la descripción: devuelve el código leído en el extra "codigoD".
 */
public class LectorConcepto3 extends LectorConcepto {

    @Override
    protected void devolverCodigo(String codigo) {
        Intent resultado = new Intent();
        resultado.putExtra("codigoD", codigo);
        setResult(RESULT_OK, resultado);
        finish();
    }
}
