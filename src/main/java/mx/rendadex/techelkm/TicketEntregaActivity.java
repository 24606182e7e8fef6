/*
 * Loads one valet ticket from two server requests, shows it on screen, and prints it either to a
 * saved thermal printer or to PDF files. onCreate stores the folio id in Conf, builds the QR
 * bitmap and calls valet(). When valet() succeeds it calls valet2(), which fills the views through
 * valet_info() and then fetches the damage picture through Firebase Storage and DownloadImageTask.
 * That task builds the full PDF once the picture arrives. The arrays ja1 and ja2, Objetos_v and
 * the bitmap fields are shared state read by the customer ticket builders, so those builders
 * expect both requests to have succeeded first. Request, parse, lookup and download failures all
 * end in errorAlGnerarTicket(), which hides the loading indicator and shows an alert.
 */
package mx.rendadex.techelkm;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.time.LocalDateTime;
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

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * All ticket state lives in instance fields that the request chain started by onCreate fills in.
 * The print and PDF methods read those fields directly instead of taking parameters, so calling
 * them before the chain has run leaves them with null or stale data.
 */
public class TicketEntregaActivity extends Menu {

    /**
     * Assigned in valet_info, but imprimirDirecto declares a Bitmap local with the same name that
     * hides it. The printed QR therefore always comes from imgBitmapCodigoQR, never from this
     * string.
     */
    String qr;
    List<ValetModel> ValetModelList = new ArrayList<>();
    /**
     * Both names are appended to getAppPath(), which already ends in a separator. Every crearPDFM
     * method overwrites FILE_PRINT, so the file holds whichever layout ran last.
     */
    private static final String FILE_PRINT = "ticekt.pdf";
    /**
     * Written only by crearPDF2 and read only by printPDF2, so the key tag file never collides
     * with the customer ticket file.
     */
    private static final String FILE_PRINT2 = "ticekt_key.pdf";
    ImageView view_foto1;
    ImageView view_foto2;
    TextView valet, comercio, fechas, folio, placa, costo;
    Configuracion Conf;
    ProgressDialog pd, pd2;
    /**
     * ja1 comes from the first request: index 0 is the valet name, 1 the business name, 2 the
     * plate, 3 the date printed on tickets and 4 the cost. ja2 comes from the second: index 0 is
     * the reported objects and 1 the damage image file name, which is empty when there is no
     * picture. Both are null until their response parses.
     */
    JSONArray ja2, ja1;
    /**
     * Reported objects text taken from ja2 index 0. It is replaced by "Ninguno" when that entry is
     * empty, so tickets print a word instead of a blank objects section.
     */
    String Objetos_v;
    /**
     * Download URL of the damage picture as resolved by Firebase Storage. It is logged and then
     * passed as the only argument to DownloadImageTask.
     */
    String auto = "";
    LinearLayout registrar3;
    Button Compartir;
    Button Llaves;
    /**
     * storageReference is the bucket root. descargarImagenGolpeAuto resolves the damage picture
     * below it, and the reference is created once in onCreate.
     */
    FirebaseStorage storage;
    StorageReference storageReference;
    private AlertDialog dialog;
    LoadingProcess loadingProcess;
    public static final PdfNumber PORTRAIT = new PdfNumber(0);
    /**
     * Either print button sets this to false, and DownloadImageTask sets it back to true once the
     * damage picture is decoded. onResume closes the loading indicator only while it is false.
     */
    boolean mostrarProgressDialog = true;
    Bitmap imagen4;
    /**
     * Stays null until DownloadImageTask decodes the damage picture. imprimirDirecto and
     * crearPDFM5 read it, so a print made before the download finishes carries no damage image.
     */
    private Bitmap imgBitmapGolpesAuto = null;
    /**
     * Built at 300 by 300 pixels from Conf.getLink(), once in onCreate and again in valet_info. It
     * is shown on screen, written to a PNG for the PDFs and passed to the thermal ticket.
     */
    private Bitmap imgBitmapCodigoQR = null;
    /**
     * Decoded in onCreate from logoComercio.png under rutaBaseLocal. BitmapFactory.decodeFile
     * returns null for a missing or undecodable file, and valet_info shows the logo only when it
     * is non-null.
     */
    private Bitmap imgBitmapLogoComercio = null;
    /**
     * Absolute path of the app-specific external folder with no trailing separator. For that
     * reason callers add "/logoComercio.png" with its own slash.
     */
    private String rutaBaseLocal = "";





