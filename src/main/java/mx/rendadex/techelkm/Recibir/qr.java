/*
 * Shows one valet ticket, keyed by Conf.getUsuPlacas(), and lets staff share, message or print it.
 * onCreate builds the QR bitmap from Conf.getLink() and reads the logo and damage images from the
 * app's external files directory. It then starts the chain valet(), valet2(), valet_info(); the
 * two POST answers fill ja1, ja2 and Objetos_v, and the chain ends by writing the ticket PDF in
 * crearPDFM1. The PDF builders and imprimirDirecto read those shared fields, and imprimirDirecto
 * returns early while either array is null. Handlers that open other screens clear
 * mostrarProgressDialog, so onResume cancels loadingProcess on return.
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
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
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
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each network method builds a fresh Volley RequestQueue for its single request. Volley delivers
 * the listeners on the main thread, so they update views and fields directly without posting back.
 */
public class qr extends Menu {

        List<ValetModel> ValetModelList = new ArrayList<>();

        TextView valet,comercio,folio,placa,costo,fechas;
        ImageView view_foto1,view_foto2;
        Configuracion Conf;
        RadioButton radioBtnSi,radioBtnNo;
        Button  Compartir,Llaves,What,Mensaje;
        FirebaseStorage storage;
        StorageReference storageReference;

        LoadingProcess loadingProcess;
        ProgressDialog pd;
        ProgressDialog pd2;
        ProgressDialog pd3;
        EditText editTextNumeroTelefono;
        ImageButton btnActualizarNumeroTel;
        /**
         * Objetos_v is set only in valet2, to ja2 index 0 or to "Ninguno" when that string is
         * empty, and the PDF and the printed ticket read it. link is the whatsapp message text,
         * fixed in onCreate from the Conf values at that moment.
         */
        String Objetos_v,link_codigo_qr,link_logotipo_comercio,link ;
        /**
         * ja1 comes from the first POST and ja2 from the second, and both stay null until their
         * answers parse. From ja1, index 0 feeds valet, 1 comercio, 2 placa, 3 fechas, 4 costo and
         * 6 the phone field. From ja2, index 0 is the objects text and index 1 is the damage
         * field.
         */
        JSONArray ja1,ja2;
        /**
         * registrar3 is visible only while Conf.getNumber() is non-empty. That rule is applied in
         * onCreate and again after a successful phone update.
         */
        LinearLayout registrar3,linLayNumeroTelefono;
        String auto = "";
        RadioGroup rdgGrupo;
        /**
         * Starts true. The Compartir, Llaves and What handlers set it false, and from then on
         * every onResume cancels loadingProcess; nothing sets it back to true.
         */
        boolean mostrarProgressDialog = true;


        /* Imagenes a mostrar en el cuerpo del PDF */
        private Bitmap imgBitmapGolpesAuto = null;
        /**
         * imgBitmapCodigoQR is generated in onCreate from Conf.getLink() and reused by valet_info,
         * crearPDFM1 and imprimirDirecto. The other two bitmaps are decoded from files under
         * rutaBaseLocal and are null when a file is absent or cannot be decoded.
         */
        private Bitmap imgBitmapCodigoQR = null;
        private Bitmap imgBitmapLogoComercio = null;

        private String rutaBaseLocal  = ""; // Ruta donde se guardan las imagenes;

        private AlertDialog dialog;


        /* Para crear PDF */
    private static final String FILE_PRINT = "ticekt.pdf";
        private static final String FILE_PRINT2 = "ticekt_key.pdf";
        Bitmap imagen4;
        public static final PdfNumber PORTRAIT = new PdfNumber(0);

