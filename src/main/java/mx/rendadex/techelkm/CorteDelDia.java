/*
 * Shows the day's cash cut and prints it as a ticket. onCreate binds the views, stores the current
 * date and time as zero-padded strings, then calls datos(), which posts the valet and commerce ids
 * to the server. The reply becomes the shared ja1 array, and informacion() copies its values into
 * the TextViews by fixed position. The print button reads the same ja1 positions into an
 * EscPosHelper.Reporte and sends it to the saved printer address. Back navigation picks a
 * dashboard from the menu value in Configuracion.
 */
package mx.rendadex.techelkm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuraciones.ErrorManager;
import mx.rendadex.techelkm.Finanzas.FDashBoardActivity2;

import org.json.JSONArray;
import org.json.JSONException;

public class CorteDelDia extends Menu {
    LinearLayout registrar1;

    /**
     * Captured once in onCreate and reused by both the screen and the ticket, so a ticket shows
     * when the screen was opened, not when it was printed.
     */
    String mes1, dia1, hora1, min1;
    int anio1;
    TextView fecha, comercio,
            servicios, totalco, totalpen, totalgral, efectivo,
            transferencia, tcredito, tdebito, abonos,
            pagocom, cancelado;
    ImageButton imprimir;
    /**
     * Stays null until a reply parses; imrpimirticket checks for null before printing. Values are
     * read by index, so the order of the server's array is the contract between both sides.
     */
    JSONArray ja1;

    private Configuracion Conf;

    LoadingProcess loadingProcess;

