/*
 * Loads and shows one vehicle's service order. On start it sends several POST requests in
 * parallel: one for the vehicle record, one for the order totals (which then fetches the order's
 * concept lines), one for pending tasks and one for the staff list. A loading dialog stays up
 * until every one of them has reported back through tareaCompletada. The parsed replies are kept
 * in fields (autosinfo, ja2, ja5, ja8, ja9 and the loose strings), and the click handlers read
 * them later to notify the customer, switch between note and invoice, assign an advisor, set a
 * delivery date and print ESC/POS tickets to a printer stored by MAC. Most requests that change
 * something end by restarting this activity, so every field is rebuilt from the server. The
 * current vehicle, valet and shop ids travel between screens through the Configuracion object.
 */
package mx.rendadex.techelkm.Proceso;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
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
import mx.rendadex.techelkm.Conceptos.Opcion;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Configuraciones.ErrorManager;
import mx.rendadex.techelkm.Controller.qr_lista;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Terminados.Terminado;
import mx.rendadex.techelkm.Ubicacion.adaptador_Ubicacion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The package-private fields below are filled by network callbacks and read by click handlers.
 * Until those callbacks run they keep Java defaults such as null, which is why the screen's
 * controls stay disabled until every initial load has reported back.
 */
public class Proceso extends Menu {
    /**
     * Minimum time the loading dialog stays visible. If all loads finish 1,200 ms after the dialog
     * appeared, ocultarLoadingConMinimo waits the remaining 1,800 ms before enabling the screen.
     */
    private static final long MIN_LOADING_MS = 3000;
    ImageButton Auto;
    Spinner Ca;
    LinearLayout Cliente1;
    LinearLayout espacioTelefono;
    LinearLayout telefono1;
    TextView tvFolio;
    TextView tvCliente;
    TextView tvTelefono;
    TextView tvPlaca;
    TextView tvDescripcion;
    TextView tvFecha;
    TextView tvPago;
    /**
     * Built in onCreate with '.' as decimal separator and ',' as grouping, so amounts print as
     * 1,234.50 whatever the device locale. Several calculations later strip the ',' again before
     * calling Double.parseDouble.
     */
    DecimalFormat formato;
    DecimalFormatSymbols simbolos;
    ImageButton btnWhatsNoti;
    Button btnEfectivo;
    ImageButton btnContinuar;
    ImageButton btnNotificarEspera;
    CheckBox check_pago;
    CheckBox check_marcar;
    private Configuracion Conf;
    /**
     * Of these arrays, the code fills ja2 (concept rows, 21 values each), ja5 (pending tasks), ja8
     * (staff entries, 3 values each) and ja9 (the flat order row). Each holds the reply after any
     * "][" seams were joined.
     */
    JSONArray ja1;
    JSONArray ja2;
    JSONArray ja3;
    JSONArray ja4;
    JSONArray ja5;
    JSONArray ja6;
    JSONArray ja7;
    JSONArray ja8;
    JSONArray ja9;
    JSONArray ja10;
    /**
     * "1" when revalidar got a task array back, "0" when the server answered "error". It stays
     * null until that reply arrives, and both the notify button and the grid click compare it with
     * equals.
     */
    String check_tareas;
    String folioc;
    String clienten;
    String telefono;
    String placa;
    String descripcion;
    String fecha;
    /**
     * Payment code from the vehicle record. informacion2 shows "0" and "3" as no payment, "1" as
     * card and "2" as cash.
     */
    String pago;
    /**
     * Order total as text. It is compared as a string with totala_listo and totala_nolisto, so
     * "all ready" means the two strings match exactly, not that the numbers are equal.
     */
    String totala;
    String totala_listo;
    String totala_nolisto;
    String fecha_notificado;
    /**
     * Token from the vehicle record, sent unchanged by notificar_espera.
     */
    String tokenu;
    String datos;
    String token;
    String qr;
    String link;
    String abonos;
    String objetos_perdidos;
    String gasolina;
    String birlo;
    String gato;
    String maneral_gato;
    String llave_ruedas;
    String estuche;
    String triangulo;
    String llanta;
    String extinguidor;
    String kilometros;
    String terminos;
    String iva;
    String iva_total;
    String subtotal2;
    String total;
    String danios;
    String pagos;
    /**
     * 1 when totala equals totala_listo (every concept ready), 2 otherwise. The btnNotificarEspera
     * handler branches on this value.
     */
    int boton_entrega;
    LoadingProcess loadingProcess;
    FirebaseStorage storage;
    StorageReference storageReference;
    RadioGroup radioGroup;
    RadioGroup radioGroup2;
    /**
     * Delivery date-time text. The picker writes it as dd/MM/yyyy HH:mm, and informacion2 may also
     * overwrite it with the server's fecha_entrega. The tickets leave it out when it equals the
     * 00/00/0000 00:00 placeholder.
     */
    String fecha_entregas;
    TextView espacio1;
    TextView espacio121;
    TextView espacio2;
    TextView espacio3;
    TextView espacio11;
    LinearLayout registrar3;
    LinearLayout registrar3espacio;
    LinearLayout registrar5;
    LinearLayout registrar5espacio;
    LinearLayout linearLayoutasesor;
    TextView tvFechaEntrega;
    TextView nombreasesor;
    /**
     * Filled from the launching intent. The three values are reset to empty strings when any of
     * them is missing, so later code never sees null here.
     */
    private String tipoNotificacion = "";
    private String idValet = "";
    private String idUsuario = "";
    LinearLayout alert;
    /**
     * The userInteraction flags are cleared around programmatic setChecked/check calls. A listener
     * that sees false ignores the change, so showing the server's value doesn't send it straight
     * back.
     */
    boolean userInteraction = false;
    boolean userInteraction2 = false;
    boolean mostrarProgressDialog=true;
    private String rutaBaseLocal = "";
    private Bitmap imgBitmapLogoComercio=null;
    /**
     * Id of the Opcion the user last picked in the Ca spinner, or -1 when nothing is selected.
     */
    private int idCa = -1;
    /**
     * Second field of the staff entry that the server flagged as assigned. It is printed on the
     * Ticket3 and Ticket4 tickets and stays empty when no entry carries the flag.
     */
    private String nCa = "";
    /**
     * The spinner reports its initial selection to the listener once. This flag swallows that
     * first call so guardarSeleccion only runs for a real user choice.
     */
    boolean primeraVez = true;
    /**
     * Index in the spinner list, where the "Selcciona..." placeholder sits at 0. When the advisor
     * feature is on, a value of 0 blocks notifying and printing until an advisor is chosen.
     */
    int posicionSeleccionada = 0;
    boolean userInteraction3=false;
    boolean userInteraction4=false;
    /**
     * QR bitmap of the customer link, 300x300, generated in informacion2 and used by Ticket2 and
     * Ticket4.
     */
    private Bitmap imgBitmapCodigoQR=null;
    /**
     * Damage picture fetched by DownloadImageTask. It stays null until that background download
     * succeeds.
     */
    private Bitmap imgBitmapGolpesAuto=null;
    /**
     * Whether the damage picture may be printed. It is false when there is no file name or when
     * the storage lookup failed.
     */
    boolean mostrar2=true;
    String auto="";

