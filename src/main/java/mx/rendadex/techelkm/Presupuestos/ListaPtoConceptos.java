/*
 * Shows one budget for the current record and lets the user edit, share, print and authorise it.
 * On creation four POSTs run in a chain (valet4, pedidos, conceptos, conceptos_total), and each
 * one is started from the previous one's success handler. They fill shared fields: datosArray,
 * pedidoArray, conceptosArray and the formatted total strings. totales then writes the summary
 * views, builds a PDF ticket and fills the grid, and later requests, the printed ticket and the
 * share message reuse those same fields. Toggling the note/invoice type or the diagnosis posts the
 * change and restarts the activity, so the chain reloads it.
 */
package mx.rendadex.techelkm.Presupuestos;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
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
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaPendiente;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.DialogCallback2;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Recibir.Recibir3;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaPtoConceptos extends Menu {
    /**
     * File name that pdfTicket writes inside getAppPath() and that printPDF reads back, so both
     * methods must use the same constant.
     */
    private static final String FILE_PRINT = "ticekt7.pdf";

    ImageButton Nuevo, Borrar, Edit, Whats, Qr, Pdf, Proceso, Diag;
    TextView telefono, espacio1, espacio2, espacio3, espacio4, ediTextCantItem, ediTextSubTotal1, editTextDesc, ediTextSubTotal2, ediTextIva, ediTextTotal, folio, placas, descripcion, cliente, fecha;
    /**
     * Money strings in formato's style, such as "1,234.50". conceptos_total sets them, or the
     * "error" paths set them to "0.00". totales shows them, Ticket1 and pdfTicket print them, and
     * validarusuario, validarusuario2 and proceso send them as they are. ivaspor is recomputed
     * from iva inside each getParams. foliot is set by valet4 and must exist before pedidos shows
     * it.
     */
    String items, subtotal1, descuento, subtotal2, iva, total, fact, link, ivaspor, porcen, foliot;
    /**
     * Flat arrays parsed from server replies and read by fixed position. datosArray comes from
     * valet4 (header), pedidoArray from pedidos (order), conceptosArray from conceptos (line
     * items, in blocks of 21 values) and totalesArray from conceptos_total (sums). pedidoArray
     * stays null when pedidos receives "error".
     */
    JSONArray conceptosArray, totalesArray, pedidoArray, datosArray;
    LinearLayout registrar2,registrar3,registrar33,registrar6,Cliente1,telefono1,espacioTelefono,tipfactnota1,tipfactnota2;
    private Configuracion Conf;
    private GridView gridList;
    ArrayList<String> conceptos;
    String dato;
    private LinearLayout linLaySinItems;
    /**
     * Volley delivers responses on the main thread, and the first request is queued in onCreate.
     * Because of that, formato and simbolos are always ready before any handler that formats a
     * number can run, even though they are assigned after valet4 starts.
     */
    DecimalFormat formato;
    DecimalFormatSymbols simbolos;
    CheckBox diagnostico;
    ImageView imgAyuda;
    RadioGroup radioGroup, radioGroup2;
    /**
     * Mute the listeners while code sets a check itself. Before calling check() or setChecked(),
     * the code sets the flag to false and then sets it back to true, so only a user tap posts a
     * change. userInteraction guards radioGroup, userInteraction3 guards radioGroup2 and
     * userInteraction2 guards the diagnosis checkbox. All three start false, so nothing is posted
     * before pedidos has restored the saved state.
     */
    boolean userInteraction = false, userInteraction2 = false, mostrarProgressDialog = true;
    /**
     * App-specific external files directory, set in onCreate. onCreate, Ticket1 and pdfTicket all
     * read the store logo from logoComercio.png inside it.
     */
    private String rutaBaseLocal = "";
    private Bitmap imgBitmapLogoComercio = null;
    boolean userInteraction3 = false;
    /**
     * Progress dialog shown in onCreate and again when printing. The load chain cancels it in
     * conceptos or conceptos_total, or in any error listener that calls cancel.
     */
    LoadingProcess loadingProcess;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listaconceptos2);
        // Clears the code and description values stored in Configuracion each time this screen is
        // created, before any request reads the configuration.
        Conf = new Configuracion(this);
        Conf.setCodigo(null);
        Conf.setDes(null);

        conceptos = new ArrayList<>();

        registrar33 = findViewById(R.id.registrar33);
        registrar3 = findViewById(R.id.registrar3);
        registrar6 = findViewById(R.id.registrar6);
        registrar2 = findViewById(R.id.registrar2);
        Cliente1 = findViewById(R.id.setCliente1);
        telefono1 = findViewById(R.id.setTel1);
        espacioTelefono = findViewById(R.id.espacioTelefono);
        gridList = findViewById(R.id.gridList);
        Nuevo = findViewById(R.id.btnNuevo);
        Borrar = findViewById(R.id.btnBorrar);
        Edit = findViewById(R.id.btnEdit);
        Whats = findViewById(R.id.btnWhats);
        Qr = findViewById(R.id.btnQR);
        Pdf = findViewById(R.id.btnPdf);
        Proceso = findViewById(R.id.btnProceso);
        telefono = findViewById(R.id.setTelefono);
        espacio1 = findViewById(R.id.espacio1);
        espacio2 = findViewById(R.id.espacio2);
        espacio3 = findViewById(R.id.espacio3);
        espacio4 = findViewById(R.id.espacio4);
        ediTextCantItem = findViewById(R.id.ediTextCantItem);
        ediTextSubTotal1 = findViewById(R.id.ediTextSubTotal1);
        editTextDesc = findViewById(R.id.editTextDesc);
        ediTextSubTotal2 = findViewById(R.id.ediTextSubTotal2);
        ediTextIva = findViewById(R.id.ediTextIva);
        ediTextTotal = findViewById(R.id.ediTextTotal);
        folio = findViewById(R.id.setFolio);
        placas = findViewById(R.id.setPlacas);
        descripcion = findViewById(R.id.setDescripcion);
        cliente = findViewById(R.id.setCliente);
        fecha = findViewById(R.id.setFecha);
        diagnostico = findViewById(R.id.diagnostico);
        imgAyuda = findViewById(R.id.imgAyuda);
        tipfactnota1 = findViewById(R.id.tipfactnota1);
        tipfactnota2 = findViewById(R.id.tipfactnota2);

        linLaySinItems = (LinearLayout) findViewById(R.id.linLaySinItems);


        // Shown before the chain starts and kept open across the chained requests. It closes when
        // conceptos or conceptos_total replies, or when one of the chain's error listeners runs.
        loadingProcess = new LoadingProcess(this);
        loadingProcess.show();

        // Starts the load chain valet4 → pedidos → conceptos → conceptos_total → totales. The
        // steps run in sequence because each one reads what an earlier one stored. pedidos shows
        // foliot, conceptos_total posts Conf.getPedido() and reads datosArray and pedidoArray, and
        // llenado and pdfTicket read conceptosArray.
        valet4();


        // Opens the QR screen without intent extras. That screen has to get the current record
        // from Configuracion, which stays unchanged here.
        Qr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String dato = Conf.getUsuPlacas();
                Intent i = new Intent(getApplicationContext(), PresupuestoQr.class);
                startActivity(i);
            }
        });

        Edit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String dato = Conf.getUsuPlacas();
                Intent i = new Intent(getApplicationContext(), PresupuestoEditarCliente.class);
                startActivity(i);
            }
        });

        // Starting the concept form and then calling finish() takes this screen off the back
        // stack, unlike the QR and edit buttons, which keep it underneath.
        Nuevo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), PresupuestoRegistroConcepto.class);
                startActivity(i);
                finish();
            }
        });

        // Deactivates the whole record at once, with no confirmation dialog; see borrar for what
        // each reply does.
        Borrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                borrar();
            }
        });

        Whats.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enviar_whats();
            }
        });

        // Authorisation goes through a three-button dialog; alertaEnvio decides which endpoint
        // receives the totals.
        Proceso.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertaEnvio();
            }
        });


        radioGroup = findViewById(R.id.radioGroup);
        radioGroup2 = findViewById(R.id.radioGroup2);

        // The IVA setting decides which radio group gets a listener. "0" wires radioGroup, whose
        // first and second buttons call factura2 with 1 or 2. "1" wires radioGroup2, whose note
        // and invoice buttons call factura3 with 1 or 2. Any other value wires neither. The
        // setting is read only here at creation, so a change takes effect the next time the screen
        // is created.
        if (Conf.getIVA().equals("0")) {
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                // Changes made by pedidos while it restores the saved choice arrive with the flag
                // false and are ignored. Only a tap reaches factura2, which saves the type and
                // restarts this screen.
                if (userInteraction) {
                    if (checkedId == R.id.radioButton1) {
                        factura2(1);
                    } else if (checkedId == R.id.radioButton2) {
                        factura2(2);
                    }
                }
            });
        } else if (Conf.getIVA().equals("1")){
            radioGroup2.setOnCheckedChangeListener((group2, checkedId2) -> {
                // Same guard as radioGroup, using userInteraction3, which pedidos turns off while
                // it checks the note or invoice button itself.
                if (userInteraction3) {
                    Log.e("Dev1", "CLICK RADIO: 1");
                    if (checkedId2 == R.id.radioButtonNota) {
                        factura3(1);
                    } else if (checkedId2 == R.id.radioButtonFact) {
                        factura3(2);
                    }
                }
            });
        }





        diagnostico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking the box posts "1" and unchecking it posts "0" through Diagnoticos,
                // which restarts the screen either way. setChecked calls made in pedidos are
                // ignored because userInteraction2 is false during them.
                if (userInteraction2) {
                    if (isChecked) {
                        Diagnoticos(true);
                    } else {
                        Diagnoticos(false);
                    }

                }
            }
        });


        // The separators are fixed so that output does not depend on the device locale. With
        // pattern "#,##0.00", 1234.5 becomes "1,234.50" and 0 becomes "0.00". Code that later
        // parses these strings back must first remove the commas, as conceptos_total does.
        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);


        // The diagnosis row appears only when the diagnosis setting is "1"; the checkbox listener
        // above is attached either way.
        if (Conf.getDiagnostico().equals("1")) {
            registrar6.setVisibility(View.VISIBLE);
        } else {
            registrar6.setVisibility(View.GONE);
        }
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, so
        // this field can hold null when no logo has been saved.
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        // The print button gets its click listener whether storage permission is granted or not;
        // if it is denied, the toast is shown as well. The button prints a short ticket through
        // EscPosHelper, not the PDF written by pdfTicket.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        Pdf.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // mostrarProgressDialog is cleared before printing. Ticket1 shows
                                // the dialog again, and its early return or either print callback
                                // cancels it.
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                Ticket1();
                            }
                        });
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                        ToastValet.mostrarToastIncorrecto(ListaPtoConceptos.this, permissionDeniedResponse.getPermissionName() + "need enable");
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continuing the request makes the system permission dialog appear without
                        // first showing an explanation to the user.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();


        imgAyuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://portal.example/plataforma/ver.php?t=RjhNRm50blMyaEhzTjZhbWhucllmZ2U3Qm9JYVhzdW0rVTA2dUJuNzZWOD0%3D";
                // Opens the help page in whatever app handles ACTION_VIEW for that address. This
                // screen stays open underneath.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    // Método para mostrar el PopupMenu2
    private void mostrarPopupMenu2(View view, int position) {
        // Inflates menu2 on the given view. Its two entries start the barcode-reader concept
        // screen or the manual concept form, and neither one finishes this activity.
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu2, popupMenu.getMenu());
        try {
            // setForceShowIcon is looked up by reflection so the menu items show their icons. If
            // the lookup or the call fails, the exception is printed and the menu still opens,
            // without forced icons.
            Method method = popupMenu.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            method.setAccessible(true);
            method.invoke(popupMenu, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.lectorcb:
                        Intent is = new Intent(getApplicationContext(), PresupuestoLectorConcepto.class);
                        startActivity(is);
                        return true;
                    case R.id.nuevoR:
                        Intent i = new Intent(getApplicationContext(), PresupuestoRegistroConcepto.class);
                        startActivity(i);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Three outcomes. Positive posts through validarusuario2 and moves on to Recibir3. The third
     * ("pen") button posts through validarusuario and returns to Presupuesto2. Negative only
     * cancels the loading dialog. Both posts send the same parameters and differ only in endpoint
     * and next screen.
     */
    public void alertaEnvio() {
        AlertaPendiente.showCustomDialog(this, new DialogCallback2() {
            @Override
            public void onPositiveClick() {
                validarusuario2();
            }

            @Override
            public void onNegativeClick() {
               loadingProcess.cancel();
            }

            @Override
            public void onPenClick() {
                validarusuario();
            }
        }, "", "Desea autorizar cotización?", true, true, true);
    }

    /**
     * Sends the current totals for authorisation. Any reply other than "error" shows success,
     * opens Recibir3, closes this screen and stores menu value "4". Network failures are logged.
     */
    public void validarusuario2() {
        String URL = "https://portal.example/app/t_51.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Replies are joined on " ][ " before the check. Only a body equal to "error",
                // ignoring case, counts as failure, so any other text, including an empty body,
                // takes the success path.
                if (response.replace(" ][ ", ",").equalsIgnoreCase("error")) {
                    ToastValet.mostrarToastIncorrecto(ListaPtoConceptos.this, "Registro No Exitoso");
                } else {
                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Registro Exitoso");
                    Intent i = new Intent(getApplicationContext(), Recibir3.class);
                    startActivity(i);
                    // finish() only schedules the activity to close, so the setMenu call after it
                    // still runs within this same response handler.
                    finish();
                    Conf.setMenu("4");
                    String dato = Conf.getUsuPlacas();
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
                // Volley calls getParams when it builds the request body, so the totals are
                // whatever conceptos_total or an "error" path last stored, read at send time.
                // Example: iva "160.00" sends iva "16.000000" and iva_total "160.00". iva "0.00"
                // sends iva "00.000000".
                Map<String, String> params = new HashMap<String, String>();

                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                params.put("id_pedido", Conf.getPedido());
                params.put("subtotal1", subtotal1);
                params.put("descuento", descuento);
                // descuento_total is sent as "0.00" in every totals post in this class, while
                // descuento carries the formatted discount amount.
                params.put("descuento_total", "0.00");
                params.put("subtotal2", subtotal2);
                params.put("iva", ivaspor);
                params.put("iva_total", iva);
                params.put("total", total);
                params.put("validar", Conf.getFirma());

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same parameters as validarusuario2, posted to a different endpoint. Any reply other than
     * "error" returns to Presupuesto2 and closes this screen, without touching the menu value.
     */
    public void validarusuario() {
        String URL = "https://portal.example/app/t_49.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (response.replace(" ][ ", ",").equalsIgnoreCase("error")) {
                    ToastValet.mostrarToastIncorrecto(ListaPtoConceptos.this, "Registro No Exitoso");
                } else {
                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Registro Exitoso");
                    Intent i = new Intent(getApplicationContext(), Presupuesto2.class);
                    startActivity(i);
                    finish();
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

                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                if (iva.equals("0.00")) {
                    ivaspor = "00.000000";
                } else {
                    ivaspor = "16.000000";
                }
                params.put("id_pedido", Conf.getPedido());
                params.put("subtotal1", subtotal1);
                params.put("descuento", descuento);
                params.put("descuento_total", "0.00");
                params.put("subtotal2", subtotal2);
                params.put("iva", ivaspor);
                params.put("iva_total", iva);
                params.put("total", total);
                params.put("validar", Conf.getFirma());

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Deactivates the record identified by Conf.getUsuPlacas(). An "error" reply and any other
     * non-empty reply both go to Presupuesto2 and close this screen; only the toast differs. An
     * empty reply only cancels the dialog and leaves the user here.
     */
    public void borrar() {
        String URL = "https://portal.example/app/t_81.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // This endpoint's reply is merged on "][" without spaces, so "[1][2]" becomes
                // "[1,2]" before the comparison.
                String b = response.replace("][", ",");
                if (b.equalsIgnoreCase("error")) {
                    ToastValet.mostrarToastIncorrecto(ListaPtoConceptos.this, "Error al inactivar el registro");
                    Intent i = new Intent(getApplicationContext(), Presupuesto2.class);
                    startActivity(i);
                    finish();
                } else if (b.length() > 0) {
                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Registro inactivo correctamente");
                    Intent i = new Intent(getApplicationContext(), Presupuesto2.class);
                    startActivity(i);
                    finish();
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

                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * First step of the load chain. It fetches the header of the current record and fills the
     * header views. Position 5 is the client, 6 is a phone number stored in Conf, 7 is the value
     * shown as plates, 8 the description, 9 the date, 10 a status, 11 a link stored in Conf, and
     * 12 and 13 make up the folio. On success it calls pedidos.
     */
    public void valet4() {
        String URL = "https://portal.example/app/t_53.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Arrays sent back to back are merged into one. '["a" ][ "b"]' becomes
                // '["a","b"]'. An empty body skips all the work, and the chain stops.
                String b = response.replace(" ][ ", ",");
                if (b.length() > 0) {
                    try {
                        datosArray = new JSONArray(b);
                        // If position 12 is empty, the folio falls back to Conf.getUsuPlacas().
                        // Otherwise it is position 12 plus "-" plus position 13, so "A" and "15"
                        // give "A-15". pedidos shows this value, and Ticket1 prints it.
                        foliot = datosArray.getString(12).isEmpty() ? Conf.getUsuPlacas() : (datosArray.getString(12) + "-" + datosArray.getString(13));
                        fecha.setText(datosArray.getString(9));
                        placas.setText(datosArray.getString(7));
                        descripcion.setText(datosArray.getString(8));
                        // The phone number and link are stored in Conf because enviar_whats,
                        // pdfTicket and Ticket1 read them from there, not from datosArray.
                        Conf.setNumber(datosArray.getString(6));
                        Conf.setLink(datosArray.getString(11));

                        if (Conf.getCliente().equals("1")) {
                            try {
                                cliente.setText(datosArray.getString(5));
                            } catch (JSONException e) {
                                // Wrapping the error in RuntimeException means the outer
                                // JSONException handler does not catch it; it propagates out of
                                // onResponse.
                                throw new RuntimeException(e);
                            }
                        } else {
                            Cliente1.setVisibility(View.GONE);
                        }

                        // The phone row follows the messaging setting, and its text comes from the
                        // number just stored with setNumber.
                        if (Conf.getWhat().equals("1")) {
                            telefono1.setVisibility(View.VISIBLE);
                            espacioTelefono.setVisibility(View.VISIBLE);
                            telefono.setText(Conf.getNumber());
                        } else {
                            telefono1.setVisibility(View.GONE);
                            espacioTelefono.setVisibility(View.GONE);
                        }

                        // Status "1" enables the billing rows at full alpha and makes every radio
                        // button clickable and focusable. Status "3" dims them to 0.5 alpha and
                        // makes every button unclickable, so the saved type can't be changed. Any
                        // other value leaves the layout defaults. conceptos_total reads the same
                        // position to hide Proceso when it is "3".
                        if (datosArray.getString(10).equals("1")) {
                            registrar33.setEnabled(true);
                            registrar33.setAlpha(1.0f);
                            registrar3.setEnabled(true);
                            registrar3.setAlpha(1.0f);
                            tipfactnota1.setEnabled(true);
                            tipfactnota1.setAlpha(1.0f);
                            tipfactnota2.setEnabled(true);
                            tipfactnota2.setAlpha(1.0f);
                            radioGroup.setEnabled(true);
                            radioGroup2.setEnabled(true);

                            // ViewGroup.setEnabled does not reach the children, so each radio
                            // button is switched one by one to really allow or block taps.
                            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                View child = radioGroup.getChildAt(i);
                                child.setClickable(true);
                                child.setFocusable(true);
                            }
                            for (int i = 0; i < radioGroup2.getChildCount(); i++) {
                                View child = radioGroup2.getChildAt(i);
                                child.setClickable(true);
                                child.setFocusable(true);
                            }
                        } else if (datosArray.getString(10).equals("3")) {
                            registrar33.setEnabled(false);
                            registrar33.setAlpha(0.5f);
                            registrar3.setEnabled(false);
                            registrar3.setAlpha(0.5f);
                            tipfactnota1.setEnabled(false);
                            tipfactnota1.setAlpha(0.5f);
                            tipfactnota2.setEnabled(false);
                            tipfactnota2.setAlpha(0.5f);

                            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                                View child = radioGroup.getChildAt(i);
                                child.setClickable(false);
                                child.setFocusable(false);
                            }
                            for (int i = 0; i < radioGroup2.getChildCount(); i++) {
                                View child = radioGroup2.getChildAt(i);
                                child.setClickable(false);
                                child.setFocusable(false);
                            }
                        }
                        // pedidos runs only after a successful parse. If JSON parsing fails, the
                        // exception is printed and the later steps never start.
                        pedidos();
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

    public void enviar_whats() {
        if (Conf.getNumber().equals("")) {
            AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                @Override
                public void onPositiveClick() {

                }

                @Override
                public void onNegativeClick() {

                }
            }, "", "No existe un número de teléfono registrado.", false, true);
        } else {
            link = "Estimado usuario, gracias por su preferencia!." +
                    "\n\n" + "En el siguiente enlace, enviamos el presupuesto por los servicios requeridos." +
                    "\n\n" + Conf.getLink() +
                    "\n\n" + "Le agradecemos su confirmación y quedamos a sus órdenes." +
                    "\n\n" + "En caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web." +
                    "\n\n" + " Gracias. \n" + Conf.getComercioNombre();

            String msj = link;
            String numeroTel = "+52" + Conf.getNumber();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Uri.encode escapes the spaces, line breaks and accents in the message so that the
            // whole text passes as one query parameter.
            String str = "whatsapp://send?phone=" + numeroTel + "&text=" + Uri.encode(msj);
            intent.setData(Uri.parse(str));
            startActivity(intent);
        }


    }

    /**
     * Second step of the load chain. It shows the folio, sets the discount and IVA rows from
     * settings, then loads the order. On "error" it resets the order to "0", clears the totals and
     * the type, and hides the billing rows. On data it stores the order id (position 0) and the
     * note/invoice type (position 13) in Conf and restores the radio and diagnosis state (position
     * 16). Either way it calls conceptos.
     */
    public void pedidos() {
        String URL = "https://portal.example/app/t_3.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String b = response.replace("][", ",");

                // foliot must already be set here, which is why pedidos is started only from
                // valet4's success handler.
                folio.setText(foliot);

                // Discount setting "1" shows both the discount and second-subtotal rows, and "0"
                // hides them. Any other value keeps the layout's default.
                if (Conf.getDescuento().equals("1")) {
                    editTextDesc.setVisibility(View.VISIBLE);
                    ediTextSubTotal2.setVisibility(View.VISIBLE);
                } else if (Conf.getDescuento().equals("0")) {
                    editTextDesc.setVisibility(View.GONE);
                    ediTextSubTotal2.setVisibility(View.GONE);
                }

                if (Conf.getIVA().equals("0")) {
                    ediTextIva.setVisibility(View.VISIBLE);
                } else if (Conf.getIVA().equals("1")) {
                    ediTextIva.setVisibility(View.GONE);
                }

                if (b.equalsIgnoreCase("error")) {
                    // Order "0" is what conceptos_total and the totals posts send as id_pedido
                    // when no order exists yet.
                    Conf.setPedido("0");
                    items = "0.00";
                    subtotal1 = "0.00";
                    descuento = "0.00";
                    subtotal2 = "0.00";
                    iva = "0.00";
                    total = "0.00";
                    Conf.setNotFac("0");
                    registrar2.setVisibility(View.GONE);
                    registrar33.setVisibility(View.GONE);
                    registrar3.setVisibility(View.GONE);
                    tipfactnota1.setVisibility(View.GONE);
                    tipfactnota2.setVisibility(View.GONE);
                    // Clearing the flag around setChecked stops the listener from posting "0" and
                    // restarting the screen while the state is being reset.
                    userInteraction2 = false;
                    diagnostico.setChecked(false);
                    userInteraction2 = true;
                } else if (b.length() > 0) {
                    try {
                        pedidoArray = new JSONArray(b);
                        Conf.setPedido(pedidoArray.getString(0));
                        Conf.setNotFac(pedidoArray.getString(13));

                        // Type "1" checks the first or note button and type "2" the second or
                        // invoice button, in whichever group the IVA setting uses. Other values
                        // leave the group unchecked. The guard flag is off during check(), so no
                        // factura request is sent.
                        if (Conf.getIVA().equals("0")) {
                            userInteraction = false;
                            if (Conf.getNotFac().equals("1")) {
                                radioGroup.check(R.id.radioButton1);
                            } else if (Conf.getNotFac().equals("2")) {
                                radioGroup.check(R.id.radioButton2);
                            }
                            userInteraction = true;
                        } else if (Conf.getIVA().equals("1")) {
                            userInteraction3 = false;
                            if (Conf.getNotFac().equals("1")) {
                                radioGroup2.check(R.id.radioButtonNota);
                            } else if (Conf.getNotFac().equals("2")) {
                                radioGroup2.check(R.id.radioButtonFact);
                            }
                            userInteraction3 = true;
                        }

                        // Position 16 holds the saved diagnosis state. "1" checks the box and "0"
                        // clears it, while the listener is muted; any other value keeps the
                        // current state.
                        userInteraction2 = false;
                        if (pedidoArray.getString(16).equals("1")) {
                            diagnostico.setChecked(true);
                        } else if (pedidoArray.getString(16).equals("0")) {
                            diagnostico.setChecked(false);
                        }
                        userInteraction2 = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called after both branches, so line items still load when the order reply was
                // "error".
                conceptos();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Third step of the load chain. On "error" it hides the grid, shows the empty-items layout and
     * hides the billing rows, and the chain ends: totales, the PDF and the grid never run. A
     * non-empty reply is merged, stored in conceptosArray and followed by conceptos_total.
     */
    public void conceptos() {
        String URL = "https://portal.example/app/t_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                String b = response.replace("][", ",");
                // The check is case-insensitive and done after merging on "][", so only a body
                // that is exactly "error" takes the empty-list path.
                if (b.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                    linLaySinItems.setVisibility(View.VISIBLE);
                    registrar2.setVisibility(View.GONE);
                    registrar33.setVisibility(View.GONE);
                    registrar3.setVisibility(View.GONE);
                    tipfactnota1.setVisibility(View.GONE);
                    tipfactnota2.setVisibility(View.GONE);
                } else if (b.length() > 0) {
                    try {
                        conceptosArray = new JSONArray(b);
                        conceptos_total();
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("idauto", Conf.getUsuPlacas());
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Fourth step of the load chain. It fetches the order's sums and turns them into display
     * strings. Position 0 is the item count, and positions 1, 3 and 4 feed subtotal1, descuento
     * and subtotal2. A count of "0" sets every value to "0.00". Otherwise it sets button and row
     * visibility, then formats the values by IVA setting and, for IVA "0", by the type at
     * pedidoArray position 13. It reads datosArray and pedidoArray, so the earlier steps must have
     * stored them.
     */
    public void conceptos_total() {
        String URL = "https://portal.example/app/t_8.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loadingProcess.cancel();
                String b = response.replace("][", ",");
                // An "error" reply gives zero totals but still calls totales, so the summary, PDF
                // and grid are produced with "0.00".
                if (b.equalsIgnoreCase("error")) {
                    items = "0.00";
                    subtotal1 = "0.00";
                    descuento = "0.00";
                    subtotal2 = "0.00";
                    iva = "0.00";
                    total = "0.00";
                    totales();
                } else if (b.length() > 0) {
                    try {
                        totalesArray = new JSONArray(b);

                        if (totalesArray.getString(0).equals("0")) {
                            items = "0.00";
                            subtotal1 = "0.00";
                            descuento = "0.00";
                            subtotal2 = "0.00";
                            iva = "0.00";
                            total = "0.00";
                        } else {

                            if (totalesArray.getString(0).equals("0")) {
                                registrar2.setVisibility(View.GONE);
                                registrar33.setVisibility(View.GONE);
                                registrar3.setVisibility(View.GONE);
                                tipfactnota1.setVisibility(View.GONE);
                                tipfactnota2.setVisibility(View.GONE);
                            } else {
                                // The print button appears only when the ticket setting is "1" and
                                // Conf.tieneTicket(1) is true. Otherwise it keeps whatever
                                // visibility the layout gave it.
                                if ("1".equals(Conf.getTicketb()) && Conf.tieneTicket(1)) {
                                    Pdf.setVisibility(View.VISIBLE);
                                    espacio3.setVisibility(View.VISIBLE);
                                }


                                // espacio4 is set here and set again by the status check below, so
                                // that later check decides its final visibility.
                                if (Conf.getWhat().equals("1")) {
                                    Whats.setVisibility(View.VISIBLE);
                                    espacio4.setVisibility(View.VISIBLE);
                                } else {
                                    Whats.setVisibility(View.GONE);
                                    espacio4.setVisibility(View.GONE);
                                }


                                // Status "3" from valet4 hides the authorise button, matching the
                                // locked radio buttons. Any other status shows it.
                                if (!datosArray.getString(10).equals("3")) {
                                    espacio4.setVisibility(View.VISIBLE);
                                    Proceso.setVisibility(View.VISIBLE);
                                } else {
                                    espacio4.setVisibility(View.GONE);
                                    Proceso.setVisibility(View.GONE);
                                }

                                // IVA "0" shows the radioGroup rows and hides the note/invoice
                                // rows, and IVA "1" does the opposite. These match the group that
                                // got a listener in onCreate.
                                if (Conf.getIVA().equals("0")) {
                                    registrar33.setVisibility(View.VISIBLE);
                                    registrar3.setVisibility(View.VISIBLE);
                                    tipfactnota1.setVisibility(View.GONE);
                                    tipfactnota2.setVisibility(View.GONE);
                                } else if (Conf.getIVA().equals("1")) {
                                    registrar33.setVisibility(View.GONE);
                                    registrar3.setVisibility(View.GONE);
                                    tipfactnota1.setVisibility(View.VISIBLE);
                                    tipfactnota2.setVisibility(View.VISIBLE);
                                }

                            }

                            // The count is printed with two decimals, so "3" becomes "3.00" in the
                            // "Items" line.
                            double itemss = Double.parseDouble(totalesArray.getString(0));
                            String itemsss = String.format("%.2f", itemss);
                            items = itemsss;

                            if (Conf.getIVA().equals("0")) {
                                // Note type "1": no tax is added. The total is read from position
                                // 4, like subtotal2, so the total equals the subtotal after
                                // discount.
                                if (pedidoArray.getString(13).equals("1")) {

                                    String n1 = totalesArray.getString(1);
                                    // The regex removes the last four digits. "1234.500000"
                                    // becomes "1234.50", parses to 1234.5 and is formatted as
                                    // "1,234.50".
                                    double ns1 = Double.parseDouble(n1.replaceFirst("\\d{4}$", ""));
                                    String ns5 = formato.format(ns1);

                                    String n2 = totalesArray.getString(3);
                                    double ns2 = Double.parseDouble(n2.replaceFirst("\\d{4}$", ""));
                                    String ns6 = formato.format(ns2);

                                    String n3 = totalesArray.getString(4);
                                    double ns3 = Double.parseDouble(n3.replaceFirst("\\d{4}$", ""));
                                    String ns7 = formato.format(ns3);


                                    String n4 = totalesArray.getString(4);
                                    double ns4 = Double.parseDouble(n4.replaceFirst("\\d{4}$", ""));
                                    String ns8 = formato.format(ns4);

                                    subtotal1 = ns5;
                                    descuento = ns6;
                                    subtotal2 = ns7;
                                    iva = "0.00";
                                    total = ns8;
                                } else if (pedidoArray.getString(13).equals("2")) {


                                    String n1 = totalesArray.getString(1);
                                    double ns1 = Double.parseDouble(n1.replaceFirst("\\d{4}$", ""));
                                    String ns5 = formato.format(ns1);

                                    String n2 = totalesArray.getString(3);
                                    double ns2 = Double.parseDouble(n2.replaceFirst("\\d{4}$", ""));
                                    String ns6 = formato.format(ns2);


                                    String n3 = totalesArray.getString(4);
                                    double ns3 = Double.parseDouble(n3.replaceFirst("\\d{4}$", ""));
                                    String ns7 = formato.format(ns3);


                                    double num = Float.parseFloat(totalesArray.getString(4));
                                    double calculo = 16.0 * num / 100.0;

                                    String n4 = String.valueOf(calculo);
                                    // String.valueOf(160.0) gives "160.0". It has no four trailing
                                    // digits, so the regex leaves it as is and it parses back to
                                    // 160.0.
                                    double ns4 = Double.parseDouble(n4.replaceFirst("\\d{4}$", ""));
                                    String ns8 = formato.format(ns4);

                                    String n5 = ns8;
                                    // formato's grouping commas are removed before parsing,
                                    // because parseDouble rejects "1,160.00" but accepts
                                    // "1160.00".
                                    String numSinComas = n5.replace(",", "").trim();
                                    double n6 = Double.parseDouble(numSinComas);

                                    String n7 = ns7;
                                    String numSinComas1 = n7.replace(",", "").trim();
                                    double n8 = Double.parseDouble(numSinComas1);

                                    double n9 = n6 + n8;


                                    String n10 = String.valueOf(n9);
                                    double ns11 = Double.parseDouble(n10.replaceFirst("\\d{4}$", ""));
                                    String ns12 = formato.format(ns11);

                                    subtotal1 = ns5;
                                    descuento = ns6;
                                    subtotal2 = ns7;
                                    iva = ns8;
                                    total = ns12;
                                }
                            } else if (Conf.getIVA().equals("1")) {
                                String n1 = totalesArray.getString(1);
                                double ns1 = Double.parseDouble(n1.replaceFirst("\\d{4}$", ""));
                                String ns5 = formato.format(ns1);

                                String n2 = totalesArray.getString(3);
                                double ns2 = Double.parseDouble(n2.replaceFirst("\\d{4}$", ""));
                                String ns6 = formato.format(ns2);

                                String n3 = totalesArray.getString(4);
                                double ns3 = Double.parseDouble(n3.replaceFirst("\\d{4}$", ""));
                                String ns7 = formato.format(ns3);


                                String n4 = totalesArray.getString(4);
                                double ns4 = Double.parseDouble(n4.replaceFirst("\\d{4}$", ""));
                                String ns8 = formato.format(ns4);

                                subtotal1 = ns5;
                                descuento = ns6;
                                subtotal2 = ns7;
                                iva = "0.00";
                                total = ns8;
                            }
                        }
                        // Runs after the values above are set, including the zero-count case. A
                        // JSONException from any position skips it.
                        totales();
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_pedido", Conf.getPedido());
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Writes the summary texts from the strings stored upstream, then builds the PDF and fills the
     * grid. When pedidoArray is null or empty, the subtotals are written and the IVA row is
     * hidden. Type "1" also hides IVA, and type "2" writes the 16% IVA line. Any other type leaves
     * the subtotal, discount and IVA texts unchanged.
     */
    public void totales() {
        try {
            ediTextCantItem.setText("Items : " + items);

            if (pedidoArray != null && pedidoArray.length() > 0) {
                // El JSONArray no está vacío
                if (pedidoArray.getString(13).equals("1")) {
                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                    ediTextIva.setVisibility(View.GONE);
                } else if (pedidoArray.getString(13).equals("2")) {
                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                    ediTextIva.setText("IVA 16% : $ " + iva);
                }
            } else {
                // El JSONArray está vacío
                ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                editTextDesc.setText("Desct. : $ " + descuento);
                ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                ediTextIva.setVisibility(View.GONE);
            }
            ediTextTotal.setText("Total : $ " + total);

            // pdfTicket runs before llenado. If it throws unchecked, for a missing datosArray
            // value, the grid is never filled.
            pdfTicket();
            llenado();
        } catch (JSONException e) {
            // A JSONException from pedidoArray is wrapped and propagates out of the response
            // handler, so neither the PDF nor the grid is produced.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one grid entry for each 21-value block. The title is position 5, the subtitle is
     * "ID:" plus position 0, and the second line is built from quantity (7), unit price (8),
     * discount percent (9) and line total (11). Every row gets the same color. A block that throws
     * JSONException, such as a trailing partial one, is printed and skipped.
     */
    public void llenado() {

        ArrayList<PresupuestoConceptosClassGrid> concepto = new ArrayList<PresupuestoConceptosClassGrid>();

        // Cada concepto ocupa 21 posiciones en el arreglo
        for (int i = 0; i < conceptosArray.length(); i += 21) {
            try {
                String color = "#3350fa";


                String n1 = conceptosArray.getString(i + 7);
                double ns1 = Double.parseDouble(n1.replaceFirst("\\d{4}$", ""));
                String ns5 = formato.format(ns1);

                String n2 = conceptosArray.getString(i + 8);
                double ns2 = Double.parseDouble(n2.replaceFirst("\\d{4}$", ""));
                String ns6 = formato.format(ns2);

                String n5 = conceptosArray.getString(i + 11);
                double ns9 = Double.parseDouble(n5.replaceFirst("\\d{4}$", ""));
                String ns7 = formato.format(ns9);

                String n3 = conceptosArray.getString(i + 9);
                double ns3 = Double.parseDouble(n3.replaceFirst("\\d{4}$", ""));
                String ns4 = formato.format(ns3);


                // Example: with quantity "2.000000", price "150.000000" and total "300.000000", a
                // zero percent gives "2.00 X 150.00 = $ 300.00". With percent "10.000000" and
                // total "270.000000" it gives "( 2.00 X 150.00 ) - 10.00 % = $ 270.00".
                if (conceptosArray.getString(i + 9).equals("0.000000")) {
                    dato = ns5 + " X " + ns6 + " \n = $ " + ns7;
                } else {
                    dato = "( " + ns5 + " X " + ns6 + " ) - " + ns4 + " % \n = $ " + ns7;
                }
                concepto.add(new PresupuestoConceptosClassGrid(color, conceptosArray.getString(i + 5), "ID:" + conceptosArray.getString(i + 0), dato));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // onEntrada is called for each row view. Each cast assumes the entry is a
        // PresupuestoConceptosClassGrid, and each view lookup is null-checked so that layouts
        // without those ids are still accepted.
        gridList.setAdapter(new Presupuestoadaptador_Conceptos(ListaPtoConceptos.this, R.layout.activity_conceptos_lista4, concepto) {
            @Override
            public void onEntrada(Object entrada, View presupuesto_list_item) {
                if (entrada != null) {

                    LinearLayout line = (LinearLayout) presupuesto_list_item.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor(((PresupuestoConceptosClassGrid) entrada).getColorCode()));
                    }

                    TextView titulo = (TextView) presupuesto_list_item.findViewById(R.id.title);
                    if (titulo != null) {
                        titulo.setText(((PresupuestoConceptosClassGrid) entrada).getTitle());
                    }

                    TextView subtitulo = (TextView) presupuesto_list_item.findViewById(R.id.sub1);
                    if (subtitulo != null) {
                        subtitulo.setText(((PresupuestoConceptosClassGrid) entrada).getSubtitle());
                    }

                    TextView subtitulo2 = (TextView) presupuesto_list_item.findViewById(R.id.sub2);
                    if (subtitulo2 != null) {
                        subtitulo2.setText(((PresupuestoConceptosClassGrid) entrada).getSubtitle2());
                    }



                    // The grid's click listener is set again every time a row is bound. Each copy
                    // does the same thing, so the last one set is the one that handles taps.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                Log.d("GridView", "Item clicked at position: " + i);
                                // Obtenemos el ID del registro seleccionado basado en la posición
                                int pos = i*21;
                                // The id is stored in Configuracion before the menu opens, because
                                // eliminar sends Conf.getConcepto() and the edit screen gets no
                                // extras. With pos = i*21, grid position 2 reads position 42, the
                                // id of the third block. This assumes every block produced a row.
                                Conf.setConcepto(conceptosArray.getString(pos));

                                mostrarPopupMenu(view, i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }
    // Método para mostrar el PopupMenu
    private void mostrarPopupMenu(View view, int position) {
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.getMenuInflater().inflate(R.menu.menu, popupMenu.getMenu());
        try {
            Method method = popupMenu.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            method.setAccessible(true);
            method.invoke(popupMenu, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.opcion1:
                        eliminar();
                        return true;
                    case R.id.opcion2:
                        Intent i = new Intent(getApplicationContext(), PresupuestoEditarConcepto.class);
                        startActivity(i);
                        return true;
                    default:
                        return false;
                }
            }
        });
        popupMenu.show();
    }

    /**
     * Saves the diagnosis state ("1" checked, "0" unchecked) with the current record ids and
     * Conf.getDiagnosticoP() as the price. Either reply restarts this screen so the chain reloads
     * totals that may include the diagnosis. A network failure shows a retry message in an alert
     * instead.
     */
    public void Diagnoticos(boolean estado) {
        String est;
        if (estado) {
            est = "1";
        } else {
            est = "0";
        }
        String URL = "https://portal.example/app/t_25.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loadingProcess.cancel();
                // Only the exact lower-case "error" counts as failure here, unlike the
                // case-insensitive checks used by the load chain.
                if (response.equals("error")) {
                    ToastValet.mostrarToastIncorrecto(ListaPtoConceptos.this, "Estado No Cambiado");
                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Estado Cambiado");
                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);
                    finish();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                Log.e("Error ", "Id: " + error.toString());
                loadingProcess.cancel();
                alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("dato", est);
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("precio", Conf.getDiagnosticoP());
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }



    /**
     * Deletes the concept whose id the grid click stored with Conf.setConcepto. Any reply restarts
     * this screen so the list and totals reload; only the toast differs.
     */
    public void eliminar() {
        String URL = "https://portal.example/app/t_17.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String b = response.replace("][", ",");
                // The check is exact and case-sensitive after merging on "][". Any other body,
                // empty included, is reported as a successful deletion.
                if (b.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(ListaPtoConceptos.this, "Conepto No Eliminado");
                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Conepto Eliminado");
                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("id", Conf.getConcepto());

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Saves note/invoice type 1 or 2 for the current order, used when the IVA setting is "0". Both
     * outcomes restart this screen, so pedidos reads the type again and conceptos_total recomputes
     * whether 16% IVA is added.
     */
    public void factura2(int dato_r) {
        String URL = "https://portal.example/app/t_4.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String b = response.replace("][", ",");
                if (b.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Cambio No Exitoso");


                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);
                    finish();
                } else {

                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Cambio Exitoso");


                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                params.put("id_pedido", Conf.getPedido());
                params.put("dato", String.valueOf(dato_r));

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }


    /**
     * Same flow as factura2, posted to another endpoint, for the note and invoice buttons that the
     * IVA setting "1" shows.
     */
    public void factura3(int dato_r) {
        String URL = "https://portal.example/app/t_74.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                String b = response.replace("][", ",");
                if (b.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Cambio No Exitoso");


                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);
                    finish();
                } else {

                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Cambio Exitoso");


                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                params.put("id_pedido", Conf.getPedido());
                params.put("dato", String.valueOf(dato_r));

                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Closes the budget, choosing by Conf.getFirma() and pedidoArray positions 20 and 21. With
     * "1": both positions "0" posts the order for validation and reloads; 20 "1" with 21 "0" only
     * shows that the client's confirmation is pending; both "1" submits the totals and opens the
     * dashboard. Other pairs do nothing. With "0" the totals are submitted directly. JSONException
     * is passed to the caller.
     */
    public void proceso() throws JSONException {
        // Any value other than "1" or "0" skips both branches and sends nothing.
        if (Conf.getFirma().equals("1")) {
            if (pedidoArray.getString(20).equals("0") && pedidoArray.getString(21).equals("0")) {
                String URL = "https://portal.example/app/t_26.php";
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String b = response.replace("][", ",");
                        if (b.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastIncorrecto(ListaPtoConceptos.this, "Validación No Exitosa");


                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                            startActivity(i);
                            finish();
                        } else {

                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Validación Exitosa");


                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                            startActivity(i);
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loadingProcess.cancel();
                        Log.e("Error ", "Id: " + error.toString());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();


                        params.put("id_pedido", Conf.getPedido());

                        return params;
                    }

                };
                requestQueue.add(stringRequest);
            } else if (pedidoArray.getString(20).equals("1") && pedidoArray.getString(21).equals("0")) {
                AlertaGeneral.showCustomDialog(this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }, "", "Espera de confirmación del presupuesto por cliente.", false, true);

            } else if (pedidoArray.getString(20).equals("1") && pedidoArray.getString(21).equals("1")) {
                String URL = "https://portal.example/app/t_5.php";
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String b = response.replace("][", ",");
                        if (b.equals("error")) {
                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Registro No Exitoso");


                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                            startActivity(i);
                            finish();
                        } else {

                            ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Registro Exitoso");


                            Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                            startActivity(i);
                            finish();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        loadingProcess.cancel();
                        Log.e("Error ", "Id: " + error.toString());
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Recomputed at send time from iva, the same way as the authorisation
                        // posts, so a zero tax sends "00.000000" and any other value sends
                        // "16.000000".
                        if (iva.equals("0.00")) {
                            ivaspor = "00.000000";
                        } else {
                            ivaspor = "16.000000";
                        }
                        Map<String, String> params = new HashMap<String, String>();

                        params.put("id", Conf.getUsuPlacas());
                        params.put("id_pedido", Conf.getPedido());
                        params.put("subtotal1", subtotal1);
                        params.put("descuento", descuento);
                        params.put("descuento_total", "0.00");
                        params.put("subtotal2", subtotal2);
                        params.put("iva", ivaspor);
                        params.put("iva_total", iva);
                        params.put("total", total);


                        return params;
                    }

                };
                requestQueue.add(stringRequest);
            }
        } else if (Conf.getFirma().equals("0")) {
            String URL = "https://portal.example/app/t_5.php";
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String b = response.replace("][", ",");
                    if (b.equals("error")) {
                        loadingProcess.cancel();
                        ToastValet.mostrarToastIncorrecto(ListaPtoConceptos.this, "Registro No Exitoso");


                        Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                        startActivity(i);
                        finish();
                    } else {

                        ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Registro Exitoso");


                        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                        startActivity(i);
                        finish();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    loadingProcess.cancel();
                    Log.e("Error ", "Id: " + error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    if (iva.equals("0.00")) {
                        ivaspor = "00.000000";
                    } else {
                        ivaspor = "16.000000";
                    }
                    Map<String, String> params = new HashMap<String, String>();

                    params.put("id", Conf.getUsuPlacas());
                    params.put("id_pedido", Conf.getPedido());
                    params.put("subtotal1", subtotal1);
                    params.put("descuento", descuento);
                    params.put("descuento_total", "0.00");
                    params.put("subtotal2", subtotal2);
                    params.put("iva", ivaspor);
                    params.put("iva_total", iva);
                    params.put("total", total);


                    return params;
                }

            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Shows the given text in an alert whose buttons do nothing. Diagnoticos uses it when the
     * server can't be reached.
     */
    public void alertaErrorAlRegistrar(String texto) {
        AlertaGeneral.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
        }, "", texto, true, false);
    }

    /**
     * Prints a short ticket through EscPosHelper to the printer whose MAC address is saved. With
     * no saved MAC, it cancels the dialog and asks for a printer. Each optional field is set only
     * when its Conf setting is "1"; client, plates and description also need a non-empty value.
     * Otherwise the field is null. Reads datosArray, conceptosArray and the total strings, so the
     * load chain must have finished.
     */
    private void Ticket1(){
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        loadingProcess.show();

        EscPosHelper helper = new EscPosHelper(this);

        try {
            String mac = EscPosHelper.getMacGuardada(this);

            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            Calendar fecha1 = Calendar.getInstance();

            int anio1 = fecha1.get(Calendar.YEAR);
            int mes11 = fecha1.get(Calendar.MONTH) + 1;
            // Month, day, hour and minute are padded to two digits: month 3 becomes "03", minute 7
            // becomes "07" and 12 stays "12". Calendar months start at 0, hence the +1.
            String mes1 = mes11 > 9 ? String.valueOf(mes11) : "0" + mes11;
            int dia11 = fecha1.get(Calendar.DATE);
            String dia1 = dia11 > 9 ? String.valueOf(dia11) : "0" + dia11;
            int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
            String hora1 = hora11 > 9 ? String.valueOf(hora11) : "0" + hora11;
            int min11 = fecha1.get(Calendar.MINUTE);
            String min1 = min11 > 9 ? String.valueOf(min11) : "0" + min11;

            EscPosHelper.Presupuesto presupuesto = new EscPosHelper.Presupuesto();

            presupuesto.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            presupuesto.folio = Conf.getFoliot().equals("1") ? foliot : null;
            presupuesto.fecha = Conf.getFechat().equals("1") ? dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1 : null;
            presupuesto.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            presupuesto.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            presupuesto.cliente = (Conf.getCliente().equals("1") && !datosArray.getString(5).equals("")) ? datosArray.getString(5) : null;
            presupuesto.telefono = Conf.getWhat().equals("1") ? Conf.getNumber() : null;
            presupuesto.placa = (Conf.getPlacat().equals("1") && !datosArray.getString(7).equals("")) ? datosArray.getString(7) : null;
            // The description is guarded by the same Conf.getPlacat() setting as the plates, so
            // both appear or are hidden together.
            presupuesto.descripcion = (Conf.getPlacat().equals("1") && !datosArray.getString(8).equals("")) ? datosArray.getString(8) : null;

            List<EscPosHelper.ItemTicket> items = new ArrayList<>();
            // Same 21-value blocks as llenado. Here position 10 is printed as the discount amount,
            // while the grid shows the percent from position 9.
            for (int i = 0; i < conceptosArray.length(); i += 21) {
                EscPosHelper.ItemTicket item = new EscPosHelper.ItemTicket();
                item.concepto = conceptosArray.getString(i + 5);

                String n1 = conceptosArray.getString(i + 7);
                double ns1 = Double.parseDouble(n1.replaceFirst("\\d{4}$", ""));
                item.cantidad = formato.format(ns1);

                String n2 = conceptosArray.getString(i + 8);
                double ns2 = Double.parseDouble(n2.replaceFirst("\\d{4}$", ""));
                item.precio_unitario = formato.format(ns2);

                String n3 = conceptosArray.getString(i + 10);
                double ns3 = Double.parseDouble(n3.replaceFirst("\\d{4}$", ""));
                item.descuentoc = formato.format(ns3);

                String n4 = conceptosArray.getString(i + 11);
                double ns4 = Double.parseDouble(n4.replaceFirst("\\d{4}$", ""));
                item.precio_final = formato.format(ns4);

                items.add(item);
            }
            presupuesto.items = items;

            presupuesto.subtotal1 = subtotal1;
            presupuesto.descuento = Conf.getDescuento().equals("1") ? descuento : null;
            // The second subtotal appears whenever the discount is not "0.00", independent of the
            // discount setting that controls the discount line itself.
            presupuesto.subtotal2 = !descuento.equals("0.00") ? subtotal2 : null;
            // The IVA line is set only for IVA setting "0" with type "2", for example "IVA 16%:
            // $160.00". Every other combination leaves it null.
            presupuesto.iva = Conf.getIVA().equals("0")
                    ? (Conf.getNotFac().equals("1") ? null : (Conf.getNotFac().equals("2") ? "IVA 16%: $" + iva : null))
                    : (Conf.getIVA().equals("1") ? null : null);
            presupuesto.total = total;

            // Both callbacks cancel the loading dialog and reset the print button through
            // OpcionesBotones, so the button is ready again after success or failure.
            helper.imprimir(mac, helper.TPresupuestoCorto(presupuesto), new EscPosHelper.Callback() {
                @Override
                public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(ListaPtoConceptos.this, "Ticket impreso ✓");
                    OpcionesBotones.imageBotonPresionado(Pdf, 1);
                }

                @Override
                public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(ListaPtoConceptos.this, msg);
                    OpcionesBotones.imageBotonPresionado(Pdf, 1);
                }
            });

        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Writes the ticket as a PDF named FILE_PRINT inside getAppPath(), replacing any earlier file.
     * Almost everything goes into one single-column table: header (name, folio, date, optional
     * logo, store, client, phone, plates, description), one group of rows per concept, the totals
     * and a footer. Two small tables follow for trailing space. The folio here is
     * Conf.getUsuPlacas(), not foliot.
     */
    private void pdfTicket() {
        try {
            String path = getAppPath();
            File file = new File(path);
            // mkdirs creates the directory and any missing parents; getAppPath has normally
            // created it already.
            if (!file.exists())
                file.mkdirs();

            File file2 = new File(file, FILE_PRINT);
            // Opening a FileOutputStream on an existing file truncates it, so each load rewrites
            // the ticket from scratch.
            FileOutputStream fileOutputStream = new FileOutputStream(file2);

            // Create a PDF document
            Document document = new Document();

            // The writer is attached before open() so that every element added afterwards is
            // written to the file stream.
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();

            String fuente_normal = "assets/fonts/m_regular.ttf";
            String fuente_negrita = "assets/fonts/m_semibold.ttf";
            // Label cells use size 25 and value cells size 35. Concept detail lines use 30, and
            // the totals use 35 directly.
            int ta_40 = 35;
            int ta_30 = 25;
            BaseColor color_gris = BaseColor.BLACK;
            BaseColor color_negro = BaseColor.BLACK;
            BaseColor color_blanco = BaseColor.WHITE;
            int estilo_normal = Font.NORMAL;
            int estilo_bold = Font.BOLD;

            // Cell
            Font font30z = FontFactory.getFont(fuente_negrita, 17, estilo_normal, color_negro);
            Paragraph paragraph = new Paragraph("___________________________________", font30z);
            PdfPCell cell = new PdfPCell(paragraph);
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(0);
            PdfPTable table = new PdfPTable(1); // Create a PDF table object
            // These defaults apply only to cells added as text, such as the "\n\n" spacer rows,
            // and not to PdfPCell objects added directly, which set border 0 themselves.
            table.getDefaultCell().setBorder(1); // Add default border for all cells
            table.getDefaultCell().setBorderColor(color_negro); // Set border color
            table.getDefaultCell().setBackgroundColor(color_blanco);
            table.setWidthPercentage(100);


            // Añadir el nombre del valet al principio del ticket
            String nombreValet1 = " \n"+Conf.getNombre().toUpperCase();
            Font nombreValetFont = FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro);
            Paragraph nombreParagraph = new Paragraph(nombreValet1, nombreValetFont);
            PdfPCell nombreCell = new PdfPCell(nombreParagraph);
            nombreCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            nombreCell.setBorder(0);
            // The store name from Conf.getNombre() always opens the ticket, with a leading blank
            // line, independent of the Conf.getEmpresa() setting that Ticket1 checks.
            table.addCell(nombreCell);


            // Añadir el folio del comercio al ticket
            String folioComercio = "FOLIO: " + Conf.getUsuPlacas();
            Font folioFont = FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro);
            Paragraph folioParagraph = new Paragraph(folioComercio, folioFont);
            PdfPCell folioCell = new PdfPCell(folioParagraph);
            folioCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            folioCell.setBorder(0);
            table.addCell(folioCell);

            Calendar fecha1 = Calendar.getInstance();

            int anio1 = fecha1.get(Calendar.YEAR);
            int mes11 = fecha1.get(Calendar.MONTH) + 1;
            String mes1 = mes11 > 9 ? String.valueOf(mes11) : "0" + mes11;
            int dia11 = fecha1.get(Calendar.DATE);
            String dia1 = dia11 > 9 ? String.valueOf(dia11) : "0" + dia11;
            int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
            String hora1 = hora11 > 9 ? String.valueOf(hora11) : "0" + hora11;
            int min11 = fecha1.get(Calendar.MINUTE);
            String min1 = min11 > 9 ? String.valueOf(min11) : "0" + min11;

            String fechaTicket = dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1 + "\n";
            Font fechaFont = FontFactory.getFont(fuente_negrita, ta_40, estilo_normal, color_negro);
            Paragraph fechaParagraph = new Paragraph(fechaTicket, fechaFont);
            PdfPCell fechaCell = new PdfPCell(fechaParagraph);
            fechaCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            fechaCell.setBorder(0);
            fechaCell.setPaddingBottom(30);
            // Same two-digit padding as in Ticket1. The bottom padding of 30 separates the date
            // from the optional logo and store blocks.
            table.addCell(fechaCell);

            if (Conf.getLogEst().equals("1")) {
                // Add logo image
                Image logoimg1 = null;
                try {
                    // With the logo setting on, the logo is added only when its file is readable;
                    // otherwise the PDF is built without it.
                    logoimg1 = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                    // The image is scaled to a fixed 300 by 300 units, whatever the logo's aspect
                    // ratio.
                    logoimg1.scaleAbsolute(300, 300);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (logoimg1 != null) {
                    PdfPCell imageCell = new PdfPCell(logoimg1);
                    imageCell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    imageCell.setBorder(0);
                    table.addCell(imageCell);
                }
            }




            // The store label and the upper-cased store name appear only when the store-name
            // setting is "1". The trailing line breaks add space before the client block.
            if (Conf.getNomEst().equals("1")) {
                String comerciotex = "Comercio:";
                Font comerfont = FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro);
                Paragraph comerparagraph = new Paragraph(comerciotex, comerfont);
                PdfPCell comercell = new PdfPCell(comerparagraph);
                comercell.setHorizontalAlignment(Element.ALIGN_CENTER);
                comercell.setBorder(0);
                table.addCell(comercell);

                String comerciotex1 = Conf.getComercioNombre().toUpperCase()+"\n \n";
                Font comerfont1 = FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro);
                Paragraph comerparagraph1 = new Paragraph(comerciotex1, comerfont1);
                PdfPCell comercell1 = new PdfPCell(comerparagraph1);
                comercell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                comercell1.setBorder(0);
                table.addCell(comercell1);
                
            }

            // The client block needs the setting to be "1" and position 5 to be non-empty, the
            // same condition Ticket1 uses.
            if (Conf.getCliente().equals("1") && !datosArray.getString(5).equals("")) {
                String clientetex = "Cliente:";
                Font clienfont = FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro);
                Paragraph clienparagraph = new Paragraph(clientetex, clienfont);
                PdfPCell clientcell = new PdfPCell(clienparagraph);
                clientcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                clientcell.setBorder(0);
                table.addCell(clientcell);

                String clientetex1 = datosArray.getString(5);
                Font clienfont1 = FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro);
                Paragraph clienparagraph1 = new Paragraph(clientetex1, clienfont1);
                PdfPCell clientcell1 = new PdfPCell(clienparagraph1);
                clientcell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                clientcell1.setBorder(0);
                clientcell1.setPaddingBottom(30);
                table.addCell(clientcell1);
            }


            if (Conf.getWhat().equals("1")) {
                String tel = "Teléfono:";
                Font telfont = FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro);
                Paragraph telparagraph = new Paragraph(tel, telfont);
                PdfPCell telpcell = new PdfPCell(telparagraph);
                telpcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                telpcell.setBorder(0);
                table.addCell(telpcell);

                String tel1 = Conf.getNumber();
                Font telfont1 = FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro);
                Paragraph telparagraph1 = new Paragraph(tel1, telfont1);
                PdfPCell telpcell1 = new PdfPCell(telparagraph1);
                telpcell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                telpcell1.setBorder(0);
                telpcell1.setPaddingBottom(30);
                table.addCell(telpcell1);
            }

            // Plates and description appear whenever their values are non-empty, without the
            // Conf.getPlacat() setting that Ticket1 requires.
            if (!datosArray.getString(7).equals("")) {
                String placatex = "Placa:";
                Font placafont = FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro);
                Paragraph placaparagraph = new Paragraph(placatex, placafont);
                PdfPCell placacell = new PdfPCell(placaparagraph);
                placacell.setHorizontalAlignment(Element.ALIGN_CENTER);
                placacell.setBorder(0);
                table.addCell(placacell);

                String placatex1 = datosArray.getString(7);
                Font placafont1 = FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro);
                Paragraph placaparagraph1 = new Paragraph(placatex1, placafont1);
                PdfPCell placacell1 = new PdfPCell(placaparagraph1);
                placacell1.setHorizontalAlignment(Element.ALIGN_CENTER);
                placacell1.setBorder(0);
                placacell1.setPaddingBottom(30);
                table.addCell(placacell1);
            }

                if (!datosArray.getString(8).equals("")) {
                String desctex = "Descripción:";
                Font descfont = FontFactory.getFont(fuente_normal, ta_30, estilo_normal, color_negro);
                Paragraph descparagraph = new Paragraph(desctex, descfont);
                PdfPCell desccell = new PdfPCell(descparagraph);
                desccell.setHorizontalAlignment(Element.ALIGN_CENTER);
                desccell.setBorder(0);
                table.addCell(desccell);

                String desctex1 = datosArray.getString(8);
                Font descfont1 = FontFactory.getFont(fuente_negrita, ta_40, estilo_bold, color_negro);
                Paragraph descparagraph1 = new Paragraph(desctex1, descfont1);
                PdfPCell desccel1 = new PdfPCell(descparagraph1);
                desccel1.setHorizontalAlignment(Element.ALIGN_CENTER);
                desccel1.setBorder(0);
                desccel1.setPaddingBottom(30);
                table.addCell(desccel1);
            }

            table.addCell("\n\n");

            // One group of rows per 21-value block: the name from position 5, then quantity (7),
            // unit price (8), an optional discount (10) and the line total (11). A block whose
            // values throw JSONException is printed and skipped.
            for (int i = 0; i < conceptosArray.length(); i += 21) {
                try {
                    String conni = conceptosArray.getString(i + 5)+"\n \n";
                    Font conniFont = FontFactory.getFont(fuente_normal, ta_40, estilo_bold, color_negro);
                    Paragraph conniParagraph = new Paragraph(conni, conniFont);
                    PdfPCell conniCell = new PdfPCell(conniParagraph);
                    conniCell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    conniCell.setBorder(0);
                    table.addCell(conniCell);

                    String n1 = conceptosArray.getString(i + 7);
                    double ns1 = Double.parseDouble(n1.replaceFirst("\\d{4}$", ""));
                    String ns5 = formato.format(ns1);

                    String n2 = conceptosArray.getString(i + 8);
                    double ns2 = Double.parseDouble(n2.replaceFirst("\\d{4}$", ""));
                    String ns6 = formato.format(ns2);

                    String n3 = conceptosArray.getString(i + 10);
                    double ns3 = Double.parseDouble(n3.replaceFirst("\\d{4}$", ""));
                    String ns8 = formato.format(ns3);

                    String n4 = conceptosArray.getString(i + 11);
                    double ns4 = Double.parseDouble(n4.replaceFirst("\\d{4}$", ""));
                    String ns7 = formato.format(ns4);

                    String quantity = "C: "+ns5;
                    Font quantityFont = FontFactory.getFont(fuente_normal, 30, estilo_normal, color_negro);
                    Paragraph quantityParagraph = new Paragraph(quantity, quantityFont);
                    PdfPCell quantityCell = new PdfPCell(quantityParagraph);
                    quantityCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    quantityCell.setBorder(0);
                    table.addCell(quantityCell);

                    String price = "PU: $"+ns6;
                    Font priceFont = FontFactory.getFont(fuente_normal, 30, estilo_normal, color_negro);
                    Paragraph priceParagraph = new Paragraph(price, priceFont);
                    PdfPCell priceCell = new PdfPCell(priceParagraph);
                    priceCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    priceCell.setBorder(0);
                    table.addCell(priceCell);

                    // The discount row is added only when the discount setting is "1" and position
                    // 10 is not "0.000000", so items without a discount print three detail lines
                    // instead of four.
                    if (Conf.getDescuento().equals("1") && !conceptosArray.getString(i + 10).equals("0.000000")) {
                        String discount = "D: $"+ns8;
                        Font discountFont = FontFactory.getFont(fuente_normal, 30, estilo_normal, color_negro);
                        Paragraph discountParagraph = new Paragraph(discount, discountFont);
                        PdfPCell discountCell = new PdfPCell(discountParagraph);
                        discountCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        discountCell.setBorder(0);
                        table.addCell(discountCell);
                    }

                    String totalconcet = "PF: $"+ns7+"\n \n";
                    Font totalconcetFont = FontFactory.getFont(fuente_normal, 30, estilo_normal, color_negro);
                    Paragraph totalconcetParagraph = new Paragraph(totalconcet, totalconcetFont);
                    PdfPCell totalconcetCell = new PdfPCell(totalconcetParagraph);
                    totalconcetCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    totalconcetCell.setBorder(0);
                    table.addCell(totalconcetCell);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String n1 = subtotal1;

            String n2 = descuento;

            String n3 = subtotal2;

            String n5 = iva;

            String n6 = total;


            String totalsub1 = "SUBTOTAL: $"+n1+"\n";
            Font subto1Font = FontFactory.getFont(fuente_normal, 35, estilo_bold, color_negro);
            Paragraph subto1Paragraph = new Paragraph(totalsub1, subto1Font);
            PdfPCell subto1Cell = new PdfPCell(subto1Paragraph);
            subto1Cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            subto1Cell.setBorder(0);
            table.addCell(subto1Cell);

            // The discount and second subtotal appear together, only when the discount setting is
            // "1" and the order discount is not "0.00".
            if (Conf.getDescuento().equals("1") && !descuento.equals("0.00")) {

                String totaldescue = "DESCUENTO: $"+n2+"\n";
                Font descuFont = FontFactory.getFont(fuente_normal, 35, estilo_bold, color_negro);
                Paragraph descuParagraph = new Paragraph(totaldescue, descuFont);
                PdfPCell descuCell = new PdfPCell(descuParagraph);
                descuCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                descuCell.setBorder(0);
                table.addCell(descuCell);

                String totalsub2 = "SUBTOTAL: $"+n3+"\n";
                Font sub2Font = FontFactory.getFont(fuente_normal, 35, estilo_bold, color_negro);
                Paragraph sub2Paragraph = new Paragraph(totalsub2, sub2Font);
                PdfPCell sub2Cell = new PdfPCell(sub2Paragraph);
                sub2Cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                sub2Cell.setBorder(0);
                table.addCell(sub2Cell);
            }

            if (Conf.getIVA().equals("0")) {
                // The IVA row matches the screen: only IVA setting "0" with type "2". Type "1" and
                // IVA setting "1" print no tax line.
                if (!Conf.getNotFac().equals("1") && Conf.getNotFac().equals("2")) {
                    String totaliva = "IVA 16%: $"+n5+"\n";
                    Font ivaFont = FontFactory.getFont(fuente_normal, 35, estilo_bold, color_negro);
                    Paragraph ivaParagraph = new Paragraph(totaliva, ivaFont);
                    PdfPCell ivaCell = new PdfPCell(ivaParagraph);
                    ivaCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    ivaCell.setBorder(0);
                    table.addCell(ivaCell);
                }
            } else if (Conf.getIVA().equals("1")) {
            }

            // The total is printed as stored, so for a note it equals the subtotal after discount,
            // and for an invoice it includes the 16% tax.
            String totalgen = "TOTAL: $"+n6+"\n";
            Font gentotalFont = FontFactory.getFont(fuente_normal, 35, estilo_bold, color_negro);
            Paragraph gentotalParagraph = new Paragraph(totalgen, gentotalFont);
            PdfPCell gentotalCell = new PdfPCell(gentotalParagraph);
            gentotalCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            gentotalCell.setBorder(0);
            table.addCell(gentotalCell);

            String newlin = " \n \n \n";
            Font newlinFont = FontFactory.getFont(fuente_normal, 30, estilo_normal, color_negro);
            Paragraph newlinParagraph = new Paragraph(newlin, newlinFont);
            PdfPCell newlinCell = new PdfPCell(newlinParagraph);
            newlinCell.setHorizontalAlignment(Element.ALIGN_LEFT);
            newlinCell.setBorder(0);
            table.addCell(newlinCell);

            table.addCell("\n\n");


            String webs = "www.portal.example \n\n";
            Font websFont = FontFactory.getFont(fuente_negrita, ta_30, estilo_bold, color_negro);
            Paragraph websParagraph = new Paragraph(webs, websFont);
            PdfPCell websCell = new PdfPCell(websParagraph);
            websCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            websCell.setBorder(0);
            table.addCell(websCell);

            // Add the table to the document
            document.add(table);

            // A second single-column table with three copies of one cell holding a 100-point ".",
            // added after the main table.
            PdfPTable table2 = new PdfPTable(1); // Create a PDF table object
            table2.getDefaultCell().setBorder(1); // Add default border for all cells
            table2.getDefaultCell().setBorderColor(color_negro);
            table2.getDefaultCell().setBackgroundColor(color_blanco);
            table2.setWidthPercentage(100);
            String puntos = ".";
            Font puntosFont = FontFactory.getFont(fuente_negrita, 100, estilo_bold, color_gris);
            Paragraph puntosParagraph = new Paragraph(puntos, puntosFont);
            PdfPCell puntosCell = new PdfPCell(puntosParagraph);
            puntosCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            puntosCell.setBorder(0);
            table2.addCell(puntosCell);
            table2.addCell(puntosCell);
            table2.addCell(puntosCell);

            document.add(table2);

            PdfPTable table3 = new PdfPTable(1); // Create a PDF table object
            table3.getDefaultCell().setBorder(1); // Add default border for all cells
            table3.getDefaultCell().setBorderColor(color_negro);
            table3.getDefaultCell().setBackgroundColor(color_blanco);
            table3.setWidthPercentage(100);
            // A third table holds a single text cell of two line breaks, which takes the table
            // defaults set just above.
            table3.addCell(new Phrase("\n\n"));

            document.add(table3);
            // Closing the document writes the remaining content and the PDF trailer. If this call
            // is skipped, the file is incomplete.
            document.close();

        } catch (FileNotFoundException e) {
            // A missing path or an iText error is only printed. I/O and JSON errors are wrapped
            // and propagate into totales, which then skips llenado.
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Hands the file written by pdfTicket to the system print service. getAppPath() ends with a
     * separator, so getAppPath()+FILE_PRINT names the same file as pdfTicket's File(dir,
     * FILE_PRINT). Any exception is shown by its message in a toast.
     */
    private void printPDF() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter = new PdfDocumentAdapter(ListaPtoConceptos.this, getAppPath()+FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printDocumentAdapter, new PrintAttributes.Builder().build());

            // The dialog and the print button are reset only when the loading dialog is still
            // showing, so calling this without the dialog leaves the button as it is.
            if (loadingProcess!=null && loadingProcess.isShowing()) {
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(Pdf, 1);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "" + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * mkdirs returns false when the directory already exists, and then mkdir is tried too. Both
     * outcomes reach the return, so the path with a trailing separator is returned whether or not
     * anything was created.
     */
    private String getAppPath () {
        File dir = new File(this.getExternalFilesDir(null), "");
        if (!dir.mkdirs())
            dir.mkdir();
        return dir.getPath() + File.separator;
    }

    /**
     * After the default back handling, Presupuesto2 is started and this activity is finished, so
     * back always leads to Presupuesto2.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), Presupuesto2.class);
        startActivity(intent);
        finish();
    }
}
