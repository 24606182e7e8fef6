/*
 * Shows one vehicle's valet ticket. On creation a chain of form-encoded POST requests fills ja1,
 * ja2 and ja3, the screen is populated, a QR bitmap is built from the returned link, the damage
 * photo is fetched from Firebase Storage, and ticekt.pdf is written by crearPDFM5. One
 * LoadingProcess covers the load and each button action, and the mostrarProgressDialog flag tells
 * onResume whether to dismiss it when the user comes back from another app or the print screen.
 * The buttons reuse what the chain stored: link, the number and link kept in Configuracion, and
 * the ticket file on disk.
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import mx.rendadex.techelkm.Conceptos.ListaConceptos;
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

/**
 * Every callback in this activity runs on the main thread. Volley delivers responses there,
 * Firebase Task listeners registered without an executor run there, and AsyncTask.onPostExecute
 * runs there. That is why the fields below are read and written from callbacks without any
 * synchronization.
 */
public class qr_lista2 extends Menu {

    /**
     * link holds the full share message built in url() and sent by the What button, so it stays
     * null until url() has succeeded. ter holds the terms text that crearPDFM5 prints; valet3 sets
     * it either from the server or from its fixed default sentence.
     */
    String link, ter;
    /**
     * Receives the damage photo's download URL as a string once Firebase resolves it;
     * DownloadImageTask is started with this same value.
     */
    String auto = "";
    /**
     * Starts true, so the first onResume after onCreate leaves the loading overlay up during the
     * load chain. The What, Compartir and Llaves clicks set it to false so the overlay is
     * dismissed when the user returns; a successful photo download sets it back to true.
     */
    boolean mostrarProgressDialog = true;
    LoadingProcess loadingProcess;
    /**
     * Set only in DownloadImageTask.onPostExecute. The PDF builders embed it only when ja2 index 1
     * names a photo, which is exactly the case in which the download runs first.
     */
    private Bitmap imgBitmapGolpesAuto = null;
    /**
     * Generated in url() from the stored link at 300 by 300 pixels. It is shown in view_foto1 and
     * saved to a temporary PNG each time a ticket PDF is built.
     */
    private Bitmap imgBitmapCodigoQR = null;
    /**
     * Decoded once in onCreate from logoComercio.png under rutaBaseLocal. BitmapFactory.decodeFile
     * returns null when that file is missing or cannot be decoded, and valet_info then leaves
     * view_foto2 as the layout defines it.
     */
    private Bitmap imgBitmapLogoComercio = null;
    /**
     * The app-specific external files directory as a string with no trailing separator, which is
     * why callers append "/logoComercio.png" with their own slash.
     */
    private String rutaBaseLocal = "";

    TextView valet, comercio, fechas, folio, placa, costo;
    /**
     * ja1 comes from valet(), ja2 from valet2() and ja3 from valet3(). Each one is the server
     * reply after its " ][ " separators have been turned into commas, and later steps index into
     * them by fixed positions.
     */
    JSONArray ja1, ja2, ja3;
    ImageButton What, Compartir, Llaves, Mensaje;
    ProgressDialog pd, pd2, pd3;
    /**
     * Filled only by addDatos, one ValetModel per call.
     */
    List<ValetModel> ValetModelList = new ArrayList<ValetModel>();
    public static final PdfNumber PORTRAIT = new PdfNumber(0);
    Configuracion Conf;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * qr is an image-service URL that carries the link as its data; the QR that is displayed and
     * printed comes from GenerarImagenQR instead. logotipo is a logo URL built from ja1 index 5.
     * Objetos_v is the text printed under "Objetos Reportados".
     */
    String qr, logotipo, Objetos_v;
    private AlertDialog dialog;

    /**
     * These names repeat the "ticekt.pdf" and "ticekt_key.pdf" literals that the PDF builders
     * write to. The print methods find the files only while both spellings match, so a rename has
     * to change both places.
     */
    private static final String FILE_PRINT = "ticekt.pdf";
    private static final String FILE_PRINT2 = "ticekt_key.pdf";

    ImageView view_foto1, view_foto2;

