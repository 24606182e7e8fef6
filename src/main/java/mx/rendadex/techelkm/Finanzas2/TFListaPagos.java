/*
 * Shows one vehicle's order with its charges and recorded payments, and lets the user add a
 * payment (amount, payment method, optional photo), switch the order between its two billing
 * modes, mark it paid, print a ticket or send a chat link. onCreate starts a chain of POST
 * requests in which each reply triggers the next: autoinfo fills ja1, pedido fills ja2, conceptos
 * fills ja3, abonos fills ja4, and only then do llenado and totales draw the screen. This order
 * guarantees each array is loaded before it is read. A separate request fills ja5 for the
 * payment-method spinner. Conf carries the ids every request sends and the display flags, and most
 * writes end by restarting this activity so the chain reloads fresh data.
 */
package mx.rendadex.techelkm.Finanzas2;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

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
import android.util.Base64;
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

import androidx.annotation.NonNull;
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
import java.net.URLEncoder;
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

/**
 * Activity built on Menu. Its fields hold the server replies and the running state that the
 * request callbacks, printing and payment registration share for the screen's lifetime.
 */
public class TFListaPagos extends Menu {

    LinearLayout registrar1, registrar3, registrar33, alert, Cliente1, tipfactnota1, tipfactnota2, telefono1, espacioTelefono, abonos1, abonos2, abonos3, abonos4, abonos5, abonos6, abonos7;
    /**
     * Photo file name sent as archivo1. Registrar2 rebuilds it from nombreImagen1 every time it
     * builds its params, and it is empty when no photo is attached.
     */
    String multi1 = "";
    /**
     * Name of the accepted photo. Empty means no photo, which makes Registrar2 skip the upload and
     * send an empty archivo1; Eliminar resets it to empty.
     */
    String nombreImagen1 = "";
    String rutaImagen1 = "";
    /**
     * Flat server replies in which each record spans a fixed number of consecutive entries: ja1 is
     * the header record read by totales, ja2 the order fields, ja3 line items in strides of 21,
     * ja4 payments in strides of 14, ja5 payment methods in strides of 4.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;
    /**
     * Shared between totales, factura2 and the print methods. subtotal1, descuento, subtotal2, iva
     * and total hold values already formatted with formato, such as "1,250.00". pagado_total
     * becomes "1" once llenado finds a zero balance, which makes the printed tickets carry the
     * paid stamp.
     */
    String foliot, ivaspor, iva_total, atipo, aabono, ades, total, subtotal1, descuento, subtotal2, iva, pagado_total;
    /**
     * Name and path chosen by tomarFoto for the pending capture. They are copied into
     * nombreImagen1 and rutaImagen1 only when the camera returns RESULT_OK, so a cancelled shot
     * leaves the previous photo in place.
     */
    String nombre1, ruta1;
    /**
     * num1 is both the request code of the camera intent and the guard in Eliminar; the shown
     * handlers always set it to 1 before opening the photo dialog.
     */
    int num1, num2;
    TextView folio,cliente,placas, fecha, descripcion,telefono, espacio2, espacio5, espacio32, espacio3, ediTextCantItem, ediTextSubTotal1, editTextDesc, ediTextSubTotal2, ediTextIva, ediTextTotal;
    ImageView cam1;
    /**
     * Shared number formatter for every amount shown or printed; it is built in onCreate with
     * fixed separators.
     */
    DecimalFormat formato;
    DecimalFormatSymbols simbolos;
    private Configuracion Conf;
    String items, porcen, link;
    /**
     * Display text of the chosen payment method, shown in the confirmation dialog; idForP holds
     * the method's id.
     */
    private String nTipo = "";
    /**
     * Request code for speech input. onActivityResult uses it to tell this result apart from the
     * camera's request code 1.
     */
    private static final int TXT_ABONO = 9;
    FirebaseStorage storage;
    StorageReference storageReference;
    Uri uri1, uri_img1;
    ImageButton Nuevo, Pdf,Pdf2, Whats, Proceso, btnFoto, btnMicrofonoAbono, btnRegistrar;
    /**
     * Gates for the billing-mode radio listeners. totales clears them while it checks the button
     * that matches the stored mode, so that programmatic check does not send a change request.
     */
    boolean userInteraction=false, userInteraction2=false;
    boolean mostrarProgressDialog = true;
    EditText editTextAbono;
    ArrayList<String> conceptos;
    private LinearLayout linLaySinItems;
    private GridView gridList;
    private GestureDetector gestureDetector1;
    RadioGroup radioGroup, radioGroup2;
    Spinner TipoP;
    private static final String FILE_PRINT = "ticektF1.pdf";
    private static final String FILE_PRINT2 = "ticektF2.pdf";
    private String nCa = "";
    /**
     * Id of the selected payment method. -1 means none, and Registrar refuses to go on while it is
     * -1.
     */
    private int idForP = -1;
    /**
     * Stamp image decoded once in onCreate and attached to printed tickets only when pagado_total
     * is "1".
     */
    Bitmap pagado;
    private Bitmap imgBitmapLogoComercio = null;
    private String rutaBaseLocal = "";
    LoadingProcess loadingProcess;
    /**
     * onActivityResult stamps the photo with DetectarPlaca only when this is true; otherwise the
     * captured image is kept as it is.
     */
    private boolean opencvCargado = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tflistapagos);

        // Starts as not paid; llenado switches it to "1" when a payment brings the balance to
        // zero.
        pagado_total="0";
        Conf = new Configuracion(this);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        // Resets code and description in Conf to null so no earlier value carries into this
        // screen.
        Conf.setCodigo(null);
        Conf.setDes(null);
        conceptos = new ArrayList<String>();

        // Referenciar vistas...
        registrar33 = (LinearLayout) findViewById(R.id.registrar33);
        registrar3 = (LinearLayout) findViewById(R.id.registrar3);
        alert = (LinearLayout) findViewById(R.id.alert);
        registrar1 = (LinearLayout) findViewById(R.id.registrar1);
        Cliente1 = (LinearLayout) findViewById(R.id.setCliente1);
        gridList = (GridView) findViewById(R.id.gridList);
        Nuevo = (ImageButton) findViewById(R.id.btnNuevo);
        Pdf = (ImageButton) findViewById(R.id.btnPdf);
        Pdf2 = (ImageButton) findViewById(R.id.btnPdf2);
        Whats = (ImageButton) findViewById(R.id.btnWhats);
        Proceso = (ImageButton) findViewById(R.id.btnProceso);
        espacio2 = (TextView) findViewById(R.id.espacio2);
        espacio5 = (TextView) findViewById(R.id.espacio5);
        espacio32 = (TextView) findViewById(R.id.espacio32);
        espacio3 = (TextView) findViewById(R.id.espacio3);
        ediTextCantItem = (TextView) findViewById(R.id.ediTextCantItem);
        ediTextSubTotal1 = (TextView) findViewById(R.id.ediTextSubTotal1);
        editTextDesc = (TextView) findViewById(R.id.editTextDesc);
        ediTextSubTotal2 = (TextView) findViewById(R.id.ediTextSubTotal2);
        ediTextIva= (TextView)findViewById(R.id.ediTextIva);
        ediTextTotal= (TextView)findViewById(R.id.ediTextTotal);
        folio = (TextView)findViewById(R.id.setFolio);
        placas = (TextView)findViewById(R.id.setPlacas);
        cliente = (TextView)findViewById(R.id.setCliente);
        fecha = (TextView)findViewById(R.id.setFecha);
        descripcion = (TextView)findViewById(R.id.setDescripcion);
        telefono1 = (LinearLayout) findViewById(R.id.setTel1);
        espacioTelefono = (LinearLayout) findViewById(R.id.espacioTelefono);
        telefono = (TextView)findViewById(R.id.setTelefono);
        tipfactnota1= (LinearLayout) findViewById(R.id.tipfactnota1);
        tipfactnota2= (LinearLayout) findViewById(R.id.tipfactnota2);
        abonos1 = (LinearLayout) findViewById(R.id.abonos1);
        abonos2 = (LinearLayout) findViewById(R.id.abonos2);
        abonos3 = (LinearLayout) findViewById(R.id.abonos3);
        abonos4 = (LinearLayout) findViewById(R.id.abonos4);
        abonos5 = (LinearLayout) findViewById(R.id.abonos5);
        abonos6 = (LinearLayout) findViewById(R.id.abonos6);
        abonos7 = (LinearLayout) findViewById(R.id.abonos7);
        btnMicrofonoAbono = (ImageButton) findViewById(R.id.btnMicrofonoAbono);
        btnFoto = (ImageButton) findViewById(R.id.btnFoto);
        btnRegistrar = (ImageButton) findViewById(R.id.btnRegistrar);
        editTextAbono= (EditText)findViewById(R.id.editTextAbono);
        TipoP = (Spinner) findViewById(R.id.combotipo);
        cam1 = (ImageView)findViewById(R.id.cam1);
        linLaySinItems = (LinearLayout) findViewById(R.id.linLaySinItems);

        loadingProcess = new LoadingProcess(this);
        // The loading overlay stays up until totales finishes or until any request in the chain
        // fails.
        loadingProcess.show();
        pagado= BitmapFactory.decodeResource(getResources(), R.drawable.pagado);

        // Starts the load chain. Each response triggers the next request, so the calls must stay
        // chained inside the callbacks rather than being issued together here.
        autoinfo();
        // Runs independently of the chain; the spinner fills whenever this reply arrives.
        listaFormaPago();

        Nuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        //Listener de botones...
        //Lista de abonos
        btnMicrofonoAbono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches speech recognition under TXT_ABONO; the recognized digits end up in
                // editTextAbono through onActivityResult.
                iniciarEntradVoz("Diga la placa del atomóvil", TXT_ABONO);
            }
        });

        // The Proceso button only becomes visible once llenado finds a zero balance.
        Proceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                marcar_pagado();
            }
        });

        btnFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // num1 = 1 becomes the camera request code and lets Eliminar delete the photo.
                num1 = 1;
                num2 = 5;
                mostrarDialogoOpciones();
            }
        });

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until Registrar, its dialog or Registrar2 re-enables
                // it, so a second tap cannot post a duplicate payment while one is pending.
                btnRegistrar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRegistrar, 0);
                loadingProcess.show();
                Registrar();
            }
        });

        Whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mesj();
            }
        });


        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup2 = (RadioGroup) findViewById(R.id.radioGroup2);
        // Only the radio group for the active IVA setting gets a listener, matching the group that
        // totales makes visible. Choices 1 and 2 are passed on as the dato value.
        if(Conf.getIVA().equals("0")){
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // This flag is false while totales sets the initial selection, so only a user's
                // tap posts the change.
                if (userInteraction) {
                    if (checkedId == R.id.radioButton1) {
                        int segundosRespuesta = 1;
                        factura2(segundosRespuesta);
                    } else if (checkedId == R.id.radioButton2) {
                        int segundosRespuesta = 2;
                        factura2(segundosRespuesta);
                    }
                }
            });
        } else if(Conf.getIVA().equals("1")){
            radioGroup2.setOnCheckedChangeListener((group, checkedId) -> {
                if (userInteraction2) {
                    if (checkedId == R.id.radioButtonNota) {
                        int segundosRespuesta = 1;
                        factura3(segundosRespuesta);
                    } else if (checkedId == R.id.radioButtonFact) {
                        int segundosRespuesta = 2;
                        factura3(segundosRespuesta);
                    }
                }
            });
        }

        // Fixed separators make the output independent of the device locale, so 1234.5 becomes
        // "1,234.50". formato is created after the requests were queued; this works because Volley
        // delivers replies on the main thread, which runs them only after onCreate returns.
        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);

        //Ruta app
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        //PDF
        Dexter.withActivity(this)
                .withPermission(WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        Pdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                imprimirDirecto();
                            }
                        });

                        Pdf2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                imprimirDirecto2();
                            }
                        });

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        // On denial a toast is shown and onPermissionGranted is then called
                        // anyway, so the print buttons are wired either way.
                        ToastValet.mostrarToastIncorrecto(TFListaPagos.this, permissionDeniedResponse.getPermissionName()+ "need enable");
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continues the permission request without showing a rationale first.
                        permissionToken.continuePermissionRequest();

                    }
                }).check();
    }

    /**
     * Builds a free-form recognizer intent in the device language and starts it with CAMPO as the
     * request code, so the result returns to onActivityResult under that code. If no recognizer is
     * installed, the exception is only logged and nothing else happens.
     */
    private void iniciarEntradVoz(String promt, int CAMPO) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);
        intent.putExtra("FIELD_EXTRA", CAMPO);
        Log.e("CAMPO", ":::" + " " + CAMPO);
        try {
            startActivityForResult(intent, CAMPO);
        } catch (ActivityNotFoundException e) {
            Log.e("RECTETXT", e.toString());
        }
    }

    /**
     * Sends the payment notice as a chat link. With no phone number stored it shows an
     * informational dialog instead, and it does nothing when Conf's What flag is not "1".
     */
    private void mesj(){
        if(Conf.getNumber().equals("")){
            AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                }
            }, "", "No existe un número de teléfono registrado.", false, true);
        } else {
            if(Conf.getWhat().equals("1")) {
                // The three ids are joined as a query string and Base64-encoded without line
                // breaks, so the token stays on one line inside the link's data parameter.
                String datos = "id=" + Conf.getUsuPlacas() + "&id_valet=" + Conf.getUsuValet() + "&id_comercio=" + Conf.getComercio();
                String token = Base64.encodeToString(datos.getBytes(), Base64.NO_WRAP);
                try {
                    Conf.setLink("https://servidor.example/plataforma/cliente/pedidos_pdf.php?data=" + token);
                    link = "Estimado cliente, le notificamos que su abono ha sido aplicado correctamente.\n\n\nPuede consultar el detalle y descargar el comprobante correspondiente en el siguiente enlace:\n\n"+Conf.getLink()+"\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\nGracias.\n"+Conf.getComercioNombre();

                    // The stored number gets the +52 country prefix. URL-encoding the message as
                    // UTF-8 keeps its line breaks and accented letters intact in the text
                    // parameter.
                    String numeroTel = "+52" + Conf.getNumber();
                    String mensaje = URLEncoder.encode(link, "UTF-8");

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String uri = "https://wa.me/" + numeroTel + "?text=" + mensaje;
                    intent.setData(Uri.parse(uri));
                    // If no app can open the link, the exception is caught below and only printed.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the payment methods into ja5 and fills the spinner. An empty or unparsable reply
     * leaves the spinner without options and idForP at -1.
     */
    private void listaFormaPago() {
        String URL = "https://servidor.example/app/t_69.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replacing "][" with "," merges back-to-back JSON arrays into one flat array, so
                // [1,2][3,4] becomes [1,2,3,4].
                String hora = response.replace("][", ",");
                if (hora.length() > 0) {
                    try {
                        ja5 = new JSONArray(hora);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "1");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Turns ja5 into spinner options, four entries per method: the id is at offset 0 and the label
     * joins offsets 1 and 2. For example, entries 3, "TR", "Transfer" give id 3 and the label
     * "TR-Transfer". The first option is a placeholder built with id "-1", the value Registrar
     * treats as no choice.
     */
    public void cargarSpinnerFormasPago() {
        List<Opcion> listFp = new ArrayList<>();
        listFp.add(new Opcion("-1", "Formas Pago..."));

        try {
            // The loop steps by 4 per record. If the length is not a multiple of 4, getString
            // throws at the last record, and the catch below then leaves the spinner without an
            // adapter.
            for (int i = 0; i < ja5.length(); i = (i + 4)) {
                listFp.add(new Opcion(
                                ja5.getString(i + 0),
                                (ja5.getString(i + 1) + "-" + ja5.getString(i + 2))
                        )
                );
            }

            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listFp);
            TipoP.setAdapter(adapter2);

            // Once the adapter is set, the spinner selects its first item on its own. This
            // listener therefore first writes the placeholder's id and keeps it until the user
            // picks a method.
            TipoP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idForP = opcionSeleccionada.getId();
                    nTipo = opcionSeleccionada.getNombre();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    idForP = -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the load chain: fetches the header record into ja1 and then calls pedido. This
     * reply is merged by replacing " ][ " (with spaces) rather than "][". A parse or network error
     * closes the overlay and stops the chain, leaving the screen unfilled.
     */
    public void autoinfo(){
        String URL = "https://servidor.example/app/t_65.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String hora = response.replace(" ][ ", ",");
                if(hora.length()>0) {
                    try {
                        ja1 = new JSONArray(hora);
                        // The folio joins offsets 7 and 8 with a dash, so "A" and "12" give
                        // "A-12". When offset 7 is empty, the car id from Conf is used instead.
                        foliot = ja1.getString(7).isEmpty() ? Conf.getUsuPlacas() : ja1.getString(7) + "-" + ja1.getString(8);
                        nCa = ja1.getString(6);
                        // The phone number at offset 2 is stored in Conf, where mesj reads it to
                        // decide whether a chat link can be sent.
                        Conf.setNumber(ja1.getString(2));
                        // The chain continues only after ja1 has parsed, so the later steps and
                        // totales can rely on it.
                        pedido();
                    } catch (JSONException e) {
                        loadingProcess.cancel();
                        e.printStackTrace();
                    }
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                loadingProcess.cancel();
                Log.e("Error ", "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second step: loads the order into ja2, stores its billing mode (offset 13) in Conf and then
     * calls conceptos. A failure closes the overlay and stops the chain.
     */
    public void pedido(){
        String URL = "https://servidor.example/app/t_66.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String hora = response.replace("][", ",");
                if(hora.length()>0) {
                    try {
                        ja2 = new JSONArray(hora);
                        Conf.setNotFac(ja2.getString(13));
                        conceptos();
                    } catch (JSONException e) {
                        loadingProcess.cancel();
                        e.printStackTrace();
                    }
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                loadingProcess.cancel();
                Log.e("Error ", "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Third step: loads the order's line items into ja3, which only the print methods read, and
     * then calls abonos.
     */
    public void conceptos(){
        String URL = "https://servidor.example/app/t_67.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String hora = response.replace("][", ",");
                if(hora.length()>0) {
                    try {
                        ja3 = new JSONArray(hora);
                        abonos();
                    } catch (JSONException e) {
                        loadingProcess.cancel();
                        e.printStackTrace();
                    }
                }

            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                loadingProcess.cancel();
                Log.e("Error ", "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Last step: loads the recorded payments into ja4. The literal reply "error" means there are
     * none, so the grid is swapped for the empty-list panel; otherwise llenado builds the rows.
     */
    public void abonos(){
        String URL = "https://servidor.example/app/t_68.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String hora = response.replace("][", ",");
                if (hora.equals("error")) {
                    gridList.setVisibility(View.GONE);
                    linLaySinItems.setVisibility(View.VISIBLE);
                } else if(hora.length()>0) {
                    try {
                        ja4 = new JSONArray(hora);
                        Log.e("Debug1", "ja4: " + ja4);
                        llenado();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after every successful reply, including "error" and parse failures, because
                // the header and totals come from ja1 and ja2 rather than from the payments. It is
                // also where the loading overlay closes.
                totales();
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                loadingProcess.cancel();
                Log.e("Error ", "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Copies ja1 fields into the header, stores ja2's order id and billing mode in Conf, selects
     * the matching radio button and shows the money totals. Any missing field raises a
     * RuntimeException, so ja1 and ja2 must both be loaded before this runs.
     */
    public void totales(){
        try {
            folio.setText(foliot);
            // The customer row appears only when Conf's Cliente flag is "1"; otherwise its whole
            // layout is hidden.
            if(Conf.getCliente().equals("1")){
                try {
                    cliente.setText(ja1.getString(1));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else {
                Cliente1.setVisibility(View.GONE);
            }
            telefono.setText(ja1.getString(2));
            placas.setText(ja1.getString(3));
            descripcion.setText(ja1.getString(4));
            fecha.setText(ja1.getString(5));

            Conf.setPedido(ja2.getString(0));
            Conf.setNotFac(ja2.getString(13));

            //1 Nota, 2 Factura
            if(Conf.getIVA().equals("0")){
                registrar33.setVisibility(View.VISIBLE);
                registrar3.setVisibility(View.VISIBLE);
                tipfactnota1.setVisibility(View.GONE);
                tipfactnota2.setVisibility(View.GONE);
                // The flag is cleared around check() so the listener set in onCreate ignores this
                // programmatic selection. Without it, every load would post factura2, whose reply
                // restarts this activity, and the cycle would repeat.
                userInteraction = false;
                if(Conf.getNotFac().equals("1")){
                    radioGroup.check(R.id.radioButton1);
                } else if(Conf.getNotFac().equals("2")){
                    radioGroup.check(R.id.radioButton2);
                }
                userInteraction=true;
            } else if(Conf.getIVA().equals("1")) {
                registrar33.setVisibility(View.GONE);
                registrar3.setVisibility(View.GONE);
                tipfactnota1.setVisibility(View.VISIBLE);
                tipfactnota2.setVisibility(View.VISIBLE);
                userInteraction2 = false;
                if(Conf.getNotFac().equals("1")){
                    radioGroup2.check(R.id.radioButtonNota);
                } else if(Conf.getNotFac().equals("2")){
                    radioGroup2.check(R.id.radioButtonFact);
                }
                userInteraction2=true;
            }

            // Offset 22 is shown as the item count, with two decimals.
            double itemss = Double.parseDouble(ja2.getString(22));
            items = String.format("%.2f", itemss);
            ediTextCantItem.setText("Items : " + items);
            if(Conf.getIVA().equals("0")){
                if (ja2.getString(13).equals("1")) {
                    String subc1 = ja2.getString(6);
                    // Each amount has its last four digits cut before parsing, so "1250.500000"
                    // becomes "1250.50" and is formatted as "1,250.50". Offsets: 6 subtotal, 8
                    // discount, 9 subtotal after discount, 11 IVA, 12 total.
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
                    // In this mode iva is fixed at "0.00" and the IVA line is hidden, so the
                    // prints and factura2 see no tax.
                    iva = "0.00";
                    total = totalc2;

                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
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
                    total = totalc2;
                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                    ediTextIva.setText("IVA 16% : $ " + iva);
                    ediTextTotal.setText("Total : $ " + total);
                }
            } else if(Conf.getIVA().equals("1")) {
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
                ediTextIva.setVisibility(View.GONE);
                ediTextTotal.setText("Total : $ " + total);
            }
            // Closing the overlay here marks the end of a successful load chain.
            loadingProcess.cancel();

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one grid row per payment, replaying the payments against the order total in ja2
     * offset 12 to show the balance after each one. Example: a total of 1000 with payments of 400
     * and 700 gives balances of 600 and then -100; the -100 is shown as 0 with a propina of
     * 100.00. Rows are blue while a balance remains and green once it reaches zero.
     */
    public void llenado(){
        ArrayList<TFListaAbonosClassGrid> concepto = new ArrayList<>();
        double restante = 0.0;

        try {
            restante = Double.valueOf(ja2.getString(12));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // Each payment takes 14 entries: offset 0 is the id, 5 the amount, 9 the label used as the
        // row title and printed as pago, and 12 the date and time.
        for (int i = 0; i < ja4.length(); i = (i + 14)) {
            // A malformed payment entry is skipped; the balance keeps its value at the failure point
            try {
                double abono = Double.parseDouble(ja4.getString(i+5));
                double antes = restante;
                // Rounding to cents keeps tiny float leftovers from missing the exact zero test
                // below. For example, 100.00 - 99.999999 rounds to 0.0.
                restante = Math.round((restante - abono) * 100) / 100.0;
                double propina=0.0;
                // Any overpayment becomes propina and the balance is clamped to zero. Once the
                // balance is zero, every later payment is counted entirely as propina.
                if (restante < 0.0) {
                    propina = Math.abs(restante);
                    restante = 0.0;
                }
                String colorese = "#3350FA";

                // registrar1 is made visible as soon as one payment row is processed.
                registrar1.setVisibility(View.VISIBLE);

                // A zero balance shows the mark-paid button, sets pagado_total to "1" for the
                // printed stamp and hides the payment-entry panels abonos1 to abonos7, so no
                // further payment can be entered.
                if (restante == 0.0) {
                    colorese = "#28A745";
                    // The print button needs both Ticketb "1" and ticket type 4 enabled in Conf.
                    if("1".equals(Conf.getTicketb())) {
                        if (Conf.tieneTicket(4)) {
                            Pdf.setVisibility(View.VISIBLE);
                        }
                    }

                    if (Conf.getWhat().equals("1")) {
                        if("1".equals(Conf.getTicketb())) {
                            if (Conf.tieneTicket(4)) {
                                espacio5.setVisibility(View.VISIBLE);
                            }
                        }
                        Whats.setVisibility(View.VISIBLE);
                    } else if (Conf.getWhat().equals("0")) {
                        espacio5.setVisibility(View.GONE);
                        Whats.setVisibility(View.GONE);
                    }
                    espacio3.setVisibility(View.VISIBLE);
                    Proceso.setVisibility(View.VISIBLE);
                    pagado_total="1";
                    abonos1.setVisibility(View.GONE);
                    abonos2.setVisibility(View.GONE);
                    abonos3.setVisibility(View.GONE);
                    abonos4.setVisibility(View.GONE);
                    abonos5.setVisibility(View.GONE);
                    abonos6.setVisibility(View.GONE);
                    abonos7.setVisibility(View.GONE);
                } else {
                    // A remaining balance hides the mark-paid button. The print and chat buttons
                    // follow the same flags as in the paid case.
                    if (restante != 0.0) {
                        if("1".equals(Conf.getTicketb())) {
                            if (Conf.tieneTicket(4)) {
                                Pdf.setVisibility(View.VISIBLE);
                            }
                        }

                        if (Conf.getWhat().equals("1")) {
                            if("1".equals(Conf.getTicketb())) {
                                if (Conf.tieneTicket(4)) {
                                    espacio5.setVisibility(View.VISIBLE);
                                }
                            }
                            Whats.setVisibility(View.VISIBLE);
                        } else if (Conf.getWhat().equals("0")) {
                            espacio5.setVisibility(View.GONE);
                            Whats.setVisibility(View.GONE);
                        }
                        espacio3.setVisibility(View.GONE);
                        Proceso.setVisibility(View.GONE);
                    }

                }
                // Row fields: color, title from offset 9, the total/payment/balance text built
                // from raw doubles (such as "1000.0"), the record id and the date from offset 12.
                // The propina line is added only when the balance is zero.
                concepto.add(new TFListaAbonosClassGrid(
                        colorese,
                        ja4.getString(i+9) + "\n",
                        "Total $: " + antes + "\n" +
                                " - Abono $: " + abono + "\n" +
                                " Saldo $:" + restante+ "\n" +
                                (restante == 0.0 ? "\nPropina $: " + String.format("%.2f", propina) : "") + "\n",
                        "ID:"+ja4.getString(i+0),
                        ja4.getString(i+12)
                ));

                Log.d("ABONOS", (antes + " - " + abono + " = " + restante));
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The adapter calls onEntrada for each row view; this fills the colored bar and four text
        // fields from the row object and skips any view the layout lacks.
        gridList.setAdapter(new adaptador_TFListaAbonos(this, R.layout.activity_listapagos, concepto) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if(entrada != null){
                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor(((TFListaAbonosClassGrid) entrada).getColorCode()));
                    }

                    TextView title2 = (TextView) view.findViewById(R.id.title2);
                    if (title2 != null) {
                        title2.setText(((TFListaAbonosClassGrid) entrada).getTitle2());
                    }

                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(((TFListaAbonosClassGrid) entrada).getTitle());
                    }

                    TextView subtitle = (TextView) view.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(((TFListaAbonosClassGrid) entrada).getSubtitle());
                    }

                    TextView subtitle2 = (TextView) view.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText(((TFListaAbonosClassGrid) entrada).getSubtitle2());
                    }

                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Log.d("GridView", "Item clicked at position: " + position);

                                // A tap stores the ja1 entry at 21 times the tapped position into
                                // Conf's concept. A JSONException for an index outside ja1 is only
                                // printed.
                                int posicion = position * 21;
                                Conf.setConcepto(ja1.getString(posicion));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the ticket from the loaded arrays and the Conf display flags and sends it to the
     * saved printer. Without a printer address stored by EscPosHelper, it shows a toast and
     * returns. Every section whose Conf flag is not "1" is left null.
     */
    private void imprimirDirecto() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap lpagado= pagado;

        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(
                this
        );
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            // Builds "dd/MM/yyyy HH:mm" by hand. Calendar.MONTH is zero-based, so the third month
            // reads 2 and becomes "03"; single-digit day, hour and minute also get a leading zero.
            Calendar c = Calendar.getInstance();
            int anho = c.get(Calendar.YEAR);
            int mes = c.get(Calendar.MONTH);
            mes++;
            String mesCompleto = "";
            if (mes > 9) {
                mesCompleto = String.valueOf(mes);
            } else {
                mesCompleto = "0" + String.valueOf(mes);
            }

            String diaDelMesCompleto = "";
            int diaDelMes = c.get(Calendar.DAY_OF_MONTH);
            if (diaDelMes > 9) {
                diaDelMesCompleto = String.valueOf(diaDelMes);
            } else {
                diaDelMesCompleto = "0" + String.valueOf(diaDelMes);
            }

            String horaCompleta = "";
            int hora = c.get(Calendar.HOUR_OF_DAY);
            if (hora > 9) {
                horaCompleta = String.valueOf(hora);
            } else {
                horaCompleta = "0" + String.valueOf(hora);
            }
            String minutoCompleto = "";
            int minuto = c.get(Calendar.MINUTE);
            if (minuto > 9) {
                minutoCompleto = String.valueOf(minuto);
            } else {
                minutoCompleto = "0" + String.valueOf(minuto);
            }

            EscPosHelper.Finanzas j = new EscPosHelper.Finanzas();
            j.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            j.folio = Conf.getFoliot().equals("1") ? foliot : null;
            j.fecha = Conf.getFechat().equals("1") ? diaDelMesCompleto + "/" + mesCompleto + "/" + anho + " " + horaCompleta + ":" + minutoCompleto : null;
            j.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            j.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            // Customer, plate and description are printed only when their flag is on and the field
            // is not empty; the phone is printed only when the chat flag is on.
            j.cliente = Conf.getCliente().equals("1") && !ja1.getString(1).equals("") ? ja1.getString(1) : null;
            j.telefono = Conf.getWhat().equals("1") ? ja1.getString(2) : null;
            j.placa = Conf.getPlacat().equals("1") && !ja1.getString(3).equals("") ? ja1.getString(3) : null;
            j.descripcion = Conf.getPlacat().equals("1") && !ja1.getString(4).equals("") ? ja1.getString(4) : null;
            // With advisers enabled, an empty name prints "No asignado". asesor comes from Conf,
            // and asesorn comes from ja1 offset 6 through nCa.
            j.asesor = Conf.getAsesor().equals("1") ? Conf.getNAsesor().equals("") ? "No asignado" : Conf.getNAsesor() : null;
            j.asesorn = Conf.getAsesor().equals("1") ? nCa.equals("") ? "No asignado" : nCa : null;
            List<EscPosHelper.ItemTicketFinanzas> items2 = new ArrayList<EscPosHelper.ItemTicketFinanzas>();
            // Line items take 21 entries each: offset 5 concept, 7 quantity, 8 unit price, 10
            // discount and 11 final price, each cut and formatted like the totals.
            for (int i = 0; i < ja3.length(); i = (i + 21)) {
                EscPosHelper.ItemTicketFinanzas item = new EscPosHelper.ItemTicketFinanzas();
                item.concepto = ja3.getString(i + 5);
                item.cantidad = formato.format(Double.parseDouble(ja3.getString(i + 7).replaceFirst("\\d{4}$", "")));
                item.precio_unitario = formato.format(Double.parseDouble(ja3.getString(i + 8).replaceFirst("\\d{4}$", "")));
                item.descuentoc = formato.format(Double.parseDouble(ja3.getString(i + 10).replaceFirst("\\d{4}$", "")));
                item.precio_final = formato.format(Double.parseDouble(ja3.getString(i + 11).replaceFirst("\\d{4}$", "")));
                items2.add(item);
            }
            j.items = items2;
            j.subtotal1 = subtotal1;
            j.descuento = Conf.getDescuento().equals("1") ? descuento : null;
            // The second subtotal is printed only when the formatted discount is not "0.00".
            j.subtotal2 = descuento.equals("0.00") ? null : subtotal2;
            // A tax line is printed only when IVA is "0" and the order is in mode "2"; every other
            // combination yields null.
            j.iva = Conf.getIVA().equals("0") ? (Conf.getNotFac().equals("1") ? null : (Conf.getNotFac().equals("2") ? "IVA 16%: $" + iva : null)) : (Conf.getIVA().equals("1") ? null : null);
            j.total = total;

            List<EscPosHelper.ItemTicketFinanzas2> items3 = new ArrayList<EscPosHelper.ItemTicketFinanzas2>();
            try {
                // With no payments loaded, ja4 is null or empty and the ticket gets an empty
                // payment list.
                if (ja4!=null&&ja4.length() > 0 ) {
                    double restante = 0.0;
                    try {
                        restante = Double.valueOf(ja2.getString(12));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    // Replays the payments as llenado does, but without the cent rounding. Each
                    // value then goes through String.valueOf and formato, so 600.0 becomes
                    // "600.0", keeps its digits because it does not end in four, and prints as
                    // "600.00".
                    for (int i = 0; i < ja4.length(); i = (i + 14)) {
                        EscPosHelper.ItemTicketFinanzas2 item2 = new EscPosHelper.ItemTicketFinanzas2();

                        String fechaHora = ja4.getString(i+12);
                        // The stored value must hold a date and a time separated by a space,
                        // because partes[1] needs the second part.
                        String[] partes = fechaHora.split(" ");
                        String fecha = partes[0];
                        String hora2 = partes[1];

                        item2.fecha = fecha;
                        item2.hora = hora2;
                        item2.pago = ja4.getString(i+9);

                        double abono = Double.parseDouble(ja4.getString(i+5));
                        double antes = restante;
                        restante -= abono;
                        double propina = 0.0;
                        if (restante < 0.0) {
                            propina = Math.abs(restante);
                            restante = 0.0;
                        }

                        String totalc1 = String.valueOf(antes);
                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                        String abono1 = String.valueOf(abono);
                        String abono2 = formato.format(Double.parseDouble(abono1.replaceFirst("\\d{4}$", "")));

                        String total = String.valueOf(restante);
                        String total2 = formato.format(Double.parseDouble(total.replaceFirst("\\d{4}$", "")));

                        String totalv = String.valueOf(propina);
                        String totalv2 = formato.format(Double.parseDouble(totalv.replaceFirst("\\d{4}$", "")));

                        item2.total= totalc2;
                        item2.abono= abono2;
                        item2.saldo= total2;
                        // Propina is printed only on rows whose balance ended at zero.
                        item2.propina= restante==0.0 ? totalv2 : null;

                        items3.add(item2);
                    }
                }

                j.items2 = items3;

                // The paid stamp is attached only after llenado has found a zero balance.
                j.lpagado=pagado_total.equals("1") ? lpagado : null;

                // Printing reports through EscPosHelper's callback; both outcomes close the
                // overlay and show a toast.
                helper.imprimir(mac, helper.TFinanzasCorto(j), new EscPosHelper.Callback() {
                    @Override
                    public void onExito() {
                        loadingProcess.cancel();
                        ToastValet.mostrarToastCorrecto(TFListaPagos.this, "Ticket impreso ✓");
                    }

                    @Override
                    public void onError(String msg) {
                        loadingProcess.cancel();
                        ToastValet.mostrarToastIncorrecto(TFListaPagos.this, msg);
                    }
                });

            } catch (JSONException e) {
                loadingProcess.cancel();
                e.printStackTrace();
            }
        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Gathers the same data as imprimirDirecto, but fills the Finanzas3 types and sends the
     * TFinanzas3Corto layout used by the second print button. Any change to the ticket data must
     * be made in both methods.
     */
    private void imprimirDirecto2() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap lpagado= pagado;

        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(
                this
        );
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            Calendar c = Calendar.getInstance();
            int anho = c.get(Calendar.YEAR);
            int mes = c.get(Calendar.MONTH);
            mes++;
            String mesCompleto = "";
            if (mes > 9) {
                mesCompleto = String.valueOf(mes);
            } else {
                mesCompleto = "0" + String.valueOf(mes);
            }

            String diaDelMesCompleto = "";
            int diaDelMes = c.get(Calendar.DAY_OF_MONTH);
            if (diaDelMes > 9) {
                diaDelMesCompleto = String.valueOf(diaDelMes);
            } else {
                diaDelMesCompleto = "0" + String.valueOf(diaDelMes);
            }

            String horaCompleta = "";
            int hora = c.get(Calendar.HOUR_OF_DAY);
            if (hora > 9) {
                horaCompleta = String.valueOf(hora);
            } else {
                horaCompleta = "0" + String.valueOf(hora);
            }
            String minutoCompleto = "";
            int minuto = c.get(Calendar.MINUTE);
            if (minuto > 9) {
                minutoCompleto = String.valueOf(minuto);
            } else {
                minutoCompleto = "0" + String.valueOf(minuto);
            }

            EscPosHelper.Finanzas3 k = new EscPosHelper.Finanzas3();
            k.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            k.folio = Conf.getFoliot().equals("1") ? foliot : null;
            k.fecha = Conf.getFechat().equals("1") ? diaDelMesCompleto + "/" + mesCompleto + "/" + anho + " " + horaCompleta + ":" + minutoCompleto : null;
            k.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            k.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            k.cliente = Conf.getCliente().equals("1") && !ja1.getString(1).equals("") ? ja1.getString(1) : null;
            k.telefono = Conf.getWhat().equals("1") ? ja1.getString(2) : null;
            k.placa = Conf.getPlacat().equals("1") && !ja1.getString(3).equals("") ? ja1.getString(3) : null;
            k.descripcion = Conf.getPlacat().equals("1") && !ja1.getString(4).equals("") ? ja1.getString(4) : null;
            k.asesor = Conf.getAsesor().equals("1") ? Conf.getNAsesor().equals("") ? "No asignado" : Conf.getNAsesor() : null;
            k.asesorn = Conf.getAsesor().equals("1") ? nCa.equals("") ? "No asignado" : nCa : null;
            List<EscPosHelper.ItemTicketFinanzas3> items2 = new ArrayList<EscPosHelper.ItemTicketFinanzas3>();
            for (int i = 0; i < ja3.length(); i = (i + 21)) {
                EscPosHelper.ItemTicketFinanzas3 item = new EscPosHelper.ItemTicketFinanzas3();
                item.concepto = ja3.getString(i + 5);
                item.cantidad = formato.format(Double.parseDouble(ja3.getString(i + 7).replaceFirst("\\d{4}$", "")));
                item.precio_unitario = formato.format(Double.parseDouble(ja3.getString(i + 8).replaceFirst("\\d{4}$", "")));
                item.descuentoc = formato.format(Double.parseDouble(ja3.getString(i + 10).replaceFirst("\\d{4}$", "")));
                item.precio_final = formato.format(Double.parseDouble(ja3.getString(i + 11).replaceFirst("\\d{4}$", "")));
                items2.add(item);
            }
            k.items = items2;
            k.subtotal1 = subtotal1;
            k.descuento = Conf.getDescuento().equals("1") ? descuento : null;
            k.subtotal2 = descuento.equals("0.00") ? null : subtotal2;
            k.iva = Conf.getIVA().equals("0") ? (Conf.getNotFac().equals("1") ? null : (Conf.getNotFac().equals("2") ? "IVA 16%: $" + iva : null)) : (Conf.getIVA().equals("1") ? null : null);
            k.total = total;

            List<EscPosHelper.ItemTicketFinanzas4> items3 = new ArrayList<EscPosHelper.ItemTicketFinanzas4>();
            try {
                if (ja4!=null&&ja4.length() > 0 ) {
                    double restante = 0.0;
                    try {
                        restante = Double.valueOf(ja2.getString(12));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }

                    // Same unrounded payment replay as in imprimirDirecto, producing the balance
                    // and propina for each printed row.
                    for (int i = 0; i < ja4.length(); i = (i + 14)) {
                        EscPosHelper.ItemTicketFinanzas4 item2 = new EscPosHelper.ItemTicketFinanzas4();

                        String fechaHora = ja4.getString(i+12);
                        String[] partes = fechaHora.split(" ");
                        String fecha = partes[0];
                        String hora2 = partes[1];

                        item2.fecha = fecha;
                        item2.hora = hora2;
                        item2.pago = ja4.getString(i+9);

                        double abono = Double.parseDouble(ja4.getString(i+5));
                        double antes = restante;
                        restante -= abono;
                        double propina = 0.0;
                        if (restante < 0.0) {
                            propina = Math.abs(restante);
                            restante = 0.0;
                        }

                        String totalc1 = String.valueOf(antes);
                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                        String abono1 = String.valueOf(abono);
                        String abono2 = formato.format(Double.parseDouble(abono1.replaceFirst("\\d{4}$", "")));

                        String total = String.valueOf(restante);
                        String total2 = formato.format(Double.parseDouble(total.replaceFirst("\\d{4}$", "")));

                        String totalv = String.valueOf(propina);
                        String totalv2 = formato.format(Double.parseDouble(totalv.replaceFirst("\\d{4}$", "")));

                        item2.total= totalc2;
                        item2.abono= abono2;
                        item2.saldo= total2;
                        item2.propina= restante==0.0 ? totalv2 : null;

                        items3.add(item2);
                    }
                }

                k.items2 = items3;

                k.lpagado=pagado_total.equals("1") ? lpagado : null;

                helper.imprimir(mac, helper.TFinanzas3Corto(k), new EscPosHelper.Callback() {
                    @Override
                    public void onExito() {
                        loadingProcess.cancel();
                        ToastValet.mostrarToastCorrecto(TFListaPagos.this, "Ticket impreso ✓");
                    }

                    @Override
                    public void onError(String msg) {
                        loadingProcess.cancel();
                        ToastValet.mostrarToastIncorrecto(TFListaPagos.this, msg);
                    }
                });

            } catch (JSONException e) {
                loadingProcess.cancel();
                e.printStackTrace();
            }
        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Posts only the car id. On any server reply it opens TFListaPagos2 and closes this screen,
     * and the reply "error" changes only the toast text. A network error just closes the overlay
     * and stays on this screen.
     */
    public void marcar_pagado(){
        String URL = "https://servidor.example/app/t_79.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String hora = response.replace("][", ",");
                if (hora.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TFListaPagos.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos2.class);
                    startActivity(i);
                    finish();
                } else{
                    ToastValet.mostrarToastCorrecto(TFListaPagos.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos2.class);
                    startActivity(i);
                    finish();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                loadingProcess.cancel();
                Log.e("Error ", "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Switches the billing mode when IVA is "0". The tax figures are computed inside getParams,
     * which Volley calls when it sends the request, and they depend on the mode currently in ja2
     * offset 13, not on dato_r; dato_r is passed to the server as dato. Either reply restarts this
     * activity, so the chain reloads the new totals.
     */
    public void factura2(int dato_r){
        String URL = "https://servidor.example/app/t_76.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String hora = response.replace("][", ",");
                if (hora.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TFListaPagos.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos.class);
                    startActivity(i);
                    finish();
                } else{
                    ToastValet.mostrarToastCorrecto(TFListaPagos.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos.class);
                    startActivity(i);
                    finish();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                loadingProcess.cancel();
                Log.e("Error ", "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                try {
                    // Current mode "2": no tax is sent, and the total becomes the post-discount
                    // subtotal at offset 9.
                    if(ja2.getString(13).equals("2")){
                        String totalc1 = ja2.getString(9);
                        totalc1 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                        iva="0.00";
                        iva_total="0.00";
                        total = totalc1;

                    } else if(ja2.getString(13).equals("1")){
                        String subc3 = ja2.getString(9);
                        subc3 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));
                        double ivas =Float.parseFloat(ja2.getString(9));
                        double ivass = (((ivas)*16)/100);

                        String ivasc1 = String.valueOf(ivass);
                        ivasc1 = formato.format(Double.parseDouble(ivasc1.replaceFirst("\\d{4}$","")));

                        String num = ivasc1;
                        // Grouping commas are removed so the formatted strings parse back into
                        // doubles.
                        num = num.replace(",","").trim();
                        double d = Double.parseDouble(num);

                        String num2 = subc3;
                        num2 = num2.replace(",","").trim();
                        double d2 = Double.parseDouble(num2);

                        double totals=d+d2;
                        String totalc1 = String.valueOf(totals);
                        totalc1 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                        iva="16.000000";
                        iva_total=String.valueOf(d);
                        total = totalc1;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_pedido", Conf.getPedido());
                params.put("iva", iva);
                params.put("iva_total", iva_total);
                // total is sent as the formatted string, grouping comma included.
                params.put("total", total);
                params.put("dato", String.valueOf(dato_r));
                Log.e("Debug1","params: "+params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Billing-mode switch for IVA "1": sends only the order id and the chosen mode and leaves
     * every amount to the server. Both replies restart this activity.
     */
    public void factura3(int dato_r){
        String URL = "https://servidor.example/app/t_74.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String hora = response.replace("][", ",");
                if (hora.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TFListaPagos.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos.class);
                    startActivity(i);
                    finish();
                } else{
                    ToastValet.mostrarToastCorrecto(TFListaPagos.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos.class);
                    startActivity(i);
                    finish();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                loadingProcess.cancel();
                Log.e("Error ", "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_pedido", Conf.getPedido());
                params.put("dato", String.valueOf(dato_r));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * First half of adding a payment. The amount must be non-empty and not exactly "0", and a
     * payment method must be chosen. It then shows a confirmation dialog whose positive button
     * calls Registrar2; every rejection re-enables the button and closes the overlay.
     */
    public void Registrar(){
        // Only the literal text "0" is rejected here; "0.00" or "00" pass this check.
        if (!(editTextAbono.getText().toString().equals("")||editTextAbono.getText().toString().equals("0"))) {
            if (idForP == -1) {
                ToastValet.mostrarToastIncorrecto(this, "Selecciona una forma de pago");
                habilitarBotones();
            } else {
                try {
                    // Formats the amount for the dialog only, so "250.5" shows as "250.50", and a
                    // non-numeric entry stops here. Registrar2 sends the trimmed field text, not
                    // this value.
                    aabono = String.format("%.2f", Double.parseDouble(editTextAbono.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    ToastValet.mostrarToastIncorrecto(this, "Abono no válido");
                    habilitarBotones();
                    return;
                }
                atipo = String.valueOf(nTipo);
                ades="";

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
                }, "", "Datos de registro : ", "Abono:", "$ " + aabono, "Tipo:", atipo, "", "");


            }
        } else {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de abono vacio");
        }
    }

    /**
     * Posts the payment with the order, car, payment method and optional photo name. The reply
     * "error" opens a dialog that either reloads the screen or re-enables the button. Any other
     * reply starts the photo upload if one exists, and Terminar then reloads without waiting for
     * the upload result.
     */
    public void Registrar2(){
        String URL = "https://servidor.example/app/t_72.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Debug1","response: "+response);
                if (response.equals("error")) {
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(
                            TFListaPagos.this,
                            new DialogCallback() {
                                @Override
                                public void onPositiveClick(){
                                    Intent i = new Intent(getApplicationContext(), TFListaPagos.class);
                                    startActivity(i);
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                    btnRegistrar.setEnabled(true);
                                    OpcionesBotones.imageBotonPresionado(btnRegistrar,1);
                                }
                            },
                            Global.getTituloAlerta(), "Registro No Exitoso",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            true
                    );
                } else{
                    if(!nombreImagen1.equals("")) {
                        img1();
                    }
                    Terminar();
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                Log.e("TAG", "Error: " + error.toString());
                loadingProcess.cancel();
                habilitarBotones();
                // A network failure re-enables the button so the same payment can be sent again.
                alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // archivo1 carries the photo name only when a photo is attached; the file itself
                // goes to storage separately through img1.
                if(nombreImagen1.equals("")) {
                    multi1 = "";
                } else {
                    multi1 = nombreImagen1;
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_auto", Conf.getUsuPlacas().trim());
                params.put("id_pedido", Conf.getPedido());
                params.put("abono", editTextAbono.getText().toString().trim());
                params.put("resto", "0");
                params.put("descripcion", "");
                params.put("archivo1", multi1);
                params.put("clave_unidad", "0");
                params.put("clave_prodserv","0");
                // idForP is not -1 here because Registrar checked it before showing the dialog.
                params.put("clave_fp", String.valueOf(idForP));

                Log.e("Debug1","params: "+params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Undoes the disabling done on tap: closes the overlay, re-enables the button and restores its
     * image with state 1, the counterpart of the state 0 set when it was pressed.
     */
    private void habilitarBotones() {
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    /**
     * Rejects any inserted text that contains a space character. Returning "" drops the whole
     * insertion and returning null accepts it unchanged, so pasting "12 3" inserts nothing.
     */
    InputFilter filter = new InputFilter() {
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
     * Restarting this activity instead of updating views reruns the whole load chain, so the new
     * payment and balance come straight from the server.
     */
    public void Terminar(){
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(TFListaPagos.this, "Registro Exitoso");
        Intent i = new Intent(getApplicationContext(), TFListaPagos.class);
        startActivity(i);
        finish();
    }

    /**
     * Handles two request codes: 1 for the camera and TXT_ABONO for speech. Any result other than
     * RESULT_OK, such as a cancelled capture, is ignored and leaves the photo fields as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Only at this point is the pending capture accepted as the current photo.
                uri_img1 = uri1;
                rutaImagen1 = ruta1;
                nombreImagen1 = nombre1;

                Bitmap originalBitmap = BitmapFactory.decodeFile(rutaImagen1);
                // A null bitmap means no readable image exists at the path, so nothing is shown or
                // saved.
                if (originalBitmap == null) {
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap bitmapConSello;
                if (opencvCargado) {
                    bitmapConSello = DetectarPlaca.fechaHoraFoto(originalBitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    bitmapConSello = originalBitmap;
                }

                // Overwrites the captured file so the preview and the uploaded file hold the same
                // image.
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    bitmapConSello.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                abonos6.setVisibility(View.VISIBLE);
                cam1.setImageBitmap(bitmapConSello);

                // A long press on the preview reopens the take/delete dialog with the same codes
                // the photo button uses.
                gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 1;
                        num2 = 5;
                        mostrarDialogoOpciones();
                    }
                });

                cam1.setOnTouchListener((v, event) -> gestureDetector1.onTouchEvent(event));
            }
            if (requestCode == TXT_ABONO && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Only the first recognition result is used.
                String resultText = result.get(0).toLowerCase();

                // Spoken Spanish number words are mapped to digits, then everything except digits,
                // dots and commas is dropped and leading zeros are trimmed. For example, "cinco
                // punto cero" becomes "5.0", and "007" becomes "7", while a lone "0" stays.
                resultText = resultText.replace("cero", "0")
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

                resultText = resultText.replaceAll("[^0-9.,]", "").trim();
                resultText = resultText.replaceFirst("^0+(?!$)", "");
                editTextAbono.setText(resultText);
            }
        }
    }
    /**
     * Offers take, delete or cancel, with the clicked index mapping directly onto the three items.
     * Choosing take goes through the permission check first.
     */
    private void mostrarDialogoOpciones() {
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

    /**
     * Deletes the current photo file and clears its name, so Registrar2 sends an empty archivo1
     * and skips the upload. The preview panel abonos6 is hidden in every case.
     */
    private void Eliminar(){
        if(num1==1){
            File ima1 = new File(rutaImagen1);
            ima1.delete();
            nombreImagen1 = "";
        }
        abonos6.setVisibility(View.GONE);
    }



    /**
     * Opens the camera only when camera, write-storage and read-storage are all granted; otherwise
     * it asks for all three under request code 300 instead of taking the photo.
     */
    private void pedirPermisoCamara() {
        if (
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {

            tomarFoto();
        } else {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    300
            );
        }
    }

    /**
     * Names the capture "img" plus a 14-digit yyyyMMddHHmmss timestamp, places it in the app's
     * Pictures folder and gives the camera a FileProvider URI to write to. The authority is the
     * package name plus ".provider", which must match a provider declared for the app. The result
     * returns under num1.
     */
    public void tomarFoto() {

        Calendar calendar = Calendar.getInstance();
        String date = String.format(
                "%04d%02d%02d%02d%02d%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        );


        nombre1 = "img" + date + ".png";

        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), nombre1);
        ruta1 = foto.getAbsolutePath();
        uri1 = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, num1);
    }

    /**
     * Uploads the current photo to storage under the Nip folder's abonos path, using the same file
     * name sent as archivo1. The local copy is deleted only after a successful upload; a failure
     * keeps the file and shows a toast.
     */
    public void img1(){
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/abonos/" + nombreImagen1);
        // This local File shadows the field of the same name, so the success callback reads the
        // path through TFListaPagos.this instead.
        File rutaImagen1 = new File(this.rutaImagen1);

        Uri uri = Uri.fromFile(rutaImagen1);

        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(TFListaPagos.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Borrar Imagen 1
                File borrarImagen1 = new File(TFListaPagos.this.rutaImagen1);
                if (borrarImagen1.exists())
                {
                    if (borrarImagen1.delete())
                    {
                        Log.e("AppLog","Archivo Delete1: Archivo eliminado correctamente");
                    }
                    else
                    {
                        Log.e("AppLog","Archivo Delete1: No se pudo eliminar el archivo");
                    }
                }
                else
                {
                    Log.e("AppLog","Archivo Delete1: El archivo no existe");
                }
            }
        });
    }

    /**
     * Shows a dialog with the given text; both of its callbacks are empty.
     */
    public void alertaErrorAlRegistrar(String texto) {
        AlertaGeneral.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }
        }, "", texto, true, false);
    }

    /**
     * Deletes the file at rutaImagen1 so a photo that was not sent is not left in storage, then
     * opens TrabajadorFinanzas and closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed(); // Call the superclass implementation
        File ima1 = new File(rutaImagen1);
        ima1.delete();
        super.onBackPressed(); // Call the superclass implementation
        Intent intent = new Intent(getApplicationContext(), TrabajadorFinanzas.class);
        startActivity(intent);
        finish();
    }
}
