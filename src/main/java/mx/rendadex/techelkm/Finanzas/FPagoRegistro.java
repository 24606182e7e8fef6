/*
 * Screen for registering a payment: it collects an amount, a description, a payment form and an
 * optional photo, then posts them to a backend and returns to FPagoRegistro's list screen,
 * FListaPagos. On creation it fires three Volley requests whose responses fill the unit,
 * product/service and payment-form spinners, and their selection listeners keep the chosen ids in
 * fields that Registrar2 later reads. The camera, the speech recognizer and the LectorConcepto3
 * scanner are all started with startActivityForResult, and onActivityResult routes their results
 * by request code into the photo fields or the text boxes. Registering runs Registrar (validation
 * and a confirmation dialog), then Registrar2 (the POST), then img1 (a Firebase Storage upload
 * when a photo exists) and Terminar.
 */
package mx.rendadex.techelkm.Finanzas;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rey.material.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaAbonosR;
import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Conceptos.LectorConcepto3;
import mx.rendadex.techelkm.Conceptos.Opcion;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.detectPlaca.DetectarPlaca;

import org.json.JSONArray;
import org.json.JSONException;
import org.opencv.android.OpenCVLoader;

/**
 * Activity built on Menu. Most state lives in fields shared between the click handlers, the
 * activity-result router and the network callbacks, so the order in which the user acts decides
 * what gets sent.
 */
public class FPagoRegistro extends Menu {
    private static final int REQUEST_CODE_SCAN2 = 11; //Scaner2

    ImageButton btnRegistrar, btnMicrofonoDescripcion, btnMicrofonoAbono , btnEscaner2;
    LinearLayout layoutCombos1, layoutCombos2;
    LoadingProcess loadingProcess;
    Spinner Cu, Cps, TipoP;
    EditText editTextDescripcion, editTextTotal, editTextAbono, editTextResto;
    ImageView imagenCamara1, imagenCamara2, imagenCamara3, imagenCamara4, vistaFoto1, vistaFoto2, vistaFoto3, vistaFoto4;
    FirebaseStorage storage;
    StorageReference storageReference;
    JSONArray jsonUnidades, jsonCatalogo;
    /**
     * Catalog ids picked in the three spinners. They stay -1 until a listener fires, and -1 is
     * also the id given to each spinner's hint row.
     */
    private int idUnidades = -1;
    private int idProdServ = -1;
    private int idForP = -1;
    /**
     * Request codes for the speech recognizer; iniciarEntradVoz passes them as the request code so
     * onActivityResult knows which box to fill.
     */
    private static final int TXT_ABONO = 9;
    private static final int TXT_DESCRIPCION = 10;
    /**
     * uriFoto is the FileProvider URI of the capture in progress; uriImagen receives it once the
     * camera returns RESULT_OK.
     */
    Uri uriImagen, uriFoto;
    LinearLayout layoutFoto2;
    /**
     * tipoFoto is both the photo slot and the camera request code; the camera button and the long
     * press on the preview set it to 1.
     */
    int tipoFoto, codigoFoto;
    /**
     * rutaFoto and nombreFoto describe the pending capture set by tomarFoto. They are copied into
     * the slot-1 fields only when the camera returns RESULT_OK, so a cancelled capture leaves the
     * previous photo in place.
     */
    String rutaFoto, nombreFoto, concepto;

    String multi1 = "";
    /**
     * An empty nombreImagen1 means slot 1 has no photo; Registrar2 then sends an empty archivo1
     * and skips the upload.
     */
    String nombreImagen1 = "", rutaImagen1 = "";
    /**
     * Set once in onCreate from OpenCVLoader.initDebug and read when a photo comes back, to decide
     * whether DetectarPlaca processes it.
     */
    private boolean opencvCargado = false;

    /**
     * Label of the selected payment form, shown in the confirmation dialog; onNothingSelected does
     * not reset it.
     */
    private String nTipo = "";

    private GestureDetector gestureDetector1;