    /**
     * editTextNumeroTelefono is filled from ja1 index 6 by valet(); actualizarNumeroTelefono reads
     * it and also reads any error currently set on it.
     */
    EditText editTextNumeroTelefono;
    LinearLayout linLayNumeroTelefono, registrar3;
    ImageButton btnActualizarNumeroTel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set first because every findViewById call below depends on it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_lista);

        Conf =  new Configuracion(getApplicationContext());

        linLayNumeroTelefono = findViewById(R.id.linLayNumeroTelefono);
        // Hidden at start; nothing in this class makes it visible again.
        linLayNumeroTelefono.setVisibility(View.GONE);

        // The root reference; descargarImagenGolpeAuto resolves the damage photo below it under
        // the nip folder.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        pd = new ProgressDialog(this);
        pd.setMessage("Cargando...");

        // pd2 is dismissed by printPDF2 right after it regenerates the key ticket.
        pd2 = new ProgressDialog(this);
        pd2.setMessage("Cargando...");
        Log.e("QR_LISTA.CLASS", "OK");

        Compartir =  findViewById(R.id.btnCompartir);
        Llaves =  findViewById(R.id.btnLlaves);
        What =  findViewById(R.id.btnWha);
        Mensaje =  findViewById(R.id.btnMenj);
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Please Wait")
                .create();

        registrar3 = findViewById(R.id.registrar3);

        pd3 = new ProgressDialog(this);
        pd3.setMessage("Actualizando número de teléfono...");

        editTextNumeroTelefono = findViewById(R.id.editTextNumeroTelefono);
        // actualizarNumeroTelefono treats any error present on this field at click time as an
        // invalid number, so the validator attached here decides which numbers are accepted.
        PhoneNumberValidator.validatePhoneNumber(editTextNumeroTelefono);
        btnActualizarNumeroTel = findViewById(R.id.btnActualizarNumeroTel);

        // The handler reads loadingProcess when it is clicked, not now. The field is assigned a
        // few statements below, before onCreate returns and before any click can be delivered.
        btnActualizarNumeroTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingProcess.show();
                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 0);
                actualizarNumeroTelefono();
            }
        });

        // A single overlay is shared by the load chain and by every button. show and cancel calls
        // from different paths act on this one instance.
        loadingProcess = new LoadingProcess(this);

        // getExternalFilesDir(null) is app-specific storage, the same base that getAppPath uses,
        // so the logo and the ticket PDFs sit in one directory.
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        // The share and key-ticket buttons get click handlers whether WRITE_EXTERNAL_STORAGE is
        // granted or denied, since the ticket files live in app-specific storage; a denial also
        // shows the toast.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {

                        Compartir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing the flag makes the next onResume, after the system
                                // print screen closes, dismiss the overlay shown on the next line.
                                mostrarProgressDialog = false;
                                loadingProcess.show();
                                OpcionesBotones.imageBotonPresionado(Compartir, 0);
                                // Prints whatever ticekt.pdf holds at this moment; it is
                                // regenerated only by the load chain, not by this click.
                                printPDF();
                            }
                        });

                        Llaves.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // As with Compartir, the flag is cleared so that onResume cancels
                                // the overlay; imprimirDirecto2 also cancels it from its own
                                // callbacks.
                                mostrarProgressDialog = false;
                                loadingProcess.show();
                                OpcionesBotones.imageBotonPresionado(Llaves, 0);
                                imprimirDirecto2();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        onPermissionGranted(null);
                        // Calling onPermissionGranted(null) is safe here because that method
                        // ignores its argument and only installs the two click listeners.
                        ToastValet.mostrarToastIncorrecto(qr_lista2.this, permissionDeniedResponse.getPermissionName()+"need enable");
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continuing the request lets the system permission dialog appear without
                        // a custom rationale screen first.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();

        // Conf is replaced with an instance built from the activity instead of the application
        // context; the fields read afterwards come from whichever instance is current at call
        // time.
        Conf = new Configuracion(this);
        view_foto1 =  findViewById(R.id.view_foto1);
        view_foto2 =  findViewById(R.id.view_foto2);

        valet =  findViewById(R.id.valet);
        comercio =  findViewById(R.id.comercio);
        fechas =  findViewById(R.id.fechas);
        folio =  findViewById(R.id.folio);
        placa =  findViewById(R.id.placa);
        costo =  findViewById(R.id.costo);

        // Opens a send intent with the share text for the stored phone number. The overlay is
        // cancelled by onResume when the user switches back, because the flag is cleared first.
        What.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mostrarProgressDialog = false;
                OpcionesBotones.imageBotonPresionado(What, 0);
                loadingProcess.show();

                String msj = link;
                // The fixed "+52" is prepended to the stored number as it is. For example, a
                // stored "1234567890" becomes "+521234567890".
                String numeroTel = "+52" + Conf.getNumber();

                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Uri.encode escapes the spaces, accents and newlines of the message so they
                // survive as a single text query parameter.
                final String url = "whatsapp://send?phone=" + numeroTel + "&text=" + Uri.encode(msj);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // This uses the number stored before this visit's fetch. valet() later stores the server's
        // number without touching this visibility, and only a successful phone update turns
        // registrar3 on afterwards.
        if (Conf.getNumber().equals("")) {
            registrar3.setVisibility(View.GONE);
        } else {
            registrar3.setVisibility(View.VISIBLE);
        }

        // This handler leaves mostrarProgressDialog as it is, because every branch of mensaje()
        // cancels the overlay itself.
        Mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpcionesBotones.imageBotonPresionado(Mensaje, 0);
                loadingProcess.show();
                mensaje();
            }
        });

        loadingProcess.show();
        // Loading runs as one strict chain: valet → valet2 → url → valet3 → valet_info →
        // descargarImagenGolpeAuto → DownloadImageTask → crearPDFM5. Each step reads state the one
        // before it set (ja1, ja2, the QR bitmap, ter), so no step can be started on its own. The
        // loader shown here is cancelled in url() or by the ticket error dialog, which a network
        // error or parse error in valet, valet2 or url also shows; an empty reply in valet
        // returns before either, so the loader stays up.
        valet();

    }

    @Override
    public void onResume() {
        // Puts the three share and print buttons back to their normal image after the user
        // returns, since each click switched them to the pressed image.
        super.onResume();
        OpcionesBotones.imageBotonPresionado(What, 1);
        OpcionesBotones.imageBotonPresionado(Compartir, 1);
        OpcionesBotones.imageBotonPresionado(Llaves, 1);

        // Example: after Compartir sets the flag to false and the print screen closes, this
        // cancels the overlay. On the first resume after onCreate the flag is still true, so the
        // load overlay stays.
        if (!mostrarProgressDialog) {
            loadingProcess.cancel();
        }
    }

    /**
     * Sends the edited number to the server and, when the reply is not "error", stores it in
     * Configuracion and shows registrar3. Every outcome cancels the overlay and restores the
     * button's image, except that the invalid-number branch restores it only when the dialog's
     * positive button is pressed.
     */
    public void actualizarNumeroTelefono() {

        // getError() is non-null only while an error is set on the field, so a number the
        // validator flagged is never sent.
        if (editTextNumeroTelefono.getError() != null) {
            loadingProcess.cancel();


            AlertaValet.showCustomDialog(this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    // The positive button re-enables and focuses the field and forces the soft
                    // keyboard so the user can correct the number at once.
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
            },
                    Global.getTituloAlerta(),
                    "Número de teléfono no es valido \n\nFormato valido : \n\n1234567890",
                    Global.getTextoBtnModificar(),
                    Global.getTextoBtnNegativo(),
                    true,
                    false);

        } else {
            // The click already showed the overlay; cancelling and showing it again leaves exactly
            // one visible overlay for the request.
            loadingProcess.cancel();
            loadingProcess.show();
            String URL = "https://valet.example/app/auto30.php";
            // Volley.newRequestQueue builds and starts a fresh queue on each call, so every
            // request here has its own queue.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, response -> {

                loadingProcess.cancel();
                // The reply is trimmed before comparison, so "error" with surrounding whitespace
                // or a newline still counts as a failure.
                if(response.trim().equals("error")) {

                    AlertaValet.showCustomDialog(this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    },
                            Global.getTituloAlerta(),
                            "Ocurrio un error al actualizar número de teléfono, intentelo más tarde",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            false);
                } else {
                    // The field is read again when the reply arrives, so the stored number is
                    // whatever the field holds then.
                    Conf.setNumber(editTextNumeroTelefono.getText().toString().trim());
                    registrar3.setVisibility(View.VISIBLE);
                    ToastValet.mostrarToastCorrecto(this, "Número de teléfono actualizado correctamente");
                    OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                }
            }, error -> {
                loadingProcess.cancel();

                AlertaValet.showCustomDialog(this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                },
                        Global.getTituloAlerta(),
                        "Error al actualizar número de teléfono. \n\nIntentelo más tarde por favor \n\nCódigo de error: \nqrMANT173",
                        Global.getTextoBtnPositivo(),
                        Global.getTextoBtnNegativo(),
                        true,
                        false);

            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String,String>();
                    params.put("id", Conf.getUsuPlacas());
                    params.put("telefono", editTextNumeroTelefono.getText().toString().trim());
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }



    }

    /**
     * Asks the server to deliver the stored link to the stored phone number. Success shows a
     * toast, a reply of "error" shows a dialog, and a network failure offers a way back to the
     * dashboard.
     */
    public void mensaje(){
        String URL = "https://valet.example/app/auto21.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // This is an exact match with no trimming, unlike the phone update, so a reply
                // such as "error\n" is treated as success.
                if(response.equals("error")){

                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(qr_lista2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                            loadingProcess.cancel();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, Global.getTituloAlerta(), "Mensaje No Enviado", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);

                }else{
                    ToastValet.mostrarToastCorrecto(qr_lista2.this, "Mensaje Enviado");
                    OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                    loadingProcess.cancel();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                // On a network failure the dialog's positive button opens DashBoardActivity and
                // finishes this screen.
                AlertaGeneral.showCustomDialog(qr_lista2.this, new DialogCallback() {
                    @Override public void onPositiveClick() {
                        Intent i = new Intent(getApplicationContext(),DashBoardActivity.class);
                        startActivity(i);
                        finish();
                    }
                    @Override public void onNegativeClick() {}
                }, "", Global.getConexion2App(), true, false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String,String>();
                // Both values come from Configuracion: the number stored by valet() or by a phone
                // update, and the link stored by url() on this visit or an earlier one.
                params.put("telefono", Conf.getNumber());
                params.put("mensaje", Conf.getLink());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * First step of the load chain. It fetches the ticket record for the id from getUsuPlacas into
     * ja1, copies index 6 into the stored number and the phone field, and then calls valet2.
     */
    public void valet(){
        String URL = "https://valet.example/app/auto6.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The server can return several arrays glued with " ][ ", and turning that
                // separator into a comma merges them into one array. For example, ["A","B" ][ "C"]
                // becomes ["A","B","C"], so "C" is read at index 2.
                String res_1 = response.replace(" ][ ", ",");
                if (res_1.length() > 0) {
                    try {
                        Log.e("qr_lista", res_1);
                        ja1= new JSONArray(res_1);

                        // Index 6 is stored untrimmed in Configuracion but trimmed in the field,
                        // so the two can differ by whitespace.
                        Conf.setNumber(ja1.getString(6));
                        editTextNumeroTelefono.setText(ja1.getString(6).trim());
                        // valet2 is only started after ja1 has parsed, because it reads ja1 index
                        // 5.
                        valet2();

                    } catch (JSONException e) {
                        errorAlGnerarTicket();
                        e.printStackTrace(); }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorAlGnerarTicket();
                Log.e("Error ", "Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String,String>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second step of the chain. It loads the reported-objects text and the damage photo name into
     * ja2, builds the logo URL from ja1, and then calls url.
     */
    public void valet2(){
        String URL = "https://valet.example/app/auto27.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String res_1 = response.replace(" ][ ", ",");
                if (res_1.length() > 0) {
                    try {

                        // Index 0 is the objects text and index 1 is the damage photo file name;
                        // descargarImagenGolpeAuto and the PDF builders read index 1 again later.
                        ja2= new JSONArray(res_1);

                        // An empty objects entry is printed as "Ninguno" instead of leaving a
                        // blank cell on the ticket.
                        if(ja2.getString(0).equals("")){

                            Objetos_v = "Ninguno";

                        }else{

                            Objetos_v = ja2.getString(0) ;
                        }

                        // This reads ja1 index 5, so valet2 depends on valet() having already
                        // filled ja1.
                        logotipo = "https://valet.example/plataforma/man/imagenes/logos/"+ja1.getString(5);
                        url();

                    } catch (JSONException e) {
                        errorAlGnerarTicket();
                        e.printStackTrace(); }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: "+error.toString());
                errorAlGnerarTicket();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String,String>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Third step of the chain. It fetches the tracking link for this valet, commerce and record,
     * stores it in Configuracion, builds the QR bitmap and the share message, and then calls
     * valet3.
     */
    public void url() {
        String URL = "https://valet.example/app/auto23.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The overlay ends here, so the remaining steps (valet3, the screen fill, the
                // photo download and the PDF) run without it.
                loadingProcess.cancel();
                // The reply is stored exactly as received, so any whitespace in it also ends up in
                // the QR data, the share text and later SMS requests.
                Conf.setLink(response);
                qr = "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data="+Conf.getLink()+"&.png";
                // The QR is generated locally from the stored link; the qr string above is kept
                // only in its field and is not used to draw anything here.
                imgBitmapCodigoQR= GenerarImagenQR.generateQRCode(qr_lista2.this, Conf.getLink(), 300, 300);
                link = "Estimado usuario, su auto se encuentra en servicio.\n\nPuede revisar el detalle del proceso correspondiente, ingresando al siguiente enlace:\n\n"+Conf.getLink()+
                        "\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\n Gracias. \n" +Conf.getComercioNombre();

                valet3();


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: "+error.toString());
                errorAlGnerarTicket();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String,String>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcomercio", Conf.getComercio());
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fourth step of the chain. It loads the terms text for this valet and commerce into ter and
     * then calls valet_info; a reply of "error" uses the default sentence instead of stopping.
     */
    public void valet3(){
        String URL = "https://valet.example/app/t_22.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response.equals("error")){

                    ter = "Acepto la reparación para mi vehículo según lo acordado.";
                    valet_info();

                }else{
                    // The same " ][ " join as in valet() turns the reply into one JSON array.
                    String response2 = response.replace(" ][ ", ",");

                    try {
                        ja3 = new JSONArray(response2);

                        // Index 3 holds the terms text; an empty value falls back to the same
                        // default sentence used for an "error" reply.
                        if (ja3.getString(3).equals("")){

                            ter = "Acepto la reparación para mi vehículo según lo acordado.";

                        }else{

                            ter = ja3.getString(3);
                        }
                        valet_info();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure also ends the chain at this step with only a log entry.
                Log.e("Error ", "Id: "+error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String,String>();
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fills the on-screen ticket from ja1 and the bitmaps, then hands off to the photo download
     * that finally leads to the PDF. A JSONException from any index stops before
     * descargarImagenGolpeAuto, so no PDF is written.
     */
    public void valet_info(){

        try {

            // The QR bitmap comes from url(); the logo bitmap from onCreate may be null when no
            // logo file exists.
            if (imgBitmapCodigoQR != null) {
                view_foto1.setImageBitmap(imgBitmapCodigoQR);
            }

            if (imgBitmapLogoComercio != null) {
                view_foto2.setImageBitmap(imgBitmapLogoComercio);
            }


            // ja1 indexes map to views as follows: 0 to valet (uppercased), 1 to comercio
            // (uppercased), 2 to placa, 3 to fechas and 4 to costo.
            valet.setText(ja1.getString(0).toUpperCase());
            comercio.setText(ja1.getString(1).toUpperCase());
            folio.setText("Folio: "+Conf.getUsuPlacas());
            placa.setText(ja1.getString(2));

            // The on-screen cost follows the getCosto flag, while crearPDFM5 prints the cost row
            // without checking it.
            if(Conf.getCosto().equals("1")){
                costo.setText("$ "+ja1.getString(4));
            }else{
                costo.setVisibility(View.GONE);
            }

            fechas.setText(ja1.getString(3));

            descargarImagenGolpeAuto();

        } catch (JSONException e) {
            e.printStackTrace(); }


    }

    /**
     * Downloads the damage photo named in ja2 index 1 from Firebase Storage under
     * <nip>/auto/<name>. When that name is empty no download is started and crearPDFM5 is called
     * directly, so ticekt.pdf is rewritten on this visit. A failed URL lookup or a JSONException shows
     * the ticket error dialog.
     */
    private void descargarImagenGolpeAuto() {
        try {
            if (!ja2.getString(1).isEmpty()) {
                storageReference.child(Conf.getNip() + "/auto/" + ja2.getString(1)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {

                        // Firebase returns the download URL on the main thread; the actual network
                        // read is handed to the AsyncTask because it cannot run on this thread.
                        auto = String.valueOf(uri);
                        Log.e("RutaAuto ", "APP AUTO: " + auto);
                        new DownloadImageTask().execute(auto);

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        errorAlGnerarTicket();
                    }
                });
            } else {
                crearPDFM5();
            }
        } catch (JSONException e) {
            errorAlGnerarTicket();
            e.printStackTrace();
        }
    }

    /**
     * Shared failure path for the load chain and the photo download. It hides the overlay and
     * shows a dialog whose buttons only close it, leaving the screen as far as it had been filled.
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
        },
                Global.getTituloAlerta(),
                "Error al generar ticket, intentelo más tarde",
                Global.getTextoBtnPositivo(),
                Global.getTextoBtnNegativo(),
                true,
                false);
    }

    //generar pdf forma 1
    private void crearPDFM1()  {
        // Writes ticekt.pdf as a single-column ticket: valet name, folio, date, QR, plate, then
        // the cost only when getCosto is "1", and a footer. It has no logo, objects, damages or
        // terms.
        try {

            String path = getAppPath();
            File dir = new File(path);
            // FileOutputStream below throws FileNotFoundException when the parent directory is
            // missing, so the directory is created first even though getAppPath already tries to.
            if(!dir.exists()) {
                dir.mkdirs();
            }

            File archivo = new File(dir, "ticekt.pdf");
            // Opening the stream truncates any earlier ticekt.pdf, so each run replaces the
            // previous ticket instead of appending to it.
            FileOutputStream fos = new FileOutputStream(archivo);

            // iText's no-argument Document uses an A4 page with default margins.
            Document documento = new Document();

            // The writer has to be attached before open(), and content can only be added after
            // open(); either order mistake makes iText throw.
            PdfWriter.getInstance(documento, fos);
            documento.open();

            float[] columnas = new float[]{0.15f, 2.25f, 0.15f};

            int ta_fo = 17;
            int ta_40 = 35;
            int ta_30 = 25;

            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;

            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal ="assets/fonts/m_regular.ttf";

            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;

            PdfPCell cell = new PdfPCell(new Paragraph("___________________________________",
                    FontFactory.getFont(fuente_negrita, ta_fo,estilo_normal, color_negro)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(Rectangle.NO_BORDER);

            PdfPTable table2 = new PdfPTable(1);
            // These defaults apply only to cells added as plain strings or phrases, so each spacer
            // row such as "\n\n" draws a black rule along its top. The explicit PdfPCells set
            // NO_BORDER and stay borderless.
            table2.getDefaultCell().setBorder(Rectangle.TOP);
            table2.getDefaultCell().setBorderColor(color_negro);
            table2.getDefaultCell().setBackgroundColor(color_blanco);
            table2.setWidthPercentage(100);

            // The leading " \n" adds a blank line above the uppercased valet name at the top of
            // the ticket.
            PdfPCell cell2 = new PdfPCell(new Paragraph(" \n"+ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell2);
            PdfPCell cell3 = new PdfPCell(new Paragraph("FOLIO: "+Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell3);


            PdfPCell cell4 = new PdfPCell(new Paragraph(ja1.getString(3)+"\n",
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setBorder(Rectangle.NO_BORDER);
            cell4.setPaddingBottom(30);

            table2.addCell(cell4);
            table2.addCell("\n\n");

            // saveBitmapToFile always writes the same sample_image.png, so the image is loaded
            // right after saving, before any later save can overwrite it.
            String imgQRPath = saveBitmapToFile(imgBitmapCodigoQR);
            Image imgQR = null;

            try {
                imgQR = Image.getInstance(imgQRPath);
            } catch (IOException e) {
                // The wrapped exception is unchecked and none of the method's catch blocks handle
                // it, so it propagates to whoever called the builder.
                throw new RuntimeException(e);
            }

            PdfPCell cellImgQR = new PdfPCell(imgQR);
            cellImgQR.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellImgQR.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellImgQR);

            PdfPCell cellPlacaTXT = new PdfPCell(new Paragraph("\n\nPlaca:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellPlacaTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellPlacaTXT);


            PdfPCell cellPlacaNUM = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellPlacaNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaNUM.setBorder(Rectangle.NO_BORDER);
            cellPlacaNUM.setPaddingBottom(30);

            table2.addCell(cellPlacaNUM);

            // The cost label and amount are added as a pair, followed by a spacer row, only when
            // the flag is exactly "1".
            if(Conf.getCosto().equals("1")){
                PdfPCell cellCostoTXT = new PdfPCell(new Paragraph("Costo:",
                        FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
                cellCostoTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellCostoTXT.setBorder(Rectangle.NO_BORDER);

                table2.addCell(cellCostoTXT);

                PdfPCell cellCostoNUM = new PdfPCell(new Paragraph("$ "+ja1.getString(4),
                        FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
                cellCostoNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellCostoNUM.setBorder(Rectangle.NO_BORDER);
                cellCostoNUM.setPaddingBottom(30);

                table2.addCell(cellCostoNUM);
                table2.addCell(new Phrase("\n\n"));
            }

            PdfPCell cell6 = new PdfPCell(new Paragraph("\n www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_bold, color_negro)));
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell6.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell6);
            // The whole table is added in a single call after all rows are built, and iText splits
            // it across pages as needed.
            documento.add(table2);

            // close() writes the PDF trailer and, with iText's default settings, also closes the
            // FileOutputStream. When an exception skips it, the file on disk is left unfinished.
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
    //generar pdf forma 2

    private void crearPDFM2() {
        // Writes ticekt.pdf like crearPDFM1 but prints the cost unconditionally and adds the
        // reported objects and a damages heading, with the damage photo whenever ja2 index 1 is
        // non-empty.
        try {

            String path = getAppPath();
            File dir = new File(path);
            if(!dir.exists()) {
                dir.mkdirs();
            }

            File archivo = new File(dir, "ticekt.pdf");
            FileOutputStream fos = new FileOutputStream(archivo);

            Document documento = new Document();

            PdfWriter.getInstance(documento, fos);
            documento.open();

            float[] columnas = new float[]{0.15f, 2.25f, 0.15f};

            int ta_fo = 17;
            int ta_40 = 35;
            int ta_30 = 25;

            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;

            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal ="assets/fonts/m_regular.ttf";

            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;

            PdfPCell cell = new PdfPCell(new Paragraph("___________________________________",
                    FontFactory.getFont(fuente_negrita, ta_fo,estilo_normal, color_negro)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(Rectangle.NO_BORDER);

            PdfPTable table2 = new PdfPTable(1);
            table2.getDefaultCell().setBorder(Rectangle.TOP);
            table2.getDefaultCell().setBorderColor(color_negro);
            table2.getDefaultCell().setBackgroundColor(color_blanco);
            table2.setWidthPercentage(100);

            PdfPCell cell2 = new PdfPCell(new Paragraph(" \n"+ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell2);
            PdfPCell cell3 = new PdfPCell(new Paragraph("FOLIO: "+Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell3);


            PdfPCell cell4 = new PdfPCell(new Paragraph(ja1.getString(3)+"\n",
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setBorder(Rectangle.NO_BORDER);
            cell4.setPaddingBottom(30);

            table2.addCell(cell4);
            table2.addCell("\n\n");

            String imgQRPath = saveBitmapToFile(imgBitmapCodigoQR);
            Image imgQR = null;

            try {
                imgQR = Image.getInstance(imgQRPath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell cellImgQR = new PdfPCell(imgQR);
            cellImgQR.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellImgQR.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellImgQR);

            PdfPCell cellPlacaTXT = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellPlacaTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellPlacaTXT);


            PdfPCell cellPlacaNUM = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellPlacaNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaNUM.setBorder(Rectangle.NO_BORDER);
            cellPlacaNUM.setPaddingBottom(30);

            table2.addCell(cellPlacaNUM);


            PdfPCell cellCostoTXT = new PdfPCell(new Paragraph("Costo:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellCostoTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCostoTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellCostoTXT);


            PdfPCell cellCostoNUM = new PdfPCell(new Paragraph("$ "+ja1.getString(4),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellCostoNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCostoNUM.setBorder(Rectangle.NO_BORDER);
            cellCostoNUM.setPaddingBottom(30);

            table2.addCell(cellCostoNUM);
            table2.addCell(new Phrase("\n\n\n\n\n"));

            // Configurar celdas
            PdfPCell cellObjetosTXT = new PdfPCell(new Paragraph("Objetos Reportados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
            cellObjetosTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellObjetosTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellObjetosTXT);

            // Objetos_v comes from valet2 and is "Ninguno" when the server sent an empty entry.
            PdfPCell cellObjetosNUM = new PdfPCell(new Paragraph(Objetos_v,
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellObjetosNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellObjetosNUM.setBorder(Rectangle.NO_BORDER);
            cellObjetosNUM.setPaddingBottom(40);

            table2.addCell(cellObjetosNUM);
            table2.addCell(new Phrase("\n"));

            PdfPCell cellDanos = new PdfPCell(new Paragraph("Daños Registrados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
            cellDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellDanos.setBorder(Rectangle.NO_BORDER);
            cellDanos.setPaddingTop(20);
            cellDanos.setPaddingBottom(40);

            table2.addCell(cellDanos);
            table2.addCell(new Phrase("\n\n\n\n"));

            // The photo is embedded only when ja2 names one; in that case the chain reaches the
            // builders only after DownloadImageTask has set imgBitmapGolpesAuto.
            if (!ja2.getString(1).isEmpty()) {
                String imgDAPath = saveBitmapToFile(imgBitmapGolpesAuto);
                Image imgDA = null;

                try {
                    imgDA = Image.getInstance(imgDAPath);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                PdfPCell cellImgDA = new PdfPCell(imgDA);
                cellImgDA.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellImgDA.setBorder(Rectangle.NO_BORDER);
                // The 80-point top padding separates the photo from the spacer rows above it.
                cellImgDA.setPaddingTop(80);

                table2.addCell(cellImgDA);
            }
            table2.addCell(new Phrase("\n\n"));
            PdfPCell cell6 = new PdfPCell(new Paragraph("\n www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_bold, color_negro)));
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell6.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell6);


            documento.add(table2);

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

    //generar pdf forma 3
    private void crearPDFM3()  {
        // Writes ticekt.pdf like crearPDFM2 and also adds the commerce logo from logoComercio.png
        // and the uppercased commerce name above the QR.
        try {

            String path = getAppPath();
            File dir = new File(path);
            if(!dir.exists()) {
                dir.mkdirs();
            }

            File archivo = new File(dir, "ticekt.pdf");
            FileOutputStream fos = new FileOutputStream(archivo);

            Document documento = new Document();

            PdfWriter.getInstance(documento, fos);
            documento.open();

            float[] columnas = new float[]{0.15f, 2.25f, 0.15f};

            int ta_fo = 17;
            int ta_40 = 35;
            int ta_30 = 25;

            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;

            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal ="assets/fonts/m_regular.ttf";

            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;

            PdfPCell cell = new PdfPCell(new Paragraph("___________________________________",
                    FontFactory.getFont(fuente_negrita, ta_fo,estilo_normal, color_negro)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(Rectangle.NO_BORDER);

            PdfPTable table2 = new PdfPTable(1);
            table2.getDefaultCell().setBorder(Rectangle.TOP);
            table2.getDefaultCell().setBorderColor(color_negro);
            table2.getDefaultCell().setBackgroundColor(color_blanco);
            table2.setWidthPercentage(100);

            PdfPCell cell2 = new PdfPCell(new Paragraph(" \n"+ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell2);
            PdfPCell cell3 = new PdfPCell(new Paragraph("FOLIO: "+Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell3);


            PdfPCell cell4 = new PdfPCell(new Paragraph(ja1.getString(3)+"\n",
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setBorder(Rectangle.NO_BORDER);
            cell4.setPaddingBottom(30);

            table2.addCell(cell4);

            Image imgLogoComercio = null;
            try {
                // Unlike crearPDFM5, a missing or unreadable logo file here is rethrown unchecked
                // and ends the method instead of being skipped.
                String rutaLogoComercio = rutaBaseLocal+"/logoComercio.png";
                imgLogoComercio = Image.getInstance(rutaLogoComercio);
                // scaleAbsolute forces 250 by 250 points regardless of the logo's aspect ratio, so
                // a non-square logo is stretched.
                imgLogoComercio.scaleAbsolute(250, 250);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell cellImgCom2 = new PdfPCell(imgLogoComercio);
            cellImgCom2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellImgCom2.setBorder(Rectangle.NO_BORDER);
            cellImgCom2.setPaddingBottom(30);

            table2.addCell(cellImgCom2);

            PdfPCell cellComercioTXT = new PdfPCell(new Paragraph("Comercio:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellComercioTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellComercioTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellComercioTXT);


            PdfPCell cellComercioNOM = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase()+"\n \n",
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellComercioNOM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellComercioNOM.setBorder(Rectangle.NO_BORDER);
            cellImgCom2.setPaddingBottom(30);

            table2.addCell(cellComercioNOM);
            table2.addCell("\n\n");

            String imgQRPath = saveBitmapToFile(imgBitmapCodigoQR);
            Image imgQR = null;

            try {
                imgQR = Image.getInstance(imgQRPath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell cellImgQR = new PdfPCell(imgQR);
            cellImgQR.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellImgQR.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellImgQR);

            PdfPCell cellPlacaTXT = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellPlacaTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellPlacaTXT);


            PdfPCell cellPlacaNUM = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellPlacaNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaNUM.setBorder(Rectangle.NO_BORDER);
            cellPlacaNUM.setPaddingBottom(30);

            table2.addCell(cellPlacaNUM);


            PdfPCell cellCostoTXT = new PdfPCell(new Paragraph("Costo:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellCostoTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCostoTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellCostoTXT);


            PdfPCell cellCostoNUM = new PdfPCell(new Paragraph("$ "+ja1.getString(4),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellCostoNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCostoNUM.setBorder(Rectangle.NO_BORDER);
            cellCostoNUM.setPaddingBottom(30);

            table2.addCell(cellCostoNUM);
            table2.addCell(new Phrase("\n\n\n\n\n"));

            // Configurar celdas
            PdfPCell cellObjetosTXT = new PdfPCell(new Paragraph("Objetos Reportados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
            cellObjetosTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellObjetosTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellObjetosTXT);

            PdfPCell cellObjetosNUM = new PdfPCell(new Paragraph(Objetos_v,
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellObjetosNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellObjetosNUM.setBorder(Rectangle.NO_BORDER);
            cellObjetosNUM.setPaddingBottom(40);

            table2.addCell(cellObjetosNUM);
            table2.addCell(new Phrase("\n"));

            PdfPCell cellDanos = new PdfPCell(new Paragraph("Daños Registrados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
            cellDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellDanos.setBorder(Rectangle.NO_BORDER);
            cellDanos.setPaddingTop(20);
            cellDanos.setPaddingBottom(40);

            table2.addCell(cellDanos);
            table2.addCell(new Phrase("\n\n\n\n"));

            if (!ja2.getString(1).isEmpty()) {
                String imgDAPath = saveBitmapToFile(imgBitmapGolpesAuto);
                Image imgDA = null;

                try {
                    imgDA = Image.getInstance(imgDAPath);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                PdfPCell cellImgDA = new PdfPCell(imgDA);
                cellImgDA.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellImgDA.setBorder(Rectangle.NO_BORDER);
                cellImgDA.setPaddingTop(80);

                table2.addCell(cellImgDA);
            }
            table2.addCell(new Phrase("\n\n"));
            PdfPCell cell6 = new PdfPCell(new Paragraph("\n www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_bold, color_negro)));
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell6.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell6);

            documento.add(table2);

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
    //generar pdf forma 4
    private void crearPDFM4()  {
        // Writes ticekt.pdf with the commerce name but no logo, the objects and damages sections,
        // and a fixed block of terms text instead of ter.
        try {

            String path = getAppPath();
            File dir = new File(path);
            if(!dir.exists()) {
                dir.mkdirs();
            }

            File archivo = new File(dir, "ticekt.pdf");
            FileOutputStream fos = new FileOutputStream(archivo);

            Document documento = new Document();

            PdfWriter.getInstance(documento, fos);
            documento.open();

            float[] columnas = new float[]{0.15f, 2.25f, 0.15f};

            int ta_fo = 17;
            int ta_40 = 35;
            int ta_30 = 25;
            // ta_20 (15 points) is used only for the long terms paragraph so it fits the ticket
            // width.
            int ta_20 = 15;

            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;

            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal ="assets/fonts/m_regular.ttf";

            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;

            PdfPCell cell = new PdfPCell(new Paragraph("___________________________________",
                    FontFactory.getFont(fuente_negrita, ta_fo,estilo_normal, color_negro)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(Rectangle.NO_BORDER);

            PdfPTable table2 = new PdfPTable(1);
            table2.getDefaultCell().setBorder(Rectangle.TOP);
            table2.getDefaultCell().setBorderColor(color_negro);
            table2.getDefaultCell().setBackgroundColor(color_blanco);
            table2.setWidthPercentage(100);

            PdfPCell cell2 = new PdfPCell(new Paragraph(" \n"+ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell2);
            PdfPCell cell3 = new PdfPCell(new Paragraph("FOLIO: "+Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell3);


            PdfPCell cell4 = new PdfPCell(new Paragraph(ja1.getString(3)+"\n",
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setBorder(Rectangle.NO_BORDER);
            cell4.setPaddingBottom(30);

            table2.addCell(cell4);

            PdfPCell cellComercioTXT = new PdfPCell(new Paragraph("Comercio:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellComercioTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellComercioTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellComercioTXT);


            PdfPCell cellComercioNOM = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase()+"\n \n",
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellComercioNOM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellComercioNOM.setBorder(Rectangle.NO_BORDER);


            table2.addCell(cellComercioNOM);
            table2.addCell("\n\n");

            String imgQRPath = saveBitmapToFile(imgBitmapCodigoQR);
            Image imgQR = null;

            try {
                imgQR = Image.getInstance(imgQRPath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell cellImgQR = new PdfPCell(imgQR);
            cellImgQR.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellImgQR.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellImgQR);

            PdfPCell cellPlacaTXT = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellPlacaTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellPlacaTXT);


            PdfPCell cellPlacaNUM = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellPlacaNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaNUM.setBorder(Rectangle.NO_BORDER);
            cellPlacaNUM.setPaddingBottom(30);

            table2.addCell(cellPlacaNUM);


            PdfPCell cellCostoTXT = new PdfPCell(new Paragraph("Costo:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellCostoTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCostoTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellCostoTXT);


            PdfPCell cellCostoNUM = new PdfPCell(new Paragraph("$ "+ja1.getString(4),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellCostoNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCostoNUM.setBorder(Rectangle.NO_BORDER);
            cellCostoNUM.setPaddingBottom(30);

            table2.addCell(cellCostoNUM);
            table2.addCell(new Phrase("\n\n\n\n\n"));

            // Configurar celdas
            PdfPCell cellObjetosTXT = new PdfPCell(new Paragraph("Objetos Reportados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
            cellObjetosTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellObjetosTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellObjetosTXT);

            PdfPCell cellObjetosNUM = new PdfPCell(new Paragraph(Objetos_v,
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellObjetosNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellObjetosNUM.setBorder(Rectangle.NO_BORDER);
            cellObjetosNUM.setPaddingBottom(40);

            table2.addCell(cellObjetosNUM);
            table2.addCell(new Phrase("\n"));

            PdfPCell cellDanos = new PdfPCell(new Paragraph("Daños Registrados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
            cellDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellDanos.setBorder(Rectangle.NO_BORDER);
            cellDanos.setPaddingTop(20);
            cellDanos.setPaddingBottom(40);

            table2.addCell(cellDanos);
            table2.addCell(new Phrase("\n\n\n\n"));

            if (!ja2.getString(1).isEmpty()) {
                String imgDAPath = saveBitmapToFile(imgBitmapGolpesAuto);
                Image imgDA = null;

                try {
                    imgDA = Image.getInstance(imgDAPath);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                PdfPCell cellImgDA = new PdfPCell(imgDA);
                cellImgDA.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellImgDA.setBorder(Rectangle.NO_BORDER);
                cellImgDA.setPaddingTop(80);

                table2.addCell(cellImgDA);
            }
            table2.addCell(new Phrase("\n\n"));

            PdfPCell cellTerminosTXT = new PdfPCell(new Paragraph("Términos y Condiciones \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
            cellTerminosTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellTerminosTXT.setBorder(Rectangle.NO_BORDER);
            cellTerminosTXT.setPaddingTop(20);
            cellTerminosTXT.setPaddingBottom(20);

            table2.addCell(cellTerminosTXT);

            // This terms text is hard-coded in the method, so the server terms loaded by valet3 do
            // not reach this layout.
            PdfPCell cellTerminosNUM = new PdfPCell(new Paragraph("LA ENTREGA DEL PRESENTE BOLETO, APLICA LA ACEPTACIÓN DE LAS SIGUIENTE " +
                    "\nCLAUSULAS " +
                    "\nPRIMERA.- El USUARIO DEL SERVICIO ACEPTA QUE LOS DAÑOS OCASIONADOS A SU VEHICULO POR EL PERSONAL DEL PRESTADOR DEL SERVICIO SERÁN REPARADOS EN LOS TALLERES DE NUESTRA EMPRESA A TOTAL SATISFACCIÓN DEL CLIENTE. " +
                    "\nSEGUNDA.- LA EMPRESA ASUME LA RESPONSABILIDAD UNICAMENTE POR EL VEHICULO REGISTRADO Y DETALLADO AL FRENTE DE ESTE CONTRATO Y SOLO AL PORTADOR DEL MISMO SE LE HARÁ ENTREGA  DE LA UNIDAD EN CASO DE EXTRAVÍO SE HARÁ ENTREGA A QUIEN ACREDITE SU PROPIEDAD. " +
                    "\nTERCERA.- EL PRESTADOR DEL SERVICIO RESPONDERÁ POR LOS OBJETOS DEJADOS EN EL INTERIOR DE SU VEHICULO COMO SON TELÉFONOS, COMPUTADORAS, LENTES, ETC. SIEMPRE Y CUANDO EXISTA CONSTANCIA POR ESCRITO DE HABERLOS REPORTADO AL PERSONAL DEL VALET PARKING. " +
                    "\nCUARTA.-  EL PRESTADOR DEL SERVICIO CUENTA CON UNA PÓLIZA DE SEGURO  DE RESPOSIBILIDAD  CIVIL POR ROBO TOTAL HASTA POR LA CANTIDAD DE $300,000.00 M.N POR PARTE DE SEGUROS ATLAS, ACEPTADO EL USUARIO DEL SERVICIO QUE SI EL VEHICULO DESCRITO EN EL PRESENTE CONTRATO VALE MAS DE DICHA CANTIDAD SU DEMASÍA ASÍ COMO EL DEDUCIBLE CORRERA POR SU CUENTA. " +
                    "\nQUINTA.- EL PRESTADOR DEL SERVICIO NO SE HACE RESPONSABLE POR: " +
                    "\nA) INCENDIO MOTIVADO POR DEFICIENCIAS DE INSTALACIÓN ELÉCTRICA O FALLAS DEL CARBURADOR. " +
                    "\nB) DESPERFECTOS MECÁNICAS NO IMPUTABLES AL PERSONAL DEL PRESTADOR DEL SERVICIO DE ESTACIONAMIENTO. " +
                    "\nC) SINIESTRO A CAUSA DE INUNDACIONES, INCENDIOS, TERREMOTOS,ALBOROTOS POLULARES O DE ESTUDIANTES , O CUALQUIER OTRO QUE NO LEA SEA IMPUTABLE AL PERSONAL DEL PRESTADOR DE SERVICIO DE ESTACIONMIENTO. " +
                    "\nSEXTA.- EL PRESTADOR DE SERVICIO SE DESLINDA DE CUALQUIER RESPONSABILIDAD PENAL O CIVIL O DE CUALQUIER OTRA ÍNDOLE CUANDO EL VEHICULO SEA IRREGULAR O ESTE REPORTADO COMO ROBADO. " +
                    "\nNOTA IMPORTANTE: SI EL USUARIO DEL SERVICIO DE ESTACIONAMIENTO NO ESTA DE ACUERDO CON LAS CLAUSULAS QUE ANTECEDEN DEBERA RETIRAR SU VEHICULO INMEDIATAMENTE ENTERADO QUE SOLAMENTE ESTA PROTEGIDO EL AUTOMOVIL REGISTRADO EN EL REPRESENTANTE CONTRATO.",
                    FontFactory.getFont(fuente_normal, ta_20,estilo_normal, color_negro)));
            // Justified alignment spreads the long clauses evenly across the full cell width.
            cellTerminosNUM.setHorizontalAlignment( Paragraph.ALIGN_JUSTIFIED);
            cellTerminosNUM.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellTerminosNUM);

            table2.addCell(new Phrase("\n\n"));

            PdfPCell cell6 = new PdfPCell(new Paragraph("\n www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_bold, color_negro)));
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell6.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell6);

            documento.add(table2);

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
    //generar pdf forma 5
    private void crearPDFM5()  {
        // Writes the ticekt.pdf that the load chain produces and Compartir prints. Each optional
        // section is controlled by a Configuracion flag that is compared with "1" as an exact
        // string, while the header, QR, plate and cost rows are always present.
        try {
            String path = getAppPath();
            File dir = new File(path);
            if(!dir.exists()) {
                dir.mkdirs();
            }

            File archivo = new File(dir, "ticekt.pdf");
            FileOutputStream fos = new FileOutputStream(archivo);

            Document documento = new Document();

            PdfWriter.getInstance(documento, fos);
            documento.open();

            float[] columnas = new float[]{0.15f, 2.25f, 0.15f};

            int ta_fo = 17;
            int ta_40 = 35;
            int ta_30 = 25;
            int ta_20 = 15;


            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            BaseColor color_gris = BaseColor.BLACK;

            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal ="assets/fonts/m_regular.ttf";

            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;

            PdfPCell cell = new PdfPCell(new Paragraph("___________________________________",
                    FontFactory.getFont(fuente_negrita, ta_fo,estilo_normal, color_negro)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(Rectangle.NO_BORDER);

            PdfPTable table2 = new PdfPTable(1);
            table2.getDefaultCell().setBorder(Rectangle.TOP);
            table2.getDefaultCell().setBorderColor(color_negro);
            table2.getDefaultCell().setBackgroundColor(color_blanco);
            table2.setWidthPercentage(100);

            PdfPCell cell2 = new PdfPCell(new Paragraph(" \n"+ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell2.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell2);
            PdfPCell cell3 = new PdfPCell(new Paragraph("FOLIO: "+Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cell3.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell3.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell3);


            PdfPCell cell4 = new PdfPCell(new Paragraph(ja1.getString(3)+"\n",
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_normal, color_negro)));
            cell4.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell4.setBorder(Rectangle.NO_BORDER);
            cell4.setPaddingBottom(30);

            table2.addCell(cell4);

            // The logo cell appears only when getLogEst is "1" and the file can be read.
            if(Conf.getLogEst().equals("1")){
                Image imgLogoComercio = null;
                try {
                    String rutaLogoComercio = rutaBaseLocal+"/logoComercio.png";
                    // A missing logoComercio.png makes Image.getInstance throw; the trace is
                    // printed and the logo cell is left out. The commerce name below still follows
                    // the getLogEst flag.
                    imgLogoComercio = Image.getInstance(rutaLogoComercio);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (imgLogoComercio != null) {
                    PdfPCell cellImgCom2 = new PdfPCell(imgLogoComercio);
                    cellImgCom2.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cellImgCom2.setBorder(Rectangle.NO_BORDER);
                    cellImgCom2.setPaddingBottom(30);

                    table2.addCell(cellImgCom2);
                }
            }

            // The commerce label and name use the same flag as the logo but are checked
            // separately, so they still print when the logo file is missing.
            if(Conf.getLogEst().equals("1")){
                PdfPCell cellComercioTXT = new PdfPCell(new Paragraph("Comercio:",
                        FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
                cellComercioTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellComercioTXT.setBorder(Rectangle.NO_BORDER);

                table2.addCell(cellComercioTXT);


                PdfPCell cellComercioNOM = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase()+"\n \n",
                        FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
                cellComercioNOM.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellComercioNOM.setBorder(Rectangle.NO_BORDER);


                table2.addCell(cellComercioNOM);
            }
            // A plain-string cell, so this spacer draws the default-cell top rule above the QR.
            table2.addCell("\n\n");



            // The QR bitmap was generated in url(), which always runs earlier in the chain than
            // this builder.
            String imgQRPath = saveBitmapToFile(imgBitmapCodigoQR);
            Image imgQR = null;

            try {
                imgQR = Image.getInstance(imgQRPath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell cellImgQR = new PdfPCell(imgQR);
            cellImgQR.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellImgQR.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellImgQR);

            PdfPCell cellPlacaTXT = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellPlacaTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellPlacaTXT);


            PdfPCell cellPlacaNUM = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellPlacaNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellPlacaNUM.setBorder(Rectangle.NO_BORDER);
            cellPlacaNUM.setPaddingBottom(30);

            table2.addCell(cellPlacaNUM);


            // The cost is printed whatever getCosto says, even though valet_info hides it on
            // screen when the flag is not "1".
            PdfPCell cellCostoTXT = new PdfPCell(new Paragraph("Costo:",
                    FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
            cellCostoTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCostoTXT.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cellCostoTXT);


            PdfPCell cellCostoNUM = new PdfPCell(new Paragraph("$ "+ja1.getString(4),
                    FontFactory.getFont(fuente_negrita, ta_40,estilo_bold, color_negro)));
            cellCostoNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
            cellCostoNUM.setBorder(Rectangle.NO_BORDER);
            cellCostoNUM.setPaddingBottom(30);

            table2.addCell(cellCostoNUM);
            table2.addCell(new Phrase("\n\n\n\n\n"));

            // The objects section prints only when getObjetos is "1"; its body is Objetos_v.
            if(Conf.getObjetos().equals("1")){

                // Configurar celdas
                PdfPCell cellObjetosTXT = new PdfPCell(new Paragraph("Objetos Reportados \n\n",
                        FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
                cellObjetosTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellObjetosTXT.setBorder(Rectangle.NO_BORDER);

                table2.addCell(cellObjetosTXT);

                PdfPCell cellObjetosNUM = new PdfPCell(new Paragraph(Objetos_v,
                        FontFactory.getFont(fuente_normal, ta_30,estilo_normal, color_negro)));
                cellObjetosNUM.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellObjetosNUM.setBorder(Rectangle.NO_BORDER);
                cellObjetosNUM.setPaddingBottom(40);

                table2.addCell(cellObjetosNUM);
                table2.addCell(new Phrase("\n"));
            }

            // The damages heading depends on getDanios; the photo inside it additionally needs ja2
            // index 1 to be non-empty.
            if(Conf.getDanios().equals("1")){
                PdfPCell cellDanos = new PdfPCell(new Paragraph("Daños Registrados \n\n",
                        FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
                cellDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellDanos.setBorder(Rectangle.NO_BORDER);
                cellDanos.setPaddingTop(20);
                cellDanos.setPaddingBottom(40);

                table2.addCell(cellDanos);
                table2.addCell(new Phrase("\n\n\n\n"));

                if (!ja2.getString(1).isEmpty()) {
                    String imgDAPath = saveBitmapToFile(imgBitmapGolpesAuto);
                    Image imgDA = null;

                    try {
                        imgDA = Image.getInstance(imgDAPath);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    PdfPCell cellImgDA = new PdfPCell(imgDA);
                    cellImgDA.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cellImgDA.setBorder(Rectangle.NO_BORDER);
                    cellImgDA.setPaddingTop(80);

                    table2.addCell(cellImgDA);
                }
                table2.addCell(new Phrase("\n\n"));
            }

            // The terms text is ter from valet3, which is either the server's value or the default
            // sentence.
            if(Conf.getTerCon().equals("1")){
                PdfPCell cellTerminosTXT = new PdfPCell(new Paragraph("Términos y Condiciones \n\n",
                        FontFactory.getFont(fuente_negrita, ta_30,estilo_normal, color_negro)));
                cellTerminosTXT.setHorizontalAlignment(Element.ALIGN_CENTER);
                cellTerminosTXT.setBorder(Rectangle.NO_BORDER);
                cellTerminosTXT.setPaddingTop(20);
                cellTerminosTXT.setPaddingBottom(20);

                table2.addCell(cellTerminosTXT);

                PdfPCell cellTerminosNUM = new PdfPCell(new Paragraph(ter,
                        FontFactory.getFont(fuente_normal, ta_20,estilo_normal, color_negro)));
                cellTerminosNUM.setHorizontalAlignment( Paragraph.ALIGN_JUSTIFIED);
                cellTerminosNUM.setBorder(Rectangle.NO_BORDER);

                table2.addCell(cellTerminosNUM);
                table2.addCell(new Phrase("\n\n"));
            }

            // The extra spacer is added only when all three flags are exactly "0". For example,
            // with objects "1" and the others "0", only the objects section appears and this
            // spacer is skipped; a flag that is neither "1" nor "0" adds neither its section nor
            // this spacer.
            if(Conf.getObjetos().equals("0")&&Conf.getDanios().equals("0")&&Conf.getTerCon().equals("0")){
                table2.addCell(new Phrase("\n\n"));
            }

            PdfPCell cell6 = new PdfPCell(new Paragraph("www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30,estilo_bold, color_negro)));
            cell6.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell6.setBorder(Rectangle.NO_BORDER);

            table2.addCell(cell6);

            documento.add(table2);

            //Puntitos pdf
            PdfPTable puntitos = new PdfPTable(1);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color_negro);
            puntitos.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos.setWidthPercentage(100);

            PdfPCell puntitos1 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 100,estilo_bold, color_gris)));
            puntitos1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos1.setBorder(Rectangle.NO_BORDER);

            // With a single column, each addCell starts a new row, so the three calls give three
            // rows from the same cell settings.
            puntitos.addCell(puntitos1);

            puntitos.addCell(puntitos1);

            puntitos.addCell(puntitos1);

            documento.add(puntitos);

            //salto de linea
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(Rectangle.TOP);
            table.getDefaultCell().setBorderColor(color_negro);
            table.getDefaultCell().setBackgroundColor(color_blanco);
            table.setWidthPercentage(100);

            table.addCell(new Phrase("\n\n"));

            documento.add(table);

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
     * Compresses the bitmap to sample_image.png in internal storage and returns its absolute path.
     * Every call reuses that one file name, so each result has to be consumed before the next
     * call. A null bitmap raises a NullPointerException, which the IOException handler does not
     * catch.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        File directory = getApplicationContext().getFilesDir();
        File file = new File(directory, "sample_image.png");

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // For PNG the quality argument of 100 is ignored, because the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is returned even when writing failed, so the caller then reads whatever the
        // file held before, or finds no file.
        return file.getAbsolutePath();
    }

    //PDF Print metodo
    private void printPDF() {
        // Hands the current ticekt.pdf to the system print service through PdfDocumentAdapter. Any
        // exception while setting up the job is shown as a toast containing its message.
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        try {
            // getAppPath ends with a separator, so appending FILE_PRINT gives the full path of the
            // ticket file.
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(this, new StringBuilder(getAppPath()).append(FILE_PRINT).toString(), FILE_PRINT);

            // The job is named "Document" and uses default attributes; the user chooses the
            // printer and paper in the system dialog.
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes ticekt_key.pdf: dot rows, two small folio labels side by side, a grid of dots, a
     * large folio pushed down the page by newline-only rows, and closing dot rows. Only the folio
     * from getUsuPlacas is printed, so this needs none of the load chain's data.
     */
    private void crearPDF2() {
        try {

            String path = getAppPath();
            File dir = new File(path);
            if(!dir.exists()) {
                dir.mkdirs();
            }

            File archivo = new File(dir, "ticekt_key.pdf");
            FileOutputStream fos = new FileOutputStream(archivo);

            Document documento = new Document();

            PdfWriter.getInstance(documento, fos);
            documento.open();

            float[] columnas = new float[]{0.15f, 2.25f, 0.15f};

            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;

            String fuente_negrita = "assets/fonts/m_semibold.ttf";

            int estilo_normal = Font.NORMAL;

            // Two columns, so the two dot cells fill one row; adding the same table three times
            // renders it three times in a row.
            PdfPTable puntitos = new PdfPTable(2);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color_negro);
            puntitos.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos.setWidthPercentage(100);

                PdfPCell puntitos1 = new PdfPCell(new Paragraph(".",
                        FontFactory.getFont(fuente_negrita, 30,estilo_normal, color_negro)));
                puntitos1.setHorizontalAlignment(Element.ALIGN_CENTER);
                puntitos1.setBorder(Rectangle.NO_BORDER);
                puntitos1.setPaddingTop(50);

                puntitos.addCell(puntitos1);

                PdfPCell puntitos2 = new PdfPCell(new Paragraph(".",
                        FontFactory.getFont(fuente_negrita, 30,estilo_normal, color_negro)));
                puntitos2.setHorizontalAlignment(Element.ALIGN_CENTER);
                puntitos2.setBorder(Rectangle.NO_BORDER);
                puntitos2.setPaddingTop(50);

                puntitos.addCell(puntitos2);
                documento.add(puntitos);
                documento.add(puntitos);
                documento.add(puntitos);


            // White default borders make the phrase-cell rules invisible. With two columns, the
            // two folio cells share a row and the four dot cells form two more rows.
            PdfPTable valet = new PdfPTable(2);
            valet.getDefaultCell().setBorder(Rectangle.TOP);
            valet.getDefaultCell().setBorderColor(BaseColor.WHITE);
            valet.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

            PdfPCell valet_c = new PdfPCell(new Paragraph("\n\n F: "+ Conf.getUsuPlacas(),
                    FontFactory.getFont("assets/fonts/m_semibold.ttf", 40f,Font.NORMAL, BaseColor.BLACK)));
            valet_c.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c.setBorder(Rectangle.NO_BORDER);
            documento.add(valet_c);

            valet.addCell(valet_c);

            PdfPCell valet_c2 = new PdfPCell(new Paragraph("\n\n F: "+ Conf.getUsuPlacas(),
                    FontFactory.getFont("assets/fonts/m_semibold.ttf", 40f,Font.NORMAL, BaseColor.BLACK)));
            valet_c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            valet_c2.setBorder(Rectangle.NO_BORDER);

            documento.add(valet_c2);

            valet.addCell(valet_c2);

            PdfPCell valet_a1 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 30,estilo_normal, color_negro)));
            valet_a1.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a1.setBorder(Rectangle.NO_BORDER);
            valet_a1.setPaddingTop(50);

            valet.addCell(valet_a1);

            PdfPCell valet_a2 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 30,estilo_normal, color_negro)));
            valet_a2.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a2.setBorder(Rectangle.NO_BORDER);
            valet_a2.setPaddingTop(50);

            valet.addCell(valet_a2);

            PdfPCell valet_a3 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 30,estilo_normal, color_negro)));
            valet_a3.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a3.setBorder(Rectangle.NO_BORDER);
            valet_a3.setPaddingTop(50);

            valet.addCell(valet_a3);

            PdfPCell valet_a4 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 30,estilo_normal, color_negro)));
            valet_a4.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a4.setBorder(Rectangle.NO_BORDER);
            valet_a4.setPaddingTop(50);

            valet.addCell(valet_a4);

            documento.add(valet);

            PdfPTable folioAuto = new PdfPTable(1);
            folioAuto.getDefaultCell().setBorder(Rectangle.TOP);
            folioAuto.getDefaultCell().setBorderColor(color_blanco);
            folioAuto.getDefaultCell().setBackgroundColor(color_blanco);

            // Rows of bare newlines add height only; their number of line breaks sets how far down
            // the large folio starts.
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));

            PdfPCell valet_c3 = new PdfPCell(new Paragraph("F:"+ Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, 90,estilo_normal, color_negro)));
            valet_c3.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c3.setBorder(Rectangle.NO_BORDER);
            // The 500-point top padding adds a large gap above the 90-point folio label.
            valet_c3.setPaddingTop(500);

            folioAuto.addCell(valet_c3);

            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));

            documento.add(folioAuto);


        // The closing dot rows repeat the opening ones so the key ticket is marked the same way at
        // both ends.
        PdfPTable puntitos22 = new PdfPTable(2);
        puntitos22.getDefaultCell().setBorder(Rectangle.TOP);
        puntitos22.getDefaultCell().setBorderColor(color_negro);
        puntitos22.getDefaultCell().setBackgroundColor(color_blanco);
        puntitos22.setWidthPercentage(100);

        PdfPCell puntitos11 = new PdfPCell(new Paragraph(".",
                FontFactory.getFont(fuente_negrita, 30,estilo_normal, color_negro)));
        puntitos11.setHorizontalAlignment(Element.ALIGN_CENTER);
        puntitos11.setBorder(Rectangle.NO_BORDER);
        puntitos11.setPaddingTop(50);

        puntitos22.addCell(puntitos11);

        PdfPCell puntitos33 = new PdfPCell(new Paragraph(".",
                FontFactory.getFont(fuente_negrita, 30,estilo_normal, color_negro)));
        puntitos33.setHorizontalAlignment(Element.ALIGN_CENTER);
        puntitos33.setBorder(Rectangle.NO_BORDER);
        puntitos33.setPaddingTop(50);

        puntitos22.addCell(puntitos33);
        documento.add(puntitos22);
        documento.add(puntitos22);
        documento.add(puntitos22);

        // The catch blocks below cover only file and iText errors; no JSON is read in this method.
        documento.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Sends the key ticket to the saved receipt printer through EscPosHelper instead of building a
     * PDF. Success and failure both cancel the overlay and show a toast.
     */
    private void imprimirDirecto2() {
        loadingProcess.show();

        EscPosHelper helper = new EscPosHelper(this);
        String mac = EscPosHelper.getMacGuardada(this);

        // Without a saved printer address nothing is sent, and the user is told to choose a
        // printer first.
        if (mac == null) {
            loadingProcess.cancel();
            Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
            return;
        }

        EscPosHelper.ClienteLLave c = new EscPosHelper.ClienteLLave();
        // Only the folio id is filled in; TClienteLlave builds the printer content from this
        // object.
        c.id = Conf.getUsuPlacas();

        helper.imprimir(mac, helper.TClienteLlave(c), new EscPosHelper.Callback() {
            @Override
            public void onExito() {
                loadingProcess.cancel();
                ToastValet.mostrarToastCorrecto(qr_lista2.this, "Ticket impreso ✓");
            }

            @Override
            public void onError(String msg) {
                loadingProcess.cancel();
                ToastValet.mostrarToastIncorrecto(qr_lista2.this, msg);
            }
        });
    }

            /**
             * Regenerates ticekt_key.pdf and then prints it through the system print service in
             * the same way as printPDF, dismissing pd2 before the dialog opens.
             */
            private void printPDF2() {
                crearPDF2();
                pd2.dismiss();

                PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

                try {
                    PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(this, new StringBuilder(getAppPath()).append(FILE_PRINT2).toString(), FILE_PRINT2);

                    printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
                } catch (Exception ex) {
                        Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

    /**
     * Returns the app-specific external files directory with a trailing separator, for example
     * ".../files/", and tries to create it first.
     */
    private String getAppPath() {
        File dir = new File(getExternalFilesDir(null), "");
        // mkdirs returns false when the directory already exists, so the mkdir fallback usually
        // has nothing to do; the path is returned either way.
        if (!dir.mkdirs()) {
            dir.mkdir();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * Appends one ValetModel built from the current logo URL, QR URL and the given bitmap to
     * ValetModelList.
     */
    private void addDatos( Bitmap imag) {

        ValetModel ValetModel = new ValetModel(logotipo, qr, imag);
        ValetModelList.add(ValetModel);

    }

    /**
     * The default back handling finishes this activity, and ListaConceptos is then started as a
     * new screen.
     */
    public void onBackPressed() {
        super.onBackPressed();
        String URL = Conf.getUsuPlacas();

        Intent i = new Intent(getApplicationContext(),ListaConceptos.class);
        startActivity(i);
    }

    /**
     * Downloads the damage photo off the main thread and, on the main thread, either triggers
     * crearPDFM5 or shows the ticket error dialog.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * params[0] is the Firebase download URL held in auto. Any IOException is only printed,
         * and the method returns null.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap image = null;
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // decodeStream also returns null when the bytes are not an image, which
                // onPostExecute treats the same way as a failed download.
                image = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            if (image != null) {
                imgBitmapGolpesAuto = image;
                // Setting the flag back to true means later onResume calls leave the overlay alone
                // until a share or print button clears it again.
                mostrarProgressDialog = true;
                // When ja2 index 1 is non-empty, crearPDFM5 is reached only from here, after
                // imgBitmapGolpesAuto is set, because it embeds that bitmap when damages are enabled.
                crearPDFM5();
            } else {
                // A null bitmap means the photo could not be fetched or decoded, so no ticket is
                // written and the error dialog appears.
                errorAlGnerarTicket();
            }
        }
    }


}
