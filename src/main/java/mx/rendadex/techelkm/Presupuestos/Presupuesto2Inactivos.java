/*
 * Fragment that lists budgets from a second server endpoint. It uses the same 13-value record
 * layout and flow as Presupuesto2Activos, but its own layout and detail screen. onCreateView shows
 * a loading dialog and starts presupuestos, and the reply becomes one flat JSONArray that llenado
 * cuts into records, producing a full list and a filtered copy. actualizarGrid shows the filtered
 * copy and buscarOrder narrows it as the user types. Tapping a row saves the row's id in
 * Configuracion and opens ListaPtoConceptos2.
 */
package mx.rendadex.techelkm.Presupuestos;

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

public class Presupuesto2Inactivos extends Fragment {

    private Configuracion Conf;
    private GridView gridList;
    ArrayList<String> presupuesto;
    /**
     * The whole reply as one flat array, 13 values per record; it is read only while llenado
     * builds the entries.
     */
    JSONArray presupuestoJson;
    LoadingProcess loadingProcess;
    private LinearLayout linLaySinRegistro; // Se muestra cuando no hay registros
    ArrayList<PresupuestoClassGrid> listaOrderOriginal; // Lista total para restaurar lista original
    ArrayList<PresupuestoClassGrid> listaOrderFiltradas; // Lista filtrada
    SearchView searchView;
    /**
     * Holds the title of the record llenado is reading and is reassigned once per record.
     */
    String nombre_placa;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.activity_listapresupuesto3, container, false);
        Conf = new Configuracion(getActivity());

        presupuesto = new ArrayList<>();
        gridList = root.findViewById(R.id.gridList);
        gridList = root.findViewById(R.id.gridList);
        linLaySinRegistro = root.findViewById(R.id.linLaySinRegistro);

        loadingProcess = new LoadingProcess(requireContext());
        loadingProcess.show(); // Muestra la ventana de carga
        listaOrderOriginal = new ArrayList<>();
        listaOrderFiltradas = new ArrayList<>();
        // The request runs asynchronously; until llenado runs, both lists are empty and the grid
        // shows nothing.
        presupuestos();

        // Inicializa la barra de búsqueda
        searchView = root.findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                buscarOrder(newText); // Realiza la búsqueda cuando cambia el texto
                return true;
            }
        });

        return root;

    }

    public void presupuestos() {

        String URL = "https://presupuestos.example/app/t_50_1.php";
        // Each call builds a new Volley queue on the hosting activity and posts to the t_50_1
        // endpoint.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                loadingProcess.cancel();


                // Separate arrays sent back to back, e.g. ["x"]["y"], become the single array
                // ["x","y"] after this replacement.
                String arreglo = response.replace("][", ",");
                // Only the exact word "error", in any case, shows the no-records panel. An empty
                // reply leaves the view unchanged, and JSON that fails to parse is just logged.
                if (arreglo.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                    linLaySinRegistro.setVisibility(View.VISIBLE);
                } else if (arreglo.length() > 0) {
                    try {
                        presupuestoJson = new JSONArray(arreglo);
                        llenado();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the dialog closes and the grid stays empty with no message.
                loadingProcess.cancel();
            }
        }) {
            // Form fields are built when Volley sends the request, from the ids Configuracion
            // holds at that moment.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("idvalet", Conf.getUsuValet());
                parametros.put("idcom", Conf.getComercio());
                return parametros;
            }

        };
        requestQueue.add(stringRequest);
    }

    /**
     * Reads record values by offset from i. The title comes from i+7, or from i+5 when i+7 is
     * empty. The folio is i+3, or i+11 and i+12 joined with a hyphen when i+11 is non-empty. The
     * date comes from i+9, subtitle3 from i+8 and the id from i+3. With 26 values the loop makes
     * records at 0 and 13; with 30 values the third pass at 26 fails on getString and is skipped.
     */
    public void llenado() {
        this.listaOrderOriginal = new ArrayList<>();

        // Cada registro ocupa 13 posiciones en el arreglo
        for (int i = 0; i < presupuestoJson.length(); i = i + 13) {

            try {
                String color = "#FF4081";

                if (!presupuestoJson.getString(i + 7).equals(""))
                    nombre_placa = presupuestoJson.getString(i + 7);
                else
                    nombre_placa = presupuestoJson.getString(i + 5);

                this.listaOrderOriginal.add(new PresupuestoClassGrid(
                        color,
                        nombre_placa,
                        "Folio:" + (presupuestoJson.getString(i + 11).isEmpty() ? presupuestoJson.getString(i + 3) : presupuestoJson.getString(i + 11)+"-"+presupuestoJson.getString(i + 12)),
                        "Fecha:" + presupuestoJson.getString(i + 9),
                        presupuestoJson.getString(i + 8),
                        presupuestoJson.getString(i + 3)
                ));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Copying rather than sharing the list keeps the original untouched when buscarOrder
        // clears the filtered one.
        listaOrderFiltradas = new ArrayList<>(listaOrderOriginal);
        actualizarGrid();
    }


    public void actualizarGrid() {

        // Replacing the adapter on each call redraws the grid with the current filtered list.
        gridList.setAdapter(new adaptador_Presupuesto(getActivity(), R.layout.activity_ubicaciones_lista_descripcion, listaOrderFiltradas) {
            @Override
            public void onEntrada(Object entrada, View convertView) {

                if (entrada != null) {

                    PresupuestoClassGrid presupuestoClassGrid = (PresupuestoClassGrid) entrada;

                    LinearLayout line = (LinearLayout) convertView.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor(presupuestoClassGrid.getColorCode()));
                    }
                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(presupuestoClassGrid.getTitle());
                    }
                    TextView subtitle = (TextView) convertView.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(presupuestoClassGrid.getSubtitle());
                    }
                    TextView subtitle2 = (TextView) convertView.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText(presupuestoClassGrid.getSubtitle2());
                    }
                    TextView subtitle3 = (TextView) convertView.findViewById(R.id.sub3);
                    if (subtitle3 != null) {
                        subtitle3.setText(presupuestoClassGrid.getSubtitle3());
                    }
                }
            }


        });

        // The click position indexes the same filtered list the adapter displays, so the tapped
        // entry is read directly. Its id goes to Configuracion with menu flag "3", and
        // ListaPtoConceptos2 opens.
        gridList.setOnItemClickListener((adapterView, view, position, id) -> {



            // Obtener el objeto correspondiente a la posición seleccionada
            PresupuestoClassGrid presupuestoSeleccionado = listaOrderFiltradas.get(position);

            // Configurar y abrir la siguiente actividad con los datos seleccionados
            Conf.setUsuPlacas(presupuestoSeleccionado.getId());
            Conf.setMenu("3");
            Intent i = new Intent(getActivity(), ListaPtoConceptos2.class);
            startActivity(i);


        });

    }

    // Método para realizar la búsqueda
    public void buscarOrder(String texto) {
        if (listaOrderFiltradas == null || listaOrderOriginal == null) {
            return; // Si las listas aún no están inicializadas, no hagas nada
        }

        String textoMinusculas = texto.toLowerCase(); // Convierte el texto a minúsculas para hacer una comparación sin distinción de mayúsculas y minúsculas

        listaOrderFiltradas.clear(); // Limpia la lista de resultados filtrados

        // All four texts are matched with their prefixes, so a query such as "folio" keeps every
        // entry. An empty query restores the full list.
        for (PresupuestoClassGrid ubicacion : listaOrderOriginal) {
            // Comprueba si el texto está contenido en algún campo del presupuesto
            if (ubicacion.getTitle().toLowerCase().contains(textoMinusculas) ||
                    ubicacion.getSubtitle().toLowerCase().contains(textoMinusculas)||
                    ubicacion.getSubtitle2().toLowerCase().contains(textoMinusculas)||
                    ubicacion.getSubtitle3().toLowerCase().contains(textoMinusculas)
            )

            {
                listaOrderFiltradas.add(ubicacion); // Agrega el presupuesto a la lista de resultados filtrados si coincide con la búsqueda
            }
        }

        actualizarGrid(); // Actualiza el GridView con los resultados filtrados
    }
}
