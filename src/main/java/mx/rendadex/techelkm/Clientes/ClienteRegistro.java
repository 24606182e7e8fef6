/*
 * Builds and saves a client form whose steps a subclass can redirect. urlGuardar, ineGuardada,
 * agregarParametros and terminar are the hooks that ClienteEditar overrides to update instead of
 * insert. On create the two catalog requests run one after the other, and only when both have
 * answered are the spinners filled and the stored choices selected. Saving checks the name and
 * phone, posts every field with the chosen catalog ids, and then uploads a new INE photo to
 * Firebase Storage before closing. The register button stays disabled from the tap until the
 * screen closes or habilitarBotones enables it again after a failure.
 */
package mx.rendadex.techelkm.Clientes;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaRecibir;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Conceptos.Opcion;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Recibir.PhoneNumberValidator;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * New client ("Nuevo" of ListaClientes): the fields ClienteDtl shows, régimen fiscal and uso de
 * CFDI from t_89/t_90, and an optional INE photo uploaded to <Nip>/ine/<file>. Saved with t_93,
 * then the list opens again.
 */
public class ClienteRegistro extends Menu {
    EditText editTextNombreC, editTextTelC, editTextRfcC, editTextRsC, editTextcpC;
    Spinner comboregimenfiscal, combousodecfdi;
    LinearLayout linLayBtnFotoINE, linLayViewfotoine;
    ImageButton btnFotoIne, btnRegistrar;
    ImageView imgView_fotoine;
    LoadingProcess loadingProcess;
    Configuracion Conf;
    /**
     * The root of the default Firebase Storage bucket. uploadFotoINE builds the photo's path under
     * it.
     */
    StorageReference storageReference;
    /**
     * The flattened catalogs from t_89 and t_90. ja5 is kept until ja6 arrives so both spinners
     * are filled together.
     */
    JSONArray ja5, ja6;
    /**
     * The catalog ids chosen in the spinners. -1 means the placeholder or no selection, and -1 is
     * what gets sent if a catalog never loaded.
     */
    int idCf = -1, idusoCfdi = -1;
    /**
     * Values to preselect in the two spinners (ClienteEditar fills them from t_94).
     */
    String rfSeleccion, cfdiSeleccion;
    /**
     * nombreImagenIne is the name sent as "ine" and used in Storage. rutaImagenIne is the local
     * path of the last capture. nombreFotoTomada is the name of the capture in progress and
     * becomes nombreImagenIne only after the photo decodes.
     */
    String nombreImagenIne = "", rutaImagenIne = "", nombreFotoTomada = "";
    /**
     * Request code that links the camera result back to this screen in onActivityResult.
     */
    private static final int FOTO_INE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clienteregistro);
        Conf = new Configuracion(this);
        storageReference = FirebaseStorage.getInstance().getReference();
        loadingProcess = new LoadingProcess(this);

        editTextNombreC = findViewById(R.id.editTextNombreC);
        editTextTelC = findViewById(R.id.editTextTelC);
        editTextRfcC = findViewById(R.id.editTextRfcC);
        editTextRsC = findViewById(R.id.editTextRsC);
        editTextcpC = findViewById(R.id.editTextcpC);
        comboregimenfiscal = findViewById(R.id.comboregimenfiscal);
        combousodecfdi = findViewById(R.id.combousodecfdi);
        linLayBtnFotoINE = findViewById(R.id.linLayBtnFotoINE);
        linLayViewfotoine = findViewById(R.id.linLayViewfotoine);
        btnFotoIne = findViewById(R.id.btnFotoIne);
        btnRegistrar = findViewById(R.id.btnRegistrar);
        imgView_fotoine = findViewById(R.id.imgView_fotoine);

        // setFilters replaces any filters set in the layout. The RFC is forced to uppercase and
        // kept to at most 13 characters.
        editTextNombreC.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextRfcC.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(13)});
        PhoneNumberValidator.validatePhoneNumber(editTextTelC);

        // As in Recibir2, the INE photo is taken only when the comercio asks for it.
        if ("1".equals(Conf.getFotoIne())) {
            linLayBtnFotoINE.setVisibility(View.VISIBLE);
        }
        btnFotoIne.setOnClickListener(v -> imgFotoIne());

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled before the request so a second tap cannot post the client twice. Every
                // failure path calls habilitarBotones to undo this.
                btnRegistrar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRegistrar, 0);
                loadingProcess.show();
                Registrar();
            }
        });

        // Starts the catalog chain. usodeCfdi runs from this request's response.
        regimenFiscal();
    }

    //Método para listar regimen fiscal
    private void regimenFiscal() {
        String URL = "https://servidor.example/app/t_89.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server may send several arrays back to back. Replacing "][" with a comma
                // merges them, so "[1,2][3,4]" becomes "[1,2,3,4]".
                String arreglo = response.replace("][", ",");
                // An empty answer leaves ja5 null and never starts usodeCfdi, so both spinners
                // stay empty and both ids stay -1.
                if (arreglo.length() > 0) {
                    try {
                        ja5 = new JSONArray(arreglo);
                        // Chained here so that ja5 is always set by the time t_90 answers.
                        usodeCfdi();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "1");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //Método para listar uso de CFDI
    private void usodeCfdi() {
        String URL = "https://servidor.example/app/t_90.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String arreglo = response.replace("][", ",");
                if (arreglo.length() > 0) {
                    try {
                        ja6 = new JSONArray(arreglo);
                        // Both adapters are set only here, after both catalogs have been parsed.
                        comboregimenfiscal.setAdapter(cargarSpinner(ja5, "Selcciona Régimen Fiscal..."));
                        combousodecfdi.setAdapter(cargarSpinner(ja6, "Uso de Cfdi..."));
                        // Handles the case where an edited client's values arrived before the
                        // catalogs.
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "1");
                return params;
            }
        };
        requestQueue.add(stringRequest);

        // The listeners are attached once the t_90 request is queued, before any adapter exists.
        // Choosing the placeholder yields -1 because its Opcion id is "-1".
        comboregimenfiscal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                idCf = (int) ((Opcion) parent.getItemAtPosition(position)).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                idCf = -1;
            }
        });
        combousodecfdi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                idusoCfdi = (int) ((Opcion) parent.getItemAtPosition(position)).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                idusoCfdi = -1;
            }
        });
    }

    /**
     * Records of 4 values, as Recibir2 reads them: id at 0, label "1-2".
     */
    private ArrayAdapter<Opcion> cargarSpinner(JSONArray ja, String placeholder) throws JSONException {
        List<Opcion> lista = new ArrayList<>();
        lista.add(new Opcion("-1", placeholder));
        // Steps four values per record and uses only the first three. With 8 values you get two
        // options after the placeholder: ids from values 0 and 4, labels from values 1-2 and 5-6.
        for (int i = 0; i < ja.length(); i += 4) {
            lista.add(new Opcion(ja.getString(0 + i), ja.getString(1 + i) + "-" + ja.getString(2 + i)));
        }
        return new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, lista);
    }

    /**
     * Selects the stored régimen and uso de CFDI once both the catalogs and the values are loaded.
     * A value matches an option by its id or by its label.
     */
    void seleccionar() {
        // Called from two places, the catalog response and ClienteEditar's load, and it needs
        // both. Whichever call comes second makes the selection. A new client has rfSeleccion
        // null, so nothing is preselected.
        if (comboregimenfiscal.getAdapter() == null || rfSeleccion == null) {
            return;
        }
        seleccionar(comboregimenfiscal, rfSeleccion);
        seleccionar(combousodecfdi, cfdiSeleccion);
    }

    private void seleccionar(Spinner combo, String valor) {
        // Compares both the option's id as text and its label. The first match wins. With no
        // match, or a null value, the spinner keeps its current item.
        for (int i = 0; i < combo.getAdapter().getCount(); i++) {
            Opcion o = (Opcion) combo.getAdapter().getItem(i);
            if (String.valueOf(o.getId()).equals(valor) || o.getNombre().equals(valor)) {
                combo.setSelection(i);
                return;
            }
        }
    }

    public void imgFotoIne() {
        Calendar fecha = Calendar.getInstance();
        // Builds the name from "app" plus 14 digits, running from year down to second. Calendar
        // months start at 0, hence the +1.
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                fecha.get(Calendar.YEAR),
                fecha.get(Calendar.MONTH) + 1,
                fecha.get(Calendar.DAY_OF_MONTH),
                fecha.get(Calendar.HOUR_OF_DAY),
                fecha.get(Calendar.MINUTE),
                fecha.get(Calendar.SECOND));
        nombreFotoTomada = "app" + timestamp + ".png";
        // The file lives in the app's own external pictures directory.
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), nombreFotoTomada);
        rutaImagenIne = foto.getAbsolutePath();
        // The authority must match a FileProvider declared in the manifest under that name. The
        // camera app writes through this content URI, and the grant flags give it read and write
        // access.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent ImgCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ImgCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ImgCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // With EXTRA_OUTPUT set, the photo goes to the file, so the result is read from
        // rutaImagenIne and not from the returned intent.
        startActivityForResult(ImgCaptura, FOTO_INE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FOTO_INE && resultCode == RESULT_OK) {
            // decodeFile returns null when the file is missing or is not an image, for example
            // when the camera wrote nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(rutaImagenIne);
            if (bitmap == null) {
                Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                return;
            }
            // The name is kept only once the camera has written the file.
            nombreImagenIne = nombreFotoTomada;
            linLayViewfotoine.setVisibility(View.VISIBLE);
            imgView_fotoine.setImageBitmap(bitmap);
        }
    }

    /**
     * Checked as Recibir2 checks a new client: a name, and a phone that is blank or valid.
     */
    public void Registrar() {
        String telefonos = editTextTelC.getText().toString();
        if (editTextNombreC.getText().toString().trim().isEmpty()) {
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Registre Nombre del Cliente");
        } else if (!telefonos.trim().isEmpty() && !PhoneNumberValidator.isValidPhoneNumber(telefonos)) {
            habilitarBotones();
            // The positive button moves focus to the phone field and opens the keyboard. The
            // negative button just closes the dialog.
            AlertaRecibir.showCustomDialog(this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    editTextTelC.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextTelC, InputMethodManager.SHOW_FORCED);
                }

                @Override
                public void onNegativeClick() {
                }
            }, "", "Número de teléfono inválido. Por favor ingrese uno con el siguiente formato: ", "1234567890", "");
        } else {
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            // urlGuardar chooses insert or update, so ClienteEditar reuses this whole request.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, urlGuardar(), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Only the literal "error" or an empty body counts as a failure. Any other
                    // answer is taken as a successful save.
                    if (response.equals("error") || response.isEmpty()) {
                        habilitarBotones();
                        ToastValet.mostrarToastIncorrecto(ClienteRegistro.this, "Registro de Cliente No Exitoso");
                    } else if (!nombreImagenIne.equals("") && !nombreImagenIne.equals(ineGuardada())) {
                        uploadFotoINE();
                    } else {
                        terminar();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("TAG", "Error: " + error.toString());
                    habilitarBotones();
                    ToastValet.mostrarToastIncorrecto(ClienteRegistro.this, "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id_valet", Conf.getUsuValet().trim());
                    params.put("id_comercio", Conf.getComercio());
                    params.put("id_usuario", Conf.getUsuId().trim());
                    params.put("cliente", editTextNombreC.getText().toString().trim());
                    params.put("telefono", editTextTelC.getText().toString().trim());
                    params.put("rfc", editTextRfcC.getText().toString().trim());
                    params.put("razon_social", editTextRsC.getText().toString().trim());
                    // -1 is sent when no régimen or uso de CFDI was chosen.
                    params.put("regimen_fiscal", String.valueOf(idCf));
                    params.put("uso_cfdi", String.valueOf(idusoCfdi));
                    params.put("cp", editTextcpC.getText().toString().trim());
                    // The name is sent before the upload runs, and uploadFotoINE stores the file
                    // under that same name.
                    params.put("ine", nombreImagenIne);
                    // Called last, so a subclass can add fields or overwrite any value put above.
                    agregarParametros(params);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * The insert endpoint. ClienteEditar returns its update endpoint instead.
     */
    String urlGuardar() {
        return "https://backend.example/app/t_93.php";
    }

    /**
     * The INE file already stored for this client, which needs no new upload ("" for a new one).
     */
    String ineGuardada() {
        return "";
    }

    /**
     * Hook for extra request fields. The base class adds none.
     */
    void agregarParametros(Map<String, String> params) {
    }

    public void uploadFotoINE() {
        // The Storage name is the same "ine" value already saved, which ties the record to the
        // uploaded file.
        StorageReference ref = storageReference.child(Conf.getNip() + "/ine/" + nombreImagenIne);
        UploadTask uploadTask = ref.putFile(Uri.fromFile(new File(rutaImagenIne)));
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                terminar();
            }
        });
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ClienteRegistro.this, "Fallado", Toast.LENGTH_SHORT).show();
                terminar();
            }
        });
    }

    /**
     * Closes the loading dialog, reports success and replaces this screen with the list.
     * ClienteEditar overrides it to return to the detail instead.
     */
    void terminar() {
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(this, "Registro de Cliente Exitoso");
        Intent i = new Intent(getApplicationContext(), ListaClientes.class);
        startActivity(i);
        finish();
    }

    /**
     * Undoes the click's disabling after any failure so the user can try again.
     */
    void habilitarBotones() {
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and then the list is started again.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), ListaClientes.class);
        startActivity(intent);
    }
}
