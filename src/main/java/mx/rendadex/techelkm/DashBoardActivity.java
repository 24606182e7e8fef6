/*
 * Builds the main dashboard: onCreate fills the header from Conf, starts a Firebase account
 * creation and a sign-in, and sends two POST requests, one for the per-state counts and one for
 * the published version. The counts response is parsed into dashData, and llenado turns it into a
 * grid of state tiles whose taps open the matching list screen and finish the dashboard. While the
 * activity is started, a Handler re-runs Consulta every 30 seconds; onStop removes those callbacks
 * and cancels the requests tagged "dashboard". Each change in the plate search box sends a GET
 * query whose results fill its dropdown with AutoItem entries. Picking an entry stores its id and
 * plate on Conf and opens a screen chosen by its status fields.
 */
package mx.rendadex.techelkm;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mx.rendadex.techelkm.Animaciones.AnimationUtil;
import mx.rendadex.techelkm.Componentes.AlertaGral;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Conceptos.ListaConceptos;
import mx.rendadex.techelkm.Configuraciones.ErrorManager;
import mx.rendadex.techelkm.Entregar.Entregar;
import mx.rendadex.techelkm.Entregar.TabEntregar;
import mx.rendadex.techelkm.Finanzas2.TrabajadorFinanzas;
import mx.rendadex.techelkm.Listas.Listas;
import mx.rendadex.techelkm.Manuales.ListaManual;
import mx.rendadex.techelkm.Presupuestos.ListaPtoConceptos;
import mx.rendadex.techelkm.Presupuestos.Presupuesto2;
import mx.rendadex.techelkm.Proceso.ListaProceso;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.Recibir.ListaRegistro;
import mx.rendadex.techelkm.Terminados.ListaTerminado;
import mx.rendadex.techelkm.Terminados.Terminado;
import mx.rendadex.techelkm.Ubicacion.ListaUbicacion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.opencv.android.OpenCVLoader;

public class DashBoardActivity extends Menu {

    /**
     * Must be static because the static initializer below logs with it before any instance exists.
     */
    private static final String TAG = DashBoardActivity.class.getSimpleName();

    /**
     * Last parsed counts array from Consulta; llenado reads indices 1 through 6, so it has to be
     * assigned before llenado runs.
     */
    JSONArray dashData;
    /**
     * Parsed version response; index 1 holds the published version. The update dialog reads this
     * field again at click time, so a later Versiones response changes the download link.
     */
    JSONArray versionData;
    JSONArray extraData;
    TextView nombre;
    TextView NomUsu;
    TextView textViewVersionDisponible;
    ConstraintLayout anuncioVersiones;
    ImageButton Finanzas;
    private LinearLayout linLaySinReg;
    LoadingProcess loadingProcess;
    AutoCompleteTextView autoCompleteTextView;
    ImageView imgAyuda;

    /**
     * Built in llenado in TITLE order, so SUBTITLE[i] is the count shown under TITLE[i]. For
     * example, TITLE[0] "Presupuesto" gets dashData index 5 and TITLE[2] "Orden" gets index 1.
     */
    private String[] SUBTITLE;
    private Configuracion Conf;

    // FUNCION ESTADOS: 6 ESTADOS PARA DEFINIR IMAGENES, TITULOS, COLORES, ETC.
    private int[] IMAGEN = {R.drawable.icon_din, R.drawable.icon_auto, R.drawable.icon_orden, R.drawable.icon_conf, R.drawable.icon_check, R.drawable.icon_entregados2};
    /**
     * TITLE, IMAGEN, COLORS and MOSOCUL are parallel arrays read with the same index up to
     * TITLE.length in llenado, so all of them and SUBTITLE must keep six entries in the same
     * order.
     */
    private String[] TITLE = {"Presupuesto", "Registro", "Orden", "Proceso", "Terminados", "Entregados"};
    /**
     * Hex strings passed to Color.parseColor for the circle stroke; a malformed value throws
     * IllegalArgumentException while a tile is being bound.
     */
    private String[] COLORS = {"#a18262", "#FF0000", "#E1B000", "#028910", "#10b2ef", "#0011f5"};
    /**
     * A true entry hides that tile's circle in onEntrada; with every entry false, each tile shows
     * its circle.
     */
    private boolean[] MOSOCUL = {false, false, false, false, false, false};

    ArrayList<String> dash;
    private GridView gridList;

