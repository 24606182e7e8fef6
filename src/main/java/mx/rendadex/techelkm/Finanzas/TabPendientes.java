/*
 * Shows pending records from a server in a searchable grid and refreshes them every 30 seconds
 * while the fragment is started. onCreateView shows a loader and makes the first request. onStart
 * schedules the actualizar runnable on a main-thread Handler, which calls ProcesosPagos and posts
 * itself again, and onStop and onDestroyView remove it. Each reply is flattened into ja1 and cut
 * by llenado into FDashboardClassGrid items. buscarProceso then filters them by the current search
 * text before actualizarGrid binds the grid. Tapping an item stores its id in Configuracion and
 * opens FListaPagos.
 */
package mx.rendadex.techelkm.Finanzas;

import android.content.Intent;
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

public class TabPendientes extends Fragment {
    private Configuracion Conf;
    private GridView gridList;
    JSONArray ja1;
    /**
     * Bound to the main looper, so actualizar and the views it changes run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Refresh period in milliseconds: 30000 ms is 30 seconds between requests.
     */
    private final int TIEMPO = 30000;
    private LinearLayout linLaySinRegistro;
    ArrayList<String> presupuesto;
    ArrayList<FDashboardClassGrid> procesopagosOriginal;
    ArrayList<FDashboardClassGrid> procesopagosFiltradas;
    SearchView searchView;
    LoadingProcess loadingProcess;
    /**
     * One queue is shared by every refresh. ProcesosPagos creates it when first needed, and
     * onDestroyView stops it and clears it.
     */
    private RequestQueue requestQueue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.activity_tablistapendientes, container, false);
        Conf = new Configuracion(requireContext());
        presupuesto= new ArrayList<>();
        gridList = (GridView) view.findViewById(R.id.gridList);
        linLaySinRegistro = (LinearLayout) view.findViewById(R.id.linLaySinRegistro);
        loadingProcess = new LoadingProcess(requireContext());
        // Shown only for the first load; later refreshes call cancel on it again but never show
        // it.
        loadingProcess.show();
        procesopagosOriginal= new ArrayList<>();
        procesopagosFiltradas= new ArrayList<>();

        // The first request runs at once; the timer started in onStart sends the next one 30 s
        // later.
        ProcesosPagos();
        searchView = (SearchView) view.findViewById(R.id.searchView);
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
        });
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the refresh timer each time the fragment starts, for example on returning from
        // the screen it opened.
        onMapReady();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops while the fragment is stopped, and the loader is closed so it does not
        // stay on screen after leaving.
        handler.removeCallbacks(actualizar);
        if (loadingProcess != null) {
            loadingProcess.cancel();
        }
    }

    /**
     * Sends one request and posts itself again, which forms the 30-second loop. A detached
     * fragment ends the loop because the runnable returns before posting again.
     */
    private final Runnable actualizar = new Runnable() {
        @Override
        public void run() {
            if (!isAdded() || getContext() == null) {
                return;
            }

            ProcesosPagos();
            handler.postDelayed(this, TIEMPO);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops any pending refresh so it does not fire after the view is gone.
        handler.removeCallbacks(actualizar);
        if (loadingProcess != null) {
            loadingProcess.cancel();
            loadingProcess = null;
        }
        if (requestQueue != null) {
            // Stopping halts the queue's dispatchers. Setting it to null makes ProcesosPagos build
            // a new queue if a new view is created.
            requestQueue.stop();
            requestQueue = null;
        }
    }
    
    public void onMapReady() {
        // Removing first keeps at most one pending post, so a repeated call restarts the 30-second
        // wait instead of starting a second loop.
        handler.removeCallbacks(actualizar);
        handler.postDelayed(actualizar, TIEMPO);
    }

    public void ProcesosPagos(){
        if (!isAdded() || getContext() == null) {
            return;
        }

        String URL ="https://app.example/app/t_77_1.php";
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Verificar si el Fragment aún está activo
                if (!isAdded() || getView() == null) {
                    return;
                }

                // Cancelar el cuadro de carga
                if (loadingProcess != null) {
                    loadingProcess.cancel();
                }

                // Procesar la respuesta
                String jsonString = response.replace("][", ",");
                // "error" in any letter case hides the grid and shows the empty-state layout. A
                // reply that parses undoes both, so a later refresh with data brings the grid
                // back.
                if (jsonString.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                    linLaySinRegistro.setVisibility(View.VISIBLE);
                } else if (jsonString.length() > 0) {
                    try {
                        ja1 = new JSONArray(jsonString);
                        gridList.setVisibility(View.VISIBLE);
                        linLaySinRegistro.setVisibility(View.GONE);
                        llenado();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed refresh only closes the loader; the grid keeps the last data, and the
                // next timer tick tries again.
                if (!isAdded()) {
                    return;
                }

                if (loadingProcess != null) {
                    loadingProcess.cancel();
                }

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> parametros =new HashMap<String, String>();
                parametros.put("idvalet",Conf.getUsuValet());
                parametros.put("idcom",Conf.getComercio());
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void llenado (){
        // A fresh list on each refresh, so old records are replaced, not added to.
        procesopagosOriginal= new ArrayList<>();

        // Cada registro ocupa 31 posiciones consecutivas del arreglo
        for (int i = 0; i <ja1.length() ; i+=31) {
            try {
                String colorestatus = "";
                // Status "0" gives red and "1" gives yellow. Any other value leaves the code
                // empty, and actualizarGrid then skips painting that line.
                if (ja1.getString(i + 28).equals("0")) {
                    colorestatus = "#F52727"; // Rojo
                } else if (ja1.getString(i + 28).equals("1")) {
                    colorestatus = "#F5C827"; // Amarillo
                }

                String color="#eeeeee";

                procesopagosOriginal.add(new FDashboardClassGrid((colorestatus),
                        (color),
                        ja1.getString(i+4), ja1.getString(i+5),
                        "Folio:" + (ja1.getString(i + 29).isEmpty() ?ja1.getString(i+0): ja1.getString(i+29)+"-"+ja1.getString(i+30)),
                        "Fecha:" + (ja1.getString(i + 9)),
                        ja1.getString(i+0)));
            }catch (JSONException e) {
                // A missing index, such as a last block shorter than 31 values, throws here; it is
                // logged and that record is skipped.
                e.printStackTrace();
            }
        }
        procesopagosFiltradas = new ArrayList<>(procesopagosOriginal);
        // Applies the text still in the search box again, so the refresh every 30 seconds keeps
        // the user's filter; buscarProceso also rebinds the grid.
        buscarProceso(searchView != null ? searchView.getQuery().toString() : "");
    }

    public void actualizarGrid() {
        if (!isAdded()) return;

        gridList.setAdapter(new adaptador_FDashboard(requireContext(),
                R.layout.activity_flistapagosplantilla, procesopagosFiltradas) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    FDashboardClassGrid item = (FDashboardClassGrid) entrada;

                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    // An empty code, from a status other than 0 or 1, is skipped because
                    // Color.parseColor would throw on it.
                    if (line != null && !item.getColorCode().isEmpty()) line.setBackgroundColor(Color.parseColor(item.getColorCode()));

                    LinearLayout line2 = (LinearLayout) view.findViewById(R.id.line2);
                    if (line2 != null) line2.setBackgroundColor(Color.parseColor(item.getColorCode2()));

                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (title != null) title.setText(item.getTitle());

                    TextView sub1 = (TextView) view.findViewById(R.id.sub1);
                    if (sub1 != null) sub1.setText(item.getSubtitle());

                    TextView sub2 = (TextView) view.findViewById(R.id.sub2);
                    if (sub2 != null) sub2.setText(item.getSubtitle2());

                    TextView sub3 = (TextView) view.findViewById(R.id.sub3);
                    if (sub3 != null) sub3.setText(item.getSubtitle3());
                }
            }
        });

        gridList.setOnItemClickListener((adapterView, view, position, id) -> {
            // position indexes the filtered list the adapter was built from, not the full list.
            FDashboardClassGrid item = procesopagosFiltradas.get(position);
            Conf.setUsuPlacas(item.getId());

            if (!isAdded()) return;

            Intent i = new Intent(requireContext(), FListaPagos.class);
            startActivity(i);
        });
    }

    /**
     * Case-insensitive substring filter that leaves out the id. An item stays when its title or
     * any subtitle contains the query, and an empty query keeps every item.
     */
    public void buscarProceso(String texto) {
        if (procesopagosFiltradas == null || procesopagosOriginal == null) {
            return;
        }

        String query = texto.toLowerCase();

        // Cleared in place and refilled from procesopagosOriginal, which is only read.
        procesopagosFiltradas.clear();

        for (FDashboardClassGrid item : procesopagosOriginal) {
            if (!item.getTitle().toLowerCase().contains(query) &&
                    !item.getSubtitle().toLowerCase().contains(query) &&
                    !item.getSubtitle2().toLowerCase().contains(query) &&
                    !item.getSubtitle3().toLowerCase().contains(query)) {
                continue;
            }
            procesopagosFiltradas.add(item);
        }

        actualizarGrid();
    }
}
