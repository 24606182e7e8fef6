/*
 * Loads one vehicle record through chained POST requests, shows it, writes a PDF ticket and prints
 * tickets on a saved ESC/POS printer. onCreate starts two flows. accesorios() fills ja5 on its
 * own. valet() starts a chain in which each handler stores what it parsed and then runs the next
 * step: valet2, valet3, valet4 and finally valet_info. valet_info fills the views and calls
 * crearPDFM1, and the print buttons read the same fields later, so they rely on the chain having
 * finished. Conf flags equal to "1" choose which sections the screen, PDF and printed ticket
 * include.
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
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class qr2 extends Menu {

    TextView valet,comercio, folio,placa, fechas, costo, cliente;
    ImageView view_foto1,view_foto2;
    ImageButton What, Compartir,Llaves, Mensaje, Items;
    RadioButton radioBtnSi, radioBtnNo;
    RadioGroup rdgGrupo;
    /**
     * Each array is the parsed body of one request, read by index. ja1 comes from valet(): index 0
     * is the heading name, 1 the comercio, 2 the placa, 3 the date, 4 the cost, 6 the phone and 7
     * the description. ja2 comes from valet2(): index 0 is the objects text and index 1 gates the
     * damage image. ja3 (index 3, terms) comes from valet3(), ja4 (index 0, client) from valet4(),
     * and ja5 from accesorios(): index 4 is the fuel level, 5 to 12 are "1"/other flags and 13 is
     * the kilometre reading.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;
    /**
     * Objetos_v and ter are filled by valet2 and valet3 with defaults for empty values, and are
     * read by both crearPDFM1 and imprimirDirecto. link is built once in onCreate and sent by the
     * WhatsApp button. telefonos holds the field text as it was when actualizarNumeroTelefono
     * validated it.
     */
    String telefonos, link_codigo_qr, link_logotipo_comercio, auto = "", ter, link, clientes_t, Objetos_v;
    ProgressDialog pd, pd2, pd3;
    List<ValetModel> ValetModelList = new ArrayList<>();
    Configuracion Conf;
    Bitmap imagen4;
    /**
     * crearPDFM1 and crearPDF2 write these names under getAppPath(), and printPDF and printPDF2
     * read them back by the same constants, so a name change here keeps writer and reader in step.
     */
    private final static String FILE_PRINT  = "ticekt1.pdf";
    private final static String FILE_PRINT2  = "ticekt_key1.pdf";
    public static final PdfNumber PORTRAIT = new PdfNumber(0);
    EditText editTextNumeroTelefono;
    LinearLayout linLayNumeroTelefono;
    LoadingProcess loadingProcess;
    ImageButton btnActualizarNumeroTel;
    LinearLayout registrar3;
    private AlertDialog dialog;
    TextView txtWhatMen;
    /**
     * Starts true so that the onResume that follows onCreate does not cancel the loader shown for
     * the initial data load. Handlers that leave the screen or print set it to false, so the next
     * onResume dismisses any loader still showing.
     */
    boolean mostrarProgressDialog = true;
    /**
     * These bitmaps are decoded once in onCreate. BitmapFactory.decodeFile returns null when a
     * file is missing or unreadable, which is why valet_info checks each one before setting an
     * ImageView.
     */
    private Bitmap imgBitmapGolpesAuto = null;
    private Bitmap imgBitmapCodigoQR = null;
    private Bitmap imgBitmapLogoComercio = null;
    /**
     * Holds the app-specific external files folder with no trailing separator, so every file name
     * appended to it starts with "/".
     */
    private String rutaBaseLocal = "";
    FirebaseStorage storage;
    StorageReference storageReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr2);
        Conf = new Configuracion(getApplicationContext());
        // Referencia de firebase storage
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
        dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage("Please Wait").create();
        registrar3 = findViewById(R.id.registrar3);
        loadingProcess = new LoadingProcess(this);

        // Validamos el numero de telefono
        editTextNumeroTelefono = findViewById(R.id.editTextNumeroTelefono);
        PhoneNumberValidator.validatePhoneNumber(editTextNumeroTelefono);

        btnActualizarNumeroTel = findViewById(R.id.btnActualizarNumeroTel);
        // setFilters replaces the whole filter array on the field. The space filter runs first,
        // then AllCaps uppercases whatever is left.
        editTextNumeroTelefono.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps() });
        // Requests the numeric keypad with the decimal flag, so the soft keyboard offers digits
        // and a separator rather than letters.
        editTextNumeroTelefono.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        // The button is drawn pressed (state 0) here. Every outcome of actualizarNumeroTelefono
        // that ends in a dialog or a toast puts it back to state 1 in that callback.
        btnActualizarNumeroTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingProcess.show();
                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 0);
                // Actualizamos el numero de telefono en BD
                actualizarNumeroTelefono();
            }
        });

        linLayNumeroTelefono = findViewById(R.id.linLayNumeroTelefono);

        // This first pass shows the phone row when either setting is "1". The two blocks below
        // then override it for each exact pair of "0"/"1" values. If the values are anything else,
        // neither block matches, so this pass alone decides the row and the buttons keep their
        // layout visibility.
        if(Conf.getWhat().equals("1"))
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
        else if(Conf.getMesj().equals("1"))
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
        else
            linLayNumeroTelefono.setVisibility(View.GONE);

        txtWhatMen = findViewById(R.id.txtWhatMen);
        //Validamos si estan activados el boton de whatsapp y mensaje
        if(Conf.getWhat().equals("1") && Conf.getMesj().equals("1")) {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.VISIBLE);
        }else if(Conf.getWhat().equals("1") && Conf.getMesj().equals("0")) {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.VISIBLE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);
        }

        //Validamos si esta el boton de whatsapp y mensaje en off
        if(Conf.getWhat().equals("0") && Conf.getMesj().equals("1")) {
            linLayNumeroTelefono.setVisibility(View.VISIBLE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.VISIBLE);
            txtWhatMen.setVisibility(View.GONE);
        }else if(Conf.getWhat().equals("0") && Conf.getMesj().equals("0")) {
            linLayNumeroTelefono.setVisibility(View.GONE);
            What.setVisibility(View.GONE);
            Mensaje.setVisibility(View.GONE);
            txtWhatMen.setVisibility(View.GONE);
        }

        pd3 = new ProgressDialog(this);
        pd3.setMessage("Actualizando número de teléfono...");

        imagen4 = BitmapFactory.decodeResource(getResources(), R.drawable.fondo_espacio2);

        // Preparamos la ruta para obtener las imagenes que se guardaron localmente
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();

        imgBitmapGolpesAuto = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        // Generamos la imagen del codigo QR
        imgBitmapCodigoQR = GenerarImagenQR.generateQRCode(this, Conf.getLink(), 300, 300);
        // The print buttons get their click listeners whether storage permission is granted or
        // not. If it is denied, the toast is shown as well.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        // Both print handlers set mostrarProgressDialog to false, so if the
                        // activity is later paused and resumed, onResume clears the loader even if
                        // a print callback has not yet run.
                        Compartir.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadingProcess.show();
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
                        ToastValet.mostrarToastIncorrecto(qr2.this,permissionDeniedResponse.getPermissionName()+"need enable");
                        // The argument is not read inside onPermissionGranted, so passing null
                        // only attaches the same two click listeners.
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continuing the request makes Dexter show the system permission prompt
                        // instead of stopping at the rationale step.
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
        // The message is built once, when the screen is created, from the link and comercio name
        // stored at that moment. Settings changed later are not reflected in it until the activity
        // is recreated.
        link = "Estimado usuario, su auto se encuentra en servicio.\n\nPuede revisar el detalle del proceso correspondiente, ingresando al siguiente enlace:\n\n"+Conf.getLink()+"\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\n Gracias. \n"+Conf.getComercioNombre();

        What.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                OpcionesBotones.imageBotonPresionado(What, 0);
                loadingProcess.show();

                // Opening an external app pauses this screen. Setting the flag to false lets
                // onResume dismiss the loader when the user comes back.
                mostrarProgressDialog = false;
                String msj = link;
                String numeroTel = "+52" + Conf.getNumber();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String uri = "whatsapp://send?phone=" + numeroTel + "&text=" + msj;
                intent.setData(Uri.parse(uri));
                startActivity(intent);

            }
        });

        Mensaje.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpcionesBotones.imageBotonPresionado(Mensaje, 0);
                loadingProcess.show();
                mensaje();
            }
        });

        Items.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpcionesBotones.imageBotonPresionado(Items, 0);
                loadingProcess.show();
                mostrarProgressDialog = false;
                Conf.getUsuPlacas();
                Conf.getPlacas();
                // The menu setting is stored before the list screen opens, and the flag is cleared
                // so the loader is dismissed on return.
                Conf.setMenu("1");
                Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                startActivity(i);

            }
        });

        // The loader stays up until valet_info or errorAlGnerarTicket cancels it. accesorios runs
        // in parallel and is not part of that chain, so ja5 may still be null when crearPDFM1
        // runs; that method and imprimirDirecto both check for null before using ja5.
        loadingProcess.show();
        if(Conf.getAccesorios().equals("1")){
            accesorios();
        }
        valet();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only these three buttons are reset to the unpressed state (1) on every resume. Mensaje
        // and btnActualizarNumeroTel are reset in their own request callbacks instead.
        OpcionesBotones.imageBotonPresionado(What, 1);
        OpcionesBotones.imageBotonPresionado(Compartir, 1);
        OpcionesBotones.imageBotonPresionado(Llaves, 1);

        if(!mostrarProgressDialog) loadingProcess.cancel();
    }

    // Impide espacios en el numero de telefono
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) return "";
            }
            return null;
        }
    };

    /**
     * Validates the field text first. If it is invalid, it shows a dialog whose positive button
     * re-enables the field, focuses it and forces the soft keyboard. If it is valid, it POSTs the
     * folio id and the trimmed phone number. Both the server reply and a network error end in a
     * dialog or a toast that resets the button.
     */
    public void actualizarNumeroTelefono() {
        telefonos = editTextNumeroTelefono.getText().toString();

        boolean validadoNumeroTel = PhoneNumberValidator.isValidPhoneNumber(telefonos);
        if (!validadoNumeroTel) {

            loadingProcess.cancel();
            AlertaValet.showCustomDialog(qr2.this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    editTextNumeroTelefono.setEnabled(true);
                    editTextNumeroTelefono.setFocusable(true);
                    editTextNumeroTelefono.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextNumeroTelefono, InputMethodManager.SHOW_FORCED);
                    OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                }

                @Override
                public void onNegativeClick() {
                    // Nada que hacer aquí
                }
            }, Global.getTituloAlerta(), "Número de teléfono no es valido \n\nFormato valido \n\n1234567890", Global.getTextoBtnModificar(), Global.getTextoBtnNegativo(), true, false);

        } else {
            loadingProcess.cancel();
            loadingProcess.show();

            String URL = "https://app-server.example/app/auto30.php";
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    loadingProcess.cancel();
                    // The reply is trimmed before the comparison, so "error" with surrounding
                    // whitespace or a newline still counts as a failure. Any other body, including
                    // an empty one, is treated as success.
                    if (response.trim().equals("error")) {
                        AlertaValet.showCustomDialog(qr2.this, new DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                            }

                            @Override
                            public void onNegativeClick() {
                                // Nada que hacer aqui
                            }
                        }, Global.getTituloAlerta(), "Ocurrio un error al actualizar número de teléfono, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                    } else {
                        // Stores the same trimmed expression that getParams sent, so the saved
                        // number matches the one the server received unless the field was edited
                        // while the request was in flight.
                        Conf.setNumber(editTextNumeroTelefono.getText().toString().trim());
                        // The registrar3 section becomes visible only after a successful update.
                        // Nothing in this screen hides it again.
                        registrar3.setVisibility(View.VISIBLE);
                        ToastValet.mostrarToastCorrecto(qr2.this, "Número de teléfono actualizado correctamente");
                        OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(qr2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(btnActualizarNumeroTel, 1);
                        }

                        @Override
                        public void onNegativeClick() {
                            // Nada que hacer aqui
                        }
                    }, Global.getTituloAlerta(), "Error al actualizar número de teléfono. \n\nIntentelo más tarde por favor \n\nCódigo de error: \nqrMANT173", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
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
     * POSTs the saved phone number together with Conf.getLink() alone, not the longer text held in
     * link. Only a body exactly equal to "error", compared without trimming, shows the failure
     * dialog. Any other body shows the sent toast. A network error shows a general dialog whose
     * button returns to the dashboard.
     */
    public void mensaje() {
        final String URL = "https://app-server.example/app/auto21.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if(response.equals("error")) {
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(qr2.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                            loadingProcess.cancel();
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    }, Global.getTituloAlerta(), "Mensaje No Enviado", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                }else {
                    ToastValet.mostrarToastCorrecto(qr2.this, "Mensaje Enviado");
                    OpcionesBotones.imageBotonPresionado(Mensaje, 1);
                    loadingProcess.cancel();
                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingProcess.cancel();
                        // A network failure on send returns the user to the dashboard and closes
                        // this screen.
                        AlertaGeneral.showCustomDialog(qr2.this, new DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                Intent i;
                                i = new Intent(getApplicationContext(), DashBoardActivity.class);
                                startActivity(i);
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {
                                // No se usa en esta implementacion
                            }
                        }, "", Global.getConexion2App(), true, false);

                    }
                })

        {
            @Override
            protected Map<java.lang.String, java.lang.String> getParams() throws AuthFailureError {
                Map<java.lang.String, java.lang.String> params = new HashMap<>();
                params.put("telefono", Conf.getNumber());
                params.put("mensaje", Conf.getLink());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //------------------informacion valet------------------
    public void valet(){

        final String URL = "https://app-server.example/app/auto6.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                final String replace;
                // Joins split array fragments into one JSON array. For example, ["A" ][ "B"]
                // becomes ["A","B"], which then parses with two elements. The replacement only
                // matches the exact sequence space, ], [, space.
                replace = response.replace(" ][ " , ",");
                // An empty body, or a JSONException below, ends the chain at this step. valet2 is
                // not called and the loader stays visible, because only valet_info and the error
                // listener cancel it.
                if (replace.length() > 0) {

                    try {
                        Log.e("qr",replace);
                        ja1 = new JSONArray(replace);
                        // Index 6 of ja1 prefills the editable phone field, so the number the
                        // server holds is what the user sees and can change.
                        editTextNumeroTelefono.setText(ja1.getString(6).trim());
                        valet2();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error ", "Id: "+error.toString());
                        errorAlGnerarTicket();
                    }
                })

        {
            @Override
            protected Map<java.lang.String, java.lang.String> getParams() throws AuthFailureError {
                Map<java.lang.String, java.lang.String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second step of the chain. Index 0 of its array becomes Objetos_v, with an empty value
     * replaced by "Ninguno". The array itself is kept in ja2 because crearPDFM1 and
     * imprimirDirecto later read index 1 to decide whether to include the damage image.
     */
    public void valet2(){

        final String URL = "https://app-server.example/app/auto27.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                final String replace;
                replace = response.replace(" ][ " , ",");
                if (replace.length() > 0) {

                    try {
                        Log.e("Ja2",replace);
                        ja2 = new JSONArray(replace);

                        if (ja2.getString(0).equals("")) {
                            Objetos_v = "Ninguno";
                        } else {
                            Objetos_v = ja2.getString(0);
                        }
                        valet3();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error ", "Id: "+error.toString());
                        errorAlGnerarTicket();
                    }
                })

        {
            @Override
            protected Map<java.lang.String, java.lang.String> getParams() throws AuthFailureError {
                Map<java.lang.String, java.lang.String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Third step of the chain. It sends the valet and comercio ids rather than the folio id, and
     * its only output is ter, the terms text. When the reply is "error" or index 3 is empty, the
     * fixed acceptance sentence is used. Either way the chain moves on to valet4, unless the reply
     * fails to parse.
     */
    public void valet3(){

        final String URL = "https://app-server.example/app/t_22.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // On "error" the default terms text is used and the chain continues with
                // valet4.
                if(response.equals("error")){
                    ter = "Acepto la reparación para mi vehículo según lo acordado.";
                    valet4();
                }else{
                    final String replace;
                    replace = response.replace(" ][ " , ",");
                    try {
                        ja3 = new JSONArray(replace);
                        if (ja3.getString(3).equals("")) {
                            ter = "Acepto la reparación para mi vehículo según lo acordado.";
                        } else {
                            ter = ja3.getString(3);
                        }
                        valet4();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error ", "Id: "+error.toString());
                        errorAlGnerarTicket();
                    }
                })

        {
            @Override
            protected Map<java.lang.String, java.lang.String> getParams() throws AuthFailureError {
                Map<java.lang.String, java.lang.String> params = new HashMap<>();
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fourth step of the chain. Its array is stored whole in ja4 and then valet_info runs, which
     * is the only place the chain's loader is cancelled on success.
     */
    public void valet4(){

        final String URL = "https://app-server.example/app/t_33.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                final String replace;
                replace = response.replace(" ][ " , ",");
                if (replace.length() > 0) {

                    try {
                        ja4 = new JSONArray(replace);
                        valet_info();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error ", "Id: "+error.toString());
                        errorAlGnerarTicket();
                    }
                })

        {
            @Override
            protected Map<java.lang.String, java.lang.String> getParams() throws AuthFailureError {
                Map<java.lang.String, java.lang.String> params = new HashMap<>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Runs independently of the valet chain. A network error is only logged, with no dialog, so
     * ja5 stays null and the accessories section is simply left out of both the PDF and the
     * printed ticket.
     */
    public void accesorios(){

        final String URL = "https://app-server.example/app/t_37.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                final String replace;
                replace = response.replace(" ][ " , ",");
                if (replace.length() > 0) {

                    try {
                        ja5 = new JSONArray(replace);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error ", "Id: "+error.toString());
                    }
                })

        {
            @Override
            protected Map<java.lang.String, java.lang.String> getParams() throws AuthFailureError {
                Map<java.lang.String, java.lang.String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Runs only after ja1, ja2, ja3 (or the default terms) and ja4 are in place. It copies them
     * into the views, hides the optional ones according to the Conf flags, dismisses the loader
     * and then writes the PDF ticket file.
     */
    public void valet_info(){
        try {

            valet.setText(ja1.getString(0).toUpperCase());
            comercio.setText(ja1.getString(1).toUpperCase());
            folio.setText("Folio: " + Conf.getUsuPlacas());
            placa.setText(ja1.getString(2));

            // The client line is shown only when the setting is "1" and ja4 index 0 is non-empty.
            // In every other case the view is set to GONE.
            if (Conf.getCliente().equals("1")){

                if (ja4.getString(0).equals("")){
                    cliente.setVisibility(View.GONE);
                }else{
                    cliente.setText(ja4.getString(0));
                }
            }else{
                cliente.setVisibility(View.GONE);
            }

            if (Conf.getCosto().equals("1")){
                costo.setText("$ " + ja1.getString(4));
            }else{
                costo.setVisibility(View.GONE);
            }

            fechas.setText(ja1.getString(3));

            if (imgBitmapCodigoQR != null) {
                view_foto1.setImageBitmap(imgBitmapCodigoQR);
            }
            if (imgBitmapLogoComercio != null) {
                view_foto2.setImageBitmap(imgBitmapLogoComercio);
            }

            loadingProcess.cancel();
            crearPDFM1();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared failure path for the fetch chain's network errors and for imprimirDirecto when a
     * required array is null. It cancels the loader, and both dialog buttons only close the
     * dialog.
     */
    private void errorAlGnerarTicket(){
        loadingProcess.cancel();
        AlertaValet.showCustomDialog(qr2.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
                // Nada que hacer aquí
            }

            @Override
            public void onNegativeClick() {
                // Nada que hacer aquí
            }
        }, Global.getTituloAlerta(), "Error al generar ticket, intentelo más tarde", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
    }

    /**
     * Writes FILE_PRINT as one single-column table, followed by a row of dots and a spacer table.
     * Each optional section is added only when its Conf setting equals "1". The ticket reads ja1,
     * ja2, ja4 and ja5 plus Objetos_v and ter, so it must run after the fetch chain has completed,
     * as valet_info ensures.
     */
    private void crearPDFM1() {
        try {
            String path = getAppPath(); // Lugar donde se guarda el archivo
            File dir = new File(path);
            if(!dir.exists())
                dir.mkdirs(); // Se crea la carpeta
            File archivo = new File(dir, FILE_PRINT); // Se crea el archivo
            FileOutputStream fos = new FileOutputStream(archivo);

            Document documento = new Document();
            PdfWriter.getInstance(documento, fos);
            documento.open();

            // Estilos comunes
            final int estilo_normal = Font.NORMAL;
            final int estilo_bold=Font.BOLD;
            final BaseColor color_negro=BaseColor.BLACK;
            final BaseColor color_blanco=BaseColor.WHITE;
            // color_gris holds black, so the dot row near the end of the ticket prints in black.
            final BaseColor color_gris=BaseColor.BLACK;
            final String fuente_negrita = "assets/fonts/m_semibold.ttf";
            final String fuente_normal = "assets/fonts/m_regular.ttf";
            // The variables hold the point sizes actually used: ta_40 is 35, ta_30 and ta_200 are
            // both 25, ta_20 is 15 and ta_17 is 17.
            int ta_40= 35;
            int ta_30= 25;
            int ta_200= 25;
            int ta_20= 15;
            int ta_17= 17;

            // Linea de separacion
            PdfPCell linea_separacion=new PdfPCell(new Paragraph("___________________________________", FontFactory.getFont(fuente_negrita,ta_17, estilo_normal, color_negro)));
            linea_separacion.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_separacion.setBorder(Rectangle.NO_BORDER);

            //TICKET
            PdfPTable tablaTicket =new PdfPTable(1);
            tablaTicket.getDefaultCell().setBorder(Rectangle.TOP);
            tablaTicket.getDefaultCell().setBorderColor(color_negro);
            tablaTicket.getDefaultCell().setBackgroundColor(color_blanco);
            tablaTicket.setWidthPercentage(100);

            //Nombre Valet
            PdfPCell celdaNombreValet=new PdfPCell(new Paragraph(" \n"+ ja1.getString(0).toUpperCase(), FontFactory.getFont(fuente_negrita,ta_40, estilo_normal, color_negro)));
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(Rectangle.NO_BORDER);
            tablaTicket.addCell(celdaNombreValet);

            //Folio comercio
            PdfPCell celdaFolioComercio=new PdfPCell(new Paragraph("FOLIO: " + Conf.getUsuPlacas(), FontFactory.getFont(fuente_negrita,ta_40, estilo_bold, color_negro)));
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(Rectangle.NO_BORDER);
            tablaTicket.addCell(celdaFolioComercio);

            //Fecha ticket
            PdfPCell celdaFechaTicket=new PdfPCell(new Paragraph(ja1.getString(3) +"\n", FontFactory.getFont(fuente_negrita,ta_40, estilo_normal, color_negro)));
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(Rectangle.NO_BORDER);
            celdaFechaTicket.setPaddingBottom(30);
            tablaTicket.addCell(celdaFechaTicket);

            //Imagen logo Valet
            if(Conf.getLogEst().equals("1")) {
                Image imgLogoValet = null;
                try {
                    // Read from the same PNG the screen uses. The image is forced to 300x300
                    // points whatever its source ratio. If the PNG cannot be read, the logo is
                    // left out of the ticket.
                    imgLogoValet = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                    // scaleAbsolute ignores the image's aspect ratio, so a 600x300 logo is
                    // squeezed into a square.
                    imgLogoValet.scaleAbsolute(300f, 300f);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (imgLogoValet != null) {
                    PdfPCell celdaImgLogoValet = new PdfPCell(imgLogoValet);
                    celdaImgLogoValet.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celdaImgLogoValet.setBorder(Rectangle.NO_BORDER);
                    tablaTicket.addCell(celdaImgLogoValet);
                }
            }

            //Nombre del comercio
            if(Conf.getNomEst().equals("1")) {
                PdfPCell celdaComercioTitulo = new PdfPCell(new Paragraph("Comercio:", FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
                celdaComercioTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaComercioTitulo.setBorder(Rectangle.NO_BORDER);
                tablaTicket.addCell(celdaComercioTitulo);
                PdfPCell celdaComercioTexto = new PdfPCell(new Paragraph(ja1.getString(1).toUpperCase() + "\n \n", FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
                celdaComercioTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaComercioTexto.setBorder(Rectangle.NO_BORDER);
                tablaTicket.addCell(celdaComercioTexto);
            }

            tablaTicket.addCell("\n\n");

            //Imagen QR
            String filePathQr = saveBitmapToFile(imgBitmapCodigoQR);
            Image imageQR = null;
            try {
                imageQR = Image.getInstance(filePathQr);
            } catch (IOException e) {
                // Unlike the logo, a read failure here is rethrown unchecked. None of the method's
                // catch clauses catch RuntimeException, so the exception leaves crearPDFM1.
                throw new RuntimeException(e);
            }
            PdfPCell celdaImgQr = new PdfPCell(imageQR);
            celdaImgQr.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaImgQr.setBorder(Rectangle.NO_BORDER);
            tablaTicket.addCell(celdaImgQr);

            //Nombre del cliente
            if(Conf.getCliente().equals("1")){
                if(!ja4.getString(0).equals("")) {
                    PdfPCell celdaClienteTitulo = new PdfPCell(new Paragraph("Cliente:", FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
                    celdaClienteTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celdaClienteTitulo.setBorder(Rectangle.NO_BORDER);
                    tablaTicket.addCell(celdaClienteTitulo);
                    PdfPCell celdaClienteTexto = new PdfPCell(new Paragraph(ja4.getString(0), FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
                    celdaClienteTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celdaClienteTexto.setBorder(Rectangle.NO_BORDER);
                    celdaClienteTexto.setPaddingBottom(30);
                    tablaTicket.addCell(celdaClienteTexto);
                }
            }

            //Telefono
            if(Conf.getWhat().equals("1")) {
                PdfPCell celdaTelefonoTitulo = new PdfPCell(new Paragraph("Teléfono:", FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
                celdaTelefonoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTelefonoTitulo.setBorder(Rectangle.NO_BORDER);
                tablaTicket.addCell(celdaTelefonoTitulo);
                PdfPCell celdaTelefonoTexto = new PdfPCell(new Paragraph(Conf.getNumber(), FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
                celdaTelefonoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTelefonoTexto.setBorder(Rectangle.NO_BORDER);
                celdaTelefonoTexto.setPaddingBottom(30);
                tablaTicket.addCell(celdaTelefonoTexto);
            }

            //Placa
            PdfPCell celdaPlacaTitulo=new PdfPCell(new Paragraph("Placa:", FontFactory.getFont(fuente_normal,ta_30, estilo_normal, color_negro)));
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(Rectangle.NO_BORDER);
            tablaTicket.addCell(celdaPlacaTitulo);
            PdfPCell celdaPlacaTexto=new PdfPCell(new Paragraph(ja1.getString(2), FontFactory.getFont(fuente_negrita,ta_40, estilo_bold, color_negro)));
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(Rectangle.NO_BORDER);
            celdaPlacaTexto.setPaddingBottom(30);
            tablaTicket.addCell(celdaPlacaTexto);

            //Descripcion
            if (!ja1.getString(7).equals("")) {
                PdfPCell celdaDesTitulo =new PdfPCell(new Paragraph("Descripción:", FontFactory.getFont(fuente_normal,ta_30, estilo_normal, color_negro)));
                celdaDesTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaDesTitulo.setBorder(Rectangle.NO_BORDER);
                tablaTicket.addCell(celdaDesTitulo);
                PdfPCell celdaDesTexto =new PdfPCell(new Paragraph(ja1.getString(7), FontFactory.getFont(fuente_negrita,ta_40, estilo_bold, color_negro)));
                celdaDesTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaDesTexto.setBorder(Rectangle.NO_BORDER);
                celdaDesTexto.setPaddingBottom(30);
                tablaTicket.addCell(celdaDesTexto);
            }

            //Costo
            if(Conf.getCosto().equals("1")) {
                PdfPCell celdaCostoTitulo = new PdfPCell(new Paragraph("Costo:", FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
                celdaCostoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaCostoTitulo.setBorder(Rectangle.NO_BORDER);
                tablaTicket.addCell(celdaCostoTitulo);
                PdfPCell celdaCostoTexto = new PdfPCell(new Paragraph("$ " + ja1.getString(4), FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro)));
                celdaCostoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaCostoTexto.setBorder(Rectangle.NO_BORDER);
                celdaCostoTexto.setPaddingBottom(30);
                tablaTicket.addCell(celdaCostoTexto);
            }

            //Objetos reportados
            if(Conf.getObjetos().equals("1")) {
                tablaTicket.addCell(new Phrase("\n\n\n"));
                PdfPCell celdaObjetosValorTitulo =new PdfPCell(new Paragraph("Objetos Reportados \n\n", FontFactory.getFont(fuente_negrita, ta_30, estilo_normal, color_negro)));
                celdaObjetosValorTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaObjetosValorTitulo.setBorder(Rectangle.NO_BORDER);
                tablaTicket.addCell(celdaObjetosValorTitulo);
                PdfPCell celdaObjetosValorTexto =new PdfPCell(new Paragraph(Objetos_v, FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro)));
                celdaObjetosValorTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaObjetosValorTexto.setBorder(Rectangle.NO_BORDER);
                celdaObjetosValorTexto.setPaddingBottom(40);
                tablaTicket.addCell(celdaObjetosValorTexto);
                tablaTicket.addCell(new Phrase("\n"));
            }

            //Golpes auto
            if(Conf.getDanios().equals("1")) {

                PdfPCell celdaDanosAutoTitulo=new PdfPCell(new Paragraph("Daños Registrados \n\n", FontFactory.getFont(fuente_negrita,ta_30, estilo_normal, color_negro)));
                celdaDanosAutoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaDanosAutoTitulo.setBorder(Rectangle.NO_BORDER);
                celdaDanosAutoTitulo.setPaddingTop(20);
                celdaDanosAutoTitulo.setPaddingBottom(40);
                tablaTicket.addCell(celdaDanosAutoTitulo);
                tablaTicket.addCell(new Phrase("\n\n\n\n"));

                    Log.e("CAMPOIMGAUTO",ja2.getString(1));
                    if(imgBitmapGolpesAuto != null){
                        Log.e("CAMPOIMGAUTO","Imagen ok");
                    }

                    // Both conditions must hold: ja2 index 1 must be non-empty and the PNG must
                    // exist in rutaBaseLocal. If either fails, the heading and spacers are printed
                    // without an image.
                    if(!ja2.getString(1).isEmpty() && new File(rutaBaseLocal + "/imgGolpesAuto.png").exists()){
                        Image imageDA= null;
                        try {
                            imageDA = Image.getInstance(rutaBaseLocal + "/imgGolpesAuto.png");
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                        PdfPCell celdaImgDanos = new PdfPCell(imageDA);
                        celdaImgDanos.setHorizontalAlignment(Element.ALIGN_CENTER);
                        celdaImgDanos.setBorder(Rectangle.NO_BORDER);
                        celdaImgDanos.setPaddingTop(80);
                        tablaTicket.addCell(celdaImgDanos);
                    }

                    tablaTicket.addCell(new Phrase("\n\n"));

            }

            //Accesorios
            if(Conf.getAccesorios().equals("1") && ja5 != null) {

                PdfPCell celdaClienteTitulo=new PdfPCell(new Paragraph("Accesorios: \n\n", FontFactory.getFont(fuente_normal,ta_30, estilo_normal, color_negro)));
                celdaClienteTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaClienteTitulo.setBorder(Rectangle.NO_BORDER);
                tablaTicket.addCell(celdaClienteTitulo);

                String nivel = "";
                // Fuel level codes "0" to "8" map to E, < 1/4, 1/4, < 1/2, 1/2, < 3/4, 3/4, < 1
                // and F, so "4" prints 1/2. Any other value leaves nivel empty and the line ends
                // after the colon.
                if (ja5.getString(4).equals("0")) {
                    nivel = "E";
                }else if (ja5.getString(4).equals("1")) {
                    nivel = "< 1/4";
                }else if (ja5.getString(4).equals("2")) {
                    nivel = "1/4";
                }else if (ja5.getString(4).equals("3")) {
                    nivel = "< 1/2";
                }else if (ja5.getString(4).equals("4")) {
                    nivel = "1/2";
                }else if (ja5.getString(4).equals("5")) {
                    nivel = "< 3/4";
                }else if (ja5.getString(4).equals("6")) {
                    nivel = "3/4";
                }else if (ja5.getString(4).equals("7")) {
                    nivel = "< 1";
                }else if (ja5.getString(4).equals("8")) {
                    nivel = "F";
                }
                PdfPCell celdaNivelgas=new PdfPCell(new Paragraph("-Nivel de Gasolina: " + nivel, FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaNivelgas.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaNivelgas.setBorder(Rectangle.NO_BORDER);
                celdaNivelgas.setPaddingBottom(30);
                tablaTicket.addCell(celdaNivelgas);
                // Each accessory prints "Si" only when its ja5 field is exactly "1". Any other
                // value, including "true" or an empty string, prints "No".
                PdfPCell celdaBirlos=new PdfPCell(new Paragraph("-Birlo de Seguridad: " + (ja5.getString(5).equals("1") ? "Si" : "No"), FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaBirlos.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaBirlos.setBorder(Rectangle.NO_BORDER);
                celdaBirlos.setPaddingBottom(30);
                tablaTicket.addCell(celdaBirlos);
                PdfPCell celdaGato=new PdfPCell(new Paragraph("-Gato: " + (ja5.getString(6).equals("1") ? "Si" : "No"), FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaGato.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaGato.setBorder(Rectangle.NO_BORDER);
                celdaGato.setPaddingBottom(30);
                tablaTicket.addCell(celdaGato);
                PdfPCell celdaMGato=new PdfPCell(new Paragraph("-Maneral Gato: " + (ja5.getString(7).equals("1") ? "Si" : "No"), FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaMGato.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaMGato.setBorder(Rectangle.NO_BORDER);
                celdaMGato.setPaddingBottom(30);
                tablaTicket.addCell(celdaMGato);
                PdfPCell celdaLlaveR=new PdfPCell(new Paragraph("-Llave de Ruedas: " + (ja5.getString(8).equals("1") ? "Si" : "No"), FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaLlaveR.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaLlaveR.setBorder(Rectangle.NO_BORDER);
                celdaLlaveR.setPaddingBottom(30);
                tablaTicket.addCell(celdaLlaveR);
                PdfPCell celdaEstucheH=new PdfPCell(new Paragraph("-Estuche de Herramientas: " + (ja5.getString(9).equals("1") ? "Si" : "No"), FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaEstucheH.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaEstucheH.setBorder(Rectangle.NO_BORDER);
                celdaEstucheH.setPaddingBottom(30);
                tablaTicket.addCell(celdaEstucheH);
                PdfPCell celdaTrianguloS=new PdfPCell(new Paragraph("-Triangulo de Seguridad: " + (ja5.getString(10).equals("1") ? "Si" : "No"), FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaTrianguloS.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaTrianguloS.setBorder(Rectangle.NO_BORDER);
                celdaTrianguloS.setPaddingBottom(30);
                tablaTicket.addCell(celdaTrianguloS);
                PdfPCell celdaLantaR=new PdfPCell(new Paragraph("-Llanta de Refacción: " + (ja5.getString(11).equals("1") ? "Si" : "No"), FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaLantaR.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaLantaR.setBorder(Rectangle.NO_BORDER);
                celdaLantaR.setPaddingBottom(30);
                tablaTicket.addCell(celdaLantaR);
                PdfPCell celdaExtinguidor=new PdfPCell(new Paragraph("-Extinguidor: " + (ja5.getString(12).equals("1") ? "Si" : "No"), FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaExtinguidor.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaExtinguidor.setBorder(Rectangle.NO_BORDER);
                celdaExtinguidor.setPaddingBottom(30);
                tablaTicket.addCell(celdaExtinguidor);
                PdfPCell celdaKm=new PdfPCell(new Paragraph("-Kilometraje: " + ja5.getString(13) +" KM", FontFactory.getFont(fuente_negrita,ta_200, estilo_bold, color_negro)));
                celdaKm.setHorizontalAlignment(Element.ALIGN_LEFT);
                celdaKm.setBorder(Rectangle.NO_BORDER);
                celdaKm.setPaddingBottom(30);
                tablaTicket.addCell(celdaKm);
                tablaTicket.addCell(new Phrase("\n\n"));
            }

            //Terminos y condiciones
            if(Conf.getTerCon().equals("1")) {
                PdfPCell celdaTerminosTitulo=new PdfPCell(new Paragraph("Términos y Condiciones \n\n", FontFactory.getFont(fuente_negrita,ta_30, estilo_normal, color_negro)));
                celdaTerminosTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTerminosTitulo.setBorder(Rectangle.NO_BORDER);
                celdaTerminosTitulo.setPaddingTop(20);
                celdaTerminosTitulo.setPaddingBottom(20);
                tablaTicket.addCell(celdaTerminosTitulo);
                PdfPCell celdaTerminosTexto=new PdfPCell(new Paragraph(ter, FontFactory.getFont(fuente_normal,ta_20, estilo_normal, color_negro)));
                celdaTerminosTexto.setHorizontalAlignment(Element.ALIGN_JUSTIFIED);
                celdaTerminosTexto.setBorder(Rectangle.NO_BORDER);
                tablaTicket.addCell(celdaTerminosTexto);
                tablaTicket.addCell(new Phrase("\n\n"));
            }

            // When all three long optional sections are off, an extra bordered spacer is added so
            // the footer does not sit right under the last data row.
            if(Conf.getObjetos().equals("0") && Conf.getDanios().equals("0") && Conf.getTerCon().equals("0")) {
                tablaTicket.addCell(new Phrase("\n\n"));
            }

            //Link pagina
            PdfPCell celdaLink=new PdfPCell(new Paragraph("www.app-server.example \n\n", FontFactory.getFont(fuente_negrita,ta_30, estilo_bold, color_negro)));
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(Rectangle.NO_BORDER);
            tablaTicket.addCell(celdaLink);

            documento.add(tablaTicket);

            //puntitos
            PdfPTable puntitos =new PdfPTable(1);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color_negro);
            puntitos.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos.setWidthPercentage(100);

            //puntito1
            PdfPCell puntitos1=new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita,100, estilo_bold, color_gris)));
            puntitos1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos1.setBorder(Rectangle.NO_BORDER);
            puntitos.addCell(puntitos1);
            puntitos.addCell(puntitos1);
            puntitos.addCell(puntitos1);

            documento.add(puntitos);

            PdfPTable tablaTicket2 =new PdfPTable(1);
            tablaTicket2.getDefaultCell().setBorder(Rectangle.TOP);
            tablaTicket2.getDefaultCell().setBorderColor(color_negro);
            tablaTicket2.getDefaultCell().setBackgroundColor(color_blanco);
            tablaTicket2.setWidthPercentage(100);
            tablaTicket2.addCell(new Phrase("\n\n"));

            documento.add(tablaTicket2);

            // Closing the document writes the PDF to disk. If an exception is thrown before this
            // point, the file may be left incomplete for printPDF to read.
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
     * Writes the bitmap as a PNG named sample_image.png in internal storage and returns its
     * absolute path. The quality argument 100 has no effect for PNG. On an IOException the trace
     * is printed and the path is still returned, which then points to an older or partial file.
     */
    private String saveBitmapToFile(Bitmap bitmap) {
        File directory = getApplicationContext().getFilesDir();

        // Create a file within the directory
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
     * Hands the existing FILE_PRINT to the system print dialog through PdfDocumentAdapter. It does
     * not regenerate the PDF first, so it prints whatever crearPDFM1 last wrote. Any exception is
     * shown as a short toast with its message.
     */
    private void printPDF() {
        PrintManager printManager=(PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter=new PdfDocumentAdapter(this, getAppPath()+FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes FILE_PRINT2, a ticket that shows only the folio. It consists of rows of dots, the
     * folio twice side by side, and a large "F:" folio under blank spacer rows. Spacer cells use
     * white borders, so they add height without drawing lines.
     */
    private void crearPDF2() {
        try {

            String path=getAppPath(); // Lugar donde se guarda el archivo
            File dir=new File(path);
            if(!dir.exists())
                dir.mkdirs(); // Se crea la carpeta
            File archivo=new File(dir, FILE_PRINT2); // Se crea el archivo
            FileOutputStream fos=new FileOutputStream(archivo);

            Document documento=new Document();
            PdfWriter.getInstance(documento, fos);
            documento.open();

            float[] medioticket =  new float[]{0.15f, 2.25f, 0.15f};

            final int estilo_normal = Font.NORMAL;
            final BaseColor color_negro=BaseColor.BLACK;
            final BaseColor color_blanco=BaseColor.WHITE;
            final String fuente_negrita = "assets/fonts/m_semibold.ttf";


            //antiguo puntitos
            PdfPTable puntitos =new PdfPTable(2);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color_negro);
            puntitos.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos.setWidthPercentage(100);

            //puntito1
            PdfPCell puntitos1=new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita,30, estilo_normal, color_negro)));
            puntitos1.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos1.setBorder(Rectangle.NO_BORDER);
            puntitos1.setPaddingTop(50);
            puntitos.addCell(puntitos1);

            //puntito2
            PdfPCell puntitos2=new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita,30, estilo_normal, color_negro)));
            puntitos2.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos2.setBorder(Rectangle.NO_BORDER);
            puntitos2.setPaddingTop(50);
            puntitos.addCell(puntitos2);

            // Adding the same two-column table three times stacks three identical rows of two
            // dots.
            documento.add(puntitos);
            documento.add(puntitos);
            documento.add(puntitos);

            //info valet
            PdfPTable valet = new PdfPTable(2);
            valet.getDefaultCell().setBorder(Rectangle.TOP);
            valet.getDefaultCell().setBorderColor(BaseColor.WHITE);
            valet.getDefaultCell().setBackgroundColor(BaseColor.WHITE);

            //folio resultado primero qr
            PdfPCell valet_c = new PdfPCell(new Paragraph("\n\n F: "+Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
            valet_c.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c.setBorder(Rectangle.NO_BORDER);
            documento.add(valet_c);
            valet.addCell(valet_c);

            //folio resultado segundo qr
            PdfPCell valet_c2 = new PdfPCell(new Paragraph("\n\n F: "+Conf.getUsuPlacas(), FontFactory.getFont("assets/fonts/m_semibold.ttf", 40, Font.NORMAL, BaseColor.BLACK)));
            valet_c2.setHorizontalAlignment(Element.ALIGN_RIGHT);
            valet_c2.setBorder(Rectangle.NO_BORDER);
            documento.add(valet_c2);
            valet.addCell(valet_c2);

            //antiguo puntitos1

            //puntito1
            PdfPCell valet_a1=new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita,30, estilo_normal, color_negro)));
            valet_a1.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a1.setBorder(Rectangle.NO_BORDER);
            valet_a1.setPaddingTop(50);
            valet.addCell(valet_a1);

            //puntito2
            PdfPCell valet_a2=new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita,30, estilo_normal, color_negro)));
            valet_a2.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a2.setBorder(Rectangle.NO_BORDER);
            valet_a2.setPaddingTop(50);
            valet.addCell(valet_a2);

            //puntito3
            PdfPCell valet_a3=new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita,30, estilo_normal, color_negro)));
            valet_a3.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a3.setBorder(Rectangle.NO_BORDER);
            valet_a3.setPaddingTop(50);
            valet.addCell(valet_a3);

            //puntito4
            PdfPCell valet_a4=new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita,30, estilo_normal, color_negro)));
            valet_a4.setHorizontalAlignment(Element.ALIGN_CENTER);
            valet_a4.setBorder(Rectangle.NO_BORDER);
            valet_a4.setPaddingTop(50);
            valet.addCell(valet_a4);



            documento.add(valet);

            //Parte de este folio es para el autito
            PdfPTable folioAuto =new PdfPTable(1);
            folioAuto.getDefaultCell().setBorder(Rectangle.TOP);
            folioAuto.getDefaultCell().setBorderColor(color_blanco);
            folioAuto.getDefaultCell().setBackgroundColor(color_blanco);
            //celda auto
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));
            PdfPCell valet_c3 = new PdfPCell(new Paragraph("F:"+Conf.getUsuPlacas(), FontFactory.getFont(fuente_negrita, 90, estilo_normal, color_negro)));
            valet_c3.setHorizontalAlignment(Element.ALIGN_LEFT);
            valet_c3.setBorder(Rectangle.NO_BORDER);
            valet_c3.setPaddingTop(500);

            folioAuto.addCell(valet_c3);

            //celda auto
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n\n\n\n\n\n\n\n\n\n\n"));
            folioAuto.addCell(new Phrase("\n"));
            documento.add(folioAuto);

            //antiguo puntitos2
            PdfPTable puntitos22 =new PdfPTable(2);
            puntitos22.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos22.getDefaultCell().setBorderColor(color_negro);
            puntitos22.getDefaultCell().setBackgroundColor(color_blanco);
            puntitos22.setWidthPercentage(100);

            //puntito1
            PdfPCell puntitos11=new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita,30, estilo_normal, color_negro)));
            puntitos11.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos11.setBorder(Rectangle.NO_BORDER);
            puntitos11.setPaddingTop(50);
            puntitos22.addCell(puntitos11);

            //puntito2
            PdfPCell puntitos33=new PdfPCell(new Paragraph(".", FontFactory.getFont(fuente_negrita,30, estilo_normal, color_negro)));
            puntitos33.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntitos33.setBorder(Rectangle.NO_BORDER);
            puntitos33.setPaddingTop(50);
            puntitos22.addCell(puntitos33);

            documento.add(puntitos22);
            documento.add(puntitos22);
            documento.add(puntitos22);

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
     * Builds the customer ticket for the ESC/POS printer from the same fields and Conf settings as
     * crearPDFM1, then sends it to the printer whose MAC address was saved. The logo and damage
     * PNGs are decoded again here, so the current files on disk are used. The loader is cancelled
     * on every exit path: no saved printer, missing data, a JSON error, or either print callback.
     */
    private void imprimirDirecto() {

        // Leemos desde los archivos PNG guardados localmente
        Bitmap logo = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap qr = imgBitmapCodigoQR; // Bitmap del QR ya generado
        Bitmap golpes = BitmapFactory.decodeFile(rutaBaseLocal + "/imgGolpesAuto.png");

        loadingProcess.show();

        EscPosHelper helper = new EscPosHelper(this);
        String mac = EscPosHelper.getMacGuardada(this);
        // Without a saved printer address the method stops before building anything, and the user
        // is asked to pick a printer.
        if (mac == null) {
            loadingProcess.cancel();
            Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
            return;
        }

        // Niveles de gasolina
        String[] niveles = {"E", "< 1/4", "1/4", "< 1/2", "1/2", "< 3/4", "3/4", "< 1", "F"};

        boolean[] accesorios = null;
        String nivelGas = "";
        String km = "";
        try {
            if (Conf.getAccesorios().equals("1") && ja5 != null) {
                accesorios = new boolean[]{
                        ja5.getString(5).equals("1"), // Birlo
                        ja5.getString(6).equals("1"), // Gato
                        ja5.getString(7).equals("1"), // Maneral
                        ja5.getString(8).equals("1"), // Llave Ruedas
                        ja5.getString(9).equals("1"), // Estuche
                        ja5.getString(10).equals("1"), // Triangulo
                        ja5.getString(11).equals("1"), // Llanta Ref
                        ja5.getString(12).equals("1")  // Extinguidor
                };
                int idx = 0;
                try { idx = Integer.parseInt(ja5.getString(4)); } catch (Exception ignored) {}
                // A non-numeric code leaves idx at 0 and prints "E". A negative code gives an
                // empty label, and a code above 8 is clamped to the last entry. For example, "12"
                // gives min(12, 8) = 8, which is "F", and "-1" gives "".
                nivelGas = idx < 0 ? "" : niveles[Math.min(idx, niveles.length - 1)];
                km = ja5.getString(13);
            }

            // ja3 is not checked because its only product, ter, has already been set. ja5 is
            // optional and was handled above. A null here means the fetch chain has not finished.
            if (ja1 == null || ja2 == null || ja4 == null) {
                errorAlGnerarTicket();
                return;
            }

            // Each null field tells the helper to leave that section out. A field is set only when
            // its Conf setting is "1" and, where checked, the source value is non-empty, mirroring
            // the PDF rules.
            EscPosHelper.Cliente b = new EscPosHelper.Cliente();
            b.nombreValet = ja1.getString(0);
            b.folio       = Conf.getUsuPlacas();
            b.fecha       = ja1.getString(3);
            b.logo        = Conf.getLogEst().equals("1") ? logo : null;
            // Joins the comercio name and Conf.getTelC() with " - ", for example "TALLER -
            // 5551234567".
            b.comercio    = Conf.getNomEst().equals("1") ? ja1.getString(1)+" - "+Conf.getTelC() : null;
            b.qr          = qr;
            b.cliente     = Conf.getCliente().equals("1") && !ja4.getString(0).equals("") ? ja4.getString(0) : null;
            b.telefono    = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            b.placa       = ja1.getString(2);
            b.descripcion = ja1.getString(7).isEmpty() ? null : ja1.getString(7);
            b.costo       = Conf.getCosto().equals("1") ? ja1.getString(4) : null;
            b.objetos     = Conf.getObjetos().equals("1") ? Objetos_v : null;
            // Unlike the PDF, there is no file-existence check here. A missing PNG gives a null
            // bitmap, so the section is left out either way.
            b.golpes      = Conf.getDanios().equals("1") && !ja2.getString(1).isEmpty() ? golpes : null;
            b.nivelGas    = nivelGas;
            b.accesorios  = accesorios;
            b.kilometraje = km;
            b.terminos    = Conf.getTerCon().equals("1") ? ter : null;

            helper.imprimir(mac, helper.TCliente(b), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(qr2.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(qr2.this, msg);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Prints the key ticket, which carries only the folio id in a ClienteLLave. The printer checks
     * and the loader handling match imprimirDirecto, but it needs no fetched data, so it works
     * before the chain has finished.
     */
    private void imprimirDirecto2() {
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
                ToastValet.mostrarToastCorrecto(qr2.this, "Ticket impreso ✓");
            }
            @Override public void onError(String msg) {
                loadingProcess.cancel();
                ToastValet.mostrarToastIncorrecto(qr2.this, msg);
            }
        });
    }

    /**
     * Regenerates FILE_PRINT2 first and then opens the system print dialog for it. Because
     * crearPDF2 only depends on the folio, the file is always current.
     */
    private void printPDF2() {
        crearPDF2();
        loadingProcess.cancel();
        PrintManager printManager=(PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter=new PdfDocumentAdapter(this, getAppPath()+FILE_PRINT2, FILE_PRINT2);
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());
        } catch (Exception ex) {
            Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Creates the folder if it is missing and returns it with a trailing separator, so callers can
     * append a bare file name such as FILE_PRINT.
     */
    private String getAppPath() {
        File dir=getExternalFilesDir(null);
        if(dir!=null && !dir.exists())
            dir.mkdirs();

        return dir.getAbsolutePath()+File.separator;
    }

    /**
     * super.onBackPressed finishes this activity. The dashboard is then started explicitly, so
     * Back always lands there, whatever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent;
        intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
        finish();

    }
}
