/*
 * Shows one order's line items and totals, and lets staff add, edit or delete items, switch
 * between note and invoice pricing, toggle a diagnostic charge, send the tracking link by
 * WhatsApp, move the order forward and print tickets to a saved printer. onCreate starts a chain
 * of Volley POSTs. valet4 loads a record into ja4, then starts pedidos and revalidar together:
 * pedidos loads the order row into ja2, and revalidar sets check_tareas. pedidos calls conceptos
 * for the item array ja1, which calls conceptos_total for the sums in ja3, which calls totales to
 * fill the labels, write a PDF and build the grid. The arrays, the formatted totals and
 * check_tareas live in fields that later button handlers read, so those handlers depend on the
 * chain having finished. Item, charge and pricing changes post to the server and then restart this
 * activity to reload everything.
 */
package mx.rendadex.techelkm.Conceptos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.PopupMenu;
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
import java.lang.reflect.Method;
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
import mx.rendadex.techelkm.Componentes.AlertaPendiente;
import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.DialogCallback2;
import mx.rendadex.techelkm.Componentes.GenerarImagenQR;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Ubicacion.ListaUbicacion;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps everything it fetches in fields rather than passing values along, because each step runs
 * in a separate Volley callback. The JSON arrays ja1 to ja5, the formatted totals and check_tareas
 * stay null until their request answers. The visibility rules depend on Conf flags read at the
 * moment each callback runs.
 */
