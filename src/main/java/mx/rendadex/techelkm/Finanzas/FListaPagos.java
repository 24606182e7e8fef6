/*
 * Loads one order's header, line items and payment history from a chain of POST requests, then
 * shows the running balance and totals and lets the user record a new payment. onCreate starts the
 * chain autoinfo → pedido → conceptos → abonos, and each step stores a flat JSONArray (ja1 to ja4)
 * before calling the next. The last step fills the grid through llenado and the labels through
 * totales. listaFormaPago fills the payment-method spinner from ja5 on its own. The arrays and the
 * formatted total strings are shared state that the ticket printers, the WhatsApp link and
 * factura2 read later. Actions that change the order on the server reload it by restarting this
 * activity, except marcar_pagado, which moves on to FListaPagos2.
 */
package mx.rendadex.techelkm.Finanzas;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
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
import mx.rendadex.techelkm.Conceptos.Opcion;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.detectPlaca.DetectarPlaca;

import org.json.JSONArray;
import org.json.JSONException;

public class FListaPagos extends Menu {

    private static final String FILE_PRINT = "ticektF1.pdf";
    private static final String FILE_PRINT2 = "ticektF2.pdf";
    /**
     * Request code for the speech recognizer, kept apart from the camera request code 1 that num1
     * carries, so onActivityResult can tell the two results apart.
     */
    private static final int TXT_ABONO = 9;
    /**
     * Both flags start false and are raised only at the end of totales, so the radio-group
     * listeners ignore the check() calls totales makes when it shows the stored mode, and react
     * only to taps afterwards.
     */
    boolean userInteraction = false;
    boolean userInteraction2 = false;
    DecimalFormat formato;
    DecimalFormatSymbols simbolos;
    ArrayList<String> conceptos;
    /**
     * Each array is a flat JSON list of fixed-width records. ja3 uses 21 slots per line item, ja4
     * 14 per payment and ja5 4 per payment method. Record k's field j is read as index k*width +
     * j.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;
    String foliot, aabono, atipo, ades, check_tareas;
    /**
     * These hold display strings produced by formato, such as "1,250.50". pagado_total is "0"
     * until llenado finds a payment that brings the balance to zero, and then it is "1".
     */
    String dato, descuento, subtotal1, subtotal2, items,total,iva,iva_total,pagado_total;
    private Configuracion Conf;
    String fact;
    //---------------
    int num1, num2;
    /**
     * ruta1 is the path of the photo being captured. It is copied into rutaImagen1 only when the
     * camera returns RESULT_OK, so a cancelled capture leaves the previous photo in place.
     */
    String rutaImagen1 = "", ruta1;
    String multi1 = "", nombreImagen1 = "";
    ImageView view1,  cam1;
    Uri uri1, uri_img1;
    private GestureDetector gestureDetector1;
    private LinearLayout linLaySinItems;
    /**
     * Stamp bitmap decoded once in onCreate. Both ticket builders pass it to the printer only when
     * pagado_total is "1".
     */
    Bitmap pagado;
    TextView fecha;
    TextView descripcion;
    TextView cliente;
    TextView telefono;
    TextView placas;
    TextView folio;
    LinearLayout registrar1,registrar33,registrar3,alert;
    LinearLayout tipfactnota1,tipfactnota2,abonos1,abonos2,abonos3,abonos4,abonos5,abonos6,abonos7;
    LinearLayout Cliente1, telefono1, espacioTelefono;
    private GridView gridList;