        /**
         * Views and buttons are looked up before any listener is set, and the network chain starts
         * last. That order means its callbacks always find the TextViews and
         * editTextNumeroTelefono already assigned.
         */
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_qr);

                // This first Configuracion is built on the application context and feeds the QR
                // link below. Later in this method it is replaced by one built on the activity.
                Conf = new Configuracion(getApplicationContext());

                storage =  FirebaseStorage.getInstance();
                storageReference = storage.getReference();

                pd = new ProgressDialog(this);
                pd.setMessage("Cargando...");
                pd2 = new ProgressDialog(this);
                pd2.setMessage("Cargando...");

                Compartir = (Button) findViewById(R.id.btnCompartir);
                Llaves = (Button) findViewById(R.id.btnLlaves);
                What = (Button) findViewById(R.id.btnWha);
                Mensaje = (Button) findViewById(R.id.btnMenj);
                dialog =  new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage("Please Wait")
                        .create();

                /* Verificar si NO tiene numero de telefono el comercio */
                registrar3 = (LinearLayout) findViewById(R.id.registrar3);
                loadingProcess = new LoadingProcess(this);

                /* Actualizar numero de telefono */
                editTextNumeroTelefono = findViewById(R.id.editTextNumeroTelefono);
                // Whatever this call attaches to the field is read back only through getError() in
                // actualizarNumeroTelefono, which refuses to send while an error is set.
                PhoneNumberValidator.validatePhoneNumber(editTextNumeroTelefono);
                btnActualizarNumeroTel = (ImageButton) findViewById(R.id.btnActualizarNumeroTel);
                btnActualizarNumeroTel.setOnClickListener (new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The image button is put in state 0 while the update runs. The success
                        // branch and every positive dialog button in actualizarNumeroTelefono set
                        // it back to 1.
                        loadingProcess.show();
                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 0);
                        actualizarNumeroTelefono();
                    }});
                linLayNumeroTelefono = findViewById(R.id.linLayNumeroTelefono);
                linLayNumeroTelefono.setVisibility(View.GONE);
                pd3 = new ProgressDialog(this);
                pd3.setMessage("Actualizando número de teléfono...");

                /* Imagen de fondo */
                imagen4 = BitmapFactory.decodeResource(getResources(),R.drawable.fondo_espacio2);

                // The logo and damage files are read from this directory by name, both here and
                // again at print time in imprimirDirecto.
                rutaBaseLocal = getApplicationContext()
                        .getExternalFilesDir(null).toString();

                /* Obtener imagen desde local */
		imgBitmapGolpesAuto = BitmapFactory.decodeFile(rutaBaseLocal
			+ "/imgGolpesAuto.png");
                imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal
                        + "/logoComercio.png");
                // The QR is generated once, at 300 by 300, from the link held at creation. A link
                // changed later is not reflected until the activity is created again.
                imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(this, Conf.getLink(),  300, 300);

                /* Impresion directa */
                Dexter.withActivity(this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener()
                        {
                                @Override
                                public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                                        Compartir.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                        loadingProcess.show();

                                                        // Clearing the flag makes each later onResume cancel
                                                        // loadingProcess, on top of the cancel done in the
                                                        // print callbacks.
                                                        mostrarProgressDialog = false;
                                                        imprimirDirecto();
                                                }
                                        });
                                        Llaves.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                        loadingProcess.show();

                                                        mostrarProgressDialog = false;
                                                        imprimirDirecto2();
                                                }
                                        });
						}
                                @Override
                                public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                                        ToastValet.mostrarToastIncorrecto(qr.this,permissionDeniedResponse.getPermissionName()+"need enable");
                                        // After the warning toast, denial runs the granted path
                                        // with a null response. Compartir and Llaves therefore get
                                        // their listeners whether or not the permission is given,
                                        // and that argument is never read there.
                                        onPermissionGranted(null);
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                                    // Continuing lets Dexter go on to the system permission dialog
                                    // instead of stopping at the rationale.
                                    permissionToken.continuePermissionRequest();

                                }
                        }).check();

                // From here on Conf refers to an instance built on the activity context; the QR
                // bitmap above was made with the earlier instance.
                Conf = new Configuracion(this);

                view_foto1 = (ImageView) findViewById(R.id.view_foto1);
                view_foto2 = (ImageView) findViewById(R.id.view_foto2);
                valet = (TextView) findViewById(R.id.valet);
                comercio = (TextView) findViewById(R.id.comercio);
                fechas = (TextView) findViewById(R.id.fechas);
                folio = (TextView) findViewById(R.id.folio);
                placa = (TextView) findViewById(R.id.placa);
                costo = (TextView) findViewById(R.id.costo);

                // The message is built once: a greeting, an instruction, the link on its own line,
                // a copy-and-paste hint, a thanks and the comercio name from Conf, separated by
                // blank lines.
                link = "Estimado usuario, su auto se encuentra en servicio.\n" +
                        "\n" +
                        "Puede revisar el detalle del proceso correspondiente, ingresando al siguiente enlace:" + "\n\n" +Conf.getLink() +"\n"+
                        "\n" +
                        "En caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n" +
                        "\n"+
                        " Gracias. \n" +
                        Conf.getComercioNombre()
                        ;

                What.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // State 0 marks the button pressed; onResume sets it back to 1
                                // when the user returns from the messaging app.
                                OpcionesBotones.botonPresionado(What, 0);
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                String msj = link;
                                // The stored number gets +52 in front, so 1234567890 becomes
                                // +521234567890.
                                String numeroTel = "+52" + Conf.getNumber();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String uri = "whatsapp://send?phone=" + numeroTel +
                                "&text=" + msj;
                                intent.setData(Uri.parse(uri));
                                startActivity(intent);
                        }});
                // An empty stored number hides registrar3; actualizarNumeroTelefono shows it once
                // the server accepts a number.
                if(Conf.getNumber().equals("")) {
                        registrar3.setVisibility(View.GONE);
                } else {
                        registrar3.setVisibility(View.VISIBLE);
                }
                Mensaje.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                // Unlike What, this handler leaves mostrarProgressDialog alone;
                                // mensaje() cancels loadingProcess in each of its listeners.
                                OpcionesBotones.botonPresionado(Mensaje, 0);
                                loadingProcess.show();
                                mensaje();
                        }});

                // Loading stays shown through the valet, valet2, valet_info chain and is cancelled
                // in valet_info or in an error listener.
                loadingProcess.show();
                valet();
    }

        @Override
        public void onResume() {
                // Each return to the screen puts What, Compartir and Llaves back in state 1.
                // Mensaje and the phone button are reset in their own request callbacks instead.
                super.onResume();
                // Opciones de botones
                OpcionesBotones.botonPresionado(What, 1);
                OpcionesBotones.botonPresionado(Compartir, 1);
                OpcionesBotones.botonPresionado(Llaves, 1);

                // While the flag is still true, as on the first resume right after onCreate,
                // loading is kept so that the network chain can end it.
                if (!mostrarProgressDialog) {
                        loadingProcess.cancel();
                }
        }

    /**
     * Metodo para actualizar numero de telefono al valet
     **/
    public void actualizarNumeroTelefono(){
        // A non-null error on the field blocks the request and cancels loading. The dialog's
        // positive button re-enables the field, focuses it and raises the keyboard for another
        // try. The negative button does nothing and leaves the image button in state 0.
        if(editTextNumeroTelefono.getError() != null){
            loadingProcess.cancel();
                AlertaValet.showCustomDialog(this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                                editTextNumeroTelefono.setEnabled(true);
                                editTextNumeroTelefono.setFocusable(true);
                                editTextNumeroTelefono.requestFocus();
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(editTextNumeroTelefono, InputMethodManager.SHOW_FORCED);
                                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                        }
                        @Override
                        public void onNegativeClick() {
                        }
                }, Global.getTituloAlerta(), "Número de teléfono no es valido \n\nFormato validos: \n\n1234567890", Global.getTextoBtnModificar(), Global.getTextoBtnNegativo(), true, false);
        } else {
            loadingProcess.cancel();
            loadingProcess.show();
            String URL = "https://backend.example/app/auto30.php";
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            // The request posts id and telefono. getParams reads the field when Volley builds the
            // request body, not at click time.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingProcess.cancel();
                    // Only a body that trims to exactly "error" counts as refusal. Any other text,
                    // an empty body included, is treated as success and the trimmed number is
                    // saved to Conf.
                    if (response.trim().equals("error")) {
                            AlertaValet.showCustomDialog(qr.this, new DialogCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                            OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                                    }
                                    @Override
                                    public void onNegativeClick() {
                                    }
                            }, Global.getTituloAlerta(), "Ocurrio un error al actualizar número de teléfono, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                    }else{
                        Conf.setNumber(editTextNumeroTelefono.getText().toString().trim());
                        // With a number now stored, registrar3 is shown, matching the rule applied
                        // in onCreate.
                        registrar3.setVisibility(View.VISIBLE);
                        ToastValet.mostrarToastCorrecto(qr.this, "Número de teléfono actualizado correctamente");
                            OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport failures and non-success HTTP statuses end here, and the dialog
                    // text carries the fixed code qrMANT173.
                    loadingProcess.cancel();
                        AlertaValet.showCustomDialog(qr.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                                }
                                @Override
                                public void onNegativeClick() {
                                }
                        }, Global.getTituloAlerta(), "Error al actualizar número de teléfono. \n\nIntentelo más tarde por favor \n\nCódigo de error: \nqrMANT173", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The same id also keys the valet and valet2 requests.
                    params.put("id", Conf.getUsuPlacas());
                    params.put("telefono", editTextNumeroTelefono.getText().toString().trim());
                    return params;
                }
            };
            // Each press builds a new queue and request, and nothing cancels an earlier one, so
            // repeated presses send independent updates.
            requestQueue.add(stringRequest);
        }
        }

        /**
         * Posts telefono and mensaje to the backend. Unlike actualizarNumeroTelefono, the reply is
         * compared without trimming, so only a body equal to "error" is a failure. The failure
         * dialog's positive button restores the Mensaje button and cancels loading again.
         */
        public void mensaje(){
                String URL = "https://backend.example/app/auto21.php";
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                                if(response.equals("error")){
                                        loadingProcess.cancel();
                                        AlertaValet.showCustomDialog(qr.this, new DialogCallback() {
                                                @Override
                                                public void onPositiveClick() {
                                                        OpcionesBotones.botonPresionado(Mensaje, 1);
                                                        loadingProcess.cancel();
                                                }
                                                @Override
                                                public void onNegativeClick() {
                                                }
                                        }, Global.getTituloAlerta(), "Mensaje No Enviado", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);

                                }else{
                                    ToastValet.mostrarToastCorrecto(qr.this,"Mensaje Enviado");
                                    OpcionesBotones.botonPresionado(Mensaje, 1);
                                    loadingProcess.cancel();
                                }

                        }
                }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                loadingProcess.cancel();
                                AlertaGeneral.showCustomDialog(qr.this, new DialogCallback() {
                                        @Override
                                        public void onPositiveClick() {
                                                // A transport error leaves this screen: the positive
                                                // button opens DashBoardActivity and finishes this
                                                // activity, dropping the loaded ticket state.
                                                final Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                                                startActivity(i);
                                                finish();
                                        }
                                        @Override
                                        public void onNegativeClick() {
                                        }
                                }, "", Global.getConexion2App(), true, false);
                        }
                }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                // mensaje carries Conf.getLink() alone, not the longer link text
                                // that the whatsapp button sends.
                                params.put("telefono",Conf.getNumber());
                                params.put("mensaje",Conf.getLink());
                                return params;
                        }
                };
                requestQueue.add(stringRequest);
        }

        /**
         * First step of the load chain: posts the ticket id, parses the answer into ja1, copies
         * index 6 into the phone field and calls valet2. A JSONException stops the chain after
         * printing the trace, and an empty body makes no further call.
         */
        public void valet(){
                String URL = "https://backend.example/app/auto6.php";
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                                // Two arrays joined by " ][ " merge into one: ["A","B" ][ "C"]
                                // becomes ["A","B","C"], so later indexes count across both parts.
                                String ArrayJ = response.replace(" ][ ", ",");
                                if(ArrayJ.length()>0){
                                        try {
                                                Log.e("qr",ArrayJ);
                                                ja1 = new JSONArray(ArrayJ);
                                                // The value at index 6 is trimmed before it fills
                                                // the field. getString throws JSONException when the
                                                // array has fewer than seven entries, which ends the
                                                // chain at the catch.
                                                editTextNumeroTelefono.setText(ja1.getString(6).trim());
                                                // valet2 runs only after ja1 is set, because
                                                // valet_info, at the end of that chain, reads ja1.
                                                valet2();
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
                })
                {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("id",Conf.getUsuPlacas());
                                return params;
                        }
                };
                requestQueue.add(stringRequest);
        }

        /**
         * Second step of the chain: posts the same id and parses the answer into ja2. A
         * JSONException cancels loading and stops before valet_info.
         */
        public void valet2(){
                String URL = "https://backend.example/app/auto27.php";
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                                String ArrayJ = response.replace(" ][ ", ",");
                                if(ArrayJ.length()>0){
                                        try {
                                                Log.e("Ja2",ArrayJ);
                                                ja2 = new JSONArray(ArrayJ);
                                                // An empty index 0 becomes "Ninguno", so the objects
                                                // line shows that word instead of nothing.
                                                if(ja2.getString(0).equals(""))
                                                {
                                                        Objetos_v = "Ninguno";
                                                }else{
                                                        Objetos_v = ja2.getString(0);
                                                }
                                                valet_info();
                                        } catch (JSONException e) {
                                                loadingProcess.cancel();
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
                })
                {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                params.put("id",Conf.getUsuPlacas());
                                return params;
                        }
                };
                requestQueue.add(stringRequest);
        }

        /**
         * Last step of the chain: copies ja1 into the TextViews, shows whichever images exist,
         * cancels loading and writes the PDF. Loading is cancelled before crearPDFM1, so the file
         * is still being written on the main thread after the indicator is gone.
         */
        public void valet_info(){
                try {
                        valet.setText(ja1.getString(0).toUpperCase());
                        comercio.setText(ja1.getString(1).toUpperCase());
                        // The folio comes from Conf rather than the response, so it matches the id
                        // the two requests posted.
                        folio.setText("Folio: " + Conf.getUsuPlacas());
                        placa.setText(ja1.getString(2));
                        // The cost text is shown as returned with "$ " in front; a value of 50
                        // reads $ 50.
                        costo.setText("$ "+ja1.getString(4));
                        fechas.setText(ja1.getString(3));

			if(imgBitmapCodigoQR != null) view_foto1.setImageBitmap(imgBitmapCodigoQR);
                     if(imgBitmapLogoComercio != null) view_foto2.setImageBitmap(imgBitmapLogoComercio);

                    loadingProcess.cancel();

                        crearPDFM1();
                } catch (JSONException e) {
                        e.printStackTrace();
                }
        }

        /**
         * Muestra un mensaje de error al generar el ticket
         */
        private void errorAlGnerarTicket() {
                loadingProcess.cancel();

                AlertaValet.showCustomDialog(qr.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                        }
                        @Override
                        public void onNegativeClick() {
                        }
                }, Global.getTituloAlerta(), "Error al generar ticket, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
        }

    /*---------------------------------------  A PARTIR DE AQUÍ COMIENZA LA CREACIÓN DEL PDF ------------------------------------------*/

        /**
         * * Crear el PDF
         */

        private void crearPDFM1() {
                try {
                        // obtenemos el path donde guardaremos el fichero
                        String path = getAppPath();
                        File dir = new File(path);
                        if (!dir.exists())
                                dir.mkdirs();
                        // creamos el fichero que guardara el pdf
                        File archivo = new File(dir, FILE_PRINT);
                        // The stream is handed to PdfWriter, and documento.close() closes it
                        // through the writer.
                        FileOutputStream fos = new FileOutputStream(archivo);

                        Document documento = new Document();

                        // crear el writer para el documento, este se encarga de escribir en el fichero
                        PdfWriter.getInstance(documento, fos);

                        // Abrir el documento para escribir en el
                        documento.open();

                        //Definir parametros que se usar'n en el guardado
                        int estilo_bold = Font.BOLD;
                        int estilo_normal = Font.NORMAL;
                        BaseColor negro = BaseColor.BLACK;
                        BaseColor blanco = BaseColor.WHITE;
                        String fuente_negritas = "assets/fonts/m_semibold.ttf";
                        String fuente_letras = "assets/fonts/m_regular.ttf";

			//Tamaño Letras
			int ta_40 = 35;
                        int ta_30 = 25;
                        int ta_20 = 15;
			int ta_17 = 17;


                        PdfPCell pcelda_a = new PdfPCell(new Paragraph("___________________________________", FontFactory.getFont(fuente_negritas, ta_17, estilo_normal, negro)));
                        pcelda_a.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcelda_a.setBorder(0);

                        // escribir en el documento
                        PdfPTable table = new PdfPTable(1);
                        // Border value 1 is iText's top edge, so cells added from a String or
                        // Phrase get a black top line. Every explicit PdfPCell below sets border 0
                        // and has no line.
                        table.getDefaultCell().setBorder(1);
                        table.getDefaultCell().setBorderColor(BaseColor.BLACK);
                        table.getDefaultCell().setBackgroundColor(blanco);
                        table.setWidthPercentage(100);

                        //NOMBRE DEL VALET
                        PdfPCell pcelda_1 = new PdfPCell(new Paragraph(" \n" + ja1.getString(0).toUpperCase(), FontFactory.getFont(fuente_negritas, ta_40, estilo_normal, negro)));
                        pcelda_1.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcelda_1.setBorder(0);
                        table.addCell(pcelda_1);

                        //FOLIO
                        PdfPCell pcelda_2 = new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(), FontFactory.getFont(fuente_negritas, ta_40, estilo_bold, negro)));
                        pcelda_2.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcelda_2.setBorder(0);
                        table.addCell(pcelda_2);

                        //FECHA

                        PdfPCell pcelda_3 = new PdfPCell(new Paragraph( ja1.getString(3) + "\n", FontFactory.getFont(fuente_negritas, ta_40, estilo_normal, negro)));
                        pcelda_3.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcelda_3.setBorder(0);
                        // A bottom padding of 30 pt separates the header block from what follows;
                        // placa and costo use the same padding.
                        pcelda_3.setPaddingBottom(30);
                        table.addCell(pcelda_3);

			//Agregar logotipo
			if(Conf.getLogEst().equals("1") && new File(rutaBaseLocal + "/logoComercio.png").exists()) {
                            Image imagen_foto_logotipo = null;
                            try {
                                // This reads the logo file directly, not the decoded bitmap. A
                                // missing file skips the logo. Any other read failure turns the
                                // IOException into an unchecked
                                // RuntimeException, which the catch blocks at the end of this
                                // method do not handle.
                                imagen_foto_logotipo = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                                // scaleAbsolute sets 300 by 300 pt whatever the file's aspect
                                // ratio, so a non-square logo is stretched.
                                imagen_foto_logotipo.scaleAbsolute(300f, 300f);
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }

                            PdfPCell celda_imagen_logotipo = new PdfPCell(imagen_foto_logotipo);
                            celda_imagen_logotipo.setHorizontalAlignment(Element.ALIGN_CENTER);
                            celda_imagen_logotipo.setBorder(0);
                            table.addCell(celda_imagen_logotipo);
                        }

                        // The label and the value are added as a pair. With the flag off neither
                        // appears, and the spacer and QR follow the date or logo directly.
                        if(Conf.getNomEst().equals("1")) {
                            //COMERCIO
                            PdfPCell pcelda_5 = new PdfPCell(new Paragraph("Comercio:", FontFactory.getFont(fuente_letras, ta_30, estilo_normal, negro)));
                            pcelda_5.setHorizontalAlignment(Element.ALIGN_CENTER);
                            pcelda_5.setBorder(0);
                            table.addCell(pcelda_5);

                            //COMERCIO VALOR
                            PdfPCell pcelda_6 = new PdfPCell(new Paragraph( ja1.getString(1).toUpperCase() + "\n \n", FontFactory.getFont(fuente_negritas, ta_40, estilo_bold, negro)));
                            pcelda_6.setHorizontalAlignment(Element.ALIGN_CENTER);
                            pcelda_6.setBorder(0);
                            table.addCell(pcelda_6);
                        }
                        // A String cell uses the default cell, so this spacer gets the black top
                        // line configured above.
                        table.addCell("\n\n");

                        //Agregar código QR
                        Image imagen_foto1 = null;
                        // iText reads the QR from a file, so the bitmap is first written to
                        // sample_image.png and its path passed on. imgBitmapCodigoQR must be
                        // non-null at this point.
                        String rutaImagen = saveBitmapToFile(imgBitmapCodigoQR);
                        try {
                            imagen_foto1 = Image.getInstance(rutaImagen);
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        PdfPCell celda_imagen_QR = new PdfPCell(imagen_foto1);
                        celda_imagen_QR.setHorizontalAlignment(Element.ALIGN_CENTER);
                        celda_imagen_QR.setBorder(0);
                        table.addCell(celda_imagen_QR);

                        //PLACA
                        PdfPCell pcelda_9 = new PdfPCell(new Paragraph("Placa:", FontFactory.getFont(fuente_letras, ta_30, estilo_normal, negro)));
                        pcelda_9.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcelda_9.setBorder(0);
                        table.addCell(pcelda_9);

                        //PLACA VALOR
                        PdfPCell pcelda_10 = new PdfPCell(new Paragraph( ja1.getString(2), FontFactory.getFont(fuente_negritas, ta_40, estilo_bold, negro)));
                        pcelda_10.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcelda_10.setBorder(0);
                        pcelda_10.setPaddingBottom(30);
                        table.addCell(pcelda_10);

                        //COSTO
                        PdfPCell pcelda_11 = new PdfPCell(new Paragraph("Costo:", FontFactory.getFont(fuente_letras, ta_30, estilo_normal, negro)));
                        pcelda_11.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcelda_11.setBorder(0);
                        table.addCell(pcelda_11);

                        //COSTO VALOR
                        PdfPCell pcelda_12 = new PdfPCell(new Paragraph( "$ " + ja1.getString(4), FontFactory.getFont(fuente_negritas, ta_40, estilo_bold, negro)));
                        pcelda_12.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcelda_12.setBorder(0);
			pcelda_12.setPaddingBottom(30);
                        table.addCell(pcelda_12);

			// The Phrase spacers in this block also use the default cell, so each one draws a top
			// line.
			if(Conf.getObjetos().equals("1")) {
				//Objetos reportados
                                table.addCell(new Phrase("\n" + "\n" + "\n"));

                                PdfPCell pcelda_26 = new PdfPCell(new Paragraph("Objetos Reportados \n\n", FontFactory.getFont(fuente_negritas, ta_30, estilo_normal, negro)));
                                pcelda_26.setHorizontalAlignment(Element.ALIGN_CENTER);
                                pcelda_26.setBorder(0);
                                table.addCell(pcelda_26);

                                PdfPCell pcelda_27 = new PdfPCell(new Paragraph(Objetos_v, FontFactory.getFont(fuente_letras, ta_30, estilo_normal, negro)));
                                pcelda_27.setHorizontalAlignment(Element.ALIGN_CENTER);
                                pcelda_27.setBorder(0);
                                pcelda_27.setPaddingBottom(40);
                                table.addCell(pcelda_27);

                                table.addCell(new Phrase("\n"));
                        }

			// With the flag on, the heading and spacers are added even when no damage image
			// follows.
			if(Conf.getDanios().equals("1")) {
				//Daños al auto
				PdfPCell pcelda_29 = new PdfPCell(new Paragraph("Daños Registrados \n\n", FontFactory.getFont(fuente_negritas, ta_30, estilo_normal, negro)));
				pcelda_29.setHorizontalAlignment(Element.ALIGN_CENTER);
				pcelda_29.setBorder(0);
				pcelda_29.setPaddingTop(20);
				pcelda_29.setPaddingBottom(40);
				table.addCell(pcelda_29);

				table.addCell(new Phrase("\n" + "\n" + "\n" + "\n"));

                                Image imagen_foto_danios = null;
				// getString(1) needs ja2 to hold at least two entries; otherwise a JSONException
				// jumps to the catch at the end of the method.
				Log.e("CAMPOIMGAUTO",ja2.getString(1));

				if(imgBitmapGolpesAuto != null) Log.e("CAMPOIMGAUTO","Imagen ok");

				// Whether the damage image is included depends on the server's field and on the
				// local file existing, not on imgBitmapGolpesAuto. The image is then read from the
				// local file, and the log
				// lines above only report.
				if(!ja2.getString(1).isEmpty() && new File(rutaBaseLocal + "/imgGolpesAuto.png").exists()) {
                                    try {
                                        imagen_foto_danios = Image.getInstance(rutaBaseLocal + "/imgGolpesAuto.png");
                                    } catch (IOException e) {
                                        throw new RuntimeException(e);
                                    }

				    PdfPCell celda_imagen_logotipo = new PdfPCell(imagen_foto_danios);
				    celda_imagen_logotipo.setHorizontalAlignment(Element.ALIGN_CENTER);
				    celda_imagen_logotipo.setBorder(0);
					celda_imagen_logotipo.setPaddingTop(80);
												table.addCell(celda_imagen_logotipo);
								}

				table.addCell(new Phrase("\n" + "\n"));
			}

			//Terminos y condiciones
			if(Conf.getTerCon().equals("1")) {
				//Títulos
				PdfPCell pcelda_33 = new PdfPCell(new Paragraph("Términos y Condiciones \n\n", FontFactory.getFont(fuente_negritas, ta_30, estilo_normal, negro)));
				pcelda_33.setHorizontalAlignment(Element.ALIGN_CENTER);
				pcelda_33.setBorder(0);
				pcelda_33.setPaddingTop(20);
				pcelda_33.setPaddingBottom(20);
                                table.addCell(pcelda_33);

                                PdfPCell pcelda_34 = new PdfPCell(new Paragraph("LA ENTREGA DEL PRESENTE BOLETO, APLICA LA ACEPTACIÓN DE LAS SIGUIENTE \n" +
                                        "CLAUSULAS \n" +
                                        "PRIMERA.- El USUARIO DEL SERVICIO ACEPTA QUE LOS DAÑOS OCASIONADOS A SU VEHICULO POR EL PERSONAL " +
                                        "DEL PRESTADOR DEL SERVICIO SERÁN REPARADOS EN LOS TALLERES DE NUESTRA EMPRESA A TOTAL SATISFACCIÓN DEL CLIENTE. \n" +
                                        "SEGUNDA.- LA EMPRESA ASUME LA RESPONSABILIDAD UNICAMENTE POR EL " +
                                        "VEHICULO REGISTRADO Y DETALLADO AL FRENTE DE ESTE CONTRATO Y SOLO AL PORTADOR DEL MISMO SE LE HARÁ ENTREGA  "+
                                        "DE LA UNIDAD EN CASO DE EXTRAVÍO SE HARÁ ENTREGA A QUIEN ACREDITE SU PROPIEDAD. \n" +
                                        "TERCERA.- EL PRESTADOR DEL SERVICIO RESPONDERÁ POR LOS OBJETOS DEJADOS EN EL INTERIOR DE SU VEHICULO COMO " +
                                        "SON TELÉFONOS, COMPUTADORAS, LENTES, ETC. SIEMPRE Y CUANDO EXISTA CONSTANCIA POR ESCRITO DE HABERLOS REPORTADO AL PERSONAL DEL VALET PARKING. \n" +
                                        "CUARTA.-  EL PRESTADOR DEL SERVICIO CUENTA CON UNA PÓLIZA DE SEGURO  DE RESPOSIBILIDAD  CIVIL POR ROBO TOTAL HASTA POR " +
                                        "LA CANTIDAD DE $300,000.00 M.N POR PARTE DE SEGUROS ATLAS, ACEPTADO EL USUARIO DEL SERVICIO QUE SI EL VEHICULO DESCRITO EN " +
                                        "EL PRESENTE CONTRATO VALE MAS DE DICHA CANTIDAD SU DEMASÍA ASÍ COMO EL DEDUCIBLE CORRERA POR SU CUENTA. \n" +
                                        "QUINTA.- EL PRESTADOR DEL " +
                                        "SERVICIO NO SE HACE RESPONSABLE POR: \n" +
                                        "A) INCENDIO MOTIVADO POR DEFICIENCIAS DE INSTALACIÓN ELÉCTRICA O FALLAS DEL CARBURADOR. \n" +
                                        "B) DESPERFECTOS MECÁNICAS NO IMPUTABLES AL PERSONAL DEL PRESTADOR DEL SERVICIO DE ESTACIONAMIENTO. \n" +
                                        "C) SINIESTRO A CAUSA DE INUNDACIONES, " +
                                        "INCENDIOS, TERREMOTOS,ALBOROTOS POLULARES O DE ESTUDIANTES , O CUALQUIER OTRO QUE NO LEA SEA IMPUTABLE AL PERSONAL DEL PRESTADOR DE SERVICIO DE ESTACIONMIENTO. \n" +
                                        "SEXTA.- EL PRESTADOR DE SERVICIO SE DESLINDA DE CUALQUIER RESPONSABILIDAD PENAL " +
                                        "O CIVIL O DE CUALQUIER OTRA ÍNDOLE CUANDO EL VEHICULO SEA IRREGULAR O ESTE REPORTADO COMO ROBADO. \n" +
                                        "NOTA IMPORTANTE: SI EL USUARIO DEL SERVICIO DE ESTACIONAMIENTO NO ESTA DE ACUERDO CON LAS " +
                                        "CLAUSULAS QUE ANTECEDEN DEBERA RETIRAR SU VEHICULO INMEDIATAMENTE ENTERADO QUE SOLAMENTE " +
                                        "ESTA PROTEGIDO EL AUTOMOVIL REGISTRADO EN EL REPRESENTANTE CONTRATO.", FontFactory.getFont(fuente_letras, ta_20, estilo_normal, negro)));
                                pcelda_34.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                                pcelda_34.setBorder(0);
                                table.addCell(pcelda_34);

                                table.addCell(new Phrase("\n\n"));
                        }

                        // This spacer is added only when all three flags equal "0". A value other
                        // than "0" or "1" gives neither the block nor this spacer.
                        if (Conf.getObjetos().equals("0") && Conf.getDanios().equals("0") && Conf.getTerCon().equals("0")) {
                                table.addCell(new Phrase("\n\n"));
                        }
			//Liga web
                        PdfPCell pcelda_39 = new PdfPCell(new Paragraph("www.backend.example" + " \n" + "\n", FontFactory.getFont(fuente_negritas, ta_30, estilo_bold, negro)));
                        pcelda_39.setHorizontalAlignment(Element.ALIGN_CENTER);
                        pcelda_39.setBorder(0);
                        table.addCell(pcelda_39);

                        // The table is added once, after all its cells, so iText lays it out as a
                        // whole and may split it across pages.
                        documento.add(table);

                        documento.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
		    	} catch (DocumentException de) {
				de.printStackTrace();
		    	} catch (IOException e) {
                         throw new RuntimeException(e);
                         }catch (JSONException e) {
				e.printStackTrace();
            		}
		}

	/**
	 * Writes the bitmap as sample_image.png in internal storage and returns its absolute path, and
	 * every call overwrites the same file. A write failure is only printed, so the path is
	 * returned even when no file was written.
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		File directory = getApplicationContext().getFilesDir();
		File file = new File(directory, "sample_image.png");

		try {
			FileOutputStream fos = new FileOutputStream(file);
			// PNG is lossless, so Android ignores the quality argument of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return file.getAbsolutePath();
	}

        /**
         * imprimir pdf
         *
         */
		private void printPDF() {
			PrintManager printManager = (PrintManager) this
				.getSystemService(Context.PRINT_SERVICE);

			try {
				// getAppPath() ends with a separator, so the path is the external files directory
				// followed directly by ticekt.pdf.
				PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(
					this, getAppPath()+ FILE_PRINT,
					FILE_PRINT);

				printManager.print("Document",
						printDocumentAdapter,
						new PrintAttributes.Builder().build());
			} // try
			catch (Exception ex) {
				Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT)
						.show();
			} // catch
		}

		/**
		 * Builds FILE_PRINT2, a second PDF that holds only the folio. A two-column table puts the
		 * folio at left and right above rows of dot cells. A single-column table then places a 90
		 * pt folio far down the page using blank lines and top padding.
		 */
		private void crearPDF2() {
			try {
				// obtenemos el path donde guardaremos el fichero
				String path = getAppPath();
				File dir = new File(path);
				if(!dir.exists())
					dir.mkdirs();
				// creamos el fichero que guardara el pdf
				File archivo = new File(dir,FILE_PRINT2);
				FileOutputStream fos = new FileOutputStream(archivo);

				Document documento = new Document();

                                // crear el writer para el documento, este se encarga de escribir en el fichero
                                PdfWriter.getInstance(documento, fos);

                                // Abrir el documento para escribir en el
                                documento.open();

                                //Parametros para la creación de la tabla
                                float[] columnas = {0.15f, 2.25f, 0.15f};
                                int estilo_normal = Font.NORMAL;
                                BaseColor negro = BaseColor.BLACK;
                                BaseColor blanco = BaseColor.WHITE;
                                String fuente_negritas = "assets/fonts/m_semibold.ttf";

                                // With two columns, each pair of addCell calls forms one row: the
                                // two folio cells make the first row and the four dot cells make
                                // two more.
                                PdfPTable valet = new PdfPTable(2);
                                // Default border 1 is again the top edge, but here it is drawn
                                // white on a white background, so no line shows.
                                valet.getDefaultCell().setBorder(1);
                                valet.getDefaultCell().setBorderColor(BaseColor.WHITE);
                                valet.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

                                //Izquierda
                                PdfPCell valet_c = new PdfPCell(new Paragraph("\n\n F: " + Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
                                valet_c.setHorizontalAlignment(Element.ALIGN_LEFT);
                                valet_c.setBorder(0);
                                documento.add(valet_c);
                                valet.addCell(valet_c);

                                //Derecha
                                PdfPCell valet_c2 = new PdfPCell(new Paragraph("\n\n F: " + Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
                                valet_c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                                valet_c2.setBorder(0);
                                documento.add(valet_c2);
                                valet.addCell(valet_c2);

                                //FILA A MEDIO HACER PARA PDF FRENTE Y VUELTA 1
                                PdfPCell valet_a1 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negritas, 30, estilo_normal, negro)));
                                valet_a1.setHorizontalAlignment(Element.ALIGN_CENTER);
                                valet_a1.setBorder(0);
                                valet_a1.setPaddingTop(50);
                                valet.addCell(valet_a1);

                                //FILA A MEDIO HACER PARA PDF FRENTE Y VUELTA 2
                                PdfPCell valet_a2 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negritas, 30, estilo_normal, negro)));
                                valet_a2.setHorizontalAlignment(Element.ALIGN_CENTER);
                                valet_a2.setBorder(0);
                                valet_a2.setPaddingTop(50);
                                valet.addCell(valet_a2);

                                //FILA A MEDIO HACER PARA PDF FRENTE Y VUELTA 3
                                PdfPCell valet_a3 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negritas, 30, estilo_normal, negro)));
                                valet_a3.setHorizontalAlignment(Element.ALIGN_CENTER);
                                valet_a3.setBorder(0);
                                valet_a3.setPaddingTop(50);
                                valet.addCell(valet_a3);

                                //FILA A MEDIO HACER PARA PDF FRENTE Y VUELTA 4
                                PdfPCell valet_a4 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negritas, 30, estilo_normal, negro)));
                                valet_a4.setHorizontalAlignment(Element.ALIGN_CENTER);
                                valet_a4.setBorder(0);
                                valet_a4.setPaddingTop(50);
                                valet.addCell(valet_a4);

                                documento.add(valet);

                                /**
                                 * Folio del auto
                                 * */
                                // escribir en el documento
                                PdfPTable Folio_auto = new PdfPTable(1);
                                Folio_auto.getDefaultCell().setBorder(1);
                                Folio_auto.getDefaultCell().setBorderColor(blanco);
                                Folio_auto.getDefaultCell().setBackgroundColor(blanco);

                                Folio_auto.addCell(new Phrase("\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n"));
                                Folio_auto.addCell(new Phrase("\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n"));

                                Folio_auto.addCell(new Phrase("\n"));

                                // The folio is drawn at 90 pt, and the 500 pt top padding counts
                                // toward the cell's height, so the text sits low inside a tall
                                // cell.
                                PdfPCell pcelda_2 = new PdfPCell(new Paragraph("F:" + Conf.getUsuPlacas() , FontFactory.getFont(fuente_negritas, 90, estilo_normal, negro)));
                                pcelda_2.setHorizontalAlignment(Element.ALIGN_LEFT);
                                pcelda_2.setBorder(0);
                                pcelda_2.setPaddingTop(500);
                                Folio_auto.addCell(pcelda_2);

                                Folio_auto.addCell(new Phrase("\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n"));
                                Folio_auto.addCell(new Phrase("\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n"));

                                Folio_auto.addCell(new Phrase("\n"));

                                documento.add(Folio_auto);

                        documento.close();
			} // try
				catch (FileNotFoundException e) {
		    		e.printStackTrace();
		    	} catch (DocumentException de) {
					de.printStackTrace();
		    	} catch (IOException e) {
                         throw new RuntimeException(e);
                         }
		}

		/**
		 * Prints the customer ticket to the printer address returned by
		 * EscPosHelper.getMacGuardada. It checks the address first and then the loaded data. It
		 * then fills an EscPosHelper.Cliente whose optional fields follow the same Conf flags as
		 * crearPDFM1, and sends helper.TCliente(b). Both callback branches cancel loading.
		 */
		private void imprimirDirecto() {
			// The logo and damage images are decoded from disk again at each print, so a file
			// replaced after onCreate is picked up here, unlike in valet_info.
			Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal
				+ "/logoComercio.png");
			Bitmap qr1 = imgBitmapCodigoQR;
			Bitmap golpes = BitmapFactory.decodeFile(rutaBaseLocal
				+ "/imgGolpesAuto.png");

			loadingProcess.show();

			EscPosHelper helper = new EscPosHelper(this);
			try {
				String mac = EscPosHelper.getMacGuardada(this);
				// A null address stops before any data is read: loading is cancelled and a toast
				// asks for a printer.
				if (mac == null) {
					loadingProcess.cancel();
					Toast.makeText(this, "Selecciona una impresora primero",
						Toast.LENGTH_SHORT).show();
					return;
				}

				// Until both requests have parsed, ja1 or ja2 is null; errorAlGnerarTicket cancels
				// loading and shows the alert.
				if (ja1 == null || ja2 == null) {
					errorAlGnerarTicket();
					return;
				}

				// Construir el cliente con los datos que ya tienes
				EscPosHelper.Cliente b = new EscPosHelper.Cliente();
				b.nombreValet = ja1.getString(0);
				b.folio       = Conf.getUsuPlacas();
				b.fecha       = ja1.getString(3);
				// Each optional field gets its value only when its Conf flag equals "1" and is
				// null otherwise. The logo can still be null when the file is missing.
				b.logo        = Conf.getLogEst().equals("1")         ? logo_comercio : null;
				// The comercio line joins the name from ja1 and the phone from Conf.getTelC() with
				// " - ", giving for example NAME - 1234567890.
				b.comercio    = Conf.getNomEst().equals("1")         ? ja1.getString(1) + " - " + Conf.getTelC() : null;
				b.qr          = qr1;
				b.cliente     = null;
				b.telefono    = null;
				b.placa       = ja1.getString(2);
				b.descripcion = null;
				b.costo       = "$ " + ja1.getString(4);
				b.objetos     = Conf.getObjetos().equals("1")        ? Objetos_v     : null;
				// The damage image requires both the flag and a non-empty damage field.
				b.golpes      = Conf.getDanios().equals("1") && !ja2.getString(1).isEmpty()    ? golpes         : null;
				b.nivelGas    = null;
				b.accesorios  = null;
				b.kilometraje = null;
				b.terminos    = Conf.getTerCon().equals("1")         ? "LA ENTREGA DEL PRESENTE BOLETO, APLICA LA ACEPTACIÓN " +
						"DE LAS SIGUIENTE \nCLAUSULAS \n" +
						"PRIMERA.- El USUARIO DEL SERVICIO ACEPTA QUE LOS DAÑOS OCASIONADOS A SU VEHICULO POR EL PERSONAL DEL PRESTADOR DEL SERVICIO" +
						" SERÁN REPARADOS EN LOS TALLERES DE NUESTRA EMPRESA A TOTAL SATISFACCIÓN DEL CLIENTE. \n" +
						"SEGUNDA.- LA EMPRESA ASUME LA RESPONSABILIDAD UNICAMENTE POR EL VEHICULO REGISTRADO Y DETALLADO AL " +
						"FRENTE DE ESTE CONTRATO Y SOLO AL PORTADOR DEL MISMO SE LE HARÁ ENTREGA  DE LA UNIDAD EN CASO DE EXTRAVÍO" +
						" SE HARÁ ENTREGA A QUIEN ACREDITE SU PROPIEDAb. \n" +
						"TERCERA.- EL PRESTADOR DEL SERVICIO RESPONDERÁ POR LOS OBJETOS DEJADOS EN EL INTERIOR DE SU VEHICULO " +
						"COMO SON TELÉFONOS, COMPUTADORAS, LENTES, ETC. SIEMPRE Y CUANDO EXISTA CONSTANCIA POR ESCRITO " +
						"DE HABERLOS REPORTADO AL PERSONAL DEL VALET PARKING. \n" +
						"CUARTA.-  EL PRESTADOR DEL SERVICIO CUENTA CON UNA PÓLIZA DE SEGURO  DE RESPOSIBILIDAD  CIVIL POR ROBO TOTAL " +
						"HASTA POR LA CANTIDAD DE $300,000.00 M.N POR PARTE DE SEGUROS ATLAS, " +
						"ACEPTADO EL USUARIO DEL SERVICIO QUE SI EL VEHICULO " +
						"DESCRITO EN EL PRESENTE CONTRATO VALE MAS DE DICHA CANTIDAD SU DEMASÍA" +
						" ASÍ COMO EL DEDUCIBLE CORRERA POR SU CUENTA. \n" +
						"QUINTA.- EL PRESTADOR DEL SERVICIO NO SE HACE RESPONSABLE POR: \n" +
						"A) INCENDIO MOTIVADO POR DEFICIENCIAS DE INSTALACIÓN ELÉCTRICA O FALLAS DEL CARBURADOR. \n" +
						"B) DESPERFECTOS MECÁNICAS NO IMPUTABLES AL PERSONAL DEL PRESTADOR DEL SERVICIO DE ESTACIONAMIENTO. \n" +
						"C) SINIESTRO A CAUSA DE INUNDACIONES, INCENDIOS, TERREMOTOS,ALBOROTOS POLULARES O DE ESTUDIANTES , O CUALQUIER OTRO QUE NO LEA " +
						"SEA IMPUTABLE AL PERSONAL DEL PRESTADOR DE SERVICIO DE ESTACIONMIENTO. \n" +
						"SEXTA.- EL PRESTADOR DE SERVICIO SE DESLINDA DE CUALQUIER RESPONSABILIDAD PENAL O CIVIL O DE CUALQUIER OTRA ÍNDOLE CUANDO EL " +
						"VEHICULO SEA IRREGULAR O ESTE REPORTADO COMO ROBADO. \n" +
						"NOTA IMPORTANTE: SI EL USUARIO DEL SERVICIO DE ESTACIONAMIENTO NO ESTA DE ACUERDO CON LAS CLAUSULAS QUE ANTECEDEN DEBERA" +
						" RETIRAR SU VEHICULO INMEDIATAMENTE ENTERADO QUE SOLAMENTE ESTA PROTEGIDO EL AUTOMOVIL REGISTRADO EN EL REPRESENTANTE CONTRATO." : null;

				// helper.imprimir reports through the callback, and both branches cancel loading,
				// so loading ends whichever way printing goes.
				helper.imprimir(mac, helper.TCliente(b), new EscPosHelper.Callback() {
					@Override public void onExito() {
						loadingProcess.cancel();
						ToastValet.mostrarToastCorrecto(qr.this, "Ticket impreso ✓");
					}
					@Override public void onError(String msg) {
						loadingProcess.cancel();
						ToastValet.mostrarToastIncorrecto(qr.this, msg);
					}
				});
			} catch (JSONException e) {
				loadingProcess.cancel();
				e.printStackTrace();
			}
		}

		/**
		 * Prints the second ticket by setting only the folio on EscPosHelper.ClienteLLave before
		 * TClienteLlave formats it. It reads no network data, so it works before ja1 and ja2 have
		 * loaded. A null printer address cancels loading and shows the same toast as
		 * imprimirDirecto.
		 */
		private void imprimirDirecto2() {
			loadingProcess.show();
			EscPosHelper helper = new EscPosHelper(this);
			String mac = EscPosHelper.getMacGuardada(this);
			if (mac == null) { loadingProcess.cancel(); Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show(); return; }
			EscPosHelper.ClienteLLave c = new EscPosHelper.ClienteLLave();
			c.id = Conf.getUsuPlacas();
			helper.imprimir(mac, helper.TClienteLlave(c), new EscPosHelper.Callback() {
				@Override public void onExito() { loadingProcess.cancel(); ToastValet.mostrarToastCorrecto(qr.this, "Ticket impreso ✓"); }
				@Override public void onError(String msg) { loadingProcess.cancel(); ToastValet.mostrarToastIncorrecto(qr.this, msg); }
			});
		}

        /**
         * imprimir pdf
         *
         */
		private void printPDF2() {
			crearPDF2();
			loadingProcess.cancel();
			PrintManager printManager = (PrintManager) this
				.getSystemService(Context.PRINT_SERVICE);

			try {
				PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(
					this, getAppPath()+ FILE_PRINT2,
					FILE_PRINT2);

				printManager.print("Document",
						printDocumentAdapter,
						new PrintAttributes.Builder().build());
			} // try
			catch (Exception ex) {
				Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT)
						.show();
			} // catch
		}

        /**
         *
         * @return la ruta que usaremos para guardar nuestro pdf
         */
        private String getAppPath() {
            File     dir = new File(getExternalFilesDir(null), "");

            // COMPROBAMOS SI LA RUTA EXISTE
            if (!dir.mkdirs()) {
                dir.mkdir();
            }
            return dir.getPath() + File.separator;
        }

        @Override
        public void onBackPressed() {
                super.onBackPressed();
                final Intent intent;
                intent = new Intent(getApplicationContext(), DashBoardActivity.class);
                startActivity(intent);
                finish();
        }

}
