/*
 * Shows one vehicle's order on a single screen: header data, the charged concepts in a grid, and
 * the computed totals. It also offers actions: toggling the diagnostico charge, changing the
 * document type, deleting a concept, sending the customer link by WhatsApp and authorizing the
 * quote. Loading is a chain of Volley POST requests started in onCreate. valet4 fills the header
 * and queues pedidos and revalidar; pedidos queues conceptos, which queues conceptos_total, which
 * calls totales and then llenado. Results pass between steps through fields (ja1 to ja5, the
 * amount strings, check_tareas) and through Conf, so each step relies on the earlier ones having
 * stored theirs. Each write request, on any server reply, relaunches this activity or opens
 * another screen, which reruns the whole chain.
 */
package mx.rendadex.techelkm.Recibir;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaPendiente;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.DialogCallback2;
import mx.rendadex.techelkm.Componentes.GenerarImagenQR;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Conceptos.ConceptosClassGrid;
import mx.rendadex.techelkm.Conceptos.adaptador_Conceptos;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class detalleconceptos extends Menu {
    /**
     * Directory returned by getExternalFilesDir, set in onCreate; the merchant logo is read from
     * logoComercio.png inside it.
     */
    private String rutaBaseLocal = "";
    /**
     * Decoded merchant logo; BitmapFactory.decodeFile yields null when the file is absent or can't
     * be decoded, so any reader must allow null.
     */
    private Bitmap imgBitmapLogoComercio = null;
    /**
     * QR image of the customer link, generated locally at 300×300 when valet4's reply arrives.
     */
    private Bitmap imgBitmapCodigoQR = null;
    private Bitmap imgBitmapGolpesAuto = null;
    LoadingProcess loadingProcess;
    private static final String FILE_PRINT = "ticekt3.pdf";
    private GridView gridList;
    ArrayList<String> conceptos;
    /**
     * Parsed server replies: ja4 is valet4's header, ja2 pedidos' order, ja1 the flat concept
     * list, ja3 the totals, ja5 revalidar's reply. Each stays null until its reply arrives, and
     * later steps read the earlier arrays, which is why the requests are chained instead of sent
     * together.
     */
    JSONArray ja1, ja2,ja3,ja4,ja5;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * Amount strings as displayed, e.g. "1,234.50". pedidos or conceptos_total writes them,
     * totales shows them, and the authorization requests post them unchanged.
     */
    String total;
    String subtotal1;
    String subtotal2;
    String iva;
    String descuento;
    String items;
    /**
     * Folio shown in the header, set by valet4 before pedidos is queued because pedidos' reply
     * displays it.
     */
    String foliot;
    String dato;
    String fact;
    String porcen;
    String auto = "";
    String link, ivaspor;
    /**
     * "0" when revalidar's reply is "error", "1" when it is a parsable array; proceso and proceso2
     * branch on it and it is null until that reply arrives.
     */
    String check_tareas;
    /**
     * Holds index 5 of valet4's reply, or "Ninguno" when that value is empty.
     */
    String Objetos_v;
    /**
     * Built in valet4 from Conf.getLink() as a request to a public QR-image service, next to the
     * locally generated bitmap.
     */
    String qr;
    TextView ediTextCantItem, ediTextTotal, ediTextSubTotal1, ediTextIva, ediTextSubTotal2, editTextDesc;
    TextView folio, descripcion, placas, fecha, cliente, telefono;
    /**
     * Its listener posts Diagnoticos, so every programmatic setChecked is wrapped by lowering
     * userInteraction2.
     */
    CheckBox diagnostico;
    /**
     * registrar33 and registrar3 are shown for IVA "0", tipfactnota1 and tipfactnota2 for IVA "1".
     * All four are greyed out when pedidos finds an order or revalidar replies "error", and hidden
     * when there is no order or no concept.
     */
    LinearLayout registrar3,registrar33, registrar2, Cliente1, registrar6, espacioTelefono, telefono1;
    LinearLayout tipfactnota1, tipfactnota2;
    /**
     * radioGroup holds radioButton1 and radioButton2, used for IVA "0"; radioGroup2 holds
     * radioButtonNota and radioButtonFact, used for IVA "1". pedidos checks the one matching the
     * order's document type.
     */
    RadioGroup radioGroup,radioGroup2;
    TextView espacio1, espacio2, espacio3;
    /**
     * Guard flags: the diagnostico listener posts only while userInteraction2 is true, and code
     * lowers it before calling setChecked so its own changes send nothing. userInteraction and
     * userInteraction3 are lowered and raised the same way around the radio-group check calls.
     */
    boolean userInteraction = false;
    boolean userInteraction2 = false;
    boolean userInteraction3 = false;
    boolean mostrarProgressDialog = true;
    boolean mostrar2 = true;
    /**
     * Holds the ids sent with every request, the "0"/"1" switches that decide which views show,
     * and values stored for later steps such as the order id and the selected concept.
     */
    private Configuracion Conf;
    private LinearLayout linLaySinItems;//Se utiliza para mostrar un mensaje que indica que no hay registros para el grid.
    /**
     * Created in onCreate and used for every amount conversion in the activity.
     */
    DecimalFormat formato;
    DecimalFormatSymbols simbolos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detalleconceptos);

        // Created first because the request builders and the visibility checks below read it.
        Conf = new Configuracion(this);

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        // Clears the stored code and description before anything is loaded.
        Conf.setCodigo(null);
        Conf.setDes(null);

        conceptos = new ArrayList<String>();

        registrar33 = findViewById(R.id.registrar33);
        registrar3 = findViewById(R.id.registrar3);
        registrar6 = findViewById(R.id.registrar6);
        registrar2 = findViewById(R.id.registrar2);
        Cliente1 = findViewById(R.id.setCliente1);
        gridList = findViewById(R.id.gridList);

        ediTextCantItem = findViewById(R.id.ediTextCantItem);
        ediTextSubTotal1 = findViewById(R.id.ediTextSubTotal1);
        editTextDesc = findViewById(R.id.editTextDesc);
        ediTextSubTotal2 = findViewById(R.id.ediTextSubTotal2);
        ediTextIva = findViewById(R.id.ediTextIva);
        ediTextTotal = findViewById(R.id.ediTextTotal);

        folio = findViewById(R.id.setFolio);
        placas = findViewById(R.id.setPlacas);
        cliente = findViewById(R.id.setCliente);
        fecha = findViewById(R.id.setFecha);
        diagnostico = findViewById(R.id.diagnostico);
        descripcion = findViewById(R.id.setDescripcion);
        telefono1 = findViewById(R.id.setTel1);
        espacioTelefono = findViewById(R.id.espacioTelefono);
        telefono = findViewById(R.id.setTelefono);
        tipfactnota1 = findViewById(R.id.tipfactnota1);
        tipfactnota2 = findViewById(R.id.tipfactnota2);
        linLaySinItems = findViewById(R.id.linLaySinItems);

        // Shown before the chain starts; conceptos, conceptos_total or an error listener cancels
        // it, and a successful valet4 reply does not close it by itself.
        loadingProcess = new LoadingProcess(this);
        loadingProcess.show();

        // Queued before radioGroup and radioGroup2 are looked up below. This works because Volley
        // delivers replies on the main thread, and they only run after onCreate returns.
        valet4();

        radioGroup =  findViewById(R.id.radioGroup);
        radioGroup2 =  findViewById(R.id.radioGroup2);
        // Both groups are made non-interactive here; pedidos sets their checked state from the
        // server, and pedidos and revalidar lock their children.
        radioGroup2.setEnabled(false);
        radioGroup2.setClickable(false);
        radioGroup2.setFocusable(false);

        radioGroup.setEnabled(false);
        radioGroup.setClickable(false);
        radioGroup.setFocusable(false);

        // Posts the new state only while userInteraction2 is true. The flag starts false, so
        // changes before pedidos' reply are not sent, and pedidos lowers it around its own
        // setChecked calls.
        diagnostico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (userInteraction2) {
                    if (isChecked) {
                        Diagnoticos(true);
                    } else {
                        Diagnoticos(false);
                    }
                }
            }
        });

        // Fixed separators keep the formatted amounts the same on every device, e.g. 1234.5
        // becomes "1,234.50"; conceptos_total strips the commas again before parsing its own
        // output.
        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);


        if (Conf.getDiagnostico().equals("1")) {
            registrar6.setVisibility(View.GONE);

        } else {
            registrar6.setVisibility(View.GONE);
        }

        // Reads the merchant logo from the app's external files directory; if the file is missing
        // the bitmap stays null.
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString() ;
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

    }

    /**
     * Loads the order header for the plate id in Conf, shows date, description, customer and
     * phone, and stores the number and customer link in Conf. It then builds the QR bitmap and
     * queues pedidos and revalidar.
     */
    public void valet4() {
        String URL = "https://tech.elkm.mx/app/t_86.php";

        // Each request method builds its own queue with Volley.newRequestQueue instead of sharing
        // one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace(" ][ ", ",");
                // An empty body skips everything, so the chain stops there and the loading dialog
                // stays up.
                if (ListaC.length() > 0) {
                    try {
                        ja4 = new JSONArray(ListaC);
                        Log.e("Dev1", "ja4: " + ja4);
                        // When index 18 is empty the plate id from Conf is used; otherwise indexes
                        // 18 and 19 are joined, e.g. "A" and "12" give "A-12".
                        if (ja4.getString(18).isEmpty()) {
                            foliot = Conf.getUsuPlacas();
                        } else {
                            foliot = ja4.getString(18) + "-" + ja4.getString(19);
                        }
                        fecha.setText(ja4.getString(1));
                        // The number and link are stored in Conf because enviar_whats reads them
                        // from there, not from ja4.
                        Conf.setNumber(ja4.getString(2));
                        // The customer link is a fixed server address plus the token at index 3;
                        // the QR bitmap encodes exactly this link.
                        Conf.setLink("https://tech.elkm.mx/plataforma/cliente/detalle.php?to=" + ja4.getString(3));
                        qr = "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=" + Conf.getLink() + "&.png";
                        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(detalleconceptos.this, Conf.getLink(), 300, 300);
                        // The phone row shows only when the What switch is "1".
                        if (Conf.getWhat().equals("1")) {
                            telefono1.setVisibility(View.VISIBLE);
                            espacioTelefono.setVisibility(View.VISIBLE);
                            telefono.setText(Conf.getNumber());
                        } else {
                            telefono1.setVisibility(View.GONE);
                            espacioTelefono.setVisibility(View.GONE);
                        }
                        descripcion.setText(ja4.getString(4));
                        // With the Cliente switch at "1" the name at index 0 is shown; any other
                        // value hides the whole customer row.
                        if (Conf.getCliente().equals("1")) {
                            try {
                                cliente.setText(ja4.getString(0));
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            Cliente1.setVisibility(View.GONE);
                        }
                        if (ja4.getString(5).equals("")){
                            Objetos_v = "Ninguno";
                        }else{
                            Objetos_v = ja4.getString(5);
                        }
                        // foliot must already be set here because pedidos' reply displays it.
                        // revalidar is queued at the same time, so its reply may arrive before or
                        // after the order and totals.
                        pedidos();
                        revalidar();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.e("Error ", "Id: " + error.toString());
                // A network failure here ends the chain, so the dialog is closed and the user is
                // asked to retry.
                loadingProcess.cancel();
                ToastValet.mostrarToastIncorrecto(detalleconceptos.this, "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                // The same three ids from Conf identify the vehicle, valet and merchant in every
                // load request, under different key names per script.
                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        // No retry policy or tag is set, so Volley's defaults apply.
        requestQueue.add(stringRequest);
    }

    /**
     * Opens a WhatsApp chat with the stored number, prefilled with a message that carries the
     * customer link, trying the regular app first and then the business app. With an empty number
     * it only shows an information dialog.
     */
    public void enviar_whats() {
        if (Conf.getNumber().equals("")) {
            AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                }

                @Override
                public void onNegativeClick() {
                }
            }, "", "No existe un número de teléfono registrado.", false, true);
        } else {
            // The message uses the link valet4 stored in Conf and ends with the merchant name from
            // Conf.
            link = "Estimado usuario, su auto se encuentra en servicio." + "\n\n" +
                    "Puede revisar las actualizaciones correspondientes a su vehículo, ingresando al siguiente enlace:" + "\n\n" +
                    Conf.getLink() + "\n\n" +
                    "En caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web." + "\n\n" +
                    " Gracias. " + "\n" +
                    Conf.getComercioNombre();

            String msj = link;
            // The number gets the +52 prefix, so a ten-digit local number stored in Conf becomes a
            // twelve-digit international one.
            String numeroTel = "+52" + Conf.getNumber();

            // The chat URL is opened with ACTION_VIEW; setting a package below makes that app
            // handle it instead of a browser or chooser.
            String uri = "https://wa.me/" + numeroTel + "?text=" + msj;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            // The consumer app wins when both are installed; with neither, only a toast is shown.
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
    }

    /**
     * Reports whether the package manager knows the package: getPackageInfo throws
     * NameNotFoundException for one it cannot find.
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
     * Fetches the order for the vehicle and stores its id and document type in Conf. It sets the
     * discount and tax line visibility and checks the matching radio button and the diagnostico
     * box. On any reply it then queues conceptos, whether or not an order exists.
     */
    public void pedidos() {
        String URL = "https://tech.elkm.mx/app/t_3.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace("][", ",");
                // foliot was set by valet4 before this request was queued.
                folio.setText(foliot);
                placas.setText(Conf.getPlacas());
                Log.e("Dev1", "Lista Conceptos: " + ListaC);

                // Switch values other than "0" and "1" leave both views as the layout defines
                // them.
                if (Conf.getDescuento().equals("1")) {
                    editTextDesc.setVisibility(View.VISIBLE);
                    ediTextSubTotal2.setVisibility(View.VISIBLE);

                } else if (Conf.getDescuento().equals("0")) {
                    editTextDesc.setVisibility(View.GONE);
                    ediTextSubTotal2.setVisibility(View.GONE);
                }

                // Here "0" shows the IVA line and "1" hides it; totales may hide it again
                // depending on the document type.
                if (Conf.getIVA().equals("0")) {
                    ediTextIva.setVisibility(View.VISIBLE);
                } else if (Conf.getIVA().equals("1")) {
                    ediTextIva.setVisibility(View.GONE);
                }

                // No order: the order id becomes "0" and all amounts zero, so conceptos_total will
                // send id_pedido "0". The action rows are hidden and the box is unchecked without
                // posting a request.
                if (ListaC.equalsIgnoreCase("error")) {
                    Conf.setPedido("0");
                    items = "0.00";
                    subtotal1 = "0.00";
                    descuento = "0.00";
                    subtotal2 = "0.00";
                    iva = "0.00";
                    total = "0.00";
                    Conf.setNotFac("0");
                    if (Conf.getWhat().equals("1")) {
                        registrar2.setVisibility(View.GONE);
                    }
                    registrar33.setVisibility(View.GONE);
                    registrar3.setVisibility(View.GONE);
                    tipfactnota1.setVisibility(View.GONE);
                    tipfactnota2.setVisibility(View.GONE);

                    // Lowering the guard keeps setChecked from firing Diagnoticos; raising it
                    // again lets later user taps through.
                    userInteraction2 = false;
                    diagnostico.setChecked(false);
                    userInteraction2 = true;

                } else {
                    if (ListaC.length() > 0) {
                        try {
                            ja2 = new JSONArray(ListaC);
                            // Index 0 is the order id later sent by conceptos_total, factura2,
                            // factura3 and the authorization requests. Index 13 is the document
                            // type ("1" or "2") that picks the radio button and, in
                            // conceptos_total and totales, whether IVA is added.
                            Conf.setPedido(ja2.getString(0));
                            Conf.setNotFac(ja2.getString(13));
                            // Both IVA branches grey out the action rows at half alpha and lock
                            // every radio child. They differ only in which group is checked:
                            // radioGroup for "0", radioGroup2 for "1".
                            if (Conf.getIVA().equals("0")) {
                                registrar33.setEnabled(false);
                                registrar33.setAlpha(0.5f);
                                registrar3.setEnabled(false);
                                registrar3.setAlpha(0.5f);
                                tipfactnota1.setEnabled(false);
                                tipfactnota1.setAlpha(0.5f);
                                tipfactnota2.setEnabled(false);
                                tipfactnota2.setAlpha(0.5f);
                                userInteraction = false;
                                if (Conf.getNotFac().equals("1")) {
                                    radioGroup.check(R.id.radioButton1);
                                } else if (Conf.getNotFac().equals("2")) {
                                    radioGroup.check(R.id.radioButton2);
                                }
                                // Each child is locked separately because disabling a RadioGroup
                                // does not stop clicks on the buttons inside it.
                                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                    View child = radioGroup.getChildAt(i);
                                    child.setClickable(false);
                                    child.setFocusable(false);
                                }
                                for (int i = 0; i < radioGroup2.getChildCount(); i++) {
                                    View child = radioGroup2.getChildAt(i);
                                    child.setClickable(false);
                                    child.setFocusable(false);
                                }

                                userInteraction = true;
                            } else if (Conf.getIVA().equals("1")) {
                                registrar33.setEnabled(false);
                                registrar33.setAlpha(0.5f);
                                registrar3.setEnabled(false);
                                registrar3.setAlpha(0.5f);
                                tipfactnota1.setEnabled(false);
                                tipfactnota1.setAlpha(0.5f);
                                tipfactnota2.setEnabled(false);
                                tipfactnota2.setAlpha(0.5f);
                                userInteraction3 = false;
                                if (Conf.getNotFac().equals("1")) {
                                    radioGroup2.check(R.id.radioButtonNota);
                                } else if (Conf.getNotFac().equals("2")) {
                                    radioGroup2.check(R.id.radioButtonFact);
                                }
                                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                    View child = radioGroup.getChildAt(i);
                                    child.setClickable(false);
                                    child.setFocusable(false);
                                }
                                for (int i = 0; i < radioGroup2.getChildCount(); i++) {
                                    View child = radioGroup2.getChildAt(i);
                                    child.setClickable(false);
                                    child.setFocusable(false);
                                }

                                userInteraction3 = true;
                            }
                            // Index 16 drives the diagnostico box; a value other than "1" or "0"
                            // leaves it unchanged.
                            userInteraction2 = false;
                            if (ja2.getString(16).equals("1")) {
                                diagnostico.setChecked(true);
                            } else if (ja2.getString(16).equals("0")) {
                                diagnostico.setChecked(false);
                            }
                            userInteraction2 = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                conceptos();
            }
        }, new Response.ErrorListener() {
            // A network failure ends the chain here: conceptos is never queued, so the totals and
            // grid stay empty.
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Keys differ between scripts (id_auto here, idauto in conceptos), but the values
                // are the same three ids.
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the flat concept list into ja1 and, on success, queues conceptos_total. ja1 must be
     * in place before llenado, which runs at the end of that request.
     */
    public void conceptos() {
        String URL = "https://tech.elkm.mx/app/t_1.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                loadingProcess.cancel();

                String ListaC = response.replace("][", ",");
                // No concepts: the grid is swapped for the empty-list message and the action rows
                // are hidden. conceptos_total is not queued, so the total labels keep their layout
                // text.
                if (ListaC.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                    linLaySinItems.setVisibility(View.VISIBLE);

                    if (Conf.getWhat().equals("1")) {
                        registrar2.setVisibility(View.GONE);
                    }
                    registrar33.setVisibility(View.GONE);
                    registrar3.setVisibility(View.GONE);
                    tipfactnota1.setVisibility(View.GONE);
                    tipfactnota2.setVisibility(View.GONE);

                } else {
                    if (ListaC.length() > 0) {
                        try {
                            // Each concept takes a fixed block of positions in this one array;
                            // llenado walks it by block.
                            ja1 = new JSONArray(ListaC);
                            conceptos_total();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        }, new Response.ErrorListener() {
            // A network failure stops the chain before the totals, leaving the grid and labels
            // unfilled.
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
     * Fetches the totals for the order id in Conf into ja3, converts them into the display strings
     * in items, subtotal1, descuento, subtotal2, iva and total, and picks which action rows show.
     * It then calls totales.
     */
    public void conceptos_total() {
        String URL = "https://tech.elkm.mx/app/t_8.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                loadingProcess.cancel();

                String ListaC = response.replace("][", ",");
                // Error reply: every amount becomes "0.00" and totales still runs, so the labels
                // and grid are filled.
                if (ListaC.equalsIgnoreCase("error")) {
                    items = "0.00";
                    subtotal1 = "0.00";
                    descuento = "0.00";
                    subtotal2 = "0.00";
                    iva = "0.00";
                    total = "0.00";

                    totales();

                } else {
                    if (ListaC.length() > 0) {
                        try {
                            ja3 = new JSONArray(ListaC);
                            // An item count of "0" at index 0 gives zero amounts, and the row
                            // visibility set by pedidos is left unchanged.
                            if (ja3.getString(0).equals("0")){
                                items = "0.00";
                                subtotal1 = "0.00";
                                descuento = "0.00";
                                subtotal2 = "0.00";
                                iva = "0.00";
                                total = "0.00";
                            }else {

                                if (ja3.getString(0).equals("0")) {

                                    if (Conf.getWhat().equals("1")) {
                                        registrar2.setVisibility(View.GONE);
                                    }
                                    registrar33.setVisibility(View.GONE);
                                    registrar3.setVisibility(View.GONE);
                                    tipfactnota1.setVisibility(View.GONE);
                                    tipfactnota2.setVisibility(View.GONE);

                                } else {
                                    if (Conf.getWhat().equals("1")) {
                                    }
                                    // With items present, IVA "0" shows registrar33 and registrar3
                                    // and hides the document-type rows; IVA "1" does the reverse.
                                    if (Conf.getIVA().equals("0")) {
                                        registrar33.setVisibility(View.VISIBLE);
                                        registrar3.setVisibility(View.VISIBLE);
                                        tipfactnota1.setVisibility(View.GONE);
                                        tipfactnota2.setVisibility(View.GONE);
                                    } else if (Conf.getIVA().equals("1")) {
                                        registrar33.setVisibility(View.GONE);
                                        registrar3.setVisibility(View.GONE);
                                        tipfactnota1.setVisibility(View.VISIBLE);
                                        tipfactnota2.setVisibility(View.VISIBLE);
                                    }
                                    if (Conf.getFirma().equals("1")) {
                                        if(ja2.getString(20).equals("0") && ja2.getString(21).equals("0")) {
                                        }
                                        if (ja2.getString(20).equals("1") && ja2.getString(21).equals("0")) {
                                        } else if (ja2.getString(20).equals("1") && ja2.getString(21).equals("1")) {
                                        }
                                    } else if (Conf.getFirma().equals("0")) {
                                    }
                                }

                                // Formatted with two decimals, e.g. "3" gives "3.00";
                                // String.format follows the default locale, unlike formato.
                                double items1 = Double.parseDouble(ja3.getString(0));
                                String items2 = String.format("%.2f", items1);
                                items = items2;

                                if (Conf.getIVA().equals("0")) {
                                    // Document type "1": no tax is added, so subtotal2 and total
                                    // both come from index 4 and iva is "0.00".
                                    if (ja2.getString(13).equals("1")) {

                                        String subtotal11 = ja3.getString(1);
                                        // Removing the last four digits before formatting
                                        // truncates a six-decimal value to two, e.g. "1234.567800"
                                        // → "1234.56" → "1,234.56". A value without four trailing
                                        // digits, such as "12.5", is kept whole.
                                        String subtotal11_1 = subtotal11.replaceFirst("\\d{4}$", "");
                                        String subtotal12 = formato.format(Double.parseDouble(subtotal11_1));

                                        String descuento11 = ja3.getString(3);
                                        String descuento11_1 = descuento11.replaceFirst("\\d{4}$", "");
                                        String descuento12 = formato.format(Double.parseDouble(descuento11_1));

                                        String total11 = ja3.getString(4);
                                        double total111 = Double.parseDouble(total11.replaceFirst("\\d{4}$", ""));
                                        String total12 = formato.format(total111);

                                        String total2_1 = ja3.getString(4);
                                        String total2_11 = total2_1.replaceFirst("\\d{4}$", "");
                                        String total2_12 = formato.format(Double.parseDouble(total2_11));

                                        subtotal1 = subtotal12;
                                        descuento = descuento12;
                                        subtotal2 = total12;
                                        iva = "0.00";
                                        total = total2_12;

                                    } else if (ja2.getString(13).equals("2")) {

                                        String subtotal11 = ja3.getString(1);
                                        String subtotal11_1 = subtotal11.replaceFirst("\\d{4}$", "");
                                        String subtotal12 = formato.format(Double.parseDouble(subtotal11_1));

                                        String descuento11 = ja3.getString(3);
                                        String descuento11_1 = descuento11.replaceFirst("\\d{4}$", "");
                                        String descuento12 = formato.format(Double.parseDouble(descuento11_1));

                                        String total11 = ja3.getString(4);
                                        String total12 = formato.format(Double.parseDouble(total11.replaceFirst("\\d{4}$", "")));

                                        // IVA del 16% sobre el subtotal
                                        double total111 = Float.parseFloat(ja3.getString(4));
                                        // Example: index 4 "1000.000000" gives 160.0.
                                        // String.valueOf prints "160.0", which lacks four trailing
                                        // digits, so it is formatted unchanged as "160.00".
                                        double ivas1 = Double.parseDouble(String.valueOf((total111 * (16)) / 100));
                                        String ivas2 = String.valueOf(ivas1);
                                        String iva3 = formato.format(Double.parseDouble(ivas2.replaceFirst("\\d{4}$", "")));

                                        // iva3 and total12 already carry grouping commas from
                                        // formato, and Double.parseDouble rejects "1,160.00", so
                                        // the commas go before parsing back.
                                        String iva11 = iva3;
                                        // Elimina la coma
                                        iva11 = iva3.replace(",", "").trim();
                                        // Convierte el String a un double
                                        double iva111 = Double.parseDouble(iva11);

                                        String total22 = total12;
                                        // Elimina la coma
                                        total22 = total12.replace(",", "").trim();
                                        // Convierte el String a un double
                                        double total222 = Double.parseDouble(total22);

                                        // Continuing the example: 160.0 + 1000.0 = 1160.0, printed
                                        // "1160.0", left as is by the regex and formatted as
                                        // "1,160.00".
                                        double total2_1 = iva111 + total222;
                                        String total2 = String.valueOf(total2_1);
                                        String total2_2 = formato.format(Double.parseDouble(total2.replaceFirst("\\d{4}$", "")));


                                        subtotal1 = subtotal12;
                                        descuento = descuento12;
                                        subtotal2 = total12;
                                        iva = iva3;
                                        total = total2_2;

                                    }
                                } else if (Conf.getIVA().equals("1")) {

                                    // IVA "1" builds the same untaxed amounts as document type "1"
                                    // under IVA "0": subtotal2 and total from index 4, iva "0.00".
                                    String subtotal11 = ja3.getString(1);
                                    String subtotal11_1 = subtotal11.replaceFirst("\\d{4}$", "");
                                    String subtotal12 = formato.format(Double.parseDouble(subtotal11_1));

                                    String descuento11 = ja3.getString(3);
                                    String descuento11_1 = descuento11.replaceFirst("\\d{4}$", "");
                                    String descuento12 = formato.format(Double.parseDouble(descuento11_1));

                                    String total11 = ja3.getString(4);
                                    double total111 = Double.parseDouble(total11.replaceFirst("\\d{4}$", ""));
                                    String total12 = formato.format(total111);

                                    String total2_1 = ja3.getString(4);
                                    String total2_11 = total2_1.replaceFirst("\\d{4}$", "");
                                    String total2_12 = formato.format(Double.parseDouble(total2_11));

                                    subtotal1 = subtotal12;
                                    descuento = descuento12;
                                    subtotal2 = total12;
                                    iva = "0.00";
                                    total = total2_12;

                                }

                            }
                            // Runs for both the zero and the computed amounts; a JSON failure
                            // above skips it, leaving labels and grid unfilled.
                            totales();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            // A network failure leaves the amount fields as pedidos set them and totales is not
            // called.
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // This is the order id pedidos stored; after pedidos' error branch it is "0".
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_pedido", Conf.getPedido());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Writes the amount fields into the summary labels and then calls llenado; ja2's document type
     * decides whether the IVA line is shown.
     */
    public void totales() {
        try {
            ediTextCantItem.setText("Items : " + items);
            // Without an order (ja2 null or empty, as after pedidos' error branch) the zero
            // amounts are shown and the IVA line is hidden.
            if(ja2!=null && ja2.length()>0) {
                // Type "1" hides the IVA line; type "2" prints it, e.g. "IVA 16% : $ 160.00" for
                // the example above. Any other type sets only the item count and total.
                if (ja2.getString(13).equals("1")) {
                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                    ediTextIva.setVisibility(View.GONE);
                } else if (ja2.getString(13).equals("2")) {
                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                    ediTextIva.setText("IVA 16% : $ " + iva);
                }
            }else{
                ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                editTextDesc.setText("Desct. : $ " + descuento);
                ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                ediTextIva.setVisibility(View.GONE);
            }
            ediTextTotal.setText("Total : $ " + total);
        } catch (JSONException e) {
            // A JSON error is rethrown unchecked and is not caught here, so it propagates out of
            // the response callback.
            throw new RuntimeException(e);
        }

        // llenado runs last; by now conceptos has set ja1.
        llenado();
    }

    /**
     * Builds one grid entry per block of ja1 and sets the adapter. The title is offset 5, the
     * subtitle is "ID:" plus offset 0, and the second line is text built from offsets 7, 8, 9 and
     * 11.
     */
    public void llenado() {
        ArrayList<ConceptosClassGrid> concepto = new ArrayList<>();
        // Cada concepto ocupa 21 posiciones consecutivas del arreglo
        for (int i = 0; i < ja1.length(); i += 21) {
            try {

                // Every entry gets the same colour bar.
                String tipoC = "#3350FA";
                String cant1 = ja1.getString(i + 7);
                // Same truncation as in conceptos_total, e.g. "2.000000" → "2.00".
                String cant3 = formato.format(Double.parseDouble(cant1.replaceFirst("\\d{4}$", "")));


                String precio1 = ja1.getString(i + 8);
                String precio3 = formato.format(Double.parseDouble(precio1.replaceFirst("\\d{4}$", "")));


                String total1 = ja1.getString(i + 11);
                String total3 = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));


                String descuento1 = ja1.getString(i + 9);
                String descuento3 = formato.format(Double.parseDouble(descuento1.replaceFirst("\\d{4}$", "")));


                // The short form needs the raw string to be exactly "0.000000". Example:
                // "2.000000", "150.000000", "300.000000" give "2.00 X 150.00" and "= $ 300.00".
                // Any other text, even "0", picks the bracketed form with the offset-9 value shown
                // as a percentage.
                if (ja1.getString(i + 9).equals("0.000000")) {
                    dato = cant3 + " X " + precio3 + " \n" + " = $ " + total3;
                } else {
                    dato = "( " + cant3 + " X " + precio3 + " ) - " + descuento3 + " % \n" +
                            " = $ " + total3;
                }

                concepto.add(new ConceptosClassGrid(tipoC, (ja1.getString(i + 5)), "ID:" + ja1.getString(i + 0),
                        dato));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter calls onEntrada for each row to bind it; a row lacking one of the child
        // views leaves that field untouched.
        gridList.setAdapter(new adaptador_Conceptos(this, R.layout.activity_conceptos_lista4, concepto) {

            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    LinearLayout line = view.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor(((ConceptosClassGrid) entrada).getColorCode()));
                    }
                    TextView title = view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(((ConceptosClassGrid) entrada).getTitle());
                    }

                    TextView subtitle = view.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(((ConceptosClassGrid) entrada).getSubtitle());
                    }
                    TextView subtitle2 = view.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText(((ConceptosClassGrid) entrada).getSubtitle2());
                    }

                    // Registered again on every row bind with identical code, so each new
                    // registration replaces the last. It maps a grid position back to its block
                    // start, e.g. position 2 → index 42, and stores that id in Conf for eliminar.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Log.d("GridView", "Item clicked at position: " + position);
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
     * Sends the diagnostico state as "1" or "0" with the diagnostic price from Conf, and reloads
     * this activity on any server reply. A network failure shows an error dialog instead.
     */
    public void Diagnoticos(boolean estado) {
        String est;
        if (estado == true) {
            est = "1";
        } else {
            est = "0";
        }

        String URL = "https://tech.elkm.mx/app/t_25.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                loadingProcess.cancel();

                if (response.equals("error")) {
                    ToastValet.mostrarToastIncorrecto(detalleconceptos.this, "Estado No Cambiado");

                    // Starting this activity again and finishing the current one reruns onCreate,
                    // so the box, totals and grid come back from the server.
                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                } else {
                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Estado Cambiado");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                Log.e("Error ", "Id: " + error.toString());
                loadingProcess.cancel();

                // Unlike the other write requests, a network failure here is reported with a
                // dialog instead of only a log entry.
                alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("dato", est);
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("precio", Conf.getDiagnosticoP());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Deletes the concept whose id llenado's click handler stored in Conf, so a grid item must be
     * tapped first. Any reply reloads the activity.
     */
    public void eliminar() {
        String URL = "https://tech.elkm.mx/app/t_17.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace("][", ",");
                if (ListaC.equals("error")) {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastIncorrecto(detalleconceptos.this, "Conepto No Eliminado");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                } else {
                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Conepto Eliminado");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                // On a network failure the activity is not reloaded; only the dialog is closed.
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getConcepto());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the order id from Conf and the given value to one server script and reloads the
     * activity on any reply.
     */
    public void factura2(int dato_r) {
        String URL = "https://tech.elkm.mx/app/t_4.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace("][", ",");
                if (ListaC.equals("error")) {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Cambio No Exitoso");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                } else {
                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Cambio Exitoso");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_pedido", Conf.getPedido());
                // The int is sent as its decimal text, e.g. 2 → "2".
                params.put("dato", String.valueOf(dato_r));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same flow and body as factura2, posted to a different script.
     */
    public void factura3(int dato_r) {
        String URL = "https://tech.elkm.mx/app/t_74.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace("][", ",");
                if (ListaC.equals("error")) {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Cambio No Exitoso");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                } else {
                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Cambio Exitoso");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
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
     * Decides what submitting the quote does, from check_tareas (set by revalidar) and the Firma
     * switch in Conf. It reads the flags at ja2 indexes 20 and 21, so pedidos must have found an
     * order.
     */
    public void proceso() throws JSONException {
        Log.e("Dev1", "ListaC check_tareas: " + check_tareas);

        if (check_tareas.equals("0")) {

            // With Firma "1": flags "0"/"0" open the authorize dialog, "1"/"0" report that the
            // customer's confirmation is pending, "1"/"1" report the quote confirmed, and other
            // pairs do nothing. Any other Firma value posts the totals straight away through
            // validarusuario3.
            if (Conf.getFirma().equals("1")) {
                if (ja2.getString(20).equals("0") && ja2.getString(21).equals("0")) {
                    alertaEnvio();
                }
                if (ja2.getString(20).equals("1") && ja2.getString(21).equals("0")) {
                    AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, "", "Espera de confirmación del presupuesto por cliente.", false, true);
                } else if (ja2.getString(20).equals("1") && ja2.getString(21).equals("1")) {
                    AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, "", "Cotización Confirmada.", false, true);
                }
            } else {
                validarusuario3();
            }

        } else {
            // check_tareas "1" leads to no action here; proceso2 covers that case.
            if (check_tareas.equals("1")) {

            }
        }
    }

    /**
     * Three-choice dialog: the positive button posts through validarusuario2, the pen button
     * through validarusuario, and the negative button only closes the loading dialog.
     */
    public void alertaEnvio() {
        AlertaPendiente.showCustomDialog(this, new DialogCallback2() {
            @Override
            public void onPositiveClick() {
                validarusuario2();
            }

            @Override
            public void onNegativeClick() {
                loadingProcess.cancel();
            }

            @Override
            public void onPenClick() {
                validarusuario();
            }
        }, "", "Desea autorizar cotización?", true, true, true);
    }

    /**
     * Posts the current totals for the order. On success it sets the vehicle status "2" in Conf
     * and opens Proceso; on an "error" reply it reloads this screen.
     */
    public void validarusuario3() {
        String URL = "https://tech.elkm.mx/app/t_5.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace("][", ",");
                if (ListaC.equals("error")) {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro No Exitoso");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                } else {
                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro Exitoso");

                    String ruta = Conf.getUsuPlacas();
                    Conf.setEstatusAuto("2");

                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams runs when Volley builds the request body, so the amounts are read at
                // send time. The rate is "16.000000" unless iva is exactly "0.00".
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_pedido", Conf.getPedido());
                // These are the display strings, so amounts of 1,000 or more carry a grouping
                // comma.
                params.put("subtotal1", subtotal1);
                params.put("descuento", descuento);
                // The discount total is always sent as "0.00", while descuento carries the
                // formatted value from conceptos_total.
                params.put("descuento_total", "0.00");
                params.put("subtotal2", subtotal2);
                params.put("iva", ivaspor);
                params.put("iva_total", iva);
                params.put("total", total);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same body and outcomes as validarusuario3, posted to a different script; alertaEnvio's
     * positive button calls it.
     */
    public void validarusuario2() {
        String URL = "https://tech.elkm.mx/app/t_56.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace("][", ",");
                if (ListaC.equals("error")) {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro No Exitoso");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                } else {
                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro Exitoso");

                    String ruta = Conf.getUsuPlacas();
                    // Marks the vehicle status as "2" in Conf before leaving for Proceso.
                    Conf.setEstatusAuto("2");

                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_pedido", Conf.getPedido());
                params.put("subtotal1", subtotal1);
                params.put("descuento", descuento);
                params.put("descuento_total", "0.00");
                params.put("subtotal2", subtotal2);
                params.put("iva", ivaspor);
                params.put("iva_total", iva);
                params.put("total", total);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same body, another script; success opens DashBoardActivity instead of Proceso and leaves the
     * status in Conf unchanged.
     */
    public void validarusuario() {
        String URL = "https://tech.elkm.mx/app/t_57.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace("][", ",");
                if (ListaC.equals("error")) {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro No Exitoso");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                } else {
                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro Exitoso");

                    Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_pedido", Conf.getPedido());
                params.put("subtotal1", subtotal1);
                params.put("descuento", descuento);
                params.put("descuento_total", "0.00");
                params.put("subtotal2", subtotal2);
                params.put("iva", ivaspor);
                params.put("iva_total", iva);
                params.put("total", total);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Counterpart of proceso: with check_tareas "0" it only shows status dialogs, and with "1" it
     * offers or performs the authorization.
     */
    public void proceso2() throws JSONException {

        if (check_tareas.equals("0")) {

            // With Firma "1" it reports from flags 20 and 21 as proceso does but never opens the
            // authorize dialog; without Firma it always reports the quote as confirmed.
            if (Conf.getFirma().equals("1")) {

                if (ja2.getString(20).equals("1") && ja2.getString(21).equals("0")) {
                    AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, "", "Espera de confirmación del presupuesto por cliente.", false, true);
                } else if (ja2.getString(20).equals("1") && ja2.getString(21).equals("1")) {
                    AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, "", "Cotización Confirmada.", false, true);
                }
            } else {
                AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }, "", "Cotización Confirmada.", false, true);
            }

        } else {
            // With check_tareas "1", the authorize dialog opens only when Firma is "1" and both
            // flags are "1". Without Firma, validarusuario33 posts directly.
            if (check_tareas.equals("1")) {
                Log.e("Dev1", "Entra2 check_tareas: " + check_tareas.equals("1"));
                if (Conf.getFirma().equals("1")) {
                    Log.e("Dev1", "Entra2 getFirma: " + Conf.getFirma());
                    Log.e("Dev1", "Entra2 p: " + ja2.getString(20));
                    Log.e("Dev1", "Entra2 v: " + ja2.getString(21));

                    if (ja2.getString(20).equals("1") && ja2.getString(21).equals("1")) {
                        alertaEnvio2();
                    }
                } else {
                    validarusuario33();
                }
            }
        }
    }

    /**
     * Like alertaEnvio, but the positive button posts through validarusuario33 and the pen button
     * through validarusuario1.
     */
    public void alertaEnvio2() {
        AlertaPendiente.showCustomDialog(this, new DialogCallback2() {
            @Override
            public void onPositiveClick() {
                validarusuario33();
            }

            @Override
            public void onNegativeClick() {
                loadingProcess.cancel();
            }

            @Override
            public void onPenClick() {
                validarusuario1();
            }
        }, "", "Desea autorizar cotización?", true, true, true);
    }

    /**
     * Same totals body as the other authorization requests; success sets status "2" and opens
     * Proceso.
     */
    public void validarusuario33() {
        String URL = "https://tech.elkm.mx/app/t_58.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace("][", ",");
                if (ListaC.equals("error")) {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro No Exitoso");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                } else {
                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro Exitoso");

                    String ruta = Conf.getUsuPlacas();
                    Conf.setEstatusAuto("2");

                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_pedido", Conf.getPedido());
                params.put("subtotal1", subtotal1);
                params.put("descuento", descuento);
                params.put("descuento_total", "0.00");
                params.put("subtotal2", subtotal2);
                params.put("iva", ivaspor);
                params.put("iva_total", iva);
                params.put("total", total);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same totals body, another script; success returns to DashBoardActivity without touching the
     * status.
     */
    public void validarusuario1() {
        String URL = "https://tech.elkm.mx/app/t_59.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                String ListaC = response.replace("][", ",");
                if (ListaC.equals("error")) {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro No Exitoso");

                    Intent i = new Intent(getApplicationContext(), detalleconceptos.class);
                    startActivity(i);
                    finish();

                } else {
                    ToastValet.mostrarToastCorrecto(detalleconceptos.this, "Registro Exitoso");

                    Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                    startActivity(i);
                    finish();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_pedido", Conf.getPedido());
                params.put("subtotal1", subtotal1);
                params.put("descuento", descuento);
                params.put("descuento_total", "0.00");
                params.put("subtotal2", subtotal2);
                params.put("iva", ivaspor);
                params.put("iva_total", iva);
                params.put("total", total);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server about the vehicle by plate id and sets check_tareas from the reply. valet4
     * queues it together with pedidos, so the two replies may arrive in either order.
     */
    public void revalidar() {
        String URL = "https://tech.elkm.mx/app/t_60.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Response
                Log.e("Dev1", "ListaC: " + response);
                String ListaC = response.replace("][", ",");
                // An "error" reply means "0": the action rows are greyed out and every radio
                // button locked, the same lock pedidos applies.
                if (ListaC.equalsIgnoreCase("error")) {
                    Log.e("Dev1", "ListaC: " + "0");
                    check_tareas = "0";
                    registrar33.setEnabled(false);
                    registrar33.setAlpha(0.5f);
                    registrar3.setEnabled(false);
                    registrar3.setAlpha(0.5f);
                    tipfactnota1.setEnabled(false);
                    tipfactnota1.setAlpha(0.5f);
                    tipfactnota2.setEnabled(false);
                    tipfactnota2.setAlpha(0.5f);
                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                        View child = radioGroup.getChildAt(i);
                        child.setClickable(false);
                        child.setFocusable(false);
                    }
                    for (int i = 0; i < radioGroup2.getChildCount(); i++) {
                        View child = radioGroup2.getChildAt(i);
                        child.setClickable(false);
                        child.setFocusable(false);
                    }
                } else {
                    // Any parsable array means "1", with the contents kept in ja5; an empty or
                    // unparsable reply leaves check_tareas as it was.
                    if (ListaC.length() > 0) {
                        try {
                            ja5 = new JSONArray(ListaC);
                            check_tareas = "1";
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // error
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the given text in a general dialog; Diagnoticos calls it when the server can't be
     * reached.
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

    @Override
    public void onBackPressed() {
        // Defers to the parent class's back handling without sending any request.
        super.onBackPressed();
    }
}