    ImageButton Nuevo,Pdf,Proceso,Whats,Pdf2,btnRegistrar,btnMicrofonoAbono,btnFoto;
    TextView espacio2,espacio5,espacio32,espacio3;
    RadioGroup radioGroup,radioGroup2;
    TextView ediTextCantItem, ediTextSubTotal1,ediTextSubTotal2,ediTextIva,ediTextTotal,editTextDesc;
    EditText editTextAbono;
    String link, porcen, ivaspor;
    String nombre1;
    /**
     * Root of the app's external files directory, set in onCreate. Both ticket builders load
     * logoComercio.png from it each time they run.
     */
    private String rutaBaseLocal = "", nCa="";
    private Bitmap imgBitmapLogoComercio = null;
    FirebaseStorage storage;
    StorageReference storageReference;
    Spinner TipoP;
    /**
     * idForP is -1 before any spinner selection and again after onNothingSelected. Registrar
     * refuses to submit while it is -1. nTipo is the label shown in the confirmation dialog.
     */
    private String nTipo = "";
    private int idForP = -1;
    private boolean opencvCargado = false;
    LoadingProcess loadingProcess;
    boolean mostrarProgressDialog = true;
    // Rechaza cualquier texto que contenga espacios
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
     * Binds the views and starts the loading dialog before the requests that close it. It then
     * wires the buttons, attaches only the radio listener that matches the IVA mode, and asks for
     * storage permission, whose callback wires the two ticket buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flistapagos);
        pagado_total="0";
        Conf = new Configuracion(this);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        Conf.setCodigo(null);
        Conf.setDes(null);
        conceptos = new ArrayList<String>();

        registrar33=(LinearLayout)findViewById(R.id.registrar33);
        registrar3=(LinearLayout)findViewById(R.id.registrar3);
        alert=(LinearLayout)findViewById(R.id.alert);
        registrar1=(LinearLayout)findViewById(R.id.registrar1);
        Cliente1=(LinearLayout)findViewById(R.id.setCliente1);
        gridList = (GridView)findViewById(R.id.gridList);
        Nuevo= (ImageButton)findViewById(R.id.btnNuevo);
        Pdf = (ImageButton)findViewById(R.id.btnPdf) ;
        Pdf2  =(ImageButton)findViewById(R.id.btnPdf2) ;
        Whats= (ImageButton)findViewById(R.id.btnWhats) ;
        Proceso = (ImageButton)findViewById(R.id.btnProceso) ;
        espacio2 = (TextView)findViewById(R.id.espacio2);
        espacio5 = (TextView)findViewById(R.id.espacio5);
        espacio32 = (TextView)findViewById(R.id.espacio32);
        espacio3 = (TextView)findViewById(R.id.espacio3);
        ediTextCantItem = (TextView)findViewById(R.id.ediTextCantItem);
        ediTextSubTotal1 = (TextView)findViewById(R.id.ediTextSubTotal1);
        editTextDesc = (TextView)findViewById(R.id.editTextDesc);
        ediTextSubTotal2 = (TextView)findViewById(R.id.ediTextSubTotal2);
        ediTextIva = (TextView)findViewById(R.id.ediTextIva);
        ediTextTotal = (TextView)findViewById(R.id.ediTextTotal);
        folio = (TextView)findViewById(R.id.setFolio);
        placas = (TextView)findViewById(R.id.setPlacas);
        cliente = (TextView)findViewById(R.id.setCliente);
        fecha = (TextView)findViewById(R.id.setFecha);
        descripcion = (TextView)findViewById(R.id.setDescripcion);
        telefono1 = (LinearLayout) findViewById(R.id.setTel1);
        espacioTelefono = (LinearLayout) findViewById(R.id.espacioTelefono);
        telefono =(TextView)findViewById(R.id.setTelefono);
        tipfactnota1=(LinearLayout)findViewById(R.id.tipfactnota1);
        tipfactnota2=(LinearLayout)findViewById(R.id.tipfactnota2);
        abonos1=(LinearLayout)findViewById(R.id.abonos1);
        abonos2=(LinearLayout)findViewById(R.id.abonos2);
        abonos3=(LinearLayout)findViewById(R.id.abonos3);
        abonos4=(LinearLayout)findViewById(R.id.abonos4);
        abonos5=(LinearLayout)findViewById(R.id.abonos5);
        abonos6=(LinearLayout)findViewById(R.id.abonos6);
        abonos7=(LinearLayout)findViewById(R.id.abonos7);
        btnMicrofonoAbono=(ImageButton)findViewById(R.id.btnMicrofonoAbono);
        btnFoto=(ImageButton)findViewById(R.id.btnFoto);
        btnRegistrar=(ImageButton)findViewById(R.id.btnRegistrar);
        editTextAbono =(EditText)findViewById(R.id.editTextAbono);
        TipoP=(Spinner)findViewById(R.id.combotipo);
        cam1=(ImageView)findViewById(R.id.cam1);

        linLaySinItems = findViewById(R.id.linLaySinItems);

        loadingProcess=new LoadingProcess(this);
        // The dialog stays up until totales closes it, or until a load step fails.
        loadingProcess.show();
        //---------------
        pagado= BitmapFactory.decodeResource(getResources(), R.drawable.pagado);
        //---------------
        autoinfo();
        // autoinfo starts the sequential load chain. listaFormaPago runs in parallel on its own
        // queue and only fills the spinner, so it never closes the loading dialog.
        listaFormaPago();
        // Replaces this screen with FPagoRegistro. finish() keeps this activity off the back
        // stack.
        Nuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(getApplicationContext(), FPagoRegistro.class);
                startActivity(i);
                finish();
            }
        });


        /* RECONOCER VOZ */
        btnMicrofonoAbono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts recognition with TXT_ABONO as the request code. onActivityResult turns
                // the spoken words into digits and writes them into editTextAbono.
                iniciarEntradVoz("Diga la placa del atomóvil",TXT_ABONO);

            }
        });
        Proceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marcar_pagado();
            }
        });

        //---------------
        btnFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // num1 becomes the request code that tomarFoto passes to the camera, so
                // onActivityResult handles the capture under code 1. Eliminar also checks num1 to
                // decide which photo to delete.
                num1 =1;
                num2 =5;
                mostrarDialogoOpciones();
            }
        });
        //---------------
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until habilitarBotones, the failure dialog's negative
                // button or a restart of the activity re-enables it, which blocks duplicate
                // payment submissions while a request is in flight.
                btnRegistrar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRegistrar,0);
                loadingProcess.show();
                Registrar();
            }
        });
        //---------------
        Whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mesj();
            }
        });

       radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);

        // Only one of the two groups ever gets a listener. With IVA "0" radioGroup switches the
        // order through factura2. With IVA "1" radioGroup2 switches it through factura3. Any other
        // value leaves both groups inert.
        if(Conf.getIVA().equals("0")){
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // Without this guard the programmatic check() in totales would call factura2 and
                // restart the activity as soon as the screen loaded.
                if(userInteraction){
                    if (checkedId == R.id.radioButton1) {
                        factura2(1);
                    } else if (checkedId == R.id.radioButton2) {
                        factura2(2);
                    } } });
        }else if(Conf.getIVA().equals("1")){
            radioGroup2.setOnCheckedChangeListener((group, checkedId) -> {
                if(userInteraction2){
                    if (checkedId == R.id.radioButtonNota) {
                        factura3(1);
                    } else if (checkedId == R.id.radioButtonFact) {
                        factura3(2);  } }
            });
        }
        //--------------------------------FORMATO CON COMA-------------------------------------------------------------------------
        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);

        // BitmapFactory.decodeFile returns null when the logo file is missing or unreadable, so
        // imgBitmapLogoComercio may be null.
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");
        //---------------

        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // The two ticket buttons get click handlers only inside this callback. The
                        // denied path calls it too, so they are wired whatever the user answers.
                        Pdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                Ticket5();

                            }
                        });

                        Pdf2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                Ticket6();

                            }
                        });
                    }
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        ToastValet.mostrarToastIncorrecto(FListaPagos.this, response.getPermissionName() + "need enable");
                        // Passing null is fine because onPermissionGranted never reads its
                        // argument. It only attaches the Pdf and Pdf2 listeners.
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Tells Dexter to go ahead and show the system permission prompt instead
                        // of stopping at the rationale step.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    //----------------
    private void iniciarEntradVoz(String promt, int campo){

            // Builds a free-form recognition intent in the device's default language and uses the
            // target field id as the request code, so the result comes back to onActivityResult
            // with that code.
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);
            // The field id also travels as an extra, but onActivityResult routes the result only
            // by the request code.
            intent.putExtra("FIELD_EXTRA",campo);
            Log.e("CAMPO", "::: "+campo);
            try
            {
                startActivityForResult(intent, campo);
            }
            catch (ActivityNotFoundException ex)
            {
                // On a device with no speech recognizer the tap only logs the exception and
                // nothing is shown to the user.
                String rectext =  ex.toString();
                Log.e("RECTETXT", rectext);
            }

    }
    //---------------
    private void mesj(){
        // The phone number comes from ja1 index 2, which autoinfo stored through Conf.setNumber.
        // An empty value shows a notice instead of opening a chat.
        if (Conf.getNumber().equals("")){
            AlertaGeneral.showCustomDialog(this,
                    new DialogCallback() {
                        @Override
                        public void onPositiveClick() {}

                        @Override
                        public void onNegativeClick() {}
                    }, "", "No existe un número de teléfono registrado.", false, true);
        } else{

            // With any value other than "1" the button does nothing. llenado also hides the
            // WhatsApp button in the "0" case.
            if(Conf.getWhat().equals("1")){

                // The order, valet and merchant ids are packed as a query string and
                // Base64-encoded. NO_WRAP keeps the result on one line so it can be appended to a
                // URL.
                String datos = "id="+Conf.getUsuPlacas()+"&id_valet="+Conf.getUsuValet()+"&id_comercio="+Conf.getComercio();
                String encodedData = android.util.Base64.encodeToString(
                        datos.getBytes(),
                        android.util.Base64.NO_WRAP
                );
                String enl="https://app.example/plataforma/cliente/pedidos_pdf.php?data="+encodedData;

                try {
                    Conf.setLink(enl);
                    link="Estimado cliente, le notificamos que su abono ha sido aplicado correctamente.\n\n\nPuede consultar el detalle y descargar el comprobante correspondiente en el siguiente enlace:\n\n"+Conf.getLink()+"\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\nGracias.\n"+Conf.getComercioNombre();
                    // Número de teléfono con código de país
                    String numeroTel = "+52"+Conf.getNumber();
                    // The message is URL-encoded so its line breaks and spaces survive inside the
                    // wa.me text parameter. The number gets a fixed "+52" country prefix in front
                    // of the stored digits.
                    String mensaje = java.net.URLEncoder.encode(link, "UTF-8");
                    // Construir el enlace
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String uri = "https://wa.me/" + numeroTel + "?text=" + mensaje;
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the payment-method catalogue with a fixed id parameter of "1". On success it stores
     * the list in ja5 and builds the spinner. Errors are only logged, so the spinner keeps just
     * whatever the layout provides.
     */
    private void listaFormaPago() {
        String URL = "https://app.example/app/t_69.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server may send several JSON arrays back to back. Replacing "][" with ","
                // merges them into one flat array, so "[1,2][3,4]" becomes "[1,2,3,4]".
                String response2 = response.replace("][", ",");


                if (response2.length() > 0) {
                    try {
                        ja5 = new JSONArray(response2);
                        cargarSpinnerFormasPago();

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
                Map<String, String> parametros = new HashMap<>();
                parametros.put("id", "1");

                return parametros;
            }

        };

        requestQueue.add(stringRequest);
    }
    /**
     * Adds a placeholder entry first and then one entry per 4-slot record of ja5. Each entry uses
     * slot 0 as its id and slots 1 and 2 joined by "-" as its label. For a record ["7","A","B",x]
     * the label is "A-B" and the id comes from "7".
     */
    public void cargarSpinnerFormasPago(){
        List<Opcion> listFp = new ArrayList<Opcion>();
        listFp.add(new Opcion("-1","Formas Pago..."));

        try {
            // The loop assumes ja5's length is a multiple of 4. A short final record throws
            // JSONException, which the catch below logs, and the spinner then is left without the
            // new adapter.
            for (int i = 0; i < ja5.length(); i+=4) {
                listFp.add(new Opcion(ja5.getString(i+0),ja5.getString(i+1)+"-"+ja5.getString(i+2)));
            }
            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<Opcion>(this, android.R.layout.simple_dropdown_item_1line, listFp);
            TipoP.setAdapter(adapter2);

            // Each selection copies the entry's id and label into idForP and nTipo, which
            // Registrar reads. Selecting the placeholder gives idForP the id the placeholder was
            // built with.
            TipoP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idForP = opcionSeleccionada.getId();
                    nTipo = opcionSeleccionada.getNombre();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idForP= -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the load chain. It posts the order, valet and merchant ids and parses the
     * header record into ja1. ja1 index 1 is the client, 2 the phone, 3 the plates, 4 the
     * description, 5 the date, 6 the advisor name, and 7 and 8 the folio parts. It then calls
     * pedido.
     */
    public void autoinfo(){
        String URL = "https://app.example/app/t_65.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike the later steps, this one merges arrays only when they are joined with a
                // space on each side, as " ][ ".
                String response2 = response.replace(" ][ ", ",");

                if (response2.length() > 0) {
                    try {
                        ja1 = new JSONArray(response2);
                        // When ja1 index 7 is empty, the order id from Conf is used as the folio.
                        // Otherwise the folio joins indexes 7 and 8, so "F" and "12" become
                        // "F-12".
                        foliot = ja1.getString(7).isEmpty() ? Conf.getUsuPlacas() : ja1.getString(7) + "-" + ja1.getString(8);
                        nCa = ja1.getString(6);
                        // Stored in Conf so that mesj can check for a number without reaching into
                        // ja1.
                        Conf.setNumber(ja1.getString(2));
                        pedido();
                    } catch (JSONException e) {
                        // A parse failure stops the chain here, so pedido, conceptos and abonos
                        // never run and the labels stay empty. An empty response takes neither
                        // branch and leaves the dialog showing.
                        loadingProcess.cancel();
                        e.printStackTrace();
                    }
                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("id_auto", Conf.getUsuPlacas());
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                return parametros;
            }

        };

        requestQueue.add(stringRequest);
    }


    /**
     * Second step. It parses the order totals into ja2. Index 0 is the order id, 6 the subtotal, 8
     * the discount, 9 the subtotal after discount, 11 the IVA, 12 the total, 13 the note or
     * invoice mode and 22 the item count. It then calls conceptos.
     */
    public void pedido() {
        String URL = "https://app.example/app/t_66.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String response2 = response.replace("][", ",");

                if(response2.length()>0) {
                    try {
                        ja2 = new JSONArray(response2);
                        // The mode in ja2 index 13 is stored in Conf before totales runs. factura2
                        // and both ticket builders read it from there, and totales writes it
                        // again.
                        Conf.setNotFac(ja2.getString(13));
                        conceptos();
                    } catch (JSONException e) {
                        loadingProcess.cancel();
                        e.printStackTrace();
                    }
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("id_auto", Conf.getUsuPlacas());
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                return parametros;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * Third step. It loads the line items into ja3, which only Ticket5 and Ticket6 read, as
     * 21-slot records. It then calls abonos.
     */
    public void conceptos() {
        String URL = "https://app.example/app/t_67.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String response2 = response.replace("][", ",");

                if(response2.length()>0) {
                    try {
                        ja3 = new JSONArray(response2);
                        abonos();
                    } catch (JSONException e) {
                        // A parse failure here closes the loading dialog.
                        loadingProcess.cancel();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("id_auto", Conf.getUsuPlacas());
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                return parametros;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * Last step. It loads the payment history into ja4 and fills the grid through llenado. It ends
     * by calling totales, which closes the loading dialog.
     */
    public void abonos() {
        String URL = "https://app.example/app/t_68.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String response2 = response.replace("][", ",");
                // The literal "error" means the order has no payments, so the grid is swapped for
                // the empty-state layout and ja4 stays null. The ticket builders check for that.
                if(response2.equals("error")){
                        gridList.setVisibility(View.GONE);
                        linLaySinItems.setVisibility(View.VISIBLE);
                    } else if(response2.length()>0) {
                    try {
                        ja4 = new JSONArray(response2);
                        Log.e("Tester1", "ja4: " +ja4);
                        llenado();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // totales runs after the "error" reply, after a parse failure and after an empty
                // reply alike, so the header and totals are shown even when there are no payments.
                totales();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure totales is skipped, so the header and totals labels keep
                // their layout defaults.
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();
                parametros.put("id_auto", Conf.getUsuPlacas());
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                return parametros;
            }

        };

        requestQueue.add(stringRequest);
    }


    /**
     * Copies the header from ja1 and the totals from ja2 into the labels and the shared strings
     * that the tickets reuse. It also selects the stored note or invoice mode in the visible radio
     * group. JSON errors are rethrown unchecked, and the dialog is closed only after every label
     * is set.
     */
    public void totales(){
        try {
        folio.setText(foliot);

            // The client row is hidden unless Conf enables it. The phone, plates, description and
            // date are always filled.
            if(Conf.getCliente().equals("1")) {
                try {
                    cliente.setText(ja1.getString(1));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }else{
                Cliente1.setVisibility(View.GONE);
            }

        telefono.setText(ja1.getString(2));
        placas.setText(ja1.getString(3));
        descripcion.setText(ja1.getString(4));
        fecha.setText(ja1.getString(5));

            // The order id from ja2 index 0 is what factura2, factura3 and Registrar2 send as
            // id_pedido, so those calls depend on this line having run.
            Conf.setPedido(ja2.getString(0));
            Conf.setNotFac(ja2.getString(13));
            if(Conf.getIVA().equals("0")){
                registrar33.setVisibility(View.VISIBLE);
                registrar3.setVisibility(View.VISIBLE);
                tipfactnota1.setVisibility(View.GONE);
                tipfactnota2.setVisibility(View.GONE);
                // The flag is lowered around check() so that the listener attached in onCreate
                // sees the change as programmatic and skips factura2.
                userInteraction = false; // No es una interacción del usuario

                if(Conf.getNotFac().equals("1")) {
                    radioGroup.check(R.id.radioButton1);
                } else if(Conf.getNotFac().equals("2")){
                    radioGroup.check(R.id.radioButton2);
                }
                userInteraction = true;
            }else if(Conf.getIVA().equals("1")) {
                registrar33.setVisibility(View.GONE);
                registrar3.setVisibility(View.GONE);
                tipfactnota1.setVisibility(View.VISIBLE);
                tipfactnota2.setVisibility(View.VISIBLE);
                userInteraction2 = false;
                if (Conf.getNotFac().equals("1")) {
                    radioGroup2.check(R.id.radioButtonNota);
                } else if (Conf.getNotFac().equals("2")) {
                    radioGroup2.check(R.id.radioButtonFact);
                }
                userInteraction2 = true;
            }

            //------items-----
            double d = Double.parseDouble(ja2.getString(22));
            // The item count is shown with two decimals, so "3" is displayed as "3.00". The format
            // uses the default locale, not formato's fixed separators.
            String formato2 = String.format("%.2f", d);
            items  = formato2;
            ediTextCantItem.setText("Items : " +items );
            //----------------
            if (Conf.getIVA().equals("0")) {
                // The regex drops the last four digits of each amount before formatting. For
                // example "1250.500000" becomes "1250.50" and then "1,250.50". A string with fewer
                // than four trailing digits, such as "15", passes through unchanged.
                if (ja2.getString(13).equals("1")) {
                String subc1 = ja2.getString(6);
                String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$", "")));
                String descc1 = ja2.getString(8);
                String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$", "")));
                String subc3 = ja2.getString(9);
                String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));
                String totalc1 = ja2.getString(12);
                String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                subtotal1 = subc2;
                descuento = descc2;
                subtotal2 = subc4;
                iva = "0.00";
                total = totalc2;

                ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                editTextDesc.setText("Desct. : $ " + descuento);
                ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                // In note mode ("1") the IVA label is hidden and iva is fixed at "0.00". Only
                // invoice mode ("2") shows the tax line.
                ediTextIva.setVisibility(View.GONE);
                ediTextTotal.setText("Total : $ " + total);
            } else if (ja2.getString(13).equals("2")) {
                String subc1 = ja2.getString(6);
                String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$", "")));
                String descc1 = ja2.getString(8);
                String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$", "")));
                String subc3 = ja2.getString(9);
                String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));
                String iva1 = ja2.getString(11);
                String iva2 = formato.format(Double.parseDouble(iva1.replaceFirst("\\d{4}$", "")));
                String totalc1 = ja2.getString(12);
                String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                subtotal1 = subc2;
                descuento = descc2;
                subtotal2 = subc4;
                iva = iva2;
                total= totalc2;

                ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                editTextDesc.setText("Desct. : $ " + descuento);
                ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                ediTextIva.setText("IVA 16% : $ " + iva);
                ediTextTotal.setText("Total : $ " + total);
                }
            }else  if(Conf.getIVA().equals("1")){
                String subc1 = ja2.getString(6);
                String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$", "")));
                String descc1 = ja2.getString(8);
                String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$", "")));
                String subc3 = ja2.getString(9);
                String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));
                String totalc1 = ja2.getString(12);
                String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                subtotal1 = subc2;
                descuento = descc2;
                subtotal2 = subc4;
                iva = "0.00";
                total= totalc2;

                ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                editTextDesc.setText("Desct. : $ " + descuento);
                ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                ediTextIva.setVisibility(View.GONE);
                ediTextTotal.setText("Total : $ " + total);
            }
        } catch (JSONException e) {
            // Any missing ja2 or ja1 index ends here with an unchecked exception, which stops
            // totales before the dialog is closed.
            throw new RuntimeException(e);
        }
        // This closes the dialog shown in onCreate, which ends the initial load.
        loadingProcess.cancel();
    }
    /**
     * Walks ja4 in 14-slot records and keeps a running balance that starts from the order total in
     * ja2 index 12. Each payment becomes one grid card with its balance before and after. The same
     * pass sets which action buttons are visible, so the last record decides their final state.
     */
    public void llenado() {
        ArrayList<ListaAbonosClassGrid> concepto = new ArrayList<ListaAbonosClassGrid>();
        double totalg = 0;
        try {
            // This reads the raw string from ja2 index 12, not the trimmed display value, so the
            // balance starts from full precision.
            totalg = Double.valueOf(ja2.getString(12));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        double restante = totalg;

        // Per record, slot 0 is the payment id, slot 5 the amount, slot 9 the payment-method text
        // and slot 12 the timestamp.
        for (int i = 0; i < ja4.length(); i += 14) {
            String color = "#3350FA";
            double propina = 0;

            try {
                // 1. Obtener el abono y actualizar el saldo
                double abono = Double.parseDouble(ja4.getString(i + 5));
                double antes = restante;
                // Rounding to cents keeps floating-point error from leaving a tiny non-zero
                // balance. For example 1000 minus 333.33 three times ends at 0.01 instead of
                // 0.009999….
                restante = Math.round((restante - abono) * 100) / 100.0;

                // 2. Manejar la propina y asegurar que restante no sea negativo
                if (restante < 0) {
                    // Any overpayment is treated as a tip and the balance is clamped at zero. With
                    // a total of 1000 and payments of 600 and 500, the second card shows a balance
                    // of 0 and a tip of 100.
                    propina = Math.abs(restante);
                    restante = 0;
                }

                // The registration panel appears as soon as at least one record is read, even when
                // that record later fails to parse.
                registrar1.setVisibility(View.VISIBLE);

                // 3. Botones PDF/WhatsApp y lógica de pago completo
                if (restante == 0) {
                    // A settled balance turns the card green, shows the "mark as paid" button and
                    // hides all seven payment-entry rows, so no further payment can be entered.
                    color = "#28A745"; // Verde
                    if ("1".equals(Conf.getTicketb()) && Conf.tieneTicket(4)) {
                        Pdf.setVisibility(View.VISIBLE);
                    }
                    if(Conf.getWhat().equals("1")){
                        if ("1".equals(Conf.getTicketb()) && Conf.tieneTicket(4)) {
                            espacio5.setVisibility(View.VISIBLE);
                        }
                        Whats.setVisibility(View.VISIBLE);
                    }else if(Conf.getWhat().equals("0")){
                        espacio5.setVisibility(View.GONE);
                        Whats.setVisibility(View.GONE);
                    }
                    espacio3.setVisibility(View.VISIBLE);
                    Proceso.setVisibility(View.VISIBLE);
                    // Once set to "1" it is not reset within the loop, so it stays "1" even if a
                    // later record reads as not settled. The tickets use it to decide whether to
                    // print the paid stamp.
                    pagado_total="1";
                    abonos1.setVisibility(View.GONE);
                    abonos2.setVisibility(View.GONE);
                    abonos3.setVisibility(View.GONE);
                    abonos4.setVisibility(View.GONE);
                    abonos5.setVisibility(View.GONE);
                    abonos6.setVisibility(View.GONE);
                    abonos7.setVisibility(View.GONE);
                } else if (restante != 0) {
                    if ("1".equals(Conf.getTicketb()) && Conf.tieneTicket(4)) {
                        Pdf.setVisibility(View.VISIBLE);
                    }
                    if(Conf.getWhat().equals("1")){
                        if ("1".equals(Conf.getTicketb()) && Conf.tieneTicket(4)) {
                            espacio5.setVisibility(View.VISIBLE);
                        }
                        Whats.setVisibility(View.VISIBLE);
                    }else if(Conf.getWhat().equals("0")){
                        espacio5.setVisibility(View.GONE);
                        Whats.setVisibility(View.GONE);
                    }
                    espacio3.setVisibility(View.GONE);
                    Proceso.setVisibility(View.GONE);
                }

                // 4. Formatear los subtítulos (la propina solo cuando el saldo queda en cero)
                String subtitle_content = ja4.getString(i + 9) + "\n";

                // The amounts are concatenated as raw doubles, so 1000 appears as "1000.0" and not
                // through formato.
                String restante_formatted = "Total $: " + antes + "\n - Abono $: " + abono + "\n Saldo $:" + restante + "\n";
                // The tip line is added only on a settled card, and even then a tip of 0 shows as
                // "0.00".
                String propina_formatted = restante == 0 ? "\nPropina $: " + String.format("%.2f", propina) : "";
                String subtitle = restante_formatted + propina_formatted + "\n";

                // 5. Agregar el concepto (dividido en campos para la vista de la cuadrícula)
                concepto.add(new ListaAbonosClassGrid(
                        color,
                        subtitle_content,
                        subtitle,
                        "ID:" + ja4.getString(i + 0),
                        ja4.getString(i + 12)
                ));

                Log.d("ABONOS", antes + " - " + abono + " = " + restante);

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Each card's color string goes through Color.parseColor, so any string stored in
        // ListaAbonosClassGrid must be a valid "#RRGGBB" value.
        adaptador_ListaAbonos adaptador = new adaptador_ListaAbonos(this, R.layout.activity_listapagos, concepto) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    LinearLayout idLin = (LinearLayout) view.findViewById(R.id.line);
                    if (idLin != null) {
                        idLin.setBackgroundColor(Color.parseColor(((ListaAbonosClassGrid) entrada).getColorCode()));
                    }

                    TextView idsub2 = (TextView) view.findViewById(R.id.title2);
                    if (idsub2 != null) {
                        idsub2.setText(((ListaAbonosClassGrid) entrada).getTitle2());
                    }

                    TextView idtxt = (TextView) view.findViewById(R.id.title);
                    if (idtxt != null) {
                        idtxt.setText(((ListaAbonosClassGrid) entrada).getTitle());
                    }

                    TextView idsub = (TextView) view.findViewById(R.id.sub1);
                    if (idsub != null) {
                        idsub.setText(((ListaAbonosClassGrid) entrada).getSubtitle());
                    }
                    TextView idsub3 = (TextView) view.findViewById(R.id.sub2);
                    if (idsub3 != null) {
                        idsub3.setText(((ListaAbonosClassGrid) entrada).getSubtitle2());
                    }



                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Log.d("GridView", "Item clicked at position: " + position);
                                int que = (position*21);
                                Conf.setConcepto((ja1.getString(que)));

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }
        };

        gridList.setAdapter(adaptador);

    }

    /**
     * Builds a long-form ticket from the header, items, totals and payment history and sends it to
     * the saved printer through EscPosHelper. It reads descuento, subtotal1, subtotal2, iva and
     * total as totales left them, so it can only run after totales. The Pdf button appears only
     * after that has happened.
     */
    private void Ticket5() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");
        Bitmap lpagado = pagado;
        loadingProcess.show();

        EscPosHelper escPosHelper = new EscPosHelper(this);

        try {
            // With no printer saved, the dialog is closed and the user is asked to pick one.
            // Nothing is built or sent.
            String mac = EscPosHelper.getMacGuardada(this);
            // Each date and time part below 10 gets a leading zero, so the ticket shows times in
            // the form 05/03/2025 09:07.
            if (mac == null) { loadingProcess.cancel(); Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show(); return; } int anio, mes, dia, hora, min; Calendar fecha = Calendar.getInstance();
            anio = fecha.get(Calendar.YEAR);
            mes = fecha.get(Calendar.MONTH) + 1;
            String txt_mes ="";
            if (mes > 9) {
                txt_mes = String.valueOf(mes);
            } else {
                txt_mes = "0" + String.valueOf(mes);
            }
            dia = fecha.get(Calendar.DAY_OF_MONTH);
            String txt_dia ="";
            if (dia > 9) {
                txt_dia = String.valueOf(dia);
            } else {
                txt_dia = "0" + String.valueOf(dia);
            }
            hora = fecha.get(Calendar.HOUR_OF_DAY);
            String txt_hora = "";
            if (hora > 9) {
                txt_hora = String.valueOf(hora);
            } else {
                txt_hora = "0" + String.valueOf(hora);
            }
            min = fecha.get(Calendar.MINUTE);
            String txt_min = "";
            if (min > 9) {
                txt_min = String.valueOf(min);
            } else {
                txt_min = "0" + String.valueOf(min);
            }

            EscPosHelper.Finanzas f = new EscPosHelper.Finanzas();
            // Each optional ticket field is filled only when its Conf switch is "1". A null field
            // is what tells EscPosHelper to leave that line out.
            f.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            f.folio = Conf.getFoliot().equals("1") ? foliot : null;
            f.fecha = Conf.getFechat().equals("1") ? txt_dia + "/" + txt_mes + "/" + anio + " " + txt_hora + ":" + txt_min : null;
            f.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            f.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            // The client, plates and description also need a non-empty value. The description uses
            // the plates switch, so both appear together.
            f.cliente = Conf.getCliente().equals("1") && !ja1.getString(1).equals("") ? ja1.getString(1) : null;
            f.telefono = Conf.getWhat().equals("1") ? ja1.getString(2) : null;
            f.placa = Conf.getPlacat().equals("1") && !ja1.getString(3).equals("") ? ja1.getString(3) : null;
            f.descripcion = Conf.getPlacat().equals("1") && !ja1.getString(4).equals("") ? ja1.getString(4) : null;
            f.asesor = Conf.getAsesor().equals("1") ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            f.asesorn = Conf.getAsesor().equals("1") ? (!nCa.equals("") ? nCa : "No asignado") : null;


            // Items detalle
            List<EscPosHelper.ItemTicketFinanzas> items = new ArrayList<>();
            // Reads the 21-slot records of ja3: slot 5 is the concept, 7 the quantity, 8 the unit
            // price, 10 the discount and 11 the final price. Each amount gets the same four-digit
            // trim and formatting as totales.
            for (int i = 0; i < ja3.length(); i+=21) {
                EscPosHelper.ItemTicketFinanzas item = new EscPosHelper.ItemTicketFinanzas();
                item.concepto   = ja3.getString(i+5);
                item.cantidad   = formato.format(Double.parseDouble(ja3.getString(i+7).replaceFirst("\\d{4}$", "")));
                item.precio_unitario = formato.format(Double.parseDouble(ja3.getString(i+8).replaceFirst("\\d{4}$", "")));
                item.descuentoc      = formato.format(Double.parseDouble(ja3.getString(i+10).replaceFirst("\\d{4}$", "")));
                item.precio_final    = formato.format(Double.parseDouble(ja3.getString(i+11).replaceFirst("\\d{4}$", "")));
                items.add(item);
            }
            f.items     = items;
            f.subtotal1 = subtotal1;
            f.descuento = Conf.getDescuento().equals("1") ? descuento : null;
            // The second subtotal is printed only when there is a discount, and is compared with
            // the formatted string "0.00".
            f.subtotal2 = descuento.equals("0.00") ? null : subtotal2;
            f.iva = null;
            // The tax line is printed only when the IVA setting is "0" and the order is in invoice
            // mode "2". Every other combination leaves it null.
            if (Conf.getIVA().equals("0")) {
                if (Conf.getNotFac().equals("1")) {
                    f.iva = null;
                } else if (Conf.getNotFac().equals("2")) {
                    f.iva = "IVA 16%: $" + iva;
                }
            }else if(Conf.getIVA().equals("1")) {
                f.iva = null;
            }
            f.total     = total;



            // Abonos detalle
            List<EscPosHelper.ItemTicketFinanzas2> items2 = new ArrayList<>();
            // ja4 is null after an "error" reply from abonos, so the history section is then left
            // empty.
            if (ja4 != null && ja4.length() > 0) {
                double restante;
                try {
                    restante = Double.valueOf(ja2.getString(12));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                for (int i = 0; i < ja4.length(); i+=14) {
                    String date = ja4.getString(i+12);
                    // The timestamp is split at its first space into date and time, so it must
                    // look like "yyyy-mm-dd hh:mm:ss". A value without a space throws
                    // ArrayIndexOutOfBoundsException.
                    String[] datetoime = date.split(" ");
                    String date1 = datetoime[0];
                    String time1 = datetoime[1];

                    EscPosHelper.ItemTicketFinanzas2 item2 = new EscPosHelper.ItemTicketFinanzas2();
                    item2.fecha         = date1;
                    item2.hora         = time1;
                    item2.pago        = ja4.getString(i+9);
                    double abonop = Double.parseDouble(ja4.getString(i+5));
                    double restantep = restante;
                    // This balance runs without the cent rounding that llenado uses. A tiny
                    // negative remainder still counts as a tip here.
                    restante           -= abonop;
                    double propinap = 0;
                    if (restante < 0) {
                        propinap = Math.abs(restante);
                        restante = 0;
                    }
                    item2.total         = formato.format(Double.parseDouble(String.valueOf(restantep).replaceFirst("\\d{4}$", "")));
                    item2.abono         = formato.format(Double.parseDouble(String.valueOf(abonop).replaceFirst("\\d{4}$", "")));
                    item2.saldo         = formato.format(Double.parseDouble(String.valueOf(restante).replaceFirst("\\d{4}$", "")));
                    // The tip is printed only on a row where the balance reached zero. Otherwise
                    // the field stays null and is left off.
                    item2.propina         =restante==0?formato.format(Double.parseDouble(String.valueOf(propinap).replaceFirst("\\d{4}$", "")) ):null;
                    items2.add(item2);
                }
            }
            f.items2     = items2;
            // The paid stamp is added only when llenado found a settled balance.
            f.lpagado   = pagado_total.equals("1") ? lpagado : null;

            // Printing runs asynchronously. Both callbacks close the loading dialog and report the
            // outcome in a toast.
            escPosHelper.imprimir(mac, escPosHelper.TFinanzasCorto(f), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos.this, "Ticket impreso ✓"); }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(FListaPagos.this, msg); }
            });

        } catch (JSONException e) { loadingProcess.cancel(); e.printStackTrace(); }


    }
    /**
     * Same data gathering as Ticket5, but it fills the EscPosHelper Finanzas3 and
     * ItemTicketFinanzas3 and 4 types and renders with TFinanzas3Corto, so the same data comes out
     * in a second ticket layout.
     */
    private void Ticket6() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");
        Bitmap lpagado = pagado;
        loadingProcess.show();

        EscPosHelper escPosHelper = new EscPosHelper(this);

        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) { loadingProcess.cancel(); Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show(); return; } int anio, mes, dia, hora, min; Calendar fecha = Calendar.getInstance();
            anio = fecha.get(Calendar.YEAR);
            mes = fecha.get(Calendar.MONTH) + 1;
            String txt_mes ="";
            if (mes > 9) {
                txt_mes = String.valueOf(mes);
            } else {
                txt_mes = "0" + String.valueOf(mes);
            }
            dia = fecha.get(Calendar.DAY_OF_MONTH);
            String txt_dia ="";
            if (dia > 9) {
                txt_dia = String.valueOf(dia);
            } else {
                txt_dia = "0" + String.valueOf(dia);
            }
            hora = fecha.get(Calendar.HOUR_OF_DAY);
            String txt_hora = "";
            if (hora > 9) {
                txt_hora = String.valueOf(hora);
            } else {
                txt_hora = "0" + String.valueOf(hora);
            }
            min = fecha.get(Calendar.MINUTE);
            String txt_min = "";
            if (min > 9) {
                txt_min = String.valueOf(min);
            } else {
                txt_min = "0" + String.valueOf(min);
            }

            // The optional fields follow the same Conf switches as Ticket5, so any change to those
            // rules must be made in both builders.
            EscPosHelper.Finanzas3 f = new EscPosHelper.Finanzas3();
            f.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            f.folio = Conf.getFoliot().equals("1") ? foliot : null;
            f.fecha = Conf.getFechat().equals("1") ? txt_dia + "/" + txt_mes + "/" + anio + " " + txt_hora + ":" + txt_min : null;
            f.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            f.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            f.cliente = Conf.getCliente().equals("1") && !ja1.getString(1).equals("") ? ja1.getString(1) : null;
            f.telefono = Conf.getWhat().equals("1") ? ja1.getString(2) : null;
            f.placa = Conf.getPlacat().equals("1") && !ja1.getString(3).equals("") ? ja1.getString(3) : null;
            f.descripcion = Conf.getPlacat().equals("1") && !ja1.getString(4).equals("") ? ja1.getString(4) : null;
            f.asesor = Conf.getAsesor().equals("1") ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            f.asesorn = Conf.getAsesor().equals("1") ? (!nCa.equals("") ? nCa : "No asignado") : null;


            // Items detalle
            List<EscPosHelper.ItemTicketFinanzas3> items = new ArrayList<>();
            for (int i = 0; i < ja3.length(); i+=21) {
                EscPosHelper.ItemTicketFinanzas3 item = new EscPosHelper.ItemTicketFinanzas3();
                item.concepto   = ja3.getString(i+5);
                item.cantidad   = formato.format(Double.parseDouble(ja3.getString(i+7).replaceFirst("\\d{4}$", "")));
                item.precio_unitario = formato.format(Double.parseDouble(ja3.getString(i+8).replaceFirst("\\d{4}$", "")));
                item.descuentoc      = formato.format(Double.parseDouble(ja3.getString(i+10).replaceFirst("\\d{4}$", "")));
                item.precio_final    = formato.format(Double.parseDouble(ja3.getString(i+11).replaceFirst("\\d{4}$", "")));
                items.add(item);
            }
            f.items     = items;
            f.subtotal1 = subtotal1;
            f.descuento = Conf.getDescuento().equals("1") ? descuento : null;
            f.subtotal2 = descuento.equals("0.00") ? null : subtotal2;
            f.iva = null;
            if (Conf.getIVA().equals("0")) {
                if (Conf.getNotFac().equals("1")) {
                    f.iva = null;
                } else if (Conf.getNotFac().equals("2")) {
                    f.iva = "IVA 16%: $" + iva;
                }
            }else if(Conf.getIVA().equals("1")) {
                f.iva = null;
            }
            f.total     = total;



            // Abonos detalle
            List<EscPosHelper.ItemTicketFinanzas4> items2 = new ArrayList<>();
            if (ja4 != null && ja4.length() > 0) {
                double restante;
                try {
                    restante = Double.valueOf(ja2.getString(12));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // The payment rows use the same balance and tip logic as Ticket5, including the
                // split of the timestamp at its first space.
                for (int i = 0; i < ja4.length(); i+=14) {
                    String date = ja4.getString(i+12);
                    String[] datetoime = date.split(" ");
                    String date1 = datetoime[0];
                    String time1 = datetoime[1];

                    EscPosHelper.ItemTicketFinanzas4 item2 = new EscPosHelper.ItemTicketFinanzas4();
                    item2.fecha         = date1;
                    item2.hora         = time1;
                    item2.pago        = ja4.getString(i+9);
                    double abonop = Double.parseDouble(ja4.getString(i+5));
                    double restantep = restante;
                    restante           -= abonop;
                    double propinap = 0;
                    if (restante < 0) {
                        propinap = Math.abs(restante);
                        restante = 0;
                    }
                    item2.total         = formato.format(Double.parseDouble(String.valueOf(restantep).replaceFirst("\\d{4}$", "")));
                    item2.abono         = formato.format(Double.parseDouble(String.valueOf(abonop).replaceFirst("\\d{4}$", "")));
                    item2.saldo         = formato.format(Double.parseDouble(String.valueOf(restante).replaceFirst("\\d{4}$", "")));
                    item2.propina         =restante==0?formato.format(Double.parseDouble(String.valueOf(propinap).replaceFirst("\\d{4}$", "")) ):null;
                    items2.add(item2);
                }
            }
            f.items2     = items2;
            f.lpagado   = pagado_total.equals("1") ? lpagado : null;

            // The result is reported through the same callbacks as Ticket5, which close the dialog
            // on success and on failure.
            escPosHelper.imprimir(mac, escPosHelper.TFinanzas3Corto(f), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos.this, "Ticket impreso ✓"); }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(FListaPagos.this, msg); }
            });

        } catch (JSONException e) { loadingProcess.cancel();e.printStackTrace(); }

    }
    /**
     * Posts only the order id to mark it as paid, then moves to FListaPagos2 whatever the reply.
     * Only the toast text differs between "error" and any other answer.
     */
    public void marcar_pagado()
    {

        String URL = "https://app.example/app/t_79.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String response2 = response.replace("][", ",");
                if(response2.equals("error"))
                {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos.this, "Cambio No Exitoso");
                    // finish() removes this screen so that back from FListaPagos2 does not return
                    // to a paid order.
                    Intent i=new Intent(getApplicationContext(),FListaPagos2.class);
                    startActivity(i);
                    finish();

                }else{
                    ToastValet.mostrarToastCorrecto(FListaPagos.this, "Cambio Exitoso");
                    Intent i=new Intent(getApplicationContext(),FListaPagos2.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();

                parametros.put("id_auto",  Conf.getUsuPlacas());

                return parametros;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * Switches the order between note and invoice in IVA mode "0". Before sending, getParams
     * recomputes iva, iva_total and total for the mode being left. The activity then restarts to
     * reload the order.
     */
    public void factura2(int dato_r)
    {

        String URL = "https://app.example/app/t_76.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String response2 = response.replace("][", ",");
                // Both outcomes restart this activity, so the order and the radio state are
                // reloaded from the server.
                if(response2.equals("error"))
                {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos.this, "Cambio No Exitoso");
                    Intent i=new Intent(getApplicationContext(),FListaPagos.class);
                    startActivity(i);
                    finish();

                }else{
                    ToastValet.mostrarToastCorrecto(FListaPagos.this, "Cambio Exitoso");
                    Intent i=new Intent(getApplicationContext(),FListaPagos.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                // This code runs when Volley builds the request body, not when factura2 is called.
                // The shared iva and total fields are overwritten at that moment.
                try {
                    //------------------------------------------------------------SIN IVA--------------------------------------------------
                    if (ja2.getString(13).equals("2")) {
                        // Leaving invoice mode ("2") sends a tax of zero, with the discounted
                        // subtotal from ja2 index 9 as the total.
                        String totalc1 = ja2.getString(9);
                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                        iva = "0.00";
                        iva_total = "0.00";
                        total = totalc2;
                    }else if(ja2.getString(13).equals("1")){
                        String subc3 = ja2.getString(9);
                        String subc4 =formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));
                        // Convertir el string a double
                            double ivas  = Float.parseFloat(ja2.getString(9));
                        // Calcular el 16% de iva
                            double ivass = 16;
                            // Leaving note mode ("1") adds 16% to the discounted subtotal. For ja2
                            // index 9 "1000.000000", ivaz is 160.0 and totals is 1160.0, so total
                            // is sent as "1,160.00".
                            double ivaz = ivas * ivass / 100;
                            String ivasc1 = String.valueOf(ivaz);
                            String ivasc2 = formato.format(Double.parseDouble(ivasc1.replaceFirst("\\d{4}$", "")));
                        //totales
                            String numero = ivasc2;
                            // The grouping commas that formato adds are removed before parsing
                            // back, otherwise "1,000.00" would throw NumberFormatException.
                            numero = numero.replace(",", "").trim();
                            double valor = Double.parseDouble(numero);
                            String numero2 = subc4;
                            numero2 = numero2.replace(",", "").trim();
                            double valor2 = Double.parseDouble(numero2);
                            double totals = valor + valor2;

                        String totalc1 = String.valueOf(totals);
                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                        // The rate travels as the fixed string "16.000000". iva_total is the
                        // unformatted tax, for example "160.0".
                        iva = "16.000000";
                        iva_total = String.valueOf(valor);
                        total= totalc2;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }



                Map<String, String> parametros = new HashMap<>();

                parametros.put("id_auto",  Conf.getUsuPlacas());
                parametros.put("id_valet",  Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                parametros.put("id_pedido", Conf.getPedido());
                parametros.put("iva", iva);
                parametros.put("iva_total", iva_total);
                parametros.put("total", total);
                // The selected radio button is sent as 1 or 2, the same codes stored in ja2 index
                // 13.
                parametros.put("dato", String.valueOf(dato_r));
                Log.e("Tester1", "params: " +parametros);
                return parametros;
            }

        };

        requestQueue.add(stringRequest);
    }


    /**
     * In IVA mode "1" the switch sends only the order id and the chosen mode. No amounts are
     * recomputed, and the activity then restarts to reload.
     */
    public void factura3(int dato_r)
    {

        String URL = "https://app.example/app/t_74.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String response2 = response.replace("][", ",");
                if(response2.equals("error"))
                {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos.this, "Cambio No Exitoso");
                    Intent i=new Intent(getApplicationContext(),FListaPagos.class);
                    startActivity(i);
                    finish();

                }else{
                    ToastValet.mostrarToastCorrecto(FListaPagos.this, "Cambio Exitoso");
                    Intent i=new Intent(getApplicationContext(),FListaPagos.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<>();


                parametros.put("id_pedido", Conf.getPedido());
                parametros.put("dato", String.valueOf(dato_r));

                return parametros;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * Validates the amount field and the payment method, formats the amount for the confirmation
     * dialog and calls Registrar2 only on confirmation. Each rejection path re-enables the button
     * disabled in its click handler.
     */
    public void Registrar() {
        // Only an empty field and the exact text "0" are caught here. A value such as "0.00"
        // passes this check.
        if (editTextAbono.getText().toString().equals("")||editTextAbono.getText().toString().equals("0")){
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(FListaPagos.this, "Campo de abono vacio");
        }else if(idForP == -1){
            ToastValet.mostrarToastIncorrecto(this, "Selecciona una forma de pago");
            habilitarBotones();
        }else {
            try {
                // If the text is not a number, NumberFormatException is caught and the submission
                // stops. "12.5" becomes "12.50" for display only.
                aabono = String.format("%.2f", Double.parseDouble(editTextAbono.getText().toString().trim()));
            } catch (NumberFormatException e) {
                ToastValet.mostrarToastIncorrecto(this, "Abono no válido");
                habilitarBotones();
                return;
            }
            atipo = String.valueOf(nTipo);
            ades = "";

            // Cancelling the dialog closes the loading dialog and re-enables the button, so the
            // user can edit the amount and try again.
            AlertaAbonosR.showCustomDialog(this, new DialogCallback() {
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
                    "", "Datos de registro : ", "Abono:", "$ " + aabono, "Tipo:", atipo, "", "");
        }
    }

    /**
     * Posts the new payment together with the order, valet, merchant, method and optional photo
     * name. On success it starts the photo upload, if there is a photo, and restarts the activity.
     * The literal "error" opens a dialog that either reloads the screen or re-enables the button.
     */
    public void Registrar2() {

        String URL = "https://app.example/app/t_72.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);


        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Tester1", "response: " +response);


                // The comparison uses the raw response, without the "][" merge the other requests
                // apply.
                if (response.equals("error"))
                {
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(FListaPagos.this,
                            new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    // Reloading gives a fresh copy of the order and a re-enabled
                                    // button.
                                    Intent i = new Intent(getApplicationContext(), FListaPagos.class);
                                    startActivity(i);
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                    btnRegistrar.setEnabled(true);
                                    OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
                                }
                            },
                            Global.getTituloAlerta(),
                            "Registro No Exitoso",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            true);
                } else {
                    // The upload starts asynchronously, and Terminar restarts the activity without
                    // waiting for the upload to finish.
                    if (!nombreImagen1.equals("")){
                        img1();
                    }
                    Terminar();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error keeps the screen and the entered amount as they are, and
                // re-enables the button so the user can retry.
                Log.e("TAG", "Error: "+ error.toString());
                loadingProcess.cancel();
                habilitarBotones();
                alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The file name is sent only if a photo is still attached. Eliminar clears
                // nombreImagen1, so a deleted photo sends an empty archivo1.
                if (nombreImagen1.equals("")){
                    multi1 ="";
                }else{
                    multi1 = nombreImagen1;
                }

                Map<String, String> parametros = new HashMap<>();
                parametros.put("id_valet", Conf.getUsuValet().trim());
                parametros.put("id_comercio", Conf.getComercio());
                parametros.put("id_auto", Conf.getUsuPlacas().trim());
                parametros.put("id_pedido", Conf.getPedido());
                // The server receives the field text as typed, not the two-decimal aabono shown in
                // the confirmation dialog.
                parametros.put("abono", editTextAbono.getText().toString().trim());
                parametros.put("resto", "0");
                parametros.put("descripcion", "");
                parametros.put("archivo1", multi1);
                parametros.put("clave_unidad","0" );
                parametros.put("clave_prodserv", "0");
                parametros.put("clave_fp", String.valueOf(idForP));

                Log.e("Tester1","params: " +parametros);
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Also closes the loading dialog, so each rejection path in Registrar leaves the screen
     * usable.
     */
    private void habilitarBotones(){
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    /**
     * Restarting the activity reloads the history, so the new payment appears and the balance is
     * recalculated.
     */
    public void Terminar(){
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(this, "Registro Exitoso");
        Intent i =new Intent(getApplicationContext(),FListaPagos.class);
        startActivity(i);
        finish();
    }

    //---------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles two request codes: 1 for a finished camera capture and TXT_ABONO for speech. A
        // result other than RESULT_OK is ignored for both.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK)
        {
            if(requestCode == 1){
                //------------------
                uri_img1 = uri1;
                // The pending path and name from tomarFoto are taken only now. Registrar2 then
                // sends nombreImagen1, and img1 uploads the file at rutaImagen1.
                rutaImagen1 = ruta1;
                nombreImagen1 = nombre1;
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);
                // If decoding fails, the return leaves nombreImagen1 set to the new name even
                // though no preview is shown.
                if (bitmap == null) {
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap fotoProcesada;
                if (opencvCargado) {
                    fotoProcesada = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    fotoProcesada = bitmap; // fallback
                }
                // The file is overwritten as a JPEG at quality 100 under the ".png" name that
                // tomarFoto chose. An IOException is only printed and the preview still appears.
                try (FileOutputStream out = new FileOutputStream(rutaImagen1)) {
                    fotoProcesada.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                abonos6.setVisibility(View.VISIBLE);
                cam1.setImageBitmap(fotoProcesada);
                //----------------
                gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1=1;
                        num2=5;
                        mostrarDialogoOpciones();
                    }
                });
                // A long press on the preview reopens the take or delete menu, with num1 set back
                // to photo 1.
                cam1.setOnTouchListener((v, event) -> gestureDetector1.onTouchEvent(event));
            }//--------txtABONO-----------
            // data can be null when the recognizer returns without extras, so it is checked before
            // the results list is read.
            if(requestCode==TXT_ABONO&&data!=null){

                ArrayList<String> resultado=data.
                        getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String speechText = resultado.get(0).toLowerCase();
                // Spanish digit words become digits before all other characters are removed. For
                // example "dos punto cinco" becomes "2.5", and a word with no mapping, such as
                // "cien", disappears.
                speechText = speechText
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
                // Eliminar cualquier carácter que no sea número, punto o coma
                speechText = speechText.replaceAll("[^0-9.,]", "");
                // Eliminar espacios
                speechText = speechText.trim();
                // Quitar ceros a la izquierda (excepto si el número es "0")
                speechText = speechText.replaceFirst("^0+(?!$)", "");
                // After the leading-zero strip "007" becomes "7", while a bare "0" is kept. The
                // result replaces whatever the amount field held.
                editTextAbono.setText(speechText);

            }
        }
    }

    //----------------
    private void mostrarDialogoOpciones() {
        // The item index maps 0 to taking a photo through the permission check, 1 to deleting the
        // current photo and 2 to closing the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
    //----------------eliminar-------------
    private void Eliminar(){
        // Deletes the local file and clears the name, so Registrar2 sends no file name and skips
        // the upload. The preview row is hidden in every case.
        if (num1 == 1){
            File ima1=new File(rutaImagen1);
            ima1.delete();
            nombreImagen1 = "";
        }
        abonos6.setVisibility(View.GONE);
    }

    //----------------camara-----------------

    private void pedirPermisoCamara() {
        // The camera starts only if all three permissions are already granted. Otherwise all three
        // are requested with code 300, and this call does not start the camera.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)&&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED )) {
            tomarFoto();
        } else ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE},
                300);
    }
    /**
     * Creates a uniquely named file in the app's pictures directory and hands the camera a
     * FileProvider URI to write into. The path and name are kept pending until onActivityResult
     * confirms the capture.
     */
    public void tomarFoto(){
        Calendar fecha = Calendar.getInstance();
        int anio = fecha.get(Calendar.YEAR);
        int mes = fecha.get(Calendar.MONTH) + 1;
        int dia = fecha.get(Calendar.DAY_OF_MONTH);
        int hora = fecha.get(Calendar.HOUR_OF_DAY);
        int minuto = fecha.get(Calendar.MINUTE);
        int segundo = fecha.get(Calendar.SECOND);

        // The name is "img" plus fourteen zero-padded digits (year, month, day, hour, minute,
        // second) plus ".png". Two captures in the same second get the same name.
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d", anio, mes, dia, hora, minuto, segundo);
        //--------
        nombre1 = "img"+ timestamp +".png";
        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), nombre1);

        ruta1 = file.getAbsolutePath();
        // The camera app cannot write to a raw file path, so it gets a content URI under the
        // "<package>.provider" authority, and the flag grants it access to that URI.
        uri1=FileProvider.getUriForFile(this,getPackageName()+".provider", file);

        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT,uri1);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // num1 is the request code here, so the set value of 1 is what routes the result to the
        // photo branch of onActivityResult.
        startActivityForResult(intentCaptura, num1);
    }

    public void img1() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/abonos/" + nombreImagen1);
        File file = new File(rutaImagen1);
        Uri data = Uri.fromFile(file);
        UploadTask uploadTask = mountainImagesRef.putFile(data);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {
                // Subida pausada
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On failure only a short toast is shown. The local file is kept and the payment
                // already registered is not rolled back.
                Toast.makeText(FListaPagos.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Intentar eliminar el archivo después de la subida a Firebase

                File archivo1 = new File(rutaImagen1);
                // rutaImagen1 is read again when the callback runs, so it points at the file that
                // was uploaded only if no new photo has replaced it in the meantime.
                if (archivo1.exists()) {
                    // Intentar borrar el archivo
                    boolean eliminado = archivo1.delete();
                    if (eliminado) {
                        Log.e("ValetApp", "Archivo Delete1: Archivo eliminado correctamente");
                    } else {
                        Log.e("ValetApp", "Archivo Delete1: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("ValetApp", "Archivo Delete1: El archivo no existe");
                }
            }
        });

    }

    /**
     * Shows the message in the shared dialog. Both buttons do nothing beyond closing it.
     */
    public void alertaErrorAlRegistrar(String mensaje){
        AlertaGeneral.showCustomDialog(this,
                new DialogCallback() {
                    @Override
                    public void onPositiveClick() {}

                    @Override
                    public void onNegativeClick() {}
                }, "", mensaje, true, false);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Discards any photo that was captured but not registered. With no photo, rutaImagen1 is
        // "" and delete() only returns false.
        File ima1 = new File(rutaImagen1);
        ima1.delete();
        super.onBackPressed();
        // Leaving this screen always goes to FDashBoardActivity2, not to whatever screen opened
        // it.
        Intent intent = new Intent(getApplicationContext(), FDashBoardActivity2.class);
        startActivity(intent);
        finish();
    }

}
