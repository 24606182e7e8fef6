/*
 * Loads one car's details when opened and posts the pick-up when btnRecoger is tapped. Both POST
 * requests read the car id from Configuracion when they are sent, so the notification overwrite in
 * onCreate has to come first. consulta fills placa, fecha and descripcion, plus costo and the
 * phone row depending on two Configuracion flags. recoger moves on to Entregar on any reply other
 * than "error". Every callback closes the loading dialog. recoger's failures end in an alert,
 * consulta's only in a log line.
 */
package mx.rendadex.techelkm.Recoger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Entregar.Entregar;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Nombre de la clase: Recoger.java
 * Finalidad: Recoger un vehiculo pedido. Muestra el vehiculo guardado en Configuracion
 * (getUsuPlacas) y con btnRecoger registra que el valet lo recogio (auto41.php); el vehiculo pasa
 * a entrega y se abre Entregar. La abren las pestañas Controller.Recoger y RecogerPedidos, y
 * MainActivity cuando una notificacion trae idValet, idUsuario y tipoNoti.
 **/

public class Recoger extends Menu {

    /**
     * Read by both requests when they are sent; getUsuPlacas is the car id in each.
     */
    Configuracion Conf;
    /**
     * Shown before each request and cancelled first thing in every callback, success or error.
     */
    LoadingProcess loadingProcess;
    TextView folio, placa, descripcion, fecha, costo, telefono;
    LinearLayout telefono1;
    ImageButton btnRecoger;
    /**
     * Datos del vehiculo de auto6.php: 0 valet, 1 comercio, 2 placa, 3 fecha, 4 costo, 5 logo,
     * 6 telefono, 7 descripcion.
     */
    JSONArray ja1;
    /**
     * Read only in onCreate to decide whether Conf is overwritten, and not used after that.
     */
    String tipoNotificacion, idValet, idUsuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recoger);

        Conf = new Configuracion(this);
        loadingProcess = new LoadingProcess(this);

        // A push notification opens this screen through MainActivity with the three extras. With
        // all three the car (idUsuario) and the valet are stored in Conf, as Terminado does;
        // otherwise the car already stored in Conf is shown.
        Intent intent = getIntent();
        tipoNotificacion = intent.getStringExtra("tipoNoti");
        idValet = intent.getStringExtra("idValet");
        idUsuario = intent.getStringExtra("idUsuario");
        // Only presence is checked, not the value of tipoNoti. If any of the three is missing,
        // nothing is written: a null idValet, for example, leaves both the stored car and the
        // stored valet as they were.
        if (tipoNotificacion != null && idValet != null && idUsuario != null) {
            Conf.setUsuPlacas(idUsuario);
            Conf.setUsuValet(idValet);
        }

        folio = findViewById(R.id.setFolio);
        placa = findViewById(R.id.setPlaca);
        descripcion = findViewById(R.id.setDescripcion);
        fecha = findViewById(R.id.setFecha);
        costo = findViewById(R.id.setCosto);
        telefono = findViewById(R.id.setTelefono);
        telefono1 = findViewById(R.id.setTel1);
        btnRecoger = findViewById(R.id.btnRecoger);

        // Set after the overwrite above, so the folio shows a notification's idUsuario when one
        // arrived.
        folio.setText(Conf.getUsuPlacas());

        btnRecoger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the request runs; the error paths enable it again.
                btnRecoger.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRecoger, 0);
                loadingProcess.show();
                recoger();
            }
        });

        // The details load only here, once per creation; nothing reloads them on resume.
        loadingProcess.show();
        consulta();
    }

    /** Metodo:consulta
     *  Carga los datos del vehiculo (auto6.php) en los TextViews. **/
    public void consulta() {
        String URL = "https://valet.example/app/auto6.php";
        // A new request queue is built on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // Joins arrays the server sends back to back into one, e.g. ["a" ][ "b"] becomes
                // ["a","b"], so the indexes in ja1 run across both.
                String res = response.replace(" ][ ", ",");
                // A body of exactly "error", or an empty one, leaves the views as inflated, with
                // no message shown.
                if (!res.equals("error") && res.length() > 0) {
                    try {
                        ja1 = new JSONArray(res);
                        placa.setText(ja1.getString(2));
                        fecha.setText(ja1.getString(3));
                        descripcion.setText(ja1.getString(7));
                        // The price is shown only when Conf.getCosto() is "1", e.g. element 4
                        // "150" becomes "$ 150"; any other value hides the field.
                        if (Conf.getCosto().equals("1")) {
                            costo.setText("$ " + ja1.getString(4));
                        } else {
                            costo.setVisibility(View.GONE);
                        }
                        // The phone is stored in Conf before the visibility check, so it is kept
                        // even when the phone row is hidden.
                        Conf.setNumber(ja1.getString(6));
                        if (Conf.getWhat().equals("1")) {
                            telefono.setText(ja1.getString(6));
                        } else {
                            telefono1.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the dialog and logs; unlike recoger, no alert is
                // shown.
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The only parameter: the car id held in Conf.
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /** Metodo:recoger
     *  Registra que el valet recogio el vehiculo (auto41.php). "error" = no registrado; cualquier
     *  otra respuesta = registrado, y se abre Entregar del mismo vehiculo. **/
    public void recoger() {
        String URL = "https://valet.example/app/auto41.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // The body is trimmed before comparing, so "error" with surrounding spaces or
                // newlines still counts as a failure. Any other body, empty included, counts as
                // success.
                if (response.trim().equals("error")) {
                    // State 1 is applied on both failure paths; the tap handler sets state 0.
                    OpcionesBotones.imageBotonPresionado(btnRecoger, 1);
                    alerta("Recogida No Registrada");
                } else {
                    ToastValet.mostrarToastCorrecto(Recoger.this, "Recogida Registrada");
                    // No extras are added; the car id stays in Conf, where onCreate left it.
                    Intent i = new Intent(getApplicationContext(), Entregar.class);
                    startActivity(i);
                    // finish() keeps this screen from staying under Entregar.
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(btnRecoger, 1);
                alerta("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // All four values are read from Conf when Volley builds the request body, not at
                // the moment of the tap.
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                params.put("idusuario", Conf.getUsuId());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Both callbacks are empty and the title is empty, so the dialog only shows the text.
     */
    void alerta(String texto) {
        AlertaGeneral.showCustomDialog(Recoger.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }
        }, "", texto, false, true);
    }

    /** Metodo:onBackPressed
     *  Llama a la actividad ListaRecoger.java **/
    @Override
    public void onBackPressed() {
        // Back goes to a new ListaRecoger and finishes this screen, whichever way it was opened,
        // notification included.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), ListaRecoger.class);
        startActivity(intent);
        finish();
    }
}
