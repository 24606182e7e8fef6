/*
 * Shows the merchant's payment processes as a searchable grid and opens the payment list for the
 * one the user taps. onCreate fills the header from Configuracion and sends one POST. llenado
 * reads the reply, a flat JSON array of 30 values per record, and turns it into
 * FDashboardClassGrid items. actualizarGrid binds those items to the grid, and buscarProceso
 * narrows them as the SearchView text changes. The full list and the shown subset live in two
 * fields, and grid positions index the subset. Each onStart also asks Firebase to register and
 * sign in with the Global credentials and starts a 30-second handler tick, which onStop clears.
 */
package mx.rendadex.techelkm.Finanzas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Manuales.ListaManual;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.opencv.android.OpenCVLoader;

public class FDashBoardActivity extends Menu
{

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * activity, normally the main thread; onMapReady and onStop share it.
     */
    Handler handler = new Handler();
    /**
     * Tick period in milliseconds: 30000 ms is 30 seconds.
     */
    private final int TIEMPO = 30000;
    TextView nombre, NomUsu;
    private GridView gridList;
    private Configuracion Conf;
    ArrayList<String> procesopagos;
    ArrayList<String> dash;
    ConstraintLayout anuncioVersiones;
    TextView textViewVersionDisponible;
    AutoCompleteTextView autoCompleteTextView;
    private FirebaseAuth fAuth;
    ImageView imgAyuda;
    RequestQueue requestQueue;
    LoadingProcess loadingProcess;
    /**
     * pagos holds the last parsed reply, which llenado walks in strides of 30.
     */
    JSONArray pagos2,pagos3,pagos;
    private LinearLayout linLaySinProcesoPagos;
    /**
     * Every item built from the last reply; buscarProceso filters from this list and never changes
     * it.
     */
    ArrayList<FDashboardClassGrid> procesopagosOriginal;
    /**
     * The items currently shown; the adapter and the click handler both index it by grid position,
     * so it must change only together with a new adapter.
     */
    ArrayList<FDashboardClassGrid> procesopagosFiltradas;
    SearchView searchView;
    private static final String TAG = FDashBoardActivity.class.getSimpleName();
    static {
        if(OpenCVLoader.initDebug()){
            Log.e(TAG, "OpenCV funcionando");
        }else{
            Log.e(TAG, "OpenCV no funciona");
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fdashboard);
        fAuth = FirebaseAuth.getInstance();

        Conf = new Configuracion(this);
        if (OpenCVLoader.initDebug()){
            Log.e("openCV", "Ya funciona :D");
        }else{
            Log.e("openCV", "NO funciona :D");
        }
        dash = new ArrayList<>();

        gridList = findViewById(R.id.gridList);
        nombre = findViewById(R.id.nombre);
        // Name and user are stacked on two lines and upper-cased together, e.g. Conf values "caja"
        // and "u7" show as "CAJA" over "U7".
        nombre.setText((Conf.getNombre() + '\n'+Conf.getUsuUsu()).toUpperCase());
        NomUsu = findViewById(R.id.setUN);
        NomUsu.setText("Finanzas: "+ Conf.getComercioNombre());
        loadingProcess = new LoadingProcess(this);
        linLaySinProcesoPagos = findViewById(R.id.linLaySinProcesoPagos);
        textViewVersionDisponible = findViewById(R.id.textViewVersionDisponible);
        anuncioVersiones = findViewById(R.id.constLayoutAnuncioVersiones);
        imgAyuda = findViewById(R.id.imgAyuda);

        procesopagosOriginal = new ArrayList<>();
        procesopagosFiltradas = new ArrayList<>();
        // Starts the asynchronous fetch; the grid is filled later from its response, not here.
        ProcesosPagos();
        //Volley
        requestQueue = Volley.newRequestQueue(this);
        // Stores Finanzas as the menu in Configuracion before ListaManual starts, so the value is
        // already set when that activity opens.
        imgAyuda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Conf.setMenu("Finanzas");
                Intent i = new Intent(getApplicationContext(), ListaManual.class);
                startActivity(i);
            }
        });
        searchView = findViewById(R.id.searchView);
        // Filters on every keystroke; submit returns false so the SearchView keeps its default
        // submit handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                                              @Override
                                              public boolean onQueryTextSubmit(String query) {
                                                  return false;
                                              }

                                              @Override
                                              public boolean onQueryTextChange(String newText) {
                                                  buscarProceso(newText);
                                                  return true;
                                              }
                                          }
        );
    }

    /**
     * Registration, sign-in and the tick start again on every onStart, so each return to the
     * activity repeats all three.
     */
    public void onStart()
    {
        super.onStart();
        // Both Firebase calls return a Task at once, so sign-in is requested without waiting for
        // the registration result; failures of either are only logged.
        Registro();
        Sesion();
        onMapReady();
    }

    @Override
    public void onStop()
    {
        // Drops the refresh chain; onStart schedules it again.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }



    /**
     * Posts a runnable that re-posts itself every TIEMPO ms on handler; the chain lasts until
     * onStop removes all of handler's messages, and each onStart begins a new one.
     */
    public void onMapReady() {
        Runnable actualizar2 = new Runnable(){
            public void run() {

                handler.postDelayed(this, TIEMPO);
            }
        };
        handler.postDelayed(actualizar2,TIEMPO);
    }

    /**
     * Asks Firebase Auth to create an account for Global.EMAIL and Global.PASS; the listener is
     * bound to this activity, so it is dropped when the activity stops, and the result is only
     * logged.
     */
    public void Registro()
    {
        Log.e(TAG,"EMAIL: " + Global.EMAIL);
        try{
            fAuth.createUserWithEmailAndPassword(Global.EMAIL,Global.PASS)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                Log.i("TAG", "Se ha registrado exitosamente");
                            }else {
                                Log.e("TAG", "Ha fallado el registro "+ task.getException());
                            }
                        }
                    });
        }catch(Exception e){
            Log.e("TAG", "Error ", e);
        }
    }
    /**
     * Signs in with the same Global credentials; as with Registro, the outcome is only written to
     * the log and nothing here depends on it.
     */
    public void Sesion()
    {

        try{
            fAuth.signInWithEmailAndPassword(Global.EMAIL,Global.PASS)
                    .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if(task.isSuccessful()){
                                Log.i("TAG", "Se ha logeado exitosamente");
                            }else {
                                Log.e("TAG", "Ha fallado la autenticación "+ task.getException());
                            }
                        }
                    });
        }catch(Exception e){
            Log.e("TAG", "Error ", e);
        }

    }
    /**
     * POSTs idvalet and idcom from Configuracion as form fields. A reply of the word error swaps
     * the grid for the no-process layout; a JSON reply goes to llenado, which turns it into items.
     */
    public void ProcesosPagos(){

        String URL = "https://api.example/app/t_35.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // Joins back-to-back JSON arrays into one, e.g. ["1","a"]["2","b"] becomes
                // ["1","a","2","b"], so records from several arrays are read as one flat sequence.
                String uns = response.replace("][",",");
                // Compared after the join, so only a body that is exactly error, in any letter
                // case, takes this branch.
                if(uns.equalsIgnoreCase("error")){

                    gridList.setVisibility(View.GONE);
                    linLaySinProcesoPagos.setVisibility(View.VISIBLE);
                    Log.e("ListaUbicacionerror",uns);
                }else{
                    // An empty body changes nothing on screen; a body that is not valid JSON is
                    // only printed.
                    if(uns.length() > 0){
                        try {
                            pagos = new JSONArray(uns);
                            llenado();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("idvalet",Conf.getUsuValet());
                params.put("idcom",Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Reads pagos as records of 30 values: index 0 is the id, 4 and 5 the two text lines, 9 the
     * date and 27 the status that picks the color. With 60 values the loop builds two items, from
     * offsets 0 and 30.
     */
    public void llenado() {
        procesopagosOriginal = new ArrayList<>();

        for (int i = 0; i < pagos.length();i+=30)
        {
            try {
                String colorPago;
                // Status 1 or 2 gives the teal bar and anything else the pink one; the comparison
                // is on the string, so "01" falls into the other case.
                if(pagos.getString(i + 27).equals("1") || pagos.getString(i + 27).equals("2")){
                    colorPago = "#4cd2c7";
                }else {
                    colorPago = "#FF4081";
                }

                procesopagosOriginal.add(
                        new FDashboardClassGrid(
                                colorPago,
                                "#eeeeee",
                                pagos.getString(i + 4),
                                pagos.getString(i + 5),
                                "ID:"+pagos.getString(i + 0),
                                "Fecha:"+ pagos.getString(i + 9),
                                pagos.getString(i + 0)
                        )
                );

            }catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // Copies the full list so filtering can clear and refill the copy without touching the
        // original.
        procesopagosFiltradas = new ArrayList<>(procesopagosOriginal);
        actualizarGrid();
    }

    public void actualizarGrid() {
        // A new adapter is built on every call, bound to the current filtered list.
        // Color.parseColor throws on a malformed code, so the color strings must stay in #RRGGBB
        // form.
        gridList.setAdapter(new adaptador_FDashboard(FDashBoardActivity.this, R.layout.activity_flistapagosplantilla, procesopagosFiltradas) {
            @Override
            public void onEntrada(Object entrada, View view) {


                // Each view lookup is checked for null, so the row template may leave out any of
                // these parts.
                if (entrada != null) {
                    FDashboardClassGrid item = (FDashboardClassGrid) entrada;
                    LinearLayout line = view.findViewById(R.id.line);
                    if (line != null)
                    {
                        line.setBackgroundColor(Color.parseColor(item.getColorCode()));
                    }
                    LinearLayout line2 = view.findViewById(R.id.line2);
                    if (line2 != null)
                    {
                        line2.setBackgroundColor(Color.parseColor(item.getColorCode2()));
                    }
                    TextView title = view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(item.getTitle());
                    }

                    TextView subtitle = view.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(item.getSubtitle());
                    }

                    TextView subtitle2 = view.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText(item.getSubtitle2());
                    }

                    TextView subtitle3 = view.findViewById(R.id.sub3);
                    if (subtitle3 != null) {
                        subtitle3.setText(item.getSubtitle3());
                    }


                }
            }

        });
        // The position maps into procesopagosFiltradas because the adapter was built from that
        // same list; the item's id is stored through setUsuPlacas before FListaPagos starts.
        gridList.setOnItemClickListener((adapterView, view, position, id) -> {
            FDashboardClassGrid item = procesopagosFiltradas.get(position);
            Conf.setUsuPlacas(item.getId());
            Intent i = new Intent(getApplicationContext(), FListaPagos.class);
            startActivity(i);
        });
    }


    /**
     * Rebuilds the shown subset in place. A record matches when the lower-cased query occurs in
     * its title or any of its three subtitles, so an empty query shows all records and "ID:12"
     * matches the ID line of record 12.
     */
    public void buscarProceso(String texto) {
        if (procesopagosFiltradas == null || procesopagosFiltradas == null) {
            return;
        }

        String query = texto.toLowerCase();
        // Cleared in place rather than replaced; actualizarGrid then rebinds the adapter, which
        // keeps the grid and the click handler on the same list.
        procesopagosFiltradas.clear();

        for (FDashboardClassGrid procesopago : procesopagosOriginal) {
            if (procesopago.getTitle().toLowerCase().contains(query) ||
                    procesopago.getSubtitle().toLowerCase().contains(query) ||
                    procesopago.getSubtitle2().toLowerCase().contains(query) ||
                    procesopago.getSubtitle3().toLowerCase().contains(query)) {
                procesopagosFiltradas.add(procesopago);
            }
        }

        actualizarGrid();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    /**
     * After the default back handling, starts a fresh FDashBoardActivity and finishes this one, so
     * back reopens this dashboard instead of leaving it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), FDashBoardActivity.class);
        startActivity(intent);
        finish();
    }


}
