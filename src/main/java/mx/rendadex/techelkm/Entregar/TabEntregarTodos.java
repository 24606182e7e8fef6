/*
 * Lists delivery records from a second endpoint in a searchable grid, following the same flow as
 * TabEntregarDia. onCreateView shows a loading dialog, fires the POST in entregados and hooks the
 * SearchView to buscarEntregar. The success callback parses the body, llenado builds
 * EntregarClassGrid items from it, and actualizarGrid binds listaEntregaFiltradas to the grid.
 * Searching clears that list and refills it from listaEntregaOriginal, and a tap saves the chosen
 * record's id and opens Entregar.
 */
package mx.rendadex.techelkm.Entregar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Configuraciones.ErrorManager;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class TabEntregarTodos extends Fragment {

    private Configuracion Conf;
    ArrayList<String> entregar;
    /**
     * Parsed response, read by llenado in fixed blocks of 30 values per record.
     */
    JSONArray ja1;
    SearchView searchView;
    private GridView gridList;
    private LinearLayout linLaySinRegistro;
    LoadingProcess loadingProcess;
    /**
     * Full set of items from the latest response; the source for every search.
     */
    ArrayList<EntregarClassGrid> listaEntregaOriginal;
    /**
     * What the grid currently shows; tap positions are resolved against this list.
     */
    ArrayList<EntregarClassGrid> listaEntregaFiltradas;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_tabentregartodos,container,false);

        Conf = new Configuracion(getActivity());
        entregar = new ArrayList<>();
        gridList = v.findViewById(R.id.gridList);
        gridList = v.findViewById(R.id.gridList);


        linLaySinRegistro = v.findViewById(R.id.linLaySinEntregados);
        loadingProcess = new LoadingProcess(requireContext());
        // Opened before the request so that either Volley callback can close it.
        loadingProcess.show();

        // Created up front so a search before the response arrives works on empty lists.
        listaEntregaOriginal = new ArrayList<>();
        listaEntregaFiltradas = new ArrayList<>();

        entregados();

        searchView = v.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs the filter on each keystroke; clearing the box restores every item since
                // any string contains "".
                buscarEntregar(newText);
                return true;
            }
        });
        return v;
    }

    public void entregados()
    {
        String URL = "https://backend.example/app/t_87.php";

        // Builds its own queue per call and posts idvalet and idcom, taken from Configuracion in
        // getParams.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();
                        // Back-to-back JSON arrays in the body are merged into one, e.g. [x][y,z]
                        // becomes [x,y,z], so a single JSONArray can parse them.
                        String NuevaCadena = response.replace("][", ",");

                        // The word "error" in any case means no records: the grid is hidden and
                        // the empty-state layout shown.
                        if (NuevaCadena.equalsIgnoreCase("error")){

                            gridList.setVisibility(View.GONE);
                            linLaySinRegistro.setVisibility(View.VISIBLE);

                        }else {
                            // An empty body changes nothing on screen.
                            if (NuevaCadena.length() > 0) {

                                try {
                                    ja1 = new JSONArray(NuevaCadena);
                                    llenado();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().log("TabEntregarTodos");
                                    FirebaseCrashlytics.getInstance().log("t_87");
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    Log.e("LTM JSON_ERROR", "Error parseando respuesta", e);
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingProcess.cancel();
                        Log.e("Error ","Id: "+error.toString());

                        // Request failures are stored through ErrorManager together with the user
                        // and commerce ids, the screen tag and the URL.
                        ErrorManager.guardarError(
                                getActivity(),
                                Conf. getUsuValet(),
                                Conf.getComercio(),
                                Conf.getUsuId(),
                                "TabEntregarTodos",
                                URL,
                                error
                        );
                    }
                })

        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("idvalet",Conf.getUsuValet());
                params.put("idcom",Conf.getComercio());
                return params;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Walks the array 30 values at a time, one record per step. A JSONException from any read, for
     * instance a short final record, drops just that record and the loop continues.
     */
    public void llenado() {
        listaEntregaOriginal = new ArrayList<>();
        for (int i = 0; i < ja1.length(); i += 30) {
            try {
                String colorCode;
                // Value 27 chooses the colour: "1" or "2" yields teal #4cd2c7, any other value
                // pink #FF4081.
                if(ja1.getString(i + 27).equals("1") || ja1.getString(i + 27).equals("2")){
                    colorCode = "#4cd2c7";
                }else{
                    colorCode = "#FF4081";
                }

                // When value 28 is empty the folio shows value 0; otherwise values 28 and 29
                // joined by a dash, e.g. "B" and "7" give "Folio:B-7". Value 0 is also the last
                // argument, the one a tap saves.
                EntregarClassGrid grid = new EntregarClassGrid(
                        colorCode,
                        ja1.getString(i+4),
                        "Folio:" + (ja1.getString(i+28).isEmpty() ? ja1.getString(i+0) : ja1.getString(i+28) +"-"+ ja1.getString(i+29)),
                        "Fecha:" + ja1.getString(i+9),
                        ja1.getString(i+5),
                        ja1.getString(i+0)
                );

                listaEntregaOriginal.add(grid);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Kept as a separate copy of listaEntregaOriginal, so the clear() in buscarEntregar
        // never touches the source.
        listaEntregaFiltradas = new ArrayList<>(listaEntregaOriginal);
        actualizarGrid();
    }

    public void actualizarGrid()
    {
        // Each call installs a fresh adapter over listaEntregaFiltradas; onEntrada sets the colour
        // bar and three texts, skipping any view the row lacks.
        gridList .setAdapter(new adaptador_Entregar(getActivity(), R.layout.activity_entregar_lista_descripcion, listaEntregaFiltradas) {

            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    EntregarClassGrid item = (EntregarClassGrid) entrada;
                    LinearLayout line =   view.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor(item.getColorCode()));
                    }
                    TextView title = (TextView)view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(item.getTitle());
                    }

                    TextView subtitle = (TextView)view.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(item.getSubtitle());
                    }
                    TextView subtitle2 = (TextView)view.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText(item.getSubtitle2());
                    }
                    TextView subtitle3 = (TextView)view.findViewById(R.id.sub3);
                    if (subtitle3 != null) {
                        subtitle3.setText(item.getSubtitle3());
                    }
                }
            }
        });
        // Looks up the tapped position in listaEntregaFiltradas, which matches the adapter's rows
        // even after filtering.
        gridList.setOnItemClickListener((parent, view, position, id) -> {
            EntregarClassGrid itemSelected = listaEntregaFiltradas.get(position);
            // Stores the record's value 0 in Configuracion, then opens Entregar.
            Conf.setUsuPlacas(itemSelected.getId());
            Intent intent = new Intent(getActivity(), Entregar.class);
            startActivity(intent);
        });
    }

    /**
     * Keeps every item whose title or any of its three subtitles contains the text, ignoring case,
     * in original order.
     */
    public void buscarEntregar(String texto) {
        if(listaEntregaOriginal == null){
            return;
        }

        String textoLower = texto.toLowerCase();

        // Emptied before refilling, so items from an earlier search do not linger.
        listaEntregaFiltradas.clear();

        for(EntregarClassGrid vehiculo : listaEntregaOriginal){
            if(vehiculo.getTitle().toLowerCase().contains(textoLower) ||
                    vehiculo.getSubtitle().toLowerCase().contains(textoLower) ||
                    vehiculo.getSubtitle2().toLowerCase().contains(textoLower) ||
                    vehiculo.getSubtitle3().toLowerCase().contains(textoLower)){

                listaEntregaFiltradas.add(vehiculo);
            }
        }

        actualizarGrid();
    }
}
