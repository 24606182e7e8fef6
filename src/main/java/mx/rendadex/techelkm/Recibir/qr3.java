/*
 * Shows a parked car's ticket on screen and prints, shares or texts it. onCreate reads flags from
 * Conf, decodes locally saved logo and damage images and draws a QR from Conf.getLink(). It then
 * starts a chain of POST requests in which valet, valet2, valet3 and valet4 fill ja1 to ja4,
 * Objetos_v and ter in turn, each calling the next. The chain ends in valet_info, which fills the
 * views and writes the ticket PDF, while accesorios runs alongside and fills ja5. The print
 * buttons read those same fields, and one loading overlay is shared by every step.
 */
package mx.rendadex.techelkm.Recibir;

import android.Manifest;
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
import java.io.OutputStream;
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
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Request callbacks and button handlers all read and write the fields below, so the JSON arrays
 * act as a cache shared by the load chain, the PDF builder and both printer paths.
 */
public class qr3 extends Menu {
    /**
     * Compartir prints the client ticket, Llaves prints the key tag, What and Mensaje send the
     * link, and Items opens Proceso.
     */
    ImageButton Compartir, Llaves, What,Mensaje,Items;
    Configuracion Conf;
    /**
     * Objetos_v holds ja2[0], or "Ninguno" when that entry is empty; it stays null until valet2
     * answers.
     */
    String Objetos_v, link_codigo_qr, link_logotipo_comercio;
    /**
     * Replies of the load requests, stored after " ][ " is turned into a comma. Indices read: ja1
     * (auto6) 0 valet name, 1 commerce, 2 plate, 3 date, 4 cost, 6 phone, 7 description; ja2
     * (auto27) 0 objects, 1 damage field; ja3 (t_22) 3 terms; ja4 (t_33) 0 client name; ja5 (t_37)
     * 4 fuel level, 5 to 12 accessory flags, 13 mileage. Each stays null until its request parses.
     */
    JSONArray ja1,ja2,ja3,ja4,ja5;
    ProgressDialog pd, pd2,pd3;
    ImageView view_foto1, view_foto2;
    TextView valet, comercio, fechas, folio, placa, cliente,costo;
    List<ValetModel> ValetModelList = new ArrayList<>();
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * ter holds the terms text that valet3 sets, with a default sentence when none come back;
     * telefonos is the last number actualizarNumeroTelefono read from the field.
     */
    String auto = "", clientes_t, ter, telefonos;
    String link;
    LinearLayout registrar3;
    EditText editTextNumeroTelefono;
    ImageButton btnActualizarNumeroTel;
    LinearLayout linLayNumeroTelefono;
    TextView txtWhatMen;


    private AlertDialog dialog;
    /**
     * Starts true so the onResume that follows onCreate keeps the load overlay up. Buttons that
     * open another app, screen or printer job set it to false, so the next onResume cancels the
     * overlay they showed.
     */
    boolean mostrarProgressDialog = true;
    /**
     * Decoded or generated once in onCreate; a bitmap is null when its file is missing or
     * unreadable, and valet_info checks the QR and the logo for null before showing them.
     */
    private Bitmap imgBitmapGolpesAuto = null;
    private Bitmap imgBitmapCodigoQR = null;
    private Bitmap imgBitmapLogoComercio = null;

    /**
     * App external files directory; logoComercio.png and imgGolpesAuto.png are read from here by
     * the screen, the PDF and the direct print.
     */
    private String rutaBaseLocal = "";

    /**
     * One overlay shared by every request and button; each path that shows it must cancel it on
     * both success and failure, or it stays on screen.
     */
    LoadingProcess loadingProcess;

    RadioGroup rdgGrupo;
    RadioButton radioBtnSi,radioBtnNo;

    Bitmap imagen4;

    /**
     * Name of the client ticket PDF; crearPDFM1 writes the same name as a literal while printPDF
     * reads it through this constant, so both must change together.
     */
    private static final String FILE_PRINT = "ticekt9.pdf";
    public static final PdfNumber PORTRAIT = new PdfNumber(0);

