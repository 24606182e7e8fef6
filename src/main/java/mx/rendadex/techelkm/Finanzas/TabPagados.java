/*
 * Lists paid processes in a fragment grid, filtered by a SearchView and refreshed every 30 seconds
 * while the fragment is started. onCreateView shows a loader and sends the first POST. Each reply
 * is joined into one flat JSON array, which llenado reads at 30 values per record. The result then
 * goes through buscarProceso with the current query, so a refresh keeps the user's filter, before
 * actualizarGrid binds it. onStop and onDestroyView release the refresh runnable, the loader and
 * the request queue, and each callback checks isAdded before touching views. Tapping an item
 * stores its id and opens FListaPagos2.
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

public class TabPagados extends Fragment {

    ArrayList<String> presupuesto;
    LoadingProcess loadingProcess;
    JSONArray pagos;
    SearchView searchView;
    ArrayList<FDashboardClassGrid> procesopagosOriginal;
    ArrayList<FDashboardClassGrid> procesopagosFiltradas;
    private Configuracion Conf;
    private GridView gridList;
    private RequestQueue requestQueue;
    private LinearLayout linLaySinRegistro;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_tablistapagado, container, false);
        Conf = new Configuracion(requireContext());
        presupuesto = new ArrayList<>();
        gridList = view.findViewById(R.id.gridList);
        linLaySinRegistro = view.findViewById(R.id.linLaySinRegistro);

        // Shown before the first fetch and cancelled by either the response or the error callback;
        // the periodic refreshes do not show it again.
        loadingProcess = new LoadingProcess(requireContext());
        loadingProcess.show();
        procesopagosOriginal = new ArrayList<>();
        procesopagosFiltradas = new ArrayList<>();
        ProcesosPagos();

        searchView = view.findViewById(R.id.searchView);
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

        return view;
    }

    /**
     * Bound to the main looper, so the refresh runnable runs on the UI thread and can touch views
     * directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private final int TIEMPO = 30000; // 30 segundos

    @Override
    public void onStart() {
        super.onStart();
        // The first tick fires TIEMPO ms after start; the immediate load comes from onCreateView.
        onMapReady();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the refresh chain while the fragment is stopped; onStart posts it again.
        handler.removeCallbacks(actualizar2);
        if (loadingProcess != null) {
            loadingProcess.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here too, since the views the refresh would fill are gone. loadingProcess is
        // nulled so any late callback skips its cancel, and the stopped queue is nulled so the
        // next ProcesosPagos creates a fresh one.
        handler.removeCallbacks(actualizar2);
        if (loadingProcess != null) {
            loadingProcess.cancel();
            loadingProcess = null;
        }
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Fetches, then re-posts itself; once the fragment is detached it returns without re-posting,
     * which ends the chain.
     */
    private final Runnable actualizar2 = new Runnable() {
        public void run() {
            // ✅ VALIDACIÓN: Solo ejecutar si el fragment sigue activo
            if (isAdded() && getContext() != null) {
                ProcesosPagos();
                handler.postDelayed(this, TIEMPO);
            }
        }
    };

    public void onMapReady() {
        // Removing first keeps repeated onStart calls from stacking two chains, so at most one
        // tick is pending.
        handler.removeCallbacks(actualizar2);
        handler.postDelayed(actualizar2, TIEMPO);
    }

    public void ProcesosPagos() {
        // ✅ VALIDACIÓN: Verificar que el fragment esté activo
        if (!isAdded() || getContext() == null) {
            return;
        }

        String URL = "https://api.example/app/t_84_1.php";
        if (requestQueue == null) {
            // Created lazily with the application context, so the queue does not hold a reference
            // to the activity.
            requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // ✅ VALIDACIÓN: Verificar que el fragment esté activo antes de actualizar UI
                if (!isAdded() || getView() == null) {
                    return;
                }

                if (loadingProcess != null) {
                    loadingProcess.cancel();
                }

                // Same join as in the dashboard: [..][..] becomes one array, read as consecutive
                // 30-value records.
                String uns = response.replace("][", ",");
                if (uns.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                    linLaySinRegistro.setVisibility(View.VISIBLE);
                } else {
                    if (uns.length() > 0) {
                        try {
                            pagos = new JSONArray(uns);
                            // Restores the grid in case an earlier reply had replaced it with the
                            // empty layout.
                            gridList.setVisibility(View.VISIBLE);
                            linLaySinRegistro.setVisibility(View.GONE);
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
                // ✅ VALIDACIÓN: Verificar que el fragment esté activo
                if (!isAdded()) {
                    return;
                }

                if (loadingProcess != null) {
                    loadingProcess.cancel();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Every item gets the fixed green bar. In each 30-value record, values 4 and 5 give the text
     * lines, 9 the date and 0 the id.
     */
    public void llenado() {
        procesopagosOriginal = new ArrayList<>();

        for (int i = 0; i < pagos.length(); i += 30) {
            try {

                procesopagosOriginal.add(
                        new FDashboardClassGrid(
                                "#29ba5c", "#eeeeee",
                                pagos.getString(i + 4),
                                pagos.getString(i + 5),
                                "Folio:" + (pagos.getString(i + 28).isEmpty() ? pagos.getString(i + 0) : pagos.getString(i + 28) + "-" + pagos.getString(i + 29)),
                                "Fecha:" + pagos.getString(i + 9),
                                pagos.getString(i + 0)
                        )
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        procesopagosFiltradas = new ArrayList<>(procesopagosOriginal);
        // Reapplies whatever is typed in the search box, so a 30-second refresh does not reset the
        // filter; buscarProceso then rebinds the grid.
        buscarProceso(searchView != null ? searchView.getQuery().toString() : "");
    }

    public void actualizarGrid() {
        // ✅ VALIDACIÓN: Verificar que el fragment esté activo
        if (!isAdded()) {
            return;
        }

        gridList.setAdapter(new adaptador_FDashboard(requireContext(), R.layout.activity_flistapagosplantilla, procesopagosFiltradas) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    FDashboardClassGrid item = (FDashboardClassGrid) entrada;
                    LinearLayout line = view.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor(item.getColorCode()));
                    }
                    LinearLayout line2 = view.findViewById(R.id.line2);
                    if (line2 != null) {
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
        gridList.setOnItemClickListener((adapterView, view, position, id) -> {
            FDashboardClassGrid item = procesopagosFiltradas.get(position);
            // The id is stored before the isAdded check, so it is saved even when FListaPagos2 is
            // then not started.
            Conf.setUsuPlacas(item.getId());

            // ✅ VALIDACIÓN: Verificar contexto antes de iniciar Activity
            if (!isAdded()) {
                return;
            }

            Intent i = new Intent(requireContext(), FListaPagos2.class);
            startActivity(i);
        });
    }

    /**
     * A record is kept when the lower-cased query is a substring of its title or any subtitle. An
     * empty query keeps all records, and "folio:a" matches every folio that starts with A.
     */
    public void buscarProceso(String texto) {
        if (procesopagosFiltradas == null || procesopagosOriginal == null) {
            return;
        }

        String query = texto.toLowerCase();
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
}
