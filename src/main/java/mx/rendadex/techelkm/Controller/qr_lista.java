/*
 * Shows and prints a parking-valet ticket for one folio. onCreate starts a chain of Volley POST
 * requests, and each success handler stores a JSONArray or string in a field (ja1 to ja4,
 * Objetos_v, ter, link) before starting the next one, so each later step reads what the earlier
 * ones left. The last steps fill the views, fetch the damage photo through Firebase Storage and
 * write the ticket PDF with iText; accesorios() loads ja5 on its own, outside that chain. The
 * buttons print to a thermal printer chosen by a saved MAC address, send the link by WhatsApp or
 * through the server, or update the phone number. Configuracion flags of "1" or "0" choose which
 * sections appear, and the shared LoadingProcess overlay is closed by whichever handler ends the
 * current action.
 */
package mx.rendadex.techelkm.Controller;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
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
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.Model.ValetModel;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Recibir.PhoneNumberValidator;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class qr_lista extends Menu {

    public static final PdfNumber PORTRAIT = new PdfNumber(0);
    private LoadingProcess loadingProcess;
    /**
     * Damage photo bitmap. It is read from imgGolpesAuto.png in onCreate, which gives null when
     * the file is absent, and it is replaced by the image downloaded in DownloadImageTask.
     * crearPDFM5 uses it only when mostrar2 is true, and imprimirDirecto uses it only when the
     * damage flag is also "1".
     */
    private Bitmap imgBitmapGolpesAuto = null;
    /**
     * Built locally from the server link in url(). It stays null until that request succeeds, and
     * valet_info, crearPDFM5 and imprimirDirecto all read it after that point.
     */
    private Bitmap imgBitmapCodigoQR   = null;
    /**
     * Path of the app's external files directory, set in onCreate. The logo and damage image files
     * are looked up by name under it.
     */
    private String rutaBaseLocal = "";
    /**
     * Read once in onCreate and only used to fill view_foto2. imprimirDirecto decodes the same
     * file again on each tap, and crearPDFM5 loads it again by path.
     */
    private Bitmap imgBitmapLogoComercio = null;
    LinearLayout Layoutcliente;
    ImageView view_foto1, view_foto2;
    TextView valet, comercio, fechas, placa, folio, costo, txtWhatMen, cliente;
    ImageButton Compartir, What, Llaves, Mensaje;
    /**
     * qr is an image URL string built in url(); telefonos is the last text checked by
     * actualizarNumeroTelefono; logotipo is the logo URL built in valet2(); ter is the terms text
     * from valet3(); Objetos_v is the objects text from valet2(); auto is the resolved download
     * URL of the damage photo.
     */
    String qr, telefonos, logotipo, ter, Objetos_v, auto;
    private AlertDialog dialog;
    List<ValetModel> ValetModelList;
    /**
     * One array per request: ja1 from valet(), ja2 from valet2(), ja3 from valet3(), ja4 from
     * valet4() and ja5 from accesorios(). Each stays null until its response parses, which is why
     * the thermal print path checks ja1, ja2, ja4 and ja5 for null before reading them.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;
    Configuracion Conf;
    /**
     * crearPDFM5 writes FILE_PRINT and printPDF reads it; crearPDF2 writes FILE_PRINT2 and
     * printPDF2 reads it. Both files sit in the directory returned by getAppPath().
     */
    private static final String FILE_PRINT = "ticekt2.pdf";
    private static final String FILE_PRINT2 = "ticekt_key2.pdf";
    LinearLayout registrar3, linLayNumeroTelefono;
    ProgressDialog pd, pd2, pd3;
    FirebaseStorage storage;
    ImageButton btnActualizarNumeroTel;
    StorageReference storageReference;
    EditText editTextNumeroTelefono;

    /**
     * link holds the full message text built in url() around Conf.getLink(), and it is what the
     * WhatsApp button sends. It stays null until url() has succeeded.
     */
    String link, nivel;

    // Rechaza cualquier texto que contenga espacios
    InputFilter filter = new InputFilter()
    {
        // One space character anywhere in the inserted range rejects the whole insertion.
        // Returning "" replaces source[start, end) with nothing, so pasting "55 1234" inserts none
        // of it, while returning null keeps the text exactly as typed.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // Character.isSpaceChar matches Unicode space, line and paragraph separators, such
                // as a normal or a no-break space. A tab is not in that set, so a tab passes this
                // check.
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Starts the model list empty and sets auto and nivel to empty strings. The other String
     * fields stay null until the requests fill them.
     */
    public qr_lista() {
        ValetModelList = new ArrayList<>();
        auto = "";
        nivel = "";
    }

    /**
     * mostrarProgressDialog is set to false before actions after which onResume should close the
     * overlay, and it goes back to true when the PDF step runs. mostrar2 is true only after the
     * damage photo's download URL resolves; it becomes false when there is no photo name or the
     * lookup fails, and that keeps the photo out of both tickets.
     */
    boolean mostrarProgressDialog = true, mostrar2 = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // implementamos nuestro propio layout
        setContentView(R.layout.activity_qr_lista);
        // Built from the application context first. It is rebuilt from the activity further down,
        // before the views are read from it.
        Conf= new Configuracion(getApplicationContext());
        storage = FirebaseStorage.getInstance();
        // Root reference of the default storage bucket. descargarImagenGolpeAuto builds the
        // photo's child path from it.
        storageReference = storage.getReference();
        pd = new ProgressDialog(this);
        pd.setMessage("Cargando...");
        pd2 = new ProgressDialog(this);
        pd2.setMessage("Cargando...");
        Log.e("QR_LISTA.CLASS","OK");
        // Views can only be looked up after setContentView above; before it, findViewById returns
        // null.
        Compartir = findViewById(R.id.btnCompartir);
        Llaves = findViewById(R.id.btnLlaves);
        What = findViewById(R.id.btnWha);
        Mensaje = findViewById(R.id.btnMenj);
        // Because setCancelable(false) is set, the back key and taps outside cannot close this
        // dialog once it is shown.
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setCancelable(false);
        build.setMessage("Please Wait");
        dialog = build.create();
        registrar3 = findViewById(R.id.registrar3);
        Layoutcliente = findViewById(R.id.Layoutcliente);

        pd3 = new ProgressDialog(this);
        pd3.setMessage("Actualizando número de teléfono...");

        editTextNumeroTelefono = findViewById(R.id.editTextNumeroTelefono);
        PhoneNumberValidator.validatePhoneNumber(editTextNumeroTelefono);

        // setFilters replaces any filters already on the field. The space filter runs first and
        // AllCaps runs on what it lets through.
        editTextNumeroTelefono.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps() { }});
        // The number class with the decimal flag asks for a numeric keyboard that also offers a
        // decimal separator. PhoneNumberValidator still decides which text counts as a valid
        // number.
        editTextNumeroTelefono.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

        btnActualizarNumeroTel = findViewById(R.id.btnActualizarNumeroTel);
        btnActualizarNumeroTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadingProcess is only assigned further down in onCreate, but a click can only
                // arrive after onCreate returns, so it is set by then. actualizarNumeroTelefono
                // closes the overlay on each of its paths.
                loadingProcess.show();
                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 0);
                actualizarNumeroTelefono();
            }
        });

        loadingProcess = new LoadingProcess(this);
        // Paths of the local image files are built by plain string concatenation onto this
        // directory, so the file names below start with "/".
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        // BitmapFactory.decodeFile returns null for a missing or undecodable file. The fields then
        // stay null, and valet_info checks them for null before using them.
        imgBitmapGolpesAuto = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        // The share and key-print buttons get their listeners whether storage permission is
        // granted or not. If it is denied, the toast is shown as well.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // Compartir prints the full customer ticket on the thermal printer.
                        // Clearing the flag lets onResume close the overlay if the activity is
                        // paused and then resumed during printing.
                        Compartir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mostrarProgressDialog = false;
                                loadingProcess.show();
                                imprimirDirecto();
                            }
                        });
                        // Llaves prints the key tag, which carries only the folio, so it works
                        // even if the data chain has not finished.
                        Llaves.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mostrarProgressDialog = false;
                                loadingProcess.show();
                                imprimirDirecto2();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        ToastValet.mostrarToastIncorrecto(qr_lista.this, permissionDeniedResponse.getPermissionName() + "need enable" );
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // The request waits on this token. Continuing it lets the system prompt
                        // appear, so that one of the two callbacks above runs.
                        permissionToken.continuePermissionRequest();

                    }
                }).check();
        Conf= new Configuracion(this);
        view_foto1=findViewById(R.id.view_foto1);
        view_foto2=findViewById(R.id.view_foto2);
        valet=findViewById(R.id.valet);
        comercio=findViewById(R.id.comercio);
        fechas=findViewById(R.id.fechas);
        folio=findViewById(R.id.folio);
        placa=findViewById(R.id.placa);
        cliente=findViewById(R.id.cliente);
        costo=findViewById(R.id.costo);
        What.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When no number is stored, an information dialog with inert buttons appears and
                // nothing is sent. The number is stored by valet() from the server's row or by a
                // successful phone update.
                if (Conf.getNumber().equals("")){
                    AlertaGeneral.showCustomDialog(qr_lista.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {

                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }, "",
                            "No existe un número de teléfono registrado.", false, true);
                } else {
                    // Clearing the flag makes onResume close the overlay when the user comes back
                    // from the chat app.
                    mostrarProgressDialog = false;
                    OpcionesBotones.imageBotonPresionado(What, 0);
                    loadingProcess.show();
                    String msj = link;
                    // The number is prefixed with +52, so a stored 5512345678 becomes
                    // +525512345678 in the phone parameter.
                    String numeroTel = "+52" +Conf.getNumber();
                    // Using the whats app api here
                    Intent sendIntent = new Intent("android.intent.action.VIEW");
                    // Uri.encode percent-encodes the message: a newline becomes %0A and a space
                    // becomes %20. That keeps the multi-line text intact as a single query value.
                    String url = "whatsapp://send?phone="+ numeroTel + "&text="+ Uri.encode(msj);
                    sendIntent.setData(Uri.parse(url));
                    startActivity(sendIntent);
                }
            }
        });

        linLayNumeroTelefono = findViewById(R.id.linLayNumeroTelefono);

        // The phone row is visible when either channel flag is "1"; the blocks below then decide
        // which buttons appear. If a flag holds a value other than "0" or "1", neither block below
        // matches, and the buttons keep their layout visibility.
        if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
        } else{
            linLayNumeroTelefono.setVisibility(View.GONE);
        }

        txtWhatMen = findViewById(R.id.txtWhatMen);
        // Worked case: What "1" and Mesj "0" show the row and the WhatsApp button but hide the
        // message button and txtWhatMen. txtWhatMen is visible only when both flags are "1".
        if (Conf.getWhat().equals("1") && Conf.getMesj().equals("1")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.VISIBLE);

        } else if (Conf.getWhat().equals("1") && Conf.getMesj().equals("0")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);
        }

        if (Conf.getWhat().equals("0") && Conf.getMesj().equals("1")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.GONE);
        } else if (Conf.getWhat().equals("0") && Conf.getMesj().equals("0")){
            linLayNumeroTelefono.setVisibility(View.GONE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);
        }

        Mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mensaje() closes the overlay on success and on failure, and it restores the
                // button image once the result is known.
                OpcionesBotones.imageBotonPresionado(Mensaje, 0);
                loadingProcess.show();
                mensaje();
            }
        });

        // The overlay stays up until a step of the load chain closes it. onResume does not close
        // it here, because mostrarProgressDialog starts out true.
        loadingProcess.show();

        // The accessories request runs beside the main chain and can finish before or after it.
        // While ja5 is null, crearPDFM5 and imprimirDirecto leave the accessory section out.
        if (Conf.getAccesorios().equals("1")) {
            accesorios();
        }

        // This starts the load chain valet → valet2 → url → valet3 → valet4 → valet_info →
        // descargarImagenGolpeAuto → crearPDFM5. Each step is requested only from the previous
        // step's success handler. A network error or JSONException anywhere stops the chain and is
        // logged; up to url() it also closes the loading overlay.
        valet();
    }

    /**
     * Runs every time the activity comes to the front, including the first start. It restores the
     * three buttons to state 1 after they were set to state 0 on tap.
     */
    @Override
    public void onResume(){
        super.onResume();

        OpcionesBotones.imageBotonPresionado(What, 1);
        OpcionesBotones.imageBotonPresionado(Compartir, 1);
        OpcionesBotones.imageBotonPresionado(Llaves, 1);

        // The overlay is closed here only after an action has cleared the flag, so during the
        // initial load the overlay stays up on resume.
        if (!mostrarProgressDialog){
            loadingProcess.cancel();
        }
    }

    /**
     * Checks the typed number locally and, when it is valid, POSTs it together with the folio.
     * Every path closes the overlay; the button image is restored on success, or when the user
     * confirms an error dialog.
     */
    public void actualizarNumeroTelefono(){

        telefonos = editTextNumeroTelefono.getText().toString();

        // An invalid number sends no request; the dialog lets the user correct the field.
        if (!PhoneNumberValidator.isValidPhoneNumber(telefonos)){

            loadingProcess.cancel();

            AlertaValet.showCustomDialog(qr_lista.this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    // Re-enables and focuses the field and forces the soft keyboard up, so the
                    // number can be fixed at once. On this path the button image is restored only
                    // from here.
                    editTextNumeroTelefono.setEnabled(true);
                    editTextNumeroTelefono.setFocusable(true);
                    editTextNumeroTelefono.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextNumeroTelefono, InputMethodManager.SHOW_FORCED);

                    OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                }

                @Override
                public void onNegativeClick() {

                }
            }, Global.getTituloAlerta(),
                    "Número de teléfono no es valido \n\nFormato valido: \n\n 1234567890",
                    Global.getTextoBtnModificar(), Global.getTextoBtnNegativo(),
                    true, false);


        } else {

            // The click listener has already shown the overlay; here it is closed and shown again
            // before the request goes out.
            loadingProcess.cancel();
            loadingProcess.show();

            String URL = "https://valet-service.example/app/auto30.php";
            // Each call builds its own Volley queue. The request runs off the main thread, while
            // the listeners are delivered on the main thread, so they can touch the views
            // directly.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            loadingProcess.cancel();

                            // The reply is trimmed before the comparison, so "error" followed by a
                            // newline still counts as a failure; any other body, an empty one
                            // included, counts as success.
                            if (response.trim().equals("error")){

                                AlertaValet.showCustomDialog(qr_lista.this, new DialogCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);

                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }
                                }, Global.getTituloAlerta(),
                                        "Ocurrio un error al actualizar número de teléfono, intentelo más tarde",
                                        Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(),
                                        true, false);

                            } else {
                                // The number is read from the field again when the reply arrives,
                                // trimmed, and becomes the number that the WhatsApp and message
                                // actions use.
                                Conf.setNumber(editTextNumeroTelefono.getText().toString().trim());
                                registrar3.setVisibility(View.VISIBLE);

                                ToastValet.mostrarToastCorrecto(qr_lista.this, "Número de teléfono actualizado correctamente");
                                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    loadingProcess.cancel();

                    AlertaValet.showCustomDialog(qr_lista.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }, Global.getTituloAlerta(),
                            "Error al actualizar número de teléfono. \n\n"+
                                    "Intentelo más tarde por favor \n\n" +
                                    "Código de error: \n" + "qrMANT173",
                            Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(),
                            true, false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // id is the folio from Conf.getUsuPlacas(), the same key that valet(),
                    // valet2() and url() send.
                    params.put("id", Conf.getUsuPlacas());
                    params.put("telefono", editTextNumeroTelefono.getText().toString().trim());
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Asks the server to deliver Conf.getLink() to the stored number. Unlike the WhatsApp button,
     * it sends the bare link rather than the longer text held in link.
     */
    public void mensaje(){
        String URL = "https://valet-service.example/app/auto21.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The body must equal "error" exactly, with no trimming; any other body,
                        // an empty one included, is reported as sent.
                        if (response.equals("error")){

                            loadingProcess.cancel();

                            AlertaValet.showCustomDialog(qr_lista.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                                    loadingProcess.cancel();
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            }, Global.getTituloAlerta(), "Mensaje No Enviado",
                                    Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(),
                                    true, false);

                        } else {
                            ToastValet.mostrarToastCorrecto(qr_lista.this, "Mensaje Enviado");
                            OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                            loadingProcess.cancel();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingProcess.cancel();

                // On a network failure the dialog's positive button opens DashBoardActivity and
                // finishes this one, so the ticket screen is removed from the back stack.
                AlertaGeneral.showCustomDialog(qr_lista.this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                        startActivity(i);
                        finish();

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }, "", Global.getConexion2App(),
                        true, false);

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Both values are read from Conf when Volley builds the body, so a number updated
                // just before the tap is the one sent.
                params.put("telefono", Conf.getNumber());
                params.put("mensaje", Conf.getLink());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * First step of the load chain. It fetches the folio's main row into ja1, stores its phone
     * number and then calls valet2().
     */
    public void valet(){
        String URL = "https://valet-service.example/app/auto6.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String response_servidor = response;
                        // Joins the server's concatenated arrays into one: '["A","B" ][ "C"]'
                        // becomes '["A","B","C"]'. Only the exact sequence space, ']', '[', space
                        // is replaced, so '][' without those spaces stays as it is, and the parse
                        // then fails.
                        String limpiar_espacios = response_servidor.replace(" ][ ",",");
                        // With an empty body nothing is parsed and no further step is requested,
                        // so the overlay stays up.
                        if (limpiar_espacios.length()>0){
                            try {
                                Log.e("qr_lista",limpiar_espacios);
                                ja1 = new JSONArray(limpiar_espacios);

                                // Index 6 of ja1 is the phone number. It overwrites the stored
                                // number and the field on every load, so a number saved earlier is
                                // replaced by the server's value.
                                Conf.setNumber(ja1.getString(6));
                                editTextNumeroTelefono.setText(ja1.getString(6).trim());

                                valet2();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingProcess.cancel();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
                loadingProcess.cancel();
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
     * Second step. It loads ja2, whose index 0 is the reported objects text and index 1 is the
     * damage photo's file name, then calls url().
     */
    public void valet2(){
        String URL = "https://valet-service.example/app/auto27.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String response_servidor = response;
                        String limpiar_espacios = response_servidor.replace(" ][ ",",");
                        if (limpiar_espacios.length()>0){
                            try {
                                ja2 = new JSONArray(limpiar_espacios);
                                // An empty objects text becomes "Ninguno", which the PDF and the
                                // thermal ticket print when the objects flag is "1".
                                if (ja2.getString(0).equals("")){
                                    Objetos_v = "Ninguno";
                                } else {
                                    Objetos_v  = ja2.getString(0);
                                }
                                // The logo URL comes from ja1 index 5. In this class only addDatos
                                // reads logotipo.
                                logotipo = "https://valet-service.example/plataforma/man/imagenes/logos/"+ja1.getString(5);
                                url();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingProcess.cancel();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
                loadingProcess.cancel();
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
     * Third step. The body of the response is stored untrimmed as the folio's link, and everything
     * that needs the link is derived from it before valet3() runs.
     */
    public void url(){
        String URL = "https://valet-service.example/app/auto23.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The overlay closes as soon as the link arrives. The views are filled
                        // later, in valet_info, once the remaining steps have finished.
                        loadingProcess.cancel();

                        Conf.setLink(response);
                        // qr is a URL of an image from an online QR generator and is used only by
                        // addDatos. The QR shown on screen and printed comes from the bitmap built
                        // locally on the next line.
                        qr="https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=" + Conf.getLink() + "&.png";
                        // The QR image that encodes the link is generated on the device at 300 by
                        // 300 pixels.
                        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(qr_lista.this, Conf.getLink(), 300, 300);
                        // The message consists of a greeting, the link, a note to copy it into a
                        // browser, and the commerce name from Conf.
                        link =  "Estimado usuario, su auto se encuentra en servicio.\n"+
                                "\n" +
                                "Puede revisar el detalle del proceso correspondiente, " +
                                "ingresando al siguiente enlace:\n" +
                                "\n" +
                                Conf.getLink()+"\n" +
                                "\n" +
                                "En caso de no poder ingresar directo al enlace, favor de " +
                                "copiar y pegar en su navegador web.\n"+
                                "\n" +
                                " Gracias. \n"+
                                Conf.getComercioNombre();
                        valet3();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
                loadingProcess.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcomercio", Conf.getComercio());
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fourth step. It loads the terms text (the default one on "error") and then continues with
     * valet4.
     */
    public void valet3(){
        String URL = "https://valet-service.example/app/t_22.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An "error" body falls back to the default terms text and goes on
                        // to valet4, as a terms row does.
                        if (response.equals("error")){
                            // This default text is also used when a row arrives but its index 3 is
                            // empty.
                            ter = "Acepto la reparación para mi vehículo según lo acordado.";
                            valet4();
                        } else {
                            String response_servidor = response;
                            String limpiar_espacios = response_servidor.replace(" ][ ",",");
                            try {
                                ja3 = new JSONArray(limpiar_espacios);
                                // Index 3 of ja3 holds the terms text. A JSONException in this
                                // block is only logged, and valet4 is not called, so the screen
                                // fields are never filled.
                                if (ja3.getString(3).equals("")){
                                    ter = "Acepto la reparación para mi vehículo según lo acordado.";
                                } else {
                                    ter  = ja3.getString(3);
                                }
                                valet4();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The valet id is trimmed here and in accesorios(), but url() and valet4() send it
                // as stored.
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fifth step. It loads ja4, whose index 0 is the client name, and then calls valet_info().
     * This step does not check the body for "error".
     */
    public void valet4(){
        String URL = "https://valet-service.example/app/t_34.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String response_servidor = response;
                        String limpiar_espacios = response_servidor.replace(" ][ ",",");
                        if (limpiar_espacios.length()>0){
                            try {
                                // The client name at index 0 is read in three places: the screen,
                                // the PDF and the thermal ticket, each time only when the client
                                // flag is "1".
                                ja4 = new JSONArray(limpiar_espacios);
                                valet_info();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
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
     * Loads ja5 for the accessory section. Index 4 is the fuel level code from 0 to 8, indices 5
     * to 12 are eight flags where "1" means present, and index 13 is the kilometre reading.
     */
    public void accesorios(){
        String URL = "https://valet-service.example/app/t_37.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String response_servidor = response;
                        String limpiar_espacios = response_servidor.replace(" ][ ",",");
                        if (limpiar_espacios.length()>0){
                            try {
                                // Nothing is chained after this parse; ja5 is only read later,
                                // when a ticket is built.
                                ja5 = new JSONArray(limpiar_espacios);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ","Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Runs on the main thread from valet4's listener. It puts the loaded data into the views and
     * then starts the damage photo step, which ends in the PDF.
     */
    public void valet_info(){
        try {

            // Each bitmap is set only when it exists, so a failed QR build or a missing logo file
            // leaves the layout's default image.
            if(imgBitmapCodigoQR != null){
                view_foto1.setImageBitmap(imgBitmapCodigoQR);
            }

            if (imgBitmapLogoComercio != null){
                view_foto2.setImageBitmap(imgBitmapLogoComercio);
            }

            // ja1 indices used here: 0 valet name, 1 commerce name, 2 plate, 3 date, 4 cost. Index
            // 7, the description, appears only on the tickets.
            valet.setText(ja1.getString(0).toUpperCase());
            comercio.setText(ja1.getString(1).toUpperCase());
            folio.setText("Folio: "+Conf.getUsuPlacas());
            placa.setText(ja1.getString(2));
            // The client row is shown only when the client flag is "1" and the name is not empty;
            // otherwise the whole Layoutcliente is hidden.
            if (Conf.getCliente().equals("1") && !ja4.getString(0).equals("") ){
                cliente.setText(ja4.getString(0));
            } else {
                Layoutcliente.setVisibility(View.GONE);
            }
            if (Conf.getCosto().equals("1")) {
                // The cost is shown with a "$ " prefix, so "150" displays as "$ 150".
                costo.setText("$ "+ja1.getString(4));
            } else {
                costo.setVisibility(View.GONE);
            }
            fechas.setText(ja1.getString(3));

            // Reached only when every index above exists. A JSONException skips this call, and
            // then no PDF is written.
            descargarImagenGolpeAuto();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides whether the tickets carry the damage photo, then goes on to crearPDFM5. With no file
     * name, or when the URL lookup fails, the PDF is written with the placeholder image; after a
     * successful lookup the photo is downloaded first.
     */
    private void descargarImagenGolpeAuto(){

        try {

            if (!ja2.getString(1).isEmpty()){

                StorageReference reference = storageReference.child(Conf.getNip() + "/auto/" + ja2.getString(1));
                reference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        auto = String.valueOf(uri);
                        mostrar2 = true;
                        // A new task is created for each download, because an AsyncTask instance
                        // can be executed only once.
                        new qr_lista.DownloadImageTask().execute(auto);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mostrar2 = false;
                        // mostrar2 set to false makes crearPDFM5 use the drawable placeholder
                        // instead of the photo.
                        mostrarProgressDialog = true;
                        crearPDFM5();
                    }
                });

            } else {
                mostrar2 = false;
                mostrarProgressDialog = true;
                crearPDFM5();
            }

        } catch (JSONException e) {
            // A JSONException here, for example when ja2 has fewer than two entries, shows the
            // error dialog, and no PDF is written.
            errorAlGnerarTicket();
            e.printStackTrace();
        }

    }

    /**
     * Downloads the damage photo on a background thread, since network I/O on the main thread
     * throws NetworkOnMainThreadException; onPostExecute then runs on the main thread.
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
                // decodeStream returns null when the bytes are not an image, and that is handled
                // like a failed download in onPostExecute.
                return BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                // El error se muestra en onPostExecute, en el hilo principal
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The downloaded photo replaces the bitmap read from disk in onCreate; the thermal
                // ticket prints this field.
                imgBitmapGolpesAuto = bitmap;
                // The flag is restored before the PDF is built with the downloaded photo.
                mostrarProgressDialog = true;
                crearPDFM5();

            } else {
                // A failed download shows the error dialog, and crearPDFM5 is not called on this
                // path.
                errorAlGnerarTicket();
            }
        }
    }

    /**
     * Closes the overlay and shows a dialog whose buttons do nothing. It is reached from the photo
     * step and from imprimirDirecto when data is missing.
     */
    private void errorAlGnerarTicket(){

        loadingProcess.cancel();
        AlertaValet.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
        }, Global.getTituloAlerta(), "Error al generar ticket, intentelo más tarde",
                Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(),
                true, false);

    }

    // ══ Impresión térmica: bridge hacia EscPosHelper ══

    private void imprimirDirecto(){
        // The logo is read from disk again on every tap; decodeFile yields null when the file is
        // absent. The damage photo is the one downloaded for this folio.
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        // The QR bitmap is null until url() has succeeded.
        Bitmap qr            = imgBitmapCodigoQR;
        Bitmap golpes        = imgBitmapGolpesAuto;

        loadingProcess.show();

        EscPosHelper helper = new EscPosHelper(this);

        try {
            // Returns the saved printer address. Without one, the user gets a toast and nothing is
            // read or printed.
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            Log.e("Operador1", "mac: "+mac);

            boolean[] acc = null;
            String nivel  = "", km = "";
            // Accessory data is sent only when the flag is "1" and ja5 has arrived; otherwise acc
            // stays null and nivel and km stay empty.
            if (Conf.getAccesorios().equals("1") && ja5 != null) {
                // The eight booleans follow ja5 indices 5 to 12 in order, and each is true only
                // for the exact string "1".
                acc = new boolean[]{
                        ja5.getString(5).equals("1"),
                        ja5.getString(6).equals("1"),
                        ja5.getString(7).equals("1"),
                        ja5.getString(8).equals("1"),
                        ja5.getString(9).equals("1"),
                        ja5.getString(10).equals("1"),
                        ja5.getString(11).equals("1"),
                        ja5.getString(12).equals("1")
                };
                // The fuel code indexes this table: "4" gives "1/2", "12" is clamped by Math.min
                // to index 8 and gives "F", and "-1" gives an empty label.
                String[] niveles = {"E","< 1/4","1/4","< 1/2","1/2","< 3/4","3/4","< 1","F"};
                int idx = 0;
                // A code that is not a number leaves idx at 0, so the label becomes "E".
                try { idx = Integer.parseInt(ja5.getString(4)); } catch (Exception ignored) {}
                nivel = idx < 0 ? "" : niveles[Math.min(idx, niveles.length - 1)];
                km    = ja5.getString(13);
            }

            // This check runs after the accessory block. If a core array is missing, the error
            // dialog is shown and nothing is printed.
            if (ja1 == null || ja2 == null || ja4 == null) {
                errorAlGnerarTicket();
                return;
            }

            EscPosHelper.Cliente b = new EscPosHelper.Cliente();
            b.nombreValet = ja1.getString(0);
            b.folio       = Conf.getUsuPlacas();
            b.fecha       = ja1.getString(3);
            // The logo is passed only when the logo flag is "1", and it may still be null when
            // logoComercio.png is missing.
            b.logo        = Conf.getLogEst().equals("1") ? logo_comercio : null;
            // With the commerce-name flag set, the text is the name and the phone joined by " - ",
            // for example "TALLER - 5512345678".
            b.comercio    = Conf.getNomEst().equals("1") ? ja1.getString(1) + " - " + Conf.getTelC() : null;
            b.qr          = qr;
            // Same condition as the on-screen client row: the flag must be "1" and the name must
            // not be empty.
            b.cliente     = (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) ? ja4.getString(0) : null;
            b.telefono    = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            b.placa       = ja1.getString(2);
            b.descripcion = ja1.getString(7).isEmpty() ? null : ja1.getString(7);
            b.costo       = Conf.getCosto().equals("1") ? ja1.getString(4) : null;
            b.objetos     = Conf.getObjetos().equals("1") ? Objetos_v : null;
            // The photo needs all three conditions: the damage flag is "1", ja2 names a photo, and
            // its download URL resolved.
            b.golpes      = (Conf.getDanios().equals("1") && !ja2.getString(1).isEmpty() && mostrar2) ? golpes : null;
            b.nivelGas    = nivel;
            b.accesorios  = acc;
            b.kilometraje = km;
            b.terminos    = Conf.getTerCon().equals("1") ? ter : null;

            // Both callbacks close the overlay and show a toast; the error text shown to the user
            // comes from EscPosHelper.
            helper.imprimir(mac, helper.TCliente(b), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(qr_lista.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(qr_lista.this, msg);
                }
            });
        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Prints the key tag, which carries only the folio. It does not read the loaded arrays, so it
     * works even when the load chain failed.
     */
    private void imprimirDirecto2(){
        loadingProcess.show();

        EscPosHelper helper = new EscPosHelper(this);
        String mac = EscPosHelper.getMacGuardada(this);
        if (mac == null) {
            loadingProcess.cancel();
            Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
            return;
        }

        EscPosHelper.ClienteLLave c = new EscPosHelper.ClienteLLave();
        c.id = Conf.getUsuPlacas();

        helper.imprimir(mac, helper.TClienteLlave(c), new EscPosHelper.Callback() {
            @Override public void onExito() {
                loadingProcess.cancel();
                ToastValet.mostrarToastCorrecto(qr_lista.this, "Ticket impreso ✓");
            }
            @Override public void onError(String msg) {
                loadingProcess.cancel();
                ToastValet.mostrarToastIncorrecto(qr_lista.this, msg);
            }
        });
    }

    /**
     * Writes the full customer ticket PDF to getAppPath() plus FILE_PRINT, replacing any earlier
     * file. The content is one single-column table in which each section is a centred cell chosen
     * by a config flag, followed by a table of dots and a trailing blank table; printPDF sends the
     * resulting file to the system print service.
     */
    private void crearPDFM5(){
        try{
            String path = getAppPath();

            File archivo = new File(path);
            // Creates the directory when it is missing, so that the FileOutputStream below can
            // open the file.
            if (!archivo.exists()){
                archivo.mkdirs();
            }

            archivo = new File(path, FILE_PRINT);
            // Opening the stream truncates an existing file, so each run writes a fresh ticket.
            FileOutputStream fos  = new FileOutputStream(archivo);

            Document documento = new Document();
            // The writer is attached before open(), so everything added to the document afterwards
            // goes into fos.
            PdfWriter.getInstance(documento, fos);
            documento.open();

            float[] columnWidths = {0.15F, 2.25F, 0.15F};

            // These values are the font sizes in points that are passed to FontFactory; the names
            // do not match them, since ta_20 holds 15 and ta_200 holds 25.
            int ta_17 = 17, ta_20 = 15, ta_30 = 25, ta_40 = 35, ta_200 = 25;

            int estilo_normarl = Font.NORMAL,
                    estilo_bold = Font.BOLD;

            // color_gris is also black, so the separator dots print in black.
            BaseColor color_negro = BaseColor.BLACK,
                    color_blanco = BaseColor.WHITE,
                    color_gris = BaseColor.BLACK;

            String fuente_negrita = "assets/fonts/m_semibold.ttf",
                    fuente_normal = "assets/fonts/m_regular.ttf";

            Paragraph linea = new Paragraph("___________________________________",
                    FontFactory.getFont(fuente_negrita, ta_17, estilo_normarl, color_negro));

            PdfPCell lineas = new PdfPCell(linea);
            lineas.setHorizontalAlignment(Element.ALIGN_CENTER);
            lineas.setBorder(Rectangle.NO_BORDER);

            //************************
            //BORDE DE LA TABLA
            //************************
            PdfPTable tablas = new PdfPTable(1);
            // Cells added through addCell with a String or Phrase copy this default cell, so each
            // draws a black top rule. That turns the blank "\n" cells into separators, while the
            // PdfPCells built by hand set NO_BORDER.
            tablas.getDefaultCell().setBorder(Rectangle.TOP);
            tablas.getDefaultCell().setBorderColor(color_negro);
            tablas.getDefaultCell().setBackgroundColor(color_blanco);
            // The table spans the full width between the page margins.
            tablas.setWidthPercentage(100);
            //************************
            //FINAL BORDE DE LA TABLA
            //************************

            Paragraph nom_valet = new Paragraph(" \n" + ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normarl, color_negro));
            // The leading " \n" in the paragraph adds a blank line above the valet name.
            PdfPCell nom_valets = new PdfPCell(nom_valet);
            nom_valets.setHorizontalAlignment(Element.ALIGN_CENTER);
            nom_valets.setBorder(Rectangle.NO_BORDER);
            tablas.addCell(nom_valets);

            Paragraph nom_folio = new Paragraph("FOLIO: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro));
            PdfPCell nom_folios = new PdfPCell(nom_folio);
            nom_folios.setHorizontalAlignment(Element.ALIGN_CENTER);
            nom_folios.setBorder(Rectangle.NO_BORDER);
            tablas.addCell(nom_folios);

            Paragraph nom_fechas = new Paragraph(ja1.getString(3)+"\n",
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normarl, color_negro));
            PdfPCell nom_fechas2 = new PdfPCell(nom_fechas);
            nom_fechas2.setHorizontalAlignment(Element.ALIGN_CENTER);
            nom_fechas2.setBorder(Rectangle.NO_BORDER);
            // 30 points of bottom padding separate the header block from the logo.
            nom_fechas2.setPaddingBottom(30);
            tablas.addCell(nom_fechas2);

            if (Conf.getLogEst().equals("1")) {
                Image img_logo = null;
                try {
                    // Image.getInstance loads the logo from its path when this line runs.
                    img_logo = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                } catch (IOException e) {
                    // An IOException, including a missing logoComercio.png, is logged and the
                    // logo cell is left out of the ticket.
                    e.printStackTrace();
                }
                if (img_logo != null) {
                    PdfPCell notaslogoEstacion = new PdfPCell(img_logo);
                    notaslogoEstacion.setHorizontalAlignment(Element.ALIGN_CENTER);
                    notaslogoEstacion.setBorder(Rectangle.NO_BORDER);
                    notaslogoEstacion.setPaddingBottom(30);
                    tablas.addCell(notaslogoEstacion);
                }
            }

            // In the PDF, the commerce label and name follow the logo flag, whereas the thermal
            // ticket uses the commerce-name flag.
            if (Conf.getLogEst().equals("1")) {
                Paragraph comer2 = new Paragraph("Comercio:",
                        FontFactory.getFont(fuente_normal, ta_30, estilo_normarl, color_negro));
                PdfPCell comer3 = new PdfPCell(comer2);
                comer3.setHorizontalAlignment(Element.ALIGN_CENTER);
                comer3.setBorder(Rectangle.NO_BORDER);
                tablas.addCell(comer3);

                Paragraph comer = new Paragraph(ja1.getString(1).toUpperCase()+"\n \n",
                        FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro));
                PdfPCell comer1 = new PdfPCell(comer);
                comer1.setHorizontalAlignment(Element.ALIGN_CENTER);
                comer1.setBorder(Rectangle.NO_BORDER);
                tablas.addCell(comer1);
            }

            // A plain string cell, so it carries the default top rule above the QR code.
            tablas.addCell("\n\n");

            // The QR is saved to the shared temporary file and loaded before the damage photo
            // later overwrites that same file.
            String path_qr = saveBitmapToFile(imgBitmapCodigoQR);

            Image imagen_qr = null;
            try {
                imagen_qr = Image.getInstance(path_qr);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            PdfPCell imagenesQr = new PdfPCell(imagen_qr);
            imagenesQr.setHorizontalAlignment(Element.ALIGN_CENTER);
            imagenesQr.setBorder(Rectangle.NO_BORDER);
            tablas.addCell(imagenesQr);

            // Same condition as the on-screen client row: the client flag is "1" and ja4 index 0
            // is not empty.
            if (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) {

                Paragraph nombreC1 = new Paragraph("Cliente:",
                        FontFactory.getFont(fuente_normal, ta_30, estilo_normarl, color_negro));
                PdfPCell nombreCc1 = new PdfPCell(nombreC1);
                nombreCc1.setHorizontalAlignment(Element.ALIGN_CENTER);
                nombreCc1.setBorder(Rectangle.NO_BORDER);
                tablas.addCell(nombreCc1);

                Paragraph nombreC = new Paragraph(ja4.getString(0),
                        FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro));
                PdfPCell nombreCc = new PdfPCell(nombreC);
                nombreCc.setHorizontalAlignment(Element.ALIGN_CENTER);
                nombreCc.setBorder(Rectangle.NO_BORDER);
                nombreCc.setPaddingBottom(30);
                tablas.addCell(nombreCc);
            }

            // The phone section follows the WhatsApp flag and prints the number currently stored
            // in Conf.
            if (Conf.getWhat().equals("1")) {
                Paragraph telefonoC1 = new Paragraph("Teléfono:",
                        FontFactory.getFont(fuente_normal, ta_30, estilo_normarl, color_negro));
                PdfPCell telefonoC11 = new PdfPCell(telefonoC1);
                telefonoC11.setHorizontalAlignment(Element.ALIGN_CENTER);
                telefonoC11.setBorder(Rectangle.NO_BORDER);
                tablas.addCell(telefonoC11);

                Paragraph nombreC = new Paragraph(Conf.getNumber(),
                        FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro));
                PdfPCell nombreCc = new PdfPCell(nombreC);
                nombreCc.setHorizontalAlignment(Element.ALIGN_CENTER);
                nombreCc.setBorder(Rectangle.NO_BORDER);
                nombreCc.setPaddingBottom(30);
                tablas.addCell(nombreCc);
            }

            Paragraph placaC1 = new Paragraph("Placa:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normarl, color_negro));
            PdfPCell placaC11 = new PdfPCell(placaC1);
            placaC11.setHorizontalAlignment(Element.ALIGN_CENTER);
            placaC11.setBorder(Rectangle.NO_BORDER);
            tablas.addCell(placaC11);

            Paragraph placaC = new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro));
            PdfPCell placaCc = new PdfPCell(placaC);
            placaCc.setHorizontalAlignment(Element.ALIGN_CENTER);
            placaCc.setBorder(Rectangle.NO_BORDER);
            placaCc.setPaddingBottom(30);
            tablas.addCell(placaCc);

            // The description, ja1 index 7, is printed only when it is not empty.
            if (!ja1.getString(7).equals("")) {

                Paragraph descripcionC1 = new Paragraph("Descripción:",
                        FontFactory.getFont(fuente_normal, ta_30, estilo_normarl, color_negro));
                PdfPCell descripcionC11 = new PdfPCell(descripcionC1);
                descripcionC11.setHorizontalAlignment(Element.ALIGN_CENTER);
                descripcionC11.setBorder(Rectangle.NO_BORDER);
                tablas.addCell(descripcionC11);

                Paragraph descripcionC = new Paragraph(ja1.getString(7),
                        FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro));
                PdfPCell descripcionCc = new PdfPCell(descripcionC);
                descripcionCc.setHorizontalAlignment(Element.ALIGN_CENTER);
                descripcionCc.setBorder(Rectangle.NO_BORDER);
                descripcionCc.setPaddingBottom(30);
                tablas.addCell(descripcionCc);
            }

            if (Conf.getCosto().equals("1")) {
                Paragraph costoC1 = new Paragraph("Costo:",
                        FontFactory.getFont(fuente_normal, ta_30, estilo_normarl, color_negro));
                PdfPCell costoCc1 = new PdfPCell(costoC1);
                costoCc1.setHorizontalAlignment(Element.ALIGN_CENTER);
                costoCc1.setBorder(Rectangle.NO_BORDER);
                tablas.addCell(costoCc1);

                Paragraph costoC = new Paragraph("$ " +ja1.getString(4),
                        FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro));
                PdfPCell costoCc = new PdfPCell(costoC);
                costoCc.setHorizontalAlignment(Element.ALIGN_CENTER);
                costoCc.setBorder(Rectangle.NO_BORDER);
                costoCc.setPaddingBottom(30);
                tablas.addCell(costoCc);

                // Five blank lines in a default cell, which adds a top rule and space below the
                // cost.
                Phrase salto5 = new Phrase("\n\n\n\n\n");
                tablas.addCell(salto5);
            }

            if (Conf.getObjetos().equals("1")) {
                Paragraph objetosValorC = new Paragraph("Objetos Reportados \n\n",
                        FontFactory.getFont(fuente_negrita, ta_30, estilo_normarl, color_negro));
                PdfPCell objetosValorCc = new PdfPCell(objetosValorC);
                objetosValorCc.setHorizontalAlignment(Element.ALIGN_CENTER);
                objetosValorCc.setBorder(Rectangle.NO_BORDER);
                tablas.addCell(objetosValorCc);

                // Objetos_v is either the server's text or "Ninguno", as set in valet2().
                Paragraph objetosValorCC = new Paragraph(Objetos_v,
                        FontFactory.getFont(fuente_normal, ta_30, estilo_normarl, color_negro));
                PdfPCell objetosValorCCc = new PdfPCell(objetosValorCC);
                objetosValorCCc.setHorizontalAlignment(Element.ALIGN_CENTER);
                objetosValorCCc.setBorder(Rectangle.NO_BORDER);
                objetosValorCCc.setPaddingBottom(40);
                tablas.addCell(objetosValorCCc);

                Phrase salto15 = new Phrase("\n");
                tablas.addCell(salto15);
            }

            if (Conf.getDanios().equals("1")) {
                Paragraph danitoC = new Paragraph("Daños Registrados \n\n",
                        FontFactory.getFont(fuente_negrita, ta_30, estilo_normarl, color_negro));
                PdfPCell danitoCc = new PdfPCell(danitoC);
                danitoCc.setHorizontalAlignment(Element.ALIGN_CENTER);
                danitoCc.setBorder(Rectangle.NO_BORDER);
                danitoCc.setPaddingTop(20);
                danitoCc.setPaddingBottom(40);
                tablas.addCell(danitoCc);

                Phrase salto6 = new Phrase("\n\n\n\n");
                tablas.addCell(salto6);

                // The real photo is used only when ja2 names one and its URL resolved. Otherwise
                // the bundled img_golpes_autos drawable is drawn instead.
                if (!ja2.getString(1).isEmpty() && mostrar2) {
                    String path_imagen = saveBitmapToFile(imgBitmapGolpesAuto);

                    Image img_danos_autos = null;
                    try {
                        img_danos_autos = Image.getInstance(path_imagen);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    PdfPCell danosAuto1 = new PdfPCell(img_danos_autos);
                    danosAuto1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    danosAuto1.setBorder(Rectangle.NO_BORDER);
                    danosAuto1.setPaddingTop(80);
                    tablas.addCell(danosAuto1);
                } else {
                    Bitmap imageBitmap= BitmapFactory.decodeResource(getResources(), R.drawable.img_golpes_autos);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // For PNG the quality value 100 is ignored, since PNG is lossless; the bytes
                    // are handed to iText in memory, without a temporary file.
                    imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    Image img_danos_autos = Image.getInstance(stream.toByteArray());
                    PdfPCell danosAuto1 = new PdfPCell(img_danos_autos);
                    danosAuto1.setHorizontalAlignment(Element.ALIGN_CENTER);
                    danosAuto1.setBorder(Rectangle.NO_BORDER);
                    danosAuto1.setPaddingTop(80);
                    tablas.addCell(danosAuto1);
                }

                Phrase salto2 = new Phrase("\n\n");
                tablas.addCell(salto2);
            }

            if (Conf.getAccesorios().equals("1") && ja5 != null){
                Paragraph nombreCli = new Paragraph("Accesorios: \n\n",
                        FontFactory.getFont(fuente_normal, ta_30, estilo_normarl, color_negro));
                PdfPCell nombreCLI = new PdfPCell(nombreCli);
                nombreCLI.setHorizontalAlignment(Element.ALIGN_CENTER);
                nombreCLI.setBorder(Rectangle.NO_BORDER);
                tablas.addCell(nombreCLI);

                String nivel = "";

                // Maps the fuel code "0" to "8" onto labels from "E" to "F": "4" gives "1/2". Any
                // other value, "9" for example, leaves the label empty.
                if (ja5.getString(4).equals("0")){
                    nivel = "E";
                } else  if (ja5.getString(4).equals("1")){
                    nivel = "< 1/4";
                } else  if (ja5.getString(4).equals("2")){
                    nivel = "1/4";
                } else  if (ja5.getString(4).equals("3")){
                    nivel = "< 1/2";
                } else  if (ja5.getString(4).equals("4")){
                    nivel = "1/2";
                } else  if (ja5.getString(4).equals("5")){
                    nivel = "< 3/4";
                } else  if (ja5.getString(4).equals("6")){
                    nivel = "3/4";
                } else  if (ja5.getString(4).equals("7")){
                    nivel = "< 1";
                } else  if (ja5.getString(4).equals("8")){
                    nivel = "F";
                }

                Paragraph nivelgas = new Paragraph("-Nivel de Gasolina: " + nivel,
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell nivelgass = new PdfPCell(nivelgas);
                nivelgass.setHorizontalAlignment(Element.ALIGN_LEFT);
                nivelgass.setBorder(Rectangle.NO_BORDER);
                nivelgass.setPaddingBottom(30);
                tablas.addCell(nivelgass);

                // Each accessory prints "Si" for the exact string "1" and "No" for anything else.
                Paragraph birlos= new Paragraph("-Birlo de Seguridad: " + (ja5.getString(5).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell birloss = new PdfPCell(birlos);
                birloss.setHorizontalAlignment(Element.ALIGN_LEFT);
                birloss.setBorder(Rectangle.NO_BORDER);
                birloss.setPaddingBottom(30);
                tablas.addCell(birloss);

                Paragraph gato= new Paragraph("-Gato: " + (ja5.getString(6).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell gatos = new PdfPCell(gato);
                gatos.setHorizontalAlignment(Element.ALIGN_LEFT);
                gatos.setBorder(Rectangle.NO_BORDER);
                gatos.setPaddingBottom(30);
                tablas.addCell(gatos);

                Paragraph manGato= new Paragraph("-Maneral Gato: " + (ja5.getString(7).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell manegatos = new PdfPCell(manGato);
                manegatos.setHorizontalAlignment(Element.ALIGN_LEFT);
                manegatos.setBorder(Rectangle.NO_BORDER);
                manegatos.setPaddingBottom(30);
                tablas.addCell(manegatos);

                Paragraph llaveRuedas= new Paragraph("-Llave de Ruedas: " + (ja5.getString(8).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell llRuedas = new PdfPCell(llaveRuedas);
                llRuedas.setHorizontalAlignment(Element.ALIGN_LEFT);
                llRuedas.setBorder(Rectangle.NO_BORDER);
                llRuedas.setPaddingBottom(30);
                tablas.addCell(llRuedas);

                Paragraph herramientas= new Paragraph("-Estuche de Herramientas: " + (ja5.getString(9).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell estucheHerramientas = new PdfPCell(herramientas);
                estucheHerramientas.setHorizontalAlignment(Element.ALIGN_LEFT);
                estucheHerramientas.setBorder(Rectangle.NO_BORDER);
                estucheHerramientas.setPaddingBottom(30);
                tablas.addCell(estucheHerramientas);

                Paragraph tri= new Paragraph("-Triangulo de Seguridad: " + (ja5.getString(10).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell trian = new PdfPCell(tri);
                trian.setHorizontalAlignment(Element.ALIGN_LEFT);
                trian.setBorder(Rectangle.NO_BORDER);
                trian.setPaddingBottom(30);
                tablas.addCell(trian);

                Paragraph llantaRefa= new Paragraph("-Llanta de Refacción: " + (ja5.getString(11).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell llanRefa = new PdfPCell(llantaRefa);
                llanRefa.setHorizontalAlignment(Element.ALIGN_LEFT);
                llanRefa.setBorder(Rectangle.NO_BORDER);
                llanRefa.setPaddingBottom(30);
                tablas.addCell(llanRefa);

                Paragraph estinguidor= new Paragraph("-Extinguidor: " + (ja5.getString(12).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell extinguidor = new PdfPCell(estinguidor);
                extinguidor.setHorizontalAlignment(Element.ALIGN_LEFT);
                extinguidor.setBorder(Rectangle.NO_BORDER);
                extinguidor.setPaddingBottom(30);
                tablas.addCell(extinguidor);

                // The kilometre value is printed as given, followed by " KM", so "15200" prints as
                // "15200 KM".
                Paragraph kilo= new Paragraph("-Kilometraje: " + ja5.getString(13) + " KM",
                        FontFactory.getFont(fuente_negrita, ta_200, estilo_bold, color_negro));
                PdfPCell km = new PdfPCell(kilo);
                km.setHorizontalAlignment(Element.ALIGN_LEFT);
                km.setBorder(Rectangle.NO_BORDER);
                km.setPaddingBottom(30);
                tablas.addCell(km);

                Phrase salto4 = new Phrase("\n\n");
                tablas.addCell(salto4);
            }

            if (Conf.getTerCon().equals("1")) {
                Paragraph terminosC = new Paragraph("Términos y Condiciones \n\n",
                        FontFactory.getFont(fuente_negrita, ta_30, estilo_normarl, color_negro));
                PdfPCell terminosCc = new PdfPCell(terminosC);
                terminosCc.setHorizontalAlignment(Element.ALIGN_CENTER);
                terminosCc.setBorder(Rectangle.NO_BORDER);
                terminosCc.setPaddingTop(20);
                terminosCc.setPaddingBottom(20);
                tablas.addCell(terminosCc);

                // The terms text from valet3() is printed justified at 15 points.
                Paragraph terminosC1 = new Paragraph(ter,
                        FontFactory.getFont(fuente_normal, ta_20, estilo_normarl, color_negro));
                PdfPCell terminosCc1 = new PdfPCell(terminosC1);
                terminosCc1.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                terminosCc1.setBorder(Rectangle.NO_BORDER);
                tablas.addCell(terminosCc1);

                Phrase salto2 = new Phrase("\n\n");
                tablas.addCell(salto2);
            }

            // When the objects, damage and terms flags are all "0", extra space is added before
            // the footer.
            if (Conf.getObjetos().equals("0") && Conf.getDanios().equals("0") && Conf.getTerCon().equals("0")) {
                Phrase salto = new Phrase("\n\n");
                tablas.addCell(salto);
            }

            Paragraph gaston = new Paragraph("www.valet-service.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_bold, color_negro));
            PdfPCell gastones = new PdfPCell(gaston);
            gastones.setHorizontalAlignment(Element.ALIGN_CENTER);
            gastones.setBorder(Rectangle.NO_BORDER);
            tablas.addCell(gastones);

            // The table is added in one call; iText splits it across pages when it is taller than
            // one page.
            documento.add(tablas);

            //************************
            //BORDE DE LA TABLA
            //************************
            PdfPTable tablas6 = new PdfPTable(1);
            tablas6.getDefaultCell().setBorder(Rectangle.TOP);
            tablas6.getDefaultCell().setBorderColor(color_negro);
            tablas6.getDefaultCell().setBackgroundColor(color_blanco);
            tablas6.setWidthPercentage(100);
            //************************
            //FINAL BORDE DE LA TABLA
            //************************

            //************************
            // 3 PUNTITOS
            //************************
            Paragraph punto = new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 100, estilo_bold, color_gris));
            PdfPCell puntitos = new PdfPCell(punto);
            puntitos.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos.setBorder(Rectangle.NO_BORDER);
            tablas6.addCell(puntitos);

            PdfPCell puntitos2 = new PdfPCell(punto);
            puntitos2.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos2.setBorder(Rectangle.NO_BORDER);
            tablas6.addCell(puntitos2);

            PdfPCell puntitos3 = new PdfPCell(punto);
            puntitos3.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos3.setBorder(Rectangle.NO_BORDER);
            tablas6.addCell(puntitos3);

            documento.add(tablas6);

            //************************
            //BORDE DE LA TABLA
            //************************
            PdfPTable tablas2 = new PdfPTable(1);
            tablas2.getDefaultCell().setBorder(Rectangle.TOP);
            tablas2.getDefaultCell().setBorderColor(color_negro);
            tablas2.getDefaultCell().setBackgroundColor(color_blanco);
            tablas2.setWidthPercentage(100);
            //************************
            //FINAL BORDE DE LA TABLA
            //************************

            Phrase salto7 = new Phrase("\n\n");
            // A single default cell, which adds a final top rule and a blank space after the dots.
            tablas2.addCell(salto7);

            documento.add(tablas2);

            // Closing the document writes the end of the PDF; until then the file on disk is not a
            // readable PDF.
            documento.close();

        }catch (FileNotFoundException e){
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
     * Writes the bitmap as a PNG named sample_image.png in the app's internal files directory and
     * returns its absolute path. Each call overwrites the same file, so the caller must load the
     * result before the next call. An IOException is only logged, and the path is returned anyway.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // Get the application's files directory
        File cacheDir = getApplicationContext().getFilesDir();
        File imageFile = new File(cacheDir, "sample_image.png");

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageFile.getAbsolutePath();
    }

    /**
     * Opens the system print dialog for FILE_PRINT through PdfDocumentAdapter. The file must
     * already have been written by crearPDFM5, and any exception is shown as a toast.
     */
    private void printPDF(){
        PrintManager printManager = (PrintManager) getSystemService(this.PRINT_SERVICE);

        try{
            // getAppPath ends with a separator, so the concatenation yields
            // ".../files/ticekt2.pdf".
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(this, getAppPath()+qr_lista.FILE_PRINT,qr_lista.FILE_PRINT );

            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        }catch (Exception ex){
            Toast.makeText(this, ""+ ex.getMessage(), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Builds the key-tag PDF FILE_PRINT2, which holds rows of dots, the folio twice side by side,
     * the folio again in large type with wide padding, and more rows of dots.
     */
    private void crearPDF2(){

        try{
            String path = getAppPath();

            File archivo = new File(path);
            if (!archivo.exists()){
                archivo.mkdirs();
            }

            archivo = new File(path, FILE_PRINT2);
            FileOutputStream fos  = new FileOutputStream(archivo);

            Document documento = new Document();
            PdfWriter.getInstance(documento, fos);
            documento.open();

            float[] columnWidths = {0.15F, 2.25F, 0.15F};

            int ta_30 = 30, ta_40 = 40, ta_90 = 90;

            int estilo_normarl = Font.NORMAL;
            BaseColor color_negro = BaseColor.BLACK,
                    color_blanco = BaseColor.WHITE,
                    color_transparente = BaseColor.WHITE;
            String fuente_negrita = "assets/fonts/m_semibold.ttf";


            //************************
            // 3 PUNTITOS
            //************************
            PdfPTable tablas2 = new PdfPTable(2);
            tablas2.getDefaultCell().setBorder(Rectangle.TOP);
            tablas2.getDefaultCell().setBorderColor(color_negro);
            tablas2.getDefaultCell().setBackgroundColor(color_blanco);
            tablas2.setWidthPercentage(100);

            Paragraph punto = new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normarl, color_negro));
            PdfPCell puntitos = new PdfPCell(punto);
            puntitos.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos.setBorder(Rectangle.NO_BORDER);
            puntitos.setPaddingTop(50);
            tablas2.addCell(puntitos);

            PdfPCell puntitos2 = new PdfPCell(punto);
            puntitos2.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos2.setBorder(Rectangle.NO_BORDER);
            puntitos2.setPaddingTop(50);
            tablas2.addCell(puntitos2);

            // The same table object is added three times, which repeats its row of two dots three
            // times.
            documento.add(tablas2);
            documento.add(tablas2);
            documento.add(tablas2);
            //************************
            // FINAL 3 PUNTITOS
            //************************


            //************************
            // datos del valet
            //************************
            PdfPTable tablas = new PdfPTable(2);
            tablas.getDefaultCell().setBorder(Rectangle.TOP);
            // White borders on a white background, so the default cells of this table draw no
            // visible rule.
            tablas.getDefaultCell().setBorderColor(color_transparente);
            tablas.getDefaultCell().setBackgroundColor(color_transparente);

            Paragraph folio2 = new Paragraph("\n\n F: "+Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normarl, color_negro));
            PdfPCell folio3 = new PdfPCell(folio2);
            folio3.setHorizontalAlignment(Element.ALIGN_LEFT);
            folio3.setBorder(Rectangle.NO_BORDER);
            // Each folio cell is added to the document on its own as well as to the table below.
            documento.add(folio3);
            tablas.addCell(folio3);

            Paragraph folio4 = new Paragraph("\n\n F: "+Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normarl, color_negro));
            PdfPCell folio5 = new PdfPCell(folio4);
            folio5.setHorizontalAlignment(Element.ALIGN_RIGHT);
            folio5.setBorder(Rectangle.NO_BORDER);
            documento.add(folio5);
            tablas.addCell(folio5);

            PdfPCell puntitos4 = new PdfPCell(punto);
            puntitos4.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos4.setBorder(Rectangle.NO_BORDER);
            puntitos4.setPaddingTop(50);
            tablas.addCell(puntitos4);

            PdfPCell puntitos5 = new PdfPCell(punto);
            puntitos5.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos5.setBorder(Rectangle.NO_BORDER);
            puntitos5.setPaddingTop(50);
            tablas.addCell(puntitos5);

            PdfPCell puntitos6 = new PdfPCell(punto);
            puntitos6.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos6.setBorder(Rectangle.NO_BORDER);
            puntitos6.setPaddingTop(50);
            tablas.addCell(puntitos6);

            PdfPCell puntitos7 = new PdfPCell(punto);
            puntitos7.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos7.setBorder(Rectangle.NO_BORDER);
            puntitos7.setPaddingTop(50);
            tablas.addCell(puntitos7);

            documento.add(tablas);
            //************************
            //final de  datos del valet
            //************************


            //************************
            //PARTE CENTRAL LA LLAVE
            //************************
            PdfPTable tablas3 = new PdfPTable(1);
            tablas3.getDefaultCell().setBorder(Rectangle.TOP);
            tablas3.getDefaultCell().setBorderColor(color_transparente);
            tablas3.getDefaultCell().setBackgroundColor(color_transparente);

            Phrase salto = new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
            tablas3.addCell(salto);

            Phrase salto2 = new Phrase("\n\n\n\n\n\n\n\n\n\n\n");
            tablas3.addCell(salto2);

            Phrase salto3 = new Phrase("\n");
            tablas3.addCell(salto3);

            PdfPCell image4Cell = new PdfPCell(new Paragraph("F:"+Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_90, estilo_normarl, color_negro)));
            image4Cell.setHorizontalAlignment(Element.ALIGN_LEFT);
            image4Cell.setBorder(Rectangle.NO_BORDER);
            // 500 points of top padding push the large folio far down, leaving a blank area above
            // it.
            image4Cell.setPaddingTop(500);
            tablas3.addCell(image4Cell);

            Phrase salto5 = new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
            tablas3.addCell(salto5);

            Phrase salto6 = new Phrase("\n\n\n\n\n\n\n\n\n\n\n");
            tablas3.addCell(salto6);

            Phrase salto7 = new Phrase("\n");
            tablas3.addCell(salto7);

            documento.add(tablas3);
            //************************
            //FIN PARTE CENTRAL LA LLAVE
            //************************

            //************************
            // 3 PUNTITOS
            //************************
            PdfPTable tablas4 = new PdfPTable(2);
            tablas4.getDefaultCell().setBorder(Rectangle.TOP);
            tablas4.getDefaultCell().setBorderColor(color_negro);
            tablas4.getDefaultCell().setBackgroundColor(color_blanco);
            tablas4.setWidthPercentage(100);

            PdfPCell puntitos8 = new PdfPCell(punto);
            puntitos8.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos8.setBorder(Rectangle.NO_BORDER);
            puntitos8.setPaddingTop(50);
            tablas4.addCell(puntitos8);

            PdfPCell puntitos9 = new PdfPCell(punto);
            puntitos9.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos9.setBorder(Rectangle.NO_BORDER);
            puntitos9.setPaddingTop(50);
            tablas4.addCell(puntitos9);

            documento.add(tablas4);
            documento.add(tablas4);
            documento.add(tablas4);

            //************************
            //FIN 3 PUNTITOS
            //************************
            documento.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Rebuilds FILE_PRINT2 on each call, so the tag always carries the current folio, then
     * dismisses pd2 and opens the system print dialog.
     */
    private void printPDF2(){
        crearPDF2();
        pd2.dismiss();
        PrintManager printManager = (PrintManager) getSystemService(this.PRINT_SERVICE);

        try{
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(this, getAppPath()+qr_lista.FILE_PRINT2,qr_lista.FILE_PRINT2 );

            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        }catch (Exception ex){
            Toast.makeText(this, ""+ ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mkdirs returns false when the directory already exists, and the path is returned either way.
     * It ends with a separator, such as ".../files/", so callers can append a file name directly.
     */
    private String getAppPath() {
        File dir = new File(getExternalFilesDir(null), "");
        if (!dir.mkdirs()) {
            dir.mkdir();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * Appends one ValetModel holding the logo URL, the QR image URL and the given bitmap to
     * ValetModelList.
     */
    private void addDatos(Bitmap imag){
        ValetModel valetModel = new ValetModel(logotipo, qr, imag);
        ValetModelList.add(valetModel);
    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
        String id = Conf.getUsuPlacas();
    }

}
