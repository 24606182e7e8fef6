/*
 * Extends the Recoger screen with a step that runs first for a parked vehicle nobody has asked
 * for. recoger posts the vehicle, valet and business ids from Conf to the server. On any reply
 * other than "error" it opens a new Recoger and closes itself. Everything else is inherited from
 * Recoger.
 */
package mx.rendadex.techelkm.Recoger;

import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;

/**
 * Nombre de la clase: RecogerEstacionados.java
 * Finalidad: Recoger un vehiculo estacionado que nadie ha pedido. La abre la pestaña de
 * estacionados (Controller.RecogerEstacionados) con el vehiculo guardado en Configuracion. Es la
 * pantalla Recoger, pero btnRecoger primero registra el pedido del vehiculo (auto40.php) y luego
 * abre Recoger para recogerlo.
 **/

public class RecogerEstacionados extends Recoger {

    /** Metodo:recoger
     *  Registra el pedido del vehiculo estacionado (auto40.php). "error" = no registrado; cualquier
     *  otra respuesta = pedido registrado, y se abre Recoger del mismo vehiculo. **/
    @Override
    public void recoger() {
        String URL = "https://valet.example/app/auto40.php";
        // A new Volley queue is built on every call, and the request runs asynchronously, so
        // recoger returns before either listener runs.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // The body is trimmed, so " error\n" still counts as a refusal; any other body,
                // whatever it holds, is treated as a registered order.
                if (response.trim().equals("error")) {
                    OpcionesBotones.imageBotonPresionado(btnRecoger, 1);
                    alerta("Pedido No Registrado");
                } else {
                    ToastValet.mostrarToastCorrecto(RecogerEstacionados.this, "Pedido Registrado");
                    // The intent carries no extras, and finish() removes this screen so Back does
                    // not lead to a vehicle whose order is already registered.
                    Intent i = new Intent(getApplicationContext(), Recoger.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                loadingProcess.cancel();
                // On both failure paths btnRecoger goes back through OpcionesBotones with 1 and an
                // alert is shown, so the user can retry from this same screen.
                OpcionesBotones.imageBotonPresionado(btnRecoger, 1);
                alerta("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley sends these as POST form fields: id from getUsuPlacas, idvalet from
                // getUsuValet and idcom from getComercio.
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
