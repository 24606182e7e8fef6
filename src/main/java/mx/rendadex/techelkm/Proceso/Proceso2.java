/*
 * Shows one vehicle's order while it is in process and lets staff record payment, mark tasks, pick
 * an advisor, switch between note and invoice, notify the customer, hand the vehicle over and
 * print tickets. onCreate starts several independent Volley chains. The main one runs valet4, then
 * valet5, then pedido, then conceptos, then lista, then lista2, then pdfTicket. Alongside it run
 * revalidar and traerlisto, each ending in revalidar2, and listaTrabajadores. Each server answer
 * is turned into a flat JSONArray held in a field, and later handlers and the ticket builders read
 * that field by fixed index, so they depend on its request having answered first. Most
 * state-changing calls end by starting a fresh Proceso2 and finishing this one, which reloads
 * every field from the server. Tickets go to a previously chosen ESC/POS printer through
 * EscPosHelper, and pdfTicket also writes a PDF copy of the order to the app's external files
 * directory.
 */
package mx.rendadex.techelkm.Proceso;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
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
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.GenerarImagenQR;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Conceptos.ListaConceptos;
import mx.rendadex.techelkm.Conceptos.Opcion;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Controller.qr_lista;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Terminados.Terminado;
import mx.rendadex.techelkm.Ubicacion.adaptador_Ubicacion;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity for a single order. Almost all of its state lives in the fields below and is filled
 * asynchronously by request callbacks, so when a button is pressed any of them may still hold its
 * initial value, either null or 0.
 */
public class Proceso2 extends Menu {
    ImageView imageViewFoto1;
    LinearLayout linLayViewfoto1;
    TextView textViewfoto1;
    TextView textViewPlacas;
    TextView Folio;
    TextView textViewDescripcion;
    ImageButton btnNotificarEspera;
    ImageButton btnContinuar;
    private GridView gridList;
    CheckBox check_pago;
    CheckBox check_marcar;
    TextView cliente;
    TextView fecha;
    TextView descripcion;
    TextView telefono;
    TextView espacio1;
    TextView espacio121;
    ImageButton btnPdf2;
    ImageButton btnPdf8;
    TextView espacio3;
    ImageButton btnWhatsNoti;
    LinearLayout espacioTelefono;
    LinearLayout telefono1;
    LinearLayout Cliente1;
    LinearLayout alert;
    /**
     * Shared settings store read and written throughout. The vehicle, valet and business ids sent
     * with every request come from it, as do the on/off switches that decide which ticket lines
     * are printed. Setters called here change what later requests and other screens read.
     */
    private Configuracion Conf;
    /**
     * Folio shown on screen and printed on tickets. valet4 sets it to fields 5 and 6 of
     * vehicleData joined by a hyphen, or to the vehicle id from Conf when field 5 is empty. lista
     * copies it into the Folio view, and the call chain runs lista only after valet4 has answered.
     */
    String foliot;
    /**
     * Message text composed by enviarwhats just before it opens the chat.
     */
    String link;
    /**
     * Address of an externally generated QR image, built by valet4 from the customer link. The
     * printed tickets use the locally drawn imgBitmapCodigoQR instead.
     */
    String qr;
    String ivaspor;
    String porcen;
    /**
     * Vehicle and customer fields from valet4, read by index. Field 0 is the customer name, 1 the
     * date shown, 2 the phone, 3 the link token, 4 the description, and 5 and 6 form the folio.
     */
    JSONArray vehicleData;
    /**
     * Fields from valet5 used for the full ticket. Field 5 is the objects text, 6 the damage image
     * file name, 7 the fuel level index, 8 to 15 are accessory flags, 16 is the mileage and 17 the
     * terms text.
     */
    JSONArray damageData;
    /**
     * Task list returned by revalidar. Its arrival only sets check_tareas to "1" and shows the
     * alert row; the contents are not read here.
     */
    JSONArray taskData;
    /**
     * Concepts from conceptos, stored as a flat array in records of 21 fields. Record k starts at
     * index k*21. Within a record, field 0 is the id, 5 the name, 7 the quantity, 8 the unit
     * price, 10 the discount, 11 the final price and 20 the done flag. It is set to an empty array
     * when the server answers "error".
     */
    JSONArray conceptList;
    /**
     * Order fields from lista. Field 4 is the plate, 5 the description, 6 the photo name, 19 a
     * timestamp compared with the all-zero value, 21 the token sent with notifications, 27 the
     * payment state, 29 and 30 are compared with each other, and 31 is read by the Diag button.
     */
    JSONArray orderData;
    /**
     * Totals from lista2 used by every ticket. Field 6 is the first subtotal, 8 the discount, 9
     * the second subtotal, 11 the tax amount, 12 the total and 13 the note/invoice type.
     */
    JSONArray totalsData;
    /**
     * Answer of revalidar2. Fields 20 and 21, each "1" or "0", decide whether the notify button
     * and grid clicks show a waiting message, an incomplete-tasks message, or let the action
     * through. It stays null until revalidar2 answers and is overwritten each time revalidar2
     * runs, which happens twice at start.
     */
    JSONArray approvalData;
    /**
     * Three counts from traerlisto. traerlisto compares them to decide whether the "mark all"
     * checkbox starts checked.
     */
    JSONArray checkData;
    /**
     * Null until revalidar answers. It becomes "1" when a task list came back and "0" when the
     * server said "error". The notify button and grid clicks show a warning while it is "1" and do
     * nothing while it is still null.
     */
    String check_tareas;
    /**
     * Mode of the notify button, set by lista. It is 0 before lista answers (clicks do nothing), 1
     * when fields 29 and 30 of orderData match (notification can be sent), and 2 otherwise (only
     * explanatory dialogs are shown).
     */
    int boton_entrega;
    Button btnEfectivo;
    TextView Pago;
    String dato;
    LinearLayout registrar3;
    LinearLayout registrar3espacio;
    ImageButton btnPdf;
    private GoogleMap mMap;
    /**
     * Progress dialog shown before network or print work. Each completion path cancels it; a
     * request that returns without cancelling leaves it on screen until the activity is replaced.
     */
    LoadingProcess loadingProcess;
    FirebaseStorage storage;
    /**
     * Root reference of the default Firebase Storage bucket. Image paths are built under the
     * folder named by Conf.getNip().
     */
    StorageReference storageReference;
    /**
     * Extras from the launching intent. They are blanked to "" when any of the three is missing,
     * so they are never null after onCreate.
     */
    private String tipoNotificacion = "";
    private String idValet = "";
    private String idUsuario = "";
    TextView textViewTituloMapa;
    ImageButton Diag;
    ImageButton Qr;
    ImageButton Auto;
    /**
     * Worker list from listaTrabajadores, flat in triples of id, name and a selected flag of "1"
     * or something else.
     */
    JSONArray workerData;
    /**
     * Objects text for the full ticket: field 5 of damageData, or "Ninguno" when that field is
     * empty.
     */
    String Objetos_v;
    LinearLayout linearLayoutasesor;
    TextView nombreasesor;
    /**
     * Advisor spinner. Its first entry is a placeholder, so position 0 means nothing chosen.
     */
    Spinner Ca;
    /**
     * Note/invoice rows. pedido shows the tip1 pair together with radioGroup when the IVA setting
     * is "0", and the tip2 pair together with radioGroup2 when it is "1".
     */
    LinearLayout tip1factnota1;
    LinearLayout tip1factnota2;
    LinearLayout tip2factnota1;
    LinearLayout tip2factnota2;
    RadioGroup radioGroup;
    RadioGroup radioGroup2;
    /**
     * Order header from pedido. Field 0 is the order id stored in Conf, 9 the amount used by
     * factura2, and 13 the note/invoice type, "1" or "2".
     */
    JSONArray orderInfoData;
    /**
     * Tax rate, tax amount and total strings, filled inside factura2's getParams just before they
     * are sent.
     */
    String iva;
    /**
     * Number formatter with a fixed '.' decimal separator and ',' grouping separator, so output
     * does not follow the device locale. For example 1234.5 prints as 1,234.50 and 0 as 0.00.
     */
    DecimalFormat formato;
    DecimalFormatSymbols simbolos;
    String items;
    /**
     * Guard for check_pago. lista turns it off while it sets the checkbox from server data, so the
     * listener does not post that change back to the server, and turns it on again afterwards.
     */
    boolean userInteraction = false;
    /**
     * Same guard for check_marcar, toggled around the programmatic update in traerlisto.
     */
    boolean userInteraction2 = false;
    /**
     * Set to false when a ticket button starts printing, and back to true once the damage image
     * download succeeds, fails or is skipped.
     */
    boolean mostrarProgressDialog = true;
    String descuento;
    String iva_total;
    String total;
    String subtotal1;
    /**
     * Payment flag "si" or "no" worked out by the Diag button and stored with Conf.setAbonos
     * before ListaConceptos opens.
     */
    String subtotal2;
    String pagos;
    /**
     * App-specific external files directory, where the business logo file is read from.
     */
    private String rutaBaseLocal = "";
    /**
     * Logo decoded once in onCreate. It is null when the file is missing or cannot be decoded. The
     * ticket methods decode the file again on their own instead of reading this field.
     */
    private Bitmap imgBitmapLogoComercio = null;

    /**
     * Name of the PDF written by pdfTicket and read back by printPDF; both build its folder with
     * getAppPath.
     */
    private static final String FILE_PRINT = "ticekt4.pdf";
    /**
     * Holds -1 until the user picks an entry or when the spinner reports no selection; otherwise
     * it holds the id of the chosen entry.
     */
    private int idCa = -1; // para saber cual fue seleccionado
    /**
     * Name of the worker the server flagged as selected. It is printed as the advisor on tickets,
     * and the Ticket3 advisor lines need it non-empty.
     */
    private String nCa = "";
    /**
     * Lets the spinner ignore the callback fired by the initial setSelection, so loading the
     * screen does not post a selection back to the server.
     */
    boolean primeraVez = true;
    /**
     * Set by cargarSpinnerTrabajadores to the list position of the flagged worker. The notify
     * button and two print buttons refuse to proceed while it is 0 and the advisor feature is on.
     */
    int posicionSeleccionada = 0; // 0 es el texto "Selecciona..."
    /**
     * Guards for radioGroup and radioGroup2. pedido turns them off while it checks the saved
     * choice, so factura2 or factura3 run only on a real user change.
     */
    boolean userInteraction3 = false;
    boolean userInteraction4 = false;
    /**
     * QR bitmap of the customer link, generated in valet4 at 300 by 300 pixels. It stays null
     * until valet4 answers.
     */
    private Bitmap imgBitmapCodigoQR = null;
    /**
     * Damage photo downloaded by DownloadImageTask. It stays null until that download finishes.
     */
    private Bitmap imgBitmapGolpesAuto = null;
    /**
     * Whether the damage image can be printed. It becomes false when there is no file name or the
     * download address cannot be resolved.
     */
    boolean mostrar2 = true;
    int tipo;
    /**
     * Download address of the damage image, handed to DownloadImageTask.
     */
    String auto = "";


