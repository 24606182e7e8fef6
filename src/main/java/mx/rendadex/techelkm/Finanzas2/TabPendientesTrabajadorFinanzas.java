/*
 * Shows a searchable grid of pending items fetched by POST and refreshes it every 30 seconds while
 * the fragment is started. onCreateView builds the views, shows a loading dialog and sends the
 * first request. onStart schedules the actualizar runnable on a main-thread handler, and onStop
 * and onDestroyView remove it and release the loader and the request queue. Each response is
 * parsed into records, llenado turns it into the full item list, and buscarProceso filters that
 * list by the current search text before actualizarGrid rebuilds the adapter. Tapping an item
 * stores its id in Configuracion and opens TFListaPagos.
 */
package mx.rendadex.techelkm.Finanzas2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TabPendientesTrabajadorFinanzas extends Fragment {

    LoadingProcess loadingProcess;
    private Configuracion Conf;
    /**
     * Full item list, rebuilt from scratch on every successful response and never filtered in
     * place.
     */
    ArrayList<TrabajadorFinanzasClassGrid> procesopagosOriginal;
    /**
     * Subset currently shown; grid positions index into this list, not into procesopagosOriginal.
     */
    ArrayList<TrabajadorFinanzasClassGrid> procesopagosFiltradas;
    ArrayList<String> presupuesto;
    private GridView gridList;
    SearchView searchView;
    private RequestQueue requestQueue;
    /**
     * Bound to the main looper so the periodic refresh and the UI work it triggers run on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Delay in milliseconds between refreshes, so one request every 30 seconds.
     */
    private final int TIEMPO = 30000;
    private LinearLayout linLaySinRegistro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.activity_tablistapendientes, container, false);
        Conf = new Configuracion(requireContext());
       presupuesto = new ArrayList<>();
        gridList = view.findViewById(R.id.gridList);
        linLaySinRegistro = view.findViewById(R.id.linLaySinRegistro);

        loadingProcess = new LoadingProcess(requireContext());
        // Shown before the first request; either response listener or onStop cancels it.
        loadingProcess.show();

        procesopagosOriginal = new ArrayList<>();
        procesopagosFiltradas = new ArrayList<>();

        // The first request goes out at once; the periodic ones only begin after onStart schedules
        // actualizar.
        ProcesosPagos();

        searchView = view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every keystroke, while submit returns false so the SearchView keeps
                // its default handling.
                buscarProceso(newText);
                return true;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the 30-second schedule each time the fragment becomes visible again.
        onMapReady();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the runnable here stops polling while the fragment is not visible.
        handler.removeCallbacks(actualizar);
        if (loadingProcess != null) loadingProcess.cancel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(actualizar);
        if (loadingProcess != null) {
            loadingProcess.cancel();
            loadingProcess = null;
        }
        // Nulling the queue lets ProcesosPagos create a fresh one if the view is created again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    public void onMapReady() {
        // Removing before posting keeps at most one pending refresh, so repeated calls do not
        // speed up polling.
        handler.removeCallbacks(actualizar);
        handler.postDelayed(actualizar, TIEMPO);
    }

    private final Runnable actualizar = new Runnable() {
        @Override
        public void run() {
            // A post can still fire after the fragment is detached; returning here without
            // reposting ends the chain.
            if (!isAdded() || getContext() == null) return;
            ProcesosPagos();
            // Reposts itself, so refreshes repeat every TIEMPO ms until removed.
            handler.postDelayed(this, TIEMPO);
        }
    };

    public void ProcesosPagos() {
        if (!isAdded() || getContext() == null) return;
        String URL = "https://backend.example/app/t_77_1.php";
        if (requestQueue == null) {
            // Uses the application context so the queue does not hold on to the hosting activity.
            requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded() || getView() == null) return;
                if (loadingProcess != null) loadingProcess.cancel();
                // Joins back-to-back arrays into one, e.g. ["a"]["b"] becomes ["a","b"], so a
                // single JSONArray can parse the body.
                response = response.replace("][",",");

                // The literal "error" in any letter case hides the grid and shows the empty-state
                // layout instead.
                if (response.equalsIgnoreCase("error")){
                    gridList.setVisibility(View.GONE);
                    linLaySinRegistro.setVisibility(View.VISIBLE);
                }else {
                    // An empty body, or one that fails to parse, leaves the previous list and
                    // visibility unchanged.
                    if (response.length() > 0){
                        try {
                            records = new JSONArray(response);
                            gridList.setVisibility(View.VISIBLE);
                            linLaySinRegistro.setVisibility(View.GONE);
                            llenado();
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only hides the loader; the grid keeps its last data until the
                // next poll.
                if (!isAdded()) return;
                if (loadingProcess != null) loadingProcess.cancel();
            }
        } ){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Both ids are read from Configuracion on each request and posted as form fields.
                Map<String,String> params = new HashMap<>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Latest flat response array, shared between ProcesosPagos and llenado.
     */
    JSONArray records;

    public void llenado(){
        procesopagosOriginal=new ArrayList<>();
        // The flat array is read in groups of 31 values, one item per group, with i at the start
        // of each group; a trailing incomplete group throws on its first missing index and is
        // skipped by the catch.
        for (int i = 0; i < records.length(); i+= 31) {
            try {
                String colorCode = "";
                String colorCode2 = "#eeeeee";

                // The value at offset 28 picks the stripe colour: "0" red, "1" yellow, anything
                // else an empty code that actualizarGrid leaves uncoloured.
                if (records.getString(i+28).equals("0")) {
                    colorCode = "#F52727";
                } else if (records.getString(i+28).equals("1")) {
                    colorCode = "#F5C827";
                }

                // The folio uses offset 0 when offset 29 is empty, otherwise offsets 29 and 30
                // joined by a dash, e.g. "A" and "7" give "Folio:A-7"; offset 0 also becomes the
                // item id.
                procesopagosOriginal.add(new TrabajadorFinanzasClassGrid(
                    colorCode,
                        colorCode2,
                        records.getString(i+4),
                        records.getString(i+5),
                        "Folio:" + (records.getString(i+29).isEmpty() ? records.getString(i+0):records.getString(i+29)+"-"+records.getString(i+30)),
                        "Fecha:" + records.getString(i+9),
                        records.getString(i+0)
                ));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A separate copy is needed because buscarProceso clears procesopagosFiltradas, which must
        // not empty the original.
        procesopagosFiltradas = new ArrayList<>(procesopagosOriginal);

        if (!isAdded()) return;

        // Reapplies the current query so a periodic refresh keeps the user's filter.
        buscarProceso(searchView != null ? searchView.getQuery().toString() : "");
    }

    public void actualizarGrid() {
        // Validar que el fragmento está adjunto
        if (!isAdded()) return;

        // A new adapter over procesopagosFiltradas is created on every filter or refresh.
        adaptador_TrabajadorFinanzas adapter = new adaptador_TrabajadorFinanzas(
                requireContext(),
                R.layout.activity_flistapagosplantilla,
                procesopagosFiltradas
        ) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    TrabajadorFinanzasClassGrid item = (TrabajadorFinanzasClassGrid) entrada;

                    LinearLayout line = view.findViewById(R.id.line);
                    // Color.parseColor throws on an empty string, so items with no colour code
                    // keep the layout's background.
                    if (line != null && !item.getColorCode().isEmpty()) {
                        line.setBackgroundColor(Color.parseColor(item.getColorCode()));
                    }

                    LinearLayout line2 = view.findViewById(R.id.line2);
                    if (line2 != null){
                        line2.setBackgroundColor(Color.parseColor(item.getColorCode2()));
                    }

                    TextView title = view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(item.getTitle());
                    }

                    TextView subtitle  = view.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(item.getSubtitle());
                    }

                    TextView subtitle2  = view.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText(item.getSubtitle2());
                    }

                    TextView subtitle3  = view.findViewById(R.id.sub3);
                    if (subtitle3 != null) {
                        subtitle3.setText(item.getSubtitle3());
                    }
                }
            }
        };

        gridList.setAdapter(adapter);

            gridList.setOnItemClickListener((adapterView, view, position, id) -> {
                // The position matches the filtered list the adapter was built from.
                TrabajadorFinanzasClassGrid item = procesopagosFiltradas.get(position);

                // The id is stored in Configuracion before TFListaPagos is started.
                Conf.setUsuPlacas(item.getId());

                if (!isAdded()) return;

                android.content.Intent l = new android.content.Intent(requireContext(), TFListaPagos.class);
                startActivity(l);
            });
    }

    public void buscarProceso(String texto) {
        if (procesopagosFiltradas == null || procesopagosOriginal == null) return;
        // Case-insensitive substring match over four fields; empty text matches every item because
        // contains("") is true.
        String lowerCaseText = texto.toLowerCase();
        procesopagosFiltradas.clear();
        for (TrabajadorFinanzasClassGrid item : procesopagosOriginal) {
            if (item.getTitle().toLowerCase().contains(lowerCaseText)
                    || item.getSubtitle().toLowerCase().contains(lowerCaseText)
                    || item.getSubtitle2().toLowerCase().contains(lowerCaseText)
                    || item.getSubtitle3().toLowerCase().contains(lowerCaseText)) {
                procesopagosFiltradas.add(item);
            }
        }
        actualizarGrid();
    }
}
