/*
 * Shows one finished valet order and lets staff register payment, notify the customer, record the
 * handover, add post-sale reminders and print tickets. onCreate binds the views and listeners,
 * then starts two independent Volley requests: valet4 and asesor. valet4's response fills
 * orderData and starts conceptos and lista, and lista's response starts lista2, so orderData,
 * vehicleData and totalsData are filled in that order. Every request reads its ids from the shared
 * Configuracion object, which onCreate seeds from intent extras. The ticket methods print over
 * EscPosHelper using the JSON arrays loaded earlier, while pdfTicket writes an iText file that
 * printPDF then hands to the system print service.
 */
package mx.rendadex.techelkm.Terminados;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.GenerarImagenQR;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Conceptos.ListaConceptos;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Controller.qr_lista;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Entregar.Entregar;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.Proceso.ListaProceso;
import mx.rendadex.techelkm.Proceso.ProcesoComen;
import mx.rendadex.techelkm.Proceso.ProcesoListaConceptoClassGrid;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Ubicacion.adaptador_Ubicacion;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity for a single finished vehicle, built on the app's Menu base activity. Each network
 * method builds its own Volley queue, posts form parameters and handles the reply on the main
 * thread, so UI updates inside the listeners need no extra thread switching.
 */
public class Terminado extends Menu {

    /**
     * Shared settings and id store: onCreate writes the car and valet ids into it, and every
     * getParams, ticket builder and navigation target reads them back from here.
     */
    private Configuracion Conf;
    /**
     * Grid of the order's concepts (work items), filled by llenado from conceptList; conceptos
     * hides it when the server answers "error".
     */
    private GridView gridList;
    /**
     * Grid of post-sale reminders, filled by llenado2 from postSaleList and shown only when the
     * reminders feature is on and postventa2 gets a non-error reply.
     */
    private GridView gridList2;
    /**
     * Money and quantity formatter built in onCreate with '.' for decimals and ',' for grouping,
     * so 1234.5 prints as "1,234.50" whatever the device locale.
     */
    DecimalFormat formato;
    DecimalFormatSymbols simbolos;
    /**
     * Flat JSON arrays from the server: orderData comes from valet4, vehicleData from lista,
     * totalsData from lista2, advisorData from asesor, conceptList from conceptos and postSaleList
     * from postventa2. Records are read by fixed offsets, and each array stays null until its
     * response has been parsed.
     */
    JSONArray vehicleData, postSaleList, conceptList, advisorData, orderData, totalsData;

    LinearLayout linLayViewfoto1, telefono1, espacioTelefono, Cliente1, registrar3, registrar3espacio;
    com.rey.material.widget.LinearLayout postventa1,postventa2, postventa3, postventa4, postventa5, postventa6, postventa7, postventa8, postventa9, postventa10;
    ImageView imageViewFoto1;
    TextView textViewTituloMapa, textViewPlacas, textViewDescripcion, textViewfoto1,cliente, espacio1, espacio11, espacio3;
    TextView Folio, descripcion, fecha, telefono,Pago;

    EditText comentarios,detallepostventa,fechapostventa;

    LoadingProcess loadingProcess;
    /**
     * Delivery state set by lista: 1 when the two progress fields of the vehicle match, 2 when
     * they differ. It stays 0 until that response arrives, and in that case the notify button does
     * nothing.
     */
    int boton_entrega;
    ImageButton btnWhatsNoti,btnContinuar, btnNotificarEspera;
    Button btnEfectivo;
    ImageButton Diag,btnPdf,btnPdf2,btnPdf8,btnRegistrar,btnRegistrar2;
    ImageButton Qr;
    CheckBox check_pago;
    FirebaseStorage storage;
    StorageReference storageReference;
    private GoogleMap mMap;

    /**
     * Filled from the intent extras in onCreate. Any missing extra resets all three to empty
     * strings, and the ids stored earlier in Conf are left unchanged.
     */
    private String tipoNotificacion = "", idValet = "", idUsuario = "";
    /**
     * userInteraction is false while lista sets the payment checkbox from server data, so that
     * setChecked does not fire checkPago. Only a change made by the user reaches the server.
     */
    boolean userInteraction = false, mostrarProgressDialog = true;

    private String rutaBaseLocal = "";

    /**
     * Logo decoded once from the app's external files directory, and the QR bitmap generated in
     * valet4 from the customer link. Ticket4 prints the QR bitmap, so it is null until valet4
     * responds.
     */
    private Bitmap imgBitmapLogoComercio = null, imgBitmapCodigoQR = null;