    /**
     * Wires views and listeners, applies the launching intent, starts every data request and asks
     * for storage permission before wiring the print buttons. The data requests all answer
     * asynchronously, so listeners set here may fire before their data exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proceso2);
        // Conf must exist before the intent handling below, because it receives the ids from the
        // notification.
        Conf = new Configuracion(this);
        gridList =  (GridView) findViewById(R.id.gridList);
        check_pago = findViewById(R.id.check_pago);
        check_marcar = findViewById(R.id.check_marcar);
        btnPdf = findViewById(R.id.btnPdf);
        btnPdf2 = findViewById(R.id.btnPdf2);
        btnPdf8 = findViewById(R.id.btnPdf8);
        Folio = findViewById(R.id.setFolio);
        alert = findViewById(R.id.alert);
        registrar3 = findViewById(R.id.registrar3);
        espacio1 = findViewById(R.id.espacio1);
        espacio121 = findViewById(R.id.espacio121);
        espacio3 = findViewById(R.id.espacio3);
        registrar3espacio = findViewById(R.id.registrar3espacio);
        linearLayoutasesor = findViewById(R.id.setAsesor);
        Ca = findViewById(R.id.comboAsesor);
        // The registration row and its spacer always start hidden; nothing in this class shows
        // them again.
        registrar3.setVisibility(View.GONE);
        registrar3espacio.setVisibility(View.GONE);
        Intent intent = getIntent();
        tipoNotificacion = intent.getStringExtra("tipoNoti");
        idValet = intent.getStringExtra("idValet");
        idUsuario = intent.getStringExtra("idUsuario");
        Auto = findViewById(R.id.btnAuto);
        Qr = findViewById(R.id.btnQR);
        Cliente1 = (LinearLayout) findViewById(R.id.setCliente1);
        cliente = findViewById(R.id.setCliente);
        fecha = findViewById(R.id.setFecha);
        descripcion = findViewById(R.id.setDescripcion);
        telefono1 = (LinearLayout) findViewById(R.id.setTel1);
        espacioTelefono = (LinearLayout) findViewById(R.id.espacioTelefono);
        telefono = findViewById(R.id.setTelefono);
        nombreasesor = findViewById(R.id.textoAsesor);
        tip1factnota1 = findViewById(R.id.tip1factnota1);
        tip1factnota2 = findViewById(R.id.tip1factnota2);
        tip2factnota1 = findViewById(R.id.tip2factnota1);
        tip2factnota2 = findViewById(R.id.tip2factnota2);
        radioGroup = findViewById(R.id.radioGroup);
        radioGroup2 = findViewById(R.id.radioGroup2);
        // Recuperar los datos
        if (tipoNotificacion != null && idValet != null && idUsuario != null) {
            Log.e("FuncionaDatos", "Datos en el intent idUsuario: " + idUsuario + " idValet: " + idValet);
            // When the screen is opened from a notification carrying all three extras, these ids
            // replace the stored ones, so every request below targets that order. idUsuario is
            // stored in the vehicle slot and idValet in the valet slot.
            Conf.setUsuPlacas(idUsuario);
            Conf.setUsuValet(idValet);

        } else {
            Log.e("INTENT", "No se enviaron los datos");
            // Missing extras are replaced with blanks instead of leaving nulls. The stored Conf
            // ids are kept, so the screen shows the order that was already selected.
            tipoNotificacion = "";
            idValet = "";
            idUsuario = "";
        }

        // Redireccionar a vista de QRs
        Qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Conf.getUsuPlacas();
                // Opens the QR list on top of this screen without finishing it, so back returns
                // here.
                Intent i = new Intent(getApplicationContext(), qr_lista.class);
                startActivity(i);

            }
        });
        textViewPlacas = (TextView)findViewById(R.id.textViewPlacas);
        textViewDescripcion = (TextView)findViewById(R.id.textViewDescripcion);
        textViewfoto1 = findViewById(R.id.textViewfoto1);
        // Placeholder text shown until descargarImagen either replaces it with the photo or
        // switches it to the second global text.
        textViewfoto1.setText(Global.getTexto1Imagenes());
        linLayViewfoto1 = findViewById(R.id.linLayViewfoto1);
        imageViewFoto1 = findViewById(R.id.imageViewFoto1);

        // Obtener Storage de Firebase
        storage = FirebaseStorage.getInstance();
        // Both image loaders build their paths from this root reference.
        storageReference = storage.getReference();
        loadingProcess = new LoadingProcess(Proceso2.this);

        Diag = findViewById(R.id.btnDiag);
        btnWhatsNoti = findViewById(R.id.btnWhatsNoti);

        // When the business NIP equals "18", the damage ticket button and its spacer are hidden;
        // any other value shows them.
        if("18".equals(Conf.getNip())){
            espacio1.setVisibility(View.GONE);
            Auto.setVisibility(View.GONE);
        }else{
            espacio1.setVisibility(View.VISIBLE);
            Auto.setVisibility(View.VISIBLE);
        }

        // Business types "1" and "3" show the short ticket button (Ticket8), and "2" and "4" show
        // the Ticket3 button with its spacer. Any other type changes neither button.
        if("1".equals(Conf.getTipoNeg()) || "3".equals(Conf.getTipoNeg())){
            btnPdf8.setVisibility(View.VISIBLE);
            espacio3.setVisibility(View.VISIBLE);
        }else if("2".equals(Conf.getTipoNeg()) || "4".equals(Conf.getTipoNeg())){
            btnPdf2.setVisibility(View.VISIBLE);
            espacio121.setVisibility(View.VISIBLE);
        }

        // Opens the concept list. Before leaving, it records in Conf that a payment or instalment
        // exists for this order.
        Diag.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // orderData is filled only when lista answers; until then the tap is ignored
                // instead of reading indexes of a null array.
                if (orderData == null) {
                    return;
                }
                Conf.setMenu("2");
                try {
                    // pagos becomes "si" when field 27 is anything but "0" or "3", for example
                    // "1". When field 27 is "0" or "3", field 31 decides: any value other than "0"
                    // also gives "si", and "0" gives "no". A JSON error here crashes the app
                    // through the RuntimeException.
                    if(!orderData.getString(27).equals("0") && !orderData.getString(27).equals("3")){
                        pagos = "si";
                    }else{
                        if(!orderData.getString(31).equals("0")){
                            pagos = "si";
                        }else{
                            pagos = "no";
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                Conf.setAbonos(pagos);
                Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                startActivity(i);
                // Finishing this screen means the concept list does not return here on back; the
                // flow comes back through a new launch, which reloads all data.
                finish();
            }
        });

        btnContinuar = findViewById(R.id.btnContinuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button before the request keeps a second tap from sending another
                // handover while the first one is in flight.
                btnContinuar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnContinuar, 0);
                loadingProcess.show();
                recoger2();
            }
        });
        btnWhatsNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviarwhats();
            }
        });

        btnNotificarEspera = findViewById(R.id.btnNotificarEspera);
        btnNotificarEspera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 1 sends the wait notification. When the advisor feature is on, an advisor
                // must be chosen first. Mode 2 only explains why the vehicle cannot be notified
                // yet. Mode 0, before lista answers, does nothing.
                if(boton_entrega==1){
                    if(Conf.getAsesor().equals("1")){
                        if (posicionSeleccionada == 0){
                            AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                }
                                @Override
                                public void onNegativeClick() {
                                }
                            },"","Selecciona un "+Conf.getNAsesor()+".",false,true);

                        }else {
                            // The button is disabled and shown pressed; only the network error
                            // path of notificar_espera re-enables it.
                            btnNotificarEspera.setEnabled(false);
                            OpcionesBotones.imageBotonPresionado(btnNotificarEspera, 0);
                            loadingProcess.show();
                            notificar_espera();
                        }
                    }else {
                        btnNotificarEspera.setEnabled(false);
                        OpcionesBotones.imageBotonPresionado(btnNotificarEspera, 0);
                        loadingProcess.show();
                        notificar_espera();
                    }

                }else if(boton_entrega==2){
                    // While revalidar reported new tasks, the user is asked to validate them. When
                    // it reported none, the signature setting decides which explanation appears.
                    // While check_tareas is still null, nothing is shown.
                    if("1".equals(check_tareas)){
                        AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                            }
                            @Override
                            public void onNegativeClick() {
                            }
                        },"","Nuevas tareas disponibles para validar .",false,true);
                    }else if("0".equals(check_tareas)){
                        if(Conf.getFirma().equals("1")){
                            try {
                                // With signature on, fields 20 and 21 of approvalData at "1" and
                                // "0" mean the customer has not confirmed the budget, and "1" and
                                // "1" mean the tasks are incomplete. Any other combination shows
                                // no dialog. A JSON error crashes the app through the
                                // RuntimeException.
                                if(approvalData.getString(20).equals("1") && approvalData.getString(21).equals("0")){
                                    AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                        @Override
                                        public void onPositiveClick() {
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    }, "", "Espera de confirmación del presupuesto por cliente.", false, true);
                                }else if(approvalData.getString(20).equals("1") && approvalData.getString(21).equals("1")){
                                    AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                        @Override
                                        public void onPositiveClick() {
                                        }
                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    },"","Las tareas aún no están completas.",false,true);
                                }
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }else {
                            AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                }
                                @Override
                                public void onNegativeClick() {
                                }
                            },"","Las tareas aún no están completas.",false,true);
                        }
                    }

                }
            }
        });

        Pago = findViewById(R.id.Pago);

        btnEfectivo = findViewById(R.id.btnEfectivo);
        btnEfectivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a cash payment. The button is disabled until pagarEfec reports an error,
                // because success leaves this screen.
                btnEfectivo.setEnabled(false);
                OpcionesBotones.botonPresionado(btnEfectivo, 0);
                loadingProcess.show();
                pagarEfec();
            }
        });

        // Each user toggle posts the new state through checkPago, whose success restarts the
        // activity so the payment label and buttons are rebuilt from the server.
        check_pago.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Solo ejecutar acción si fue el usuario
            if (userInteraction) {
                if (isChecked) {
                    checkPago(true); // checked = true
                } else {
                    checkPago(false); // checked = false
                }
            }
        });

        // Each user toggle posts the mark-all state through checkMarcar, which restarts the
        // activity on success.
        check_marcar.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Solo ejecutar acción si fue el usuario
            if (userInteraction2) {
                if (isChecked) {
                    checkMarcar(true); // checked = true
                } else {
                    checkMarcar(false); // checked = false
                }
            }
        });

        // Only one of the two radio groups gets a listener, chosen by the IVA setting. Group 1
        // sends amounts through factura2, and group 2 only sends the choice through factura3.
        // Buttons map to 1 for note and 2 for invoice in both groups.
        if(Conf.getIVA().equals("0")){
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                int selectedId = checkedId;
                if (userInteraction3) {
                    if (selectedId == R.id.radioButton1) {
                        int dato_r = 1;
                        factura2(dato_r);
                    } else if (selectedId == R.id.radioButton2) {
                        int dato_r = 2;
                        factura2(dato_r);
                    }
                }
            });
        }else if(Conf.getIVA().equals("1")){
            radioGroup2.setOnCheckedChangeListener((group, checkedId) -> {
                int selectedId = checkedId;
                if (userInteraction4) {
                    if (selectedId == R.id.radioButtonNota) {
                        int dato_r = 1;
                        factura3(dato_r);
                    } else if (selectedId == R.id.radioButtonFact) {
                        int dato_r = 2;
                        factura3(dato_r);
                    }
                }
            });
        }



        // Obtenemos la ruta base del almacenameiento interno de la app
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        // BitmapFactory returns null when the logo file is absent, so imgBitmapLogoComercio may be
        // null.
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png"); // Obtenemos el Bitmap del logo del comercio

        // Formateamos el numero
        simbolos = new DecimalFormatSymbols();
        // Fixing both separators keeps amounts in the form 1,234.50 on every device, which the
        // ticket code depends on when it compares the formatted discount with "0.00".
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);

        // The advisor row and its label, taken from the configured advisor title, appear only when
        // the advisor feature is "1".
        if(Conf.getAsesor().equals("1")){
            linearLayoutasesor.setVisibility(View.VISIBLE);
            nombreasesor.setText(Conf.getNAsesor()+":");
        }else{
            linearLayoutasesor.setVisibility(View.GONE);
        }
        // Starts four independent request chains. Their answers can arrive in any order, so a
        // field written by one chain may still be null while another chain's handler runs.
        valet4();
        revalidar();
        traerlisto();
        listaTrabajadores();

        // Verificamos permisos antes de habilitar la impresión de tickets
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    // The print buttons get their listeners only here. Until Dexter reports a
                    // result, tapping them does nothing.
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        btnPdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With the advisor feature on, the process ticket needs a chosen
                                // advisor (position other than 0), because it prints the advisor
                                // name.
                                if(Conf.getAsesor().equals("1")){
                                    if (posicionSeleccionada == 0){
                                        AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                            @Override
                                            public void onPositiveClick() {
                                            }
                                            @Override
                                            public void onNegativeClick() {
                                            }
                                        },"","Selecciona un "+Conf.getNAsesor()+".",false,true);

                                    }else {
                                        loadingProcess.show();
                                        mostrarProgressDialog = false;
                                        Ticket4();
                                    }
                                }else {
                                    loadingProcess.show();
                                    mostrarProgressDialog = false;
                                    Ticket4();
                                }
                            }
                        });
                        btnPdf2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same advisor rule guards Ticket3.
                                if(Conf.getAsesor().equals("1")){
                                    if (posicionSeleccionada == 0){
                                        AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                            @Override
                                            public void onPositiveClick() {
                                            }
                                            @Override
                                            public void onNegativeClick() {
                                            }
                                        },"","Selecciona un "+Conf.getNAsesor()+".",false,true);

                                    }else {
                                        loadingProcess.show();
                                        mostrarProgressDialog = false;
                                        Ticket3();
                                    }
                                }else {
                                    loadingProcess.show();
                                    mostrarProgressDialog = false;
                                    Ticket3();
                                }
                            }
                        });
                        // The short ticket prints only the folio and business line, so it needs no
                        // advisor check.
                        btnPdf8.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                Ticket8();
                            }
                        });
                        // Prints the full vehicle, damage and concept ticket with Ticket2. It
                        // shows its own progress dialog and checks for a saved printer.
                        Auto.setOnClickListener(new View.OnClickListener() { // Imprimir Auto - Daños
                            @Override
                            public void onClick(View v) {
                                Ticket2();
                            }
                        });
                    }
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        // A denied permission is reported with a toast, then the grant path runs
                        // anyway with a null response, so the print buttons are wired in both
                        // cases.
                        ToastValet.mostrarToastIncorrecto(Proceso2.this, permissionDeniedResponse.getPermissionName()+"need enable");
                        onPermissionGranted(null);
                    }
                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Lets Dexter go on to the system dialog without showing an extra
                        // explanation first.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Loads the three counts that set the "mark all as done" checkbox, then triggers revalidar2
     * whatever the answer, as long as the request itself did not fail.
     */
    public void traerlisto() {
        String URL = "https://app-server.example/app/t_64.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The server may send several JSON arrays back to back. Replacing each "][" with a
                // comma merges them into one flat array, so ["3","3"]["0"] becomes ["3","3","0"].
                String Datos = response.replace("][", ",");
                if(Datos.length() > 0) {
                    try {
                        checkData = new JSONArray(Datos);
                        // The guard is off while the checkbox is set from server data, so this
                        // change does not call checkMarcar.
                        userInteraction2 = false;
                        // Counts ["3","3","0"] match fields 0 and 1, so the box is checked and
                        // offers to unmark all. Counts ["0","3","0"] match fields 0 and 2, so it
                        // is unchecked and offers to mark all. Counts ["1","3","0"] reach the last
                        // branch and are also unchecked.
                        if(checkData.getString(0).equals(checkData.getString(1))){
                            check_marcar.setChecked(true);
                            check_marcar.setText("Desmarcar todos como listo");
                        }else if(checkData.getString(0).equals(checkData.getString(2))){
                            check_marcar.setChecked(false);
                            check_marcar.setText("Marcar todos como listo");
                        }else{
                            if(!checkData.getString(0).equals(checkData.getString(1))){
                                check_marcar.setChecked(false);
                                check_marcar.setText("Marcar todos como listo");
                            }
                        }
                        userInteraction2 = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // revalidar2 runs here and again from revalidar, so approvalData ends up holding
                // whichever answer arrives last.
                revalidar2();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the workers for the advisor spinner and builds it when the answer parses. Errors are
     * only logged, leaving the spinner empty.
     */
    private void listaTrabajadores() {
        String URL = "https://app-server.example/app/t_70.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Datos = response.replace("][", ",");
                if(Datos.length() > 0) {
                    try {
                        workerData = new JSONArray(Datos);
                        cargarSpinnerTrabajadores();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the spinner from workerData and preselects the worker the server flagged. It also
     * sets the listener that posts later changes.
     */
    public void cargarSpinnerTrabajadores() {
        try {
            List<Opcion> listCu = new ArrayList<>();
            listCu.add(new Opcion("-1", "Selcciona..."));

            // Workers come in triples. For ["5","X","0","8","Y","1"], the list becomes the
            // placeholder, X and Y; Y is flagged, so posicionSeleccionada is 2 and nCa is "Y". If
            // several workers are flagged, the last one wins.
            for (int is =0; is < workerData.length(); is+=3) {
                String seleccionado = workerData.getString(is+2);
                String nombre = workerData.getString(is+1);
                listCu.add(new Opcion(workerData.getString(is+0), workerData.getString(is+1)));
                if(seleccionado.equals("1")){
                    posicionSeleccionada = listCu.size() - 1;
                    nCa = nombre;
                }
            }

            ArrayAdapter<Opcion> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_dropdown_item_1line, listCu);
            Ca.setAdapter(adapter);
            // setSelection here triggers onItemSelected once; primeraVez absorbs that call so the
            // preselection is not posted back.
            Ca.setSelection(posicionSeleccionada);

            Ca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // La selección inicial del spinner no se guarda
                    if (primeraVez) {
                        primeraVez = false;
                        return;
                    }
                    // Every later pick, the placeholder included, is posted at once through
                    // guardarSeleccion, and the activity restarts when the server answers.
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idCa = opcionSeleccionada.getId();
                    guardarSeleccion(String.valueOf(idCa));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // No selection is recorded as -1; nothing is sent to the server.
                    idCa = -1;
                }
            });
        } catch (Exception e) {
            // Any failure while building, such as a JSON error or a bad id, is only printed, and
            // the spinner keeps whatever adapter it had.
            e.printStackTrace();
        }
    }

    /**
     * Saves the chosen worker for this order. Both a success and a confirmed "error" lead to a
     * fresh Proceso2, the error only after the dialog's positive button, so the spinner is rebuilt
     * from server state.
     */
    private void guardarSeleccion(String id) {
        String URL = "https://app-server.example/app/t_71.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                String Datos = response.replace("][", ",");

                // Only the literal answer "error" counts as failure; any other body is treated as
                // success.
                if (Datos.equals("error")) {
                    AlertaValet.showCustomDialog(Proceso2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), Proceso2.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, Global.getTituloAlerta(), "Cambio no existoso", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);

                } else {
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso2.class);
                    startActivity(i);
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_trabajador", id);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Saves the note (1) or invoice (2) choice together with a recomputed tax amount and total,
     * then restarts the activity whatever the answer.
     */
    public void factura2(int dato_r) {
        String URL = "https://app-server.example/app/t_76.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Datos = response.replace("][", ",");

                if (Datos.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso2.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso2.class);
                    startActivity(i);
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{

                try {
                    // The amounts are computed inside getParams, so they use orderInfoData as it
                    // is when the request is sent. When field 13 is "1", the amount in field 9 is
                    // sent as the total with zero tax. When field 13 is neither "1" nor "2", the
                    // previous values of iva, iva_total and total are reused.
                    if(orderInfoData.getString(13).equals("1")){
                        String totalc = orderInfoData.getString(9);
                        // Dropping the last four digits turns a six-decimal value such as
                        // 1000.000000 into 1000.00, which the formatter prints as 1,000.00.
                        totalc = formato.format(Double.parseDouble(totalc.replaceFirst("\\d{4}$", "")));

                        iva = "0.00";
                        iva_total = "0.00";
                        total = totalc;
                    }else if(orderInfoData.getString(13).equals("2")){
                        String subtotal = orderInfoData.getString(9);
                        subtotal = formato.format(Double.parseDouble(subtotal.replaceFirst("\\d{4}$", "")));

                        // Worked example with field 9 equal to 1000.000000. The subtotal is
                        // 1,000.00 and the tax is 1000 times 16 divided by 100, giving 160.0,
                        // formatted as 160.00. The total is 1000 plus 160, formatted as 1,160.00,
                        // and iva_total is sent as "160.0".
                        double ivas = Float.parseFloat(orderInfoData.getString(9));
                        double ivass = Double.parseDouble(String.valueOf((ivas * 16) / 100));
                        String porcentaje = String.valueOf(ivass);
                        porcentaje = formato.format(Double.parseDouble(porcentaje.replaceFirst("\\d{4}$", "")));

                        String texto = porcentaje;
                        // The grouping commas have to be removed before parsing back to double,
                        // because Double.parseDouble rejects "1,000.00".
                        texto = texto.replace(",", "").trim();

                        double valor = Double.parseDouble(texto);
                        String textosubtotal = subtotal;
                        textosubtotal = textosubtotal.replace(",", "").trim();

                        double valorsub = Double.parseDouble(textosubtotal);

                        double totals = valor + valorsub;
                        String totalc = String.valueOf(totals);
                        totalc = formato.format(Double.parseDouble(totalc.replaceFirst("\\d{4}$", "")));

                        // The fixed rate string is sent only for invoices; notes send "0.00".
                        iva = "16.000000";
                        iva_total = String.valueOf(valor);
                        total = totalc;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_pedido", Conf.getPedido());
                params.put("iva", iva);
                params.put("iva_total", iva_total);
                params.put("total", total);
                params.put("dato", String.valueOf(dato_r));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Sends only the order id and the note (1) or invoice (2) choice, then restarts the activity
     * whatever the answer, so totals are recalculated elsewhere.
     */
    public void factura3(int dato_r) {
        String URL = "https://app-server.example/app/t_74.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Datos = response.replace("][", ",");

                if (Datos.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso2.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso2.class);
                    startActivity(i);
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id_pedido", Conf.getPedido());
                params.put("dato", String.valueOf(dato_r));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Checks whether new tasks await validation. It sets check_tareas and shows or hides the alert
     * row, then always calls revalidar2 after any answer.
     */
    public void revalidar() {
        String URL = "https://app-server.example/app/t_61.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Datos = response.replace("][", ",");
                // "error" in any letter case means no pending tasks, so the alert hides and
                // check_tareas becomes "0". An empty body leaves both untouched.
                if(Datos.equalsIgnoreCase("error"))
                {
                    alert.setVisibility(View.GONE);
                    check_tareas = "0";
                }
                else if(Datos.length() > 0) {
                    try {
                        // A list that parses means tasks are waiting. If parsing fails,
                        // check_tareas keeps its previous value.
                        taskData = new JSONArray(Datos);
                        check_tareas = "1";
                        alert.setVisibility(View.VISIBLE);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                revalidar2();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the approval flags used by the notify button and by grid clicks. A parse failure keeps
     * the previous approvalData.
     */
    public void revalidar2() {
        String URL = "https://app-server.example/app/t_62.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Datos = response.replace("][", ",");


                if(Datos.length() > 0) {
                    try {
                        approvalData = new JSONArray(Datos);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * First link of the main chain. It fills the header views, builds the customer link and QR
     * bitmap, and then calls valet5. valet5 runs only when this answer parses, so a failure here
     * stops the whole chain.
     */
    public void valet4() {
        String URL = "https://app-server.example/app/t_34.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Unlike the other loaders, this one merges arrays only where the separator
                // carries spaces on both sides, as in ] [ written with a space between.
                String Datos = response.replace(" ][ ", ",");
                if(Datos.length() > 0) {
                    try {
                        vehicleData = new JSONArray(Datos);

                        // An empty field 5 makes the folio fall back to the vehicle id stored in
                        // Conf; otherwise fields 5 and 6 are joined, for example "A" and "12" give
                        // "A-12".
                        if(vehicleData.getString(5).isEmpty()) {
                            foliot = Conf.getUsuPlacas();
                        }else {
                            foliot = vehicleData.getString(5)+"-"+vehicleData.getString(6);

                        }

                        fecha.setText(vehicleData.getString(1));
                        // The customer detail link is built from field 3 and stored in Conf, so
                        // enviarwhats and the QR both use this same link.
                        Conf.setLink("https://app-server.example/plataforma/cliente/detalle.php?to="+vehicleData.getString(3));
                        qr = "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data="+ Conf.getLink() +"&.png";
                        // The QR bitmap is generated on the device at 300 by 300 pixels, so
                        // Ticket2 and Ticket4 can print it without a network call.
                        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(Proceso2.this, Conf.getLink(), 300,300);
                        Conf.setNumber(vehicleData.getString(2));
                        // The phone row is shown only when the WhatsApp setting is "1"; the number
                        // is stored in Conf either way.
                        if(Conf.getWhat().equals("1")){
                            telefono1.setVisibility(View.VISIBLE);
                            espacioTelefono.setVisibility(View.VISIBLE);
                            telefono.setText(Conf.getNumber());
                        }else{
                            telefono1.setVisibility(View.GONE);
                            espacioTelefono.setVisibility(View.GONE);
                        }
                        descripcion.setText(vehicleData.getString(4));
                        // The customer name shows only when the customer setting is "1"; otherwise
                        // the whole row is hidden.
                        if(Conf.getCliente().equals("1")){
                            try {
                                cliente.setText(vehicleData.getString(0));
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }else{
                            Cliente1.setVisibility(View.GONE);
                        }
                        valet5();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second link of the chain. It loads the damage record, starts the damage image download and
     * resolves the objects text, then calls pedido.
     */
    public void valet5() {
        String URL = "https://app-server.example/app/t_86.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Datos = response.replace(" ][ ", ",");
                if(Datos.length() > 0) {
                    try {
                        damageData = new JSONArray(Datos);
                        Log.e("Proceso2Log", "ja4: "+damageData);
                        // The image download runs on its own; pedido does not wait for it, so
                        // Ticket2 may run before the bitmap has arrived.
                        descargarImagenGolpeAuto();

                        if(damageData.getString(5).equals("")){
                            Objetos_v = "Ninguno";
                        }else{
                            Objetos_v = damageData.getString(5);
                        }

                        pedido();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the payment checkbox state as "1" or "0". A confirmed "error" offers a restart through
     * a dialog, success restarts at once, and a network error keeps this screen and shows an
     * alert.
     */
    public void checkPago(boolean estado) {
        String est = estado ? "1":"0";
        String URL = "https://app-server.example/app/auto31.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // Only the exact body "error" is a failure; any other body counts as success.
                if(response.equals("error")){
                    // Restores the continue button's normal look, since the same helper draws it
                    // as pressed.
                    OpcionesBotones.imageBotonPresionado(btnContinuar, 1);
                    AlertaValet.showCustomDialog(Proceso2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), Proceso2.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, Global.getTituloAlerta(), "Estado No Cambiado", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);

                }else{
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Estado Cambiado");
                    Intent i = new Intent(getApplicationContext(), Proceso2.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(btnContinuar, 1);
                alertaErrorAlRegistrar("Error al registrar " + "\n\n" + "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                // Only the vehicle id and the state are sent, so the server locates the order by
                // vehicle alone.
                params.put("id", Conf.getUsuPlacas());
                params.put("estado", est);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the mark-all-done state as "1" or "0" for this vehicle, valet and business. The
     * outcome is handled the same way as checkPago.
     */
    public void checkMarcar(boolean estado) {
        String est = estado ? "1":"0";
        String URL = "https://app-server.example/app/t_63.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                if(response.equals("error")){
                    OpcionesBotones.imageBotonPresionado(btnContinuar, 1);
                    AlertaValet.showCustomDialog(Proceso2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), Proceso2.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, Global.getTituloAlerta(), "Estado No Cambiado", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);

                }else{
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Estado Cambiado");
                    Intent i = new Intent(getApplicationContext(), Proceso2.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(btnContinuar, 1);
                alertaErrorAlRegistrar("Error al registrar " + "\n\n" + "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("estado", est);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Opens a WhatsApp chat with the customer, prefilled with a ready-for-pickup message
     * containing the customer link and the business name. It returns to this screen when the chat
     * closes.
     */
    public void enviarwhats() {
        link = "Estimado usuario su auto esta listo para su entrega.\n\nPuede revisar la informacion correspondiente a su vehiculo, ingresando al siguiente enlace:\n\n"+Conf.getLink()+"\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\n Gracias. \n"+Conf.getComercioNombre();

        String msj = link;
        // +52 is put in front of the stored number, so the number is expected without a country
        // prefix.
        String numeroTel = "+52"+Conf.getNumber();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.encode escapes spaces, line breaks and the link's own query characters, so the whole
        // message reaches WhatsApp as a single text parameter.
        String uri = "whatsapp://send?phone="+numeroTel+"&text="+ Uri.encode(msj);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    /**
     * Loads the order fields and sets the header, photo, payment label and button mode from them.
     * It then calls lista2 so the totals and the PDF follow.
     */
    public void lista() {
        String URL = "https://app-server.example/app/t_80.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Datos = response.replace("][", ",");
                if(Datos.length() > 0) {
                    try {
                        orderData = new JSONArray(Datos);
                        textViewDescripcion.setText(orderData.getString(5));
                        Folio.setText(foliot);
                        textViewPlacas.setText(orderData.getString(4));
                        Conf.setPlacas(orderData.getString(4));

                        // Only a non-empty name other than "undefine" is downloaded. The photo
                        // container is hidden in both branches; descargarImagen swaps the text for
                        // the image when the file is found.
                        if (!orderData.getString(6).isEmpty() && orderData.getString(6) != null && !orderData.getString(6).equals("undefine")) {
                            descargarImagen(orderData.getString(6));
                            linLayViewfoto1.setVisibility(View.GONE);
                        }else{
                            linLayViewfoto1.setVisibility(View.GONE);
                        }

                        // The cash button is removed once any payment state other than "0" or "3"
                        // is recorded.
                        if(!orderData.getString(27).equals("0") && !orderData.getString(27).equals("3")){
                            btnEfectivo.setVisibility(View.GONE);
                        }
                        // The guard is off while the checkbox mirrors field 27, so this does not
                        // call checkPago. Field 27 "0" or "3" means no payment, "1" card and "2"
                        // cash; any other value leaves the box and label as they were.
                        userInteraction = false;
                        if(orderData.getString(27).equals("0") || orderData.getString(27).equals("3")){
                            check_pago.setChecked(false);
                            Pago.setText("Ninguno");
                        }else if(orderData.getString(27).equals("1")){
                            check_pago.setChecked(true);
                            Pago.setText("Realizado por Tarjeta");
                        }else if(orderData.getString(27).equals("2")){
                            check_pago.setChecked(true);
                            Pago.setText("Recibido en Efectivo");
                        }
                        userInteraction = true;
                        // Matching fields 29 and 30 select mode 1. Then the all-zero timestamp in
                        // field 19 shows only the notify button, while any other value hides Diag
                        // and shows continue, and WhatsApp too unless that setting is "0". A
                        // mismatch selects mode 2.
                        if(orderData.getString(30).equals(orderData.getString(29))){
                            boton_entrega = 1;
                            if (orderData.getString(19).equals("0000-00-00 00:00:00")) {
                                btnContinuar.setVisibility(View.GONE);
                                btnNotificarEspera.setVisibility(View.VISIBLE);
                                btnWhatsNoti.setVisibility(View.GONE);
                            }else if (!orderData.getString(19).equals("0000-00-00 00:00:00")) {
                                Diag.setVisibility(View.GONE);
                                btnContinuar.setVisibility(View.VISIBLE);
                                btnNotificarEspera.setVisibility(View.GONE);
                                if (Conf.getWhat().equals("0")) {
                                    btnWhatsNoti.setVisibility(View.GONE);
                                } else {
                                    btnWhatsNoti.setVisibility(View.VISIBLE);
                                }
                            }
                        }else{
                            boton_entrega = 2;
                            btnContinuar.setVisibility(View.GONE);
                            btnNotificarEspera.setVisibility(View.VISIBLE);
                            btnWhatsNoti.setVisibility(View.GONE);
                        }

                        // lista2 runs only after the order parsed, so totalsData and the PDF come
                        // after orderData.
                        lista2();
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();

                // This endpoint takes the valet id under "idvalet", while most others use
                // "id_valet".
                params.put("idvalet", Conf.getUsuValet());
                params.put("id", Conf.getUsuPlacas());
                params.put("id_comercio", Conf.getComercio());

                Log.e("params",String.valueOf(params));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the totals and then builds the PDF copy. The PDF is written only if this answer
     * parses, and it uses conceptList and orderData, which the chain has already filled.
     */
    public void lista2() {
        String URL = "https://app-server.example/app/t_32.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Datos = response.replace("][", ",");
                if(Datos.length() > 0) {
                    try {
                        totalsData = new JSONArray(Datos);
                        pdfTicket();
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
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_auto", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Records a cash payment for the vehicle, using the same endpoint as checkPago but with no
     * state. Success returns to ListaProceso. Failure restores the button: at once on a network
     * error, or through the dialog's negative choice on a server "error".
     */
    public void pagarEfec() {
        String URL = "https://app-server.example/app/auto31.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                if(response.equals("error")){
                    AlertaValet.showCustomDialog(Proceso2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), ListaProceso.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                            btnEfectivo.setEnabled(true);
                            OpcionesBotones.botonPresionado(btnEfectivo, 1);
                        }
                    }, Global.getTituloAlerta(), "Pago No Exitoso", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, true);
                }else{
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Pago Exitoso");
                    Intent i = new Intent(getApplicationContext(), ListaProceso.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
                loadingProcess.cancel();
                btnEfectivo.setEnabled(true);
                OpcionesBotones.botonPresionado(btnEfectivo, 1);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    // Método para descargar la imagen desde FirebaseStorage
    public void descargarImagen(String nombreImagen) {
        // Descargar imagen con URL
        storageReference.child( Conf.getNip() +"/auto/"+nombreImagen).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            // A callback can arrive after the user has left. Glide throws when asked to load into
            // a destroyed activity, so the finishing and destroyed states are checked first.
            @Override
            public void onSuccess(Uri uri) {
                if (!isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    Glide.with(Proceso2.this)
                            .load(uri)
                            .error(R.drawable.icon_error)
                            .centerInside()
                            .into(imageViewFoto1);
                    textViewfoto1.setVisibility(View.GONE);
                    imageViewFoto1.setVisibility(View.VISIBLE);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                if (!isFinishing() && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                    // On a failed lookup the placeholder text changes to the second global
                    // message; the image stays hidden.
                    textViewfoto1.setText(Global.getTexto2Imagenes());
                }
            }
        });


    }

    /**
     * Asks the server to notify the customer that the vehicle is waiting, sending the order token
     * from orderData field 21. Success opens Terminado on top of this screen; a server "error"
     * offers a move to ListaProceso.
     */
    public void notificar_espera() {
        String URL = "https://app-server.example/app/t_14.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response.equals("error")){
                    AlertaValet.showCustomDialog(Proceso2.this, new DialogCallback() {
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
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Notificación Exitosa");
                    Conf.getUsuPlacas();
                    try {
                        // The plate is saved to Conf for the Terminado screen. A JSON error here
                        // crashes the app through the RuntimeException.
                        Conf.setPlacas(orderData.getString(4));
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    Conf.setMenu("1");
                    Intent i = new Intent(getApplicationContext(), Terminado.class);
                    // This screen is not finished, so back from Terminado returns to it.
                    startActivity(i);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
                loadingProcess.cancel();
                // On a network error the button is re-enabled and restored, so the user can retry.
                btnNotificarEspera.setEnabled(true);
                OpcionesBotones.imageBotonPresionado(btnNotificarEspera, 1);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                try {
                    // If orderData has no field 21, only the id is sent; the JSON error is printed
                    // and the remaining parameters are skipped.
                    params.put("token", orderData.getString(21));
                    // Sent as a query-style string, for example "id_val=7&id_com=3&id=42" for
                    // valet 7, business 3 and vehicle 42.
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
     * Registers the handover of the vehicle. Both the server answer "error", after its dialog, and
     * success return to the dashboard; a network error keeps this screen with an alert.
     */
    public void recoger2() {
        String URL = "https://app-server.example/app/t_15.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                if(response.equals("error")){
                    OpcionesBotones.imageBotonPresionado(btnContinuar, 1);
                    AlertaValet.showCustomDialog(Proceso2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, Global.getTituloAlerta(), "Registro de Entrega No Exitosa", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                }else{
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Registro de Entrega Exitosa");
                    Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(btnContinuar, 1);
                alertaErrorAlRegistrar("Error al registrar " + "\n\n" + "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                // Unlike notificar_espera, this request also carries the user id stored in Conf.
                params.put("idusuario", Conf.getUsuId());
                try {
                    params.put("token", orderData.getString(21));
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
     * Third link of the chain. It stores the order id and note/invoice type in Conf, shows the
     * matching radio group with the saved choice checked, and then calls conceptos.
     */
    public void pedido() {
        String URL = "https://app-server.example/app/t_75.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("Proceso2Log", "PEDIDOS JA7: "+response);
                // The progress dialog is cancelled on any answer, before the body is checked.
                loadingProcess.cancel();
                String Datos = response.replace("][", ",");
                if (Datos.length() > 0) {
                    try {
                        orderInfoData = new JSONArray(Datos);
                        // factura2 and factura3 send this stored order id, so neither has anything
                        // to send until this answer has arrived.
                        Conf.setPedido(orderInfoData.getString(0));

                        Conf.setNotFac(orderInfoData.getString(13));
                        if(Conf.getIVA().equals("0")){
                            tip1factnota1.setVisibility(View.VISIBLE);
                            tip1factnota2.setVisibility(View.VISIBLE);
                            tip2factnota1.setVisibility(View.GONE);
                            tip2factnota2.setVisibility(View.GONE);

                            // The guard is off while the saved choice is checked, so factura2 does
                            // not fire and restart the activity in a loop.
                            userInteraction3 = false;
                            if(Conf.getNotFac().equals("1")){
                                radioGroup.check(R.id.radioButton1);
                            }else if(Conf.getNotFac().equals("2")){
                                radioGroup.check(R.id.radioButton2);
                            }
                            userInteraction3 = true;

                        }else if(Conf.getIVA().equals("1")){
                            tip1factnota1.setVisibility(View.GONE);
                            tip1factnota2.setVisibility(View.GONE);
                            tip2factnota1.setVisibility(View.VISIBLE);
                            tip2factnota2.setVisibility(View.VISIBLE);

                            // Same guard for radioGroup2, preventing factura3 from firing on the
                            // programmatic check.
                            userInteraction4 = false;
                            if(Conf.getNotFac().equals("1")){
                                radioGroup2.check(R.id.radioButtonNota);
                            }else if(Conf.getNotFac().equals("2")) {
                                radioGroup2.check(R.id.radioButtonFact);
                            }
                            userInteraction4 = true;
                        }
                        // conceptos runs even when the IVA setting is neither "0" nor "1", in
                        // which case both radio rows keep their layout visibility.
                        conceptos();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                Log.e("Proceso2Log", "PEDIDOS params: "+params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fourth link of the chain. It loads the concept records, fills the grid and calls lista.
     */
    public void conceptos() {
        String URL = "https://app-server.example/app/t_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                String Datos = response.replace("][", ",");
                if(Datos.equalsIgnoreCase("error"))
                {
                    gridList.setVisibility(View.GONE);
                    // An empty array lets later loops over conceptList run zero times instead of
                    // failing on null.
                    conceptList = new JSONArray();
                    lista();
                }
                else if(Datos.length() > 0) {
                    try {
                        conceptList = new JSONArray(Datos);
                        // The grid is filled before lista runs, and lista reads foliot from
                        // valet4. If the concepts answer "error", the grid is hidden and lista
                        // runs with an empty concept list.
                        llenado();
                        lista();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString()); // recuperar Error del server
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError{
                Map<String, String> params = new HashMap<>();
                params.put("idauto", Conf.getUsuPlacas());
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Turns each 21-field concept record into a grid item and installs the adapter whose click
     * handler opens a concept for editing when the rules allow it.
     */
    public void llenado() {
        ArrayList<ProcesoListaConceptoClassGrid> concepto = new ArrayList<>();
        // Records are read at offsets 0, 21, 42 and so on. A record whose fields fail to read is
        // skipped, and the grid keeps the records before and after it.
        for (int i = 0; i < conceptList.length(); i += 21) {
            try {
                String color = "#3350FA";
                int img;
                // Field 20 equal to "1" shows the done icon; any other value shows the not-done
                // icon.
                if(conceptList.getString(i+20).equals("1")){
                    img = R.drawable.icon_listoconcepto;
                }else{
                    img = R.drawable.icon_listonoconcepto;
                }
                // The bar color is the same fixed blue for every item. The subtitle reads "ID:"
                // followed by field 0.
                concepto.add(new ProcesoListaConceptoClassGrid(img,conceptList.getString(i+5),"ID:"+conceptList.getString(i+0),color));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        gridList.setAdapter(new adaptador_Ubicacion(this, R.layout.activity_procesolistacon, concepto) {
            @Override
            public void onEntrada(Object entrada, View view) {
                // Each view is looked up and filled only if the row layout has it, so a layout
                // without one of these ids still binds.
                if (entrada != null) {
                    ImageView add = view.findViewById(R.id.imageView);
                    if (add != null)
                        add.setImageResource(((ProcesoListaConceptoClassGrid) entrada).getImagen());

                    LinearLayout line = view.findViewById(R.id.line);
                    if (line != null)
                        line.setBackgroundColor(Color.parseColor(((ProcesoListaConceptoClassGrid) entrada).getColorCode()));

                    TextView title = view.findViewById(R.id.title);
                    if (title != null)
                        title.setText(((ProcesoListaConceptoClassGrid) entrada).getTitle());

                    TextView subtitle = view.findViewById(R.id.sub1);
                    if (subtitle != null)
                        subtitle.setText(((ProcesoListaConceptoClassGrid) entrada).getSubtitle());

                    // The grid click listener is set again each time a cell binds; every copy
                    // behaves the same, so the last one set handles all clicks.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Manejo de clic en la cuadrícula
                            try {
                                // Editing a concept follows the notify button's rules. Pending
                                // tasks block it. With signature on, it is allowed only when
                                // fields 20 and 21 of approvalData are both "1". In every allowed
                                // case, the all-zero timestamp in orderData field 19 must show the
                                // order has not yet been notified.
                                if("1".equals(check_tareas)){
                                    AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                        @Override
                                        public void onPositiveClick() {
                                        }
                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    },"","Nuevas tareas disponibles para validar .",false,true);
                                }else if("0".equals(check_tareas)){
                                    if(Conf.getFirma().equals("1")){
                                        try {
                                            if(approvalData.getString(20).equals("1") && approvalData.getString(21).equals("0")){
                                                AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                                    @Override
                                                    public void onPositiveClick() {
                                                    }

                                                    @Override
                                                    public void onNegativeClick() {
                                                    }
                                                },"","Espera de confirmación del presupuesto por cliente.",false,true);
                                            }else if(approvalData.getString(20).equals("1") && approvalData.getString(21).equals("1")){
                                                if (orderData.getString(19).equals("0000-00-00 00:00:00")) {
                                                    // The grid position maps back to the record start:
                                                    // position 2 reads field 0 at index 42, which is the
                                                    // id stored for ProcesoComen.
                                                    Conf.setConcepto(conceptList.getString(i*21));
                                                    Intent j = new Intent(getApplicationContext(), ProcesoComen.class);
                                                    startActivity(j);
                                                }else{
                                                    AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                                        @Override
                                                        public void onPositiveClick() {
                                                        }
                                                        @Override
                                                        public void onNegativeClick() {
                                                        }
                                                    },"","Las tareas no pueden ser editadas si ya fueron completadas y notificadas..",false,true);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }else {
                                        // Without signature, only the notification timestamp
                                        // decides whether editing is allowed.
                                        if (orderData.getString(19).equals("0000-00-00 00:00:00")) {
                                            Conf.setConcepto(conceptList.getString(i*21));
                                            Intent j = new Intent(getApplicationContext(), ProcesoComen.class);
                                            startActivity(j);
                                        }else{
                                            AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
                                                @Override
                                                public void onPositiveClick() {
                                                }
                                                @Override
                                                public void onNegativeClick() {
                                                }
                                            },"","Las tareas no pueden ser editadas si ya fueron completadas y notificadas..",false,true);
                                        }
                                    }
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
     * Shows a one-button alert with the given text and no title. Both callbacks are empty, so
     * closing it leaves the screen as it was.
     */
    public void alertaErrorAlRegistrar(String texto) {
        AlertaGeneral.showCustomDialog(Proceso2.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }
            @Override
            public void onNegativeClick() {
            }
        },"",texto,true,false);
    }

    /**
     * Prints the full vehicle ticket: header, customer, vehicle, accessories, fuel, mileage,
     * damage image, terms, concepts and totals. It reads vehicleData, damageData, conceptList and
     * totalsData, so it needs the main chain to have answered.
     */
    private void Ticket2() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr            = imgBitmapCodigoQR;
        Bitmap golpes        = imgBitmapGolpesAuto;

        // The dialog is shown before the printer check; every early return and callback cancels
        // it.
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            // Without a saved printer address, nothing is printed and the user is asked to choose
            // a printer first.
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean[] accesorios = null;
            String nivelGas = "";
            String km = "";
            // The accessory, fuel and mileage lines are filled only when the accessories setting
            // is "1" and damageData has arrived; otherwise they stay null or empty.
            if (Conf.getAccesorios().equals("1") && damageData != null) {
                accesorios = new boolean[]{
                        damageData.getString(8).equals("1"), damageData.getString(9).equals("1"),
                        damageData.getString(10).equals("1"), damageData.getString(11).equals("1"),
                        damageData.getString(12).equals("1"), damageData.getString(13).equals("1"),
                        damageData.getString(14).equals("1"), damageData.getString(15).equals("1")
                };
                String[] niveles = {"E","< 1/4","1/4","< 1/2","1/2","< 3/4","3/4","< 1","F"};
                int idx = 0;
                try { idx = Integer.parseInt(damageData.getString(7)); } catch (Exception ignored) {}
                // Field 7 indexes the fuel scale, clamped at the top. A value of "4" gives "1/2",
                // "12" gives "F", a negative value gives an empty text, and text that does not
                // parse keeps index 0, which gives "E".
                nivelGas = idx < 0 ? "" : niveles[Math.min(idx, niveles.length - 1)];
                km = damageData.getString(16);
            }

            // Each part below 10 gets a leading zero, so day 5, month 3, hour 9 and minute 7 print
            // as 05/03/year 09:07.
            Calendar fecha = Calendar.getInstance();
            int anio = fecha.get(Calendar.YEAR);
            int mes  = fecha.get(Calendar.MONTH) + 1;
            String mesStr  = (mes > 9) ? String.valueOf(mes) : "0" + mes;
            int dia  = fecha.get(Calendar.DATE);
            String diaStr  = (dia > 9) ? String.valueOf(dia) : "0" + dia;
            int h    = fecha.get(Calendar.HOUR_OF_DAY);
            String hStr    = (h > 9) ? String.valueOf(h) : "0" + h;
            int m    = fecha.get(Calendar.MINUTE);
            String mStr    = (m > 9) ? String.valueOf(m) : "0" + m;

            EscPosHelper.ClienteCompleto data = new EscPosHelper.ClienteCompleto();
            // Each header field is set only when its setting is "1"; a null field leaves that line
            // out of the ticket.
            data.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre()    : null;
            data.folio       = Conf.getFoliot().equals("1")  ? foliot              : null;
            data.fecha       = Conf.getFechat().equals("1")
                    ? diaStr + "/" + mesStr + "/" + anio + " " + hStr + ":" + mStr : null;
            data.logo        = Conf.getLogEst().equals("1")  ? logo_comercio        : null;
            data.comercio    = Conf.getNomEst().equals("1")
                    ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            data.qr          = Conf.getQrt().equals("1")     ? qr                  : null;
            // The customer line also needs a non-empty name; an empty string counts as absent.
            data.cliente     = Conf.getCliente().equals("1") &&
                    !vehicleData.getString(0).equals("")     ? vehicleData.getString(0) : null;
            data.telefono    = Conf.getWhat().equals("1")    ? Conf.getNumber()     : null;
            data.placa       = Conf.getPlacat().equals("1") &&
                    !Conf.getPlacas().equals("")             ? Conf.getPlacas()    : null;
            data.descripcion = Conf.getPlacat().equals("1") &&
                    !vehicleData.getString(4).equals("")     ? vehicleData.getString(4) : null;
            data.costo       = null;
            data.objetos     = Conf.getObjetos().equals("1") ? Objetos_v          : null;
            // The damage image is included only when damages are enabled, a file name exists and
            // the lookup did not fail. If the download has not finished, golpes is still null and
            // the line is left out.
            data.golpes      = Conf.getDanios().equals("1") &&
                    !damageData.getString(6).isEmpty() && mostrar2
                    ? golpes : null;
            data.nivelGas    = nivelGas;
            data.accesorios  = accesorios;
            data.kilometraje = km;
            // The terms text is read from damageData whenever the terms setting is "1", so it
            // needs valet5's answer in that case.
            data.terminos    = Conf.getTerCon().equals("1")  ? damageData.getString(17) : null;

            List<EscPosHelper.ItemTicketOrdenCompleto> lista = new ArrayList<>();
            // Each concept record becomes one item, with its amounts trimmed of the last four
            // digits and formatted, so a price of 250.500000 prints as 250.50.
            if (conceptList != null && conceptList.length() > 0) {
                for (int i = 0; i < conceptList.length(); i += 21) {
                    EscPosHelper.ItemTicketOrdenCompleto item = new EscPosHelper.ItemTicketOrdenCompleto();
                    item.concepto        = conceptList.getString(i + 5);
                    item.cantidad        = formato.format(Double.parseDouble(conceptList.getString(i + 7).replaceFirst("\\d{4}$", "")));
                    item.precio_unitario = formato.format(Double.parseDouble(conceptList.getString(i + 8).replaceFirst("\\d{4}$", "")));
                    item.descuentoc      = formato.format(Double.parseDouble(conceptList.getString(i + 10).replaceFirst("\\d{4}$", "")));
                    item.precio_final    = formato.format(Double.parseDouble(conceptList.getString(i + 11).replaceFirst("\\d{4}$", "")));
                    lista.add(item);
                }
            }
            data.items = lista;

            // Totals use the same trim and format. A value of 1160.000000 prints as 1,160.00.
            String sub1  = formato.format(Double.parseDouble(totalsData.getString(6).replaceFirst("\\d{4}$", "")));
            String desc1 = formato.format(Double.parseDouble(totalsData.getString(8).replaceFirst("\\d{4}$", "")));
            String sub2  = formato.format(Double.parseDouble(totalsData.getString(9).replaceFirst("\\d{4}$", "")));
            String iva   = formato.format(Double.parseDouble(totalsData.getString(11).replaceFirst("\\d{4}$", "")));
            String total = formato.format(Double.parseDouble(totalsData.getString(12).replaceFirst("\\d{4}$", "")));

            data.subtotal1  = sub1;
            data.descuento  = Conf.getDescuento().equals("1") ? desc1 : null;
            // The second subtotal appears only when there is a discount, judged by the formatted
            // value not being "0.00".
            data.subtotal2  = !desc1.equals("0.00")           ? sub2  : null;
            // A tax line appears only when the IVA setting is "0" and field 13 of totalsData is
            // "2", for example "IVA 16%: $160.00". Every other combination gives null.
            data.iva        = Conf.getIVA().equals("0")
                    ? (totalsData.getString(13).equals("1") ? null
                    : totalsData.getString(13).equals("2") ? "IVA 16%: $" + iva : null)
                    : Conf.getIVA().equals("1") ? null : null;
            data.total = total;

            // Printing runs through EscPosHelper, which reports back through the callback, where
            // the dialog closes and a toast shows the result.
            helper.imprimir(mac, helper.TClienteCompletoCorto(data), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(Proceso2.this, msg);
                }
            });

        } catch (JSONException e) {
            // A missing field in any array ends the print attempt here; only the dialog is closed
            // and no message is shown.
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Prints the variant with header, customer, vehicle, advisor, concepts and totals, but no QR,
     * objects, damage or terms. It follows the same printer check and totals rules as Ticket2.
     */
    private void Ticket3() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean[] accesorios = null;
            String nivelGas = "";
            String km = "";

            Calendar fecha = Calendar.getInstance();
            int anio = fecha.get(Calendar.YEAR);
            int mes  = fecha.get(Calendar.MONTH) + 1;
            String mesStr  = (mes > 9) ? String.valueOf(mes) : "0" + mes;
            int dia  = fecha.get(Calendar.DATE);
            String diaStr  = (dia > 9) ? String.valueOf(dia) : "0" + dia;
            int h    = fecha.get(Calendar.HOUR_OF_DAY);
            String hStr    = (h > 9) ? String.valueOf(h) : "0" + h;
            int m    = fecha.get(Calendar.MINUTE);
            String mStr    = (m > 9) ? String.valueOf(m) : "0" + m;

            EscPosHelper.ClienteCompletoLlave2 data = new EscPosHelper.ClienteCompletoLlave2();
            data.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre()    : null;
            data.folio       = Conf.getFoliot().equals("1")  ? foliot              : null;
            data.fecha       = Conf.getFechat().equals("1")
                    ? diaStr + "/" + mesStr + "/" + anio + " " + hStr + ":" + mStr : null;
            data.logo        = Conf.getLogEst().equals("1")  ? logo_comercio        : null;
            data.comercio    = Conf.getNomEst().equals("1")
                    ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            // The QR line is null whichever way the setting is set.
            data.qr          = Conf.getQrt().equals("1")     ? null                 : null; // sin QR
            data.cliente     = Conf.getCliente().equals("1") &&
                    !vehicleData.getString(0).equals("")     ? vehicleData.getString(0) : null;
            data.telefono    = Conf.getWhat().equals("1")    ? Conf.getNumber()     : null;
            data.placa       = Conf.getPlacat().equals("1") &&
                    !Conf.getPlacas().equals("")             ? Conf.getPlacas()    : null;
            data.descripcion = Conf.getPlacat().equals("1") &&
                    !vehicleData.getString(4).equals("")     ? vehicleData.getString(4) : null;
            data.costo       = null;
            data.objetos     = null;
            data.golpes      = null;
            data.nivelGas    = nivelGas;
            data.accesorios  = accesorios;
            data.kilometraje = km;
            // The advisor lines are filled only when the advisor feature is on and a worker name
            // was loaded. The title falls back to "No asignado" when no advisor title is
            // configured.
            data.asesor      = Conf.getAsesor().equals("1") && !nCa.equals("")
                    ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            data.asesorn     = Conf.getAsesor().equals("1") && !nCa.equals("") ? nCa : null;
            data.terminos    = null;

            List<EscPosHelper.ItemTicketOrdenLlave2> lista = new ArrayList<>();
            // The concepts loop runs when conceptList is set and orderData has entries, so it
            // needs both lista and conceptos to have answered.
            if (conceptList != null && orderData.length() > 0) {
                for (int i = 0; i < conceptList.length(); i += 21) {
                    EscPosHelper.ItemTicketOrdenLlave2 item = new EscPosHelper.ItemTicketOrdenLlave2();
                    item.concepto        = conceptList.getString(i + 5);
                    item.cantidad        = formato.format(Double.parseDouble(conceptList.getString(i + 7).replaceFirst("\\d{4}$", "")));
                    item.precio_unitario = formato.format(Double.parseDouble(conceptList.getString(i + 8).replaceFirst("\\d{4}$", "")));
                    item.descuentoc      = formato.format(Double.parseDouble(conceptList.getString(i + 10).replaceFirst("\\d{4}$", "")));
                    item.precio_final    = formato.format(Double.parseDouble(conceptList.getString(i + 11).replaceFirst("\\d{4}$", "")));
                    lista.add(item);
                }
            }
            data.items = lista;

            String sub1  = formato.format(Double.parseDouble(totalsData.getString(6).replaceFirst("\\d{4}$", "")));
            String desc1 = formato.format(Double.parseDouble(totalsData.getString(8).replaceFirst("\\d{4}$", "")));
            String sub2  = formato.format(Double.parseDouble(totalsData.getString(9).replaceFirst("\\d{4}$", "")));
            String iva   = formato.format(Double.parseDouble(totalsData.getString(11).replaceFirst("\\d{4}$", "")));
            String total = formato.format(Double.parseDouble(totalsData.getString(12).replaceFirst("\\d{4}$", "")));

            data.subtotal1  = sub1;
            data.descuento  = Conf.getDescuento().equals("1") ? desc1 : null;
            data.subtotal2  = !desc1.equals("0.00")           ? sub2  : null;
            data.iva        = Conf.getIVA().equals("0")
                    ? (totalsData.getString(13).equals("1") ? null
                    : totalsData.getString(13).equals("2") ? "IVA 16%: $" + iva : null)
                    : Conf.getIVA().equals("1") ? null : null;
            data.total = total;

            // The formatted data goes to the saved printer; the callback closes the dialog and
            // shows the outcome.
            helper.imprimir(mac, helper.TClienteCompletoLlaveCorto2(data), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(Proceso2.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Prints the process ticket: header, QR, customer, plate from orderData, concepts, totals and
     * advisor. It is reached from btnPdf after the advisor check.
     */
    private void Ticket4() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr            = imgBitmapCodigoQR;
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            Calendar fecha = Calendar.getInstance();
            int anio = fecha.get(Calendar.YEAR);
            int mes  = fecha.get(Calendar.MONTH) + 1;
            String mesStr  = (mes > 9) ? String.valueOf(mes) : "0" + mes;
            int dia  = fecha.get(Calendar.DATE);
            String diaStr  = (dia > 9) ? String.valueOf(dia) : "0" + dia;
            int h    = fecha.get(Calendar.HOUR_OF_DAY);
            String hStr    = (h > 9) ? String.valueOf(h) : "0" + h;
            int m    = fecha.get(Calendar.MINUTE);
            String mStr    = (m > 9) ? String.valueOf(m) : "0" + m;

            EscPosHelper.Proceso2 data = new EscPosHelper.Proceso2();
            data.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre()    : null;
            data.folio       = Conf.getFoliot().equals("1")  ? foliot              : null;
            data.fecha       = Conf.getFechat().equals("1")
                    ? diaStr + "/" + mesStr + "/" + anio + " " + hStr + ":" + mStr : null;
            data.logo        = Conf.getLogEst().equals("1")  ? logo_comercio        : null;
            data.comercio    = Conf.getNomEst().equals("1")
                    ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            data.qr          = Conf.getQrt().equals("1")     ? qr                  : null;
            data.cliente     = Conf.getCliente().equals("1") &&
                    !vehicleData.getString(0).equals("")     ? vehicleData.getString(0) : null;
            data.telefono    = Conf.getWhat().equals("1")    ? Conf.getNumber()     : null;
            // The plate comes from orderData field 4, while Ticket2 and Ticket3 read it from Conf.
            data.placa       = Conf.getPlacat().equals("1") &&
                    !orderData.getString(4).equals("")       ? orderData.getString(4) : null;
            data.descripcion = Conf.getPlacat().equals("1") &&
                    !vehicleData.getString(4).equals("")     ? vehicleData.getString(4) : null;

            List<EscPosHelper.ItemTicketProceso> lista = new ArrayList<>();
            for (int i = 0; i < conceptList.length(); i += 21) {
                EscPosHelper.ItemTicketProceso item = new EscPosHelper.ItemTicketProceso();
                item.concepto        = conceptList.getString(i + 5);
                item.cantidad        = formato.format(Double.parseDouble(conceptList.getString(i + 7).replaceFirst("\\d{4}$", "")));
                item.precio_unitario = formato.format(Double.parseDouble(conceptList.getString(i + 8).replaceFirst("\\d{4}$", "")));
                item.descuentoc      = formato.format(Double.parseDouble(conceptList.getString(i + 10).replaceFirst("\\d{4}$", "")));
                item.precio_final    = formato.format(Double.parseDouble(conceptList.getString(i + 11).replaceFirst("\\d{4}$", "")));
                lista.add(item);
            }
            data.items = lista;

            String sub1  = formato.format(Double.parseDouble(totalsData.getString(6).replaceFirst("\\d{4}$", "")));
            String desc1 = formato.format(Double.parseDouble(totalsData.getString(8).replaceFirst("\\d{4}$", "")));
            String sub2  = formato.format(Double.parseDouble(totalsData.getString(9).replaceFirst("\\d{4}$", "")));
            String iva   = formato.format(Double.parseDouble(totalsData.getString(11).replaceFirst("\\d{4}$", "")));
            String total = formato.format(Double.parseDouble(totalsData.getString(12).replaceFirst("\\d{4}$", "")));

            data.subtotal1  = sub1;
            data.descuento  = Conf.getDescuento().equals("1") ? desc1 : null;
            data.subtotal2  = !desc1.equals("0.00")           ? sub2  : null;
            data.iva        = Conf.getIVA().equals("0")
                    ? (totalsData.getString(13).equals("1") ? null
                    : totalsData.getString(13).equals("2") ? "IVA 16%: $" + iva : null)
                    : Conf.getIVA().equals("1") ? null : null;
            data.total = total;

            // With the advisor feature on, both advisor lines are always printed, falling back to
            // "No asignado" when the title or the name is empty.
            data.asesor  = Conf.getAsesor().equals("1")
                    ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            data.asesorn = Conf.getAsesor().equals("1")
                    ? (!nCa.equals("") ? nCa : "No asignado") : null;

            // Output goes to the saved printer; the callback closes the dialog and shows a toast
            // with the result.
            helper.imprimir(mac, helper.TProcesoCorto(data), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Proceso2.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(Proceso2.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Prints the minimal ticket with only the folio and the business line. It needs no server data
     * besides foliot, which is null until valet4 answers.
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

        EscPosHelper.ClienteCompletoLlave3 data = new EscPosHelper.ClienteCompletoLlave3();
        data.folio    = Conf.getFoliot().equals("1")  ? foliot
                : null;
        data.comercio = Conf.getNomEst().equals("1")
                ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC()
                : null;

        helper.imprimir(mac, helper.TClienteCompletoLlaveCorto3(data),
                new EscPosHelper.Callback() {
                    @Override public void onExito() {
                        loadingProcess.cancel();
                        ToastValet.mostrarToastCorrecto(Proceso2.this, "Ticket impreso ✓");
                    }
                    @Override public void onError(String msg) {
                        loadingProcess.cancel();
                        ToastValet.mostrarToastIncorrecto(Proceso2.this, msg);
                    }
                });
    }

    /**
     * Resolves the damage photo's download address in Firebase Storage and hands it to
     * DownloadImageTask. With no file name, it only marks the image as unavailable.
     */
    private void descargarImagenGolpeAuto() {
        try {
            if (!damageData.getString(6).isEmpty()){
                storageReference.child(Conf.getNip() + "/auto/" + damageData.getString(6)).getDownloadUrl()
                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri imagUrl) {
                                // The address is kept in auto and the flag turns true; the bitmap
                                // arrives later through onPostExecute.
                                auto = String.valueOf(imagUrl);
                                mostrar2 = true;
                                // Ahora que tenemos la URL, descargamos la imagen como Bitmap
                                new DownloadImageTask().execute(auto);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                // A failed lookup removes the damage image from Ticket2.
                                mostrar2 = false;
                                mostrarProgressDialog = true;
                            }
                        });
            }else{
                mostrar2 = false;
                mostrarProgressDialog = true;
            }
        } catch (JSONException e) {
            // This error dialog appears while the screen is loading, not only during printing.
            errorAlGnerarTicket();
            e.printStackTrace();
        }
    }

    /**
     * Downloads the damage photo from the resolved address. The network work runs on a background
     * thread, and the result is stored on the main thread in onPostExecute.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first address passed to execute is used.
            String imageURL = urls[0];
            Bitmap bitmap = null;
            try {
                URL url = new URL(imageURL);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                // decodeStream returns null for data it cannot decode; that null is treated the
                // same as a failed download.
                bitmap = BitmapFactory.decodeStream(input);
            } catch (IOException e) {
                // El aviso de error se muestra en onPostExecute, en el hilo principal
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Success stores the bitmap for Ticket2. Failure shows the ticket error dialog, but
            // mostrar2 stays true, so Ticket2 still asks for an image that is null.
            if (result != null) {
                imgBitmapGolpesAuto = result;
                mostrarProgressDialog = true;
            } else {
                // Manejar el error si la imagen no se puede descargar
                errorAlGnerarTicket();
            }
        }
    }

    /**
     * Closes the progress dialog and shows the generic ticket error. Neither button changes
     * anything else.
     */
    private void errorAlGnerarTicket() {
        loadingProcess.cancel();
        AlertaValet.showCustomDialog(Proceso2.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }
        }, Global.getTituloAlerta(), "Error al generar ticket, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
    }

    /**
     * Writes a PDF copy of the order to FILE_PRINT in the app's files folder. The document is one
     * single-column table of centered header cells, followed by concept rows, totals, optional
     * advisor lines, the app address and three trailing dots. It runs after lista2 and reads Conf,
     * vehicleData, orderData, conceptList and totalsData.
     */
    private void pdfTicket() {
        try {
            // getAppPath already creates the folder, so this check only creates it again if it is
            // still missing.
            String APP_PATH = getAppPath();
            File archivo = new File(APP_PATH);
            if(!archivo.exists())
                archivo.mkdirs();

            File file = new File(archivo, FILE_PRINT);
            // Opening the stream replaces any earlier copy of the file.
            FileOutputStream fos = new FileOutputStream(file);

            Document document = new Document();
            PdfWriter.getInstance(document, fos);
            document.open();
            // The font sizes and paddings are the numbers assigned here, not the ones in the
            // variable names: tc_40 is 35 points, tc_30 is 25 and tc_15 is 30, the last used for
            // both small text and bottom padding.
            int tc_17 = 17;
            int tc_40 = 35;
            int tc_30 = 25;
            int tc_100 = 100;
            int tc_35 = 35;
            int tc_15 = 30;
            int estilo_normal = Font.NORMAL;
            int estilo_negrita = Font.BOLD;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            BaseColor color_puntos = BaseColor.BLACK;
            // Font files are loaded by asset path through FontFactory; the bold path is used for
            // headings and the regular one for labels and amounts.
            String fuenteNegrita = "assets/fonts/m_semibold.ttf";
            String fuenteNormal = "assets/fonts/m_regular.ttf";

            Font fuente_lineas = FontFactory.getFont(fuenteNegrita, tc_17, estilo_normal, color_negro);
            Paragraph linea = new Paragraph("___________________________________", fuente_lineas);
            PdfPCell lineas1 = new PdfPCell(linea);
            lineas1.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            lineas1.setBorder(Rectangle.NO_BORDER);

            // Cells added by text use the default cell, which has a top border; cells built
            // explicitly set NO_BORDER.
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.TOP);
            table.getDefaultCell().setBorderColor(color_negro);
            table.getDefaultCell().setBackgroundColor(color_blanco);
            table.setWidthPercentage(100);


            // Agregar el nombre y el folio
            String nombre = " "+"\n"+ Conf.getNombre().toUpperCase();
            Font nombreF = FontFactory.getFont(fuenteNegrita, tc_40, estilo_normal, color_negro);
            Paragraph nombreP = new Paragraph(nombre, nombreF);
            PdfPCell nombrecli = new PdfPCell(nombreP);
            nombrecli.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            nombrecli.setBorder(Rectangle.NO_BORDER);
            table.addCell(nombrecli);

            // Aregar Folio del pedido
            String folio = "FOLIO: " + Conf.getUsuPlacas();
            // The PDF folio is the vehicle id from Conf, not foliot as on the printed tickets.
            Font folioF = FontFactory.getFont(fuenteNegrita, tc_40, estilo_negrita, color_negro);
            Paragraph folioP = new Paragraph(folio, folioF);
            PdfPCell folioFact = new PdfPCell(folioP);
            folioFact.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            folioFact.setBorder(Rectangle.NO_BORDER);
            table.addCell(folioFact);

            // Obtener la fecha actual
            Calendar c1 = Calendar.getInstance();
            int año_a = c1.get(Calendar.YEAR);
            int mes_a = c1.get(Calendar.MONTH) + 1;
            String mes_ = (mes_a > 9) ? String.valueOf(mes_a) : "0" + (mes_a);
            int dia_a = c1.get(Calendar.DATE);
            String dia_ = (dia_a > 9) ? String.valueOf(dia_a) : "0" + (dia_a);
            int hora_a = c1.get(Calendar.HOUR_OF_DAY);
            String hora = (hora_a > 9) ? String.valueOf(hora_a) : "0" + (hora_a);
            int minuto_a = c1.get(Calendar.MINUTE);
            String minuto = (minuto_a > 9) ? String.valueOf(minuto_a) : "0" + (minuto_a);

            // Imprimir fecha y hora
            String fecha_hora = dia_+"/"+mes_+"/"+año_a+" "+hora+":"+minuto+"\n";
            Font fecha_horaF = FontFactory.getFont(fuenteNegrita, tc_40, estilo_normal, color_negro);
            Paragraph fecha_hoyP= new Paragraph(fecha_hora, fecha_horaF);
            PdfPCell fecha = new PdfPCell(fecha_hoyP);
            fecha.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            fecha.setBorder(Rectangle.NO_BORDER);
            // The bottom padding separates the date from the logo or business block that follows.
            fecha.setPaddingBottom(tc_15);
            table.addCell(fecha);

            // Agregar el logo del comercio
            String logEst = Conf.getLogEst();
            // The logo is read from the file saved at the base path and scaled to 300x300, and
            // left out when that file is missing. If it cannot be read, the IOException is
            // rethrown as a RuntimeException.
            if(logEst.equals("1") && new File(rutaBaseLocal + "/logoComercio.png").exists()){
                Image logo_valet = null;
                try {
                    logo_valet = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                    logo_valet.scaleAbsolute(300,300);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                PdfPCell LOGOInst = new PdfPCell(logo_valet);
                LOGOInst.setHorizontalAlignment(Element.ALIGN_CENTER);
                LOGOInst.setBorder(Rectangle.NO_BORDER);
                table.addCell(LOGOInst);
            }
            // Agregar nombre del comercio
            if(Conf.getNomEst().equals("1")){
                // The business block is a small "Comercio:" label followed by the upper-cased name
                // in bold, then a blank line.
                String nombrecomercioT = "Comercio:";
                Font nombrecomerc = FontFactory.getFont(fuenteNormal, tc_30, estilo_normal, color_negro);
                Paragraph nombrecomercio = new Paragraph(nombrecomercioT, nombrecomerc);
                PdfPCell nombre_comercio = new PdfPCell(nombrecomercio);
                nombre_comercio.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
                nombre_comercio.setBorder(Rectangle.NO_BORDER);
                table.addCell(nombre_comercio);

                String nombrecomercio_2 = Conf.getComercioNombre().toUpperCase()+"\n \n";
                Font nombrecomerc_2       = FontFactory.getFont(fuenteNegrita, tc_40, estilo_negrita, color_negro);
                Paragraph nombrecomercio_b = new Paragraph(nombrecomercio_2, nombrecomerc_2);
                PdfPCell nombre_comercio_2 = new PdfPCell(nombrecomercio_b);
                nombre_comercio_2.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
                nombre_comercio_2.setBorder(Rectangle.NO_BORDER);
                table.addCell(nombre_comercio_2);
            }

            // Espacio que se agrega tras cada concepto y su precio final
            String espacios = "\n \n";

            // Agregar el nombre del cliente
            if(Conf.getCliente().equals("1") && !vehicleData.getString(0).equals("")){
                // Each customer field is a label cell followed by a bold value cell with bottom
                // padding; an empty name skips both.
                String cliente = "Cliente:";
                Font clienteF = FontFactory.getFont(fuenteNormal, tc_30, estilo_normal, color_negro);
                Paragraph clienteP = new Paragraph(cliente, clienteF);
                PdfPCell cliente_b = new PdfPCell(clienteP);
                cliente_b.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
                cliente_b.setBorder(Rectangle.NO_BORDER);
                table.addCell(cliente_b);

                String cliente_2 = vehicleData.getString(0);
                Font cliente_2F = FontFactory.getFont(fuenteNegrita, tc_40, estilo_negrita, color_negro);
                Paragraph cliente_3 = new Paragraph(cliente_2, cliente_2F);
                PdfPCell cliente_2b = new PdfPCell(cliente_3);
                cliente_2b.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
                cliente_2b.setBorder(Rectangle.NO_BORDER);
                cliente_2b.setPaddingBottom(tc_15);
                table.addCell(cliente_2b);
            }

            // Agregar el telefono
            if(Conf.getWhat().equals("1")){
                // The phone appears when the WhatsApp setting is "1", the same rule as the
                // on-screen phone row.
                String telefono = "Teléfono:";
                Font telefonoF = FontFactory.getFont(fuenteNormal, tc_30, estilo_normal, color_negro);
                Paragraph telefono_1 = new Paragraph(telefono, telefonoF);
                PdfPCell telefonob = new PdfPCell(telefono_1);
                telefonob.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
                telefonob.setBorder(Rectangle.NO_BORDER);
                table.addCell(telefonob);

                String telefono_2 = Conf.getNumber();
                Font telefono_2F = FontFactory.getFont(fuenteNegrita, tc_40, estilo_negrita, color_negro);
                Paragraph telefono_3  = new Paragraph(telefono_2, telefono_2F);
                PdfPCell telefono_2b = new PdfPCell(telefono_3);
                telefono_2b.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
                telefono_2b.setBorder(Rectangle.NO_BORDER);
                telefono_2b.setPaddingBottom(tc_15);
                table.addCell(telefono_2b);
            }

            // Agregar la placa del auto
            String placa = "Placa:";
            Font placaF = FontFactory.getFont(fuenteNormal, tc_30, estilo_normal, color_negro);
            Paragraph placa_1 = new Paragraph(placa, placaF);
            PdfPCell placab = new PdfPCell(placa_1);
            placab.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            placab.setBorder(Rectangle.NO_BORDER);
            table.addCell(placab);

            // The plate is always printed, from orderData field 4, so the PDF cannot be built
            // before lista has answered.
            String placa_2 = orderData.getString(4);
            Font placa_2F = FontFactory.getFont(fuenteNegrita, tc_40, estilo_negrita, color_negro);
            Paragraph placa_3  = new Paragraph(placa_2, placa_2F);
            PdfPCell placa_2b = new PdfPCell(placa_3);
            placa_2b.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            placa_2b.setBorder(Rectangle.NO_BORDER);
            placa_2b.setPaddingBottom(tc_15);
            table.addCell(placa_2b);

            // The description label and value are added only when vehicleData field 4 is not
            // empty.
            if(!vehicleData.getString(4).equals("")){
                String descripcion = "Descripción:";
                Font descripcionF = FontFactory.getFont(fuenteNormal, tc_30, estilo_normal, color_negro);
                Paragraph descripcion_1 = new Paragraph(descripcion, descripcionF);
                PdfPCell descripcionb = new PdfPCell(descripcion_1);
                descripcionb.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
                descripcionb.setBorder(Rectangle.NO_BORDER);
                table.addCell(descripcionb);

                String descripcion_2 = vehicleData.getString(4);
                Font descripcion_2F = FontFactory.getFont(fuenteNegrita, tc_40, estilo_negrita, color_negro);
                Paragraph descripcion_3  = new Paragraph(descripcion_2, descripcion_2F);
                PdfPCell descripcion_2b = new PdfPCell(descripcion_3);
                descripcion_2b.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
                descripcion_2b.setBorder(Rectangle.NO_BORDER);
                descripcion_2b.setPaddingBottom(tc_15);
                table.addCell(descripcion_2b);
            }

            // A plain text cell adds a spacer that keeps the default top border, which draws a
            // rule between the header and the concepts.
            table.addCell("\n\n");

            // Agregamos los conceptos; un concepto con datos inválidos se omite
            for (int i = 0; i < conceptList.length(); i += 21) {
                // Each concept adds a left-aligned name followed by right-aligned quantity, unit
                // price, optional discount and final price cells. A JSON error skips the rest of
                // that concept only.
                try {
                    String conceptoQuitas = conceptList.getString(i+5)+espacios;
                    Font conceptoQuitasF    = FontFactory.getFont(fuenteNormal, tc_35, estilo_negrita, color_negro);
                    Paragraph conceptoQuitasP = new Paragraph(conceptoQuitas, conceptoQuitasF);
                    PdfPCell concepto_case = new PdfPCell(conceptoQuitasP);
                    concepto_case.setHorizontalAlignment(Paragraph.ALIGN_LEFT);
                    concepto_case.setBorder(Rectangle.NO_BORDER);
                    table.addCell(concepto_case);

                    // Cantidad
                    String Cantidad = "C: "+formato.format(Double.parseDouble(conceptList.getString(i+7).replaceFirst("\\d{4}$", "")));
                    // Precio Unitario
                    String PU = "PU: $"+formato.format(Double.parseDouble(conceptList.getString(i+8).replaceFirst("\\d{4}$", "")));
                    // Descuento
                    String DC = formato.format(Double.parseDouble(conceptList.getString(i+10).replaceFirst("\\d{4}$", "")));
                    // Precio final
                    String PF = "PF: $"+formato.format(Double.parseDouble(conceptList.getString(i+11).replaceFirst("\\d{4}$", "")))+espacios;

                    // The amounts use the same trim-and-format rule as the tickets, so a quantity
                    // of 2.000000 prints as C: 2.00.
                    Font cantidadF = FontFactory.getFont(fuenteNormal, tc_15, estilo_normal, color_negro);
                    Paragraph cantidadP = new Paragraph(Cantidad, cantidadF);
                    PdfPCell cantidadC = new PdfPCell(cantidadP);
                    cantidadC.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
                    cantidadC.setBorder(Rectangle.NO_BORDER);
                    table.addCell(cantidadC);

                    Font punitarioF = FontFactory.getFont(fuenteNormal, tc_15, estilo_normal, color_negro);
                    Paragraph punitarioP = new Paragraph(PU, punitarioF);
                    PdfPCell pu = new PdfPCell(punitarioP);
                    pu.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
                    pu.setBorder(Rectangle.NO_BORDER);
                    table.addCell(pu);

                    if(Conf.getDescuento().equals("1")){
                        // The discount line needs the discount setting on and the raw field 10 to
                        // differ from "0.000000". A value written with fewer decimals, such as
                        // "0.00", still prints as D: $0.00.
                        if(!conceptList.getString(i+10).equals("0.000000")){
                            Font desc1  = FontFactory.getFont(fuenteNormal, tc_15, estilo_normal, color_negro);
                            Paragraph desc   = new Paragraph("D: $" + (DC), desc1);
                            PdfPCell descu = new PdfPCell(desc);
                            descu.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
                            descu.setBorder(Rectangle.NO_BORDER);
                            table.addCell(descu);
                        }
                    }

                    Font Ctotal_f    = FontFactory.getFont(fuenteNormal, tc_15, estilo_normal, color_negro);
                    Paragraph Total  = new Paragraph(PF, Ctotal_f);
                    PdfPCell ctotal  = new PdfPCell(Total);
                    ctotal.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
                    ctotal.setBorder(Rectangle.NO_BORDER);
                    table.addCell(ctotal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Totales
            String subtotal1 = formato.format(Double.parseDouble(totalsData.getString(6).replaceFirst("\\d{4}$", "")));
            // These parse totalsData directly, so a missing field jumps to the JSONException
            // handler and the document is never closed.
            String Dcuenta = formato.format(Double.parseDouble(totalsData.getString(8).replaceFirst("\\d{4}$", "")));
            String subtotal2 = formato.format(Double.parseDouble(totalsData.getString(9).replaceFirst("\\d{4}$", "")));
            String CIVA = formato.format(Double.parseDouble(totalsData.getString(11).replaceFirst("\\d{4}$", "")));
            String total = formato.format(Double.parseDouble(totalsData.getString(12).replaceFirst("\\d{4}$", "")));

            // Agregamos los totales
            String TOTAL_1 = "SUBTOTAL: $"+subtotal1+"\n";
            Font T1       = FontFactory.getFont(fuenteNormal, tc_35, estilo_negrita, color_negro);
            Paragraph SUB = new Paragraph(TOTAL_1, T1);
            PdfPCell s_t  = new PdfPCell(SUB);
            s_t.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
            s_t.setBorder(Rectangle.NO_BORDER);
            table.addCell(s_t);

            if(Conf.getDescuento().equals("1")){
                // The discount and second subtotal appear together only when the discount setting
                // is on and the formatted discount is not "0.00".
                if(!Dcuenta.equals("0.00")){
                    String TOTAL_3 = "DESCUENTO: $"+Dcuenta+"\n";
                    Font T2       = FontFactory.getFont(fuenteNormal, tc_35, estilo_negrita, color_negro);
                    Paragraph SUB2 = new Paragraph(TOTAL_3, T2);
                    PdfPCell desc_2  = new PdfPCell(SUB2);
                    desc_2.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
                    desc_2.setBorder(Rectangle.NO_BORDER);
                    table.addCell(desc_2);

                    String TOTAL_2 = "SUBTOTAL: $"+subtotal2+"\n";
                    Font T3       = FontFactory.getFont(fuenteNormal, tc_35, estilo_negrita, color_negro);
                    Paragraph SUB3 = new Paragraph(TOTAL_2, T3);
                    PdfPCell s_t2 = new PdfPCell(SUB3);
                    s_t2.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
                    s_t2.setBorder(Rectangle.NO_BORDER);
                    table.addCell(s_t2);
                }
            }

            // As on the tickets, the tax line prints only for IVA setting "0" with type "2" in
            // field 13. Every other case adds nothing.
            if(Conf.getIVA().equals("0")){
                if(totalsData.getString(13).equals("1")){
                }else if(totalsData.getString(13).equals("2")){
                    String TOTAL_2 = "IVA 16%: $"+CIVA+"\n";
                    Font T3       = FontFactory.getFont(fuenteNormal, tc_35, estilo_negrita, color_negro);
                    Paragraph SUB3 = new Paragraph(TOTAL_2, T3);
                    PdfPCell iva_ = new PdfPCell(SUB3);
                    iva_.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
                    iva_.setBorder(Rectangle.NO_BORDER);
                    table.addCell(iva_);
                }
            }else if(Conf.getIVA().equals("1")){

            }

            // The grand total is always the last amount line, taken from field 12 of totalsData.
            String total_F = "TOTAL: $"+total+"\n";
            Font T4 = FontFactory.getFont(fuenteNormal, tc_35, estilo_negrita, color_negro);
            Paragraph T5 = new Paragraph(total_F, T4);
            PdfPCell total_fin  = new PdfPCell(T5);
            total_fin.setHorizontalAlignment(Paragraph.ALIGN_RIGHT);
            total_fin.setBorder(Rectangle.NO_BORDER);
            table.addCell(total_fin);

            // Blank lines at the foot of the totals; no QR image is added to the PDF.
            String qr = " \n \n \n";
            Font qrF = FontFactory.getFont(fuenteNormal, tc_15, estilo_normal, color_negro);
            Paragraph qrP = new Paragraph(qr, qrF);
            PdfPCell qr_ = new PdfPCell(qrP);
            qr_.setHorizontalAlignment(Paragraph.ALIGN_LEFT);
            qr_.setBorder(Rectangle.NO_BORDER);
            table.addCell(qr_);

            table.addCell("\n\n");

            // The advisor block prints the configured title and nCa, which can be empty if no
            // worker was flagged.
            if(Conf.getAsesor().equals("1")){
                String tituloasesor = "\n"+Conf.getNAsesor()+":";

                Font asesorF = FontFactory.getFont(fuenteNormal, tc_30, estilo_normal, color_negro);
                Paragraph asesorP = new Paragraph(tituloasesor, asesorF);
                PdfPCell asesor = new PdfPCell(asesorP);
                asesor.setHorizontalAlignment(Paragraph.ALIGN_LEFT);
                asesor.setBorder(Rectangle.NO_BORDER);
                table.addCell(asesor);

                String nombreasesor = nCa+"\n \n \n";

                Font nombreasesorF = FontFactory.getFont(fuenteNormal, tc_35, estilo_negrita, color_negro);
                Paragraph nombreasesorP = new Paragraph(nombreasesor, nombreasesorF);
                PdfPCell nombreasesorC = new PdfPCell(nombreasesorP);
                nombreasesorC.setHorizontalAlignment(Paragraph.ALIGN_LEFT);
                nombreasesorC.setBorder(Rectangle.NO_BORDER);
                table.addCell(nombreasesorC);
                table.addCell("\n\n");
            }

            // Link de la App
            String link_aplication = "www.app-server.example \n\n";
            // A fixed web address line closes the main table.
            Font link_ = FontFactory.getFont(fuenteNegrita, tc_30, estilo_negrita, color_negro);
            Paragraph link = new Paragraph(link_aplication, link_);
            PdfPCell apple = new PdfPCell(link);
            apple.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            apple.setBorder(Rectangle.NO_BORDER);
            table.addCell(apple);

            // The main table goes into the document first; the dot rows and the final spacer
            // follow as separate tables.
            document.add(table);

            PdfPTable tablePuntosAbajo = new PdfPTable(1);
            tablePuntosAbajo.getDefaultCell().setBorder(Rectangle.TOP);
            tablePuntosAbajo.getDefaultCell().setBorderColor(color_negro);
            tablePuntosAbajo.getDefaultCell().setBackgroundColor(color_blanco);
            tablePuntosAbajo.setWidthPercentage(100);

            // Agregar puntos abajo
            Font fuente_puntos = FontFactory.getFont(fuenteNegrita, tc_100, estilo_negrita, color_puntos);
            Paragraph puntos = new Paragraph(".", fuente_puntos);
            PdfPCell puntitos = new PdfPCell(puntos);
            puntitos.setHorizontalAlignment(Paragraph.ALIGN_CENTER);
            puntitos.setBorder(Rectangle.NO_BORDER);
            // Three one-character rows in 100-point bold add trailing dots at the end of the
            // document.
            tablePuntosAbajo.addCell(puntitos);
            tablePuntosAbajo.addCell(puntitos);
            tablePuntosAbajo.addCell(puntitos);

            document.add(tablePuntosAbajo);

            PdfPTable tableEspacio = new PdfPTable(1);
            tableEspacio.getDefaultCell().setBorder(Rectangle.TOP);
            tableEspacio.getDefaultCell().setBorderColor(color_negro);
            tableEspacio.getDefaultCell().setBackgroundColor(color_blanco);
            tableEspacio.setWidthPercentage(100);

            // Agregar espacio al final de los totales
            Phrase frase2 = new Phrase("\n\n");
            tableEspacio.addCell(frase2);
            document.add(tableEspacio);

            // Closing the document flushes and finishes the PDF. Every exception path leaves it
            // open and the file incomplete.
            document.close();
        } catch (FileNotFoundException e) {
            // The missing-file, document and JSON errors are only printed; an IOException, by
            // contrast, crashes the app through the RuntimeException.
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
     * Sends the PDF written by pdfTicket to the system print service through PdfDocumentAdapter,
     * then closes the progress dialog and restores btnPdf's look. Any exception is shown as a
     * toast with its message.
     */
    private void printPDF() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        try {
            // The file path is built the same way as in pdfTicket, so both point at the same file.
            PrintDocumentAdapter printAdapter = new PdfDocumentAdapter(Proceso2.this, getAppPath() + FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());

            // The dialog and button are reset only if the dialog is still showing, so repeated
            // calls leave them alone.
            if (loadingProcess != null && loadingProcess.isShowing()) {
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(btnPdf, 1);
            }

        } catch (Exception ex) {
            Toast.makeText(Proceso2.this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the app-specific external files directory with a trailing separator, creating it
     * first when needed.
     */
    private String getAppPath() {
        File dir = new File(getExternalFilesDir(null), "");

        // mkdirs returns false when the directory already exists, so mkdir is tried as well;
        // neither result is checked afterwards.
        if (!dir.mkdirs()) {
            dir.mkdir();
        }
        String rutaPdf = (dir.getPath() + File.separator);
        return rutaPdf;

    }

    /**
     * Back always leads to ListaProceso and finishes this screen, whatever screen opened it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // ListaProceso is started as a new screen, so it loads fresh data instead of resuming an
        // old copy.
        Intent i = new Intent(getApplicationContext(), ListaProceso.class);
        startActivity(i);
        finish();
    }
}
