/*
 * Downloads the records for the current user and commerce, builds grid items from the flat JSON
 * reply and shows them in a GridView that a SearchView filters as the user types. onCreate opens a
 * loading dialog and calls ubicaciones; the reply is parsed into jsonData and handed to llenado,
 * which fills listaOrderOriginal, copies it into listaOrderFiltradas and binds the grid through
 * actualizarGrid. buscarOrder refills the filtered copy from the original on each query change. A
 * tap stores the item's id, title and two flag values in Configuracion, then opens ListaConceptos.
 */
package mx.rendadex.techelkm.Ubicacion;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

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
import mx.rendadex.techelkm.Conceptos.ListaConceptos;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaUbicacion extends Menu {

    private GridView gridList;
    private LinearLayout linLaySinUbicaciones;

    ArrayList<String> ubicacion;

    /**
     * Every parsed item from the last successful reply; only llenado replaces it, so it stays the
     * source that each search starts from.
     */
    ArrayList<OrdenClassGrid> listaOrderOriginal;
    /**
     * The items the grid shows; the adapter and the click handler share this list, so a tapped
     * position always refers to the same item the grid drew.
     */
    ArrayList<OrdenClassGrid> listaOrderFiltradas;
    /**
     * Set by the response callback and read by llenado right after.
     */
    JSONArray jsonData;

    LoadingProcess loadingProcess;

    SearchView searchView;

    private Configuracion Conf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Se inicia Controlador
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listaubicacion);

        Conf = new Configuracion(this);
        ubicacion = new ArrayList<>();
        gridList = (GridView) findViewById(R.id.gridList);
        linLaySinUbicaciones = (LinearLayout) findViewById(R.id.linLaySinUbicaciones);
        loadingProcess = new LoadingProcess(this);
        // Opened before the request is queued and closed by whichever Volley callback runs.
        loadingProcess.show();
        listaOrderOriginal = new ArrayList<>();
        listaOrderFiltradas = new ArrayList<>();

        // Asynchronous: onCreate carries on and the grid stays empty until the reply reaches
        // llenado.
        ubicaciones();

        //Inicio de filtro de busqueda
        searchView = (SearchView) findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // false lets the SearchView apply its default submit behavior; results are already
                // filtered while typing.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Runs on every edit, so the grid follows the box; an empty string keeps all
                // items.
                buscarOrder(s);
                return true;
            }
        });
    }

    /**
     * Posts idvalet and idcom as form fields. The literal reply "error" in any case hides the grid
     * and shows the no-locations layout; other non-empty text is parsed; an empty body or a Volley
     * error only dismisses the loader.
     */
    public void ubicaciones() {
        String URL ="https://api.example/app/t_11_1.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // Turns concatenated arrays into a single array, e.g. [1,2][3,4] into [1,2,3,4];
                // if parsing still fails the exception is printed and the grid is left as it was.
                String subcadena = response.replace("][", ",");

                if (subcadena.equalsIgnoreCase("error")) {
                    // Sin ubicaciones: se oculta la lista y se muestra el aviso
                    gridList.setVisibility(View.GONE);
                    linLaySinUbicaciones.setVisibility(View.VISIBLE);
                } else if (subcadena.length()>0){
                    try {
                        jsonData = new JSONArray(subcadena);
                        llenado();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingProcess.cancel();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Read when Volley asks for the body, so these are the Configuracion values at
                // send time.
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }

        };

        requestQueue.add(stringRequest);
    }

    /**
     * Treats jsonData as consecutive records of 30 values each, so record k starts at i = 30k;
     * e.g. the second record (i=30) reads its title from index 34 and its fallback folio from
     * index 30.
     */
    public void llenado() {

        listaOrderOriginal = new ArrayList<>();

        for (int i=0; i<jsonData.length();i=i+30) {
            try {
                String colorCode;
                // The value at offset 27 sets the bar color: "1" or "2" gives #4cd2c7, anything
                // else gives #FF4081.
                if(jsonData.getString(i+27).equals("1") || jsonData.getString(i+27).equals("2")) {
                    colorCode = "#4cd2c7";
                } else {
                    colorCode = "#FF4081";
                }

                // When offset 28 is non-empty the folio becomes offsets 28 and 29 joined by a
                // dash, e.g. "B" and "15" give "Folio:B-15"; when it is empty, offset 0 is used,
                // and offset 0 is also passed as the final argument.
                listaOrderOriginal.add(
                        new OrdenClassGrid(
                                colorCode,
                                jsonData.getString(i+4),
                                "Folio:" + ((jsonData.getString(i+28).isEmpty())?jsonData.getString(i+0):(jsonData.getString(i+28)+"-"+jsonData.getString(i+29))),
                                "Fecha:" + jsonData.getString(i+9),
                                jsonData.getString(i+5),
                                jsonData.getString(i))
                );
            } catch (JSONException e) {
                // Any index past the end throws, so a malformed or trailing partial record is
                // skipped while the others are still added.
                e.printStackTrace();
            }
        }
        //Seteando lista original al filtro inicialmente
        listaOrderFiltradas = new ArrayList<>(listaOrderOriginal);
        actualizarGrid();
    }

    /**
     * Each call builds a fresh adapter over listaOrderFiltradas and re-registers the click
     * listener; this is the single refresh path after loading and after filtering.
     */
    public void actualizarGrid() {
        gridList.setAdapter(new adaptador_Orden(ListaUbicacion.this, R.layout.activity_orden_lista_descripcion, listaOrderFiltradas) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    OrdenClassGrid item = (OrdenClassGrid) entrada;
                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    // parseColor accepts the two fixed codes chosen in llenado.
                    if (line != null) line.setBackgroundColor(Color.parseColor(item.getColorCode()));

                    TextView tituloItemPrincipal = (TextView) view.findViewById(R.id.title);
                    if (tituloItemPrincipal != null) tituloItemPrincipal.setText(item.getTitle());
                    TextView subTituloItemPrincipal1 = (TextView) view.findViewById(R.id.sub1);
                    if (subTituloItemPrincipal1 != null) subTituloItemPrincipal1.setText(item.getSubtitle());
                    TextView subTituloItemPrincipal2 = (TextView) view.findViewById(R.id.sub2);
                    if (subTituloItemPrincipal2 != null) subTituloItemPrincipal2.setText(item.getSubtitle2());
                    TextView subTituloItemPrincipal3 = (TextView) view.findViewById(R.id.sub3);
                    if (subTituloItemPrincipal3 != null) subTituloItemPrincipal3.setText(item.getSubtitle3());
                }
            }
        });
        gridList.setOnItemClickListener((adapterView,view,position,id)->{

            // Because the adapter was given this same list, the position points at the tapped
            // visible item even after filtering.
            OrdenClassGrid item = listaOrderFiltradas.get(position);

                // The selection travels through Configuracion, not Intent extras; Cancelar later
                // sends this id as its "id" parameter.
                Conf.setUsuPlacas(item.getId());
                Conf.setPlacas(item.getTitle());
                Conf.setEstatusAuto("1");
                Conf.setMenu("1");

                Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                startActivity(i);
            });
    }

    //Metodo para validar si el texto se contiene en el filtro
    public void buscarOrder(String texto) {
        if(listaOrderFiltradas == null || listaOrderOriginal == null) return;
        // Lower-casing both sides makes the substring test case-insensitive across the title and
        // the three subtitle fields.
        String TextToSearch = texto.toLowerCase();
        // Refilled from the full original every time, so deleting characters from the query brings
        // back items an earlier query had dropped.
        listaOrderFiltradas.clear();

        //Recorre todos los elementos de la lista original
        for(OrdenClassGrid item : listaOrderOriginal) {
            if(item.getTitle().toLowerCase().contains(TextToSearch) ||
                    item.getSubtitle().toLowerCase().contains(TextToSearch) ||
                    item.getSubtitle2().toLowerCase().contains(TextToSearch) ||
                    item.getSubtitle3().toLowerCase().contains(TextToSearch)){
                //Si el texto es encontrado agrega el elemento a la lista filtrada
                listaOrderFiltradas.add(item);
            }
        }
        // Rebinding the grid shows the new filtered contents.
        actualizarGrid();
    }
    @Override
    public void onBackPressed() {
        // After the default back handling, the dashboard is opened explicitly.
        super.onBackPressed();

        // Iniciar la nueva Activity
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
    }
}
