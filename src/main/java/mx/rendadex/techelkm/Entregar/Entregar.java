/*
 * Shows one parked car that is ready for delivery, lets the attendant register a delivery comment
 * or a cash payment, and prints a delivery ticket. onCreate starts three independent request
 * chains: valet4 leads to consulta and then infovalet to fill the screen, conceptos leads to
 * lista2 to load the charge lines and totals, and asesor loads the advisor name. The parsed
 * replies are kept in the shared fields ja1 to ja5 and foliot, and the ticket builders read them
 * later, so a ticket can be built only after those replies have arrived. Each request posts the
 * car id from Conf.getUsuPlacas plus other Configuracion values, and the registrar and pagarEfec
 * paths move on to ListaEntregar when the server accepts.
 */
package mx.rendadex.techelkm.Entregar;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.rey.material.widget.LinearLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.IncidenciaActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity built on Menu. Volley delivers every reply on the main thread, so the handlers below
 * write straight into the views and the ja fields.
 */
public class Entregar extends Menu {


    /**
     * Text views filled from the server replies; Pago and espacioEfectivo show the payment state
     * that consulta decides from the car record.
     */
    TextView placa, Pago, comercio, folio, tarifa, fecha, comentarios,descripcion2,cliente,telefono,espacioEfectivo;
    ImageButton btnContinuar,btnPdf;
    EditText descripcion;
    /**
     * Sections whose visibility infovalet switches: comen and comen1 show a stored comment;
     * comen22, comen2 and espacio8 are hidden together with btnContinuar once a comment exists;
     * Foto1View and espacio1 hold the first photo.
     */
    LinearLayout comen, comen1, comen2,comen22,espacio8, Foto1View, Foto2View, Foto3View, espacio1,espacio2,espacio3;
    LinearLayout Cliente1;
    android.widget.LinearLayout espacioTelefono,telefono1;
    /**
     * Parsed replies: ja1 is the car record (consulta), ja2 the flat concept list (conceptos), ja3
     * the totals (lista2), ja4 the delivery header (valet4) and ja5 the advisor name (asesor).
     * Each stays null until its reply parses, and imprimirDirecto refuses to print while ja1, ja3,
     * ja4 or ja5 is null.
     */
    JSONArray ja1,ja2, ja3, ja4, ja5;
    /**
     * Folio shown on screen and on the thermal tickets; valet4 sets it from ja4 fields 5 and 6, or
     * from the car id when field 5 is empty.
     */
    String foliot;
    ImageView view1, view2, view3;
    /**
     * Settings store read for request parameters and for the "1"/"0" flags that decide which
     * ticket lines appear; valet4 also writes the detail link and the phone number into it.
     */
    private Configuracion Conf;
    boolean mostrarProgressDialog = true;
    /**
     * Separators for formato: a dot for decimals and a comma for thousands, whatever the device
     * locale.
     */
    DecimalFormatSymbols simbolos;
    /**
     * Pattern "#,##0.00" always gives two decimals, e.g. 1234.5 becomes "1,234.50" and 0 becomes
     * "0.00"; the ticket code compares results against "0.00", which depends on this pattern.
     */
    DecimalFormat formato;
    String qr;
    LoadingProcess loadingProcess;
    Button btnEfectivo,btnIncidencia;
    /**
     * External files directory set in onCreate; logoComercio.png is read from it by onCreate, the
     * ticket builders and pdfTicket.
     */
    private String rutaBaseLocal = "";
    private Bitmap imgBitmapLogoComercio = null;
    /**
     * QR bitmap of the detail link, 300 by 300, built in valet4 after its reply parses;
     * imprimirDirecto passes it to the ticket as it is.
     */
    private Bitmap imgBitmapCodigoQR = null;
    /**
     * Firebase Storage root, used by infovalet to resolve the download URL of the car photo.
     */
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * Name that printPDF hands to the print adapter; pdfTicket writes a file with the same literal
     * name, so the two must stay equal.
     */
    private static final String FILE_PRINT = "ticekt6.pdf";
    /**
     * Binds the views, wires the buttons, asks for storage permission, loads the logo, prepares
     * the number format and then starts the request chains. The chains run concurrently, so their
     * replies can arrive in any order, and the fields they fill must not be read before they land.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entregar);

        // Created before the requests below, whose getParams and reply handlers all read it.
        Conf = new Configuracion(Entregar.this);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        // Shared loading dialog; the button handlers show it, and the reply handlers of asesor,
        // conceptos, pagarEfec and registrar close it.
        loadingProcess = new LoadingProcess(Entregar.this);

        btnPdf = findViewById(R.id.btnPdf);
        comercio = findViewById(R.id.setComercio);
        folio = findViewById(R.id.setFolio);
        placa = findViewById(R.id.setPlaca);
        tarifa = findViewById(R.id.setCosto);
        fecha = findViewById(R.id.setFecha);
        comentarios = findViewById(R.id.setComentarios);
        descripcion = findViewById(R.id.descripcion);
        btnContinuar = findViewById(R.id.btnRegistrar);
        comen = findViewById(R.id.comen);
        comen1 = findViewById(R.id.comen1);
        comen22=findViewById(R.id.comen22);
        comen2 = findViewById(R.id.comen2);
        Foto1View = findViewById(R.id.Foto1View);
        Foto2View = findViewById(R.id.Foto2View);
        Foto3View = findViewById(R.id.Foto3View);
        espacio1 = findViewById(R.id.espacio1);
        espacio2 = findViewById(R.id.espacio2);
        espacio3 = findViewById(R.id.espacio3);
        espacio8= findViewById(R.id.espacio8);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        Cliente1 = findViewById(R.id.setCliente1);
        cliente = findViewById(R.id.setCliente);
        telefono = findViewById(R.id.setTelefono);
        descripcion2 = findViewById(R.id.setDescripcion);
        telefono1 = findViewById(R.id.setTel1);
        espacioTelefono = findViewById(R.id.espacioTelefono);

        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot send the comment again; only the
                // network-failure path of registrar and the dialog of alertaErrorAlRegistrar
                // enable it again.
                btnContinuar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnContinuar,0);
                loadingProcess.show();
                // Calls registrar directly; the confirmation dialog in validar is not shown on
                // this path.
                registrar();
            }
        });

        // Opens IncidenciaActivity and finishes this screen, so back from the incident screen does
        // not return here.
        btnIncidencia = findViewById(R.id.btnIncidencia);
        btnIncidencia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpcionesBotones.botonPresionado(btnIncidencia,0);
                Intent i = new Intent(Entregar.this.getApplicationContext(), IncidenciaActivity.class);
                startActivity(i);
                finish();
            }
        });
        // The incident button is wired but hidden right away, and nothing in this class shows it
        // again.
        btnIncidencia.setVisibility(View.GONE);

        Pago = findViewById(R.id.Pago);
        espacioEfectivo = findViewById(R.id.espacioEfectivo);
        btnEfectivo = findViewById(R.id.btnEfectivo);
        // Cash payment button; consulta hides it for every payment code, so it is reached only if
        // the layout shows it before that reply.
        btnEfectivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays disabled until pagarEfec reports a network failure or the user picks the
                // stay option in the failure dialog.
                btnEfectivo.setEnabled(false);
                OpcionesBotones.botonPresionado(btnEfectivo,0);
                loadingProcess.show();
                pagarEfec();
            }
        });

        // btnPdf gets its click listener whether storage write permission is granted or not. If
        // permission is denied, a toast also names the permission.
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

                                // Prints through EscPosHelper to the saved printer address;
                                // pdfTicket and printPDF are not called from this button.
                                imprimirDirecto();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        ToastValet.mostrarToastIncorrecto(Entregar.this,permissionDeniedResponse.getPermissionName() + "need enable");
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Lets the system permission dialog appear without showing an explanation
                        // first.
                        permissionToken.continuePermissionRequest();

                    }
                }).check();

        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        // decodeFile returns null when the logo file is missing, so this field can stay null.
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");

        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');

        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);

        // valet4 leads to consulta and infovalet, conceptos leads to lista2, and asesor stands
        // alone; the three start together.
        valet4();
        conceptos();
        asesor();
    }

    /**
     * Loads the delivery header into ja4, derives the folio, the detail link, the QR bitmap and
     * the client phone, and only then calls consulta, so infovalet later finds foliot already set.
     */
    public void valet4(){
        String URL = "https://valet-server.example/app/t_34.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The reply can hold several JSON arrays joined by " ][ "; replacing that joiner
                // with a comma merges them into one flat array, e.g. ["A","B" ][ "C"] becomes
                // ["A","B","C"], so indexes run on across the parts.
                String res= response.replace(" ][ ",",");

                // An empty body skips everything, including consulta, so the car record is then
                // never loaded.
                if (res.length()>0)
                {
                    try {

                        // From here the header is read by index: 0 client, 1 date, 2 phone, 3 link
                        // parameter, 4 description, 5 and 6 folio parts.
                        ja4 = new JSONArray(res);

                        // With field 5 empty the folio falls back to the car id; otherwise fields
                        // 5 and 6 are joined by a dash, e.g. "A" and "17" give "A-17".
                        foliot=ja4.getString(5).isEmpty()?Conf.getUsuPlacas():(ja4.getString(5)+"-"+ja4.getString(6));//PLACA SI NO INGRESO FOLIO
                        fecha.setText(ja4.getString(1));

                        // The link carries ja4 field 3 and is stored in Conf, and the QR bitmap
                        // below encodes exactly that stored link.
                        Conf.setLink("https://valet-server.example/plataforma/cliente/detalle.php?to="+ja4.getString(3));
                        qr = "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data="+Conf.getLink()+"&.png";
                        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(Entregar.this, Conf.getLink(), 300, 300);

                        // Stored in Conf so that both thermal ticket builders read the phone from
                        // Conf rather than from ja4.
                        Conf.setNumber(ja4.getString(2));
                        //telefono
                        if (Conf.getWhat().equals("1"))
                        {
                            // Conf.getWhat "1" shows the phone row and any other value hides it,
                            // which matches the tickets that print the phone only for "1".
                            telefono1.setVisibility(View.VISIBLE);
                            espacioTelefono.setVisibility(View.VISIBLE);
                            telefono.setText(Conf.getNumber());
                        }
                        else
                        {
                            telefono1.setVisibility(View.GONE);
                            espacioTelefono.setVisibility(View.GONE);
                        }

                        // Shown even when empty; the tickets drop the description line in that
                        // case.
                        descripcion2.setText(ja4.getString(4));

                        //cliente
                        if (Conf.getCliente().equals("1"))
                        {
                            // A missing client field here is rethrown as a RuntimeException, while
                            // the outer catch only logs.
                            try {
                                cliente.setText(ja4.getString(0));
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                        else
                        {
                            // Only the container is hidden; cliente keeps its layout text.
                            Cliente1.setVisibility(View.GONE);
                        }

                        // Runs only after a successful parse, so a malformed header also keeps the
                        // car record from loading.
                        consulta();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; the screen keeps its layout values and
                // consulta is not called.
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {

            // Posts the car id, the valet id and the shop id.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the advisor name into ja5; element 0 is what the tickets print under the advisor
     * label from Conf.getNAsesor.
     */
    public void asesor(){
        String URL = "https://valet-server.example/app/t_73.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Closes the loading dialog on any reply, before parsing.
                loadingProcess.cancel();

                // An "error" reply becomes a one-element array holding an empty string, so ja5 is
                // set after any reply and the tickets treat the advisor as absent:
                // ja5.getString(0) returns "" and both advisor fields stay null.
                if (response.equals("error"))
                {
                    String []j= new String[] {""};

                    try {
                        ja5 = new JSONArray(j);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                else
                {
                    try {
                        // A reply that is neither "error" nor a JSON array throws a
                        // RuntimeException here.
                        ja5 = new JSONArray(response);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure ja5 stays null, which keeps imprimirDirecto from printing.
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Loads the car record into ja1, sets the payment display from field 10 and then fills the
     * rest of the screen through infovalet.
     */
    public void consulta() {

        String URL = "https://valet-server.example/app/auto13.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Merges adjacent arrays written with no spaces, e.g. ["a"]["b"] becomes
                // ["a","b"]; valet4 instead expects " ][ " with spaces.
                String res= response.replace("][",",");

                if (res.length()>0)
                {
                    try {

                        // Fields read from the record: 1 shop, 2 plate, 4 rate, 6 first photo, 9
                        // stored comment, 10 payment code.
                        ja1 = new JSONArray(res);

                        //Metodo Pago
                        if (ja1.getString(10).equals("0") || ja1.getString(10).equals("3"))
                        {
                            // Codes "0" and "3" show the cash area and other codes hide it;
                            // btnEfectivo is hidden in both branches.
                            espacioEfectivo.setVisibility(View.VISIBLE);
                            btnEfectivo.setVisibility(View.GONE);
                        }
                        else
                        {
                            espacioEfectivo.setVisibility(View.GONE);
                            btnEfectivo.setVisibility(View.GONE);
                        }

                        // The same code picks the label: "0" or "3" none, "1" card, "2" cash; any
                        // other code leaves Pago's previous text.
                        if (ja1.getString(10).equals("0") || ja1.getString(10).equals("3"))
                        {
                            Pago.setText("Ninguno");
                        }
                        else if (ja1.getString(10).equals("1"))
                        {
                            Pago.setText("Realizado por Tarjeta");
                        }
                        else if (ja1.getString(10).equals("2"))
                        {
                            Pago.setText("Recibido en Efectivo");
                        }

                        // Runs for every code, including unknown ones, as long as the array
                        // parsed.
                        infovalet();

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
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Copies ja1 and foliot into the views and switches the comment and photo sections; it needs
     * ja1 from consulta and foliot from valet4, which the call chain sets in that order.
     */
    public void infovalet()
    {
        try {
            comercio.setText(ja1.getString(1));
            folio.setText(foliot);
            placa.setText(ja1.getString(2));

            //Costo Renta
            tarifa.setText(ja1.getString(4));

            // Field 9 is the stored comment: empty hides the comment display and leaves the entry
            // controls as laid out; otherwise the comment is shown and the entry area,
            // btnContinuar and espacio8 are hidden, so the screen offers registration only while
            // no comment is stored.
            if (ja1.getString(9).equals(""))
            {
                comen.setVisibility(View.GONE);
                comen1.setVisibility(View.GONE);

            }
            else
            {
                comen.setVisibility(View.VISIBLE);
                comen1.setVisibility(View.VISIBLE);
                comen22.setVisibility(View.GONE);
                comen2.setVisibility(View.GONE);
                btnContinuar.setVisibility(View.GONE);
                espacio8.setVisibility(View.GONE);
                comentarios.setText(ja1.getString(9));
            }

            // Field 6 is the file name of the first photo; only that photo is loaded here, and
            // Foto2View and Foto3View keep their layout visibility.
            if (ja1.getString(6).equals(""))
            {
                Foto1View.setVisibility(View.GONE);
                espacio1.setVisibility(View.GONE);
            }
            else
            {
                Foto1View.setVisibility(View.VISIBLE);
                espacio1.setVisibility(View.VISIBLE);
                // The storage path is the Conf.getNip folder, then "auto", then the file name,
                // e.g. folder "N" and file "p.jpg" give "N/auto/p.jpg"; the URL is resolved
                // asynchronously before Glide loads it.
                storageReference.child(Conf.getNip()+"/auto/" + ja1.getString(6)).getDownloadUrl()
                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                // Glide shows the login drawable when the image fails to load
                                // after the URL resolved, scaled to fit inside view1.
                                Glide.with(Entregar.this)
                                        .load(uri)
                                        .error(R.drawable.login)
                                        .centerInside()
                                        .into(view1);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            // An unresolved URL is ignored, so view1 keeps whatever it already
                            // showed.
                            @Override
                            public void onFailure(Exception e) {

                            }
                        });
            }

        } catch(JSONException e) {
            // A missing field in ja1 aborts with a RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * Asks for confirmation before sending the comment; confirming shows the loading dialog and
     * calls registrar, and declining enables btnContinuar again and sets its image back with state
     * 1.
     */
    public void validar()
    {
        AlertaValet.showCustomDialog(Entregar.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
                loadingProcess.show();
                registrar();
            }

            @Override
            public void onNegativeClick() {
                btnContinuar.setEnabled(true);
                OpcionesBotones.imageBotonPresionado(btnContinuar,1);
            }
        }, Global.getTituloAlerta(), "¿Desea Registrar El Comentario ?", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, true);
    }

    /**
     * Posts the car id to record a cash payment. A success reply shows a toast and moves to
     * ListaEntregar; an "error" reply offers either to leave for the list anyway or to stay and
     * try again.
     */
    public void pagarEfec(){
        String URL = "https://valet-server.example/app/auto31.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The dialog is closed before branching, so both outcomes start without it.
                loadingProcess.cancel();

                // Only the exact text "error" counts as failure; any other body, even an empty
                // one, is taken as success.
                if (response.equals("error"))
                {
                    AlertaValet.showCustomDialog(Entregar.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {

                            Intent i = new Intent(Entregar.this.getApplicationContext(), ListaEntregar.class);
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                            // Staying enables the button again and restores its pressed image with
                            // state 1.
                            btnEfectivo.setEnabled(true);
                            OpcionesBotones.botonPresionado(btnEfectivo,1);
                        }
                    }, Global.getTituloAlerta(), "Pago No Exitoso", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, true);

                }
                else
                {
                    ToastValet.mostrarToastCorrecto(Entregar.this,"Pago Exitoso");

                    Intent i = new Intent(Entregar.this.getApplicationContext(), ListaEntregar.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                // A network failure restores the button without any dialog, so the user can simply
                // tap again.
                loadingProcess.cancel();
                btnEfectivo.setEnabled(true);
                OpcionesBotones.botonPresionado(btnEfectivo,1);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Posts the car id and the trimmed comment text. Any body other than "error" shows a toast and
     * leaves for ListaEntregar; an "error" reply shows a dialog whose positive button also leaves;
     * a network failure enables the button again and explains through alertaErrorAlRegistrar.
     */
    public void registrar() {

        String URL = "https://valet-server.example/app/auto14.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Closed here on every reply; the network-failure path below does not close it.
                loadingProcess.cancel();

                if (response.equals("error"))
                {
                    AlertaValet.showCustomDialog(Entregar.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {

                            Intent i = new Intent(Entregar.this.getApplicationContext(), ListaEntregar.class);
                            startActivity(i);
                            finish();
                        }

                        // Declining does nothing, so after an "error" reply btnContinuar stays
                        // disabled until the screen is left.
                        @Override
                        public void onNegativeClick() {

                        }
                    }, Global.getTituloAlerta(), "Registro de Comentarios No Exitosa", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                }
                else
                {
                    ToastValet.mostrarToastCorrecto(Entregar.this,"Registro de Comentarios Exitosa");

                    Intent i = new Intent(Entregar.this.getApplicationContext(), ListaEntregar.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                btnContinuar.setEnabled(true);
                OpcionesBotones.imageBotonPresionado(btnContinuar,1);
                // The message says the server could not be reached and asks the user to try again;
                // the button is already enabled at this point.
                alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getUsuPlacas());
                // Trimmed, so a comment of only spaces is sent as an empty string.
                params.put("comentarios", descripcion.getText().toString().trim());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Shows texto with an empty title; its positive button enables btnContinuar and sets its image
     * with state 1, and the negative button does nothing.
     */
    public void alertaErrorAlRegistrar(String texto)
    {
        AlertaGeneral.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
                btnContinuar.setEnabled(true);
                OpcionesBotones.imageBotonPresionado(btnContinuar,1);
            }

            @Override
            public void onNegativeClick() {

            }
        }, "", texto, true, false);
    }

    /**
     * Loads the charge lines into ja2 and then always calls lista2, so the totals are requested
     * only after this reply arrives, whether or not it parsed.
     */
    public void conceptos(){
        String URL = "https://valet-server.example/app/t_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loadingProcess.cancel();
                // Merges adjacent arrays, e.g. ["a"]["b"] becomes ["a","b"], before the "error"
                // check.
                String res= response.replace("][",",");
                // An "error" reply (in any letter case) or an empty one leaves ja2 unset (a car with
                // no concepts); the totals are loaded by lista2() either way.
                if (!res.equalsIgnoreCase("error") && res.length()>0)
                {
                    try {
                        ja2 = new JSONArray(res);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                lista2();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure lista2 is not called, so ja3 stays null and imprimirDirecto
                // will not print.
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {

            // Posts idauto, idvalet and idcom, names that differ from the ones the other requests
            // use for the same values.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idauto", Conf.getUsuPlacas());
                params.put("idvalet",Conf.getUsuValet());
                params.put("idcom",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the totals into ja3. It runs once the concepts (ja2) have been answered.
     */
    public void lista2(){
        String URL = "https://valet-server.example/app/t_32.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Same merge of adjacent arrays as conceptos; an empty reply leaves ja3 as it was.
                String res= response.replace("][",",");

                if (res.length()>0)
                {
                    try {

                        // A reply that is not a JSON array is only logged and ja3 keeps its
                        // earlier value.
                        ja3 = new JSONArray(res);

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
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_auto", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Builds an EscPosHelper.Entregado2 ticket from the loaded arrays and sends it to the saved
     * printer. It returns early with a toast when no printer address is saved or when ja1, ja3,
     * ja4 or ja5 is still null; ja2 may be null and then yields an empty item list. The early
     * returns, the JSON catch and both print callbacks close the loading dialog.
     */
    private void imprimirDirecto() {
        // Decoded again at print time rather than taken from imgBitmapLogoComercio; null when the
        // file is missing.
        final Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        // The QR bitmap from valet4, passed on as it is.
        final Bitmap qr = imgBitmapCodigoQR;

        loadingProcess.show();
        final EscPosHelper helper = new EscPosHelper(this);

        try {
            // A null address means no printer has been chosen yet.
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }
            // ja2 is left out of this check; the item loop below handles it being null.
            if (ja1 == null || ja3 == null || ja4 == null || ja5 == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Espere a que carguen los datos", Toast.LENGTH_SHORT).show();
                return;
            }
            // The printed date is the moment of printing. Each part is zero-padded to two digits,
            // e.g. day 5 becomes "05" and minute 7 becomes "07", giving dd/mm/yyyy hh:mm.
            Calendar fecha1 = Calendar.getInstance();
                int anio1 = fecha1.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, hence the + 1, e.g. index 2 becomes 3 and then
                // "03".
                int mes11 = (fecha1.get(Calendar.MONTH) + 1);

                String mes1;
                if(mes11 > 9){
                    mes1 = String.valueOf(mes11);
                }else {
                    mes1 = "0" + String.valueOf(mes11);
                }
                int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);

                String dia1;
                if(dia11 > 9){
                    dia1 = String.valueOf(dia11);
                }else {
                    dia1 = "0" + String.valueOf(dia11);
                }

                int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);

                String hora1;
                if(hora11 > 9){
                    hora1 = String.valueOf(hora11);
                }else {
                    hora1 = "0" + String.valueOf(hora11);
                }

                int min11 = fecha1.get(Calendar.MINUTE);

                String min1;
                if(min11 > 9){
                    min1 = String.valueOf(min11);
                }else {
                    min1 = "0" + String.valueOf(min11);
                }

            // Each optional field below is set to null when its Conf flag is off or its data is
            // empty, and that null is what EscPosHelper receives for the line.
            EscPosHelper.Entregado2 ee = new EscPosHelper.Entregado2();
            ee.nombreValet = Conf.getNombre();
            ee.folio       = foliot;
            ee.fecha       = dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1;
            ee.logo        = Conf.getLogEst().equals("1") ? logo_comercio : null;
            // The shop line joins the upper-cased shop name and the shop phone with " - ", e.g.
            // "Plaza" and "100" give "PLAZA - 100".
            ee.comercio    = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            ee.qr          = qr;
            ee.cliente     = (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) ? ja4.getString(0) : null;
            // Uses the number valet4 stored in Conf, not a field of ja4.
            ee.telefono    = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            ee.placa       = !ja1.getString(2).equals("") ? ja1.getString(2) : null;
            ee.descripcion = !ja4.getString(4).equals("") ? ja4.getString(4) : null;

            List<EscPosHelper.ItemTicketEntregado> items = new ArrayList<>();
            // ja2 is one flat array with 21 fields per concept: +5 name, +7 quantity, +8 unit
            // price, +10 discount, +11 final price. A short last group makes getString throw, and
            // the outer catch then ends the whole ticket. With no concepts ja2 is null and no
            // item is printed.
            for (int i = 0; ja2 != null && i < ja2.length(); i += 21) {
                EscPosHelper.ItemTicketEntregado item = new EscPosHelper.ItemTicketEntregado();
                item.concepto        = ja2.getString(i + 5);
                String cant1 = ja2.getString(i+7);
                // The regex removes a trailing run of exactly four digits before parsing, e.g.
                // "2.500000" becomes "2.50" and formats as "2.50"; the same trim and format apply
                // to the price, the discount and the final price.
                item.cantidad        = formato.format(Double.parseDouble(cant1.replaceFirst("\\d{4}$",""))) ;
                String preciou1 = ja2.getString(i+8);
                item.precio_unitario = formato.format(Double.parseDouble(preciou1.replaceFirst("\\d{4}$",""))) ;
                String desc1 = ja2.getString(i+10);
                item.descuentoc      = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$","")));
                String total1= ja2.getString(i+11);
                item.precio_final    = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$",""))) ;
                items.add(item);
            }
            // The list can be empty when ja2 is null or has no elements.
            ee.items = items;

            // Totals by index in ja3: 6 first subtotal, 8 discount, 9 subtotal after discount, 11
            // IVA amount, 12 total, 13 IVA mode; each value goes through the same four-digit trim
            // and two-decimal format.
            String sub1 = ja3.getString(6);
            String sub2 = formato.format(Double.parseDouble(sub1.replaceFirst("\\d{4}$","")));
            String desc3 = ja3.getString(8);
            String desc4 = formato.format(Double.parseDouble(desc3.replaceFirst("\\d{4}$","")));
            String sub3 = ja3.getString(9);
            String sub4 = formato.format(Double.parseDouble(sub3.replaceFirst("\\d{4}$","")));
            String iva1 = ja3.getString(11);
            String iva2 = formato.format(Double.parseDouble(iva1.replaceFirst("\\d{4}$","")));
            String totalg1 = ja3.getString(12);
            String totalg2 = formato.format(Double.parseDouble(totalg1.replaceFirst("\\d{4}$","")));

            ee.subtotal1 = sub2;
            // The discount line depends on Conf.getDescuento being "1".
            ee.descuento = Conf.getDescuento().equals("1") ? desc4 : null;
            // The second subtotal depends only on the formatted discount, e.g. a discount of
            // "0.00" makes subtotal2 null even when the discount flag is on.
            ee.subtotal2 = !desc4.equals("0.00") ? sub4 : null;
           // An IVA line is set only when Conf.getIVA is "0" and ja3 field 13 is "2", prefixed
           // with "IVA 16%: $"; every other combination leaves iva null.
           if (Conf.getIVA().equals("0"))
            {
                if (ja3.getString(13).equals("1"))
                {
                    ee.iva = null;
                }
                else if (ja3.getString(13).equals("2"))
                {
                    ee.iva = "IVA 16%: $" + iva2;
                }
                else
                {
                    ee.iva = null;
                }
            }
            else
            {
                ee.iva = null;
            }

            ee.total = totalg2;
            // Both advisor fields need Conf.getAsesor "1" and a non-empty ja5 element 0, so an
            // "error" reply from asesor, which leaves "", prints neither; the label comes from
            // Conf and the name from ja5.
            ee.asesor  = Conf.getAsesor().equals("1") && !ja5.getString(0).equals("") ? Conf.getNAsesor() : null;
            ee.asesorn = Conf.getAsesor().equals("1") && !ja5.getString(0).equals("") ? ja5.getString(0) : null;

            // TEntregado2 builds the ticket from ee and imprimir sends it to mac; the outcome
            // arrives later in the callback, which closes the dialog and shows either a success
            // toast or the message it received.
            helper.imprimir(mac, helper.TEntregado2(ee), new EscPosHelper.Callback() {
                @Override
                public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Entregar.this, "Ticket impreso ✓");
                }
                @Override
                public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(Entregar.this, msg);
                }
            });

        } catch (JSONException e) {
            // Closes the dialog without a toast, so a missing field leaves the user with no
            // message.
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }


    /**
     * Builds the same ticket as imprimirDirecto but as EscPosHelper.Entregado rendered with
     * TEntregado, and without a QR field. It reads ja1 to ja5 with no null checks and loops over
     * ja2 directly, so all five arrays must already be loaded before it is called.
     */
    private void imprimirDirecto2() {
        final Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        loadingProcess.show();
        final EscPosHelper helper = new EscPosHelper(this);

        try {
            // A null address means no printer has been chosen; the method returns with a toast and
            // the dialog closed.
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }
            // Same zero-padded print-time stamp as in imprimirDirecto.
            Calendar fecha1 = Calendar.getInstance();
            int anio1 = fecha1.get(Calendar.YEAR);
            int mes11 = (fecha1.get(Calendar.MONTH) + 1);

            String mes1;
            if(mes11 > 9){
                mes1 = String.valueOf(mes11);
            }else {
                mes1 = "0" + String.valueOf(mes11);
            }
            int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);

            String dia1;
            if(dia11 > 9){
                dia1 = String.valueOf(dia11);
            }else {
                dia1 = "0" + String.valueOf(dia11);
            }

            int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);

            String hora1;
            if(hora11 > 9){
                hora1 = String.valueOf(hora11);
            }else {
                hora1 = "0" + String.valueOf(hora11);
            }

            int min11 = fecha1.get(Calendar.MINUTE);

            String min1;
            if(min11 > 9){
                min1 = String.valueOf(min11);
            }else {
                min1 = "0" + String.valueOf(min11);
            }

            EscPosHelper.Entregado e = new EscPosHelper.Entregado();
            e.nombreValet = Conf.getNombre();
            e.folio = foliot;
            e.fecha = dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1;
            e.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            e.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            // The client line follows the same rule as the other ticket: the flag must be "1" and
            // ja4 field 0 must be non-empty.
            e.cliente = (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) ? ja4.getString(0) : null;
            e.telefono = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            e.placa = !ja1.getString(2).equals("") ? ja1.getString(2) : null;
            e.descripcion = !ja4.getString(4).equals("")? ja4.getString(4) : null;

            List<EscPosHelper.ItemTicketEntregado> items = new ArrayList<>();
            // Uses the same 21-field grouping per concept as imprimirDirecto, with ja2 required to
            // be non-null.
            for (int i = 0; i < ja2.length(); i += 21) {
                EscPosHelper.ItemTicketEntregado item = new EscPosHelper.ItemTicketEntregado();
                item.concepto        = ja2.getString(i + 5);
                String cant1 = ja2.getString(i+7);
                item.cantidad        = formato.format(Double.parseDouble(cant1.replaceFirst("\\d{4}$",""))) ;
                String preciou1 = ja2.getString(i+8);
                item.precio_unitario = formato.format(Double.parseDouble(preciou1.replaceFirst("\\d{4}$",""))) ;
                String desc1 = ja2.getString(i+10);
                item.descuentoc      = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$","")));
                String total1= ja2.getString(i+11);
                item.precio_final    = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$",""))) ;
                items.add(item);
            }
            e.items = items;

            String sub1 = ja3.getString(6);
            String sub2 = formato.format(Double.parseDouble(sub1.replaceFirst("\\d{4}$","")));
            String desc3 = ja3.getString(8);
            String desc4 = formato.format(Double.parseDouble(desc3.replaceFirst("\\d{4}$","")));
            String sub3 = ja3.getString(9);
            String sub4 = formato.format(Double.parseDouble(sub3.replaceFirst("\\d{4}$","")));
            String iva1 = ja3.getString(11);
            String iva2 = formato.format(Double.parseDouble(iva1.replaceFirst("\\d{4}$","")));
            String totalg1 = ja3.getString(12);
            String totalg2 = formato.format(Double.parseDouble(totalg1.replaceFirst("\\d{4}$","")));

            // Same totals indexes and discount and subtotal rules as imprimirDirecto.
            e.subtotal1 = sub2;
            e.descuento = Conf.getDescuento().equals("1") ? desc4 : null;
            e.subtotal2 = !desc4.equals("0.00") ? sub4 : null;
            // Same IVA rule as imprimirDirecto: only Conf.getIVA "0" together with ja3 field 13
            // "2" prints it.
            if (Conf.getIVA().equals("0"))
            {
                if (ja3.getString(13).equals("1"))
                {
                    e.iva = null;
                }
                else if (ja3.getString(13).equals("2"))
                {
                    e.iva = "IVA 16%: $" + iva2;
                }
                else
                {
                    e.iva = null;
                }
            }
            else
            {
                e.iva = null;
            }

            e.total = totalg2;
            e.asesor  = Conf.getAsesor().equals("1") && !ja5.getString(0).equals("") ? Conf.getNAsesor() : null;
            e.asesorn = Conf.getAsesor().equals("1") && !ja5.getString(0).equals("") ? ja5.getString(0) : null;

            // The callback closes the dialog and shows the result in a toast, as in
            // imprimirDirecto.
            helper.imprimir(mac, helper.TEntregado(e), new EscPosHelper.Callback() {
                @Override
                public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Entregar.this, "Ticket impreso ✓");
                }
                @Override
                public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(Entregar.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Writes the delivery ticket with iText as ticekt6.pdf in the app's external files directory:
     * one full-width, single-column table of centered and right-aligned rows, followed by a table
     * of three large dots and a blank table. It reads ja1 to ja5, so all must be loaded before it
     * runs, and printPDF sends the same file name to the system print service.
     */
    private void pdfTicket() {
        try {
            // getAppPath already creates the directory and ends with a separator.
            String path = getAppPath();
            File dir = new File(path);
            if(!dir.exists()) {
                dir.mkdirs();
            }
            // Creamos un archivo PDF que se guardará en la ruta anterior.

            File file = new File(dir, "ticekt6.pdf");

            // Overwrites any earlier ticket file of the same name.
            FileOutputStream fOut = new FileOutputStream(file);

            Document document = new Document();
            // The writer has to be attached before document.open so that everything added later is
            // written to fOut.
            PdfWriter.getInstance(document, fOut);

            // Se abre el documento para escribir en él.
            document.open();

            //ESPACIOS
            String espacio;

            int fuente_titulo = Font.BOLD;
            int fuente_normal = Font.NORMAL;

            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            // color_gris is also black, so the dots table prints in black.
            BaseColor color_gris = BaseColor.BLACK;

            // The flag value "1" that the Conf settings below are compared with.
            String valor1 = "1";

            // Asset paths passed to FontFactory.getFont for the bold and regular text styles.
            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_regular = "assets/fonts/m_regular.ttf";

            /////LINEA//////

            Paragraph linea = new Paragraph("___________________________________",FontFactory.getFont(fuente_negrita, 17, fuente_normal, color_negro));

            PdfPCell txt_linea = new PdfPCell(linea);
            txt_linea.setHorizontalAlignment(Element.ALIGN_CENTER);
            txt_linea.setBorder(Rectangle.NO_BORDER);


            /////TABLA 1 (NOMBRE VALET,FOLIO, FECHA)        ///////

            PdfPTable tabla1 = new PdfPTable(1);

            // These defaults affect only rows added as a plain Phrase; every explicit cell below
            // sets NO_BORDER. Border value 1 is Rectangle.TOP.
            tabla1.getDefaultCell().setBorder(1);
            tabla1.getDefaultCell().setBorderColor(color_negro);
            tabla1.getDefaultCell().setBackgroundColor(color_blanco);
            tabla1.setWidthPercentage(100f);

            //VALET NOMBRE
            String valet_nombre = " \n"+Conf.getNombre().toUpperCase();

            // The leading " \n" in valet_nombre puts a blank line above the upper-cased valet
            // name.
            Paragraph txt_valet_nombre = new Paragraph(valet_nombre,FontFactory.getFont(fuente_negrita, 35, fuente_normal, color_negro));

            PdfPCell txt_valet_nombre1 = new PdfPCell(txt_valet_nombre);
            txt_valet_nombre1.setHorizontalAlignment(Element.ALIGN_CENTER);
            txt_valet_nombre1.setBorder(Rectangle.NO_BORDER);
            tabla1.addCell(txt_valet_nombre1);

            //FOLIO
            String folio1 = "FOLIO: " + Conf.getUsuPlacas();

            // The PDF folio is the raw car id from Conf, not foliot as on the thermal tickets.
            Paragraph txt_folio1 = new Paragraph(folio1,FontFactory.getFont(fuente_negrita, 35, fuente_titulo, color_negro));

            PdfPCell txt_folio = new PdfPCell(txt_folio1);
            txt_folio.setHorizontalAlignment(Element.ALIGN_CENTER);
            txt_folio.setBorder(Rectangle.NO_BORDER);
            tabla1.addCell(txt_folio);

            //FECHA
            Calendar fecha = Calendar.getInstance();
            // Same zero-padded day/month/year hour:minute stamp as the thermal tickets, taken when
            // the PDF is generated, with a trailing newline.
            int anio = fecha.get(Calendar.YEAR);
            int mes1 = (fecha.get(Calendar.MONTH) + 1);

            String mes;
            if(mes1 > 9){
                mes = String.valueOf(mes1);
            }else {
                mes = "0" + String.valueOf(mes1);
            }
            int dia1 = fecha.get(Calendar.DAY_OF_MONTH);

            String dia;
            if(dia1 > 9){
                dia = String.valueOf(dia1);
            }else {
                dia = "0" + String.valueOf(dia1);
            }

            int hora1 = fecha.get(Calendar.HOUR_OF_DAY);

            String hora;
            if(hora1 > 9){
                hora = String.valueOf(hora1);
            }else {
                hora = "0" + String.valueOf(hora1);
            }

            int min1 = fecha.get(Calendar.MINUTE);

            String min;
            if(min1 > 9){
                min = String.valueOf(min1);
            }else {
                min = "0" + String.valueOf(min1);
            }

            String fecha2 = dia + "/" + mes + "/" + anio + " " + hora + ":" + min+"\n";

            Paragraph fecha3 = new Paragraph(fecha2,FontFactory.getFont(fuente_negrita, 35, fuente_normal, color_negro));

            PdfPCell txt_fecha = new PdfPCell(fecha3);
            txt_fecha.setHorizontalAlignment(Element.ALIGN_CENTER);
            txt_fecha.setBorder(Rectangle.NO_BORDER);
            txt_fecha.setPaddingBottom(30);
            tabla1.addCell(txt_fecha);


            //LOGO
            if (Conf.getLogEst().equals("1") && new File(rutaBaseLocal + "/logoComercio.png").exists())
            {
                // The logo is added only when the flag is "1" and the file exists, so a missing
                // file skips the row instead of failing in Image.getInstance.
                Image logotipo3 = null;
                try {
                    logotipo3 = Image.getInstance(rutaBaseLocal+"/logoComercio.png");
                    // Scaled to a fixed 300 by 300 points whatever the source proportions.
                    logotipo3.scaleAbsolute(300,300);

                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                PdfPCell txt_logo3 = new PdfPCell(logotipo3);
                txt_logo3.setHorizontalAlignment(Element.ALIGN_CENTER);
                txt_logo3.setBorder(Rectangle.NO_BORDER);
                tabla1.addCell(txt_logo3);
            }

            //COMERCIO
            if (Conf.getNomEst().equals("1"))
            {
                //COMERCIO TITULO
                Paragraph txt_comercio5 = new Paragraph("Comercio:",FontFactory.getFont(fuente_regular, 25, fuente_normal, color_negro));
                PdfPCell txt_comercio6 = new PdfPCell(txt_comercio5);
                txt_comercio6.setHorizontalAlignment(Element.ALIGN_CENTER);
                txt_comercio6.setBorder(Rectangle.NO_BORDER);
                tabla1.addCell(txt_comercio6);

                //COMERCIO TEXTO
                String comercio2 = Conf.getComercioNombre().toUpperCase() + "\n \n";

                // The shop name is upper-cased and followed by a blank line.
                Paragraph txt_comercio = new Paragraph(comercio2,FontFactory.getFont(fuente_negrita, 35, fuente_titulo, color_negro));

                PdfPCell txt_comercio1 = new PdfPCell(txt_comercio);
                txt_comercio1.setHorizontalAlignment(Element.ALIGN_CENTER);
                txt_comercio1.setBorder(Rectangle.NO_BORDER);
                tabla1.addCell(txt_comercio1);
            }


            //CLIENTE
            if (Conf.getCliente().equals("1") && !ja4.getString(0).equals(""))
            {
                // espacio gets the same two-line gap in both branches; it is appended after each
                // concept name and each final price below.
                espacio = "\n \n";
                //CLIENTE TITULO
                Paragraph txt_cliente5 = new Paragraph("Cliente:",FontFactory.getFont(fuente_regular, 25, fuente_normal, color_negro));
                PdfPCell txt_cliente6 = new PdfPCell(txt_cliente5);
                txt_cliente6.setHorizontalAlignment(Element.ALIGN_CENTER);
                txt_cliente6.setBorder(Rectangle.NO_BORDER);
                tabla1.addCell(txt_cliente6);

                //CLIENTE TEXTO
                String cliente2 = ja4.getString(0);

                Paragraph txt_cliente = new Paragraph(cliente2,FontFactory.getFont(fuente_negrita, 35, fuente_titulo, color_negro));

                PdfPCell txt_cliente1 = new PdfPCell(txt_cliente);
                txt_cliente1.setHorizontalAlignment(Element.ALIGN_CENTER);
                txt_cliente1.setBorder(Rectangle.NO_BORDER);
                txt_cliente1.setPaddingBottom(30);
                tabla1.addCell(txt_cliente1);
            }
            else
            {
                espacio = "\n \n";

            }

            //TELEFONO
            if (Conf.getWhat().equals("1"))
            {
                //TELEFONO TITULO
                Paragraph txt_telefono5 = new Paragraph("Teléfono:",FontFactory.getFont(fuente_regular, 25, fuente_normal, color_negro));
                // The phone row uses the number valet4 stored in Conf and appears only when
                // Conf.getWhat is "1".
                PdfPCell txt_telefono6 = new PdfPCell(txt_telefono5);
                txt_telefono6.setHorizontalAlignment(Element.ALIGN_CENTER);
                txt_telefono6.setBorder(Rectangle.NO_BORDER);
                tabla1.addCell(txt_telefono6);

                //TELEFONO TEXTO
                String telefono2 = Conf.getNumber();

                Paragraph txt_telefono = new Paragraph(telefono2,FontFactory.getFont(fuente_negrita, 35, fuente_titulo, color_negro));

                PdfPCell txt_telefono1 = new PdfPCell(txt_telefono);
                txt_telefono1.setHorizontalAlignment(Element.ALIGN_CENTER);
                txt_telefono1.setBorder(Rectangle.NO_BORDER);
                txt_telefono1.setPaddingBottom(30);
                tabla1.addCell(txt_telefono1);
            }

            //PLACA
            //PLACA TITULO
            Paragraph txt_placa5 = new Paragraph("Placa:",FontFactory.getFont(fuente_regular, 25, fuente_normal, color_negro));
            // The plate row is always added, even when ja1 field 2 is empty.
            PdfPCell txt_placa6 = new PdfPCell(txt_placa5);
            txt_placa6.setHorizontalAlignment(Element.ALIGN_CENTER);
            txt_placa6.setBorder(Rectangle.NO_BORDER);
            tabla1.addCell(txt_placa6);

            //PLACA TEXTO
            String placa2 = ja1.getString(2);

            Paragraph txt_placa = new Paragraph(placa2,FontFactory.getFont(fuente_negrita, 35, fuente_titulo, color_negro));

            PdfPCell txt_placa1 = new PdfPCell(txt_placa);
            txt_placa1.setHorizontalAlignment(Element.ALIGN_CENTER);
            txt_placa1.setBorder(Rectangle.NO_BORDER);
            txt_placa1.setPaddingBottom(30);
            tabla1.addCell(txt_placa1);


            //DESCRIPCION
            if (!ja4.getString(4).equals(""))
            {
                //DESCRIPCION TITULO
                Paragraph txt_descri5 = new Paragraph("Descripción:",FontFactory.getFont(fuente_regular, 25, fuente_normal, color_negro));
                // The description rows are added only when ja4 field 4 is non-empty.
                PdfPCell txt_descri6 = new PdfPCell(txt_descri5);
                txt_descri6.setHorizontalAlignment(Element.ALIGN_CENTER);
                txt_descri6.setBorder(Rectangle.NO_BORDER);
                tabla1.addCell(txt_descri6);

                //DESCRIPCION TEXTO
                String descri2 = ja4.getString(4);

                Paragraph txt_descri = new Paragraph(descri2,FontFactory.getFont(fuente_negrita, 35, fuente_titulo, color_negro));

                PdfPCell txt_descri1 = new PdfPCell(txt_descri);
                txt_descri1.setHorizontalAlignment(Element.ALIGN_CENTER);
                txt_descri1.setBorder(Rectangle.NO_BORDER);
                txt_descri1.setPaddingBottom(30);
                tabla1.addCell(txt_descri1);
            }



            // A default-style cell with a top border separates the header rows from the concepts.
            tabla1.addCell(new Phrase("\n" + "\n"));


            //CONCEPTOS: cada concepto ocupa 21 campos; si uno falla se omite y se sigue con el siguiente
            for (int i = 0; i < ja2.length(); i=i+21) {
                try {
                    // Each concept adds a bold left-aligned name, then right-aligned quantity,
                    // unit price, optional discount and final price rows.
                    String concepto20 = ja2.getString(i + 5) + espacio;

                    Paragraph txt_concepto = new Paragraph(concepto20,FontFactory.getFont(fuente_regular, 35, fuente_titulo, color_negro));

                    PdfPCell txt_concepto1 = new PdfPCell(txt_concepto);
                    txt_concepto1.setHorizontalAlignment(Element.ALIGN_LEFT);
                    txt_concepto1.setBorder(Rectangle.NO_BORDER);
                    tabla1.addCell(txt_concepto1);

                    String cant1 = ja2.getString(i+7);
                    // Same trim and format as the thermal tickets, e.g. "3.000000" becomes "3.00".
                    String cant2 = formato.format(Double.parseDouble(cant1.replaceFirst("\\d{4}$","")));

                    String preciou1 = ja2.getString(i+8);
                    String preciou2 = formato.format(Double.parseDouble(preciou1.replaceFirst("\\d{4}$","")));

                    String desc1 = ja2.getString(i+10);
                    String desc2 = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$","")));

                    String total1= ja2.getString(i+11);
                    String total2 = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$","")));

                    // Printed labels: "C:" quantity, "PU:" unit price, "D:" discount, "PF:" final
                    // price.
                    String cant22 = "C: " + cant2;

                    Paragraph txt_cant = new Paragraph(cant22,FontFactory.getFont(fuente_regular, 30, fuente_normal, color_negro));
                    PdfPCell txt_cant1 = new PdfPCell(txt_cant);
                    txt_cant1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    txt_cant1.setBorder(Rectangle.NO_BORDER);
                    tabla1.addCell(txt_cant1);

                    String preciou22 = "PU: $" + preciou2 ;

                    Paragraph txt_preciou = new Paragraph(preciou22,FontFactory.getFont(fuente_regular, 30, fuente_normal, color_negro));
                    PdfPCell txt_preciou1 = new PdfPCell(txt_preciou);
                    txt_preciou1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    txt_preciou1.setBorder(Rectangle.NO_BORDER);
                    tabla1.addCell(txt_preciou1);

                    if (Conf.getDescuento().equals(valor1))
                    {
                        // The per-item discount row needs the flag "1" and a raw discount string
                        // other than "0.000000"; the check compares the text before formatting.
                        if (!ja2.getString(i+10).equals("0.000000"))
                        {
                            String desc22 = "D: $" + desc2 ;

                            Paragraph txt_desc = new Paragraph(desc22,FontFactory.getFont(fuente_regular, 30, fuente_normal, color_negro));
                            PdfPCell txt_desc1 = new PdfPCell(txt_desc);
                            txt_desc1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            txt_desc1.setBorder(Rectangle.NO_BORDER);
                            tabla1.addCell(txt_desc1);
                        }
                    }

                    // The gap after the final price separates one concept from the next.
                    String total22 = "PF: $" + total2 + espacio ;

                    Paragraph txt_total = new Paragraph(total22,FontFactory.getFont(fuente_regular, 30, fuente_normal, color_negro));
                    PdfPCell txt_total1 = new PdfPCell(txt_total);
                    txt_total1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    txt_total1.setBorder(Rectangle.NO_BORDER);
                    tabla1.addCell(txt_total1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            //TABLA 3 (TOTAL )

            //LEER JSON PARA TOTALES

            String sub1 = ja3.getString(6);
            // The totals are read outside the per-concept try, so a missing ja3 field stops the
            // document in the outer JSONException catch.
            String sub2 = formato.format(Double.parseDouble(sub1.replaceFirst("\\d{4}$","")));
            String desc3 = ja3.getString(8);
            String desc4 = formato.format(Double.parseDouble(desc3.replaceFirst("\\d{4}$","")));
            String sub3 = ja3.getString(9);
            String sub4 = formato.format(Double.parseDouble(sub3.replaceFirst("\\d{4}$","")));
            String iva1 = ja3.getString(11);
            String iva2 = formato.format(Double.parseDouble(iva1.replaceFirst("\\d{4}$","")));
            String totalg1 = ja3.getString(12);
            String totalg2 = formato.format(Double.parseDouble(totalg1.replaceFirst("\\d{4}$","")));

            // The first subtotal row is always printed.
            String subt1 = "SUBTOTAL: $" + sub2 + "\n";

            Paragraph txt_subt = new Paragraph(subt1,FontFactory.getFont(fuente_regular, 35, fuente_titulo, color_negro));
            PdfPCell txt_subt1 = new PdfPCell(txt_subt);
            txt_subt1.setHorizontalAlignment(Element.ALIGN_RIGHT);
            txt_subt1.setBorder(Rectangle.NO_BORDER);
            tabla1.addCell(txt_subt1);

            if (Conf.getDescuento().equals(valor1))
            {
                // With the flag on, a non-zero discount adds both the discount row and the
                // subtotal after discount; a formatted "0.00" adds neither.
                if (!desc4.equals("0.00"))
                {
                    String desct1 = "DESCUENTO: $" + desc4 + "\n";

                    Paragraph txt_desct = new Paragraph(desct1,FontFactory.getFont(fuente_regular, 35, fuente_titulo, color_negro));
                    PdfPCell txt_desct1 = new PdfPCell(txt_desct);
                    txt_desct1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    txt_desct1.setBorder(Rectangle.NO_BORDER);
                    tabla1.addCell(txt_desct1);

                    String subt11 = "SUBTOTAL: $" + sub4 + "\n";

                    Paragraph txt_subt2 = new Paragraph(subt11,FontFactory.getFont(fuente_regular, 35, fuente_titulo, color_negro));
                    PdfPCell txt_subt3 = new PdfPCell(txt_subt2);
                    txt_subt3.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    txt_subt3.setBorder(Rectangle.NO_BORDER);
                    tabla1.addCell(txt_subt3);
                }
            }

            // In the PDF the IVA row needs Conf.getIVA "1" and ja3 field 13 "2", while the thermal
            // tickets need Conf.getIVA "0".
            if (Conf.getIVA().equals(valor1))
            {
                if (ja3.getString(13).equals(valor1))
                {
                    //NO COBRAR IVA
                }
                else if (ja3.getString(13).equals("2"))
                {
                    String iva22 = "IVA 16%: $" + iva2 + "\n";

                    Paragraph txt_iva = new Paragraph(iva22,FontFactory.getFont(fuente_regular, 35, fuente_titulo, color_negro));
                    PdfPCell txt_iva1 = new PdfPCell(txt_iva);
                    txt_iva1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    txt_iva1.setBorder(Rectangle.NO_BORDER);
                    tabla1.addCell(txt_iva1);
                }
            }
            else if (Conf.getIVA().equals(valor1))
            {
                //NO COBRAR IVA
            }

            // The total row is always printed.
            String total11 = "TOTAL: $" + totalg2+ "\n" ;

            Paragraph txt_totalg = new Paragraph(total11,FontFactory.getFont(fuente_regular, 35, fuente_titulo, color_negro));
            PdfPCell txt_totalg1 = new PdfPCell(txt_totalg);
            txt_totalg1.setHorizontalAlignment(Element.ALIGN_RIGHT);
            txt_totalg1.setBorder(Rectangle.NO_BORDER);
            tabla1.addCell(txt_totalg1);

            // Three blank lines of padding after the totals.
            String puntos = " \n \n \n";

            Paragraph txt_puntos = new Paragraph(puntos,FontFactory.getFont(fuente_regular, 30, fuente_normal, color_negro));
            PdfPCell txt_puntos1 = new PdfPCell(txt_puntos);
            txt_puntos1.setHorizontalAlignment(Element.ALIGN_LEFT);
            txt_puntos1.setBorder(Rectangle.NO_BORDER);
            tabla1.addCell(txt_puntos1);

            //ESPACIO
            tabla1.addCell(new Phrase("\n" + "\n"));

            //ASESOR
            if (Conf.getAsesor().equals(valor1))
            {
                // The advisor block needs the flag "1" and a non-empty ja5 element 0; its label
                // comes from Conf.getNAsesor and ends with a colon.
                if (!ja5.getString(0).equals(""))
                {
                    //ASESOR TITULO
                    String asesortit1 =  "\n"+ Conf.getNAsesor()+":";

                    Paragraph txt_asesortit = new Paragraph(asesortit1,FontFactory.getFont(fuente_regular, 25, fuente_normal, color_negro));
                    PdfPCell txt_asesortit1 = new PdfPCell(txt_asesortit);
                    txt_asesortit1.setHorizontalAlignment(Element.ALIGN_LEFT);
                    txt_asesortit1.setBorder(Rectangle.NO_BORDER);
                    tabla1.addCell(txt_asesortit1);

                    //ASESOR NOMBRE
                    String asesorn1 =  ja5.getString(0) + "\n" + " \n" + " \n";

                    Paragraph txt_asesorn = new Paragraph(asesorn1,FontFactory.getFont(fuente_regular, 35, fuente_titulo, color_negro));
                    PdfPCell txt_asesorn2 = new PdfPCell(txt_asesorn);
                    txt_asesorn2.setHorizontalAlignment(Element.ALIGN_LEFT);
                    txt_asesorn2.setBorder(Rectangle.NO_BORDER);
                    tabla1.addCell(txt_asesorn2);

                    //ESPACIO
                    tabla1.addCell(new Phrase("\n" + "\n"));
                }
            }

            //LINK
            String link1 =  "www.valet-server.example \n\n";

            // Centered bold footer with the site name.
            Paragraph txt_link = new Paragraph(link1,FontFactory.getFont(fuente_negrita, 25, fuente_titulo, color_negro));
            PdfPCell txt_link1 = new PdfPCell(txt_link);
            txt_link1.setHorizontalAlignment(Element.ALIGN_CENTER);
            txt_link1.setBorder(Rectangle.NO_BORDER);
            tabla1.addCell(txt_link1);

            // tabla1 is added once, after all its rows, so a failure before this point leaves no
            // table in the file.
            document.add(tabla1);



            ////////TABLA 4 PUNTOS//////////

            PdfPTable tabla3 = new PdfPTable(1);
            // A second table of three large centered dots pads the end of the ticket.
            tabla3.getDefaultCell().setBorder(1);
            tabla3.getDefaultCell().setBorderColor(color_negro);
            tabla3.getDefaultCell().setBackgroundColor(color_blanco);
            tabla3.setWidthPercentage(100f);

            String puntitos = ".";

            Paragraph puntos_txt = new Paragraph(puntitos,FontFactory.getFont(fuente_negrita, 100, fuente_titulo, color_gris));

            PdfPCell puntos_txt1 = new PdfPCell(puntos_txt);
            puntos_txt1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntos_txt1.setBorder(Rectangle.NO_BORDER);

            // The same cell is added three times to make three dot rows.
            tabla3.addCell(puntos_txt1);
            tabla3.addCell(puntos_txt1);
            tabla3.addCell(puntos_txt1);

            document.add(tabla3);

            //////TABLA 4 ESPACIOS//////////

            PdfPTable tabla4 = new PdfPTable(1);
            tabla4.getDefaultCell().setBorder(1);
            tabla4.getDefaultCell().setBorderColor(color_negro);
            tabla4.getDefaultCell().setBackgroundColor(color_blanco);
            tabla4.setWidthPercentage(100f);

            // A blank default-style row is the last content before close.
            tabla4.addCell(new Phrase("\n" + "\n"));
            document.add(tabla4);

            // close completes the PDF structure; before it the file is not a finished document.
            document.close();

        } catch (FileNotFoundException e) {
            // File and document errors are only logged, so the caller gets no sign that the file
            // was not written.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Sends the file that pdfTicket wrote to Android's print service as a job named "Document";
     * pdfTicket must have run first so that the file exists. After the print call returns it
     * closes the loading dialog and restores btnPdf's image with state 1.
     */
    private void printPDF(){
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try{
            // getAppPath ends with a separator, so the path is the directory followed directly by
            // ticekt6.pdf.
            PrintDocumentAdapter  printDocumentAdapter = new PdfDocumentAdapter
                    (
                            this,
                            getAppPath()+ FILE_PRINT,
                            FILE_PRINT
                    );
            printManager.print("Document", printDocumentAdapter,new PrintAttributes.Builder().build());

            // The dialog is closed, and the button image restored, only when the dialog is
            // showing.
            if(loadingProcess != null){
                if(loadingProcess.isShowing()){
                    loadingProcess.cancel();
                    OpcionesBotones.imageBotonPresionado(btnPdf,1);
                }

            }
        }catch (Exception ex){
            // Any failure is shown as a short toast with the exception message.
            Toast.makeText(this,""+ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the app's external files directory with a trailing separator, creating it if needed.
     * mkdirs returns false when the directory already exists, and mkdir is then tried; neither
     * result is checked.
     */
    private String getAppPath(){
        File dir = new File(getExternalFilesDir(null), "");
        if(!dir.mkdirs())
        {
            dir.mkdir();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * super finishes this activity, then TabEntregar is started, so back always leads to that
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), TabEntregar.class);
        startActivity(intent);
    }
}
