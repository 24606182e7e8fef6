/*
 * Shows the payment summary of one service order and turns it into printable receipts. On start it
 * chains four POST requests, each launched from the previous one's success callback, filling ja1
 * (client, phone, plate and folio data), ja2 (totals), ja3 (line items) and ja4 (payments) in that
 * order. The last callback fills the payment grid, writes the totals on screen and renders two PDF
 * receipts into the app's external files folder. The print buttons send the same data to the
 * printer saved by EscPosHelper. Other buttons share a chat link, mark the order paid or switch it
 * between note and invoice, after which the screen is reopened or left.
 */
package mx.rendadex.techelkm.Finanzas;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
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
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Utils.PdfDocumentAdapter;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each note/invoice change reopens a fresh instance and finishes this one, as does a failed
 * mark-paid request, so every field below lives for one run of the load chain and is never
 * refreshed in place.
 */
public class FListaPagos2 extends Menu  {
    private Configuracion Conf;
    LinearLayout registrar3, registrar33, alert, Cliente1;
    LinearLayout tipfactnota1, tipfactnota2;
    ImageButton Whats, Nuevo, Pdf, Pdf2, Proceso;
    TextView espacio2, espacio3, espacio5, ediTextCantItem, ediTextSubTotal1, editTextDesc, ediTextSubTotal2, ediTextIva, ediTextTotal;
    TextView folio, placas, cliente,  fecha, descripcion, telefono;
    LinearLayout espacioTelefono, telefono1;
    /**
     * Guard flags for the two radio-group listeners. totales() clears them before calling check()
     * and sets them again afterwards, because RadioGroup.check() fires the OnCheckedChangeListener
     * and would otherwise send a factura2 or factura3 request just for showing the stored state.
     */
    boolean userInteraction = false;
    boolean userInteraction2 = false;
    private GridView gridList;
    /**
     * Display strings for the amounts, already run through formato (e.g. "1,234.50") by totales();
     * the ticket and PDF builders copy them as they are, and factura2's getParams overwrites iva,
     * iva_total and total. pagado_total is "0" until llenado finds a payment that brings the
     * balance to zero, then "1"; foliot is built in autoinfo.
     */
    String items, subtotal2, subtotal1, iva, iva_total,  descuento,  total, pagado_total, dato, fact, ivaspor, porcen, check_tareas, foliot;
    LoadingProcess loadingProcess;
    /**
     * Flat arrays built from the server's concatenated replies: ja1 from autoinfo, ja2 from
     * pedido, ja3 from conceptos, ja4 from abonos. Records in ja3 and ja4 are read in fixed-size
     * blocks of 21 and 14 entries. ja4 stays null when the payments request answers "error", which
     * every reader checks before looping.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;
    DecimalFormat formato;
    DecimalFormatSymbols simbolos;
    String link;
    /**
     * Value of ja1 entry 6, stored by autoinfo and printed as the asesorn field of the thermal
     * tickets, with "No asignado" substituted when it is empty.
     */
    private String nCa = "";
    ArrayList<String> conceptos;
    RadioGroup radioGroup, radioGroup2;
    boolean mostrarProgressDialog = true;
    /**
     * External files directory of the app, set in onCreate; the merchant logo is read from
     * logoComercio.png directly inside it by onCreate, both thermal tickets and pdfTicket.
     */
    private String rutaBaseLocal = "";
    private Bitmap imgBitmapLogoComercio = null;
    /**
     * Stamp image decoded once from the drawable resource in onCreate; the PDFs compress it to
     * PNG, and the thermal tickets pass it as lpagado once the order is fully paid.
     */
    Bitmap pagado;
    /**
     * File names of the two receipts written by pdfTicket and pdfTicket2 into getAppPath(); every
     * load overwrites both.
     */
    private static final String FILE_PRINT="ticektF3.pdf";
    private static final String FILE_PRINT2="ticektF34.pdf";
    /**
     * Placeholder shown instead of the payment grid when the payments request answers the literal
     * "error".
     */
    private LinearLayout linLaySinItems;
    /**
     * Binds the views, shows the spinner and starts the request chain with autoinfo() before
     * wiring the buttons. Settings read from Conf decide which controls appear: the first print
     * button needs Ticketb "1" and ticket type 4, the share button needs What "1", and the IVA
     * flag picks which radio group gets a listener. The number formatter is created after
     * autoinfo() is called; this works because Volley delivers the callbacks that use it later, on
     * the main thread, after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flistapagos2);
        Conf=new Configuracion(this);
        // Starts as unpaid; only llenado switches it to "1", which hides the new-payment and
        // mark-paid buttons and adds the paid stamp to the receipts.
        pagado_total="0";
        Conf.setCodigo(null);
        Conf.setDes(null);
        conceptos = new ArrayList<String>();
        registrar33 = findViewById(R.id.registrar33);
        registrar3 = findViewById(R.id.registrar3);
        alert = findViewById(R.id.alert);
        Cliente1 = findViewById(R.id.setCliente1);
        gridList = findViewById(R.id.gridList);
        Whats = findViewById(R.id.btnWhats);
        Nuevo = findViewById(R.id.btnNuevo);
        Pdf = findViewById(R.id.btnPdf);
        Pdf2 = findViewById(R.id.btnPdf2);
        Proceso = findViewById(R.id.btnProceso);
        espacio2=(TextView) findViewById(R.id.espacio2);
        espacio5=(TextView) findViewById(R.id.espacio5);
        espacio3=(TextView) findViewById(R.id.espacio3);
        ediTextCantItem=(TextView) findViewById(R.id.ediTextCantItem);
        ediTextSubTotal1=(TextView) findViewById(R.id.ediTextSubTotal1);
        editTextDesc=(TextView) findViewById(R.id.editTextDesc);
        ediTextSubTotal2=(TextView) findViewById(R.id.ediTextSubTotal2);
        ediTextIva = (TextView) findViewById(R.id.ediTextIva);
        ediTextTotal=(TextView) findViewById(R.id.ediTextTotal);
        folio=(TextView) findViewById(R.id.setFolio);
        placas=(TextView) findViewById(R.id.setPlacas);
        cliente=(TextView) findViewById(R.id.setCliente);
        fecha=(TextView) findViewById(R.id.setFecha);
        descripcion=(TextView) findViewById(R.id.setDescripcion);
        telefono1=(LinearLayout) findViewById(R.id.setTel1);
        espacioTelefono=(LinearLayout) findViewById(R.id.espacioTelefono);
        telefono=(TextView) findViewById(R.id.setTelefono);
        tipfactnota1 = findViewById(R.id.tipfactnota1);
        tipfactnota2 = findViewById(R.id.tipfactnota2);
        linLaySinItems = findViewById(R.id.linLaySinItems);
        loadingProcess = new LoadingProcess(this);
        // The spinner covers the screen until totales() cancels it at the end of a successful
        // load, or until a request in the chain fails.
        loadingProcess.show();

        pagado = BitmapFactory.decodeResource(this.getResources(), R.drawable.pagado);

        // First link of the chain autoinfo → pedido → conceptos → abonos → totales. It returns at
        // once and the rest runs in Volley callbacks, so ja1–ja4 are still null for the remainder
        // of onCreate and until those replies arrive.
        autoinfo();
        // The first print button and, when sharing is on, the espacio5 spacer show only when the
        // Ticketb setting is "1" and Conf reports ticket type 4; the second print button's
        // visibility is not changed here.
        if ("1".equals(Conf.getTicketb())&&Conf.tieneTicket(4)) {
            Pdf.setVisibility(View.VISIBLE);
        }
        Nuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i= new Intent (getApplicationContext(), FPagoRegistro.class);
                startActivity(i);
                finish();
            }
        });
        Log.e("Debug1","Facturacion: "+Conf.getWhat());
        // What "1" enables the share button and builds its link; "0" hides the button and its
        // spacer; any other value leaves both as the layout declares them.
        if (Conf.getWhat().equals("1")){
            if ("1".equals(Conf.getTicketb()) && Conf.tieneTicket(4)) {
                espacio5.setVisibility(View.VISIBLE);
            }
            Whats.setVisibility(View.VISIBLE);
            // Query string naming the vehicle, valet and merchant ids. It is Base64-encoded with
            // NO_WRAP so the token has no line breaks and can be appended to the link as its data
            // parameter.
            String datos = "id="+ Conf.getUsuPlacas() + "&id_valet=" + Conf.getUsuValet() + "&id_comercio=" + Conf.getComercio();
            String token = Base64.encodeToString(datos.getBytes(), Base64.NO_WRAP);
            try {
                Conf.setLink("https://valet.example/plataforma/cliente/pedidos_pdf.php?data="+token);
                // Message shared with the client. It embeds the link just stored in Conf and ends
                // with the merchant name. It is built once here, so later changes to Conf's link
                // do not reach it.
                link = "Estimado cliente, le informamos que su servicio ya ha sido concluido y liquidado en tu totalidad.\n\n" +
                        "Puede descargar el documento con el detalle correspondiente en el siguiente enlace:\n\n" +
                        Conf.getLink() +
                        "\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\nGracias.\n" +
                        Conf.getComercioNombre();
                Whats.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The number comes from Conf, which autoinfo overwrites with ja1 entry 2
                        // once the first reply arrives. An empty number shows a dialog whose two
                        // button callbacks do nothing, instead of opening the chat.
                        if (Conf.getNumber().equals("")){
                            AlertaGeneral.showCustomDialog(FListaPagos2.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {

                                }
                                @Override
                                public void onNegativeClick() {

                                }
                            }, "", "No existe un número de teléfono registrado.", false, true);
                        }else{
                            OpcionesBotones.imageBotonPresionado(Whats,0);
                            loadingProcess.show();
                            mostrarProgressDialog = false;
                            try {
                                // Prefixes the stored number with +52 and URL-encodes the message
                                // as UTF-8 so spaces, line breaks and accents survive in the text
                                // query parameter. ACTION_VIEW hands the resulting web link to
                                // whatever app handles it. Any failure, including no app able to
                                // open it, is only logged.
                                String numeroTel = "+52"+Conf.getNumber();
                                String mensaje = URLEncoder.encode(link, "UTF-8");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String uri = "https://wa.me/"+numeroTel+"?text="+mensaje;
                                intent.setData(Uri.parse(uri));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The spinner is cancelled right after startActivity returns, not when
                            // the other app closes, because startActivity does not wait for it.
                            loadingProcess.cancel();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (Conf.getWhat().equals("0")){
            espacio5.setVisibility(View.GONE);
            Whats.setVisibility(View.GONE);
        }
        // Sends the mark-paid request; its reply then either reloads this screen or leaves it for
        // the dashboard.
        Proceso.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                marcar_pagado();
            }
        });

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup2 = findViewById(R.id.radioGroup2);
        // Only the group for the current IVA mode gets a listener. Mode "0" uses radioGroup with
        // factura2 (1 or 2), and mode "1" uses radioGroup2 with factura3 (nota 1, factura 2). Any
        // other value leaves both groups without a listener.
        if (Conf.getIVA().equals("0")){
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (userInteraction) {
                    if (checkedId == R.id.radioButton1) {
                        factura2(1);
                    } else if (checkedId == R.id.radioButton2) {
                        factura2(2);
                    }
                }
            });
        }else if (Conf.getIVA().equals("1")){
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
        // Fixed symbols make formatting independent of the device locale. With pattern #,##0.00,
        // 1234.5 becomes "1,234.50" and 0 becomes "0.00", the form the code later compares against
        // "0.00".
        simbolos = new DecimalFormatSymbols();
        simbolos.setDecimalSeparator('.');//punto como separador de decimales
        simbolos.setGroupingSeparator(',');//coma como separador de miles
        formato = new DecimalFormat("#,##0.00", simbolos);
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");
        // Dexter asks for WRITE_EXTERNAL_STORAGE before the print buttons get their listeners, so
        // until the result comes back a tap on them does nothing.
        Dexter.withActivity(FListaPagos2.this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    // Runs on grant and, through the denial handler with a null response, also
                    // after a denial, so both print buttons end up bound either way. Each click
                    // shows the spinner and sends one ticket to the saved printer.
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        Pdf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                Ticket5();
                            }
                        });
                        Pdf2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadingProcess.show();
                                mostrarProgressDialog = false;
                                Ticket6();
                            }
                        });
                    }
                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        ToastValet.mostrarToastIncorrecto(FListaPagos2.this, response.getPermissionName()+ "need enable");
                        onPermissionGranted(null);
                    }
                    // Continues straight to the system permission prompt without showing an
                    // explanation first.
                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }

    /**
     * Tickets impresos con EscPosHelper
     */

