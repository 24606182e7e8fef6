/*
 * Shows the service ticket for the vehicle whose folio Conf.getUsuPlacas() returns, loads its data
 * through a chain of Volley POST requests, and offers print, share and phone-number actions.
 * onCreate sets up the views and listeners, shows the loading indicator and calls valet. valet
 * stores its reply in ja1 and calls valet2 (ja2, Objetos_v), which calls valet3 (ter), which calls
 * valet4 (ja4). Only after that does valet_info fill the views and write the PDF with crearPDFM1.
 * accesorios runs beside that chain and fills ja5 whenever its reply lands, and the print methods
 * read those same fields, so they assume the chain has finished.
 */
package mx.rendadex.techelkm.Pdfs;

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
import mx.rendadex.techelkm.Recibir.PhoneNumberValidator;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Activity built on Menu. Configuration flags read through Conf, compared against "1" and "0",
 * decide which buttons are visible and which sections appear on the screen, in the PDF and on the
 * printed ticket.
 */
public class TicketSimple2 extends Menu {

    /**
     * Name of the main ticket PDF that crearPDFM1 writes under getAppPath and printPDF reads back
     * from the same folder; each run of crearPDFM1 overwrites it.
     */
    private static final String FILE_PRINT = "ticekt9.pdf";
    /**
     * Name of the key tag PDF that crearPDF2 writes and printPDF2 hands to the system print
     * service from the same folder.
     */
    private static final String FILE_PRINT2 = "ticekt_key9.pdf";
    public static final PdfNumber PORTRAIT = new PdfNumber(0);
    /**
     * Parsed replies of the request chain. ja1 (valet) holds the valet name at 0, business name at
     * 1, plate at 2, entry date at 3, cost at 4, phone at 6 and description at 7. ja2 (valet2)
     * holds objects at 0 and the damage-image field at 1, ja3 (valet3) holds terms at 3 and ja4
     * (valet4) holds the client name at 0. ja5 (accesorios) holds the fuel code at 4, accessory
     * flags at 5 to 12 and mileage at 13. Each stays null until its reply parses.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;
    /**
     * link holds the share message built once in onCreate. telefonos holds the last number typed,
     * read for validation only. ter holds the terms text chosen in valet3, which falls back to a
     * fixed sentence when the server has none.
     */
    String link,
            link_codigo_qr,
            link_logotipo_comercio,
            auto = "",
            clientes_t,
            telefonos,
            ter;
    Bitmap imagen4;
    List<ValetModel> ValetModelList = new ArrayList<>();
    ProgressDialog pd, pd2, pd3;
    ImageView view_foto1, view_foto2;
    TextView valet, comercio, fechas, folio, placa, cliente, costo;
    ImageButton Compartir, Items, Items2, Llaves, What, Mensaje, btnActualizarNumeroTel;
    RadioButton radioBtnSi, radioBtnNo;
    RadioGroup rdgGrupo;
    Configuracion Conf;
    String Objetos_v;
    LinearLayout registrar3, linLayNumeroTelefono;
    EditText editTextNumeroTelefono;
    /**
     * Starts true so that the loading indicator shown for the request chain survives the first
     * onResume. Each action that hands control elsewhere sets it to false, and from then on
     * onResume cancels the indicator when the user comes back.
     */
    boolean mostrarProgressDialog = true;
    /**
     * Decoded once in onCreate. The two file bitmaps stay null when the PNG is absent or cannot be
     * decoded, and valet_info checks for null before putting them on the views. The QR bitmap is
     * generated from Conf.getLink().
     */
    private Bitmap imgBitmapGolpesAuto = null, imgBitmapCodigoQR = null, imgBitmapLogoComercio = null;
    /**
     * Absolute path of the app-specific external files directory, where logoComercio.png and
     * imgGolpesAuto.png are looked up by the view, the printer path and the PDF.
     */
    private String rutaBaseLocal = "";
    TextView txtWhatMen;
    private AlertDialog dialog;
    /**
     * Shared busy indicator. Every network call and print path shows it, and the matching success
     * and error callbacks cancel it.
     */
    LoadingProcess loadingProcess;

    FirebaseStorage storage;
    StorageReference storageReference;

    /**
     * The views that valet_info fills are looked up before valet() sends the first request at the
     * end. The bitmaps are decoded first, so valet_info and crearPDFM1 can use them as soon as the
     * chain completes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ticketprueba);
        /* Instancia del archivo de configuración general de la app */
        Conf = new Configuracion(getApplicationContext());

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        pd = new ProgressDialog(this);
        pd.setMessage("Cargando...");

        pd2 = new ProgressDialog(this);
        pd2.setMessage("Cargando...");

        // Compartir and Llaves must be found before the permission check below, because its
        // callbacks attach their click listeners.
        Compartir = (ImageButton) findViewById(R.id.btnCompartir);
        Llaves = (ImageButton) findViewById(R.id.btnLlaves);
        What = (ImageButton) findViewById(R.id.btnWha);
        Mensaje = (ImageButton) findViewById(R.id.btnMenj);
        Items = (ImageButton) findViewById(R.id.btnItems);
        Items2 = (ImageButton) findViewById(R.id.btnItems2);
        dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage("Please Wait").create();
        registrar3 = (LinearLayout) findViewById((R.id.registrar3));
        loadingProcess = new LoadingProcess(this);

        editTextNumeroTelefono = findViewById(R.id.editTextNumeroTelefono);

        PhoneNumberValidator.validatePhoneNumber(editTextNumeroTelefono);

        btnActualizarNumeroTel = findViewById(R.id.btnActualizarNumeroTel);

