/*
 * Lists the vehicles ready for delivery, with a search box that filters them as the user types.
 * onCreate sets up the views and lists, starts ubicaciones and attaches the query listener.
 * ubicaciones posts the stored ids, merges the reply into ja1 and calls llenado, which turns each
 * 30-value block into an EntregarClassGrid in listaEntregaOriginal and copies that list into
 * listaEntregaFiltradas. buscarEntregar refills the filtered list from the original on each change
 * of text, and actualizarGrid rebuilds the adapter and click handler over the filtered list. A tap
 * takes its item from the filtered list, saves the item's id through Conf and opens Entregar.
 */
package mx.rendadex.techelkm.Entregar;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Nombre de la clase: ListaEntregar.java
 * Finalidad: Clase que muestra la lista de Entregar
 **/

public class ListaEntregar extends Menu {

    private Configuracion Conf;
    LoadingProcess loadingProcess;
    private GridView gridList;
    LinearLayout linLaySinEntregados;
    /**
     * Flat reply with 30 entries per vehicle; llenado reads it to build the items.
     */
    JSONArray ja1;
    ArrayList<String> entregar;
    SearchView searchView;
    /**
     * The original list holds every parsed item; the filtered list is what the grid shows and what
     * taps index into.
     */
    ArrayList<EntregarClassGrid> listaEntregaOriginal;
    ArrayList<EntregarClassGrid> listaEntregaFiltradas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listaentregar);

        Conf = new Configuracion(this);

        entregar=new ArrayList<>();

        loadingProcess=new LoadingProcess(this);
        loadingProcess.show();

        linLaySinEntregados=(LinearLayout) findViewById(R.id.linLaySinEntregados);

        //obtener componentes
        gridList = (GridView)findViewById(R.id.gridList);

        // Inicializar listas para el filtrado
        listaEntregaFiltradas = new ArrayList<>();
        // Both lists start empty, so text typed before the reply arrives filters nothing and shows
        // an empty grid without failing.
        listaEntregaOriginal = new ArrayList<>();

        // The request runs asynchronously, and Volley delivers its reply on the main thread after
        // onCreate returns, so the search listener below is always attached before llenado runs.
        ubicaciones();


        searchView = findViewById(R.id.searchView);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView's default handling; filtering
                // already happens on every change of text.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filtrar datos cada que cambie el texto
                buscarEntregar(newText);
                // Returning true marks the change as handled after the grid has been rebuilt.
                return true;
            }
        });
    }

    /** Metodo:ubicaciones
     *  Recibe JSONArray que contiene los ultimos estacionados que se filtran y se cargan
     *  en los TextViews. **/
    public void ubicaciones() {

        String URL = "https://api.valet.example/app/t_16_1.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        // Initialize a new StringRequest
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loadingProcess.cancel();

                        // Joins arrays sent back to back, e.g. "[1,2][3,4]" becomes "[1,2,3,4]",
                        // so the reply parses as one flat array.
                        String result = response.replace("][", ",");

                        // A reply of "error", in any letter case, hides the grid and shows the
                        // empty-list layout; an empty reply leaves the screen unchanged.
                        if(result.equalsIgnoreCase("error")) {
                            gridList.setVisibility(View.GONE);
                            linLaySinEntregados.setVisibility(View.VISIBLE);

                        }else {

                            if(result.length()>0) {

                                try {
                                    ja1 = new JSONArray(result);

                                    llenado();

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingProcess.cancel();

                        // Only the failure text is logged; the grid stays empty and the search has
                        // nothing to filter.
                        Log.e("Error ", "Id: "+error.toString());
                    }
                }
        ){
            // Volley form-encodes these two stored ids into the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;

            }
        };

        // Add the request to the requestQueue
        requestQueue.add(stringRequest);
    }

    /** Metodo: llenado()
     *  Recibe JSONArray que contiene los estacionados
     *  que se filtran y se cargan en los TextViews.
     *  Ademas asigna el color del borde por el estatus **/
    public void llenado(){

        // A fresh list, so a repeated load replaces the old items and does not append to them.
        listaEntregaOriginal=new ArrayList<>();

        // Each vehicle spans 30 values: 0 is the ID, 4 the title, 5 the third subtitle, 9 the
        // date, 27 the status and 28 and 29 the two folio parts. A block cut short at the end of
        // the array throws and is skipped.
        for (int i=0;i<ja1.length();i+=30) {

            try {
                String color="";

                // Status "1" or "2" gets the first border color; any other value gets the second.
                if(ja1.getString(i + 27).equals("1") || ja1.getString(i + 27).equals("2")){
                    color = "#4cd2c7";
                }else {
                    color = "#FF4081";
                }

                // The folio joins fields 28 and 29 with a dash, e.g. "A" and "15" give
                // "Folio:A-15"; when field 28 is empty the vehicle's ID is shown as the folio.
                listaEntregaOriginal.add(new EntregarClassGrid(color,ja1.getString(i + 4),
                        "Folio:"+(ja1.getString(i + 28).isEmpty()?ja1.getString(i + 0):ja1.getString(i + 28)+"-"+ja1.getString(i+29)),
                        "Fecha:"+ja1.getString(i + 9),ja1.getString(i + 5),ja1.getString(i + 0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The filtered list is a copy, so buscarEntregar can clear it without losing the original
        // items.
        listaEntregaFiltradas = new ArrayList<>(listaEntregaOriginal);
        actualizarGrid();
    }

    /** Metodo:actualizarGrid
     *  Recibe ArrayList que contiene los estacionados filtrados
     *  que se cargan en el adaptador con su modelo y se cargan en los TextViews.
     *  Ademas asigna el color del borde por el estatus **/
    public  void actualizarGrid(){
        // A new adapter is built on every call, over whatever listaEntregaFiltradas holds at that
        // moment; onEntrada fills each cell and skips any view that is not found.
        gridList.setAdapter(new adaptador_Entregar(ListaEntregar.this, R.layout.activity_entregar_lista_descripcion,
                listaEntregaFiltradas) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    EntregarClassGrid item = (EntregarClassGrid) entrada;

                    LinearLayout line = view.findViewById(R.id.line);
                    if (line != null) line.setBackgroundColor(Color.parseColor(item.getColorCode()));

                    TextView title=(TextView)view.findViewById(R.id.title);
                    if (title != null)title.setText(item.getTitle());

                    TextView subtitle=(TextView)view.findViewById(R.id.sub1);
                    if (subtitle != null)subtitle.setText(item.getSubtitle());

                    TextView subtitle2=(TextView)view.findViewById(R.id.sub2);
                    if (subtitle2 != null)subtitle2.setText(item.getSubtitle2());

                    TextView subtitle3=(TextView)view.findViewById(R.id.sub3);
                    if (subtitle3 != null)subtitle3.setText(item.getSubtitle3());
                }
            }
        });

        //Vehiculo Seleccionado
        gridList.setOnItemClickListener((arg0, v, position, arg3) -> {

            EntregarClassGrid itemSeleccionado = listaEntregaFiltradas.get(position);

            // The id reaches Entregar through Conf, so it must be saved before the activity
            // starts.
            Conf.setUsuPlacas(itemSeleccionado.getId());

            Intent i = new Intent(getApplicationContext(), Entregar.class);
            startActivity(i);
        });
    }

    /** Metodo:buscarEntregar
     *  Recibe ArrayList que contiene la lista origen
     *  que se filtran y se cargan en el arrayList de filtrado. **/
    public void buscarEntregar(String texto){

        // Returns early if either list has not been created yet.
        if (listaEntregaFiltradas == null || listaEntregaOriginal == null) {
            return;
        }

        // Both sides are lowercased, so the match ignores case; empty text matches every item,
        // because contains("") is true.
        String textoBusqueda = texto.toLowerCase();

        // The shown list is cleared and refilled in place from the original, then the grid is
        // rebuilt over it.
        listaEntregaFiltradas.clear();

        for (EntregarClassGrid item : listaEntregaOriginal) {
            // An item stays when any of its four shown texts contains the search text, e.g. "15"
            // keeps a row whose folio is "Folio:A-15".
            if (item.getTitle().toLowerCase().contains(textoBusqueda) ||
                    item.getSubtitle().toLowerCase().contains(textoBusqueda) ||
                    item.getSubtitle2().toLowerCase().contains(textoBusqueda) ||
                    item.getSubtitle3().toLowerCase().contains(textoBusqueda)) {

                listaEntregaFiltradas.add(item);
            }
        }

        actualizarGrid();
    }


    /** Metodo:onBackPressed
     *  Llama a la actividad DashBoardActivity.java **/
    @Override
    public void onBackPressed() {
        // The default handling closes this screen first, and then the dashboard is started
        // explicitly.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);

    }

}
