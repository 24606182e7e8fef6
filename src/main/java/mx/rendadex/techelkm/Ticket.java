/*
 * Shows a valet parking ticket on screen, builds a PDF copy of it and prints it or a key tag to a
 * saved printer. Loading runs as a chain of callbacks on the main thread: valet() posts the folio
 * and fills ja1, valet2() fills ja2 and Objetos_v, and valet_info() fills the views. When the
 * damages flag is on, descargarImagenGolpeAuto() resolves a Firebase Storage URL,
 * DownloadImageTask fetches the bitmap, and crearPDFM1() writes the PDF. The print buttons read
 * ja1, ja2 and the cached bitmaps, so they depend on that chain having finished. Each failure
 * along the chain ends in errorAlGnerarTicket().
 */
package mx.rendadex.techelkm;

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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.GenerarImagenQR;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Model.ValetModel;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fields below are written by asynchronous callbacks and read later by the view, PDF and print
 * code. Volley responses and Firebase task listeners registered without an executor run on the
 * main thread, so these fields are read and written on one thread, except inside
 * DownloadImageTask.doInBackground.
 */
public class Ticket extends Menu {
    /**
     * File names joined to getAppPath(). FILE_PRINT is rewritten by crearPDFM1 on each successful
     * damage download. FILE_PRINT2 is written by both crearPDF2 and crearPDF22, so whichever of
     * them runs last decides what that file holds.
     */
    private static final String FILE_PRINT = "ticekt.pdf";
    private static final String FILE_PRINT2 = "ticekt_key.pdf";
    public static final PdfNumber PORTRAIT = new PdfNumber(0);
    ImageButton Compartir,Llaves,Mensaje,What;
    EditText editTextNumeroTelefono;
    Bitmap imagen4;
    TextView valet,comercio,fechas,placa, folio, costo;
    LinearLayout registrar3, linLayNumeroTelefono;
    /**
     * Objetos_v is set by valet2 from ja2 index 0, or "Ninguno" when that entry is an empty
     * string. It is read by crearPDFM1 and imprimirDirecto only when the objects flag is "1".
     */
    String link,link_logotipo_comercio,link_codigo_qr,Objetos_v;
    Configuracion Conf;
    ProgressDialog pd,pd2,pd3;
    ImageView view_foto1,view_foto2;
    ImageButton btnActualizarNumeroTel;
    /**
     * Positions used by this class: ja1 holds 0 valet name, 1 commerce name, 2 plate, 3 date text
     * and 4 cost; ja2 holds 0 reported objects and 1 the damage image file name. Both stay null
     * until their responses parse.
     */
    JSONArray ja1, ja2;
    List<ValetModel> ValetModelList = new ArrayList<>();
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * qr is built from the link in valet(); auto receives the Firebase download URL of the damage
     * image and is passed to DownloadImageTask.
     */
    String qr,auto="";
    private AlertDialog dialog;
    LoadingProcess loadingProcess;
    RadioButton radioBtnNo, radioBtnSi;
    RadioGroup rdgGrupo;
    /**
     * Starts true so that the first onResume, which runs right after onCreate, leaves the loading
     * indicator from onCreate on screen. A print click sets it to false so the next onResume hides
     * the indicator, and a successful damage download sets it back to true.
     */
    boolean mostrarProgressDialog = true;
    /**
     * imgBitmapGolpesAuto is set only by DownloadImageTask.onPostExecute, imgBitmapCodigoQR only
     * in valet(), and imgBitmapLogoComercio only in onCreate. Each can still be null when read, so
     * readers check or pass the null along.
     */
    private Bitmap imgBitmapGolpesAuto = null, imgBitmapCodigoQR = null, imgBitmapLogoComercio = null;
    /**
     * The app's external files directory. logoComercio.png is expected there, and getAppPath()
     * resolves to the same directory, so both PDFs are written beside the logo.
     */
    private String rutaBaseLocal = "";


