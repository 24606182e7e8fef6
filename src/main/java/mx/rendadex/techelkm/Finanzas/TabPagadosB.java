/*
 * Loads a list of paid records from a server and shows it as a searchable grid. onCreateView shows
 * a loader and calls ProcesosPagos once. Its POST reply is flattened into one JSON array kept in
 * ja1, llenado cuts that array into FDashboardClassGrid items held in procesopagosOriginal, and
 * actualizarGrid binds procesopagosFiltradas, a filtered copy, to the grid. Each change of the
 * search text runs buscarProceso, which rebuilds procesopagosFiltradas from the full list and
 * rebinds the grid. Tapping an item stores its id in Configuracion and opens FListaPagos2.
 */
package mx.rendadex.techelkm.Finanzas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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

public class TabPagadosB extends Fragment {
    private Configuracion Conf;
    private GridView gridList;
    /**
     * Flat array from the last parsed reply; llenado reads it in blocks of 30 values, one block
     * per record.
     */
    JSONArray ja1;
    Handler handler = new Handler();
    private final int TIEMPO = 30000;
    private LinearLayout linLaySinRegistro;
    ArrayList<String> presupuesto;
    /**
     * Full list from the last reply; searches read it and never change it.
     */
    ArrayList<FDashboardClassGrid> procesopagosOriginal;
    /**
     * The list bound to the grid. Click positions index into it, so it has to be the list the
     * adapter was given.
     */
    ArrayList<FDashboardClassGrid> procesopagosFiltradas;
    SearchView searchView;
    LoadingProcess loadingProcess;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.activity_tablistapagado, container, false);
        Conf = new Configuracion(requireContext());
        presupuesto= new ArrayList<>();
        gridList = (GridView) view.findViewById(R.id.gridList);
        linLaySinRegistro = (LinearLayout) view.findViewById(R.id.linLaySinRegistro);
        loadingProcess = new LoadingProcess(requireContext());
        // Shown before the request so it covers the wait. The response listener and the error
        // listener both cancel it, and onDestroyView does when the view goes first.
        loadingProcess.show();
        // Both lists start empty, so a search typed before the reply arrives filters nothing and
        // does not fail.
        procesopagosOriginal= new ArrayList<>();
        procesopagosFiltradas= new ArrayList<>();

        // Volley delivers the reply later on the main thread, so the search listener set below is
        // in place before any reply is handled.
        ProcesosPagos();
        searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView itself; filtering already runs
                // on every text change.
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
    public void onDestroyView() {
        super.onDestroyView();
        // Late callbacks return before cancel(), so the loader is closed here with the view.
        if (loadingProcess != null) {
            loadingProcess.cancel();
            loadingProcess = null;
        }
    }

    public void ProcesosPagos(){
        // Returns without a request once the fragment is detached, because requireContext below
        // would throw.
        if (!isAdded() || getContext() == null) {
            return;
        }

        String URL ="https://app.example/app/t_78_1.php";
        // A new queue is made on each call; this screen calls the method only from onCreateView.
        RequestQueue requestQueue = Volley.newRequestQueue(requireContext().getApplicationContext());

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
                // A body of "error" in any letter case means no records, so the grid is hidden and
                // the empty-state layout shown. An empty body changes nothing, and a body that
                // fails to parse is only logged.
                if (jsonString.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                    linLaySinRegistro.setVisibility(View.VISIBLE);
                } else if (jsonString.length() > 0) {
                    try {
                        ja1 = new JSONArray(jsonString);
                        llenado();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only closes the loader; the grid stays as it was, which is
                // empty on the first load.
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
                // Volley sends these as the POST form body, with both values read from
                // Configuracion.
                Map<String,String> parametros =new HashMap<String, String>();
                parametros.put("idvalet",Conf.getUsuValet());
                parametros.put("idcom",Conf.getComercio());
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void llenado (){
        // A fresh list each time, so a new reply replaces the records instead of adding to them.
        procesopagosOriginal= new ArrayList<>();

        // Cada registro ocupa 30 posiciones consecutivas del arreglo
        for (int i = 0; i <ja1.length() ; i+=30) {
            try {
                String color1="#29ba5c";
                String color2="#eeeeee";

                // If the value at i+28 is empty, the folio falls back to the value at i+0.
                // Otherwise it joins the two parts with a dash, for example "Folio:A-12".
                procesopagosOriginal.add(new FDashboardClassGrid((color1),
                        (color2),
                        ja1.getString(i+4), ja1.getString(i+5),
                        "Folio:" + (ja1.getString(i + 28).isEmpty() ?ja1.getString(i+0): ja1.getString(i+28)+"-"+ja1.getString(i+29)),
                        "Fecha:" + (ja1.getString(i + 9)),
                        ja1.getString(i+0)));
            }catch (JSONException e) {
                // A missing index, such as a last block shorter than 30 values, throws here; it is
                // logged, that record is skipped and the loop goes on.
                e.printStackTrace();
            }
        }
        // Resets the filter to the full list; text already in the search box is applied again only
        // when it changes.
        procesopagosFiltradas= new ArrayList<>(procesopagosOriginal);
        actualizarGrid();
    }

    public void actualizarGrid() {
        // Guards requireContext below, which throws once the fragment is detached.
        if (!isAdded()) return;

        // A new adapter is built on each call over procesopagosFiltradas as it stands now.
        gridList.setAdapter(new adaptador_FDashboard(requireContext(),
                R.layout.activity_flistapagosplantilla, procesopagosFiltradas) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    FDashboardClassGrid item = (FDashboardClassGrid) entrada;

                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    // Color.parseColor throws on a malformed code; both codes come from the fixed
                    // literals set in llenado.
                    if (line != null) line.setBackgroundColor(Color.parseColor(item.getColorCode()));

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
            // position indexes the filtered list, so after a search a tap opens the filtered item
            // and not the one at that place in the full list.
            FDashboardClassGrid item = procesopagosFiltradas.get(position);
            // The id is saved in Configuracion first, and FListaPagos2 is then started with no
            // extras.
            Conf.setUsuPlacas(item.getId());

            if (!isAdded()) return;

            Intent i = new Intent(requireContext(), FListaPagos2.class);
            startActivity(i);
        });
    }

    /**
     * Case-insensitive substring match on the id, the title and the three subtitles. An empty
     * query matches every item, so clearing the box shows the full list again. For example, "abc"
     * keeps an item whose title is "Pago ABC".
     */
    public void buscarProceso(String texto) {
        if (procesopagosOriginal == null || procesopagosFiltradas == null) {
            return;
        }

        String query = texto.toLowerCase();

        // Cleared in place and refilled; procesopagosOriginal is only read.
        procesopagosFiltradas.clear();

        for (FDashboardClassGrid item : procesopagosOriginal) {
            if (item.getId().toLowerCase().contains(query) ||
                    item.getTitle().toLowerCase().contains(query) ||
                    item.getSubtitle().toLowerCase().contains(query) ||
                    item.getSubtitle2().toLowerCase().contains(query) ||
                    item.getSubtitle3().toLowerCase().contains(query)) {
                procesopagosFiltradas.add(item);
            }
        }

        actualizarGrid();
    }

}
