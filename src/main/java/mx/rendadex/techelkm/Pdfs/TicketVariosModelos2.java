/*
 * Loads a vehicle service ticket from the server, shows it on screen, writes it to a PDF and
 * offers printing, messaging and phone-number updates for it. Start-up fires a chain of POST
 * requests: valet, valet2, valet3, valet4, then valet_info, which fills the views and calls
 * crearPDFM1. Their results land in the shared fields ja1 to ja4, Objetos_v and ter. accesorios
 * runs outside that chain and fills ja5 whenever its response arrives, so every reader of ja5
 * checks it for null. Conf flags equal to "1" decide which sections appear on screen, in the PDF
 * and in the printed ticket.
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
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.Model.ValetModel;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Recibir.PhoneNumberValidator;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen for one vehicle entry, keyed by Conf.getUsuPlacas(), which is sent as the id in most
 * requests and printed as the folio.
 */
public class TicketVariosModelos2 extends Menu {

    ImageView view_foto1,view_foto2;
    RadioButton radioBtnNo, radioBtnSi;
    RadioGroup rdgGrupo;
    ImageButton Compartir,What,Items,Llaves,Items2,Mensaje,btnActualizarNumeroTel;
    TextView valet, comercio, placa, cliente, costo, folio, fechas, txtWhatMen;
    /**
     * Last text read from the phone field by actualizarNumeroTelefono; only the validity check
     * uses it, while the request and Conf read the field again.
     */
    String telefonos;
    Bitmap imagen4;
    /**
     * Only auto is initialised to ""; link stays null until onCreate builds the message text from
     * Conf.
     */
    String clientes_t,link,auto = "";
    /**
     * Objects list text from valet2, set to "Ninguno" when the server returns an empty first
     * element; read by the PDF and by the printed ticket.
     */
    String Objetos_v;
    /**
     * Terms text from valet3, falling back to a fixed sentence on an "error" body or an empty
     * element at index 3.
     */
    String ter;
    LoadingProcess loadingProcess;
    /**
     * Server rows as read by this code: ja1 holds valet name (0), business (1), plate (2), date
     * (3), cost (4), phone (6) and description (7); ja2 holds objects (0) and a damage field (1);
     * ja3 holds terms (3); ja4 holds the client name (0); ja5 holds the fuel level (4), accessory
     * flags (5 to 12) and mileage (13).
     */
    JSONArray ja1,ja2,ja3,ja4,ja5;
    Configuracion Conf;
    ProgressDialog pd, pd2, pd3;
    List<ValetModel> ValetModelList = new ArrayList<>();
    /**
     * Starts true and is set false by print and send clicks; onResume reads it, and nothing sets
     * it back to true.
     */
    boolean mostrarProgressDialog = true;
    LinearLayout linLayNumeroTelefono,registrar3;
    EditText editTextNumeroTelefono;

    /**
     * Damage picture decoded from the external files directory in onCreate;
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
     */
    private Bitmap imgBitmapGolpesAuto = null;
    /**
     * QR image for Conf.getLink(), 300 by 300, generated once in onCreate; both the screen and the
     * PDF skip it when it is null.
     */
    private Bitmap imgBitmapCodigoQR = null;
    private Bitmap imgBitmapLogoComercio = null;
    /**
     * External app files directory as a string, set in onCreate; the logo and damage file paths
     * are built by appending a file name to it.
     */
    private String rutaBaseLocal = "";
    private AlertDialog dialog;

    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * Name of the key-tag PDF that crearPDF2 writes and printPDF2 prints, both inside
     * getAppPath().
     */
    private static final String FILE_PRINT2 = "ticekt_key9.pdf";
    /**
     * Name of the ticket PDF that crearPDFM1 writes and printPDF prints, both inside getAppPath().
     */
    private static final String FILE_PRINT = "ticekt9.pdf";
    public static final PdfNumber PORTRAIT = new PdfNumber(0);
    String link_logotipo_comercio, link_codigo_qr;


