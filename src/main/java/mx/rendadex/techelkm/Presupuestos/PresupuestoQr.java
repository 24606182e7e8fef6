/*
 * Shows the ticket for one vehicle folio, loaded from the server, and lets staff share it, print
 * it or change the customer's phone number. onCreate binds the views, sets what is visible from
 * the Conf flags, prepares the QR and logo bitmaps, wires the buttons and ends by calling valet().
 * valet() stores the server reply in valetArray. valet_info then copies that array into the views
 * and Conf, and calls crearPDFM1, which writes the ticket PDF that printPDF later hands to the
 * print service. A shared loadingProcess overlay and the mostrarProgressDialog flag link these
 * asynchronous steps to onResume.
 */
package mx.rendadex.techelkm.Presupuestos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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
import com.itextpdf.text.pdf.PdfNumber;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.GenerarImagenQR;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.Model.ValetModel;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Recibir.PhoneNumberValidator;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class PresupuestoQr extends Menu {

    /**
     * Fixed file name under getAppPath() for the customer ticket. crearPDFM1 overwrites this file
     * on every successful load, and printPDF reads it back by the same name.
     */
    private static final String FILE_PRINT = "ticekt8.pdf";
    /**
     * Fixed file name for the key-tag PDF that crearPDF2 writes and printPDF2 prints.
     */
    private static final String FILE_PRINT2 = "ticekt_key8.pdf";
    public static final PdfNumber PORTRAIT = new PdfNumber(0);


//variables de la clase
    TextView valet, comercio, fechas, folio, placa, cliente, costo;
    ImageView view_foto1, view_foto2;
    LinearLayout registrar3, laplacas,linLayNumeroTelefono;
    /**
     * Settings store read all through the class: the "1"/"0" feature flags, the folio, the link
     * and the phone number. onCreate assigns it twice, first with the application context and
     * later with the activity.
     */
    Configuracion Conf;
    ImageButton What, Llaves, Compartir,Items,Mensaje,btnActualizarNumeroTel;
    Bitmap  imagen4;
    private AlertDialog dialog;
    FirebaseStorage storage;
    StorageReference storageReference;
//Arrays con la respuesta del servidor
    JSONArray valetArray,valetArrayAux2,valetArrayAux3,valetArrayAux4,valetArrayAux5;
    List<ValetModel> ValetModelList = new ArrayList<>();
    /**
     * whats() overwrites link with the full WhatsApp message. telefonos holds the last field value
     * checked by actualizarNumeroTelefono.
     */
    String Objetos_v, clientes_t,telefonos,ter,link,link_codigo_qr,link_logotipo_comercio;
    String auto = "";
    ProgressDialog progressDialog,progressDialogSecond,progressDialogPhone;
    RadioButton radioBtnNo, radioBtnSi;
    RadioGroup rdgGrupo;
    TextView txtWhatMen;
    EditText editTextNumeroTelefono;
    /**
     * Shared busy overlay. It is shown before each network or print step and cancelled by the
     * matching callback, by an error path, or by onResume.
     */
    LoadingProcess loadingProcess;
    /**
     * Starts true. The Compartir, Llaves and WhatsApp handlers set it false before leaving for
     * another screen, so that onResume cancels the overlay on return. Nothing in this class sets
     * it back to true, so after the first such tap every later onResume cancels the overlay.
     */
    boolean mostrarProgressDialog=true;
    /**
     * Filled once in onCreate. The QR bitmap is used by valet_info for view_foto1 and by
     * crearPDFM1 for the PDF. The logo bitmap only feeds view_foto2, because the PDF loads the
     * logo from its file again. Both consumers skip a null bitmap.
     */
    private Bitmap imgBitmapGolpesAuto=null,imgBitmapCodigoQR=null,imgBitmapLogoComercio=null;
    /**
     * Path of the app-specific external folder without a trailing separator, so file names are
     * appended with a leading "/". The logo is read from here for both the view and the PDF.
     */
    private String rutaBaseLocal = "";
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presupuestoqr);

        Conf = new Configuracion(getApplicationContext());

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando...");
        progressDialogSecond = new ProgressDialog(this);
        progressDialogSecond.setMessage("Cargando...");

        Compartir = (ImageButton) findViewById(R.id.btnCompartir);
        Llaves = (ImageButton) findViewById(R.id.btnLlaves);
        What = (ImageButton) findViewById(R.id.btnWha);
        Mensaje = (ImageButton) findViewById(R.id.btnMenj);
        Items = (ImageButton) findViewById(R.id.btnItems);

        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Please Wait")
                .create();
        registrar3 = findViewById(R.id.registrar3);
        laplacas = findViewById(R.id.laplacas);

        loadingProcess =new LoadingProcess(this);

        //Manejo del numero de telefono
        editTextNumeroTelefono=(EditText) findViewById(R.id.editTextNumeroTelefono);
        PhoneNumberValidator.validatePhoneNumber(editTextNumeroTelefono);
        btnActualizarNumeroTel=findViewById(R.id.btnActualizarNumeroTel);
        // filter is a field declared further down, but it is already set here because field
        // initializers run when the activity object is built, before onCreate. The filters apply
        // in array order: first the space check, then AllCaps on whatever remains.
        editTextNumeroTelefono.setFilters(new InputFilter[] { filter, new InputFilter.AllCaps() });
        // Numeric keyboard with a decimal key. The real format check is left to
        // PhoneNumberValidator when the update button is tapped.
        editTextNumeroTelefono.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        btnActualizarNumeroTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is shown before validation. actualizarNumeroTelefono cancels it on
                // every branch: at once for an invalid number, or later in the Volley callbacks.
                loadingProcess.show();
                // Switches the button to its pressed image (state 0). It returns to state 1 only
                // on success or through the positive button of the dialog that follows; onResume
                // does not reset this button.
                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 0);
                actualizarNumeroTelefono();
            }
        });

        // The next block hides the phone row when neither the What nor the Mesj flag is "1". The
        // two chains after it may set the row again. For flag values other than "0"/"1", only the
        // first block decides the row.
        linLayNumeroTelefono=findViewById(R.id.linLayNumeroTelefono);

        //Ocultando la opción de actualizar numero de telefono
        if (!Conf.getWhat().equals("1") && !Conf.getMesj().equals("1")){
            linLayNumeroTelefono.setVisibility(View.GONE);
        }else {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
        }

        //Ocultando la opción de envió por whats, mensaje o ambos
        txtWhatMen=findViewById(R.id.txtWhatMen);
        // Only exact "1"/"0" pairs are handled. Example: What="1", Mesj="0" reaches this chain's
        // second branch, which shows What and hides Mensaje and txtWhatMen. The following if/else
        // then matches nothing. The txtWhatMen caption is shown only when both flags are "1".
        if (Conf.getWhat().equals("1") && Conf.getMesj().equals("1")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.VISIBLE);

        }else if (Conf.getWhat().equals("1") && Conf.getMesj().equals("0")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);
        }
        // This is a separate if, not an else-if. It handles the What="0" cases, which the chain
        // above never matches, so the two chains together cover the four "0"/"1" combinations.
        if (Conf.getWhat().equals("0") && Conf.getMesj().equals("1")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.GONE);

        }else if (Conf.getWhat().equals("0") && Conf.getMesj().equals("0")){
            linLayNumeroTelefono.setVisibility(View.GONE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);
        }

        progressDialogPhone = new ProgressDialog(this);
        progressDialogPhone.setMessage("Actualizando número de teléfono...");

        //Cargando imágenes locales y generando el código QR
        imagen4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.fondo_espacio2);
        // BitmapFactory.decodeFile returns null when logoComercio.png is missing or unreadable. In
        // that case view_foto2 keeps the layout's own image.
        rutaBaseLocal=getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio=BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");
        // Builds a 300×300 QR from whatever link Conf holds at this point. That is before valet()
        // fetches a link from the server and stores it.
        imgBitmapCodigoQR=GenerarImagenQR.generateQRCode(PresupuestoQr.this,Conf.getLink(),300,300);