    /**
     * Whole JSON object of the vehicle record. informacion2 copies its fields into the strings
     * above, and Ticket2 only adds accessories when it is not null.
     */
    JSONObject autosinfo;
    ImageButton btnPdf;
    ImageButton btnPdf2;
    ImageButton btnPdf8;
    ImageButton Diag;
    ImageButton Qr;
    LinearLayout tip1factnota1;
    LinearLayout tip1factnota2;
    LinearLayout tip2factnota1;
    LinearLayout tip2factnota2;
    private GridView gridList;
    /**
     * Number of load tasks still outstanding. onCreate sets it to 5: two from auto_informacion
     * (data and damage image), one from the pedido→conceptos→llenado chain, one from revalidar and
     * one from listaTrabajadores.
     */
    private int cargasPendientes = 0;
    private int cargasFallidas = 0;
    private int cargasExitosas = 0;
    /**
     * True while the initial load runs. onBackPressed refuses to leave while it is set, and both
     * the failure path and the success path of the load clear it.
     */
    private boolean cargando = true;
    private boolean vistaLista = false;
    /**
     * Time the loading dialog appeared. It is the reference ocultarLoadingConMinimo uses to
     * enforce MIN_LOADING_MS.
     */
    private long loadingShownAt = 0;
    /**
     * Created during construction on the UI thread, so the delayed hide it posts runs on the main
     * looper and may touch views.
     */
    private Handler loadingHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proceso);
        Conf = new Configuracion(this);
        gridList = findViewById(R.id.gridList);
        tvFolio = findViewById(R.id.setFolio);
        tvCliente = findViewById(R.id.setCliente);
        tvTelefono = findViewById(R.id.setTelefono);
        tvPlaca = findViewById(R.id.setPlaca);
        tvDescripcion = findViewById(R.id.setDescripcion);
        tvFecha = findViewById(R.id.setFecha);
        tvPago = findViewById(R.id.setPago);
        telefono1 = findViewById(R.id.setTel1);
        check_pago = findViewById(R.id.check_pago);
        check_marcar = findViewById(R.id.check_marcar);
        btnPdf = findViewById(R.id.btnPdf);
        btnPdf2 = findViewById(R.id.btnPdf2);
        btnPdf8 = findViewById(R.id.btnPdf8);
        alert = findViewById(R.id.alert);
        registrar3 = findViewById(R.id.registrar3);
        registrar5 = findViewById(R.id.registrar5);
        espacio1 = findViewById(R.id.espacio1);
        espacio121 = findViewById(R.id.espacio121);
        espacio2 = findViewById(R.id.espacio2);
        espacio3 = findViewById(R.id.espacio3);
        espacio11 = findViewById(R.id.espacio11);
        registrar3espacio = findViewById(R.id.registrar3espacio);
        registrar5espacio = findViewById(R.id.registrar5espacio);
        linearLayoutasesor = findViewById(R.id.setAsesor);
        Ca = findViewById(R.id.comboAsesor);
        // registrar3 and its spacer start hidden, and nothing in this class shows them again.
        registrar3.setVisibility(View.GONE);
        registrar3espacio.setVisibility(View.GONE);
        Intent intent = getIntent();
        // The extras are only present when the screen is opened from a notification. Opened from
        // inside the app, each getStringExtra returns null.
        tipoNotificacion = intent.getStringExtra("tipoNoti");
        idValet = intent.getStringExtra("idValet");
        idUsuario = intent.getStringExtra("idUsuario");
        Auto = findViewById(R.id.btnAuto);
        Qr = findViewById(R.id.btnQR);
        Cliente1 = findViewById(R.id.setCliente1);
        espacioTelefono = findViewById(R.id.espacioTelefono);
        nombreasesor = findViewById(R.id.textoAsesor);
        tip1factnota1 = findViewById(R.id.tip1factnota1);
        tip1factnota2 = findViewById(R.id.tip1factnota2);
        tip2factnota1 = findViewById(R.id.tip2factnota1);
        tip2factnota2 = findViewById(R.id.tip2factnota2);
        radioGroup = findViewById(R.id.radioGroup);
        radioGroup2 = findViewById(R.id.radioGroup2);
        tvFechaEntrega = findViewById(R.id.setFechaEntrega);
        // Tapping the delivery date opens a date picker and then a time picker. The result is
        // shown, stored in fecha_entregas and sent by guardarFechaHora.
        tvFechaEntrega.setOnClickListener(v -> {
            final Calendar calendario = Calendar.getInstance();
            // Seeds the pickers with the current delivery date. Empty text and the literal "null"
            // (what a JSON null can become as text) are skipped, so the picker opens on now.
            if (fecha_entregas != null && !fecha_entregas.trim().isEmpty() && !fecha_entregas.equals("null")) {
                try {
                    // Same pattern the time picker writes. If parsing fails, the exception is
                    // printed and the calendar keeps the current time.
                    SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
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
            int horaInicial = calendario.get(Calendar.HOUR_OF_DAY);
            int minutoInicial = calendario.get(Calendar.MINUTE);
            DatePickerDialog datePicker = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> {
                // Taken when the day is chosen and compared with the final date-time. setMinDate
                // only blocks earlier days, so an earlier hour on today must be rejected here.
                Calendar ahora = Calendar.getInstance();
                TimePickerDialog timePicker = new TimePickerDialog(
                        this,
                        (timeView, hourOfDay, minute) -> {
                            Calendar seleccionada = Calendar.getInstance();
                            // Seconds are zeroed so that choosing the current minute compares
                            // equal to or later than ahora, not a few seconds before it.
                            seleccionada.set(year, month, dayOfMonth, hourOfDay, minute, 0);
                            // Example: at 10:30 today, choosing today at 09:15 is before ahora, so
                            // the toast shows and nothing is saved. Choosing 11:00 passes.
                            if (seleccionada.before(ahora)) {
                                Toast.makeText(
                                        this,
                                        "No puedes seleccionar una fecha y hora anterior a la actual",
                                        Toast.LENGTH_LONG
                                ).show();
                                return;
                            }
                            // Zero-padded with a one-based month. Day 5, zero-based month 2, hour
                            // 9 and minute 7 give "05/03/yyyy 09:07", the same shape the parser
                            // above expects.
                            String fechaHora = String.format(
                                    Locale.getDefault(),
                                    "%02d/%02d/%04d %02d:%02d",
                                    dayOfMonth,
                                    month + 1,
                                    year,
                                    hourOfDay,
                                    minute
                            );

                            fecha_entregas = fechaHora;
                            tvFechaEntrega.setText(fechaHora);
                            // The save request restarts the activity when it answers, so the
                            // screen then reloads with the server's copy.
                            guardarFechaHora(fechaHora);
                        },
                        horaInicial,
                        minutoInicial,
                        true
                );

                timePicker.show();

            }, año, mes, dia);
            // Stops the calendar from offering days before today. The time check above covers
            // earlier hours on the same day.
            datePicker.getDatePicker().setMinDate(System.currentTimeMillis());
            datePicker.show();
        });
        // All three extras must be present. In that case the vehicle and valet ids are written
        // into Conf before any request reads them through getUsuPlacas and getUsuValet.
        if (tipoNotificacion != null && idValet != null && idUsuario != null) {
            Log.e("FuncionaDatos", "Datos en el intent idUsuario: "+idUsuario+" idValet: "+idValet);
            Conf.setUsuPlacas(idUsuario);
            Conf.setUsuValet(idValet);
        } else {
            Log.e("INTENT", "No se enviaron los datos");
            tipoNotificacion = "";
            idValet = "";
            idUsuario="";
        }
        // Opens the QR list screen and leaves this activity running underneath.
        Qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String usuPlacas = Conf.getUsuPlacas();
                Intent i = new Intent(getApplicationContext(), qr_lista.class);
                startActivity(i);
            }
        });
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        loadingProcess = new LoadingProcess(Proceso.this);

        Diag = findViewById(R.id.btnDiag);
        btnWhatsNoti = findViewById(R.id.btnWhatsNoti);
        // getTicketb() "1" turns on ticket printing. tieneTicket then decides each button: 2 shows
        // Auto (Ticket2), 3 shows btnPdf (Ticket4) and 6 shows btnPdf8 (Ticket8), each with its
        // spacer.
        if ("1".equals(Conf.getTicketb())) {
            if (Conf.tieneTicket(2)) {
                Auto.setVisibility(View.VISIBLE);
                espacio11.setVisibility(View.VISIBLE);
            }
            if (Conf.tieneTicket(3)) {
                btnPdf.setVisibility(View.VISIBLE);
                espacio3.setVisibility(View.VISIBLE);
            }

            if (Conf.tieneTicket(6)) {
                btnPdf8.setVisibility(View.VISIBLE);
                espacio2.setVisibility(View.VISIBLE);
            }
        }
        // Opens the concept list in menu mode "2". First it stores in Conf whether payments exist,
        // then finishes this screen so going back can't show stale totals.
        Diag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Conf.setMenu("2");
                // pagos is "no" only when there is no payment (pago "0" or "3") and abonos is "0".
                // For example, pago "0" with abonos "2" gives "si", and pago "2" always gives
                // "si".
                if ("0".equals(pago) || "3".equals(pago)) {
                    if ("0".equals(abonos)) {
                        pagos = "no";
                    } else {
                        pagos = "si";
                    }
                } else {
                    pagos = "si";
                }
                Conf.setAbonos(pagos);
                Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                startActivity(i);
                finish();
            }
        });

        btnContinuar = findViewById(R.id.btnContinuar);
        // Sends the ready message with the customer link through WhatsApp.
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
                // All concepts ready: notify the customer, but when the advisor feature is on,
                // only after one has been picked.
                if (boton_entrega == 1) {
                    if (Conf.getAsesor().equals("1")) {
                        if (posicionSeleccionada==0) {
                            AlertaGeneral.showCustomDialog(
                                    Proceso.this,
                                    new DialogCallback() {
                                        @Override
                                        public void onPositiveClick() {
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    },
                                    "",
                                    "Selecciona un "+Conf.getNAsesor()+".",
                                    false,
                                    true
                            );
                        }else {
                            // Disables the button and shows it pressed before the request to
                            // prevent a second tap. notificar_espera's error listener turns it
                            // back on.
                            btnNotificarEspera.setEnabled(false);
                            OpcionesBotones.imageBotonPresionado(btnNotificarEspera, 0);
                            loadingProcess.show();
                            notificar_espera();
                        }
                    } else {
                        btnNotificarEspera.setEnabled(false);
                        OpcionesBotones.imageBotonPresionado(btnNotificarEspera, 0);
                        loadingProcess.show();
                        notificar_espera();
                    }

                } else if (boton_entrega == 2) {
                    // Concepts not all ready: pending tasks take priority. If check_tareas is
                    // still null here, equals throws.
                    if (check_tareas.equals("1")) {
                        AlertaGeneral.showCustomDialog(
                                Proceso.this,
                                new DialogCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }
                                },
                                "",
                                "Nuevas tareas disponibles para validar .",
                                false,
                                true
                        );
                    } else if (check_tareas.equals("0")) {
                        // With the firma option on, ja9 positions 20 and 21 choose the message.
                        // "1"/"0" shows the wait for budget confirmation, "1"/"1" says tasks are
                        // incomplete, and any other pair shows nothing.
                        if(Conf.getFirma().equals("1")){
                            try {
                                if(ja9.getString(20).equals("1") && ja9.getString(21).equals("0")) {
                                    AlertaGeneral.showCustomDialog(
                                            Proceso.this,
                                            new DialogCallback() {
                                                @Override
                                                public void onPositiveClick() {
                                                }

                                                @Override
                                                public void onNegativeClick() {
                                                }
                                            },
                                            "",
                                            "Espera de confirmación del presupuesto por cliente.",
                                            false,
                                            true
                                    );
                                } else if(ja9.getString(20).equals("1") && ja9.getString(21).equals("1")){
                                    AlertaGeneral.showCustomDialog(
                                            Proceso.this,
                                            new DialogCallback() {
                                                @Override
                                                public void onPositiveClick() {
                                                }

                                                @Override
                                                public void onNegativeClick() {
                                                }
                                            },
                                            "",
                                            "Las tareas aún no están completas.",
                                            false,
                                            true
                                    );
                                }
                            } catch (JSONException e) {
                                // A missing position in ja9 becomes an unchecked exception here
                                // instead of a dialog.
                                throw new RuntimeException(e);
                            }
                        }else {
                            // Without the firma option, a not-ready order always gets the
                            // incomplete-tasks message.
                            AlertaGeneral.showCustomDialog(
                                    Proceso.this,
                                    new DialogCallback() {
                                        @Override
                                        public void onPositiveClick() {
                                        }

                                        @Override
                                        public void onNegativeClick() {
                                        }
                                    },
                                    "",
                                    "Las tareas aún no están completas.",
                                    false,
                                    true
                            );
                        }
                    }
                }
            }
        });

        btnEfectivo = findViewById(R.id.btnEfectivo);
        // Sends the new "all ready" state only for user taps. informacion2 clears userInteraction2
        // while it sets the box from server data.
        check_marcar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (userInteraction2) {
                    if (isChecked) {
                        checkMarcar(true);

                    } else {
                        checkMarcar(false);
                    }
                }
            }
        });

        // The IVA mode decides which radio group gets a listener. "0" uses radioGroup and
        // factura2, which sends a recalculated tax and total. "1" uses radioGroup2 and factura3,
        // which sends only the order id and the choice (1 note, 2 invoice).
        if(Conf.getIVA().equals("0")) {
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (userInteraction3) {
                    if (checkedId == R.id.radioButton1) {
                        factura2(1);
                    } else if (checkedId == R.id.radioButton2) {
                        factura2(2);
                    }
                }
            });
        }else if(Conf.getIVA().equals("1")) {
            radioGroup2.setOnCheckedChangeListener((group, checkedId) -> {
                if (userInteraction4) {
                    if (checkedId == R.id.radioButtonNota) {
                        factura3(1);
                    } else if (checkedId == R.id.radioButtonFact) {
                        factura3(2);
                    }
                }
            });
        }

        // App-specific external files folder, where the shop logo is stored as logoComercio.png.
        // The tickets decode it again from this path each time they print.
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        // Locale-independent money format. For example, 1234.5 is formatted as "1,234.50".
        simbolos=new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato= new DecimalFormat("#,##0.00",simbolos);

        // The advisor row and its label come from Conf. The label uses the shop's own name for the
        // role.
        if(Conf.getAsesor().equals("1")){
            linearLayoutasesor.setVisibility(View.VISIBLE);
            nombreasesor.setText(Conf.getNAsesor() + ":");
        }else {
            linearLayoutasesor.setVisibility(View.GONE);
        }
        // The delivery-date row is shown only when the fecha de entrega option is on, and
        // informacion2 fills it under the same condition.
        if(Conf.getFechaEntrega().equals("1")){
            registrar5.setVisibility(View.VISIBLE);
            registrar5espacio.setVisibility(View.VISIBLE);
        }else {
            registrar5.setVisibility(View.GONE);
            registrar5espacio.setVisibility(View.GONE);
        }
        // The loading sequence must run in this order: mark loading, show the dialog, record its
        // start time and set the count before any request can answer and call tareaCompletada.
        cargando = true;
        loadingProcess.show();
        loadingShownAt = System.currentTimeMillis();
        cargasPendientes = 5;

        // The controls stay disabled until ocultarLoadingConMinimo enables them, and they stay
        // disabled for good if any load fails.
        deshabilitarInteraccion();

        // Four calls start the five counted tasks. auto_informacion accounts for two of them, and
        // pedido only completes its slot once conceptos and llenado finish.
        auto_informacion();
        pedido();
        revalidar();
        listaTrabajadores();

            // Storage permission request. The ticket buttons get their listeners in the granted
            // callback, and the denied callback calls the granted one too, so the buttons work
            // either way.
            Dexter.withActivity(Proceso.this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PermissionListener() {
                @Override
                public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                    // Prints the Ticket4 order ticket. When the advisor feature is on, a chosen
                    // advisor is required first.
                    btnPdf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Conf.getAsesor().equals("1")) {
                                if (posicionSeleccionada==0) {
                                    AlertaGeneral.showCustomDialog(
                                            Proceso.this,
                                            new DialogCallback() {
                                                @Override
                                                public void onPositiveClick() {
                                                }

                                                @Override
                                                public void onNegativeClick() {
                                                }
                                            },
                                            "",
                                            "Selecciona un "+Conf.getNAsesor()+".",
                                            false,
                                            true
                                    );
                                }else {
                                    loadingProcess.show();
                                    mostrarProgressDialog=false;
                                    Ticket4();
                                }
                            } else {
                                loadingProcess.show();
                                mostrarProgressDialog=false;
                                Ticket4();
                            }

                        }
                    });
                    // Prints the Ticket3 ticket, with the same advisor check as btnPdf.
                    btnPdf2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Conf.getAsesor().equals("1")) {
                                if (posicionSeleccionada==0) {
                                    AlertaGeneral.showCustomDialog(
                                            Proceso.this,
                                            new DialogCallback() {
                                                @Override
                                                public void onPositiveClick() {
                                                }

                                                @Override
                                                public void onNegativeClick() {
                                                }
                                            },
                                            "",
                                            "Selecciona un "+Conf.getNAsesor()+".",
                                            false,
                                            true
                                    );
                                }else {
                                    loadingProcess.show();
                                    mostrarProgressDialog=false;
                                    Ticket3();
                                }
                            } else {
                                loadingProcess.show();
                                mostrarProgressDialog=false;
                                Ticket3();
                            }
                        }
                    });
                    // Prints the short Ticket8 ticket (folio and shop only) with no advisor check.
                    btnPdf8.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingProcess.show();
                            mostrarProgressDialog=false;
                            Ticket8();
                        }
                    });
                    // Prints the full Ticket2 ticket, which shows its own loading dialog.
                    Auto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Ticket2();
                        }
                    });

                }

                @Override
                public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                    // After the toast, the granted path is called with null so the buttons still
                    // get their listeners; that path never reads its argument.
                    ToastValet.mostrarToastIncorrecto(Proceso.this,permissionDeniedResponse.getPermissionName() +"need enable");
                    onPermissionGranted(null);
                }

                @Override
                public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                    // Lets the system permission dialog continue instead of stopping at the
                    // rationale step.
                    permissionToken.continuePermissionRequest();
                }
            }).check();
    }

    /**
     * Turns off every control that acts on loaded data so nothing runs against null fields while
     * the loads are pending.
     */
    private void deshabilitarInteraccion() {
        vistaLista = false;
        btnContinuar.setEnabled(false);
        btnNotificarEspera.setEnabled(false);
        btnPdf.setEnabled(false);
        btnPdf2.setEnabled(false);
        btnPdf8.setEnabled(false);
        Auto.setEnabled(false);
        btnWhatsNoti.setEnabled(false);
        check_marcar.setEnabled(false);
        check_pago.setEnabled(false);
        Ca.setEnabled(false);
    }

    /**
     * Runs only from ocultarLoadingConMinimo, that is, only after every load has succeeded.
     */
    private void habilitarInteraccion() {
        btnContinuar.setEnabled(true);
        btnNotificarEspera.setEnabled(true);
        btnPdf.setEnabled(true);
        btnPdf2.setEnabled(true);
        btnPdf8.setEnabled(true);
        Auto.setEnabled(true);
        btnWhatsNoti.setEnabled(true);
        check_marcar.setEnabled(true);
        check_pago.setEnabled(true);
        Ca.setEnabled(true);

        vistaLista = true;
    }

    /**
     * Each load path calls this exactly once per counted task, with error true when that task
     * failed. When the count reaches zero, the screen either shows the failure alert or hides the
     * loader, respecting the minimum time.
     */
    private synchronized void tareaCompletada(boolean error) {
        // Logs the two frames above this method in the stack, which identify which callback
        // reported completion.
        Log.d("Depuracion1", "tareaCompletada llamada desde: " + Thread.currentThread()
                .getStackTrace()[3]);
        Log.d("Depuracion1", "tareaCompletada llamada desde: " + Thread.currentThread()
                .getStackTrace()[4]);

        if (error) {
            cargasFallidas++;
        } else {
            cargasExitosas++;
        }

        // Decremented on both outcomes, so a failed task still releases its slot. A path that
        // called this twice for one slot would drive the count below zero and skip the final
        // branch.
        cargasPendientes--;
        Log.d("Depuracion1", "Pendientes: " + cargasPendientes +
                " Exitosas: " + cargasExitosas +
                " Fallidas: " + cargasFallidas);
        // Any failure cancels the loader and only shows the alert. The controls stay disabled,
        // while cargando is cleared so the user can still go back.
        if (cargasPendientes == 0) {
            if (cargasFallidas > 0) {
                Log.e("Depuracion1", "Mostrar alerta");
                loadingProcess.cancel();
                cargando = false;
                alertaErrorAlRegistrar("No se ha podido cargar la información, inténtelo de nuevo");
                return;
            }
            ocultarLoadingConMinimo();
        }
    }
    private void ocultarLoadingConMinimo() {
        // Example: shown 1,200 ms ago, so restante is 3,000 − 1,200 = 1,800 and the hide is posted
        // 1,800 ms later. At 3,500 ms restante is −500 and the hide happens at once.
        long transcurrido = System.currentTimeMillis() - loadingShownAt;
        long restante = MIN_LOADING_MS - transcurrido;

        if (restante <= 0) {
            loadingProcess.cancel();
            habilitarInteraccion();
            cargando = false;
        } else {
            loadingHandler.postDelayed(() -> {
                loadingProcess.cancel();
                habilitarInteraccion();
                cargando = false;
            }, restante);
        }
    }
    /**
     * Fetches the vehicle record as one JSON object. A success starts the damage-image lookup and
     * fills the screen through informacion2, and each of those reports its own completion.
     */
    public void auto_informacion() {
        String URL = "https://servidor.example/app/t_34_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Depuracion1", "params: "+response);
                // Joins replies made of back-to-back arrays: "[a][b]" becomes "[a,b]". Every
                // response handler in this class applies the same rewrite.
                String valueString2 = response.replace("][", ",");
                String validar2 = valueString2;
                // The server answers the literal text "error" when there is no record.
                if (validar2.equals("error")) {
                    FirebaseCrashlytics.getInstance().log(getClass().getName());
                    FirebaseCrashlytics.getInstance().log("t_34_1 respuesta");
                    // Two completions because neither informacion2 nor the image lookup will run,
                    // and both of their slots must be released.
                    tareaCompletada(true); tareaCompletada(true); // datos e imagen de golpes
                } else {
                    try {
                        autosinfo = new JSONObject(valueString2);
                        // File name of the damage picture. An empty string makes
                        // descargarImagenGolpeAuto skip the download.
                        danios = autosinfo.optString("foto_auto");
                        // Starts before informacion2, and the two finish independently. With no
                        // file name the image slot is released right here, synchronously.
                        descargarImagenGolpeAuto();
                        informacion2();
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().log(getClass().getName());
                        FirebaseCrashlytics.getInstance().log("t_34_1");
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
                        // A parse failure also releases both slots, for the same reason as the
                        // "error" reply.
                        tareaCompletada(true); tareaCompletada(true);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Records the Volley failure with the user, shop and URL, then releases both slots
                // as failed.
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
                tareaCompletada(true); tareaCompletada(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
     * Copies the record into fields, writes them to the screen and Conf, chooses which action
     * buttons show, and releases its load slot at the end.
     */
    public void informacion2() {
        // optString returns "" for a missing key, so after this block the string fields are never
        // null, though they may be empty.
        folioc = autosinfo.optString("folio");
        clienten = autosinfo.optString("cliente");
        telefono = autosinfo.optString("telefono");
        placa = autosinfo.optString("placas");
        descripcion = autosinfo.optString("descripcion");
        fecha = autosinfo.optString("fecha_registro");
        pago = autosinfo.optString("pago");
        totala = autosinfo.optString("total");
        totala_listo = autosinfo.optString("total_listo");
        totala_nolisto = autosinfo.optString("total_nolisto");
        fecha_notificado = autosinfo.optString("fecha_notificado");
        tokenu = autosinfo.optString("token");
        abonos = autosinfo.optString("abonos");
        objetos_perdidos = autosinfo.optString("objetos_perdidos");
        gasolina = autosinfo.optString("gasolina");
        birlo = autosinfo.optString("birlo");
        gato = autosinfo.optString("gato");
        maneral_gato = autosinfo.optString("maneral_gato");
        llave_ruedas = autosinfo.optString("llave_ruedas");
        estuche = autosinfo.optString("estuche");
        triangulo = autosinfo.optString("triangulo");
        llanta = autosinfo.optString("llanta");
        extinguidor = autosinfo.optString("extinguidor");
        kilometros = autosinfo.optString("km");
        terminos = autosinfo.optString("terminos");
        tvFolio.setText(folioc);
        if(Conf.getFechaEntrega().equals("1")) {
            // Only read when the delivery-date option is on. Otherwise fecha_entregas keeps
            // whatever the picker last set.
            fecha_entregas = autosinfo.optString("fecha_entrega");
            tvFechaEntrega.setText(fecha_entregas);
        }
        if(Conf.getCliente().equals("1")){
            tvCliente.setText(clienten);
        }else {
            Cliente1.setVisibility(View.GONE);
        }
        // Stored in Conf because enviarwhats and every ticket read the phone from there, not from
        // the local field.
        Conf.setNumber(telefono);
        if(Conf.getWhat().equals("1")){
            telefono1.setVisibility(View.VISIBLE);
            espacioTelefono.setVisibility(View.VISIBLE);
            tvTelefono.setText(Conf.getNumber());
        }else{
            telefono1.setVisibility(View.GONE);
            espacioTelefono.setVisibility(View.GONE);
        }
        Conf.setPlacas(placa);
        tvPlaca.setText(placa);
        tvDescripcion.setText(descripcion);
        tvFecha.setText(fecha);
        // Builds the customer link token. The plain query string with valet, shop and vehicle ids
        // is Base64 encoded with NO_WRAP, so the token has no line breaks and fits on one line of
        // the link.
        datos = "id_val=" + Conf.getUsuValet() + "&id_com=" + Conf.getComercio() + "&id=" + Conf.getUsuPlacas();
        token = Base64.encodeToString(datos.getBytes(), Base64.NO_WRAP);
        Conf.setLink("https://servidor.example/plataforma/cliente/detalle.php?to=" + token);
        qr = "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=" + Conf.getLink() + "&.png";
        // The QR encodes the same customer link and is printed by Ticket2 and Ticket4.
        imgBitmapCodigoQR=GenerarImagenQR.generateQRCode(this,Conf.getLink(), 300, 300);
        // The cash button stays visible only while no payment is registered (pago "0" or "3").
        if (!"0".equals(pago) && !"3".equals(pago)) {
            btnEfectivo.setVisibility(View.GONE);
        }
        userInteraction = false;
        // Payment label and checkbox. "0" or "3" shows none and unchecked, "1" shows card and "2"
        // shows cash, both checked. Any other code leaves the defaults.
        if ("0".equals(pago) || "3".equals(pago)) {
            check_pago.setChecked(false);
            tvPago.setText("Ninguno");
        } else if ("1".equals(pago) || "3".equals(pago)) {
            check_pago.setChecked(true);
            tvPago.setText("Realizado por Tarjeta");
        } else if ("2".equals(pago)) {
            check_pago.setChecked(true);
            tvPago.setText("Recibido en Efectivo");
        }
        userInteraction = true;

        // All concepts ready. A fecha_notificado equal to the all-zero date means the customer
        // hasn't been notified yet, so only the notify button shows. Once notified, diagnosis
        // hides and the continue button, plus the message button when What is "1", appear.
        if (totala.equals(totala_listo)) {
            boton_entrega = 1;
            if ("0000-00-00 00:00:00".equals(fecha_notificado)) {
                btnContinuar.setVisibility(View.GONE);
                btnNotificarEspera.setVisibility(View.VISIBLE);
                btnWhatsNoti.setVisibility(View.GONE);
            } else {
                Diag.setVisibility(View.GONE);
                btnContinuar.setVisibility(View.VISIBLE);
                btnNotificarEspera.setVisibility(View.GONE);
                if(Conf.getWhat().equals("0")) {
                    btnWhatsNoti.setVisibility(View.GONE);
                }else {
                    btnWhatsNoti.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Not all ready: only the notify button shows, and its handler then explains what is
            // missing instead of notifying.
            boton_entrega = 2;
            btnContinuar.setVisibility(View.GONE);
            btnNotificarEspera.setVisibility(View.VISIBLE);
            btnWhatsNoti.setVisibility(View.GONE);
        }

        userInteraction2 = false;
        if (totala.equals(totala_listo)) {
            check_marcar.setChecked(true);
            check_marcar.setText("Desmarcar todos como listo");
        } else {
            if (totala.equals(totala_nolisto)) {
                check_marcar.setChecked(false);
                check_marcar.setText("Marcar todos como listo");
            } else {
                if (!totala.equals(totala_listo)) {
                    check_marcar.setChecked(false);
                    check_marcar.setText("Marcar todos como listo");
                }
            }
        }
        userInteraction2 = true;
        // Releases this method's load slot. Any exception thrown above would leave the slot
        // pending and the loader open.
        tareaCompletada(false);
    }

    private void descargarImagenGolpeAuto() {
        if(!danios.isEmpty()){
            StorageReference pathReference = storageReference.child(Conf.getNip() + "/auto/" + danios);
            pathReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    auto = String.valueOf(uri);
                    mostrar2 = true;
                    new DownloadImageTask().execute(auto);
                    // Counted when the URL resolves, not when the bitmap arrives.
                    // DownloadImageTask may still be running after the screen is enabled.
                    tareaCompletada(false);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // A failed lookup still counts as a success so the screen loads without the
                    // picture, and mostrar2 false keeps Ticket2 from printing it.
                    mostrar2 = false;
                    FirebaseCrashlytics.getInstance().log(getClass().getName());
                    FirebaseCrashlytics.getInstance().log("descargarImagenGolpeAuto");
                    FirebaseCrashlytics.getInstance().recordException(exception);
                    Log.e("LTM JSON_ERROR", "Error parseando respuesta", exception);
                    tareaCompletada(false);
                }
            });
        }else{
            mostrar2 = false;
            tareaCompletada(false);
        }

    }


    /**
     * Sends the "all ready" state ("1" checked, "0" unchecked) for the vehicle. On success the
     * activity is restarted so every total and button reflects the new state.
     */
    public void checkMarcar(final boolean estado) {
        String est = null;
        if (estado) {
            est = "1";
        } else {
            est = "0";
        }
        final String finalEst = est;
        String URL = "https://servidor.example/app/t_63.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("error")) {
                    FirebaseCrashlytics.getInstance().log(getClass().getName());
                    FirebaseCrashlytics.getInstance().log("t_63 respuesta");
                    // Returns btnContinuar to its unpressed look (1) before the dialog.
                    OpcionesBotones.imageBotonPresionado(btnContinuar, 1);
                    AlertaValet.showCustomDialog(
                            Proceso.this,
                            new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    // Confirming the dialog reloads the screen, which also resets
                                    // the checkbox to the server's value.
                                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                                    startActivity(i);
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            },
                            Global.getTituloAlerta(),
                            "Estado No Cambiado",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            false
                    );
                } else {
                    ToastValet.mostrarToastCorrecto(Proceso.this,"Estado Cambiado");
                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
                OpcionesBotones.imageBotonPresionado(btnContinuar, 1);
                // A network failure keeps the checkbox in its tapped state and only shows the
                // alert.
                alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("estado", finalEst);
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Loads the shop's staff for the advisor spinner. Parsing and filling the spinner happen in
     * cargarSpinnerTrabajadores, which releases the slot.
     */
    private void listaTrabajadores() {
        String URL = "https://servidor.example/app/t_70.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String valueString2 = response.replace("][", ",");
                String validar2 = valueString2;
                // "error" means the shop has no staff: the list stays empty and the load goes on.
                if (validar2.equalsIgnoreCase("error")) {
                    tareaCompletada(false);
                } else if (validar2.length() > 0) {
                    try {
                        ja8 = new JSONArray(valueString2);
                        cargarSpinnerTrabajadores();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(getClass().getName());
                        FirebaseCrashlytics.getInstance().log("t_70");
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
                        tareaCompletada(true);
                    }
                } else {
                    // An empty body is treated as a failed load.
                    tareaCompletada(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString() + "");
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
                tareaCompletada(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_auto",Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * ja8 is read as triples [id, name, flag]. Example: [7,"Ana","0",9,"Luis","1"] gives the list
     * placeholder, (7,Ana), (9,Luis). Luis carries the flag, so posicionSeleccionada becomes 2 and
     * nCa becomes "Luis".
     */
    public void cargarSpinnerTrabajadores() {
        try {
            List<Opcion> listCu = new ArrayList<>();
            // Placeholder at position 0 with id "-1". posicionSeleccionada 0 means no advisor is
            // assigned.
            listCu.add(new Opcion("-1", "Selcciona..."));
            for (int is = 0; is < ja8.length(); is += 3) {
                String is2 = ja8.getString(is + 2);
                String id_trabajador = ja8.getString(is + 1);
                listCu.add(new Opcion(ja8.getString(is + 0), ja8.getString(is + 1)));
                // If several entries carry "1", the last one wins.
                if(is2.equals("1")){
                    posicionSeleccionada = listCu.size()-1;
                    nCa = id_trabajador;
                }
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCu);
            Ca.setAdapter(adapter1);
            // Preselects the assigned entry. Spinner still reports this initial selection to the
            // listener later, which primeraVez absorbs.
            Ca.setSelection(posicionSeleccionada);
            Ca.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (primeraVez) {
                        primeraVez = false;
                        return;
                    }
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idCa = opcionSeleccionada.getId();
                    // Every real change is saved at once, and the reply restarts the activity.
                    guardarSeleccion(String.valueOf(idCa));
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idCa = -1;
                }
            });
            tareaCompletada(false);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(getClass().getName());
            FirebaseCrashlytics.getInstance().log("cargarSpinnerTrabajadores");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
            tareaCompletada(true);
        }
    }

    /**
     * Saves the chosen staff id for this vehicle. Both reply paths restart the activity so the
     * spinner reloads with the saved assignment.
     */
    private void guardarSeleccion(String id) {
        String URL = "https://servidor.example/app/t_71.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String valueString2 = response.replace("][", ",");
                String validar2 = valueString2;
                if (validar2.equals("error")) {
                    FirebaseCrashlytics.getInstance().log(getClass().getName());
                    FirebaseCrashlytics.getInstance().log("t_71 respuesta");
                    AlertaValet.showCustomDialog(
                            Proceso.this,
                            new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                                    startActivity(i);
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            },
                            Global.getTituloAlerta(),
                            "Cambio no existoso",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            false
                    );
                } else {
                    ToastValet.mostrarToastCorrecto(Proceso.this,"Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the loader. The spinner keeps the new choice even
                // though it wasn't saved.
                loadingProcess.cancel();
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
     * Sends the picked delivery date-time. Any reply restarts the activity, while a network
     * failure is only logged.
     */
    private void guardarFechaHora(String fechaHora) {
        String URL = "https://servidor.example/app/t_98.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String valueString2 = response.replace("][", ",");
                String validar2 = valueString2;
                if (validar2.equals("error")) {
                    FirebaseCrashlytics.getInstance().log(getClass().getName());
                    FirebaseCrashlytics.getInstance().log("t_76 respuesta");
                    ToastValet.mostrarToastCorrecto(Proceso.this,"Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(Proceso.this,"Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString() + "");
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Runs the same tax recalculation as factura2 from ja9 positions 9 and 13,
                // updating iva, iva_total and total. The request itself carries only the four
                // values below.
                try {
                    if(ja9.getString(13).equals("1")){
                        String subc1 = ja9.getString(9);
                        String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$", "")));
                        iva = "0.00";
                        iva_total = "0.00";
                        total = subc2;
                    }else if(ja9.getString(13).equals("2")) {
                        String subc3 = ja9.getString(9);
                        String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));
                        double ivas = Float.parseFloat(ja9.getString(9));
                        double ivass = 16 * ivas / 100.0;
                        String ivasc1 = String.valueOf(ivass);
                        String ivasc2 = formato.format(Double.parseDouble(ivasc1.replaceFirst("\\d{4}$", "")));
                        String numero = ivasc2;
                        numero = numero.replace(",", "").trim();
                        double valor = Double.parseDouble(numero);
                        String numero2 = subc4;
                        numero2 = numero2.replace(",", "").trim();
                        double valor2 = Double.parseDouble(numero2);
                        double totals = valor + valor2;
                        String totalc1 = String.valueOf(totals);
                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));
                        iva = "16.000000";
                        iva_total = String.valueOf(valor);
                        total = totalc2;
                    }
                } catch (JSONException e) {
                    // getParams runs when Volley builds the request, so a missing ja9 position
                    // surfaces there as an unchecked exception.
                    throw new RuntimeException(e);
                }
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("fecha_entrega",fechaHora);
                Log.e("Depuracion1", "params: "+params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Switches the order between note (1) and invoice (2) when IVA mode is "0". Along with the
     * choice it sends the tax rate, tax amount and total, recalculated from the order subtotal.
     */
    public void factura2(final int dato_r) {
        String URL = "https://servidor.example/app/t_76.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String valueString2 = response.replace("][", ",");
                String validar2 = valueString2;
                if (validar2.equals("error")) {
                    FirebaseCrashlytics.getInstance().log(getClass().getName());
                    FirebaseCrashlytics.getInstance().log("t_76 respuesta");
                    ToastValet.mostrarToastCorrecto(Proceso.this,"Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(Proceso.this,"Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString() + "");
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                try {
                    // Note (ja9[13] "1"): no tax, so the total is the subtotal. replaceFirst drops
                    // the last four digits of a six-decimal value: "1234.560000" becomes
                    // "1234.56", then formats as "1,234.56".
                    if(ja9.getString(13).equals("1")){
                        String subc1 = ja9.getString(9);
                        String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$", "")));
                        iva = "0.00";
                        iva_total = "0.00";
                        total = subc2;
                    }else if(ja9.getString(13).equals("2")) {
                        String subc3 = ja9.getString(9);
                        String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));
                        double ivas = Float.parseFloat(ja9.getString(9));
                        double ivass = 16 * ivas / 100.0;
                        String ivasc1 = String.valueOf(ivass);
                        String ivasc2 = formato.format(Double.parseDouble(ivasc1.replaceFirst("\\d{4}$", "")));
                        String numero = ivasc2;
                        // The formatted values carry ',' grouping, for example "1,234.56", which
                        // Double.parseDouble rejects, so the comma is removed before adding.
                        numero = numero.replace(",", "").trim();
                        double valor = Double.parseDouble(numero);
                        String numero2 = subc4;
                        numero2 = numero2.replace(",", "").trim();
                        double valor2 = Double.parseDouble(numero2);
                        double totals = valor + valor2;
                        String totalc1 = String.valueOf(totals);
                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));
                        iva = "16.000000";
                        iva_total = String.valueOf(valor);
                        total = totalc2;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Every value here comes from Conf or the fields just computed. The choice value
                // is sent as "1" or "2".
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
     * Switches between note (1) and invoice (2) when IVA mode is "1", sending only the order id
     * and the choice. Any reply restarts the activity.
     */
    public void factura3(final int dato_r) {
        String URL = "https://servidor.example/app/t_74.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String valueString2 = response.replace("][", ",");
                String validar2 = valueString2;
                if (validar2.equals("error")) {
                    FirebaseCrashlytics.getInstance().log(getClass().getName());
                    FirebaseCrashlytics.getInstance().log("t_34_1 respuesta");
                    ToastValet.mostrarToastCorrecto(Proceso.this,"Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(Proceso.this,"Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString() + "");
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_pedido", Conf.getPedido());
                params.put("dato", String.valueOf(dato_r));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Checks whether the vehicle has tasks waiting to be validated. The result sets check_tareas
     * and the alert banner, and both the notify button and the grid read check_tareas.
     */
    public void revalidar() {
        String URL = "https://servidor.example/app/t_61.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String valueString2 = response.replace("][", ",");
                String validar2 = valueString2;
                // "error" means there are no pending tasks. That is a normal outcome, so the slot
                // counts as a success.
                if (validar2.equalsIgnoreCase("error")) {
                    alert.setVisibility(View.GONE);
                    check_tareas = "0";
                    tareaCompletada(false);
                } else if (validar2.length() > 0) {
                    try {
                        // Any valid array means there are pending tasks. Its contents are kept in
                        // ja5, but only the flag decides behavior here.
                        ja5 = new JSONArray(valueString2);
                        check_tareas = "1";
                        alert.setVisibility(View.VISIBLE);
                        tareaCompletada(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(getClass().getName());
                        FirebaseCrashlytics.getInstance().log(URL);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
                        tareaCompletada(true);
                    }
                } else {
                    tareaCompletada(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the loader early. The failure alert still appears once the other loads
                // report in.
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString() + "");
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
                tareaCompletada(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_auto",Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the ready-for-delivery message with the customer link and shop name, and opens a chat
     * with the stored phone in the WhatsApp app that is installed.
     */
    public void enviarwhats() {
        this.link = "Estimado usuario su auto esta listo para su entrega.\n\nPuede revisar la informacion correspondiente a su vehiculo, ingresando al siguiente enlace:\n\n"
                +Conf.getLink()
                +"\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\n Gracias. \n" + Conf.getComercioNombre();
        String msj = link;
        // Mexico's +52 country code is always prefixed, so the stored number is expected without
        // it.
        String numeroTel = "+52" + Conf.getNumber();
        // Uri.encode escapes spaces and line breaks so the whole message survives as the text
        // query parameter.
        String uri = "https://wa.me/" + numeroTel + "?text=" + Uri.encode(msj);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // The regular app is tried first, then the business app. If neither is found, only a toast
        // shows.
        if (isAppInstalled("com.whatsapp")) {
            intent.setPackage("com.whatsapp");
            startActivity(intent);
        } else if (isAppInstalled("com.whatsapp.w4b")) {
            intent.setPackage("com.whatsapp.w4b");
            startActivity(intent);
        } else {
            Toast.makeText(this, "No se encontró aplicación para abrir WhatsApp", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns false when the package manager does not know the package. No other exception is
     * caught.
     */
    private boolean isAppInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Loads the order as a flat array (ja9). It stores the order id and the note/invoice flag in
     * Conf, shows the radio group for the current IVA mode, then chains into conceptos.
     */
    public void pedido() {
        String URL = "https://servidor.example/app/t_75.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String valueString2 = response.replace("][", ",");
                String validar2 = valueString2;
                // A non-empty body is parsed. An empty one releases the slot as failed and skips
                // conceptos.
                if (validar2.length() > 0) {
                    try {
                        ja9 = new JSONArray(valueString2);
                        // Position 0 is the order id that factura2 and factura3 send, and position
                        // 13 is "1" for note or "2" for invoice.
                        Conf.setPedido(ja9.getString(0));
                        Conf.setNotFac(ja9.getString(13));
                        if(Conf.getIVA().equals("0")) {
                            tip1factnota1.setVisibility(View.VISIBLE);
                            tip1factnota2.setVisibility(View.VISIBLE);
                            tip2factnota1.setVisibility(View.GONE);
                            tip2factnota2.setVisibility(View.GONE);
                            // Both flags are lowered around check() so that showing the saved
                            // choice doesn't trigger factura2 or factura3 and restart the
                            // activity.
                            userInteraction3=false;
                            if (Conf.getNotFac().equals("1")) {
                                radioGroup.check(R.id.radioButton1);
                            } else if (Conf.getNotFac().equals("2")) {
                                radioGroup.check(R.id.radioButton2);
                            }
                            userInteraction3=true;
                        }else if(Conf.getIVA().equals("1")) {
                            tip1factnota1.setVisibility(View.GONE);
                            tip1factnota2.setVisibility(View.GONE);
                            tip2factnota1.setVisibility(View.VISIBLE);
                            tip2factnota2.setVisibility(View.VISIBLE);
                            userInteraction4=false;
                            if (Conf.getNotFac().equals("1")) {
                                radioGroup2.check(R.id.radioButtonNota);
                            } else if (Conf.getNotFac().equals("2")) {
                                radioGroup2.check(R.id.radioButtonFact);
                            }
                            userInteraction4=true;
                        }
                        // The pedido slot is released by the conceptos chain, not here. This
                        // guarantees ja9 is set before the screen is enabled.
                        conceptos();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().log(getClass().getName());
                        FirebaseCrashlytics.getInstance().log(URL);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
                        tareaCompletada(true);
                    }
                } else {
                    tareaCompletada(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString() + "");
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
                tareaCompletada(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
     * Loads the order's concept rows into ja2, then llenado builds the grid and releases the slot
     * shared with pedido.
     */
    public void conceptos() {
        String URL = "https://servidor.example/app/t_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String v = response.replace("][", ",");
                // "error" means the order has no concepts. The grid is hidden and the load still
                // counts as a success.
                if (v.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                    tareaCompletada(false);
                } else if (v.length() > 0) {
                    try {
                        ja2 = new JSONArray(v);
                        llenado();
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().log(getClass().getName());
                        FirebaseCrashlytics.getInstance().log(URL);
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
                        tareaCompletada(true);
                    }
                } else {
                    tareaCompletada(true);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ErrorManager.guardarError(Proceso.this,Conf.getUsuValet(),Conf.getComercio(),Conf.getUsuId(),getClass().getName(),URL,error);
                tareaCompletada(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // This endpoint takes idauto, idvalet and idcom without underscores, unlike the
                // other requests.
                params.put("idauto", Conf.getUsuPlacas());
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * ja2 is one flat array of 21 values per concept. Position 0 is the id, 5 the title, 7 the
     * quantity, 8 the unit price, 10 the discount, 11 the final price and 20 the ready flag.
     */
    public void llenado() {
        int img = 0;
        String colorCode = "#3350FA";
        ArrayList<ProcesoListaConceptoClassGrid> concepto = new ArrayList<ProcesoListaConceptoClassGrid>();
        for (int i = 0; i < ja2.length(); i += 21) {
            try {
                // A ready flag of "1" picks the ready icon. Any other value picks the not-ready
                // icon.
                if (ja2.getString(i + 20).equals("1")) {
                    img = R.drawable.icon_listoconcepto;
                } else {
                    img = R.drawable.icon_listonoconcepto;
                }
                concepto.add(new ProcesoListaConceptoClassGrid(img, ja2.getString(i + 5), "ID:" + ja2.getString(i + 0), colorCode));
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log(getClass().getName());
                FirebaseCrashlytics.getInstance().log("llenado");
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
            }
        }
        // The slot is released before the adapter is attached. Binding the cells happens later and
        // can no longer fail the load.
        tareaCompletada(false);

        gridList.setAdapter(new adaptador_Ubicacion(this, R.layout.activity_procesolistacon, concepto) {
            @Override
            public void onEntrada(Object entrada, View view) {
                // Runs each time a cell is bound, filling whichever views the cell layout actually
                // has.
                if (entrada != null) {
                    ImageView add =  view.findViewById(R.id.imageView);
                    if (add != null)
                        add.setImageResource(((ProcesoListaConceptoClassGrid) entrada).getImagen());
                    LinearLayout line =  view.findViewById(R.id.line);
                    if (line != null)
                        line.setBackgroundColor(Color.parseColor(((ProcesoListaConceptoClassGrid) entrada).getColorCode()));
                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (title != null)
                        title.setText(((ProcesoListaConceptoClassGrid) entrada).getTitle());
                    TextView Subtitle = (TextView) view.findViewById(R.id.sub1);
                    if (Subtitle != null)
                        Subtitle.setText(((ProcesoListaConceptoClassGrid) entrada).getSubtitle());
                    // The grid's click listener is set again on every bind, but every instance
                    // behaves the same. Clicks only work once at least one cell has been bound.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // Editing a concept follows the same order as the notify button.
                                // Pending tasks block it first, then with the firma option the
                                // ja9[20]/ja9[21] confirmation state, and finally the notification
                                // date.
                                if(check_tareas.equals("1")) {
                                    AlertaGeneral.showCustomDialog(
                                            Proceso.this,
                                            new DialogCallback() {
                                                @Override
                                                public void onPositiveClick() {
                                                }

                                                @Override
                                                public void onNegativeClick() {
                                                }
                                            },
                                            "",
                                            "Nuevas tareas disponibles para validar .",
                                            false,
                                            true
                                    );
                                }else if(check_tareas.equals("0")) {
                                    if(Conf.getFirma().equals("1")){
                                        try {
                                            if(ja9.getString(20).equals("1") && ja9.getString(21).equals("0")) {
                                                AlertaGeneral.showCustomDialog(
                                                        Proceso.this,
                                                        new DialogCallback() {
                                                            @Override
                                                            public void onPositiveClick() {
                                                            }

                                                            @Override
                                                            public void onNegativeClick() {
                                                            }
                                                        },
                                                        "",
                                                        "Espera de confirmación del presupuesto por cliente.",
                                                        false,
                                                        true
                                                );
                                            } else if(ja9.getString(20).equals("1") && ja9.getString(21).equals("1")){
                                                // A concept can only be edited while the customer
                                                // hasn't been notified (all-zero fecha_notificado).
                                                if ("0000-00-00 00:00:00".equals(fecha_notificado)) {
                                                    // Grid position p maps to its row's id at ja2[p *
                                                    // 21]. For example, position 2 reads ja2[42]. This
                                                    // only holds while llenado skipped no rows.
                                                    int posicion = position * 21;
                                                    Conf.setConcepto(ja2.getString(posicion));
                                                    // The comment screen reads the concept id from Conf,
                                                    // and this screen stays open underneath.
                                                    Intent i = new Intent(getApplicationContext(), ProcesoComen.class);
                                                    startActivity(i);
                                                } else {
                                                    AlertaGeneral.showCustomDialog(
                                                            Proceso.this,
                                                            new DialogCallback() {
                                                                @Override
                                                                public void onPositiveClick() {
                                                                }

                                                                @Override
                                                                public void onNegativeClick() {
                                                                }
                                                            },
                                                            "",
                                                            "Las tareas no pueden ser editadas si ya fueron completadas y notificadas..",
                                                            false,
                                                            true
                                                    );
                                                }
                                            }
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }else {
                                        if ("0000-00-00 00:00:00".equals(fecha_notificado)) {
                                            int posicion = position * 21;
                                            Conf.setConcepto(ja2.getString(posicion));
                                            Intent i = new Intent(getApplicationContext(), ProcesoComen.class);
                                            startActivity(i);
                                        } else {
                                            AlertaGeneral.showCustomDialog(
                                                    Proceso.this,
                                                    new DialogCallback() {
                                                        @Override
                                                        public void onPositiveClick() {
                                                        }

                                                        @Override
                                                        public void onNegativeClick() {
                                                        }
                                                    },
                                                    "",
                                                    "Las tareas no pueden ser editadas si ya fueron completadas y notificadas..",
                                                    false,
                                                    true
                                            );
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
     * Downloads the damage picture from the resolved storage URL on a background thread, and
     * stores it on the UI thread for Ticket2.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            try {
                java.net.URL url = new java.net.URL(strings[0]);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream inputStream = conn.getInputStream();
                // decodeStream returns null for a body that isn't an image, which leads to the
                // error dialog below.
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                // The alert is shown from onPostExecute on the UI thread
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Success keeps the bitmap for printing. A null result opens the ticket error dialog,
            // even though no ticket is being printed at that moment.
            if (result != null) {
                imgBitmapGolpesAuto = result;
                mostrarProgressDialog=true;
            } else {
                errorAlGnerarTicket();
            }
        }
    }
    /**
     * Prints the full customer ticket: header, customer and vehicle data, accessories and fuel,
     * damage picture, concept lines and totals. Each Conf option set to "1" fills a field,
     * otherwise the field is set to null for the formatter.
     */
    private void Ticket2() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr = imgBitmapCodigoQR;
        Bitmap golpes = imgBitmapGolpesAuto;
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            // With no saved printer MAC it stops before building anything and closes the loader it
            // just opened.
            if (mac == null) { loadingProcess.cancel(); Toast.makeText(this,"Selecciona una impresora primero",Toast.LENGTH_SHORT).show(); return; }
            boolean[] accesorios = null;
            String nivelGas = "";
            String km = "";
            // Fuel, mileage and accessories only when the accesorios option is on and the record
            // loaded. The eight flags follow the order the helper expects.
            if ("1".equals(Conf.getAccesorios()) && autosinfo != null) {
                accesorios = new boolean[]{"1".equals(birlo), "1".equals(gato), "1".equals(maneral_gato), "1".equals(llave_ruedas), "1".equals(estuche), "1".equals(triangulo), "1".equals(llanta), "1".equals(extinguidor)};
                String[] niveles = {"E", "< 1/4", "1/4", "< 1/2", "1/2", "< 3/4", "3/4", "< 1", "F"};
                int idx = 0; try { idx = Integer.parseInt(gasolina); } catch (Exception e) {}
                // gasolina indexes niveles. "4" gives "1/2", "12" is clamped to "F", non-numeric
                // text falls back to 0 ("E"), and negative values give an empty level.
                nivelGas = idx < 0 ? "" : niveles[Math.min(idx, niveles.length - 1)];
                km = kilometros;
            }
            // Print time with zero-padded fields, for example hour 7 and minute 5 print as
            // "07:05".
            java.util.Calendar fecha1 = java.util.Calendar.getInstance();
            int anio1 = fecha1.get(java.util.Calendar.YEAR);
            int mes11 = fecha1.get(java.util.Calendar.MONTH) + 1;
            String mes1 = mes11 > 9 ? String.valueOf(mes11) : "0" + mes11;
            int dia11 = fecha1.get(java.util.Calendar.DAY_OF_MONTH);
            String dia1 = dia11 > 9 ? String.valueOf(dia11) : "0" + dia11;
            int hora11 = fecha1.get(java.util.Calendar.HOUR_OF_DAY);
            String hora1 = hora11 > 9 ? String.valueOf(hora11) : "0" + hora11;
            int min11 = fecha1.get(java.util.Calendar.MINUTE);
            String min1 = min11 > 9 ? String.valueOf(min11) : "0" + min11;

            EscPosHelper.ClienteCompleto cliente = new EscPosHelper.ClienteCompleto();
            cliente.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            cliente.folio = Conf.getFoliot().equals("1") ? folioc : null;
            cliente.fecha = Conf.getFechat().equals("1") ? dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1 : null;
            cliente.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            cliente.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            cliente.qr = Conf.getQrt().equals("1") ? qr : null;
            cliente.cliente = Conf.getCliente().equals("1") && !clienten.isEmpty() ? clienten : null;
            cliente.telefono = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            cliente.placa = Conf.getPlacat().equals("1") && !Conf.getPlacas().isEmpty() ? Conf.getPlacas() : null;
            cliente.descripcion = Conf.getPlacat().equals("1") && !descripcion.isEmpty() ? descripcion : null;
            cliente.costo = null;
            cliente.objetos = Conf.getObjetos().equals("1") ? (!objetos_perdidos.isEmpty() ? objetos_perdidos : "Ninguno") : null;
            // The picture is only used when the option is on, a file name exists and the lookup
            // succeeded. If the download hasn't finished yet, golpes is still null.
            cliente.golpes = Conf.getDanios().equals("1") && !danios.isEmpty() && mostrar2 ? golpes : null;
            cliente.nivelGas = nivelGas;
            cliente.accesorios = accesorios;
            cliente.kilometraje = km;
            cliente.terminos = Conf.getTerCon().equals("1") ? terminos : null;

            java.util.List<EscPosHelper.ItemTicketOrdenCompleto> items = new java.util.ArrayList<>();
            if (ja2 != null && ja2.length() > 0) {
                for (int i = 0; i < ja2.length(); i += 21) {
                    EscPosHelper.ItemTicketOrdenCompleto item = new EscPosHelper.ItemTicketOrdenCompleto();
                    item.concepto = ja2.getString(i + 5);
                    // Each amount loses its last four digits before formatting. "2.000000" prints
                    // as "2.00".
                    item.cantidad = formato.format(Double.parseDouble(ja2.getString(i + 7).replaceFirst("\\d{4}$", "")));
                    item.precio_unitario = formato.format(Double.parseDouble(ja2.getString(i + 8).replaceFirst("\\d{4}$", "")));
                    item.descuentoc = formato.format(Double.parseDouble(ja2.getString(i + 10).replaceFirst("\\d{4}$", "")));
                    item.precio_final = formato.format(Double.parseDouble(ja2.getString(i + 11).replaceFirst("\\d{4}$", "")));
                    items.add(item);
                }
            }
            cliente.items = items;
            // Order totals from ja9: 6 is the subtotal, 8 the discount, 9 the subtotal after
            // discount, 11 the tax and 12 the total.
            String sub2 = formato.format(Double.parseDouble(ja9.getString(6).replaceFirst("\\d{4}$", "")));
            String desc4 = formato.format(Double.parseDouble(ja9.getString(8).replaceFirst("\\d{4}$", "")));
            String sub4 = formato.format(Double.parseDouble(ja9.getString(9).replaceFirst("\\d{4}$", "")));
            String iva2 = formato.format(Double.parseDouble(ja9.getString(11).replaceFirst("\\d{4}$", "")));
            String totalg2 = formato.format(Double.parseDouble(ja9.getString(12).replaceFirst("\\d{4}$", "")));
            // The all-zero date placeholder is treated as no delivery date.
            cliente.fecha_estimada = Conf.getFechaEntrega().equals("1") && !"00/00/0000 00:00".equals(fecha_entregas) ? fecha_entregas : null;
            cliente.subtotal1 = sub2;
            cliente.descuento = Conf.getDescuento().equals("1") ? desc4 : null;
            // The second subtotal is only printed when there is a discount, that is, when desc4
            // isn't "0.00".
            cliente.subtotal2 = !desc4.equals("0.00") ? sub4 : null;
            // The tax line appears only in IVA mode "0" for an invoice (ja9[13] "2"), as "IVA 16%:
            // $" plus the amount. Every other combination gives null.
            cliente.iva = Conf.getIVA().equals("0") ? (ja9.getString(13).equals("1") ? null : (ja9.getString(13).equals("2") ? "IVA 16%: $" + iva2 : null)) : (Conf.getIVA().equals("1") ? null : null);
            cliente.total = totalg2;

            // The printer callbacks close the loader and report the result. The call itself
            // returns at once.
            helper.imprimir(mac, helper.TClienteCompletoCorto(cliente), new EscPosHelper.Callback() {
                @Override public void onExito() { loadingProcess.cancel(); ToastValet.mostrarToastCorrecto(Proceso.this, "Ticket impreso ✓"); }
                @Override public void onError(String msg) { loadingProcess.cancel(); ToastValet.mostrarToastIncorrecto(Proceso.this, msg); }
            });
        } catch (org.json.JSONException e) {
            loadingProcess.cancel(); e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(getClass().getName());
            FirebaseCrashlytics.getInstance().log("Ticket2");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
        }
    }

    /**
     * Prints the key ticket. It is like Ticket2 but has no QR, lost objects, damage picture,
     * accessories or terms, and it can add the assigned advisor.
     */
    private void Ticket3() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) { loadingProcess.cancel(); Toast.makeText(this,"Selecciona una impresora primero",Toast.LENGTH_SHORT).show(); return; }
            boolean[] accesorios = null;
            String nivelGas = "";
            String km = "";
            java.util.Calendar fecha1 = java.util.Calendar.getInstance();
            int anio1 = fecha1.get(java.util.Calendar.YEAR);
            int mes11 = fecha1.get(java.util.Calendar.MONTH) + 1;
            String mes1 = mes11 > 9 ? String.valueOf(mes11) : "0" + mes11;
            int dia11 = fecha1.get(java.util.Calendar.DAY_OF_MONTH);
            String dia1 = dia11 > 9 ? String.valueOf(dia11) : "0" + dia11;
            int hora11 = fecha1.get(java.util.Calendar.HOUR_OF_DAY);
            String hora1 = hora11 > 9 ? String.valueOf(hora11) : "0" + hora11;
            int min11 = fecha1.get(java.util.Calendar.MINUTE);
            String min1 = min11 > 9 ? String.valueOf(min11) : "0" + min11;


            EscPosHelper.ClienteCompletoLlave2 llave = new EscPosHelper.ClienteCompletoLlave2();
            llave.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            llave.folio = Conf.getFoliot().equals("1") ? folioc : null;
            llave.fecha = Conf.getFechat().equals("1") ? dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1 : null;
            llave.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            llave.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            llave.qr = Conf.getQrt().equals("1") ? null : null;
            llave.cliente = Conf.getCliente().equals("1") && !clienten.isEmpty() ? clienten : null;
            llave.telefono = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            llave.placa = Conf.getPlacat().equals("1") && !Conf.getPlacas().isEmpty() ? Conf.getPlacas() : null;
            llave.descripcion = Conf.getPlacat().equals("1") && !descripcion.isEmpty() ? descripcion : null;
            llave.costo = null;
            llave.objetos = null;
            llave.golpes = null;
            llave.nivelGas = nivelGas;
            llave.accesorios = accesorios;
            llave.kilometraje = km;
            // The advisor lines are only printed when the feature is on and a flagged staff entry
            // gave nCa a value. The role label falls back to "No asignado".
            llave.asesor = Conf.getAsesor().equals("1") && !nCa.equals("") ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            llave.asesorn = Conf.getAsesor().equals("1") && !nCa.equals("") ? nCa : null;
            llave.terminos = null;

            java.util.List<EscPosHelper.ItemTicketOrdenLlave2> items = new java.util.ArrayList<>();
            if (ja2 != null && ja2.length() > 0) {
                for (int i = 0; i < ja2.length(); i += 21) {
                    EscPosHelper.ItemTicketOrdenLlave2 item = new EscPosHelper.ItemTicketOrdenLlave2();
                    item.concepto = ja2.getString(i + 5);
                    item.cantidad = formato.format(Double.parseDouble(ja2.getString(i + 7).replaceFirst("\\d{4}$", "")));
                    item.precio_unitario = formato.format(Double.parseDouble(ja2.getString(i + 8).replaceFirst("\\d{4}$", "")));
                    item.descuentoc = formato.format(Double.parseDouble(ja2.getString(i + 10).replaceFirst("\\d{4}$", "")));
                    item.precio_final = formato.format(Double.parseDouble(ja2.getString(i + 11).replaceFirst("\\d{4}$", "")));
                    items.add(item);
                }
            }
            llave.items = items;
            String sub2 = formato.format(Double.parseDouble(ja9.getString(6).replaceFirst("\\d{4}$", "")));
            String desc4 = formato.format(Double.parseDouble(ja9.getString(8).replaceFirst("\\d{4}$", "")));
            String sub4 = formato.format(Double.parseDouble(ja9.getString(9).replaceFirst("\\d{4}$", "")));
            String iva2 = formato.format(Double.parseDouble(ja9.getString(11).replaceFirst("\\d{4}$", "")));
            String totalg2 = formato.format(Double.parseDouble(ja9.getString(12).replaceFirst("\\d{4}$", "")));
            llave.fecha_estimada = Conf.getFechaEntrega().equals("1") && !"00/00/0000 00:00".equals(fecha_entregas) ? fecha_entregas : null;
            llave.subtotal1 = sub2;
            llave.descuento = Conf.getDescuento().equals("1") ? desc4 : null;
            llave.subtotal2 = !desc4.equals("0.00") ? sub4 : null;
            llave.iva = Conf.getIVA().equals("0") ? (ja9.getString(13).equals("1") ? null : (ja9.getString(13).equals("2") ? "IVA 16%: $" + iva2 : null)) : (Conf.getIVA().equals("1") ? null : null);
            llave.total = totalg2;

            helper.imprimir(mac, helper.TClienteCompletoLlaveCorto2(llave), new EscPosHelper.Callback() {
                @Override public void onExito() { loadingProcess.cancel(); ToastValet.mostrarToastCorrecto(Proceso.this, "Ticket impreso ✓"); }
                @Override public void onError(String msg) { loadingProcess.cancel(); ToastValet.mostrarToastIncorrecto(Proceso.this, msg); }
            });
        } catch (org.json.JSONException e) {
            loadingProcess.cancel(); e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(getClass().getName());
            FirebaseCrashlytics.getInstance().log("Ticket3");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
        }
    }

    /**
     * Prints the order ticket with QR, concept lines, totals and advisor. It is called from btnPdf
     * after the advisor check.
     */
    private void Ticket4() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr = imgBitmapCodigoQR;
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) { loadingProcess.cancel(); Toast.makeText(this,"Selecciona una impresora primero",Toast.LENGTH_SHORT).show(); return; }
            java.util.Calendar fecha1 = java.util.Calendar.getInstance();
            int anio1 = fecha1.get(java.util.Calendar.YEAR);
            int mes11 = fecha1.get(java.util.Calendar.MONTH) + 1;
            String mes1 = mes11 > 9 ? String.valueOf(mes11) : "0" + mes11;
            int dia11 = fecha1.get(java.util.Calendar.DAY_OF_MONTH);
            String dia1 = dia11 > 9 ? String.valueOf(dia11) : "0" + dia11;
            int hora11 = fecha1.get(java.util.Calendar.HOUR_OF_DAY);
            String hora1 = hora11 > 9 ? String.valueOf(hora11) : "0" + hora11;
            int min11 = fecha1.get(java.util.Calendar.MINUTE);
            String min1 = min11 > 9 ? String.valueOf(min11) : "0" + min11;

            EscPosHelper.Proceso2 gg = new EscPosHelper.Proceso2();
            gg.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            gg.folio = Conf.getFoliot().equals("1") ? folioc : null;
            gg.fecha = Conf.getFechat().equals("1") ? dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1 : null;
            gg.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            gg.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            gg.qr = Conf.getQrt().equals("1") ? qr : null;
            gg.cliente = Conf.getCliente().equals("1") && !clienten.isEmpty() ? clienten : null;
            gg.telefono = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            gg.placa = Conf.getPlacat().equals("1") && !Conf.getPlacas().isEmpty() ? Conf.getPlacas() : null;
            gg.descripcion = Conf.getPlacat().equals("1") && !descripcion.isEmpty() ? descripcion : null;

            java.util.List<EscPosHelper.ItemTicketProceso> items = new java.util.ArrayList<>();
            // The null check is part of the loop condition, so a missing ja2 prints a ticket with
            // no lines.
            for (int i = 0; ja2 != null && i < ja2.length(); i += 21) {
                EscPosHelper.ItemTicketProceso item = new EscPosHelper.ItemTicketProceso();
                item.concepto = ja2.getString(i + 5);
                item.cantidad = formato.format(Double.parseDouble(ja2.getString(i + 7).replaceFirst("\\d{4}$", "")));
                item.precio_unitario = formato.format(Double.parseDouble(ja2.getString(i + 8).replaceFirst("\\d{4}$", "")));
                item.descuentoc = formato.format(Double.parseDouble(ja2.getString(i + 10).replaceFirst("\\d{4}$", "")));
                item.precio_final = formato.format(Double.parseDouble(ja2.getString(i + 11).replaceFirst("\\d{4}$", "")));
                items.add(item);
            }
            gg.items = items;
            String sub2 = formato.format(Double.parseDouble(ja9.getString(6).replaceFirst("\\d{4}$", "")));
            String desc4 = formato.format(Double.parseDouble(ja9.getString(8).replaceFirst("\\d{4}$", "")));
            String sub4 = formato.format(Double.parseDouble(ja9.getString(9).replaceFirst("\\d{4}$", "")));
            String iva2 = formato.format(Double.parseDouble(ja9.getString(11).replaceFirst("\\d{4}$", "")));
            String totalg2 = formato.format(Double.parseDouble(ja9.getString(12).replaceFirst("\\d{4}$", "")));
            gg.fecha_estimada = Conf.getFechaEntrega().equals("1") && !"00/00/0000 00:00".equals(fecha_entregas) ? fecha_entregas : null;
            gg.subtotal1 = sub2;
            gg.descuento = Conf.getDescuento().equals("1") ? desc4 : null;
            gg.subtotal2 = !desc4.equals("0.00") ? sub4 : null;
            gg.iva = Conf.getIVA().equals("0") ? (ja9.getString(13).equals("1") ? null : (ja9.getString(13).equals("2") ? "IVA 16%: $" + iva2 : null)) : (Conf.getIVA().equals("1") ? null : null);
            gg.total = totalg2;
            // Unlike Ticket3, both advisor lines are printed whenever the feature is on, with "No
            // asignado" when empty.
            gg.asesor = Conf.getAsesor().equals("1") ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            gg.asesorn = Conf.getAsesor().equals("1") ? (!nCa.equals("") ? nCa : "No asignado") : null;

            helper.imprimir(mac, helper.TProcesoCorto(gg), new EscPosHelper.Callback() {
                @Override public void onExito() { loadingProcess.cancel(); ToastValet.mostrarToastCorrecto(Proceso.this, "Ticket impreso ✓"); }
                @Override public void onError(String msg) { loadingProcess.cancel(); ToastValet.mostrarToastIncorrecto(Proceso.this, msg); }
            });
        } catch (org.json.JSONException e) {
            loadingProcess.cancel(); e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(getClass().getName());
            FirebaseCrashlytics.getInstance().log("Ticket4");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
        }
    }

    /**
     * Prints a minimal ticket with only the folio and the shop line. Any exception closes the
     * loader.
     */
    private void Ticket8() {
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }
            EscPosHelper.ClienteCompletoLlave3 llave3 = new EscPosHelper.ClienteCompletoLlave3();
            llave3.folio = Conf.getFoliot().equals("1") ? folioc : null;
            llave3.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            helper.imprimir(mac, helper.TClienteCompletoLlaveCorto3(llave3), new EscPosHelper.Callback() {
                @Override
                public void onExito() { loadingProcess.cancel(); ToastValet.mostrarToastCorrecto(Proceso.this, "Ticket impreso ✓"); }
                @Override
                public void onError(String msg) { loadingProcess.cancel(); ToastValet.mostrarToastIncorrecto(Proceso.this, msg); }
            });
        } catch (Exception e) {
            loadingProcess.cancel(); e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(getClass().getName());
            FirebaseCrashlytics.getInstance().log("Ticket8");
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
        }
    }

    /**
     * Sends the customer notification for a ready vehicle, with its id, the record token, the link
     * query string and the shop logo.
     */
    public void notificar_espera() {
        String URL = "https://servidor.example/app/t_14.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A literal "error" reply offers a way back to the order list, which closes this
                // screen.
                if (response.equals("error")) {
                    AlertaValet.showCustomDialog(
                            Proceso.this,
                            new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    Intent i = new Intent(getApplicationContext(), ListaProceso.class);
                                    startActivity(i);
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            },
                            Global.getTituloAlerta(),
                            "Notificación No Exitosa",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            false
                    );
                } else {
                    // On success it sets menu mode "1" and opens the finished screen without
                    // finishing this one.
                    ToastValet.mostrarToastCorrecto(Proceso.this,"Notificación Exitosa");
                    String usuPlacas = Conf.getUsuPlacas();
                    Conf.setMenu("1");
                    Intent i = new Intent(getApplicationContext(), Terminado.class);
                    startActivity(i);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString() + "");
                // Network failure: the button is enabled again and shown unpressed so the user can
                // retry.
                loadingProcess.cancel();
                btnNotificarEspera.setEnabled(true);
                OpcionesBotones.imageBotonPresionado(btnNotificarEspera, 1);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("token", tokenu);
                // The same query string that informacion2 encodes into the customer link, sent
                // here unencoded.
                params.put("valor", "id_val=" + Conf.getUsuValet() + "&id_com=" + Conf.getComercio() + "&id=" + Conf.getUsuPlacas());
                params.put("logo", Conf.getComercioLogo());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Closes the loader and shows a plain error dialog whose buttons do nothing else.
     */
    private void errorAlGnerarTicket() {
        loadingProcess.cancel();
        AlertaValet.showCustomDialog(
                this,
                new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                },
                Global.getTituloAlerta(),
                "Error al generar ticket, intentelo más tarde",
                Global.getTextoBtnPositivo(),
                Global.getTextoBtnNegativo(),
                true,
                false
        );
    }

    /**
     * Generic notice whose buttons only dismiss it. It is used for failed initial loads and failed
     * state changes.
     */
    public void alertaErrorAlRegistrar(String texto) {
        AlertaGeneral.showCustomDialog(
                this,
                new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                },
                "",
                texto,
                true,
                false
        );
    }

    @Override
    public void onBackPressed() {
        if (cargando) {
            Toast.makeText(this, "Espera a que termine la carga de información.", Toast.LENGTH_SHORT).show();
            return;
        }
        super.onBackPressed();
        Intent intent = new Intent(this, ListaProceso.class);
        startActivity(intent);
        finish();
    }
}
