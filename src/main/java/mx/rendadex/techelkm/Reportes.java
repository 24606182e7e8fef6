/*
 * Prints a short summary ticket of the current valet's activity. datos POSTs the valet and
 * commerce ids to the backend, parses the reply into the static resumenReporte, then calls
 * imprimirDirecto. imprimirDirecto reads that array, so it relies on datos having filled it. It
 * builds an EscPosHelper.Reporte from fixed array positions and the Configuracion display flags,
 * then sends it to the saved printer. The static loading dialog opened in datos is closed on the
 * empty-reply, error, no-printer and print-callback paths.
 */
package mx.rendadex.techelkm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.ToastValet;

import org.json.JSONArray;
import org.json.JSONException;

public class Reportes {

    /**
     * Last parsed reply; imprimirDirecto reads its positions 1 to 11 as the report totals.
     */
    private static JSONArray resumenReporte;
    private static String rutaBaseLocal = "";
    private Bitmap imgBitmapLogoComercio = null;

    /**
     * Static so the Volley listeners, imprimirDirecto and the print callbacks can close the dialog
     * opened by the latest datos call.
     */
    static LoadingProcess loadingProcess;
    public static void datos(Context context) {

        Configuracion Conf = new Configuracion(context);
        loadingProcess = new LoadingProcess(context);
        loadingProcess.show();

        String URL = "https://backend.example/app/t_85.php";

        RequestQueue requestQueue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Joins back-to-back JSON arrays into one, so positions continue across
                        // the parts: ["a","b"]["c"] becomes ["a","b","c"].
                        String j1 = response.replace("][", ",");

                        // An empty body only closes the dialog, with no message to the user.
                        if (j1.length() > 0) {
                            try {
                                resumenReporte = new JSONArray(j1);
                                Log.e("Datos1", "ja1: " + resumenReporte);
                                imprimirDirecto(context);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadingProcess.cancel();
                                ToastValet.mostrarToastIncorrecto(context, "No se pudo obtener el reporte");
                            }
                        } else {
                            loadingProcess.cancel();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingProcess.cancel();
                        Log.e("Error ", "Id: " + error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public static void imprimirDirecto(Context context) {

        Configuracion Conf = new Configuracion(context);

        // decodeFile returns null when logoComercio.png is missing, so the logo can be null even
        // when the logo flag is "1".
        String rutaBaseLocal = context.getExternalFilesDir(null).toString();
        Bitmap logo_comercio = BitmapFactory.decodeFile(rutaBaseLocal+"/logoComercio.png");

        EscPosHelper helper = new EscPosHelper(context);

        String mac = null;
        try {
            mac = EscPosHelper.getMacGuardada(context);
            // Without a saved printer the ticket is never built.
            if (mac == null) {
                loadingProcess.cancel();
                Toast.makeText(context, "Selecciona una impresora primero", Toast.LENGTH_SHORT).show();
                return;
            }

            Calendar fecha1 = Calendar.getInstance();
            int anio = fecha1.get(Calendar.YEAR);
            int mes  = fecha1.get(Calendar.MONTH) + 1;
            // Zero padding for two-digit parts: a month of 3 gives "03" and 12 stays "12". The
            // same applies to day, hour and minute, giving dd/MM/yyyy HH:mm.
            String std_mes = mes > 9 ? String.valueOf(mes) : "0" + mes;
            int dia = fecha1.get(Calendar.DAY_OF_MONTH);
            String std_dia = dia > 9 ? String.valueOf(dia) : "0" + dia;
            int hora = fecha1.get(Calendar.HOUR_OF_DAY);
            String std_hora = hora > 9 ? String.valueOf(hora) : "0" + hora;
            int minuto  = fecha1.get(Calendar.MINUTE);
            String std_minuto = minuto > 9 ? String.valueOf(minuto) : "0" + minuto;

            EscPosHelper.Reporte rep = new EscPosHelper.Reporte();

            rep.nombreValet = Conf.getNombre();
            rep.fecha = std_dia+"/"+std_mes+"/"+anio+" "+std_hora+":"+std_minuto;
            // The flag "1" turns on the logo and the upper-cased name plus phone; any other value
            // passes null.
            rep.logo = Conf.getLogEst().equals("1") ? logo_comercio : null;
            rep.comercio = Conf.getNomEst().equals("1") ? Conf.getComercioNombre().toUpperCase()+ " - " + Conf.getTelC() : null;
            // isNull also returns true for a position past the end, so a short reply falls back to
            // "0.00" without calling getString. Position 1 counts "0" as missing, while the other
            // positions treat an empty string as missing: position 5 of "" gives "0.00".
            rep.servicios = !resumenReporte.isNull(1)  && !resumenReporte.getString(1).equals("0") ? resumenReporte.getString(1) : "0.00";
            rep.total_cobrado = !resumenReporte.isNull(5)  && !resumenReporte.getString(5).isEmpty() ? resumenReporte.getString(5) : "0.00";
            rep.pendiente = !resumenReporte.isNull(6)  && !resumenReporte.getString(6).isEmpty() ? resumenReporte.getString(6) : "0.00";
            rep.total_pedidos = !resumenReporte.isNull(2)  && !resumenReporte.getString(2).isEmpty() ? resumenReporte.getString(2) : "0.00";
            rep.efectivo = !resumenReporte.isNull(8)  && !resumenReporte.getString(8).isEmpty() ? resumenReporte.getString(8) : "0.00";
            rep.transferencia = !resumenReporte.isNull(9)  && !resumenReporte.getString(9).isEmpty() ? resumenReporte.getString(9) : "0.00";
            rep.t_credito = !resumenReporte.isNull(10)  && !resumenReporte.getString(10).isEmpty() ? resumenReporte.getString(10) : "0.00";
            rep.t_debito = !resumenReporte.isNull(11)  && !resumenReporte.getString(11).isEmpty() ? resumenReporte.getString(11) : "0.00";
            rep.abonos = !resumenReporte.isNull(3)  && !resumenReporte.getString(3).isEmpty() ? resumenReporte.getString(3) : "0.00";
            rep.pago_completo = !resumenReporte.isNull(4)  && !resumenReporte.getString(4).isEmpty() ? resumenReporte.getString(4) : "0.00";
            rep.cancelado = !resumenReporte.isNull(7)  && !resumenReporte.getString(7).isEmpty() ? resumenReporte.getString(7) : "0.00";

            // TReporteCorto turns the report into printer data, and imprimir sends it to the saved
            // MAC. Both outcomes close the dialog before showing a toast.
            helper.imprimir(mac, helper.TReporteCorto(rep), new EscPosHelper.Callback() {
                @Override
                public void onExito() {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastCorrecto(context, "Ticket impreso ✓");
                }
                @Override
                public void onError(String msg) {
                    loadingProcess.cancel();
                    ToastValet.mostrarToastIncorrecto(context, msg);
                }
            });
        } catch (JSONException e) {
            // Rethrown unchecked, so it leaves imprimirDirecto; when called from datos's listener
            // it is not caught there, because that catch handles only JSONException.
            throw new RuntimeException(e);
        }
    }
}
