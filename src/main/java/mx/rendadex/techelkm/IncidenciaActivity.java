/*
 * Only inflates activity_incidencia; it keeps no state and sends nothing. Back starts a new
 * Entregar and finishes this screen.
 */
package mx.rendadex.techelkm;

import android.content.Intent;
import android.os.Bundle;

import mx.rendadex.techelkm.Entregar.Entregar;

/**
 * Nombre de la clase: IncidenciaActivity.java
 * Finalidad: Pantalla de incidencia del vehiculo que se entrega. Entregar la abre con su boton de
 * incidencia (oculto) y se cierra; el vehiculo sigue en Configuracion (getUsuPlacas). Atras
 * vuelve a Entregar.
 **/

public class IncidenciaActivity extends Menu {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incidencia);
    }

    /** Metodo:onBackPressed
     *  Llama a la actividad Entregar.java del mismo vehiculo **/
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), Entregar.class);
        startActivity(intent);
        // finish() keeps this screen from staying under the new Entregar.
        finish();
    }
}
