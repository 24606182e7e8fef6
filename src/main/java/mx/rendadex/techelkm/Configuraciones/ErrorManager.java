/*
 * Reports a failed Volley request in three places: Crashlytics (custom keys, a breadcrumb log and
 * a non-fatal exception), the Android log, and a form POST to a remote logging endpoint.
 * guardarError is the only entry point. It turns null text inputs into empty strings and derives
 * an HTTP code, a type name, a message and a capped detail string from the VolleyError. It then
 * sends the same values to each place. Every POST goes through one RequestQueue that is created on
 * first use and kept in a static field. Any Exception raised while building or queuing the report
 * is caught there and recorded, not passed to the caller.
 */
package mx.rendadex.techelkm.Configuraciones;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class ErrorManager {

    /**
     * Endpoint that receives the form-encoded report; the same constant is printed in the
     * delivery-failure log below.
     */
    private static final String URL_ERROR =
            "https://app-server.example/app/log_app.php";

    /**
     * Shared by all calls; set once by obtenerCola and never cleared.
     */
    private static RequestQueue colaCompartida;

    /**
     * The method is synchronized on the class, so the null check and the assignment cannot
     * interleave. Two threads making the first call together still build only one queue.
     */
    private static synchronized RequestQueue obtenerCola(Context context) {
        if (colaCompartida == null) {
            colaCompartida = Volley.newRequestQueue(context.getApplicationContext());
        }
        return colaCompartida;
    }

    /**
     * A null context or a null error is logged and returns without any report. Null ids, pantalla
     * and url are sent as empty strings. The Log.e text below prints the ids as passed, so a null
     * id shows there as "null".
     */
    public static void guardarError(
            Context context,
            String id_valet,
            String id_comercio,
            String id_usuario,
            String pantalla,
            String url,
            VolleyError error) {

        try {

            if (context == null) {
                Log.e("LTM ERROR_MANAGER", "Context es null");
                return;
            }

            if (error == null) {
                Log.e("LTM ERROR_MANAGER", "VolleyError es null");
                return;
            }

            // These values are final because the listener and the getParams override capture them,
            // and getParams runs later, when Volley builds the request body.
            final String pantallaSafe = pantalla != null ? pantalla : "";
            final String urlSafe = url != null ? url : "";

            String codigo;

            // Timeout and no-connection failures carry no networkResponse, so the code becomes the
            // literal SIN_RESPUESTA. A 404 reply gives "404".
            if (error.networkResponse != null) {
                codigo = String.valueOf(error.networkResponse.statusCode);
            } else {
                codigo = "SIN_RESPUESTA";
            }

            // The subclass name, for example TimeoutError or ServerError, is what tells the
            // failure kinds apart.
            String errort = error.getClass().getSimpleName();

            String mensaje = error.getMessage() != null
                    ? error.getMessage()
                    : "Sin mensaje";

            // error is known to be non-null here, so this is its toString. It is capped at 1000
            // characters: a 1500-character text keeps characters 0 to 999.
            String detalleTmp = String.valueOf(error);
            String detalle;

            if (detalleTmp.length() > 1000) {
                detalle = detalleTmp.substring(0, 1000);
            } else {
                detalle = detalleTmp;
            }

            String dispositivo = Build.MANUFACTURER + "-" + Build.MODEL;
            String version_android = Build.VERSION.RELEASE;

            // Custom keys attach to the report Crashlytics sends, so they are all set before
            // recordException below.
            FirebaseCrashlytics crashlytics =
                    FirebaseCrashlytics.getInstance();

            crashlytics.setCustomKey(
                    "id_valet",
                    id_valet != null ? id_valet : ""
            );

            crashlytics.setCustomKey(
                    "id_comercio",
                    id_comercio != null ? id_comercio : ""
            );

            crashlytics.setCustomKey(
                    "id_usuario",
                    id_usuario != null ? id_usuario : ""
            );

            crashlytics.setCustomKey("pantalla", pantallaSafe);
            crashlytics.setCustomKey("url", urlSafe);
            crashlytics.setCustomKey("error", errort);
            crashlytics.setCustomKey("mensaje", mensaje);
            crashlytics.setCustomKey("detalle", detalle);
            crashlytics.setCustomKey("http_code", codigo);
            crashlytics.setCustomKey("dispositivo", dispositivo);
            crashlytics.setCustomKey("version_android", version_android);
            // The app version is a fixed literal with a leading space. It is repeated in the Log.e
            // text and in the POST parameters, so all three must change together.
            crashlytics.setCustomKey(
                    "version_app",
                    " 74.89.99"
            );

            crashlytics.log(
                    "LTM ERROR_MANAGER\n"
                            + "Pantalla: " + pantallaSafe + "\n"
                            + "URL: " + urlSafe + "\n"
                            + "Error: " + errort + "\n"
                            + "Mensaje: " + mensaje + "\n"
                            + "HTTP: " + codigo
            );

            // Records a non-fatal exception that carries the keys and breadcrumb set above.
            crashlytics.recordException(error);

            Log.e(
                    "LTM ERROR_MANAGER",
                    "\n"
                            + "ID Valet: "
                            + id_valet
                            + "\nID Comercio: "
                            + id_comercio
                            + "\nID Usuario: "
                            + id_usuario
                            + "\nPantalla: "
                            + pantallaSafe
                            + "\nURL: "
                            + urlSafe
                            + "\nError: "
                            + errort
                            + "\nMensaje: "
                            + mensaje
                            + "\nDetalle: "
                            + detalle
                            + "\nHTTP: "
                            + codigo
                            + "\nDispositivo: "
                            + dispositivo
                            + "\nVersionAndroid: "
                            + version_android
                            + "\nVersionApp: "
                            + " 74.89.99"
            );

            // Uses the application context so the queue does not keep an Activity alive. One
            // queue is built on the first call and shared by later calls.
            RequestQueue queue =
                    obtenerCola(context);

            // Both listeners only write to the Android log. The caller is never told whether
            // delivery worked, and a failed delivery is not reported again.
            StringRequest request = new StringRequest(
                    Request.Method.POST,
                    URL_ERROR,
                    response -> {
                        Log.d(
                                "LTM ERROR_MANAGER",
                                "Error guardado correctamente: "
                                        + response
                        );
                    },
                    volleyError -> {
                        Log.e(
                                "LTM ERROR_MANAGER",
                                "No se pudo guardar el error. "
                                        + "Pantalla: "
                                        + pantallaSafe
                                        + " URL: "
                                        + URL_ERROR,
                                volleyError
                        );
                    }
            ) {
                // Volley form-encodes this map as the POST body. The three id keys here (idvalet,
                // idcomercio, idusuario) differ from their Crashlytics names.
                @Override
                protected Map<String, String> getParams()
                        throws AuthFailureError {

                    Map<String, String> parametros =
                            new HashMap<>();

                    parametros.put(
                            "idvalet",
                            id_valet != null ? id_valet : ""
                    );

                    parametros.put(
                            "idcomercio",
                            id_comercio != null ? id_comercio : ""
                    );

                    parametros.put(
                            "idusuario",
                            id_usuario != null ? id_usuario : ""
                    );

                    parametros.put("pantalla", pantallaSafe);
                    parametros.put("url", urlSafe);
                    parametros.put("error", errort);
                    parametros.put("mensaje", mensaje);
                    parametros.put("detalle", detalle);
                    parametros.put("http_code", codigo);
                    parametros.put("dispositivo", dispositivo);

                    parametros.put(
                            "version_android",
                            version_android
                    );

                    parametros.put(
                            "version_app",
                            " 74.89.99"
                    );

                    return parametros;
                }
            };

            // The server's reply is not stored in Volley's response cache.
            request.setShouldCache(false);

            // 10-second timeout, zero retries and a backoff multiplier of 1 give a single attempt.
            // The report is dropped after 10 s instead of being posted again.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(
                            10_000,
                            0,
                            1f
                    )
            );

            // Queuing is asynchronous, so guardarError returns before the POST finishes.
            queue.add(request);

        } catch (Exception e) {

            // Exceptions from the reporting itself are recorded and logged, never rethrown.
            FirebaseCrashlytics.getInstance()
                    .recordException(e);

            Log.e(
                    "LTM ERROR_MANAGER",
                    "Error interno ErrorManager",
                    e
            );
        }
    }
}
