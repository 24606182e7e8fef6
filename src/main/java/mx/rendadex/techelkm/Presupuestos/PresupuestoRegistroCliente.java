/*
 * Runs a screen that captures a client's name, phone, plate and description, with per-field voice
 * dictation, and posts them to a remote endpoint. onCreate binds the views, sets input filters
 * and, for one business type, prefills the plate field with a timestamp. Each microphone button
 * calls iniciarEntradVoz, which launches speech recognition using the field constant as request
 * code, and onActivityResult routes the dictated text back by that code. Registrar checks the
 * client and phone fields against Conf flags and then sends a Volley POST. A body of "error"
 * returns to DashBoardActivity; any other body is stored through Conf and terminar opens
 * ListaPtoConceptos.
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
import java.util.Calendar;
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

public class PresupuestoRegistroCliente extends Menu {


    /**
     * These constants are the request codes passed to startActivityForResult and are matched again
     * in onActivityResult to pick the target field, so each must stay distinct.
     */
    private static final int TXT_TELEFONO = 4;
    private static final int TXT_CLIENTE = 6;
    private static final int TXT_PLACA = 7;
    private static final int TXT_DES = 8;
    ImageButton btnRegistrar;
    ImageButton btnMicrofonoTelefono, btnMicrofonoCliente, btnMicrofonoPlaca, btnMicrofonoDes;
    EditText editTextTel, editTextDes;
    String telefonos;
    EditText editTextCliente;
    EditText editTextPlaca;
    /**
     * Holds the last non-error server response, which is handed to Conf.setUsuPlacas before
     * leaving the screen.
     */
    String ja1;
    ProgressDialog pd, pd2, pd3, pd4;
    String numero;
    FirebaseStorage storage;
    StorageReference storageReference;
    LoadingProcess loadingProcess;
    Configuracion Conf;
    LinearLayout linLayTxtAudioConvertidoCliente;
    LinearLayout linLayTxtAudioConvertidoPlaca;
    LinearLayout linLayTxtAudioConvertidoDes;
    LinearLayout linLayTxtAudioConvertidoTelefono;
    /**
     * Rejects any inserted chunk that contains a space character: returning "" drops the whole
     * source range, not just the spaces, while null keeps the input unchanged. Pasting "AB C"
     * therefore inserts nothing, while typing one letter at a time is accepted.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }

            return null;
        }
    };


    /**
     * setContentView must run before the findViewById calls below, or they would return null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presupuestoregistrocliente);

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
        editTextCliente = findViewById(R.id.editTextCliente);
        editTextPlaca = findViewById(R.id.editTextPlaca);
        editTextDes = findViewById(R.id.editTextDes);
        // The space filter runs before AllCaps, so typed "ab1" becomes "AB1" while "ab 1" is
        // dropped entirely.
        editTextPlaca.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});
        Log.e("DevLog1", "Conf.getTipoNeg(): " + Conf.getTipoNeg());
        // For business type "4" the plate field is prefilled with the current time as
        // dd/MM/yyyy-HH:mm. For example, day 5, month 3, hour 9 and minute 7 give
        // "05/03/<year>-09:07". The text has no spaces and no letters, so it passes the plate
        // filters unchanged.
        if ("4".equals(Conf.getTipoNeg())) {
            Calendar fecha = Calendar.getInstance();
            int anio = fecha.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so one is added to get the calendar month number.
            int mes1 = fecha.get(Calendar.MONTH) + 1;
            String mes;
            // Each component below 10 gets a leading "0" so every field is two digits wide; for
            // example, 7 becomes "07" and 12 stays "12".
            if (mes1 > 9) {
                mes = String.valueOf(mes1);
            } else {
                mes = "0".concat(String.valueOf(mes1));
            }
            int dia1 = fecha.get(Calendar.DAY_OF_MONTH);
            String dia;
            if (dia1 > 9) {
                dia = String.valueOf(dia1);
            } else {
                dia = "0".concat(String.valueOf(dia1));
            }
            int hora1 = fecha.get(Calendar.HOUR_OF_DAY);
            String hora;
            if (hora1 > 9) {
                hora = String.valueOf(hora1);
            } else {
                hora = "0".concat(String.valueOf(hora1));
            }
            int min1 = fecha.get(Calendar.MINUTE);
            String min;
            if (min1 > 9) {
                min = String.valueOf(min1);
            } else {
                min = "0".concat(String.valueOf(min1));
            }

            int seg1 = fecha.get(Calendar.SECOND);
            String seg;
            if (seg1 > 9) {
                seg = String.valueOf(seg1);
            } else {
                seg = "0".concat(String.valueOf(seg1));
            }
            editTextPlaca.setText(dia + "/" + mes + "/" + anio + "-" + hora + ":" + min);
        }
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The loader is shown before validation. Each early exit in Registrar cancels it,
                // and on the network path it stays up until a response or error arrives.
                loadingProcess.show();
                Registrar();
            }
        });

        btnMicrofonoCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promt = "Diga el nombre del cliente";
                iniciarEntradVoz(promt, TXT_CLIENTE);
            }
        });
        // setFilters replaces the field's whole filter array. The name field keeps only AllCaps,
        // so spaces are allowed here, unlike in the plate field.
        editTextCliente.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        btnMicrofonoTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promt = "Diga el número de teléfono";
                iniciarEntradVoz(promt, TXT_TELEFONO);
            }
        });

        btnMicrofonoPlaca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promt = "Diga la placa del auto";
                iniciarEntradVoz(promt, TXT_PLACA);
            }
        });

        btnMicrofonoDes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String promt = "Diga la descripción";
                iniciarEntradVoz(promt, TXT_DES);
            }
        });
        editTextDes.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // The validator runs before the input type and filters are set below. Because setFilters
        // replaces the whole array, only the space filter and AllCaps remain on this field
        // afterwards.
        PhoneNumberValidator.validatePhoneNumber(editTextTel);
        // Shows a numeric keypad. The decimal flag is combined with the number class.
        editTextTel.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextTel.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});
        pd = new ProgressDialog(this);
        pd.setMessage("Registrando...");
    }

    /**
     * The field constant doubles as the request code so the result can be routed. If no recognizer
     * is installed, the exception is only logged and the field stays as it was.
     */
    private void iniciarEntradVoz(String promt, int campo) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);
        intent.putExtra("FIELD_EXTRA", campo);
        Log.e("CAMPO", "::: " + campo);

        // Start the activity, the intent will be populated with the speech text
        try {
            startActivityForResult(intent, campo);
        } catch (ActivityNotFoundException e) {
            Log.e("RECTETXT", e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed dictation leaves every field untouched.
        if (resultCode == RESULT_OK) {
            ArrayList<String> result;

            if (requestCode == TXT_TELEFONO) {
                if (data != null) {
                    result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Previous text and the new result are joined and then all spaces are removed.
                    // Dictating "55 12" after existing "01" yields "015512", which contains no
                    // spaces and so passes the field's space filter.
                    String txtAnteriorTelefono = " " + editTextTel.getText() + " " + result.get(0);
                    editTextTel.setText(txtAnteriorTelefono.replace(" ", ""));
                }
            }
            if (requestCode == TXT_CLIENTE) {
                if (data != null) {
                    result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Appends the dictated text after a single space, then trims and upper-cases
                    // the result. With an empty field, "juan" becomes "JUAN" with no leading
                    // space.
                    String txtAnterior = editTextCliente.getText().toString().trim();
                    String nuevoTexto = result.get(0).trim();
                    String textoFinal = txtAnterior + " " + nuevoTexto;
                    editTextCliente.setText(textoFinal.trim().toUpperCase());
                }
            }
            if (requestCode == TXT_PLACA) {
                if (data != null) {
                    result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // The combined string is only logged. The field is overwritten with the new
                    // result alone, with spaces removed and upper-cased, so dictated "ab 12"
                    // becomes "AB12" and replaces any earlier plate, unlike the other fields.
                    String txtAnteriorPlacas = " " + editTextPlaca.getText() + " " + result.get(0);
                    Log.e("text", txtAnteriorPlacas);
                    editTextPlaca.setText(result.get(0).trim().replace(" ", "").toUpperCase());
                }
            }
            if (requestCode == TXT_DES) {
                if (data != null) {
                    result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Same append-then-uppercase rule as the client field, so repeated dictation
                    // builds up the description.
                    String txtAnterior = editTextDes.getText().toString().trim();
                    String nuevoTexto = result.get(0).trim();
                    String textoFinal = txtAnterior + " " + nuevoTexto;
                    editTextDes.setText(textoFinal.trim().toUpperCase());
                }
            }
        }
    }

    /**
     * Inflates menu_main into the action bar; returning true makes the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * Validates and then posts the form. A blank client name stops the request when
     * Conf.getCliente() is "1". The phone is checked only when the What or Mesj flag is "1" and
     * the phone is not blank. Both posting branches build an identical request.
     */
    public void Registrar() {
        telefonos = editTextTel.getText().toString();
        if ("1".equals(Conf.getCliente()) && editTextCliente.getText().toString().trim().isEmpty()) {
            loadingProcess.cancel();
            ToastValet.mostrarToastIncorrecto(PresupuestoRegistroCliente.this, "Campo de cliente vacio");
        } else {
            // A blank phone skips validation and goes straight to the else branch, where the
            // request sends an empty or blank phone.
            if ((Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) && !telefonos.trim().isEmpty()) {
                if (!PhoneNumberValidator.isValidPhoneNumber(String.valueOf(telefonos))) {
                    loadingProcess.cancel();
                    // Re-enables the register button so the user can retry after correcting the
                    // number.
                    habilitarBotones();
                    AlertaRecibir.showCustomDialog(PresupuestoRegistroCliente.this,
                            new DialogCallback() {
                                @Override
                                public void onPositiveClick() {

                                    // Accepting the dialog returns focus to the phone field and
                                    // forces the soft keyboard open so the number can be corrected
                                    // at once.
                                    editTextTel.setEnabled(true);
                                    editTextTel.setFocusable(true);
                                    editTextTel.requestFocus();
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(editTextTel, InputMethodManager.SHOW_FORCED);
                                }

                                @Override
                                public void onNegativeClick() {

                                }

                            },
                            "",
                            "Número de teléfono inválido. Por favor ingrese uno con el siguiente formato: ",
                            "1234567890",
                            "");
                } else {
                    // Volley calls getParams when it builds the request body, so the field values
                    // are read when the request is sent, not when this object is created.
                    String URL = "https://api.example/app/t_41.php";
                    RequestQueue requestQueue = Volley.newRequestQueue(this);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    Log.e("DevLog1", "response: " + response);
                                    // A body of exactly "error" means the registration was
                                    // rejected. The user is sent to the dashboard and this screen
                                    // is finished; any other body counts as success.
                                    if (response.equals("error")) {
                                        loadingProcess.cancel();
                                        ToastValet.mostrarToastCorrecto(
                                                PresupuestoRegistroCliente.this, "Registro de Auto No Exitoso");
                                        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                                        startActivity(i);
                                        finish();

                                    } else {
                                        // The raw response is kept in ja1 and stored through Conf
                                        // before navigating on.
                                        ja1 = response;
                                        Conf.setUsuPlacas(ja1);
                                        terminar();

                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", "Error: " + error.toString());

                            // On a network failure the user stays on this screen with the button
                            // re-enabled and an alert shown, and the entered data is kept for a
                            // retry.
                            loadingProcess.cancel();
                            habilitarBotones();
                            alertaErrorAlRegistrar("Error al registrar  \n\n" + "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // The phone is sent and stored through Conf.setNumber only when the
                            // What or Mesj flag is "1"; otherwise an empty string is posted under
                            // "telefono".
                            if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {
                                Conf.setNumber(editTextTel.getText().toString().trim());
                                numero = editTextTel.getText().toString().trim();
                            } else {
                                numero = "";
                            }
                            //creating parameters
                            Map<String, String> params = new HashMap<>();
                            //adding parameters
                            params.put("idvalet", Conf.getUsuValet().trim());
                            params.put("idcomercio", Conf.getComercio());
                            params.put("idchofer", Conf.getUsuId().trim());
                            params.put("cliente", editTextCliente.getText().toString().trim());
                            params.put("telefono", numero);
                            params.put("placas", editTextPlaca.getText().toString().trim());
                            params.put("descripcion", editTextDes.getText().toString().trim());
                            //returning parameters
                            Log.e("DevLog1", "params: " + params);
                            return params;
                        }
                    };
                    requestQueue.add(stringRequest);
                }
            } else {
                // Taken when neither flag is "1" or the phone is blank. It posts the same
                // parameters as the validated branch.
                String URL = "https://api.example/app/t_41.php";
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.e("DevLog1", "response: " + response);
                                if (response.equals("error")) {
                                    loadingProcess.cancel();
                                    ToastValet.mostrarToastCorrecto(
                                            PresupuestoRegistroCliente.this, "Registro de Auto No Exitoso");
                                    Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                                    startActivity(i);
                                    finish();

                                } else {
                                    ja1 = response;
                                    Conf.setUsuPlacas(ja1);
                                    terminar();

                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", "Error: " + error.toString());

                        loadingProcess.cancel();
                        habilitarBotones();
                        alertaErrorAlRegistrar("Error al registrar  \n\n" + "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // With the What or Mesj flag set but a blank phone, this stores and sends
                        // the blank, trimmed value.
                        if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {
                            Conf.setNumber(editTextTel.getText().toString().trim());
                            numero = editTextTel.getText().toString().trim();
                        } else {
                            numero = "";
                        }
                        //creating parameters
                        Map<String, String> params = new HashMap<>();
                        //adding parameters
                        params.put("idvalet", Conf.getUsuValet().trim());
                        params.put("idcomercio", Conf.getComercio());
                        params.put("idchofer", Conf.getUsuId().trim());
                        params.put("cliente", editTextCliente.getText().toString().trim());
                        params.put("telefono", numero);
                        params.put("placas", editTextPlaca.getText().toString().trim());
                        params.put("descripcion", editTextDes.getText().toString().trim());
                        //returning parameters
                        Log.e("DevLog1", "params: " + params);
                        return params;
                    }
                };
                requestQueue.add(stringRequest);

            }
        }
    }

    /**
     * Hides the loader, confirms success and opens ListaPtoConceptos. Calling finish removes this
     * screen from the back stack so Back does not return to the filled form.
     */
    private void terminar() {
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(PresupuestoRegistroCliente.this, "Registro de Auto Exitosa");
        Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
        startActivity(i);
        finish();

    }

    /**
     * Cancels the loader and re-enables the register button. The OpcionesBotones call with 1
     * resets the button's pressed appearance.
     */
    private void habilitarBotones() {
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    /**
     * Dismisses pd and shows a general alert whose callbacks both do nothing, so the dialog only
     * informs the user.
     */
    public void alertaErrorAlRegistrar(String texto) {
        pd.dismiss();
        AlertaGeneral.showCustomDialog(PresupuestoRegistroCliente.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }

        }, "", texto, true, false);
    }

    /**
     * super.onBackPressed runs first and finishes this activity; Presupuesto2 is then started
     * explicitly instead of relying on the previous back-stack entry.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), Presupuesto2.class);
        startActivity(intent);

    }
}
