/*
 * Activity screen that loads one customer record from the backend, lets the user edit it by typing
 * or by voice dictation, and posts the edited values back. onCreate wires the views, input filters
 * and listeners, then calls valet4, which fills four EditTexts from fixed positions of the JSON
 * array it receives. Each microphone button starts speech recognition with a request code, and
 * onActivityResult uses that code to pick the target field and how to merge the text. Registrar
 * checks the phone number only when a messaging flag in Configuracion is "1", posts the fields,
 * and moves to ListaPtoConceptos or DashBoardActivity depending on the reply.
 */
package mx.rendadex.techelkm.Presupuestos;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.rey.material.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaRecibir;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Recibir.PhoneNumberValidator;

import org.json.JSONArray;
import org.json.JSONException;

public class PresupuestoEditarCliente extends Menu{
    EditText editTextTel;
    EditText editTextCliente;
    EditText editTextPlaca;
    EditText editTextDes;

    LoadingProcess loadingProcess; //--- Mensajes de carga, de progreso, etc. ---//

    LinearLayout linLayTxtAudioConvertidoTelefono;
    LinearLayout linLayTxtAudioConvertidoCliente;
    LinearLayout linLayTxtAudioConvertidoPlaca;
    LinearLayout linLayTxtAudioConvertidoDes;

