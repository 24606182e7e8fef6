/*
 * Shows the payment history of one order and turns it into printed and PDF tickets. On creation it
 * chains four POST requests, autoinfo, pedido, conceptos and abonos, each starting the next from
 * its response and keeping the answer as one flat JSONArray: ja1 for vehicle and client data, ja2
 * for the order row, ja3 for concepts and ja4 for payments. totales then fills the screen, caches
 * the formatted amounts in fields and writes two PDF files. The direct-print buttons read those
 * same arrays and cached strings to send an ESC/POS ticket through EscPosHelper, so they depend on
 * the chain having finished. The radio groups and the Proceso button post changes to the server
 * and then restart or leave the screen.
 */
package mx.rendadex.techelkm.Finanzas2;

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
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.EscPosHelper;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class TFListaPagos2 extends Menu {

    /**
     * File name that pdfTicket writes under getAppPath() and printPDF reads back; this is the
     * variant that includes the store logo.
     */
    private static final String FILE_PRINT = "ticektF3.pdf";
    /**
     * File name that pdfTicket2 writes and printPDF2 reads; pdfTicket2 builds the same ticket
     * without the logo block.
     */
    private static final String FILE_PRINT2 = "ticektF34.pdf";
    private Configuracion Conf;
    TextView cliente, telefono, fecha, descripcion, folio, placas,
            ediTextCantItem, ediTextSubTotal1, editTextDesc, ediTextSubTotal2,ediTextIva,ediTextTotal;
    LinearLayout alert, registrar3, Cliente1, registrar33, telefono1,
            espacioTelefono, tipfactnota1, tipfactnota2;
    ImageButton Whats, Nuevo, Pdf, Pdf2, Proceso;
    RadioGroup radioGroup, radioGroup2;
    /**
     * Cached amount strings. totales sets subtotal1, descuento, subtotal2, iva and total as
     * formato output such as "1,234.50", and the print and PDF builders reuse them instead of
     * re-reading ja2. factura2 overwrites iva, iva_total and total while it builds its request.
     * pagado_total is "0" until llenado sees the running balance reach zero, and then it is "1".
     */
    String dato, subtotal1, subtotal2, descuento, iva, total, link, foliot,
            iva_total, check_tareas, fact, ivaspor, porcen, pagado_total,items;
    TextView espacio2, espacio3,espacio5;
    private GridView gridList;
    private LinearLayout linLaySinItems;
    ArrayList<String> conceptos;
    /**
     * Each array is a server response in which adjacent arrays were merged into one list, so
     * records are read at fixed strides. ja3 holds 21 values per concept and ja4 holds 14 values
     * per payment, and both are read by offset from the start of each block.
     */
    JSONArray ja1,ja2,ja3,ja4,ja5;
    DecimalFormat formato;
    LoadingProcess loadingProcess;
    Bitmap pagado;
    DecimalFormatSymbols simbolos;
    /**
     * Guards for the radio listeners. totales clears the matching flag while it checks the saved
     * option in code and sets it again afterwards, so that selection does not post factura2 or
     * factura3.
     */
    boolean userInteraction = false;
    boolean userInteraction2 = false;
    boolean mostrarProgressDialog = true;
    /**
     * App external files directory. The print and PDF code look for logoComercio.png inside it.
     */
    private String rutaBaseLocal = "";
    private Bitmap imgBitmapLogoComercio = null;
    /**
     * Advisor value taken from ja1 index 6 in autoinfo. The tickets print it as asesorn, with "No
     * asignado" when it is empty.
     */
    private String nCa = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tflistapagos2);
        Conf = new Configuracion(TFListaPagos2.this);
        // The order starts out unpaid. Only llenado sets this to "1", when a payment brings the
        // balance to zero, and the ticket builders read it to decide whether to add the paid
        // stamp.
        pagado_total = "0";
        // Clears these two Conf values each time the screen is created, before any request runs.
        Conf.setCodigo(null);
        Conf.setDes(null);
        conceptos = new ArrayList<>();
        registrar33 = (LinearLayout) findViewById(R.id.registrar33);
        registrar3 = (LinearLayout) findViewById(R.id.registrar3);
        alert = (LinearLayout) findViewById(R.id.alert);
        Cliente1 = (LinearLayout) findViewById(R.id.setCliente1);
        gridList = findViewById(R.id.gridList);
        Whats = findViewById(R.id.btnWhats);
        Nuevo = findViewById(R.id.btnNuevo);
        Pdf = findViewById(R.id.btnPdf);
        Pdf2 = findViewById(R.id.btnPdf2);
        Proceso = findViewById(R.id.btnProceso);
        espacio2 = (TextView) findViewById(R.id.espacio2);
        espacio5 = (TextView) findViewById(R.id.espacio5);
        espacio3 = (TextView) findViewById(R.id.espacio3);
        ediTextCantItem = (TextView) findViewById(R.id.ediTextCantItem);
        ediTextSubTotal1 = (TextView) findViewById(R.id.ediTextSubTotal1);
        editTextDesc = (TextView) findViewById(R.id.editTextDesc);
        ediTextSubTotal2 = (TextView) findViewById(R.id.ediTextSubTotal2);
        ediTextIva = (TextView) findViewById(R.id.ediTextIva);
        ediTextTotal = (TextView) findViewById(R.id.ediTextTotal);
        folio = (TextView) findViewById(R.id.setFolio);
        placas = (TextView) findViewById(R.id.setPlacas);
        cliente = (TextView) findViewById(R.id.setCliente);
        fecha = (TextView) findViewById(R.id.setFecha);
        descripcion = (TextView) findViewById(R.id.setDescripcion);
        telefono1 = (LinearLayout) findViewById(R.id.setTel1);
        espacioTelefono = (LinearLayout) findViewById(R.id.espacioTelefono);
        telefono = (TextView) findViewById(R.id.setTelefono);
        tipfactnota1 = (LinearLayout) findViewById(R.id.tipfactnota1);
        tipfactnota2 = (LinearLayout) findViewById(R.id.tipfactnota2);
        linLaySinItems = (LinearLayout) findViewById(R.id.linLaySinItems);
        // The dialog stays up while the request chain runs. totales closes it at the end, and the
        // error handlers in the chain close it on failure.
        loadingProcess = new LoadingProcess(this);
        loadingProcess.show();
        // Stamp bitmap that the printed and PDF tickets append once pagado_total is "1".
        pagado = BitmapFactory.decodeResource(getResources(),R.drawable.pagado);
        // Starts the asynchronous chain autoinfo → pedido → conceptos → abonos → totales. Volley
        // delivers responses on the main thread, so they arrive only after onCreate has returned.
        // That means formato and the radio listeners set up further down already exist when
        // totales uses them.
        autoinfo();

        // The direct-print button is hidden unless both Conf conditions hold. Its click listener
        // is attached later, inside the permission callback.
        if ("1".equals(Conf.getTicketb()) && Conf.tieneTicket(4)) {
            Pdf.setVisibility(View.VISIBLE);

        }

        Nuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Log.e("LogPagos", "Facturacion: " + this.Conf.getWhat());
        // This Conf value controls the share button. "1" shows and wires it, "0" hides it, and any
        // other value keeps the layout's default visibility with no listener.
        if (this.Conf.getWhat().equals("1")) {

            if ("1".equals(Conf.getTicketb()) && Conf.tieneTicket(4)) {
                espacio5.setVisibility(View.VISIBLE);
            }

            Whats.setVisibility(View.VISIBLE);
            // Builds the download token as the Base64 (NO_WRAP, so one line) of a query string
            // holding the vehicle, valet and store ids. The token is appended to the link stored
            // in Conf.
            String datos = "id=" + Conf.getUsuPlacas() + "&id_valet=" + Conf.getUsuValet()
                    + "&id_comercio=" + Conf.getComercio();
            String token = Base64.encodeToString(datos.getBytes(), Base64.NO_WRAP);
            try {
                Conf.setLink("https://servicio.example/plataforma/cliente/pedidos_pdf.php?data=" + token);
                // The message embeds Conf.getLink(), so setLink above has to run first.
                link = "Estimado cliente, le informamos que su servicio ya ha sido concluido y liquidado en tu totalidad.\n" +
                        "\n"+
                        "Puede descargar el documento con el detalle correspondiente en el siguiente enlace:"+
                        "\n"+
                        "\n" + Conf.getLink() +"\n"+
                        "\n"+
                        "En caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web." +"\n"+
                        "\n"+
                        "Gracias." + "\n" + Conf.getComercioNombre();
                Whats.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no stored number the button shows an information dialog and does
                        // nothing else. autoinfo refreshes the number from ja1 index 2, so until
                        // that request answers the check sees whatever Conf held before.
                        if (Conf.getNumber().equals("")) {

                            AlertaGeneral.showCustomDialog(TFListaPagos2.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                }

                                @Override
                                public void onNegativeClick() {
                                }
                            },"","No existe un número de teléfono registrado.", false, true);
                        } else {
                            OpcionesBotones.imageBotonPresionado(Whats, 0);
                            loadingProcess.show();
                            mostrarProgressDialog = false;

                            try {
                                // The stored number gets a +52 prefix. The message is URL-encoded
                                // as UTF-8 so its line breaks and accents survive in the text
                                // query parameter. The result is opened as a WhatsApp chat URL
                                // with ACTION_VIEW, and any exception, such as no app handling the
                                // intent, is only logged.
                                String numeroTel = "+52" + Conf.getNumber();
                                String mensaje = URLEncoder.encode(link, "UTF-8");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String uri = "https://wa.me/" + numeroTel + "?text=" + mensaje;
                                intent.setData(Uri.parse(uri));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The dialog is cancelled as soon as startActivity returns, not when
                            // the user comes back from the chat.
                            loadingProcess.cancel();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (this.Conf.getWhat().equals("0")) {
            espacio5.setVisibility(View.GONE);
            Whats.setVisibility(View.GONE);
        }

        Proceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the order as paid on the server. marcar_pagado then either leaves this
                // screen or restarts it.
                TFListaPagos2.this.marcar_pagado();
            }
        });

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup2 = findViewById(R.id.radioGroup2);
        // Only one radio group gets a listener, chosen by the IVA mode. Mode "0" wires radioGroup
        // to factura2, and mode "1" wires radioGroup2 to factura3 (Nota is 1, Fact is 2). totales
        // later shows the matching group and disables both.
        if (Conf.getIVA().equals("0")) {
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (userInteraction) {
                    if (checkedId == R.id.radioButton1) {
                        factura2(1);
                    } else if (checkedId == R.id.radioButton2) {
                        factura2(2);
                    }
                }
            });
        } else if (Conf.getIVA().equals("1")) {
            radioGroup2.setOnCheckedChangeListener((group, checkedId) -> {
                if (userInteraction2) {
                    if (checkedId == R.id.radioButtonNota) {
                        factura3(1);
                    } else if (checkedId == R.id.radioButtonFact) {
                        factura3(2);
                    }
                }
            });
        }
        // Fixed symbols make the output independent of the device locale, so 1234.5 always formats
        // as "1,234.50". Because of the comma grouping, these strings cannot go back through
        // Double.parseDouble until the commas are removed, which factura2 does.
        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');
        simbolos.setGroupingSeparator(',');
        formato = new DecimalFormat("#,##0.00", simbolos);

        // The logo path built from this directory is used again by imprimirDirecto,
        // imprimirDirecto2 and pdfTicket.
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        // Asks for storage write permission. The Pdf and Pdf2 click handlers are attached only
        // from these callbacks, so the two buttons do nothing until the check answers.
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
                        Pdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Shows the dialog before the print work starts. imprimirDirecto
                                // shows it again and cancels it on each of its exits.
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                imprimirDirecto();
                            }
                        });
                        Pdf2.setOnClickListener(new View.OnClickListener() {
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
                        // After a toast naming the missing permission, the denied path calls
                        // onPermissionGranted(null), so the print buttons get wired either way.
                        // The null argument is never read there.
                        ToastValet.mostrarToastIncorrecto(TFListaPagos2.this, permissionDeniedResponse.getPermissionName() + "need enable");
                        onPermissionGranted(null);
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
                        // Continues straight to the system prompt without showing any rationale of
                        // its own.
                        permissionToken.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Builds an EscPosHelper.Finanzas ticket and sends it to the printer whose MAC address
     * EscPosHelper has saved. The ticket is filled from ja1, ja3, ja4, ja2 index 12 and the cached
     * amount strings, so ja1 and ja3 must already be loaded by the request chain. Each optional
     * section is filled only when its Conf flag is "1" and is null otherwise. The result comes
     * back through the EscPosHelper callback, which closes the dialog and shows a toast.
     */
    private void imprimirDirecto() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap lpagado = pagado;
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            // With no saved printer the method returns before reading any JSON, closes the dialog
            // and asks the user to pick one.
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }
            // Builds the dd/MM/yyyy HH:mm print time by hand. Calendar.MONTH counts from 0, so 1
            // is added, and each part below 10 gets a leading zero: month index 2 becomes "03" and
            // minute 5 becomes "05".
            Calendar fecha = Calendar.getInstance();
            int año = fecha.get(Calendar.YEAR);
            int mes1 = fecha.get(Calendar.MONTH) + 1;
            String mes = String.valueOf(mes1);
            if (mes1 > 9) {
            } else {
                mes = "0" + mes;
            }
            int dia1 = fecha.get(Calendar.DATE);
            String dia = String.valueOf(dia1);
            if (dia1 > 9) {
            } else {
                dia = "0" + dia;
            }
            int hora1 = fecha.get(Calendar.HOUR_OF_DAY);
            String hora = String.valueOf(hora1);
            if (hora1 > 9) {
            } else {
                hora = "0" + hora;
            }
            int min1 = fecha.get(Calendar.MINUTE);
            String min = String.valueOf(min1);
            if (min1 > 9) {
            } else {
                min = "0" + min;
            }
            EscPosHelper.Finanzas h = new EscPosHelper.Finanzas();
            h.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            // foliot was built in autoinfo as ja1[7] + "-" + ja1[8], or set to the vehicle id when
            // ja1[7] is empty.
            h.folio = (Conf.getFoliot().equals("1")) ? foliot : null;
            h.fecha = Conf.getFechat().equals("1") ? dia + "/" + mes + "/" + año + " " + hora + ":" + min : null;
            h.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            h.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            // Client, plate and description are left null both when their flag is off and when the
            // server value is empty. The description is controlled by the plate flag getPlacat(),
            // not a flag of its own.
            h.cliente = (Conf.getCliente().equals("1") && !ja1.getString(1).equals("")) ? ja1.getString(1) : null;
            h.telefono = Conf.getWhat().equals("1") ? ja1.getString(2) : null;
            h.placa = (Conf.getPlacat().equals("1") && !ja1.getString(3).equals("")) ? ja1.getString(3) : null;
            h.descripcion = (Conf.getPlacat().equals("1") && !ja1.getString(4).equals("")) ? ja1.getString(4) : null;
            // When the advisor flag is on, an empty name still prints the fallback "No asignado"
            // instead of being left out.
            h.asesor = Conf.getAsesor().equals("1") ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            h.asesorn = Conf.getAsesor().equals("1") ? (!nCa.equals("") ? nCa : "No asignado") : null;
            List<EscPosHelper.ItemTicketFinanzas> items = new ArrayList<>();
            // Walks ja3 in blocks of 21, one concept per block. It reads offsets 5, 7, 8, 10 and
            // 11 into the concept, quantity, unit price, discount and final price fields.
            for (int i = 0; i < ja3.length(); i = i + 21) {
                EscPosHelper.ItemTicketFinanzas item = new EscPosHelper.ItemTicketFinanzas();
                item.concepto = ja3.getString(i + 5);
                String c = ja3.getString(i + 7);
                // replaceFirst removes the last four digits of the raw string before parsing, so
                // "12.500000" becomes "12.50" and formats as "12.50". A non-numeric value throws
                // NumberFormatException, which the JSONException handler at the end does not
                // catch.
                item.cantidad = formato.format(Double.parseDouble(c.replaceFirst("\\d{4}$", "")));
                String pu = ja3.getString(i + 8);
                item.precio_unitario = formato.format(Double.parseDouble(pu.replaceFirst("\\d{4}$", "")));
                String d = ja3.getString(i + 10);
                item.descuentoc = formato.format(Double.parseDouble(d.replaceFirst("\\d{4}$", "")));
                String tf = ja3.getString(i + 11);
                item.precio_final = formato.format(Double.parseDouble(tf.replaceFirst("\\d{4}$", "")));
                items.add(item);
            }
            h.items = items;
            String st1 = subtotal1;
            String d = descuento;
            String st2 = subtotal2;
            String iv = iva;
            String t1 = total;
            h.subtotal1 = st1;
            // The discount line depends only on the flag, while the second subtotal depends only
            // on the amount. A descuento of "0.00" leaves subtotal2 null even when the flag is on.
            h.descuento = Conf.getDescuento().equals("1") ? d : null;
            h.subtotal2 = !d.equals("0.00") ? st2 : null;
            // Gives the "IVA 16%: $" text only when the IVA mode is "0" and NotFac is "2". Every
            // other combination gives null.
            h.iva = Conf.getIVA().equals("0") ? (Conf.getNotFac().equals("1") ? null : Conf.getNotFac().equals("2") ? "IVA 16%: $" + iv : null) : Conf.getIVA().equals("1") ? null : null;
            h.total = t1;
            List<EscPosHelper.ItemTicketFinanzas2> items2 = new ArrayList<>();
            double get;
            // Payments are replayed in server order against a running balance that starts at ja2
            // index 12, the same value totales shows as the total.
            if (ja4 != null && ja4.length() > 0) {
                try {
                    get = Double.valueOf(ja2.getString(12));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                for (int j = 0; j < ja4.length(); j+=14) {
                    EscPosHelper.ItemTicketFinanzas2 item2 = new EscPosHelper.ItemTicketFinanzas2();
                    String fh = ja4.getString(j + 12);
                    // Splits the timestamp at spaces: the first piece becomes the date and the
                    // second the time. A value with no space makes palabras[1] throw
                    // ArrayIndexOutOfBoundsException, which is outside the JSONException handler.
                    String[] palabras = fh.split(" ");
                    item2.fecha = palabras[0];
                    item2.hora = palabras[1];
                    item2.pago = ja4.getString(j+9);
                    double abonado = Double.parseDouble(ja4.getString(j+5));
                    // Worked example with a total of 500 and payments of 200 then 350. The first
                    // row shows total 500 and saldo 300. The second row starts at 300, the balance
                    // goes to -50, so propina is 50 and saldo is 0.
                    double total = get;
                    get = get - abonado;
                    double propina = 0.0;
                    // An overpayment is kept as propina and the balance is clamped to 0. Any later
                    // payment therefore starts from 0 and counts entirely as propina.
                    if (get < 0) {
                        propina = Math.abs(get);
                        get = 0.00;
                    }
                    // The same four-digit trim is applied to String.valueOf(double) output. A
                    // value like 300.0 has no four trailing digits, so only long binary fractions
                    // are shortened before DecimalFormat rounds to two places.
                    String sto2 = formato.format(Double.parseDouble(String.valueOf(total).replaceFirst("\\d{4}$", "")));
                    String abono1 = formato.format(Double.parseDouble(String.valueOf(abonado).replaceFirst("\\d{4}$", "")));
                    String saldo1 = formato.format(Double.parseDouble(String.valueOf(get).replaceFirst("\\d{4}$", "")));
                    String propina1=formato.format(Double.parseDouble(String.valueOf(propina).replaceFirst("\\d{4}$", "")));
                    item2.total = sto2;
                    item2.abono = abono1;
                    item2.saldo = saldo1;
                    // A tip is attached only when the saldo is exactly 0. An exact payoff also
                    // matches, so it prints a propina of "0.00".
                    item2.propina=(get==0) ? propina1 : null;

                    items2.add(item2);
                }
            }
            h.items2 = items2;
            // The paid stamp is printed only after llenado has marked the balance as settled
            // during this load.
            h.lpagado = (pagado_total.equals("1")) ? lpagado : null;
            // imprimir runs asynchronously, so the dialog is closed in its callback and not at
            // this point.
            helper.imprimir(mac, helper.TFinanzasCorto(h), new EscPosHelper.Callback() {
                @Override
                public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TFListaPagos2.this, "Ticket impreso ✓");
                }

                @Override
                public void onError(String error) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(TFListaPagos2.this, error);
                }
            });
        } catch (JSONException e) {
            // JSON errors close the dialog and are only logged, with no message to the user.
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Builds the same ticket as imprimirDirecto but fills EscPosHelper.Finanzas3 with
     * ItemTicketFinanzas3 and ItemTicketFinanzas4 items, and renders it with TFinanzas3Corto. The
     * flag rules, the 21 and 14 strides and the running-balance logic are the same, so a change to
     * one method usually has to be made in the other as well.
     */
    private void imprimirDirecto2() {
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        Bitmap lpagado = pagado;
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            // As in imprimirDirecto, a missing saved printer ends the method before any ticket
            // data is read.
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }
            // Same hand-built dd/MM/yyyy HH:mm time as imprimirDirecto, with month counted from 0
            // plus one and single digits zero-padded.
            Calendar fecha = Calendar.getInstance();
            int año = fecha.get(Calendar.YEAR);
            int mes1 = fecha.get(Calendar.MONTH) + 1;
            String mes = String.valueOf(mes1);
            if (mes1 > 9) {
            } else {
                mes = "0" + mes;
            }
            int dia1 = fecha.get(Calendar.DATE);
            String dia = String.valueOf(dia1);
            if (dia1 > 9) {
            } else {
                dia = "0" + dia;
            }
            int hora1 = fecha.get(Calendar.HOUR_OF_DAY);
            String hora = String.valueOf(hora1);
            if (hora1 > 9) {
            } else {
                hora = "0" + hora;
            }
            int min1 = fecha.get(Calendar.MINUTE);
            String min = String.valueOf(min1);
            if (min1 > 9) {
            } else {
                min = "0" + min;
            }
            // The ticket object is named j, so the payment loop below uses j1 as its counter to
            // avoid clashing with it.
            EscPosHelper.Finanzas3 j = new EscPosHelper.Finanzas3();
            j.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            j.folio = (Conf.getFoliot().equals("1")) ? foliot : null;
            j.fecha = Conf.getFechat().equals("1") ? dia + "/" + mes + "/" + año + " " + hora + ":" + min : null;
            j.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            j.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC() : null;
            // Client, plate and description follow the same rule as the first ticket: null when
            // the flag is off or the server value is empty.
            j.cliente = (Conf.getCliente().equals("1") && !ja1.getString(1).equals("")) ? ja1.getString(1) : null;
            j.telefono = Conf.getWhat().equals("1") ? ja1.getString(2) : null;
            j.placa = (Conf.getPlacat().equals("1") && !ja1.getString(3).equals("")) ? ja1.getString(3) : null;
            j.descripcion = (Conf.getPlacat().equals("1") && !ja1.getString(4).equals("")) ? ja1.getString(4) : null;
            j.asesor = Conf.getAsesor().equals("1") ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            j.asesorn = Conf.getAsesor().equals("1") ? (!nCa.equals("") ? nCa : "No asignado") : null;
            List<EscPosHelper.ItemTicketFinanzas3> items = new ArrayList<>();
            // Concepts are read in blocks of 21, with the same offsets and four-digit trim as
            // imprimirDirecto.
            for (int i = 0; i < ja3.length(); i = i + 21) {
                EscPosHelper.ItemTicketFinanzas3 item = new EscPosHelper.ItemTicketFinanzas3();
                item.concepto = ja3.getString(i + 5);
                String c = ja3.getString(i + 7);
                item.cantidad = formato.format(Double.parseDouble(c.replaceFirst("\\d{4}$", "")));
                String pu = ja3.getString(i + 8);
                item.precio_unitario = formato.format(Double.parseDouble(pu.replaceFirst("\\d{4}$", "")));
                String d = ja3.getString(i + 10);
                item.descuentoc = formato.format(Double.parseDouble(d.replaceFirst("\\d{4}$", "")));
                String tf = ja3.getString(i + 11);
                item.precio_final = formato.format(Double.parseDouble(tf.replaceFirst("\\d{4}$", "")));
                items.add(item);
            }
            j.items = items;
            String st1 = subtotal1;
            String d = descuento;
            String st2 = subtotal2;
            String iv = iva;
            String t1 = total;
            j.subtotal1 = st1;
            j.descuento = Conf.getDescuento().equals("1") ? d : null;
            j.subtotal2 = !d.equals("0.00") ? st2 : null;
            // Tax text appears only for IVA mode "0" with NotFac "2"; every other combination
            // leaves it null.
            j.iva = Conf.getIVA().equals("0") ? (Conf.getNotFac().equals("1") ? null : Conf.getNotFac().equals("2") ? "IVA 16%: $" + iv : null) : Conf.getIVA().equals("1") ? null : null;
            j.total = t1;
            List<EscPosHelper.ItemTicketFinanzas4> items2 = new ArrayList<>();
            double get;
            // When ja4 is null or empty, items2 stays an empty list rather than null.
            if (ja4 != null && ja4.length() > 0) {
                try {
                    get = Double.valueOf(ja2.getString(12));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                for (int j1 = 0; j1 < ja4.length(); j1+=14) {
                    EscPosHelper.ItemTicketFinanzas4 item2 = new EscPosHelper.ItemTicketFinanzas4();
                    String fh = ja4.getString(j1 + 12);
                    String[] palabras = fh.split(" ");
                    item2.fecha = palabras[0];
                    item2.hora = palabras[1];
                    item2.pago = ja4.getString(j1+9);
                    double abonado = Double.parseDouble(ja4.getString(j1+5));
                    // Keeps the balance from before this payment as the row total, then subtracts
                    // the payment. A negative result becomes propina and the saldo is set to 0.
                    double total = get;
                    get = get - abonado;
                    double propina = 0.0;
                    if (get < 0) {
                        propina = Math.abs(get);
                        get = 0.00;
                    }
                    String sto2 = formato.format(Double.parseDouble(String.valueOf(total).replaceFirst("\\d{4}$", "")));
                    String abono1 = formato.format(Double.parseDouble(String.valueOf(abonado).replaceFirst("\\d{4}$", "")));
                    String saldo1 = formato.format(Double.parseDouble(String.valueOf(get).replaceFirst("\\d{4}$", "")));
                    String propina1=formato.format(Double.parseDouble(String.valueOf(propina).replaceFirst("\\d{4}$", "")));
                    item2.total = sto2;
                    item2.abono = abono1;
                    item2.saldo = saldo1;
                    // As in the first ticket, the tip appears only on rows whose saldo is exactly
                    // 0.
                    item2.propina = (get==0) ? propina1 : null;

                    items2.add(item2);
                }
            }
            j.items2 = items2;
            // The paid stamp depends on pagado_total, which llenado sets during the load.
            j.lpagado = (pagado_total.equals("1")) ? lpagado : null;
            // Sends the rendered ticket and closes the dialog with a toast from the callback, on
            // either success or error.
            helper.imprimir(mac, helper.TFinanzas3Corto(j), new EscPosHelper.Callback() {
                @Override
                public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TFListaPagos2.this, "Ticket impreso ✓");
                }

                @Override
                public void onError(String error) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(TFListaPagos2.this, error);
                }
            });
        } catch (JSONException e) {
            // JSON errors close the dialog and are logged only.
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    //TRAEMOS LA INFORMACION DEL AUTO Y DEL CLIENTE//

    public void autoinfo() {
        // First request of the load chain. It posts the vehicle, valet and store ids and, on a
        // usable answer, stores ja1 and calls pedido.
        String URL = "https://servicio.example/app/t_65.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                // The body holds several JSON arrays separated by " ][ ". Replacing that separator
                // with a comma merges them into one array, so ["a" ][ "b"] becomes ["a","b"] and
                // values are read by absolute index.
                String result = Response.replace(" ][ ", ",");
                // An empty body ends the chain here without closing the loading dialog. Only JSON
                // and network errors close it.
                if (result.length() > 0) {
                    try {
                        ja1 = new JSONArray(result);
                        // Example: ja1[7] "A" and ja1[8] "15" give the folio "A-15". An empty
                        // ja1[7] falls back to Conf.getUsuPlacas().
                        foliot = ja1.getString(7).isEmpty() ? Conf.getUsuPlacas() : ja1.getString(7) + "-" + ja1.getString(8);
                        nCa = ja1.getString(6);
                        // Stores the phone from ja1 index 2 for the share button's empty-number
                        // check.
                        Conf.setNumber(ja1.getString(2));
                        // The next step runs only after ja1 has parsed, because totales and the
                        // tickets read from it.
                        pedido();
                    } catch (JSONException e) {
                        loadingProcess.cancel();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Every request in the chain sends these same three ids.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //PEDIDO//

    public void pedido() {
        // Second step of the chain: loads the order row into ja2 and then calls conceptos.
        String URL = "https://servicio.example/app/t_66.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                // The separator here is "][" with no spaces, unlike the one autoinfo expects.
                String result = Response.replace("][", ",");
                if (result.length() > 0) {
                    try {
                        ja2 = new JSONArray(result);
                        // NotFac, from ja2 index 13, decides the note or invoice selection and the
                        // tax lines. totales sets it again from the same index.
                        Conf.setNotFac(ja2.getString(13));
                        conceptos();
                    } catch (JSONException e) {
                        loadingProcess.cancel();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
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

    //CONCEPTOS DEL PEDIDO//

    public void conceptos() {
        // Third step of the chain: loads the concepts into ja3, which is later read in blocks of
        // 21, then calls abonos.
        String URL = "https://servicio.example/app/t_67.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                String result = Response.replace("][", ",");
                if (result.length() > 0) {
                    try {
                        ja3 = new JSONArray(result);
                        abonos();

                    } catch (JSONException e) {
                        loadingProcess.cancel();
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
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
     * Last request of the chain: loads the payments into ja4. Unlike the earlier steps, its
     * success path always ends in totales, so the screen and the PDFs are built even when there
     * are no payments.
     */
    public void abonos() {
        String URL = "https://servicio.example/app/t_68.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                Log.e("LogPagos","aBONOS response: "+Response);
                String result = Response.replace("][", ",");
                // A literal "error" body means there are no payments. The grid is swapped for the
                // empty view and ja4 stays null, and the print and PDF code treat that as having
                // no payments.
                if (result.equals("error")) {
                    gridList.setVisibility(View.GONE);
                    linLaySinItems.setVisibility(View.VISIBLE);
                } else if (result.length() > 0) {
                    try {
                        // llenado has to run before totales because it sets pagado_total, which
                        // pdfTicket and pdfTicket2 read when totales calls them.
                        ja4 = new JSONArray(result);
                        llenado();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reached after every successful response, including an empty body or a parse
                // failure.
                totales();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // After a network error the chain stops here. totales is not called, so the amount
                // fields stay unset and no PDF is written.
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
     * Fills the header views from ja1 and stores the order id and NotFac in Conf. It then shows
     * and locks the note or invoice controls, computes the cached amount strings from ja2, closes
     * the loading dialog and writes both PDFs.
     */
    public void totales() {
        try {
            folio.setText(foliot);
            // With the client flag off, the whole client row is hidden. The other header fields
            // are always filled.
            if (Conf.getCliente().equals("1")) {
                try {
                    cliente.setText(ja1.getString(1));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            } else {
                Cliente1.setVisibility(View.GONE);
            }
            telefono.setText(ja1.getString(2));
            placas.setText(ja1.getString(3));
            descripcion.setText(ja1.getString(4));
            fecha.setText(ja1.getString(5));
            // The order id stored here, ja2 index 0, is what factura2 and factura3 send as
            // id_pedido.
            Conf.setPedido((ja2.getString(0)));
            Conf.setNotFac(ja2.getString(13));
            // IVA mode "0" shows the registrar containers that hold radioGroup, and mode "1" shows
            // the tipfactnota containers that hold radioGroup2.
            if (Conf.getIVA().equals("0")) {
                registrar33.setVisibility(View.VISIBLE);
                registrar3.setVisibility(View.VISIBLE);
                tipfactnota1.setVisibility(View.GONE);
                tipfactnota2.setVisibility(View.GONE);
                // Clearing the flag around check() stops the listener from posting factura2 for
                // this selection made in code.
                userInteraction = false;
                if (Conf.getNotFac().equals("1")) {
                    radioGroup.check(R.id.radioButton1);
                } else if (Conf.getNotFac().equals("2")) {
                    radioGroup.check(R.id.radioButton2);
                }
                userInteraction = true;
                // Both groups and all four containers are then disabled and dimmed to half
                // opacity, and every child button is made non-clickable and non-focusable. The
                // current option stays visible but cannot be changed on this screen.
                registrar33.setEnabled(false);
                registrar33.setAlpha(0.5f);
                registrar3.setEnabled(false);
                registrar3.setAlpha(0.5f);
                tipfactnota1.setEnabled(false);
                tipfactnota1.setAlpha(0.5f);
                tipfactnota2.setEnabled(false);
                tipfactnota2.setAlpha(0.5f);
                radioGroup.setEnabled(false);
                radioGroup2.setEnabled(false);
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    View radioButton = radioGroup.getChildAt(i);
                    radioButton.setClickable(false);
                    radioButton.setFocusable(false);
                }
                for (int i = 0; i < radioGroup2.getChildCount(); i++) {
                    View radioButton2 = radioGroup2.getChildAt(i);
                    radioButton2.setClickable(false);
                    radioButton2.setFocusable(false);
                }
            } else if (Conf.getIVA().equals("1")) {
                registrar33.setVisibility(View.GONE);
                registrar3.setVisibility(View.GONE);
                tipfactnota1.setVisibility(View.VISIBLE);
                tipfactnota2.setVisibility(View.VISIBLE);
                // Same guard for radioGroup2, so checking Nota or Fact here does not post
                // factura3.
                userInteraction2 = false;
                if (Conf.getNotFac().equals("1")) {
                    radioGroup2.check(R.id.radioButtonNota);
                } else if (Conf.getNotFac().equals("2")) {
                    radioGroup2.check(R.id.radioButtonFact);
                }
                userInteraction2 = true;
                registrar33.setEnabled(false);
                registrar33.setAlpha(0.5f);
                registrar3.setEnabled(false);
                registrar3.setAlpha(0.5f);
                tipfactnota1.setEnabled(false);
                tipfactnota1.setAlpha(0.5f);
                tipfactnota2.setEnabled(false);
                tipfactnota2.setAlpha(0.5f);
                radioGroup.setEnabled(false);
                radioGroup2.setEnabled(false);
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    View radioButton = radioGroup.getChildAt(i);
                    radioButton.setClickable(false);
                    radioButton.setFocusable(false);
                }
                for (int i = 0; i < radioGroup2.getChildCount(); i++) {
                    View radioButton2 = radioGroup2.getChildAt(i);
                    radioButton2.setClickable(false);
                    radioButton2.setFocusable(false);
                }
            }
            // The item count from ja2 index 22 is shown with two decimals, for example 3 becomes
            // "3.00".
            double get2 = Double.parseDouble(ja2.getString(22));
            String formatnumber = String.format("%.2f", get2);
            items = formatnumber;

            ediTextCantItem.setText("Items : " + items);

            // Which amounts are shown depends on the IVA mode and NotFac. Mode "0" with NotFac
            // "1", and all of mode "1", show no tax: iva is "0.00" and the IVA view is hidden.
            // Mode "0" with NotFac "2" reads the tax from ja2 index 11. Every case takes the
            // subtotals from indexes 6 and 9, the discount from 8 and the total from 12.
            if (Conf.getIVA().equals("0")) {
                if (ja2.getString(13).equals("1")) {
                    String sub2 = ja2.getString(6);
                    // Example: "1500.000000" loses its last four digits to become "1500.00" and
                    // formats as "1,500.00".
                    String subtotal11 = formato.format(Double.parseDouble(sub2.replaceFirst("\\d{4}$", "")));
                    String d2 = ja2.getString(8);
                    String descuento1 = formato.format(Double.parseDouble(d2.replaceFirst("\\d{4}$", "")));
                    String sub3 = ja2.getString(9);
                    String subtotal21 = formato.format(Double.parseDouble(sub3.replaceFirst("\\d{4}$", "")));
                    String to = ja2.getString(12);
                    String total1 = formato.format(Double.parseDouble(to.replaceFirst("\\d{4}$", "")));

                    subtotal1 = subtotal11;
                    descuento = descuento1;
                    subtotal2 = subtotal21;
                    iva = "0.00";
                    total = total1;

                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                    ediTextIva.setVisibility(View.GONE);
                    ediTextTotal.setText("Total : $ " + total1);
                } else if (ja2.getString(13).equals("2")) {
                    String sub2 = ja2.getString(6);
                    String subtotal11 = formato.format(Double.parseDouble(sub2.replaceFirst("\\d{4}$", "")));
                    String d2 = ja2.getString(8);
                    String descuento1 = formato.format(Double.parseDouble(d2.replaceFirst("\\d{4}$", "")));
                    String sub3 = ja2.getString(9);
                    String subtotal21 = formato.format(Double.parseDouble(sub3.replaceFirst("\\d{4}$", "")));
                    String ivas = ja2.getString(11);
                    String iva1 = formato.format(Double.parseDouble(ivas.replaceFirst("\\d{4}$", "")));
                    String to = ja2.getString(12);
                    String total1 = formato.format(Double.parseDouble(to.replaceFirst("\\d{4}$", "")));

                    subtotal1 = subtotal11;
                    descuento = descuento1;
                    subtotal2 = subtotal21;
                    iva = iva1;
                    total = total1;

                    ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                    editTextDesc.setText("Desct. : $ " + descuento);
                    ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                    ediTextIva.setText("IVA 16% : $ " + iva1);
                    ediTextTotal.setText("Total : $ " + total1);
                }
            } else if (Conf.getIVA().equals("1")) {
                String sub2 = ja2.getString(6);
                String subtotal11 = formato.format(Double.parseDouble(sub2.replaceFirst("\\d{4}$", "")));
                String d2 = ja2.getString(8);
                String descuento1 = formato.format(Double.parseDouble(d2.replaceFirst("\\d{4}$", "")));
                String sub3 = ja2.getString(9);
                String subtotal21 = formato.format(Double.parseDouble(sub3.replaceFirst("\\d{4}$", "")));
                String to = ja2.getString(12);
                String total1 = formato.format(Double.parseDouble(to.replaceFirst("\\d{4}$", "")));

                subtotal1 = subtotal11;
                descuento = descuento1;
                subtotal2 = subtotal21;
                iva = "0.00";
                total = total1;

                ediTextSubTotal1.setText("Subtotal : $ " + subtotal1);
                editTextDesc.setText("Desct. : $ " + descuento);
                ediTextSubTotal2.setText("Subtotal : $ " + subtotal2);
                ediTextIva.setVisibility(View.GONE);
                ediTextTotal.setText("Total : $ " + total1);
            }

            // The PDFs are written only here, after all the amount fields have been set. If no
            // branch above matched, those fields keep their earlier values, which are null on the
            // first load.
            loadingProcess.cancel();
            pdfTicket();
            pdfTicket2();
        } catch (JSONException e) {
            // A JSON error is rethrown unchecked from inside the Volley callback that called
            // totales.
            throw new RuntimeException(e);
        }
    }


    /**
     * Builds one grid row per payment, reading ja4 in blocks of 14, with a running balance that
     * starts at ja2 index 12. Unlike the ticket code, it rounds each new balance to cents with
     * Math.round(x * 100) / 100.0, so 100 - 33.333 gives 66.67. When the balance reaches zero it
     * colours the row green, hides the new and process controls and sets pagado_total to "1".
     */
    public void llenado() {
        ArrayList<TFListaAbonosClassGrid> concepto = new ArrayList<>();
        double g = 0;
        try {
            g = Double.valueOf(ja2.getString(12));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < ja4.length(); i = i + 14) {
            try {
                double get = Double.parseDouble(ja4.getString(i+5));
                double total = g;
                g = Math.round((g - get) * 100) / 100.0;
                double propina = 0.0;
                String colorCode = "#3350FA";
                // An overpayment becomes propina and the balance is clamped to 0, so each later
                // row starts again from 0.
                if (g < 0) {
                    propina = Math.abs(g);
                    g = 0.00;
                }
                // Reaching 0 is one-way for this load: pagado_total stays "1" and the hidden
                // buttons are never shown again by later rows.
                if (g == 0) {
                    colorCode = "#28A745";
                    Nuevo.setVisibility(View.GONE);
                    espacio2.setVisibility(View.GONE);
                    Proceso.setVisibility(View.GONE);
                    pagado_total = "1";
                }

                // The row text uses raw doubles rather than formato, so amounts look like "500.0".
                // The tip line, formatted with two decimals, is added only when the balance is 0.
                // The row carries the colour, the payment-method text, the amounts block, "ID:"
                // plus the block's first value, and offset 12.
                TFListaAbonosClassGrid cls = new TFListaAbonosClassGrid(
                        colorCode,
                        ja4.getString(i+9)+"\n",
                        "Total $: "+total+"\n - Abono $: " + get + "\n Saldo $:" + g + "\n" + ((g == 0) ? "\nPropina $: "+String.format("%.2f", propina) : "") + "\n",
                        "ID:" + ja4.getString(i + 0),
                        ja4.getString(i + 12));
                concepto.add(cls);
                Log.d("ABONOS",total+" - "+get+" = "+g);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // The adapter's onEntrada binds each row. It paints R.id.line with the row's colour code
        // and fills whichever text views exist in the row layout, skipping any that are missing.
        adaptador_TFListaAbonos adaptador = new adaptador_TFListaAbonos(TFListaPagos2.this, R.layout.activity_listapagos, concepto) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor(((TFListaAbonosClassGrid) entrada).getColorCode()));
                    }

                    TextView title2 = (TextView) view.findViewById(R.id.title2);
                    if (title2 != null) {
                        title2.setText(((TFListaAbonosClassGrid) entrada).getTitle2());
                    }

                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(((TFListaAbonosClassGrid) entrada).getTitle());
                    }

                    TextView subtitle = (TextView) view.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(((TFListaAbonosClassGrid) entrada).getSubtitle());
                    }

                    TextView subtitle2 = (TextView) view.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText(((TFListaAbonosClassGrid) entrada).getSubtitle2());
                    }

                    // The item click listener is set on the whole grid from inside every row
                    // binding, so each bound row replaces the previous listener with an identical
                    // one.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Log.d("GridView", "Item clicked at position: " + position);
                                int i = position * 21;
                                Conf.setConcepto(ja1.getString(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        };
        gridList.setAdapter(adaptador);
    }

    /**
     * Writes FILE_PRINT under getAppPath(). The content is one single-column table holding the
     * header, the concept lines, the totals and the payment history, followed by a table of three
     * large dots and a blank table used as trailing space. It reads ja1, ja2, ja3, ja4, the cached
     * amount strings and pagado_total, so it has to run after totales has set them, which is when
     * it is called.
     */
    private void pdfTicket() {
        try {
            String rutaArchivo = getAppPath();
            File file = new File(rutaArchivo);
            // getAppPath already tries to create the directory; this check creates it again if it
            // is still missing.
            if (!file.exists()) {
                file.mkdirs();
            }
            File myFile = new File(file, FILE_PRINT);
            FileOutputStream fOut = new FileOutputStream(myFile);
            com.itextpdf.text.Document document = new com.itextpdf.text.Document();
            PdfWriter.getInstance(document, fOut);
            document.open();

            int negrita = Font.BOLD;
            int normal = Font.NORMAL;
            BaseColor colorTexto = BaseColor.BLACK;
            BaseColor colorFondo = BaseColor.WHITE;
            BaseColor colorPuntito = BaseColor.BLACK;
            String fontNegrita = "assets/fonts/m_semibold.ttf";
            String fontRegular = "assets/fonts/m_regular.ttf";
            int fontSize_25 = 25; //GRANDE
            int fontSize_30 = 30; //SUPER GRANDE
            int fontSize_35 = 35; //X2
            int fontSize_17 = 17; //CHICA-MEDIANA

            Font myfont17 = FontFactory.getFont(fontNegrita, fontSize_17, normal, colorTexto);
            Paragraph textParagraph17 = new Paragraph("___________________________________", myfont17);
            PdfPCell linea_pagado_abonos = new PdfPCell(textParagraph17);
            linea_pagado_abonos.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_pagado_abonos.setBorder(0);

            // Every content cell goes into this one table. The cells have their borders turned
            // off, so the layout comes only from alignment, padding and blank lines inside the
            // text.
            PdfPTable header_default_negrita = new PdfPTable(1);
            header_default_negrita.getDefaultCell().setBorder(Rectangle.TOP);
            header_default_negrita.getDefaultCell().setBorderColor(colorTexto);
            header_default_negrita.getDefaultCell().setBackgroundColor(colorFondo);
            header_default_negrita.setWidthPercentage(100);

            String datos_nombre = " \n"+Conf.getNombre().toUpperCase();
            Font myfont34 = FontFactory.getFont(fontNegrita, fontSize_35, normal, colorTexto);
            Paragraph textParagraph34 = new Paragraph(datos_nombre, myfont34);
            PdfPCell celdaNombreValet = new PdfPCell(textParagraph34);
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(0);
            header_default_negrita.addCell(celdaNombreValet);

            // The PDF folio comes straight from ja1 index 0, not from the foliot string that the
            // printed tickets use.
            String datos_ticket = "FOLIO: " + ja1.getString(0);
            Font myfont2 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph2 = new Paragraph(datos_ticket, myfont2);
            PdfPCell celdaFolioComercio = new PdfPCell(textParagraph2);
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(0);
            header_default_negrita.addCell(celdaFolioComercio);

            // Same hand-built dd/MM/yyyy HH:mm time as the printed tickets, with month counted
            // from 0 plus one and single digits zero-padded.
            Calendar fecha = Calendar.getInstance();
            int año= fecha.get(Calendar.YEAR);
            int mes1 = fecha.get(Calendar.MONTH)+1;
            String mes=String.valueOf(mes1);
            if(mes1>9){
            }else{
                mes="0"+mes;
            }
            int dia1 = fecha.get(Calendar.DATE);
            String dia=String.valueOf(dia1);
            if(dia1>9){
            }else{
                dia="0"+dia;
            }
            int hora1 = fecha.get(Calendar.HOUR_OF_DAY);
            String hora=String.valueOf(hora1);
            if(hora1>9){
            }else{
                hora="0"+hora;
            }
            int min1 = fecha.get(Calendar.MINUTE);
            String min=String.valueOf(min1);
            if(min1>9){
            }else{
                min="0"+min;
            }

            String fecha_ticket = dia+"/"+mes+"/"+año +" "+hora+":"+min +"\n";
            Font myfont3 = FontFactory.getFont(fontNegrita, fontSize_35, normal, colorTexto);
            Paragraph textParagraph3 = new Paragraph(fecha_ticket, myfont3);
            PdfPCell celdaFechaTicket = new PdfPCell(textParagraph3);
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(0);
            celdaFechaTicket.setPaddingBottom(30f);
            header_default_negrita.addCell(celdaFechaTicket);

            // LOGO DEL COMERCIO
            if(Conf.getLogEst().equals("1") && new File(rutaBaseLocal + "/logoComercio.png").exists()){
                // The logo block is added only when the flag is on and logoComercio.png exists. It
                // is scaled to 300×300 points whatever its aspect ratio, and a read failure is
                // rethrown unchecked.
                Image imgLogoValet= null;
                try {
                    imgLogoValet = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                    imgLogoValet.scaleAbsolute(300f, 300f);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                PdfPCell celdaImgLogoValet = new PdfPCell(imgLogoValet);
                celdaImgLogoValet.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaImgLogoValet.setBorder(0);
                header_default_negrita.addCell(celdaImgLogoValet);
            }

            // DATOS DEL COMERCIO
            if(Conf.getNomEst().equals("1")){
                // When the store flag is on, a small title cell is followed by the store name in
                // large bold text with extra blank lines after it.
                String nomEst = "Comercio:";
                Font myfont35 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
                Paragraph textParagraph35 = new Paragraph(nomEst, myfont35);
                PdfPCell celdaComercioTitulo = new PdfPCell(textParagraph35);
                celdaComercioTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaComercioTitulo.setBorder(0);
                header_default_negrita.addCell(celdaComercioTitulo);

                String datos_comercio = Conf.getComercioNombre().toUpperCase()+"\n \n";
                Font myfont45 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph45 = new Paragraph(datos_comercio, myfont45);
                PdfPCell celdaComercioTexto = new PdfPCell(textParagraph45);
                celdaComercioTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaComercioTexto.setBorder(0);
                header_default_negrita.addCell(celdaComercioTexto);
            }

            // DATOS DEL CLIENTE/TELEFONO/PLACA/DESCRIPCION

            if(Conf.getCliente().equals("1") && !ja1.getString(1).equals("")){
                // The client is shown only when its flag is on and ja1 index 1 is not empty.
                String cliente = "Cliente:";
                Font myfont36 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
                Paragraph textParagraph36 = new Paragraph(cliente, myfont36);
                PdfPCell celdaClienteTitulo = new PdfPCell(textParagraph36);
                celdaClienteTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaClienteTitulo.setBorder(0);
                header_default_negrita.addCell(celdaClienteTitulo);

                String datos_cliente = ja1.getString(1);
                Font myfont46 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph46 = new Paragraph(datos_cliente, myfont46);
                PdfPCell celdaClienteTexto = new PdfPCell(textParagraph46);
                celdaClienteTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaClienteTexto.setBorder(0);
                celdaClienteTexto.setPaddingBottom(30f);
                header_default_negrita.addCell(celdaClienteTexto);
            }

            if(Conf.getWhat().equals("1")){
                // The phone block follows the share flag getWhat(), not a flag of its own.
                String telefono = "Teléfono:";
                Font myfont37 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
                Paragraph textParagraph37 = new Paragraph(telefono, myfont37);
                PdfPCell celdaTelefonoTitulo = new PdfPCell(textParagraph37);
                celdaTelefonoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTelefonoTitulo.setBorder(0);
                header_default_negrita.addCell(celdaTelefonoTitulo);

                String datos_telefono = ja1.getString(2);
                Font myfont47 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph47 = new Paragraph(datos_telefono, myfont47);
                PdfPCell celdaTelefonoTexto = new PdfPCell(textParagraph47);
                celdaTelefonoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTelefonoTexto.setBorder(0);
                celdaTelefonoTexto.setPaddingBottom(30f);
                header_default_negrita.addCell(celdaTelefonoTexto);
            }

            // The plate title and value are always added, even when the value is empty. Only the
            // description is skipped when it is blank.
            String placa = "Placa:";
            Font myfont38 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
            Paragraph textParagraph38 = new Paragraph(placa, myfont38);
            PdfPCell celdaPlacaTitulo = new PdfPCell(textParagraph38);
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(0);
            header_default_negrita.addCell(celdaPlacaTitulo);

            String datos_placa = ja1.getString(3);
            Font myfont48 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph48 = new Paragraph(datos_placa, myfont48);
            PdfPCell celdaPlacaTexto = new PdfPCell(textParagraph48);
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(0);
            celdaPlacaTexto.setPaddingBottom(30f);
            header_default_negrita.addCell(celdaPlacaTexto);

            if(!ja1.getString(4).equals("")){
                String descripcion =  "Descripción:";
                Font myfont39 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
                Paragraph textParagraph39 = new Paragraph(descripcion, myfont39);
                PdfPCell celdaDescTitulo = new PdfPCell(textParagraph39);
                celdaDescTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaDescTitulo.setBorder(0);
                header_default_negrita.addCell(celdaDescTitulo);

                String datos_desc = ja1.getString(4);
                Font myfont49 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph49 = new Paragraph(datos_desc, myfont49);
                PdfPCell celdaDescTexto = new PdfPCell(textParagraph49);
                celdaDescTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaDescTexto.setBorder(0);
                celdaDescTexto.setPaddingBottom(30f);
                header_default_negrita.addCell(celdaDescTexto);
            }

            // addCell with a String uses the table's default cell, which was given a black top
            // border above. So unlike the other cells, this spacer draws a line.
            header_default_negrita.addCell("\n\n");

            //CONCEPTOS
            for (int i = 0; i < ja3.length(); i=i+21){
                //ITEMS
                try {
                    // Each concept adds its name, then the C and PU lines, an optional D line and
                    // the PF line. The D line appears only when the discount flag is on and the
                    // raw value is not exactly "0.000000".
                    Font myfont40 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                    Paragraph textParagraph40 = new Paragraph(ja3.getString(i+5)+"\n \n", myfont40);
                    PdfPCell celdaConcepto = new PdfPCell(textParagraph40);
                    celdaConcepto.setHorizontalAlignment(Element.ALIGN_LEFT);
                    celdaConcepto.setBorder(0);
                    header_default_negrita.addCell(celdaConcepto);

                    String cant = ja3.getString(i+7);
                    cant = formato.format(Double.parseDouble(cant.replaceFirst("\\d{4}$", "")));
                    String pu = ja3.getString(i+8);
                    pu = formato.format(Double.parseDouble(pu.replaceFirst("\\d{4}$", "")));
                    String d = ja3.getString(i+10);
                    d = formato.format(Double.parseDouble(d.replaceFirst("\\d{4}$", "")));
                    String tf = ja3.getString(i+11);
                    tf = formato.format(Double.parseDouble(tf.replaceFirst("\\d{4}$", "")));

                    String items_ticket1 = "C: " + cant;
                    Font myfont32 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                    Paragraph textParagraph32 = new Paragraph(items_ticket1, myfont32);
                    PdfPCell celdaCantidad = new PdfPCell(textParagraph32);
                    celdaCantidad.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celdaCantidad.setBorder(0);
                    header_default_negrita.addCell(celdaCantidad);

                    String items_ticket2 = "PU: $" + pu;
                    Font myfont33 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                    Paragraph textParagraph33 = new Paragraph(items_ticket2, myfont33);
                    PdfPCell celdaPrecioU = new PdfPCell(textParagraph33);
                    celdaPrecioU.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celdaPrecioU.setBorder(0);
                    header_default_negrita.addCell(celdaPrecioU);

                    if(Conf.getDescuento().equals("1") && !ja3.getString(i+10).equals("0.000000")){
                        String items_ticket3 = "D: $" + d;
                        Font myfont43 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph43 = new Paragraph(items_ticket3, myfont43);
                        PdfPCell celdaDescuento = new PdfPCell(textParagraph43);
                        celdaDescuento.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaDescuento.setBorder(0);
                        header_default_negrita.addCell(celdaDescuento);
                    }

                    String items_ticket4 = "PF: $" + tf+"\n \n";
                    Font myfont35 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                    Paragraph textParagraph35 = new Paragraph(items_ticket4, myfont35);
                    PdfPCell celdaTotal = new PdfPCell(textParagraph35);
                    celdaTotal.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celdaTotal.setBorder(0);
                    header_default_negrita.addCell(celdaTotal);
                } catch (JSONException ex) {
                    // A JSON error drops the rest of that concept only; the loop continues with
                    // the next block of 21.
                    ex.printStackTrace();
                }
            }

            // SUBTOTALES
            String subtotal1 = this.subtotal1;
            // These locals copy the fields set by totales. A d of "0.00" hides both the discount
            // and the second subtotal even when the flag is on.
            String d = this.descuento;
            String subtotal2 = this.subtotal2;
            String iva = this.iva;
            String total = this.total;

            String sub = "SUBTOTAL: $"+subtotal1+"\n";
            Font myfont27 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph27 = new Paragraph(sub, myfont27);
            PdfPCell celdaSub1 = new PdfPCell(textParagraph27);
            celdaSub1.setHorizontalAlignment(Element.ALIGN_RIGHT);
            celdaSub1.setBorder(0);
            header_default_negrita.addCell(celdaSub1);

            if(Conf.getDescuento().equals("1") && !d.equals("0.00")){
                String a = "DESCUENTO: $"+d+"\n";
                Font myfont28 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph28 = new Paragraph(a, myfont28);
                PdfPCell celdaDesc = new PdfPCell(textParagraph28);
                celdaDesc.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celdaDesc.setBorder(0);
                header_default_negrita.addCell(celdaDesc);

                String b = "SUBTOTAL: $"+subtotal2+"\n";
                Font myfont29 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph29 = new Paragraph(b, myfont29);
                PdfPCell celdaSub2 = new PdfPCell(textParagraph29);
                celdaSub2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celdaSub2.setBorder(0);
                header_default_negrita.addCell(celdaSub2);

            }

            // Only NotFac "2" adds the IVA line. "1" and any other value print no tax line.
            if(!Conf.getNotFac().equals("1")){
                if(Conf.getNotFac().equals("2")){
                    String c = "IVA 16%: $"+iva+"\n";
                    Font myfont30 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                    Paragraph textParagraph30 = new Paragraph(c, myfont30);
                    PdfPCell celdaIva = new PdfPCell(textParagraph30);
                    celdaIva.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celdaIva.setBorder(0);
                    header_default_negrita.addCell(celdaIva);
                }
            }

            String e = "TOTAL: $"+total+"\n";
            Font myfont31 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph31 = new Paragraph(e, myfont31);
            PdfPCell celdaTotalg = new PdfPCell(textParagraph31);
            celdaTotalg.setHorizontalAlignment(Element.ALIGN_RIGHT);
            celdaTotalg.setBorder(0);
            header_default_negrita.addCell(celdaTotalg);

            String f = " \n \n \n";
            Font myfont32 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
            Paragraph textParagraph32 = new Paragraph(f, myfont32);
            PdfPCell celdaTotal = new PdfPCell(textParagraph32);
            celdaTotal.setHorizontalAlignment(Element.ALIGN_LEFT);
            celdaTotal.setBorder(0);
            header_default_negrita.addCell(celdaTotal);

            header_default_negrita.addCell("\n\n");

            // ABONOS section. Each payment adds a left-aligned cell with date, time and payment
            // method, followed by right-aligned total, payment, rule and balance lines.
            String datos_persona = "ABONOS\n \n";
            Font myfont33 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph33 = new Paragraph(datos_persona, myfont33);
            PdfPCell celdaConcepto = new PdfPCell(textParagraph33);
            celdaConcepto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaConcepto.setBorder(0);
            header_default_negrita.addCell(celdaConcepto);

            //ABONOS TICKET

            if (ja4 != null && ja4.length() > 0) {
                // The running balance starts at the order total. Unlike llenado and the printed
                // ticket, an overpayment is only clamped to 0 here and no propina line is
                // produced.
                double g = 0;
                try {
                    g = Double.valueOf(ja2.getString(12));
                } catch (JSONException ex) {
                    throw new RuntimeException(ex);
                }
                for (int i = 0; i < ja4.length(); i=i+14) {
                    try {
                        String fh = ja4.getString(i+12);
                        String[] palabras = fh.split(" ");
                        String fechaAbono = palabras[0];
                        String horaAbono = palabras[1];

                        String items_ticket8 = fechaAbono+"\n"+horaAbono+"\n"+ja4.getString(i+9);
                        Font myfont65 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                        Paragraph textParagraph65 = new Paragraph(items_ticket8, myfont65);
                        PdfPCell celdaFechayPago = new PdfPCell(textParagraph65);
                        celdaFechayPago.setHorizontalAlignment(Element.ALIGN_LEFT);
                        celdaFechayPago.setBorder(0);
                        header_default_negrita.addCell(celdaFechayPago);

                        double get = Double.parseDouble(ja4.getString(i+5));
                        double antes = g;
                        g = g - get;
                        if(g<0){
                            g=0;
                        }

                        // Same trim as elsewhere: 300.0 has no four trailing digits, so it formats
                        // as "300.00".
                        String text = String.valueOf(antes);
                        text = formato.format(Double.parseDouble(text.replaceFirst("\\d{4}$", "")));
                        String text2 = String.valueOf(get);
                        text2 = formato.format(Double.parseDouble(text2.replaceFirst("\\d{4}$", "")));
                        String text3 = String.valueOf(g);
                        text3 = formato.format(Double.parseDouble(text3.replaceFirst("\\d{4}$", "")));

                        String items_ticket5 = "Total $: " + text;
                        Font myfont61 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph61 = new Paragraph(items_ticket5, myfont61);
                        PdfPCell celdaTotal1 = new PdfPCell(textParagraph61);
                        celdaTotal1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaTotal1.setBorder(0);
                        header_default_negrita.addCell(celdaTotal1);

                        String items_ticket6 = "- Abono $:" + text2;
                        Font myfont62 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph62 = new Paragraph(items_ticket6, myfont62);
                        PdfPCell celdaAbono1 = new PdfPCell(textParagraph62);
                        celdaAbono1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaAbono1.setBorder(0);
                        header_default_negrita.addCell(celdaAbono1);

                        Font myfont63 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph63 = new Paragraph("---------------------", myfont63);
                        PdfPCell celdaResto1 = new PdfPCell(textParagraph63);
                        celdaResto1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaResto1.setBorder(0);
                        header_default_negrita.addCell(celdaResto1);

                        String items_ticket7 = "Saldo $" + text3 + "\n \n ";
                        Font myfont64 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph64 = new Paragraph(items_ticket7, myfont64);
                        PdfPCell celdaResto2 = new PdfPCell(textParagraph64);
                        celdaResto2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaResto2.setBorder(0);
                        header_default_negrita.addCell(celdaResto2);

                    } catch (JSONException ex1) {
                        ex1.printStackTrace();
                    }
                }

                // The paid stamp is added only after llenado has marked the order settled. It goes
                // after a blank spacer so it sits below the last payment.
                if(pagado_total.equals("1")){
                    Font myfont70 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                    Paragraph textParagraph70 = new Paragraph("\n\n", myfont70);
                    PdfPCell celdaTotal3 = new PdfPCell(textParagraph70);
                    celdaTotal3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celdaTotal3.setBorder(0);
                    header_default_negrita.addCell(celdaTotal3);

                    Image imgLogoP= null;
                    try {
                        // The bitmap is compressed to PNG bytes because iText's Image needs
                        // encoded data. If that fails, the error is only logged.
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        pagado.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        imgLogoP = Image.getInstance(byteArray);
                        imgLogoP.scaleAbsolute(300f, 300f);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    PdfPCell celdaImgLogoP = new PdfPCell(imgLogoP);
                    celdaImgLogoP.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celdaImgLogoP.setBorder(0);
                    header_default_negrita.addCell(celdaImgLogoP);
                }

                Font myfont71 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                Paragraph textParagraph71 = new Paragraph("\n\n", myfont71);
                PdfPCell celdaTotal4 = new PdfPCell(textParagraph71);
                celdaTotal4.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTotal4.setBorder(0);
                header_default_negrita.addCell(celdaTotal4);
                header_default_negrita.addCell("\n\n");
            } else {
                // With no payments (ja4 null or empty), a notice replaces the section and the paid
                // stamp is never added.
                Font myfont66 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                Paragraph textParagraph66 = new Paragraph("No existen abonos registrados" + "\n\n" + "\n" + "\n", myfont66);
                PdfPCell celdaTotal2 = new PdfPCell(textParagraph66);
                celdaTotal2.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTotal2.setBorder(0);
                header_default_negrita.addCell(celdaTotal2);
                header_default_negrita.addCell("\n\n");
            }

            // Footer cell. The finished table is added to the document only after it.
            String link_app = "www.servicio.example \n\n";
            Font myfont41 = FontFactory.getFont(fontNegrita, fontSize_25, negrita, colorTexto);
            Paragraph textParagraph41 = new Paragraph(link_app, myfont41);
            PdfPCell celdaLink = new PdfPCell(textParagraph41);
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(0);
            header_default_negrita.addCell(celdaLink);

            document.add(header_default_negrita);

            // Puntitos

            PdfPTable reset = new PdfPTable(1);
            reset.getDefaultCell().setBorder(Rectangle.TOP);
            reset.getDefaultCell().setBorderColor(colorTexto);
            reset.getDefaultCell().setBackgroundColor(colorFondo);
            reset.setWidthPercentage(100);
            // Three cells, each holding a 100-point ".", add trailing space below the ticket. The
            // same cell object is added three times.
            Font myfont5 = FontFactory.getFont(fontNegrita, 100, negrita, colorPuntito);
            Paragraph textParagraph5 = new Paragraph(".", myfont5);
            PdfPCell ConFondo2 = new PdfPCell(textParagraph5);
            ConFondo2.setHorizontalAlignment(Element.ALIGN_CENTER);
            ConFondo2.setBorder(0);
            reset.addCell(ConFondo2);
            reset.addCell(ConFondo2);
            reset.addCell(ConFondo2);
            document.add(reset);

            PdfPTable header_web = new PdfPTable(1);
            header_web.getDefaultCell().setBorder(Rectangle.TOP);
            header_web.getDefaultCell().setBorderColor(colorTexto);
            header_web.getDefaultCell().setBackgroundColor(colorFondo);
            header_web.setWidthPercentage(100);
            header_web.addCell(new Phrase("\n\n"));
            document.add(header_web);

            // Closing the document completes the PDF so that the print adapter can read it from
            // disk.
            document.close();

        }catch (FileNotFoundException e) {
            // File and iText errors are only logged. IO and JSON errors below are rethrown
            // unchecked into the totales call.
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
     * Same ticket as pdfTicket, written to FILE_PRINT2. The only difference is that the store logo
     * block is left out. Both files are regenerated on every totales call, so a layout change made
     * in one method should be mirrored in the other.
     */
    private void pdfTicket2() {
        try {
            String rutaArchivo = getAppPath();
            File file = new File(rutaArchivo);
            if (!file.exists()) {
                file.mkdirs();
            }

            File myFile = new File(file, FILE_PRINT2);
            FileOutputStream fOut = new FileOutputStream(myFile);
            com.itextpdf.text.Document document = new com.itextpdf.text.Document();
            PdfWriter.getInstance(document, fOut);
            document.open();

            int negrita = Font.BOLD;
            int normal = Font.NORMAL;
            BaseColor colorTexto = BaseColor.BLACK;
            BaseColor colorFondo = BaseColor.WHITE;
            BaseColor colorPuntito = BaseColor.BLACK;
            String fontNegrita = "assets/fonts/m_semibold.ttf";
            String fontRegular = "assets/fonts/m_regular.ttf";
            int fontSize_25 = 25; //GRANDE
            int fontSize_30 = 30; //SUPER GRANDE
            int fontSize_35 = 35; //X2
            int fontSize_17 = 17; //CHICA-MEDIANA

            Font myfont17 = FontFactory.getFont(fontNegrita, fontSize_17, normal, colorTexto);
            Paragraph textParagraph17 = new Paragraph("___________________________________", myfont17);
            PdfPCell linea_pagado_abonos = new PdfPCell(textParagraph17);
            linea_pagado_abonos.setHorizontalAlignment(Element.ALIGN_CENTER);
            linea_pagado_abonos.setBorder(0);

            PdfPTable header_default_negrita = new PdfPTable(1);
            header_default_negrita.getDefaultCell().setBorder(Rectangle.TOP);
            header_default_negrita.getDefaultCell().setBorderColor(colorTexto);
            header_default_negrita.getDefaultCell().setBackgroundColor(colorFondo);
            header_default_negrita.setWidthPercentage(100);

            String datos_nombre = " \n"+Conf.getNombre().toUpperCase();
            Font myfont34 = FontFactory.getFont(fontNegrita, fontSize_35, normal, colorTexto);
            Paragraph textParagraph34 = new Paragraph(datos_nombre, myfont34);
            PdfPCell celdaNombreValet = new PdfPCell(textParagraph34);
            celdaNombreValet.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaNombreValet.setBorder(0);
            header_default_negrita.addCell(celdaNombreValet);

            // The folio is again ja1 index 0, matching the first PDF.
            String datos_ticket = "FOLIO: " + ja1.getString(0);
            Font myfont2 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph2 = new Paragraph(datos_ticket, myfont2);
            PdfPCell celdaFolioComercio = new PdfPCell(textParagraph2);
            celdaFolioComercio.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFolioComercio.setBorder(0);
            header_default_negrita.addCell(celdaFolioComercio);

            // Print time is built the same way as in pdfTicket, with month counted from 0 plus one
            // and single digits zero-padded.
            Calendar fecha = Calendar.getInstance();
            int año= fecha.get(Calendar.YEAR);
            int mes1 = fecha.get(Calendar.MONTH)+1;
            String mes=String.valueOf(mes1);
            if(mes1>9){
            }else{
                mes="0"+mes;
            }
            int dia1 = fecha.get(Calendar.DATE);
            String dia=String.valueOf(dia1);
            if(dia1>9){
            }else{
                dia="0"+dia;
            }
            int hora1 = fecha.get(Calendar.HOUR_OF_DAY);
            String hora=String.valueOf(hora1);
            if(hora1>9){
            }else{
                hora="0"+hora;
            }
            int min1 = fecha.get(Calendar.MINUTE);
            String min=String.valueOf(min1);
            if(min1>9){
            }else{
                min="0"+min;
            }

            String fecha_ticket = dia+"/"+mes+"/"+año +" "+hora+":"+min +"\n";
            Font myfont3 = FontFactory.getFont(fontNegrita, fontSize_35, normal, colorTexto);
            Paragraph textParagraph3 = new Paragraph(fecha_ticket, myfont3);
            PdfPCell celdaFechaTicket = new PdfPCell(textParagraph3);
            celdaFechaTicket.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaFechaTicket.setBorder(0);
            celdaFechaTicket.setPaddingBottom(30f);
            header_default_negrita.addCell(celdaFechaTicket);

            // DATOS DEL COMERCIO
            if(Conf.getNomEst().equals("1")){
                String nomEst = "Comercio:";
                Font myfont35 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
                Paragraph textParagraph35 = new Paragraph(nomEst, myfont35);
                PdfPCell celdaComercioTitulo = new PdfPCell(textParagraph35);
                celdaComercioTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaComercioTitulo.setBorder(0);
                header_default_negrita.addCell(celdaComercioTitulo);

                String datos_comercio = Conf.getComercioNombre().toUpperCase()+"\n \n";
                Font myfont45 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph45 = new Paragraph(datos_comercio, myfont45);
                PdfPCell celdaComercioTexto = new PdfPCell(textParagraph45);
                celdaComercioTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaComercioTexto.setBorder(0);
                header_default_negrita.addCell(celdaComercioTexto);
            }

            // DATOS DEL CLIENTE/TELEFONO/PLACA/DESCRIPCION

            if(Conf.getCliente().equals("1") && !ja1.getString(1).equals("")){
                String cliente = "Cliente:";
                Font myfont36 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
                Paragraph textParagraph36 = new Paragraph(cliente, myfont36);
                PdfPCell celdaClienteTitulo = new PdfPCell(textParagraph36);
                celdaClienteTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaClienteTitulo.setBorder(0);
                header_default_negrita.addCell(celdaClienteTitulo);

                String datos_cliente = ja1.getString(1);
                Font myfont46 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph46 = new Paragraph(datos_cliente, myfont46);
                PdfPCell celdaClienteTexto = new PdfPCell(textParagraph46);
                celdaClienteTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaClienteTexto.setBorder(0);
                celdaClienteTexto.setPaddingBottom(30f);
                header_default_negrita.addCell(celdaClienteTexto);
            }

            if(Conf.getWhat().equals("1")){
                String telefono = "Teléfono:";
                Font myfont37 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
                Paragraph textParagraph37 = new Paragraph(telefono, myfont37);
                PdfPCell celdaTelefonoTitulo = new PdfPCell(textParagraph37);
                celdaTelefonoTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTelefonoTitulo.setBorder(0);
                header_default_negrita.addCell(celdaTelefonoTitulo);

                String datos_telefono = ja1.getString(2);
                Font myfont47 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph47 = new Paragraph(datos_telefono, myfont47);
                PdfPCell celdaTelefonoTexto = new PdfPCell(textParagraph47);
                celdaTelefonoTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTelefonoTexto.setBorder(0);
                celdaTelefonoTexto.setPaddingBottom(30f);
                header_default_negrita.addCell(celdaTelefonoTexto);
            }

            // As in pdfTicket, the plate rows are always present and only the description depends
            // on having a value.
            String placa = "Placa:";
            Font myfont38 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
            Paragraph textParagraph38 = new Paragraph(placa, myfont38);
            PdfPCell celdaPlacaTitulo = new PdfPCell(textParagraph38);
            celdaPlacaTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTitulo.setBorder(0);
            header_default_negrita.addCell(celdaPlacaTitulo);

            String datos_placa = ja1.getString(3);
            Font myfont48 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph48 = new Paragraph(datos_placa, myfont48);
            PdfPCell celdaPlacaTexto = new PdfPCell(textParagraph48);
            celdaPlacaTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaPlacaTexto.setBorder(0);
            celdaPlacaTexto.setPaddingBottom(30f);
            header_default_negrita.addCell(celdaPlacaTexto);

            if(!ja1.getString(4).equals("")){
                String descripcion =  "Descripción:";
                Font myfont39 = FontFactory.getFont(fontRegular, fontSize_25, normal, colorTexto);
                Paragraph textParagraph39 = new Paragraph(descripcion, myfont39);
                PdfPCell celdaDescTitulo = new PdfPCell(textParagraph39);
                celdaDescTitulo.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaDescTitulo.setBorder(0);
                header_default_negrita.addCell(celdaDescTitulo);

                String datos_desc = ja1.getString(4);
                Font myfont49 = FontFactory.getFont(fontNegrita, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph49 = new Paragraph(datos_desc, myfont49);
                PdfPCell celdaDescTexto = new PdfPCell(textParagraph49);
                celdaDescTexto.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaDescTexto.setBorder(0);
                celdaDescTexto.setPaddingBottom(30f);
                header_default_negrita.addCell(celdaDescTexto);
            }

            // This spacer uses the top-bordered default cell, so it draws a line before the
            // concepts.
            header_default_negrita.addCell("\n\n");

            //CONCEPTOS
            for (int i = 0; i < ja3.length(); i=i+21){
                //ITEMS
                try {
                    Font myfont40 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                    Paragraph textParagraph40 = new Paragraph(ja3.getString(i+5)+"\n \n", myfont40);
                    PdfPCell celdaConcepto = new PdfPCell(textParagraph40);
                    celdaConcepto.setHorizontalAlignment(Element.ALIGN_LEFT);
                    celdaConcepto.setBorder(0);
                    header_default_negrita.addCell(celdaConcepto);

                    String cant = ja3.getString(i+7);
                    cant = formato.format(Double.parseDouble(cant.replaceFirst("\\d{4}$", "")));
                    String pu = ja3.getString(i+8);
                    pu = formato.format(Double.parseDouble(pu.replaceFirst("\\d{4}$", "")));
                    String d = ja3.getString(i+10);
                    d = formato.format(Double.parseDouble(d.replaceFirst("\\d{4}$", "")));
                    String tf = ja3.getString(i+11);
                    tf = formato.format(Double.parseDouble(tf.replaceFirst("\\d{4}$", "")));

                    String items_ticket1 = "C: " + cant;
                    Font myfont32 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                    Paragraph textParagraph32 = new Paragraph(items_ticket1, myfont32);
                    PdfPCell celdaCantidad = new PdfPCell(textParagraph32);
                    celdaCantidad.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celdaCantidad.setBorder(0);
                    header_default_negrita.addCell(celdaCantidad);

                    String items_ticket2 = "PU: $" + pu;
                    Font myfont33 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                    Paragraph textParagraph33 = new Paragraph(items_ticket2, myfont33);
                    PdfPCell celdaPrecioU = new PdfPCell(textParagraph33);
                    celdaPrecioU.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celdaPrecioU.setBorder(0);
                    header_default_negrita.addCell(celdaPrecioU);

                    // The discount line per concept needs the flag and a raw value other than
                    // "0.000000".
                    if(Conf.getDescuento().equals("1") && !ja3.getString(i+10).equals("0.000000")){
                        String items_ticket3 = "D: $" + d;
                        Font myfont43 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph43 = new Paragraph(items_ticket3, myfont43);
                        PdfPCell celdaDescuento = new PdfPCell(textParagraph43);
                        celdaDescuento.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaDescuento.setBorder(0);
                        header_default_negrita.addCell(celdaDescuento);
                    }

                    String items_ticket4 = "PF: $" + tf+"\n \n";
                    Font myfont35 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                    Paragraph textParagraph35 = new Paragraph(items_ticket4, myfont35);
                    PdfPCell celdaTotal = new PdfPCell(textParagraph35);
                    celdaTotal.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celdaTotal.setBorder(0);
                    header_default_negrita.addCell(celdaTotal);
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            // SUBTOTALES
            String subtotal1 = this.subtotal1;
            String d = this.descuento;
            String subtotal2 = this.subtotal2;
            String iva = this.iva;
            String total = this.total;

            String sub = "SUBTOTAL: $"+subtotal1+"\n";
            Font myfont27 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph27 = new Paragraph(sub, myfont27);
            PdfPCell celdaSub1 = new PdfPCell(textParagraph27);
            celdaSub1.setHorizontalAlignment(Element.ALIGN_RIGHT);
            celdaSub1.setBorder(0);
            header_default_negrita.addCell(celdaSub1);

            if(Conf.getDescuento().equals("1") && !d.equals("0.00")){
                String a = "DESCUENTO: $"+d+"\n";
                Font myfont28 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph28 = new Paragraph(a, myfont28);
                PdfPCell celdaDesc = new PdfPCell(textParagraph28);
                celdaDesc.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celdaDesc.setBorder(0);
                header_default_negrita.addCell(celdaDesc);

                String b = "SUBTOTAL: $"+subtotal2+"\n";
                Font myfont29 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                Paragraph textParagraph29 = new Paragraph(b, myfont29);
                PdfPCell celdaSub2 = new PdfPCell(textParagraph29);
                celdaSub2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                celdaSub2.setBorder(0);
                header_default_negrita.addCell(celdaSub2);

            }

            // The tax line is added only for NotFac "2".
            if(!Conf.getNotFac().equals("1")){
                if(Conf.getNotFac().equals("2")){
                    String c = "IVA 16%: $"+iva+"\n";
                    Font myfont30 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                    Paragraph textParagraph30 = new Paragraph(c, myfont30);
                    PdfPCell celdaIva = new PdfPCell(textParagraph30);
                    celdaIva.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    celdaIva.setBorder(0);
                    header_default_negrita.addCell(celdaIva);
                }
            }

            String e = "TOTAL: $"+total+"\n";
            Font myfont31 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph31 = new Paragraph(e, myfont31);
            PdfPCell celdaTotalg = new PdfPCell(textParagraph31);
            celdaTotalg.setHorizontalAlignment(Element.ALIGN_RIGHT);
            celdaTotalg.setBorder(0);
            header_default_negrita.addCell(celdaTotalg);

            String f = " \n \n \n";
            Font myfont32 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
            Paragraph textParagraph32 = new Paragraph(f, myfont32);
            PdfPCell celdaTotal = new PdfPCell(textParagraph32);
            celdaTotal.setHorizontalAlignment(Element.ALIGN_LEFT);
            celdaTotal.setBorder(0);
            header_default_negrita.addCell(celdaTotal);

            header_default_negrita.addCell("\n\n");

            String datos_persona = "ABONOS\n \n";
            Font myfont33 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
            Paragraph textParagraph33 = new Paragraph(datos_persona, myfont33);
            PdfPCell celdaConcepto = new PdfPCell(textParagraph33);
            celdaConcepto.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaConcepto.setBorder(0);
            header_default_negrita.addCell(celdaConcepto);

            //ABONOS TICKET

            if (ja4 != null && ja4.length() > 0) {
                // The balance starts at ja2 index 12 and is clamped to 0 on overpayment, with no
                // propina line.
                double g = 0;
                try {
                    g = Double.valueOf(ja2.getString(12));
                } catch (JSONException ex) {
                    throw new RuntimeException(ex);
                }
                for (int i = 0; i < ja4.length(); i=i+14) {
                    try {
                        String fh = ja4.getString(i+12);
                        String[] palabras = fh.split(" ");
                        String fechaAbono = palabras[0];
                        String horaAbono = palabras[1];

                        String items_ticket8 = fechaAbono+"\n"+horaAbono+"\n"+ja4.getString(i+9);
                        Font myfont65 = FontFactory.getFont(fontRegular, fontSize_35, negrita, colorTexto);
                        Paragraph textParagraph65 = new Paragraph(items_ticket8, myfont65);
                        PdfPCell celdaFechayPago = new PdfPCell(textParagraph65);
                        celdaFechayPago.setHorizontalAlignment(Element.ALIGN_LEFT);
                        celdaFechayPago.setBorder(0);
                        header_default_negrita.addCell(celdaFechayPago);

                        double get = Double.parseDouble(ja4.getString(i+5));
                        double antes = g;
                        g = g - get;
                        if(g<0){
                            g=0;
                        }

                        String text = String.valueOf(antes);
                        text = formato.format(Double.parseDouble(text.replaceFirst("\\d{4}$", "")));
                        String text2 = String.valueOf(get);
                        text2 = formato.format(Double.parseDouble(text2.replaceFirst("\\d{4}$", "")));
                        String text3 = String.valueOf(g);
                        text3 = formato.format(Double.parseDouble(text3.replaceFirst("\\d{4}$", "")));

                        String items_ticket5 = "Total $: " + text;
                        Font myfont61 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph61 = new Paragraph(items_ticket5, myfont61);
                        PdfPCell celdaTotal1 = new PdfPCell(textParagraph61);
                        celdaTotal1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaTotal1.setBorder(0);
                        header_default_negrita.addCell(celdaTotal1);

                        String items_ticket6 = "- Abono $:" + text2;
                        Font myfont62 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph62 = new Paragraph(items_ticket6, myfont62);
                        PdfPCell celdaAbono1 = new PdfPCell(textParagraph62);
                        celdaAbono1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaAbono1.setBorder(0);
                        header_default_negrita.addCell(celdaAbono1);

                        Font myfont63 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph63 = new Paragraph("---------------------", myfont63);
                        PdfPCell celdaResto1 = new PdfPCell(textParagraph63);
                        celdaResto1.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaResto1.setBorder(0);
                        header_default_negrita.addCell(celdaResto1);

                        String items_ticket7 = "Saldo $" + text3 + "\n \n ";
                        Font myfont64 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                        Paragraph textParagraph64 = new Paragraph(items_ticket7, myfont64);
                        PdfPCell celdaResto2 = new PdfPCell(textParagraph64);
                        celdaResto2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        celdaResto2.setBorder(0);
                        header_default_negrita.addCell(celdaResto2);

                    } catch (JSONException ex1) {
                        ex1.printStackTrace();
                    }
                }

                // The paid stamp depends on pagado_total, which llenado set during the same load.
                if(pagado_total.equals("1")){
                    Font myfont70 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                    Paragraph textParagraph70 = new Paragraph("\n\n", myfont70);
                    PdfPCell celdaTotal3 = new PdfPCell(textParagraph70);
                    celdaTotal3.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celdaTotal3.setBorder(0);
                    header_default_negrita.addCell(celdaTotal3);

                    Image imgLogoP= null;
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        pagado.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        imgLogoP = Image.getInstance(byteArray);
                        imgLogoP.scaleAbsolute(300f, 300f);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    PdfPCell celdaImgLogoP = new PdfPCell(imgLogoP);
                    celdaImgLogoP.setHorizontalAlignment(Element.ALIGN_CENTER);
                    celdaImgLogoP.setBorder(0);
                    header_default_negrita.addCell(celdaImgLogoP);
                }

                Font myfont71 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                Paragraph textParagraph71 = new Paragraph("\n\n", myfont71);
                PdfPCell celdaTotal4 = new PdfPCell(textParagraph71);
                celdaTotal4.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTotal4.setBorder(0);
                header_default_negrita.addCell(celdaTotal4);
                header_default_negrita.addCell("\n\n");
            } else {
                // Shown when ja4 is null or empty, in place of the payment rows and the stamp.
                Font myfont66 = FontFactory.getFont(fontRegular, fontSize_30, normal, colorTexto);
                Paragraph textParagraph66 = new Paragraph("No existen abonos registrados" + "\n\n" + "\n" + "\n", myfont66);
                PdfPCell celdaTotal2 = new PdfPCell(textParagraph66);
                celdaTotal2.setHorizontalAlignment(Element.ALIGN_CENTER);
                celdaTotal2.setBorder(0);
                header_default_negrita.addCell(celdaTotal2);
                header_default_negrita.addCell("\n\n");
            }

            String link_app = "www.servicio.example \n\n";
            Font myfont41 = FontFactory.getFont(fontNegrita, fontSize_25, negrita, colorTexto);
            Paragraph textParagraph41 = new Paragraph(link_app, myfont41);
            PdfPCell celdaLink = new PdfPCell(textParagraph41);
            celdaLink.setHorizontalAlignment(Element.ALIGN_CENTER);
            celdaLink.setBorder(0);
            header_default_negrita.addCell(celdaLink);

            document.add(header_default_negrita);

            // Puntitos

            PdfPTable reset = new PdfPTable(1);
            reset.getDefaultCell().setBorder(Rectangle.TOP);
            reset.getDefaultCell().setBorderColor(colorTexto);
            reset.getDefaultCell().setBackgroundColor(colorFondo);
            reset.setWidthPercentage(100);
            // Trailing dots that add blank space below the ticket, as in pdfTicket.
            Font myfont5 = FontFactory.getFont(fontNegrita, 100, negrita, colorPuntito);
            Paragraph textParagraph5 = new Paragraph(".", myfont5);
            PdfPCell ConFondo2 = new PdfPCell(textParagraph5);
            ConFondo2.setHorizontalAlignment(Element.ALIGN_CENTER);
            ConFondo2.setBorder(0);
            reset.addCell(ConFondo2);
            reset.addCell(ConFondo2);
            reset.addCell(ConFondo2);
            document.add(reset);

            PdfPTable header_web = new PdfPTable(1);
            header_web.getDefaultCell().setBorder(Rectangle.TOP);
            header_web.getDefaultCell().setBorderColor(colorTexto);
            header_web.getDefaultCell().setBackgroundColor(colorFondo);
            header_web.setWidthPercentage(100);
            header_web.addCell(new Phrase("\n\n"));
            document.add(header_web);

            // Completes FILE_PRINT2 so printPDF2 can read it.
            document.close();

        }catch (FileNotFoundException e) {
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
     * Hands FILE_PRINT to the system print framework through PdfDocumentAdapter. The path is
     * getAppPath() plus the file name, which works because getAppPath() ends in a separator. The
     * dialog is closed and the Pdf button image reset only if the dialog is still showing, and any
     * exception becomes a toast with its message.
     */
    private void printPDF() {
        PrintManager printManager=(PrintManager) getSystemService(Context.PRINT_SERVICE);
        try{
            PrintDocumentAdapter printAdapter=new PdfDocumentAdapter(TFListaPagos2.this, new StringBuilder(getAppPath()).append(FILE_PRINT).toString(), FILE_PRINT);
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
            if (loadingProcess != null && loadingProcess.isShowing()) {
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(Pdf,1);
            }

        }catch (Exception e){
            Toast.makeText(this, e.getMessage()+"", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as printPDF, but prints FILE_PRINT2 and resets the Pdf2 button image.
     */
    private void printPDF2() {
        PrintManager printManager=(PrintManager) getSystemService(Context.PRINT_SERVICE);
        try{
            PrintDocumentAdapter printAdapter=new PdfDocumentAdapter(TFListaPagos2.this, new StringBuilder(getAppPath()).append(FILE_PRINT2).toString(), FILE_PRINT2);
            printManager.print("Document", printAdapter, new PrintAttributes.Builder().build());
            if (loadingProcess != null && loadingProcess.isShowing()) {
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(Pdf2,1);
            }

        }catch (Exception e){
            Toast.makeText(this, e.getMessage()+"", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the app's external files directory with a trailing separator, so callers can append
     * a file name directly. mkdirs returns false when the directory already exists, and then mkdir
     * is tried, which has nothing to create.
     */
    private String getAppPath() {
        File direct = new File(getExternalFilesDir(null),"");
        if(!direct.mkdirs()){
            direct.mkdir();
        }
        return direct.getPath()+File.separator;
    }

    /**
     * Posts only the vehicle id. A literal "error" body restarts this screen. Any other body,
     * including an empty one, counts as success and opens TrabajadorFinanzas. Both outcomes use
     * the success-style toast, and a network error only closes the dialog and stays on the screen.
     */
    public void marcar_pagado() {
        String URL = "https://servicio.example/app/t_79.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                String result = Response.replace("][", ",");
                if (result.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TFListaPagos2.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos2.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(TFListaPagos2.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), TrabajadorFinanzas.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Switches the order between note and invoice in IVA mode "0"; dato_r is 1 or 2 from the
     * selected radio button. The tax and total it sends are computed inside getParams, which
     * Volley calls when it builds the request body, and they overwrite the iva, iva_total and
     * total fields. On "error" it opens the Proceso activity; otherwise it restarts this screen so
     * the chain reloads the new amounts.
     */
    public void factura2(int dato_r) {
        String URL = "https://servicio.example/app/t_76.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                String result = Response.replace("][", ",");
                if (result.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TFListaPagos2.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(TFListaPagos2.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos2.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                try {
                    // A current NotFac of "2" sends the post-discount subtotal as the total with
                    // no tax. A current "1" adds 16% of that subtotal.
                    if (ja2.getString(13).equals("2")) {
                        String sub3 = ja2.getString(9);
                        // subtotal21 keeps its grouping commas, for example "1,000.00", and is
                        // sent that way as total in this branch.
                        String subtotal21 = formato.format(Double.parseDouble(sub3.replaceFirst("\\d{4}$", "")));
                        iva = "0.00";
                        iva_total = "0.00";
                        total = subtotal21;
                    } else if (ja2.getString(13).equals("1")) {
                        String sub3 = ja2.getString(9);
                        String subtotal21 = formato.format(Double.parseDouble(sub3.replaceFirst("\\d{4}$", "")));
                        // Worked example with ja2 index 9 at "1000.000000": subtotal21 is
                        // "1,000.00", ivas is 160.0, iva1 is "160.00" and then 160.0, b1 is 1000.0
                        // and t is 1160.0. The request sends iva "16.000000", iva_total "160.0"
                        // and total "1,160.00". The subtotal is parsed as a float first, so it
                        // carries float precision before being widened.
                        double ivas = Float.parseFloat(ja2.getString(9));
                        ivas = (double)(16 * ivas)/100;
                        ivas = Double.parseDouble(String.valueOf(ivas));
                        String iv = String.valueOf(ivas);
                        String iva1 = formato.format(Double.parseDouble(iv.replaceFirst("\\d{4}$", "")));
                        // Commas are removed before reparsing because formato output such as
                        // "1,000.00" cannot be read by Double.parseDouble.
                        iva1 = iva1.replace(",","").trim();
                        double iv1 = Double.parseDouble(iva1);
                        String b = subtotal21;
                        String sub4 = b.replace(",","").trim();
                        double b1 = Double.parseDouble(sub4);
                        double t = (iv1+b1);
                        String to = String.valueOf(t);
                        String total1 = formato.format(Double.parseDouble(to.replaceFirst("\\d{4}$", "")));
                        iva = "16.000000";
                        iva_total = String.valueOf(iv1);
                        total = total1;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                // The order id comes from Conf, where totales stored it from ja2 index 0.
                params.put("id_pedido", Conf.getPedido());
                params.put("iva",iva);
                params.put("iva_total", iva_total);
                params.put("total", total);
                params.put("dato", String.valueOf(dato_r));
                Log.e("LogPagos","params: "+params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Switches note or invoice in IVA mode "1", sending only the order id and the choice (1 for
     * Nota, 2 for Fact). Both outcomes restart this screen so the chain reloads; they differ only
     * in the toast text.
     */
    public void factura3(int dato_r) {
        String URL = "https://servicio.example/app/t_74.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String Response) {
                String result = Response.replace("][", ",");
                if (result.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(TFListaPagos2.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos2.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(TFListaPagos2.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), TFListaPagos2.class);
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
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
     * After the default back handling, opens TrabajadorFinanzas and finishes this screen, so going
     * back always lands on that screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), TrabajadorFinanzas.class);
        startActivity(intent);
        finish();
    }

}