    /**
     * Drops a whole insertion when it holds any space character: returning "" replaces the
     * inserted range with nothing, while null keeps the input. Typing "5" passes, but pasting "55
     * 1234" inserts nothing at all.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is activity_qr2; every findViewById below must match an id in it.
        setContentView(R.layout.activity_qr2);

        // Conf is created here so the flag checks below can run, and the field is replaced further
        // down; listeners read the field when clicked, so they use the later instance.
        Conf = new Configuracion(getApplicationContext());
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        pd = new ProgressDialog(this);
        pd.setMessage("Cargando...");

        pd2 = new ProgressDialog(this);
        pd2.setMessage("Cargando...");

        Compartir = (ImageButton) findViewById(R.id.btnCompartir);
        Llaves = (ImageButton) findViewById(R.id.btnLlaves);

        What = (ImageButton) findViewById(R.id.btnWha);
        Mensaje = (ImageButton) findViewById(R.id.btnMenj);
        Items = (ImageButton) findViewById(R.id.btnItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false)
                .setMessage("Please Wait");
        dialog = builder.create();

        registrar3 = (LinearLayout) findViewById(R.id.registrar3);

        loadingProcess = new LoadingProcess(this);

        editTextNumeroTelefono = (EditText) findViewById(R.id.editTextNumeroTelefono);
        PhoneNumberValidator.validatePhoneNumber(editTextNumeroTelefono);
        btnActualizarNumeroTel = (ImageButton) findViewById(R.id.btnActualizarNumeroTel);


        // setFilters replaces the whole filter array of the field: the space filter runs first,
        // then AllCaps upper-cases what remains.
        editTextNumeroTelefono.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps(){}});
        // Number class with the decimal flag requests a numeric keyboard; pasted text still passes
        // through the space filter.
        editTextNumeroTelefono.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            // The overlay is shown before validation; actualizarNumeroTelefono cancels it on the
            // invalid path and again when the server replies or fails.
            btnActualizarNumeroTel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadingProcess.show();
                    OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel,0);
                    actualizarNumeroTelefono();
                }
            });

        linLayNumeroTelefono = (LinearLayout) findViewById(R.id.linLayNumeroTelefono);
        // Shows the phone row when either sharing flag is "1"; the blocks below set it again for
        // each "0"/"1" pair, so this test only decides for other values.
        if(Conf.getWhat().equals("1") || Conf.getMesj().equals("1")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
        }else{
            linLayNumeroTelefono.setVisibility(View.GONE);
        }


        txtWhatMen = (TextView) findViewById(R.id.txtWhatMen);

        //  0 0 = no muestra nada
        //  1 1 = muestra todo
        //  1 0 = muestra what
        //  0 1 = muestra mensaje

        if(Conf.getWhat().equals("1") && Conf.getMesj().equals("1")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);

            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.VISIBLE);

        }else if(Conf.getWhat().equals("1") && Conf.getMesj().equals("0")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);

            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);

        }
        // This if stands apart from the chain above, but the four pairs exclude each other, so at
        // most one of the four branches runs.
        if(Conf.getWhat().equals("0") && Conf.getMesj().equals("1")){

            linLayNumeroTelefono.setVisibility(View.VISIBLE);

            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.GONE);

        }else if(Conf.getWhat().equals("0") && Conf.getMesj().equals("0")){

            linLayNumeroTelefono.setVisibility(View.GONE);

            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);

        }

        pd3 = new ProgressDialog(this);
        pd3.setMessage("Actualizando número de teléfono...");

        imagen4 = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_espacio2);

        //Obtener y cargar imagen de los golpes del auto
        rutaBaseLocal = this.getApplicationContext().getExternalFilesDir(null).toString();

        // BitmapFactory.decodeFile returns null when a file is missing or cannot be decoded, which
        // leaves the matching field null.
        imgBitmapGolpesAuto = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        // The QR encodes Conf.getLink() at the size 300 by 300; the same bitmap is shown on
        // screen, saved for the PDF and sent to the printer.
        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(this, Conf.getLink(), 300, 300);



        // The print buttons get their click listeners whether WRITE_EXTERNAL_STORAGE is granted
        // or not. If it is denied, the toast is shown as well.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        // Compartir prints the client ticket to the saved printer; clearing
                        // mostrarProgressDialog lets the next onResume close the overlay.
                        Compartir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                imprimirDirecto();
                            }
                        });
                        // Llaves prints the key tag, with the same overlay handling as Compartir.
                        Llaves.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                imprimirDirecto2();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                        ToastValet.mostrarToastIncorrecto(qr3.this, response.getPermissionName() + "need enable");
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Asks for the permission again without showing a rationale first.
                        token.continuePermissionRequest();

                    }
                }).check();



        // Rebuilt with the activity as context; from here on every read of Conf uses this
        // instance.
        Conf = new Configuracion(this);

        view_foto1 = findViewById(R.id.view_foto1);
        view_foto2 = findViewById(R.id.view_foto2);

        valet = findViewById(R.id.valet);
        comercio = findViewById(R.id.comercio);
        fechas = findViewById(R.id.fechas);
        folio = findViewById(R.id.folio);
        placa = findViewById(R.id.placa);
        cliente = findViewById(R.id.cliente);
        costo = findViewById(R.id.costo);


        // The message is built once here, so a link or commerce name changed later in Conf is not
        // picked up until the screen is created again. Only the What button uses it; mensaje sends
        // Conf.getLink() alone.
        link = "Estimado usuario, su auto se encuentra en servicio.\n\nPuede revisar el detalle del proceso correspondiente, ingresando al siguiente enlace:\n\n"+Conf.getLink()+"\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\n Gracias. \n"+Conf.getComercioNombre();

        What.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpcionesBotones.imageBotonPresionado(What,0);
                loadingProcess.show();
                mostrarProgressDialog = false;
                String msj = link;
                // +52 is put before the stored number, so 5512345678 becomes +525512345678; the
                // number is read at click time, so an update made with the phone button is used.
                String numeroTel = "+52"+Conf.getNumber();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String url = "whatsapp://send?phone=" + numeroTel + "&text=" + msj;
                intent.setData(Uri.parse(url));
                // The overlay stays up while the other app is in front, and onResume cancels it on
                // return because the flag was cleared above.
                startActivity(intent);
            }
        });
        Mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpcionesBotones.imageBotonPresionado(Mensaje,0);
                loadingProcess.show();
                // mostrarProgressDialog is left alone here because mensaje stays on this screen
                // and cancels the overlay itself when its request ends.
                mensaje();
            }
        });
        Items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpcionesBotones.imageBotonPresionado(Items,0);
                loadingProcess.show();
                mostrarProgressDialog = false;

                String UsuPlacas=Conf.getUsuPlacas();
                String Placas=Conf.getPlacas();

                // Both values are written before Proceso starts, so they are already in Conf when
                // it opens.
                Conf.setMenu("1");
                Conf.setEstatusAuto("2");

                Intent i = new Intent(getApplicationContext(), Proceso.class);
                startActivity(i);

            }
        });

        // Stays visible until valet_info cancels it, or until a load request fails.
        loadingProcess.show();

        // accesorios runs alongside the valet chain and only fills ja5. If its reply comes after
        // valet_info has written the PDF, the PDF has no accessory block, while a later direct
        // print still includes it.
        if (Conf.getAccesorios().equals("1")) {
            accesorios();
        }

        // Starts the chain valet, valet2, valet3, valet4, valet_info; each step starts the next
        // only from its success path.
        valet();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the normal look of What, Compartir and Llaves after returning from another app
        // or screen; Mensaje and the phone button are restored in their own callbacks.
        OpcionesBotones.imageBotonPresionado(What,1);
        OpcionesBotones.imageBotonPresionado(Compartir,1);
        OpcionesBotones.imageBotonPresionado(Llaves,1);

        // Cancels only after a button cleared the flag, so the first onResume leaves the load
        // overlay up.
        if(mostrarProgressDialog != true){
            loadingProcess.cancel();
        }

    }

    /**
     * Validates the typed number, then posts it with the folio; on success Conf.setNumber stores
     * it, so the What button, mensaje and both tickets use it from then on.
     */
    public void actualizarNumeroTelefono(){

        telefonos = editTextNumeroTelefono.getText().toString();

        // The untrimmed text is validated, while the request and Conf receive the trimmed text.
        boolean numeroValido = PhoneNumberValidator.isValidPhoneNumber(telefonos);

        // Invalid input closes the overlay and offers to edit: the positive button enables and
        // focuses the field, forces the keyboard open and restores the button image.
        if(numeroValido == false){
            loadingProcess.cancel();
            AlertaValet.showCustomDialog(qr3.this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    editTextNumeroTelefono.setEnabled(true);
                    editTextNumeroTelefono.setFocusable(true);
                    editTextNumeroTelefono.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextNumeroTelefono, InputMethodManager.SHOW_FORCED);
                    OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel,1);
                }
                @Override
                public void onNegativeClick() {}
            }, Global.getTituloAlerta(), "Número de teléfono no es valido \n\nFormato valido \n\n1234567890", Global.getTextoBtnModificar(), Global.getTextoBtnNegativo(), true, false);
        }else {
            loadingProcess.cancel();
            loadingProcess.show();

            String URL = "https://api.valet-parking.example/app/auto30.php";
            // A new Volley queue is built on every call; the request is sent once it is added at
            // the end.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingProcess.cancel();
                    // The reply is trimmed before the compare, so "error" with spaces or a newline
                    // around it still counts as a failure; any other body counts as success.
                    String status = response.trim();

                    if (status.equals("error")) {
                        AlertaValet.showCustomDialog(qr3.this, new DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel,1);
                            }
                            @Override
                            public void onNegativeClick() {}
                        }, Global.getTituloAlerta(), "Ocurrio un error al actualizar número de teléfono, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                    } else {
                        // The stored number is read from the field again when the reply arrives.
                        Conf.setNumber(editTextNumeroTelefono.getText().toString().trim());
                        // registrar3 becomes visible only after a successful update.
                        registrar3.setVisibility(LinearLayout.VISIBLE);
                        ToastValet.mostrarToastCorrecto(qr3.this, "Número de teléfono actualizado correctamente");
                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel,1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(qr3.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel,1);
                        }
                        @Override
                        public void onNegativeClick() {}
                    }, Global.getTituloAlerta(), "Error al actualizar número de teléfono. \n\nIntentelo más tarde por favor \n\nCódigo de error: \nqrMANT173", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // The folio from Conf.getUsuPlacas() identifies the record; getParams runs
                    // when Volley builds the body, so it sends the field text of that moment.
                    Map<String, String> params = new HashMap<>();
                    params.put("id", Conf.getUsuPlacas());
                    params.put("telefono", editTextNumeroTelefono.getText().toString().trim());
                    return params;
                }
            };

            requestQueue.add(stringRequest);
        }
    }

    /**
     * Asks the server to send Conf.getLink() to Conf.getNumber(); the reply body alone decides
     * whether it counts as sent.
     */
    public void mensaje() {

        String URL = "https://api.valet-parking.example/app/auto21.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike the phone update, the body is not trimmed here: only an exact "error" is
                // a failure, and anything else, an empty body included, shows "Mensaje Enviado".
                if (response.equals("error")) {
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(qr3.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(Mensaje,1);
                            loadingProcess.cancel();
                        }
                        @Override
                        public void onNegativeClick() {

                        }
                    }, Global.getTituloAlerta(), "Mensaje No Enviado", Global.getTextoBtnPositivo(),Global.getTextoBtnNegativo(),true,false);

                } else {

                    ToastValet.mostrarToastCorrecto(qr3.this, "Mensaje Enviado");
                    OpcionesBotones.imageBotonPresionado(Mensaje,1);
                    loadingProcess.cancel();

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the positive button opens DashBoardActivity and finishes
                // this screen.
                loadingProcess.cancel();
                AlertaGeneral.showCustomDialog(qr3.this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                        startActivity(i);
                        finish();
                    }
                    @Override
                    public void onNegativeClick() {}
                }, "", Global.getConexion2App(), true, false);

            }


        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The number is read when the body is built, so an update saved just before is the
                // one sent.
                params.put("telefono", Conf.getNumber());
                params.put("mensaje", Conf.getLink());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * First step of the load chain: posts the folio, keeps the reply in ja1, fills the phone field
     * from ja1[6] and calls valet2.
     */
    public void valet() {
        String URL = "https://api.valet-parking.example/app/auto6.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply may hold several arrays joined by " ][ "; a comma merges them into one,
                // so ["A","B" ][ "C"] becomes ["A","B","C"], and later indices run across both
                // parts.
                response = response.replace(" ][ ", ",");
                // An empty body or a parse error ends the chain here with no dialog and the
                // overlay still showing; only a network error reaches errorAlGnerarTicket.
                if (response.length() > 0) {
                    try {

                        Log.e("qr", response);
                        ja1 = new JSONArray(response);
                        // Fills the phone field from ja1[6], so editing starts from the stored
                        // number.
                        editTextNumeroTelefono.setText(ja1.getString(6).trim());

                        valet2();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure at any step of the chain closes the overlay and shows the
                // ticket error dialog.
                Log.e("Error ", "Id: " + error.toString());
                errorAlGnerarTicket();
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
     * Second step: loads ja2, whose entry 0 becomes Objetos_v and entry 1 is tested when the
     * damage image is placed in the PDF, then calls valet3.
     */
    public void valet2() {
        String URL = "https://api.valet-parking.example/app/auto27.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace(" ][ ", ",");
                if (response.length() > 0) {
                    try {

                        Log.e("Ja2", response);
                        ja2 = new JSONArray(response);

                        // An empty objects entry prints as "Ninguno"; Objetos_v appears on the PDF
                        // and the ticket only when the objects flag is "1".
                        if(ja2.getString(0).equals("")){
                            Objetos_v="Ninguno";
                        }else{
                            Objetos_v=ja2.getString(0);
                        }


                        valet3();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                errorAlGnerarTicket();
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
     * Third step: looks up the terms by valet and commerce rather than by folio, sets ter and
     * calls valet4.
     */
    public void valet3() {

        String URL = "https://api.valet-parking.example/app/t_22.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An "error" reply means there are no terms: the default text is used and the
                // chain continues with valet4, so ja4 is still loaded on this path.
                if (response.equals("error")) {
                    ter="Acepto la reparación para mi vehículo según lo acordado.";
                    valet4();
                } else {
                    response = response.replace(" ][ ", ",");
                    try {
                        // The terms text is at index 3; an empty value falls back to the same
                        // default sentence as the "error" reply.
                        ja3 = new JSONArray(response);

                        if(ja3.getString(3).equals("")){
                            ter="Acepto la reparación para mi vehículo según lo acordado.";
                        }else{
                            ter=ja3.getString(3);
                        }

                        valet4();
                    } catch (JSONException e) {
                        // A parse failure ends the chain without calling valet4, leaving the
                        // overlay up.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                errorAlGnerarTicket();
            }


        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The valet id is trimmed before sending; the commerce id is sent as stored.
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());

                return params;
            }
        };
        requestQueue.add(stringRequest);


    }

    /**
     * Last request of the chain: loads ja4, whose entry 0 is the client name, then valet_info
     * renders everything.
     */
    public void valet4() {
        String URL = "https://api.valet-parking.example/app/t_33.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace(" ][ ", ",");
                if (response.length() > 0) {
                    try {


                        ja4 = new JSONArray(response);



                        valet_info();



                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                errorAlGnerarTicket();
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
     * Loads the accessory checklist into ja5 using the folio, valet and commerce ids. Errors are
     * only logged: ja5 stays null, and both the PDF and the direct print then skip the accessory
     * block.
     */
    public void accesorios() {
        String URL = "https://api.valet-parking.example/app/t_37.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace(" ][ ", ",");
                if (response.length() > 0) {
                    try {

                        // Nothing is drawn here; ja5 is read only when the PDF is built or a
                        // ticket is printed.
                        ja5 = new JSONArray(response);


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
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());

                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Fills the screen from ja1 and ja4, then writes the ticket PDF. It runs only after valet4
     * parsed, so ja1, ja2, ja4 and ter are all set by then.
     */
    public void valet_info() {


        try {
            valet.setText(ja1.getString(0).toUpperCase());
            comercio.setText(ja1.getString(1).toUpperCase());
            folio.setText("Folio: " + Conf.getUsuPlacas());
            placa.setText(ja1.getString(2));

            // The client name shows only when the client flag is "1" and ja4[0] is not empty; the
            // PDF and the direct print use the same test.
            if(Conf.getCliente().equals("1") && !ja4.getString(0).equals("")){
                cliente.setText(ja4.getString(0));
            }else{
                cliente.setVisibility(View.GONE);
            }

            if(Conf.getCosto().equals("1")) {
                // Cost is shown as "$ " followed by ja1[4], so 150 gives "$ 150".
                costo.setText("$ "+ja1.getString(4));
            }else{
                costo.setVisibility(View.GONE);
            }

            fechas.setText(ja1.getString(3));
            if(imgBitmapCodigoQR != null){view_foto1.setImageBitmap(imgBitmapCodigoQR);}
            if(imgBitmapLogoComercio != null){view_foto2.setImageBitmap(imgBitmapLogoComercio);}



            // The overlay closes before the PDF is built. A JSON error thrown above skips both
            // this cancel and the PDF, so the overlay stays up.
            loadingProcess.cancel();

            crearPDFM1();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared failure path for the load chain and the direct print: closes the overlay and shows a
     * dialog whose buttons do nothing more.
     */
    private void errorAlGnerarTicket()
    {
        loadingProcess.cancel();

        AlertaValet.showCustomDialog(qr3.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }
            @Override
            public void onNegativeClick() {}
        }, Global.getTituloAlerta(), "Error al generar ticket, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);

    }


    /**
     * Generar PDF de ticket
     */

    private void crearPDFM1() {
        // Writes the client ticket as one full-width column of centred cells into getAppPath()
        // plus "ticekt9.pdf", replacing the previous file. Sections follow the Conf flags in this
        // order: name, folio, date, logo, commerce, QR, client, phone, plate, description, cost,
        // objects, damage, accessories, terms and footer, then two trailing tables.
        try {

            String filePath = getAppPath();
            File tmp = new File(filePath);
            if(!tmp.exists())
            {
                tmp.mkdirs();
            }
            File file = new File(tmp,"ticekt9.pdf");

            OutputStream outputStream = new FileOutputStream(file);
            Document document = new Document();
            PdfWriter.getInstance(document, outputStream);
            document.open();

            int textStyleNormal = Font.NORMAL;
            int textStyleBold = Font.BOLD;

            BaseColor txtStyleRed = BaseColor.BLACK;
            // Point sizes: tF2 17 for the rule line, tF3 35 for titles and values, tF4 25 for
            // labels, tF6 25 for accessory lines and tF7 15 for the terms; txtStyleRed holds
            // black.
            int tF2 = 17;
            int tF3 = 35;
            int tF4 = 25;
            int tF6 = 25;
            int tF7 = 15;
            String strBoldFont = "assets/fonts/m_semibold.ttf";
            String strFontNormal = "assets/fonts/m_regular.ttf";

            PdfPCell celdaLinea = new PdfPCell(new Paragraph("___________________________________", FontFactory.getFont(strBoldFont, tF2, textStyleNormal, txtStyleRed)));
            celdaLinea.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLinea.setBorder(0);

            PdfPTable valet = new PdfPTable(1);
            // The default cell only styles cells added as a String or Phrase, such as the "\n\n"
            // spacers, which therefore draw a black top line; each PdfPCell built here sets its
            // own border to 0.
            valet.getDefaultCell().setBorder(Rectangle.TOP);
            valet.getDefaultCell().setBorderColor(BaseColor.BLACK);
            valet.getDefaultCell().setBackgroundColor(BaseColor.WHITE);
            valet.setWidthPercentage(100);
            // The leading " \n" puts a blank line above the valet name.
            PdfPCell valet_titulo = new PdfPCell(new Paragraph(" \n"+ja1.getString(0).toUpperCase(), FontFactory.getFont(strBoldFont, tF3, textStyleNormal ,  txtStyleRed)));
            valet_titulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_titulo.setBorder(0);
            valet.addCell(valet_titulo);

            PdfPCell valet_folio = new PdfPCell(new Paragraph("FOLIO: "+Conf.getUsuPlacas(), FontFactory.getFont(strBoldFont, tF3, textStyleBold ,  txtStyleRed)));
            valet_folio.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_folio.setBorder(0);
            valet.addCell(valet_folio);

            PdfPCell valet_fecha = new PdfPCell(new Paragraph(ja1.getString(3)+"\n", FontFactory.getFont(strBoldFont, tF3, textStyleNormal ,  txtStyleRed)));
            valet_fecha.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_fecha.setBorder(0);
            // A 30-point bottom padding sets the header apart from the next block; the value cells
            // below use the same padding.
            valet_fecha.setPaddingBottom(30f);
            valet.addCell(valet_fecha);

            /**
             *  Muestra el logotipo del comercio si está seleccionado
             */
            if(Conf.getLogEst().equals("1")){
                Image imageLogo = null;
                try {
                    // An unreadable logo file leaves the logo cell out. 300 by 300 is the size
                    // in PDF points.
                    imageLogo = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                    imageLogo.scaleAbsolute(300, 300);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (imageLogo != null) {
                PdfPCell imagen_logo = new PdfPCell(imageLogo);
                imagen_logo.setHorizontalAlignment(Element.ALIGN_CENTER);
                imagen_logo.setBorder(0);
                valet.addCell(imagen_logo);
                }

            }

            /**
             * Muestra el Nombre del Comercio si está seleccionado
             */
            if(Conf.getNomEst().equals("1")){
                PdfPCell valet_comercio_titulo = new PdfPCell(new Paragraph("Comercio:", FontFactory.getFont(strFontNormal, tF4, textStyleNormal ,  txtStyleRed)));
                valet_comercio_titulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_comercio_titulo.setBorder(0);
                valet.addCell(valet_comercio_titulo);

                PdfPCell valet_comercio = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase()+"\n \n", FontFactory.getFont(strBoldFont, tF3, textStyleBold ,  txtStyleRed)));
                valet_comercio.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_comercio.setBorder(0);
                valet.addCell(valet_comercio);
            }

            //Espacio
            valet.addCell("\n\n");


            /**
             * Genera la imagen del QR
             */
            String strPathImg = saveBitmapToFile(imgBitmapCodigoQR);
            Image imageQR = null;
            try {
                imageQR = Image.getInstance(strPathImg);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            PdfPCell celdaImagenQR = new PdfPCell(imageQR);
            celdaImagenQR.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImagenQR.setBorder(0);
            valet.addCell(celdaImagenQR);

            //Muestra el nombre del cliente si está configurado
            if(Conf.getCliente().equals("1") && !ja4.getString(0).equals("")){
                PdfPCell cliente_titulo = new PdfPCell(new Paragraph("Cliente:", FontFactory.getFont(strFontNormal, tF4, textStyleNormal ,  txtStyleRed)));
                cliente_titulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                cliente_titulo.setBorder(0);
                valet.addCell(cliente_titulo);

                PdfPCell cliente_nombre = new PdfPCell(new Paragraph(ja4.getString(0), FontFactory.getFont(strBoldFont, tF3, textStyleBold ,  txtStyleRed)));
                cliente_nombre.setHorizontalAlignment(Element.ALIGN_CENTER);
                cliente_nombre.setBorder(0);
                cliente_nombre.setPaddingBottom(30f);
                valet.addCell(cliente_nombre);
            }


            /**
             * Muestra el telefono si What es = 1
             */

            if(Conf.getWhat().equals("1")){
                //Telefono
                PdfPCell valet_telefono_v = new PdfPCell(new Paragraph("Teléfono:", FontFactory.getFont(strFontNormal, tF4, textStyleNormal ,  txtStyleRed)));
                valet_telefono_v.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_telefono_v.setBorder(0);
                valet.addCell(valet_telefono_v);

                PdfPCell valet_telefono = new PdfPCell(new Paragraph(Conf.getNumber(), FontFactory.getFont(strBoldFont, tF3, textStyleBold ,  txtStyleRed)));
                valet_telefono.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_telefono.setBorder(0);
                valet_telefono.setPaddingBottom(30f);
                valet.addCell(valet_telefono);
            }

            //Placa
            PdfPCell valet_placa_v = new PdfPCell(new Paragraph("Placa:", FontFactory.getFont(strFontNormal, tF4, textStyleNormal ,  txtStyleRed)));
            valet_placa_v.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_placa_v.setBorder(0);
            valet.addCell(valet_placa_v);

            PdfPCell valet_placa = new PdfPCell(new Paragraph(ja1.getString(2), FontFactory.getFont(strBoldFont, tF3, textStyleBold ,  txtStyleRed)));
            valet_placa.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_placa.setBorder(0);
            valet_placa.setPaddingBottom(30f);
            valet.addCell(valet_placa);

            // Description comes from ja1[7] and is left out when it is empty.
            if(!ja1.getString(7).equals("")) {
                //Descripcion
                PdfPCell valet_desc_v = new PdfPCell(new Paragraph("Descripción:", FontFactory.getFont(strFontNormal, tF4, textStyleNormal, txtStyleRed)));
                valet_desc_v.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_desc_v.setBorder(0);
                valet.addCell(valet_desc_v);

                PdfPCell valet_desc = new PdfPCell(new Paragraph(ja1.getString(7), FontFactory.getFont(strBoldFont, tF3, textStyleBold, txtStyleRed)));
                valet_desc.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_desc.setBorder(0);
                valet_desc.setPaddingBottom(30f);
                valet.addCell(valet_desc);
            }

            if(Conf.getCosto().equals("1"))
            {
                //Costo
                PdfPCell valet_costo_v = new PdfPCell(new Paragraph("Costo:", FontFactory.getFont(strFontNormal, tF4, textStyleNormal ,  txtStyleRed)));
                valet_costo_v.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_costo_v.setBorder(0);
                valet.addCell(valet_costo_v);

                PdfPCell valet_costo = new PdfPCell(new Paragraph("$ "+ja1.getString(4), FontFactory.getFont(strBoldFont, tF3, textStyleBold ,  txtStyleRed)));
                valet_costo.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_costo.setBorder(0);
                valet_costo.setPaddingBottom(30f);
                valet.addCell(valet_costo);
            }

            if(Conf.getObjetos().equals("1")){

                // These Phrase spacers take the default cell, so each one also draws the black top
                // line.
                Phrase frase3 = new Phrase("\n\n\n");
                valet.addCell(frase3);

                PdfPCell valet_objetos_v = new PdfPCell(new Paragraph("Objetos Reportados \n\n", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
                valet_objetos_v.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_objetos_v.setBorder(0);
                valet.addCell(valet_objetos_v);

                PdfPCell valet_objetos = new PdfPCell(new Paragraph(Objetos_v, FontFactory.getFont(strFontNormal, tF4, textStyleNormal ,  txtStyleRed)));
                valet_objetos.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_objetos.setBorder(0);
                valet_objetos.setPaddingBottom(40f);
                valet.addCell(valet_objetos);

                Phrase frase2 = new Phrase("\n");
                valet.addCell(frase2);
            }

            /**
             *  Muestra los daños registrados solamente si está configurado danios = 1
             */
            if(Conf.getDanios().equals("1")){
                PdfPCell valet_auto_reporte_v = new PdfPCell(new Paragraph("Daños Registrados \n\n", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
                valet_auto_reporte_v.setHorizontalAlignment(Element.ALIGN_CENTER);
                valet_auto_reporte_v.setBorder(0);
                valet_auto_reporte_v.setPaddingTop(20f);
                valet_auto_reporte_v.setPaddingBottom(40f);
                valet.addCell(valet_auto_reporte_v);

                Phrase frase2 = new Phrase("\n\n\n\n");
                valet.addCell(frase2);


                Log.e("CAMPOIMGAUTO", ja2.getString(1));

                if(imgBitmapGolpesAuto != null){
                    Log.e("CAMPOIMGAUTO", "Imagen ok");
                }

                // Whether the damage picture appears depends on ja2[1] not being empty and on
                // imgGolpesAuto.png being saved, not on imgBitmapGolpesAuto. An unreadable file
                // throws a RuntimeException that stops the PDF.
                if(!ja2.getString(1).isEmpty() && new File(rutaBaseLocal + "/imgGolpesAuto.png").exists()){
                    Image imageCarDanios = null;
                    try {
                        imageCarDanios = Image.getInstance(rutaBaseLocal + "/imgGolpesAuto.png");
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    PdfPCell cellcarDanios = new PdfPCell(imageCarDanios);
                    cellcarDanios.setHorizontalAlignment(Element.ALIGN_CENTER);
                    cellcarDanios.setBorder(0);
                    cellcarDanios.setPaddingTop(80f);
                    valet.addCell(cellcarDanios);
                }

                valet.addCell("\n\n");

            }

            /**
             * Muestra los accesorios si están configurados
             */
            if(Conf.getAccesorios().equals("1") && ja5 != null)
            {
                PdfPCell cliente_titulo = new PdfPCell(new Paragraph("Accesorios: \n\n", FontFactory.getFont(strFontNormal, tF4, textStyleNormal ,  txtStyleRed)));
                cliente_titulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                cliente_titulo.setBorder(0);
                valet.addCell(cliente_titulo);

                // Fuel level ja5[4] maps 0 to 8 onto E, < 1/4, 1/4, < 1/2, 1/2, < 3/4, 3/4, < 1
                // and F; "4" prints "1/2", and any other value prints an empty level.
                String nivelGas="";
                if (ja5.getString(4).equals("0")) {
                    nivelGas = "E";
                } else if (ja5.getString(4).equals("1")) {
                    nivelGas = "< 1/4";

                } else if (ja5.getString(4).equals("2")) {
                    nivelGas = "1/4";

                } else if (ja5.getString(4).equals("3")) {
                    nivelGas = "< 1/2";

                } else if (ja5.getString(4).equals("4")) {
                    nivelGas = "1/2";

                } else if (ja5.getString(4).equals("5")) {
                    nivelGas = "< 3/4";

                } else if (ja5.getString(4).equals("6")) {
                    nivelGas = "3/4";


                } else if (ja5.getString(4).equals("7")) {
                    nivelGas = "< 1";

                } else if (ja5.getString(4).equals("8")) {
                    nivelGas = "F";

                }
                PdfPCell nivelgas = new PdfPCell(new Paragraph("-Nivel de Gasolina: "+nivelGas, FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                nivelgas.setHorizontalAlignment(Element.ALIGN_LEFT);
                nivelgas.setBorder(0);
                nivelgas.setPaddingBottom(30f);
                valet.addCell(nivelgas);

                // Flags at indices 5 to 12 print "Si" only for "1" and "No" for anything else, an
                // empty string included.
                PdfPCell birlos = new PdfPCell(new Paragraph("-Birlo de Seguridad: "+(ja5.getString( 5).equals("1")? "Si":"No"), FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                birlos.setHorizontalAlignment(Element.ALIGN_LEFT);
                birlos.setBorder(0);
                birlos.setPaddingBottom(30f);
                valet.addCell(birlos);

                PdfPCell g = new PdfPCell(new Paragraph("-Gato: "+(ja5.getString(6).equals("1")? "Si":"No"), FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                g.setHorizontalAlignment(Element.ALIGN_LEFT);
                g.setBorder(0);
                g.setPaddingBottom(30f);
                valet.addCell(g);

                PdfPCell mg = new PdfPCell(new Paragraph("-Maneral Gato: "+(ja5.getString( 7).equals("1")? "Si":"No"), FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                mg.setHorizontalAlignment(Element.ALIGN_LEFT);
                mg.setBorder(0);
                mg.setPaddingBottom(30f);
                valet.addCell(mg);

                PdfPCell lr = new PdfPCell(new Paragraph("-Llave de Ruedas: "+(ja5.getString( 8).equals("1")? "Si":"No"), FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                lr.setHorizontalAlignment(Element.ALIGN_LEFT);
                lr.setBorder(0);
                lr.setPaddingBottom(30f);
                valet.addCell(lr);

                PdfPCell eh = new PdfPCell(new Paragraph("-Estuche de Herramientas: "+(ja5.getString( 9).equals("1")? "Si":"No"), FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                eh.setHorizontalAlignment(Element.ALIGN_LEFT);
                eh.setBorder(0);
                eh.setPaddingBottom(30f);
                valet.addCell(eh);

                PdfPCell ts = new PdfPCell(new Paragraph("-Triangulo de Seguridad: "+(ja5.getString(10).equals("1")? "Si":"No"), FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                ts.setHorizontalAlignment(Element.ALIGN_LEFT);
                ts.setBorder(0);
                ts.setPaddingBottom(30f);
                valet.addCell(ts);

                PdfPCell lf = new PdfPCell(new Paragraph("-Llanta de Refacción: "+(ja5.getString(11).equals("1")? "Si":"No"), FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                lf.setHorizontalAlignment(Element.ALIGN_LEFT);
                lf.setBorder(0);
                lf.setPaddingBottom(30f);
                valet.addCell(lf);

                PdfPCell ex = new PdfPCell(new Paragraph("-Extinguidor: "+(ja5.getString(12).equals("1")? "Si":"No"), FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                ex.setHorizontalAlignment(Element.ALIGN_LEFT);
                ex.setBorder(0);
                ex.setPaddingBottom(30f);
                valet.addCell(ex);

                // Mileage ja5[13] is printed as stored with " KM" added, so "45000" gives "45000
                // KM".
                PdfPCell km = new PdfPCell(new Paragraph("-Kilometraje: "+ja5.getString(13)+" KM", FontFactory.getFont(strBoldFont, tF6,textStyleBold ,  txtStyleRed)));
                km.setHorizontalAlignment(Element.ALIGN_LEFT);
                km.setBorder(0);
                km.setPaddingBottom(30f);
                valet.addCell(km);
                valet.addCell("\n\n");
            }

            /**
             * Muestra términos y condiciones si está configurado
             */
            if(Conf.getTerCon().equals("1")){
                PdfPCell terminos_titulo = new PdfPCell(new Paragraph("Términos y Condiciones \n\n", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
                terminos_titulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                terminos_titulo.setBorder(0);
                terminos_titulo.setPaddingTop(20f);
                terminos_titulo.setPaddingBottom(20f);
                valet.addCell(terminos_titulo);

                // ter was set by valet3 before valet_info ran, so it holds either the server text
                // or the default sentence.
                PdfPCell terminos = new PdfPCell(new Paragraph(ter, FontFactory.getFont(strFontNormal, tF7, textStyleNormal ,  txtStyleRed)));
                terminos.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                terminos.setBorder(0);
                valet.addCell(terminos);

                valet.addCell("\n\n");
            }

            // When the objects, damage and terms flags are all "0", one more spacer row is added
            // before the footer.
            if(Conf.getObjetos().equals("0") && Conf.getDanios().equals("0") && Conf.getTerCon().equals("0"))
            {
                Phrase frase2 = new Phrase("\n\n");
                valet.addCell(frase2);
            }

            //Link
            PdfPCell link_title = new PdfPCell(new Paragraph("www.valet-parking.example \n\n", FontFactory.getFont(strBoldFont, tF4, textStyleBold ,  txtStyleRed)));
            link_title.setHorizontalAlignment(Element.ALIGN_CENTER);
            link_title.setBorder(0);
            valet.addCell(link_title);

            document.add(valet);

            PdfPTable puntitos2 = new PdfPTable(1);
            puntitos2.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos2.getDefaultCell().setBorderColor(BaseColor.BLACK);
            puntitos2.getDefaultCell().setBackgroundColor(BaseColor.WHITE);
            puntitos2.setWidthPercentage(100);

            // One cell is added three times, giving three rows that each hold a 100-point bold dot
            // below the ticket body.
            PdfPCell puntitos2_1 = new PdfPCell(new Paragraph(".", FontFactory.getFont(strBoldFont, 100, textStyleBold ,  txtStyleRed)));
            puntitos2_1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos2_1.setBorder(0);

            puntitos2.addCell(puntitos2_1);
            puntitos2.addCell(puntitos2_1);
            puntitos2.addCell(puntitos2_1);
            document.add(puntitos2);

            PdfPTable table_qr = new PdfPTable(1);
            table_qr.getDefaultCell().setBorder(Rectangle.TOP);
            table_qr.getDefaultCell().setBorderColor(BaseColor.BLACK);
            table_qr.getDefaultCell().setBackgroundColor(BaseColor.WHITE);
            table_qr.setWidthPercentage(100);

            Phrase frase_qr = new Phrase("\n\n");
            table_qr.addCell(frase_qr);

            document.add(table_qr);

            // Closing the document completes the file that printPDF reads from the same path.
            document.close();

        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before its parent IOException, so only other I/O
            // errors are rethrown as unchecked; file, document and JSON errors are printed and the
            // method returns.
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
     *  Guarda en memoria el codigo QR
     * @param bitmap es el código QR
     * @return ruta absoluta del archivo guardado
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // Get the internal files directory of the app
        File cacheDir = getApplicationContext().getFilesDir();

        // Create a file in that directory
        File file = new File(cacheDir, "sample_image.png");

        // Each call overwrites sample_image.png in the internal files directory, so only the
        // latest QR is kept there.
        try {
            // Write the Bitmap data to the file
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // On a write error the path is still returned.
            e.printStackTrace();
        }

        // Return the absolute path of the file
        return file.getAbsolutePath();
    }

    /**
     * Accede a la funcionalidad de imprimir de android
     */
    private void printPDF() {

        // Opens the system print dialog for the file crearPDFM1 writes; getAppPath ends with a
        // separator, so the two strings join into a full path.
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        try {
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(this, getAppPath()+FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printDocumentAdapter, (new PrintAttributes.Builder()).build());
        } catch (Exception ex) {
            // Any failure shows its message in a toast; the "" prefix turns a null message into
            // the text "null".
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Name of the key tag PDF that crearPDF2 writes and printPDF2 reads.
     */
    private static final String FILE_PRINT2 = "ticekt_key9.pdf";
    private void crearPDF2() {
        // Builds the key tag: three rows of two dots, the folio as " F: " in a two-column row, a
        // grid of dot cells, a 90-point folio set between tall blank spacers, and three more dot
        // rows.
        try {

            String filePath = getAppPath();
            File tmp = new File(filePath);
            if(!tmp.exists())
            {
                tmp.mkdirs();
            }
            File file = new File(tmp,FILE_PRINT2);

            OutputStream outputStream = new FileOutputStream(file);
            Document document = new Document();
            PdfWriter.getInstance(document, outputStream);
            document.open();

            float[] anchoColumnas = {0.15f, 2.25f, 0.15f};
            int textStyleNormal = Font.NORMAL;

            BaseColor txtStyleRed = BaseColor.BLACK;
            int tF4 = 30;
            String strBoldFont = "assets/fonts/m_semibold.ttf";


            // The same two-dot table is added three times, so it prints as three identical rows.
            PdfPTable puntitos = new PdfPTable(2);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(BaseColor.BLACK);
            puntitos.getDefaultCell().setBackgroundColor(BaseColor.WHITE);
            puntitos.setWidthPercentage(100);

            PdfPCell puntitos_1 = new PdfPCell(new Paragraph(".", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
            puntitos_1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos_1.setBorder(0);
            puntitos_1.setPaddingTop(50f);

            puntitos.addCell(puntitos_1);
            PdfPCell puntitos_2 = new PdfPCell(new Paragraph(".", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
            puntitos_2.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos_2.setBorder(0);
            puntitos_2.setPaddingTop(50f);
            puntitos.addCell(puntitos_2);

            document.add(puntitos);
            document.add(puntitos);
            document.add(puntitos);

            PdfPTable valet = new PdfPTable(2);
            valet.getDefaultCell().setBorder(Rectangle.TOP);
            valet.getDefaultCell().setBorderColor(BaseColor.WHITE);
            valet.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

            PdfPCell valet_i_1 = new PdfPCell(new Paragraph("\n\n"+" F: "+Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
            valet_i_1.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_i_1.setBorder(0);
            document.add(valet_i_1);
            valet.addCell(valet_i_1);

            PdfPCell valet_i_2 = new PdfPCell(new Paragraph("\n\n"+" F: "+Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
            valet_i_2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            valet_i_2.setBorder(0);
            document.add(valet_i_2);
            valet.addCell(valet_i_2);

            PdfPCell valet_a_1 = new PdfPCell(new Paragraph(".", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
            valet_a_1.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a_1.setBorder(0);
            valet_a_1.setPaddingTop(50f);
            valet.addCell(valet_a_1);

            PdfPCell valet_a_2 = new PdfPCell(new Paragraph(".", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
            valet_a_2.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a_2.setBorder(0);
            valet_a_2.setPaddingTop(50f);
            valet.addCell(valet_a_2);
            PdfPCell valet_a_3 = new PdfPCell(new Paragraph(".", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
            valet_a_3.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a_3.setBorder(0);
            valet_a_3.setPaddingTop(50f);
            valet.addCell(valet_a_3);
            PdfPCell valet_a_4 = new PdfPCell(new Paragraph(".", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
            valet_a_4.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a_4.setBorder(0);
            valet_a_4.setPaddingTop(50f);
            valet.addCell(valet_a_4);

            document.add(valet);

            PdfPTable folioAuto = new PdfPTable(1);
            folioAuto.getDefaultCell().setBorder(Rectangle.TOP);
            folioAuto.getDefaultCell().setBorderColor(BaseColor.WHITE);
            folioAuto.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

            // Long runs of line breaks in default cells make tall blank rows around the large
            // folio.
            Phrase fromT2 = new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
            folioAuto.addCell(fromT2);
            fromT2 = new Phrase("\n\n\n\n\n\n\n\n\n\n\n");
            folioAuto.addCell(fromT2);
            fromT2 = new Phrase("\n");
            folioAuto.addCell(fromT2);

            PdfPCell valet_folio = new PdfPCell(new Paragraph("F:"+Conf.getUsuPlacas(), FontFactory.getFont(strBoldFont, 90, textStyleNormal ,  txtStyleRed)));
            valet_folio.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_folio.setBorder(0);
            // The 500-point top padding leaves a wide gap above the 90-point folio.
            valet_folio.setPaddingTop(500f);
            folioAuto.addCell(valet_folio);

            fromT2 = new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
            folioAuto.addCell(fromT2);
            fromT2 = new Phrase("\n\n\n\n\n\n\n\n\n\n\n");
            folioAuto.addCell(fromT2);
            fromT2 = new Phrase("\n");
            folioAuto.addCell(fromT2);


            document.add(folioAuto);

            // puntitos is built anew with the same two dot cells for the trailing rows.
            puntitos = new PdfPTable(2);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(BaseColor.BLACK);
            puntitos.getDefaultCell().setBackgroundColor(BaseColor.WHITE);
            puntitos.setWidthPercentage(100);

            puntitos_1 = new PdfPCell(new Paragraph(".", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
            puntitos_1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos_1.setBorder(0);
            puntitos_1.setPaddingTop(50f);

            puntitos.addCell(puntitos_1);
            puntitos_2 = new PdfPCell(new Paragraph(".", FontFactory.getFont(strBoldFont, tF4, textStyleNormal ,  txtStyleRed)));
            puntitos_2.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos_2.setBorder(0);
            puntitos_2.setPaddingTop(50f);
            puntitos.addCell(puntitos_2);

            document.add(puntitos);
            document.add(puntitos);
            document.add(puntitos);
            document.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Here too FileNotFoundException is caught first, so only other I/O errors are
            // rethrown.
            throw new RuntimeException(e);
        }


    }

    /** Imprime directo el ticket de la llave */
    private void imprimirDirecto2() {
        // Prints the key tag whose only content is the folio; a saved printer MAC is required, and
        // without one a toast is shown and nothing is sent.
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        String mac = EscPosHelper.getMacGuardada(this);
        if (mac == null) { loadingProcess.cancel(); Toast.makeText(this,"Selecciona una impresora primero",Toast.LENGTH_SHORT).show(); return; }
        EscPosHelper.ClienteLLave c = new EscPosHelper.ClienteLLave();
        c.id = Conf.getUsuPlacas();
        // Each callback closes the overlay and shows its own toast; onError shows the helper's
        // message as it is.
        helper.imprimir(mac, helper.TClienteLlave(c), new EscPosHelper.Callback() {
            public void onExito() { loadingProcess.cancel(); ToastValet.mostrarToastCorrecto(qr3.this,"Ticket impreso ✓"); }
            public void onError(String m) { loadingProcess.cancel(); ToastValet.mostrarToastIncorrecto(qr3.this,m); }
        });
    }

    private void printPDF2() {
        // Rebuilds the key PDF on every call, then closes the overlay before the print dialog
        // opens.
        crearPDF2();

        loadingProcess.cancel();

        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        try {
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(this, getAppPath()+FILE_PRINT2, FILE_PRINT2);
            printManager.print("Document", printDocumentAdapter, (new PrintAttributes.Builder()).build());
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Returns the external files directory with a trailing separator, such as ".../files/", so
     * file names can be appended directly; the directory is created when missing.
     */
    private String getAppPath() {
        File dir = getExternalFilesDir(null);  // ← método del contexto, devuelve File
        if(dir != null && !dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath() + java.io.File.separator;
    }

    /** Imprime directo el ticket del cliente */
    private void imprimirDirecto() {
        // Sends the client ticket to the saved printer using the same data and flags as
        // crearPDFM1. Logo and damage images are decoded from disk on each press, so newer files
        // are picked up; the QR is the bitmap made in onCreate.
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr = imgBitmapCodigoQR;
        Bitmap golpes = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) { loadingProcess.cancel(); Toast.makeText(this,"Selecciona una impresora primero",Toast.LENGTH_SHORT).show(); return; }
            // acc stays null and nivelGas and km stay empty when accessories are off or ja5 has
            // not loaded.
            boolean[] acc = null;
            String nivelGas="", km="";
            if (Conf.getAccesorios().equals("1") && ja5 != null) {
                // acc holds the flags at ja5 indices 5 to 12, in the order of the PDF lines:
                // Birlo, Gato, Maneral, Llave de Ruedas, Estuche, Triangulo, Llanta and
                // Extinguidor.
                acc = new boolean[]{ja5.getString(5).equals("1"),ja5.getString(6).equals("1"),ja5.getString(7).equals("1"),ja5.getString(8).equals("1"),ja5.getString(9).equals("1"),ja5.getString(10).equals("1"),ja5.getString(11).equals("1"),ja5.getString(12).equals("1")};
                String[] niv={"E","< 1/4","1/4","< 1/2","1/2","< 3/4","3/4","< 1","F"};
                // An unparsable level falls back to 0 and prints "E"; a value above 8 is clamped,
                // so "12" gives min(12, 8) = 8 and prints "F"; a negative value gives an empty
                // level. The PDF prints an empty level for any value outside 0 to 8.
                int idx=0; try{idx=Integer.parseInt(ja5.getString(4));}catch(Exception e){}
                nivelGas=idx < 0 ? "" : niv[Math.min(idx,niv.length-1)]; km=ja5.getString(13);
            }
            // Checked after the accessory block, so a JSONException from ja5 reaches the catch
            // first; without ja1 or ja4 the ticket error dialog is shown and nothing is printed.
            if (ja1 == null || ja4 == null) { errorAlGnerarTicket(); return; }
            EscPosHelper.Cliente b = new EscPosHelper.Cliente();
            b.nombreValet=ja1.getString(0); b.folio=Conf.getUsuPlacas(); b.fecha=ja1.getString(3);
            b.logo=Conf.getLogEst().equals("1")? logo_comercio:null;
            // The commerce line joins ja1[1] and Conf.getTelC(), so "TALLER" and "123" give
            // "TALLER - 123".
            b.comercio=Conf.getNomEst().equals("1")? ja1.getString(1)+" - "+Conf.getTelC():null;
            // A null field marks a section whose flag is off; each follows the same test as the
            // PDF, apart from the commerce line, which also carries Conf.getTelC().
            b.qr=qr; b.cliente=Conf.getCliente().equals("1")&&!ja4.getString(0).equals("")?ja4.getString(0):null;
            b.telefono=Conf.getWhat().equals("1")? Conf.getNumber():null;
            b.placa=ja1.getString(2); b.descripcion=ja1.getString(7).isEmpty()?null:ja1.getString(7);
            b.costo=Conf.getCosto().equals("1")?ja1.getString(4):null;
            b.objetos=Conf.getObjetos().equals("1")?Objetos_v:null;
            // golpes is passed whenever the damage flag is "1", without the ja2[1] test that the
            // PDF applies; it is null when the image file is missing.
            b.golpes=Conf.getDanios().equals("1")?golpes:null;
            b.nivelGas=nivelGas; b.accesorios=acc; b.kilometraje=km;
            b.terminos=Conf.getTerCon().equals("1")?ter:null;
            helper.imprimir(mac, helper.TCliente(b), new EscPosHelper.Callback() {
                public void onExito(){ loadingProcess.cancel(); ToastValet.mostrarToastCorrecto(qr3.this,"Ticket impreso ✓"); }
                public void onError(String m){ loadingProcess.cancel(); ToastValet.mostrarToastIncorrecto(qr3.this,m); }
            });
        } catch (org.json.JSONException e) { loadingProcess.cancel(); e.printStackTrace(); }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, DashBoardActivity is opened and this screen finished,
        // so back leads to the dashboard.
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(i);
        finish();
    }

}
