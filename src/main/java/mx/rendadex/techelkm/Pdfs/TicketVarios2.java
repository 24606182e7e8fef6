/*
 * Shows a valet-service ticket screen. It loads the service record from a server, fills the
 * on-screen ticket, writes a PDF copy, and offers printing, a WhatsApp message and a server-sent
 * message to the client's phone. onCreate shows one loader and starts the chain valet() → valet2()
 * → valet3() → valet4() → valet_info() → crearPDFM1(). Each step starts the next only from its
 * success callback and stores its parsed JSON array in ja1 to ja4, along with Objetos_v and ter.
 * accesorios() runs alongside that chain and fills ja5, and the print buttons read all of these
 * fields later. Conf flags holding "1" or "0" decide which sections appear on screen, in the
 * printed ticket and in the PDF.
 */
package mx.rendadex.techelkm.Pdfs;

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
import com.itextpdf.text.FontFactory;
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
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.Model.ValetModel;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Recibir.PhoneNumberValidator;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class TicketVarios2 extends Menu {
    ImageButton Compartir, Llaves, What, Mensaje, Items, Items2;
    /**
     * link is filled once in onCreate with the WhatsApp message text, which embeds Conf.getLink()
     * and the business name. crearPDFM1() declares a local cell with the same name that hides this
     * field inside that method.
     */
    String link_logotipo_comercio, link_codigo_qr, link;
    Bitmap imagen4;
    Configuracion Conf;
    /**
     * Objetos_v is set by valet2() to the reported objects, or to "Ninguno" when the server sends
     * an empty value. ter is set by valet3() to the terms text, or to a default acceptance
     * sentence. Both feed the printed tickets and the PDF.
     */
    String Objetos_v, clientes_t, ter;
    TextView comercio, fechas, folio, placa, cliente, valet, costo;
    ImageView view_foto1, view_foto2;
    /**
     * The arrays stay null until their request parses. ja1 is the valet record: index 0 valet
     * name, 1 business, 2 plate, 3 date, 4 cost, 6 phone, 7 description. ja2 holds objects at 0
     * and a damage-image field at 1. ja3 holds terms at 3. ja4 holds the client name at 0. ja5
     * holds the fuel level at 4, eight yes/no flags at 5 to 12 and mileage at 13.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;
    List<ValetModel> ValetModelList = new ArrayList<>();
    LinearLayout registrar3;
    StorageReference storageReference;
    FirebaseStorage storage;
    ProgressDialog pd, pd2, pd3;
    String auto = "";
    /**
     * Starts true, so the first onResume after onCreate leaves the loading chain's loader up. The
     * WhatsApp, Compartir and Llaves handlers set it to false, and nothing in this class sets it
     * back to true. From then on every onResume cancels the loader.
     */
    boolean mostrarProgressDialog = true;
    private AlertDialog dialog;
    /**
     * FILE_PRINT is the full-ticket PDF that crearPDFM1() writes and printPDF() reads. FILE_PRINT2
     * is the folio-tag PDF that crearPDF2() writes and printPDF2() reads. Both are placed in the
     * directory returned by getAppPath().
     */
    private static final String FILE_PRINT = "ticekt9.pdf";
    private static final String FILE_PRINT2 = "ticekt_key9.pdf";
    EditText editTextNumeroTelefono;
    LoadingProcess loadingProcess;
    /**
     * The damage and logo bitmaps are decoded once in onCreate from PNG files in rutaBaseLocal.
     * BitmapFactory.decodeFile returns null when the file is absent. The QR bitmap is generated
     * from Conf.getLink() instead.
     */
    private Bitmap imgBitmapGolpesAuto = null; //Variable para capturar el resultado
    private Bitmap imgBitmapCodigoQR = null; //Variable para capturar el resultado
    private Bitmap imgBitmapLogoComercio = null; //Variable para capturar el resultado
    /**
     * Holds the app-specific external files directory without a trailing separator, so callers add
     * "/logoComercio.png" or "/imgGolpesAuto.png" themselves. getAppPath() returns the same
     * directory with the separator already added.
     */
    private String rutaBaseLocal = "";
    public static final PdfNumber PORTRAIT = new PdfNumber(0);
    ImageButton btnActualizarNumeroTel;
    RadioGroup rdgGrupo;
    TextView txtWhatMen;
    LinearLayout linLayNumeroTelefono;
    RadioButton radioBtnSi, radioBtnNo;
    /**
     * Receives the raw field text while actualizarNumeroTelefono() validates it. The request
     * parameters and the number saved to Conf re-read the field and trim it, rather than using
     * this value.
     */
    String telefonos;

    /**
     * Rejects a whole inserted chunk if any of its characters is a Unicode space, line or
     * paragraph separator (a tab is none of these). Returning "" replaces the insertion with
     * nothing, and returning null keeps it as typed. Pasting "55 1234 5678" therefore inserts
     * nothing at all, not "5512345678".
     */
    InputFilter filter = new InputFilter() {
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };


    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ticketprueba);
        // Conf wraps the stored settings, and every feature check in this class compares its
        // strings with "1" or "0". It is built again with the activity context after the
        // permission request.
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
        dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage("Please Wait").create();
        registrar3 = findViewById(R.id.registrar3);
        loadingProcess = new LoadingProcess(this);
        //Numero de Teléfono
        editTextNumeroTelefono = findViewById(R.id.editTextNumeroTelefono);
        PhoneNumberValidator.validatePhoneNumber(editTextNumeroTelefono);
        btnActualizarNumeroTel = findViewById(R.id.btnActualizarNumeroTel);

        // Filters run in array order, so the space filter drops the chunk before AllCaps sees it.
        // The numeric input type makes the keyboard offer digits and a decimal separator.
        editTextNumeroTelefono.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps() {
        }});
        editTextNumeroTelefono.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL));

        // The update button shows the loader and draws itself pressed. actualizarNumeroTelefono()
        // cancels the loader and restores the button from its success branch or when a dialog is
        // confirmed.
        btnActualizarNumeroTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingProcess.show();

                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 0);

                actualizarNumeroTelefono();
            }
        });

        linLayNumeroTelefono = findViewById(R.id.linLayNumeroTelefono);

        // The phone row appears when either WhatsApp or server messaging is enabled, and the two
        // chains below then set each button. A flag value other than "0" or "1" matches no branch
        // of either chain. In that case What, Mensaje and txtWhatMen keep the visibility given in
        // the layout.
        if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
        } else {
            linLayNumeroTelefono.setVisibility(View.GONE);
        }

        txtWhatMen = findViewById(R.id.txtWhatMen);

        // With both flags "1", both buttons and the txtWhatMen caption show. With WhatsApp only,
        // Mensaje and the caption are hidden; with messaging only, What and the caption are
        // hidden. With both "0", the row and both buttons are hidden, so the caption shows only
        // when both channels are on.
        if (Conf.getWhat().equals("1") && Conf.getMesj().equals("1")) {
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

        //Fin de visibildad div teléfono


        pd3 = new ProgressDialog(this);
        pd3.setMessage("Actualizando número de teléfono...");
        imagen4 = BitmapFactory.decodeResource(this.getResources(), R.drawable.fondo_espacio2);
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();

        // Either decode yields null when its file does not exist yet. valet_info() checks for null
        // before putting the logo on screen, and the print paths decode both files again at each
        // print.
        imgBitmapGolpesAuto = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        // The QR encodes Conf.getLink() at 300 by 300 pixels. Both print paths pass this bitmap
        // directly, while crearPDFM1() first saves it to a file so it can embed it.
        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(this, Conf.getLink(), 300, 300);

        // The Compartir and Llaves listeners are attached once the storage permission is answered.
        // Printing writes only to the app's own folder, so they are wired when it is denied too.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // Both buttons run the same full-ticket print. Setting
                        // mostrarProgressDialog to false lets the next onResume of this activity
                        // dismiss the loader shown here.
                        Compartir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                imprimirDirecto();
                            }
                        });
                        Llaves.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                imprimirDirecto();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        // Denial only warns with a toast and then reuses the granted handler,
                        // passing a null response. That handler never reads its argument, so the
                        // null causes no problem there.
                        ToastValet.mostrarToastIncorrecto(TicketVarios2.this, permissionDeniedResponse.getPermissionName() + "need enable");
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continuing the token lets the system permission prompt go ahead without
                        // a custom rationale being shown first.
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
        cliente = findViewById(R.id.cliente);
        costo = findViewById(R.id.costo);
        // The text is built once here, so a link or business name changed in Conf after onCreate
        // does not reach later WhatsApp messages.
        link = "Estimado usuario, su auto se encuentra en servicio.\n" +
                "\n" +
                "Puede revisar el detalle del proceso correspondiente, ingresando al siguiente enlace:\n" +
                "\n" +
                Conf.getLink() + "\n" +
                "\n" +
                "En caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n" +
                "\n" +
                " Gracias. \n" +
                Conf.getComercioNombre();

        What.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the button pressed. onResume restores its normal look when the user comes
                // back from WhatsApp, and the false flag lets that same onResume dismiss the
                // loader.
                OpcionesBotones.imageBotonPresionado(What, 0);

                loadingProcess.show();
                mostrarProgressDialog = false;
                String msj = link;
                // The stored number is saved without a country prefix, and "+52" is added here.
                // The message text is encoded into the URL.
                String numeroTel = "+52" + Conf.getNumber();

                Intent I = new Intent(Intent.ACTION_VIEW);
                String url = "whatsapp://send?phone=" + numeroTel + "&text=" + Uri.encode(msj);
                I.setData(Uri.parse(url));
                startActivity(I);
            }
        });

        Mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike What, this handler leaves mostrarProgressDialog alone. mensaje() stays in
                // this activity and cancels the loader from its own callbacks.
                OpcionesBotones.imageBotonPresionado(Mensaje, 0);

                loadingProcess.show();

                mensaje();
            }
        });
        // Items prints the same full ticket as Compartir but is wired at once, without waiting for
        // the permission answer. It does not show the loader here because imprimirDirecto() shows
        // it itself.
        Items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imprimirDirecto();
            }
        });
        // Items2 prints the QR-only variant, which carries no fuel, mileage or accessory data.
        Items2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imprimirDirecto2();
            }
        });
        // This loader stays up across the whole valet() → valet_info() chain. valet_info(), or a
        // failed step of the chain, cancels it.
        loadingProcess.show();
        // accesorios() is queued before valet(), but the two requests do not wait for each other.
        // If ja5 arrives after valet_info(), crearPDFM1() runs with ja5 null and leaves the
        // accessory section out of the PDF, while later prints still include it.
        if (Conf.getAccesorios().equals("1")) {
            accesorios();
        }
        valet();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the unpressed look of What, Compartir and Llaves. Mensaje and the phone-update
        // button are restored by their own callbacks instead.
        OpcionesBotones.imageBotonPresionado(What, 1);
        OpcionesBotones.imageBotonPresionado(Compartir, 1);
        OpcionesBotones.imageBotonPresionado(Llaves, 1);

        if (!mostrarProgressDialog) {
            loadingProcess.cancel();
        }
    }

    // Imprimir: ticket completo (todos los campos)
    private void imprimirDirecto() {
        // The logo and damage images are decoded from disk at every print, so files written after
        // onCreate are picked up. The QR bitmap is reused from onCreate.
        Bitmap logo      = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr        = imgBitmapCodigoQR;
        Bitmap golpes    = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");

        loadingProcess.show();
        // buildTicket turns a filled DatosTicket into the byte array handed to imprimir. The
        // callback passed to imprimir is the one place where this path ends the loader.
        TicketVarios helper = new TicketVarios(this);

        try {
            // Accesorios
            boolean[] accesAc   = null;
            String    nivTxt    = "";
            String    kmTxt     = "";
            // Accessories are read only when the feature is on and accesorios() has already parsed
            // ja5. The eight flags at indices 5 to 12 follow the same order as the lines
            // crearPDFM1() prints: lug nut, jack, jack handle, wheel wrench, tool case, triangle,
            // spare tire and extinguisher.
            if (Conf.getAccesorios().equals("1") && ja5 != null) {
                accesAc = new boolean[]{
                        ja5.getString(5).equals("1"), ja5.getString(6).equals("1"), ja5.getString(7).equals("1"),
                        ja5.getString(8).equals("1"), ja5.getString(9).equals("1"), ja5.getString(10).equals("1"),
                        ja5.getString(11).equals("1"), ja5.getString(12).equals("1")};
                String[] niv = {"E","< 1/4","1/4","< 1/2","1/2","< 3/4","3/4","< 1","F"};
                // A value that cannot be parsed leaves idxN at 0, so a level of "abc" prints "E".
                int idxN=0; try{idxN=Integer.parseInt(ja5.getString(4));}catch(Exception e){}
                // Clamps high values to the last entry, so "12" prints "F", while "5" prints "<
                // 3/4". The table has nine steps, 0 to 8; a negative level prints blank.
                nivTxt = idxN < 0 ? "" : niv[Math.min(idxN, niv.length-1)];
                kmTxt  = ja5.getString(13);
            }

            // ja1 and ja4 are set by valet() and valet4(). Until the chain reaches valet4(),
            // printing shows the error dialog, which also dismisses the loader shown above.
            if (ja1 == null || ja4 == null) { errorAlGnerarTicket(); return; }

            // Each optional field is null when its Conf flag is not "1", using the same flags as
            // valet_info() and crearPDFM1(). The client name is also null when ja4 index 0 is
            // empty, and the description when ja1 index 7 is empty.
            TicketVarios.DatosTicket d = new TicketVarios.DatosTicket();
            d.nombreValet = ja1.getString(0);
            d.folio       = Conf.getUsuPlacas();
            d.fecha       = ja1.getString(3);
            d.logo        = Conf.getLogEst().equals("1") ? logo : null;
            d.comercio    = Conf.getNomEst().equals("1") ? ja1.getString(1) + " - " + Conf.getTelC() : null;
            d.qr          = qr;
            d.cliente     = Conf.getCliente().equals("1") && !ja4.getString(0).equals("") ? ja4.getString(0) : null;
            // The phone line depends on the WhatsApp flag only and uses the number saved in Conf,
            // not the one from ja1 index 6.
            d.telefono    = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            d.placa       = ja1.getString(2);
            d.descripcion = ja1.getString(7).isEmpty() ? null : ja1.getString(7);
            d.costo       = Conf.getCosto().equals("1") ? ja1.getString(4) : null;
            d.objetos     = Conf.getObjetos().equals("1") ? Objetos_v : null;
            d.golpes      = Conf.getDanios().equals("1") ? golpes : null;
            d.nivelGas    = nivTxt;
            d.accesorios  = accesAc;
            d.kilometraje = kmTxt;
            d.terminos    = Conf.getTerCon().equals("1") ? ter : null;

            byte[] ticket = helper.buildTicket(TicketVarios.TipoTicket.VALET_COMPLETO, d);

            // Both outcomes cancel the loader. Success shows a toast ending in a check mark, and
            // failure shows the message that imprimir reports.
            helper.imprimir(ticket, new TicketVarios.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TicketVarios2.this, "Ticket impreso \u2713");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(TicketVarios2.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    // Imprimir: solo QR
    private void imprimirDirecto2() {
        Bitmap logo   = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr     = imgBitmapCodigoQR;
        Bitmap golpes = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");

        loadingProcess.show();
        TicketVarios helper = new TicketVarios(this);

        try {
            // Same guard and field mapping as imprimirDirecto(), but the fuel level and mileage
            // are empty strings and accessories stay null whatever the flags say. SOLO_QR selects
            // the other layout.
            if (ja1 == null || ja4 == null) { errorAlGnerarTicket(); return; }
            TicketVarios.DatosTicket d = new TicketVarios.DatosTicket();
            d.nombreValet  = ja1.getString(0);
            d.folio        = Conf.getUsuPlacas();
            d.fecha        = ja1.getString(3);
            d.logo         = Conf.getLogEst().equals("1")      ? logo   : null;
            d.comercio     = Conf.getNomEst().equals("1")      ? ja1.getString(1) + " - " + Conf.getTelC() : null;
            d.qr           = qr;
            d.cliente      = Conf.getCliente().equals("1") && !ja4.getString(0).equals("") ? ja4.getString(0) : null;
            d.telefono     = Conf.getWhat().equals("1")        ? Conf.getNumber() : null;
            d.placa        = ja1.getString(2);
            d.descripcion  = ja1.getString(7).isEmpty()        ? null : ja1.getString(7);
            d.costo        = Conf.getCosto().equals("1")       ? ja1.getString(4) : null;
            d.objetos      = Conf.getObjetos().equals("1")     ? Objetos_v : null;
            d.golpes       = Conf.getDanios().equals("1")      ? golpes : null;
            d.nivelGas     = "";
            d.accesorios   = null;
            d.kilometraje  = "";
            d.terminos     = Conf.getTerCon().equals("1")      ? ter : null;

            byte[] ticket = helper.buildTicket(TicketVarios.TipoTicket.SOLO_QR, d);

            helper.imprimir(ticket, new TicketVarios.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TicketVarios2.this, "Ticket impreso \u2713");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(TicketVarios2.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    public void actualizarNumeroTelefono() {
        // Validity is decided by PhoneNumberValidator, and the assignment stores the raw text in
        // telefonos as a side effect. Invalid input cancels the loader and opens a dialog offering
        // to edit the number.
        if (!PhoneNumberValidator.isValidPhoneNumber(telefonos = editTextNumeroTelefono.getText().toString())) {
            loadingProcess.cancel();

            AlertaValet.showCustomDialog(this, new DialogCallback() {
                @Override
                public void onPositiveClick() {

                    // Confirming re-enables and focuses the field and forces the soft keyboard
                    // open, so the user can retype at once. It then restores the button's normal
                    // look.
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
            }, Global.getTituloAlerta(), "Número de teléfono no es valido \n\nFormato valido \n\n1234567890", Global.getTextoBtnModificar(), Global.getTextoBtnNegativo(), true, false);
        } else {
            // Cancelling and then showing again leaves the loader up for the duration of the
            // request that follows.
            loadingProcess.cancel();

            loadingProcess.show();
            String URL = "https://service.example/app/auto30.php";

            // Each call creates a new Volley queue for its single POST request.
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loadingProcess.cancel();
                    // The body is trimmed before the comparison, so "error\n" also counts as
                    // failure. Any other body is taken as success.
                    if (response.trim().equals("error")) {

                        AlertaValet.showCustomDialog(TicketVarios2.this, new DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        }, Global.getTituloAlerta(), "Ocurrio un error al actualizar número de teléfono, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                    } else {

                        // Saving the number in Conf makes later WhatsApp messages, mensaje() and
                        // printed tickets use it. registrar3 is made visible, and the button is
                        // restored.
                        Conf.setNumber(editTextNumeroTelefono.getText().toString().trim());


                        registrar3.setVisibility(View.VISIBLE);
                        ToastValet.mostrarToastCorrecto(TicketVarios2.this, "Número de teléfono actualizado correctamente");

                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingProcess.cancel();

                    AlertaValet.showCustomDialog(TicketVarios2.this, new DialogCallback() {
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
                // Sends the folio from Conf.getUsuPlacas() as id, together with the trimmed field
                // text read when the request is built.
                protected java.util.Map<String, String> getParams() throws AuthFailureError {
                    java.util.Map<String, String> params = new HashMap<>();
                    params.put("id", Conf.getUsuPlacas());
                    params.put("telefono", editTextNumeroTelefono.getText().toString().trim());

                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Asks the server to send a message to the saved number. Only the bare Conf.getLink() goes as
     * its text, not the longer WhatsApp wording.
     */
    public void mensaje() {
        String URL = "https://service.example/app/auto21.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // The reply is compared with "error" without trimming, unlike the phone update, so
                // "error " with a trailing space counts as success. Any other body shows the
                // "Mensaje Enviado" toast.
                if (response.equals("error")) {
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(TicketVarios2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                            loadingProcess.cancel();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, Global.getTituloAlerta(), "Mensaje No Enviado", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);

                } else {

                    ToastValet.mostrarToastCorrecto(TicketVarios2.this, "Mensaje Enviado");
                    OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                    loadingProcess.cancel();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingProcess.cancel();

                // Network failures use the general alert with the connection text and an empty
                // title, instead of the titled valet alert used for an "error" reply.
                AlertaGeneral.showCustomDialog(TicketVarios2.this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                        loadingProcess.cancel();
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                }, "", Global.getConexion2App(), true, false);
            }

        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("telefono", Conf.getNumber());
                params.put("mensaje", Conf.getLink());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Starts the loading chain by fetching the valet record by folio. Its success callback stores
     * ja1 and then calls valet2().
     */
    public void valet() {
        String URL = "https://service.example/app/auto6.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply may arrive as pieces joined by " ][ ", which this step merges into one
                // array. For example, ["Ana","Cafe" ][ "XYZ1"] becomes ["Ana","Cafe","XYZ1"]. An
                // empty body skips both the next step and the error dialog.
                String Rx = response.replace(" ][ ", ",");
                if (Rx.length() > 0) {
                    try {
                        Log.e("qr", Rx);
                        ja1 = new JSONArray(Rx);
                        // Pre-fills the phone field with the record's trimmed number at index 6,
                        // so the user can check or correct it before sending.
                        editTextNumeroTelefono.setText(ja1.getString(6).trim());
                        // valet2() runs only after ja1 parsed. A network or JSON error shows an
                        // error message and stops the chain here.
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second step: fetches objects and damage data by folio into ja2, then calls valet3().
     */
    public void valet2() {
        String URL = "https://service.example/app/auto27.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Rx = response.replace(" ][ ", ",");
                if (Rx.length() > 0) {
                    try {
                        Log.e("Ja2", Rx);
                        ja2 = new JSONArray(Rx);
                        // An empty objects value becomes "Ninguno", so the ticket and PDF always
                        // have text for that section once this step succeeds.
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);

    }

    /**
     * Third step: fetches the terms by the valet id (trimmed) and business id rather than by
     * folio. Any terms outcome other than a JSON or network failure leads on to valet4().
     */
    public void valet3() {
        String URL = "https://service.example/app/t_22.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // On "error", default terms are used and valet4() still runs, so ja4 is loaded
                // before valet_info().
                if (response.equals("error")) {
                    ter = "Acepto la reparación para mi vehículo según lo acordado.";
                    valet4();
                } else {
                    String Rx = response.replace(" ][ ", ",");
                    try {
                        ja3 = new JSONArray(Rx);
                        // Empty terms at index 3 also fall back to the default sentence, the same
                        // one used for an "error" reply.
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fourth step: fetches client data by folio into ja4 and then fills the screen through
     * valet_info().
     */
    public void valet4() {
        String URL = "https://service.example/app/t_33.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Rx = response.replace(" ][ ", ",");
                if (Rx.length() > 0) {
                    try {
                        ja4 = new JSONArray(Rx);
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
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the accessory checklist by folio, valet and business ids into ja5. It neither shows
     * nor cancels the loader, and a failure is only logged, which leaves ja5 null so later output
     * skips the accessory section.
     */
    public void accesorios() {
        String URL = "https://service.example/app/t_37.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String Rx = response.replace(" ][ ", ",");
                if (Rx.length() > 0) {
                    try {
                        ja5 = new JSONArray(Rx);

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
            protected Map<String, String> getParams() throws AuthFailureError {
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
     * Final step of the chain. It copies ja1 and ja4 into the views and hides the client and cost
     * rows when they are disabled or empty; a row hidden this way stays hidden. The images are set
     * only when their bitmaps exist, otherwise the layout's own image stays.
     */
    public void valet_info() {
        try {
            valet.setText(ja1.getString(0).toUpperCase());
            comercio.setText(ja1.getString(1).toUpperCase());
            folio.setText("Folio: " + Conf.getUsuPlacas());
            placa.setText(ja1.getString(2));
            if (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) {
                cliente.setText(ja4.getString(0));
            } else {
                cliente.setVisibility(View.GONE);
            }
            if (Conf.getCosto().equals("1")) {
                costo.setText("$ " + ja1.getString(4));
            } else {
                costo.setVisibility(View.GONE);
            }
            fechas.setText(ja1.getString(3));
            if (imgBitmapCodigoQR != null) {
                view_foto1.setImageBitmap(imgBitmapCodigoQR);
            }

            if (imgBitmapLogoComercio != null) {
                view_foto2.setImageBitmap(imgBitmapLogoComercio);
            }

            // The loader is dismissed before crearPDFM1() runs, so the PDF is written with no
            // loader on screen.
            loadingProcess.cancel();

            crearPDFM1();

        } catch (JSONException e) {

            e.printStackTrace();
            errorAlGnerarTicket();
        }
    }


    /**
     * Used by every failing step of the chain and by the print paths when ja1 or ja4 is missing.
     * It dismisses the loader first, and both dialog callbacks do nothing.
     */
    private void errorAlGnerarTicket() {
        loadingProcess.cancel();

        AlertaValet.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
        }, Global.getTituloAlerta(), "Error al generar ticket, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
    }


    /**
     * Writes the full ticket as FILE_PRINT in getAppPath(), replacing any earlier file. It mirrors
     * the on-screen and printed sections using the same Conf flags. Document() uses iText's
     * default A4 page and margins, and the content is a single one-column table at full width.
     */
    private void crearPDFM1() {
        try {


            String path = getAppPath();
            File dir = new File(path);
            if (!dir.exists()) {
                boolean ok = dir.mkdirs();
            }

            File archivo = new File(dir, FILE_PRINT);
            FileOutputStream fos = new FileOutputStream(archivo);

            Document documento1 = new Document();
            PdfWriter.getInstance(documento1, fos);

            documento1.open();

            /*estilos de tipografía*/
            String ruta = "assets/fonts/m_semibold.ttf";
            String ruta2 = "assets/fonts/m_regular.ttf";

            // These values match iText's Font.NORMAL and Font.BOLD style constants. colorGris is
            // black as well, so every text in this PDF is black.
            int normal = 0;
            int negrita = 1;

            BaseColor colorNegro = BaseColor.BLACK;
            BaseColor colorBlanco = BaseColor.WHITE;
            BaseColor colorGris = BaseColor.BLACK;

            // The sizes are in points: tam0 is for the separator dots, tama0 for the main values,
            // tama1 for labels, tama3 for terms and tama6 for accessory lines.
            float tam0 = 100;

            int tama0 = 35;
            int tama1 = 25;
            int tama2 = 25;
            int tama3 = 15;
            int tama4 = 17;
            int tama6 = 25;

            /*tabla para todo el ticket*/
            PdfPCell espacio6 = new PdfPCell(new Paragraph("___________________________________",
                    FontFactory.getFont(ruta, tama4, normal, colorNegro)));
            espacio6.setHorizontalAlignment(Element.ALIGN_CENTER);
            espacio6.setBorder(PdfPCell.NO_BORDER);

            // Only cells added as a String or Phrase take this default cell, so every such spacer,
            // for example addCell("\n\n"), draws a black rule across the ticket. Cells built
            // explicitly as PdfPCell set NO_BORDER and draw none.
            PdfPTable table2 = new PdfPTable(1);
            table2.getDefaultCell().setBorder(Rectangle.TOP);
            table2.getDefaultCell().setBorderColor(colorNegro);
            table2.getDefaultCell().setBackgroundColor(colorBlanco);

            table2.setWidthPercentage(100);

            /*nombre del valet*/
            PdfPCell valetNombre = new PdfPCell(new Paragraph(" " + "\n" + ja1.getString(0).toUpperCase(),
                    FontFactory.getFont(ruta, tama0, normal, colorNegro)));

            valetNombre.setHorizontalAlignment(Element.ALIGN_CENTER);

            valetNombre.setBorder(PdfPCell.NO_BORDER);

            table2.addCell(valetNombre);



            /*folio comercio*/
            PdfPCell folio = new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(),
                    FontFactory.getFont(ruta, tama0, negrita, colorNegro)));

            folio.setHorizontalAlignment(Element.ALIGN_CENTER);

            folio.setBorder(PdfPCell.NO_BORDER);

            table2.addCell(folio);


            /*fecha del servicio*/
            PdfPCell fecha = new PdfPCell(new Paragraph(ja1.getString(3) + "\n", FontFactory.getFont(ruta, tama0, normal, colorNegro)));

            fecha.setHorizontalAlignment(Element.ALIGN_CENTER);

            fecha.setBorder(PdfPCell.NO_BORDER);
            fecha.setPaddingBottom(30);
            table2.addCell(fecha);

            /*Logotipo del comercio*/
            if (Conf.getLogEst().equals("1")) {
                com.itextpdf.text.Image valetlogo;
                try {
                    valetlogo = com.itextpdf.text.Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                    // scaleAbsolute sets both sides to exactly 300 points, so a logo that is not
                    // square is stretched to a square.
                    valetlogo.scaleAbsolute(300, 300);

                    PdfPCell valetLogotipo = new PdfPCell(valetlogo);

                    valetLogotipo.setHorizontalAlignment(Element.ALIGN_CENTER);
                    valetLogotipo.setBorder(PdfPCell.NO_BORDER);
                    table2.addCell(valetLogotipo);
                } catch (IOException e) {
                    // A missing or unreadable logo file is logged and the logo is left out.
                    e.printStackTrace();
                }
            }

            /*Nombre del comercio, restaurante u otro establecimiento*/
            if (Conf.getNomEst().equals("1")) {

                PdfPCell tituloComercio = new PdfPCell(new Paragraph("Comercio:",
                        FontFactory.getFont(ruta2, tama1, normal, colorNegro)));

                tituloComercio.setHorizontalAlignment(Element.ALIGN_CENTER);

                tituloComercio.setBorder(PdfPCell.NO_BORDER);
                table2.addCell(tituloComercio);

                PdfPCell contenidoComercioValet = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase() + "\n" + " " + "\n", FontFactory.getFont(ruta, tama0, negrita, colorNegro)));

                contenidoComercioValet.setHorizontalAlignment(Element.ALIGN_CENTER);

                contenidoComercioValet.setBorder(PdfPCell.NO_BORDER);
                table2.addCell(contenidoComercioValet);
            }

            table2.addCell("\n" + "\n");

            /*Código qr para generar la url del estado del servicio*/
            String savedImagePath = saveBitmapToFile(imgBitmapCodigoQR);

            com.itextpdf.text.Image imagenQR;
            try {
                imagenQR = com.itextpdf.text.Image.getInstance(savedImagePath);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            PdfPCell QR = new PdfPCell(imagenQR);

            QR.setHorizontalAlignment(Element.ALIGN_CENTER);

            QR.setBorder(PdfPCell.NO_BORDER);
            table2.addCell(QR);

            /*Nombre del cliente */
            if (Conf.getCliente().equals("1") && !ja4.getString(0).equals("")) {

                PdfPCell tituloClienteNombre = new PdfPCell(new Paragraph("Cliente:",
                        FontFactory.getFont(ruta2, tama1, normal, colorNegro)));

                tituloClienteNombre.setHorizontalAlignment(Element.ALIGN_CENTER);

                tituloClienteNombre.setBorder(PdfPCell.NO_BORDER);
                table2.addCell(tituloClienteNombre);

                PdfPCell contenidoClienteNombre = new PdfPCell(new Paragraph(ja4.getString(0), FontFactory.getFont(ruta, tama0, negrita, colorNegro)));

                contenidoClienteNombre.setHorizontalAlignment(Element.ALIGN_CENTER);

                contenidoClienteNombre.setBorder(PdfPCell.NO_BORDER);
                contenidoClienteNombre.setPaddingBottom(30);
                table2.addCell(contenidoClienteNombre);

            }

            /*Teléfono */
            if (Conf.getWhat().equals("1")) {

                PdfPCell tituloClienteNumero = new PdfPCell(new Paragraph("Teléfono:",
                        FontFactory.getFont(ruta2, tama1, normal, colorNegro)));

                tituloClienteNumero.setHorizontalAlignment(Element.ALIGN_CENTER);

                tituloClienteNumero.setBorder(PdfPCell.NO_BORDER);
                table2.addCell(tituloClienteNumero);

                PdfPCell contenidoClienteNumero = new PdfPCell(new Paragraph(Conf.getNumber(), FontFactory.getFont(ruta, tama0, negrita, colorNegro)));

                contenidoClienteNumero.setHorizontalAlignment(Element.ALIGN_CENTER);
                contenidoClienteNumero.setBorder(PdfPCell.NO_BORDER);
                contenidoClienteNumero.setPaddingBottom(30);
                table2.addCell(contenidoClienteNumero);

            }


            /*Placa del auto*/
            PdfPCell tituloPlacaAuto = new PdfPCell(new Paragraph("Placa:",
                    FontFactory.getFont(ruta2, tama1, normal, colorNegro)));

            tituloPlacaAuto.setHorizontalAlignment(Element.ALIGN_CENTER);

            tituloPlacaAuto.setBorder(PdfPCell.NO_BORDER);
            table2.addCell(tituloPlacaAuto);

            PdfPCell contenidoPlacaAuto = new PdfPCell(new Paragraph(ja1.getString(2),
                    FontFactory.getFont(ruta, tama0, negrita, colorNegro)));

            contenidoPlacaAuto.setHorizontalAlignment(Element.ALIGN_CENTER);

            contenidoPlacaAuto.setBorder(PdfPCell.NO_BORDER);
            contenidoPlacaAuto.setPaddingBottom(30);
            table2.addCell(contenidoPlacaAuto);


            /*Descripcion de auto*/
            if (!ja1.getString(7).equals("")) {
                PdfPCell tituloDescripcion = new PdfPCell(new Paragraph("Descripción:",
                        FontFactory.getFont(ruta2, tama1, normal, colorNegro)));

                tituloDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);

                tituloDescripcion.setBorder(PdfPCell.NO_BORDER);
                table2.addCell(tituloDescripcion);

                PdfPCell contenidoDescripcion = new PdfPCell(new Paragraph(ja1.getString(7),
                        FontFactory.getFont(ruta, tama0, negrita, colorNegro)));

                contenidoDescripcion.setHorizontalAlignment(Element.ALIGN_CENTER);

                contenidoDescripcion.setBorder(PdfPCell.NO_BORDER);
                contenidoDescripcion.setPaddingBottom(30);
                table2.addCell(contenidoDescripcion);

            }



            if (Conf.getCosto().equals("1")) {
                /*Costo del servicio*/
                PdfPCell tituloCostoValet = new PdfPCell(new Paragraph("Costo:",
                        FontFactory.getFont(ruta2, tama1, normal, colorNegro)));

                tituloCostoValet.setHorizontalAlignment(Element.ALIGN_CENTER);

                tituloCostoValet.setBorder(PdfPCell.NO_BORDER);
                table2.addCell(tituloCostoValet);

                PdfPCell contenidoCostoValet = new PdfPCell(new Paragraph("$ " + ja1.getString(4),
                        FontFactory.getFont(ruta, tama0, negrita, colorNegro)));

                contenidoCostoValet.setHorizontalAlignment(Element.ALIGN_CENTER);

                contenidoCostoValet.setBorder(PdfPCell.NO_BORDER);
                contenidoCostoValet.setPaddingBottom(30);
                table2.addCell(contenidoCostoValet);

            }

            // The Phrase spacer before the title also draws a black rule through the default cell.
            // Objetos_v already holds "Ninguno" when the server sent nothing.
            if (Conf.getObjetos().equals("1")) {
                /*Título de reporte de objetos*/
                Phrase espT1 = new Phrase("\n" + "\n" + "\n");
                table2.addCell(espT1);

                PdfPCell tituloObjetos1 = new PdfPCell(new Paragraph("Objetos Reportados " + "\n" + "\n",
                        FontFactory.getFont(ruta, tama1, normal, colorNegro)));

                tituloObjetos1.setHorizontalAlignment(Element.ALIGN_CENTER);

                tituloObjetos1.setBorder(PdfPCell.NO_BORDER);
                table2.addCell(tituloObjetos1);
                /*Lista de objetos reportados*/
                PdfPCell tipoObjetos = new PdfPCell(new Paragraph(Objetos_v,
                        FontFactory.getFont(ruta2, tama2, normal, colorNegro)));

                tipoObjetos.setHorizontalAlignment(Element.ALIGN_CENTER);

                tipoObjetos.setBorder(PdfPCell.NO_BORDER);
                tipoObjetos.setPaddingBottom(40);
                table2.addCell(tipoObjetos);
                table2.addCell(new Phrase("\n"));
            }

            if (Conf.getDanios().equals("1")) {
                PdfPCell tituloGolpesAuto1 = new PdfPCell(new Paragraph("Daños Registrados " + "\n" + "\n",
                        FontFactory.getFont(ruta, tama1, normal, colorNegro)));

                tituloGolpesAuto1.setHorizontalAlignment(Element.ALIGN_CENTER);

                tituloGolpesAuto1.setBorder(PdfPCell.NO_BORDER);
                tituloGolpesAuto1.setPaddingTop(20);
                tituloGolpesAuto1.setPaddingBottom(40);
                table2.addCell(tituloGolpesAuto1);

                Phrase espC1 = new Phrase("\n" + "\n" + "\n" + "\n");
                table2.addCell(espC1);

                // These two log calls only record ja2 index 1 and whether the damage bitmap
                // loaded. Neither decides what is drawn.
                Log.e("CAMPOIMGAUTO", ja2.getString(1));

                if (imgBitmapGolpesAuto != null) {
                    Log.e("CAMPOIMGAUTO", "Imagen ok");
                }
                //Imagen golpes de auto
                if (!ja2.getString(1).isEmpty()) {

                    // Drawn only when ja2 index 1 is non-empty. A missing or unreadable local
                    // imgGolpesAuto.png is logged and the picture is left out.
                    com.itextpdf.text.Image imgAutoDa;
                    try {
                        imgAutoDa = com.itextpdf.text.Image.getInstance(rutaBaseLocal + "/imgGolpesAuto.png");

                        PdfPCell cellIMGGolpesAuto = new PdfPCell(imgAutoDa);
                        cellIMGGolpesAuto.setHorizontalAlignment(Element.ALIGN_CENTER);
                        cellIMGGolpesAuto.setBorder(PdfPCell.NO_BORDER);
                        cellIMGGolpesAuto.setPaddingTop(80);

                        table2.addCell(cellIMGGolpesAuto);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                table2.addCell(new Phrase("\n" + "\n"));
            }

            // Needs ja5 to be parsed already. If accesorios() has not answered yet, this whole
            // section is left out.
            if (Conf.getAccesorios().equals("1") && ja5 != null) {
                /*Títulos de los accesorios del auto*/
                PdfPCell tituloAccesorios = new PdfPCell(new Paragraph("Accesorios: " + "\n" + "\n",
                        FontFactory.getFont(ruta2, tama1, normal, colorNegro)));

                tituloAccesorios.setHorizontalAlignment(Element.ALIGN_CENTER);

                tituloAccesorios.setBorder(PdfPCell.NO_BORDER);
                table2.addCell(tituloAccesorios);

                String Nivelgasolina = "";
                //Nivel actual de Gasolina


                if (ja5.getString(4).equals("0")) {
                    Nivelgasolina = "E";
                } else if (ja5.getString(4).equals("1")) {
                    Nivelgasolina = "< 1/4";
                } else if (ja5.getString(4).equals("2")) {
                    Nivelgasolina = "1/4";
                } else if (ja5.getString(4).equals("3")) {
                    Nivelgasolina = "< 1/2";
                } else if (ja5.getString(4).equals("4")) {
                    Nivelgasolina = "1/2";
                } else if (ja5.getString(4).equals("5")) {
                    Nivelgasolina = "< 3/4";
                } else if (ja5.getString(4).equals("6")) {
                    Nivelgasolina = "3/4";
                } else if (ja5.getString(4).equals("7")) {
                    Nivelgasolina = "< 1";

                } else if (ja5.getString(4).equals("8")) {
                    Nivelgasolina = "F";
                }

                PdfPCell cellNivelGasolina = new PdfPCell(new Paragraph("-Nivel de Gasolina: " + Nivelgasolina,
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellNivelGasolina.setHorizontalAlignment(Element.ALIGN_LEFT);

                cellNivelGasolina.setBorder(PdfPCell.NO_BORDER);
                cellNivelGasolina.setPaddingBottom(30);
                table2.addCell(cellNivelGasolina);


                //Birlos de seguridad
                PdfPCell cellBirlosSeguridad = new PdfPCell(new Paragraph("-Birlo de Seguridad: " + (ja5.getString(5).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellBirlosSeguridad.setHorizontalAlignment(Element.ALIGN_LEFT);
                cellBirlosSeguridad.setBorder(PdfPCell.NO_BORDER);
                cellBirlosSeguridad.setPaddingBottom(30);
                table2.addCell(cellBirlosSeguridad);


                //Gato
                PdfPCell cellGato = new PdfPCell(new Paragraph("-Gato: " + (ja5.getString(6).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellGato.setHorizontalAlignment(Element.ALIGN_LEFT);
                cellGato.setBorder(PdfPCell.NO_BORDER);
                cellGato.setPaddingBottom(30);
                table2.addCell(cellGato);

                //Manerla de Gato
                PdfPCell cellManerlaGato = new PdfPCell(new Paragraph("-Maneral Gato: " + (ja5.getString(7).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellManerlaGato.setHorizontalAlignment(Element.ALIGN_LEFT);
                cellManerlaGato.setBorder(PdfPCell.NO_BORDER);
                cellManerlaGato.setPaddingBottom(30);
                table2.addCell(cellManerlaGato);

                //Llave de ruedas
                PdfPCell cellLlaveRuedas = new PdfPCell(new Paragraph("-Llave de Ruedas: " + (ja5.getString(8).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellLlaveRuedas.setHorizontalAlignment(Element.ALIGN_LEFT);
                cellLlaveRuedas.setBorder(PdfPCell.NO_BORDER);
                cellLlaveRuedas.setPaddingBottom(30);
                table2.addCell(cellLlaveRuedas);

                //Estuche de herramienta
                PdfPCell cellEstuchedeHerramientas = new PdfPCell(new Paragraph("-Estuche de Herramientas: " + (ja5.getString(9).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellEstuchedeHerramientas.setHorizontalAlignment(Element.ALIGN_LEFT);
                cellEstuchedeHerramientas.setBorder(PdfPCell.NO_BORDER);
                cellEstuchedeHerramientas.setPaddingBottom(30);
                table2.addCell(cellEstuchedeHerramientas);


                //Triangulo o Kit de Seguridad
                PdfPCell cellTrianguloSeguridad = new PdfPCell(new Paragraph("-Triangulo de Seguridad: " + (ja5.getString(10).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellTrianguloSeguridad.setHorizontalAlignment(Element.ALIGN_LEFT);
                cellTrianguloSeguridad.setBorder(PdfPCell.NO_BORDER);
                cellTrianguloSeguridad.setPaddingBottom(30);
                table2.addCell(cellTrianguloSeguridad);


                //Llanta de Refacción
                PdfPCell cellLlantaRefaccion = new PdfPCell(new Paragraph("-Llanta de Refacción: " + (ja5.getString(11).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellLlantaRefaccion.setHorizontalAlignment(Element.ALIGN_LEFT);
                cellLlantaRefaccion.setBorder(PdfPCell.NO_BORDER);
                cellLlantaRefaccion.setPaddingBottom(30);
                table2.addCell(cellLlantaRefaccion);


                //Extinguidor
                PdfPCell cellExtinguidor = new PdfPCell(new Paragraph("-Extinguidor: " + (ja5.getString(12).equals("1") ? "Si" : "No"),
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellExtinguidor.setHorizontalAlignment(Element.ALIGN_LEFT);
                cellExtinguidor.setBorder(PdfPCell.NO_BORDER);
                cellExtinguidor.setPaddingBottom(30);
                table2.addCell(cellExtinguidor);


                //Kilometraje
                PdfPCell cellKilometraje = new PdfPCell(new Paragraph("-Kilometraje: " + ja5.getString(13) + " KM",
                        FontFactory.getFont(ruta, tama6, negrita, colorNegro)));

                cellKilometraje.setHorizontalAlignment(Element.ALIGN_LEFT);
                cellKilometraje.setBorder(PdfPCell.NO_BORDER);
                cellKilometraje.setPaddingBottom(30);
                table2.addCell(cellKilometraje);

                table2.addCell(new Phrase("\n" + "\n"));
            }


            // The terms use the regular font at 15 points, the smallest text in the ticket, and
            // are followed by a spacer that draws a black rule.
            if (Conf.getTerCon().equals("1")) {
                PdfPCell tituloTerminosYCondiciones = new PdfPCell(new Paragraph("Términos y Condiciones " + "\n" + "\n",
                        FontFactory.getFont(ruta, tama1, normal, colorNegro)));

                tituloTerminosYCondiciones.setHorizontalAlignment(Element.ALIGN_CENTER);

                tituloTerminosYCondiciones.setBorder(PdfPCell.NO_BORDER);
                tituloTerminosYCondiciones.setPaddingTop(20);
                tituloTerminosYCondiciones.setPaddingBottom(20);
                table2.addCell(tituloTerminosYCondiciones);

                PdfPCell cellTerminosyCondiciones = new PdfPCell(new Paragraph(ter, FontFactory.getFont(ruta2, tama3, normal, colorNegro)));

                cellTerminosyCondiciones.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);    //Para imprimir justificado
                cellTerminosyCondiciones.setBorder(PdfPCell.NO_BORDER);
                table2.addCell(cellTerminosyCondiciones);
                table2.addCell(new Phrase("\n" + "\n"));
            }


            // When objects, damages and terms are all off, one more spacer is added before the
            // footer.
            if (Conf.getObjetos().equals("0") && Conf.getDanios().equals("0") && Conf.getTerCon().equals("0")) {
                Phrase espacio8 = new Phrase("\n" + "\n");
                table2.addCell(espacio8);
            }

            // This local cell hides the link field, so the footer shows only the fixed site text,
            // not the WhatsApp message.
            PdfPCell link = new PdfPCell(new Paragraph("www.service.example " + "\n" + "\n",
                    FontFactory.getFont(ruta, tama2, negrita, colorNegro)));

            link.setHorizontalAlignment(Element.ALIGN_CENTER);


            link.setBorder(PdfPCell.NO_BORDER);
            table2.addCell(link);

            documento1.add(table2);

            /*tabla de puntitos separadores de ticket*/
            PdfPTable tabla4 = new PdfPTable(1);
            tabla4.getDefaultCell().setBorder(Rectangle.TOP);
            tabla4.getDefaultCell().setBorderColor(colorNegro);
            tabla4.getDefaultCell().setBackgroundColor(colorBlanco);

            tabla4.setWidthPercentage(100);

            PdfPCell puntitos = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(ruta, tam0, negrita, colorGris)));

            puntitos.setHorizontalAlignment(Element.ALIGN_CENTER);

            puntitos.setBorder(PdfPCell.NO_BORDER);

            tabla4.addCell(puntitos);
            tabla4.addCell(puntitos);
            tabla4.addCell(puntitos);

            String espacio4 = "\n" + "\n";

            documento1.add(tabla4);

            PdfPTable tabla3 = new PdfPTable(1);
            tabla3.getDefaultCell().setBorder(Rectangle.TOP);
            tabla3.getDefaultCell().setBorderColor(colorNegro);
            tabla3.getDefaultCell().setBackgroundColor(colorBlanco);
            tabla3.setWidthPercentage(100);
            Phrase esp1 = new Phrase(espacio4);
            tabla3.addCell(esp1);
            documento1.add(tabla3);
            // Closing the document writes out the finished PDF. printPDF() reads it from the same
            // path, getAppPath() plus FILE_PRINT.
            documento1.close();


        } catch (FileNotFoundException e) {
            // FileNotFoundException, DocumentException and JSONException are only logged, so the
            // file may be missing or incomplete. IOException is rethrown as an unchecked
            // exception.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private String saveBitmapToFile(Bitmap bitmap) {
        // Get the directory where the image is saved
        File directory = getApplicationContext().getFilesDir();

        // Fixed file name, overwritten on each call
        File imageFile = new File(directory, "sample_image.png");

        try {
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The quality argument is ignored for PNG, which is lossless. This method writes to
            // internal storage, not to rutaBaseLocal.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); // Compress and save as PNG
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Return the path to the saved image
        return imageFile.getAbsolutePath();
    }

    /**
     * Prints the file crearPDFM1() wrote, reading it through PdfDocumentAdapter with the full path
     * and file name. Any exception becomes a toast of its message; a null message shows as "null"
     * because of the "" + concatenation.
     */
    private void printPDF() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {

            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(this, getAppPath() + FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds FILE_PRINT2, a folio-only tag made of dot rows, two copies of "F: " plus the folio
     * side by side, a large folio after a tall gap, and closing dot rows. It contains no JSON
     * data, so it works before the loading chain finishes.
     */
    private void crearPDF2() {
        try {

            float[] anchos = {0.15f, 2.25f, 0.15f};
            String path = getAppPath();
            File dir = new File(path);
            if (!dir.exists()) {
                boolean ok = dir.mkdirs();
            }

            File archivo = new File(dir, FILE_PRINT2);
            FileOutputStream fos = new FileOutputStream(archivo);

            Document documento1 = new Document();
            PdfWriter.getInstance(documento1, fos);

            documento1.open();

            /*estilos de tipografía*/
            String ruta = "assets/fonts/m_semibold.ttf";

            int normal = 0;

            BaseColor colorNegro = BaseColor.BLACK;
            BaseColor colorBlanco = BaseColor.WHITE;


            // Two-column dot rows with 50 points of top padding. The same tabla4 object is added
            // three times, giving three identical rows.
            PdfPTable tabla4 = new PdfPTable(2);
            tabla4.getDefaultCell().setBorder(Rectangle.TOP);
            tabla4.getDefaultCell().setBorderColor(colorNegro);
            tabla4.getDefaultCell().setBackgroundColor(colorBlanco);

            tabla4.setWidthPercentage(100);


            PdfPCell puntitos = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(ruta, 30f, normal, colorNegro)));

            puntitos.setHorizontalAlignment(Element.ALIGN_CENTER);

            puntitos.setBorder(PdfPCell.NO_BORDER);
            puntitos.setPaddingTop(50);


            tabla4.addCell(puntitos);

            PdfPCell puntitos2 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(ruta, 30f, normal, colorNegro)));

            puntitos2.setHorizontalAlignment(Element.ALIGN_CENTER);

            puntitos2.setBorder(PdfPCell.NO_BORDER);
            puntitos2.setPaddingTop(50);
            tabla4.addCell(puntitos2);


            documento1.add(tabla4);
            documento1.add(tabla4);
            documento1.add(tabla4);

            // The default border colour here and in folio_a is white, so the spacer cells added as
            // Phrase draw their rules white on white, which leaves them invisible. table2 in
            // crearPDFM1() uses black for this.
            PdfPTable valet = new PdfPTable(2);
            valet.getDefaultCell().setBorder(Rectangle.TOP);
            valet.getDefaultCell().setBorderColor(colorBlanco);
            valet.getDefaultCell().setBackgroundColor(colorBlanco);


            // valet_c and valet_c2 carry the same "F: " plus folio text at 40 points, aligned left
            // and right below two blank lines. Each is added to the document directly and also
            // placed in the two-column table.
            PdfPCell valet_c = new PdfPCell(new Paragraph("\n" + "\n" + " F: " + Conf.getUsuPlacas(),
                    FontFactory.getFont("assets/fonts/m_semibold.ttf", 40f, 0, BaseColor.BLACK)));

            valet_c.setHorizontalAlignment(Element.ALIGN_LEFT);

            valet_c.setBorder(PdfPCell.NO_BORDER);
            documento1.add(valet_c);

            valet.addCell(valet_c);

            PdfPCell valet_c2 = new PdfPCell(new Paragraph("\n" + "\n" + " F: " + Conf.getUsuPlacas(),
                    FontFactory.getFont("assets/fonts/m_semibold.ttf", 40f, 0, BaseColor.BLACK)));
            valet_c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            valet_c2.setBorder(PdfPCell.NO_BORDER);
            documento1.add(valet_c2);

            valet.addCell(valet_c2);

            // Cells fill the two-column table two per row. The rows are therefore valet_c with
            // valet_c2, valet_a with valet_a2, and valet_a3 with valet_a4.
            PdfPCell valet_a = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(ruta, 30f, normal, colorNegro)));

            valet_a.setHorizontalAlignment(Element.ALIGN_CENTER);

            valet_a.setBorder(PdfPCell.NO_BORDER);
            valet_a.setPaddingTop(50);


            valet.addCell(valet_a);

            PdfPCell valet_a2 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(ruta, 30f, normal, colorNegro)));

            valet_a2.setHorizontalAlignment(Element.ALIGN_CENTER);

            valet_a2.setBorder(PdfPCell.NO_BORDER);
            valet_a2.setPaddingTop(50);
            valet.addCell(valet_a2);

            PdfPCell valet_a3 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(ruta, 30f, normal, colorNegro)));

            valet_a3.setHorizontalAlignment(Element.ALIGN_CENTER);

            valet_a3.setBorder(PdfPCell.NO_BORDER);
            valet_a3.setPaddingTop(50);
            valet.addCell(valet_a3);

            PdfPCell valet_a4 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(ruta, 30f, normal, colorNegro)));

            valet_a4.setHorizontalAlignment(Element.ALIGN_CENTER);

            valet_a4.setBorder(PdfPCell.NO_BORDER);
            valet_a4.setPaddingTop(50);
            valet.addCell(valet_a4);

            documento1.add(valet);

            PdfPTable folio_a = new PdfPTable(1);
            folio_a.getDefaultCell().setBorder(Rectangle.TOP);
            folio_a.getDefaultCell().setBorderColor(colorBlanco);
            folio_a.getDefaultCell().setBackgroundColor(colorBlanco);


            // Runs of blank lines in one-column cells push the large folio further down the page.
            // Their white rules draw nothing visible.
            Phrase folio_d = new Phrase("\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n");
            folio_a.addCell(folio_d);

            Phrase folio_d2 = new Phrase("\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n");
            folio_a.addCell(folio_d2);

            Phrase folio_d3 = new Phrase("\n");
            folio_a.addCell(folio_d3);


            // The large folio is 90 points high, left aligned, with 500 points of padding above
            // it. Matching blank-line cells follow it.
            PdfPCell folio = new PdfPCell(new Paragraph("F:" + Conf.getUsuPlacas(),
                    FontFactory.getFont(ruta, 90f, normal, colorNegro)));

            folio.setHorizontalAlignment(Element.ALIGN_LEFT);

            folio.setBorder(PdfPCell.NO_BORDER);
            folio.setPaddingTop(500);
            folio_a.addCell(folio);


            Phrase folio_d4 = new Phrase("\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n");
            folio_a.addCell(folio_d4);

            Phrase folio_d5 = new Phrase("\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n" + "\n");
            folio_a.addCell(folio_d5);

            Phrase folio_d6 = new Phrase("\n");
            folio_a.addCell(folio_d6);

            documento1.add(folio_a);

            // A closing two-column dot row, added three times like tabla4 at the top.
            PdfPTable table44 = new PdfPTable(2);
            table44.getDefaultCell().setBorder(Rectangle.TOP);
            table44.getDefaultCell().setBorderColor(colorNegro);
            table44.getDefaultCell().setBackgroundColor(colorBlanco);


            table44.setWidthPercentage(100);


            PdfPCell puntitos44 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(ruta, 30f, normal, colorNegro)));

            puntitos44.setHorizontalAlignment(Element.ALIGN_CENTER);

            puntitos44.setBorder(PdfPCell.NO_BORDER);
            puntitos44.setPaddingTop(50);


            table44.addCell(puntitos44);

            PdfPCell puntitos22 = new PdfPCell(new Paragraph(".",
                    FontFactory.getFont(ruta, 30f, normal, colorNegro)));

            puntitos22.setHorizontalAlignment(Element.ALIGN_CENTER);

            puntitos22.setBorder(PdfPCell.NO_BORDER);
            puntitos22.setPaddingTop(50);
            table44.addCell(puntitos22);

            documento1.add(table44);

            documento1.add(table44);

            documento1.add(table44);


            documento1.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Builds FILE_PRINT2 afresh first, so the print reads the current folio. The loader is
     * dismissed before handing over to the system print service, and failures become a toast.
     */
    private void printPDF2() {

        crearPDF2();
        loadingProcess.cancel();
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {

            PrintDocumentAdapter printAdapter = new PdfDocumentAdapter(this, getAppPath() + FILE_PRINT2, FILE_PRINT2);

            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    // Directorio externo de la app, con separador final
    private String getAppPath() {
        File dir = getExternalFilesDir(null);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * After the default back handling, it opens DashBoardActivity and finishes, so pressing back
     * goes to the dashboard instead of the previous screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
        finish();
    }
}