public class ListaConceptos extends Menu {
    /**
     * registrar33 and registrar3 are the pricing rows shown for the IVA "0" setting, and
     * tipfactnota1 and tipfactnota2 are the ones for IVA "1". conceptos_total shows one pair and
     * hides the other, and revalidar enables or greys all four.
     */
    LinearLayout registrar33;
    LinearLayout registrar3;
    LinearLayout registrar6;
    LinearLayout registrar2;
    /**
     * Shown when revalidar gets data back and hidden when it gets "error".
     */
    LinearLayout alert;
    LinearLayout Cliente1;
    /**
     * gridList shows the cells built by llenado, and linLaySinItems replaces it when conceptos
     * gets "error".
     */
    private GridView gridList;
    private LinearLayout linLaySinItems;
    ImageButton Nuevo;
    ImageButton Whats;
    ImageButton Qr;
    ImageButton Pdf;
    ImageButton Proceso;
    /**
     * espacio2 is hidden together with the process button when there are no items, and shown with
     * it otherwise.
     */
    TextView espacio1, espacio2, espacio3;
    TextView ediTextCantItem;
    TextView ediTextSubTotal1;
    TextView editTextDesc;
    TextView ediTextSubTotal2;
    TextView ediTextIva;
    TextView ediTextTotal;
    TextView folio;
    TextView placas;
    TextView cliente;
    TextView fecha;
    /**
     * Diagnostic charge checkbox, set from ja2 index 16 by pedidos while its listener is muted.
     */
    CheckBox diagnostico;
    TextView descripcion;
    LinearLayout telefono1,espacioTelefono;
    TextView telefono;
    RadioGroup radioGroup;
    LinearLayout tipfactnota1,tipfactnota2;
    RadioGroup radioGroup2;
    /**
     * Name of the PDF that pdfTicket rewrites under getAppPath each time totales runs.
     */
    private static final String FILE_PRINT = "ticekt3.pdf";
    /**
     * items through total hold display strings such as "1,160.00". totales shows them, the ticket
     * printers copy them and the validarusuario methods post them back. Each of those requests
     * recomputes ivaspor from iva.
     */
    String dato, Objetos_v, check_tareas, items, subtotal1, descuento, subtotal2, iva, total, link, porcen, ivaspor, fact;
    /**
     * Flat server arrays: ja4 from valet4, ja2 from pedidos, ja1 from conceptos with 21 slots per
     * item, ja3 from conceptos_total and ja5 from revalidar. Readers index them by fixed
     * positions, so an array that is too short throws JSONException at the first missing index.
     */
    JSONArray ja1,ja2,ja3,ja4,ja5;
    ArrayList<String> conceptos;
    /**
     * Shared settings store. It is read for flags and ids throughout, and written with the order
     * id, note/invoice value, phone, link, selected concept id and vehicle status.
     */
    private Configuracion Conf;
    /**
     * formato is built from these symbols in onCreate and is used for every amount taken from ja1
     * and ja3.
     */
    DecimalFormatSymbols simbolos;
    DecimalFormat formato;
    /**
     * Firebase Storage root, from which the damage image is resolved under Conf.getNip().
     */
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * userInteraction, userInteraction2 and userInteraction3 gate the radio and checkbox
     * listeners. Code sets one to false before checking a control from server data and back to
     * true afterwards, so only user taps post a change. They start false, so nothing fires until
     * pedidos has synced the controls.
     */
    boolean userInteraction=false;
    boolean userInteraction2=false;
    boolean mostrarProgressDialog=true;
    /**
     * Base directory from getExternalFilesDir(null), filled in onCreate. The logo file
     * logoComercio.png is read from it by onCreate, imprimirDirectoCompleto and pdfTicket.
     */
    private String rutaBaseLocal="";
    private Bitmap imgBitmapLogoComercio=null;
    /**
     * foliot is the folio text built in valet4 and shown in the header and on both printed
     * tickets. auto holds the damage image's download URL as a string.
     */
    String foliot,auto="";
    boolean userInteraction3=false;
    /**
     * QR bitmap of the tracking link, generated in valet4 and passed to the full ticket.
     */
    private Bitmap imgBitmapCodigoQR=null;
    /**
     * Decides whether the full ticket may include the damage image. It starts true and becomes
     * false when the record has no image name or when the download URL lookup fails.
     */
    boolean mostrar2=true;
    /**
     * Damage image stored by DownloadImageTask. It stays null until that task finishes, so
     * printing earlier passes a null image.
     */
    private Bitmap imgBitmapGolpesAuto = null;
    /**
     * Loading overlay. onCreate and the print buttons show it, and the last step of each flow or
     * its error listener closes it.
     */
    LoadingProcess loadingProcess;
    /**
     * Text of a QR-service request URL built in valet4. Printing uses imgBitmapCodigoQR, which is
     * generated locally from the same link.
     */
    String qr;
    /**
     * Binds the views, resets two Conf values, shows the overlay and sends valet4 before wiring
     * the listeners. This order is fine because Volley delivers replies later on the main thread,
     * after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listaconceptos);
        Conf = new Configuracion(this);

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        // Clears Conf's codigo and des on every entry to this screen, so a later read gets null
        // until something sets them again.
        Conf.setCodigo(null);
        Conf.setDes(null);

        conceptos = new ArrayList<>();
        registrar33 = findViewById(R.id.registrar33);
        registrar3 = findViewById(R.id.registrar3);
        registrar6 = findViewById(R.id.registrar6);
        registrar2 = findViewById(R.id.registrar2);
        alert = findViewById(R.id.alert);
        Cliente1 = findViewById(R.id.setCliente1);

        gridList = findViewById(R.id.gridList);
        Nuevo = findViewById(R.id.btnNuevo);
        Whats = findViewById(R.id.btnWhats);
        Qr = findViewById(R.id.btnQR);
        Pdf = findViewById(R.id.btnPdf);
        Proceso = findViewById(R.id.btnProceso);

        espacio1 = findViewById(R.id.espacio1);
        espacio2 = findViewById(R.id.espacio2);
        espacio3 = findViewById(R.id.espacio3);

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
        espacioTelefono=findViewById(R.id.espacioTelefono);
        telefono = findViewById(R.id.setTelefono);

        tipfactnota1 = findViewById(R.id.tipfactnota1);
        tipfactnota2 = findViewById(R.id.tipfactnota2);

        linLaySinItems = findViewById(R.id.linLaySinItems);

        // The overlay shown here is closed by conceptos or conceptos_total, or by an error
        // listener. If valet4 answers with an empty body or with text that is not JSON, nothing in
        // the chain closes it.
        loadingProcess = new LoadingProcess(this);
        loadingProcess.show();
            valet4();

        // Opens RegistroConcepto and finishes this screen. With menu "2" the abonos flag decides:
        // "si" shows a dialog refusing new items, "no" opens the form, and any other value does
        // nothing. For every other menu value the form opens directly.
        Nuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Conf.getMenu().equals("2")){
                if(Conf.getAbonos().equals("si")){
                    AlertaGeneral.showCustomDialog(ListaConceptos.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                        }
                        @Override
                        public void onNegativeClick() {
                        }
                    }, "", "Ya no se pueden añadir más conceptos.", false, true);
                }else if(Conf.getAbonos().equals("no")){
                    Intent i = new Intent(getApplicationContext(), RegistroConcepto.class);
                    startActivity(i);
                    finish();
                }
                }else {
                    Intent i = new Intent(getApplicationContext(), RegistroConcepto.class);
                    startActivity(i);
                    finish();
                }
            }
        });

        Whats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enviar_whats();
            }
        });


        // Routes by the stored vehicle status: "2" goes to proceso2, "1" goes to proceso, and
        // other values do nothing. A JSONException from the ja2 lookups is rethrown as
        // RuntimeException and is not caught inside the click handler.
        Proceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("DebugLista","Entra2: "+Conf.getEstatusAuto());
                try {
                    if(Conf.getEstatusAuto().equals("2")) {
                        Log.e("DebugLista","Entra: "+Conf.getMesj());
                        proceso2();
                    }else if(Conf.getEstatusAuto().equals("1")) {
                        proceso();
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup2 = findViewById(R.id.radioGroup2);
        // The IVA flag chooses which radio group gets a listener: with "0", radioGroup posts
        // through factura2; with "1", radioGroup2 posts through factura3; with any other value
        // neither group reacts. The first button of each group sends 1 and the second sends 2, the
        // same mapping pedidos uses to check them from NotFac.
        if(Conf.getIVA().equals("0")) {
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (userInteraction) {
                    if (checkedId == R.id.radioButton1) {
                        factura2(1);
                    } else if (checkedId == R.id.radioButton2) {
                        factura2(2);
                    }
                }
            });
        }else if(Conf.getIVA().equals("1")) {
            radioGroup2.setOnCheckedChangeListener((group, checkedId) -> {
                if (userInteraction3) {
                    Log.e("DebugLista","CLICK RADIO: "+"1");
                    if (checkedId == R.id.radioButtonNota) {
                        factura3(1);
                    } else if (checkedId == R.id.radioButtonFact) {
                        factura3(2);
                    }
                }
            });
        }
        // Posts the new state through Diagnoticos only when userInteraction2 is true; pedidos
        // clears that flag while it sets the box from ja2 index 16. Without the guard, loading a
        // checked order would post, restart the activity and post again on every load.
        diagnostico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (userInteraction2) {
                    if (isChecked) {
                        Diagnoticos(true);
                    } else if (!isChecked) {
                        Diagnoticos(false);
                    }
                }
            }
        });

        // Fixed symbols make the output independent of the device locale: 1234.5 formats as
        // "1,234.50" and 0 as "0.00".
        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);

        // registrar6 is shown only when the diagnostico setting is "1"; any other value hides it.
        if(Conf.getDiagnostico().equals("1")){
            registrar6.setVisibility(View.VISIBLE);
        }else {
            registrar6.setVisibility(View.GONE);

        }

        // Same directory that getAppPath resolves. The bitmap decoded here is null when
        // logoComercio.png does not exist, because BitmapFactory.decodeFile returns null for a
        // missing file.
        rutaBaseLocal=getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        // The print buttons get their listeners whether WRITE_EXTERNAL_STORAGE is granted or not.
        // When it is denied, the toast is shown as well.
        Dexter.withActivity(ListaConceptos.this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // Despite the button names, Qr prints the full ticket and Pdf prints the
                        // shorter key ticket. Both show the overlay, which the print callbacks or
                        // the missing-printer check close.
                        Qr.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog=false;
                                imprimirDirectoCompleto();
                            }
                        });

                        Pdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog=false;
                                imprimirDirectoLlave();
                            }
                        });
                    }
                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {ToastValet.mostrarToastIncorrecto(ListaConceptos.this,permissionDeniedResponse.getPermissionName() + "need enable");
                        onPermissionGranted(null);
                    }
                    // Continuing lets Dexter go on to the system permission prompt instead of
                    // stopping at the rationale.
                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) { permissionToken.continuePermissionRequest(); }
                }).check();
    }

    private void mostrarPopupMenu2(View view,int posicion) {
        PopupMenu popupMenu = new PopupMenu(this,view);
        popupMenu.getMenuInflater().inflate(R.menu.menu2,popupMenu.getMenu());

        // Mostrar iconos en el menú emergente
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
                // Manejar clics en las opciones del menú
                switch (item.getItemId()) {
                    case R.id.lectorcb:
                        Intent is = new Intent(getApplicationContext(), LectorConcepto.class);
                        startActivity(is);
                        return true;
                    case R.id.nuevoR:
                        Intent i = new Intent(getApplicationContext(), RegistroConcepto.class);
                        startActivity(i);
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * First request of the chain. It posts the ids from Conf and flattens the reply into ja4. It
     * then starts the damage image download, fills the header views and the Conf link and phone,
     * and launches pedidos and revalidar together. Their replies can arrive in either order.
     */
    public void valet4() {
        String URL = "https://servidor.example/app/t_86.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The server separates arrays with " ][ ". Replacing that with a comma
                        // merges them into one flat array, so ["a","b" ][ "c"] becomes
                        // ["a","b","c"] and the positions continue across the parts. An empty body
                        // skips everything and leaves the overlay showing.
                        String s = response.replace(" ][ ", ",");
                        if (s.length() > 0) {
                            try {
                                ja4=new JSONArray(s);
                                Log.e("DebugLista","ja4: "+ja4);
                                descargarImagenGolpeAuto();

                                // The folio is index 18 and index 19 joined by a dash, so "A" and
                                // "12" give "A-12". When index 18 is empty, the plate id from Conf
                                // is used instead.
                                foliot = ja4.getString(18).isEmpty() ? Conf.getUsuPlacas() : ja4.getString(18) + "-" + ja4.getString(19);

                                fecha.setText(ja4.getString(1));
                                // The phone and tracking link are stored in Conf so that
                                // enviar_whats and the printers read them later. The QR bitmap
                                // encodes the same link at 300 by 300.
                                Conf.setNumber(ja4.getString(2));
                                Conf.setLink("https://servidor.example/plataforma/cliente/detalle.php?to=" + ja4.getString(3));
                                qr = "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=" + Conf.getLink() + "&.png";
                                imgBitmapCodigoQR=GenerarImagenQR.generateQRCode(ListaConceptos.this, Conf.getLink(), 300, 300);
                                // The phone row and its spacer appear only when the What setting
                                // is "1".
                                if (Conf.getWhat().equals("1")) {
                                    telefono1.setVisibility(View.VISIBLE);
                                    espacioTelefono.setVisibility(View.VISIBLE);
                                    telefono.setText(Conf.getNumber());
                                } else { telefono1.setVisibility(View.GONE); espacioTelefono.setVisibility(View.GONE);}

                                descripcion.setText(ja4.getString(4));

                               // With the Cliente setting "1" the name from index 0 is shown;
                               // otherwise the whole client row is hidden.
                               if(Conf.getCliente().equals("1")){
                                    try {
                                        cliente.setText(ja4.getString(0));
                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }else {
                                    Cliente1.setVisibility(View.GONE);
                                }
                                // An empty index 5 becomes "Ninguno", which the full ticket prints
                                // when the objetos setting is on.
                                if(ja4.getString(5).equals("")){
                                    Objetos_v = "Ninguno";
                                }else {
                                    Objetos_v = ja4.getString(5);
                                }
                                
                                // pedidos needs foliot, set above, because its reply writes it
                                // into the folio view. revalidar runs in parallel and only sets
                                // check_tareas and the alert state.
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
                // A failed request stops the chain here: the overlay closes and the lists stay
                // empty.
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            // Volley calls getParams when it builds the body, so the Conf ids are read at send
            // time, not when the request object is created; the same holds for every request here.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Requires a stored phone; with an empty number it only shows a dialog. Otherwise it builds a
     * Spanish message with the tracking link and business name, prefixes +52 to the number and
     * opens a WhatsApp click-to-chat URI. It tries the regular WhatsApp package first, then the
     * business one, and only shows a toast when neither is installed.
     */
    public void enviar_whats() {
        if (Conf.getNumber().equals("")) {
            AlertaGeneral.showCustomDialog(ListaConceptos.this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                }
                @Override
                public void onNegativeClick() {
                }
            }, "", "No existe un número de teléfono registrado.", false, true);
        } else {
                link = "Estimado usuario, su auto se encuentra en servicio.\n" +
                        "\n" +
                        "Puede revisar las actualizaciones correspondientes a su vehículo, ingresando al siguiente enlace:\n" +
                        "\n" +
                        Conf.getLink() +
                        "\n" +
                        "\n" +
                        "En caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n" +
                        "\n" +
                        " Gracias. \n" +
                        Conf.getComercioNombre();

                String msj = link;
                String numeroTel = "+52" + Conf.getNumber();

                // Uri.encode escapes spaces and newlines, so the whole message survives as one
                // query value. setPackage then sends the intent straight to the chosen app instead
                // of offering a chooser.
                String uri = "https://wa.me/" + numeroTel + "?text=" + Uri.encode(msj);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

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
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that
     * exception is turned into false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Loads the order row into ja2, writes the folio and plate, and applies the discount and IVA
     * visibility flags. It syncs the note/invoice radio and the diagnostic checkbox with their
     * listeners muted. It calls conceptos in every reply case, including "error" and unparsable
     * text.
     */
    public void pedidos(){
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_3.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s = response.replace("][", ",");
                        folio.setText(foliot);
                        placas.setText(Conf.getPlacas());
                        Log.e("DebugLista","Lista Conceptos: "+s);

                        // The discount and second subtotal show only for setting "1" and hide for
                        // "0"; other values keep the layout's visibility.
                        if(Conf.getDescuento().equals("1")){
                            editTextDesc.setVisibility(View.VISIBLE);
                            ediTextSubTotal2.setVisibility(View.VISIBLE);
                        }else if(Conf.getDescuento().equals("0")){
                            editTextDesc.setVisibility(View.GONE);
                            ediTextSubTotal2.setVisibility(View.GONE);
                        }

                        // The IVA label shows for the IVA setting "0". For "1", conceptos_total
                        // sets iva to "0.00", so the label is hidden.
                        if(Conf.getIVA().equals("0")){
                            ediTextIva.setVisibility(View.VISIBLE);
                        }else if(Conf.getIVA().equals("1")){
                            ediTextIva.setVisibility(View.GONE);
                        }

                        // An "error" reply means there is no order yet: pedido becomes "0", every
                        // total resets to "0.00", NotFac becomes "0" and the action controls hide.
                        // The checkbox is unchecked with userInteraction2 off, and the guard is
                        // then opened so later taps post.
                        if (s.equalsIgnoreCase("error")) {
                            Conf.setPedido("0");
                            items = "0.00";
                            subtotal1 = "0.00";
                            descuento = "0.00";
                            subtotal2 = "0.00";
                            iva = "0.00";
                            total = "0.00";
                            Conf.setNotFac("0");
                            espacio2.setVisibility(View.GONE);
                            Proceso.setVisibility(View.GONE);
                            if (Conf.getWhat().equals("1")) {registrar2.setVisibility(View.GONE);}
                            registrar33.setVisibility(View.GONE);
                            registrar3.setVisibility(View.GONE);
                            tipfactnota1.setVisibility(View.GONE);
                            tipfactnota2.setVisibility(View.GONE);
                            
                            userInteraction2 = false;
                            diagnostico.setChecked(false);
                            userInteraction2 = true;
                        } else if (s.length() > 0) {
                            try {
                                ja2=new JSONArray(s);
                                // Index 0 is the order id that every later order request sends.
                                // Index 13 is the note/invoice value, 1 or 2, that drives the
                                // radios, the totals and the IVA text.
                                Conf.setPedido(ja2.getString(0));
                                Conf.setNotFac(ja2.getString(13));

                                // Checking a radio fires its listener, so the matching flag is
                                // false during the check and true afterwards. A NotFac other than
                                // 1 or 2 leaves the radio as it was.
                                if(Conf.getIVA().equals("0")) {
                                    userInteraction = false;
                                    if (Conf.getNotFac().equals("1")) {
                                        radioGroup.check(R.id.radioButton1);
                                    } else if (Conf.getNotFac().equals("2")) {
                                        radioGroup.check(R.id.radioButton2);
                                    }
                                    userInteraction = true;
                                }else if(Conf.getIVA().equals("1")) {
                                    userInteraction3 = false;
                                    if (Conf.getNotFac().equals("1")) {
                                        radioGroup2.check(R.id.radioButtonNota);
                                    } else if (Conf.getNotFac().equals("2")) {
                                        radioGroup2.check(R.id.radioButtonFact);
                                    }
                                    userInteraction3 = true;
                                }

                                // Same guard for the checkbox from index 16: "1" checks it, "0"
                                // unchecks it, and anything else leaves it unchanged.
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
                        // Runs for every reply, so the item request goes out even when the order
                        // reply was "error" or could not be parsed.
                        conceptos();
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
                //Enviando parametros a nuestro WS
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
     * Loads this vehicle's item list and hands it to conceptos_total. It closes the overlay on any
     * reply.
     */
    public void conceptos(){
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_1.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();

                        String s = response.replace("][", ",");

                        // An "error" reply means there are no items. The totals reset, the grid is
                        // swapped for the empty-list layout and the action controls hide. totales
                        // is not called in this branch, so the total labels and the PDF are not
                        // rewritten.
                        if (s.equalsIgnoreCase("error")) {
                            items = "0.00";
                            subtotal1 = "0.00";
                            descuento = "0.00";
                            subtotal2 = "0.00";
                            iva = "0.00";
                            total = "0.00";
                            gridList.setVisibility(View.GONE);
                            linLaySinItems.setVisibility(View.VISIBLE);
                            espacio2.setVisibility(View.GONE);
                            Proceso.setVisibility(View.GONE);
                            if (Conf.getWhat().equals("1")) {registrar2.setVisibility(View.GONE);}
                            registrar33.setVisibility(View.GONE);
                            registrar3.setVisibility(View.GONE);
                            tipfactnota1.setVisibility(View.GONE);
                            tipfactnota2.setVisibility(View.GONE);
                        } else if (s.length() > 0) {
                            try {
                                // Each item fills 21 consecutive slots of this flat array, and
                                // llenado, both printers and pdfTicket all step through it by 21.
                                ja1=new JSONArray(s);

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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
                params.put("idauto", Conf.getUsuPlacas());
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the order sums into ja3 and turns them into display strings. Index 0 is the item
     * count, index 1 the first subtotal, index 3 the discount, and index 4 the amount after
     * discount, which is also the total unless IVA is added. It reads ja2 indexes 13, 20 and 21,
     * so it needs pedidos to have parsed ja2.
     */
    public void conceptos_total(){
        String URL = "https://servidor.example/app/t_8.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();

                        String response1 = response.replace("][", ",");
                        // An "error" reply zeroes every total and still calls totales, so the
                        // labels, the PDF and the grid are refreshed.
                        if(response1.equalsIgnoreCase("error")){
                            items = "0.00";
                            subtotal1 = "0.00";
                            descuento = "0.00";
                            subtotal2 = "0.00";
                            iva = "0.00";
                            total = "0.00";
                            totales();
                        }else if(response1.length()>0) {
                            try {
                                ja3=new JSONArray(response1);

                                // A count of "0" zeroes the totals and skips all the formatting
                                // below, then reaches totales.
                                if (ja3.getString(0).equals("0")) {
                                    items = "0.00";
                                    subtotal1 = "0.00";
                                    descuento = "0.00";
                                    subtotal2 = "0.00";
                                    iva = "0.00";
                                    total = "0.00";
                                } else {
                                    if (ja3.getString(0).equals("0")) {
                                        espacio2.setVisibility(View.GONE);
                                        Proceso.setVisibility(View.GONE);
                                        if (Conf.getWhat().equals("1")) {registrar2.setVisibility(View.GONE); }
                                        registrar33.setVisibility(View.GONE);
                                        registrar3.setVisibility(View.GONE);
                                        tipfactnota1.setVisibility(View.GONE);
                                        tipfactnota2.setVisibility(View.GONE);
                                    } else {
                                        // When there are items, the process button, the phone row
                                        // (when enabled) and one pricing pair appear: registrar33
                                        // and registrar3 for IVA "0", or tipfactnota1 and
                                        // tipfactnota2 for IVA "1".
                                        espacio2.setVisibility(View.VISIBLE);
                                        Proceso.setVisibility(View.VISIBLE);
                                        if (Conf.getWhat().equals("1")) {registrar2.setVisibility(View.VISIBLE);}

                                        if(Conf.getIVA().equals("0")) {
                                            registrar33.setVisibility(View.VISIBLE);
                                            registrar3.setVisibility(View.VISIBLE);
                                            tipfactnota1.setVisibility(View.GONE);
                                            tipfactnota2.setVisibility(View.GONE);
                                        }else if(Conf.getIVA().equals("1")) {
                                            registrar33.setVisibility(View.GONE);
                                            registrar3.setVisibility(View.GONE);
                                            tipfactnota1.setVisibility(View.VISIBLE);
                                            tipfactnota2.setVisibility(View.VISIBLE);
                                        }

                                        // With the firma setting "1", ja2 index 20 "1" and index
                                        // 21 "0" switch the process button to the waiting image.
                                        // proceso and proceso2 show the waiting dialog for the
                                        // same pair.
                                        if(Conf.getFirma().equals("1")){
                                            if(ja2.getString(20).equals("1") && ja2.getString(21).equals("0")) {
                                                Proceso.setImageResource(R.drawable.imprimir_presupuesto_espera);
                                            }
                                        }
                                    }
                                    // String.format uses the device's default locale, unlike the
                                    // fixed formato, so the count's decimal separator follows the
                                    // device; "3" becomes "3.00" in a dot-separator locale.
                                    double itemss = Double.parseDouble(ja3.getString(0));
                                    String formatted = String.format("%.2f", itemss);
                                    items = formatted;

                                    if(Conf.getIVA().equals("0")) {
                                        if (ja2.getString(13).equals("1")) {
                                            String subc1 = ja3.getString(1);
                                            // The amounts arrive with six decimals. Dropping the
                                            // last four digits keeps two before parsing and
                                            // formatting, so "1234.567800" becomes "1234.56"
                                            // (truncated, not rounded) and then "1,234.56". This
                                            // relies on the six-decimal shape; a value whose last
                                            // digit run is exactly four long loses all of it.
                                            String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$", "")));
                                            String descc1 = ja3.getString(3);
                                            String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$", "")));
                                            String subc3 = ja3.getString(4);
                                            String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));
                                            // In note mode (index 13 "1") the total equals index 4
                                            // and the IVA is "0.00".
                                            String totalc1 = ja3.getString(4);
                                            String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                                            subtotal1 = subc2;
                                            descuento = descc2;
                                            subtotal2 = subc4;
                                            iva = "0.00";
                                            total = totalc2;

                                        } else if (ja2.getString(13).equals("2")) {
                                            String subc1 = ja3.getString(1);
                                            String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$", "")));

                                            String descc1 = ja3.getString(3);
                                            String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$", "")));

                                            String subc3 = ja3.getString(4);
                                            String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));


                                            // Invoice mode adds 16 percent of index 4. For
                                            // "1000.000000" the IVA is 160.0, formatted as
                                            // "160.00", and the total is 1000 + 160, formatted as
                                            // "1,160.00". The base is parsed with
                                            // Float.parseFloat, so it has float precision before
                                            // it is widened to double.
                                            double ivas = Float.parseFloat(ja3.getString(4));
                                            double ivass = (ivas * 16) / 100;
                                            String ivasc1 = String.valueOf(ivass);
                                            String ivasc2 = formato.format(Double.parseDouble(ivasc1.replaceFirst("\\d{4}$", "")));

                                            // The formatted strings contain grouping commas, which
                                            // Double.parseDouble rejects, so the commas are
                                            // removed before adding.
                                            String numero=ivasc2;
                                            numero=numero.replace(",", "").trim();
                                            double valor = Double.parseDouble(numero);
                                            String numero2=subc4;
                                            numero2=numero2.replace(",","").trim();
                                            double valor2 = Double.parseDouble(numero2);


                                            double totals = valor+valor2;
                                            String totalc1 = String.valueOf(totals);
                                            String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                                            subtotal1 = subc2;
                                            descuento = descc2;
                                            subtotal2 = subc4;
                                            iva = ivasc2;
                                            total = totalc2;
                                        }
                                    }else if(Conf.getIVA().equals("1")) {
                                        String subc1 = ja3.getString(1);
                                        String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$", "")));
                                        String descc1 = ja3.getString(3);
                                        String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$", "")));
                                        String subc3 = ja3.getString(4);
                                        String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$", "")));
                                        String totalc1 = ja3.getString(4);
                                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                                        subtotal1 = subc2;
                                        descuento = descc2;
                                        subtotal2 = subc4;
                                        iva = "0.00";
                                        total = totalc2;
                                    }
                                }

                                // Reached for both zero and non-zero counts, after the strings
                                // above are set.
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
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
     * Writes the six summary labels from the fields, then rewrites the PDF and rebuilds the grid.
     * When ja2 is null or empty it uses the note layout with the IVA hidden.
     */
    public void totales(){
        try {

            ediTextCantItem.setText("Items : " + items);
            if(ja2!=null && ja2.length()>0) {
                if (ja2.getString(13).equals("1")) {
                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                    // Note mode hides the IVA label even if pedidos made it visible.
                    ediTextIva.setVisibility(View.GONE);
                } else if (ja2.getString(13).equals("2")) {
                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                    // Invoice mode sets the IVA text but leaves its visibility alone; that comes
                    // from pedidos' IVA-setting rule.
                    ediTextIva.setText("IVA 16% : $ " + iva);
                }
            }else {
                ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                editTextDesc.setText("Desct. : $ " + descuento);
                ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                ediTextIva.setVisibility(View.GONE);
            }
            ediTextTotal.setText("Total : $ " + total);

            // pdfTicket reads ja1 and ja4, and llenado reads ja1. Both find ja1 set, because
            // conceptos_total only starts after conceptos has parsed it.
            pdfTicket();
            llenado();
        } catch (JSONException e) {
            // A JSONException here is rethrown unchecked from inside a Volley callback.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one grid cell per 21-slot item: the title from index 5, the subtitle "ID:" plus index
     * 0, and a detail line from quantity (index 7), unit price (8), discount percent (9) and line
     * total (11). The anonymous adapter then writes these into each row view.
     */
    public void llenado() {
        ArrayList<ConceptosClassGrid> concepto = new ArrayList<>();
        for (int i = 0; i < ja1.length(); i += 21) {
            try {
                String color = "#3350FA";

                String unidad1 = ja1.getString(i+7);
                String unidad2=formato.format(Double.parseDouble(unidad1.replaceFirst("\\d{4}$", "")));
                String precio1 = ja1.getString(i+8);
                String precio2=formato.format(Double.parseDouble(precio1.replaceFirst("\\d{4}$", "")));
                String total1=ja1.getString(i+11);
                String total2=formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));
                String desc1=ja1.getString(i+9);
                String desc2=formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$", "")));

                // A discount of exactly "0.000000" gives "2.00 X 150.00 \n = $ 300.00". Any other
                // text, even "0.0", gives the bracketed form, for example "( 2.00 X 150.00 ) -
                // 10.00 % \n = $ 270.00", with the total taken from the server, not computed here.
                if(ja1.getString(i+9).equals("0.000000")) {
                    dato = unidad2 + " X " + precio2 + " \n = $ " + total2;
                }else{
                    dato ="( "+unidad2+" X "+precio2+" ) - "+desc2+" % \n = $ "+total2;
                }

                // Every cell uses the same blue. The comparison above works on the raw index 9
                // text, not on the parsed number.
                concepto.add(new ConceptosClassGrid(color, ja1.getString(i+5), "ID:"+ja1.getString(i+0), dato));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // activity_conceptos_lista4 is the row layout. Each view lookup is null-checked, so a row
        // without one of the views just skips that field.
        gridList.setAdapter(new adaptador_Conceptos(this, R.layout.activity_conceptos_lista4, concepto) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    if (line != null)
                        line.setBackgroundColor(Color.parseColor(((ConceptosClassGrid) entrada).getColorCode()));

                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (title != null)
                        title.setText(((ConceptosClassGrid) entrada).getTitle());

                    TextView subtitle = (TextView) view.findViewById(R.id.sub1);
                    if (subtitle != null)
                        subtitle.setText(((ConceptosClassGrid) entrada).getSubtitle());

                    TextView subtitle2 = (TextView) view.findViewById(R.id.sub2);
                    if (subtitle2 != null)
                        subtitle2.setText(((ConceptosClassGrid) entrada).getSubtitle2());

                    // Set again every time a row binds, replacing the previous listener. The
                    // position is multiplied by 21 to map a tapped row back to its slots, so row 2
                    // reads ja1 index 42 as the id.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Log.d("GridView", "Item clicked at position: " + position);
                                // Cada concepto ocupa 21 posiciones en ja1
                                int posicion=position*21;
                                // The id is stored in Conf before the menu opens, which lets
                                // eliminar, which posts Conf.getConcepto, act on the tapped row.
                                Conf.setConcepto(ja1.getString(posicion+0));
                                mostrarPopupMenu(view,position);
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
     * Shows the edit/delete menu for the tapped item. opcion1 deletes it through eliminar; opcion2
     * opens EditarConcepto without finishing this screen.
     */
    private void mostrarPopupMenu(View view,int position) {
        PopupMenu popupMenu = new PopupMenu(this,view);
        popupMenu.getMenuInflater().inflate(R.menu.menu,popupMenu.getMenu());

        // Mostrar iconos en el menú emergente
        try {
            // setForceShowIcon is called through reflection so the menu icons appear. If the
            // method is missing or inaccessible, the exception is only printed and the menu still
            // opens without icons.
            Method method = popupMenu.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            method.setAccessible(true);
            method.invoke(popupMenu, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Manejar clics en las opciones del menú
                switch (item.getItemId()) {
                    case R.id.opcion1:
                        eliminar();
                        return true;
                    case R.id.opcion2:
                        Intent i = new Intent(getApplicationContext(), EditarConcepto.class);
                        startActivity(i);
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Posts the diagnostic flag as "1" or "0" along with the diagnostic price from Conf. After
     * either reply it restarts this activity, so the whole chain reloads.
     */
    public void Diagnoticos(boolean estado) {
        String est=estado ? "1" : "0";
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_25.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();
                        if (response.equals("error")) {
                            ToastValet.mostrarToastIncorrecto(ListaConceptos.this, "Estado No Cambiado");
                            // These write methods refresh the screen by starting a fresh
                            // ListaConceptos and finishing this one.
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Estado Cambiado");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                loadingProcess.cancel();
                // Only a network failure shows the blocking alert; the checkbox keeps its new
                // checked state while the alert is shown.
                alertaErrorAlRegistrar("Error al registrar \n\n" +
                        "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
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
     * Deletes the item whose id the grid click stored, then restarts the activity after either
     * reply; the "error" branch also closes the overlay.
     */
    public void eliminar() {
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_17.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s = response.replace("][", ",");
                        if (s.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastIncorrecto(ListaConceptos.this, "Conepto No Eliminado");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Conepto Eliminado");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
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
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getConcepto());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the chosen value from radioGroup, 1 or 2, for the current order, then restarts the
     * activity so pedidos reads the new index 13 back.
     */
    public void factura2(int dato_r) {
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_4.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s = response.replace("][", ",");
                        if (s.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Cambio No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Cambio Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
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
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_pedido", Conf.getPedido());
                params.put("dato", String.valueOf(dato_r));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same as factura2 but for radioGroup2, which is used with the IVA setting "1"; it posts to a
     * different endpoint.
     */
    public void factura3(int dato_r) {
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_74.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s = response.replace("][", ",");
                        if (s.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Cambio No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Cambio Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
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
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_pedido", Conf.getPedido());
                params.put("dato", String.valueOf(dato_r));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Handles the process button while the vehicle status is "1". It acts only when revalidar has
     * set check_tareas to "0"; until revalidar answers, check_tareas is null and the tap does
     * nothing.
     */
    public void proceso() throws JSONException {
        Log.e("DebugLista","ListaC check_tareas: "+check_tareas);
        if ("0".equals(check_tareas)) {
            // With firma "1", the ja2 index 20 and 21 pair picks the step: 0 and 0 asks for
            // authorization, 1 and 0 shows the waiting notice, and 1 and 1 shows the confirmed
            // notice; other pairs do nothing. The first if is not chained with else, but its pair
            // cannot match the later ones.
            if(Conf.getFirma().equals("1")){
                if(ja2.getString(20).equals("0") && ja2.getString(21).equals("0")) {
                    alertaEnvio();
                }if(ja2.getString(20).equals("1") && ja2.getString(21).equals("0")) {
                    AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {}
                        @Override
                        public void onNegativeClick() { }
                    }, "", "Espera de confirmación del presupuesto por cliente.", false, true);
                }else if(ja2.getString(20).equals("1") && ja2.getString(21).equals("1")) {
                    AlertaGeneral.showCustomDialog(ListaConceptos.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {}
                        @Override
                        public void onNegativeClick() {}
                    }, "", "Cotización Confirmada.", false, true);
                }
            }else{
                // With any other firma value it registers the totals directly, without a dialog.
                validarusuario3();
            }
        }
    }

    /**
     * Offers three choices: positive registers through validarusuario2 and moves to Proceso, pen
     * posts through validarusuario and returns to the dashboard, and negative only closes the
     * overlay.
     */
    public void alertaEnvio(){
        AlertaPendiente.showCustomDialog(ListaConceptos.this, new DialogCallback2() {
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
     * Posts the displayed totals for the order. On success it sets the stored vehicle status to
     * "2", which makes later taps on the process button use proceso2, and opens Proceso; an
     * "error" reply restarts this screen instead.
     */
    public void validarusuario3() {
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_5.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s = response.replace("][", ",");
                        if (s.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro Exitoso");
                            String p = Conf.getUsuPlacas();
                            Conf.setEstatusAuto("2");

                            Intent i = new Intent(getApplicationContext(), Proceso.class);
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
                // ivaspor is the rate sent with the amounts: "00.000000" when iva is exactly
                // "0.00", and "16.000000" otherwise. The amounts go as formatted strings, so a
                // total of 1160 is posted as "1,160.00", and descuento_total is always "0.00".
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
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
     * Same body and outcome as validarusuario3, posted to the endpoint for the path chosen by the
     * positive button in alertaEnvio.
     */
    public void validarusuario2() {
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_56.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s = response.replace("][", ",");
                        if (s.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro Exitoso");
                            String p = Conf.getUsuPlacas();
                            Conf.setEstatusAuto("2");

                            Intent i = new Intent(getApplicationContext(), Proceso.class);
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
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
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
     * Same totals body as validarusuario3, but success leaves the vehicle status unchanged and
     * goes to DashBoardActivity.
     */
    public void validarusuario() {
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_57.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s = response.replace("][", ",");
                        if (s.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro Exitoso");
                            Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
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
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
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
     * Handles the process button once the vehicle status is "2". With check_tareas "0" it only
     * shows notices: waiting for 1 and 0, confirmed for 1 and 1 with firma on, and confirmed
     * whenever firma is off. With "1" it asks through alertaEnvio2 when firma is on and the pair
     * is 1 and 1, and posts validarusuario33 directly when firma is off.
     */
    public void proceso2() throws JSONException {
        if ("0".equals(check_tareas)) {
            if(Conf.getFirma().equals("1")){
                if(ja2.getString(20).equals("1") && ja2.getString(21).equals("0")) {
                    AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {}
                        @Override
                        public void onNegativeClick() { }
                    }, "", "Espera de confirmación del presupuesto por cliente.", false, true);
                }else if(ja2.getString(20).equals("1") && ja2.getString(21).equals("1")) {
                    AlertaGeneral.showCustomDialog(ListaConceptos.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {}
                        @Override
                        public void onNegativeClick() {}
                    }, "", "Cotización Confirmada.", false, true);
                }
            }else{
                AlertaGeneral.showCustomDialog(ListaConceptos.this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {}
                    @Override
                    public void onNegativeClick() {}
                }, "", "Cotización Confirmada.", false, true);
            }
        }else if("1".equals(check_tareas)){
            Log.e("DebugLista","Entra2 check_tareas: "+check_tareas.equals("1"));
                if(Conf.getFirma().equals("1")){
                    Log.e("DebugLista","Entra2 getFirma: "+Conf.getFirma());
                Log.e("DebugLista","Entra2 p: "+ja2.getString(20));
                Log.e("DebugLista","Entra2 v: "+ja2.getString(21));
                    if(ja2.getString(20).equals("1") && ja2.getString(21).equals("1")) {
                        alertaEnvio2();
                    }
                }else{
                    validarusuario33();
                }
        }
    }

    /**
     * Positive posts validarusuario33 and moves to Proceso, pen posts validarusuario1 and returns
     * to the dashboard, and negative only closes the overlay.
     */
    public void alertaEnvio2(){
        AlertaPendiente.showCustomDialog(ListaConceptos.this, new DialogCallback2() {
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
     * Same totals body as validarusuario3 on its own endpoint; success keeps the status at "2" and
     * reopens Proceso.
     */
    public void validarusuario33() {
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_58.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s = response.replace("][", ",");
                        if (s.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro Exitoso");
                            String p = Conf.getUsuPlacas();
                            Conf.setEstatusAuto("2");

                            Intent i = new Intent(getApplicationContext(), Proceso.class);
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
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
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
     * Same totals body again; success goes to DashBoardActivity without touching the stored
     * status.
     */
    public void validarusuario1() {
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_59.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String s = response.replace("][", ",");
                        if (s.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro No Exitoso");
                            Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                            startActivity(i);
                            finish();
                        } else {
                            ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Registro Exitoso");
                            Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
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
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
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
     * Posts the plate id and sets check_tareas from the reply. "error" gives "0" and hides the
     * alert view. Any other non-empty reply is parsed into ja5, gives "1", shows the alert and
     * restyles the process button. A reply that is not JSON leaves check_tareas as it was.
     */
    public void revalidar() {
        //Creamos un StringRequest con el metodo POST
        String URL = "https://servidor.example/app/t_60.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("DebugLista","ListaC: "+response);
                        String s = response.replace("][", ",");
                        if (s.equalsIgnoreCase("error")) {
                            Log.e("DebugLista","ListaC: "+"0");
                            alert.setVisibility(View.GONE);
                            check_tareas="0";
                            // The pricing controls are adjusted only in the "error" branch: status
                            // "1" enables them at full opacity, and status "2" disables them and
                            // greys them to half opacity.
                            if(Conf.getEstatusAuto().equals("1")) {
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
                                // RadioGroup.setEnabled does not reach the group's children, so
                                // each radio button's clickable and focusable flags are set one by
                                // one; those flags are what block or allow taps.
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
                            }else if(Conf.getEstatusAuto().equals("2")) {
                                registrar33.setEnabled(false);
                                registrar33.setAlpha((float) 0.5);
                                registrar3.setEnabled(false);
                                registrar3.setAlpha((float) 0.5);
                                tipfactnota1.setEnabled(false);
                                tipfactnota1.setAlpha((float) 0.5);
                                tipfactnota2.setEnabled(false);
                                tipfactnota2.setAlpha((float) 0.5);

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
                        } else if (s.length() > 0) {
                            try {
                                ja5 = new JSONArray(s);

                                check_tareas="1";

                                alert.setVisibility(View.VISIBLE);
                                Proceso.setBackgroundResource(R.drawable.boton_descargar_relleno);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves check_tareas null, so proceso and proceso2 ignore the
                // process button.
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //Enviando parametros a nuestro WS
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //AlertaErrorAlRegistrar
    public void alertaErrorAlRegistrar(String texto){
        // Both callbacks do nothing, so the dialog only informs the user.
        AlertaGeneral.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() { }
            @Override
            public void onNegativeClick() { }
        },"", texto, true, false);
    }

    /**
     * The damage image name is ja4 index 6, stored under Conf.getNip() + "/auto/" in Firebase
     * Storage. mostrar2 only decides whether the full ticket includes a damage image. The ticket
     * prints the bitmap downloaded here.
     */
    private void descargarImagenGolpeAuto() {
        try {
            // An empty image name skips the download and keeps the image off the full ticket.
            if(!ja4.getString(6).isEmpty()) {
                StorageReference imageRef = storageReference.child(Conf.getNip() + "/auto/" + ja4.getString(6));

                // getDownloadUrl resolves asynchronously; its callbacks run later, and only then
                // is the bitmap fetched.
                imageRef.getDownloadUrl()
                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                auto = String.valueOf(uri);

                                mostrar2 = true;
                                // mostrar2 becomes true before the bitmap exists, so until
                                // DownloadImageTask finishes the full ticket passes a null golpes
                                // image.
                                new DownloadImageTask().execute(auto);

                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                // A missing file or a failed lookup keeps the image off the ticket
                                // without showing an error dialog.
                                mostrar2 = false;
                                mostrarProgressDialog = true;
                            }
                        });
            }else{
                mostrar2 = false;
                mostrarProgressDialog = true;
            }
        } catch (JSONException e) {
            // A JSONException on index 6 closes the overlay and shows the ticket error dialog.
            errorAlGnerarTicket();
            e.printStackTrace();
        }
    }

    /**
     * Downloads the bytes off the main thread in doInBackground and stores the decoded bitmap in
     * onPostExecute, which runs on the main thread, so the field is written only there.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                // decodeStream returns null when the bytes are not an image, and onPostExecute
                // treats that like a failed download.
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                // El aviso de error se muestra en onPostExecute, en el hilo principal
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                imgBitmapGolpesAuto = bitmap;
                mostrarProgressDialog = true;
            } else {
                // A null bitmap shows the ticket error dialog as soon as the download ends,
                // whether or not a print was requested.
                errorAlGnerarTicket();
            }
        }
    }

    /**
     * Closes the overlay and shows a dialog whose callbacks do nothing.
     */
    private void errorAlGnerarTicket() {
        loadingProcess.cancel();
        AlertaValet.showCustomDialog(ListaConceptos.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }
            @Override
            public void onNegativeClick() {
            }
        }, Global.getTituloAlerta(),
                "Error al generar ticket, intentelo más tarde",
                Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
    }

    /**
     * Prints the full ticket: logo, QR, client, plate, contents, damage image, fuel, accessories,
     * mileage, terms, items and totals, each gated by its Conf flag. It reads the fields filled by
     * the load chain, so a tap before the chain finishes prints nulls or no items.
     */
    private void imprimirDirectoCompleto() {


        // ═══════════════════════════════════════════
        // IMAGENES EN BITMAP
        // ═══════════════════════════════════════════
        android.graphics.Bitmap logo_comercio     = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        // The logo is decoded fresh from disk above, while the QR and damage bitmaps come from
        // valet4 and DownloadImageTask and may still be null.
        android.graphics.Bitmap qr = imgBitmapCodigoQR;
        android.graphics.Bitmap golpes = imgBitmapGolpesAuto;
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(ListaConceptos.this);

        try {
            // The printer address comes from storage. With none saved, the method closes the
            // overlay, shows a toast and prints nothing.
            String mac = EscPosHelper.getMacGuardada(ListaConceptos.this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            // ═══════════════════════════════════════════
            // ACCESORIOS, NIVEL GAS, KILOMETRAJE
            // ═══════════════════════════════════════════
            boolean[] accesorios = null;
            String nivelGas = "";
            String km       = "";

            // Contents data is added only with the accesorios setting "1" and a loaded ja4;
            // otherwise accessories stay null and fuel and mileage stay empty.
            if (Conf.getAccesorios().equals("1")) {
                if(ja4!=null) {
                    // Eight flags from ja4 indexes 8 to 15 in that fixed order, each true only for
                    // "1".
                    accesorios = new boolean[]{
                            ja4.getString(8).equals("1"),
                            ja4.getString(9).equals("1"),
                            ja4.getString(10).equals("1"),
                            ja4.getString(11).equals("1"),
                            ja4.getString(12).equals("1"),
                            ja4.getString(13).equals("1"),
                            ja4.getString(14).equals("1"),
                            ja4.getString(15).equals("1")
                    };
                    String[] niveles = {"E", "< 1/4", "1/4", "< 1/2",
                            "1/2", "< 3/4", "3/4", "< 1", "F"};
                    int idx = 0;
                    try {
                        // Index 7 picks the fuel level: 4 gives "1/2", 12 is clamped to "F", a
                        // negative value gives an empty string, and unparsable text falls back to
                        // 0, which gives "E".
                        idx = Integer.parseInt(ja4.getString(7));
                    } catch (Exception ignored) {
                    }
                    nivelGas = idx < 0 ? "" : niveles[Math.min(idx, niveles.length - 1)];
                    // The mileage is copied as text from index 16.
                    km = ja4.getString(16);
                }
            }

            // ═══════════════════════════════════════════
            // FECHA
            // ═══════════════════════════════════════════
            Calendar fecha1 = Calendar.getInstance();
            // Calendar months start at 0, hence the +1. Each part below 10 gets a leading zero, so
            // hour 9 and minute 5 print as 09:05.
            int anio1 = fecha1.get(Calendar.YEAR);
            int mes11 = fecha1.get(Calendar.MONTH) + 1;
            String mes1 = mes11 > 9 ? String.valueOf(mes11) : "0" + mes11;
            int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);
            String dia1 = dia11 > 9 ? String.valueOf(dia11) : "0" + dia11;
            int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
            String hora1 = hora11 > 9 ? String.valueOf(hora11) : "0" + hora11;
            int min11 = fecha1.get(Calendar.MINUTE);
            String min1 = min11 > 9 ? String.valueOf(min11) : "0" + min11;

            // ═══════════════════════════════════════════
            // LLENAR TicketOrden
            // ═══════════════════════════════════════════
            EscPosHelper.ClienteCompleto cliente = new EscPosHelper.ClienteCompleto();

            // ═══════════════════════════════════════════
            // ENCABEZADO
            // ═══════════════════════════════════════════
            cliente.nombreValet = Conf.getNombre();
            cliente.folio = foliot;
            cliente.fecha = dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1;

            // ═══════════════════════════════════════════
            // COMERCIO
            // ═══════════════════════════════════════════
            cliente.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;

            // The business line is the uppercased name, a dash and the business phone, and appears
            // only with the nomEst setting "1".
            cliente.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            cliente.qr = qr;

            // ═══════════════════════════════════════════
            // CLIENTE
            // ═══════════════════════════════════════════
            cliente.cliente = Conf.getCliente().equals("1") && ja4 != null && !ja4.getString(0).equals("") ? ja4.getString(0) : null;

            // Each field is null when its setting is off or its data is empty, and the helper
            // receives these values as they are.
            cliente.telefono = Conf.getWhat().equals("1") ? Conf.getNumber() : null;

            cliente.placa = !Conf.getPlacas().equals("") ? Conf.getPlacas() : null;

            cliente.descripcion = ja4 != null && !ja4.getString(4).equals("") ? ja4.getString(4) : null;

            // costo is null on both tickets.
            cliente.costo = null;

            // ═══════════════════════════════════════════
            // CONTENIDO VEHICULO
            // ═══════════════════════════════════════════
            cliente.objetos    = Conf.getObjetos().equals("1") ? Objetos_v : null;
            // The damage image needs the danios setting "1", a non-empty name at index 6 and
            // mostrar2 true. golpes itself can still be null while the download is pending.
            cliente.golpes     = Conf.getDanios().equals("1") && ja4 != null && !ja4.getString(6).isEmpty() && mostrar2 ? golpes : null;
            cliente.nivelGas   = nivelGas;
            cliente.accesorios = accesorios;
            cliente.kilometraje= km;

            // ═══════════════════════════════════════════
            // TERMINOS Y CONDICIONES
            // ═══════════════════════════════════════════
            cliente.terminos = Conf.getTerCon().equals("1") && ja4 != null ? ja4.getString(17) : null;

            // ═══════════════════════════════════════════
            // ITEMS
            // ═══════════════════════════════════════════
            List<EscPosHelper.ItemTicketOrdenCompleto> items = new ArrayList<>();
            // Same 21-slot walk as llenado, but the item discount comes from index 10 rather than
            // the percent at index 9. Each amount goes through the four-digit trim and formato.
            if (ja1 != null && ja1.length() > 0) {
                for (int i = 0; i < ja1.length(); i += 21) {
                    EscPosHelper.ItemTicketOrdenCompleto item = new EscPosHelper.ItemTicketOrdenCompleto();
                    item.concepto = ja1.getString(i + 5);
                    String cant1 = ja1.getString(i + 7);
                    item.cantidad = formato.format(Double.parseDouble(cant1.replaceFirst("\\d{4}$", "")));
                    String preciou1 = ja1.getString(i + 8);
                    item.precio_unitario = formato.format(Double.parseDouble(preciou1.replaceFirst("\\d{4}$", "")));
                    String desc1 = ja1.getString(i + 10);
                    item.descuentoc = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$", "")));
                    String total1 = ja1.getString(i + 11);
                    item.precio_final = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));
                    items.add(item);
                }
            }
            cliente.items = items;

            // ═══════════════════════════════════════════
            // TOTALES
            // ═══════════════════════════════════════════
            String sub1   = subtotal1;
            String desc3    = descuento;
            String sub3   = subtotal2;
            String iva1      = iva;
            String totalg1   = total;

            cliente.subtotal1 = sub1;
            // The discount line prints only with the descuento setting "1". The second subtotal
            // prints whenever the discount text is not "0.00", regardless of that setting.
            cliente.descuento = Conf.getDescuento().equals("1") ? desc3 : null;
            cliente.subtotal2 = desc3 != null && !desc3.equals("0.00") ? sub3 : null;
            // IVA text appears only with IVA setting "0" and NotFac "2", for example "IVA 16%:
            // $160.00"; every other combination gives null. NotFac comes from Conf, which pedidos
            // set from ja2 index 13.
            cliente.iva = Conf.getIVA().equals("0") ? (Conf.getNotFac().equals("1") ? null : Conf.getNotFac().equals("2") ? "IVA 16%: $" + iva1 : null) : (Conf.getIVA().equals("1") ? null : null);
            cliente.total = totalg1;

            // ═══════════════════════════════════════════
            // IMPRIMIR
            // ═══════════════════════════════════════════
            helper.imprimir(mac, helper.TClienteCompletoCorto(cliente), new EscPosHelper.Callback() {
                // Both callbacks close the overlay opened by the click, and the error callback
                // shows the helper's message.
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(ListaConceptos.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Prints the short key ticket: header, business name, client, phone, plate, description, items
     * and totals. Logo, QR, contents, damage image, accessories, fuel, mileage and terms are all
     * left null or empty. The printer check and the totals rules match imprimirDirectoCompleto.
     */
    private void imprimirDirectoLlave() {
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(ListaConceptos.this);

        try {
            String mac = EscPosHelper.getMacGuardada(ListaConceptos.this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            // ═══════════════════════════════════════════
            // ACCESORIOS, NIVEL GAS, KILOMETRAJE
            // ═══════════════════════════════════════════
            boolean[] accesorios = null;
            String nivelGas = "";
            String km       = "";

            // ═══════════════════════════════════════════
            // FECHA
            // ═══════════════════════════════════════════
            Calendar fecha1 = Calendar.getInstance();
            int anio1 = fecha1.get(Calendar.YEAR);
            int mes11 = fecha1.get(Calendar.MONTH) + 1;
            String mes1 = mes11 > 9 ? String.valueOf(mes11) : "0" + mes11;
            int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);
            String dia1 = dia11 > 9 ? String.valueOf(dia11) : "0" + dia11;
            int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
            String hora1 = hora11 > 9 ? String.valueOf(hora11) : "0" + hora11;
            int min11 = fecha1.get(Calendar.MINUTE);
            String min1 = min11 > 9 ? String.valueOf(min11) : "0" + min11;

            // ═══════════════════════════════════════════
            // LLENAR TicketOrden
            // ═══════════════════════════════════════════
            EscPosHelper.ClienteCompletoLlave cliente = new EscPosHelper.ClienteCompletoLlave();

            // ═══════════════════════════════════════════
            // ENCABEZADO
            // ═══════════════════════════════════════════
            cliente.nombreValet = Conf.getNombre();
            cliente.folio = foliot;
            cliente.fecha = dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1;

            // ═══════════════════════════════════════════
            // COMERCIO
            // ═══════════════════════════════════════════
            cliente.logo = null;

            cliente.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            // logo and qr are both null, so this ticket carries no images.
            cliente.qr = null;

            // ═══════════════════════════════════════════
            // CLIENTE
            // ═══════════════════════════════════════════
            cliente.cliente = Conf.getCliente().equals("1") && ja4 != null && !ja4.getString(0).equals("") ? ja4.getString(0) : null;

            cliente.telefono = Conf.getWhat().equals("1") ? Conf.getNumber() : null;

            cliente.placa = !Conf.getPlacas().equals("") ? Conf.getPlacas() : null;

            cliente.descripcion = ja4 != null && !ja4.getString(4).equals("") ? ja4.getString(4) : null;

            cliente.costo = null;

            // ═══════════════════════════════════════════
            // CONTENIDO VEHICULO
            // ═══════════════════════════════════════════
            cliente.objetos    = null;
            // The damage image and contents are left off this ticket whatever the settings say.
            cliente.golpes     = null;
            cliente.nivelGas   = nivelGas;
            cliente.accesorios = accesorios;
            cliente.kilometraje= km;

            // ═══════════════════════════════════════════
            // TERMINOS Y CONDICIONES
            // ═══════════════════════════════════════════
            cliente.terminos = null;

            // ═══════════════════════════════════════════
            // ITEMS
            // ═══════════════════════════════════════════
            List<EscPosHelper.ItemTicketOrdenLlave> items = new ArrayList<>();
            // Builds ItemTicketOrdenLlave entries with the same indexes and formatting as the full
            // ticket.
            if(ja1!=null && ja1.length()>0) {
                for (int i = 0; i < ja1.length(); i += 21) {
                    EscPosHelper.ItemTicketOrdenLlave item = new EscPosHelper.ItemTicketOrdenLlave();
                    item.concepto = ja1.getString(i + 5);
                    String cant1 = ja1.getString(i + 7);
                    item.cantidad = formato.format(Double.parseDouble(cant1.replaceFirst("\\d{4}$", "")));
                    String preciou1 = ja1.getString(i + 8);
                    item.precio_unitario = formato.format(Double.parseDouble(preciou1.replaceFirst("\\d{4}$", "")));
                    String desc1 = ja1.getString(i + 10);
                    item.descuentoc = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$", "")));
                    String total1 = ja1.getString(i + 11);
                    item.precio_final = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));
                    items.add(item);
                }
            }
            cliente.items = items;

            // ═══════════════════════════════════════════
            // TOTALES
            // ═══════════════════════════════════════════
            String sub1   = subtotal1;
            String desc3    = descuento;
            String sub3   = subtotal2;
            String iva1      = iva;
            String totalg1   = total;

            cliente.subtotal1 = sub1;
            cliente.descuento = Conf.getDescuento().equals("1") ? desc3 : null;
            cliente.subtotal2 = desc3 != null && !desc3.equals("0.00") ? sub3 : null;
            // Same IVA rule as the full ticket: only IVA "0" with NotFac "2" prints a line.
            cliente.iva = Conf.getIVA().equals("0") ? (Conf.getNotFac().equals("1") ? null : Conf.getNotFac().equals("2") ? "IVA 16%: $" + iva1 : null) : (Conf.getIVA().equals("1") ? null : null);
            cliente.total = totalg1;

            // ═══════════════════════════════════════════
            // IMPRIMIR
            // ═══════════════════════════════════════════
            helper.imprimir(mac, helper.TClienteCompletoLlaveCorto(cliente), new EscPosHelper.Callback() {
                // Closes the overlay and reports success, or shows the helper's error message.
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(ListaConceptos.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(ListaConceptos.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }


    /**
     * Writes an iText PDF of the ticket to FILE_PRINT in the app's external files directory,
     * overwriting the previous file each time totales runs. All content goes into a one-column
     * table that is added to the document only once it is complete, followed by two spacer tables.
     */
    private void pdfTicket() {
        try {
            //Archivo PDF
            String path = getAppPath();
            File directory = new File(path);
            if (!directory.exists())
                directory.mkdirs();
            File file = new File(directory, FILE_PRINT);
            // FileOutputStream truncates any existing file. A FileNotFoundException here skips the
            // PDF and only prints the stack trace.
            FileOutputStream mFileOutputStream = new FileOutputStream(file);

            Document mDocument = new Document();
            // iText needs the writer bound before open; content added after open goes into the
            // file, and close flushes it.
            PdfWriter.getInstance(mDocument, mFileOutputStream);
            mDocument.open();

            //Variables
            int funtamentoBold = Font.BOLD, fundamentoNormal = Font.NORMAL;
            // colorFundamentoGris is black too, so the spacer dots below print black.
            BaseColor colorFundamentoNegro = BaseColor.BLACK, colorFundamentoBlanco = BaseColor.WHITE, colorFundamentoGris = BaseColor.BLACK;
            String regular = "assets/fonts/m_regular.ttf", bold = "assets/fonts/m_semibold.ttf";

            // Sizes by section: 17 for the underscore line, 35 for header values, item names and
            // totals, 25 for labels, and 30 for item detail lines.
            int tamanoSeccion1 = 17, tamanoSeccion2 = 35, tamanoSeccion3 = 35, tamanoSeccion4 = 25,
                    tamanoSeccion5 = 30;

            //Estilos
            Font font;
            Paragraph paragraph;
            PdfPCell celda;
            PdfPTable table;

            //Espacio
            font = FontFactory.getFont(bold, tamanoSeccion1, fundamentoNormal, colorFundamentoNegro);
            paragraph = new Paragraph("___________________________________", font);
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setBorder(Rectangle.NO_BORDER);

            //Encabezado
            table = new PdfPTable(1);
            // Default-cell settings apply only to cells added as text or as a Phrase, such as the
            // "\n\n" spacers. The explicit PdfPCells below set NO_BORDER themselves, so only the
            // spacers draw the top rule.
            table.getDefaultCell().setBorder(Rectangle.TOP);
            table.getDefaultCell().setBorderColor(colorFundamentoNegro);
            table.getDefaultCell().setBackgroundColor(colorFundamentoBlanco);
            table.setWidthPercentage(100);

            paragraph = new Paragraph(" \n" + Conf.getNombre().toUpperCase(), FontFactory.getFont(bold, tamanoSeccion2, fundamentoNormal, colorFundamentoNegro));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setBorder(Rectangle.NO_BORDER);
            table.addCell(celda);

            // The PDF folio is the Conf plate id, not foliot, so it can differ from the folio on
            // screen and on the printed tickets.
            paragraph = new Paragraph("FOLIO: " + Conf.getUsuPlacas(), FontFactory.getFont(bold, tamanoSeccion2, funtamentoBold, colorFundamentoNegro));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setBorder(Rectangle.NO_BORDER);
            table.addCell(celda);

            // The date and time are taken when the PDF is written, and each part is padded to two
            // digits.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            String montht;
            if (month > 9) {
                montht = String.valueOf(month);
            } else {
                montht = "0" + month;
            }
            int date = calendar.get(Calendar.DAY_OF_MONTH);
            String datet;
            if (date > 9) {
                datet = String.valueOf(date);
            } else {
                datet = "0" + date;
            }
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            String hourt;
            if (hour > 9) {
                hourt = String.valueOf(hour);
            } else {
                hourt = "0" + hour;
            }
            int minute = calendar.get(Calendar.MINUTE);
            String minutet;
            if (minute > 9) {
                minutet = String.valueOf(minute);
            } else {
                minutet = "0" + minute;
            }

            paragraph = new Paragraph(datet + "/" + montht + "/" + year + " " + hourt + ":" + minutet + "\n", FontFactory.getFont(bold, tamanoSeccion2, fundamentoNormal, colorFundamentoNegro));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setBorder(Rectangle.NO_BORDER);
            celda.setPaddingBottom(30f);
            table.addCell(celda);

            if (Conf.getLogEst().equals("1")) {
                try {
                    // Image.getInstance throws IOException when logoComercio.png is absent, and
                    // the PDF is then built without the logo.
                    Image logoValet = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                    // The logo is scaled to a fixed 300 by 300 points regardless of its aspect
                    // ratio.
                    logoValet.scaleAbsolute(300f, 300f);
                    celda = new PdfPCell(logoValet);
                    celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celda.setBorder(Rectangle.NO_BORDER);
                    table.addCell(celda);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (Conf.getNomEst().equals("1")) {
                paragraph = new Paragraph("Comercio:", FontFactory.getFont(regular, tamanoSeccion4, fundamentoNormal, colorFundamentoNegro));
                celda = new PdfPCell(paragraph);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                table.addCell(celda);

                paragraph = new Paragraph(Conf.getComercioNombre().toUpperCase() + "\n \n", FontFactory.getFont(bold, tamanoSeccion2, funtamentoBold, colorFundamentoNegro));
                celda = new PdfPCell(paragraph);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                table.addCell(celda);
            }

            // The client block needs the Cliente setting "1" and a non-empty ja4 index 0; a
            // missing index throws JSONException, which is rethrown unchecked at the end.
            if (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) {
                paragraph = new Paragraph("Cliente:", FontFactory.getFont(regular, tamanoSeccion4, fundamentoNormal, colorFundamentoNegro));
                celda = new PdfPCell(paragraph);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                table.addCell(celda);

                paragraph = new Paragraph(ja4.getString(0), FontFactory.getFont(bold, tamanoSeccion2, funtamentoBold, colorFundamentoNegro));
                celda = new PdfPCell(paragraph);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                celda.setPaddingBottom(30f);
                table.addCell(celda);
            }


            if (Conf.getWhat().equals("1")) {
                paragraph = new Paragraph("Teléfono:", FontFactory.getFont(regular, tamanoSeccion4, fundamentoNormal, colorFundamentoNegro));
                celda = new PdfPCell(paragraph);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                table.addCell(celda);

                paragraph = new Paragraph(Conf.getNumber(), FontFactory.getFont(bold, tamanoSeccion2, funtamentoBold, colorFundamentoNegro));
                celda = new PdfPCell(paragraph);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                celda.setPaddingBottom(30f);
                table.addCell(celda);
            }

            // The plate label and value print on every PDF, even when the plate is empty; the
            // client, phone and description blocks are conditional.
            paragraph = new Paragraph("Placa:", FontFactory.getFont(regular, tamanoSeccion4, fundamentoNormal, colorFundamentoNegro));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setBorder(Rectangle.NO_BORDER);
            table.addCell(celda);

            paragraph = new Paragraph(Conf.getPlacas(), FontFactory.getFont(bold, tamanoSeccion2, funtamentoBold, colorFundamentoNegro));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setBorder(Rectangle.NO_BORDER);
            celda.setPaddingBottom(30f);
            table.addCell(celda);


            // The description block prints only for a non-empty index 4.
            if (!ja4.getString(4).equals("")) {
                paragraph = new Paragraph("Descripción:", FontFactory.getFont(regular, tamanoSeccion4, fundamentoNormal, colorFundamentoNegro));
                celda = new PdfPCell(paragraph);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                table.addCell(celda);

                paragraph = new Paragraph(ja4.getString(4), FontFactory.getFont(bold, tamanoSeccion2, funtamentoBold, colorFundamentoNegro));
                celda = new PdfPCell(paragraph);
                celda.setHorizontalAlignment(Element.ALIGN_CENTER);
                celda.setBorder(Rectangle.NO_BORDER);
                celda.setPaddingBottom(30f);
                table.addCell(celda);
            }
            // Added as a plain string, so it takes the default cell and its top border, separating
            // the header from the items.
            table.addCell("\n\n");

            //CONCEPTOS DENTRO DE EL FOR
            for (int i = 0; i < ja1.length(); i += 21) {
                // Each item has its own try, so a JSONException in one item keeps the cells
                // already added for it and moves on to the next item.
                try {
                    paragraph = new Paragraph(ja1.getString(i + 5) + "\n \n", FontFactory.getFont(regular, tamanoSeccion3, funtamentoBold, colorFundamentoNegro));
                    celda = new PdfPCell(paragraph);
                    celda.setHorizontalAlignment(Element.ALIGN_LEFT);
                    celda.setBorder(Rectangle.NO_BORDER);
                    table.addCell(celda);

                    String cant1 = ja1.getString(i + 7);
                    String cant2 = formato.format(Double.parseDouble(cant1.replaceFirst("\\d{4}$", "")));
                    String preciou1 = ja1.getString(i + 8);
                    String preciou2 = formato.format(Double.parseDouble(preciou1.replaceFirst("\\d{4}$", "")));
                    String desc1 = ja1.getString(i + 10);
                    String desc2 = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$", "")));
                    String total1 = ja1.getString(i + 11);
                    String total2 = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));

                    paragraph = new Paragraph("C: " + cant2, FontFactory.getFont(regular, tamanoSeccion5, fundamentoNormal, colorFundamentoNegro));
                    celda = new PdfPCell(paragraph);
                    celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celda.setBorder(Rectangle.NO_BORDER);
                    table.addCell(celda);

                    paragraph = new Paragraph("PU: $" + preciou2, FontFactory.getFont(regular, tamanoSeccion5, fundamentoNormal, colorFundamentoNegro));
                    celda = new PdfPCell(paragraph);
                    celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celda.setBorder(Rectangle.NO_BORDER);
                    table.addCell(celda);

                    // The per-item discount line needs the descuento setting "1" and an index 10
                    // that is not exactly "0.000000".
                    if (Conf.getDescuento().equals("1")) {
                        if (!ja1.getString(i + 10).equals("0.000000")) {
                            paragraph = new Paragraph("D: $" + desc2, FontFactory.getFont(regular, tamanoSeccion5, fundamentoNormal, colorFundamentoNegro));
                            celda = new PdfPCell(paragraph);
                            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            celda.setBorder(Rectangle.NO_BORDER);
                            table.addCell(celda);
                        }
                    }

                    paragraph = new Paragraph("PF: $" + total2 + "\n \n", FontFactory.getFont(regular, tamanoSeccion5, fundamentoNormal, colorFundamentoNegro));
                    celda = new PdfPCell(paragraph);
                    celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celda.setBorder(Rectangle.NO_BORDER);
                    table.addCell(celda);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String sub1 = subtotal1;
            String desc3 = descuento;
            String sub3 = subtotal2;
            String iva1 = iva;
            String totalg1 = total;

            paragraph = new Paragraph("SUBTOTAL: $" + sub1 + "\n", FontFactory.getFont(regular, tamanoSeccion3, funtamentoBold, colorFundamentoNegro));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            celda.setBorder(Rectangle.NO_BORDER);
            table.addCell(celda);

            // The discount and second subtotal print together, only with the descuento setting "1"
            // and a discount other than "0.00". The printed tickets gate these two lines
            // separately.
            if (Conf.getDescuento().equals("1")) {
                if (!desc3.equals("0.00")) {
                    paragraph = new Paragraph("DESCUENTO: $" + desc3 + "\n", FontFactory.getFont(regular, tamanoSeccion3, funtamentoBold, colorFundamentoNegro));
                    celda = new PdfPCell(paragraph);
                    celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celda.setBorder(Rectangle.NO_BORDER);
                    table.addCell(celda);

                    paragraph = new Paragraph("SUBTOTAL: $" + sub3 + "\n", FontFactory.getFont(regular, tamanoSeccion3, funtamentoBold, colorFundamentoNegro));
                    celda = new PdfPCell(paragraph);
                    celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celda.setBorder(Rectangle.NO_BORDER);
                    table.addCell(celda);
                }
            }

            // The IVA line prints only for IVA setting "0" with NotFac "2"; note mode adds
            // nothing.
            if (Conf.getIVA().equals("0")) {
                if (Conf.getNotFac().equals("1")) {

                } else if (Conf.getNotFac().equals("2")) {
                    paragraph = new Paragraph("IVA 16%: $" + iva1 + "\n", FontFactory.getFont(regular, tamanoSeccion3, funtamentoBold, colorFundamentoNegro));
                    celda = new PdfPCell(paragraph);
                    celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celda.setBorder(Rectangle.NO_BORDER);
                    table.addCell(celda);
                }
            }

            paragraph = new Paragraph("TOTAL: $" + totalg1 + "\n", FontFactory.getFont(regular, tamanoSeccion3, funtamentoBold, colorFundamentoNegro));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_RIGHT);
            celda.setBorder(Rectangle.NO_BORDER);
            table.addCell(celda);

            paragraph = new Paragraph(" \n \n \n", FontFactory.getFont(regular, tamanoSeccion5, fundamentoNormal, colorFundamentoNegro));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorder(Rectangle.NO_BORDER);
            table.addCell(celda);

            table.addCell("\n\n");
            paragraph = new Paragraph("www.servidor.example \n\n", FontFactory.getFont(bold, tamanoSeccion4, funtamentoBold, colorFundamentoNegro));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setBorder(Rectangle.NO_BORDER);
            table.addCell(celda);
            // The table reaches the document only here, so an exception before this line leaves
            // its content out of the file.
            mDocument.add(table);

            // A second table adds the same dot cell three times, giving three rows of 100-point
            // dots after the content.
            table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.TOP);
            table.getDefaultCell().setBorderColor(colorFundamentoNegro);
            table.getDefaultCell().setBackgroundColor(colorFundamentoBlanco);
            table.setWidthPercentage(100);

            paragraph = new Paragraph(".", FontFactory.getFont(bold, 100, funtamentoBold, colorFundamentoGris));
            celda = new PdfPCell(paragraph);
            celda.setHorizontalAlignment(Element.ALIGN_CENTER);
            celda.setBorder(Rectangle.NO_BORDER);
            table.addCell(celda);
            table.addCell(celda);
            table.addCell(celda);
            mDocument.add(table);

            table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.TOP);
            table.getDefaultCell().setBorderColor(colorFundamentoNegro);
            table.getDefaultCell().setBackgroundColor(colorFundamentoBlanco);
            table.setWidthPercentage(100);
            // The final spacer is a Phrase, so it takes the default top border.
            table.addCell(new Phrase("\n\n"));
            mDocument.add(table);

            //Cerrar archivo
            mDocument.close();
        } catch (FileNotFoundException e) {
            // File and document errors are only logged. IO and JSON errors are rethrown unchecked
            // and escape through totales into the Volley callback.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void printPDF() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(ListaConceptos.this, getAppPath() + FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
            if (loadingProcess != null && loadingProcess.isShowing()) {
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(Pdf,1);
            }
        } catch (Exception ex) {
            Toast.makeText(ListaConceptos.this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the app's external files directory with a trailing separator, so callers can append
     * a file name directly. mkdirs returns false when the directory already exists, which triggers
     * the extra mkdir; the path is returned either way.
     */
    private String getAppPath() {
        File dir = new File(getExternalFilesDir(null), "");
        if (!dir.mkdirs()) {
            dir.mkdir();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * With menu "1", back leads to ListaUbicacion; with "2", it leads to Proceso; both finish this
     * screen. Other values get only the default back action.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Conf.getMenu().equals("1")) {
            super.onBackPressed();
            Intent intent = new Intent(getApplicationContext(), ListaUbicacion.class);
            startActivity(intent);
            finish();
        } else if (Conf.getMenu().equals("2")) {
            super.onBackPressed();
            Intent intent = new Intent(getApplicationContext(), Proceso.class);
            startActivity(intent);
            finish();
        }
    }
}