    /**
     * Sets up views and listeners, then starts the data requests. The loading indicator shown at
     * the end stays up until valet_info, or a failed step of the data chain, cancels it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticketprueba);

        // Built here with the application context and replaced further down with one built from
        // the activity; the listeners read the field when clicked, so they use the later instance.
        Conf = new Configuracion(getApplicationContext());

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        pd = new ProgressDialog(this);
        pd.setMessage("Cargando...");
        pd2 = new ProgressDialog(this);
        pd2.setMessage("Cargando...");
        Compartir = findViewById(R.id.btnCompartir);
        Llaves = findViewById(R.id.btnLlaves);
        What = findViewById(R.id.btnWha);
        Mensaje = findViewById(R.id.btnMenj);
        Items = findViewById(R.id.btnItems);
        Items2 = findViewById(R.id.btnItems2);

        // Not cancelable, so the user cannot dismiss it with back or an outside tap.
        dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage("Please Wait")
                .create();

        registrar3 = findViewById(R.id.registrar3);
        loadingProcess = new LoadingProcess(this);

        editTextNumeroTelefono = findViewById(R.id.editTextNumeroTelefono);
        PhoneNumberValidator.validatePhoneNumber(editTextNumeroTelefono);
        btnActualizarNumeroTel = findViewById(R.id.btnActualizarNumeroTel);

        // setFilters replaces the whole filter array, so this pair is what stays on the field: the
        // space-rejecting filter defined at the bottom of the class plus upper-casing.
        editTextNumeroTelefono.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps(){}});

        // Numeric keyboard; the decimal flag also lets the keyboard offer a decimal point.
        editTextNumeroTelefono.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // The indicator shown here is restarted inside actualizarNumeroTelefono, and every path
        // through that method cancels it.
        btnActualizarNumeroTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingProcess.show();
                // State 0 shows the button as pressed; the response and error dialogs put it back
                // with state 1.
                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel ,0);
                actualizarNumeroTelefono();
            }
        });

        linLayNumeroTelefono = findViewById(R.id.linLayNumeroTelefono);

        // The phone row is shown when either channel is enabled; the blocks below then set the
        // buttons for each exact "0"/"1" pair.
        if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")){
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
        }else {
            linLayNumeroTelefono.setVisibility(View.GONE);
        }

        txtWhatMen = findViewById(R.id.txtWhatMen);

        // Worked cases: What "1" and Mesj "1" show both buttons and the caption; "1"/"0" shows
        // only the What button; "0"/"1" shows only Mensaje; "0"/"0" hides all of them. Any other
        // value leaves the buttons as the layout declares them.
        if (Conf.getWhat().equals("1") && Conf.getMesj().equals("1")) {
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

        if (Conf.getWhat().equals("0") && Conf.getMesj().equals("1")) {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.GONE);
        }else if (Conf.getWhat().equals("0") && Conf.getMesj().equals("0")) {
            linLayNumeroTelefono.setVisibility(View.GONE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);
        }

        pd3 = new ProgressDialog(this);
        pd3.setMessage("Actualizando n\u00famero de tel\u00e9fono...");

        // Decoded once from resources and kept in imagen4.
        imagen4 = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_espacio2);

        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();

        // Both files are read once, so a file that appears after start-up is not seen by these
        // fields; imprimirDirecto2 decodes the files again at click time.
        imgBitmapGolpesAuto = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        // The QR encodes the same Conf.getLink() value that the message buttons send.
        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(this, Conf.getLink(), 300 ,300);

        // The Compartir and Llaves listeners are attached only inside this callback, so those two
        // buttons stay inert until Dexter answers.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {

                        Compartir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
                                // Lets onResume cancel the indicator when the user returns,
                                // alongside the print callback that also cancels it.
                                mostrarProgressDialog = false;
                                imprimirDirecto();
                            }
                        });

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
                        // The permission name is joined to the text with no separator in between.
                        ToastValet.mostrarToastIncorrecto(TicketVariosModelos2.this, permissionDeniedResponse.getPermissionName()+"need enable");
                        // Passing null reuses the granted branch, so both print buttons get their
                        // listeners whether or not the permission was granted.
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Lets Dexter go on to the system prompt without showing a rationale
                        // first.
                        permissionToken.continuePermissionRequest();

                    }
                })
                .check();

        // Reassigned with the activity context; the values read before this point came from the
        // earlier instance.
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

        // Built once from Conf.getLink() and Conf.getComercioNombre(), so a later change to either
        // is not reflected in the WhatsApp text.
        link = "Estimado usuario, su auto se encuentra en servicio.\n\n" +
                "Puede revisar el detalle del proceso correspondiente, ingresando al siguiente enlace:\n\n" +
                Conf.getLink() + "\n\n" +
                "En caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\n Gracias. \n" +
                Conf.getComercioNombre();


        What.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpcionesBotones.imageBotonPresionado(What ,0);
                loadingProcess.show();
                mostrarProgressDialog = false;
                String msj = link;
                // Prefixes the stored number with +52; for a stored "5512345678" the URI carries
                // phone=+525512345678.
                String numeroTel = "+52" + Conf.getNumber();

                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Uri.encode escapes the spaces and newlines of the message so the whole text fits
                // in one query parameter.
                String uri = "whatsapp://send?phone=" + numeroTel + "&text=" + Uri.encode(msj);
                intent.setData(Uri.parse(uri));
                startActivity(intent);

            }
        });


        // The indicator is cancelled inside mensaje on each outcome: error body, success, or
        // network failure.
        Mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpcionesBotones.imageBotonPresionado(Mensaje ,0);
                loadingProcess.show();
                mensaje();
            }
        });


        // Attached outside the permission callback, so this button prints even before Dexter
        // answers; it does not set mostrarProgressDialog.
        Items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imprimirDirecto();

            }
        });

        // Same as Items but for the full ticket built by imprimirDirecto2.
        Items2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imprimirDirecto2();

            }
        });

        // accesorios is started first but is not part of the chain, so its response may land
        // before or after valet_info; if it arrives later, the PDF leaves out the accessories
        // section.
        loadingProcess.show();
        if(Conf.getAccesorios().equals("1")) {
            accesorios();
        }
        valet();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the pressed buttons back to state 1 on return; Mensaje and btnActualizarNumeroTel
        // are reset from their own callbacks instead.
        OpcionesBotones.imageBotonPresionado(What ,1);
        OpcionesBotones.imageBotonPresionado(Compartir ,1);
        OpcionesBotones.imageBotonPresionado(Llaves ,1);
        // Cancels the loading indicator only after a print or a send has set the flag, so the
        // indicator from the initial load is left to valet_info or the data chain's error handling.
        if(!mostrarProgressDialog){
            loadingProcess.cancel();
        }
    }

    /**
     * Prints a short text ticket built from two fixed strings; shows the indicator itself, and the
     * callback cancels it on success and on error.
     */
    private void imprimirDirecto() {
        loadingProcess.show();
        // A new helper for each print; buildTexto turns the fields into the bytes that imprimir
        // sends.
        TicketVariosModelos helper = new TicketVariosModelos(this);

        TicketVariosModelos.TicketTexto t = new TicketVariosModelos.TicketTexto();
        t.titulo  = "HOLA";
        t.mensaje = "Ticket simple";

        byte[] datos = helper.buildTexto(t);
        helper.imprimir(datos, new TicketVariosModelos.Callback() {
            @Override public void onExito() {
                loadingProcess.cancel();
                ToastValet.mostrarToastCorrecto(TicketVariosModelos2.this, "Ticket impreso \u2713");
            }
            @Override public void onError(String msg) {
                loadingProcess.cancel();
                ToastValet.mostrarToastIncorrecto(TicketVariosModelos2.this, msg);
            }
        });
    }