        // setFilters replaces the field's filter array with these two. filter drops any typed or
        // pasted chunk that holds a space, and AllCaps upper-cases letters. Pasting "55 1234 5678"
        // inserts nothing, while "5512345678" goes in unchanged.
        editTextNumeroTelefono.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});
        // Requests a numeric keyboard that also offers a decimal point. The text is checked by
        // PhoneNumberValidator.isValidPhoneNumber before anything is sent.
        editTextNumeroTelefono.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // Saving a number is asynchronous: the click only shows the indicator and sets the button
        // to state 0. actualizarNumeroTelefono cancels the indicator on every outcome and sets
        // state 1 again, either directly on success or when a dialog's positive button is pressed.
        btnActualizarNumeroTel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                loadingProcess.show();

                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 0);

                actualizarNumeroTelefono();
            }
        });

        linLayNumeroTelefono = findViewById(R.id.linLayNumeroTelefono);

        // The phone row is hidden only when neither flag equals "1". The blocks below set it again
        // for each exact "0"/"1" pair, so this line decides alone only when a flag holds some
        // other value.
        if (!(Conf.getWhat().equals("1")) && !Conf.getMesj().equals("1")) {
            linLayNumeroTelefono.setVisibility(View.GONE);
        } else {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
        }

        txtWhatMen = findViewById(R.id.txtWhatMen);

        // Only the pair What "1" and Mesj "1" shows txtWhatMen. With What "1" and Mesj "0", the
        // phone row and WhatsApp button show, while the SMS button and the label are hidden.
        if (Conf.getWhat().equals("1") && Conf.getMesj().equals("1")) {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.VISIBLE);
        } else if (Conf.getWhat().equals("1") && Conf.getMesj().equals("0")) {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);
        }

        // Mirror cases for What "0": with Mesj "1" only the SMS button and the phone row show, and
        // with both "0" everything in this group is hidden. Values other than "0" and "1" match
        // none of these branches, which leaves the buttons as the layout declares them.
        if (Conf.getWhat().equals("0") && Conf.getMesj().equals("1")) {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.GONE);
        } else if (Conf.getWhat().equals("0") && Conf.getMesj().equals("0")) {
            linLayNumeroTelefono.setVisibility(View.GONE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);
        }

        pd3 = new ProgressDialog(this);
        pd3.setMessage("Actualizando número de teléfono...");

        imagen4 = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_espacio2);
        // Same app-specific external directory that getAppPath later returns for the PDFs, so the
        // images and the PDFs share one folder.
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();

        /* Imagen Golpe Auto */
        imgBitmapGolpesAuto = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");

        /* Imagen logo comercio */
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        /* Imagen codigo qr del ticket */
        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(this, Conf.getLink(), 300, 300);

        // Print and key buttons get their listeners whether storage permission is granted or not.
        // If it is denied, the toast is shown as well.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    // Both print buttons get their listeners only inside this handler, so they do
                    // nothing until Dexter reports a result; onPermissionDenied also routes here.
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // permission is granted
                        Compartir.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {

                                loadingProcess.show();

                                // With the flag false, the next onResume cancels the indicator
                                // even when the print callback has not fired yet.
                                mostrarProgressDialog = false;

                                imprimirDirecto();

                            }

                        });

                        Llaves.setOnClickListener(new View.OnClickListener() {

                            public void onClick(View v) {

                                loadingProcess.show();

                                mostrarProgressDialog = false;

                                imprimirDirecto2();
                            }

                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        ToastValet.mostrarToastIncorrecto(TicketSimple2.this, permissionDeniedResponse.getPermissionName() + "need enable");
                        // Passing null works because the granted handler never reads its argument;
                        // it only installs the two click listeners.
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continues the request so the system permission prompt appears without a
                        // custom rationale screen first.
                        permissionToken.continuePermissionRequest();

                    }
                }).check();

        /* Instancia del archivo de configuración general de la app */
        Conf = new Configuracion(this);

        // These are the views valet_info fills, looked up before valet() sends the first request.
        view_foto1 = (ImageView) findViewById(R.id.view_foto1);
        view_foto2 = (ImageView) findViewById(R.id.view_foto2);
        valet = (TextView) findViewById(R.id.valet);
        comercio = (TextView) findViewById(R.id.comercio);
        fechas = (TextView) findViewById(R.id.fechas);
        folio = (TextView) findViewById(R.id.folio);
        placa = (TextView) findViewById(R.id.placa);
        cliente = (TextView) findViewById(R.id.cliente);
        costo = (TextView) findViewById(R.id.costo);
        // Share text for the WhatsApp button. Conf.getLink() and Conf.getComercioNombre() are read
        // once here, so later changes to them are not reflected until the activity is created
        // again.
        link = "Estimado usuario, su auto se encuentra en servicio.\n" +
                "\n" +
                        "Puede revisar el detalle del proceso correspondiente, ingresando al siguiente enlace:\n" +
                        "\n" +
                        "" + Conf.getLink() + "\n" +
                        "\n" +
                        "En caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n" +
                        "\n" +
                        " Gracias. \n" +
                        "" + Conf.getComercioNombre();

        What.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                OpcionesBotones.imageBotonPresionado(What, 0);

                loadingProcess.show();

                // No callback here cancels the indicator shown above; onResume cancels it when the
                // user returns from the other app, because this flag is now false.
                mostrarProgressDialog = false;

                String msj = link;

                // Reads the number at click time, so a number saved through
                // actualizarNumeroTelefono is used at once, unlike link, which was built once in
                // onCreate.
                String numeroTel = "+52" + Conf.getNumber();

                Intent intent = new Intent(Intent.ACTION_VIEW);

                String url = "whatsapp://send?phone=" + numeroTel + "&text=" + Uri.encode(msj);

                intent.setData(Uri.parse(url));

                startActivity(intent);
            }
        });

        // Unlike the WhatsApp button, this sends through the server. mensaje posts the stored
        // number with the bare link and cancels the indicator in each of its callbacks.
        Mensaje.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                OpcionesBotones.imageBotonPresionado(Mensaje, 0);

                loadingProcess.show();

                mensaje();
            }
        });

        // Opens the Proceso screen after writing menu "1" and vehicle status "2" into Conf. The
        // results of the two getter calls are not kept.
        Items.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                OpcionesBotones.imageBotonPresionado(Items, 0);

                loadingProcess.show();

                Conf.getUsuPlacas();
                Conf.getPlacas();

                Conf.setMenu("1");
                Conf.setEstatusAuto("2");

                Intent i = new Intent(getApplicationContext(), Proceso.class);
                startActivity(i);
            }
        });

        // Second print entry point, wired outside the permission callback; imprimirDirecto shows
        // the indicator itself, so none is shown here.
        Items2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                imprimirDirecto();
            }
        });

        // The indicator stays up across the whole request chain and is cancelled only in
        // valet_info or errorAlGnerarTicket.
        loadingProcess.show();

        // Accessories load in a separate request, not in the valet chain, and fill ja5 when the
        // reply arrives. The same flag decides whether the print and PDF code read ja5, once it
        // has arrived.
        if (Conf.getAccesorios().equals("1")) {
            accesorios();
        }

        // Starts the sequential chain valet, valet2, valet3, valet4, valet_info. Each step is
        // called only from the previous step's success handler, so a failed step stops everything
        // after it.
        valet();


    }

    // "Event-> On resume"
    public void onResume() {
        super.onResume();

        // Sets What, Compartir and Llaves back to state 1 on every resume. Of these three, only
        // What's click handler sets state 0.
        OpcionesBotones.imageBotonPresionado(What, 1);
        OpcionesBotones.imageBotonPresionado(Compartir, 1);
        OpcionesBotones.imageBotonPresionado(Llaves, 1);

        // While the flag is still true, as on the first resume after onCreate, the chain's
        // indicator is left up. No line in this class sets the flag back to true, so after the
        // first action every resume cancels the indicator.
        if (!mostrarProgressDialog) loadingProcess.cancel();

    }

    /**
     * Builds the main ticket as printer bytes with TicketSimple.buildTicketValet and sends them
     * with imprimir. It reads ja1, ja4, Objetos_v and ter, which the request chain fills, plus ja5
     * when accessories are on, so it must run after the chain has reached valet_info.
     */
    private void imprimirDirecto() {

        // The logo and damage image are decoded again from disk on every call, so files written
        // after onCreate are picked up. The QR reuses the bitmap generated in onCreate.
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap imgQr = imgBitmapCodigoQR;

        Bitmap imgGolpesAuto = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");

        loadingProcess.show();

        TicketSimple helper = new TicketSimple(TicketSimple2.this);
        // Defaults for a ticket without accessories: a null flag array, an empty fuel level and an
        // empty mileage.
        boolean[] accesorios = null;
        String gas = "";
        String km = "";

        try {

            // Accessory fields are read only when the flag is on and ja5 has arrived. Otherwise
            // accesorios stays null and gas and km stay "".
            if (Conf.getAccesorios().equals("1") && ja5 != null){
                // Eight flags from ja5 indexes 5 to 12, in the same order as the accessory rows in
                // crearPDFM1: Birlo de Seguridad, Gato, Maneral Gato, Llave de Ruedas, Estuche de
                // Herramientas, Triangulo de Seguridad, Llanta de Refacción and Extinguidor. Only
                // the exact string "1" counts as true.
                accesorios = new boolean[]{
                        ja5.getString(5).equals("1"),
                        ja5.getString(6).equals("1"),
                        ja5.getString(7).equals("1"),
                        ja5.getString(8).equals("1"),
                        ja5.getString(9).equals("1"),
                        ja5.getString(10).equals("1"),
                        ja5.getString(11).equals("1"),
                        ja5.getString(12).equals("1")
                };
                // Fuel codes index this table, so code 0 gives "E", 4 gives "1/2" and 8 gives "F".
                String[] niveles = {"E", "< 1/4", "1/4", "< 1/2", "1/2", "< 3/4", "3/4", "< 1", "F"};
                // A non-numeric or negative code leaves the level blank.
                int idx;
                try {
                    idx = Integer.parseInt(ja5.getString(4));
                } catch (NumberFormatException e) {
                    idx = -1;
                }
                // Codes above 8 are clamped to the last entry, so "12" prints as "F". A negative
                // code such as "-1", or the parse failure above, yields an empty level. crearPDFM1
                // instead leaves any code outside "0" to "8" blank, so the printed ticket and the
                // PDF can differ.
                gas = idx < 0 ? "" : niveles[Math.min(idx, niveles.length - 1)];
                // Mileage is passed as stored, with no unit; the PDF appends " KM" itself.
                km = ja5.getString(13);
            }


            // Fields taken from ja1 by position: 0 is the valet name and 3 the entry date. The
            // ticket id is the folio from configuration, not a ja1 value.
            String valet_nombre = ja1.getString(0);
            String id = Conf.getUsuPlacas();
            String fecha_entrada = ja1.getString(3);

            // Even with the flag on, the logo can be null when logoComercio.png is missing.
            Bitmap logo = Conf.getLogEst().equals("1") ? logo_comercio : null;

            String comercioInfo = null;
            // Business name and business phone are joined with " - ", so "TALLER" and "5551234"
            // give "TALLER - 5551234". The value stays null when the flag is off.
            if (Conf.getNomEst().equals("1")) {
                comercioInfo = ja1.getString(1) + " - " + Conf.getTelC();
            }

            // This local cliente, like placa and costo below, shadows the TextView field of the
            // same name inside this method. It stays null when the flag is off or ja4 index 0 is
            // empty.
            String cliente = null;
            if (Conf.getCliente().equals("1")) {
                if (!ja4.getString(0).equals("")) {
                    cliente = ja4.getString(0);
                }
            }


            // The contact number is printed only when the WhatsApp flag is on, matching the phone
            // rows in crearPDFM1.
            String whatsapp = null;
            if (Conf.getWhat().equals("1")) {
                whatsapp = Conf.getNumber();
            }


            String placa = ja1.getString(2);
            // An empty description becomes null. crearPDFM1 follows the same rule and omits its
            // description rows for an empty ja1 index 7.
            String descripcion = ja1.getString(7).isEmpty() ? null : ja1.getString(7);

            // Raw cost from ja1 index 4, without the "$ " prefix that valet_info and crearPDFM1
            // add.
            String costo = null;
            if (Conf.getCosto().equals("1")) {
                costo = ja1.getString(4);
            }

            // Once valet2 has run, Objetos_v is either the non-empty server text or "Ninguno",
            // never an empty string.
            String objetos = null;
            if (Conf.getObjetos().equals("1")) {
                objetos = Objetos_v;
            }

            // Unlike crearPDFM1, this does not check ja2 index 1 before using the damage image. It
            // depends only on the flag and on whether the file decoded.
            Bitmap imagenGolpe = null;
            if (Conf.getDanios().equals("1")) {
                imagenGolpe = imgGolpesAuto;
            }

            String terminos = null;
            if (Conf.getTerCon().equals("1")) {
                terminos = ter;
            }

             // Arguments are positional and many share type String, so a swapped pair still
             // compiles. The order must follow buildTicketValet's parameter list.
             byte[] data = helper.buildTicketValet(
                    valet_nombre,
                    id,
                    fecha_entrada,
                    logo,
                    comercioInfo,
                    imgQr,
                    cliente,
                    whatsapp,
                    placa,
                    descripcion,
                    costo,
                    objetos,
                    imagenGolpe,
                    gas,
                    accesorios,
                    km,
                    terminos
            );

             // Both outcomes cancel the indicator and show a toast; onError shows the message the
             // helper passes.
             helper.imprimir(data, new TicketSimple.Callback() {

                @Override
                public void onExito() {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastCorrecto(TicketSimple2.this, "Ticket impreso ✓");
                }

                @Override
                public void onError(String mensaje) {
                    loadingProcess.cancel();

                    ToastValet.mostrarToastIncorrecto(TicketSimple2.this, mensaje);
                }

            });

        } catch (JSONException e) {
            // A missing index in ja1, ja4 or ja5 lands here. The indicator is cancelled, and
            // nothing is printed or shown to the user.
            loadingProcess.cancel();
            e.printStackTrace();
        }

    }

    /**
     * Prints the key tag. Only the folio is set on the ClienteLLave record, TClienteLlave turns it
     * into printer bytes and imprimir sends them. It reads none of the chain's fields, so it can
     * run before the requests finish.
     */
    private void imprimirDirecto2() {

        loadingProcess.show();

        EscPosHelper helper = new EscPosHelper(TicketSimple2.this);
        EscPosHelper.ClienteLLave c = new EscPosHelper.ClienteLLave();

        c.id = Conf.getUsuPlacas();

        byte[] data = helper.TClienteLlave(c);

        // The printer address comes from EscPosHelper.getMacGuardada. Both callbacks cancel the
        // indicator shown at the top and report through a toast.
        helper.imprimir(EscPosHelper.getMacGuardada(TicketSimple2.this), data, new EscPosHelper.Callback() {

            @Override
            public void onExito() {

                loadingProcess.cancel();

                ToastValet.mostrarToastCorrecto(TicketSimple2.this, "Ticket impreso ✓");
            }

            @Override
            public void onError(String mensaje) {

                loadingProcess.cancel();

                ToastValet.mostrarToastIncorrecto(TicketSimple2.this, mensaje);
            }

        });

    }

    /**
     * Checks the typed number, then posts it with the folio. On any reply other than "error", the
     * trimmed number is saved with Conf.setNumber, which the WhatsApp button, mensaje and later
     * prints read. The PDF already written is not regenerated here.
     */
    public void actualizarNumeroTelefono(){

        // Only the validation below reads telefonos; getParams reads the field text again,
        // trimmed, when Volley builds the request body.
        telefonos = editTextNumeroTelefono.getText().toString();

        // Invalid input cancels the indicator and shows a dialog that offers to edit the number;
        // no request is sent.
        if(!PhoneNumberValidator.isValidPhoneNumber(telefonos)) {
            loadingProcess.cancel();

            AlertaValet.showCustomDialog(
                    TicketSimple2.this,
                    new DialogCallback() {

                        @Override
                        public void onPositiveClick() {

                            // The positive button re-enables and focuses the field, forces the
                            // soft keyboard open, and then sets the save button back to state 1.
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
                    "Número de teléfono no es valido \n\nFormato valido \n\n1234567890",
                    Global.getTextoBtnModificar(),
                    Global.getTextoBtnNegativo(),
                    true,
                    false
            );

        }else{

            loadingProcess.cancel();

            // The indicator is cancelled and shown again just before the request; the response and
            // error handlers below cancel it.
            loadingProcess.show();

            final String URL = "https://service.example/app/auto30.php";


            // Each call builds a new RequestQueue, as every request method in this class does, so
            // requests from separate calls never share a queue.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingProcess.cancel();

                    // The reply is trimmed before the check, so "error" followed by a line break
                    // counts as failure. Any other reply, including an empty one, counts as
                    // success.
                    if(response.trim().equals("error")){

                        AlertaValet.showCustomDialog(
                                TicketSimple2.this,
                                new DialogCallback() {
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
                                false
                        );

                    }else{
                        // Reads the field again and trims it rather than using telefonos. The
                        // saved value feeds the WhatsApp URI, mensaje and the phone rows of later
                        // prints.
                        Conf.setNumber(editTextNumeroTelefono.getText().toString().trim());
                        // registrar3 is made visible only after a successful save.
                        registrar3.setVisibility(View.VISIBLE);

                        ToastValet.mostrarToastCorrecto(TicketSimple2.this,"Número de teléfono actualizado correctamente");
                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);

                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure cancels the indicator and shows a dialog whose
                    // positive button sets the save button back to state 1.
                    loadingProcess.cancel();

                    AlertaValet.showCustomDialog(
                            TicketSimple2.this,
                            new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            },
                            Global.getTituloAlerta(),
                            "Error al actualizar número de teléfono. \n\n" +
                                    "Intentelo más tarde por favor \n\n" +
                                    "Código de error: \nqrMANT173",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            false
                    );

                }
            }) {
                // Form parameters are built when the request is sent: id is the folio and telefono
                // the trimmed field text at that moment.
                @Override
                protected Map<String, String> getParams()throws AuthFailureError {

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
     * Asks the server to send a text message, posting the stored number and Conf.getLink() alone,
     * not the longer share text in link. Only the exact reply "error" counts as failure. Unlike
     * actualizarNumeroTelefono the reply is not trimmed, so "error" followed by a line break is
     * treated as sent.
     */
    public void mensaje() {

        final String URL = "https://service.example/app/auto21.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response.equals("error")) {

                    loadingProcess.cancel();

                    AlertaValet.showCustomDialog(
                            TicketSimple2.this,
                            new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                                    loadingProcess.cancel();
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            },
                            Global.getTituloAlerta(),
                            "Mensaje No Enviado",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            false
                    );

                } else {

                    // Any reply other than "error" shows the success toast, sets the button back
                    // to state 1 and cancels the indicator.
                    ToastValet.mostrarToastCorrecto(TicketSimple2.this, "Mensaje Enviado");
                    OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                    loadingProcess.cancel();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Connection failures use AlertaGeneral with an empty title and
                // Global.getConexion2App() as the message, instead of the AlertaValet dialog used
                // for an "error" reply.
                loadingProcess.cancel();

                AlertaGeneral.showCustomDialog(
                        TicketSimple2.this,
                        new DialogCallback() {

                            @Override
                            public void onPositiveClick() {
                                OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                                loadingProcess.cancel();
                            }

                            @Override
                            public void onNegativeClick() {
                            }

                        },
                        "",
                        Global.getConexion2App(),
                        true,
                        false
                );

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("telefono", Conf.getNumber());
                params.put("mensaje", Conf.getLink());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * First step of the chain: posts the folio and stores the reply as ja1. On success it fills
     * the phone field from ja1 index 6 and calls valet2; a parse or network failure goes to
     * errorAlGnerarTicket.
     */
    public void valet() {
        final String URL = "https://service.example/app/auto6.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {

                // Joins arrays that the reply separates with " ][ " into one array, so ["A","B" ][
                // "C"] becomes ["A","B","C"]. valet2, valet4 and accesorios, and valet3 for
                // replies other than "error", apply the same rewrite.
                String response_ = response.replace(" ][ ", ",");
                // An empty reply skips both the parse and the next step without calling
                // errorAlGnerarTicket, so the chain stops with the indicator still showing.
                if (response_.length() > 0) {
                    try {
                        Log.e("qr", response_);
                        ja1 = new JSONArray(response_);

                        // Pre-fills the editable phone field from the record, so the user can
                        // correct the number and save it with the update button.
                        editTextNumeroTelefono.setText(ja1.getString(6).trim());


                        valet2();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure stops the chain here and shows the generic ticket error.
                        errorAlGnerarTicket();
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
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second step: gets ja2 by folio. Index 0 becomes Objetos_v, replaced by "Ninguno" when empty,
     * and crearPDFM1 later reads index 1 to decide on the damage image.
     */
    public void valet2() {
        final String URL = "https://service.example/app/auto27.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {

                String response_ = response.replace(" ][ ", ",");
                if (response_.length() > 0) {
                    try {
                        Log.e("Ja2", response_);
                        ja2 = new JSONArray(response_);

                        if (ja2.getString(0).equals("")) {
                            Objetos_v = "Ninguno";
                        } else {
                            Objetos_v = ja2.getString(0);
                        }

                        valet3();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorAlGnerarTicket();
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
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Third step: fetches the terms by valet and business ids rather than by folio. Any reply
     * other than "error" must parse as a JSON array with at least four entries, otherwise
     * errorAlGnerarTicket runs.
     */
    public void valet3() {
        final String URL = "https://service.example/app/t_22.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {

                // An "error" reply means there are no stored terms. The default text is used and
                // the chain goes on with valet4.
                if (response.equals("error")) {
                    ter = "Acepto la reparación para mi vehículo según lo acordado.";
                    valet4();
                } else {
                    String response_ = response.replace(" ][ ", ",");
                    try {
                        // There is no empty-reply check here, so an empty string fails to parse
                        // and lands in errorAlGnerarTicket. In valet, valet2 and valet4, an empty
                        // reply instead stops the chain with no dialog.
                        ja3 = new JSONArray(response_);

                        // An empty terms entry falls back to the same default sentence used for an
                        // "error" reply.
                        if (ja3.getString(3).equals("")) {
                            ter = "Acepto la reparación para mi vehículo según lo acordado.";
                        } else {
                            ter = ja3.getString(3);
                        }

                        valet4();

                    } catch (JSONException e) {
                        e.printStackTrace();
                        errorAlGnerarTicket();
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
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // id_valet is trimmed, while id_comercio is sent as stored.
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fourth step: gets ja4 by folio, which holds the client name at index 0, then calls
     * valet_info to finish the chain.
     */
    public void valet4() {
        final String URL = "https://service.example/app/t_33.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {

                String response_ = response.replace(" ][ ", ",");
                if (response_.length() > 0) {
                    try {
                        // Any JSON array is accepted here; a short ja4 fails later, when
                        // valet_info reads index 0.
                        ja4 = new JSONArray(response_);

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
                Log.e("Error ", "Id: " + error.toString());
                errorAlGnerarTicket();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches accessories by folio, valet id and business id and stores them as ja5. Nothing waits
     * for this reply: crearPDFM1 runs once from valet_info, so if the reply arrives later, the PDF
     * lacks the accessory section while later button prints include it.
     */
    public void accesorios() {
        final String URL = "https://service.example/app/t_37.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {

                String response_ = response.replace(" ][ ", ",");
                if (response_.length() > 0) {
                    try {
                        ja5 = new JSONArray(response_);

                    } catch (JSONException e) {
                        // Parse and network failures are only logged, so ja5 stays null, and the
                        // print and PDF code then leave accessories out.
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
            protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Last step of the chain: fills the on-screen ticket from ja1 and ja4, and hides the client
     * and cost views that their flags turn off. It then cancels the indicator and writes the PDF
     * on the main thread.
     */
    public void valet_info() {

        try {
            valet.setText(ja1.getString(0).toUpperCase());
            comercio.setText(ja1.getString(1).toUpperCase());
            // The folio shown comes from configuration, not from ja1.
            folio.setText("Folio: " + Conf.getUsuPlacas());
            placa.setText(ja1.getString(2));

            // The client view is hidden both when the flag is off and when ja4 index 0 is empty,
            // the same rule the PDF and the printed ticket follow.
            if (Conf.getCliente().equals("1")) {
                if (!ja4.getString(0).equals("")) {
                    cliente.setText(ja4.getString(0));
                } else {
                    cliente.setVisibility(View.GONE);
                }
            } else {
                cliente.setVisibility(View.GONE);
            }

            // Cost is shown with a "$ " prefix, so "150" appears as "$ 150".
            if (Conf.getCosto().equals("1")) {
                costo.setText("$ " + ja1.getString(4));
            } else {
                costo.setVisibility(View.GONE);
            }
            fechas.setText(ja1.getString(3));

            // A null bitmap leaves the ImageView with whatever the layout set.
            if(imgBitmapCodigoQR != null){view_foto1.setImageBitmap(imgBitmapCodigoQR);}

            if(imgBitmapLogoComercio != null) {
                view_foto2.setImageBitmap(imgBitmapLogoComercio);
            }

            // crearPDFM1 handles its own JSON and file errors, so a PDF failure never reaches this
            // catch; only a JSON error while filling the views does.
            loadingProcess.cancel();
            crearPDFM1();


        } catch (JSONException e) {

            e.printStackTrace();
            errorAlGnerarTicket();
        }
    }

    /**
     * Common failure exit for the chain: cancels the indicator and shows an error dialog. Both
     * dialog callbacks are empty, so the user stays on the partly filled screen.
     */
    private void errorAlGnerarTicket(){
        loadingProcess.cancel();

        AlertaValet.showCustomDialog(
                TicketSimple2.this,
                new DialogCallback() {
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
                false
        );
    }


    // "Estructura PDF"

    private void crearPDFM1() {
        // Writes FILE_PRINT as one full-width table of centred cells, with one section per enabled
        // flag, followed by two spacer tables. The sections run in this order: valet name, folio
        // and date, logo, business, QR, client, phone, plate, description, cost, objects, damages,
        // accessories, terms and footer. It reads ja1, ja2, ja4, Objetos_v, ter and ja5, so it
        // belongs after the chain.
        FileOutputStream output;

        try {

            String dest = getAppPath();
            File folder = new File(dest);

            if (!folder.exists()) {

                folder.mkdirs();
            }
            // The file name is fixed, so each run replaces the previous PDF in that folder.
            File file = new File(folder, FILE_PRINT);
            output = new FileOutputStream(file);
            Document document = new Document();
            PdfWriter.getInstance(document, output);
            document.open();

            /* Declaración general de fuentes para aplicar al PDF */
            int estiloTModoGeneral_NormalONegrita = Font.NORMAL; //Determina si la fuente de texto en negritas o normal
            int estiloTModoGeneral_NormalONegrita2 = Font.BOLD; //Determina si la fuente de texto en negritas o normal
            BaseColor colorTModoGeneral_negro = BaseColor.BLACK; //Color de la fuente de texto
            BaseColor color = BaseColor.WHITE; //Color de fondo de las celdas
            BaseColor colorDetalleM = BaseColor.BLACK;

            String rutaFuenteTextoNegrita = "assets/fonts/m_semibold.ttf";
            String rutaFuenteTextoNormal = "assets/fonts/m_regular.ttf";


            /* Tamaños de fuente */
            int tamanioFuente40 = 35;
            // The number in each size name is not its point size: tamanioFuente40 is 35,
            // tamanioFuente30 and tamanioFuente200 are 25, tamanioFuente20 is 15 and
            // tamanioFuente17 is 17.
            int tamanioFuente30 = 25;
            int tamanioFuente200 = 25;
            int tamanioFuente20 = 15;
            int tamanioFuente17 = 17;

            PdfPCell line_aux1_t = new PdfPCell(new Paragraph(
                    "___________________________________", FontFactory.getFont(
                    rutaFuenteTextoNegrita,
                    tamanioFuente17,
                    estiloTModoGeneral_NormalONegrita,
                    colorTModoGeneral_negro)));
            line_aux1_t.setHorizontalAlignment(Element.ALIGN_CENTER);
            line_aux1_t.setBorder(Rectangle.NO_BORDER);


            // Default-cell settings apply only to cells added as a String or Phrase, such as the
            // blank spacer rows; each PdfPCell below sets NO_BORDER itself. A border value of 1 is
            // Rectangle.TOP.
            PdfPTable mainTable1 = new PdfPTable(1);
            mainTable1.getDefaultCell().setBorder(1);
            mainTable1.getDefaultCell().setBorderColor(colorTModoGeneral_negro);
            mainTable1.getDefaultCell().setBackgroundColor(color);
            mainTable1.setWidthPercentage(100);


            // The leading " \n" adds a blank line above the upper-cased valet name at the top of
            // the ticket.
            PdfPCell prueba = new PdfPCell(new Paragraph(" \n" + ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            tamanioFuente40,
                            estiloTModoGeneral_NormalONegrita,
                            colorDetalleM)));
            prueba.setHorizontalAlignment(Element.ALIGN_CENTER);
            prueba.setBorder(Rectangle.NO_BORDER);
            mainTable1.addCell(prueba);


            PdfPCell prueba28 = new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            tamanioFuente40,
                            estiloTModoGeneral_NormalONegrita2,
                            colorDetalleM)));
            prueba28.setHorizontalAlignment(Element.ALIGN_CENTER);
            prueba28.setBorder(Rectangle.NO_BORDER);
            mainTable1.addCell(prueba28);

            PdfPCell prueba29 = new PdfPCell(new Paragraph(ja1.getString(3) + "\n",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            tamanioFuente40,
                            estiloTModoGeneral_NormalONegrita,
                            colorDetalleM)));
            prueba29.setHorizontalAlignment(Element.ALIGN_CENTER);
            prueba29.setBorder(Rectangle.NO_BORDER);
            prueba29.setPaddingBottom(30);
            mainTable1.addCell(prueba29);

            // Added only when the flag is on and logoComercio.png exists. scaleAbsolute forces 300
            // by 300 points, whatever the file's aspect ratio.
            if (Conf.getLogEst().equals("1") && new File(rutaBaseLocal + "/logoComercio.png").exists()) {
                Image img_logo_valet = null;
                try {
                    img_logo_valet = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                    img_logo_valet.scaleAbsolute(300, 300);
                } catch (IOException e) {
                    // Rethrown unchecked, so an unreadable logo file passes every catch clause at
                    // the end of this method.
                    throw new RuntimeException(e);
                }

                PdfPCell prueba2m = new PdfPCell(img_logo_valet);

                prueba2m.setHorizontalAlignment(Element.ALIGN_CENTER);
                prueba2m.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(prueba2m);
            }

            // Business label and upper-cased name from ja1 index 1. The business phone is not
            // printed here, unlike in imprimirDirecto.
            if (Conf.getNomEst().equals("1")) {
                PdfPCell prueba3m = new PdfPCell(new Paragraph("Comercio:",
                        FontFactory.getFont(
                                rutaFuenteTextoNormal,
                                tamanioFuente30,
                                estiloTModoGeneral_NormalONegrita,
                                colorDetalleM)));
                prueba3m.setHorizontalAlignment(Element.ALIGN_CENTER);
                prueba3m.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(prueba3m);


                PdfPCell prueba24m = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase() + "\n \n",
                        FontFactory.getFont(
                                rutaFuenteTextoNegrita,
                                tamanioFuente40,
                                estiloTModoGeneral_NormalONegrita2,
                                colorDetalleM)));
                prueba24m.setHorizontalAlignment(Element.ALIGN_CENTER);
                prueba24m.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(prueba24m);

            }


            if (imgBitmapCodigoQR != null) {
                // The QR section is added whenever a QR image exists, whatever the configuration flags.
                mainTable1.addCell("\n\n");

                // iText loads the QR from a path, so the bitmap is first written to
                // sample_image.png in internal storage and read back from there.
                String rutaImagenQr = saveBitmapToFile(imgBitmapCodigoQR);
                Image iamgeQR = null;
                try {
                    iamgeQR = Image.getInstance(rutaImagenQr);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }

                PdfPCell f = new PdfPCell(iamgeQR);
                f.setHorizontalAlignment(Element.ALIGN_CENTER);
                f.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(f);
            }



            // Client rows need both the flag and a non-empty ja4 index 0.
            if (Conf.getCliente().equals("1")) {
                if (!ja4.getString(0).equals("")) {
                    PdfPCell prueba6gm = new PdfPCell(new Paragraph("Cliente:",
                            FontFactory.getFont(
                                    rutaFuenteTextoNormal,
                                    tamanioFuente30,
                                    estiloTModoGeneral_NormalONegrita,
                                    colorDetalleM)));
                    prueba6gm.setHorizontalAlignment(Element.ALIGN_CENTER);
                    prueba6gm.setBorder(Rectangle.NO_BORDER);
                    mainTable1.addCell(prueba6gm);

                    PdfPCell prueba27m = new PdfPCell(new Paragraph(ja4.getString(0),
                            FontFactory.getFont(
                                    rutaFuenteTextoNegrita,
                                    tamanioFuente40,
                                    estiloTModoGeneral_NormalONegrita2,
                                    colorDetalleM)));
                    prueba27m.setHorizontalAlignment(Element.ALIGN_CENTER);
                    prueba27m.setBorder(Rectangle.NO_BORDER);
                    prueba27m.setPaddingBottom(30);
                    mainTable1.addCell(prueba27m);
                }
            }

            // Phone rows use Conf.getNumber() as stored when the PDF is written. A number saved
            // later through actualizarNumeroTelefono reaches the PDF only if valet_info runs
            // again.
            if (Conf.getWhat().equals("1")) {
                PdfPCell prueba7m = new PdfPCell(new Paragraph("Teléfono:",
                        FontFactory.getFont(
                                rutaFuenteTextoNormal,
                                tamanioFuente30,
                                estiloTModoGeneral_NormalONegrita,
                                colorDetalleM)));
                prueba7m.setHorizontalAlignment(Element.ALIGN_CENTER);
                prueba7m.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(prueba7m);

                PdfPCell prueba26m = new PdfPCell(new Paragraph(Conf.getNumber(),
                        FontFactory.getFont(
                                rutaFuenteTextoNegrita,
                                tamanioFuente40,
                                estiloTModoGeneral_NormalONegrita2,
                                colorDetalleM)));
                prueba26m.setHorizontalAlignment(Element.ALIGN_CENTER);
                prueba26m.setBorder(Rectangle.NO_BORDER);
                prueba26m.setPaddingBottom(30);
                mainTable1.addCell(prueba26m);
            }

            // Plate rows are always present, so ja1 must have an entry at index 2 for the PDF to
            // finish.
            PdfPCell prueba9m = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(
                            rutaFuenteTextoNormal,
                            tamanioFuente30,
                            estiloTModoGeneral_NormalONegrita,
                            colorDetalleM)));
            prueba9m.setHorizontalAlignment(Element.ALIGN_CENTER);
            prueba9m.setBorder(Rectangle.NO_BORDER);
            mainTable1.addCell(prueba9m);

            PdfPCell prueba25m = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            tamanioFuente40,
                            estiloTModoGeneral_NormalONegrita2,
                            colorDetalleM)));
            prueba25m.setHorizontalAlignment(Element.ALIGN_CENTER);
            prueba25m.setBorder(Rectangle.NO_BORDER);
            prueba25m.setPaddingBottom(30);
            mainTable1.addCell(prueba25m);

            // Description rows are added only when ja1 index 7 is non-empty.
            if (!ja1.getString(7).equals("")){
                PdfPCell descripcionMT = new PdfPCell(new Paragraph("Descripción:",
                        FontFactory.getFont(rutaFuenteTextoNormal, tamanioFuente30, estiloTModoGeneral_NormalONegrita, colorDetalleM)));
                descripcionMT.setHorizontalAlignment(Element.ALIGN_CENTER);
                descripcionMT.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(descripcionMT);

                PdfPCell descripcionTamanioTextoMT = new PdfPCell(new Paragraph(ja1.getString(7),
                        FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente40, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                descripcionTamanioTextoMT.setHorizontalAlignment(Element.ALIGN_CENTER);
                descripcionTamanioTextoMT.setBorder(Rectangle.NO_BORDER);
                descripcionTamanioTextoMT.setPaddingBottom(30);
                mainTable1.addCell(descripcionTamanioTextoMT);
            }

            if (Conf.getCosto().equals("1")) {
                PdfPCell prueba11m = new PdfPCell(new Paragraph("Costo:",
                        FontFactory.getFont(
                                rutaFuenteTextoNormal,
                                tamanioFuente30,
                                estiloTModoGeneral_NormalONegrita,
                                colorDetalleM)));
                prueba11m.setHorizontalAlignment(Element.ALIGN_CENTER);
                prueba11m.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(prueba11m);

                PdfPCell prueba24gm = new PdfPCell(new Paragraph("$ " + ja1.getString(4),
                        FontFactory.getFont(
                                rutaFuenteTextoNegrita,
                                tamanioFuente40,
                                estiloTModoGeneral_NormalONegrita2,
                                colorDetalleM)));
                prueba24gm.setHorizontalAlignment(Element.ALIGN_CENTER);
                prueba24gm.setBorder(Rectangle.NO_BORDER);
                prueba24gm.setPaddingBottom(30);
                mainTable1.addCell(prueba24gm);
            }

            // Objects section with blank Phrase rows above and below it; Objetos_v shows "Ninguno"
            // when the server sent an empty list.
            if (Conf.getObjetos().equals("1")) {
                mainTable1.addCell(new Phrase("\n\n\n"));


                /* Objetos reportados cuerpo del ticket*/
                PdfPCell objetosTModoGeneral_Titulo_M = new PdfPCell(new Paragraph("Objetos Reportados \n\n",
                        FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente30, estiloTModoGeneral_NormalONegrita, colorDetalleM)));
                objetosTModoGeneral_Titulo_M.setHorizontalAlignment(Element.ALIGN_CENTER);
                objetosTModoGeneral_Titulo_M.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(objetosTModoGeneral_Titulo_M);

                PdfPCell objetosTModoGeneral_Texto_M = new PdfPCell(new Paragraph(Objetos_v, FontFactory.getFont(rutaFuenteTextoNormal, tamanioFuente30, estiloTModoGeneral_NormalONegrita, colorDetalleM)));
                objetosTModoGeneral_Texto_M.setHorizontalAlignment(Element.ALIGN_CENTER);
                objetosTModoGeneral_Texto_M.setBorder(Rectangle.NO_BORDER);
                objetosTModoGeneral_Texto_M.setPaddingBottom(40);
                mainTable1.addCell(objetosTModoGeneral_Texto_M);


                mainTable1.addCell(new Phrase("\n"));
            }

            // The damages title is added whenever the flag is on; the image below it is optional.
            if (Conf.getDanios().equals("1")) {
                /* Imprimir golpes del auto registrados*/
                PdfPCell danosAutoTModoGeneral_Titulo_M = new PdfPCell(new Paragraph("Daños Registrados \n\n", FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente30, estiloTModoGeneral_NormalONegrita, colorDetalleM)));
                danosAutoTModoGeneral_Titulo_M.setHorizontalAlignment(Element.ALIGN_CENTER);
                danosAutoTModoGeneral_Titulo_M.setBorder(Rectangle.NO_BORDER);
                danosAutoTModoGeneral_Titulo_M.setPaddingTop(20);
                danosAutoTModoGeneral_Titulo_M.setPaddingBottom(40);
                mainTable1.addCell(danosAutoTModoGeneral_Titulo_M);

                mainTable1.addCell(new Phrase("\n\n\n\n"));
                // getString(1) throws JSONException when ja2 has fewer than two entries, which
                // ends the PDF at the final catch before document.close runs.
                Log.e("CAMPOIMGAUTO", ja2.getString(1));
                if(imgBitmapGolpesAuto != null){Log.e("CAMPOIMGAUTO", "Imagen ok");}

                // The image file is added only when ja2 index 1 is non-empty and the local file
                // exists. The file itself is read from local storage, not from that field.
                if(!ja2.getString(1).isEmpty() && new File(rutaBaseLocal + "/imgGolpesAuto.png").exists()){
                    Image img_logo = null;
                    try {
                        img_logo = Image.getInstance(rutaBaseLocal + "/imgGolpesAuto.png");
                    } catch (IOException e1) {
                        throw new RuntimeException(e1);
                    }
                    PdfPCell danosAutoTModoGeneral_Imagen_M = new PdfPCell(img_logo);

                    danosAutoTModoGeneral_Imagen_M.setHorizontalAlignment(Element.ALIGN_CENTER);
                    danosAutoTModoGeneral_Imagen_M.setBorder(Rectangle.NO_BORDER);
                    danosAutoTModoGeneral_Imagen_M.setPaddingTop(80);
                    mainTable1.addCell(danosAutoTModoGeneral_Imagen_M);
                }

                mainTable1.addCell(new Phrase("\n\n"));
            }

            // Requires ja5 to be loaded. If accesorios has not replied yet, this section is left
            // out.
            if (Conf.getAccesorios().equals("1") && ja5 != null) {
                PdfPCell prueba18m = new PdfPCell(new Paragraph("Accesorios: \n\n", FontFactory.getFont(
                        rutaFuenteTextoNormal,
                        tamanioFuente30,
                        estiloTModoGeneral_NormalONegrita,
                        colorDetalleM)));
                prueba18m.setHorizontalAlignment(Element.ALIGN_CENTER);
                prueba18m.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(prueba18m);

                    // Only the exact strings "0" to "8" map to a level; anything else, such as "9"
                    // or "12", leaves the level blank. imprimirDirecto prints "F" for codes above
                    // 8.
                    String jaNivelGas = "";

                    if (ja5.getString(4).equals("0")) {
                        jaNivelGas = "E";
                    } else if (ja5.getString(4).equals("1")) {
                        jaNivelGas = "< 1/4";
                    } else if (ja5.getString(4).equals("2")) {
                        jaNivelGas = "1/4";
                    } else if (ja5.getString(4).equals("3")) {
                        jaNivelGas = "< 1/2";
                    } else if (ja5.getString(4).equals("4")) {
                        jaNivelGas = "1/2";
                    } else if (ja5.getString(4).equals("5")) {
                        jaNivelGas = "< 3/4";
                    } else if (ja5.getString(4).equals("6")) {
                        jaNivelGas = "3/4";
                    } else if (ja5.getString(4).equals("7")) {
                        jaNivelGas = "< 1";
                    } else if (ja5.getString(4).equals("8")) {
                        jaNivelGas = "F";
                    }

                    PdfPCell nivelGas = new PdfPCell(new Paragraph("-Nivel de Gasolina: " + jaNivelGas, FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    nivelGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    nivelGas.setBorder(Rectangle.NO_BORDER);
                    nivelGas.setPaddingBottom(30);
                    mainTable1.addCell(nivelGas);
                    // Each accessory row prints "Si" only for the exact string "1" at its index
                    // and "No" otherwise. Indexes 5 to 12 follow the same order as the flag array
                    // in imprimirDirecto.
                    PdfPCell birlosGas = new PdfPCell(new Paragraph("-Birlo de Seguridad: " + (ja5.getString(5).equals("1") ? "Si" : "No"), FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    birlosGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    birlosGas.setBorder(Rectangle.NO_BORDER);
                    birlosGas.setPaddingBottom(30);
                    mainTable1.addCell(birlosGas);
                    PdfPCell gatoGas = new PdfPCell(new Paragraph("-Gato: " + (ja5.getString(6).equals("1") ? "Si" : "No"), FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    gatoGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    gatoGas.setBorder(Rectangle.NO_BORDER);
                    gatoGas.setPaddingBottom(30);
                    mainTable1.addCell(gatoGas);
                    PdfPCell manuralGas = new PdfPCell(new Paragraph("-Maneral Gato: " + (ja5.getString(7).equals("1") ? "Si" : "No"), FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    manuralGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    manuralGas.setBorder(Rectangle.NO_BORDER);
                    manuralGas.setPaddingBottom(30);
                    mainTable1.addCell(manuralGas);
                    PdfPCell llaveruedasGas = new PdfPCell(new Paragraph("-Llave de Ruedas: " + (ja5.getString(8).equals("1") ? "Si" : "No"), FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    llaveruedasGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    llaveruedasGas.setBorder(Rectangle.NO_BORDER);
                    llaveruedasGas.setPaddingBottom(30);
                    mainTable1.addCell(llaveruedasGas);
                    PdfPCell estuchehGas = new PdfPCell(new Paragraph("-Estuche de Herramientas: " + (ja5.getString(9).equals("1") ? "Si" : "No"), FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    estuchehGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    estuchehGas.setBorder(Rectangle.NO_BORDER);
                    estuchehGas.setPaddingBottom(30);
                    mainTable1.addCell(estuchehGas);
                    PdfPCell triangloGas = new PdfPCell(new Paragraph("-Triangulo de Seguridad: " + (ja5.getString(10).equals("1") ? "Si" : "No"), FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    triangloGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    triangloGas.setBorder(Rectangle.NO_BORDER);
                    triangloGas.setPaddingBottom(30);
                    mainTable1.addCell(triangloGas);
                    PdfPCell llantaGas = new PdfPCell(new Paragraph("-Llanta de Refacción: " + (ja5.getString(11).equals("1") ? "Si" : "No"), FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    llantaGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    llantaGas.setBorder(Rectangle.NO_BORDER);
                    llantaGas.setPaddingBottom(30);
                    mainTable1.addCell(llantaGas);
                    PdfPCell extinguidorGas = new PdfPCell(new Paragraph("-Extinguidor: " + (ja5.getString(12).equals("1") ? "Si" : "No"), FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    extinguidorGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    extinguidorGas.setBorder(Rectangle.NO_BORDER);
                    extinguidorGas.setPaddingBottom(30);
                    mainTable1.addCell(extinguidorGas);
                    // Mileage from ja5 index 13 with " KM" appended, so "45000" prints as
                    // "-Kilometraje: 45000 KM".
                    PdfPCell kmGas = new PdfPCell(new Paragraph("-Kilometraje: " + ja5.getString(13) + " KM", FontFactory.getFont(rutaFuenteTextoNegrita, tamanioFuente200, estiloTModoGeneral_NormalONegrita2, colorDetalleM)));
                    kmGas.setHorizontalAlignment(Element.ALIGN_LEFT);
                    kmGas.setBorder(Rectangle.NO_BORDER);
                    kmGas.setPaddingBottom(30);
                    mainTable1.addCell(kmGas);

                mainTable1.addCell(new Phrase("\n\n"));
            }

            // Terms come from ter, which valet3 sets from ja3 index 3 or from the default sentence
            // before the chain can reach here. They are printed justified at 15 points.
            if (Conf.getTerCon().equals("1")) {
                PdfPCell prueba14m = new PdfPCell(new Paragraph("Términos y Condiciones \n\n",
                        FontFactory.getFont(
                                rutaFuenteTextoNegrita,
                                tamanioFuente30,
                                estiloTModoGeneral_NormalONegrita,
                                colorDetalleM)));
                prueba14m.setHorizontalAlignment(Element.ALIGN_CENTER);
                prueba14m.setBorder(Rectangle.NO_BORDER);
                prueba14m.setPaddingTop(20);
                prueba14m.setPaddingBottom(20);
                mainTable1.addCell(prueba14m);


                PdfPCell prueba17bm = new PdfPCell(new Paragraph(ter,
                        FontFactory.getFont(
                                rutaFuenteTextoNormal,
                                tamanioFuente20,
                                estiloTModoGeneral_NormalONegrita,
                                colorDetalleM)));
                prueba17bm.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                prueba17bm.setBorder(Rectangle.NO_BORDER);
                mainTable1.addCell(prueba17bm);

                mainTable1.addCell(new Phrase("\n\n"));
            }

            // Adds one blank row only when objects, damages and terms are all exactly "0"; a flag
            // with any other value skips it.
            if(Conf.getObjetos().equals("0") && Conf.getDanios().equals("0") && Conf.getTerCon().equals("0")){
                mainTable1.addCell(new Phrase("\n\n"));

            }

            // Footer row in bold, added to every PDF.
            PdfPCell prueba18pm = new PdfPCell(new Paragraph("www.service.example \n\n",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            tamanioFuente30,
                            estiloTModoGeneral_NormalONegrita2,
                            colorDetalleM)));

            prueba18pm.setHorizontalAlignment(Element.ALIGN_CENTER);
            prueba18pm.setBorder(Rectangle.NO_BORDER);
            mainTable1.addCell(prueba18pm);

            document.add(mainTable1);

            // Second table: the same "." cell at 100 points is added three times, giving three
            // tall rows of space after the content.
            PdfPTable mainTable122 = new PdfPTable(1);
            mainTable122.getDefaultCell().setBorder(1);
            mainTable122.getDefaultCell().setBorderColor(colorTModoGeneral_negro);
            mainTable122.getDefaultCell().setBackgroundColor(color);
            mainTable122.setWidthPercentage(100);

            PdfPCell ptsuertesm = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            100,
                            estiloTModoGeneral_NormalONegrita2,
                            colorDetalleM)));
            ptsuertesm.setHorizontalAlignment(Element.ALIGN_CENTER);
            ptsuertesm.setBorder(Rectangle.NO_BORDER);
            mainTable122.addCell(ptsuertesm);

            mainTable122.addCell(ptsuertesm);

            mainTable122.addCell(ptsuertesm);

            document.add(mainTable122);

            // Third table holds only a blank Phrase row, which takes the default-cell settings set
            // just above.
            PdfPTable mainTable12232 = new PdfPTable(1);
            mainTable12232.getDefaultCell().setBorder(1);
            mainTable12232.getDefaultCell().setBorderColor(colorTModoGeneral_negro);
            mainTable12232.getDefaultCell().setBackgroundColor(color);
            mainTable12232.setWidthPercentage(100);

            mainTable12232.addCell(new Phrase("\n\n"));

            document.add(mainTable12232);

            // Closing the document finishes the PDF. An exception caught below skips this call.
            document.close(); //CERRAR PDF
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            // An IOException is rethrown unchecked, while the other exceptions are only printed
            // and the method returns normally.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each call overwrites the same sample_image.png in the app's internal files directory and
     * returns its path. If writing fails, the error is printed and the path is still returned,
     * pointing at whatever the file then holds.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // Obtener el directorio privado de la aplicación
        File directory = getApplicationContext().getFilesDir();

        // Crear un archivo para guardar la imagen
        File file = new File(directory, "sample_image.png");

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Comprimir el Bitmap en formato PNG con calidad 100
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Devolver la ruta del archivo como cadena
        return file.getAbsolutePath();
    }

    /**
     * Opens the system print dialog for FILE_PRINT through PdfDocumentAdapter; any exception is
     * shown as a short toast with its message.
     */
    private void printPDF() {
        PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
        try {
            // getAppPath ends with a separator, so appending the file name gives a full path such
            // as the files folder followed by ticekt9.pdf.
            PrintDocumentAdapter printAdapter = new PdfDocumentAdapter(this, getAppPath()+FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());

        } catch (Exception ex) {
            Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes FILE_PRINT2, a key tag that holds only the folio. Rows of "." cells with 50 points of
     * top padding act as spacing, the folio appears as "F: " plus the folio in a two-column row,
     * and then alone at 90 points after long blank rows. It reads no chain data, so it can run at
     * any time.
     */
    private void crearPDF2() {

        FileOutputStream output;

        try {

            String dest = getAppPath();
            File folder = new File(dest);

            if (!folder.exists()) {
                folder.mkdirs();
            }
            File file = new File(folder, FILE_PRINT2);
            output = new FileOutputStream(file);

            Document document = new Document();

            PdfWriter.getInstance(document, output);
            document.open();

            /* Declaración general de fuentes para aplicar al PDF */
            int estiloTModoGeneral_NormalONegrita = Font.NORMAL; //Determina si la fuente de texto en negritas o normal
            BaseColor colorTModoGeneral_negro = BaseColor.BLACK; //Color de la fuente de texto
            BaseColor color = BaseColor.WHITE; //Color de fondo de las celdas
            String rutaFuenteTextoNegrita = "assets/fonts/m_semibold.ttf";

            float[] width2 = {0.15f, 2.25f, 0.15f};

            // Two-column spacer table whose two "." cells fill one row; the table is added three
            // times below, giving three rows.
            PdfPTable mainTable222 = new PdfPTable(2);
            mainTable222.getDefaultCell().setBorder(1);
            mainTable222.getDefaultCell().setBorderColor(colorTModoGeneral_negro);
            mainTable222.getDefaultCell().setBackgroundColor(color);

            mainTable222.setWidthPercentage(100);

            PdfPCell ptsuertes223m = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            30,
                            estiloTModoGeneral_NormalONegrita,
                            colorTModoGeneral_negro)));
            ptsuertes223m.setHorizontalAlignment(Element.ALIGN_CENTER);
            ptsuertes223m.setBorder(Rectangle.NO_BORDER);
            ptsuertes223m.setPaddingTop(50);
            mainTable222.addCell(ptsuertes223m);

            PdfPCell ptsuertes224m = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            30,
                            estiloTModoGeneral_NormalONegrita,
                            colorTModoGeneral_negro)));
            ptsuertes224m.setHorizontalAlignment(Element.ALIGN_CENTER);
            ptsuertes224m.setBorder(Rectangle.NO_BORDER);
            ptsuertes224m.setPaddingTop(50);
            mainTable222.addCell(ptsuertes224m);

            document.add(mainTable222);

            document.add(mainTable222);
            document.add(mainTable222);

            // Its default border and background are white, unlike the black-bordered spacer
            // tables. The two folio cells share one row, left and right aligned, and the four "."
            // cells make two more rows.
            PdfPTable mainTable2uy = new PdfPTable(2);
            mainTable2uy.getDefaultCell().setBorder(1);
            mainTable2uy.getDefaultCell().setBorderColor(BaseColor.WHITE);
            mainTable2uy.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

            PdfPCell valet_c37m = new PdfPCell(new Paragraph("\n\n F: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            40,
                            estiloTModoGeneral_NormalONegrita,
                            BaseColor.BLACK)));
            valet_c37m.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c37m.setBorder(Rectangle.NO_BORDER);
            document.add(valet_c37m);

            mainTable2uy.addCell(valet_c37m);

            PdfPCell valet_c38m = new PdfPCell(new Paragraph("\n\n F: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            40,
                            estiloTModoGeneral_NormalONegrita,
                            BaseColor.BLACK)));
            valet_c38m.setHorizontalAlignment(Element.ALIGN_RIGHT);
            valet_c38m.setBorder(Rectangle.NO_BORDER);
            document.add(valet_c38m);

            mainTable2uy.addCell(valet_c38m);

            PdfPCell ptsuertesasad = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            30,
                            estiloTModoGeneral_NormalONegrita,
                            colorTModoGeneral_negro)));
            ptsuertesasad.setHorizontalAlignment(Element.ALIGN_CENTER);
            ptsuertesasad.setBorder(Rectangle.NO_BORDER);
            ptsuertesasad.setPaddingTop(50);
            mainTable2uy.addCell(ptsuertesasad);

            PdfPCell ptsuertesasad2 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            30,
                            estiloTModoGeneral_NormalONegrita,
                            colorTModoGeneral_negro)));
            ptsuertesasad2.setHorizontalAlignment(Element.ALIGN_CENTER);
            ptsuertesasad2.setBorder(Rectangle.NO_BORDER);
            ptsuertesasad2.setPaddingTop(50);
            mainTable2uy.addCell(ptsuertesasad2);


            PdfPCell ptsuertesasa3d = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            30,
                            estiloTModoGeneral_NormalONegrita,
                            colorTModoGeneral_negro)));
            ptsuertesasa3d.setHorizontalAlignment(Element.ALIGN_CENTER);
            ptsuertesasa3d.setBorder(Rectangle.NO_BORDER);
            ptsuertesasa3d.setPaddingTop(50);
            mainTable2uy.addCell(ptsuertesasa3d);

            PdfPCell ptsuertesasa4d = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            30,
                            estiloTModoGeneral_NormalONegrita,
                            colorTModoGeneral_negro)));
            ptsuertesasa4d.setHorizontalAlignment(Element.ALIGN_CENTER);
            ptsuertesasa4d.setBorder(Rectangle.NO_BORDER);
            ptsuertesasa4d.setPaddingTop(50);
            mainTable2uy.addCell(ptsuertesasa4d);

            document.add(mainTable2uy);

            // Single column of newline Phrases around the large folio cell, whose top padding of
            // 500 points pushes the folio far down the page.
            PdfPTable mainTable23 = new PdfPTable(1);
            mainTable23.getDefaultCell().setBorder(1);
            mainTable23.getDefaultCell().setBorderColor(BaseColor.WHITE);
            mainTable23.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

            mainTable23.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            mainTable23.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            mainTable23.addCell(new Phrase("\n"));

            PdfPCell valet_c6m = new PdfPCell(new Paragraph("F:" + Conf.getUsuPlacas(),
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            90,
                            estiloTModoGeneral_NormalONegrita,
                            colorTModoGeneral_negro)));
            valet_c6m.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c6m.setBorder(Rectangle.NO_BORDER);
            valet_c6m.setPaddingTop(500);
            mainTable23.addCell(valet_c6m);

            mainTable23.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            mainTable23.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            mainTable23.addCell(new Phrase("\n"));

            document.add(mainTable23);

            // Closing spacer: one row of two "." cells, with the table added three times.
            PdfPTable mainTable222uy = new PdfPTable(2);
            mainTable222uy.getDefaultCell().setBorder(1);
            mainTable222uy.getDefaultCell().setBorderColor(colorTModoGeneral_negro);
            mainTable222uy.getDefaultCell().setBackgroundColor(color);

            mainTable222uy.setWidthPercentage(100);

            PdfPCell ptsuertes223mm = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            30,
                            estiloTModoGeneral_NormalONegrita,
                            colorTModoGeneral_negro)));
            ptsuertes223mm.setHorizontalAlignment(Element.ALIGN_CENTER);
            ptsuertes223mm.setBorder(Rectangle.NO_BORDER);
            ptsuertes223mm.setPaddingTop(50);
            mainTable222uy.addCell(ptsuertes223mm);

            PdfPCell ptsuertes224mm = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(
                            rutaFuenteTextoNegrita,
                            30,
                            estiloTModoGeneral_NormalONegrita,
                            colorTModoGeneral_negro)));
            ptsuertes224mm.setHorizontalAlignment(Element.ALIGN_CENTER);
            ptsuertes224mm.setBorder(Rectangle.NO_BORDER);
            ptsuertes224mm.setPaddingTop(50);
            mainTable222uy.addCell(ptsuertes224mm);

            document.add(mainTable222uy);
            document.add(mainTable222uy);
            document.add(mainTable222uy);

            document.close();//CERRAR PDF

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Regenerates the key tag PDF, cancels the indicator, then opens the system print dialog for
     * it. If crearPDF2 only printed an exception, printing still goes ahead with whatever file is
     * at that path.
     */
    private void printPDF2() {
        crearPDF2();
        loadingProcess.cancel();
        PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);
        try {
            PrintDocumentAdapter printAdapter = new PdfDocumentAdapter(this,getAppPath()+FILE_PRINT2,FILE_PRINT2);
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());

        } catch (Exception ex) {
            Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns the app-specific external files directory with a trailing separator, creating the
     * directory first when it does not exist.
     */
    private String getAppPath() {
        File dir = getExternalFilesDir(null);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * After the default back handling, DashBoardActivity is started and this activity is finished,
     * so going back from here opens the dashboard.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Rejects a whole inserted chunk when any of its characters is a space: returning "" drops the
     * chunk and returning null keeps it as typed. Character.isSpaceChar matches Unicode space,
     * line and paragraph separators but not tabs, so "12 34" is refused while "1234" passes.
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
}
