/*
 * Reuses the whole registration form to update a client. The base onCreate starts loading the
 * catalogs, and then this class loads the stored client into the form. Its overrides send the save
 * to t_96 with the client's id and skip re-uploading an INE that has not changed. The two loads
 * run at the same time, and the base seleccionar picks the spinner values once both have arrived,
 * whichever comes last.
 */
package mx.rendadex.techelkm.Clientes;

import android.content.Intent;
import android.os.Bundle;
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

import mx.rendadex.techelkm.Componentes.ToastValet;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Edits the client kept in Conf.getidCliente() (set by ListaClientes): the ClienteRegistro form,
 * filled from t_94 as ClienteDtl reads it, saved with t_96, then the detail opens again.
 */
public class ClienteEditar extends ClienteRegistro {
    /**
     * The flattened client record that t_94 returns.
     */
    JSONArray ja1;
    /**
     * The INE file name already stored for this client. It is compared with nombreImagenIne when
     * saving, so only a newly taken photo is uploaded.
     */
    String ineActual = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the views, Conf and loadingProcess it uses are ready and
        // the catalog requests are already queued.
        cliente();
    }

    /**
     * t_94 by index: 3 name, 4 phone, 5 INE file, 8 RFC, 9 razón social, 10 régimen fiscal,
     * 11 uso de CFDI, 12 CP.
     */
    public void cliente() {
        String URL = "https://backend.example/app/t_94.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Joins arrays sent back to back into one flat array, as in the base
                        // class.
                        String x = response.replace("][", ",");
                        // An empty answer leaves the form blank and the spinners unselected.
                        if (x.length() > 0) {
                            try {
                                ja1 = new JSONArray(x);
                                editTextNombreC.setText(ja1.getString(3));
                                editTextTelC.setText(ja1.getString(4));
                                ineActual = ja1.getString(5);
                                // Starting nombreImagenIne at the stored name keeps the "ine"
                                // field the same on save unless a new photo decodes.
                                nombreImagenIne = ineActual;
                                editTextRfcC.setText(ja1.getString(8));
                                editTextRsC.setText(ja1.getString(9));
                                editTextcpC.setText(ja1.getString(12));
                                rfSeleccion = ja1.getString(10);
                                cfdiSeleccion = ja1.getString(11);
                                // If the catalogs have not arrived yet, this does nothing, and
                                // usodeCfdi makes the selection when they do.
                                seleccionar();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getidCliente());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    String urlGuardar() {
        return "https://backend.example/app/t_96.php";
    }

    @Override
    String ineGuardada() {
        return ineActual;
    }

    @Override
    void agregarParametros(Map<String, String> params) {
        // Identifies the record to update. The base class has already put every other field.
        params.put("id", Conf.getidCliente());
    }

    @Override
    void terminar() {
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(this, "Actualización de Cliente Exitosa");
        // CLEAR_TOP closes the detail this screen was opened from and opens it anew with the saved
        // values.
        Intent i = new Intent(getApplicationContext(), ClienteDtl.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Replaces ClienteRegistro's back, which would start the list, so super is not called.
     */
    @Override
    public void onBackPressed() {
        // Back to the detail it was opened from, which is still below this screen.
        finish();
    }
}