    /**
     * Formatted abono, payment-form label and description captured by Registrar for display in the
     * confirmation dialog.
     */
    String aabono, atipo, ades;

    LinearLayout layoutTextTC1, layoutTextTC2;

    private Configuracion Conf;

    /**
     * Binds the views, sets up the listeners and starts the three catalog requests. The spinners
     * stay empty until those responses arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fpagoregistro);

        Conf = new Configuracion(this);

        btnRegistrar = (ImageButton) findViewById(R.id.btnRegistrar);
        btnMicrofonoDescripcion = (ImageButton) findViewById(R.id.btnMicrofonoDescripcion);
        btnMicrofonoAbono = (ImageButton) findViewById(R.id.btnMicrofonoAbono);
        btnEscaner2= (ImageButton) findViewById(R.id.btnScanner2);
        editTextDescripcion = (EditText) findViewById(R.id.editTextDescripcion);
        editTextTotal = (EditText) findViewById(R.id.editTextTotal);
        editTextAbono = (EditText) findViewById(R.id.editTextAbono);
        editTextResto = (EditText) findViewById(R.id.editTextResto);

        loadingProcess = new LoadingProcess(FPagoRegistro.this);

        Cu        = (Spinner) findViewById(R.id.combounidad);
        Cps       = (Spinner) findViewById(R.id.combops);
        TipoP     = (Spinner) findViewById(R.id.combotipo);

        layoutFoto2 = (LinearLayout) findViewById(R.id.foto2);

        editTextDescripcion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        imagenCamara1 = (ImageView) findViewById(R.id.cam1); //boton camara
        vistaFoto1 = (ImageView) findViewById(R.id.view1); //imagen



        layoutCombos1 = (LinearLayout) findViewById(R.id.combos1);
        layoutCombos2 = (LinearLayout) findViewById(R.id.combos2);

        layoutTextTC1 = (LinearLayout) findViewById(R.id.textTC1);
        layoutTextTC2 = (LinearLayout) findViewById(R.id.textTC2);

        // Facturacion values "1" and "0" both hide the unit and product/service combos, and
        // Registrar2 then sends 0 for their ids; any other value leaves them visible.
        if (Conf.getFacturacion().equals("1")){
            layoutCombos1.setVisibility(View.GONE);
            layoutCombos2.setVisibility(View.GONE);
        }
        else if (Conf.getFacturacion().equals("0")) {
            layoutCombos1.setVisibility(View.GONE);
            layoutCombos2.setVisibility(View.GONE);
        }

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        Conf = new Configuracion(this);

        // Tapping the camera placeholder selects photo slot 1 before opening the options dialog,
        // because tomarFoto and Eliminar read tipoFoto.
        imagenCamara1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tipoFoto = 1;
                codigoFoto = 5;
                mostrarDialogoOpciones();
            }
        });

        // The scanner's result comes back with request code 11 and replaces the description text.
        btnEscaner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crear un Intent para iniciar la actividad de escaneo
                Intent intent = new Intent(FPagoRegistro.this, LectorConcepto3.class);
                // Iniciar la actividad con startActivityForResult para recibir el resultado
                startActivityForResult(intent, REQUEST_CODE_SCAN2);
            }
        });

        // Speech results for this prompt are appended to the existing description instead of
        // replacing it.
        btnMicrofonoDescripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iniciarEntradVoz("Describa el atomóvil", TXT_DESCRIPCION);
            }
        });

        // Speech results for this prompt are turned into digits in onActivityResult and replace
        // the abono text.
        btnMicrofonoAbono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iniciarEntradVoz("Diga la cantidad", TXT_ABONO);
            }
        });


        // The button is disabled and the loading dialog shown before Registrar runs, which blocks
        // double submission. habilitarBotones undoes both on a validation failure, a cancelled
        // confirmation or a network error.
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRegistrar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRegistrar, 0);
                loadingProcess.show();
                Registrar();
            }
        });


        // Desactiva el EditText
        editTextTotal.setEnabled(false);

        // Agrega un TextWatcher a editTextAbono
        TextWatcher textWatcher = new TextWatcher() {
            // The watcher is attached only to editTextAbono, so each keystroke in the abono box
            // calls calcularTotal.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No se hace nada aquí
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuando el texto cambie, calcula el total
                calcularTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No se hace nada aquí
            }
        };

        // Establecer el tipo de datos de entrada como numérico decimal para todos los EditText
        editTextTotal.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Decimal input type allows digits and a dot; the text is still parsed only in Registrar.
        editTextAbono.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextResto.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Asigna el TextWatcher al editTextAbono
        editTextAbono.addTextChangedListener(textWatcher);

        // Verificar si OpenCV se cargó correctamente
        if (!OpenCVLoader.initDebug()) {
            // OpenCV is initialised once here, and the result is kept so that a failed load falls
            // back to the unprocessed photo instead of calling DetectarPlaca.
            opencvCargado = false;
            Log.e("OpenCV", "No se pudo cargar OpenCV");
        } else {
            opencvCargado = true;
            Log.d("OpenCV", "OpenCV cargado correctamente");
        }

        // The three requests run independently, each on its own new request queue, so their
        // responses can arrive in any order.
        listaUnidades();
        listaProductoServicios();
        listaFormaPago();


        //se agrega un focuslistener para el edittext de editTextResto
        editTextResto.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            // Together these three focus listeners use "0" as a placeholder: it is cleared when
            // the box gains focus and restored when it loses focus while empty, so a box the user
            // touched never ends up blank.
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && editTextResto.getText().toString().equals("0")) {
                    editTextResto.setText("");
                } else if (!hasFocus && editTextResto.getText().toString().isEmpty()) {
                    editTextResto.setText("0");
                }
            }
        });

        //se agrega un focuslistener para el edittext de editTextAbono
        editTextAbono.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && editTextAbono.getText().toString().equals("0")) {
                    editTextAbono.setText("");
                } else if (!hasFocus && editTextAbono.getText().toString().isEmpty()) {
                    editTextAbono.setText("0");
                }
            }
        });

        //se agrega un focuslistener para el edittext de editTextTotal
        editTextTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && editTextTotal.getText().toString().equals("0")) {
                    editTextTotal.setText("");
                } else if (!hasFocus && editTextTotal.getText().toString().isEmpty()) {
                    editTextTotal.setText("0");
                }
            }
        });


    } //OnCreate


    /**
     * Option indexes 0, 1 and 2 map to taking a photo, deleting the current one and closing the
     * dialog. The first two act on the slot already stored in tipoFoto.
     */
    private void mostrarDialogoOpciones() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FPagoRegistro.this);
        builder.setTitle("Selecciona una opción");

        String[] opciones = {"Tomar Foto", "Eliminar", "Cancelar"};

        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        pedirPermisoCamara();
                        break;
                    case 1:
                        Eliminar();
                        break;
                    case 2:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Prepares an output file and hands it to the camera app; the photo is only written there, and
     * read back in onActivityResult.
     */
    public void tomarFoto() {
        // Generar el timestamp actual
        Calendar calendario = Calendar.getInstance();
        // Builds a 14-digit yyyyMMddHHmmss stamp, zero-padded, so two captures in the same second
        // get the same file name.
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                calendario.get(Calendar.YEAR),
                calendario.get(Calendar.MONTH) + 1, // Los meses en Calendar empiezan desde 0
                calendario.get(Calendar.DAY_OF_MONTH),
                calendario.get(Calendar.HOUR_OF_DAY),
                calendario.get(Calendar.MINUTE),
                calendario.get(Calendar.SECOND));

        // Generar el nombre del archivo usando el timestamp
        nombreFoto = "img" + timestamp + ".png";

        // Obtener el directorio donde se guardará la foto (external files dir) usando getExternalFilesDir
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), nombreFoto);

        // Guardar la ruta de la foto
        rutaFoto = foto.getAbsolutePath();

        // Crear el URI del archivo para ser usado por el FileProvider
        uriFoto = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);

        // Crear el Intent para tomar la foto
        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes straight into the file behind this URI; the authority built above
        // must match a FileProvider declared in the manifest, or getUriForFile throws.
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uriFoto);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // Permiso para leer el archivo desde otras apps

        // Iniciar la actividad para tomar la foto
        startActivityForResult(intentCaptura, tipoFoto);
    }

    private void calcularTotal() {
    }

    /**
     * The field code doubles as the request code, so the speech result is routed back to the right
     * box. If no recognizer app is installed, the ActivityNotFoundException is only logged and
     * nothing is shown to the user.
     */
    private void iniciarEntradVoz(String promt, int campo) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);
        intent.putExtra("FIELD_EXTRA", campo);
        Log.e("CAMPO", "::: "+ campo);
        try{
            startActivityForResult(intent, campo);
        }
        catch (ActivityNotFoundException ex){
            Log.e("RECTETXT", ex.toString());
        }
    }

    /**
     * Called from the options dialog. The file at rutaImagen1 is removed, but uriImagen and
     * rutaImagen1 keep their old values.
     */
    private void Eliminar() {
        // Only the file is deleted and its name cleared, and only for photo slot 1. The preview
        // is not changed.
        if (tipoFoto == 1) {

            File archivoImagen = new File(rutaImagen1);
            archivoImagen.delete();
            nombreImagen1 = "";

        }
    }

    /**
     * The camera opens only when all three permissions are already granted; otherwise they are
     * requested under code 300 and tomarFoto is not called from here.
     */
    private void pedirPermisoCamara() {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&  ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&  ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            tomarFoto();

        } else {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 300);

        }

    }

    /**
     * Single entry point for all started activities; each branch checks its own request code, and
     * none of them runs unless the result is RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {


            // The camera was started with tipoFoto as its request code, and only code 1 is
            // handled for it. The request codes 1, 9, 10 and 11 must stay distinct, or results get
            // routed to the wrong branch.
            if (requestCode == REQUEST_CODE_SCAN2 && data != null) {
                // LectorConcepto3 returns the scanned code under "codigoD".
                editTextDescripcion.setText(data.getStringExtra("codigoD"));
            }

            // Camera result for slot 1: the pending capture becomes the slot's photo before
            // decoding, so a decode failure below still leaves nombreImagen1 set.
            if (requestCode == 1) {
                // Se guardan los datos de la imagen capturada
                uriImagen = uriFoto;
                rutaImagen1 = rutaFoto;
                nombreImagen1 = nombreFoto;

                // Decodificar la imagen en el hilo principal
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);

                // decodeFile returns null when the file is missing or unreadable, for example when
                // the camera app saved nothing. The method then returns before the preview
                // changes.
                if (bitmap == null) {
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;

                // Verificar si OpenCV se cargó correctamente
                if (opencvCargado) {
                    // With OpenCV loaded, the bitmap is passed through DetectarPlaca.fechaHoraFoto
                    // and the returned bitmap is both saved and shown.
                    foto = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    foto = bitmap;
                }


                // Guardamos la imagen procesada
                try(FileOutputStream fos = new FileOutputStream(rutaImagen1))
                {
                    // Overwrites the captured file in place with JPEG data at quality 100; the
                    // name chosen in tomarFoto keeps its .png ending, and that name is what gets
                    // uploaded and sent as archivo1. A write failure is only printed, and the
                    // preview still shows the bitmap.
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                catch(IOException ex)
                {
                    ex.printStackTrace();
                }



                    // Swaps the camera placeholder for the preview; after this the only way back
                    // to the options dialog is a long press on the preview.
                    imagenCamara1.setVisibility(View.GONE);
                    vistaFoto1.setVisibility(View.VISIBLE);
                    vistaFoto1.setImageBitmap(foto);

                // Configurar el GestureDetector para detectar eventos de toque prolongado
                gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    // The detector is created anew for each capture, and its long press reopens
                    // the options dialog for slot 1.
                    public void onLongPress(MotionEvent e) {
                        // Código para manejar el evento de toque prolongado
                        tipoFoto = 1;
                        codigoFoto = 5;
                        mostrarDialogoOpciones();
                    }
                });

                // Configurar el evento onTouch para el ImageView
                vistaFoto1.setOnTouchListener((v, event) -> gestureDetector1.onTouchEvent(event));
            }


            // Appends the top recognition result to the trimmed existing description; for example
            // "ROJO" plus "con golpe" becomes "ROJO con golpe". The AllCaps filter set in onCreate
            // applies to setText too, so the box shows "ROJO CON GOLPE".
            if(requestCode == TXT_DESCRIPCION && data != null)
            {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                String txtAnterior = editTextDescripcion.getText().toString().trim();
                String nuevoTexto= result.get(0).trim();
                String textoFinal = txtAnterior + " " + nuevoTexto;
                editTextDescripcion.setText(textoFinal.trim());
            }

            // Turns a spoken amount into digits. For example "cinco punto cinco" becomes "5 . 5"
            // after the replacements and "5.5" once non-numeric characters are removed.
            if(requestCode == TXT_ABONO && data != null)
            {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Replacements run in this order on the lowercased text and also match inside
                // longer words. "coma" becomes a comma, which the following filter keeps, and
                // Registrar's Double.parseDouble then rejects it.
                String texto = result.get(0).toLowerCase()
                        .replace("cero", "0")
                        .replace("uno", "1")
                        .replace("dos", "2")
                        .replace("tres", "3")
                        .replace("cuatro", "4")
                        .replace("cinco", "5")
                        .replace("seis", "6")
                        .replace("siete", "7")
                        .replace("ocho", "8")
                        .replace("nueve", "9")
                        .replace("punto", ".")
                        .replace("coma", ",");
                // Keeps only digits, dots and commas; spaces between spoken words disappear here,
                // so "uno dos" becomes "12".
                String nuevoCantidada = texto.replaceAll("[^0-9.,]", "").trim();
                // Strips leading zeros but keeps a lone zero: "05" becomes "5", "000" becomes "0",
                // and "0.5" becomes ".5", which parseDouble still reads as 0.5.
                nuevoCantidada = nuevoCantidada.replaceFirst("^0+(?!$)", "");
                editTextAbono.setText(nuevoCantidada);
            }

        }
    }

    /**
     * Shared recovery step for every path that ends a registration attempt without leaving the
     * screen: hides the loading dialog and restores the button.
     */
    private void habilitarBotones()
    {
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    /**
     * Shows a single-button message; both callbacks are empty, so dismissing it only closes the
     * dialog.
     */
    public void alertaErrorAlRegistrar(String texto)
    {
        AlertaGeneral.showCustomDialog(FPagoRegistro.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }
        }, "", texto, true, false);
    }

    /**
     * Loads the unit catalog with a POST carrying id=1 and fills the Cu spinner from the response.
     */
    private void listaUnidades(){
        String URL = "https://backend.example/app/t_9.php";
        RequestQueue requestQueue = Volley.newRequestQueue(FPagoRegistro.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,new com.android.volley.Response.Listener<String>()
        {
            public void onResponse(String response) {

                // Merges back-to-back JSON arrays into one: "[\"1\",\"A\"][\"2\",\"B\"]" becomes
                // "[\"1\",\"A\",\"2\",\"B\"]", which JSONArray can parse. A parse error is only
                // printed, and the spinner stays empty.
                String res=response.replace("][",",");
                if  (res.length()>0){
                    try {
                        jsonUnidades=new JSONArray(res);
                        cargarSpinnerUnidades();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } }, new com.android.volley.Response.ErrorListener() { @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("Error ", "Id: "+error.toString());
        } }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "1");
                return params;
            }
        };
        //Empleo de Request Queue
        requestQueue.add(stringRequest);

    }

    /**
     * Same request pattern as listaUnidades, with its result parsed into jsonCatalogo and used to
     * fill the Cps spinner.
     */
    private void listaProductoServicios(){
        String URL = "https://backend.example/app/t_10.php";
        RequestQueue requestQueue = Volley.newRequestQueue(FPagoRegistro.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,new com.android.volley.Response.Listener<String>()
        {
            public void onResponse(String response) {

                String res=response.replace("][",",");
                if  (res.length()>0){
                    try {
                        jsonCatalogo=new JSONArray(res);
                        cargarSpinnerServiciosProductos();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } }, new com.android.volley.Response.ErrorListener() { @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("Error ", "Id: "+error.toString());
        } }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "1");
                return params;
            }
        };
        //Empleo de Request Queue
        requestQueue.add(stringRequest);

    }

    /**
     * Payment-form catalog. It also writes jsonCatalogo, and it reads the array right after
     * assigning it; Volley delivers responses on the main thread, so each spinner is built from
     * the array parsed in its own response.
     */
    private void listaFormaPago(){
        String URL = "https://backend.example/app/t_69.php";
        RequestQueue requestQueue = Volley.newRequestQueue(FPagoRegistro.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,new com.android.volley.Response.Listener<String>()
        {
            public void onResponse(String response) {

                String res=response.replace("][",",");
                if  (res.length()>0){
                    try {
                        jsonCatalogo=new JSONArray(res);
                        cargarSpinnerFormasPago();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } }, new com.android.volley.Response.ErrorListener() { @Override
        public void onErrorResponse(VolleyError error) {
            Log.e("Error ", "Id: "+error.toString());
        } }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "1");
                return params;
            }
        };
        //Empleo de Request Queue
        requestQueue.add(stringRequest);

    }

    /**
     * The response is a flat array in which every five entries form one unit; entries i, i+1 and
     * i+2 give the id and a "b-c" label. An index past the end throws inside the try, before
     * setAdapter, so the spinner gets no adapter at all.
     */
    public void cargarSpinnerUnidades(){
        try{
            List <Opcion> listCu= new ArrayList<Opcion>();
            listCu.add(new Opcion("-1", "Selcciona Unidades..."));
            // Example: with entries a, b, c, d, e the option has id a and label "b-c"; the 4th and
            // 5th entries of each group are skipped.
            for (int i=0;i<jsonUnidades.length();i+=5)  listCu.add(new Opcion(jsonUnidades.getString(i+0), jsonUnidades.getString(i+1)+"-"+jsonUnidades.getString(i+2)));
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<Opcion>(FPagoRegistro.this,android.R.layout.simple_dropdown_item_1line,listCu);
            Cu.setAdapter(adapter1);
            Cu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idUnidades = opcionSeleccionada.getId();
                }
                public void onNothingSelected(AdapterView<?> parent) {
                    idUnidades = -1;
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same layout as the unit list but in groups of four; only the first three entries of each
     * group are used. The hint row is added before the try, but it only reaches the spinner if the
     * loop finishes.
     */
    public void cargarSpinnerServiciosProductos(){
        List <Opcion> listCps= new ArrayList<Opcion>();
        listCps.add(new Opcion("-1", "Producto/Servicio..."));
        try {
            for (int i = 0; i < jsonCatalogo.length(); i += 4) {
                listCps.add(new Opcion(jsonCatalogo.getString(i + 0), jsonCatalogo.getString(i + 1) + "-" + jsonCatalogo.getString(i + 2)));
            }
            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<Opcion>(FPagoRegistro.this, android.R.layout.simple_dropdown_item_1line, listCps);
            Cps.setAdapter(adapter2);
            Cps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idProdServ = opcionSeleccionada.getId();
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    idProdServ = -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the payment-form list from jsonCatalogo in groups of four, like
     * cargarSpinnerServiciosProductos.
     */
    public void cargarSpinnerFormasPago(){
        List <Opcion> listFp= new ArrayList<Opcion>();
        listFp.add(new Opcion("-1", "Formas Pago..."));
        try {
            for (int i = 0; i < jsonCatalogo.length(); i += 4) {
                listFp.add(new Opcion(jsonCatalogo.getString(i + 0), jsonCatalogo.getString(i + 1) + "-" + jsonCatalogo.getString(i + 2)));
            }
            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<Opcion>(FPagoRegistro.this, android.R.layout.simple_dropdown_item_1line, listFp);
            TipoP.setAdapter(adapter2);
            TipoP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idForP = opcionSeleccionada.getId();
                    // Keeps the label as well as the id, because Registrar shows the label in the
                    // confirmation dialog while Registrar2 sends only the id.
                    nTipo = opcionSeleccionada.getNombre();
               }

                public void onNothingSelected(AdapterView<?> parent) {
                    idForP = -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * First stage of registration. It checks the abono and the payment form, then asks for
     * confirmation; only the positive button moves on to Registrar2, and every other path
     * re-enables the button.
     */
    public void Registrar(){


        // Only the exact texts "" and "0" count as empty, so "0.0" or "00" pass this check.
        if (!editTextAbono.getText().toString().equals("") && !editTextAbono.getText().toString().equals("0")) {

            // The hint row also has id -1, so leaving the spinner on "Formas Pago..." counts as no
            // payment form.
            if (idForP == -1) {

                ToastValet.mostrarToastIncorrecto(this, "Selecciona una forma de pago");

                habilitarBotones();

            } else {

                // Formatear aabono con 2 decimales
                try {
                    // Formats with the device's default locale, only for the dialog. For example
                    // "12.5" shows as "12.50", or "12,50" in a comma-decimal locale; the server
                    // later gets the raw box text.
                    aabono = String.format("%.2f", Double.parseDouble(editTextAbono.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    ToastValet.mostrarToastIncorrecto(this, "Cantidad de abono inválida");
                    habilitarBotones();
                    return;
                }

                // Convertir el valor de 'nTipo' de manera segura
                String conceptoStr = String.valueOf(nTipo);
                atipo = conceptoStr;
                ades= editTextDescripcion.getText().toString();

                // The dialog shows the abono, the payment-form label and the description. The
                // registration button stays disabled while it is open.
                AlertaAbonosR.showCustomDialog(FPagoRegistro.this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {

                        Registrar2();
                    }

                    @Override
                    public void onNegativeClick() {

                        loadingProcess.cancel();
                        habilitarBotones();
                    }
                },
                        "",
                        "Datos de registro : ",
                        "Abono:", "$ " + aabono,
                        "Tipo:", "" + atipo,
                        "Descripción:", "" + ades
                );
            }
        } else {
            // Empty-abono path: clears the loading state and tells the user which field is
            // missing.
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(FPagoRegistro.this, "Campo de abono vacio");
        }

    }

    /**
     * Posts the form and decides the outcome from the body: only the exact text "error" counts as
     * a failure, and any other body, including an empty one, is treated as success.
     */
    public void Registrar2() {

        String URL = "https://backend.example/app/t_72.php";
        RequestQueue requestQueue = Volley.newRequestQueue(FPagoRegistro.this);

        // Crear una instancia de  StringRequest para obtener una cadena de respuesta desde una URL
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Tester1","response: "+response);

                // On failure the dialog lets the user either leave for the payments list or stay
                // and retry, in which case the button is re-enabled by hand.
                if(response.equals("error")){

                    loadingProcess.cancel();

                    AlertaValet.showCustomDialog(FPagoRegistro.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {

                            Intent i = new Intent(getApplicationContext(), FListaPagos.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                            btnRegistrar.setEnabled(true);
                            OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
                        }
                    }, Global.getTituloAlerta(), "Registro No Exitoso", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, true);
                }
                else {

                    // img1 only starts the upload; Terminar runs right away without waiting, so
                    // the upload's listeners fire after this activity has finished.
                    if (!nombreImagen1.equals("")) {
                        img1();
                    }
                    Terminar();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: nothing was registered, so the screen is restored for
                // another attempt.
                Log.e("TAG", "Error: " + error.toString());

                loadingProcess.cancel();
                habilitarBotones();
                alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // getParams is evaluated when Volley sends the request, so the photo name and the
                // box texts are read at send time and not when Registrar2 is called.
                if (nombreImagen1.equals("")) multi1 = "";
                else multi1 = nombreImagen1;

                // In both facturacion modes the hidden combos' ids are overwritten with 0 before
                // sending; in other modes the spinner selection is sent, which can be -1.
                if (Conf.getFacturacion().equals("1")) {
                    idUnidades = 0;
                    idProdServ = 0;
                } else if (Conf.getFacturacion().equals("0")) {
                    idUnidades = 0;
                    idProdServ = 0;
                }

                Map<String, String> params = new HashMap<String, String>();
                //INICIO: PARAMETROS A ENVIAR
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_auto", Conf.getUsuPlacas().trim());
                params.put("id_pedido", Conf.getPedido());
                // abono and resto are sent as typed, not in the two-decimal form used in the
                // dialog.
                params.put("abono", editTextAbono.getText().toString().trim());
                params.put("resto", editTextResto.getText().toString().trim());
                params.put("descripcion", editTextDescripcion.getText().toString().trim());
                params.put("archivo1", multi1);
                params.put("clave_unidad", String.valueOf(idUnidades));
                params.put("clave_prodserv", String.valueOf(idProdServ));
                // The payment-form id cannot be -1 here, because Registrar blocks that case before
                // confirming.
                params.put("clave_fp", String.valueOf(idForP));

                Log.e("Tester1", "params: " + params);

                //FIN DE PARAMETROS POST
                return params;
            }
        };
        //Empleo de Request Queue
        requestQueue.add(stringRequest);
    }

    /**
     * Success path: closes the loading dialog, confirms with a toast and replaces this screen with
     * the payments list.
     */
    public void Terminar() {

        loadingProcess.cancel();

        ToastValet.mostrarToastCorrecto(this, "Registro Exitoso");

        Intent i = new Intent(getApplicationContext(), FListaPagos.class);

        // Iniciar la nueva actividad
        startActivity(i);

        // Cerrar la actividad actual
        finish();
    }

    /**
     * Uploads the slot-1 photo under the path Conf.getNip() + "/abonos/" + nombreImagen1, so the
     * stored object name matches the archivo1 value posted by Registrar2.
     */
    public void img1() {
        // Referencia en Firebase Storage donde se guardará la imagen
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/abonos/" + nombreImagen1);

        // Reads from the local path, so the file must still exist when the upload starts; Eliminar
        // and onBackPressed both delete it.
        Uri uri = Uri.fromFile(new File(rutaImagen1));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        // Register observers to listen for when the upload is done or if it fails
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                })
                .addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(FPagoRegistro.this, "Fallado", Toast.LENGTH_SHORT).show();
                        // Handle unsuccessful uploads
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                        // After a successful upload the local copy is removed and the outcome is
                        // only logged. On failure the file is kept and a short toast is shown.
                        File archivo = new File(rutaImagen1);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Intentar eliminar el archivo
                            boolean eliminado = archivo.delete();

                            // Verificar si el archivo se eliminó correctamente
                            if (eliminado) {
                                Log.e("AppLog", "Archivo Delete1: Archivo eliminado correctamente");
                            } else {
                                Log.e("AppLog", "Archivo Delete1: No se pudo eliminar el archivo");
                            }
                        } else {
                            Log.e("AppLog", "Archivo Delete1: El archivo no existe");
                        }

                    }
                });
    }

    /**
     * Rejects any inserted chunk that contains a space character by returning an empty
     * replacement; returning null accepts the input unchanged. For example, typing "AB" is kept,
     * while pasting "A B" inserts nothing.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++)    {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    //Metodo para que suceda la accion cuando el usuario presionó back
    @Override
    public void onBackPressed()
    {
        //Eliminar foto del directorio
        File archivoImagen = new File(rutaImagen1);
        // Removes the captured photo before leaving, so an unregistered capture does not stay in
        // app storage.
        archivoImagen.delete();

        // super.onBackPressed finishes this activity; the payments list is then started so that
        // back always leads there.
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), FListaPagos.class);

        // Iniciar la nueva actividad
        startActivity(intent);

        // Cerrar la actividad actual
        finish();

    }
}
