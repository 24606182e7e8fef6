/*
 * Lets the user enter a reason and posts it to the server, together with the record id and user id
 * kept in Configuracion; any reply sends the user back to the dashboard. Pressing the button
 * disables it and shows the loading dialog before Registrar runs, and both paths that keep the
 * user on this screen, an empty reason and a network failure, re-enable it. Validacion offers the
 * same submission behind a confirmation dialog.
 */
package mx.rendadex.techelkm.Ubicacion;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

public class Cancelar extends Menu {

    private Configuracion Conf;
    Button btnContinuar;
    EditText descripcion;
    private LoadingProcess loadingProcess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancelar);

        Conf=new Configuracion(Cancelar.this);
        loadingProcess = new LoadingProcess(this);
        btnContinuar = findViewById(R.id.btnContinuar);
        descripcion = findViewById(R.id.descripcion);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Desactivamos el boton mientras se ejecuta la conexion
                btnContinuar.setEnabled(false);
                OpcionesBotones.botonPresionado(btnContinuar, 0);
                //Mostrar loading
                loadingProcess.show();
                Registrar();
            }
        });


    }
    /**
     * Asks for confirmation first: confirming shows the loader and submits, declining re-enables
     * the button and leaves for the dashboard.
     */
    public void Validacion(){
        AlertaValet.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
                loadingProcess.show();
                Registrar();
            }

            @Override
            public void onNegativeClick() {
                btnContinuar.setEnabled(true);
                OpcionesBotones.botonPresionado(btnContinuar, 1);
                Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                startActivity(i);
                finish();
            }
        }, Global.getTituloAlerta(), "¿Desea registrar la cancelación del auto?", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, true);
    }

    /**
     * Undoes what the click did, the shown loader and the disabled button, so the user can correct
     * the reason and try again.
     */
    public void errorRegistrar(){
        loadingProcess.cancel();
        btnContinuar.setEnabled(true);
        OpcionesBotones.botonPresionado(btnContinuar, 1);
        ToastValet.mostrarToastIncorrecto(Cancelar.this, "El campo razón está vacio");
    }
    public void Registrar(){


        // Only the exact strings "" and " " are rejected here; any other text, including longer
        // runs of spaces, goes into the request, where it is trimmed.
        if(descripcion.getText().toString().equals("")){
            errorRegistrar();
        } else if(descripcion.getText().toString().equals(" ")){
            errorRegistrar();
        } else{
            String URL = "https://api.example/app/auto20.php";

            RequestQueue requestQueue = Volley.newRequestQueue(this);

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Any body other than the exact string "error" counts as success; both
                    // outcomes leave for the dashboard and finish this screen.
                    if (response.equals("error")) {
                        loadingProcess.cancel();
                        btnContinuar.setEnabled(true);
                        OpcionesBotones.botonPresionado(btnContinuar, 1);
                        ToastValet.mostrarToastCorrecto(Cancelar.this, "Registro de cancelación de auto no exitosa");
                        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                        startActivity(i);

                        finish();
                    } else {
                        ToastValet.mostrarToastCorrecto(Cancelar.this, "Registro de cancelación de auto exitosa");
                        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                        startActivity(i);

                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server failure the screen stays open with the button
                    // re-enabled, so the same reason can be sent again.
                    Log.e("TAG", "Error: " + error.toString());
                    loadingProcess.cancel();
                    btnContinuar.setEnabled(true);
                    OpcionesBotones.botonPresionado(btnContinuar, 1);
                    ToastValet.mostrarToastIncorrecto(Cancelar.this, "Registro de cancelación de auto no exitosa");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> params = new HashMap<String, String>();
                    // The record id is the value ListaUbicacion stores in Configuracion when an
                    // item is tapped; all three values are read when Volley builds the body.
                    params.put("id", Conf.getUsuPlacas().trim());
                    params.put("chofer", Conf.getUsuId().trim());
                    params.put("descripcion", descripcion.getText().toString().trim());

                    return params;
                }
            };

            requestQueue.add(stringRequest);
        }


    }

    @Override
    public void onBackPressed() {
        // Back leads to the location list, not to the dashboard that follows a submission.
        super.onBackPressed();

        // Iniciar la nueva Activity
        Intent intent = new Intent(getApplicationContext(), ListaUbicacion.class);
        startActivity(intent);
    }
}