    /**
     * Gathers the ticket data into DatosTicket and hands the bytes from buildTexto2 to the helper
     * for printing. Every optional field is null, or empty for fuel and mileage, when its Conf
     * flag is not "1". Logo and damage pictures are decoded from disk at click time, so they
     * reflect the current files.
     */
    private void imprimirDirecto2() {

        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr            = imgBitmapCodigoQR;
        Bitmap golpes        = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");

        loadingProcess.show();
        TicketVariosModelos helper = new TicketVariosModelos(this);

        try {
            String nivelGas       = "";
            boolean[] accesorios  = null;
            String km             = "";

            // Without the flag or without a loaded ja5, accesorios stays null and nivelGas and km
            // stay empty.
            if (Conf.getAccesorios().equals("1") && ja5 != null) {
                // Indices 5 to 12 map in order to the eight accessory rows of the PDF: security
                // lug, jack, jack handle, wheel wrench, tool kit, triangle, spare tyre,
                // extinguisher. Only an exact "1" counts as true.
                accesorios = new boolean[]{
                        ja5.getString(5).equals("1"),
                        ja5.getString(6).equals("1"),
                        ja5.getString(7).equals("1"),
                        ja5.getString(8).equals("1"),
                        ja5.getString(9).equals("1"),
                        ja5.getString(10).equals("1"),
                        ja5.getString(11).equals("1"),
                        ja5.getString(12).equals("1"),
                };
                // Niveles de gasolina: E, < 1/4, 1/4, < 1/2, 1/2, < 3/4, 3/4, < 1, F
                String[] niveles = {"E", "< 1/4", "1/4", "< 1/2", "1/2", "< 3/4", "3/4", "< 1", "F"};
                // Worked values: "3" gives "< 1/2"; "12" is clamped by Math.min to 8 and gives
                // "F"; "-1" gives ""; a non-number keeps idx at 0 and gives "E".
                int idx = 0;
                try {
                    idx = Integer.parseInt(ja5.getString(4));
                } catch (Exception ignored) {}
                nivelGas = idx < 0 ? "" : niveles[Math.min(idx, niveles.length -1)];
                // Mileage string at index 13, passed through as read.
                km       = ja5.getString(13);
            }

            TicketVariosModelos.DatosTicket d = new TicketVariosModelos.DatosTicket();
            // Reads ja1 and ja4, so this relies on the data chain having reached valet4.
            d.nombreValet = ja1.getString(0);
            // The folio is the same id sent in the data requests.
            d.folio       = Conf.getUsuPlacas();
            d.fecha       = ja1.getString(3);
            d.logo        = Conf.getLogEst().equals("1") ? logo_comercio : null;
            // Business name and Conf.getTelC() joined with " - ", for example "TALLER - 5550000".
            d.comercio    = Conf.getNomEst().equals("1") ? ja1.getString(1) + " - " + Conf.getTelC() : null;
            d.qr          = qr;
            // The client is included only when the flag is on and the name at ja4 index 0 is not
            // empty.
            d.cliente     = (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) ? ja4.getString(0) : null;
            // Gated by the WhatsApp flag alone, as in the PDF.
            d.telefono    = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            d.placa       = ja1.getString(2);
            // An empty description becomes null so that it is left off the ticket.
            d.descripcion = ja1.getString(7).isEmpty() ? null : ja1.getString(7);
            d.costo       = Conf.getCosto().equals("1") ? ja1.getString(4) : null;
            d.objetos     = Conf.getObjetos().equals("1") ? Objetos_v : null;
            d.golpes      = Conf.getDanios().equals("1") ? golpes : null;
            d.nivelGas    = nivelGas;
            d.accesorios  = accesorios;
            d.kilometraje = km;
            d.terminos    = Conf.getTerCon().equals("1") ? ter : null;

            // Construir el ticket y obtener bytes
            byte[] datos = helper.buildTexto2(d);

            // Both outcomes cancel the indicator; only the toast differs.
            helper.imprimir(datos, new TicketVariosModelos.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TicketVariosModelos2.this, "Ticket impreso \u2713");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(TicketVariosModelos2.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Builds the same DatosTicket fields with the TicketVarios helper, but with no fuel level,
     * accessories or mileage, and prints it as the SOLO_QR ticket type.
     */
    private void imprimirDirecto3() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr            = imgBitmapCodigoQR;
        Bitmap golpes        = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");

        loadingProcess.show();
        TicketVarios helper = new TicketVarios(this);
        try {
            boolean[] accesorios = null;

            TicketVarios.DatosTicket d = new TicketVarios.DatosTicket();
            d.nombreValet = ja1.getString(0);
            d.folio       = Conf.getUsuPlacas();
            d.fecha       = ja1.getString(3);
            d.logo        = Conf.getLogEst().equals("1") ? logo_comercio : null;
            d.comercio    = Conf.getNomEst().equals("1") ? ja1.getString(1) + " - " + Conf.getTelC() : null;
            d.qr          = qr;
            d.cliente     = (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) ? ja4.getString(0) : null;
            d.telefono    = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            d.placa       = ja1.getString(2);
            d.descripcion = ja1.getString(7).isEmpty() ? null : ja1.getString(7);
            d.costo       = Conf.getCosto().equals("1") ? ja1.getString(4) : null;
            d.objetos     = Conf.getObjetos().equals("1") ? Objetos_v : null;
            d.golpes      = Conf.getDanios().equals("1") ? golpes : null;
            d.nivelGas    = "";
            d.accesorios  = accesorios;
            d.kilometraje = "";
            d.terminos    = Conf.getTerCon().equals("1") ? ter : null;

            // The ticket type picks the layout inside TicketVarios.buildTicket.
            byte[] datos = helper.buildTicket(
                    TicketVarios.TipoTicket.SOLO_QR, d);

            helper.imprimir(datos, new TicketVarios.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TicketVariosModelos2.this, "Ticket impreso \u2713");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(TicketVariosModelos2.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    //----------------------------------------------------------------------------------------------
    public void actualizarNumeroTelefono() {
        // Reads the field before validation; the request and the stored value read it again and
        // trim it.
        telefonos = editTextNumeroTelefono.getText().toString();

        if (PhoneNumberValidator.isValidPhoneNumber(telefonos)) {
            // Cancel followed by show restarts the indicator that the click handler already
            // showed.
            loadingProcess.cancel();
            loadingProcess.show();
            final String URL = "https://servicio.example/app/auto30.php";
            // A new Volley queue for each call.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingProcess.cancel();
                    // The trimmed body "error" is the only failure marker; any other body counts
                    // as success.
                    if (response.trim().equals("error")) {
                        AlertaValet.showCustomDialog(TicketVariosModelos2.this, new DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel ,1);
                            }
                            @Override
                            public void onNegativeClick() {
                            }
                        }, Global.getTituloAlerta(),
                                "Ocurrio un error al actualizar n\u00famero de tel\u00e9fono, intentelo m\u00e1s tarde",
                                Global.getTextoBtnPositivo(),
                                Global.getTextoBtnNegativo(),
                                true,
                                false);
                    } else {
                        // Stores the trimmed number, which the WhatsApp button, mensaje and the
                        // PDF phone row read afterwards.
                        Conf.setNumber(editTextNumeroTelefono.getText().toString().trim());
                        // Shows the registrar3 layout once an update succeeds.
                        registrar3.setVisibility(View.VISIBLE);
                        ToastValet.mostrarToastCorrecto(TicketVariosModelos2.this, "N\u00famero de tel\u00e9fono actualizado correctamente");
                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel , 1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or HTTP failure ends the same way as an "error" body, with a
                    // dialog whose positive button resets the button image.
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(TicketVariosModelos2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel , 1);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, Global.getTituloAlerta(),
                            "Error al actualizar n\u00famero de tel\u00e9fono. \n\nIntentelo m\u00e1s tarde por favor \n\nC\u00f3digo de error: \nqrMANT173",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // The entry id and the trimmed new number are the only parameters.
                    params.put("id", Conf.getUsuPlacas());
                    params.put("telefono", editTextNumeroTelefono.getText().toString().trim());
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            // Invalid input never reaches the server; the dialog's modify button re-enables the
            // field, focuses it and forces the soft keyboard open.
            loadingProcess.cancel();
            AlertaValet.showCustomDialog(TicketVariosModelos2.this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    editTextNumeroTelefono.setEnabled(true);
                    editTextNumeroTelefono.setFocusable(true);
                    editTextNumeroTelefono.requestFocus();

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextNumeroTelefono, InputMethodManager.SHOW_FORCED);
                    OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel , 1);
                }

                @Override
                public void onNegativeClick() {}
            }, Global.getTituloAlerta(),
                    "N\u00famero de tel\u00e9fono no es valido " +
                            "\n\n" +
                            "Formato valido " +
                            "\n\n" +
                            "1234567890",
                    Global.getTextoBtnModificar(),
                    Global.getTextoBtnNegativo(),
                    true,
                    false);
        }
    }
    //----------------------------------------------------------------------------------------------

    //CODIGO PARA MANDAR MENSAJE POR VALET

    public void mensaje() {

        // Sends Conf.getLink() alone, not the longer text used by the WhatsApp button, to the
        // number stored in Conf.
        final String URL = "https://servicio.example/app/auto21.php";

        RequestQueue requestQueue = Volley.newRequestQueue(TicketVariosModelos2.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Unlike actualizarNumeroTelefono, the body is not trimmed here, so only an exact
                // "error" takes the failure branch.
                if (response.equals("error")) {
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(TicketVariosModelos2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(Mensaje , 1);
                            loadingProcess.cancel();
                        }
                        @Override
                        public void onNegativeClick() {
                        }
                    }, Global.getTituloAlerta(),
                            "Mensaje No Enviado",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            false);
                } else {

                    // Any other body counts as sent.
                    ToastValet.mostrarToastCorrecto(TicketVariosModelos2.this, "Mensaje Enviado");
                    OpcionesBotones.imageBotonPresionado(Mensaje , 1);
                    loadingProcess.cancel();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                // The connection text comes from Global.getConexion2App(), with an empty title.
                AlertaGeneral.showCustomDialog(TicketVariosModelos2.this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        OpcionesBotones.imageBotonPresionado(Mensaje , 1);
                        loadingProcess.cancel();
                    }
                    @Override
                    public void onNegativeClick() {
                    }
                }, "" ,
                        Global.getConexion2App(),
                        true ,
                        false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                params.put("telefono", Conf.getNumber());
                params.put("mensaje", Conf.getLink());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //-------------------------------------------------------------------------------------------------
    //---------------------------------------CODIGO PARA MOSTRAR INFO EN TICKET------------------------
    //-------------------------------------------------------------------------------------------------
    //VALET USUARIO
    public void valet() {
        // First step of the data chain; the loading indicator from onCreate is still up while it
        // runs.
        final String URL = "https://servicio.example/app/auto6.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Joins concatenated arrays into one: a body such as ["a","b" ][ "c"] becomes
                // ["a","b","c"] before parsing.
                response = response.replace(" ][ ", ",");
                // An empty body neither continues the chain nor shows an error, so the indicator
                // from onCreate stays up.
                if (response.length() > 0) {
                    try {
                        Log.e("qr", response);
                        ja1 = new JSONArray(response);
                        // Prefills the phone field with the trimmed value at index 6.
                        editTextNumeroTelefono.setText(ja1.getString(6).trim());
                        // The requests run strictly in sequence: valet, valet2, valet3, valet4,
                        // then valet_info, which builds the PDF. Each step starts only from the
                        // previous step's success callback. A network error or a JSON failure logs,
                        // shows an error message and stops the chain at that point, and the later
                        // steps never run.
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
                Log.e("Error ", "Id: " + error.toString());
                errorAlGnerarTicket();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the entry id is sent.
                final Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //AUTO
    public void valet2() {
        final String URL = "https://servicio.example/app/auto27.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same " ][ " joining as in valet.
                response = response.replace(" ][ ", ",");
                if (response.length() > 0) {
                    try {
                        Log.e("Ja2", response);
                        ja2 = new JSONArray(response);
                        // An empty objects field is shown as "Ninguno" in the PDF and on the
                        // printed ticket.
                        if(ja2.getString(0).equals("")){
                            Objetos_v="Ninguno";
                        }else{
                            Objetos_v = ja2.getString(0);
                        }
                        // Started only after ja2 and Objetos_v are set.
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
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());

                return params;
            }

        };

        requestQueue.add(stringRequest);
    }

    //TERMINOS
    public void valet3() {
        final String URL = "https://servicio.example/app/t_22.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The "error" check runs on the raw body, before the " ][ " joining.
                if (response.equals("error")) {
                    ter = "Acepto la reparaci\u00f3n para mi veh\u00edculo seg\u00fan lo acordado.";
                    // On an "error" body the default terms are used and valet4 still runs, so ja4
                    // is loaded before valet_info.
                    valet4();

                } else {
                    response = response.replace(" ][ ", ",");

                    try {
                        ja3 = new JSONArray(response);
                        // Index 3 holds the terms text; an empty value falls back to the fixed
                        // sentence.
                        if(ja3.getString(3).equals("")){
                            ter="Acepto la reparaci\u00f3n para mi veh\u00edculo seg\u00fan lo acordado.";
                        }else{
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
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                // Keyed by the trimmed valet id and the business id rather than by the entry id.
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());


                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //INFO CLIENTE
    public void valet4() {
        final String URL = "https://servicio.example/app/t_33.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // An empty body stops here, as in the other steps, and valet_info never runs.
                response = response.replace(" ][ ", ",");

                if (response.length() > 0) {
                    try {
                        // Index 0 of ja4 is the client name that the screen, the PDF and the
                        // printed ticket read.
                        ja4 = new JSONArray(response);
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
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    //Accesorios
    public void accesorios() {

        // Fills ja5 and nothing else; on a network failure or bad JSON it only logs, with no
        // dialog, so ja5 stays null and the accessory sections are left out.
        final String URL = "https://servicio.example/app/t_37.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace(" ][ ", ",");
                if (response.length() > 0) {
                    try {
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
                final Map<String, String> params = new HashMap<>();
                // Sends the entry id as id_auto together with the trimmed valet id and the
                // business id.
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //IMFORMACION DEL VALET
    public void valet_info() {

        try {
            // Fills the text views from ja1 and ja4; names are upper-cased for the screen only.
            valet.setText(ja1.getString(0).toUpperCase());
            comercio.setText(ja1.getString(1).toUpperCase());
            folio.setText("Folio: " + Conf.getUsuPlacas());
            placa.setText(ja1.getString(2));

            //SI CLIENTE ACTIVO O NO EN SETTINGS
            if (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) {
                cliente.setText(ja4.getString(0));
            } else {
                
                cliente.setVisibility(View.GONE);
            }

            //SI COSTO ACTIVO O NO EN SETTINGS
            if (Conf.getCosto().equals("1")) {
                // Cost is shown with a "$ " prefix, for example "$ 150".
                costo.setText("$ " + ja1.getString(4));
            } else {
                costo.setVisibility(View.GONE);
                
            }

            //FECHA DEL INGRESO DEL AUTO
            fechas.setText(ja1.getString(3));

            //CARGA IMAGEN GENERADA DE CODIGO QR
            if (imgBitmapCodigoQR != null) {
                // The QR and logo views keep their layout images when the bitmaps are null.
                view_foto1.setImageBitmap(imgBitmapCodigoQR);
            }

            //CARGA IMAGEN DEL LOGOTIPO DEL COMERCIO
            if (imgBitmapLogoComercio != null) {
                view_foto2.setImageBitmap(imgBitmapLogoComercio);
            }

            // The indicator is cancelled before the PDF is written, so writing it happens with no
            // indicator shown.
            loadingProcess.cancel();
            
            // Runs on the main thread after every chain step has succeeded.
            crearPDFM1();

        } catch (JSONException e) {
            e.printStackTrace();
            errorAlGnerarTicket();
        }
    }

    /**
     * Shared failure end of every step in the data chain: cancels the indicator and shows one
     * generic message whose buttons do nothing further.
     */
    private void errorAlGnerarTicket(){
        
        loadingProcess.cancel();
        AlertaValet.showCustomDialog(TicketVariosModelos2.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {

            }
            @Override
            public void onNegativeClick() {
            }
        }, Global.getTituloAlerta(),
                "Error al generar ticket, intentelo m\u00e1s tarde",
                Global.getTextoBtnPositivo(),
                Global.getTextoBtnNegativo(),
                true,
                false);

    }

    //-------------------------------------------------------------------------------------------------

    //CODIGO PARA ARMAR PDF //////////////////////////////////////////////////////////////////////////////////
    private void crearPDFM1() {

        // Writes FILE_PRINT as a single-column table whose rows follow the same Conf flags as the
        // screen, then a band of dots and a trailing blank table.
        try {

            //SE PASA POR RUTA
            String path = getAppPath();
            File rutaArchivo = new File(path);

            //SI NO EXISTE ES CREADO
            if (!rutaArchivo.exists()) {

                rutaArchivo.mkdirs();
            }

            //SE CREA EL PDF
            File archivo = new File(rutaArchivo, FILE_PRINT);
            // Opening the stream replaces any earlier ticket file of the same name.
            FileOutputStream ficherosalida = new FileOutputStream(archivo);
            // Document() uses iText's default A4 page.
            final Document documento = new Document();
            // The writer ties the document to the stream; closing the document finishes the file.
            PdfWriter pdfWriter = PdfWriter.getInstance(documento, ficherosalida);


            //SE ABRE EL PDF
            documento.open();
            // Sizes in points: 35 for values, 25 for labels and notes, 15 for terms, 17 for the
            // line cell.
            int tamanio = 35;
            int tamanio2 = 25;
            int tamanio_nota = 25;
            int tamanio_texto = 15;
            int tamanio_linea = 17;
            int negrita = Font.BOLD;
            int normal = Font.NORMAL;
            BaseColor negro = BaseColor.BLACK;
            BaseColor blanco = BaseColor.WHITE;
            // gris is black as well, so the band of dots prints black.
            BaseColor gris = BaseColor.BLACK;
            String font_negrita = "assets/fonts/m_semibold.ttf";
            String font = "assets/fonts/m_regular.ttf";
            Image imagen;

            //CREA LINEAS ENTRE TICKER
            PdfPCell linea = new PdfPCell(new Paragraph("___________________________________", FontFactory.getFont(font_negrita, tamanio_linea, normal, negro)));
            linea.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea.setBorder(PdfPCell.NO_BORDER);

            //CREA TABLA DEL TICKET
            PdfPTable table = new PdfPTable(1);
            table.getDefaultCell().setBorder(PdfPTable.ALIGN_CENTER);
            table.getDefaultCell().setBorderColor(negro);
            table.getDefaultCell().setBackgroundColor(blanco);
            // The table spans the full width between the page margins.
            table.setWidthPercentage(100f);


            //INFORMACION DEL CHOFER VALET
            PdfPCell valet_c = new PdfPCell(new Paragraph(" \n" + ja1.getString(0).toUpperCase(), FontFactory.getFont(font_negrita, tamanio, normal, negro)));
            valet_c.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            valet_c.setBorder(PdfPCell.NO_BORDER);
            table.addCell(valet_c);

            //FOLIO DEL COMERCIO DEL AUTO
            PdfPCell valet_c2 = new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(), FontFactory.getFont(font_negrita, tamanio, negrita, negro)));
            valet_c2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            valet_c2.setBorder(PdfPCell.NO_BORDER);
            table.addCell(valet_c2);

            //FECHAS DEL INGRESO DEL AUTO
            PdfPCell valet_h = new PdfPCell(new Paragraph(ja1.getString(3) + "\n", FontFactory.getFont(font_negrita, tamanio, normal, negro)));
            valet_h.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            valet_h.setBorder(PdfPCell.NO_BORDER);
            // 30 points of padding separate the header block from what follows.
            valet_h.setPaddingBottom(30f);
            table.addCell(valet_h);

            //LOGO DEL COMERCIO
            if (Conf.getLogEst().equals("1")) {

                try {
                    // The logo is read from the file, not from imgBitmapLogoComercio, and forced
                    // to 300 by 300 points whatever its aspect ratio.
                    imagen = Image.getInstance(rutaBaseLocal + "/logoComercio.png");

                    imagen.scaleAbsolute(300f, 300f);

                    PdfPCell iva_c = new PdfPCell(imagen);
                    iva_c.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                    iva_c.setBorder(PdfPCell.NO_BORDER);
                    table.addCell(iva_c);

                } catch (IOException e) {
                    // A missing or unreadable logo file is logged and the logo is left out.
                    e.printStackTrace();
                }
            }

            //NOMBRE DEL COMERCIO
            if (Conf.getNomEst().equals("1")) {

                // Each section is a small regular label row followed by a larger semibold value
                // row.
                PdfPCell nom_comercio = new PdfPCell(new Paragraph("Comercio:", FontFactory.getFont(font, tamanio2, normal, negro)));
                nom_comercio.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                nom_comercio.setBorder(PdfPCell.NO_BORDER);
                table.addCell(nom_comercio);

                //COMERCIO DEL AUTO
                PdfPCell nom_comercio2 = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase() + "\n \n", FontFactory.getFont(font_negrita, tamanio, negrita, negro)));
                nom_comercio2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                nom_comercio2.setBorder(PdfPCell.NO_BORDER);
                table.addCell(nom_comercio2);
            }

            // A string cell uses the table's default cell settings and adds blank space before the
            // QR.
            table.addCell("\n\n");


            //IMAGEN DEL CODIGO QR
            if (imgBitmapCodigoQR != null) {
                // The bitmap is written to a PNG file first and iText loads that file; the helper
                // returns the path even when the write failed.
                String archivo_qr = saveBitmapToFile(imgBitmapCodigoQR);

                try {
                    imagen = Image.getInstance(archivo_qr);
                } catch (IOException e) {
                    // A failure to read the QR file is rethrown unchecked, which ends the whole
                    // PDF build.
                    throw new RuntimeException(e);
                }

                PdfPCell iva_c3 = new PdfPCell(imagen);
                iva_c3.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                iva_c3.setBorder(PdfPCell.NO_BORDER);
                table.addCell(iva_c3);
            }


            //INFORMACION DEL CLIENTE
            if (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) {

                PdfPCell cliente_c = new PdfPCell(new Paragraph("Cliente:", FontFactory.getFont(font, tamanio2, normal, negro)));
                cliente_c.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cliente_c.setBorder(PdfPCell.NO_BORDER);
                table.addCell(cliente_c);

                //USUARIO DEL AUTO
                PdfPCell cliente_c2 = new PdfPCell(new Paragraph(ja4.getString(0), FontFactory.getFont(font_negrita, tamanio, negrita, negro)));
                cliente_c2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cliente_c2.setBorder(PdfPCell.NO_BORDER);
                cliente_c2.setPaddingBottom(30f);
                table.addCell(cliente_c2);
            }

            //INFORMACION DEL TELEFOB DEL CLIENTE
            if(Conf.getWhat().equals("1") ) {
                PdfPCell celular_c = new PdfPCell(new Paragraph("Tel\u00e9fono:", FontFactory.getFont(font, tamanio2, normal, negro)));
                celular_c.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                celular_c.setBorder(PdfPCell.NO_BORDER);
                table.addCell(celular_c);

                //TELEFONO DEL USUARIO DEL AUTO
                PdfPCell celular_c2 = new PdfPCell(new Paragraph(Conf.getNumber(), FontFactory.getFont(font_negrita, tamanio, negrita, negro)));
                celular_c2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                celular_c2.setBorder(PdfPCell.NO_BORDER);
                celular_c2.setPaddingBottom(30f);
                table.addCell(celular_c2);
            }

            //INFORMACION DE LA PLACA
            PdfPCell doc_c = new PdfPCell(new Paragraph("Placa:", FontFactory.getFont(font, tamanio2, normal, negro)));
            doc_c.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            doc_c.setBorder(PdfPCell.NO_BORDER);
            table.addCell(doc_c);

            //PLACA DEL AUTO
            PdfPCell doc_c2 = new PdfPCell(new Paragraph(ja1.getString(2), FontFactory.getFont(font_negrita, tamanio, negrita, negro)));
            doc_c2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            doc_c2.setBorder(PdfPCell.NO_BORDER);
            doc_c2.setPaddingBottom(30f);
            table.addCell(doc_c2);

            //INFORMACION DE LA DESCRIPCION
            if(!ja1.getString(7).equals("")) {
                PdfPCell desc_c = new PdfPCell(new Paragraph("Descripci\u00f3n:", FontFactory.getFont(font, tamanio2, normal, negro)));
                desc_c.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                desc_c.setBorder(PdfPCell.NO_BORDER);
                table.addCell(desc_c);

                //DESCRIPCION
                PdfPCell desc_c2 = new PdfPCell(new Paragraph(ja1.getString(7), FontFactory.getFont(font_negrita, tamanio, negrita, negro)));
                desc_c2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                desc_c2.setBorder(PdfPCell.NO_BORDER);
                desc_c2.setPaddingBottom(30f);
                table.addCell(desc_c2);
            }

            //COSTO DEL INGRESO
            if (Conf.getCosto().equals("1")) {
                PdfPCell Costo_c = new PdfPCell(new Paragraph("Costo:", FontFactory.getFont(font, tamanio2, normal, negro)));
                Costo_c.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                Costo_c.setBorder(PdfPCell.NO_BORDER);
                table.addCell(Costo_c);

                PdfPCell Costo_c2 = new PdfPCell(new Paragraph("$ " + ja1.getString(4), FontFactory.getFont(font_negrita, tamanio, negrita, negro)));
                Costo_c2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                Costo_c2.setBorder(PdfPCell.NO_BORDER);
                Costo_c2.setPaddingBottom(30f);
                table.addCell(Costo_c2);
            }

            //SI OBJETOS ESTA ACTIVO O NO EN SETTINGS
            if (Conf.getObjetos().equals("1")) {
                // Spacer rows before and after the objects block.
                table.addCell(new Phrase("\n\n\n"));

                //INFORMACION DEL OBJETOS
                PdfPCell objetos_lb = new PdfPCell(new Paragraph("Objetos Reportados \n\n", FontFactory.getFont(font_negrita, tamanio2, normal, negro)));
                objetos_lb.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                objetos_lb.setBorder(PdfPCell.NO_BORDER);
                table.addCell(objetos_lb);

                //CONTENIDO DE OBJETOS
                PdfPCell objetos_lb2 = new PdfPCell(new Paragraph(Objetos_v, FontFactory.getFont(font, tamanio2, normal, negro)));
                objetos_lb2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                objetos_lb2.setBorder(PdfPCell.NO_BORDER);
                objetos_lb2.setPaddingBottom(40f);
                table.addCell(objetos_lb2);

                table.addCell(new Phrase("\n"));
            }

            //SI DANIOS ESTA ACTIVO O NO EN SETTINGS
            if (Conf.getDanios().equals("1")) {

                //TITULO DE LOS DANIOS
                PdfPCell danios_lb = new PdfPCell(new Paragraph("Da\u00f1os Registrados \n\n", FontFactory.getFont(font_negrita, tamanio2, normal, negro)));
                danios_lb.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                danios_lb.setBorder(PdfPCell.NO_BORDER);
                danios_lb.setPaddingTop(20f);
                danios_lb.setPaddingBottom(40f);
                table.addCell(danios_lb);

                table.addCell(new Phrase("\n\n\n\n"));

                // Logs index 1 of ja2, the field that decides whether the damage picture is added.
                Log.e("CAMPOIMGAUTO", ja2.getString(1));


                // Only a log line; the bitmap itself is not used to build the PDF.
                if (imgBitmapGolpesAuto != null) {
                    Log.e("CAMPOIMGAUTO", "Imagen ok");
                }

                // The picture is added only when ja2 index 1 is not empty, and it is loaded from
                // the file at its own size, without scaling.
                if (!ja2.getString(1).isEmpty()) {
                    //IMAGEN DE LOS DAÑOS
                    try {

                        imagen = Image.getInstance(rutaBaseLocal + "/imgGolpesAuto.png");

                        PdfPCell iva_c5 = new PdfPCell(imagen);
                        iva_c5.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                        iva_c5.setBorder(PdfPCell.NO_BORDER);
                        iva_c5.setPaddingTop(80f);
                        table.addCell(iva_c5);

                    } catch (IOException e) {
                        // A missing or unreadable damage file is logged and the picture is left out.
                        e.printStackTrace();
                    }
                }

                table.addCell(new Phrase("\n\n"));
            }

            //SI ACCESORIOS ESTA ACTIVO O NO EN SETTINGS
            if (Conf.getAccesorios().equals("1") && ja5 != null) {

                //ACCESORIOS
                PdfPCell cliente_lb = new PdfPCell(new Paragraph("Accesorios: \n\n", FontFactory.getFont(font, tamanio2, normal, negro)));

                cliente_lb.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                cliente_lb.setBorder(PdfPCell.NO_BORDER);
                table.addCell(cliente_lb);

                //INFORMACION DE NIVEL DE GASOLINA
                //DE 0 A 8----9 NIVELES
                String Gasolina = "";

                // Maps "0" to "8" onto nine labels; any other string leaves Gasolina empty, so "9"
                // prints "-Nivel de Gasolina: ". imprimirDirecto2 clamps the same index instead.
                if (ja5.getString(4).equals("0")) {
                    Gasolina = "E";
                } else if (ja5.getString(4).equals("1")) {
                    Gasolina = "< 1/4";
                } else if (ja5.getString(4).equals("2")) {
                    Gasolina = "1/4";
                } else if (ja5.getString(4).equals("3")) {
                    Gasolina = "< 1/2";
                } else if (ja5.getString(4).equals("4")) {
                    Gasolina = "1/2";
                } else if (ja5.getString(4).equals("5")) {
                    Gasolina = "< 3/4";
                } else if (ja5.getString(4).equals("6")) {
                    Gasolina = "3/4";
                } else if (ja5.getString(4).equals("7")) {
                    Gasolina = "< 1";
                } else if (ja5.getString(4).equals("8")) {
                    Gasolina = "F";
                }


                PdfPCell Gas_c = new PdfPCell(new Paragraph("-Nivel de Gasolina: " + Gasolina, FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Gas_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Gas_c.setBorder(PdfPCell.NO_BORDER);
                Gas_c.setPaddingBottom(30f);
                table.addCell(Gas_c);

                //BIRLO
                String birlo = "No";
                if (ja5.getString(5).equals("1")) {
                    birlo = "Si";
                }
                PdfPCell Gato_e = new PdfPCell(new Paragraph("-Birlo de Seguridad: " + birlo, FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Gato_e.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Gato_e.setBorder(PdfPCell.NO_BORDER);
                Gato_e.setPaddingBottom(30f);
                table.addCell(Gato_e);

                //GATO
                String Gato = "No";
                if (ja5.getString(6).equals("1")) {
                    Gato = "Si";
                }
                PdfPCell Gato_c = new PdfPCell(new Paragraph("-Gato: " + Gato, FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Gato_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Gato_c.setBorder(PdfPCell.NO_BORDER);
                Gato_c.setPaddingBottom(30f);
                table.addCell(Gato_c);

                //MANERAL
                String Maneral = "No";
                if (ja5.getString(7).equals("1")) {
                    Maneral = "Si";
                }
                PdfPCell Maneral_c = new PdfPCell(new Paragraph("-Maneral Gato: " + Maneral, FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Maneral_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Maneral_c.setBorder(PdfPCell.NO_BORDER);
                Maneral_c.setPaddingBottom(30f);
                table.addCell(Maneral_c);

                //LLAVE DE RUEDAS
                String Llave = "No";
                if (ja5.getString(8).equals("1")) {
                    Llave = "Si";
                }
                PdfPCell Llave_c = new PdfPCell(new Paragraph("-Llave de Ruedas: " + Llave, FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Llave_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Llave_c.setBorder(PdfPCell.NO_BORDER);
                Llave_c.setPaddingBottom(30f);
                table.addCell(Llave_c);

                //HERRAMIENTA
                String Herramienta = "No";
                if (ja5.getString(9).equals("1")) {
                    Herramienta = "Si";
                }
                PdfPCell Herramienta_c = new PdfPCell(new Paragraph("-Estuche de Herramientas: " + Herramienta, FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Herramienta_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Herramienta_c.setBorder(PdfPCell.NO_BORDER);
                Herramienta_c.setPaddingBottom(30f);
                table.addCell(Herramienta_c);

                //TRIANGULO
                String triangulo = "No";
                if (ja5.getString(10).equals("1")) {
                    triangulo = "Si";
                }
                PdfPCell Triangulo_c = new PdfPCell(new Paragraph("-Triangulo de Seguridad: " + triangulo, FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Triangulo_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Triangulo_c.setBorder(PdfPCell.NO_BORDER);
                Triangulo_c.setPaddingBottom(30f);
                table.addCell(Triangulo_c);

                //LLANA DE REFACCION
                String refaccion = "No";
                if (ja5.getString(11).equals("1")) {
                    refaccion = "Si";
                }
                PdfPCell Refaccion_c = new PdfPCell(new Paragraph("-Llanta de Refacci\u00f3n: " + refaccion, FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Refaccion_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Refaccion_c.setBorder(PdfPCell.NO_BORDER);
                Refaccion_c.setPaddingBottom(30f);
                table.addCell(Refaccion_c);

                //EXTINGUIDOR
                String extinguidor = "No";
                if (ja5.getString(12).equals("1")) {
                    extinguidor = "Si";
                }
                PdfPCell Extinguidor_c = new PdfPCell(new Paragraph("-Extinguidor: " + extinguidor, FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Extinguidor_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Extinguidor_c.setBorder(PdfPCell.NO_BORDER);
                Extinguidor_c.setPaddingBottom(30f);
                table.addCell(Extinguidor_c);

                //KILOMETRAJE
                PdfPCell Kilometraje_c = new PdfPCell(new Paragraph("-Kilometraje: " + ja5.getString(13) + " KM", FontFactory.getFont(font_negrita, tamanio_nota, negrita, negro)));
                Kilometraje_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
                Kilometraje_c.setBorder(PdfPCell.NO_BORDER);
                Kilometraje_c.setPaddingBottom(30f);
                table.addCell(Kilometraje_c);

                table.addCell(new Phrase("\n\n"));

            }
            //SI TERMINOS Y CONDICIONES ESTA ACTIVO O NO EN SETTINGS
            if (Conf.getTerCon().equals("1")) {

                //TITULO DE TERMINOS Y CONDICIONES
                PdfPCell ter_lb = new PdfPCell(new Paragraph("T\u00e9rminos y Condiciones \n\n", FontFactory.getFont(font_negrita, tamanio2, normal, negro)));
                ter_lb.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
                ter_lb.setBorder(PdfPCell.NO_BORDER);
                ter_lb.setPaddingTop(20f);
                ter_lb.setPaddingBottom(20f);
                table.addCell(ter_lb);

                //RESPUESTA DE LA BUSQUEDA DE TERMINOS Y CONDICIONES DEL VALET
                PdfPCell ter_id = new PdfPCell(new Paragraph(ter, FontFactory.getFont(font, tamanio_texto, normal, negro)));
                ter_id.setHorizontalAlignment(PdfPCell.ALIGN_JUSTIFIED);
                ter_id.setBorder(PdfPCell.NO_BORDER);
                table.addCell(ter_id);
                table.addCell(new Phrase("\n\n"));
            }

            // When objects, damages and terms are all off, an extra spacer row comes before the
            // footer.
            if (Conf.getObjetos().equals("0") && Conf.getDanios().equals("0") && Conf.getTerCon().equals("0")) {
                table.addCell(new Phrase("\n\n"));
            }

            //TITULO DE LINK
            PdfPCell link_lb = new PdfPCell(new Paragraph("www.servicio.example \n\n", FontFactory.getFont(font_negrita, tamanio2, negrita, negro)));
            link_lb.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            link_lb.setBorder(PdfPCell.NO_BORDER);
            table.addCell(link_lb);

            // The main table is added in one piece once every row is in place.
            documento.add(table);

            PdfPTable puntitos = new PdfPTable(1);
            puntitos.getDefaultCell().setBorder(PdfPTable.ALIGN_CENTER);
            puntitos.getDefaultCell().setBorderColor(negro);
            puntitos.getDefaultCell().setBackgroundColor(blanco);
            puntitos.setWidthPercentage(100);

            // A 100-point dot in a cell that is added three times, giving three rows of dots below
            // the ticket.
            PdfPCell linea2 = new PdfPCell(new Paragraph(".", FontFactory.getFont(font_negrita, 100f, negrita, gris)));
            linea2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea2.setBorder(PdfPCell.NO_BORDER);
            puntitos.addCell(linea2);
            puntitos.addCell(linea2);
            puntitos.addCell(linea2);

            documento.add(puntitos);

            PdfPTable table2 = new PdfPTable(1);
            table2.getDefaultCell().setBorder(PdfPTable.ALIGN_CENTER);
            table2.getDefaultCell().setBorderColor(negro);
            table2.getDefaultCell().setBackgroundColor(blanco);
            table2.setWidthPercentage(100f);

            // A trailing blank table leaves space at the end of the page.
            table2.addCell(new Phrase("\n\n"));

            documento.add(table2);
            
            //CERRAR DOCUMENTO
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
     * Writes the bitmap as PNG to a fixed name in the internal files directory, overwriting the
     * previous image each call. PNG is lossless, so the quality value 100 has no effect. The
     * absolute path is returned even when writing failed.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        // Obtén el directorio donde guardar el archivo temporal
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
     * Sends the ticket PDF from getAppPath() to the system print service under the job name
     * "Document"; it does not build the file, so the PDF written by crearPDFM1 must already exist.
     */
    private void printPDF() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {

            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(
                    this,
                    new StringBuilder(getAppPath()).append(FILE_PRINT).toString(),
                    FILE_PRINT);

            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());


        } catch (Exception ex) {
            // Any exception from building the adapter or starting the job becomes a short toast
            // with its message.
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the key-tag PDF: three rows of dots, a two-column table with the folio at left and
     * right followed by two more dot rows, a large folio pushed down the page, and three more dot
     * rows.
     */
    private void crearPDF2() {

        try {

            //SE PASA POR RUTA
            String path = getAppPath();
            File rutaArchivo = new File(path);

            //SI NO EXISTE ES CREADO
            if (!rutaArchivo.exists()) {

                rutaArchivo.mkdirs();
            }

            //SE CREA EL PDF
            File archivo = new File(rutaArchivo, FILE_PRINT2);
            FileOutputStream ficherosalida = new FileOutputStream(archivo);
            final Document documento = new Document();
            PdfWriter pdfWriter = PdfWriter.getInstance(documento, ficherosalida);

            //SE ABRE EL PDF
            documento.open();
            float[] medidaCeldas = {0.15f, 2.25f, 0.15f};
            int normal = Font.NORMAL;
            BaseColor negro = BaseColor.BLACK;
            BaseColor blanco = BaseColor.WHITE;

            String font_negrita = "assets/fonts/m_semibold.ttf";

            // Two cells per row, so each dot cell pair below fills one row.
            PdfPTable puntitos = new PdfPTable(2);
            puntitos.getDefaultCell().setBorder(PdfPTable.ALIGN_CENTER);
            puntitos.getDefaultCell().setBorderColor(negro);
            puntitos.getDefaultCell().setBackgroundColor(blanco);
            puntitos.setWidthPercentage(100);

            PdfPCell linea2 = new PdfPCell(new Paragraph(".", FontFactory.getFont(font_negrita, 30f, normal, negro)));
            linea2.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea2.setBorder(PdfPCell.NO_BORDER);
            linea2.setPaddingTop(50f);
            puntitos.addCell(linea2);

            PdfPCell linea3 = new PdfPCell(new Paragraph(".", FontFactory.getFont(font_negrita, 30f, normal, negro)));
            linea3.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea3.setBorder(PdfPCell.NO_BORDER);
            linea3.setPaddingTop(50f);
            puntitos.addCell(linea3);

            //3 VECES DEEL CUADRADO2
            documento.add(puntitos);
            documento.add(puntitos);
            documento.add(puntitos);

            // Cells fill row by row: the two folio cells first, then linea4 with linea5, then
            // linea6 with linea7.
            PdfPTable valet = new PdfPTable(2);
            valet.getDefaultCell().setBorder(PdfPTable.ALIGN_CENTER);
            valet.getDefaultCell().setBorderColor(blanco);
            valet.getDefaultCell().setBackgroundColor(blanco);

            //FOLIO DEL COMERCIO DEL AUTO
            PdfPCell valet_c = new PdfPCell(new Paragraph("\n\n F: " + Conf.getUsuPlacas(), FontFactory.getFont(font_negrita, 40f, 0, negro)));
            valet_c.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            valet_c.setBorder(PdfPCell.NO_BORDER);
            // The cell is added to the document directly and also placed in the two-column table.
            documento.add(valet_c);
            valet.addCell(valet_c);

            //FOLIO DEL COMERCIO DEL AUTO
            PdfPCell valet_c2 = new PdfPCell(new Paragraph("\n\n F: " + Conf.getUsuPlacas(), FontFactory.getFont(font_negrita, 40f, 0, negro)));
            valet_c2.setHorizontalAlignment(PdfPCell.ALIGN_RIGHT);
            valet_c2.setBorder(PdfPCell.NO_BORDER);
            documento.add(valet_c2);
            valet.addCell(valet_c2);

            //LINEA 1 3 VECES DEEL CUADRADO2
            PdfPCell linea4 = new PdfPCell(new Paragraph(".", FontFactory.getFont(font_negrita, 30f, normal, negro)));
            linea4.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea4.setBorder(PdfPCell.NO_BORDER);
            linea4.setPaddingTop(50f);
            valet.addCell(linea4);

            PdfPCell linea5 = new PdfPCell(new Paragraph(".", FontFactory.getFont(font_negrita, 30f, normal, negro)));
            linea5.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea5.setBorder(PdfPCell.NO_BORDER);
            linea5.setPaddingTop(50f);
            valet.addCell(linea5);

            //LINEA2 3 VECES DEEL CUADRADO2
            PdfPCell linea6 = new PdfPCell(new Paragraph(".", FontFactory.getFont(font_negrita, 30f, normal, negro)));
            linea6.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea6.setBorder(PdfPCell.NO_BORDER);
            linea6.setPaddingTop(50f);
            valet.addCell(linea6);

            PdfPCell linea7 = new PdfPCell(new Paragraph(".", FontFactory.getFont(font_negrita, 30f, normal, negro)));
            linea7.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea7.setBorder(PdfPCell.NO_BORDER);
            linea7.setPaddingTop(50f);
            valet.addCell(linea7);

            documento.add(valet);

            PdfPTable folioAuto = new PdfPTable(1);
            folioAuto.getDefaultCell().setBorder(PdfPTable.ALIGN_CENTER);
            folioAuto.getDefaultCell().setBorderColor(blanco);
            folioAuto.getDefaultCell().setBackgroundColor(blanco);

            // The newline rows plus the 500-point top padding push the large folio far down the
            // page.
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));
            //FOLIO DEL COMERCIO DEL AUTO
            PdfPCell valet_c3 = new PdfPCell(new Paragraph("F:" + Conf.getUsuPlacas(), FontFactory.getFont(font_negrita, 90f, normal, negro)));
            valet_c3.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
            valet_c3.setBorder(PdfPCell.NO_BORDER);
            valet_c3.setPaddingTop(500f);
            folioAuto.addCell(valet_c3);

            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));

            documento.add(folioAuto);


            // Same dot row as puntitos, rebuilt so it can be added three more times at the end.
            PdfPTable puntitos2 = new PdfPTable(2);
            puntitos2.getDefaultCell().setBorder(PdfPTable.ALIGN_CENTER);
            puntitos2.getDefaultCell().setBorderColor(negro);
            puntitos2.getDefaultCell().setBackgroundColor(blanco);
            puntitos2.setWidthPercentage(100);

            PdfPCell linea22 = new PdfPCell(new Paragraph(".", FontFactory.getFont(font_negrita, 30f, normal, negro)));
            linea22.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea22.setBorder(PdfPCell.NO_BORDER);
            linea22.setPaddingTop(50f);
            puntitos2.addCell(linea22);

            PdfPCell linea33= new PdfPCell(new Paragraph(".", FontFactory.getFont(font_negrita, 30f, normal, negro)));
            linea33.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
            linea33.setBorder(PdfPCell.NO_BORDER);
            linea33.setPaddingTop(50f);
            puntitos2.addCell(linea33);

            documento.add(puntitos2);
            documento.add(puntitos2);
            documento.add(puntitos2);
            //CERRAR DOCUMENTO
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
     * Rebuilds the key-tag PDF, cancels the indicator, then hands the new file to the system print
     * service.
     */
    private void printPDF2() {
        crearPDF2();
        loadingProcess.cancel();
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {

            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(
                    this,
                    new StringBuilder(getAppPath()).append(FILE_PRINT2).toString(),
                    FILE_PRINT2);

            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());


        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the app's external files directory with a trailing separator, creating it when
     * missing, so callers can append a file name: the directory plus "/" plus FILE_PRINT.
     */
    private String getAppPath() {

        File direccion = getExternalFilesDir(null);

        if (direccion != null && !direccion.exists()) {

            direccion.mkdirs();
        }

        return direccion.getAbsolutePath() + File.separator;
    }

    //-------------------------------------------------------------------------------------------------
    //FIN DE CODIGO PARA IMPRIMIR


    @Override
    public void onBackPressed() {
        // After the default back handling, starts DashBoardActivity and finishes this screen.
        super.onBackPressed();

        Intent siguiente = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(siguiente);
        finish();
    }

    /**
     * Rejects a whole insertion when it holds any Unicode space separator: returning "" drops the
     * inserted text and returning null keeps it. Typing "5" passes, while pasting "55 1234"
     * inserts nothing. Character.isSpaceChar does not match tabs or newlines.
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