    /**
     * Set in onCreate to the app's external files directory, where logoComercio.png is looked up.
     */
    private String rutaBaseLocal = "";
    private Bitmap imgBitmapLogoComercio = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cortedeldia);
        Conf = new Configuracion(CorteDelDia.this);
        Log.e("Marta1", "CONF. MENU: " + Conf.getMenu());

        imprimir = (ImageButton) findViewById(mx.rendadex.techelkm.R.id.imprimir);
        comercio = (TextView) findViewById(mx.rendadex.techelkm.R.id.comercio);
        fecha = (TextView) findViewById(mx.rendadex.techelkm.R.id.fecha);
        servicios = (TextView) findViewById(mx.rendadex.techelkm.R.id.servicios);
        totalco = (TextView) findViewById(mx.rendadex.techelkm.R.id.totalco);
        totalpen = (TextView) findViewById(mx.rendadex.techelkm.R.id.totalpen);
        totalgral = (TextView) findViewById(mx.rendadex.techelkm.R.id.totalgral);
        efectivo = (TextView) findViewById(mx.rendadex.techelkm.R.id.efectivo);
        transferencia = (TextView) findViewById(mx.rendadex.techelkm.R.id.transferencia);
        tcredito = (TextView) findViewById(mx.rendadex.techelkm.R.id.tcredito);
        tdebito = (TextView) findViewById(mx.rendadex.techelkm.R.id.tdebito);
        abonos = (TextView) findViewById(mx.rendadex.techelkm.R.id.abonos);
        pagocom = (TextView) findViewById(mx.rendadex.techelkm.R.id.pagocom);
        cancelado = (TextView) findViewById(mx.rendadex.techelkm.R.id.cancelado);
        imprimir = (ImageButton) findViewById(mx.rendadex.techelkm.R.id.imprimir);
        registrar1 = (LinearLayout) findViewById(mx.rendadex.techelkm.R.id.registrar1);

        loadingProcess = new LoadingProcess(CorteDelDia.this);

        //Leer imagenes que necesitamos
        rutaBaseLocal = getApplicationContext().getExternalFilesDir(null).toString();
        // decodeFile yields null when the file is absent. The print path decodes the file again,
        // so a logo saved after the screen opened still reaches the ticket.
        imgBitmapLogoComercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");

        imprimir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imrpimirticket();
            }
        });

        // The print row keeps its layout visibility unless the ticket flag is "1" and
        // tieneTicket(5) also returns true.
        if (("1".equals(Conf.getTicketb()) && Conf.tieneTicket(5))) {
            registrar1.setVisibility(View.VISIBLE);
        }

        // Inside onCreate this local Calendar hides the TextView field of the same name; the field
        // is used later in informacion.
        final Calendar fecha = Calendar.getInstance();
        int anio = fecha.get(Calendar.YEAR);
        anio1 = anio;
        // Calendar.MONTH starts at zero, hence the +1. Each part below gets padded to two digits,
        // e.g. month 3 becomes "03" and minute 7 becomes "07".
        int mes = fecha.get(Calendar.MONTH) + 1;
        if (mes > 9) {
            mes1 = String.valueOf(mes);
        } else {
            mes1 = "0" + mes;
        }
        int dia = fecha.get(Calendar.DAY_OF_MONTH);
        if (dia > 9) {
            dia1 = String.valueOf(dia);
        } else {
            dia1 = "0" + dia;
        }
        int hora = fecha.get(Calendar.HOUR_OF_DAY);
        if (hora > 9) {
            hora1 = String.valueOf(hora);
        } else {
            hora1 = "0" + hora;
        }
        int min = fecha.get(Calendar.MINUTE);
        if (min > 9) {
            min1 = String.valueOf(min);
        } else {
            min1 = "0" + min;
        }
        // Runs last, so the date strings are already set when a reply reaches informacion.
        datos();
    }

    public void datos() {
        String URL = "https://tech.example/app/t_85.php";
        // Each call creates a new request queue and sends id_valet and id_comercio as POST form
        // fields through getParams.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Turns back-to-back arrays into one, e.g. "[1,2][3]" becomes "[1,2,3]",
                        // so indices keep counting across the joined parts.
                        String rta = response.replace("][", ",");
                        // An empty reply is skipped with no message, leaving ja1 and the screen as
                        // they were.
                        if (rta.length() > 0) {
                            try {
                                ja1 = new JSONArray(rta);
                                informacion();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().log("CorteDelDia");
                                FirebaseCrashlytics.getInstance().log("t_85");
                                FirebaseCrashlytics.getInstance().recordException(e);

                                Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are stored through ErrorManager with the user and commerce ids;
                // no message is shown here.
                ErrorManager.guardarError(CorteDelDia.this, Conf.getUsuValet(),
                        Conf.getComercio(), Conf.getUsuId(), "CorteDelDia", URL, error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void informacion() {
        try {
            // The store name shows only when getNomEst() is "1"; otherwise the text is cleared
            // with null.
            comercio.setText(Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase() : null);
            fecha.setText(dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1);
            // Index map: 1 services, 2 grand total, 3 partial payments, 4 full payments, 5
            // collected, 6 pending, 7 cancelled, 8 cash, 9 transfer, 10 credit, 11 debit; index 0
            // is not read. Null or "0" shows the default, anything else is shown raw, e.g. "150.5"
            // becomes "$ 150.5". isNull is also true past the end of the array, so a short reply
            // shows defaults.
            servicios.setText(!ja1.isNull(1) && !ja1.getString(1).equals("0") ? ja1.getString(1) : "0.00");
            totalco.setText(!ja1.isNull(5) && !ja1.getString(5).equals("0") ? "$ " + ja1.getString(5) : "$0.00");
            totalpen.setText(!ja1.isNull(6) && !ja1.getString(6).equals("0") ? "$ " + ja1.getString(6) : "$0.00");
            totalgral.setText(!ja1.isNull(2) && !ja1.getString(2).equals("0") ? "$ " + ja1.getString(2) : "$0.00");
            efectivo.setText(!ja1.isNull(8) && !ja1.getString(8).equals("0") ? "$ " + ja1.getString(8) : "$0.00");
            transferencia.setText(!ja1.isNull(9) && !ja1.getString(9).equals("0") ? "$ " + ja1.getString(9) : "$0.00");
            tcredito.setText(!ja1.isNull(10) && !ja1.getString(10).equals("0") ? "$ " + ja1.getString(10) : "$0.00");
            tdebito.setText(!ja1.isNull(11) && !ja1.getString(11).equals("0") ? "$ " + ja1.getString(11) : "$0.00");
            abonos.setText(!ja1.isNull(3) && !ja1.getString(3).equals("0") ? "$ " + ja1.getString(3) : "$0.00");
            pagocom.setText(!ja1.isNull(4) && !ja1.getString(4).equals("0") ? "$ " + ja1.getString(4) : "$0.00");
            cancelado.setText(!ja1.isNull(7) && !ja1.getString(7).equals("0") ? "$ " + ja1.getString(7) : "$0.00");
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * - Imprimir Ticket del corte con EscPosHelper
     */
    private void imrpimirticket() {
        // Decoded at print time so the newest saved logo is used.
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal + "/logoComercio.png");
        if (ja1 == null) {
            Toast.makeText(this, "Sin datos del corte", Toast.LENGTH_SHORT).show();
            return;
        }

        // From here on, every exit path cancels the loading dialog.
        loadingProcess.show();
        EscPosHelper helper = new EscPosHelper(this);

        try {
            // Null means no printer has been saved yet.
            String mac = EscPosHelper.getMacGuardada(this);

            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(this, "Selecciona una impresora primero",
                        Toast.LENGTH_SHORT).show();
                return;
            }

            EscPosHelper.Reporte report = new EscPosHelper.Reporte();
            // Each header field is set only when its Configuracion flag is "1" and left null
            // otherwise.
            report.nombreValet = Conf.getEmpresa().equals("1") ? Conf.getNombre() : null;
            report.fecha = Conf.getFechat().equals("1") ? (dia1 + "/" + mes1 + "/" + anio1 + " " + hora1 + ":" + min1) : null;
            report.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            report.comercio = Conf.getNomEst().equals("1") ? (Conf.getComercioNombre().toUpperCase() + " - " + Conf.getTelC()) : null;

            // Parseo de valores JSON
            report.servicios = (!ja1.isNull(1) && !ja1.getString(1).equals("0")) ? ja1.getString(1) : "0.00";
            // Unlike the screen, these fields test isEmpty instead of "0", so a "0" value goes to
            // the ticket as "0", while servicios still maps "0" to "0.00".
            report.total_cobrado = (!ja1.isNull(5) && !ja1.getString(5).isEmpty()) ? ja1.getString(5) : "0.00";
            report.pendiente = (!ja1.isNull(6) && !ja1.getString(6).isEmpty()) ? ja1.getString(6) : "0.00";
            report.total_pedidos = (!ja1.isNull(2) && !ja1.getString(2).isEmpty()) ? ja1.getString(2) : "0.00";
            report.efectivo = (!ja1.isNull(8) && !ja1.getString(8).isEmpty()) ? ja1.getString(8) : "0.00";
            report.transferencia = (!ja1.isNull(9) && !ja1.getString(9).isEmpty()) ? ja1.getString(9) : "0.00";
            report.t_credito = (!ja1.isNull(10) && !ja1.getString(10).isEmpty()) ? ja1.getString(10) : "0.00";
            report.t_debito = (!ja1.isNull(11) && !ja1.getString(11).isEmpty()) ? ja1.getString(11) : "0.00";
            report.abonos = (!ja1.isNull(3) && !ja1.getString(3).isEmpty()) ? ja1.getString(3) : "0.00";
            report.pago_completo = (!ja1.isNull(4) && !ja1.getString(4).isEmpty()) ? ja1.getString(4) : "0.00";
            report.cancelado = (!ja1.isNull(7) && !ja1.getString(7).isEmpty()) ? ja1.getString(7) : "0.00";

            // Both callbacks close the loading dialog before showing the result toast.
            helper.imprimir(mac, helper.TReporteCorto(report), new EscPosHelper.Callback() {
                @Override
                public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(CorteDelDia.this, "Ticket impreso ✓");
                }

                @Override
                public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(CorteDelDia.this, msg);
                }
            });
        } catch (JSONException e) {
            // A JSON failure closes the dialog and shows no message to the user.
            loadingProcess.cancel();
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(mx.rendadex.techelkm.R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. The branches then open the dashboard that matches
        // the menu value and finish this screen; any other value gets only the default behaviour.
        super.onBackPressed();
        if (Conf.getMenu().equals("Finanzas")) {
            super.onBackPressed();
            Intent intent = new Intent(getApplicationContext(), FDashBoardActivity2.class);
            startActivity(intent);
            finish();
        } else if (Conf.getMenu().equals("Trabajador")) {
            super.onBackPressed();
            Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