    /**
     * The views and loadingProcess are created before valet() starts the request chain, because
     * its callbacks write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        Conf = new Configuracion(getApplicationContext());
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        pd = new ProgressDialog(this);
        pd.setMessage("Cargando...");

        pd2 = new ProgressDialog(this);
        pd2.setMessage("Cargando...");

        Compartir = findViewById(R.id.btnCompartir);
        Llaves = findViewById(R.id.btnLlaves);
        dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage("Please Wait").create();
        loadingProcess = new LoadingProcess(this);
        pd3 = new ProgressDialog(this);
        pd3.setMessage("Actualizando número de teléfono...");

        imagen4 = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_espacio2);

        // The path is read once here and reused by onCreate, crearPDFM1 and imprimirDirecto to
        // find logoComercio.png.
        this.rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded;
        // valet_info then leaves view_foto2 empty.
        this.imgBitmapLogoComercio = BitmapFactory.decodeFile(this.rutaBaseLocal + "/logoComercio.png");

        // The print buttons get listeners whether WRITE_EXTERNAL_STORAGE is granted or not. If it
        // is denied, the toast is shown as well.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // The click shows the indicator and sets the flag to false before
                        // printing, so that onResume hides the indicator when the activity comes
                        // back to the foreground. imprimirDirecto calls show() again itself.
                        Compartir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                imprimirDirecto();
                            }
                        });

                        // Same pattern as the first button, but it prints the key tag, which needs
                        // only the folio from Conf and none of the loaded JSON.
                        Llaves.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                imprimirDirecto2();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        ToastValet.mostrarToastIncorrecto(Ticket.this, permissionDeniedResponse.getPermissionName() + "need enable");
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continuing the request lets the system permission prompt appear without
                        // a separate rationale screen.
                        permissionToken.continuePermissionRequest();

                    }
                }).check();

        Conf = new Configuracion(this);
        view_foto1 = findViewById(R.id.view_foto1);
        view_foto2 = findViewById(R.id.view_foto2);
        valet = findViewById(R.id.valet);
        comercio = findViewById(R.id.comercio);
        fechas = findViewById(R.id.fechas);
        folio = findViewById(R.id.folio);
        placa = findViewById(R.id.placa);
        costo = findViewById(R.id.costo);

        // Se muestra el progrss Dialog
        loadingProcess.show();

        // Se hacen las consultas de los datos necesarios para pintar la pantalla
        valet();
    }

    @Override
    public void onResume(){
        super.onResume();
        OpcionesBotones.imageBotonPresionado(Compartir,1);
        OpcionesBotones.imageBotonPresionado(Llaves,1);

        // Only the flag decides here: after a print click it is false, so any resume, for example
        // after a system dialog closes, hides a leftover indicator.
        if (!this.mostrarProgressDialog) {
            loadingProcess.cancel();
        }
    }

    /**
     * Start of the load chain. valet() fills ja1 and on success calls valet2(), which fills ja2
     * and calls valet_info(). Each step runs only when the previous response is non-empty and
     * parses. A failed or unparsable request shows the error dialog; nothing later in the chain
     * runs after an error.
     */
    public void valet(){//No borrar
        // The first request of the chain. Its body is expected to be a JSON array whose positions
        // 0 to 4 feed the screen and the ticket.
        String URL ="https://tech.example/app/auto6.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Joins arrays that the server sends back to back into one array. For example
                // `["a" ][ "b"]` becomes `["a","b"]`. The exact separator with its surrounding
                // spaces must match for this to apply.
                response=response.replace(" ][ ",",");
                // An empty body parses nothing and calls neither valet2 nor the error dialog, so
                // the chain simply stops here.
                if(response.length()>0){
                    try {
                        Log.e("qr",response);
                        // A body that is not a JSON array throws JSONException and goes to the
                        // error dialog, and valet2 is not called.
                        ja1 = new JSONArray(response);
                        // The link is stored in Conf right before it is read back, so the QR
                        // encodes this fixed site address and not the folio.
                        Conf.setLink("https://tech.example");
                        qr="https://api.qrserver.com/v1/create-qr-code/?size=300x300&data="+Conf.getLink()+"&.png";

                        // Se crea la imagen QR local para usar en el dibujo
                        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(Ticket.this, Conf.getLink(), 300, 300);

                        // valet2 is called only after ja1 is assigned, because valet_info, reached
                        // from valet2, reads ja1 without a null check.
                        valet2();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorAlGnerarTicket();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: "+error.toString());
                errorAlGnerarTicket();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The folio from Conf is the only parameter. The same value is posted by valet2
                // and shown as "Folio:" on screen and on both tickets.
                params.put("id", Conf.getUsuPlacas());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * The second request of the chain. It posts the same id as valet() and is only started from
     * valet()'s success path.
     */
    public void valet2(){//No borrar
        String URL ="https://tech.example/app/auto27.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The same join of back-to-back arrays as in valet(), applied before parsing ja2.
                response=response.replace(" ][ ",",");
                if(response.length()> 0){
                    try {
                        Log.e("Ja2",response);
                        ja2 = new JSONArray(response);
                        // getString(0) throws JSONException on an empty array, which routes to the
                        // error dialog. An empty string entry becomes "Ninguno" so that the
                        // objects section never prints blank.
                        if(ja2.getString(0).equals("")){
                            Objetos_v="Ninguno";
                        }else{
                            Objetos_v=ja2.getString(0);
                        }
                        valet_info();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorAlGnerarTicket();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: "+error.toString());
                errorAlGnerarTicket();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The same folio id as in valet(), so both responses describe the same parked car.
                params.put("id", Conf.getUsuPlacas());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fills the screen from ja1 and the cached bitmaps. A missing ja1 index throws JSONException
     * partway through, leaving the views filled so far in place and then showing the error dialog.
     */
    public void valet_info(){
        try {
            if(imgBitmapCodigoQR != null){
                // Carga la imagen QR local en el ImageView
                view_foto1.setImageBitmap(imgBitmapCodigoQR);
            }

            if(imgBitmapLogoComercio != null){
                // Carga el logo del comercio en el ImageView
                view_foto2.setImageBitmap(imgBitmapLogoComercio);
            }

            // Positions 0 and 1 are uppercased for display; the plate at index 2 and the date at
            // index 3 are shown as received.
            valet.setText(ja1.getString(0).toUpperCase());
            comercio.setText(ja1.getString(1).toUpperCase());
            folio.setText("Folio: "+Conf.getUsuPlacas());
            placa.setText(ja1.getString(2));
            // Only the exact string "1" shows the cost. Any other value, including "0", hides the
            // view with GONE so that it takes no space in the layout.
            if(Conf.getCosto().equals("1")){
                costo.setText("$ "+ja1.getString(4));
            }else{
                costo.setVisibility(View.GONE);
            }
            fechas.setText(ja1.getString(3));
            // The damage download, and with it the PDF creation, starts only when the damages flag
            // is "1". With any other value, FILE_PRINT is not rewritten by this screen.
            if(Conf.getDanios().equals("1")){
                // Se llama a la función qe descarga la imagen de golpes
                descargarImagenGolpeAuto();
            }

            // Se cancela el Progress Dialog
            loadingProcess.cancel();;
        }catch (JSONException e){
            e.printStackTrace();
            errorAlGnerarTicket();
        }
    }

    private void descargarImagenGolpeAuto() {
        try{
            // An empty image name skips the download entirely. In that case DownloadImageTask
            // never runs, so crearPDFM1 is not called and the PDF is not rewritten.
            if(!(ja2.getString(1).isEmpty())){
                // The storage path is built from the NIP, "/auto/" and the name from ja2 index 1.
                // For example, a name of x.png gives NIP/auto/x.png. getDownloadUrl is
                // asynchronous, and only one of the two listeners fires.
                storageReference.child(Conf.getNip()+"/auto/"+ja2.getString(1)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // The URL string is logged and then handed to a fresh DownloadImageTask,
                        // because an AsyncTask instance can be executed only once.
                        auto=String.valueOf(uri);

                        Log.e("RutaAuto ", "EXAMPLECO AUTO: "+auto);

                        // Se descarga la imagen de Golpes desde firebase
                        new DownloadImageTask().execute(auto); // Se manda la URL y se descarga desde la clase
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // A failed URL lookup, for example for a missing object, shows the generic
                        // error dialog. The indicator was already cancelled in valet_info.
                        errorAlGnerarTicket();
                    }
                });
            }
        }catch (JSONException e) {
            errorAlGnerarTicket();
            e.printStackTrace();
        }
    }

    // AsyncTask que descarga la imagen de golpes en segundo plano
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * DownloadImageTask receives the URL as params[0] through execute(auto). doInBackground
         * runs off the main thread and only opens the connection and decodes the stream, while
         * onPostExecute runs back on the main thread where fields and views can be touched.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // A malformed URL throws MalformedURLException, which is an IOException, so it
                // also ends in a null result and the error dialog.
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // decodeStream returns null for data it cannot decode, such as an error page, and
                // onPostExecute treats that the same as a failed connection.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                return bitmap;
            } catch (IOException e) {
                // El error se muestra en onPostExecute, en el hilo principal
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // The bitmap must be stored before crearPDFM1 runs, because crearPDFM1 saves this
                // field to a file for the damage cell.
                imgBitmapGolpesAuto = bitmap;
                mostrarProgressDialog=true;

                // La imagen de Golpes se obtuvo correctamente, se procede a crear el PDF
                crearPDFM1();
            }else {
                errorAlGnerarTicket();
            }
        }
    }

    /**
     * Shared failure path for every step of the chain, the Firebase lookup and the download. It
     * may run more than once on the same screen, and each call cancels the indicator and opens a
     * new dialog.
     */
    private void errorAlGnerarTicket() {
        // Cancela el dialog y muestra un mensaje de error
        loadingProcess.cancel();

        // Only the positive button is shown, and both callbacks are empty, so closing the dialog
        // keeps whatever the screen already shows.
        AlertaValet.showCustomDialog(
                Ticket.this,
                new DialogCallback(){
                    @Override
                    public void onPositiveClick() { // Acción si se hace clic en el botón "Sí"

                    }
                    @Override
                    public void onNegativeClick() { // Acción si se hace clic en el botón "No"

                    }
                }, // DialogCallback para manejar las acciones de los botones.
                Global.getTituloAlerta(), // Título del mensaje
                "Error al generar ticket, intentelo más tarde", // Mensaje que se mostrará en la alerta
                Global.getTextoBtnPositivo(), // Nombre del botón positivo
                Global.getTextoBtnNegativo(), // Nombre del botón negativo
                true, // Mostrar el botón positivo
                false // Mostrar el botón negativo
        );
    }

    /**
     * Writes the full ticket as a one-column table to getAppPath() + FILE_PRINT, replacing the
     * previous file. It is called only from DownloadImageTask.onPostExecute, so by then ja1 and
     * ja2 are parsed and imgBitmapGolpesAuto is set.
     */
    private void crearPDFM1(){
        try {
            // getAppPath() already attempts to create the directory; the exists() check below
            // repeats that attempt for this local File.
            String path = getAppPath();
            File dir = new File(path);
            if (!dir.exists())
                dir.mkdirs();

            // Se cre el archivo PDF
            File archivo = new File(dir, FILE_PRINT);
            // Opening the stream truncates any existing ticket file. If writing fails before
            // close, only part of a PDF remains on disk.
            FileOutputStream fOut = new FileOutputStream(archivo);

            //Se crea el documento PDF
            Document documento = new Document();
            // The writer must be attached before open(); content is buffered through it and
            // completed only by documento.close().
            PdfWriter.getInstance(documento, fOut);
            documento.open();

            //Style
            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            BaseColor color_gris = BaseColor.BLACK;
            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal = "assets/fonts/m_regular.ttf";
            // Font sizes in points are 35, 25, 15 and 17, and are used by name throughout the
            // method.
            int ta_40 = 35;
            int ta_30 = 25;
            int ta_20 = 15;
            int ta_17 = 17;

            PdfPCell linea_separacion = new PdfPCell(new Paragraph("___________________________________", FontFactory.getFont(fuente_negrita, ta_17, estilo_normal, color_negro)));
            linea_separacion.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_separacion.setBorder(0);

            /*
             * **********************
             * Primera parte del TICKET
             * **********************
             */
            // Configura el documento PDF
            PdfPTable tablaTicket = new PdfPTable(1);
            // The default cell applies only to cells added as a String or Phrase. Those spacer
            // cells draw a black rule along their top edge, while each PdfPCell below sets border
            // 0 and draws none.
            tablaTicket.getDefaultCell().setBorder(Rectangle.TOP);
            tablaTicket.getDefaultCell().setBorderColor(color_negro);
            tablaTicket.getDefaultCell().setBackgroundColor(color_blanco);

            tablaTicket.setWidthPercentage(100); // Ancho completo

            // Pone el nombre del Valet
            PdfPCell celdaNombreValet = new PdfPCell(new Paragraph(" \n" + this.ja1.getString(0).toUpperCase(), FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(0);
            tablaTicket.addCell(celdaNombreValet);

            //Se pone el folio
            PdfPCell celdaFolioComercio = new PdfPCell(new Paragraph("FOLIO: " + this.Conf.getUsuPlacas(), FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(0);
            tablaTicket.addCell(celdaFolioComercio);

            // Pone la fecha del ticket
            PdfPCell celdaFechaTicket = new PdfPCell(new Paragraph(this.ja1.getString(3)+"\n", FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(0);
            // The bottom padding separates the date block from the logo, or from the commerce
            // block when the logo is left out.
            celdaFechaTicket.setPaddingBottom(30f);
            tablaTicket.addCell(celdaFechaTicket);

            // Se pone la imagen Logo Comercio
            if(this.Conf.getLogEst().equals("1") && new File(this.rutaBaseLocal+"/logoComercio.png").exists()) {
                Image imgLogoValet = null;
                try {
                    imgLogoValet = Image.getInstance(this.rutaBaseLocal+"/logoComercio.png");
                    // The logo is fixed at 300 by 300 points whatever its file size. A missing file
                    // leaves the logo out; an unreadable one is rethrown unchecked and is not
                    // caught in this method.
                    imgLogoValet.scaleAbsolute(300, 300);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                PdfPCell celdaImgLogoValet = new PdfPCell(imgLogoValet);
                celdaImgLogoValet.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaImgLogoValet.setBorder(0);
                tablaTicket.addCell(celdaImgLogoValet);
            }

            // Comercio descripción
            if(this.Conf.getNomEst().equals("1")) {
                // The commerce label and name are added together and only when the name flag is
                // "1"; the trailing blank lines on the name widen the gap before the QR.
                PdfPCell celdaComercioTitulo = new PdfPCell(new Paragraph("Comercio:", FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
                celdaComercioTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaComercioTitulo.setBorder(0);
                tablaTicket.addCell(celdaComercioTitulo);

                // Comercio nombre
                PdfPCell celdaComercioTexto = new PdfPCell(new Paragraph(this.ja1.getString(1).toUpperCase() + "\n \n", FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
                celdaComercioTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaComercioTexto.setBorder(0);
                tablaTicket.addCell(celdaComercioTexto);
            }

            // Se pone la imagen QR
            tablaTicket.addCell("\n\n");

            // saveBitmapToFile always writes to one fixed path. The QR is therefore loaded into an
            // Image before the damage bitmap is saved to that same path further down.
            String rutaImagenGeneradaQR = this.saveBitmapToFile(this.imgBitmapCodigoQR);
            Image imageQR = null;

            try {
                imageQR = Image.getInstance(rutaImagenGeneradaQR);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // The QR cell comes right after a String spacer, so a black top rule is drawn just
            // above the QR area.
            PdfPCell celdaImgQr = new PdfPCell(imageQR);
            celdaImgQr.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgQr.setBorder(0);
            tablaTicket.addCell(celdaImgQr);

            // Placas texto y descripción
            PdfPCell celdaPlacaTitulo = new PdfPCell(new Paragraph("Placa:", FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(0);
            tablaTicket.addCell(celdaPlacaTitulo);

            // Placa texto
            PdfPCell celdaPlacaTexto = new PdfPCell(new Paragraph(this.ja1.getString(2), FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(0);
            celdaPlacaTexto.setPaddingBottom(30f);
            tablaTicket.addCell(celdaPlacaTexto);

            // Costo texto y descripción
            if(this.Conf.getCosto().equals("1")) {
                // Label and amount are added only for cost flag "1", matching the on-screen rule
                // in valet_info. The amount is prefixed with "$ ".
                PdfPCell celdaCostoTitulo = new PdfPCell(new Paragraph("Costo:", FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
                celdaCostoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaCostoTitulo.setBorder(0);
                tablaTicket.addCell(celdaCostoTitulo);

                // Costo texto
                PdfPCell celdaCostoTexto = new PdfPCell(new Paragraph("$ " + this.ja1.getString(4), FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
                celdaCostoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaCostoTexto.setBorder(0);
                celdaCostoTexto.setPaddingBottom(30f);
                tablaTicket.addCell(celdaCostoTexto);

            }

            // Objetos cuando se habilite
            if(this.Conf.getObjetos().equals("1")){
                // A Phrase spacer that carries the default top border, so a rule separates the
                // objects block from what comes before it.
                tablaTicket.addCell(new Phrase("\n\n\n"));

                PdfPCell celdaObjetosValorTitulo = new PdfPCell(new Paragraph("Objetos Reportados \n\n", FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
                celdaObjetosValorTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaObjetosValorTitulo.setBorder(0);
                tablaTicket.addCell(celdaObjetosValorTitulo);

                PdfPCell celdaObjetosValorTexto = new PdfPCell(new Paragraph(Objetos_v, FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
                celdaObjetosValorTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaObjetosValorTexto.setBorder(0);
                celdaObjetosValorTexto.setPaddingBottom(40f);
                tablaTicket.addCell(celdaObjetosValorTexto);

                tablaTicket.addCell(new Phrase("\n"));
            }

            // Se muestran el ultimo daño registrado cuando se habilite
            if(this.Conf.getDanios().equals("1")){
                // The damages section is added whenever the flag is "1". Because crearPDFM1 runs
                // only after a successful download, that flag was already "1" when the download
                // started.
                PdfPCell celdaDanosAutoTitulo = new PdfPCell(new Paragraph("Daños Registrados \n\n", FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
                celdaDanosAutoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaDanosAutoTitulo.setBorder(0);
                celdaDanosAutoTitulo.setPaddingTop(20f);
                celdaDanosAutoTitulo.setPaddingBottom(40f);
                tablaTicket.addCell(celdaDanosAutoTitulo);

                tablaTicket.addCell(new Phrase("\n\n\n\n"));

                // The same non-empty check used before the download, so on this path the damage
                // image cell is always added.
                if(!(ja2.getString(1).isEmpty())){
                    // Se pinta la imagen de DAÑOS AUTO
                    // Se obtiene la ruta de la imagen desde la carpeta temproal
                    String rutaImagenGeneradaGolpesAuto = this.saveBitmapToFile(this.imgBitmapGolpesAuto);
                    // The damage bitmap has just overwritten the shared temporary file, which is
                    // safe here because the QR Image was already loaded earlier.
                    Image imageDA = null;

                    try {
                        imageDA = Image.getInstance(rutaImagenGeneradaGolpesAuto);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    PdfPCell celdaImgDanos = new PdfPCell(imageDA);
                    celdaImgDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celdaImgDanos.setBorder(0);
                    celdaImgDanos.setPaddingTop(80f);
                    tablaTicket.addCell(celdaImgDanos);
                }

                tablaTicket.addCell(new Phrase("\n\n"));
            }

            // The terms block is added only for flag "1". The same clause text is also sent to the
            // printer in imprimirDirecto.
            if(this.Conf.getTerCon().equals("1")){
                PdfPCell celdaTerminosTitulo = new PdfPCell(new Paragraph("Términos y Condiciones \n\n", FontFactory.getFont( fuente_negrita, ta_30, estilo_normal, color_negro)));
                celdaTerminosTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTerminosTitulo.setBorder(0);
                celdaTerminosTitulo.setPaddingTop(20f);
                celdaTerminosTitulo.setPaddingBottom(20f);
                tablaTicket.addCell(celdaTerminosTitulo);

                PdfPCell celdaTerminosTexto = new PdfPCell(new Paragraph("LA ENTREGA DEL PRESENTE BOLETO, APLICA LA ACEPTACIÓN DE LAS SIGUIENTE \n" +
                        "CLAUSULAS \n" +
                        "PRIMERA.- El USUARIO DEL SERVICIO ACEPTA QUE LOS DAÑOS OCASIONADOS A SU VEHICULO POR EL PERSONAL DEL PRESTADOR DEL SERVICIO SERÁN REPARADOS EN LOS TALLERES DE NUESTRA EMPRESA A TOTAL SATISFACCIÓN DEL CLIENTE. \n" +
                        "SEGUNDA.- LA EMPRESA ASUME LA RESPONSABILIDAD UNICAMENTE POR EL VEHICULO REGISTRADO Y DETALLADO AL FRENTE DE ESTE CONTRATO Y SOLO AL PORTADOR DEL MISMO SE LE HARÁ ENTREGA  DE LA UNIDAD EN CASO DE EXTRAVÍO SE HARÁ ENTREGA A QUIEN ACREDITE SU PROPIEDAD. \n" +
                        "TERCERA.- EL PRESTADOR DEL SERVICIO RESPONDERÁ POR LOS OBJETOS DEJADOS EN EL INTERIOR DE SU VEHICULO COMO SON TELÉFONOS, COMPUTADORAS, LENTES, ETC. SIEMPRE Y CUANDO EXISTA CONSTANCIA POR ESCRITO DE HABERLOS REPORTADO AL PERSONAL DEL VALET PARKING. \n" +
                        "CUARTA.-  EL PRESTADOR DEL SERVICIO CUENTA CON UNA PÓLIZA DE SEGURO  DE RESPOSIBILIDAD  CIVIL POR ROBO TOTAL HASTA POR LA CANTIDAD DE $300,000.00 M.N POR PARTE DE SEGUROS ATLAS, ACEPTADO EL USUARIO DEL SERVICIO QUE SI EL VEHICULO DESCRITO EN EL PRESENTE CONTRATO VALE MAS DE DICHA CANTIDAD SU DEMASÍA ASÍ COMO EL DEDUCIBLE CORRERA POR SU CUENTA. \n" +
                        "QUINTA.- EL PRESTADOR DEL SERVICIO NO SE HACE RESPONSABLE POR: \n" +
                        "A) INCENDIO MOTIVADO POR DEFICIENCIAS DE INSTALACIÓN ELÉCTRICA O FALLAS DEL CARBURADOR. \n" +
                        "B) DESPERFECTOS MECÁNICAS NO IMPUTABLES AL PERSONAL DEL PRESTADOR DEL SERVICIO DE ESTACIONAMIENTO. \n" +
                        "C) SINIESTRO A CAUSA DE INUNDACIONES, INCENDIOS, TERREMOTOS,ALBOROTOS POLULARES O DE ESTUDIANTES , O CUALQUIER OTRO QUE NO LEA SEA IMPUTABLE AL PERSONAL DEL PRESTADOR DE SERVICIO DE ESTACIONMIENTO. \n" +
                        "SEXTA.- EL PRESTADOR DE SERVICIO SE DESLINDA DE CUALQUIER RESPONSABILIDAD PENAL O CIVIL O DE CUALQUIER OTRA ÍNDOLE CUANDO EL VEHICULO SEA IRREGULAR O ESTE REPORTADO COMO ROBADO. \n" +
                        "NOTA IMPORTANTE: SI EL USUARIO DEL SERVICIO DE ESTACIONAMIENTO NO ESTA DE ACUERDO CON LAS CLAUSULAS QUE ANTECEDEN DEBERA RETIRAR SU VEHICULO INMEDIATAMENTE ENTERADO QUE SOLAMENTE ESTA PROTEGIDO EL AUTOMOVIL REGISTRADO EN EL REPRESENTANTE CONTRATO.", FontFactory.getFont(fuente_normal, ta_20, estilo_normal, color_negro)));
                celdaTerminosTexto.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                celdaTerminosTexto.setBorder(0);
                tablaTicket.addCell(celdaTerminosTexto);

                tablaTicket.addCell(new Phrase("\n\n"));
            }

            // The extra spacer is added only when all three flags are exactly "0". A value that is
            // neither "0" nor "1" adds neither those sections nor this spacer.
            if(this.Conf.getObjetos().equals("0") && this.Conf.getDanios().equals("0") && this.Conf.getTerCon().equals("0")){
                tablaTicket.addCell(new Phrase("\n\n"));
            }

            // Se pone el link
            PdfPCell celdaLink = new PdfPCell(new Paragraph("www.tech.example \n\n", FontFactory.getFont(fuente_negrita, ta_30, estilo_bold, color_negro)));
            // The site link closes the first table; every cell up to here is laid out in the
            // single 100 percent wide column.
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(0);
            tablaTicket.addCell(celdaLink);

            // Agrega la tabla al documento
            documento.add(tablaTicket);

            /* Linea separación */
            PdfPTable puntitos = new PdfPTable(1);
            // A separate one-column table whose single dot cell is added three times, giving three
            // stacked rows.
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color_negro);
            puntitos.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos.setWidthPercentage(100); // Ancho completo

            // Se agregan 3 puntos en forma vertical
            PdfPCell puntitos1 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 100, estilo_bold, color_gris)));
            puntitos1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos1.setBorder(0);
            puntitos.addCell(puntitos1);
            puntitos.addCell(puntitos1);
            puntitos.addCell(puntitos1);
            documento.add(puntitos);

            // Configura el documento PDF
            PdfPTable tablaTicket2 = new PdfPTable(1);
            // A second table holding only a spacer, whose default top border draws a final black
            // rule under the dots.
            tablaTicket2.getDefaultCell().setBorder(Rectangle.TOP);
            tablaTicket2.getDefaultCell().setBorderColor(color_negro);
            tablaTicket2.getDefaultCell().setBackgroundColor(color_blanco);

            tablaTicket2.setWidthPercentage(100); // Ancho completo

            // This is the table's only cell, so one rule and blank space finish the page.
            tablaTicket2.addCell(new Phrase("\n\n"));

            // Agrega la tabla al documento
            documento.add(tablaTicket2);

            // Cierra el documento
            documento.close();

        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before the broader IOException, or the later
            // catch would be unreachable and fail to compile. On this, DocumentException and
            // JSONException the stack is printed and the method returns without telling the user.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // Other I/O failures, including those rethrown from the image loads above, escape as
            // an unchecked exception on the main thread.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Function to save the bitmap to a file and return its path
    private String saveBitmapToFile(Bitmap bitmap) {
        // Every call uses the same file name in internal storage, so each save replaces the last
        // one. Callers must load the returned path before saving the next bitmap.
        File directory = getApplicationContext().getFilesDir();
        File file = new File(directory, "sample_image.png");

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is returned even if writing failed; the caller's Image.getInstance then reads
        // whatever the file holds.
        return file.getAbsolutePath();
    }

    // Método para imprimir el PDF usando el sistema de impresión de Android.
    private void printPDF() {
        // Obtiene el gestor de impresión del sistema.
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        // Any exception from building the adapter or starting the job is shown as a toast. The ""
        // + prefix turns a null message into the text "null" instead of throwing.
        try {
            // Crea un adaptador de documento PDF usando la actividad actual y la ruta del archivo PDF a imprimir.
            PrintDocumentAdapter printAdapter = new PdfDocumentAdapter(Ticket.this, getAppPath() + FILE_PRINT, FILE_PRINT);
            // Inicia el trabajo de impresión con un nombre de trabajo ("Document") y los atributos de impresión predeterminados.
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            // Muestra un mensaje de error si ocurre una excepción durante la impresión.
            Toast.makeText(Ticket.this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    // Método para crear un PDF con llaves.
    private void crearPDF2() {
        // Writes the key-tag layout to getAppPath() + FILE_PRINT2, replacing it. It uses only the
        // folio from Conf, so it does not depend on the JSON chain.
        try {
            // Obtiene la ruta en el almacenamiento externo donde se guardará el PDF.
            String path = getAppPath();
            File dir = new File(path);

            // Crea la carpeta si no existe.
            if (!dir.exists())
                dir.mkdirs();

            // Crea un archivo PDF llamado FILE_PRINT2 en la carpeta designada.
            File archivo = new File(dir, Ticket.FILE_PRINT2);

            // Abre un flujo de salida de datos para escribir en el archivo PDF.
            FileOutputStream fOut = new FileOutputStream(archivo);
            float[] columnWidths2  = new float[]{0.15f, 2.25f, 0.15f};
            //Creamos un documento para formato PDF
            Document documento = new Document();
            // As in crearPDFM1, the writer is attached before open() and the file is complete only
            // after close().
            PdfWriter.getInstance(documento, fOut);

            // Abre el documento para comenzar a agregar contenido.
            documento.open();

            // Estilo
            int estilo_normal = Font.NORMAL;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;

            // Puntos Vertical
            String fuente_negrita = "assets/fonts/m_semibold.ttf";

            // A one-column table with two dot cells stacked vertically at the top of the tag.
            PdfPTable puntitos = new PdfPTable(1);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color_negro);
            puntitos.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos.setWidthPercentage(100); // Ancho completo

            PdfPCell puntitos1 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            puntitos1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos1.setBorder(0);
            puntitos.addCell(puntitos1);

            PdfPCell puntitos2 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            puntitos2.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos2.setBorder(0);
            puntitos.addCell(puntitos2);

            documento.add(puntitos);

            // Segunda tabla con llaves
            PdfPTable valet = new PdfPTable(2);
            // The default border color is white, so String or Phrase cells added to this table
            // draw invisible rules.
            valet.getDefaultCell().setBorder(Rectangle.TOP);
            valet.getDefaultCell().setBorderColor(BaseColor.WHITE);
            valet.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

            // Each folio cell reads "F: " followed by the folio, with two leading blank lines.
            PdfPCell valet_c = new PdfPCell(new Paragraph("\n\n F: " + this.Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
            valet_c.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c.setBorder(0);
            documento.add(valet_c);
            valet.addCell(valet_c);

            PdfPCell valet_c2 = new PdfPCell(new Paragraph("\n\n F: " + this.Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
            valet_c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            valet_c2.setBorder(0);
            documento.add(valet_c2);
            valet.addCell(valet_c2);

            // Segunda tabla con 4 puntos
            PdfPCell valet_a1 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            // Two folio cells plus these four dot cells fill the two-column table in three rows:
            // one folio row and two rows of dots.
            valet_a1.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a1.setBorder(0);
            valet_a1.setPaddingTop(50f);
            valet.addCell(valet_a1);

            PdfPCell valet_a2 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            valet_a2.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a2.setBorder(0);
            valet_a2.setPaddingTop(50f);
            valet.addCell(valet_a2);

            PdfPCell valet_a3 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            valet_a3.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a3.setBorder(0);
            valet_a3.setPaddingTop(50f);
            valet.addCell(valet_a3);

            PdfPCell valet_a4 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            valet_a4.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a4.setBorder(0);
            valet_a4.setPaddingTop(50f);
            valet.addCell(valet_a4);

            documento.add(valet);

            // Tercera tabla con llaves
            PdfPTable folioAuto = new PdfPTable(1);
            // Also uses white default borders, so the blank Phrase cells below act as pure
            // vertical spacing with no visible lines.
            folioAuto.getDefaultCell().setBorder(Rectangle.TOP);
            folioAuto.getDefaultCell().setBorderColor(color_blanco);
            folioAuto.getDefaultCell().setBackgroundColor(color_blanco);

            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));

            // Runs of blank lines set the spacing around the large folio; changing their count
            // shifts where it lands on the page.
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));

            // The folio at 90 points, prefixed "F:" with no space, as the large label of the tag.
            PdfPCell valet_c3 = new PdfPCell(new Paragraph("F:" + this.Conf.getUsuPlacas(), FontFactory.getFont(fuente_negrita, 90, estilo_normal, color_negro)));
            valet_c3.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c3.setBorder(0);
            // The 500 point top padding adds further space above the large folio on top of the
            // blank Phrase rows.
            valet_c3.setPaddingTop(500f);
            folioAuto.addCell(valet_c3);

            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));

            documento.add(folioAuto);

            // Puntitos tabla cuarta
            PdfPTable puntitos22 = new PdfPTable(2);
            // A two-column table with one row of two dots, which gets a black default border
            // unlike the tables above.
            puntitos22.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos22.getDefaultCell().setBorderColor(color_negro);
            puntitos22.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos22.setWidthPercentage(100); // Ancho completo

            PdfPCell puntitos11 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            puntitos11.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos11.setBorder(0);
            puntitos11.setPaddingTop(50f);
            puntitos22.addCell(puntitos11);

            PdfPCell puntitos33 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            puntitos33.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos33.setBorder(0);
            puntitos33.setPaddingTop(50f);
            puntitos22.addCell(puntitos33);

            // The same table object is added three times, printing three identical rows of two
            // dots.
            documento.add(puntitos22);
            documento.add(puntitos22);
            documento.add(puntitos22);

            // Cierra el documento al finalizar la creación.
            documento.close();
        } catch (FileNotFoundException e) {
            // Imprime un seguimiento de pila si se produce una excepción de archivo no encontrado.
            e.printStackTrace();
        } catch (DocumentException e) {
            // Imprime un seguimiento de pila si se produce una excepción relacionada con el documento.
            e.printStackTrace();
        } catch (IOException e) {
            // Lanza una excepción de tiempo de ejecución si se produce una excepción de E/S.
            throw new RuntimeException(e);
        }

    }

    // Método para crear un PDF con llaves.
    private void crearPDF22() {
        // Writes the alternative key-tag layout to the same FILE_PRINT2 path as crearPDF2, so
        // calling either one overwrites the other's output.
        try {
            // Obtiene la ruta en el almacenamiento externo donde se guardará el PDF.
            String path = getAppPath();
            File dir = new File(path);

            // Crea la carpeta si no existe.
            if (!dir.exists())
                dir.mkdirs();

            // Crea un archivo PDF llamado FILE_PRINT2 en la carpeta designada.
            File archivo = new File(dir, FILE_PRINT2);

            // Abre un flujo de salida de datos para escribir en el archivo PDF.
            FileOutputStream fOut = new FileOutputStream(archivo);
            float[] columnWidths2  = new float[]{0.15f, 2.25f, 0.15f};

            // Crea un documento para el formato PDF.
            Document documento = new Document();
            // The writer is again attached before open(), and the file is finished only by
            // close().
            PdfWriter.getInstance(documento, fOut);

            // Abre el documento para comenzar a agregar contenido.
            documento.open();

            // Estilo
            int estilo_bold = Font.BOLD;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            BaseColor color_gris = BaseColor.BLACK;

            // Puntos Vertical
            PdfPTable puntitos = new PdfPTable(1);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color_negro);
            puntitos.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos.setWidthPercentage(100); // ancho completo

            // Two 100-point dots stacked in one column, the same size as the divider in
            // crearPDFM1.
            PdfPCell puntitos1 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 100, estilo_bold, color_gris)));
            puntitos1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos1.setBorder(0);
            puntitos.addCell(puntitos1);

            PdfPCell puntitos2 = new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita, 100, estilo_bold, color_gris)));
            puntitos2.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos2.setBorder(0);
            puntitos.addCell(puntitos2);

            documento.add(puntitos);

            // Segunda tabla con llaves
            PdfPTable texto_p = new PdfPTable(2);
            // White default borders, so only the two folio cells show, one aligned left and one
            // right.
            texto_p.getDefaultCell().setBorder(Rectangle.TOP);
            texto_p.getDefaultCell().setBorderColor(BaseColor.WHITE);
            texto_p.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

            // The small folio copies, prefixed "F: " and padded with two blank lines above and
            // below.
            PdfPCell peque1 = new PdfPCell(new Paragraph("\n\n F: " + this.Conf.getUsuPlacas() + "\n\n", FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
            peque1.setHorizontalAlignment(Element.ALIGN_LEFT);
            peque1.setBorder(0);
            texto_p.addCell(peque1);

            PdfPCell peque2 = new PdfPCell(new Paragraph("\n\n F: " + this.Conf.getUsuPlacas() + "\n\n", FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
            peque2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            peque2.setBorder(0);
            texto_p.addCell(peque2);

            // After the folio row, the dot table is added four more times, giving five dot blocks
            // in total counting the one above.
            documento.add(texto_p);
            documento.add(puntitos);
            documento.add(puntitos);
            documento.add(puntitos);
            documento.add(puntitos);

            // Tercera tabla con llaves
            PdfPTable texto_g = new PdfPTable(1);
            // White default borders again, so the single large folio cell below shows with no
            // rule.
            texto_g.getDefaultCell().setBorder(Rectangle.TOP);
            texto_g.getDefaultCell().setBorderColor(BaseColor.WHITE);
            texto_g.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

            // The folio at 100 points, the largest text on the tag.
            PdfPCell grande = new PdfPCell(new Paragraph("\n\n F: " + this.Conf.getUsuPlacas() + "\n\n", FontFactory.getFont("assets/fonts/m_semibold.ttf", 100, Font.NORMAL, BaseColor.BLACK)));
            grande.setHorizontalAlignment(Element.ALIGN_LEFT);
            grande.setBorder(0);
            texto_g.addCell(grande);

            documento.add(texto_g);

            // Cierra el documento al finalizar la creación.
            documento.close();
        } catch (FileNotFoundException e) {
            // Imprime un seguimiento de pila si se produce una excepción de archivo no encontrado.
            e.printStackTrace();
        } catch (DocumentException e) {
            // Imprime un seguimiento de pila si se produce una excepción relacionada con el documento.
            e.printStackTrace();
        } catch (IOException e) {
            // Lanza una excepción de tiempo de ejecución si se produce una excepción de E/S.
            throw new RuntimeException(e);
        }

    }

    /**
     * Sends the full ticket to the saved printer, building its content from ja1, ja2, Conf flags
     * and cached bitmaps. A field is filled only when its Conf flag is "1" and is set to null
     * otherwise.
     */
    private void imprimirDirecto() {
        // The logo is read from disk again at print time rather than taken from
        // imgBitmapLogoComercio. A missing file gives null, the same as the logo flag being off.
        Bitmap logo_comercio=BitmapFactory.decodeFile(this.rutaBaseLocal+ "/logoComercio.png");
        Bitmap qr=this.imgBitmapCodigoQR;
        Bitmap golpes=this.imgBitmapGolpesAuto;

        loadingProcess.show();
        EscPosHelper helper=new EscPosHelper(this);
        try {
            // A null MAC means no printer has been chosen yet; the method hides the indicator,
            // shows a toast and returns without building or printing anything.
            String mac=EscPosHelper.getMacGuardada(this);
            if(mac==null){
                loadingProcess.cancel();
                Toast.makeText(this,"Selecciona una impresora primero",Toast.LENGTH_SHORT).show();
                return;
            }
            EscPosHelper.Cliente b=new EscPosHelper.Cliente();
            b.nombreValet    =this.ja1.getString(0);
            b.folio          =Conf.getUsuPlacas();
            b.fecha          =ja1.getString(3);
            // A null logo or a null entry in any field below is passed through as is, so the
            // printed ticket leaves that part out.
            b.logo           =Conf.getLogEst().equals("1")?logo_comercio :null;
            // The commerce name and the phone from Conf are joined with " - ". For example, Plaza
            // and 123 give "Plaza - 123".
            b.comercio       =Conf.getNomEst().equals("1")?ja1.getString(1)+" - "+Conf.getTelC():null;
            b.qr             =qr;
            b.cliente        =null;
            b.telefono       =null;
            b.placa          =ja1.getString(2);
            b.descripcion    =null;
            // Cost and objects follow the same flags as the screen and the PDF. Cost is passed
            // without the "$ " prefix that the PDF adds.
            b.costo          =Conf.getCosto().equals("1")?ja1.getString(4):null;
            b.objetos        =Conf.getObjetos().equals("1")?Objetos_v:null;
            // The damage bitmap is passed only for flag "1" with a non-empty name. It is still
            // null if the download has not finished or has failed.
            b.golpes         =Conf.getDanios().equals("1")&&!(ja2.getString(1).isEmpty())?golpes:null;
            b.nivelGas       =null;
            b.accesorios     =null;
            b.kilometraje    =null;
            // The same clause text as the PDF terms cell, sent only for flag "1".
            b.terminos       =Conf.getTerCon().equals("1")
                    ?"LA ENTREGA DEL PRESENTE BOLETO, APLICA LA ACEPTACIÓN DE LAS SIGUIENTE \n" +
                    "CLAUSULAS \n" +
                    "PRIMERA.- El USUARIO DEL SERVICIO ACEPTA QUE LOS DAÑOS OCASIONADOS A SU VEHICULO POR EL PERSONAL DEL PRESTADOR DEL SERVICIO SERÁN REPARADOS EN LOS TALLERES DE NUESTRA EMPRESA A TOTAL SATISFACCIÓN DEL CLIENTE. \n" +
                    "SEGUNDA.- LA EMPRESA ASUME LA RESPONSABILIDAD UNICAMENTE POR EL VEHICULO REGISTRADO Y DETALLADO AL FRENTE DE ESTE CONTRATO Y SOLO AL PORTADOR DEL MISMO SE LE HARÁ ENTREGA  DE LA UNIDAD EN CASO DE EXTRAVÍO SE HARÁ ENTREGA A QUIEN ACREDITE SU PROPIEDAD. \n" +
                    "TERCERA.- EL PRESTADOR DEL SERVICIO RESPONDERÁ POR LOS OBJETOS DEJADOS EN EL INTERIOR DE SU VEHICULO COMO SON TELÉFONOS, COMPUTADORAS, LENTES, ETC. SIEMPRE Y CUANDO EXISTA CONSTANCIA POR ESCRITO DE HABERLOS REPORTADO AL PERSONAL DEL VALET PARKING. \n" +
                    "CUARTA.-  EL PRESTADOR DEL SERVICIO CUENTA CON UNA PÓLIZA DE SEGURO  DE RESPOSIBILIDAD  CIVIL POR ROBO TOTAL HASTA POR LA CANTIDAD DE $300,000.00 M.N POR PARTE DE SEGUROS ATLAS, ACEPTADO EL USUARIO DEL SERVICIO QUE SI EL VEHICULO DESCRITO EN EL PRESENTE CONTRATO VALE MAS DE DICHA CANTIDAD SU DEMASÍA ASÍ COMO EL DEDUCIBLE CORRERA POR SU CUENTA. \n" +
                    "QUINTA.- EL PRESTADOR DEL SERVICIO NO SE HACE RESPONSABLE POR: \n" +
                    "A) INCENDIO MOTIVADO POR DEFICIENCIAS DE INSTALACIÓN ELÉCTRICA O FALLAS DEL CARBURADOR. \n" +
                    "B) DESPERFECTOS MECÁNICAS NO IMPUTABLES AL PERSONAL DEL PRESTADOR DEL SERVICIO DE ESTACIONAMIENTO. \n" +
                    "C) SINIESTRO A CAUSA DE INUNDACIONES, INCENDIOS, TERREMOTOS,ALBOROTOS POLULARES O DE ESTUDIANTES , O CUALQUIER OTRO QUE NO LEA SEA IMPUTABLE AL PERSONAL DEL PRESTADOR DE SERVICIO DE ESTACIONMIENTO. \n" +
                    "SEXTA.- EL PRESTADOR DE SERVICIO SE DESLINDA DE CUALQUIER RESPONSABILIDAD PENAL O CIVIL O DE CUALQUIER OTRA ÍNDOLE CUANDO EL VEHICULO SEA IRREGULAR O ESTE REPORTADO COMO ROBADO. \n" +
                    "NOTA IMPORTANTE: SI EL USUARIO DEL SERVICIO DE ESTACIONAMIENTO NO ESTA DE ACUERDO CON LAS CLAUSULAS QUE ANTECEDEN DEBERA RETIRAR SU VEHICULO INMEDIATAMENTE ENTERADO QUE SOLAMENTE ESTA PROTEGIDO EL AUTOMOVIL REGISTRADO EN EL REPRESENTANTE CONTRATO."
                    :null;
            // The value returned by TCliente is sent to the saved MAC. Both callbacks hide the
            // indicator and report the outcome with a toast.
            helper.imprimir(mac, helper.TCliente(b), new EscPosHelper.Callback() {
                @Override public void onExito()           {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(Ticket.this,"Ticket impreso ✓");}
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(Ticket.this,msg);
                }
            });
        } catch (JSONException e) {
            // A missing ja1 or ja2 index ends here: the indicator is hidden but no message is
            // shown.
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Prints the key tag to the saved printer; the only data sent is the folio from Conf, so it
     * reads neither ja1 nor ja2.
     */
    private void imprimirDirecto2() {
        loadingProcess.show();
        EscPosHelper helper=new EscPosHelper(this);
        // The same no-printer check as imprimirDirecto, which returns before the content is built.
        String mac=EscPosHelper.getMacGuardada(this);
        if(mac==null){
            loadingProcess.cancel();
            Toast.makeText(this,"Selecciona una impresora primero",Toast.LENGTH_SHORT).show();
            return;
        }
        EscPosHelper.ClienteLLave c=new EscPosHelper.ClienteLLave();
        c.id=Conf.getUsuPlacas();
        // The value returned by TClienteLlave for the folio is sent to the saved MAC. Both
        // callbacks hide the indicator and report with a toast.
        helper.imprimir(mac, helper.TClienteLlave(c), new EscPosHelper.Callback() {
            @Override public void onExito()           {
                loadingProcess.cancel();
                ToastValet.mostrarToastCorrecto(Ticket.this,"Ticket impreso ✓");}
            @Override public void onError(String msg) {
                loadingProcess.cancel();
                ToastValet.mostrarToastIncorrecto(Ticket.this,msg);
            }
        });
    }

    // Método para imprimir el PDF con llaves usando el sistema de impresión de Android.
    private void printPDF2() {
        // The key PDF is rebuilt before printing so that the file matches the current folio, and
        // the indicator is hidden before the system print UI opens.
        crearPDF2();
        loadingProcess.cancel();
        // Obtiene el gestor de impresión del sistema.
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            // Crea un adaptador de documento PDF usando la actividad actual y la ruta del archivo PDF a imprimir.
            PrintDocumentAdapter printAdapter = new PdfDocumentAdapter(Ticket.this, getAppPath() + FILE_PRINT2, FILE_PRINT2);
            // Inicia el trabajo de impresión con un nombre de trabajo ("Document") y los atributos de impresión predeterminados.
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            // Muestra un mensaje de error si ocurre una excepción durante la impresión.
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Método para obtener la ruta en el almacenamiento externo donde se guardarán los archivos PDF.
    private String getAppPath() {
        // Crea una instancia de File que representa la carpeta donde se guardarán los archivos PDF en el almacenamiento externo.
        File dir = new File(getExternalFilesDir(null), "");
        // Verifica si la carpeta no existe y la crea si es necesario.
        if (!dir.mkdirs()) {
            // mkdirs() returns false when the directory already exists, so mkdir() is tried as a
            // fallback. The returned path ends in the separator, so appending FILE_PRINT directly
            // gives the full file path.
            dir.mkdir();
        }
        // Devuelve la ruta completa como una cadena.
        return dir.getPath() + File.separator;
    }

    /**
     * Back leaves this screen and opens DashBoardActivity explicitly, then finish() removes this
     * activity from the back stack.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent pantallaInicio = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(pantallaInicio);
        finish();
    }
}
