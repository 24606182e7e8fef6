/*
 * Displays a quote for one vehicle record: its header, order, concept lines and totals. These load
 * through a chain of Volley POST requests in which each response handler starts the next step:
 * valet4, pedidos, conceptos and conceptos_total, ending in totales and llenado. The steps share
 * state through fields (the parsed JSON arrays and preformatted amount strings) and through
 * Configuracion, which carries the getUsuPlacas id, order id, order type and selected concept
 * between requests and screens. Deleting a concept, switching the order type or toggling the
 * diagnostic flag posts to the server and then restarts this activity so the chain reloads
 * everything. Each render also writes a PDF copy of the ticket, the print button sends a short
 * ticket through EscPosHelper, and a WhatsApp message can carry the quote link.
 */
package mx.rendadex.techelkm.Presupuestos;

import android.Manifest;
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaPendiente;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.DialogCallback2;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Recibir.Recibir3;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the loaded quote in fields that the request callbacks fill in order: encabezadoJson first,
 * then pedidoJson, then conceptosJson and totalesJson, then the formatted amount strings. The
 * rendering and export methods read those fields and assume the chain got that far.
 */
public class ListaPtoConceptos2 extends Menu {
    ArrayList<String> conceptos;
    private GridView gridList;
    LinearLayout registrar33, registrar3, registrar6, registrar2,tipfactnota1, tipfactnota2;
    LinearLayout Cliente1, telefono1, espacioTelefono;
    private LinearLayout linLaySinItems;
    ImageButton Nuevo, Borrar, Edit, Whats, Qr, Pdf, Proceso, Diag;
    TextView telefono, placas, cliente, folio, fecha, descripcion,ediTextCantItem,ediTextSubTotal1,ediTextSubTotal2,ediTextIva,ediTextTotal,editTextDesc;
    TextView espacio1, espacio2, espacio3, espacio4;
    /**
     * encabezadoJson holds the header array from valet4, pedidoJson the order array from pedidos,
     * conceptosJson a flat array with 21 values per concept from conceptos, and totalesJson the
     * totals array from conceptos_total; a new response replaces the array rather than merging
     * into it.
     */
    JSONArray datosJson, conceptosJson, pedidoJson, totalesJson, encabezadoJson;
    LoadingProcess loadingProcess;
    CheckBox diagnostico;
    ImageView imgAyuda;
    private Configuracion Conf;
    /**
     * subtotal1, descuento, subtotal2, iva and total hold display strings already formatted by
     * formato (e.g. "1,234.56"), not numbers. totales, Ticket1 and pdfTicket print them as they
     * are, and validarusuario and validarusuario2 post them. items holds the concept count with
     * two decimals, and foliot the folio text built by valet4.
     */
    String link,fact,foliot,dato,descuento ,items,ivaspor,porcen,subtotal1, subtotal2, iva, total;
    RadioGroup radioGroup, radioGroup2;
    /**
     * When false, the listeners of radioGroup (userInteraction), diagnostico (userInteraction2)
     * and radioGroup2 (userInteraction3) ignore changes. pedidos clears them around its own
     * check() and setChecked() calls, so restoring the saved state does not post a change back to
     * the server.
     */
    boolean userInteraction=false;
    boolean userInteraction2=false;
    boolean mostrarProgressDialog = true;
    /**
     * Base folder of the app's external files directory, set in onCreate; logoComercio.png is read
     * from it by onCreate, Ticket1 and pdfTicket.
     */
    private String rutaBaseLocal = "";
    private Bitmap imgBitmapLogoComercio = null;
    /**
     * formato renders amounts with two decimals, ',' grouping and '.' as the decimal mark whatever
     * the device locale, e.g. 1234.5 becomes "1,234.50". The symbols are fixed so later code can
     * strip ',' and parse the text back with Double.parseDouble.
     */
    DecimalFormat formato;
    DecimalFormatSymbols simbolos;
    boolean userInteraction3 = false;
    /**
     * Binds the views, shows the loader, starts the load chain with valet4 and then wires the
     * buttons. valet4 is called before formato is built; this works because Volley delivers
     * responses on the main thread, so no response handler can run until onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listaconceptos22);

        Conf = new Configuracion(this);
        Conf.setCodigo(null);
        Conf.setDes(null);

        conceptos = new ArrayList();

        registrar33 = findViewById(R.id.registrar33);
        registrar3 = findViewById(R.id.registrar3);
        registrar6 = findViewById(R.id.registrar6);
        registrar2 = findViewById(R.id.registrar2);
        Cliente1   = findViewById(R.id.setCliente1);

        telefono1 = findViewById(R.id.setTel1);
        espacioTelefono = findViewById(R.id.espacioTelefono);

        gridList  = findViewById(R.id.gridList);

        Nuevo= findViewById(R.id.btnNuevo);
        Borrar= findViewById(R.id.btnBorrar);
        Edit= findViewById(R.id.btnEdit);
        Whats= findViewById(R.id.btnWhats);
        Qr= findViewById(R.id.btnQR);
        Pdf= findViewById(R.id.btnPdf);
        Proceso= findViewById(R.id.btnProceso);

        telefono = findViewById(R.id.setTelefono);
        espacio1 = findViewById(R.id.espacio1);
        espacio2 = findViewById(R.id.espacio2);
        espacio3 = findViewById(R.id.espacio3);
        espacio4 = findViewById(R.id.espacio4);
        ediTextCantItem = findViewById(R.id.ediTextCantItem);
        ediTextSubTotal1 = findViewById(R.id.ediTextSubTotal1);
        editTextDesc = findViewById(R.id.editTextDesc);
        ediTextSubTotal2 = findViewById(R.id.ediTextSubTotal2);
        ediTextIva = findViewById(R.id.ediTextIva);
        ediTextTotal = findViewById(R.id.ediTextTotal);
        folio = findViewById(R.id.setFolio);
        placas = findViewById(R.id.setPlacas);
        descripcion = findViewById(R.id.setDescripcion);
        cliente = findViewById(R.id.setCliente);
        fecha = findViewById(R.id.setFecha);
        diagnostico = findViewById(R.id.diagnostico);
        imgAyuda = findViewById(R.id.imgAyuda);
        tipfactnota1 = findViewById(R.id.tipfactnota1);
        tipfactnota2 = findViewById(R.id.tipfactnota2);

        linLaySinItems = findViewById(R.id.linLaySinItems);

        // The loader stays up through valet4 and pedidos. conceptos and conceptos_total cancel it
        // on success, and the error listeners of all four load steps cancel it on network failure.
        loadingProcess = new LoadingProcess(this);
        loadingProcess.show();
        valet4();

        Qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Conf.getUsuPlacas();
                Intent i= new Intent(getApplicationContext(), PresupuestoQr.class);
                startActivity(i);
            }
        });

        Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Conf.getUsuPlacas();
                Intent i= new Intent(getApplicationContext(), PresupuestoEditarCliente.class);
                startActivity(i);
            }
        });

        // Opens the concept registration screen and finishes this one, so coming back needs a new
        // instance, whose onCreate reruns the whole load chain.
        Nuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent(getApplicationContext(), PresupuestoRegistroConcepto.class);
                startActivity(i);
                finish();
            }
        });

        // borrar deactivates the whole quote on the server; its response handler leaves this
        // screen for Presupuesto2.
        Borrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                borrar();
            }
        });

        Whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviar_whats();
            }
        });
        Proceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                proceso();
            }
        });

        // Declarar los vistas
        radioGroup = findViewById(R.id.radioGroup);
        radioGroup2 = findViewById(R.id.radioGroup2);

        // A listener is attached to one of the two radio groups, chosen by Conf.getIVA(). With
        // "0", radioGroup posts through factura2; with "1", radioGroup2 posts through factura3.
        // Any other value leaves both groups without a listener. Both pass 1 for the first button
        // and 2 for the second.
        if(Conf.getIVA().equals("0")){
            // RG FACTURA
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // Changes are ignored while pedidos sets the saved choice with radioGroup.check(),
                // which also fires this listener. Without the flag, a load would post the current
                // value back and restart the screen.
                if (userInteraction){
                    if (checkedId == R.id.radioButton1) {
                        factura2(1);
                    } else if (checkedId == R.id.radioButton2) {
                        factura2(2);
                    }
                }
            });

        }else if(Conf.getIVA().equals("1")){
            radioGroup2.setOnCheckedChangeListener((group, checkedId) -> {
                if (userInteraction3){
                    Log.e("Dev1","CLICK RADIO: " + "1");
                    if (checkedId == R.id.radioButtonNota) {
                        factura3(1);
                    } else if (checkedId == R.id.radioButtonFact) {
                        factura3(2);
                    }
                }
            });
        }


        diagnostico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Gated the same way: pedidos sets the box from the order data with
                // userInteraction2 false, so only a user tap reaches Diagnoticos, which posts the
                // new state and reloads the screen.
                if (userInteraction2){
                    if (b){
                        Diagnoticos(true);
                    }else {
                        Diagnoticos(false);
                    }
                }
            }
        });

        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);

        if(Conf.getDiagnostico().equals("1")){
            registrar6.setVisibility(View.VISIBLE);
        }else{
            registrar6.setVisibility(View.GONE);
        }

        // BitmapFactory.decodeFile returns null when logoComercio.png is absent or unreadable, so
        // imgBitmapLogoComercio may be null.
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");

        // The PDF button gets its click listener whether the storage permission is granted or
        // not. If it is denied, a toast also names the permission.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        Pdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Shows the loader before Ticket1 starts printing; Ticket1's early
                                // return or its printer callback cancels it.
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                Ticket1();
                            }

                        });

                    }@Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        ToastValet.mostrarToastIncorrecto(ListaPtoConceptos2.this, response.getPermissionName() + "need enable");
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Lets Dexter go on to the system permission dialog without showing an
                        // explanation first.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();

        imgAyuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fixed help page through ACTION_VIEW in whichever app handles the link.
                String url = "https://presupuestos.example/plataforma/ver.php?t=RjhNRm50blMyaEhzTjZhbWhucllmZ2U3Qm9JYVhzdW0rVTA2dUJuNzZWOD0%3D";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    /**
     * Popup with two entries: lectorcb opens PresupuestoLectorConcepto and nuevoR opens
     * PresupuestoRegistroConcepto. Unlike the Nuevo button, this path does not finish the
     * activity.
     */
    private void mostrarPopupMenu2(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu2, popupMenu.getMenu());