    /**
     * File name under getAppPath() that pdfTicket writes and printPDF reads back, so the PDF has
     * to be written before it is printed.
     */
    private static final String FILE_PRINT = "ticekt5.pdf";
    private String nCa = "";
    /**
     * foliot is the printed folio built in valet4, fecha_estimada is the estimated date from
     * orderData, and fecha_entregas is the reminder date chosen in the picker in dd/MM/yyyy form.
     */
    String  qr, link,  porcen, foliot, fecha_estimada,fecha_entregas, dato;
    int tipo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminado);

        Conf = new Configuracion(Terminado.this);

        gridList = (GridView) findViewById(R.id.gridList);
        check_pago = (CheckBox) findViewById(R.id.check_pago);

        btnPdf = (ImageButton)findViewById(R.id.btnPdf);
        btnPdf2 = (ImageButton)findViewById(R.id.btnPdf2);
        btnPdf8 = (ImageButton)findViewById(R.id.btnPdf8);
        btnRegistrar = (ImageButton)findViewById(R.id.btnRegistrar);

        Folio = (TextView)findViewById(R.id.setFolio);
        registrar3 = (LinearLayout)findViewById(R.id.registrar3);
        registrar3espacio = (LinearLayout)findViewById(R.id.registrar3espacio);
        espacio1 = (TextView)findViewById(R.id.espacio1);
        espacio11 = (TextView)findViewById(R.id.espacio11);
        espacio3 = (TextView)findViewById(R.id.espacio3);

        // Both registration rows start hidden, and nothing in this class makes them visible again.
        registrar3.setVisibility(View.GONE);
        registrar3espacio.setVisibility(View.GONE);

        postventa1 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa1);
        postventa2 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa2);
        postventa3 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa3);
        postventa4 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa4);
        postventa5 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa5);
        postventa6 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa6);
        postventa7 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa7);
        postventa8 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa8);
        postventa9 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa9);
        postventa10 = (com.rey.material.widget.LinearLayout) findViewById(R.id.postventa10);

        gridList2 = (GridView) findViewById(R.id.gridList2);
        btnRegistrar2 = (ImageButton)findViewById(R.id.btnRegistrar2);
        detallepostventa = (EditText) findViewById(R.id.detallepostventa);
        fechapostventa = (EditText) findViewById(R.id.fechapostventa);

        // The reminder date field opens a date picker instead of taking typed text. It starts on
        // the last chosen date when there is one, and on today otherwise.
        fechapostventa.setOnClickListener(v -> {
            Calendar calendario = Calendar.getInstance();

            // The picker is preset only for a real value. A null, blank or literal "null" string
            // leaves the calendar on the current day.
            if (fecha_entregas != null && !fecha_entregas.trim().isEmpty() && !fecha_entregas.equals("null")) {
                try {
                    SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                    Date fecha = formato.parse(fecha_entregas.trim());

                    if (fecha != null) {
                        calendario.setTime(fecha);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            int año = calendario.get(Calendar.YEAR);
            int mes = calendario.get(Calendar.MONTH);
            int dia = calendario.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePicker = new DatePickerDialog(
                    this,
                    (view, year, month, dayOfMonth) -> {
                        // The picker gives a zero-based month, so one is added. Day and month are
                        // zero-padded to two digits and the year to four: day 5 of month index 2
                        // becomes "05/03/" followed by the year. This keeps the format that the
                        // parse above reads back.
                        String fechaSeleccionada = String.format(
                                Locale.getDefault(),
                                "%02d/%02d/%04d",
                                dayOfMonth,
                                month + 1,
                                year
                        );

                        fecha_entregas = fechaSeleccionada;
                        fechapostventa.setText(fechaSeleccionada);
                    },
                    año,
                    mes,
                    dia
            );

            // Only today or later can be picked, because the minimum date is the current time.
            datePicker.getDatePicker().setMinDate(System.currentTimeMillis());
            datePicker.show();
        });



        // Extras are present when the screen opens from a notification. Other launches, such as
        // the self-restart in notificar_espera and postventa, carry none.
        Intent intent = getIntent();
        tipoNotificacion = intent.getStringExtra("tipoNoti");
        idValet = intent.getStringExtra("idValet");
        idUsuario = intent.getStringExtra("idUsuario");

        Qr = (ImageButton) findViewById(R.id.btnQR);
        Cliente1 = (LinearLayout)findViewById(R.id.setCliente1);
        cliente = (TextView)findViewById(R.id.setCliente);
        fecha = (TextView)findViewById(R.id.setFecha);
        descripcion = (TextView)findViewById(R.id.setDescripcion);
        telefono1 = (LinearLayout)findViewById(R.id.setTel1);
        espacioTelefono = (LinearLayout)findViewById(R.id.espacioTelefono);
        telefono = (TextView)findViewById(R.id.setTelefono);
        comentarios = (EditText)findViewById(R.id.comentariost);

        // Only when all three extras are present do they overwrite the car and valet ids in Conf,
        // so every request below targets the notified car.
        if (tipoNotificacion != null && idValet != null && idUsuario != null) {
            Log.e("FuncionaDatos","Datos en el intent idUsuario: " + idUsuario + " idValet: " + idValet);
            Conf.setUsuPlacas(idUsuario);
            Conf.setUsuValet(idValet);
        } else {
            Log.e("INTENT", "No se enviaron los datos" );
            tipoNotificacion = "";
            idValet = "";
            idUsuario = "";
        }

            // Opens the QR list screen, which reads its own data from the shared configuration.
            // This screen stays on the back stack.
            Qr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Conf.getUsuPlacas();
                    Intent i = new Intent(getApplicationContext(), qr_lista.class);
                    startActivity(i);

                }
            });


        textViewPlacas = (TextView) findViewById(R.id.textViewPlacas);
        textViewDescripcion = (TextView) findViewById(R.id.textViewDescripcion);
        textViewfoto1 = (TextView) findViewById(R.id.textViewfoto1);
        // The photo caption starts with the first global image text. descargarImagen later hides
        // it on success or replaces it with the second text on failure.
        textViewfoto1.setText(Global.getTexto1Imagenes());
        linLayViewfoto1 = (LinearLayout) findViewById(R.id.linLayViewfoto1);
        imageViewFoto1 = (ImageView) findViewById(R.id.imageViewFoto1);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        loadingProcess = new LoadingProcess(this);
        Diag = (ImageButton) findViewById(R.id.btnDiag);
        btnWhatsNoti = (ImageButton) findViewById(R.id.btnWhatsNoti);

        // Sets the menu mode to "2" and goes to the concept list, finishing this screen so that
        // back does not return to stale data.
        Diag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Conf.setMenu("2");
                Intent i = new Intent(getApplicationContext(),ListaConceptos.class);
                startActivity(i);
                finish();
            }
        });

        btnContinuar = (ImageButton) findViewById(R.id.btnContinuar);
        // btnContinuar and btnRegistrar both go through alerta, which checks the cash-register
        // setting and payment state before registering the delivery.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta();
            }
        });

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerta();
            }
        });

        // Sends the reminder description and date from the two post-sale fields. postventa does
        // not check them for emptiness.
        btnRegistrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postventa();
            }
        });

        btnWhatsNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarwhats();
            }
        });

        btnNotificarEspera = (ImageButton) findViewById(R.id.btnNotificarEspera);
        btnNotificarEspera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Case 1 disables the button and shows the loader until notificar_espera answers.
                // Its network-error path re-enables the button, while a server "error" reply
                // leaves it disabled behind the dialog.
                if(boton_entrega == 1){
                    btnNotificarEspera.setEnabled(false);
                    OpcionesBotones.imageBotonPresionado(btnNotificarEspera,0);
                    loadingProcess.show();
                    notificar_espera();
                }else if(boton_entrega == 2){
                    AlertaGeneral.showCustomDialog(Terminado.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, "", "Las tareas aún no están completas.", false,true);
                }
        }
        });

        Pago = (TextView) findViewById(R.id.Pago);

        btnEfectivo = (Button) findViewById(R.id.btnEfectivo);
        btnEfectivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cash button is disabled while the request runs. It is turned back on when
                // the request fails or the user dismisses the "Pago No Exitoso" dialog with the
                // negative option.
                btnEfectivo.setEnabled(false);
                OpcionesBotones.botonPresionado(btnEfectivo,0);
                loadingProcess.show();
                pagarEfec();
            }
        });

        // Reaches the server only for user-made changes. Checking sends estado "1" and unchecking
        // sends "0" through checkPago, which on success leaves for the process list.
        check_pago.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(userInteraction ){
                    if(isChecked){
                        checkPago(true);
                    }else{
                        checkPago(false);
                    }
                }
            }
        });


        // Reads the merchant logo saved in the app's external files directory.
        // BitmapFactory.decodeFile returns null when the file is missing or unreadable, and the
        // ticket code then passes that null logo along.
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        // The symbols are fixed here so that every amount on the tickets uses a dot for decimals
        // and a comma for grouping.
        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);

        // Printed-ticket buttons appear only when ticket printing is enabled ("1") and the
        // merchant has the matching ticket type, 3 for btnPdf and 6 for btnPdf8. btnPdf2 keeps the
        // visibility set in its layout.
        if("1".equals(Conf.getTicketb())){
            if (Conf.tieneTicket(3)) {
                btnPdf.setVisibility(View.VISIBLE);
                espacio1.setVisibility(View.VISIBLE);
            }
            if (Conf.tieneTicket(6)) {
                btnPdf8.setVisibility(View.VISIBLE);
                espacio3.setVisibility(View.VISIBLE);
            }
        }

        // Starts the two independent loads: valet4 begins the chain valet4, then conceptos and
        // lista, then lista2, while asesor runs alongside and fills advisorData.
        valet4(); asesor();

        // With reminders enabled ("1"), the existing reminders are requested first and then all
        // ten post-sale sections are shown. postventa2 later toggles postventa9 again depending on
        // its reply.
        if("1".equals(Conf.getRecordatorios())){
            postventa2();
            postventa1.setVisibility(View.VISIBLE);
            postventa2.setVisibility(View.VISIBLE);
            postventa3.setVisibility(View.VISIBLE);
            postventa4.setVisibility(View.VISIBLE);
            postventa5.setVisibility(View.VISIBLE);
            postventa6.setVisibility(View.VISIBLE);
            postventa7.setVisibility(View.VISIBLE);
            postventa8.setVisibility(View.VISIBLE);
            postventa9.setVisibility(View.VISIBLE);
            postventa10.setVisibility(View.VISIBLE);

        }

        // The ticket buttons get click listeners whether storage permission is granted or not. If
        // permission is denied, the toast is shown as well.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        btnPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                Ticket4();
                            }
                        });

                        btnPdf2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                Ticket3();
                            }
                        });

                        btnPdf8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;

                                Ticket8();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        ToastValet.mostrarToastIncorrecto(Terminado.this, response.getPermissionName() + "need enable");
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continues the request so the system permission dialog is shown instead
                        // of stopping at the rationale step.
                        token.continuePermissionRequest();

                    }
                }).check();
    }

    /**
     * Loads the order header. It sets the folio, phone, dates, customer link and QR, fills the
     * visible header fields and only then calls conceptos and lista. These calls must run after
     * orderData exists, because lista and the tickets read foliot and orderData.
     */
    public void valet4(){
        String URL = "https://valet.example/app/t_88.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server can return several arrays back to back. Replacing " ][ " with a comma
                // turns "[a ][ b]" into one flat array "[a, b]" that JSONArray can parse.
                response = response.replace(" ][ ",",");
                if(response.length() > 0){
                    try {
                        orderData = new JSONArray(response);

                        Log.e("Datos1","ja4: " + orderData );

                        // The folio is field 5 joined with field 6 by a hyphen, so "A" and "12"
                        // give "A-12". When field 5 is empty, the car id stored in Conf is used
                        // instead.
                        foliot = (!(orderData.getString(5).isEmpty()))?orderData.getString(5)+"-"+orderData.getString(6):
                                Conf.getUsuPlacas();
                        // Stores the customer phone (field 2), which enviarwhats and the tickets
                        // read from Conf later.
                        Conf.setNumber(orderData.getString(2));
                        fecha.setText(orderData.getString(1));

                        // The customer detail link is built from field 3 and kept in Conf for
                        // WhatsApp messages. A 300×300 QR bitmap of the same link is generated
                        // locally for Ticket4.
                        Conf.setLink("https://valet.example/plataforma/cliente/detalle.php?to=" + orderData.getString(3));
                        qr = "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=" + Conf.getLink() + "&.png";
                        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(Terminado.this, Conf.getLink(), 300, 300);
                        // The phone row shows only when the WhatsApp setting is "1". Any other
                        // value hides the row and its spacer.
                        if (Conf.getWhat().equals("1")) {
                            telefono1.setVisibility(View.VISIBLE);
                            espacioTelefono.setVisibility(View.VISIBLE);
                            telefono.setText(Conf.getNumber());
                        } else {
                            telefono1.setVisibility(View.GONE);
                            espacioTelefono.setVisibility(View.GONE);
                        }

                        descripcion.setText(orderData.getString(4));

                        // The customer name (field 0) is shown only when the customer setting is
                        // "1". Otherwise the whole customer row is hidden.
                        if (Conf.getCliente().equals("1")) {
                                try {
                                    cliente.setText(orderData.getString(0));
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            } else {
                                Cliente1.setVisibility(View.GONE);
                            }
                        // Field 8 is kept for the tickets. They leave it out when it equals the
                        // zero placeholder "00/00/0000 00:00".
                        fecha_estimada = orderData.getString(8);


                        // Started from here so that both requests run only after orderData and
                        // foliot are set. lista needs foliot for the folio view.
                        conceptos();
                        lista();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only a log line is written. Concepts, vehicle data and totals
                // are then never requested, so ticket printing keeps reporting that data is not
                // loaded.
                Log.e("Error ","Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id",Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the checkbox state for the car. A literal "error" reply shows a dialog whose positive
     * button leaves for the process list. Any other reply counts as success and also leaves for
     * that list.
     */
    public void checkPago(boolean pago){
        String URL = "https://valet.example/app/auto31.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loader is dismissed first so that neither the error dialog nor the
                // navigation opens behind it.
                loadingProcess.cancel();

                if(response.equals("error")){
                    // Called with 1 when a request ends and with 0 when alerta starts one, so the
                    // continue button's look is restored whenever the server reports failure.
                    OpcionesBotones.imageBotonPresionado(btnContinuar,1);
                    AlertaValet.showCustomDialog(Terminado.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), ListaProceso.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }, Global.getTituloAlerta(), "Estado No Cambiado", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);

                }else{
                    ToastValet.mostrarToastCorrecto(Terminado.this, "Estado Cambiado");
                    Intent i = new Intent(getApplicationContext(), ListaProceso.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(btnContinuar,1);
                alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id",Conf.getUsuPlacas());
                // "1" checked (cash payment registered), "0" unchecked (payment removed).
                params.put("estado", pago ? "1" : "0");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Opens a WhatsApp chat with a fixed "car ready" message that contains the customer link and
     * the merchant name. With no stored phone, only an informational dialog is shown.
     */
    public void enviarwhats(){
        if(Conf.getNumber().equals("")){
            AlertaGeneral.showCustomDialog(Terminado.this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                }
            }, "", "No existe un número de teléfono registrado.", false,true);
        }else{
        link = "Estimado usuario su auto esta listo para su entrega.\n" +
                "\n" +
                "Puede revisar la informacion correspondiente a su vehiculo, ingresando al siguiente enlace:\n" +
                "\n" +
                Conf.getLink()+"\n" +
                "\n" +
                "En caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n" +
                "\n" +
                " Gracias. \n" + Conf.getComercioNombre();

        String msj = link;
        // The stored number is local, so the +52 country calling code is prepended to form the
        // international number that the WhatsApp link expects.
        String numeroTel = "+52" + Conf.getNumber();
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        String url = "whatsapp://send?phone=" + numeroTel + "&text=" + Uri.encode(msj);
        sendIntent.setData(Uri.parse(url));
        startActivity(sendIntent);
        }
    }

    /**
     * Loads the vehicle record. It fills plates, description and photo, sets the payment controls
     * from field 27 and picks which action buttons show from fields 19, 29 and 30, then requests
     * the totals via lista2.
     */
    public void lista(){
        String URL = "https://valet.example/app/t_24.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Joins back-to-back arrays into one flat array, so "[a,b][c]" parses as "[a,b,c]"
                // and later offsets count straight on across the parts.
                String replace = response.replace("][",",");
                if(replace.length() > 0){
                    try {
                        vehicleData = new JSONArray(replace);
                        textViewDescripcion.setText(vehicleData.getString(5));
                        // foliot is already set here because lista is only called from valet4
                        // after it builds the folio.
                        Folio.setText(foliot);
                        textViewPlacas.setText(vehicleData.getString(4));
                        Conf.setPlacas (vehicleData.getString(4));
                        // A photo is downloaded only when field 6 holds a name other than empty or
                        // the literal "undefine".
                        if(!(vehicleData.getString(6).isEmpty()) && vehicleData.getString(6) != null && !vehicleData.getString(6).equals("undefine")){
                            descargarImagen(vehicleData.getString(6));
                            linLayViewfoto1.setVisibility(View.GONE);
                        }else{
                            linLayViewfoto1.setVisibility(View.GONE);
                        }

                        // The cash button stays only while payment is pending (status "0" or "3").
                        // Card ("1") or cash ("2") payments hide it.
                        if(!(vehicleData.getString(27).equals("0")) && !(vehicleData.getString(27).equals("3"))){
                            btnEfectivo.setVisibility(View.GONE);
                        }

                        // userInteraction is turned off around these setChecked calls, so that
                        // setting the stored state does not post it back through checkPago.
                        userInteraction = false;
                        if((vehicleData.getString(27).equals("0")) || (vehicleData.getString(27).equals("3"))){
                            check_pago.setChecked(false);
                            Pago.setText("Ninguno");
                        }else if(vehicleData.getString(27).equals("1")){
                            check_pago.setChecked(true);
                            Pago.setText("Realizado por Tarjeta");
                        }else if(vehicleData.getString(27).equals("2")){
                            check_pago.setChecked(true);
                            Pago.setText("Recibido en Efectivo");
                        }
                        userInteraction = true;

                        // When fields 30 and 29 are equal, the work counts as complete for
                        // delivery (state 1). Otherwise state 2 makes the notify button show the
                        // "tasks not complete" dialog.
                        if((vehicleData.getString(30)).equals((vehicleData.getString(29)))){
                            boton_entrega = 1;
                            // The zero date-time in field 19 means no notification has been
                            // recorded yet, so only the notify button shows. With a real
                            // timestamp, diagnosis and notify are hidden and WhatsApp shows unless
                            // the WhatsApp setting is "0".
                            if(vehicleData.getString(19).equals("0000-00-00 00:00:00")){
                                btnContinuar.setVisibility(View.GONE);
                                btnNotificarEspera.setVisibility(View.VISIBLE);
                                btnWhatsNoti.setVisibility(View.GONE);
                            }else{
                                Diag.setVisibility(View.GONE);
                                btnContinuar.setVisibility(View.GONE);
                                btnNotificarEspera.setVisibility(View.GONE);
                                if(Conf.getWhat().equals("0")) {
                                    btnWhatsNoti.setVisibility(View.GONE);
                                }else {
                                    btnWhatsNoti.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            boton_entrega = 2;
                            btnContinuar.setVisibility(View.GONE);
                            btnNotificarEspera.setVisibility(View.VISIBLE);
                            btnWhatsNoti.setVisibility(View.GONE);
                        }
                        // Totals are requested only after vehicleData is parsed, so a non-null
                        // totalsData also means vehicleData and orderData were set.
                        lista2();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ",""+"Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("idvalet",Conf.getUsuValet());
                params.put("id",Conf.getUsuPlacas());
                Log.e("params",params.toString());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Registers the handover. When the cash-register setting is "0", recoger2 runs at once.
     * Otherwise a pending payment status ("0" or "3") in field 27 only shows a reminder dialog,
     * and any other status proceeds.
     */
    public void alerta(){
        try {

            if ("0".equals(Conf.getCaja())) {
                btnContinuar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnContinuar, 0);
                loadingProcess.show();
                recoger2();
            } else {

                if (vehicleData.getString(27).equals("0") || (vehicleData.getString(27).equals("3"))) {
                    AlertaGeneral.showCustomDialog(Terminado.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, "", "Pago pendiente \nNotificar al usuario que su vehículo está en espera de pago.", false, true);

                } else {
                    btnContinuar.setEnabled(false);
                    OpcionesBotones.imageBotonPresionado(btnContinuar, 0);
                    loadingProcess.show();
                    recoger2();
                }
            }

        } catch (JSONException e) {
            // A failure to read field 27 is rethrown unchecked instead of being shown to the user.
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads the order totals into totalsData. Ticket4 and Ticket3 refuse to print until this has
     * arrived, and a parse failure leaves it null.
     */
    public void lista2(){
        String URL = "https://valet.example/app/t_32.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String replace = response.replace("][",",");
                if(replace.length() > 0){
                    try {
                        // Read at fixed offsets by the tickets: 6 subtotal, 8 discount, 9
                        // discounted subtotal, 11 tax, 12 total and 13 the tax mode.
                        totalsData = new JSONArray(replace);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ",""+"Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                params.put("id_auto",Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the assigned advisor. Its loader cancel can close the spinner while valet4's chain is
     * still loading.
     */
    public void asesor(){
        String URL = "https://valet.example/app/t_73.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();

                if(response.equals("error")){
                    // An "error" reply becomes a one-element array holding an empty string. The
                    // tickets' field 0 check then fails and the advisor lines are left out.
                    String [] arreglo ={""};
                    try {
                        advisorData = new JSONArray(arreglo);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }else{
                    try {
                        // Any other reply must be a JSON array. A malformed reply is rethrown
                        // unchecked.
                        advisorData = new JSONArray(response);

                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ",""+"Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id_auto",Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Registers a cash payment for the car. It posts only the car id to the same endpoint that
     * checkPago uses with an explicit estado.
     */
    public void pagarEfec(){
        String URL = "https://valet.example/app/auto31.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();

                // A literal "error" reply offers a return to the process list, or, on the negative
                // button, a re-enabled cash button for another try.
                if(response.equals("error")){
                    AlertaValet.showCustomDialog(Terminado.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), ListaProceso.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                            btnEfectivo.setEnabled(true);
                            OpcionesBotones.botonPresionado(btnEfectivo,1);
                        }
                    }, Global.getTituloAlerta(), "Pago No Exitoso", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, true);
                }else{
                    ToastValet.mostrarToastCorrecto(Terminado.this, "Pago Exitoso");
                    Intent i = new Intent(getApplicationContext(), ListaProceso.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
                // On a network error the cash button is re-enabled and restored with no dialog, so
                // the user can simply press it again.
                loadingProcess.cancel();
                btnEfectivo.setEnabled(true);
                OpcionesBotones.botonPresionado(btnEfectivo,1);
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id",Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Resolves a download URL for the vehicle photo in Firebase Storage and loads it with Glide.
     */
    public void descargarImagen(String nombreImagen){

        // Photos live under the merchant's folder: the value from Conf.getNip(), then "/auto/",
        // then the file name taken from field 6 of vehicleData.
        String urlImagen= Conf.getNip()+"/auto/"+nombreImagen;

        StorageReference archivoRef = storageReference.child(urlImagen);

        archivoRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Glide shows the error drawable if the image itself fails to load after the URL
                // was resolved, and centerInside keeps the whole photo visible.
                Glide.with(Terminado.this).load(uri)
                        .error(R.drawable.icon_error)
                        .centerInside()
                        .into(imageViewFoto1);

                textViewfoto1.setVisibility(View.GONE);
                imageViewFoto1.setVisibility(View.VISIBLE);
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure to resolve the storage URL only swaps the caption to the second image
                // text. The image view keeps its layout visibility.
                textViewfoto1.setText(Global.getTexto2Imagenes());
            }
        });

    }

    /**
     * Asks the server to notify the customer that the car is waiting. It sends the car id, the
     * push token from vehicleData field 21, a query-style string of valet, merchant and car ids,
     * and the merchant logo.
     */
    public void notificar_espera(){
        String URL = "https://valet.example/app/t_14.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                if(response.equals("error")){
                    AlertaValet.showCustomDialog(Terminado.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), ListaProceso.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }, Global.getTituloAlerta(), "Notificación No Exitosa", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                }else{

                    ToastValet.mostrarToastCorrecto(Terminado.this, "Notificación Exitosa");
                    // On success the screen restarts itself without extras, so onCreate reuses the
                    // ids already in Conf and reloads the data that now includes the notification.
                    Intent i = new Intent(getApplicationContext(), Terminado.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
                loadingProcess.cancel();
                // A network failure re-enables the notify button and restores its look, undoing
                // the disable done in the click handler.
                btnNotificarEspera.setEnabled(true);
                OpcionesBotones.imageBotonPresionado(btnNotificarEspera,1);
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id",Conf.getUsuPlacas());
                try {
                    params.put("token", vehicleData.getString(21));
                    // Built as a query string, so valet 3, merchant 7 and car 42 give
                    // "id_val=3&id_com=7&id=42" inside the single valor field.
                    params.put("valor", "id_val="+Conf.getUsuValet()+"&id_com="+Conf.getComercio()+"&id="+Conf.getUsuPlacas());
                    params.put("logo", Conf.getComercioLogo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Registers the vehicle handover with the user id and the trimmed comment text, plus the same
     * token, id string and logo as the notification. On success it opens the delivery screen.
     */
    public void recoger2(){
        String URL = "https://valet.example/app/t_15.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();

                if(response.equals("error")){
                    OpcionesBotones.imageBotonPresionado(btnContinuar,1);
                    AlertaValet.showCustomDialog(Terminado.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            // After an "error" reply, the positive choice goes to the dashboard
                            // and closes this screen. The negative choice stays here with the
                            // continue button restored.
                            Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }, Global.getTituloAlerta(), "Registro de Entrega No Exitosa", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                }else{

                    ToastValet.mostrarToastCorrecto(Terminado.this, "Registro de Entrega Exitosa");
                    Conf.getUsuPlacas();
                    // The delivery screen opens without finish(), so back from it returns to this
                    // screen.
                    Intent i = new Intent(getApplicationContext(), Entregar.class);
                    startActivity(i);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(btnContinuar,1);
                alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id",Conf.getUsuPlacas());
                params.put("idusuario",Conf.getUsuId());
                params.put("comentarios",comentarios.getText().toString().trim());
                try {
                    params.put("token", vehicleData.getString(21));
                    params.put("valor", "id_val="+Conf.getUsuValet()+"&id_com="+Conf.getComercio()+"&id="+Conf.getUsuPlacas());
                    params.put("logo", Conf.getComercioLogo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Sends a post-sale reminder with the car, valet and merchant ids, the trimmed description and
     * the picked date. Success or the error dialog's positive button restarts this screen to show
     * the new list.
     */
    public void postventa(){
        String URL = "https://valet.example/app/t_100.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                if(response.equals("error")){
                    OpcionesBotones.imageBotonPresionado(btnContinuar,1);
                    AlertaValet.showCustomDialog(Terminado.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), Terminado.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }, Global.getTituloAlerta(), "Registro de Recordatorio Post-Venta No Exitoso", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                }else{

                    ToastValet.mostrarToastCorrecto(Terminado.this, "Registro de Recordatorio Post-Venta Exitoso");
                    Conf.getUsuPlacas();
                    Intent i = new Intent(getApplicationContext(), Terminado.class);
                    startActivity(i);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(btnContinuar,1);
                alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id_auto",Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                params.put("descripcion",detallepostventa.getText().toString().trim());
                // The date is sent exactly as the picker wrote it, as zero-padded dd/MM/yyyy, or
                // empty if none was picked.
                params.put("fecha",fechapostventa.getText().toString().trim());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the reminders already saved for the car. A literal "error" reply hides the grid and
     * shows the postventa9 section instead. Any other non-empty reply fills the grid.
     */
    public void postventa2(){
        String URL = "https://valet.example/app/t_101.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Joins back-to-back reply arrays into one flat array before parsing. An "error"
                // reply contains no brackets and passes through unchanged.
                String replace = response.replace("][", ",");

                if (replace.equals("error")) {

                    gridList2.setVisibility(View.GONE) ;

                    postventa9.setVisibility(View.VISIBLE);
                }else{
                    if (replace.length() > 0) {
                        try {

                            postSaleList = new JSONArray(replace);

                            gridList2.setVisibility(View.VISIBLE) ;

                            postventa9.setVisibility(View.GONE);
                            llenado2();

                        } catch (JSONException e) {
                            // A malformed reply is rethrown unchecked instead of being logged like
                            // the other loaders do.
                            throw new RuntimeException(e);
                        }
                    }

                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ","Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("id_auto",Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Turns postSaleList into grid rows, reading one reminder every 9 fields: the records start at
     * index 0, 9, 18 and so on. A record that cannot be read is logged and skipped.
     */
    public void llenado2() {
        ArrayList<TerminadospostvenrtaClassGrid> concepto = new ArrayList<>();

        for (int i = 0; i < postSaleList.length(); i = i + 9) {
            try {

                // The title is field 5 over field 4 on two lines, and the subtitle is "ID:" plus
                // field 0 of the record.
                String titulo = postSaleList.getString(i+ 5) + "\n" +
                        postSaleList.getString(i + 4);
                String subtitulo = "ID:" + postSaleList.getString(i + 0);

                String color = "#8BB591";

                concepto.add(new TerminadospostvenrtaClassGrid(titulo, subtitulo, color));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Binds each row to the post-sale layout, setting the colour strip, title and subtitle.
        // Each view lookup is null-checked, so a layout without one of these ids still binds.
        gridList2.setAdapter(new adaptador_Ubicacion(this, R.layout.activity_postventa, concepto) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);

                    if (line != null) {line.setBackgroundColor(Color.parseColor(((TerminadospostvenrtaClassGrid) entrada).getColorCode())); }

                    TextView title = (TextView) view.findViewById(R.id.title);

                    if (title != null) { title.setText(((TerminadospostvenrtaClassGrid) entrada).getTitle()); }

                    TextView subtitle = (TextView) view.findViewById(R.id.sub);

                    if (subtitle != null) { subtitle.setText(((TerminadospostvenrtaClassGrid) entrada).getSubtitle()); }
                }
            }
        });
    }

    /**
     * Loads the order's concepts into conceptList and fills gridList through llenado. The reply
     * "error", in any letter case, hides the grid instead.
     */
    public void conceptos(){
        String URL = "https://valet.example/app/t_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(Terminado.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                String replace = response.replace("][", ",");
                if (replace.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                }else{
                    if (replace.length() > 0) {
                        try {
                            conceptList = new JSONArray(replace);
                            llenado();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ",""+"Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<>();
                params.put("idauto",Conf.getUsuPlacas());
                params.put("idvalet",Conf.getUsuValet());
                params.put("idcom",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Builds one grid row per concept, reading 21 fields per record, so records start at index 0,
     * 21, 42 and so on. Field 5 is the title and field 0 the id.
     */
    public void llenado(){

        ArrayList<ProcesoListaConceptoClassGrid> concepto = new ArrayList<>();

        for (int i = 0; i < conceptList.length(); i= i + 21) {
            try {
                int imagen;
                String titulo = conceptList.getString(i + 5);
                String subtitulo = "ID:"+ conceptList.getString(i + 0);

                String color = "#3350FA";

                // Field 20 equal to "1" marks the concept as done and picks the done icon. Any
                // other value picks the not-done icon.
                if (conceptList.getString(i + 20).equals("1")) {
                    imagen = R.drawable.icon_listoconcepto;
                } else {
                    imagen = R.drawable.icon_listonoconcepto;
                }
                concepto.add(new ProcesoListaConceptoClassGrid(imagen, titulo, subtitulo, color));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        gridList.setAdapter(new adaptador_Ubicacion(this, R.layout.activity_procesolistacon, concepto) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {

                    ImageView add = (ImageView) view.findViewById(R.id.imageView);
                    if (add != null) {
                        add.setImageResource(((ProcesoListaConceptoClassGrid) entrada).getImagen());
                    }

                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    if (line != null) { line.setBackgroundColor(Color.parseColor(((ProcesoListaConceptoClassGrid) entrada).getColorCode())); }

                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (title != null) { title.setText(((ProcesoListaConceptoClassGrid) entrada).getTitle()); }

                    TextView subtitle = (TextView) view.findViewById(R.id.sub1);
                    if (subtitle != null) { subtitle.setText(((ProcesoListaConceptoClassGrid) entrada).getSubtitle()); }


                    // The click listener is set again each time a row is bound. Every assignment
                    // is the same listener, so whichever one stands handles the clicks.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            try {

                                // Concepts can be opened only while field 19 of vehicleData is
                                // still the zero date-time, that is, before a notification.
                                // Afterwards a dialog explains that they can no longer be edited.
                                if (vehicleData.getString(19).equals("0000-00-00 00:00:00")) {
                                    // The grid position is mapped back to the start of its
                                    // 21-field record: position 2 gives index 42. That record's id
                                    // is stored as the current concept before ProcesoComen opens.
                                    int posicion = position * 21;
                                    Conf.setConcepto(conceptList.getString(posicion));
                                    Intent i = new Intent(getApplicationContext(), ProcesoComen.class);
                                    startActivity(i);
                                } else {

                                    AlertaGeneral.showCustomDialog(Terminado.this, new DialogCallback() {
                                        @Override
                                        public void onPositiveClick() {
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    }, "", "Las tareas no pueden ser editadas si ya fueron completadas y notificadas..", false, true);

                                }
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
     * Shows a message dialog whose buttons only close it. All three registration requests use it
     * for network failures.
     */
    public void alertaErrorAlRegistrar(String alerta) {
        AlertaGeneral.showCustomDialog(Terminado.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }
        }, "", alerta, true,false);
    }


    /**
     * Prints the short process ticket on the saved Bluetooth printer through EscPosHelper. Each
     * optional field is filled only when its Conf flag is "1" and is null otherwise. Concept items
     * and totals come from the arrays loaded by the request chain.
     */
    private void Ticket4() {
        String rutaLogoLocal = rutaBaseLocal + "/logoComercio.png";
        Bitmap logo = BitmapFactory.decodeFile(rutaLogoLocal);
        Bitmap qr = imgBitmapCodigoQR;

        loadingProcess.show();

        EscPosHelper helper = new EscPosHelper(this);

        try {
            // The printer address saved earlier by EscPosHelper. With none saved, the loader
            // closes and the user is asked to pick a printer first.
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            // totalsData arrives last in the valet4 → lista → lista2 chain, so a non-null value
            // means orderData and vehicleData are also loaded. advisorData comes from the separate
            // asesor request and is checked on its own.
            if (totalsData == null || advisorData == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Datos aún no cargados", Toast.LENGTH_SHORT).show();
                return;
            }

            Calendar fecha1 = Calendar.getInstance();
            int anio11 = fecha1.get(Calendar.YEAR);
            int mes11 = fecha1.get(Calendar.MONTH) + 1;
            String xmes11 = (mes11 > 9) ? String.valueOf(mes11) : "0" + mes11;
            int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);
            String xdia11 = (dia11 > 9) ? String.valueOf(dia11) : "0" + dia11;
            int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
            String xhora11 = (hora11 > 9) ? String.valueOf(hora11) : "0" + hora11;
            int minutos11 = fecha1.get(Calendar.MINUTE);
            String xminutos11 = (minutos11 > 9) ? String.valueOf(minutos11) : "0" + minutos11;

            EscPosHelper.Proceso2 gg = new EscPosHelper.Proceso2();

            gg.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            gg.folio = Conf.getFoliot().equals("1") ? foliot : null;
            gg.fecha = Conf.getFechat().equals("1") ? orderData.getString(7) : null;
            gg.logo = Conf.getLogEst().equals("1") ? logo : null;
            gg.comercio = Conf.getNomEst().equals("1") ? (Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC()) : null;
            gg.qr = Conf.getQrt().equals("1") ? qr : null;

            // The customer name prints only when the customer setting is "1" and field 0 of
            // orderData is not empty.
            gg.cliente = (Conf.getCliente().equals("1") && !(orderData.getString(0).equals("")))
                    ? orderData.getString(0) : null;
            gg.telefono = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            gg.placa = (Conf.getPlacat().equals("1") && !(vehicleData.getString(4).equals("")))
                    ? vehicleData.getString(4) : null;
            // The description is controlled by the plates setting as well, and prints only when
            // field 4 of orderData is not empty.
            gg.descripcion = (Conf.getPlacat().equals("1") && !(orderData.getString(4).equals("")))
                    ? orderData.getString(4) : null;

            List<EscPosHelper.ItemTicketProceso> items = new ArrayList<>();
            // A car with no concepts (t_1 "error") prints with no items.
            for (int i = 0; conceptList != null && i < conceptList.length(); i = i + 21) {

                EscPosHelper.ItemTicketProceso item = new EscPosHelper.ItemTicketProceso();
                item.concepto = conceptList.getString(i + 5);
                // Server amounts carry six decimals. Removing the last four digits keeps two:
                // "150.500000" becomes "150.50", which parses to 150.5 and formats as "150.50".
                item.cantidad = formato.format(Double.parseDouble(conceptList.getString(i + 7).replaceFirst("\\d{4}$", "")));
                item.precio_unitario = formato.format(Double.parseDouble(conceptList.getString(i + 8).replaceFirst("\\d{4}$", "")));
                item.descuentoc = formato.format(Double.parseDouble(conceptList.getString(i + 10).replaceFirst("\\d{4}$", "")));
                item.precio_final = formato.format(Double.parseDouble(conceptList.getString(i + 11).replaceFirst("\\d{4}$", "")));
                items.add(item);
            }
            gg.items = items;

            // Totals come from fixed fields of totalsData and are trimmed and formatted the same
            // way as the items.
            String subtotal = formato.format(Double.parseDouble(totalsData.getString(6).replaceFirst("\\d{4}$", "")));
            String descuento = formato.format(Double.parseDouble(totalsData.getString(8).replaceFirst("\\d{4}$", "")));
            String subtotalD = formato.format(Double.parseDouble(totalsData.getString(9).replaceFirst("\\d{4}$", "")));
            String imp0 = formato.format(Double.parseDouble(totalsData.getString(11).replaceFirst("\\d{4}$", "")));
            String total = formato.format(Double.parseDouble(totalsData.getString(12).replaceFirst("\\d{4}$", "")));

            // The estimated date prints only when that option is "1" and the date is not the zero
            // placeholder.
            gg.fecha_estimada = (Conf.getFechaEntrega().equals("1") && !"00/00/0000 00:00".equals(fecha_estimada)) ? fecha_estimada : null;
            gg.subtotal1 = subtotal;
            gg.descuento = Conf.getDescuento().equals("1") ? descuento : null;
            // The discounted subtotal is added only when the formatted discount differs from
            // "0.00". For example, "0.000000" becomes "0.00" and drops that line.
            gg.subtotal2 = (!descuento.equals("0.00")) ? subtotalD : null;

            String imp = null;
            // A tax line is produced only when the IVA setting is "0" and totalsData field 13 is
            // "2", giving "IVA 16%: $" plus the formatted tax. Every other combination leaves iva
            // null.
            if (Conf.getIVA().equals("0")) {
                String dIva = totalsData.getString(13);
                if (dIva.equals("1")) {
                    imp = null;
                } else if (dIva.equals("2")) {
                    imp = "IVA 16%: $" + imp0;
                }
            } else if (Conf.getIVA().equals("1")) {
                imp = null;
            }
            gg.iva = imp;
            gg.total = total;

            // The advisor label prints only when advisors are enabled and a name was returned. It
            // is the configured label, or "No asignado" when the label is empty, and asesorn
            // carries the name itself.
            gg.asesor = (Conf.getAsesor().equals("1") && !(advisorData.getString(0).equals(""))) ? ((!Conf.getNAsesor().equals("")) ? Conf.getNAsesor() : "No asignado") : null;
            gg.asesorn = (Conf.getAsesor().equals("1") && !(advisorData.getString(0).equals(""))) ? advisorData.getString(0) : null;

            // Sends the built ticket to the saved printer. Both callbacks close the loader and
            // show the result, the failure toast using the helper's message.
            helper.imprimir(mac, helper.TProcesoCorto(gg), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Terminado.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(Terminado.this, msg);
                }
            });

        } catch (JSONException e) {
            // A missing JSON field stops the ticket before anything is sent and only closes the
            // loader and logs.
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }



    /**
     * Prints the long key-style customer ticket through EscPosHelper. It uses the same folio,
     * header, item and total rules as Ticket4, takes the plates from Conf, and sends cost,
     * objects, damages and terms as null.
     */
    private void Ticket3() {

        String rutaLogoLocal = rutaBaseLocal + "/logoComercio.png";
        Bitmap logo = BitmapFactory.decodeFile(rutaLogoLocal);

        loadingProcess.show();

        EscPosHelper helper = new EscPosHelper(this);
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            if (totalsData == null || advisorData == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Datos aún no cargados", Toast.LENGTH_SHORT).show();
                return;
            }

            // Fuel type and mileage are sent as empty strings and the accessories list as null.
            String tipoGasT="" ;
            String km="";
            boolean[] accesTrueT = null;

            Calendar fecha1 = Calendar.getInstance();
            int anio11 = fecha1.get(Calendar.YEAR);
            int mes11 = fecha1.get(Calendar.MONTH)+1;
            String xmes11 = (mes11>9)? String.valueOf(mes11):"0"+mes11;
            int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);
            String xdia11 = (dia11>9)? String.valueOf(dia11):"0"+dia11;
            int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
            String xhora11 = (hora11>9)? String.valueOf(hora11):"0"+hora11;
            int minutos11 = fecha1.get(Calendar.MINUTE);
            String xminutos11 = (minutos11>9)? String.valueOf(minutos11):"0"+minutos11;

            EscPosHelper.ClienteCompletoLlave2 llave = new EscPosHelper.ClienteCompletoLlave2();

            llave.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            llave.folio = Conf.getFoliot().equals("1") ? foliot : null;
            llave.fecha = Conf.getFechat().equals("1") ? orderData.getString(7) : null;
            llave.logo = Conf.getLogEst().equals("1") ? logo : null;
            llave.comercio = Conf.getNomEst().equals("1") ? (Conf.getComercioNombre().toUpperCase() + " - "
                    + Conf.getTelC()) : null;
            llave.qr = Conf.getQrt().equals("1") ? null : null;

            llave.cliente = (Conf.getCliente().equals("1") && !(orderData.getString(0).equals("")))
                    ? orderData.getString(0) : null;
            llave.telefono = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            // The plates come from Conf, where lista stored vehicleData field 4, and print only
            // when the plates setting is "1" and the value is not empty.
            llave.placa = (Conf.getPlacat().equals("1") && !(Conf.getPlacas().equals("")))
                    ? Conf.getPlacas() : null;
            llave.descripcion = (Conf.getPlacat().equals("1") && !(orderData.getString(4).equals("")))
                    ? orderData.getString(4) : null;
            llave.costo = null;

            llave.objetos = null;

            llave.golpes = null;
            llave.nivelGas = tipoGasT;

            llave.accesorios = accesTrueT;

            llave.kilometraje = km;

            llave.asesor = (Conf.getAsesor().equals("1") && !(advisorData.getString(0).equals(""))) ? ((!Conf.getNAsesor().equals("")) ? Conf.getNAsesor() : "No asignado") : null;
            llave.asesorn = (Conf.getAsesor().equals("1") && !(advisorData.getString(0).equals(""))) ? advisorData.getString(0) : null;
            llave.terminos = null;

            List<EscPosHelper.ItemTicketOrdenLlave2> items = new ArrayList<>();
            // Items are added only when concepts were loaded and vehicleData has fields. Otherwise
            // the ticket is sent with an empty item list.
            if (conceptList != null && vehicleData.length() > 0) {
                for (int i = 0; i < conceptList.length(); i = i + 21) {
                    EscPosHelper.ItemTicketOrdenLlave2 item = new EscPosHelper.ItemTicketOrdenLlave2();
                    item.concepto = conceptList.getString(i + 5);
                    item.cantidad = formato.format(Double.parseDouble(conceptList.getString(i + 7).replaceFirst("\\d{4}$", "")));
                    item.precio_unitario = formato.format(Double.parseDouble(conceptList.getString(i + 8).replaceFirst("\\d{4}$", "")));
                    item.descuentoc = formato.format(Double.parseDouble(conceptList.getString(i + 10).replaceFirst("\\d{4}$", "")));
                    item.precio_final = formato.format(Double.parseDouble(conceptList.getString(i + 11).replaceFirst("\\d{4}$", "")));
                    items.add(item);
                }
            }
            llave.items = items;

            String subtotal = formato.format(Double.parseDouble(totalsData.getString(6).replaceFirst("\\d{4}$", "")));
            String descuento = formato.format(Double.parseDouble(totalsData.getString(8).replaceFirst("\\d{4}$", "")));
            String subtotalD = formato.format(Double.parseDouble(totalsData.getString(9).replaceFirst("\\d{4}$", "")));
            String imp0 = formato.format(Double.parseDouble(totalsData.getString(11).replaceFirst("\\d{4}$", "")));
            String total = formato.format(Double.parseDouble(totalsData.getString(12).replaceFirst("\\d{4}$", "")));

            llave.fecha_estimada = (Conf.getFechaEntrega().equals("1") && !"00/00/0000 00:00".equals(fecha_estimada)) ? fecha_estimada : null;
            llave.subtotal1 = subtotal;
            llave.descuento = Conf.getDescuento().equals("1") ? descuento : null;
            llave.subtotal2 = (!descuento.equals("0.00")) ? subtotalD : null;

            String imp = null;
            if (Conf.getIVA().equals("0")) {
                String dIva = totalsData.getString(13);
                if (dIva.equals("1")) {
                    imp = null;
                } else if (dIva.equals("2")) {
                    imp = "IVA 16%: $" + imp0;
                }
            } else if (Conf.getIVA().equals("1")) {
                imp = null;
            }
            llave.iva = imp;
            llave.total = total;

            // Uses the long ticket layout from the helper with the same success and error handling
            // as Ticket4.
            helper.imprimir(mac, helper.TClienteCompletoLlaveCorto2(llave), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Terminado.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(Terminado.this, msg);
                }
            });

        }
        catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }




    /**
     * Prints the minimal ticket that carries only the folio and the merchant header. It does not
     * wait for any loaded data besides foliot.
     */
    private void Ticket8() {

        loadingProcess.show();

        EscPosHelper helper = new EscPosHelper(this);
        String mac = EscPosHelper.getMacGuardada(this);
        if (mac == null) {
            loadingProcess.cancel();
            Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
            return;
        }

        EscPosHelper.ClienteCompletoLlave3 llave3 = new EscPosHelper.ClienteCompletoLlave3();

        // foliot stays null until valet4's reply is parsed, so a print before then sends a null
        // folio even with the folio option on.
        llave3.folio = Conf.getFoliot().equals("1") ? foliot : null;
        llave3.comercio = Conf.getNomEst().equals("1") ? (Conf.getComercioNombre().toUpperCase() + " - "
                + Conf.getTelC()) : null;

        helper.imprimir(mac, helper.TClienteCompletoLlaveCorto3(llave3), new EscPosHelper.Callback() {
            @Override public void onExito() {
                loadingProcess.cancel();
                ToastValet.mostrarToastCorrecto(Terminado.this, "Ticket impreso ✓");
            }
            @Override public void onError(String msg) {
                loadingProcess.cancel();
                ToastValet.mostrarToastIncorrecto(Terminado.this, msg);
            }
        });
    }


    /**
     * Builds a PDF ticket with iText in a single-column table: a header, one block per concept,
     * totals, an optional advisor and a footer. It writes the result to FILE_PRINT under
     * getAppPath(), which printPDF later reads.
     */
    private void pdfTicket() {
        try {
            // --- CONFIGURACION AQUI PARA LLENAR EL TICKET---
            BaseColor color_negro = BaseColor.BLACK, color_blanco = BaseColor.WHITE, color_gris = BaseColor.BLACK;
            String fuente_normal = "assets/fonts/m_regular.ttf",
                    fuente_negrita = "assets/fonts/m_semibold.ttf";
            int nf_normal = Font.NORMAL, nf_bold = Font.BOLD;
            int ta_17 = 17, ta_25 = 25, ta_30 = 30, ta_35 = 35, ta_100 = 100;

            String logoimg = rutaBaseLocal + "/logoComercio.png";

            // Writes into the app's external files directory and creates it first if needed.
            String path = getAppPath();
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File archivo = new File(dir, FILE_PRINT);
            FileOutputStream fos = new FileOutputStream(archivo);
            Document documento = new Document();
            // PdfWriter has to be attached before open(), so that the content added below goes
            // into the output file.
            PdfWriter.getInstance(documento, fos);
            documento.open();


            // --- CABECERA: NOMBRE DEL VALET, FOLIO DEL TICKET, FECHA DEL TICKET, LOGO DEL VALET, COMERCIO  ---

            Font fontH = FontFactory.getFont(fuente_negrita, ta_17, nf_normal, color_negro);
            Paragraph pararulfo = new Paragraph("___________________________________", fontH);
            PdfPCell celdaruflo = new PdfPCell(pararulfo);
            celdaruflo.setHorizontalAlignment(Image.ALIGN_CENTER);
            celdaruflo.setBorder(0);

            // Every line of the ticket is a borderless cell in this one-column table at full page
            // width, so the cell order below is the print order.
            PdfPTable tableH = new PdfPTable(1);
            tableH.getDefaultCell().setBorder(1);
            tableH.getDefaultCell().setBorderColor(color_negro);
            tableH.getDefaultCell().setBackgroundColor(color_blanco);
            tableH.setWidthPercentage(100);

            // CABECERA: NOMBRE DEL VALET
            String valete = " \n" + Conf.getNombre().toUpperCase();
            Font fontNV = FontFactory.getFont(fuente_negrita, ta_35, nf_normal, color_negro);
            Paragraph parafnv = new Paragraph(valete, fontNV);
            PdfPCell celdafnv = new PdfPCell(parafnv);
            celdafnv.setHorizontalAlignment(Image.ALIGN_CENTER);
            celdafnv.setBorder(0);
            tableH.addCell(celdafnv);

            // CABECERA: FOLIO DEL TICKET
            String textof = "FOLIO: " + Conf.getUsuPlacas();
            Font fontf = FontFactory.getFont(fuente_negrita, ta_35, nf_bold, color_negro);
            Paragraph parafolio = new Paragraph(textof, fontf);
            PdfPCell cF = new PdfPCell(parafolio);
            cF.setHorizontalAlignment(Image.ALIGN_CENTER);
            cF.setBorder(0);
            tableH.addCell(cF);

            // CABECERA: FECHA DEL TICKET
            Calendar fecha1 = Calendar.getInstance();
            int anio1 = fecha1.get(Calendar.YEAR);
            int mes11 = fecha1.get(Calendar.MONTH)+1;
            String xmes11 = (mes11>9)? String.valueOf(mes11):"0"+mes11;
            int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);
            String xdia11 = (dia11>9)? String.valueOf(dia11):"0"+dia11;
            int hora1 = fecha1.get(Calendar.HOUR_OF_DAY);
            String xhora1 = (hora1>9)? String.valueOf(hora1):"0"+hora1;
            int min1 = fecha1.get(Calendar.MINUTE);
            String xmin1 = (min1>9)? String.valueOf(min1):"0"+min1;

            // The print date is built from the current time with zero padding, so day 4 at 9:05
            // reads "04/…/… 09:05".
            String fechaT = xdia11+"/"+xmes11+"/"+anio1+" "+xhora1+":"+xmin1+"\n";

            Font fontFechaT = FontFactory.getFont(fuente_negrita, ta_35, nf_normal, color_negro);
            Paragraph paraF = new Paragraph(fechaT, fontFechaT);
            PdfPCell cFT = new PdfPCell(paraF);
            cFT.setHorizontalAlignment(Image.ALIGN_CENTER);
            cFT.setBorder(0);
            cFT.setPaddingBottom(ta_30);
            tableH.addCell(cFT);


            // CABECERA: LOGO DEL VALET
            if (Conf.getLogEst().equals("1")) {
                Image logo = null;
                try {
                    logo = Image.getInstance(logoimg);
                    logo.scaleAbsolute(300, 300);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                PdfPCell celdaPI = new PdfPCell(logo);
                celdaPI.setHorizontalAlignment(Image.ALIGN_CENTER);
                celdaPI.setBorder(0);
                tableH.addCell(celdaPI);
            }

            // CABECERA: COMERCIO
            if (Conf.getNomEst().equals("1")) {
                Font fontcom1 = FontFactory.getFont(fuente_normal, ta_25, nf_normal, color_negro);
                Paragraph paracom1 = new Paragraph("Comercio:", fontcom1);
                PdfPCell celdacom1 = new PdfPCell(paracom1);
                celdacom1.setHorizontalAlignment(Image.ALIGN_CENTER);
                celdacom1.setBorder(0);
                tableH.addCell(celdacom1);
                String comer = Conf.getComercioNombre().toUpperCase() + "\n \n";
                Font fontn = FontFactory.getFont(fuente_negrita, ta_35, nf_bold, color_negro);
                Paragraph paran = new Paragraph(comer, fontn);
                PdfPCell celdan = new PdfPCell(paran);
                celdan.setHorizontalAlignment(Image.ALIGN_CENTER);
                celdan.setBorder(0);
                tableH.addCell(celdan);
            }


            // CABECERA: CLIENTE
            if (Conf.getCliente().equals("1") && !(orderData.getString(0).equals(""))) {
                Font fontCteT = FontFactory.getFont(fuente_normal, ta_25, nf_normal, color_negro);
                Paragraph paracte1 = new Paragraph("Cliente:", fontCteT);
                PdfPCell cT = new PdfPCell(paracte1);
                cT.setHorizontalAlignment(Image.ALIGN_CENTER);
                cT.setBorder(0);
                tableH.addCell(cT);
                String cte = orderData.getString(0);
                Font fontCte = FontFactory.getFont(fuente_negrita, ta_35, nf_bold, color_negro);
                Paragraph paracte = new Paragraph(cte, fontCte);
                PdfPCell cc = new PdfPCell(paracte);
                cc.setHorizontalAlignment(Image.ALIGN_CENTER);
                cc.setBorder(0);
                cc.setPaddingBottom(ta_30);
                tableH.addCell(cc);
            }


            // CABECERA: TELEFONO
            if (Conf.getWhat().equals("1")) {
                Font fontTelT = FontFactory.getFont(fuente_normal, ta_25, nf_normal, color_negro);
                Paragraph paraTel1 = new Paragraph("Teléfono:", fontTelT);
                PdfPCell cTel = new PdfPCell(paraTel1);
                cTel.setHorizontalAlignment(Image.ALIGN_CENTER);
                cTel.setBorder(0);
                tableH.addCell(cTel);
                String tel = Conf.getNumber();
                Font fontTe = FontFactory.getFont(fuente_negrita, ta_35, nf_bold, color_negro);
                Paragraph paratel = new Paragraph(tel, fontTe);
                PdfPCell celT = new PdfPCell(paratel);
                celT.setHorizontalAlignment(Image.ALIGN_CENTER);
                celT.setBorder(0);
                celT.setPaddingBottom(ta_30);
                tableH.addCell(celT);
            }


            // CABECERA: PLACA
            Font fontN1 = FontFactory.getFont(fuente_normal, ta_25, nf_normal, color_negro);
            Paragraph paramp1 = new Paragraph("Placa:", fontN1);
            PdfPCell cx = new PdfPCell(paramp1);
            cx.setHorizontalAlignment(Image.ALIGN_CENTER);
            cx.setBorder(0);
            tableH.addCell(cx);
            // The plates block is always printed here, unlike on the ESC/POS tickets, and reads
            // vehicleData field 4 directly.
            String plac2 = vehicleData.getString(4);
            Font fontDP = FontFactory.getFont(fuente_negrita, ta_35, nf_bold, color_negro);
            Paragraph paraDP = new Paragraph(plac2, fontDP);
            PdfPCell celPlaca2 = new PdfPCell(paraDP);
            celPlaca2.setHorizontalAlignment(Image.ALIGN_CENTER);
            celPlaca2.setBorder(0);
            celPlaca2.setPaddingBottom(ta_30);
            tableH.addCell(celPlaca2);


            // CABECERA: DESCRIPCIÓN
            if (!orderData.getString(4).equals("")) {
                Font font21 = FontFactory.getFont(fuente_normal, ta_25, nf_normal, color_negro);
                Paragraph pardes1 = new Paragraph("Descripción:", font21);
                PdfPCell celX1 = new PdfPCell(pardes1);
                celX1.setHorizontalAlignment(Image.ALIGN_CENTER);
                celX1.setBorder(0);
                tableH.addCell(celX1);
                String desC = orderData.getString(4);
                Font fontDC = FontFactory.getFont(fuente_negrita, ta_35, nf_bold, color_negro);
                Paragraph pardesc = new Paragraph(desC, fontDC);
                PdfPCell celPlaca = new PdfPCell(pardesc);
                celPlaca.setHorizontalAlignment(Image.ALIGN_CENTER);
                celPlaca.setBorder(0);
                celPlaca.setPaddingBottom(ta_30);
                tableH.addCell(celPlaca);
            }


            tableH.addCell("\n\n");


            // DETALLE DEL TICKET
            String conceptE;
            String cantidadE;
            String precioUniE, precioUniDesE;
            String preciofinal;

            int i = 0;

            // Walks conceptList in 21-field strides. For each concept it adds the name, then
            // quantity (C), unit price (PU), an optional discount (D) and the final price (PF).
            while (i < conceptList.length()) {
                try {

                    conceptE = conceptList.getString(i + 5) + "\n \n";
                    Font fontconcep = FontFactory.getFont(fuente_normal, ta_35, nf_bold, color_negro);
                    Paragraph parac = new Paragraph(conceptE, fontconcep);

                    PdfPCell celc = new PdfPCell(parac);
                    celc.setHorizontalAlignment(Image.ALIGN_LEFT);
                    celc.setBorder(0);
                    tableH.addCell(celc);

                    cantidadE = formato.format(Double.parseDouble(conceptList.getString(i + 7).replaceFirst("\\d{4}$",
                            "")));
                    precioUniE = formato.format(Double.parseDouble(conceptList.getString(i + 8).replaceFirst("\\d{4}$",
                            "")));
                    precioUniDesE = formato.format(Double.parseDouble(conceptList.getString(i + 10).replaceFirst("\\d{4}$",
                            "")));
                    preciofinal = formato.format(Double.parseDouble(conceptList.getString(i + 11).replaceFirst("\\d{4}$",
                            "")));

                    String canR = "C: " + cantidadE;
                    Font fontcanE = FontFactory.getFont(fuente_normal, ta_30, nf_normal, color_negro);
                    Paragraph paracant = new Paragraph(canR, fontcanE);
                    PdfPCell celCant = new PdfPCell(paracant);
                    celCant.setHorizontalAlignment(Image.ALIGN_RIGHT);
                    celCant.setBorder(0);

                    tableH.addCell(celCant);

                    String prU = "PU: $" + precioUniE;
                    Font fontPre = FontFactory.getFont(fuente_normal, ta_30, nf_normal, color_negro);
                    Paragraph parapu = new Paragraph(prU, fontPre);
                    PdfPCell celpu = new PdfPCell(parapu);
                    celpu.setHorizontalAlignment(Image.ALIGN_RIGHT);
                    celpu.setBorder(0);

                    tableH.addCell(celpu);

                    if (Conf.getDescuento().equals("1")) {

                        // The discount row is printed only when the discount option is on and the
                        // raw field 10 is not exactly "0.000000". The check is on the text as
                        // sent, before formatting.
                        if (!(conceptList.getString(i + 10).equals("0.000000"))) {

                            String prupdes = "D: $" + precioUniDesE;

                            Font fontDesU = FontFactory.getFont(fuente_normal, ta_30, nf_normal, color_negro);

                            Paragraph paraDp = new Paragraph(prupdes, fontDesU);
                            PdfPCell celdpu = new PdfPCell(paraDp);
                            celdpu.setHorizontalAlignment(Image.ALIGN_RIGHT);
                            celdpu.setBorder(0);
                            tableH.addCell(celdpu);

                        }
                    }

                    String preTotF = "PF: $" + preciofinal + "\n \n";

                    Font fontTF = FontFactory.getFont(fuente_normal, ta_30, nf_normal, color_negro);
                    Paragraph paraF1 = new Paragraph(preTotF, fontTF);
                    PdfPCell celF1 = new PdfPCell(paraF1);
                    celF1.setHorizontalAlignment(Image.ALIGN_RIGHT);
                    celF1.setBorder(0);
                    tableH.addCell(celF1);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
                // The stride is applied outside the try, so a concept with a missing field is
                // skipped instead of repeating forever.
                i = i + 21;
            }


            String subtotal;
            String descuento;
            String subtotalD;
            String imp0;
            String imp = null;
            String total;


            // The same fixed totals fields as in the ESC/POS tickets, trimmed from six decimals to
            // two and formatted.
            subtotal = formato.format(Double.parseDouble(totalsData.getString(6).replaceFirst("\\d{4}$", "")));
            descuento = formato.format(Double.parseDouble(totalsData.getString(8).replaceFirst("\\d{4}$", "")));
            subtotalD = formato.format(Double.parseDouble(totalsData.getString(9).replaceFirst("\\d{4}$", "")));
            imp0 = formato.format(Double.parseDouble(totalsData.getString(11).replaceFirst("\\d{4}$", "")));
            total = formato.format(Double.parseDouble(totalsData.getString(12).replaceFirst("\\d{4}$", "")));

            // SUBTOTAL

            String sub = "SUBTOTAL: $" + subtotal + "\n";

            Font fontSUB2 = FontFactory.getFont(fuente_normal, ta_35, nf_bold, color_negro);
            Paragraph parasub2 = new Paragraph(sub, fontSUB2);
            PdfPCell celsub2 = new PdfPCell(parasub2);
            celsub2.setHorizontalAlignment(Image.ALIGN_RIGHT);
            celsub2.setBorder(0);
            tableH.addCell(celsub2);

            // DESCUENTO

            if(Conf.getDescuento().equals("1")){
                // The discount and discounted-subtotal lines are added only when discounts are
                // enabled and the formatted discount is not "0.00".
                if(!(descuento.equals("0.00"))){
                    String des= "DESCUENTO: $"+descuento+"\n";

                    Font fontdesc = FontFactory.getFont(fuente_normal, ta_35, nf_bold, color_negro);
                    Paragraph paradesc = new Paragraph(des, fontdesc);
                    PdfPCell celdesc = new PdfPCell(paradesc);
                    celdesc.setHorizontalAlignment(Image.ALIGN_RIGHT);
                    celdesc.setBorder(0);
                    tableH.addCell(celdesc);

                    // SUBTOTAL CON DESCUENTO

                    String sub3= "SUBTOTAL: $"+subtotalD+"\n";

                    Font fontSUB3 = FontFactory.getFont(fuente_normal, ta_35, nf_bold, color_negro);
                    Paragraph parasub3 = new Paragraph(sub3, fontSUB3);
                    PdfPCell celsub3 = new PdfPCell(parasub3);
                    celsub3.setHorizontalAlignment(Image.ALIGN_RIGHT);
                    celsub3.setBorder(0);
                    tableH.addCell(celsub3);

                }
            }



            // IVA
            if(Conf.getIVA().equals("1")){
                if(!(totalsData.getString(13).equals("1"))){
                    if(totalsData.getString(13).equals("2")){
                        String imp1;
                        imp1="IVA 16%: $"+imp0+"\n";

                        Font fontimp2 = FontFactory.getFont(fuente_normal, ta_35, nf_bold, color_negro);
                        Paragraph parainp2 = new Paragraph(imp1, fontimp2);
                        PdfPCell celimp2 = new PdfPCell(parainp2);
                        celimp2.setHorizontalAlignment(Image.ALIGN_RIGHT);
                        celimp2.setBorder(0);
                        tableH.addCell(celimp2);
                    }
                }
            }else{
                if(Conf.getIVA().equals("1")){ imp=null; }
            }


            // TOTAL
            String tt= "TOTAL: $"+total+"\n";

            Font fontTot1 = FontFactory.getFont(fuente_normal, ta_35, nf_bold, color_negro);
            Paragraph parapt1 = new Paragraph(tt, fontTot1);
            PdfPCell celto1 = new PdfPCell(parapt1);
            celto1.setHorizontalAlignment(Image.ALIGN_RIGHT);
            celto1.setBorder(0);
            tableH.addCell(celto1);


            Font fonTEHA2 = FontFactory.getFont(fuente_normal, ta_30, nf_normal, color_negro);
            Paragraph internete = new Paragraph(" \n \n \n", fonTEHA2);
            PdfPCell celinterne = new PdfPCell(internete);
            celinterne.setHorizontalAlignment(Image.ALIGN_LEFT);
            celinterne.setBorder(0);
            tableH.addCell(celinterne);

            tableH.addCell("\n\n");


            // ASESOR SI HAY UNO

            if (Conf.getAsesor().equals("1") && !(advisorData.getString(0).equals(""))) {
                // Asesor
                String asesor2;
                asesor2 = "\n" + Conf.getNAsesor() + ":";

                Font font12 = FontFactory.getFont(fuente_normal, ta_25, nf_normal, color_negro);

                Paragraph fon12 = new Paragraph(asesor2, font12);
                PdfPCell cellasesoy = new PdfPCell(fon12);
                cellasesoy.setHorizontalAlignment(Image.ALIGN_LEFT);
                cellasesoy.setBorder(0);
                tableH.addCell(cellasesoy);

                //Nombre de Asesor

                String conce2 = advisorData.getString(0) + "\n \n \n";
                Font fontcon2 = FontFactory.getFont(fuente_normal, ta_35, nf_bold, color_negro);
                Paragraph conCep2 = new Paragraph(conce2, fontcon2);
                PdfPCell celCpt2 = new PdfPCell(conCep2);
                celCpt2.setHorizontalAlignment(Image.ALIGN_LEFT);
                celCpt2.setBorder(0);
                tableH.addCell(celCpt2);

                tableH.addCell("\n\n");
            }

            // PIE DE PAGINA

            String piepag = "www.valet.example \n\n";

            Font pie = FontFactory.getFont(fuente_negrita, ta_25, nf_bold, color_negro);
            Paragraph parapie = new Paragraph(piepag, pie);
            PdfPCell celpie = new PdfPCell(parapie);
            celpie.setHorizontalAlignment(Image.ALIGN_CENTER);
            celpie.setBorder(0);
            tableH.addCell(celpie);

            // The whole ticket body goes in as one table. Two more one-column tables follow, which
            // add three large dot lines and blank space at the end.
            documento.add(tableH);


            PdfPTable table4 = new PdfPTable(1);
            table4.getDefaultCell().setBorder(1);
            table4.getDefaultCell().setBorderColor(color_negro);
            table4.getDefaultCell().setBackgroundColor(color_blanco);
            table4.setWidthPercentage(ta_100);


            String puntos;
            puntos = ".";
            Font puntos2 = FontFactory.getFont(fuente_negrita, ta_100, nf_bold, color_gris);
            Paragraph parapuntos2 = new Paragraph(puntos, puntos2);
            PdfPCell celpuntos2 = new PdfPCell(parapuntos2);
            celpuntos2.setHorizontalAlignment(Image.ALIGN_CENTER);
            celpuntos2.setBorder(0);

            table4.addCell(celpuntos2);
            table4.addCell(celpuntos2);
            table4.addCell(celpuntos2);


            documento.add(table4);

            PdfPTable table2 = new PdfPTable(1);
            table2.getDefaultCell().setBorder(1);
            table2.getDefaultCell().setBorderColor(color_negro);
            table2.getDefaultCell().setBackgroundColor(color_blanco);
            table2.setWidthPercentage(ta_100);


            table2.addCell(new Phrase("\n\n"));

            documento.add(table2);
            // Closing the document finishes the PDF, which printPDF can then open from the same
            // path.
            documento.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the file at getAppPath() + FILE_PRINT to the Android print service through the app's
     * PdfDocumentAdapter, then closes the loader and restores the btnPdf button if the loader is
     * showing. Failures only show their message in a toast.
     */
    private void printPDF() {
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printAdapter = new PdfDocumentAdapter(this, getAppPath() + FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
            if(loadingProcess != null && loadingProcess.isShowing()){
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(btnPdf,1);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns the app's external files directory with a trailing separator, so callers can append
     * a file name directly.
     */
    private String getAppPath() {

        File dir = new File(getExternalFilesDir(null), "");
        // mkdirs returns false both when the directory already exists and when it fails. The mkdir
        // retry covers the second case, and the path is returned either way.
        if (!dir.mkdirs()) {
            dir.mkdir();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * Back always leads to the finished-orders list and closes this screen, instead of returning
     * to whatever screen opened it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), ListaTerminado.class);
        startActivity(i);
        finish();
    }
}
