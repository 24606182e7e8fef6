/*
 * Fragment that loads entries with a single POST request when its view is created and shows them
 * in a searchable grid. onCreateView opens a loading dialog and calls ProcesosPagos, which posts
 * the stored user and merchant ids. The response is merged into one flat JSONArray in ja1, and
 * llenado cuts it into 30-value records held in procesopagosOriginal. actualizarGrid binds
 * procesopagosFiltradas to the grid, and each search-text change rebuilds that list through
 * buscarProceso. Tapping a row stores its id in Configuracion and opens TFListaPagos2.
 */
package mx.rendadex.techelkm.Finanzas2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class TabPagadosBTrabajadorFinanzas extends Fragment {
    private Configuracion Conf;
    private GridView gridList;
    private LinearLayout linLaySinRegistro;
    /**
     * Shown in onCreateView and closed by whichever listener runs. onDestroyView sets it to null,
     * so callbacks that arrive later skip it.
     */
    LoadingProcess loadingProcess;
    /**
     * Flat array of every value in the response, in which each record takes 30 consecutive slots.
     * It is replaced on each response that parses.
     */
    JSONArray ja1;
    /**
     * The list passed to the adapter. Click positions index into it, so it must stay in the same
     * order as the rows on screen.
     */
    ArrayList<TrabajadorFinanzasClassGrid> procesopagosFiltradas;
    /**
     * Every parsed entry, rebuilt by llenado and never changed by searching. buscarProceso filters
     * from this list.
     */
    ArrayList<TrabajadorFinanzasClassGrid> procesopagosOriginal;
    ArrayList<String> presupuesto;
    SearchView searchView;

    public TabPagadosBTrabajadorFinanzas() {
// Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {  // Inflate the layout for this fragment
        View view = inflater.inflate (R.layout.activity_tablistapagado, container, false);
        Conf = new Configuracion(requireContext());
        presupuesto = new ArrayList<>();
        gridList = view.findViewById(R.id.gridList);
        linLaySinRegistro = view.findViewById(R.id.linLaySinRegistro);

        loadingProcess = new LoadingProcess(requireContext());
        // The loading dialog is closed by either the response or the error listener, whichever
        // runs, or by onDestroyView.
        loadingProcess.show();

        // Both lists start empty, so a search typed before the response arrives filters an empty
        // list instead of hitting null.
        procesopagosOriginal = new ArrayList<>();
        procesopagosFiltradas = new ArrayList<>();

        // The request is asynchronous. The grid is filled later in the response listener, not
        // before onCreateView returns.
        ProcesosPagos();

        searchView = view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling. Filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Aquí se filtra el listado según el texto ingresado
                buscarProceso(newText);
                return true;
            }
        });
        return view;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Late callbacks return before cancel(), so the loader is closed here with the view.
        if (loadingProcess != null) {
            loadingProcess.cancel();
            loadingProcess = null;
        }
    }
    /**
     * Builds a new request queue on each call from the application context, so the queue does not
     * hold a reference to the activity. Returns without sending anything if the fragment is not
     * attached.
     */
    public void ProcesosPagos() {
        if (!isAdded() || getContext() == null) {
            return;
        }
        String URL = "https://finanzas.example/app/t_78_1.php"; //post datos
        RequestQueue requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached or its view
                        // destroyed. Returning here avoids touching gridList and linLaySinRegistro
                        // from a view that no longer exists.
                        if (!isAdded() || getView() == null) {
                            return;
                        }

                        if (loadingProcess != null) {
                            loadingProcess.cancel();
                        }

                        String respuesta = response;
                        // Joins arrays sent back to back into one. For example, ["a","b"]["c"]
                        // becomes ["a","b","c"], which JSONArray can parse.
                        respuesta = respuesta.replace("][", ",");
                        // A body of "error", in any case, hides the grid and shows the no-records
                        // layout. An empty body matches neither branch and leaves the screen as it
                        // was. A parse failure is only printed.
                        if (respuesta.equalsIgnoreCase("error")) {
                            gridList.setVisibility(View.GONE);
                            linLaySinRegistro.setVisibility(View.VISIBLE);
                        } else if (respuesta.length() > 0) {
                            try {
                                ja1 = new JSONArray(respuesta);
                                llenado();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) {
                            return;
                        }

                        if (loadingProcess != null) {
                            loadingProcess.cancel();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body. It sends idvalet and idcom, read
                // from Configuracion at send time.
                Map<String, String> parametros = new HashMap<>();
                parametros.put("idvalet", Conf.getUsuValet());
                parametros.put("idcom", Conf.getComercio());
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }
    public void llenado() {
        // A fresh list is built on each call, so repeated responses replace the earlier entries
        // instead of adding to them.
        procesopagosOriginal = new ArrayList<>();
        // Record k starts at index 30k. With 75 values, the records at 0 and 30 are complete. For
        // the one at 60, getString(88) is out of range and throws JSONException, so that partial
        // record is skipped.
        for (int i = 0; i < ja1.length(); i += 30) {
            try {
                procesopagosOriginal.add(new TrabajadorFinanzasClassGrid(
                        "#29ba5c",
                        "#eeeeee",
                        ja1.getString(i + 4),
                        ja1.getString(i + 5),
                        "Folio:" + (ja1.getString(i + 28).isEmpty() ? ja1.getString(i + 0) : ja1.getString(i + 28) + "-" + ja1.getString(i + 29)),
                        "Fecha:" + ja1.getString(i + 9),
                        ja1.getString(i + 0)
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A copy, so that clearing the filtered list during a search never empties the original.
        // Text already typed in the search view is not applied here.
        procesopagosFiltradas = new ArrayList<>(procesopagosOriginal);

        if (!isAdded()) {
            return;
        }

        actualizarGrid();
    }
    public void actualizarGrid() {
        if (!isAdded()) {
            return;
        }

        // Sets a new adapter over procesopagosFiltradas on every call. onEntrada fills each row,
        // and every view lookup is null-checked, so the row layout may leave out any of them.
        gridList.setAdapter(new adaptador_TrabajadorFinanzas(requireContext(), R.layout.activity_flistapagosplantilla, procesopagosFiltradas) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    TrabajadorFinanzasClassGrid item = (TrabajadorFinanzasClassGrid) entrada;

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

                    TextView sub2 = view.findViewById(R.id.sub2);
                    if (sub2 != null) {
                        sub2.setText(item.getSubtitle2());
                    }

                    TextView sub3 = view.findViewById(R.id.sub3);
                    if (sub3 != null) {
                        sub3.setText(item.getSubtitle3());
                    }
                }
            }
        });

        gridList.setOnItemClickListener((adapterView, view, position, id) -> {
            // The position refers to procesopagosFiltradas, the same list the adapter shows, so a
            // tapped row maps to its filtered entry.
            TrabajadorFinanzasClassGrid item = procesopagosFiltradas.get(position);
            // The id is stored before the isAdded check, so it is saved even when the activity is
            // not started.
            Conf.setUsuPlacas(item.getId());
            if (!isAdded()) {
                return;
            }
            Intent i = new Intent(requireContext(), TFListaPagos2.class);
            startActivity(i);
        });
    }


    public void buscarProceso(String texto) {
        if (procesopagosOriginal == null || procesopagosFiltradas == null) {
            return;
        }
        // Case-insensitive substring match on the id, the title and the three subtitles. Empty
        // text matches every entry, because contains("") is true.
        String textoMinuscula = texto.toLowerCase();
        // The filtered list is cleared and refilled in place, and actualizarGrid then sets a fresh
        // adapter over it.
        procesopagosFiltradas.clear();
        for (TrabajadorFinanzasClassGrid item : procesopagosOriginal) {
            if (item.getId().toLowerCase().contains(textoMinuscula) ||
                    item.getTitle().toLowerCase().contains(textoMinuscula) ||
                    item.getSubtitle().toLowerCase().contains(textoMinuscula) ||
                    item.getSubtitle2().toLowerCase().contains(textoMinuscula) ||
                    item.getSubtitle3().toLowerCase().contains(textoMinuscula)) {
                procesopagosFiltradas.add(item);
            }
        }
        actualizarGrid();
    }
}