        // setForceShowIcon is looked up and invoked by reflection so the menu draws its icons. If
        // the lookup or the call throws, the trace is printed and the menu opens without forced
        // icons.
        try {
            Method method = popupMenu.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            method.setAccessible(true);
            method.invoke(popupMenu, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.lectorcb:
                        // Lógica para la opción 1
                        Intent is = new Intent(getApplicationContext(), PresupuestoLectorConcepto.class);
                        startActivity(is);
                        return true;
                    case R.id.nuevoR:
                        // Lógica para la opción 2
                        Intent i = new Intent(getApplicationContext(), PresupuestoRegistroConcepto.class);
                        startActivity(i);
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.show();
    }

    /**
     * Three-way confirmation: the positive button runs validarusuario2, the pen button runs
     * validarusuario, and the negative one only cancels the loader. Both validation requests send
     * the same fields; they differ in endpoint and in where success leads.
     */
    public void alertaEnvio() {
        AlertaPendiente.showCustomDialog(ListaPtoConceptos2.this,
                new DialogCallback2() {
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

                }, "","Desea autorizar cotización?",true, true, true);
    }

    /**
     * Posts the current totals for authorization and, on success, opens Recibir3 and sets the Conf
     * menu to "4". subtotal1, descuento, subtotal2, iva and total must already be filled by the
     * load chain; getParams calls equals on iva, so a null there would throw when the body is
     * built.
     */
    public void validarusuario2() {
        String URL = "https://presupuestos.example/app/t_51.php";
        // A new RequestQueue is created on each call, as in the other request methods of this
        // class.
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body is first joined by replacing " ][ " with ","; only a body equal
                        // to "error", in any case, counts as failure, so an empty body is treated
                        // as success.
                        if(response.replace(" ][ ",",").equalsIgnoreCase("error")){
                            ToastValet.mostrarToastIncorrecto(ListaPtoConceptos2.this,"Registro No Exitoso");
                        }else{
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Registro Exitoso");
                            Intent i = new Intent(getApplicationContext(), Recibir3.class);
                            startActivity(i);
                            finish();
                            // finish() does not stop this method, so setMenu still runs after the
                            // next screen has been requested.
                            Conf.setMenu("4");
                            Conf.getUsuPlacas();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network failure is only logged; no toast, navigation or loader change follows.
                Log.e("Error ", "Id: " + error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                // The rate is derived from the IVA amount: "0.00" sends "00.000000" and anything
                // else sends "16.000000", also stored in ivaspor. For example iva "160.00" posts
                // iva "16.000000" and iva_total "160.00". Amounts keep formato's ',' grouping,
                // such as "1,160.00".
                if(iva.equals("0.00")){
                    ivaspor = "00.000000";
                }else{
                    ivaspor = "16.000000";
                }
                params.put("id_pedido", Conf.getPedido());
                params.put("subtotal1", subtotal1);
                params.put("descuento", descuento);
                params.put("descuento_total", "0.00");
                params.put("subtotal2", subtotal2);
                params.put("iva", ivaspor);
                params.put("iva_total", iva);
                params.put("total", total);
                params.put("validar", Conf.getFirma());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }
    /**
     * Same request body as validarusuario2, sent to a different endpoint. On success it opens
     * Presupuesto2 instead of Recibir3 and leaves the Conf menu unchanged.
     */
    public void validarusuario() {
        String URL = "https://presupuestos.example/app/t_49.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(response.replace(" ][ ",",").equalsIgnoreCase("error")){
                            ToastValet.mostrarToastIncorrecto(ListaPtoConceptos2.this,"Registro No Exitoso");
                        }else{
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Registro Exitoso");
                            Intent i = new Intent(getApplicationContext(), Presupuesto2.class);
                            startActivity(i);
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error ", "Id: " + error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap();

                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                if(iva.equals("0.00")){
                    ivaspor = "00.000000";
                }else{
                    ivaspor = "16.000000";
                }
                params.put("id_pedido", Conf.getPedido());
                params.put("subtotal1", subtotal1);
                params.put("descuento", descuento);
                params.put("descuento_total", "0.00");
                params.put("subtotal2", subtotal2);
                params.put("iva", ivaspor);
                params.put("iva_total", iva);
                params.put("total", total);
                params.put("validar", Conf.getFirma());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }
    /**
     * Sends the quote ids to the deactivation endpoint. An "error" body and a non-empty success
     * both leave for Presupuesto2, with different toasts; an empty body only cancels the loader
     * and keeps this screen.
     */
    public void borrar(){

        String URL = "https://presupuestos.example/app/t_81.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();
                        // Joins back-to-back JSON arrays into one, e.g. ["a"]["b"] becomes
                        // ["a","b"]. Most handlers in this class use this join, while valet4 and
                        // the validation calls match " ][ " with spaces.
                        String s=response.replace("][",",");

                        if(s.equalsIgnoreCase("error")) {
                            ToastValet.mostrarToastIncorrecto(ListaPtoConceptos2.this,"Error al inactivar el registro");
                            Intent i = new Intent(getApplicationContext(), Presupuesto2.class);
                            startActivity(i);
                            finish();
                        } else if(s.length()>0){
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Registro inactivo correctamente");
                            Intent i = new Intent(getApplicationContext(), Presupuesto2.class);
                            startActivity(i);
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap();

                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * First step of the load chain: fetches the quote header, fills the header views, stores the
     * phone number and link in Conf, unlocks or locks the order type controls by status, and then
     * calls pedidos. An empty body ends the chain without any message.
     */
    public void valet4(){
        String URL = "https://presupuestos.example/app/t_53.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                            // The header may arrive as several arrays separated by " ][ "; for
                            // example ["1" ][ "2"] becomes ["1","2"], a single array that is then
                            // read by position.
                            String s=response.replace(" ][ ",",");


                        if(s.length()>0){
                            try {
                                encabezadoJson =new JSONArray(s);
                                // The folio is index 12 joined to index 13 with a dash; "A" and
                                // "17" give "A-17". When index 12 is empty, Conf.getUsuPlacas() is
                                // used instead. pedidos shows the folio and Ticket1 prints it.
                                foliot= encabezadoJson.getString(12).isEmpty()
                                        ?  Conf.getUsuPlacas()
                                        : encabezadoJson.getString(12)+"-"+encabezadoJson.getString(13);
                                // Header positions used: 5 client, 6 phone, 7 plate, 8
                                // description, 9 date, 10 status, 11 link. Ticket1 and pdfTicket
                                // read 5, 7 and 8 again from encabezadoJson.
                                fecha.setText(encabezadoJson.getString(9));
                                placas.setText(encabezadoJson.getString(7));
                                descripcion.setText(encabezadoJson.getString(8));
                                // The phone and link are stored in Conf because enviar_whats,
                                // Ticket1 and pdfTicket read them from there, not from the JSON.
                                Conf.setNumber(encabezadoJson.getString(6));
                                Conf.setLink(encabezadoJson.getString(11));
                                // With the client option off, the whole client row is hidden
                                // rather than left empty. The inner catch rethrows as
                                // RuntimeException, so a missing index 5 here crashes instead of
                                // being logged like the other parse errors.
                                if (Conf.getCliente().equals("1")){
                                    try {
                                        cliente.setText(encabezadoJson.getString(5));
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }else {
                                    Cliente1.setVisibility(View.GONE);
                                }
                                // The phone row follows the WhatsApp option and shows the number
                                // just stored in Conf.
                                if (Conf.getWhat().equals("1")){
                                    telefono1.setVisibility(View.VISIBLE);
                                    espacioTelefono.setVisibility(View.VISIBLE);
                                    telefono.setText(Conf.getNumber());
                                }else {
                                    telefono1.setVisibility(View.GONE);
                                    espacioTelefono.setVisibility(View.GONE);
                                }
                                // Status "1" unlocks the order type controls, "3" locks them and
                                // dims them to half opacity, and any other value leaves them in
                                // the layout's initial state.
                                if (encabezadoJson.getString(10).equals("1")) {
                                    registrar33.setEnabled(true);
                                    registrar33.setAlpha(1);
                                    registrar3.setEnabled(true);
                                    registrar3.setAlpha(1);
                                    tipfactnota1.setEnabled(true);
                                    tipfactnota1.setAlpha(1);
                                    tipfactnota2.setEnabled(true);
                                    tipfactnota2.setAlpha(1);
                                    radioGroup.setEnabled(true);
                                    radioGroup2.setEnabled(true);

                                    // RadioGroup.setEnabled does not reach its buttons, so each
                                    // child is made clickable and focusable one by one.
                                    for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                        View child = radioGroup.getChildAt(i);
                                        child.setClickable(true);
                                        child.setFocusable(true);
                                    }
                                    for (int i = 0; i < radioGroup2.getChildCount(); i++) {
                                        View child = radioGroup2.getChildAt(i);
                                        child.setClickable(true);
                                        child.setFocusable(true);
                                    }

                                } else {
                                    // In this branch the groups themselves are not disabled;
                                    // blocking input relies on the children being non-clickable.
                                    if (encabezadoJson.getString(10).equals("3")) {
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

                                    }
                                }
                                // pedidos starts only after the header has parsed, because its
                                // response shows the foliot set above.
                                pedidos();
                            }  catch (JSONException e) {
                                // A parse error stops the chain here: the order, concepts and
                                // totals are not requested, and this handler does not cancel the
                                // loader.
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure cancels the loader and ends the chain.
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Opens a WhatsApp chat with the stored phone number and a prefilled message holding the quote
     * link from Conf. Without a number, it shows an information dialog whose buttons do nothing.
     */
    public void enviar_whats(){
        if (Conf.getNumber().equals("")){
            AlertaGeneral.showCustomDialog(ListaPtoConceptos2.this,
                    new DialogCallback() {
                        @Override
                        public void onPositiveClick() {

                        }
                        @Override
                        public void onNegativeClick() {

                        }

                    }, "","No existe un número de teléfono registrado.",false, true);
        }else{
            // The message embeds Conf.getLink(), which valet4 saved from header index 11, and ends
            // with the business name.
            link = "Estimado usuario, gracias por su preferencia!."
                    + "\n\nEn el siguiente enlace, enviamos el presupuesto por los servicios requeridos."
                    + "\n\n" + Conf.getLink()
                    + "\n\nLe agradecemos su confirmación y quedamos a sus órdenes."
                    + "\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su "
                    + "navegador web."
                    + "\n\n Gracias. \n"+ Conf.getComercioNombre();
            String msj = link;

            // The stored number is prefixed with the +52 country code, so it is expected without
            // one; 5512345678 becomes +525512345678.
            String numeroTel = "+52" + Conf.getNumber();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.encode percent-encodes line breaks, spaces and accents so the whole text
            // survives as the text query value. If no app handles the whatsapp: scheme,
            // startActivity throws ActivityNotFoundException, which is not caught here.
            String uri = "whatsapp://send?phone=" + numeroTel + "&text=" + Uri.encode(msj);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }
    }

    /**
     * Second step: fetches the order for the getUsuPlacas id, shows the folio, sets discount and
     * IVA line visibility, and restores the order type radio and diagnostic checkbox. It stores
     * the order id and type in Conf, then calls conceptos whatever the outcome.
     */
    public void pedidos(){

        String URL = "https://presupuestos.example/app/t_3.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String s=response.replace("][",",");

                        // foliot must already be set by valet4; this is where it is first shown.
                        folio.setText(foliot);
                        // The discount lines show for "1" and hide for "0"; other values keep the
                        // layout default.
                        if (Conf.getDescuento().equals("1")){
                            editTextDesc.setVisibility(View.VISIBLE);
                            ediTextSubTotal2.setVisibility(View.VISIBLE);
                        }else if(Conf.getDescuento().equals("0")){
                            editTextDesc.setVisibility(View.GONE);
                            ediTextSubTotal2.setVisibility(View.GONE);
                        }
                        // IVA mode "0" shows the IVA line and "1" hides it; totales may hide it
                        // again depending on the order type.
                        if(Conf.getIVA().equals("0")){
                            ediTextIva.setVisibility(View.VISIBLE);
                        } else if (Conf.getIVA().equals("1")){
                            ediTextIva.setVisibility(View.GONE);

                        }
                        // No order yet: the order id becomes "0", the amounts "0.00" and the type
                        // "0", and the order type controls are hidden. pedidoJson keeps whatever
                        // it held before, which for a fresh instance is null.
                        if(s.equalsIgnoreCase("error")){
                            Conf.setPedido("0");
                            items="0.00";
                            subtotal1="0.00";
                            descuento="0.00";
                            subtotal2="0.00";
                            iva="0.00";
                            total="0.00";
                            Conf.setNotFac("0");
                            registrar2.setVisibility(View.GONE);
                            registrar33.setVisibility(View.GONE);
                            registrar3.setVisibility(View.GONE);
                            tipfactnota1.setVisibility(View.GONE);
                            tipfactnota2.setVisibility(View.GONE);

                            // The flag is dropped around setChecked so that unchecking here does
                            // not post a diagnostic change.
                            userInteraction2 = false;
                            diagnostico.setChecked(false);
                            userInteraction2 = true;
                        }else if(s.length()>0){

                            try {
                                // Order positions used: 0 order id, 13 order type (1 or 2), 16
                                // diagnostic flag (1 or 0). Conf keeps the id and type for the
                                // other requests and for Ticket1 and pdfTicket.
                                pedidoJson =new JSONArray(s);
                                Conf.setPedido(pedidoJson.getString(0));
                                Conf.setNotFac(pedidoJson.getString(13));

                                // Type "1" checks the first button and type "2" the second, in
                                // whichever group is active for the IVA mode; other types check
                                // nothing.
                                if (Conf.getIVA().equals("0")){
                                    userInteraction = false;
                                    if (Conf.getNotFac().equals("1")){
                                        radioGroup.check(R.id.radioButton1);
                                    }else if (Conf.getNotFac().equals("2")){
                                        radioGroup.check(R.id.radioButton2);
                                    }
                                    userInteraction = true;
                                }else  if (Conf.getIVA().equals("1")){
                                    userInteraction3 = false;
                                    if (Conf.getNotFac().equals("1")){
                                        radioGroup2.check(R.id.radioButtonNota);
                                    }else if (Conf.getNotFac().equals("2")){
                                        radioGroup2.check(R.id.radioButtonFact);
                                    }
                                    userInteraction3 = true;
                                }


                                userInteraction2 = false;

                                if(pedidoJson.getString(16).equals("1")){
                                    diagnostico.setChecked(true);
                                }else  if(pedidoJson.getString(16).equals("0")){
                                    diagnostico.setChecked(false);
                                }

                                userInteraction2 = true;

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        // Runs after both branches and also after a parse error, so the concept
                        // list loads even when there is no order.
                        conceptos();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Third step: fetches the concept lines for the getUsuPlacas id, using the keys idauto,
     * idvalet and idcom, which are spelled differently from the other endpoints. A parsed list
     * leads to conceptos_total. An "error" body shows the empty-list view, hides the order type
     * controls and ends the chain without rendering totals.
     */
    public void conceptos(){

        String URL = "https://presupuestos.example/app/t_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();
                        String s=response.replace("][",",");

                        if(s.equalsIgnoreCase("error")){
                            gridList.setVisibility(View.GONE);
                            linLaySinItems.setVisibility(View.VISIBLE);

                            registrar2.setVisibility(View.GONE);
                            registrar33.setVisibility(View.GONE);
                            registrar3.setVisibility(View.GONE);
                            tipfactnota1.setVisibility(View.GONE);
                            tipfactnota2.setVisibility(View.GONE);

                        }else if(s.length()>0) {
                            try {
                                // The joined body is one flat array with 21 values per concept;
                                // llenado, Ticket1 and pdfTicket walk it in steps of 21.
                                conceptosJson =new JSONArray(s);
                                conceptos_total();
                            } catch (JSONException e) {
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
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap();

                params.put("idauto", Conf.getUsuPlacas());
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fourth step: fetches the totals for the order id saved by pedidos, turns them into formatted
     * strings, sets button and panel visibility, then calls totales. An "error" body zeroes the
     * amounts and still renders.
     */
    public void conceptos_total(){

        String URL = "https://presupuestos.example/app/t_8.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();
                        String s=response.replace("][",",");

                        if(s.equalsIgnoreCase("error")){
                            items ="0.00";
                            subtotal1 = "0.00";
                            descuento = "0.00";
                            subtotal2 = "0.00";
                            iva = "0.00";
                            total = "0.00";

                            totales();
                        } else if(s.length()>0) {

                            try {
                                // Totals positions used: 0 concept count, 1 subtotal before
                                // discount, 3 discount, 4 subtotal after discount. Position 4 also
                                // serves as the total when no IVA is added.
                                totalesJson = new JSONArray(s);

                                //cant_items
                                if (totalesJson.getString(0).equals("0")){
                                    // With zero concepts the amounts are set to "0.00" and button
                                    // and panel visibility is left as it was.
                                    items ="0.00";
                                    subtotal1 = "0.00";
                                    descuento = "0.00";
                                    subtotal2 = "0.00";
                                    iva = "0.00";
                                    total = "0.00";
                                }else {
                                    if (totalesJson.getString(0).equals("0")){
                                        registrar2.setVisibility(View.GONE);
                                        registrar33.setVisibility(View.GONE);
                                        registrar3.setVisibility(View.GONE);
                                        tipfactnota1.setVisibility(View.GONE);
                                        tipfactnota2.setVisibility(View.GONE);
                                    }else {

                                        // The Pdf (print) button appears when the ticket option is
                                        // "1" and Conf.tieneTicket(1) is true. This method sets it
                                        // visible but does not hide it, so otherwise it keeps its
                                        // current visibility.
                                        if ("1".equals(Conf.getTicketb()) && Conf.tieneTicket(1)) {
                                            Pdf.setVisibility(View.VISIBLE);
                                            espacio3.setVisibility(View.VISIBLE);
                                        }
                                        if (Conf.getWhat().equals("1")) {
                                            Whats.setVisibility(View.VISIBLE);
                                            espacio4.setVisibility(View.VISIBLE);
                                        } else {
                                            Whats.setVisibility(View.GONE);
                                            espacio4.setVisibility(View.GONE);
                                        }

                                        // IVA mode "0" shows registrar33 and registrar3 and hides
                                        // tipfactnota1 and tipfactnota2; mode "1" does the
                                        // reverse. This matches the radio group that onCreate gave
                                        // a listener.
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
                                    }

                                    // String.format uses the device's default locale, so a count
                                    // of 3 becomes "3.00", or "3,00" where the decimal mark is a
                                    // comma.
                                    double num = Double.parseDouble(totalesJson.getString(0));
                                    String myString = String.format("%.2f", num);
                                    items =myString;

                                    // In IVA mode "0", the order type at pedidoJson index 13
                                    // decides: type "1" adds no IVA and type "2" adds 16%. This
                                    // relies on pedidoJson having been parsed by pedidos.
                                    if(Conf.getIVA().equals("0")){
                                        if (pedidoJson.getString(13).equals("1")){

                                            String subc1 = totalesJson.getString(1);
                                            // Server amounts carry six decimals; "\d{4}$" drops
                                            // the last four digits before parsing, so
                                            // "1234.560000" becomes "1234.56", which formato shows
                                            // as "1,234.56". A value with fewer than four trailing
                                            // digits is parsed unchanged.
                                            String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$","")));

                                            String descc1 = totalesJson.getString(3);
                                            String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$","")));

                                            String subc3 = totalesJson.getString(4);
                                            String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$","")));

                                            // The total is read from position 4, the same value as
                                            // subtotal2, since type 1 adds no IVA.
                                            String totalc1 = totalesJson.getString(4);
                                            String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$","")));

                                            subtotal1 = subc2;
                                            descuento = descc2;
                                            subtotal2 = subc4;
                                            iva       = "0.00";
                                            total     = totalc2;

                                        }else if (pedidoJson.getString(13).equals("2")){

                                            String subc1 = totalesJson.getString(1);
                                            String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$","")));

                                            String descc1 = totalesJson.getString(3);
                                            String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$","")));

                                            String subc3 = totalesJson.getString(4);
                                            String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$","")));

                                            // IVA is 16% of position 4, parsed with
                                            // Float.parseFloat and widened to double.
                                            // "1000.000000" gives 1000.0 and then 160.0;
                                            // String.valueOf yields "160.0", which has no four
                                            // trailing digits, and formato turns it into "160.00".
                                            double ivas        = Float.parseFloat(totalesJson.getString(4));
                                            double ivass       = (16.0 * ivas) / 100.0;
                                            String ivass2      = String.valueOf(ivass);
                                            String ivasc2      = formato.format(Double.parseDouble(ivass2.replaceFirst("\\d{4}$","")));

                                            String numero          = ivasc2;
                                            // formato inserts ',' grouping, which
                                            // Double.parseDouble rejects, so the commas are
                                            // removed before adding. "1,000.00" and "160.00" sum
                                            // to 1160.0, shown as "1,160.00".
                                            String numLimpio        = numero.replace(",","").trim();
                                            double valor           = Double.parseDouble(numLimpio);
                                            String numero2         = subc4;
                                            String numLimpio2      = numero2.replace(",","").trim();
                                            double valor2          = Double.parseDouble(numLimpio2);
                                            double totals          = valor + valor2;
                                            String totals2         = String.valueOf(totals);
                                            String totalc2         = formato.format(Double.parseDouble(totals2.replaceFirst("\\d{4}$","")));
                                            subtotal1 = subc2;
                                            descuento = descc2;
                                            subtotal2 = subc4;
                                            iva       = ivasc2;
                                            total     = totalc2;

                                        }

                                    }else if(Conf.getIVA().equals("1")){

                                        // IVA mode "1" ignores the order type and, as with type 1,
                                        // uses position 4 as the total with iva "0.00".
                                        String subc1 = totalesJson.getString(1);
                                        String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$","")));

                                        String descc1 = totalesJson.getString(3);
                                        String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$","")));

                                        String subc3 = totalesJson.getString(4);
                                        String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$","")));

                                        String totalc1 = totalesJson.getString(4);
                                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$","")));

                                        subtotal1 = subc2;
                                        descuento = descc2;
                                        subtotal2 = subc4;
                                        iva       = "0.00";
                                        total     = totalc2;

                                    }
                                }

                                // Reached after a successful parse whatever the count; a JSON
                                // error skips it, leaving the totals views and the grid unfilled.
                                totales();

                            } catch (JSONException e) {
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
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap();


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
     * Writes the amount strings into the totals views, regenerates the PDF file with pdfTicket,
     * then fills the concept grid with llenado. conceptosJson must be set, since llenado walks it.
     */
    public void totales (){

        try {
            ediTextCantItem.setText("Items : " + items);
            // Without order data the IVA line is hidden, as with type "1"; type "2" shows the 16%
            // line, e.g. "IVA 16% : $ 160.00". For any other type, only the items and total lines
            // are updated.
            if (pedidoJson != null && pedidoJson.length() > 0){
                if (pedidoJson.getString(13).equals("1")){
                    ediTextSubTotal1.setText ("Subtotal : $ " + subtotal1);
                    editTextDesc.setText     ("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText ("Subtotal : $ " + subtotal2);
                    ediTextIva.setVisibility(View.GONE);
                }else if (pedidoJson.getString(13).equals("2")){
                    ediTextSubTotal1.setText ("Subtotal : $ " + subtotal1);
                    editTextDesc.setText     ("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText ("Subtotal : $ " + subtotal2);
                    ediTextIva.setText       ("IVA 16% : $ " + iva);
                }
            }else{
                ediTextSubTotal1.setText ("Subtotal : $ " + subtotal1);
                editTextDesc.setText     ("Desct. : $ " + descuento);
                ediTextSubTotal2.setText ("Subtotal : $ " + subtotal2);
                ediTextIva.setVisibility(View.GONE);
            }
            ediTextTotal.setText     ("Total : $ " + total);
            // pdfTicket reads the same fields, so it must run after they are set; the file is
            // rewritten on each render.
            pdfTicket();
        } catch (JSONException e) {
            // JSON errors here become a RuntimeException, so the response handler's JSONException
            // catch does not stop them.
            throw new RuntimeException(e);
        }

        llenado();
    }

    /**
     * Turns conceptosJson into one grid card per concept and installs a new adapter; tapping a
     * card selects that concept for the edit and delete popup.
     */
    public void llenado(){

        ArrayList<PresupuestoConceptosClassGrid> concepto=new ArrayList();


        // Because of the stride of 21, the concept at card index n starts at n * 21. A trailing
        // partial record throws on its higher indexes and is skipped by the catch.
        for(int i=0;i<conceptosJson.length();i=i+21) {

            try {


                // All cards share this fixed color; onEntrada paints it on the card's line view.
                String color = "#3350FA";

                String unidad1 = conceptosJson.getString(i+7);
                String unidad2 = formato.format(Double.parseDouble(unidad1.replaceFirst("\\d{4}$","")));

                String precio1 = conceptosJson.getString(i+8);
                String precio2 = formato.format(Double.parseDouble(precio1.replaceFirst("\\d{4}$","")));

                String total1  = conceptosJson.getString(i+11);
                String total2  = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$","")));

                String desc1   = conceptosJson.getString(i+9);
                String desc2   = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$","")));

                // Index 9 holds the line discount, shown as a percent. With "0.000000" the card
                // reads "2.00 X 150.00 \n = $ 300.00"; with 10 at index 9 and 270 at index 11 it
                // reads "( 2.00 X 150.00 ) - 10.00 % \n = $ 270.00". The total comes from index 11
                // and is not recomputed.
                if(conceptosJson.getString(i+9).equals("0.000000")) {
                    dato = unidad2 + " X " + precio2 + " \n " + "=" + " $ " + total2;
                }else{
                    dato = "( " + unidad2 + " X " + precio2 + " ) - " + desc2 + " % \n = $ " + total2;
                }

                // The card receives, in this order, the color, the concept name (index 5), "ID:"
                // plus the concept id (index 0) and the text built above.
                concepto.add(new PresupuestoConceptosClassGrid(
                            color,
                            conceptosJson.getString(i + 5),
                            "ID:" + conceptosJson.getString(i + 0),
                            dato
                        ));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // onEntrada fills the line color, title and both subtitle views when the row layout has
        // them; views that are not found are skipped.
        Presupuestoadaptador_Conceptos adaptador_conceptos = new Presupuestoadaptador_Conceptos(ListaPtoConceptos2.this, R.layout.activity_conceptos_lista4,concepto) {
            @Override
            public void onEntrada(Object entrada, View convertView) {
                if (entrada != null) {
                    LinearLayout line =  (LinearLayout) convertView.findViewById(R.id.line);
                    if (line != null ){
                        line.setBackgroundColor(Color.parseColor(((PresupuestoConceptosClassGrid) entrada).getColorCode()));
                    }

                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    if (title != null ){
                        title.setText(((PresupuestoConceptosClassGrid) entrada).getTitle());
                    }

                    TextView subtitle = (TextView) convertView.findViewById(R.id.sub1);
                    if (subtitle != null ){
                        subtitle.setText(((PresupuestoConceptosClassGrid) entrada).getSubtitle());
                    }
                    TextView subtitle2 = (TextView) convertView.findViewById(R.id.sub2);
                    if (subtitle2 != null ){
                        subtitle2.setText(((PresupuestoConceptosClassGrid) entrada).getSubtitle2());
                    }

                    // The grid's item listener is set again each time a row is bound; each one
                    // does the same work, so the last one set is the one in use.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            try {
                                Log.d("GridView", "Item clicked at position: " + position);
                                // Cada concepto ocupa 21 posiciones en el arreglo
                                int posicion = position * 21;
                                // The card position maps back to the flat array through the stride
                                // of 21: position 2 reads the id at index 42. The id goes into
                                // Conf, where eliminar reads it.
                                Conf.setConcepto(conceptosJson.getString(posicion));

                                mostrarPopupMenu(view, position);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

            }

        };

        gridList.setAdapter(adaptador_conceptos);

    }

    /**
     * Popup for a tapped concept: opcion1 deletes it through eliminar and opcion2 opens
     * PresupuestoEditarConcepto. Both act on the concept id that the grid click stored in Conf.
     */
    private void mostrarPopupMenu(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());

        try {
            Method method = popupMenu.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            method.setAccessible(true);
            method.invoke(popupMenu, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.opcion1:
                        // Lógica para la opción 1
                        eliminar();
                        return true;
                    case R.id.opcion2:
                        // Lógica para la opción 2
                        Intent i = new Intent(getApplicationContext(), PresupuestoEditarConcepto.class);
                        startActivity(i);
                        return true;
                    default:
                        return false;
                }
            }
        });

        popupMenu.show();
    }


    /**
     * Posts the diagnostic state ("1" or "0") with the getUsuPlacas, valet and business ids, and
     * Conf.getDiagnosticoP() as the price. Either server answer reloads this screen by starting a
     * new instance and finishing this one, so the checkbox and totals come back from the server.
     */
    public void Diagnoticos(boolean b) {
        String est;
        if (b){
            est = "1";
        }else {
            est = "0";
        }

        String URL = "https://presupuestos.example/app/t_25.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();
                        // Here only an exact "error" body counts as failure, with no "][" join and
                        // no case-insensitive match.
                        if (response.equals("error")){
                            ToastValet.mostrarToastIncorrecto(ListaPtoConceptos2.this,"Estado No Cambiado");
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos2.class);
                            startActivity(i);
                            finish();
                        }else {
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Estado Cambiado");
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos2.class);
                            startActivity(i);
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error ", "Id: " + error.toString());
                loadingProcess.cancel();
                // On network failure the screen is not reloaded and an error dialog is shown; the
                // checkbox keeps the user's new state.
                alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }){
            @Override
            protected Map<String,String> getParams(){
                Map<String,String> params=new HashMap();

                params.put("dato",    est);
                params.put("id_auto",       Conf.getUsuPlacas());
                params.put("id_valet",      Conf.getUsuValet());
                params.put("id_comercio",   Conf.getComercio());
                params.put("precio",        Conf.getDiagnosticoP());




                return params;

            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Deletes the concept whose id is in Conf.getConcepto() and reloads the screen whatever the
     * answer, so the grid and totals are fetched again.
     */
    public void eliminar() {
        String URL = "https://presupuestos.example/app/t_17.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String s=response.replace("][",",");
                        if(s.equals("error")){
                            loadingProcess.cancel();
                            ToastValet.mostrarToastIncorrecto(ListaPtoConceptos2.this,"Conepto No Eliminado");
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos2.class);
                            startActivity(i);
                            finish();
                        }else {
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Conepto Eliminado");
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos2.class);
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();

                params.put("id", Conf.getConcepto());


                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Saves the order type chosen in radioGroup (1 or 2) for the order id in Conf, then reloads
     * the screen whatever the answer; the reload makes pedidos read the type back and
     * conceptos_total recompute IVA.
     */
    public void factura2(int dato_r) {
        String URL = "https://presupuestos.example/app/t_4.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        String s=response.replace("][",",");
                        if(s.equals("error")){
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Cambio No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos2.class);
                            startActivity(i);
                            finish();
                        }else {
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Cambio Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos2.class);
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();

                params.put("id_pedido", Conf.getPedido());
                params.put("dato",      String.valueOf(dato_r));


                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same as factura2 for radioGroup2 in IVA mode "1", posted to its own endpoint with the same
     * id_pedido and dato fields.
     */
    public void factura3(int dato_r) {
        String URL = "https://presupuestos.example/app/t_74.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        String s=response.replace("][",",");
                        if(s.equals("error")){
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Cambio No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos2.class);
                            startActivity(i);
                            finish();
                        }else {
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Cambio Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos2.class);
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();

                params.put("id_pedido", Conf.getPedido());
                params.put("dato",      String.valueOf(dato_r));


                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Sends the getUsuPlacas id, the order id and Conf.getFirma() for validation. Success opens
     * Recibir3 and sets the Conf menu to "4", as validarusuario2 does; an "error" body reloads
     * this screen.
     */
    public void proceso() {
        String URL = "https://presupuestos.example/app/t_83.php";
        RequestQueue requestQueue = Volley.newRequestQueue(ListaPtoConceptos2.this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        String s=response.replace("][",",");
                        if(s.equals("error")){
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Validación No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos2.class);
                            startActivity(i);
                            finish();
                        }else {
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this,"Validación Exitosa");
                            Intent i = new Intent(getApplicationContext(), Recibir3.class);
                            startActivity(i);
                            finish();
                            Conf.setMenu("4");
                            Conf.getUsuPlacas();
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_pedido", Conf.getPedido());
                params.put("validacion", Conf.getFirma());


                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Shows a message dialog whose callbacks do nothing; Diagnoticos uses it when the server
     * cannot be reached.
     */
    public void alertaErrorAlRegistrar(String texto) {
        AlertaGeneral.showCustomDialog(ListaPtoConceptos2.this,
                new DialogCallback() {
                    @Override
                    public void onPositiveClick() {

                    }
                    @Override
                    public void onNegativeClick() {

                    }

                }, "", texto, true, false);
    }

    /**
     * Prints a short ticket on the printer whose address EscPosHelper has saved. It builds an
     * EscPosHelper.Presupuesto from Conf switches, the header JSON, the concept array and the
     * amount strings, then passes the output of TPresupuestoCorto to imprimir, which reports back
     * through a callback.
     */
    private void Ticket1() {
        // The logo is decoded again here instead of reusing imgBitmapLogoComercio; decodeFile
        // gives null when the file is missing.
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");
        loadingProcess.show();

        EscPosHelper impresion = new EscPosHelper(ListaPtoConceptos2.this);
        try {
            String macGuardada = EscPosHelper.getMacGuardada(ListaPtoConceptos2.this);
            // Without a saved printer it stops before building anything and cancels the loader
            // that the click handler showed.
            if (macGuardada == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            final String MACIMPRESORA = macGuardada;

            String anio, mes, dia, hora, min;

            Calendar fecha1 = Calendar.getInstance();

            // Calendar months are 0-based, hence the + 1; values below 10 get a leading zero, so
            // day 5, hour 9 and minute 7 become "05", "09" and "07".
            anio= String.valueOf(fecha1.get(Calendar.YEAR));
            int mes1 = (fecha1.get(Calendar.MONTH) + 1) ;
            if(mes1 > 9){
                mes = String.valueOf(mes1);
            }else{
                mes = "0" + String.valueOf(mes1);
            }
            int dia1 = fecha1.get(Calendar.DAY_OF_MONTH);
            if(dia1 > 9){
                dia = String.valueOf(dia1);
            }else{
                dia = "0" + String.valueOf(dia1);
            }
            int hora1 = fecha1.get(Calendar.HOUR_OF_DAY);
            if(hora1 > 9){
                hora = String.valueOf(hora1);
            }else{
                hora = "0" + String.valueOf(hora1);
            }
            int min1 = fecha1.get(Calendar.MINUTE);
            if(min1 > 9){
                min = String.valueOf(min1);
            }else{
                min = "0" + String.valueOf(min1);
            }

            // Construir objeto Presupuesto con datos reales
            EscPosHelper.Presupuesto pto = new EscPosHelper.Presupuesto();

            // Each optional field is left null when its Conf switch is not "1" or, for client,
            // plate and description, when the header value is empty. Plate and description share
            // the Placat switch, and the folio is the foliot built by valet4.
            pto.nombreValet  = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            pto.folio        = Conf.getFoliot().equals("1") ? foliot : null;
            pto.fecha        = Conf.getFechat().equals("1") ? (dia + "/" + mes + "/" + anio + " " + hora + ":" + min) : null;
            pto.logo         = Conf.getLogEst().equals("1") ? logo_comercio : null;
            pto.comercio     = Conf.getNomEst().equals("1")
                    ? (Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC()) : null;
            pto.cliente      = (Conf.getCliente().equals("1") && !encabezadoJson.getString(5).equals(""))
                    ? encabezadoJson.getString(5) : null;
            pto.telefono     = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            pto.placa        = (Conf.getPlacat().equals("1") && !encabezadoJson.getString(7).equals(""))
                    ? encabezadoJson.getString(7) : null;
            pto.descripcion  = (Conf.getPlacat().equals("1") && !encabezadoJson.getString(8).equals(""))
                    ? encabezadoJson.getString(8) : null;

            // Items — convertir conceptosJson a lista de ItemTicket
            List<EscPosHelper.ItemTicket> lista = new ArrayList<>();
            // Walks conceptosJson with the same stride of 21 as llenado; a JSON error on any
            // record jumps to the outer catch, and nothing is printed.
            for (int i = 0; i < conceptosJson.length(); i += 21) {
                EscPosHelper.ItemTicket item = new EscPosHelper.ItemTicket();
                item.concepto = conceptosJson.getString(i + 5);

                String unidad1 = conceptosJson.getString(i + 7);
                item.cantidad = formato.format(Double.parseDouble(unidad1.replaceFirst("\\d{4}$", "")));

                String precio1 = conceptosJson.getString(i + 8);
                item.precio_unitario = formato.format(Double.parseDouble(precio1.replaceFirst("\\d{4}$", "")));

                // The ticket's discount comes from index 10, while the grid card shows index 9 as
                // a percent; pdfTicket also prints index 10.
                String desc1 = conceptosJson.getString(i + 10);
                item.descuentoc = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$", "")));

                String total1 = conceptosJson.getString(i + 11);
                item.precio_final = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));

                lista.add(item);
            }
            pto.items = lista;

            // Subtotal2 is printed when the discount amount is not "0.00", and the discount line
            // when the discount option is "1"; the two checks are independent.
            pto.subtotal1 = subtotal1;
            pto.descuento = Conf.getDescuento().equals("1") ? descuento : null;
            pto.subtotal2 = !descuento.equals("0.00") ? subtotal2 : null;

            // IVA
            String ivaTicket = null;
            // An IVA line is added in IVA mode "0" with order type "2", e.g. "IVA 16%: $160.00";
            // mode "1" and type "1" add none.
            if (Conf.getIVA().equals("0")) {
                if (Conf.getNotFac().equals("1")) ivaTicket = null;
                else if (Conf.getNotFac().equals("2")) ivaTicket = "IVA 16%: $" + iva;
            } else if (Conf.getIVA().equals("1")) {
            }
            pto.iva = ivaTicket;
            pto.total = total;

            // Both outcomes cancel the loader and reset the Pdf button's pressed look through
            // OpcionesBotones; a failure also shows the printer's error text.
            impresion.imprimir(MACIMPRESORA, impresion.TPresupuestoCorto(pto),
                    new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos2.this, "Ticket impreso \u2713");
                    OpcionesBotones.imageBotonPresionado(Pdf, 1);
                }
                @Override public void onError(String error) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(ListaPtoConceptos2.this, error);
                    OpcionesBotones.imageBotonPresionado(Pdf, 1);
                }
            });

        } catch (JSONException e) {
            // Reached when encabezadoJson or conceptosJson lacks an index; nothing is printed and
            // the loader is closed.
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Writes a single-column PDF receipt named FILE_PRINT to the app's external files folder:
     * header lines, one block per concept, totals and a footer, followed by two small filler
     * tables. totales calls it on each render, overwriting the previous file; printPDF sends that
     * file to the print service.
     */
    private void pdfTicket() {

        // Style values passed to FontFactory.getFont; they equal iText's Font.BOLD (1) and
        // Font.NORMAL (0).
        int BOLD=1;
        int NORMAL=0;
        try {
            try {
                // getAppPath already tries to create the folder; the exists and mkdirs check
                // repeats that for this path.
                String dest=getAppPath();
                File file = new File(dest);
                if (!file.exists()) {
                    file.mkdirs();
                }
                File archivo = new File(file, FILE_PRINT);
                // FileOutputStream truncates an existing file, so each call replaces the previous
                // PDF.
                FileOutputStream fos = new FileOutputStream(archivo);
                // new Document() uses iText's default page size, A4.
                Document mDocument = new Document();
                PdfWriter.getInstance(mDocument, fos);
                mDocument.open();

                // fonts from assets
                String my_bold_ttf = "assets/fonts/m_semibold.ttf";
                String my_regular_ttf = "assets/fonts/m_regular.ttf";

                // Point sizes: 35 for main lines, 25 for labels and 17 for the underscore line
                // font; concept detail lines use 30f directly.
                int ta_bold_40 = 35;
                int ta_bold_30 = 25;

                int ta_165 = 17;

                BaseColor colorNegro = BaseColor.BLACK;
                BaseColor colorBlanco = BaseColor.WHITE;
                BaseColor colorGris = BaseColor.BLACK;

                PdfPCell celda;
                String cadena = "";

                Font fuente = FontFactory.getFont(my_bold_ttf, ta_165,NORMAL, colorNegro);

                Paragraph nombre = new Paragraph( "___________________________________", fuente);
                celda = new PdfPCell(nombre);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);

                //Table
                PdfPTable mTable = new PdfPTable(1);
                // The default cell has a black top border, so cells added from plain strings or
                // phrases, such as the "\n\n" spacers, draw a rule, while cells built as PdfPCell
                // set NO_BORDER and draw none.
                mTable.getDefaultCell().setBorder(Rectangle.TOP);
                mTable.getDefaultCell().setBorderColor(colorNegro);
                mTable.getDefaultCell().setBackgroundColor(colorBlanco);

                mTable.setWidthPercentage(100); //ancho de la tabla

                cadena = " " + "\n" + Conf.getNombre().toUpperCase();

                fuente = FontFactory.getFont(my_bold_ttf, ta_bold_40,NORMAL ,colorNegro);
                nombre = new Paragraph( cadena, fuente);
                celda = new PdfPCell(nombre);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                mTable.addCell(celda);

                // The PDF folio is the getUsuPlacas id from Conf, not the foliot that Ticket1
                // prints.
                cadena = "FOLIO: " + Conf.getUsuPlacas();

                fuente = FontFactory.getFont(my_bold_ttf, ta_bold_40,BOLD, colorNegro);
                nombre = new Paragraph( cadena, fuente);
                celda = new PdfPCell(nombre);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                mTable.addCell(celda);

                // Same zero-padded date and time as Ticket1: day 5 and minute 7 become "05" and
                // "07".
                Calendar fecha1 = Calendar.getInstance();
                String anio= String.valueOf(fecha1.get(Calendar.YEAR));
                String mes;
                String dia;
                String hora;
                String min;
                int mes1 = (fecha1.get(Calendar.MONTH) + 1) ;
                if(mes1 > 9){
                    mes = String.valueOf(mes1);
                }else{
                    mes = "0" + String.valueOf(mes1);
                }
                int dia1 = fecha1.get(Calendar.DAY_OF_MONTH);
                if(dia1 > 9){
                    dia = String.valueOf(dia1);
                }else{
                    dia = "0" + String.valueOf(dia1);
                }
                int hora1 = fecha1.get(Calendar.HOUR_OF_DAY);
                if(hora1 > 9){
                    hora = String.valueOf(hora1);
                }else{
                    hora = "0" + String.valueOf(hora1);
                }
                int min1 = fecha1.get(Calendar.MINUTE);
                if(min1 > 9){
                    min = String.valueOf(min1);
                }else{
                    min = "0" + String.valueOf(min1);
                }

                cadena = dia + "/" + mes + "/" + anio + " " + hora + ":" + min + "\n";

                fuente = FontFactory.getFont(my_bold_ttf, ta_bold_40,NORMAL ,colorNegro);
                nombre = new Paragraph( cadena, fuente);
                celda = new PdfPCell(nombre);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                celda.setPaddingBottom(30f);
                mTable.addCell(celda);

                // The logo is scaled to 300 by 300 points, and left out when the file is missing
                // or unreadable.
                if (Conf.getLogEst().equals("1") && new File(rutaBaseLocal + "/logoComercio.png").exists()){
                    // Logo del comercio
                    Image imgLogoValet;
                    try {
                        imgLogoValet = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                        imgLogoValet.scaleAbsolute(300f, 300f);

                        PdfPCell celdaImgLogoValet = new PdfPCell(imgLogoValet);
                        celdaImgLogoValet.setHorizontalAlignment(Element.ALIGN_CENTER);
                        celdaImgLogoValet.setBorder(Rectangle.NO_BORDER);
                        mTable.addCell(celdaImgLogoValet);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                // Business name block, shown when the name option is "1": a label in the regular
                // font, then the value in semibold at 35 points.
                if (Conf.getNomEst().equals("1")){
                    cadena = "Comercio:";
                    fuente = FontFactory.getFont(my_regular_ttf, ta_bold_30,NORMAL , colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    mTable.addCell(celda);

                    cadena = Conf.getComercioNombre().toUpperCase() + "\n"+" \n";

                    fuente = FontFactory.getFont(my_bold_ttf, ta_bold_40,BOLD ,colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    mTable.addCell(celda);
                }

                // The client block needs the client option on and a non-empty header index 5; a
                // missing index throws JSONException, which pdfTicket turns into a
                // RuntimeException.
                if (Conf.getCliente().equals("1")  && !encabezadoJson.getString(5).equals("")){
                    cadena = "Cliente:";
                    fuente = FontFactory.getFont(my_regular_ttf, ta_bold_30,NORMAL ,colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    mTable.addCell(celda);

                    cadena = encabezadoJson.getString(5)+"";

                    fuente = FontFactory.getFont(my_bold_ttf, ta_bold_40,BOLD ,colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    celda.setPaddingBottom(30f);
                    mTable.addCell(celda);
                }

                // The phone block follows the WhatsApp option and prints Conf.getNumber() even
                // when it is empty.
                if (Conf.getWhat().equals("1")){
                    cadena = "Teléfono:";
                    fuente = FontFactory.getFont(my_regular_ttf, ta_bold_30,NORMAL ,colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    mTable.addCell(celda);

                    cadena = Conf.getNumber()+"";
                    fuente = FontFactory.getFont(my_bold_ttf, ta_bold_40,BOLD ,colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    celda.setPaddingBottom(30f);
                    mTable.addCell(celda);
                }

                // Plate (index 7) and description (index 8) depend only on the header values being
                // non-empty, not on the Placat switch that Ticket1 checks.
                if (!encabezadoJson.getString(7).equals("")) {
                    cadena = "Placa:";
                    fuente = FontFactory.getFont(my_regular_ttf, ta_bold_30,NORMAL , colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    mTable.addCell(celda);

                    cadena = encabezadoJson.getString(7)+"";
                    fuente = FontFactory.getFont(my_bold_ttf, ta_bold_40,BOLD ,colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    celda.setPaddingBottom(30f);
                    mTable.addCell(celda);
                }
                if (!encabezadoJson.getString(8).equals("")) {
                    cadena = "Descripción:";
                    fuente = FontFactory.getFont(my_regular_ttf, ta_bold_30,NORMAL ,colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    mTable.addCell(celda);

                    cadena = encabezadoJson.getString(8)+"";
                    fuente = FontFactory.getFont(my_bold_ttf, ta_bold_40,BOLD ,colorNegro);
                    nombre = new Paragraph( cadena, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    celda.setPaddingBottom(30f);
                    mTable.addCell(celda);


                }

                // This spacer uses the default cell, so it draws the top rule that separates the
                // header from the concepts.
                mTable.addCell("\n\n");

                // One block per concept: the name, then right-aligned lines C (quantity), PU (unit
                // price), optional D (discount) and PF (final price). A record with a bad index is
                // logged and skipped, and the others are still written.
                for(int i=0;i<conceptosJson.length();i=i+21) {

                    try {
                        cadena =  conceptosJson.getString(i + 5)+"\n"+" \n";

                        fuente = FontFactory.getFont(my_regular_ttf, ta_bold_40,BOLD ,colorNegro);
                        nombre = new Paragraph(cadena, fuente);
                        celda = new PdfPCell(nombre);
                        celda.setHorizontalAlignment(Element.ALIGN_LEFT);
                        celda.setBorder(Rectangle.NO_BORDER);

                        mTable.addCell(celda);

                        String unidad1 = conceptosJson.getString(i+7);
                        String unidad2 = formato.format(Double.parseDouble(unidad1.replaceFirst("\\d{4}$","")));
                        String precio1 = conceptosJson.getString(i+8);
                        String precio2 = formato.format(Double.parseDouble(precio1.replaceFirst("\\d{4}$","")));
                        String desc1 = conceptosJson.getString(i+10);
                        String desc2 = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$","")));
                        String total1 = conceptosJson.getString(i + 11);
                        String total2 = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$","")));

                        cadena =  "C: " + unidad2;

                        fuente = FontFactory.getFont(my_regular_ttf, 30f,NORMAL, colorNegro);
                        nombre = new Paragraph( cadena, fuente);
                        celda = new PdfPCell(nombre);
                        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celda.setBorder(Rectangle.NO_BORDER);
                        mTable.addCell(celda);

                        cadena =  "PU: $" + precio2 ;

                        fuente = FontFactory.getFont(my_regular_ttf, 30f,NORMAL, colorNegro);
                        nombre = new Paragraph( cadena, fuente);
                        celda = new PdfPCell(nombre);
                        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celda.setBorder(Rectangle.NO_BORDER);
                        mTable.addCell(celda);

                        // The D line needs the discount option on and a non-zero index 10, where
                        // "0.000000" is the server's zero.
                        if (Conf.getDescuento().equals("1") && !conceptosJson.getString(i+10).equals("0.000000")){
                            cadena =  "D: $" + desc2 ;

                            fuente = FontFactory.getFont(my_regular_ttf, 30f,NORMAL, colorNegro);
                            nombre = new Paragraph( cadena, fuente);
                            celda = new PdfPCell(nombre);
                            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            celda.setBorder(Rectangle.NO_BORDER);
                            mTable.addCell(celda);
                        }

                        cadena =  "PF: $" + total2 + "\n"+" \n";

                        fuente = FontFactory.getFont(my_regular_ttf, 30f,NORMAL, colorNegro);
                        nombre = new Paragraph( cadena, fuente);
                        celda = new PdfPCell(nombre);
                        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celda.setBorder(Rectangle.NO_BORDER);
                        mTable.addCell(celda);




                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The totals are the strings set by conceptos_total, already formatted, giving
                // lines such as "SUBTOTAL: $1,234.56".
                String sub1     = subtotal1;
                String desc3     = descuento;
                String sub3     = subtotal2;
                String iva1     = iva;
                String totalg1  = total;

                String sub1c2      = "SUBTOTAL: $" + sub1+"\n";

                fuente = FontFactory.getFont(my_regular_ttf, ta_bold_40,BOLD, colorNegro);
                nombre = new Paragraph( sub1c2, fuente);
                celda = new PdfPCell(nombre);
                celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celda.setBorder(Rectangle.NO_BORDER);
                mTable.addCell(celda);

                // The discount and second subtotal lines appear together, with the option on and a
                // discount other than "0.00"; Ticket1 decides them separately.
                if (Conf.getDescuento().equals("1") && !desc3.equals("0.00")) {

                    String desc3c2 = "DESCUENTO: $" + desc3+"\n";

                    fuente = FontFactory.getFont(my_regular_ttf, ta_bold_40,BOLD, colorNegro);
                    nombre = new Paragraph( desc3c2, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celda.setBorder(Rectangle.NO_BORDER);
                    mTable.addCell(celda);

                    String sub3c2      = "SUBTOTAL: $" + sub3+"\n";

                    fuente = FontFactory.getFont(my_regular_ttf, ta_bold_40,BOLD, colorNegro);
                    nombre = new Paragraph( sub3c2, fuente);
                    celda = new PdfPCell(nombre);
                    celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celda.setBorder(Rectangle.NO_BORDER);
                    mTable.addCell(celda);

                }

                // Same IVA rule as Ticket1: a line appears in mode "0" with order type "2".
                if(Conf.getIVA().equals("0")) {
                    if (Conf.getNotFac().equals("1")) {

                    } else if (Conf.getNotFac().equals("2")) {

                        String iva1c2 = "IVA 16%: $" + iva1 + "\n";

                        fuente = FontFactory.getFont(my_regular_ttf, ta_bold_40, BOLD, colorNegro);
                        nombre = new Paragraph(iva1c2, fuente);
                        celda = new PdfPCell(nombre);
                        celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celda.setBorder(Rectangle.NO_BORDER);
                        mTable.addCell(celda);
                    }
                }else if(Conf.getIVA().equals("1")){

                }

                String totalgc2    = "TOTAL: $" + totalg1+"\n";

                fuente = FontFactory.getFont(my_regular_ttf, ta_bold_40,BOLD, colorNegro);
                nombre = new Paragraph(totalgc2, fuente);
                celda = new PdfPCell(nombre);
                celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celda.setBorder(Rectangle.NO_BORDER);
                mTable.addCell(celda);

                cadena = " \n \n \n" ;

                fuente = FontFactory.getFont(my_regular_ttf, 30f,NORMAL, colorNegro);
                nombre = new Paragraph( cadena, fuente);
                celda = new PdfPCell(nombre);
                celda.setHorizontalAlignment(Element.ALIGN_LEFT);
                celda.setBorder(Rectangle.NO_BORDER);
                mTable.addCell(celda);

                mTable.addCell("\n\n");

                cadena = "www.presupuestos.example \n\n";

                fuente = FontFactory.getFont(my_bold_ttf, ta_bold_30,BOLD ,colorNegro);
                nombre = new Paragraph( cadena, fuente);
                celda = new PdfPCell(nombre);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);

                mTable.addCell(celda);

                // The main table is added to the document after all of its rows are built.
                mDocument.add(mTable);

                //------------------------------------------------------

                //Table
                PdfPTable mTablep = new PdfPTable(1);
                mTablep.getDefaultCell().setBorder(Rectangle.TOP);
                mTablep.getDefaultCell().setBorderColor(colorNegro);
                mTablep.getDefaultCell().setBackgroundColor(colorBlanco);

                mTablep.setWidthPercentage(100); //ancho de la tabla


                // One "." cell at 100 points is added three times, giving a table of three tall
                // rows.
                cadena = "." ;

                fuente = FontFactory.getFont(my_bold_ttf, 100,BOLD, colorGris);
                nombre = new Paragraph( cadena, fuente);
                celda = new PdfPCell(nombre);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);

                mTablep.addCell(celda);
                mTablep.addCell(celda);
                mTablep.addCell(celda);

                mDocument.add(mTablep);


                //------------------------------------------------------

                //Table
                PdfPTable mTablef = new PdfPTable(1);
                mTablef.getDefaultCell().setBorder(Rectangle.TOP);
                mTablef.getDefaultCell().setBorderColor(colorNegro);
                mTablef.getDefaultCell().setBackgroundColor(colorBlanco);

                mTablef.setWidthPercentage(100); //ancho de la tabla

                // The last one-cell table holds a blank phrase in the default cell, so it shows
                // the top border rule.
                Phrase namef = new Phrase("\n\n");
                mTablef.addCell(namef);

                mDocument.add(mTablef);



                // Closing the document finishes the PDF and, by PdfWriter's default, also closes
                // fos.
                mDocument.close();

            } catch (FileNotFoundException e) {
                // A file or iText error only prints its trace; the totals views are already
                // updated, and totales still calls llenado afterwards.
                e.printStackTrace();
            } catch (DocumentException e) {
                e.printStackTrace();
            }

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * File name shared by pdfTicket, which writes the file, and printPDF, which prints it.
     */
    private static final String FILE_PRINT = "ticekt7.pdf";
    /**
     * Passes the PDF written by pdfTicket to the Android print service through PdfDocumentAdapter
     * under the job name "Document", then closes the loader and resets the Pdf button if the
     * loader is showing. Any exception is shown as a toast with its message.
     */
    private void printPDF() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(ListaPtoConceptos2.this, getAppPath() + FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());

            if (loadingProcess != null && loadingProcess.isShowing()) {
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(Pdf,1);
            }

        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns the app's external files folder with a trailing separator so callers can append
     * FILE_PRINT, giving ".../files/" plus "ticekt7.pdf".
     */
    private String getAppPath() {
        File dir = new File(getExternalFilesDir(null), "");
        // mkdirs also returns false when the folder already exists, so the mkdir fallback repeats
        // the attempt; the path is returned either way.
        if(!dir.mkdirs()){
            dir.mkdir();
        }
        return (dir.getPath() + File.separator);
    }

    /**
     * After the default back handling, starts Presupuesto2 and finishes, so the user lands on
     * Presupuesto2 and not on whichever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), Presupuesto2.class);

        startActivity(intent);

        finish();

    }

}