//Solicitando permiso para guardar en almacenamiento externo
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener(){
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {

                        // Compartir and Llaves get their listeners only inside these Dexter
                        // callbacks, so taps before Dexter reports a result do nothing. The denied
                        // branch also ends up wiring them.
                        Compartir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingProcess.show();
                                //Muestra un pequeño efecto al dar click
                                OpcionesBotones.imageBotonPresionado(Compartir, 0);
                                //Evitar que muestre el progress dialog
                                mostrarProgressDialog=false;

                                // Prints whatever ticekt8.pdf holds. The file is rewritten only
                                // when valet_info completes, so a tap before the load finishes
                                // prints the file from an earlier load, if one exists. The overlay
                                // shown above is not cancelled here; because mostrarProgressDialog
                                // is now false, onResume cancels it when this activity comes back.
                                printPDF ();
                            }
                        });

                        Llaves.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingProcess.show();
                                //Muestra un pequeño efecto al dar click
                                OpcionesBotones.imageBotonPresionado(Llaves, 0);
                                //Evitar que muestre el progress dialog
                                mostrarProgressDialog=false;

                                // Direct ESC/POS print. Unlike the Compartir path, it cancels the
                                // overlay in its own callbacks instead of relying on onResume.
                                imprimirDirecto2();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        ToastValet.mostrarToastIncorrecto(PresupuestoQr.this,response.getPermissionName()+ "need enable");
                        // The app directory needs no permission, so the buttons still work.
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Goes on to the system permission prompt without showing any custom
                        // rationale first.
                        permissionToken.continuePermissionRequest();

                    }
                }).check();

        // Cuerpo
        Conf = new Configuracion(this);
        // The ticket views are bound here, before valet() runs at the end of onCreate. valet_info
        // writes into them as soon as the response arrives, so they must already be bound.
        view_foto1 = (ImageView)findViewById(R.id.view_foto1);
        view_foto2 = (ImageView)findViewById(R.id.view_foto2);
        valet = (TextView)findViewById(R.id.valet);
        comercio = (TextView)findViewById(R.id.comercio);
        fechas = (TextView)findViewById(R.id.fechas);
        folio = (TextView)findViewById(R.id.folio);
        placa = (TextView)findViewById(R.id.placa);
        cliente = (TextView)findViewById(R.id.cliente);
        costo = (TextView)findViewById(R.id.costo);

        // Wired outside the permission callbacks, so WhatsApp sharing works whatever the storage
        // permission result is.
        What.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                whats();

            }
        });

        // Shows the overlay before loading. Only valet_info and the request's error listener
        // cancel it.
        loadingProcess.show();
        valet();
    }

    @Override
    public void onResume() {
        // Each return from WhatsApp or from the print screen passes through here. The three share
        // and print buttons go back to their normal image (state 1).
        super.onResume();

        //Mostrando nuevamente la opción del whats
        OpcionesBotones.imageBotonPresionado(What,1);
        //Mostrando nuevamente la opción de imprimir
        OpcionesBotones.imageBotonPresionado(Compartir, 1);
        //Mostrando nuevamente la opción de imprimir llave
        OpcionesBotones.imageBotonPresionado(Llaves, 1);

        // This is true only until the first share or print tap. After that, every resume cancels
        // the overlay, including resumes that did not follow such a tap.
        if (!mostrarProgressDialog){
            loadingProcess.cancel();
        }

    }

    /**
     * Opens WhatsApp with a prefilled message to the number saved in Conf. That number is kept
     * current by valet_info and by a successful phone update. The overlay shown here is cancelled
     * by onResume, not by this method.
     */
    public void whats() {
        //Muestra un pequeño efecto al dar click
        OpcionesBotones.imageBotonPresionado(What, 0);
        //Mostrando progressDialog
        loadingProcess.show();
        mostrarProgressDialog=false;
        // Builds the message from fixed Spanish text, the link stored by valet_info and the
        // business name. The same text is also kept in the link field.
        link = "Estimado usuario, su auto se encuentra en servicio." + "\n\n" +
                "Puede revisar el detalle del proceso correspondiente, ingresando al siguiente enlace:" + "\n\n" +
                 Conf.getLink()+"\n\n"+"En caso de no poder ingresar directo al enlace, " +
                "favor de copiar y pegar en su navegador web."+"\n\n Gracias. \n"+Conf.getComercioNombre();
        String msj = link;
        // Puts the Mexican country code before the stored number. Example: "5512345678" becomes
        // "+525512345678".
        String numeroTel = "+52" + Conf.getNumber();

        Intent whatsapp = new Intent(Intent.ACTION_VIEW);
        // Only the message goes through Uri.encode, so its spaces and line breaks become %20 and
        // %0A. The phone part is inserted as it is.
        String url2 = "whatsapp://send?phone=" +numeroTel+ "&text=" + Uri.encode(msj);
        whatsapp.setData(Uri.parse(url2));
        startActivity(whatsapp);
    }

    /**
     * Validates the field, then POSTs the new number to the server. Conf.setNumber runs only after
     * a response other than "error", so a failed call leaves the WhatsApp target unchanged.
     */
    public void actualizarNumeroTelefono() {
        telefonos = editTextNumeroTelefono.getText().toString();
        // PhoneNumberValidator decides validity. The invalid-number dialog below gives 1234567890
        // as the accepted format.
        if (PhoneNumberValidator.isValidPhoneNumber(telefonos)) {
            // Cancelling and then showing restarts the overlay that the click handler already
            // displayed.
            loadingProcess.cancel();
            loadingProcess.show();
            String URL = "https://api.example/app/t_44.php";

            // Creates a new queue on each call. Volley delivers responses on the main thread by
            // default, so the listeners can touch views directly.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingProcess.cancel();
                            // Only the exact trimmed body "error" counts as failure. Any other
                            // body, including an empty one, is treated as success.
                            if (response.trim().equals("error")){
                                AlertaValet.showCustomDialog(PresupuestoQr.this, new DialogCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                        //Mostrando nuevamente la opción del boton
                                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel,1);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                }, Global.getTituloAlerta(), "Ocurrio un error al actualizar número de teléfono, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);

                            } else {

                                // Stores the trimmed field text as read at response time, not the
                                // telefonos value that was validated earlier.
                                Conf.setNumber(editTextNumeroTelefono.getText().toString().trim());

                                // registrar3 is made visible only by a successful update; no other
                                // code in this class changes it.
                                registrar3.setVisibility(View.VISIBLE);
                                ToastValet.mostrarToastCorrecto(PresupuestoQr.this, "Número de teléfono actualizado correctamente");

                                //Mostrando nuevamente la opción del boton
                                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel,1);
                            }

                        }

                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failure: the number in Conf stays as it was. As with
                            // the "error" reply, only the dialog's positive button restores the
                            // button image.
                            loadingProcess.cancel();

                            AlertaValet.showCustomDialog(PresupuestoQr.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    //Mostrando nuevamente la opción del boton
                                    OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel,1);
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            }, Global.getTituloAlerta(), "Error al actualizar número de teléfono. \n\nIntentelo más tarde por favor \n\nCódigo de error: "+"\n"+"qrMANT173", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();

                    // id_valet is trimmed, while id_comercio and id_auto are sent as stored.
                    // id_auto is the folio (getUsuPlacas), the same value shown as Folio on
                    // screen. telefono is read from the field again when Volley builds the request
                    // body.
                    params.put("id_valet", Conf.getUsuValet().trim());
                    params.put("id_comercio", Conf.getComercio());
                    params.put("id_auto", Conf.getUsuPlacas());
                    params.put("telefono",editTextNumeroTelefono.getText().toString().trim());
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        } else
        {
            // Invalid number: nothing is sent, and the overlay is dropped right away.
            loadingProcess.cancel();

            AlertaValet.showCustomDialog(PresupuestoQr.this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    // The positive button re-enables and focuses the field and forces the keyboard
                    // open, so the user can correct the number in place.
                    editTextNumeroTelefono.setEnabled(true);
                    editTextNumeroTelefono.setFocusable(true);
                    editTextNumeroTelefono.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextNumeroTelefono, InputMethodManager.SHOW_FORCED);
                    //Mostrando nuevamente la opción del boton
                    OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel,1);
                }

                @Override
                public void onNegativeClick() {
                }
            }, Global.getTituloAlerta(), "Número de teléfono no es valido \n\nFormato valido \n\n1234567890", Global.getTextoBtnModificar(), Global.getTextoBtnNegativo(), true, false);

        }
    }

    /**
     * Loads the ticket data for the current folio. The overlay shown in onCreate is cancelled by
     * valet_info or on a network error, so an empty body leaves it up.
     */
    public void valet() {
        String URL = "https://api.example/app/t_45.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Joins back-to-back JSON arrays into one. Example: a body of ["A" ][ "B"]
                        // becomes ["A","B"]. Only the exact sequence " ][ " with single spaces on
                        // both sides is replaced.
                        String replace = response.replace(" ][ ",",");
                        if (replace.length() > 0) {
                            try {
                                Log.e("Lucia1" , "RESPONSE: " + replace);
                                // Kept in a field so that valet_info and crearPDFM1 read the same
                                // array by index.
                                valetArray = new JSONArray(replace);

                                valet_info();
                            } catch (JSONException e) {
                                // Malformed text is only logged. The overlay then stays up, and
                                // neither the views nor the PDF change.
                                e.printStackTrace();
                            }

                        }
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error " , "Id: " + error.toString());
                loadingProcess.cancel();
                ToastValet.mostrarToastIncorrecto(PresupuestoQr.this, "Error al cargar la información, intentelo más tarde");

            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // id is the folio, the same value that crearPDFM1 prints after "FOLIO:".
                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Copies values from valetArray by position: 1 valet name, 2 business, 5 client, 6 phone, 7
     * plate, 9 date text, 11 link. Index 4, the cost, is read only by crearPDFM1. getString throws
     * JSONException for an index past the end of the array. Because the setters run in order, such
     * a failure leaves the earlier fields filled, the overlay up and no new PDF.
     */
    public void valet_info() {
        try {
            // The field gets the trimmed phone number, while Conf stores it untrimmed; whats()
            // builds its number from the Conf copy.
            editTextNumeroTelefono.setText(valetArray.getString(6).trim());
            // Stores the link for whats(). The QR bitmap was already built in onCreate from the
            // value Conf held before this call.
            Conf.setLink(valetArray.getString(11));
            Conf.setNumber(valetArray.getString(6));
            valet.setText(valetArray.getString(1).toUpperCase());
            comercio.setText(valetArray.getString(2).toUpperCase());
            folio.setText("Folio: "+Conf.getUsuPlacas());
            fechas.setText(valetArray.getString(9));

            // An empty plate hides the whole plate row. crearPDFM1 applies the same empty test to
            // its Placa section.
            if (!valetArray.getString(7).equals("")) {
                placa.setText(valetArray.getString(7));
            } else {

                laplacas.setVisibility(View.GONE);
            }

            // The client name is shown only when the Cliente setting is "1" and the server sent a
            // name. The PDF uses the same condition.
            if (Conf.getCliente().equals("1") && !valetArray.getString(5).equals("")){
                cliente.setText(valetArray.getString(5));
            } else {
                cliente.setVisibility(View.GONE);
            }

            // A null bitmap leaves the layout's own image in place.
            if(imgBitmapCodigoQR!=null){view_foto1.setImageBitmap(imgBitmapCodigoQR);}

            if (imgBitmapLogoComercio!=null){view_foto2.setImageBitmap(imgBitmapLogoComercio);}

            //Esconder progress dialog
            loadingProcess.cancel();

            // The PDF is written synchronously on the main thread, after the overlay is gone. Once
            // this call returns, a tap on Compartir prints this load's ticket.
            crearPDFM1();

        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Cancels the overlay and shows a generic ticket error. Both dialog callbacks are empty.
     */
    private void errorAlGnerarTicket(){
        //Esconder progress dialog
        loadingProcess.cancel();

        AlertaValet.showCustomDialog(PresupuestoQr.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
        }, Global.getTituloAlerta(), "Error al generar ticket, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
    }

    /**
     * Writes the customer ticket to getAppPath() + FILE_PRINT, replacing the previous file. The
     * ticket is one full-width, single-column table whose rows depend on the Conf flags and
     * valetArray, followed by a column of dots and a final spacer. Cells built explicitly use
     * NO_BORDER. Cells added from a plain String or Phrase copy the table's default cell, which
     * draws a black top border, so those rows act as the visible separators.
     */
    private void crearPDFM1() {

        try {
            String ruta = getAppPath();
            File file = new File(ruta);
            if(!file.exists()) {
                file.mkdirs();//Creamos la carpeta donde
                // almacenaremos el documento pdf
            }
            file = new File(file, FILE_PRINT);//ahora seleccionamos
            //el fichero donde almacenaremos
            //definitivamente nuestro documento pdf.
            FileOutputStream fileOutputStream = new FileOutputStream(file);//fichero de
            //salida.

            Document document = new Document();//Documento pdf.
            // getInstance ties the writer to the document's output stream. open() must come after
            // it and before any add.
            PdfWriter.getInstance(document,fileOutputStream);
            document.open();

            //Estilos y colores
           int estilo_normal= Font.NORMAL;
           int estilo_bold= Font.BOLD;
            // color_gris is also BLACK, so the dots below print in black.
            BaseColor color_negro=BaseColor.BLACK,color_blanco=BaseColor.WHITE,color_gris=BaseColor.BLACK;

            String fuente_negrita="assets/fonts/m_semibold.ttf",fuente_normal="assets/fonts/m_regular.ttf";
            // Values use size 35 (ta_40) and labels use 25 (ta_30). Both are passed to
            // FontFactory.getFont together with the font path strings above.
            int ta_40=35,ta_30=25,ta_17=17;

            //Línea de separación
            PdfPCell linea_separacion=new PdfPCell(new Paragraph("___________________________________",FontFactory.getFont(fuente_negrita,ta_17,estilo_normal,color_negro)));
            linea_separacion.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_separacion.setBorder(PdfPCell.NO_BORDER);

            /////Nombre de la app valet
            PdfPTable tablaTicket = new PdfPTable(1);
            tablaTicket.getDefaultCell().setBorder(Rectangle.TOP);
            tablaTicket.getDefaultCell().setBorderColor(color_negro);
            tablaTicket.getDefaultCell().setBackgroundColor(color_blanco);
            tablaTicket.setWidthPercentage(100);

            // The leading " \n" adds a blank line above the valet name at the top of the ticket.
            PdfPCell celdaNombreValet = new PdfPCell(new Paragraph(" \n"+valetArray.getString(1).toUpperCase(),FontFactory.getFont(fuente_negrita,ta_40,estilo_normal,color_negro)));
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(PdfPCell.NO_BORDER);
            tablaTicket.addCell(celdaNombreValet);

            /////Folio del auto
            PdfPCell celdaFolioComercio = new PdfPCell(new Paragraph("FOLIO: "+Conf.getUsuPlacas(),FontFactory.getFont(fuente_negrita,ta_40,estilo_bold,color_negro)));
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(PdfPCell.NO_BORDER);
            tablaTicket.addCell(celdaFolioComercio);

            /////Encabezado con la placa del auto
            PdfPCell celdaFechaTicket = new PdfPCell(new Paragraph(valetArray.getString(7)+"\n",FontFactory.getFont(fuente_negrita,ta_40,estilo_normal,color_negro)));
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(PdfPCell.NO_BORDER);
            celdaFechaTicket.setPaddingBottom(30);
            tablaTicket.addCell(celdaFechaTicket);

            ///Obteniendo la imagen del logo del comercio desde un archivo local.
            if (Conf.getLogEst().equals("1")){

                // Runs only when the LogEst setting is "1". The logo is read from its file again
                // and scaled to a fixed 300×300 points. A missing or unreadable file throws
                // IOException, which is logged, and the row is skipped.
                Image imgLogoValet = null;
                try {
                    imgLogoValet = Image.getInstance(rutaBaseLocal+"/logoComercio.png");
                    imgLogoValet.scaleAbsolute(300,300);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                if (imgLogoValet != null) {
                PdfPCell celdaImgLogoValet = new PdfPCell(imgLogoValet);
                celdaImgLogoValet.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaImgLogoValet.setBorder(PdfPCell.NO_BORDER);
                tablaTicket.addCell(celdaImgLogoValet);
                }
            }

            // The "Comercio:" label and the business name are added only when the NomEst setting
            // is "1".
            if (Conf.getNomEst().equals("1")){
            /////Nombre del comercio donde se emitio el ticket
            PdfPCell celdaComercioTitulo = new PdfPCell(new Paragraph("Comercio:",FontFactory.getFont(fuente_normal,ta_30,estilo_normal,color_negro)));
            celdaComercioTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaComercioTitulo.setBorder(PdfPCell.NO_BORDER);
            tablaTicket.addCell(celdaComercioTitulo);

            PdfPCell celdaComercioTexto = new PdfPCell(new Paragraph(valetArray.getString(2).toUpperCase()+"\n \n",FontFactory.getFont(fuente_negrita,ta_40,estilo_bold,color_negro)));
            celdaComercioTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaComercioTexto.setBorder(PdfPCell.NO_BORDER);
            tablaTicket.addCell(celdaComercioTexto);

            }

            //Agregando salto de linea antes de la imagen
            tablaTicket.addCell("\n\n");

            //Obteniendo la imagen desde donde ira el código de acceso usando una ruta local.
            if (imgBitmapCodigoQR != null) {
            // The QR bitmap is saved as a PNG so that iText can load it by path. Unlike the logo,
            // an IOException here is wrapped in a RuntimeException that this method's catch blocks
            // do not handle, so it propagates out through valet_info.
            String rutaImagen=saveBitmapToFile(imgBitmapCodigoQR);

            Image imageQR= null;
            try {
                imageQR = Image.getInstance(rutaImagen);
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
            PdfPCell celdaImgQr = new PdfPCell(imageQR);
            celdaImgQr.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgQr.setBorder(PdfPCell.NO_BORDER);
            tablaTicket.addCell(celdaImgQr);
            }

            // When a plate is present it appears a second time, as its own labelled section.
            if (!valetArray.getString(7).equals("")){
            ////Número de placa del auto
            PdfPCell celdaPlacaTitulo = new PdfPCell(new Paragraph("Placa:",FontFactory.getFont(fuente_normal,ta_30,estilo_normal,color_negro)));
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(PdfPCell.NO_BORDER);
            tablaTicket.addCell(celdaPlacaTitulo);

            PdfPCell celdaPlacaTexto = new PdfPCell(new Paragraph(valetArray.getString(7),FontFactory.getFont(fuente_negrita,ta_40,estilo_bold,color_negro)));
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(PdfPCell.NO_BORDER);
            celdaPlacaTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaPlacaTexto);
            }

            // Uses the same condition as the client TextView in valet_info.
            if (Conf.getCliente().equals("1") && !valetArray.getString(5).equals("")){
            ////Nombre de un cliente al cual se le ligo el ticket
            PdfPCell celdaClienteTitulo = new PdfPCell(new Paragraph("Cliente:",FontFactory.getFont(fuente_normal,ta_30,estilo_normal,color_negro)));
            celdaClienteTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaClienteTitulo.setBorder(PdfPCell.NO_BORDER);
            tablaTicket.addCell(celdaClienteTitulo);

            PdfPCell celdaClienteTexto = new PdfPCell(new Paragraph(valetArray.getString(5),FontFactory.getFont(fuente_negrita,ta_40,estilo_bold,color_negro)));
            celdaClienteTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaClienteTexto.setBorder(PdfPCell.NO_BORDER);
            celdaClienteTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaClienteTexto);

            }

            // Prints "$ " followed by index 4 exactly as sent, e.g. "150" becomes "$ 150"; no
            // number formatting is applied.
            if (Conf.getCosto().equals("1")){
                ////Costo del servicio
                PdfPCell celdaCostoTitulo = new PdfPCell(new Paragraph("Costo:",FontFactory.getFont(fuente_normal,ta_30,estilo_normal,color_negro)));
                celdaCostoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaCostoTitulo.setBorder(PdfPCell.NO_BORDER);
                tablaTicket.addCell(celdaCostoTitulo);

                PdfPCell celdaCostoTexto = new PdfPCell(new Paragraph("$ "+valetArray.getString(4),FontFactory.getFont(fuente_negrita,ta_40,estilo_bold,color_negro)));
                celdaCostoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaCostoTexto.setBorder(PdfPCell.NO_BORDER);
                celdaCostoTexto.setPaddingBottom(30);
                tablaTicket.addCell(celdaCostoTexto);
            }

            // Adds an extra spacer when the Objetos, Danios and TerCon settings are all "0". It
            // goes through the default cell, so it also draws a top rule.
            if (Conf.getObjetos().equals("0") && Conf.getDanios().equals("0") && Conf.getTerCon().equals("0")){
                tablaTicket.addCell(new Phrase("\n\n"));
            }

            ////Link de la página
            PdfPCell celdaLink = new PdfPCell(new Paragraph("www.api.example \n\n",FontFactory.getFont(fuente_negrita,ta_30,estilo_bold,color_negro)));
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(PdfPCell.NO_BORDER);
            tablaTicket.addCell(celdaLink);
            // Nothing built above reaches the page until this single add.
            document.add(tablaTicket);

            // Three rows, each with a centered 100pt ".". The same cell object is added three
            // times, giving three stacked dots.
            PdfPTable puntitos= new PdfPTable(1);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color_negro);
            puntitos.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos.setWidthPercentage(100);


            PdfPCell puntitos1=new PdfPCell(new Paragraph(".",FontFactory.getFont(fuente_negrita,100,estilo_bold,color_gris)));
            puntitos1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos1.setBorder(PdfPCell.NO_BORDER);
            puntitos.addCell(puntitos1);
            puntitos.addCell(puntitos1);
            puntitos.addCell(puntitos1);

            document.add(puntitos);

            // Final spacer: its one default cell draws a black top rule, followed by blank lines.
            PdfPTable tablaTicket2 = new PdfPTable(1);
            tablaTicket2.getDefaultCell().setBorder(Rectangle.TOP);
            tablaTicket2.getDefaultCell().setBorderColor(color_negro);
            tablaTicket2.getDefaultCell().setBackgroundColor(color_blanco);
            tablaTicket2.setWidthPercentage(100);
            tablaTicket2.addCell(new Phrase("\n\n"));
            document.add(tablaTicket2);

            // The catch blocks below skip close(). On a FileNotFound, Document or JSON error the
            // document stays unclosed, and only the stack trace is logged.
            document.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // FileNotFoundException, a subclass of IOException, is caught above. Other
            // IOExceptions, such as font or image loading inside iText, are rethrown unchecked.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as a PNG to one fixed file in internal storage, replacing it on each call,
     * and returns its absolute path. The quality value 100 is ignored for PNG. A write failure is
     * only logged and the path is still returned, so the reader gets whatever the file already
     * held, or no file at all.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // Get the application's internal storage directory
        File directory = getApplicationContext().getFilesDir();
        File file = new File(directory, "sample_image.png");

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();
    }

    /**
     * Hands ticekt8.pdf to the system print service through PdfDocumentAdapter. Any exception
     * during setup is shown as a toast with its message. The overlay is left to onResume.
     */
    private void printPDF() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(this,
                    getAppPath() + FILE_PRINT, FILE_PRINT);

            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    //Crear pdf para imprimir la llave del auto
    private void crearPDF2() {
        // Builds a key-tag PDF that holds only the folio. It has dot rows, then a two-column row
        // with the folio at left and right, then a single-column block that pushes a 90pt folio
        // down with blank lines and 500pt top padding, then more dot rows. It is written to
        // FILE_PRINT2 under getAppPath(), replacing any earlier file.
        try {
            String ruta = getAppPath();
            File file = new File(ruta);
            if(!file.exists()) {
                file.mkdirs();//Creamos la carpeta donde
                // almacenaremos el documento pdf
            }
            file = new File(file, FILE_PRINT2);//ahora seleccionamos
            //el fichero donde almacenaremos
            //definitivamente nuestro documento pdf.
            FileOutputStream fileOutputStream = new FileOutputStream(file);//fichero de
            //salida.

            Document document = new Document();//Documento pdf.
            PdfWriter.getInstance(document,fileOutputStream);
            document.open();


            float[]  medidaWidtd={0.15f, 2.25f,0.15f};

            int estilo_normal= Font.NORMAL;
            BaseColor color_negro=BaseColor.BLACK,color_blanco=BaseColor.WHITE;

            String fuente_negrita="assets/fonts/m_semibold.ttf";

            // The two columns get equal widths across the full page width. Adding this same table
            // three times below renders its one row three times.
            PdfPTable puntitos= new PdfPTable(2);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color_negro);
            puntitos.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos.setWidthPercentage(100);


            PdfPCell puntitos1=new PdfPCell(new Paragraph(".",FontFactory.getFont(fuente_negrita,30,estilo_normal,color_negro)));
            puntitos1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos1.setBorder(PdfPCell.NO_BORDER);
            puntitos1.setPaddingTop(50);
            puntitos.addCell(puntitos1);

            PdfPCell puntitos2=new PdfPCell(new Paragraph(".",FontFactory.getFont(fuente_negrita,30,estilo_normal,color_negro)));
            puntitos2.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos2.setBorder(PdfPCell.NO_BORDER);
            puntitos2.setPaddingTop(50);
            puntitos.addCell(puntitos2);

            document.add(puntitos);
            document.add(puntitos);
            document.add(puntitos);

            PdfPTable valet= new PdfPTable(2);
            valet.getDefaultCell().setBorder(Rectangle.TOP);
            // Border and background are both white, so the default-cell top borders in this table
            // do not show.
            valet.getDefaultCell().setBorderColor(BaseColor.WHITE);
            valet.getDefaultCell().setBackgroundColor(BaseColor.WHITE);


            PdfPCell valet_c=new PdfPCell(new Paragraph("\n\n F: "+Conf.getUsuPlacas(),FontFactory.getFont("assets/fonts/m_semibold.ttf",40, Font.NORMAL, BaseColor.BLACK
            )));
            valet_c.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c.setBorder(PdfPCell.NO_BORDER);
            document.add(valet_c);
            // The folio appears twice in the first row, aligned left in column one and right in
            // column two. The four dot cells that follow fill two more rows.
            valet.addCell(valet_c);

            PdfPCell valet_c2=new PdfPCell(new Paragraph("\n\n F: "+Conf.getUsuPlacas(),FontFactory.getFont("assets/fonts/m_semibold.ttf",40, Font.NORMAL, BaseColor.BLACK
            )));
            valet_c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            valet_c2.setBorder(PdfPCell.NO_BORDER);
            document.add(valet_c2);
            valet.addCell(valet_c2);


            PdfPCell valet_a1=new PdfPCell(new Paragraph(".",FontFactory.getFont(fuente_negrita,30,estilo_normal,color_negro)));
            valet_a1.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a1.setBorder(PdfPCell.NO_BORDER);
            valet_a1.setPaddingTop(50);
            valet.addCell(valet_a1);

            PdfPCell valet_a2=new PdfPCell(new Paragraph(".",FontFactory.getFont(fuente_negrita,30,estilo_normal,color_negro)));
            valet_a2.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a2.setBorder(PdfPCell.NO_BORDER);
            valet_a2.setPaddingTop(50);
            valet.addCell(valet_a2);

            PdfPCell valet_a3=new PdfPCell(new Paragraph(".",FontFactory.getFont(fuente_negrita,30,estilo_normal,color_negro)));
            valet_a3.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a3.setBorder(PdfPCell.NO_BORDER);
            valet_a3.setPaddingTop(50);
            valet.addCell(valet_a3);

            PdfPCell valet_a4=new PdfPCell(new Paragraph(".",FontFactory.getFont(fuente_negrita,30,estilo_normal,color_negro)));
            valet_a4.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a4.setBorder(PdfPCell.NO_BORDER);
            valet_a4.setPaddingTop(50);
            valet.addCell(valet_a4);

            document.add(valet);

            PdfPTable folioAuto= new PdfPTable(1);
            folioAuto.getDefaultCell().setBorder(Rectangle.TOP);
            folioAuto.getDefaultCell().setBorderColor(color_blanco);
            // White default borders keep the blank-Phrase rows below invisible. Those rows only
            // push the large folio further down the page.
            folioAuto.getDefaultCell().setBackgroundColor(color_blanco);


            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));

            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));

            PdfPCell valet_c3=new PdfPCell(new Paragraph("F:"+Conf.getUsuPlacas(),FontFactory.getFont(fuente_negrita,90,estilo_normal,color_negro
            )));
            valet_c3.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c3.setBorder(PdfPCell.NO_BORDER);
            valet_c3.setPaddingTop(500);
            folioAuto.addCell(valet_c3);

            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));

            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));

            document.add(folioAuto);

            // The same two-dot row as puntitos, rebuilt as a separate table and added three times
            // at the end.
            PdfPTable puntitos22= new PdfPTable(2);
            puntitos22.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos22.getDefaultCell().setBorderColor(color_negro);
            puntitos22.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos22.setWidthPercentage(100);


            PdfPCell puntitos11=new PdfPCell(new Paragraph(".",FontFactory.getFont(fuente_negrita,30,estilo_normal,color_negro)));
            puntitos11.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos11.setBorder(PdfPCell.NO_BORDER);
            puntitos11.setPaddingTop(50);
            puntitos22.addCell(puntitos11);

            PdfPCell puntitos33=new PdfPCell(new Paragraph(".",FontFactory.getFont(fuente_negrita,30,estilo_normal,color_negro)));
            puntitos33.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos33.setBorder(PdfPCell.NO_BORDER);
            puntitos33.setPaddingTop(50);
            puntitos22.addCell(puntitos33);

            document.add(puntitos22);
            document.add(puntitos22);
            document.add(puntitos22);


            document.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Sends the key ticket to the saved ESC/POS printer using only the folio. Both callbacks
     * dismiss the overlay.
     */
    private void imprimirDirecto2() {
        // The Llaves click handler has already shown the overlay; show() is called again here
        // before the bytes are built and sent.
        loadingProcess.show();
        EscPosHelper escPosHelper = new EscPosHelper(this);
        EscPosHelper.ClienteLLave escPosCliente = new EscPosHelper.ClienteLLave();

        escPosCliente.id=this.Conf.getUsuPlacas();
        byte[] array=escPosHelper.TClienteLlave(escPosCliente);

        escPosHelper.imprimir(EscPosHelper.getMacGuardada(this), array, new EscPosHelper.Callback() {
            @Override
            public void onExito() {
                //Cancelando el dialog
                loadingProcess.cancel();
                ToastValet.mostrarToastCorrecto(PresupuestoQr.this, "Ticket impreso ✓");

            }
            @Override
            public void onError(String mensaje) {
                loadingProcess.cancel();
                ToastValet.mostrarToastIncorrecto(PresupuestoQr.this, mensaje);
            }
        });

    }

    /**
     * Builds the key-tag PDF synchronously, then cancels the overlay before opening the print
     * dialog. printPDF instead leaves the overlay for onResume.
     */
    private void printPDF2() {
        crearPDF2();
        loadingProcess.cancel();
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(this,
                    getAppPath() + FILE_PRINT2, FILE_PRINT2);

            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the app-specific external folder with a trailing separator, creating it if needed,
     * so callers append a bare name such as "<dir>/" + FILE_PRINT. Both PDF writers and both print
     * methods meet at the same files through this path.
     */
    private String getAppPath() {

        File dir = PresupuestoQr.this.getExternalFilesDir(null);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * Rejects a whole insertion if any inserted character is a Unicode space separator. Returning
     * "" drops the entire chunk, so pasting "55 1234 5678" inserts nothing rather than just the
     * digits. Returning null keeps the input as typed. isSpaceChar does not match tab or newline.
     */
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
     * After the default back handling, starts ListaPtoConceptos as a new activity and finishes
     * this one, so Back always leads to that list.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent (getApplicationContext() , ListaPtoConceptos.class);
        startActivity(i);
        finish();
    }
}