    private void Ticket5() {

        // Prints a receipt on the printer saved by EscPosHelper, building an EscPosHelper.Finanzas
        // from ja1–ja4 and the totals strings. It must run after totales(), which fills subtotal1,
        // descuento, subtotal2, iva and total. The logo is decoded from disk on every call, so a
        // logo replaced after onCreate is still picked up.
        Bitmap imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");
        Bitmap imgBitmapLogoComercio1 = pagado;

        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);
        try {
            // Without a saved printer address the spinner is cancelled and nothing is sent.
            String mac = EscPosHelper.getMacGuardada(this);
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }
            // Uses the phone's current time, not the order date, with each part padded to two
            // digits. For example, month index 2 (+1 = 3) becomes "03" and minute 7 becomes "07",
            // while 12 stays "12", giving dd/MM/yyyy HH:mm.
            Calendar fecha1 = Calendar.getInstance();
            int anio1 = fecha1.get(Calendar.YEAR);
            int mes11 = fecha1.get(Calendar.MONTH)+1;
            String mes1;
            if(mes11>9){
                mes1=String.valueOf(mes11);
            }else{
                mes1="0"+mes11;
            }
            int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);
            String dia1;
            if(dia11>9){
                dia1 = String.valueOf(dia11);
            }else{
                dia1 = "0"+dia11;
            }

            int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
            String hora1;
            if(hora11>9){
                hora1 = String.valueOf(hora11);
            }else{
                hora1 = "0"+hora11;
            }
            int min11 = fecha1.get(Calendar.MINUTE);
            String min1;
            if(min11>9){
                min1 = String.valueOf(min11);
            }else{
                min1 = "0"+min11;
            }
            // Each header field is filled only when its Conf flag is "1" and is otherwise left
            // null. Client, plate and description are also left null when the ja1 value is an
            // empty string. Plate and description both follow the Placat flag, and the phone
            // follows the same What flag that shows the share button.
            EscPosHelper.Finanzas j = new EscPosHelper.Finanzas();
            j.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            j.folio = Conf.getFoliot().equals("1") ? this.foliot : null;
            j.fecha = Conf.getFechat().equals("1") ? dia1+"/"+mes1+"/"+anio1+" "+hora1+":"+min1 : null;
            j.logo = Conf.getLogEst().equals("1") ? imgBitmapLogoComercio : null;
            j.comercio = Conf.getNomEst().equals("1") ? (Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC()) : null;
            j.cliente = Conf.getCliente().equals("1") ? (!ja1.getString(1).equals("") ? ja1.getString(1) : null) : null;
            j.telefono = Conf.getWhat().equals("1") ? ja1.getString(2) : null;
            j.placa = Conf.getPlacat().equals("1") ? (!ja1.getString(3).equals("") ? ja1.getString(3) : null) : null;
            j.descripcion = Conf.getPlacat().equals("1") ? (!ja1.getString(4).equals("") ? ja1.getString(4) : null) : null;
            // With the Asesor flag on, the advisor lines never stay empty: a blank Conf name or a
            // blank ja1 entry 6 prints "No asignado".
            j.asesor = Conf.getAsesor().equals("1") ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            j.asesorn = Conf.getAsesor().equals("1") ? (!nCa.equals("") ? nCa : "No asignado") : null;

            List<EscPosHelper.ItemTicketFinanzas> items = new ArrayList<>();
            // ja3 holds the line items back to back, 21 entries each. For each item the code reads
            // the concept at offset 5, quantity at 7, unit price at 8, discount at 10 and final
            // price at 11. Each number drops its last four digits before parsing, so "125.500000"
            // becomes "125.50", parses to 125.5 and is formatted "125.50". An empty ja3 yields an
            // empty item list.
            for (int i = 0; i < ja3.length(); i += 21) {
                EscPosHelper.ItemTicketFinanzas item = new EscPosHelper.ItemTicketFinanzas();
                item.concepto = ja3.getString(i + 5);
                String cantt1 = ja3.getString(i + 7);
                item.cantidad = formato.format(Double.parseDouble(cantt1.replaceFirst("\\d{4}$", "")));
                String preciou1 = ja3.getString(i + 8);
                item.precio_unitario = formato.format(Double.parseDouble(preciou1.replaceFirst("\\d{4}$", "")));
                String desc1 = ja3.getString(i + 10);
                item.descuentoc = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$", "")));
                String total1 = ja3.getString(i + 11);
                item.precio_final = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));
                items.add(item);
            }
            j.items = items;

            String subtotal11 = subtotal1;
            String descuento1 = descuento;
            String subtotal22 = subtotal2;
            String iva1 = iva;
            String total1 = total;

            j.subtotal1 = subtotal11;
            // The discount line needs the Descuento flag, while the second subtotal depends only
            // on the discount amount, with "0.00" meaning none. The IVA line is set only in IVA
            // mode "0" with NotFac "2", reading "IVA 16%: $" plus the formatted amount, and is
            // null in every other case.
            j.descuento = Conf.getDescuento().equals("1") ? descuento1 : null;
            j.subtotal2 = !descuento1.equals("0.00") ? subtotal22 : null;
            j.iva = Conf.getIVA().equals("0") ? (Conf.getNotFac().equals("1") ? null : Conf.getNotFac().equals("2") ? "IVA 16%: $"+iva1 : null) : Conf.getIVA().equals("1") ? null : null;
            j.total = total1;

            List<EscPosHelper.ItemTicketFinanzas2> items2 = new ArrayList<>();
            // Payments are listed only when abonos stored data; otherwise items2 stays an empty
            // list.
            if (ja4 != null && ja4.length() > 0) {
                double restante;
                try {
                    // The running balance starts from ja2 entry 12, the same raw total shown as
                    // Total on screen. A missing entry is rethrown unchecked and is not caught by
                    // the JSONException handler at the end.
                    restante = Double.valueOf(ja2.getString(12));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // Walks ja4 in blocks of 14 entries: offset 12 is the date-time, 9 the payment
                // text and 5 the amount. For each payment it records the balance before it, the
                // amount and the balance after. With a total of 500 and payments of 300 then 250,
                // the first gives 500 − 300 = 200 with no tip; the second gives 200 − 250 = −50,
                // so tip 50.00 and balance 0.00.
                for (int i = 0; i < ja4.length(); i += 14) {
                    EscPosHelper.ItemTicketFinanzas2 item2 = new EscPosHelper.ItemTicketFinanzas2();
                    String f1 = ja4.getString(i + 12);
                    // The date-time is split at spaces into date and time; partes[1] must exist,
                    // so the value has to contain a space.
                    String[] partes = f1.split(" ");
                    String fechaa = partes[0];
                    String hooraa = partes[1];
                    item2.fecha = fechaa;
                    item2.hora=hooraa;
                    item2.pago = ja4.getString(i + 9);
                    double abono = Double.parseDouble(ja4.getString(i + 5));
                    double totals = restante;
                    restante -= abono;
                    double propina = 0;
                    // A negative balance means this payment exceeded what was owed. The excess
                    // becomes the tip, and the balance is clamped so any later payment starts from
                    // zero.
                    if (restante < 0) {
                        propina = Math.abs(restante);
                        restante = 0;
                    }

                    // Example of the formatting path for a running value: 500.0 gives "500.0",
                    // which the four-digit strip leaves unchanged, and formato turns it into
                    // "500.00".
                    String total = String.valueOf(totals);
                    String total0 = formato.format(Double.parseDouble(total.replaceFirst("\\d{4}$", "")));

                    String abono1 = String.valueOf(abono);
                    String abono2 = formato.format(Double.parseDouble(abono1.replaceFirst("\\d{4}$", "")));

                    String resto = String.valueOf(restante);
                    String resto1 = formato.format(Double.parseDouble(resto.replaceFirst("\\d{4}$", "")));

                    String propinas = String.valueOf(propina);
                    String propina1 = formato.format(Double.parseDouble(propinas.replaceFirst("\\d{4}$", "")));

                    item2.total = total0;
                    item2.abono = abono2;
                    item2.saldo = resto1;
                    // After the clamp the balance is 0 whenever the total has been reached. The
                    // tip, "0.00" for an exact payoff, is therefore set on the payment that clears
                    // the balance and on any after it, while partial payments get null.
                    item2.propina = restante==0 ? propina1 : null;

                    items2.add(item2);
                }
            }
            j.items2 = items2;

            // The paid stamp is added only when llenado found the balance cleared while building
            // the grid from the same ja4 data.
            j.lpagado = pagado_total.equals("1") ? imgBitmapLogoComercio1 : null;

            // TFinanzasCorto turns the data into printer output, and imprimir sends it to the
            // saved address. Both callbacks close the spinner, and a failure shows a toast with
            // the helper's message. The JSONException catch below covers the lookups into ja1, ja3
            // and ja4.
            helper.imprimir(mac, helper.TFinanzasCorto(j), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos2.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(FListaPagos2.this, msg);
                }
            });
        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * Same flow and field rules as Ticket5, but it fills EscPosHelper.Finanzas3 with
     * ItemTicketFinanzas3 items and ItemTicketFinanzas4 payments and renders it through
     * TFinanzas3Corto; it is bound to the second print button. A change to the header, item or
     * balance logic has to be made in both methods to keep the two tickets consistent.
     */
    private void Ticket6() {

        Bitmap imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");
        Bitmap imgBitmapLogoComercio1 = pagado;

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
            int mes11 = fecha1.get(Calendar.MONTH)+1;
            String mes1;
            if(mes11>9){
                mes1=String.valueOf(mes11);
            }else{
                mes1="0"+mes11;
            }
            int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);
            String dia1;
            if(dia11>9){
                dia1 = String.valueOf(dia11);
            }else{
                dia1 = "0"+dia11;
            }

            int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
            String hora1;
            if(hora11>9){
                hora1 = String.valueOf(hora11);
            }else{
                hora1 = "0"+hora11;
            }
            int min11 = fecha1.get(Calendar.MINUTE);
            String min1;
            if(min11>9){
                min1 = String.valueOf(min11);
            }else{
                min1 = "0"+min11;
            }
            EscPosHelper.Finanzas3 j = new EscPosHelper.Finanzas3();
            j.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            j.folio = Conf.getFoliot().equals("1") ? this.foliot : null;
            j.fecha = Conf.getFechat().equals("1") ? dia1+"/"+mes1+"/"+anio1+" "+hora1+":"+min1 : null;
            j.logo = Conf.getLogEst().equals("1") ? imgBitmapLogoComercio : null;
            j.comercio = Conf.getNomEst().equals("1") ? (Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC()) : null;
            j.cliente = Conf.getCliente().equals("1") ? (!ja1.getString(1).equals("") ? ja1.getString(1) : null) : null;
            j.telefono = Conf.getWhat().equals("1") ? ja1.getString(2) : null;
            j.placa = Conf.getPlacat().equals("1") ? (!ja1.getString(3).equals("") ? ja1.getString(3) : null) : null;
            j.descripcion = Conf.getPlacat().equals("1") ? (!ja1.getString(4).equals("") ? ja1.getString(4) : null) : null;
            j.asesor = Conf.getAsesor().equals("1") ? (!Conf.getNAsesor().equals("") ? Conf.getNAsesor() : "No asignado") : null;
            j.asesorn = Conf.getAsesor().equals("1") ? (!nCa.equals("") ? nCa : "No asignado") : null;

            List<EscPosHelper.ItemTicketFinanzas3> items = new ArrayList<>();
            for (int i = 0; i < ja3.length(); i += 21) {
                EscPosHelper.ItemTicketFinanzas3 item = new EscPosHelper.ItemTicketFinanzas3();
                item.concepto = ja3.getString(i + 5);
                String cantt1 = ja3.getString(i + 7);
                item.cantidad = formato.format(Double.parseDouble(cantt1.replaceFirst("\\d{4}$", "")));
                String preciou1 = ja3.getString(i + 8);
                item.precio_unitario = formato.format(Double.parseDouble(preciou1.replaceFirst("\\d{4}$", "")));
                String desc1 = ja3.getString(i + 10);
                item.descuentoc = formato.format(Double.parseDouble(desc1.replaceFirst("\\d{4}$", "")));
                String total1 = ja3.getString(i + 11);
                item.precio_final = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));
                items.add(item);
            }
            j.items = items;

            String subtotal11 = subtotal1;
            String descuento1 = descuento;
            String subtotal22 = subtotal2;
            String iva1 = iva;
            String total1 = total;

            j.subtotal1 = subtotal11;
            j.descuento = Conf.getDescuento().equals("1") ? descuento1 : null;
            j.subtotal2 = !descuento1.equals("0.00") ? subtotal22 : null;
            j.iva = Conf.getIVA().equals("0") ? (Conf.getNotFac().equals("1") ? null : Conf.getNotFac().equals("2") ? "IVA 16%: $"+iva1 : null) : Conf.getIVA().equals("1") ? null : null;
            j.total = total1;

            // Payment rows repeat Ticket5's running-balance rule: balance before, amount and
            // balance after, with any overpayment reported as the tip once the balance is clamped
            // to zero.
            List<EscPosHelper.ItemTicketFinanzas4> items2 = new ArrayList<>();
            if (ja4 != null && ja4.length() > 0) {
                double restante;
                try {
                    restante = Double.valueOf(ja2.getString(12));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                for (int i = 0; i < ja4.length(); i += 14) {
                    EscPosHelper.ItemTicketFinanzas4 item2 = new EscPosHelper.ItemTicketFinanzas4();
                    String f1 = ja4.getString(i + 12);
                    String[] partes = f1.split(" ");
                    String fechaa = partes[0];
                    String hooraa = partes[1];
                    item2.fecha = fechaa;
                    item2.hora=hooraa;
                    item2.pago = ja4.getString(i + 9);
                    double abono = Double.parseDouble(ja4.getString(i + 5));
                    double totals = restante;
                    restante -= abono;
                    double propina = 0;
                    if (restante < 0) {
                        propina = Math.abs(restante);
                        restante = 0;
                    }

                    String total = String.valueOf(totals);
                    String total0 = formato.format(Double.parseDouble(total.replaceFirst("\\d{4}$", "")));

                    String abono1 = String.valueOf(abono);
                    String abono2 = formato.format(Double.parseDouble(abono1.replaceFirst("\\d{4}$", "")));

                    String resto = String.valueOf(restante);
                    String resto1 = formato.format(Double.parseDouble(resto.replaceFirst("\\d{4}$", "")));

                    String propinas = String.valueOf(propina);
                    String propina1 = formato.format(Double.parseDouble(propinas.replaceFirst("\\d{4}$", "")));

                    item2.total = total0;
                    item2.abono = abono2;
                    item2.saldo = resto1;
                    item2.propina = restante==0 ? propina1 : null;

                    items2.add(item2);
                }
            }
            j.items2 = items2;

            j.lpagado = pagado_total.equals("1") ? imgBitmapLogoComercio1 : null;

            helper.imprimir(mac, helper.TFinanzas3Corto(j), new EscPosHelper.Callback() {
                @Override public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos2.this, "Ticket impreso ✓");
                }
                @Override public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(FListaPagos2.this, msg);
                }
            });
        } catch (JSONException e) {
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    /**
     * First request of the load chain. It posts the vehicle, valet and merchant ids (method 1 is
     * Volley's POST). On success it stores ja1, the folio, the advisor value and the client phone,
     * then calls pedido(). A JSON or network error cancels the spinner and stops the chain, and an
     * empty body stops it without any further call. A new RequestQueue is created per call, as in
     * the other requests.
     */
    public void autoinfo() {
        String URL = "https://valet.example/app/t_65.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest=new StringRequest(1,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can be several JSON arrays separated by " ][ ". Replacing that
                // separator with a comma merges them into one flat array, so ["7","x" ][ "9"]
                // becomes ["7","x","9"]. Here the separator must include the spaces, unlike the
                // later requests.
                String res = response.replace(" ][ ",",");
                if(res.length()>0) {
                    try {
                        ja1 = new JSONArray(res);
                        // Folio shown and printed. It is ja1 entry 7 joined to entry 8 with a
                        // hyphen ("A" and "15" give "A-15"), or the vehicle id from Conf when
                        // entry 7 is empty.
                        foliot= ja1.getString(7).isEmpty() ? Conf.getUsuPlacas():ja1.getString(7)+"-"+ja1.getString(8);
                        nCa = ja1.getString(6);
                        // Stores the client phone in Conf, where the share button reads it.
                        Conf.setNumber(ja1.getString(2));
                        pedido();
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
                Log.e("Error ",  "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("id_auto",Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second request: loads the totals array ja2 and then calls conceptos(). The separator merged
     * here is "][" without spaces, so [1,2][3] becomes [1,2,3].
     */
    public void pedido() {
        String URL = "https://valet.example/app/t_66.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest=new StringRequest(1, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String res = response.replace("][",",");
                if(res.length()>0) {
                    try {
                        ja2 = new JSONArray(res);
                        // The note/invoice flag (ja2 entry 13) is stored before conceptos runs and
                        // again in totales, so Conf already holds the current value while the
                        // later requests are in flight.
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
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ",  "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("id_auto",Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Third request: loads ja3, the flat list of line items that the tickets and PDFs read in
     * blocks of 21, then calls abonos(). A malformed reply cancels the spinner and ends the chain
     * before payments or totals are shown.
     */
    public void conceptos() {
        String URL = "https://valet.example/app/t_67.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest=new StringRequest(1, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String res = response.replace("][",",");
                if(res.length()>0) {
                    try {
                        ja3 = new JSONArray(res);
                        abonos();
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
                Log.e("Error ",  "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("id_auto",Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Last request: loads ja4, the payments, and fills the grid through llenado(). totales() is
     * called for every reply, so the totals and the PDFs are produced even when there are no
     * payments. Only a network error skips totales() and leaves the screen without totals.
     */
    public void abonos() {
        String URL = "https://valet.example/app/t_68.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest=new StringRequest(1, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Debug1","aBONOS response: "+response);
                String res = response.replace("][",",");
                // The literal reply "error" means no payments: the grid is hidden, the placeholder
                // is shown and ja4 stays null, which the tickets and PDFs treat as an empty
                // payment list. A malformed reply is only logged and also leaves ja4 unchanged.
                if(res.equals("error")){
                    gridList.setVisibility(View.GONE);
                    linLaySinItems.setVisibility(View.VISIBLE);
                }else if(res.length()>0){
                    try {
                        ja4 = new JSONArray(res);
                        llenado();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                totales();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ",  "Id: "+error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();
                params.put("id_auto",Conf.getUsuPlacas());
                params.put("id_valet",Conf.getUsuValet());
                params.put("id_comercio",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Writes the order data and totals to the screen from ja1 and ja2, locks the note/invoice
     * controls, then closes the spinner and writes both PDF files. It needs ja1 and ja2 to be
     * loaded, and a missing entry becomes a RuntimeException. It also sets the display strings
     * subtotal1, descuento, subtotal2, iva and total that Ticket5, Ticket6 and both PDFs read, so
     * those must run after it.
     */
    public void totales(){
        try {
            // The Cliente flag decides whether the client row is filled or hidden. Phone, plate,
            // description and date (ja1 entries 2–5) are always filled.
            folio.setText(foliot);
            if(Conf.getCliente().equals("1")){
                try {
                    cliente.setText(ja1.getString(1));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }else{
                Cliente1.setVisibility(View.GONE);
            }
            telefono.setText(ja1.getString(2));
            placas.setText(ja1.getString(3));
            descripcion.setText(ja1.getString(4));
            fecha.setText(ja1.getString(5));
            // Stores the order id, ja2 entry 0, in Conf; factura2 and factura3 send it as
            // id_pedido, so they depend on totales having run.
            Conf.setPedido(ja2.getString(0));
            Conf.setNotFac(ja2.getString(13));
            if(Conf.getIVA().equals("0")){
                registrar33.setVisibility(View.VISIBLE);
                registrar3.setVisibility(View.VISIBLE);
                tipfactnota1.setVisibility(View.GONE);
                tipfactnota2.setVisibility(View.GONE);
                // The guard is cleared around check() because check() fires the listener installed
                // in onCreate. Without it, every load would send factura2 with the stored choice
                // and reopen the screen again.
                userInteraction = false;
                if (Conf.getNotFac().equals("1")){
                    radioGroup.check(R.id.radioButton1);
                } else if (Conf.getNotFac().equals("2")){
                    radioGroup.check(R.id.radioButton2);
                }
                userInteraction = true;
                // After the stored choice is shown, both radio groups, their children and all four
                // containers are disabled and dimmed to half opacity, so taps here cannot change
                // the mode. The same lock is applied in both IVA modes.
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
                ViewGroup radioGroupViews = radioGroup;
                for (int i = 0; i < radioGroupViews.getChildCount(); i++) {
                    View child = radioGroupViews.getChildAt(i);
                    child.setClickable(false);
                    child.setFocusable(false);
                }
                ViewGroup radioGroupViews2 = radioGroup2;
                for (int i = 0; i < radioGroupViews2.getChildCount(); i++) {
                    View child = radioGroupViews2.getChildAt(i);
                    child.setClickable(false);
                    child.setFocusable(false);
                }
            }else if (Conf.getIVA().equals("1")){
                registrar33.setVisibility(View.GONE);
                registrar3.setVisibility(View.GONE);
                tipfactnota1.setVisibility(View.VISIBLE);
                tipfactnota2.setVisibility(View.VISIBLE);
                userInteraction2 = false;
                if (Conf.getNotFac().equals("1")){
                    radioGroup2.check(R.id.radioButtonNota);
                }else if (Conf.getNotFac().equals("2")){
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
                ViewGroup radioGroupViews = radioGroup;
                for (int i = 0; i < radioGroupViews.getChildCount(); i++) {
                    View child = radioGroupViews.getChildAt(i);
                    child.setClickable(false);
                    child.setFocusable(false);
                }
                ViewGroup radioGroupViews2 = radioGroup2;
                for (int i = 0; i < radioGroupViews2.getChildCount(); i++) {
                    View child = radioGroupViews2.getChildAt(i);
                    child.setClickable(false);
                    child.setFocusable(false);
                }
            }

            // Item count from ja2 entry 22, shown with two decimals. String.format follows the
            // device locale, unlike formato, so some locales show a decimal comma here.
            double itemss=Double.parseDouble(ja2.getString(22));
            items= String.format("%.2f",itemss);
            ediTextCantItem.setText("Items : "+items);
            if(Conf.getIVA().equals("0")){
                // In IVA mode "0" the totals depend on ja2 entry 13. With "1" it shows the
                // subtotal (entry 6), discount (8), discounted subtotal (9) and total (12), hides
                // the IVA line and fixes iva at "0.00". With "2" it also shows the IVA amount from
                // entry 11. Any other value sets none of the strings, leaving them null.
                if(ja2.getString(13).equals("1")){
                    String subc1 = ja2.getString(6);
                    // Each raw value loses its last four digits before formatting, so
                    // "1160.000000" becomes "1160.00" and is shown as "1,160.00".
                    String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$","")));
                    String descc1 = ja2.getString(8);
                    String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$","")));
                    String subc3 = ja2.getString(9);
                    String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$","")));

                    String totalc1 = ja2.getString(12);
                    String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                    subtotal1 = subc2;
                    descuento = descc2;
                    subtotal2 = subc4;
                    iva = "0.00";
                    total = totalc2;

                    ediTextSubTotal1.setText("Subtotal : $ "+subtotal1);
                    editTextDesc.setText("Desct. : $ "+descuento);
                    ediTextSubTotal2.setText("Subtotal : $ "+subtotal2);
                    ediTextIva.setVisibility(View.GONE);
                    ediTextTotal.setText("Total : $ "+total);
                }else if(ja2.getString(13).equals("2")){
                    String subc1 = ja2.getString(6);
                    String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$","")));
                    String descc1 = ja2.getString(8);
                    String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$","")));
                    String subc3 = ja2.getString(9);
                    String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$","")));
                    String iva1 = ja2.getString(11);
                    String iva2 = formato.format(Double.parseDouble(iva1.replaceFirst("\\d{4}$","")));
                    String totalc1 = ja2.getString(12);
                    String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$","")));

                    subtotal1 = subc2;
                    descuento = descc2;
                    subtotal2 = subc4;
                    iva = iva2;
                    total = totalc2;

                    ediTextSubTotal1.setText("Subtotal : $ "+subtotal1);
                    editTextDesc.setText("Desct. : $ "+descuento);
                    ediTextSubTotal2.setText("Subtotal : $ "+subtotal2);
                    ediTextIva.setText("IVA 16% : $ "+iva);
                    ediTextTotal.setText("Total : $ "+total);
                }
            }else if(Conf.getIVA().equals("1")){
                String subc1 = ja2.getString(6);
                String subc2 = formato.format(Double.parseDouble(subc1.replaceFirst("\\d{4}$","")));
                String descc1 = ja2.getString(8);
                String descc2 = formato.format(Double.parseDouble(descc1.replaceFirst("\\d{4}$","")));
                String subc3 = ja2.getString(9);
                String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$","")));
                String totalc1 = ja2.getString(12);
                String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$","")));

                subtotal1 = subc2;
                descuento = descc2;
                subtotal2 = subc4;
                iva = "0.00";
                total = totalc2;

                ediTextSubTotal1.setText("Subtotal : $ "+subtotal1);
                editTextDesc.setText("Desct. : $ "+descuento);
                ediTextSubTotal2.setText("Subtotal : $ "+subtotal2);
                ediTextIva.setVisibility(View.GONE);
                ediTextTotal.setText("Total : $ "+total);
            }
            // Both PDFs are built on the main thread right after the spinner closes, each
            // overwriting its file from the previous load.
            loadingProcess.cancel();
            pdfTicket();
            pdfTicket2();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the payment cards for the grid from ja4 and the raw total in ja2 entry 12, keeping a
     * running balance. Each card gets its payment text, a block with the total before, the amount,
     * the balance after and, once the balance is cleared, the tip, plus the payment id (offset 0)
     * and date-time (offset 12). A bad number or JSON entry in one payment is logged and that card
     * is skipped.
     */
    public void llenado() {
        ArrayList<ListaAbonosClassGrid> concepto = new ArrayList<>();
        double restante;
        try {
            restante = Double.valueOf(ja2.getString(12));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < ja4.length(); i += 14) {
            String colorc = "#3350FA";
            try {
                double abono = Double.parseDouble(ja4.getString(i + 5));
                double totalc3 = restante;
                // Rounding to cents keeps the balance at whole cents so the zero tests below see
                // an exact payoff as 0. For example, 100.10 − 33.37 is 66.72999… in double and
                // rounds to 66.73.
                restante = Math.round((restante - abono) * 100) / 100.0;
                double restante2 = 0;
                if (restante < 0) {
                    restante2 = Math.abs(restante);
                    restante = 0;
                }
                // A cleared balance colours the card green instead of blue and hides Nuevo, its
                // spacer and Proceso. Once set, pagado_total stays "1" for the later cards too.
                if (restante == 0) {
                    colorc = "#28A745";
                    Nuevo.setVisibility(View.GONE);
                    espacio2.setVisibility(View.GONE);
                    Proceso.setVisibility(View.GONE);
                    pagado_total = "1";
                }

                String pagoc = ja4.getString(i + 9) + "\n";
                // Amounts in this text use Java's default double form, e.g. "Total $: 500.0", not
                // formato; only the tip is forced to two decimals with String.format.
                String detalleAbonoc = "Total $: " + totalc3 + "\n - Abono $: " + abono + "\n Saldo $:" + restante+"\n";
                detalleAbonoc += restante == 0 ? "\nPropina $: " + String.format("%.2f", restante2) : "";
                detalleAbonoc += "\n";
                String idabonc = "ID:" + ja4.getString(i + 0);
                String idPYcodc = ja4.getString(i + 12);
                ListaAbonosClassGrid x = new ListaAbonosClassGrid(colorc, pagoc, detalleAbonoc, idabonc, idPYcodc);
                concepto.add(x);

                Log.d("ABONOS", totalc3 + " - " + abono + " = " + restante);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The adapter copies each ListaAbonosClassGrid's colour and texts into the row's views,
        // skipping any view the row layout lacks; Color.parseColor receives the fixed hex colours
        // chosen above.
        gridList.setAdapter(new adaptador_ListaAbonos(FListaPagos2.this, R.layout.activity_listapagos, concepto) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    if (line != null)
                        line.setBackgroundColor(Color.parseColor(((ListaAbonosClassGrid) entrada).getColorCode()));

                    TextView title2 = (TextView) view.findViewById(R.id.title2);
                    if (title2 != null)
                        title2.setText(((ListaAbonosClassGrid) entrada).getTitle2());

                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (title != null)
                        title.setText(((ListaAbonosClassGrid) entrada).getTitle());

                    TextView subtitle = (TextView) view.findViewById(R.id.sub1);
                    if (subtitle != null)
                        subtitle.setText(((ListaAbonosClassGrid) entrada).getSubtitle());

                    TextView subtitle2 = (TextView) view.findViewById(R.id.sub2);
                    if (subtitle2 != null)
                        subtitle2.setText(((ListaAbonosClassGrid) entrada).getSubtitle2());

                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Log.d("GridView", "Item clicked at position: " + position);
                                int ajuste = position * 21;
                                Conf.setConcepto(ja1.getString(ajuste));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Renders the receipt with the logo to FILE_PRINT. The content is one full-width,
     * single-column table built from Conf flags, ja1, ja3, ja4 and the display strings from
     * totales(), followed by two small trailer tables, so it must run after totales(). JSON errors
     * in the header blocks become RuntimeExceptions and per-item JSON errors are logged. Only a
     * file-open or document error is caught at the end.
     */
    private void pdfTicket(){
        try {
            String yourAppPath = getAppPath();
            File yourAppDirectory = new File(yourAppPath);
            if (!yourAppDirectory.exists()) {
                yourAppDirectory.mkdirs();
            }
            // FileOutputStream truncates an existing file, so each load replaces the previous
            // receipt rather than appending to it.
            File file = new File(yourAppDirectory, FILE_PRINT);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            Document document = new Document();
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();

            // Font sizes are in points, and the ints follow iText's constants: alignment 0 is
            // left, 1 centre and 2 right, and style 0 is normal and 1 bold. font is the semibold
            // TTF used for headings, and font0 the regular one.
            int tlet40=35, tlet30=25, tlet20 = 17;
            int alineacion = 0, alineacion2 = 1, alineacion3 = 2, negrita = 1, normal = 0;
            BaseColor color0 = BaseColor.BLACK, color1 = BaseColor.WHITE, color2 = BaseColor.BLACK;
            String font = "assets/fonts/m_semibold.ttf", font0 = "assets/fonts/m_regular.ttf";
            Font font1 = FontFactory.getFont(font, tlet20, normal, color0);
            Paragraph linee = new Paragraph("___________________________________", font1);
            PdfPCell rayas = new PdfPCell(linee);
            rayas.setHorizontalAlignment(alineacion2);
            rayas.setBorder(0);

            // Every explicit cell sets border 0. Only the default cell used by addCell(String)
            // keeps a top border on a white background.
            PdfPTable tablaTicket = new PdfPTable(1);
            tablaTicket.getDefaultCell().setBorder(Rectangle.TOP);
            tablaTicket.getDefaultCell().setBorderColor(color0);
            tablaTicket.getDefaultCell().setBackgroundColor(color1);
            tablaTicket.setWidthPercentage(100);
            try {
                String nombre = " \n"+Conf.getNombre().toUpperCase();
                Font fuente = FontFactory.getFont(font, tlet40, normal, color0);
                Paragraph encabezado = new Paragraph(nombre, fuente);
                PdfPCell tableCell = new PdfPCell(encabezado);
                tableCell.setHorizontalAlignment(alineacion2);
                tableCell.setBorder(0);
                tablaTicket.addCell(tableCell);
                // The PDF folio is ja1 entry 0, while the screen and the thermal tickets use
                // foliot.
                String s = "FOLIO: "+ja1.getString(0);
                Font ft = FontFactory.getFont(font, tlet40, negrita, color0);
                Paragraph paragraph = new Paragraph(s, ft);
                PdfPCell cell = new PdfPCell(paragraph);
                cell.setHorizontalAlignment(alineacion2);
                cell.setBorder(0);
                tablaTicket.addCell(cell);
                Calendar fecha1 = Calendar.getInstance();
                int anio1 = fecha1.get(Calendar.YEAR);
                int mes11 = fecha1.get(Calendar.MONTH)+1;
                String mes1;
                if(mes11>9){
                    mes1=String.valueOf(mes11);
                }else{
                    mes1="0"+mes11;
                }
                int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);
                String dia1;
                if(dia11>9){
                    dia1 = String.valueOf(dia11);
                }else{
                    dia1 = "0"+dia11;
                }

                int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
                String hora1;
                if(hora11>9){
                    hora1 = String.valueOf(hora11);
                }else{
                    hora1 = "0"+hora11;
                }
                int min11 = fecha1.get(Calendar.MINUTE);
                String min1;
                if(min11>9){
                    min1 = String.valueOf(min11);
                }else{
                    min1 = "0"+min11;
                }
                String fechaaa = dia1+"/"+mes1+"/"+anio1+" "+hora1+":"+min1+"\n";
                Font fuente2 = FontFactory.getFont(font, tlet40, normal, color0);
                Paragraph fecha = new Paragraph(fechaaa, fuente2);
                PdfPCell tableCell2 = new PdfPCell(fecha);
                tableCell2.setHorizontalAlignment(alineacion2);
                tableCell2.setBorder(0);
                tableCell2.setPaddingBottom(30);
                tablaTicket.addCell(tableCell2);

                // The logo is added only when the LogEst flag is on and the file exists. It is
                // scaled to 300 × 300 points whatever its aspect ratio, and an unreadable image
                // becomes a RuntimeException.
                if(Conf.getLogEst().equals("1") && new File(rutaBaseLocal + "/logoComercio.png").exists()){
                    Image logoCom;
                    try {
                        logoCom = Image.getInstance(rutaBaseLocal + "/logoComercio.png");
                        logoCom.scaleAbsolute(300, 300);
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                    PdfPCell table = new PdfPCell(logoCom);
                    table.setHorizontalAlignment(alineacion2);
                    table.setBorder(0);
                    tablaTicket.addCell(table);
                }
            }catch (JSONException e){
                throw new RuntimeException(e);
            }

            try {
                // Each optional block is a small label cell in the regular font followed by a bold
                // value cell, whose bottom padding of 30 separates the blocks. The client block
                // needs the Cliente flag and a non-empty name, the phone follows the What flag,
                // the plate is always printed, and the description only when non-empty.
                if(Conf.getNomEst().equals("1")){
                    String comercio1 = "Comercio:";
                    Font f2 = FontFactory.getFont(font0, tlet30, normal, color0);
                    Paragraph p2 = new Paragraph(comercio1, f2);
                    PdfPCell tc2 = new PdfPCell(p2);
                    tc2.setHorizontalAlignment(alineacion2);
                    tc2.setBorder(0);
                    tablaTicket.addCell(tc2);
                    String comercio2 = Conf.getComercioNombre().toUpperCase()+"\n \n";
                    Font f3 = FontFactory.getFont(font, tlet40, negrita, color0);
                    Paragraph p3 = new Paragraph(comercio2, f3);
                    PdfPCell tc3 = new PdfPCell(p3);
                    tc3.setHorizontalAlignment(alineacion2);
                    tc3.setBorder(0);
                    tablaTicket.addCell(tc3);
                }

                if(Conf.getCliente().equals("1")&&(!ja1.getString(1).equals(""))){

                    String cliente1 = "Cliente:";
                    Font f4 = FontFactory.getFont(font0, tlet30, normal, color0);
                    Paragraph p4 = new Paragraph(cliente1, f4);
                    PdfPCell tc4 = new PdfPCell(p4);
                    tc4.setHorizontalAlignment(alineacion2);
                    tc4.setBorder(0);
                    tablaTicket.addCell(tc4);
                    String cliente2 = ja1.getString(1);
                    Font f5 = FontFactory.getFont(font, tlet40, negrita, color0);
                    Paragraph p5 = new Paragraph(cliente2, f5);
                    PdfPCell tc5 = new PdfPCell(p5);
                    tc5.setHorizontalAlignment(alineacion2);
                    tc5.setBorder(0);
                    tc5.setPaddingBottom(30);
                    tablaTicket.addCell(tc5);
                }
                if(Conf.getWhat().equals("1")){
                    String telefono1 = "Teléfono:";
                    Font f6 = FontFactory.getFont(font0, tlet30, normal, color0);
                    Paragraph p6 = new Paragraph(telefono1, f6);
                    PdfPCell tc6 = new PdfPCell(p6);
                    tc6.setHorizontalAlignment(alineacion2);
                    tc6.setBorder(0);
                    tablaTicket.addCell(tc6);
                    String telefono2 = ja1.getString(2);
                    Font f7 = FontFactory.getFont(font, tlet40, negrita, color0);
                    Paragraph p7 = new Paragraph(telefono2, f7);
                    PdfPCell tc7 = new PdfPCell(p7);
                    tc7.setHorizontalAlignment(alineacion2);
                    tc7.setBorder(0);
                    tc7.setPaddingBottom(30);
                    tablaTicket.addCell(tc7);
                }
                String placa1 = "Placa:";
                Font f8 = FontFactory.getFont(font0, tlet30, normal, color0);
                Paragraph p8 = new Paragraph(placa1, f8);
                PdfPCell tc8 = new PdfPCell(p8);
                tc8.setHorizontalAlignment(alineacion2);
                tc8.setBorder(0);
                tablaTicket.addCell(tc8);
                String placa2 = ja1.getString(3);
                Font f9 = FontFactory.getFont(font, tlet40, negrita, color0);
                Paragraph p9 = new Paragraph(placa2, f9);
                PdfPCell tc9 = new PdfPCell(p9);
                tc9.setHorizontalAlignment(alineacion2);
                tc9.setBorder(0);
                tc9.setPaddingBottom(30);
                tablaTicket.addCell(tc9);
                if(!ja1.getString(4).equals("")){
                    String description1 = "Descripción:";
                    Font f10 = FontFactory.getFont(font0, tlet30, normal, color0);
                    Paragraph p10 = new Paragraph(description1, f10);
                    PdfPCell tc10 = new PdfPCell(p10);
                    tc10.setHorizontalAlignment(alineacion2);
                    tc10.setBorder(0);
                    tablaTicket.addCell(tc10);
                    String descriction2 = ja1.getString(4);
                    Font f11 = FontFactory.getFont(font, tlet40, negrita, color0);
                    Paragraph p11 = new Paragraph(descriction2, f11);
                    PdfPCell tc11 = new PdfPCell(p11);
                    tc11.setHorizontalAlignment(alineacion2);
                    tc11.setBorder(0);
                    tc11.setPaddingBottom(30);
                    tablaTicket.addCell(tc11);
                }
            }catch (JSONException j){
                throw new RuntimeException(j);
            }
            // addCell with a String uses the default cell, so these blank lines carry the top
            // border set above.
            tablaTicket.addCell("\n\n");

            // Uses the same 21-entry item blocks as the tickets: a left-aligned bold concept, then
            // right-aligned quantity (C), unit price (PU), optional discount (D) and final price
            // (PF). A JSON failure in one block is logged and the loop moves on; cells already
            // added for that block remain.
            for(int b=0; b<ja3.length(); b+=21){
                try {
                    String conceptoo = ja3.getString(b+5)+"\n \n";
                    Font f0 = FontFactory.getFont(font0, tlet40, negrita, color0);
                    Paragraph p0 = new Paragraph(conceptoo, f0);
                    PdfPCell tc0 = new PdfPCell(p0);
                    tc0.setHorizontalAlignment(alineacion);
                    tc0.setBorder(0);
                    tablaTicket.addCell(tc0);
                    String cant0 = ja3.getString(b+7);
                    String cantt1 = formato.format(Double.parseDouble(cant0.replaceFirst("\\d{4}$","")));
                    String precio1 = ja3.getString(b+8);
                    String precio2 = formato.format(Double.parseDouble(precio1.replaceFirst("\\d{4}$","")));
                    String descuento1 = ja3.getString(b+10);
                    String descuento2 = formato.format(Double.parseDouble(descuento1.replaceFirst("\\d{4}$","")));
                    String total1 = ja3.getString(b+11);
                    String total2 = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));
                    String concepto = "C: "+cantt1;
                    Font f1 = FontFactory.getFont(font0, 30, normal, color0);
                    Paragraph p1 = new Paragraph (concepto, f1);
                    PdfPCell tc1 = new PdfPCell(p1);
                    tc1.setHorizontalAlignment(alineacion3);
                    tc1.setBorder(0);
                    tablaTicket.addCell(tc1);
                    String pagado1 = "PU: $"+precio2;
                    Font f2 = FontFactory.getFont(font0, 30, normal, color0);
                    Paragraph p2 = new Paragraph (pagado1, f2);
                    PdfPCell tc2 = new PdfPCell(p2);
                    tc2.setHorizontalAlignment(alineacion3);
                    tc2.setBorder(0);
                    tablaTicket.addCell(tc2);
                    // The per-item discount is hidden when the raw server string is exactly
                    // "0.000000", compared before any formatting.
                    if(Conf.getDescuento().equals("1")&&(!(ja3.getString(b+10)).equals("0.000000"))){
                        String desc1 = "D: $"+descuento2;
                        Font f3 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p3 = new Paragraph(desc1, f3);
                        PdfPCell tc3 = new PdfPCell(p3);
                        tc3.setHorizontalAlignment(alineacion3);
                        tc3.setBorder(0);
                        tablaTicket.addCell(tc3);
                    }
                    String cambio1 = "PF: $"+total2+"\n \n";
                    Font f6 = FontFactory.getFont(font0, 30, normal, color0);
                    Paragraph p6 = new Paragraph(cambio1, f6);
                    PdfPCell tc6 = new PdfPCell(p6);
                    tc6.setHorizontalAlignment(alineacion3);
                    tc6.setBorder(0);
                    tablaTicket.addCell(tc6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String subt1 = "SUBTOTAL: $"+subtotal1+"\n";
            Font f15 = FontFactory.getFont(font0, tlet40, negrita, color0);
            Paragraph p15 = new Paragraph(subt1, f15);
            PdfPCell tc15= new PdfPCell(p15);
            tc15.setHorizontalAlignment(alineacion3);
            tc15.setBorder(0);
            tablaTicket.addCell(tc15);
            // The discount and the discounted subtotal appear together, only with the Descuento
            // flag on and a formatted discount other than "0.00".
            if(Conf.getDescuento().equals("1")&&(!descuento.equals("0.00"))){
                String descuento1 = "DESCUENTO: $"+descuento+"\n";
                Font f12 = FontFactory.getFont(font0, tlet40, negrita, color0);
                Paragraph p12 = new Paragraph(descuento1, f12);
                PdfPCell tc12 = new PdfPCell(p12);
                tc12.setHorizontalAlignment(alineacion3);
                tc12.setBorder(0);
                tablaTicket.addCell(tc12);
                String subt2 = "SUBTOTAL: $"+subtotal2+"\n";
                Font f16 = FontFactory.getFont(font0, tlet40, negrita, color0);
                Paragraph p16 = new Paragraph(subt2, f16);
                PdfPCell tc16= new PdfPCell(p16);
                tc16.setHorizontalAlignment(alineacion3);
                tc16.setBorder(0);
                tablaTicket.addCell(tc16);
            }
            // The IVA line appears only when NotFac is "2", whatever the IVA mode.
            if((!Conf.getNotFac().equals("1"))&& Conf.getNotFac().equals("2")){
                String iva2 = "IVA 16%: $"+iva+"\n";
                Font f13 = FontFactory.getFont(font0, tlet40, negrita, color0);
                Paragraph p13 = new Paragraph(iva2, f13);
                PdfPCell tc13 = new PdfPCell(p13);
                tc13.setHorizontalAlignment(alineacion3);
                tc13.setBorder(0);
                tablaTicket.addCell(tc13);
            }
            String total2 = "TOTAL: $"+total+"\n";
            Font f14 = FontFactory.getFont(font0, tlet40, negrita, color0);
            Paragraph p14 = new Paragraph(total2, f14);
            PdfPCell tc14 = new PdfPCell(p14);
            tc14.setHorizontalAlignment(alineacion3);
            tc14.setBorder(0);
            tablaTicket.addCell(tc14);
            Font f0 = FontFactory.getFont(font0, 30, normal, color0);
            Paragraph p0 = new Paragraph(" \n \n \n", f0);
            PdfPCell tc0 = new PdfPCell(p0);
            tc0.setHorizontalAlignment(alineacion);
            tc0.setBorder(0);
            tablaTicket.addCell(tc0);

            tablaTicket.addCell("\n\n");
            String abonos = "ABONOS\n \n";
            Font f99 = FontFactory.getFont(font0, tlet40, negrita, color0);
            Paragraph p99 = new Paragraph(abonos, f99);
            PdfPCell tc99 = new PdfPCell(p99);
            tc99.setHorizontalAlignment(alineacion2);
            tc99.setBorder(0);
            tablaTicket.addCell(tc99);

            // Without payments, a fixed message replaces the list.
            if(ja4 == null || ja4.length() <= 0) {
                String abonos1 = "No existen abonos registrados\n\n\n\n";
                Font f100 = FontFactory.getFont(font0, 30, normal, color0);
                Paragraph p100 = new Paragraph(abonos1, f100);
                PdfPCell tc100 = new PdfPCell(p100);
                tc100.setHorizontalAlignment(alineacion2);
                tc100.setBorder(0);
                tablaTicket.addCell(tc100);
                tablaTicket.addCell("\n\n");
            }else{
                // Uses the same running balance as the tickets, starting from ja2 entry 12, but an
                // overpayment is dropped instead of shown as a tip. Each payment prints its date,
                // time and text on the left, then the total before, the amount, a rule and the
                // balance after on the right. With 500 owed and payments of 300 and 250, the rows
                // read 500.00 − 300.00 = 200.00 and 200.00 − 250.00 = 0.00.
                double restante2;
                try {
                    restante2 = Double.valueOf(ja2.getString(12));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                for(int i=0; i<ja4.length(); i+=14){
                    try {
                        String fechaHora = ja4.getString(i+12);
                        String[] partes = fechaHora.split(" ");
                        String fechaa = partes[0];
                        String hooraa = partes[1];
                        String nota = fechaa+"\n"+hooraa+"\n"+ja4.getString(i+9);
                        Font fontt = FontFactory.getFont(font0, tlet40, negrita, color0);
                        Paragraph parag = new Paragraph(nota, fontt);
                        PdfPCell cellt = new PdfPCell(parag);
                        cellt.setHorizontalAlignment(alineacion);
                        cellt.setBorder(0);
                        tablaTicket.addCell(cellt);
                        double abono = Double.parseDouble(ja4.getString(i+5));
                        double totals=restante2;
                        restante2-=abono;
                        if(restante2<0){
                            restante2=0;
                        }
                        String total = String.valueOf(totals);
                        String total0 = formato.format(Double.parseDouble(total.replaceFirst("\\d{4}$","")));
                        String abono1 = String.valueOf(abono);
                        String abono2 = formato.format(Double.parseDouble(abono1.replaceFirst("\\d{4}$","")));
                        String resto = String.valueOf(restante2);
                        String resto1 = formato.format(Double.parseDouble(resto.replaceFirst("\\d{4}$","")));
                        Font f20 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p20 = new Paragraph ("Total $: "+total0, f20);
                        PdfPCell tc20 = new PdfPCell(p20);
                        tc20.setHorizontalAlignment(alineacion3);
                        tc20.setBorder(0);
                        tablaTicket.addCell(tc20);
                        Font f21 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p21 = new Paragraph ("- Abono $:"+abono2, f21);
                        PdfPCell tc21 = new PdfPCell(p21);
                        tc21.setHorizontalAlignment(alineacion3);
                        tc21.setBorder(0);
                        tablaTicket.addCell(tc21);
                        Font f22 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p22 = new Paragraph ("---------------------", f22);
                        PdfPCell tc22 = new PdfPCell(p22);
                        tc22.setHorizontalAlignment(alineacion3);
                        tc22.setBorder(0);
                        tablaTicket.addCell(tc22);
                        Font f23 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p23 = new Paragraph ("Saldo $"+resto1+"\n \n ", f23);
                        PdfPCell tc23 = new PdfPCell(p23);
                        tc23.setHorizontalAlignment(alineacion3);
                        tc23.setBorder(0);
                        tablaTicket.addCell(tc23);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(pagado_total=="1"){
                    String abonos1 = "\n\n";
                    Font f100 = FontFactory.getFont(font0, 30, normal, color0);
                    Paragraph p100 = new Paragraph(abonos1, f100);
                    PdfPCell tc100 = new PdfPCell(p100);
                    tc100.setHorizontalAlignment(alineacion2);
                    tc100.setBorder(0);
                    tablaTicket.addCell(tc100);

                    Image symbol = null;
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        pagado.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        symbol = Image.getInstance(byteArray);
                        symbol.scaleAbsolute(300, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PdfPCell table2 = new PdfPCell(symbol);
                    table2.setHorizontalAlignment(alineacion2);
                    table2.setBorder(0);
                    tablaTicket.addCell(table2);
                }
                String abonos2 = "\n\n";
                Font f101 = FontFactory.getFont(font0, 30, normal, color0);
                Paragraph p101 = new Paragraph(abonos2, f101);
                PdfPCell tc101 = new PdfPCell(p101);
                tc101.setHorizontalAlignment(alineacion2);
                tc101.setBorder(0);
                tablaTicket.addCell(tc101);
                tablaTicket.addCell("\n\n");
            }

            // Centred bold footer line that closes the main table before it is added to the
            // document.
            String link1 = "www.valet.example \n\n";
            Font f17 = FontFactory.getFont(font, tlet30, negrita, color0);
            Paragraph p17 = new Paragraph(link1, f17);
            PdfPCell tc17 = new PdfPCell(p17);
            tc17.setHorizontalAlignment(alineacion2);
            tc17.setBorder(0);
            tablaTicket.addCell(tc17);

            // The table is complete only at this point; iText lays out all its rows when it is
            // added.
            document.add(tablaTicket);


            // Trailer after the receipt: three centred 100-point dots from the same cell added
            // three times, then a table holding only blank lines.
            PdfPTable puntitos = new PdfPTable(1);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color0);
            puntitos.getDefaultCell().setBackgroundColor(color1);
            puntitos.setWidthPercentage(100);
            Font f18 = FontFactory.getFont(font, 100, negrita, color2);
            Paragraph p18 = new Paragraph(".", f18);
            PdfPCell tc18 = new PdfPCell(p18);
            tc18.setHorizontalAlignment(alineacion2);
            tc18.setBorder(0);
            puntitos.addCell(tc18);
            puntitos.addCell(tc18);
            puntitos.addCell(tc18);
            document.add(puntitos);

            PdfPTable tablaPuntos = new PdfPTable(1);
            tablaPuntos.getDefaultCell().setBorder(Rectangle.TOP);
            tablaPuntos.getDefaultCell().setBorderColor(color0);
            tablaPuntos.getDefaultCell().setBackgroundColor(color1);
            tablaPuntos.setWidthPercentage(100);
            Phrase phrase = new Phrase("\n\n");
            tablaPuntos.addCell(phrase);
            document.add(tablaPuntos);

            // Closing the document finishes the PDF and writes it out through the PdfWriter bound
            // to fileOutputStream; without it the file would be left unfinished.
            document.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout and rules as pdfTicket, but it writes FILE_PRINT2 and has no logo block. Any
     * change to the receipt content has to be repeated in both methods.
     */
    private void pdfTicket2(){
        try {
            String yourAppPath = getAppPath();
            File yourAppDirectory = new File(yourAppPath);
            if (!yourAppDirectory.exists()) {
                yourAppDirectory.mkdirs();
            }
            File file = new File(yourAppDirectory, FILE_PRINT2);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            Document document = new Document();
            PdfWriter.getInstance(document, fileOutputStream);
            document.open();

            int tlet40=35, tlet30=25, tlet20 = 17;
            int alineacion = 0, alineacion2 = 1, alineacion3 = 2, negrita = 1, normal = 0;
            BaseColor color0 = BaseColor.BLACK, color1 = BaseColor.WHITE, color2 = BaseColor.BLACK;
            String font = "assets/fonts/m_semibold.ttf", font0 = "assets/fonts/m_regular.ttf";
            Font font1 = FontFactory.getFont(font, tlet20, normal, color0);
            Paragraph linee = new Paragraph("___________________________________", font1);
            PdfPCell rayas = new PdfPCell(linee);
            rayas.setHorizontalAlignment(alineacion2);
            rayas.setBorder(0);

            PdfPTable tablaTicket = new PdfPTable(1);
            tablaTicket.getDefaultCell().setBorder(Rectangle.TOP);
            tablaTicket.getDefaultCell().setBorderColor(color0);
            tablaTicket.getDefaultCell().setBackgroundColor(color1);
            tablaTicket.setWidthPercentage(100);
            try {
                String nombre = " \n"+Conf.getNombre().toUpperCase();
                Font fuente = FontFactory.getFont(font, tlet40, normal, color0);
                Paragraph encabezado = new Paragraph(nombre, fuente);
                PdfPCell tableCell = new PdfPCell(encabezado);
                tableCell.setHorizontalAlignment(alineacion2);
                tableCell.setBorder(0);
                tablaTicket.addCell(tableCell);
                String s = "FOLIO: "+ja1.getString(0);
                Font ft = FontFactory.getFont(font, tlet40, negrita, color0);
                Paragraph paragraph = new Paragraph(s, ft);
                PdfPCell cell = new PdfPCell(paragraph);
                cell.setHorizontalAlignment(alineacion2);
                cell.setBorder(0);
                tablaTicket.addCell(cell);
                Calendar fecha1 = Calendar.getInstance();
                int anio1 = fecha1.get(Calendar.YEAR);
                int mes11 = fecha1.get(Calendar.MONTH)+1;
                String mes1;
                if(mes11>9){
                    mes1=String.valueOf(mes11);
                }else{
                    mes1="0"+mes11;
                }
                int dia11 = fecha1.get(Calendar.DAY_OF_MONTH);
                String dia1;
                if(dia11>9){
                    dia1 = String.valueOf(dia11);
                }else{
                    dia1 = "0"+dia11;
                }

                int hora11 = fecha1.get(Calendar.HOUR_OF_DAY);
                String hora1;
                if(hora11>9){
                    hora1 = String.valueOf(hora11);
                }else{
                    hora1 = "0"+hora11;
                }
                int min11 = fecha1.get(Calendar.MINUTE);
                String min1;
                if(min11>9){
                    min1 = String.valueOf(min11);
                }else{
                    min1 = "0"+min11;
                }
                String fechaaa = dia1+"/"+mes1+"/"+anio1+" "+hora1+":"+min1+"\n";
                Font fuente2 = FontFactory.getFont(font, tlet40, normal, color0);
                Paragraph fecha = new Paragraph(fechaaa, fuente2);
                PdfPCell tableCell2 = new PdfPCell(fecha);
                tableCell2.setHorizontalAlignment(alineacion2);
                tableCell2.setBorder(0);
                tableCell2.setPaddingBottom(30);
                tablaTicket.addCell(tableCell2);
            }catch (JSONException e){
                throw new RuntimeException(e);
            }

            try {
                if(Conf.getNomEst().equals("1")){
                    String comercio1 = "Comercio:";
                    Font f2 = FontFactory.getFont(font0, tlet30, normal, color0);
                    Paragraph p2 = new Paragraph(comercio1, f2);
                    PdfPCell tc2 = new PdfPCell(p2);
                    tc2.setHorizontalAlignment(alineacion2);
                    tc2.setBorder(0);
                    tablaTicket.addCell(tc2);
                    String comercio2 = Conf.getComercioNombre().toUpperCase()+"\n \n";
                    Font f3 = FontFactory.getFont(font, tlet40, negrita, color0);
                    Paragraph p3 = new Paragraph(comercio2, f3);
                    PdfPCell tc3 = new PdfPCell(p3);
                    tc3.setHorizontalAlignment(alineacion2);
                    tc3.setBorder(0);
                    tablaTicket.addCell(tc3);
                }

                if(Conf.getCliente().equals("1")&&(!ja1.getString(1).equals(""))){

                    String cliente1 = "Cliente:";
                    Font f4 = FontFactory.getFont(font0, tlet30, normal, color0);
                    Paragraph p4 = new Paragraph(cliente1, f4);
                    PdfPCell tc4 = new PdfPCell(p4);
                    tc4.setHorizontalAlignment(alineacion2);
                    tc4.setBorder(0);
                    tablaTicket.addCell(tc4);
                    String cliente2 = ja1.getString(1);
                    Font f5 = FontFactory.getFont(font, tlet40, negrita, color0);
                    Paragraph p5 = new Paragraph(cliente2, f5);
                    PdfPCell tc5 = new PdfPCell(p5);
                    tc5.setHorizontalAlignment(alineacion2);
                    tc5.setBorder(0);
                    tc5.setPaddingBottom(30);
                    tablaTicket.addCell(tc5);
                }
                if(Conf.getWhat().equals("1")){
                    String telefono1 = "Teléfono:";
                    Font f6 = FontFactory.getFont(font0, tlet30, normal, color0);
                    Paragraph p6 = new Paragraph(telefono1, f6);
                    PdfPCell tc6 = new PdfPCell(p6);
                    tc6.setHorizontalAlignment(alineacion2);
                    tc6.setBorder(0);
                    tablaTicket.addCell(tc6);
                    String telefono2 = ja1.getString(2);
                    Font f7 = FontFactory.getFont(font, tlet40, negrita, color0);
                    Paragraph p7 = new Paragraph(telefono2, f7);
                    PdfPCell tc7 = new PdfPCell(p7);
                    tc7.setHorizontalAlignment(alineacion2);
                    tc7.setBorder(0);
                    tc7.setPaddingBottom(30);
                    tablaTicket.addCell(tc7);
                }
                String placa1 = "Placa:";
                Font f8 = FontFactory.getFont(font0, tlet30, normal, color0);
                Paragraph p8 = new Paragraph(placa1, f8);
                PdfPCell tc8 = new PdfPCell(p8);
                tc8.setHorizontalAlignment(alineacion2);
                tc8.setBorder(0);
                tablaTicket.addCell(tc8);
                String placa2 = ja1.getString(3);
                Font f9 = FontFactory.getFont(font, tlet40, negrita, color0);
                Paragraph p9 = new Paragraph(placa2, f9);
                PdfPCell tc9 = new PdfPCell(p9);
                tc9.setHorizontalAlignment(alineacion2);
                tc9.setBorder(0);
                tc9.setPaddingBottom(30);
                tablaTicket.addCell(tc9);
                if(!ja1.getString(4).equals("")){
                    String description1 = "Descripción:";
                    Font f10 = FontFactory.getFont(font0, tlet30, normal, color0);
                    Paragraph p10 = new Paragraph(description1, f10);
                    PdfPCell tc10 = new PdfPCell(p10);
                    tc10.setHorizontalAlignment(alineacion2);
                    tc10.setBorder(0);
                    tablaTicket.addCell(tc10);
                    String descriction2 = ja1.getString(4);
                    Font f11 = FontFactory.getFont(font, tlet40, negrita, color0);
                    Paragraph p11 = new Paragraph(descriction2, f11);
                    PdfPCell tc11 = new PdfPCell(p11);
                    tc11.setHorizontalAlignment(alineacion2);
                    tc11.setBorder(0);
                    tc11.setPaddingBottom(30);
                    tablaTicket.addCell(tc11);
                }
            }catch (JSONException j){
                throw new RuntimeException(j);
            }
            tablaTicket.addCell("\n\n");

            for(int b=0; b<ja3.length(); b+=21){
                try {
                    String conceptoo = ja3.getString(b+5)+"\n \n";
                    Font f0 = FontFactory.getFont(font0, tlet40, negrita, color0);
                    Paragraph p0 = new Paragraph(conceptoo, f0);
                    PdfPCell tc0 = new PdfPCell(p0);
                    tc0.setHorizontalAlignment(alineacion);
                    tc0.setBorder(0);
                    tablaTicket.addCell(tc0);
                    String cant0 = ja3.getString(b+7);
                    String cantt1 = formato.format(Double.parseDouble(cant0.replaceFirst("\\d{4}$","")));
                    String precio1 = ja3.getString(b+8);
                    String precio2 = formato.format(Double.parseDouble(precio1.replaceFirst("\\d{4}$","")));
                    String descuento1 = ja3.getString(b+10);
                    String descuento2 = formato.format(Double.parseDouble(descuento1.replaceFirst("\\d{4}$","")));
                    String total1 = ja3.getString(b+11);
                    String total2 = formato.format(Double.parseDouble(total1.replaceFirst("\\d{4}$", "")));
                    String concepto = "C: "+cantt1;
                    Font f1 = FontFactory.getFont(font0, 30, normal, color0);
                    Paragraph p1 = new Paragraph (concepto, f1);
                    PdfPCell tc1 = new PdfPCell(p1);
                    tc1.setHorizontalAlignment(alineacion3);
                    tc1.setBorder(0);
                    tablaTicket.addCell(tc1);
                    String pagado1 = "PU: $"+precio2;
                    Font f2 = FontFactory.getFont(font0, 30, normal, color0);
                    Paragraph p2 = new Paragraph (pagado1, f2);
                    PdfPCell tc2 = new PdfPCell(p2);
                    tc2.setHorizontalAlignment(alineacion3);
                    tc2.setBorder(0);
                    tablaTicket.addCell(tc2);
                    if(Conf.getDescuento().equals("1")&&(!(ja3.getString(b+10)).equals("0.000000"))){
                        String desc1 = "D: $"+descuento2;
                        Font f3 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p3 = new Paragraph(desc1, f3);
                        PdfPCell tc3 = new PdfPCell(p3);
                        tc3.setHorizontalAlignment(alineacion3);
                        tc3.setBorder(0);
                        tablaTicket.addCell(tc3);
                    }
                    String cambio1 = "PF: $"+total2+"\n \n";
                    Font f6 = FontFactory.getFont(font0, 30, normal, color0);
                    Paragraph p6 = new Paragraph(cambio1, f6);
                    PdfPCell tc6 = new PdfPCell(p6);
                    tc6.setHorizontalAlignment(alineacion3);
                    tc6.setBorder(0);
                    tablaTicket.addCell(tc6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String subt1 = "SUBTOTAL: $"+subtotal1+"\n";
            Font f15 = FontFactory.getFont(font0, tlet40, negrita, color0);
            Paragraph p15 = new Paragraph(subt1, f15);
            PdfPCell tc15= new PdfPCell(p15);
            tc15.setHorizontalAlignment(alineacion3);
            tc15.setBorder(0);
            tablaTicket.addCell(tc15);
            if(Conf.getDescuento().equals("1")&&(!descuento.equals("0.00"))){
                String descuento1 = "DESCUENTO: $"+descuento+"\n";
                Font f12 = FontFactory.getFont(font0, tlet40, negrita, color0);
                Paragraph p12 = new Paragraph(descuento1, f12);
                PdfPCell tc12 = new PdfPCell(p12);
                tc12.setHorizontalAlignment(alineacion3);
                tc12.setBorder(0);
                tablaTicket.addCell(tc12);
                String subt2 = "SUBTOTAL: $"+subtotal2+"\n";
                Font f16 = FontFactory.getFont(font0, tlet40, negrita, color0);
                Paragraph p16 = new Paragraph(subt2, f16);
                PdfPCell tc16= new PdfPCell(p16);
                tc16.setHorizontalAlignment(alineacion3);
                tc16.setBorder(0);
                tablaTicket.addCell(tc16);
            }
            if((!Conf.getNotFac().equals("1"))&& Conf.getNotFac().equals("2")){
                String iva2 = "IVA 16%: $"+iva+"\n";
                Font f13 = FontFactory.getFont(font0, tlet40, negrita, color0);
                Paragraph p13 = new Paragraph(iva2, f13);
                PdfPCell tc13 = new PdfPCell(p13);
                tc13.setHorizontalAlignment(alineacion3);
                tc13.setBorder(0);
                tablaTicket.addCell(tc13);
            }
            String total2 = "TOTAL: $"+total+"\n";
            Font f14 = FontFactory.getFont(font0, tlet40, negrita, color0);
            Paragraph p14 = new Paragraph(total2, f14);
            PdfPCell tc14 = new PdfPCell(p14);
            tc14.setHorizontalAlignment(alineacion3);
            tc14.setBorder(0);
            tablaTicket.addCell(tc14);
            Font f0 = FontFactory.getFont(font0, 30, normal, color0);
            Paragraph p0 = new Paragraph(" \n \n \n", f0);
            PdfPCell tc0 = new PdfPCell(p0);
            tc0.setHorizontalAlignment(alineacion);
            tc0.setBorder(0);
            tablaTicket.addCell(tc0);

            tablaTicket.addCell("\n\n");
            String abonos = "ABONOS\n \n";
            Font f99 = FontFactory.getFont(font0, tlet40, negrita, color0);
            Paragraph p99 = new Paragraph(abonos, f99);
            PdfPCell tc99 = new PdfPCell(p99);
            tc99.setHorizontalAlignment(alineacion2);
            tc99.setBorder(0);
            tablaTicket.addCell(tc99);

            if(ja4 == null || ja4.length() <= 0) {
                String abonos1 = "No existen abonos registrados\n\n\n\n";
                Font f100 = FontFactory.getFont(font0, 30, normal, color0);
                Paragraph p100 = new Paragraph(abonos1, f100);
                PdfPCell tc100 = new PdfPCell(p100);
                tc100.setHorizontalAlignment(alineacion2);
                tc100.setBorder(0);
                tablaTicket.addCell(tc100);
                tablaTicket.addCell("\n\n");
            }else{
                double restante2;
                try {
                    restante2 = Double.valueOf(ja2.getString(12));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                for(int i=0; i<ja4.length(); i+=14){
                    try {
                        String fechaHora = ja4.getString(i+12);
                        String[] partes = fechaHora.split(" ");
                        String fechaa = partes[0];
                        String hooraa = partes[1];
                        String nota = fechaa+"\n"+hooraa+"\n"+ja4.getString(i+9);
                        Font fontt = FontFactory.getFont(font0, tlet40, negrita, color0);
                        Paragraph parag = new Paragraph(nota, fontt);
                        PdfPCell cellt = new PdfPCell(parag);
                        cellt.setHorizontalAlignment(alineacion);
                        cellt.setBorder(0);
                        tablaTicket.addCell(cellt);
                        double abono = Double.parseDouble(ja4.getString(i+5));
                        double totals=restante2;
                        restante2-=abono;
                        if(restante2<0){
                            restante2=0;
                        }
                        String total = String.valueOf(totals);
                        String total0 = formato.format(Double.parseDouble(total.replaceFirst("\\d{4}$","")));
                        String abono1 = String.valueOf(abono);
                        String abono2 = formato.format(Double.parseDouble(abono1.replaceFirst("\\d{4}$","")));
                        String resto = String.valueOf(restante2);
                        String resto1 = formato.format(Double.parseDouble(resto.replaceFirst("\\d{4}$","")));
                        Font f20 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p20 = new Paragraph ("Total $: "+total0, f20);
                        PdfPCell tc20 = new PdfPCell(p20);
                        tc20.setHorizontalAlignment(alineacion3);
                        tc20.setBorder(0);
                        tablaTicket.addCell(tc20);
                        Font f21 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p21 = new Paragraph ("- Abono $:"+abono2, f21);
                        PdfPCell tc21 = new PdfPCell(p21);
                        tc21.setHorizontalAlignment(alineacion3);
                        tc21.setBorder(0);
                        tablaTicket.addCell(tc21);
                        Font f22 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p22 = new Paragraph ("---------------------", f22);
                        PdfPCell tc22 = new PdfPCell(p22);
                        tc22.setHorizontalAlignment(alineacion3);
                        tc22.setBorder(0);
                        tablaTicket.addCell(tc22);
                        Font f23 = FontFactory.getFont(font0, 30, normal, color0);
                        Paragraph p23 = new Paragraph ("Saldo $"+resto1+"\n \n ", f23);
                        PdfPCell tc23 = new PdfPCell(p23);
                        tc23.setHorizontalAlignment(alineacion3);
                        tc23.setBorder(0);
                        tablaTicket.addCell(tc23);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(pagado_total=="1"){
                    String abonos1 = "\n\n";
                    Font f100 = FontFactory.getFont(font0, 30, normal, color0);
                    Paragraph p100 = new Paragraph(abonos1, f100);
                    PdfPCell tc100 = new PdfPCell(p100);
                    tc100.setHorizontalAlignment(alineacion2);
                    tc100.setBorder(0);
                    tablaTicket.addCell(tc100);

                    Image symbol = null;
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        pagado.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        symbol = Image.getInstance(byteArray);
                        symbol.scaleAbsolute(300, 300);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PdfPCell table2 = new PdfPCell(symbol);
                    table2.setHorizontalAlignment(alineacion2);
                    table2.setBorder(0);
                    tablaTicket.addCell(table2);
                }
                String abonos2 = "\n\n";
                Font f101 = FontFactory.getFont(font0, 30, normal, color0);
                Paragraph p101 = new Paragraph(abonos2, f101);
                PdfPCell tc101 = new PdfPCell(p101);
                tc101.setHorizontalAlignment(alineacion2);
                tc101.setBorder(0);
                tablaTicket.addCell(tc101);
                tablaTicket.addCell("\n\n");
            }

            String link1 = "www.valet.example \n\n";
            Font f17 = FontFactory.getFont(font, tlet30, negrita, color0);
            Paragraph p17 = new Paragraph(link1, f17);
            PdfPCell tc17 = new PdfPCell(p17);
            tc17.setHorizontalAlignment(alineacion2);
            tc17.setBorder(0);
            tablaTicket.addCell(tc17);

            document.add(tablaTicket);


            PdfPTable puntitos = new PdfPTable(1);
            puntitos.getDefaultCell().setBorder(Rectangle.TOP);
            puntitos.getDefaultCell().setBorderColor(color0);
            puntitos.getDefaultCell().setBackgroundColor(color1);
            puntitos.setWidthPercentage(100);
            Font f18 = FontFactory.getFont(font, 100, negrita, color2);
            Paragraph p18 = new Paragraph(".", f18);
            PdfPCell tc18 = new PdfPCell(p18);
            tc18.setHorizontalAlignment(alineacion2);
            tc18.setBorder(0);
            puntitos.addCell(tc18);
            puntitos.addCell(tc18);
            puntitos.addCell(tc18);
            document.add(puntitos);

            PdfPTable tablaPuntos = new PdfPTable(1);
            tablaPuntos.getDefaultCell().setBorder(Rectangle.TOP);
            tablaPuntos.getDefaultCell().setBorderColor(color0);
            tablaPuntos.getDefaultCell().setBackgroundColor(color1);
            tablaPuntos.setWidthPercentage(100);
            Phrase phrase = new Phrase("\n\n");
            tablaPuntos.addCell(phrase);
            document.add(tablaPuntos);

            document.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DocumentException e) {
            e.printStackTrace();
        }
    }

    private void printPDF() {
        PrintManager printManager=(PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter=new PdfDocumentAdapter(this,getAppPath()+FILE_PRINT, FILE_PRINT);
            printManager.print("Document", printDocumentAdapter,new PrintAttributes.Builder().build());
            if (loadingProcess != null && loadingProcess.isShowing()) {
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(Pdf,1);
            }
        }catch(Exception ex){
            Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void printPDF2() {
        PrintManager printManager=(PrintManager) getSystemService(Context.PRINT_SERVICE);
        try {
            PrintDocumentAdapter printDocumentAdapter=new PdfDocumentAdapter(this,getAppPath()+FILE_PRINT2, FILE_PRINT2);
            printManager.print("Document", printDocumentAdapter,new PrintAttributes.Builder().build());
            if (loadingProcess != null && loadingProcess.isShowing()) {
                loadingProcess.cancel();
                OpcionesBotones.imageBotonPresionado(Pdf2,1);
            }
        }catch(Exception ex){
            Toast.makeText(this, ""+ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the app's external files directory with a trailing separator so a file name can be
     * appended directly, as in getAppPath()+FILE_PRINT. mkdirs returns false when the directory
     * already exists, and the mkdir fallback then does nothing.
     */
    private String getAppPath(){
        File dir=new File(getExternalFilesDir(null), "");
        if(!dir.mkdirs()) {
            dir.mkdir();
        }
        return dir.getPath()+File.separator;
    }

    /**
     * Posts only the vehicle id to mark the order paid. The reply "error" reopens this screen for
     * a fresh load, and any other reply goes to FDashBoardActivity2. A network error only closes
     * the spinner and stays here.
     */
    public void marcar_pagado() {
        String URL = "https://valet.example/app/t_79.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(1, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the exact text "error" counts as failure; the reply is not parsed further.
                String r = response.replace("][", ",");
                if (r.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos2.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), FListaPagos2.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(FListaPagos2.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), FDashBoardActivity2.class);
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
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Switches the order between note (1) and invoice (2) in IVA mode "0", posting the order id,
     * the new tax values and dato. Whatever the server answers, this screen is reopened so the
     * chain reloads the stored state; a network error only closes the spinner. It must be called
     * after totales(), which supplies the order id.
     */
    public void factura2(int dato_r) {
        String URL = "https://valet.example/app/t_76.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(1, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String r = response.replace("][", ",");
                if (r.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos2.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), FListaPagos2.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(FListaPagos2.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), FListaPagos2.class);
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
                try {
                    // The tax values sent come from the current state in ja2 entry 13, not from
                    // dato_r. With "2", the subtotal from entry 9 becomes the total with iva 0;
                    // with "1", 16% of entry 9 is added. Volley calls getParams when it builds the
                    // request body, and as a side effect it overwrites the iva, iva_total and
                    // total fields.
                    if (ja2.getString(13).equals("2")){
                        String totalc1 = ja2.getString(9);
                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));

                        iva = "0.00";
                        iva_total = "0.00";
                        total = totalc2;
                    } else if (ja2.getString(13).equals("1")){
                        String subc3 = ja2.getString(9);
                        String subc4 = formato.format(Double.parseDouble(subc3.replaceFirst("\\d{4}$","")));
                        // Worked case with entry 9 "1500.000000": subc4 is "1,500.00", ivas 1500,
                        // ivass 240.0 and ivasc2 "240.00". The commas are stripped before parsing,
                        // so valor 240 and valor2 1500 add to 1740, which is sent as total
                        // "1,740.00" with iva "16.000000" and iva_total "240.0".
                        double ivas = Float.parseFloat(ja2.getString(9));
                        double ivass = Double.parseDouble(String.valueOf(16 * ivas / 100));
                        String ivasc1 = String.valueOf(ivass);
                        String ivasc2 = formato.format(Double.parseDouble(ivasc1.replaceFirst("\\d{4}$","")));

                        String ivasc3 = ivasc2;
                        ivasc3 = ivasc3.replace(",", "").trim();
                        double valor = Double.parseDouble(ivasc3);
                        String subc5 = subc4;
                        subc5 = subc5.replace(",", "").trim();
                        double valor2 = Double.parseDouble(subc5);
                        double totals = valor + valor2;
                        String totalc1 = String.valueOf(totals);
                        String totalc2 = formato.format(Double.parseDouble(totalc1.replaceFirst("\\d{4}$", "")));


                        iva = "16.000000";
                        iva_total = String.valueOf(valor);
                        total = totalc2;
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // The order id comes from Conf, where totales() stored it, and dato carries the
                // radio value that triggered the call.
                Map<String, String> params = new HashMap<>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_pedido", Conf.getPedido());
                params.put("iva", iva);
                params.put("iva_total", iva_total);
                params.put("total", total);
                params.put("dato", String.valueOf(dato_r));
                Log.e("Debug1", "params: " + params);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Switches the document type in IVA mode "1", sending only the order id and dato (1 nota, 2
     * factura) with no amounts, then reopens this screen whatever the reply.
     */
    public void factura3(int dato_r) {
        String URL = "https://valet.example/app/t_74.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(1, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String r = response.replace("][", ",");
                if (r.equals("error")) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(FListaPagos2.this, "Cambio No Exitoso");
                    Intent i = new Intent(getApplicationContext(), FListaPagos2.class);
                    startActivity(i);
                    finish();
                } else {
                    ToastValet.mostrarToastCorrecto(FListaPagos2.this, "Cambio Exitoso");
                    Intent i = new Intent(getApplicationContext(), FListaPagos2.class);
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
                Map<String, String> params = new HashMap<>();
                params.put("id_pedido", Conf.getPedido());
                params.put("dato", String.valueOf(dato_r));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), FDashBoardActivity2.class);
        startActivity(intent);
        finish();
    }
}