    ImageButton btnRegistrar;
    ImageButton btnMicrofonoTelefono;
    ImageButton btnMicrofonoCliente;
    ImageButton btnMicrofonoPlaca;
    ImageButton btnMicrofonoDes;
    Configuracion Conf;
    /**
     * Array parsed from valet4's reply; only elements 5 to 8 are read.
     */
    JSONArray vehicleData;
    String jsonText;
    ProgressDialog progressDialog;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * numero is the value sent as "telefono" and is filled inside getParams; telefonos holds the
     * raw phone text read at the start of Registrar.
     */
    String numero,telefonos;
    /**
     * Request codes for speech recognition, also sent as FIELD_EXTRA; onActivityResult compares
     * against the literals 4, 6, 7 and 8, so these values and those checks must stay equal.
     */
    private static final int TXT_TELEFONO = 4;
    private static final int TXT_CLIENTE = 6;
    private static final int TXT_PLACA = 7;
    private static final int TXT_DES = 8;
    ProgressDialog progressDialog2, progressDialog3, progressDialog4;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presupuestoeditarcliente);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        Conf = new Configuracion(this);
        loadingProcess = new LoadingProcess(this);

        btnRegistrar = findViewById(R.id.btnRegistrar);
        btnMicrofonoTelefono = findViewById(R.id.btnMicrofonoTelefono);
        btnMicrofonoCliente = findViewById(R.id.btnMicrofonoCliente);
        btnMicrofonoPlaca = findViewById(R.id.btnMicrofonoPlaca);
        btnMicrofonoDes = findViewById(R.id.btnMicrofonoDes);

        editTextTel = findViewById(R.id.editTextTel);
        editTextCliente=findViewById(R.id.editTextCliente);
        editTextPlaca=findViewById(R.id.editTextPlaca);
        editTextDes = findViewById(R.id.editTextDes);



        // filter is an instance field initializer declared further down, which runs before
        // onCreate, so it is already non-null here; it rejects input containing spaces and AllCaps
        // uppercases what is accepted.
        editTextPlaca.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps() {}});

        // The loading dialog shown here is cancelled by every outcome of Registrar: server reply,
        // network error or invalid phone.
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingProcess.show();
                Registrar();
            }
        });



        btnMicrofonoTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el número de teléfono",TXT_TELEFONO);
            }
        });
        btnMicrofonoCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el nombre del cliente",TXT_CLIENTE);
            }
        });
        editTextCliente.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        btnMicrofonoPlaca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga la placa del auto",TXT_PLACA);
            }
        });
        btnMicrofonoDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga la descripción",TXT_DES);
            }
        });
        editTextDes.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        PhoneNumberValidator.validatePhoneNumber(editTextTel);
        editTextTel.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);


        // setFilters replaces the field's whole filter array, so filters set on editTextTel before
        // this line no longer apply.
        editTextTel.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps() {}});
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Registrando...");

        // Called last so every view and filter is in place before the fetched data is written into
        // the fields.
        valet4();
    }

    public void valet4(){
        String URL = "https://backend.example/app/t_52.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Joins adjacent arrays in the reply into one, e.g. "[a,b ][ c,d]" becomes
                // "[a,b,c,d]", so that positions 5 to 8 can be read from a single JSONArray.
                response = response.replace(" ][ ",",");
                // An empty reply leaves the fields untouched; a malformed reply or one with fewer
                // than nine elements throws JSONException, and any fields already set before the
                // failing index keep their new text.
                if (response.length() > 0) {
                    try {
                        vehicleData = new JSONArray(response);
                        editTextCliente.setText(vehicleData.getString(5));
                        editTextTel.setText(vehicleData.getString(6));
                        editTextPlaca.setText(vehicleData.getString(7));
                        editTextDes.setText(vehicleData.getString(8));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the failure is only logged and the fields
                        // stay as they were.
                        Log.e("Error ", "Id: " + error.toString());
                    }
                }){

            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                // The same Conf.getUsuPlacas value is sent as "id_auto" by Registrar, which ties
                // the load and the update to one record.
                params.put("id", Conf.getUsuPlacas());

                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * The field code doubles as the request code, which is how onActivityResult knows which
     * EditText the recognized text belongs to.
     */
    private void iniciarEntradVoz(String promt, int campo) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);
        intent.putExtra("FIELD_EXTRA", campo);
        Log.e("CAMPO", "::: " + campo);

        // When no speech recognizer is installed the exception is only logged and the user gets no
        // feedback.
        try {
            startActivityForResult(intent, campo);
        } catch (ActivityNotFoundException e) {
            Log.e("RECTETXT", e.toString());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { //--- Método que responde a la petición de iniciar voz a texto. ---//
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed recognitions are ignored, so the field keeps its current text.
        if(resultCode == RESULT_OK) {

            // Example: field "5512" and recognized "34 56" give " 5512 34 56", which becomes
            // "55123456" once every space is removed.
            if (requestCode==4 && data != null) { //--- Teléfono: se concatena y se quitan los espacios
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String textoAnteriorTelefono = " " + editTextTel.getText() + " " +  result.get(0);
                editTextTel.setText(textoAnteriorTelefono.replace(" ", ""));
            }

            // Both parts are trimmed and the result trimmed again, so an empty field with "juan
            // perez" yields "JUAN PEREZ" with no leading space.
            if (requestCode==6 && data != null) { //--- El texto se concatena al del campo
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String textoAnterior = editTextCliente.getText().toString().trim();
                String nuevoTexto = result.get(0).trim();
                String textoFinal =  textoAnterior + " " + nuevoTexto;
                editTextCliente.setText(textoFinal.trim().toUpperCase());
            }

            if (requestCode==7 && data != null) { //--- La placa reemplaza el texto del campo
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // This combined string is only logged; the field gets the recognized text alone.
                String textoAnteriorPlacas = " " +  editTextPlaca.getText() + " " +  result.get(0);
                Log.e("text" , textoAnteriorPlacas);
                // Example: "abc 123" becomes "ABC123".
                editTextPlaca.setText(result.get(0).trim().replace(" ", "").toUpperCase());
            }
            // Same merge rule as the client name: existing text, one space, then the new text, all
            // uppercased.
            if (requestCode==8 && data != null) { //--- El texto se concatena al del campo
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String textoAnterior = editTextDes.getText().toString().trim();
                String nuevoTexto = result.get(0).trim();
                String textoFinal = textoAnterior + " " + nuevoTexto;
                editTextDes.setText(textoFinal.trim().toUpperCase());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) { //--- Método del menuItem superior  ---//
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    public void Registrar() { //--- Método del botón Registrar   ---//
        telefonos = editTextTel.getText().toString();
        // The request is sent when both flags differ from "1", when the phone is blank, or when
        // the number passes validation; for example with a flag at "1" and text "12ab", the
        // invalid-phone dialog is shown instead.
        if ((!Conf.getWhat().equals("1") && !Conf.getMesj().equals("1")) || (telefonos.trim().isEmpty()) || PhoneNumberValidator.isValidPhoneNumber(String.valueOf(telefonos))) {
            String URL = "https://backend.example/app/t_43.php";

            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, // URL para hacer la petición (Request)
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Only the exact reply "error" counts as failure; any other body,
                            // including an empty one, is handled as success.
                            if (response.equals("error")) {
                                loadingProcess.cancel();
                                // Error en BD
                                ToastValet.mostrarToastCorrecto(PresupuestoEditarCliente.this, "Actualización de Cliente No Exitoso");

                                // After a failed update the user goes to the dashboard and this
                                // screen is closed.
                                Intent j = new Intent(getApplicationContext(), DashBoardActivity.class);
                                startActivity(j);
                                finish();
                            } else { //--- Datos Correctos.
                                loadingProcess.cancel();
                                //---  Registro exitoso   ---//
                                ToastValet.mostrarToastCorrecto(PresupuestoEditarCliente.this, "Actualización de Cliente Exitosa");
                                Conf.getUsuPlacas();

                                // On success the user goes to ListaPtoConceptos and this screen is
                                // finished so back does not return to the edited form.
                                Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                                startActivity(i);
                                finish();
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", "Error: " + error.toString());
                            loadingProcess.cancel();
                            // Re-enables the Registrar button so the user can retry after a
                            // network error.
                            habilitarBotones();
                            alertaErrorAlRegistrar("Error al registrar  \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // getParams runs when Volley builds the request body, so the phone is read at
                    // send time; it is sent, and stored through Conf.setNumber, only when a
                    // messaging flag is "1", otherwise an empty string goes out.
                    if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {
                        Conf.setNumber(editTextTel.getText().toString().trim());
                        numero = editTextTel.getText().toString().trim();
                    } else {
                        numero = "";
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    // Only id_valet is trimmed; the other identifiers are sent as Configuracion
                    // returns them.
                    params.put("id_valet", Conf.getUsuValet().trim());
                    params.put("id_comercio",Conf.getComercio());
                    params.put("id_auto",Conf.getUsuPlacas());
                    params.put("cliente",editTextCliente.getText().toString().trim());
                    params.put("telefono",numero);
                    params.put("placas",editTextPlaca.getText().toString().trim());
                    params.put("descripcion",editTextDes.getText().toString().trim());

                    return params;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            // Invalid phone: the request is not sent, the button is re-enabled, and accepting the
            // dialog focuses the phone field and forces the soft keyboard open so it can be
            // corrected.
            loadingProcess.cancel();
            habilitarBotones();
            AlertaRecibir.showCustomDialog(this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    editTextTel.setEnabled(true);
                    editTextTel.setFocusable(true);
                    editTextTel.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextTel, InputMethodManager.SHOW_FORCED);

                }
                @Override
                public void onNegativeClick() {

                }
            }, "", "Número de teléfono inválido. Por favor ingrese uno con el siguiente formato: ", "1234567890", "");
        }

    }
    /**
     * Closes the loading dialog, shows a success toast, opens ListaPtoConceptos and finishes this
     * screen.
     */
    private void terminar() {
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(this, "Registro de Auto Exitosa");
        Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
        startActivity(i);
        finish();
    }

    //--- Método para reactivar los botones ---//
    private void habilitarBotones() {
        // Cancels the loading dialog as well, so callers that already cancelled it call cancel
        // twice.
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    public void alertaErrorAlRegistrar(String texto) { //--- Método de la alerta de error al registrar el vehículo al precionar el botón Registrar, si este deja de funcionar ---//
        progressDialog.dismiss();

        // Both buttons do nothing; the dialog only informs the user, who stays on the form to
        // retry.
        AlertaGeneral.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
                return;
            }

            @Override
            public void onNegativeClick() {

            }
        }, "", texto, true, false);

    }


    /**
     * Returning "" drops the whole inserted chunk if any character in it is a space, and returning
     * null accepts it unchanged; for example pasting "AB 12" inserts nothing, while typing "A"
     * goes through.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if(Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    @Override
    public void onBackPressed() {
        // After the default back handling closes this screen, ListaPtoConceptos is started
        // explicitly, so back always leads to that list.
        super.onBackPressed();




            Intent intent = new Intent(getApplicationContext(), ListaPtoConceptos.class);
            startActivity(intent);
    }}