    /**
     * Assigned at the start of onCreate, before Registro and Sesion use it.
     */
    private FirebaseAuth fAuth;
    static {
        // Runs once when the class loads; the result of loading OpenCV is only logged, so a
        // failure does not stop the activity from starting.
        if (OpenCVLoader.initDebug()) {
            Log.e(TAG, "OpenCV funcionando");
        } else {
            Log.e(TAG, "OpenCV no funciona");
        }
    }

    /**
     * Created without a Looper argument, it binds to the thread that builds the activity (the main
     * thread), so the refresh runnable runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Delay in milliseconds, both before the first scheduled refresh and between later ones: 30000
     * ms is 30 seconds.
     */
    private final int TIEMPO = 30000;
    /**
     * One queue shared by the dashboard, version and search requests; it is created in onCreate
     * before Consulta and Versiones are first called.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        fAuth = FirebaseAuth.getInstance();
        // Registro and Sesion both start without waiting on each other, so their Firebase tasks
        // finish in any order and their results are only logged. If the account already exists,
        // the creation task fails, while sign-in proceeds on its own.
        Registro();
        Sesion();

        // Conf must exist before the view setup below reads the user, shop and cash-permission
        // values from it.
        Conf = new Configuracion(this);
        linLaySinReg = findViewById(R.id.linLaySinReg);  // Referencia al LinearLayout

        if(OpenCVLoader.initDebug()){
            Log.e("openCV", "Ya funciona :D");
        } else
            Log.e("openCV", "NO funciona :D");

        dash = new ArrayList<String>();
        gridList = (GridView) findViewById(R.id.gridList);
        nombre = (TextView) findViewById(R.id.nombre);
        // The name and user id go on two lines, both uppercased.
        nombre.setText((Conf.getNombre() + "\n" + Conf.getUsuUsu()).toUpperCase());
        Finanzas = (ImageButton) findViewById(R.id.btnFinanzas);
        NomUsu = (TextView) findViewById(R.id.setUN);
        NomUsu.setText(Conf.getComercioNombre());
        loadingProcess = new LoadingProcess(this);
        textViewVersionDisponible = findViewById(R.id.textViewVersionDisponible);
        anuncioVersiones = (ConstraintLayout) findViewById(R.id.constLayoutAnuncioVersiones);
        imgAyuda = (ImageView) findViewById(R.id.imgAyuda);

        autoCompleteTextView = findViewById(R.id.autoCompleteTextView);
        // Uppercases typed text, so every query sent by cargarDatosDesdeServidor is in capitals.
        autoCompleteTextView.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        requestQueue = Volley.newRequestQueue(this);
        autoCompleteTextView.setThreshold(1); // Mínimo de caracteres para mostrar sugerencias

        // Listener para cargar datos cuando el usuario escribe
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Llamada al servidor para obtener sugerencias cuando el usuario cambia el texto
                cargarDatosDesdeServidor(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {
            // The adapter set in cargarDatosDesdeServidor only holds AutoItem objects, which is
            // why this cast holds.
            AutoItem selectedItem = (AutoItem) parent.getItemAtPosition(position);

            Conf.setUsuPlacas(selectedItem.getId());
            Conf.setPlacas(selectedItem.getPlacas());
            // Status "80" opens ListaPtoConceptos with menu "3" only when estatusP is "1" or "3".
            // For any other estatusP, and for any status not listed here, only the id and plate
            // are stored and no screen opens.
            if(selectedItem.getEstatus().equals("80")){
                if (selectedItem.getEstatusP().equals("1")) {
                    Conf.setMenu("3");
                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);

                } else if(selectedItem.getEstatusP().equals("3")) {

                    Conf.setMenu("3");
                    Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                    startActivity(i);

                }

            } else if (selectedItem.getEstatus().equals("1")) {
                Conf.setEstatusAuto("1");
                Conf.setMenu("1");
                Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                startActivity(i);
            } else if (selectedItem.getEstatus().equals("2")) {
                Conf.setEstatusAuto("2");
                Intent i = new Intent(getApplicationContext(), Proceso.class);
                startActivity(i);
            } else if (selectedItem.getEstatus().equals("3")) {
                Conf.setMenu("1");
                Intent i = new Intent(getApplicationContext(), Terminado.class);
                startActivity(i);
            } else if(selectedItem.getEstatus().equals("4")){
                Intent i = new Intent(getApplicationContext(), Entregar.class);
                startActivity(i);
            }
        });

        imgAyuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ListaManual is opened with menu "Trabajador" stored first.
                Conf.setMenu("Trabajador");
                Intent i = new Intent(getApplicationContext(), ListaManual.class);
                startActivity(i);
            }
        });

        Finanzas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), TrabajadorFinanzas.class);
                startActivity(i);
            }
        });

        // The literal comes first, so a null from getCaja hides the finance button instead of
        // throwing.
        if("1".equals(Conf.getCaja())) {
            Finanzas.setVisibility(View.VISIBLE);
        }else{
            Finanzas.setVisibility(View.GONE);
        }

        // The first counts load and version check run at once; the 30-second refresh loop is
        // started separately in onStart.
        Consulta();
        Versiones();

    } // on create.

    @Override
    public void onStart() {
        super.onStart();
        // Runs every time the activity becomes visible. Because onStop clears the handler, coming
        // back from another screen starts a fresh 30-second countdown instead of a second loop.
        onMapReady();
    }
    /**
     * Posts a runnable that calls Consulta after TIEMPO and then re-posts itself, giving a refresh
     * every 30 s until the handler's callbacks are removed.
     */
    public void onMapReady() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Consulta();
                handler.postDelayed(this, TIEMPO);

            }
        }, TIEMPO);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A null token removes every pending runnable on this handler, including the
        // self-reposting refresh, so no Consulta fires while the screen is hidden.
        handler.removeCallbacksAndMessages(null);

        // Cancel Volley dashboard requests
        if (requestQueue != null) {
            // Cancels only the Consulta and Versiones requests, which carry this tag, and Volley
            // delivers no callback for a cancelled request. The search requests are untagged and
            // keep running.
            requestQueue.cancelAll("dashboard");
        }

        if (loadingProcess != null) {
            // Hides a loader that Consulta may have shown, since a cancelled request never reaches
            // the code that would hide it.
            loadingProcess.cancel();
        }
    }

    /**
     * Asks Firebase to create an account with Global.EMAIL and Global.PASS. The try only catches
     * exceptions thrown while starting the call; the task's own outcome arrives in onComplete, and
     * the listener is tied to this activity's lifecycle.
     */
    public void Registro(){
        Log.e(TAG,"EMAIL: " + Global.EMAIL);
        try {
            fAuth.createUserWithEmailAndPassword(Global.EMAIL, Global.PASS).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if(task.isSuccessful()){
                        Log.i("TAG","Se ha registrado exitosamente");
                    } else {
                        Log.e("TAG", "Ha fallado el registro " + task.getException());
                    }
                }
            });

        }catch (Exception ex){
            Log.e("TAG", "Error ",  ex);
        }
    }
    /**
     * Same pattern as Registro, but for sign-in with the same credentials; success or failure is
     * only logged.
     */
    public void Sesion(){
        try {
            fAuth.signInWithEmailAndPassword(Global.EMAIL, Global.PASS).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if(task.isSuccessful()){
                        Log.i("TAG","Se ha logeado exitosamente");
                    } else {
                        Log.e("TAG", "Ha fallado la autenticación " + task.getException());
                    }
                }
            });

        } catch (Exception e){
            Log.e("TAG", "Error ", e);
        }
    }

    /**
     * Sends a GET with the valet id, the shop id and the typed text. Uri.encode percent-encodes
     * the text so spaces or '&' don't break the query string; for example, "ABC 12" becomes
     * "ABC%2012".
     */
    private void cargarDatosDesdeServidor(String consulta) {
        String url = "https://app.example/app/t_28.php?idvalet=" + Conf.getUsuValet() + "&idcom=" + Conf.getComercio() + "&q=" + Uri.encode(consulta);

        StringRequest stringRequest = new StringRequest(
                Request.Method.GET, url,
                response -> {
                    try {

                        // Expects a JSON array of objects, each with id, placas, estatus and
                        // estatus_p. A missing key throws JSONException, which discards the whole
                        // response and leaves the previous dropdown in place.
                        JSONArray jsonArray = new JSONArray(response);
                        Log.e("Sugerencias", "Objetos: " + response);
                        // Lista de resultados parseados
                        List<AutoItem> items = new ArrayList<>();

                        // Recorremos el JSON y añadimos los resultados a la lista
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String placas = jsonObject.getString("placas");
                            String estatus = jsonObject.getString("estatus");
                            String estatus_p = jsonObject.getString("estatus_p");

                            items.add(new AutoItem(id, placas, estatus, estatus_p));
                        }

                        // Actualizamos el adaptador del AutoCompleteTextView
                        ArrayAdapter<AutoItem> adapter = new ArrayAdapter<>(this,
                                android.R.layout.simple_dropdown_item_1line, items);
                        autoCompleteTextView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // A failed request shows a short toast; since requests go out per keystroke,
                    // several failures can queue several toasts.
                    Toast.makeText(this, Global.getConexion1App(), Toast.LENGTH_SHORT).show();
                }
        );

        requestQueue.add(stringRequest);
    }

    /**
     * Shows the loader, then POSTs idvalet and idcom to the counts endpoint. The response either
     * switches to the empty-state layout or is parsed into dashData and rendered by llenado.
     */
    public void Consulta() {

        // If the activity is finishing, the loader is skipped but the request is still sent. If it
        // is not finishing but already destroyed, the method returns before any request is queued.
        if (!isFinishing()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                // Activity is destroyed, do not query
                return;
            }
            loadingProcess.show();

        }

        final String URL = "https://app.example/app/t_13.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The loader is dismissed before the lifecycle checks, so it is hidden even when
                // the rest of the response is ignored.
                if (loadingProcess != null) {
                    loadingProcess.cancel();
                }

                if (isFinishing()) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    // Activity is destroyed, do not show dialog
                    return;
                }

                // Merges back-to-back JSON arrays into one: "[1,2][3]" becomes "[1,2,3]".
                String fixedJsonString = response.replace("][", ",");
                // A body of "error", in any letter case, means there is nothing to show: the grid
                // is hidden and the empty-state layout is shown.
                if(fixedJsonString.equalsIgnoreCase("error")){
                    gridList.setVisibility(View.GONE);
                    linLaySinReg.setVisibility(View.VISIBLE);

                } else {
                    // An empty body leaves dashData and the grid as they were.
                    if (fixedJsonString.length() > 0) {
                        try {
                            dashData = new JSONArray(fixedJsonString);
                            // Reading index 0 throws JSONException when the array is empty, so
                            // "[]" is reported through Crashlytics and the log instead of reaching
                            // llenado.
                            String valor1 = dashData.getString(0);

                            llenado();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // These log lines attach the screen and endpoint names to the
                            // non-fatal exception recorded next.
                            FirebaseCrashlytics.getInstance().log("DashBoard");
                            FirebaseCrashlytics.getInstance().log("t_13");
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
                        }
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (loadingProcess != null) {
                    loadingProcess.cancel();
                }

                if (isFinishing()) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }

                // The failure is passed to ErrorManager, together with the user ids, screen name
                // and URL, before the dialog appears.
                ErrorManager.guardarError(
                        DashBoardActivity.this,
                        Conf.getUsuValet(),
                        Conf.getComercio(),
                        Conf.getUsuId(),
                        "DashBoardActivity",
                        URL,
                        error
                );

                // The positive button only closes the dialog. The negative button starts a new
                // DashBoardActivity and finishes this one, which reloads everything from onCreate.
                AlertaGral.showCustomDialog(DashBoardActivity.this, new DialogCallback() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                        startActivity(i);
                        finish();


                    }
                }, "", Global.getConexion2App(), false, false, true);

            }
        }){
            @Override
            protected Map<String, String> getParams()throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }
        };
        // This tag is what lets onStop cancel the request.
        stringRequest.setTag("dashboard");
        requestQueue.add(stringRequest);
    }

    /**
     * POSTs a fixed id of 1 to the version endpoint and compares index 1 of the reply with the
     * app's own version to decide whether to offer the update banner.
     */
    public void Versiones(){
        final String URL = "https://app.example/app/t_23.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String fixedJsonString = response.replace("][", ",");
                if (fixedJsonString.length() > 0) {
                    try {
                        versionData = new JSONArray(fixedJsonString);

                        // Both sides are trimmed, so surrounding whitespace does not count. Any
                        // other difference, whether the server's version is older or newer, takes
                        // the update branch.
                        if (!Global.getVersionApp().trim().equals(versionData.getString(1).trim())) {

                            anuncioVersiones.setVisibility(View.GONE);
                            textViewVersionDisponible.setText("Versión: Link Tech Mgr " + versionData.getString(1));

                            AnimationUtil.startAnimation(DashBoardActivity.this, anuncioVersiones);

                            // The listener is set again each time an update is reported. The
                            // dialog it builds only reads versionData when the Actualizar button
                            // is pressed.
                            anuncioVersiones.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DashBoardActivity.this);
                                    alertDialogBuilder.setTitle("Nueva actualización disponible");
                                    alertDialogBuilder.setMessage("Link Tech Mgr: \n\n1.- Clic en actualizar \n2.- Una vez descargado el archivo .apk , cerrar sesion y actualizar app");

                                    alertDialogBuilder.setPositiveButton("Actualizar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {

                                            String apk = null;

                                            // The download name is built from the published
                                            // version with its dots removed, then trimmed: for
                                            // example, "2.5.1" gives ".../LinkTech_251.apk". If
                                            // reading index 1 throws, apk stays null.
                                            try {
                                                // version JSON
                                                apk = "https://downloads.example/apk/LinkTech_" + versionData.getString(1).replace(".", "").trim() + ".apk";

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apk)); // archivo
                                            startActivity(intent);
                                        }
                                    });

                                    // Only showing the dialog needs a live window, so the
                                    // lifecycle checks come after the builder is set up and just
                                    // before create and show.
                                    if (isFinishing()) {
                                        return;
                                    }

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                                        // Activity is destroyed, do not show dialog
                                        return;
                                    }

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            });

                        } else {

                            anuncioVersiones.setVisibility(View.GONE);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed version check is only logged; the banner keeps whatever state it had.
                Log.e("TAG", "Error: " + error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams()throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "1");
                return params;
            }
        };
        stringRequest.setTag("dashboard");
        requestQueue.add(stringRequest);
    }

    /**
     * Turns dashData into DashClassGrid2 tiles and installs a fresh adapter on the grid, which
     * also re-binds the tap handling.
     */
    public void llenado() {

        try {
            // Configuración de los subtítulos
            SUBTITLE = new String[]{
                    dashData.getString(5),
                    dashData.getString(6),
                    dashData.getString(1),
                    dashData.getString(2),
                    dashData.getString(4),
                    dashData.getString(3)
            };
        } catch (JSONException e) {
            e.printStackTrace();
            // The array initializer is evaluated in full before it is assigned, so a failed read
            // keeps the previous SUBTITLE. Only when no earlier subtitles exist does the method
            // stop here.
            if (SUBTITLE == null) {
                return;
            }
        }

        ArrayList<DashClassGrid2> dash = new ArrayList<>();

        // For NIP 16, 17 or 14, or shop 25, index 0 ("Presupuesto") is skipped. That leaves five
        // tiles, each one position earlier than in the six-tile layout.
        for (int i = 0; i < TITLE.length; i++) {
            // Omitir el elemento en la posición 0 para estos perfiles
            if ((Conf.getNip().equals("16") || Conf.getNip().equals("17") ||  Conf.getNip().equals("14") || Conf.getComercio().equals("25") )) {
                if (i == 0) { // Omitir el índice 0
                    continue; // Saltar a la siguiente iteración
                }
            }

            // Agregar el elemento correspondiente al índice i
            dash.add(new DashClassGrid2(IMAGEN[i], TITLE[i], SUBTITLE[i], COLORS[i], MOSOCUL[i]));
        }

        // Configurar el adaptador del GridView
        gridList.setAdapter(new adaptador_Dash2(this, R.layout.activity_dash_lista2, dash) {
            // Receives one tile entry and its row view. Each view lookup is null-checked, so a
            // layout without a given view simply skips that part of the binding.
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    DashClassGrid2 itemEntrada = (DashClassGrid2) entrada;

                    // Obtener la posición (opcional si la necesitas)
                    int position = gridList.getPositionForView(view);

                    // Asignar datos a las vistas del diseño reutilizable
                    ImageView imageView = view.findViewById(R.id.imageView);
                    if (imageView != null) {
                        imageView.setImageResource(itemEntrada.getImagen());
                    }

                    TextView title = view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(itemEntrada.getTitle());
                    }

                    TextView subtitle = view.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(itemEntrada.getSubtitle());
                    }

                    // Modificar el color del círculo (si se necesita)
                    LinearLayout circle = view.findViewById(R.id.circle1);
                    if (circle != null) {
                        // The flag comes from MOSOCUL for this tile.
                        if (itemEntrada.isHideCircle()) {
                            circle.setVisibility(View.GONE); // Ocultar el círculo
                        } else {
                            // Asegurarse de que el círculo sea visible
                            circle.setVisibility(View.VISIBLE);

                            // Extraer el fondo actual del círculo
                            Drawable background = circle.getBackground();

                            // Only a StateListDrawable background whose current state is a
                            // GradientDrawable gets its stroke recolored; any other background
                            // keeps its colors.
                            if (background instanceof StateListDrawable) {
                                StateListDrawable stateDrawable = (StateListDrawable) background;
                                Drawable currentDrawable = stateDrawable.getCurrent(); // Obtener el Drawable actual

                                if (currentDrawable instanceof GradientDrawable) {
                                    // mutate() gives this view its own drawable state, so changing
                                    // the stroke does not recolor other circles built from the
                                    // same resource.
                                    GradientDrawable gradientDrawable = (GradientDrawable) currentDrawable.mutate();

                                    // Configurar el borde mediante stroke
                                    int strokeWidth = 2; // Ancho del borde
                                    // GradientDrawable takes the stroke width in pixels, so this
                                    // is a 2 px border in the tile's color.
                                    gradientDrawable.setStroke(strokeWidth, Color.parseColor(itemEntrada.getColorCode()));
                                }
                            }
                        }
                    }

                    // Manejar el clic en los elementos del GridView
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // The grid-wide listener is reassigned each time a row is bound; every
                            // copy behaves the same. Positions follow the tile list built above,
                            // so the profile test must match the one in the loop.
                            if ((Conf.getNip().equals("16") || Conf.getNip().equals("17") ||  Conf.getNip().equals("14") || Conf.getComercio().equals("25") )) {
                                // Without the Presupuesto tile, position 0 is Registro. For
                                // example, tapping the third tile (position 2) opens ListaProceso
                                // here but ListaUbicacion in the six-tile layout.
                                if (position == 0) {
                                    Intent docugen = new Intent(getApplication(), ListaRegistro.class);
                                    startActivity(docugen);
                                    // Each branch finishes the dashboard after launching its
                                    // target, and onStop then clears the refresh loop and the
                                    // tagged requests.
                                    finish();
                                } else if (position == 1) {
                                    Intent docuper = new Intent(getApplication(), ListaUbicacion.class);
                                    startActivity(docuper);
                                    finish();
                                } else if (position == 2) {
                                    Intent docuper = new Intent(getApplication(), ListaProceso.class);
                                    startActivity(docuper);
                                    finish();
                                } else if (position == 3) {
                                    Intent docuper = new Intent(getApplication(), ListaTerminado.class);
                                    startActivity(docuper);
                                    finish();
                                } else if (position == 4) {
                                    Intent docuper = new Intent(getApplication(), TabEntregar.class);
                                    startActivity(docuper);
                                    finish();
                                } else if (position == 5) {
                                    Intent docuper = new Intent(getApplication(), Listas.class);
                                    startActivity(docuper);
                                    finish();
                                }

                            } else {
                                // In the six-tile layout, position 0 opens Presupuesto2 and each
                                // later position follows the TITLE order.
                                if (position == 0) {
                                    Intent docugen = new Intent(getApplication(), Presupuesto2.class);
                                    startActivity(docugen);
                                    finish();
                                } else if (position == 1) {
                                    Intent docugen = new Intent(getApplication(), ListaRegistro.class);
                                    startActivity(docugen);
                                    finish();
                                } else if (position == 2) {
                                    Intent docuper = new Intent(getApplication(), ListaUbicacion.class);
                                    startActivity(docuper);
                                    finish();
                                } else if (position == 3) {
                                    Intent docuper = new Intent(getApplication(), ListaProceso.class);
                                    startActivity(docuper);
                                    finish();
                                } else if (position == 4) {
                                    Intent docuper = new Intent(getApplication(), ListaTerminado.class);
                                    startActivity(docuper);
                                    finish();
                                } else if (position == 5) {
                                    Intent docuper = new Intent(getApplication(), TabEntregar.class);
                                    startActivity(docuper);
                                    finish();
                                } else if (position == 6) {
                                    Intent docuper = new Intent(getApplication(), Listas.class);
                                    startActivity(docuper);
                                    finish();
                                }
                            }

                        }
                    });
                }
            }
        });
    }

    /**
     * Inflates menu_main into the action bar; returning true makes the menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflar el menu; esto agrega elementos a la barra de acción si esta está presente.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // After the inherited back handling, a new DashBoardActivity is started and this instance
        // finished, so Back reopens the dashboard with a fresh load from onCreate.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
        finish();
    }

} // class Activity