    /**
     * Builds helpers, images and listeners first, then points Conf at the folio and starts the
     * loading chain last, because every step of that chain reads the views and fields set up above
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticketentrega);

        // This first Configuracion is built on the application context. It is used for setLink and
        // getLink before being replaced by the instance created on the activity context further
        // down.
        Conf = new Configuracion(getApplicationContext());
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        pd = new ProgressDialog(this);
        pd.setMessage("Cargando...");
        pd2 = new ProgressDialog(this);
        pd2.setMessage("Cargando...");

        //Botones Menu
        Compartir = findViewById(R.id.btnCompartir);

        Llaves = findViewById(R.id.btnLlaves);


        //DEFINICIÓN DE CUADRO DE DIALOGO
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Please Wait")
                .create();

        // LoadingProcess is the loading indicator for the whole screen. Its show and cancel calls
        // are split across asynchronous callbacks, so each success and failure path has to cancel
        // it on its own.
        loadingProcess = new LoadingProcess( this);

        imagen4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.fondo_espacio2);

        // getExternalFilesDir(null) is the app's own external folder, which needs no storage
        // permission. The logo, the PDFs and getAppPath() all resolve to this folder.
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();

        // Read once for the screen. imprimirDirecto decodes the same file again at print time, so
        // a logo saved after onCreate reaches the thermal ticket but not the on-screen view.
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        // The link is stored before the QR is generated because both this QR and the one rebuilt
        // in valet_info encode Conf.getLink().
        Conf.setLink("https://valet.example");

        // Built here so a QR bitmap exists before any response arrives. valet_info later replaces
        // it with one built from the same link.
        imgBitmapCodigoQR =  GenerarImagenQR.generateQRCode(
                this,
                Conf.getLink(),
                300,
                300
        );

        //PERMISOS E IMPRESIÓN DE TICKETS
        Dexter.withActivity(TicketEntregaActivity.this)
                .withPermission(WRITE_EXTERNAL_STORAGE)
                .withListener(
                        new PermissionListener() {
                            // The print buttons get click listeners only from this callback, so
                            // they do nothing when tapped until the permission prompt has been
                            // answered.
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse)
                            {
                                // The print buttons get listeners whether the permission is
                                // granted or not. If it is denied, the toast is shown as well.
                                Compartir.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Clearing the flag lets onResume close the loading
                                        // indicator if the activity pauses and resumes while the
                                        // print is in progress.
                                        mostrarProgressDialog = false;
                                        loadingProcess.show();
                                        // imprimirDirecto calls show() again itself, so the
                                        // indicator is simply shown twice before the same cancel.
                                        imprimirDirecto();

                                    }
                                });

                                // The key tag needs only the folio id, so this button works even
                                // while the ticket requests are still pending.
                                Llaves.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mostrarProgressDialog = false;
                                        loadingProcess.show();
                                        imprimirDirecto2();
                                    }
                                });
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse)
                            {
                                ToastValet.mostrarToastIncorrecto(TicketEntregaActivity.this, permissionDeniedResponse.getPermissionName() + "need enable");
                                onPermissionGranted(null);

                            }

                            // Runs when Android wants an explanation shown before the prompt.
                            // Calling continuePermissionRequest right away skips any explanation
                            // screen and lets the system prompt appear.
                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest,
                                                                           PermissionToken permissionToken)
                            {
                                permissionToken.continuePermissionRequest();

                            }
                        }).check();


        // From here on Conf is this activity-context instance. setUsuPlacas and every later
        // getter, including the request parameters, go through it.
        Conf = new Configuracion(this);
        view_foto1 = findViewById(R.id.view_foto1);
        view_foto2 = findViewById(R.id.view_foto2);

        valet = findViewById(R.id.valet);
        comercio = findViewById(R.id.comercio);
        fechas = findViewById(R.id.fechas);
        folio = findViewById(R.id.folio);
        placa = findViewById(R.id.placa);
        costo = findViewById(R.id.costo);

        // Both requests' getParams and every ticket builder read this folio id. It must be set
        // before valet() runs, since Volley calls getParams only when it sends the request.
        Conf.setUsuPlacas("915");

        // The indicator stays visible through valet() and valet2(). It closes when valet2 parses
        // its response or when errorAlGnerarTicket runs.
        loadingProcess.show();
        valet();
    }//Metodo OnCreate

    @Override
    public void onResume() {
        super.onResume();
        OpcionesBotones.botonPresionado(Compartir, 1);
        OpcionesBotones.botonPresionado(Llaves, 1);
        // On first start the flag is true, so resuming never closes the indicator opened in
        // onCreate while the requests are still running.
        if (!mostrarProgressDialog){
            loadingProcess.cancel();
        }
    }


    /**
     * First link of the chain. It posts the folio id, stores the parsed array in ja1 and only then
     * starts valet2(), so valet_info can rely on ja1 being set.
     */
    public void valet() {
        // Volley delivers both listeners on the main thread, so the views and fields they touch
        // are changed on the same thread that reads them.
        String URL = "https://valet.example/app/auto6.php";
        RequestQueue requestQueue = Volley.newRequestQueue(TicketEntregaActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body can hold several arrays separated by " ][ ", and this joins them into
                // one array. For example, ["A", "B" ][ "C"] becomes ["A", "B","C"], with the
                // second bracket pair merged away.
                String cadena = response.replace(" ][ ", ",");
                // An empty body skips both parsing and the error alert. The chain stops here and
                // the indicator from onCreate stays shown.
                if (cadena.length() > 0) {
                    try {
                        Log.e("qr", cadena);
                        ja1 = new JSONArray(cadena);
                        valet2();
                    } catch (JSONException e) {
                        // Text that is not a JSON array gets the same alert as a network error.
                        errorAlGnerarTicket();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures, timeouts and HTTP error statuses all reach this listener. The
                // alert it triggers also cancels the loading indicator.
                errorAlGnerarTicket();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as a form-encoded POST body with a single id field. valet2 sends the same
                // folio id to its own endpoint.
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second request. It loads the reported objects and the damage image name into ja2, then fills
     * the screen and fetches the damage image.
     */
    public void valet2() {
        // Same request pattern and same id parameter as valet(), but the result is stored in ja2.
        String URL = "https://valet.example/app/auto27.php";
        RequestQueue requestQueue = Volley.newRequestQueue(TicketEntregaActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String cadena = response.replace(" ][ ", ",");
                if (cadena.length() > 0) {
                    try {
                        Log.e("Ja2", cadena);
                        ja2 = new JSONArray(cadena);

                        // Only an empty string becomes "Ninguno". A JSON null in that position
                        // reaches getString as the text "null", which is not empty and is kept as
                        // is.
                        if (ja2.getString(0).equals("")) {
                            Objetos_v = "Ninguno";
                        } else {
                            Objetos_v = ja2.getString(0);
                        }
                        // The indicator closes before the screen is filled. The damage download
                        // that follows runs without any visible progress.
                        loadingProcess.cancel();
                        valet_info();
                        // The download runs last because its completion builds crearPDFM5, which
                        // reads ja1, ja2 and Objetos_v as set just above.
                        descargarImagenGolpeAuto();
                    } catch (JSONException e) {
                        errorAlGnerarTicket();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                errorAlGnerarTicket();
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
     * Resolves the damage picture's download URL and hands it to DownloadImageTask. With an empty
     * file name it does nothing, so imgBitmapGolpesAuto stays null and crearPDFM5 is never run for
     * this ticket.
     */
    private void descargarImagenGolpeAuto(){
        try {
            if (!ja2.getString(1).isEmpty()) {
                // The object path joins Conf.getNip(), "/auto/" and the file name. For example,
                // nip "7" and file "a.jpg" give "7/auto/a.jpg".
                StorageReference fileReference = storageReference.child(
                        Conf.getNip() + "/auto/" + ja2.getString(1));

                fileReference.getDownloadUrl()
                        .addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                auto = String.valueOf(uri);
                                Log.e("RutaAuto ", "EXAMPLECO AUTO: " + auto );
                                // Storage task listeners run on the main thread, where Android
                                // forbids network I/O. The HTTP fetch is therefore moved into an
                                // AsyncTask.
                                new DownloadImageTask().execute(auto);
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception) {
                                // A missing object or a failed lookup ends in the same alert as a
                                // request failure.
                                errorAlGnerarTicket();
                            }
                        });
            }
        } catch (JSONException e) {
            // Reached only when ja2 has no index 1. That happens only if the second response array
            // holds a single element.
            errorAlGnerarTicket();
            e.printStackTrace();
        }
    }

    /**
     * Fills the on-screen ticket from ja1 and Conf. It must run after valet() has parsed ja1. A
     * missing index only logs the exception and leaves the views after it empty.
     */
    public void valet_info() {
        try {

            loadingProcess.cancel();
            LocalDateTime hoy = LocalDateTime.now();
            valet.setText(ja1.getString(0).toUpperCase());
            comercio.setText(ja1.getString(1).toUpperCase());
            folio.setText("Folio: " + Conf.getUsuPlacas());
            placa.setText(ja1.getString(2));
            costo.setText("$ " + ja1.getString(4));
            // The date is built from the device clock with no zero padding. For example, day 5,
            // month 3, hour 9 and minute 7 show as "5-3-<year> 9:7". The PDFs print ja1 index 3
            // instead.
            fechas.setText(hoy.getDayOfMonth() + "-" + hoy.getMonthValue() + "-" + hoy.getYear() + " " +
                    hoy.getHour() + ":" + hoy.getMinute());
            qr = "https://api.qrserver.com/v1/create-qr-code/?size=300x300&data=" +
                    Conf.getLink() + "&.png";

            // If generateQRCode returns null, the field becomes null and the check below leaves
            // the image view as it was.
            imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(
                    this,
                    Conf.getLink(),
                    300,
                    300
            );

            if (imgBitmapCodigoQR != null) {
                view_foto1.setImageBitmap(imgBitmapCodigoQR);
            }

            // The logo view is left unchanged when logoComercio.png was missing or unreadable at
            // onCreate time.
            if (imgBitmapLogoComercio != null) {
                view_foto2.setImageBitmap(imgBitmapLogoComercio);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Shared failure path for the two requests, the Storage lookup and the image download. It
     * cancels the indicator and shows an alert whose button callbacks are empty, so dismissing it
     * changes no state.
     */
    private void errorAlGnerarTicket(){
        loadingProcess.cancel();
        AlertaValet.showCustomDialog(TicketEntregaActivity.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
        }, Global.getTituloAlerta(), "Error al generar ticket, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(),
                true, false);
    }


    // Genera el ticket en PDF con nombre del valet, folio, fecha, QR, placa y costo.
    private void crearPDFM1() {

        // Writes a one-column iText table to getAppPath() + FILE_PRINT with the valet name, folio,
        // date, QR, plate, cost and footer. Every crearPDFM method writes this same file, so the
        // most recent call determines its content.
        try {

            File dir = new File(getAppPath());
            // getAppPath() already creates the folder. The FileOutputStream below still needs it
            // to exist, or it throws FileNotFoundException.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Document doc = new Document();
            FileOutputStream fos = new FileOutputStream(new File(dir, FILE_PRINT));
            // The writer must be attached before doc.open(), or the document has no output to send
            // pages to.
            PdfWriter.getInstance(doc, fos);
            doc.open();

            // Sizes are in points: ta_40 holds 35, ta_30 holds 25 and ta_17 holds 17. The numbers
            // in the names do not match the sizes used.
            float[] columnWidths = {.15f, 2.25f, .15f};
            int ta_40 = 35;
            int ta_30 = 25;
            int ta_17 = 17;
            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal = "assets/fonts/m_regular.ttf";

            PdfPCell linea_separacion = new PdfPCell(
                    new Paragraph("___________________________________",
                            FontFactory.getFont(fuente_negrita, ta_17, estilo_normal, BaseColor.BLACK)));
            linea_separacion.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_separacion.setBorder(0);


            PdfPTable tablaTicket = new PdfPTable(1);

            // Border flag 1 is the top edge. Cells added as plain text or Phrase copy this default
            // and draw a black line above them, while each explicit PdfPCell below sets border 0
            // and draws none.
            tablaTicket.getDefaultCell().setBorder(1);

            tablaTicket.getDefaultCell().setBorderColor(color_negro);

            tablaTicket.getDefaultCell().setBackgroundColor(color_blanco);

            // A width of 100 percent makes the single column span the page's full text width.
            tablaTicket.setWidthPercentage(100);


            // The leading " \n" puts a blank line above the name. toUpperCase follows the device's
            // default locale.
            PdfPCell celdaNombreValet = new PdfPCell(new Paragraph(" \n" + ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(0);
            tablaTicket.addCell(celdaNombreValet);

            // The folio comes from Conf, not from ja1, so it matches the id that both requests
            // sent.
            PdfPCell celdaFolioComercio = new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(0);
            tablaTicket.addCell(celdaFolioComercio);

            // The date on the PDF is ja1 index 3, so it can differ from the device-time date shown
            // on screen.
            PdfPCell celdaFechaTicket = new PdfPCell(new Paragraph(ja1.getString(3) + "\n",
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(0);
            celdaFechaTicket.setPaddingBottom(30);
            tablaTicket.addCell(celdaFechaTicket);

            // This blank spacer goes through the default cell, so it carries the black top border
            // set above.
            tablaTicket.addCell("\n\n");

            // Image.getInstance is given a file path, so the QR bitmap is first written out as a
            // PNG.
            String imagePath = saveBitmapToFile(imgBitmapCodigoQR );

            Image imageQR = null;
            try {
                imageQR = Image.getInstance(imagePath);
            } catch (IOException e) {
                // An unreadable QR file stops generation with an unchecked exception instead of
                // being logged like the other failures.
                throw new RuntimeException(e);
            }

            PdfPCell celdaImgQr = new PdfPCell(imageQR);
            celdaImgQr.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgQr.setBorder(0);
            tablaTicket.addCell(celdaImgQr);


            // Only this layout starts the plate title with two blank lines. The other crearPDFM
            // methods use plain "Placa:".
            PdfPCell celdaPlacaTitulo = new PdfPCell(new Paragraph("\n\nPlaca:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(0);
            tablaTicket.addCell(celdaPlacaTitulo);

            PdfPCell celdaPlacaTexto = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(0);
            celdaPlacaTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaPlacaTexto);


            PdfPCell celdaCostoTitulo = new PdfPCell(new Paragraph("Costo:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaCostoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTitulo.setBorder(0);
            tablaTicket.addCell(celdaCostoTitulo);

            PdfPCell celdaCostoTexto = new PdfPCell(new Paragraph("$ " + ja1.getString(4),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaCostoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTexto.setBorder(0);
            celdaCostoTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaCostoTexto);

            tablaTicket.addCell(new Phrase("\n\n"));

            // Footer in bold ta_30 type with blank lines around it. The spacer above it again goes
            // through the bordered default cell.
            PdfPCell celdaLink = new PdfPCell(new Paragraph("\n www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_bold, color_negro)));
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(0);
            tablaTicket.addCell(celdaLink);

            // The table is added only once all its cells are in place. iText lays it out at this
            // point and splits rows across pages when they do not fit.
            doc.add(tablaTicket);

            // close() completes the PDF and, through PdfWriter, also closes fos. Without it the
            // file on disk would be incomplete.
            doc.close();


        } catch (FileNotFoundException e) {
            // FileNotFoundException has to be caught before IOException because it is a subclass.
            // Only these two checked cases and JSONException are logged, while other IOExceptions
            // become unchecked.
            e.printStackTrace();

        } catch (DocumentException e) {
            e.printStackTrace();

        } catch (IOException e) {
            throw new RuntimeException(e);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Genera el ticket en PDF agregando objetos reportados y daños registrados.
    private void crearPDFM2() {

        // Same header, QR, plate and cost as crearPDFM1. It then adds a reported-objects section
        // and, when ja2 names a file, the damage picture above the footer.
        try {

            File dir = new File(getAppPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Document doc = new Document();
            FileOutputStream fos = new FileOutputStream(new File(dir, FILE_PRINT));
            PdfWriter.getInstance(doc, fos);
            doc.open();

            float[] columnWidths = {.15f, 2.25f, .15f};
            int ta_40 = 35;
            int ta_30 = 25;
            int ta_17 = 17;
            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal = "assets/fonts/m_regular.ttf";

            PdfPCell linea_separacion = new PdfPCell(
                    new Paragraph("___________________________________",
                            FontFactory.getFont(fuente_negrita, ta_17, estilo_normal, color_negro)));
            linea_separacion.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_separacion.setBorder(0);


            PdfPTable tablaTicket = new PdfPTable(1);

            tablaTicket.getDefaultCell().setBorder(1);

            tablaTicket.getDefaultCell().setBorderColor(color_negro);

            tablaTicket.getDefaultCell().setBackgroundColor(color_blanco);

            tablaTicket.setWidthPercentage(100);


            PdfPCell celdaNombreValet = new PdfPCell(new Paragraph(" \n" + ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(0);
            tablaTicket.addCell(celdaNombreValet);

            PdfPCell celdaFolioComercio = new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(0);
            tablaTicket.addCell(celdaFolioComercio);

            PdfPCell celdaFechaTicket = new PdfPCell(new Paragraph(ja1.getString(3) + "\n",
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(0);
            celdaFechaTicket.setPaddingBottom(30);
            tablaTicket.addCell(celdaFechaTicket);

            tablaTicket.addCell("\n\n");

            String imagePath = saveBitmapToFile(imgBitmapCodigoQR );

            Image imageQR = null;
            try {
                imageQR = Image.getInstance(imagePath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell celdaImgQr = new PdfPCell(imageQR);
            celdaImgQr.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgQr.setBorder(0);
            tablaTicket.addCell(celdaImgQr);


            // Unlike crearPDFM1, the plate title has no leading blank lines. Instead, a five-line
            // spacer appears after the cost.
            PdfPCell celdaPlacaTitulo = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(0);
            tablaTicket.addCell(celdaPlacaTitulo);

            PdfPCell celdaPlacaTexto = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(0);
            celdaPlacaTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaPlacaTexto);


            PdfPCell celdaCostoTitulo = new PdfPCell(new Paragraph("Costo:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaCostoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTitulo.setBorder(0);
            tablaTicket.addCell(celdaCostoTitulo);

            PdfPCell celdaCostoTexto = new PdfPCell(new Paragraph("$ " + ja1.getString(4),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaCostoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTexto.setBorder(0);
            celdaCostoTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaCostoTexto);


            tablaTicket.addCell(new Phrase("\n\n\n\n\n"));


            PdfPCell celdaObjetosValorTitulo = new PdfPCell(new Paragraph("Objetos Reportados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaObjetosValorTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaObjetosValorTitulo.setBorder(0);
            tablaTicket.addCell(celdaObjetosValorTitulo);

            // Objetos_v is set only in valet2, so this section depends on that request having
            // succeeded.
            PdfPCell celdaObjetosValorTexto = new PdfPCell(new Paragraph(Objetos_v,
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaObjetosValorTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaObjetosValorTexto.setBorder(0);
            celdaObjetosValorTexto.setPaddingBottom(40);
            tablaTicket.addCell(celdaObjetosValorTexto);

            tablaTicket.addCell(new Phrase("\n"));

            // Título Daños al Auto
            PdfPCell celdaDanosAutoTitulo = new PdfPCell(new Paragraph("Daños Registrados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaDanosAutoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaDanosAutoTitulo.setBorder(0);
            celdaDanosAutoTitulo.setPaddingTop(20);
            celdaDanosAutoTitulo.setPaddingBottom(40);
            tablaTicket.addCell(celdaDanosAutoTitulo);

            tablaTicket.addCell(new Phrase("\n\n\n\n"));


            // The damage image is added only when ja2 names a file. Its bitmap must already be in
            // imgBitmapGolpesAuto, which only DownloadImageTask fills.
            if (!ja2.getString(1).isEmpty()) {

                // Imagen de Daños
                String imagePath2 = saveBitmapToFile(imgBitmapGolpesAuto);

                Image imageAuto = null;
                try {
                    imageAuto = Image.getInstance(imagePath2);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                PdfPCell celdaImgDanos = new PdfPCell(imageAuto);
                celdaImgDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaImgDanos.setBorder(0);
                // 80 points of top padding separate the picture from the spacer and title above
                // it.
                celdaImgDanos.setPaddingTop(80);
                tablaTicket.addCell(celdaImgDanos);

            }

            tablaTicket.addCell(new Phrase("\n\n"));

            PdfPCell celdaLink = new PdfPCell(new Paragraph("\n www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_bold, color_negro)));
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(0);
            tablaTicket.addCell(celdaLink);

            doc.add(tablaTicket);

            doc.close();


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

    // Genera el ticket en PDF con logotipo y nombre del comercio, objetos reportados y daños registrados.
    private void crearPDFM3() {

        // Like crearPDFM2, with the business logo and name inserted after the date. The logo is
        // read straight from logoComercio.png, not from imgBitmapLogoComercio.
        try {

            File dir = new File(getAppPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Document doc = new Document();
            FileOutputStream fos = new FileOutputStream(new File(dir, FILE_PRINT));
            PdfWriter.getInstance(doc, fos);
            doc.open();

            float[] columnWidths = {.15f, 2.25f, .15f};
            int ta_40 = 35;
            int ta_30 = 25;
            int ta_17 = 17;
            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal = "assets/fonts/m_regular.ttf";

            PdfPCell linea_separacion = new PdfPCell(
                    new Paragraph("___________________________________",
                            FontFactory.getFont(fuente_negrita, ta_17, estilo_normal, color_negro)));
            linea_separacion.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_separacion.setBorder(0);


            PdfPTable tablaTicket = new PdfPTable(1);

            tablaTicket.getDefaultCell().setBorder(1);

            tablaTicket.getDefaultCell().setBorderColor(color_negro);

            tablaTicket.getDefaultCell().setBackgroundColor(color_blanco);

            tablaTicket.setWidthPercentage(100);


            PdfPCell celdaNombreValet = new PdfPCell(new Paragraph(" \n" + ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(0);
            tablaTicket.addCell(celdaNombreValet);

            PdfPCell celdaFolioComercio = new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(0);
            tablaTicket.addCell(celdaFolioComercio);

            PdfPCell celdaFechaTicket = new PdfPCell(new Paragraph(ja1.getString(3) + "\n",
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(0);
            celdaFechaTicket.setPaddingBottom(30);
            tablaTicket.addCell(celdaFechaTicket);


            Image imgLogoValet = null;
            try {
                imgLogoValet = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                // scaleAbsolute forces the logo to 300 by 300 points whatever the file's
                // proportions, so a non-square logo is stretched.
                imgLogoValet.scaleAbsolute(300,300);
            } catch (IOException e) {
                // In this layout a missing logo file aborts the whole ticket. crearPDFM5 leaves
                // the logo out instead.
                throw new RuntimeException(e);
            }

            PdfPCell celdaImgLogoValet = new PdfPCell(imgLogoValet);
            celdaImgLogoValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgLogoValet.setBorder(0);
            celdaImgLogoValet.setPaddingBottom(30);
            tablaTicket.addCell(celdaImgLogoValet);

            // The business title and name follow the logo, so the business appears before the QR
            // in this layout.
            PdfPCell celdaComercioTitulo = new PdfPCell(new Paragraph("Comercio:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaComercioTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaComercioTitulo.setBorder(0);
            tablaTicket.addCell(celdaComercioTitulo);

            PdfPCell celdaComercioTexto = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase() + "\n \n",
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaComercioTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaComercioTexto.setBorder(0);
            celdaImgLogoValet.setPaddingBottom(30);
            tablaTicket.addCell(celdaComercioTexto);

            tablaTicket.addCell("\n\n");

            // The QR is loaded after the logo and before any damage picture. This keeps the shared
            // PNG path from being read for the wrong image.
            String imagePath = saveBitmapToFile(imgBitmapCodigoQR);

            Image imageQR = null;
            try {
                imageQR = Image.getInstance(imagePath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell celdaImgQr = new PdfPCell(imageQR);
            celdaImgQr.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgQr.setBorder(0);
            tablaTicket.addCell(celdaImgQr);


            PdfPCell celdaPlacaTitulo = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(0);
            tablaTicket.addCell(celdaPlacaTitulo);

            PdfPCell celdaPlacaTexto = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(0);
            celdaPlacaTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaPlacaTexto);


            PdfPCell celdaCostoTitulo = new PdfPCell(new Paragraph("Costo:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaCostoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTitulo.setBorder(0);
            tablaTicket.addCell(celdaCostoTitulo);

            PdfPCell celdaCostoTexto = new PdfPCell(new Paragraph("$ " + ja1.getString(4),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaCostoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTexto.setBorder(0);
            celdaCostoTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaCostoTexto);


            tablaTicket.addCell(new Phrase("\n\n\n\n\n"));


            PdfPCell celdaObjetosValorTitulo = new PdfPCell(new Paragraph("Objetos Reportados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaObjetosValorTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaObjetosValorTitulo.setBorder(0);
            tablaTicket.addCell(celdaObjetosValorTitulo);

            PdfPCell celdaObjetosValorTexto = new PdfPCell(new Paragraph(Objetos_v,
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaObjetosValorTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaObjetosValorTexto.setBorder(0);
            celdaObjetosValorTexto.setPaddingBottom(40);
            tablaTicket.addCell(celdaObjetosValorTexto);

            tablaTicket.addCell(new Phrase("\n"));

            // Título Daños al Auto
            PdfPCell celdaDanosAutoTitulo = new PdfPCell(new Paragraph("Daños Registrados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaDanosAutoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaDanosAutoTitulo.setBorder(0);
            celdaDanosAutoTitulo.setPaddingTop(20);
            celdaDanosAutoTitulo.setPaddingBottom(40);
            tablaTicket.addCell(celdaDanosAutoTitulo);

            tablaTicket.addCell(new Phrase("\n\n\n\n"));

            if (!ja2.getString(1).isEmpty()) {

                String imagePath2 = saveBitmapToFile(imgBitmapGolpesAuto);

                // Imagen de Daños
                Image imageAuto = null;
                try {
                    imageAuto = Image.getInstance(imagePath2);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                PdfPCell celdaImgDanos = new PdfPCell(imageAuto);
                celdaImgDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaImgDanos.setBorder(0);
                celdaImgDanos.setPaddingTop(80);
                tablaTicket.addCell(celdaImgDanos);

            }

            tablaTicket.addCell(new Phrase("\n\n"));

            PdfPCell celdaLink = new PdfPCell(new Paragraph("\n www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_bold, color_negro)));
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(0);
            tablaTicket.addCell(celdaLink);

            doc.add(tablaTicket);

            doc.close();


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

    // Genera el ticket en PDF con nombre del comercio, objetos, daños y términos y condiciones.
    private void crearPDFM4() {

        // Like crearPDFM2 with the business title and name but no logo. A justified terms block
        // follows the damage section.
        try {

            File dir = new File(getAppPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Document doc = new Document();
            FileOutputStream fos = new FileOutputStream(new File(dir, FILE_PRINT));
            PdfWriter.getInstance(doc, fos);
            doc.open();

            float[] columnWidths = {.15f, 2.25f, .15f};
            int ta_40 = 35;
            int ta_30 = 25;
            // ta_20 holds 15 points and is used only for the terms text, the smallest type on the
            // ticket.
            int ta_20 = 15;
            int ta_17 = 17;
            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal = "assets/fonts/m_regular.ttf";



            PdfPCell linea_separacion = new PdfPCell(
                    new Paragraph("___________________________________",
                            FontFactory.getFont(fuente_negrita, ta_17, estilo_normal, color_negro)));
            linea_separacion.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_separacion.setBorder(0);

            PdfPTable tablaTicket = new PdfPTable(1);

            tablaTicket.getDefaultCell().setBorder(1);

            tablaTicket.getDefaultCell().setBorderColor(color_negro);

            tablaTicket.getDefaultCell().setBackgroundColor(color_blanco);

            tablaTicket.setWidthPercentage(100);


            PdfPCell celdaNombreValet = new PdfPCell(new Paragraph(" \n" + ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(0);
            tablaTicket.addCell(celdaNombreValet);

            PdfPCell celdaFolioComercio = new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(0);
            tablaTicket.addCell(celdaFolioComercio);

            PdfPCell celdaFechaTicket = new PdfPCell(new Paragraph(ja1.getString(3) + "\n",
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(0);
            celdaFechaTicket.setPaddingBottom(30);
            tablaTicket.addCell(celdaFechaTicket);

            PdfPCell celdaComercioTitulo = new PdfPCell(new Paragraph("Comercio:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaComercioTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaComercioTitulo.setBorder(0);
            tablaTicket.addCell(celdaComercioTitulo);

            PdfPCell celdaComercioTexto = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase() + "\n \n",
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaComercioTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaComercioTexto.setBorder(0);
            tablaTicket.addCell(celdaComercioTexto);

            tablaTicket.addCell("\n\n");

            String imagePath = saveBitmapToFile(imgBitmapCodigoQR);

            Image imageQR = null;
            try {
                imageQR = Image.getInstance(imagePath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell celdaImgQr = new PdfPCell(imageQR);
            celdaImgQr.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgQr.setBorder(0);
            tablaTicket.addCell(celdaImgQr);


            PdfPCell celdaPlacaTitulo = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(0);
            tablaTicket.addCell(celdaPlacaTitulo);

            PdfPCell celdaPlacaTexto = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(0);
            celdaPlacaTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaPlacaTexto);


            PdfPCell celdaCostoTitulo = new PdfPCell(new Paragraph("Costo:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaCostoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTitulo.setBorder(0);
            tablaTicket.addCell(celdaCostoTitulo);

            PdfPCell celdaCostoTexto = new PdfPCell(new Paragraph("$ " + ja1.getString(4),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaCostoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTexto.setBorder(0);
            celdaCostoTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaCostoTexto);


            tablaTicket.addCell(new Phrase("\n\n\n\n\n"));


            PdfPCell celdaObjetosValorTitulo = new PdfPCell(new Paragraph("Objetos Reportados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaObjetosValorTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaObjetosValorTitulo.setBorder(0);
            tablaTicket.addCell(celdaObjetosValorTitulo);

            PdfPCell celdaObjetosValorTexto = new PdfPCell(new Paragraph(Objetos_v,
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaObjetosValorTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaObjetosValorTexto.setBorder(0);
            celdaObjetosValorTexto.setPaddingBottom(40);
            tablaTicket.addCell(celdaObjetosValorTexto);

            tablaTicket.addCell(new Phrase("\n"));

            // Título Daños al Auto
            PdfPCell celdaDanosAutoTitulo = new PdfPCell(new Paragraph("Daños Registrados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaDanosAutoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaDanosAutoTitulo.setBorder(0);
            celdaDanosAutoTitulo.setPaddingTop(20);
            celdaDanosAutoTitulo.setPaddingBottom(40);
            tablaTicket.addCell(celdaDanosAutoTitulo);

            tablaTicket.addCell(new Phrase("\n\n\n\n"));

            if (!ja2.getString(1).isEmpty()) {

                String imagePath2 = saveBitmapToFile(imgBitmapGolpesAuto);

                // Imagen de Daños
                Image imageAuto = null;
                try {
                    imageAuto = Image.getInstance(imagePath2);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                PdfPCell celdaImgDanos = new PdfPCell(imageAuto);
                celdaImgDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaImgDanos.setBorder(0);
                celdaImgDanos.setPaddingTop(80);
                tablaTicket.addCell(celdaImgDanos);

            }

            tablaTicket.addCell(new Phrase("\n\n"));

            // Título Términos y Condiciones
            PdfPCell celdaTerminosTitulo = new PdfPCell(new Paragraph("Términos y Condiciones \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaTerminosTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaTerminosTitulo.setBorder(0);
            celdaTerminosTitulo.setPaddingTop(20);
            celdaTerminosTitulo.setPaddingBottom(20);
            tablaTicket.addCell(celdaTerminosTitulo);


            // The same terms text is also written out in crearPDFM5 and imprimirDirecto. A wording
            // change must be made in all three places to keep the tickets consistent.
            PdfPCell celdaTerminosTexto = new PdfPCell(new Paragraph("LA ENTREGA DEL PRESENTE BOLETO, APLICA LA ACEPTACIÓN DE LAS SIGUIENTE \n" +
                    "CLAUSULAS \n" +
                    "PRIMERA.- El USUARIO DEL SERVICIO ACEPTA QUE LOS DAÑOS OCASIONADOS A SU VEHICULO " +
                    "POR EL PERSONAL DEL PRESTADOR DEL SERVICIO SERÁN REPARADOS EN LOS TALLERES DE " +
                    "NUESTRA EMPRESA A TOTAL SATISFACCIÓN DEL CLIENTE. \n" +
                    "SEGUNDA.- LA EMPRESA ASUME LA RESPONSABILIDAD UNICAMENTE POR EL VEHICULO " +
                    "REGISTRADO Y DETALLADO AL FRENTE DE ESTE CONTRATO Y SOLO AL PORTADOR DEL MISMO " +
                    "SE LE HARÁ ENTREGA  DE LA UNIDAD EN CASO DE EXTRAVÍO SE HARÁ ENTREGA A QUIEN " +
                    "ACREDITE SU PROPIEDAD. \n" +
                    "TERCERA.- EL PRESTADOR DEL SERVICIO RESPONDERÁ POR LOS OBJETOS DEJADOS EN EL " +
                    "INTERIOR DE SU VEHICULO COMO SON TELÉFONOS, COMPUTADORAS, LENTES, ETC. SIEMPRE " +
                    "Y CUANDO EXISTA CONSTANCIA POR ESCRITO DE HABERLOS REPORTADO AL PERSONAL DEL " +
                    "VALET PARKING. \n" +
                    "CUARTA.-  EL PRESTADOR DEL SERVICIO CUENTA CON UNA PÓLIZA DE SEGURO  DE RESPOSIBILIDAD  " +
                    "CIVIL POR ROBO TOTAL HASTA POR LA CANTIDAD DE $300,000.00 M.N POR PARTE DE SEGUROS ATLAS, " +
                    "ACEPTADO EL USUARIO DEL SERVICIO QUE SI EL VEHICULO DESCRITO EN EL PRESENTE CONTRATO VALE " +
                    "MAS DE DICHA CANTIDAD SU DEMASÍA ASÍ COMO EL DEDUCIBLE CORRERA POR SU CUENTA. \n" +
                    "QUINTA.- EL PRESTADOR DEL SERVICIO NO SE HACE RESPONSABLE POR:" +
                    " \n" +
                    "A) INCENDIO MOTIVADO POR DEFICIENCIAS DE INSTALACIÓN ELÉCTRICA O FALLAS DEL " +
                    "CARBURADOR. \n" +
                    "B) DESPERFECTOS MECÁNICAS NO IMPUTABLES AL PERSONAL DEL PRESTADOR DEL SERVICIO " +
                    "DE ESTACIONAMIENTO. \n" +
                    "C) SINIESTRO A CAUSA DE INUNDACIONES, INCENDIOS, TERREMOTOS,ALBOROTOS POLULARES " +
                    "O DE ESTUDIANTES , O CUALQUIER OTRO QUE NO LEA SEA IMPUTABLE AL PERSONAL DEL " +
                    "PRESTADOR DE SERVICIO DE ESTACIONMIENTO. \n" +
                    "SEXTA.- EL PRESTADOR DE SERVICIO SE DESLINDA DE CUALQUIER RESPONSABILIDAD PENAL O " +
                    "CIVIL O DE CUALQUIER OTRA ÍNDOLE CUANDO EL VEHICULO SEA IRREGULAR O ESTE REPORTADO " +
                    "COMO ROBADO. \n" +
                    "NOTA IMPORTANTE: SI EL USUARIO DEL SERVICIO DE ESTACIONAMIENTO NO ESTA DE " +
                    "ACUERDO CON LAS CLAUSULAS QUE ANTECEDEN DEBERA RETIRAR SU VEHICULO " +
                    "INMEDIATAMENTE ENTERADO QUE SOLAMENTE ESTA PROTEGIDO EL AUTOMOVIL " +
                    "REGISTRADO EN EL REPRESENTANTE CONTRATO.",
                    FontFactory.getFont(fuente_normal, ta_20, estilo_normal, color_negro)));
            // Justified alignment stretches each full line of the terms to the cell width, while
            // the last line of each paragraph stays left-aligned.
            celdaTerminosTexto.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
            celdaTerminosTexto.setBorder(0);
            tablaTicket.addCell(celdaTerminosTexto);


            tablaTicket.addCell(new Phrase("\n\n"));

            PdfPCell celdaLink = new PdfPCell(new Paragraph("\n www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_bold, color_negro)));
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(0);
            tablaTicket.addCell(celdaLink);

            doc.add(tablaTicket);

            doc.close();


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

    // Genera el ticket completo en PDF: logotipo, comercio, objetos, daños y términos y condiciones.
    private void crearPDFM5() {

        // The full layout, and the one DownloadImageTask builds as soon as the damage picture
        // arrives. It contains the logo when readable, business, QR, plate, cost, objects, damage
        // picture and terms.
        try {

            File dir = new File(getAppPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Document doc = new Document();
            FileOutputStream fos = new FileOutputStream(new File(dir, FILE_PRINT));
            PdfWriter.getInstance(doc, fos);
            doc.open();

            float[] columnWidths = {.15f, 2.25f, .15f};
            int ta_40 = 35;
            int ta_30 = 25;
            int ta_20 = 15;
            int ta_17 = 17;
            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            String fuente_normal = "assets/fonts/m_regular.ttf";

            PdfPCell linea_separacion = new PdfPCell(
                    new Paragraph("___________________________________",
                            FontFactory.getFont(fuente_negrita, ta_17, estilo_normal, color_negro)));
            linea_separacion.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_separacion.setBorder(0);


            PdfPTable tablaTicket = new PdfPTable(1);

            tablaTicket.getDefaultCell().setBorder(1);

            tablaTicket.getDefaultCell().setBorderColor(color_negro);

            tablaTicket.getDefaultCell().setBackgroundColor(color_blanco);

            tablaTicket.setWidthPercentage(100);


            PdfPCell celdaNombreValet = new PdfPCell(new Paragraph(" \n" + ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(0);
            tablaTicket.addCell(celdaNombreValet);

            PdfPCell celdaFolioComercio = new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(0);
            tablaTicket.addCell(celdaFolioComercio);

            PdfPCell celdaFechaTicket = new PdfPCell(new Paragraph(ja1.getString(3) + "\n",
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro)));
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(0);
            celdaFechaTicket.setPaddingBottom(30);
            tablaTicket.addCell(celdaFechaTicket);

            /*
                Logotipo del comercio
             */
            Image imgLogoValet = null;
            try {
                imgLogoValet = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                imgLogoValet.scaleAbsolute(300,300);
            } catch (IOException e) {
                // A missing or unreadable logo file is logged and the logo is left out.
                e.printStackTrace();
            }

            // An empty PdfPCell stands in when the logo is missing so the property calls below
            // stay valid. The cell is added to the table only when the logo loaded.
            PdfPCell celdaImgLogoValet = imgLogoValet != null ? new PdfPCell(imgLogoValet) : new PdfPCell();
            celdaImgLogoValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgLogoValet.setBorder(0);
            celdaImgLogoValet.setPaddingBottom(30);
            if (imgLogoValet != null) tablaTicket.addCell(celdaImgLogoValet);

            PdfPCell celdaComercioTitulo = new PdfPCell(new Paragraph("Comercio:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaComercioTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaComercioTitulo.setBorder(0);
            tablaTicket.addCell(celdaComercioTitulo);

            PdfPCell celdaComercioTexto = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase() + "\n \n",
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaComercioTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaComercioTexto.setBorder(0);
            celdaImgLogoValet.setPaddingBottom(30);
            tablaTicket.addCell(celdaComercioTexto);

            tablaTicket.addCell("\n\n");

            String imagePath = saveBitmapToFile(imgBitmapCodigoQR);

            Image imageQR = null;
            try {
                imageQR = Image.getInstance(imagePath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell celdaImgQr = new PdfPCell(imageQR);
            celdaImgQr.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgQr.setBorder(0);
            tablaTicket.addCell(celdaImgQr);


            PdfPCell celdaPlacaTitulo = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(0);
            tablaTicket.addCell(celdaPlacaTitulo);

            PdfPCell celdaPlacaTexto = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(0);
            celdaPlacaTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaPlacaTexto);


            PdfPCell celdaCostoTitulo = new PdfPCell(new Paragraph("Costo:",
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaCostoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTitulo.setBorder(0);
            tablaTicket.addCell(celdaCostoTitulo);

            PdfPCell celdaCostoTexto = new PdfPCell(new Paragraph("$ " + ja1.getString(4),
                    FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
            celdaCostoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaCostoTexto.setBorder(0);
            celdaCostoTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaCostoTexto);


            tablaTicket.addCell(new Phrase("\n\n\n\n\n"));


            PdfPCell celdaObjetosValorTitulo = new PdfPCell(new Paragraph("Objetos Reportados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaObjetosValorTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaObjetosValorTitulo.setBorder(0);
            tablaTicket.addCell(celdaObjetosValorTitulo);

            PdfPCell celdaObjetosValorTexto = new PdfPCell(new Paragraph(Objetos_v,
                    FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
            celdaObjetosValorTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaObjetosValorTexto.setBorder(0);
            celdaObjetosValorTexto.setPaddingBottom(40);
            tablaTicket.addCell(celdaObjetosValorTexto);

            tablaTicket.addCell(new Phrase("\n"));

            // Título Daños al Auto
            PdfPCell celdaDanosAutoTitulo = new PdfPCell(new Paragraph("Daños Registrados \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaDanosAutoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaDanosAutoTitulo.setBorder(0);
            celdaDanosAutoTitulo.setPaddingTop(20);
            celdaDanosAutoTitulo.setPaddingBottom(40);
            tablaTicket.addCell(celdaDanosAutoTitulo);

            tablaTicket.addCell(new Phrase("\n\n\n\n"));

            // Both log lines use the CAMPOIMGAUTO tag and pair the file name from ja2 with whether
            // imgBitmapGolpesAuto is set.
            Log.e("CAMPOIMGAUTO", ja2.getString(1));

            if (imgBitmapGolpesAuto != null) {
                Log.e("CAMPOIMGAUTO", "Imagen ok" );
            }

            // When called from DownloadImageTask, the bitmap has just been stored. A non-empty
            // file name therefore comes with a non-null picture on that path.
            if (!ja2.getString(1).isEmpty()) {

                // Overwrites the PNG the QR was read from. imageQR already holds its own copy of
                // the data by this point.
                String imagePath2 = saveBitmapToFile(imgBitmapGolpesAuto );

                // Imagen de Daños
                Image imageAuto = null;
                try {
                    imageAuto = Image.getInstance(imagePath2);

                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                PdfPCell celdaImgDanos = new PdfPCell(imageAuto);
                celdaImgDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaImgDanos.setBorder(0);
                celdaImgDanos.setPaddingTop(80);
                tablaTicket.addCell(celdaImgDanos);

            }

            tablaTicket.addCell(new Phrase("\n\n"));

            // Título Términos y Condiciones
            PdfPCell celdaTerminosTitulo = new PdfPCell(new Paragraph("Términos y Condiciones \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
            celdaTerminosTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaTerminosTitulo.setBorder(0);
            celdaTerminosTitulo.setPaddingTop(20);
            celdaTerminosTitulo.setPaddingBottom(20);
            tablaTicket.addCell(celdaTerminosTitulo);


            PdfPCell celdaTerminosTexto = new PdfPCell(new Paragraph("LA ENTREGA DEL PRESENTE BOLETO, APLICA LA ACEPTACIÓN DE LAS SIGUIENTE \n" +
                    "CLAUSULAS \n" +
                    "PRIMERA.- El USUARIO DEL SERVICIO ACEPTA QUE LOS DAÑOS OCASIONADOS A SU VEHICULO " +
                    "POR EL PERSONAL DEL PRESTADOR DEL SERVICIO SERÁN REPARADOS EN LOS TALLERES DE " +
                    "NUESTRA EMPRESA A TOTAL SATISFACCIÓN DEL CLIENTE. \n" +
                    "SEGUNDA.- LA EMPRESA ASUME LA RESPONSABILIDAD UNICAMENTE POR EL VEHICULO " +
                    "REGISTRADO Y DETALLADO AL FRENTE DE ESTE CONTRATO Y SOLO AL PORTADOR DEL MISMO " +
                    "SE LE HARÁ ENTREGA  DE LA UNIDAD EN CASO DE EXTRAVÍO SE HARÁ ENTREGA A QUIEN " +
                    "ACREDITE SU PROPIEDAD. \n" +
                    "TERCERA.- EL PRESTADOR DEL SERVICIO RESPONDERÁ POR LOS OBJETOS DEJADOS EN EL " +
                    "INTERIOR DE SU VEHICULO COMO SON TELÉFONOS, COMPUTADORAS, LENTES, ETC. SIEMPRE " +
                    "Y CUANDO EXISTA CONSTANCIA POR ESCRITO DE HABERLOS REPORTADO AL PERSONAL DEL " +
                    "VALET PARKING. \n" +
                    "CUARTA.-  EL PRESTADOR DEL SERVICIO CUENTA CON UNA PÓLIZA DE SEGURO  DE RESPOSIBILIDAD  " +
                    "CIVIL POR ROBO TOTAL HASTA POR LA CANTIDAD DE $300,000.00 M.N POR PARTE DE SEGUROS ATLAS, " +
                    "ACEPTADO EL USUARIO DEL SERVICIO QUE SI EL VEHICULO DESCRITO EN EL PRESENTE CONTRATO VALE " +
                    "MAS DE DICHA CANTIDAD SU DEMASÍA ASÍ COMO EL DEDUCIBLE CORRERA POR SU CUENTA. \n" +
                    "QUINTA.- EL PRESTADOR DEL SERVICIO NO SE HACE RESPONSABLE POR:" +
                    " \n" +
                    "A) INCENDIO MOTIVADO POR DEFICIENCIAS DE INSTALACIÓN ELÉCTRICA O FALLAS DEL " +
                    "CARBURADOR. \n" +
                    "B) DESPERFECTOS MECÁNICAS NO IMPUTABLES AL PERSONAL DEL PRESTADOR DEL SERVICIO " +
                    "DE ESTACIONAMIENTO. \n" +
                    "C) SINIESTRO A CAUSA DE INUNDACIONES, INCENDIOS, TERREMOTOS,ALBOROTOS POLULARES " +
                    "O DE ESTUDIANTES , O CUALQUIER OTRO QUE NO LEA SEA IMPUTABLE AL PERSONAL DEL " +
                    "PRESTADOR DE SERVICIO DE ESTACIONMIENTO. \n" +
                    "SEXTA.- EL PRESTADOR DE SERVICIO SE DESLINDA DE CUALQUIER RESPONSABILIDAD PENAL O " +
                    "CIVIL O DE CUALQUIER OTRA ÍNDOLE CUANDO EL VEHICULO SEA IRREGULAR O ESTE REPORTADO " +
                    "COMO ROBADO. \n" +
                    "NOTA IMPORTANTE: SI EL USUARIO DEL SERVICIO DE ESTACIONAMIENTO NO ESTA DE " +
                    "ACUERDO CON LAS CLAUSULAS QUE ANTECEDEN DEBERA RETIRAR SU VEHICULO " +
                    "INMEDIATAMENTE ENTERADO QUE SOLAMENTE ESTA PROTEGIDO EL AUTOMOVIL " +
                    "REGISTRADO EN EL REPRESENTANTE CONTRATO.",
                    FontFactory.getFont(fuente_normal, ta_20, estilo_normal, color_negro)));
            celdaTerminosTexto.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
            celdaTerminosTexto.setBorder(0);
            tablaTicket.addCell(celdaTerminosTexto);


            tablaTicket.addCell(new Phrase("\n\n"));

            PdfPCell celdaLink = new PdfPCell(new Paragraph("\n www.valet.example \n\n",
                    FontFactory.getFont(fuente_negrita, ta_30, estilo_bold, color_negro)));
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(0);
            tablaTicket.addCell(celdaLink);

            doc.add(tablaTicket);

            doc.close();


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
     * Writes the bitmap as a PNG to a fixed sample_image.png in internal storage and returns its
     * absolute path. Each call replaces the previous image, and the path is returned even when
     * writing failed.
     */
    private String saveBitmapToFile(Bitmap bitmap) {

        //File con el destino donde se guarda el archivo .png
        File directory = getApplicationContext().getFilesDir();

        // Crear un objeto File para almacenar la imagen
        File file = new File(directory, "sample_image.png");

        // A failed write is only logged, so the caller then reads either the previous image or
        // nothing from that path.
        try {
            // Guardar el Bitmap en el archivo
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value of 100 for this
            // format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file.getAbsolutePath();

    }

    /**
     * Sends getAppPath() + FILE_PRINT to the Android print framework through PdfDocumentAdapter.
     * It does not build the file, so it prints whatever the last crearPDFM call wrote.
     */
    private void printPDF() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(TicketEntregaActivity.this,
                    getAppPath() + FILE_PRINT, FILE_PRINT);
            // Default PrintAttributes leave paper size and orientation to the system print dialog.
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            // The empty-string prefix turns a null exception message into the text "null" instead
            // of passing null to the toast.
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the key tag PDF in FILE_PRINT2. It holds the folio twice side by side, four dot
     * cells, and then the folio again in 90-point type pushed down by newline spacers and 500
     * points of padding.
     */
    private void crearPDF2() {
        try {
            File dir = new File(getAppPath());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Document doc = new Document();
            FileOutputStream fos = new FileOutputStream(new File(dir, FILE_PRINT2));
            PdfWriter.getInstance(doc, fos);

            doc.open();
            float[] columnWidths = {.15f, 2.25f, .15f};
            int estilo_normal = Font.NORMAL;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            String fuente_negrita = "assets/fonts/m_semibold.ttf";

            // The two folio cells and four dot cells make six cells, which fill exactly three rows
            // of two. PdfPTable leaves out a last row that is only partly filled.
            PdfPTable valet = new PdfPTable(2);
            valet.getDefaultCell().setBorder(1);
            valet.getDefaultCell().setBorderColor(BaseColor.WHITE);
            valet.getDefaultCell().setBackgroundColor(BaseColor.WHITE);
            // Each folio cell goes both straight into the document and into the two-column table
            // below.
            PdfPCell valet_c = new PdfPCell(new Paragraph("F: " + Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf",
                    40, Font.NORMAL, BaseColor.BLACK)));
            valet_c.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c.setBorder(0);
            doc.add(valet_c);
            valet.addCell(valet_c);

            PdfPCell valet_c2 = new PdfPCell(new Paragraph("F: " + Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf",
                    40, Font.NORMAL, BaseColor.BLACK)));

            valet_c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            valet_c2.setBorder(0);
            doc.add(valet_c2);
            valet.addCell(valet_c2);

            // The dot cells exist to take up height, each with 50 points of top padding, between
            // the folio row and the large folio below.
            PdfPCell valet_a1 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            valet_a1.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a1.setBorder(0);
            valet_a1.setPaddingTop(50);
            valet.addCell(valet_a1);

            PdfPCell valet_a2 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            valet_a2.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a2.setBorder(0);
            valet_a2.setPaddingTop(50);
            valet.addCell(valet_a2);

            PdfPCell valet_a3 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            valet_a3.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a3.setBorder(0);
            valet_a3.setPaddingTop(50);
            valet.addCell(valet_a3);

            PdfPCell valet_a4 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(fuente_negrita, 30, estilo_normal, color_negro)));
            valet_a4.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a4.setBorder(0);
            valet_a4.setPaddingTop(50);
            valet.addCell(valet_a4);

            doc.add(valet);

            // The second table has one column. Its default cells are white on white, so its
            // newline spacers add height without visible lines.
            PdfPTable folioAuto = new PdfPTable(1);
            folioAuto.getDefaultCell().setBorder(1);
            folioAuto.getDefaultCell().setBorderColor(color_blanco);
            folioAuto.getDefaultCell().setBackgroundColor(color_blanco);

            //Table 2 (folio)
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));

            // The folio is repeated with "F:" and no space, at 90 points, the largest text on the
            // tag.
            PdfPCell valet_c3 = new PdfPCell(new Paragraph("F:" + Conf.getUsuPlacas(),
                    FontFactory.getFont(fuente_negrita, 90, estilo_normal, color_negro)));

            valet_c3.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c3.setBorder(0);
            valet_c3.setPaddingTop(500);
            folioAuto.addCell(valet_c3);

            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));

            doc.add(folioAuto);


            doc.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the customer ticket for the printer whose MAC address EscPosHelper has saved, from
     * ja1, ja2, Conf and the bitmap fields. Each optional section is filled only when its Conf
     * flag equals "1", and success or failure comes back through the callback.
     */
    private void imprimirDirecto() {
        // Decoded from disk on every print, independent of imgBitmapLogoComercio.
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr = imgBitmapCodigoQR;
        Bitmap golpes = imgBitmapGolpesAuto;

        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(TicketEntregaActivity.this);

        try {
            // Recuperar MAC de la impresora guardada
            String mac = EscPosHelper.getMacGuardada(TicketEntregaActivity.this);
            // With no saved printer the method stops before reading ja1 and closes the indicator
            // that the button opened.
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(TicketEntregaActivity.this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            EscPosHelper.Cliente b = new EscPosHelper.Cliente();

            // These fields repeat the values the PDFs take from ja1, with index 0 for the valet, 3
            // for the date, 2 for the plate and 4 for the cost.
            b.nombreValet    = ja1.getString(0);
            b.folio          = Conf.getUsuPlacas();
            b.fecha          = ja1.getString(3);
            // Each flag is compared with the text "1". For example, getLogEst() returning "1"
            // sends the logo, while "0" or any other text leaves the field null.
            b.logo           = Conf.getLogEst().equals("1") ? logo_comercio : null;
            // With the flag on, the line joins business name and phone, for example "Tienda -
            // 123".
            b.comercio       = Conf.getNomEst().equals("1") ?
                    ja1.getString(1) + " - " + Conf.getTelC()  : null;
            b.qr             = qr;
            b.cliente        = null;
            b.telefono       = null;
            b.placa          = ja1.getString(2);
            b.descripcion    = null;
            b.costo          = "$ " + ja1.getString(4);
            b.objetos        = Conf.getObjetos().equals("1") ? Objetos_v : null;
            // The damage picture needs both the flag and a file name in ja2. If the download has
            // not finished, golpes is still null even when both conditions hold.
            b.golpes         = Conf.getDanios().equals("1") && !ja2.getString(1).isEmpty() ? golpes : null;
            b.nivelGas       = null;
            b.accesorios     = null;
            b.kilometraje    = null;
            // Same terms text as in crearPDFM4 and crearPDFM5, sent only when getTerCon() returns
            // "1".
            b.terminos       = Conf.getTerCon().equals("1") ?
                    "LA ENTREGA DEL PRESENTE BOLETO, APLICA LA ACEPTACIÓN DE LAS SIGUIENTE \n" +
                        "CLAUSULAS \n" +
                        "PRIMERA.- El USUARIO DEL SERVICIO ACEPTA QUE LOS DAÑOS OCASIONADOS A SU VEHICULO " +
                        "POR EL PERSONAL DEL PRESTADOR DEL SERVICIO SERÁN REPARADOS EN LOS TALLERES DE " +
                        "NUESTRA EMPRESA A TOTAL SATISFACCIÓN DEL CLIENTE. \n" +
                        "SEGUNDA.- LA EMPRESA ASUME LA RESPONSABILIDAD UNICAMENTE POR EL VEHICULO " +
                        "REGISTRADO Y DETALLADO AL FRENTE DE ESTE CONTRATO Y SOLO AL PORTADOR DEL MISMO " +
                        "SE LE HARÁ ENTREGA  DE LA UNIDAD EN CASO DE EXTRAVÍO SE HARÁ ENTREGA A QUIEN " +
                        "ACREDITE SU PROPIEDAD. \n" +
                        "TERCERA.- EL PRESTADOR DEL SERVICIO RESPONDERÁ POR LOS OBJETOS DEJADOS EN EL " +
                        "INTERIOR DE SU VEHICULO COMO SON TELÉFONOS, COMPUTADORAS, LENTES, ETC. SIEMPRE " +
                        "Y CUANDO EXISTA CONSTANCIA POR ESCRITO DE HABERLOS REPORTADO AL PERSONAL DEL " +
                        "VALET PARKING. \n" +
                        "CUARTA.-  EL PRESTADOR DEL SERVICIO CUENTA CON UNA PÓLIZA DE SEGURO  DE RESPOSIBILIDAD  " +
                        "CIVIL POR ROBO TOTAL HASTA POR LA CANTIDAD DE $300,000.00 M.N POR PARTE DE SEGUROS ATLAS, " +
                        "ACEPTADO EL USUARIO DEL SERVICIO QUE SI EL VEHICULO DESCRITO EN EL PRESENTE CONTRATO VALE " +
                        "MAS DE DICHA CANTIDAD SU DEMASÍA ASÍ COMO EL DEDUCIBLE CORRERA POR SU CUENTA. \n" +
                        "QUINTA.- EL PRESTADOR DEL SERVICIO NO SE HACE RESPONSABLE POR:" +
                        " \n" +
                        "A) INCENDIO MOTIVADO POR DEFICIENCIAS DE INSTALACIÓN ELÉCTRICA O FALLAS DEL " +
                        "CARBURADOR. \n" +
                        "B) DESPERFECTOS MECÁNICAS NO IMPUTABLES AL PERSONAL DEL PRESTADOR DEL SERVICIO " +
                        "DE ESTACIONAMIENTO. \n" +
                        "C) SINIESTRO A CAUSA DE INUNDACIONES, INCENDIOS, TERREMOTOS,ALBOROTOS POLULARES " +
                        "O DE ESTUDIANTES , O CUALQUIER OTRO QUE NO LEA SEA IMPUTABLE AL PERSONAL DEL " +
                        "PRESTADOR DE SERVICIO DE ESTACIONMIENTO. \n" +
                        "SEXTA.- EL PRESTADOR DE SERVICIO SE DESLINDA DE CUALQUIER RESPONSABILIDAD PENAL O " +
                        "CIVIL O DE CUALQUIER OTRA ÍNDOLE CUANDO EL VEHICULO SEA IRREGULAR O ESTE REPORTADO " +
                        "COMO ROBADO. \n" +
                        "NOTA IMPORTANTE: SI EL USUARIO DEL SERVICIO DE ESTACIONAMIENTO NO ESTA DE " +
                        "ACUERDO CON LAS CLAUSULAS QUE ANTECEDEN DEBERA RETIRAR SU VEHICULO " +
                        "INMEDIATAMENTE ENTERADO QUE SOLAMENTE ESTA PROTEGIDO EL AUTOMOVIL " +
                        "REGISTRADO EN EL REPRESENTANTE CONTRATO." : null;

            // The indicator is closed only inside these callbacks, so it stays up until the helper
            // reports success or an error.
            helper.imprimir(mac, helper.TCliente(b),
                    new EscPosHelper.Callback() {
                        @Override
                        public void onExito() {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(TicketEntregaActivity.this,"Ticket impreso ✓");
                            // retroalimentación visual al usuario
                        }

                        @Override
                        public void onError(String msg) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastIncorrecto(TicketEntregaActivity.this ,msg);
                            // mostrar error al usuario
                        }
                    });

        } catch (JSONException e) {
            // A missing index in ja1 or ja2 closes the indicator and logs the exception, with no
            // message to the user.
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Prints the key tag, which carries only the folio id. It therefore depends on neither request
     * having finished.
     */
    private void imprimirDirecto2() {
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(TicketEntregaActivity.this);
        String mac = EscPosHelper.getMacGuardada(TicketEntregaActivity.this);
        if (mac == null) {
            loadingProcess.cancel();
            Toast.makeText(this,
                    "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only id is filled, taken from the same folio value the requests and every ticket use.
        EscPosHelper.ClienteLLave c = new EscPosHelper.ClienteLLave();
        c.id = Conf.getUsuPlacas();
        helper.imprimir(mac, helper.TClienteLlave(c),
                new EscPosHelper.Callback() {
                    @Override public void onExito() {
                        loadingProcess.cancel();
                        ToastValet.mostrarToastCorrecto(TicketEntregaActivity.this,"Ticket impreso ✓");
                    }
                    @Override public void onError(String msg) {
                        loadingProcess.cancel();
                        ToastValet.mostrarToastIncorrecto(TicketEntregaActivity.this,msg);
                    }
                });
    }
    /**
     * Builds FILE_PRINT2 synchronously and then prints it, so the adapter reads the file crearPDF2
     * has just written. The indicator is closed before the print dialog opens.
     */
    private void printPDF2() {
        crearPDF2();
        loadingProcess.cancel();
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(TicketEntregaActivity.this,
                    getAppPath() + FILE_PRINT2, FILE_PRINT2);
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {

            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns the app's external files folder with a trailing separator, such as ".../files/".
     * Appending FILE_PRINT then gives ".../files/ticekt.pdf".
     */
    private String getAppPath() {
        File dir = new File(getExternalFilesDir(null), "");
        // mkdirs returns false when the folder already exists, and the mkdir fallback also returns
        // false in that case. Neither result is checked, so the path is returned either way.
        if (!dir.mkdirs()) {
            dir.mkdir();
        }
        return dir.getPath() + File.separator;
    }

    /**
     * Starting DashBoardActivity explicitly makes Back always land on the dashboard, whatever the
     * back stack holds. finish() removes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Downloads the damage picture from its URL on a background thread. Back on the main thread it
     * stores the picture and builds crearPDFM5, and a null result leads to the error alert.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {



        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                // Only the first URL passed to execute is used.
                URL url = new URL(urls[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // decodeStream returns null for data that is not an image, so a bad file reaches
                // onPostExecute the same way a network failure does.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // onPostExecute runs on the main thread, so imgBitmapGolpesAuto is written on the same
            // thread that imprimirDirecto reads it from.
            if (bitmap != null) {
                imgBitmapGolpesAuto = bitmap;
                // Resetting the flag means onResume stops closing the indicator until a print
                // button is tapped again.
                mostrarProgressDialog = true;
                // PDF generation runs on the main thread right after the picture arrives, using
                // ja1, ja2 and Objetos_v from the two requests.
                crearPDFM5();
            } else {
                errorAlGnerarTicket();
            }
        }
    }

}
