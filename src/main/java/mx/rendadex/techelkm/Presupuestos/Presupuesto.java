/*
 * Activity that lists budgets fetched from a server and lets the user search them or start a new
 * one. onCreate shows a loading dialog and calls presupuestos, whose POST reply is merged into one
 * flat JSONArray. llenado reads that array in records of 11 values to build the full list and a
 * filtered copy, and actualizarGrid binds the filtered copy to the grid. Typing in the search box
 * runs buscarOrder, which refills the filtered list and rebinds it. Tapping a row maps it back to
 * its record, stores the value at offset 3 in Configuracion and opens ListaPtoConceptos.
 */
package mx.rendadex.techelkm.Presupuestos;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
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
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Ubicacion.UbicacionClassGrid;
import mx.rendadex.techelkm.Ubicacion.adaptador_Ubicacion;

import org.json.JSONArray;
import org.json.JSONException;

public class Presupuesto extends Menu {

    private Configuracion Conf;
    private GridView gridList;
    ArrayList<String> presupuesto;
    /**
     * Flat array holding every record's values back to back, 11 per record. Row clicks index into
     * it, so it must still match listaOrderOriginal when a row is tapped.
     */
    JSONArray presupuestoJson;
    LoadingProcess loadingProcess;
    ImageButton btnNuevo;
    private LinearLayout linLaySinRegistro; // Se muestra cuando no hay registros
    ArrayList<UbicacionClassGrid> listaOrderOriginal; // Lista total para restaurar lista original
    ArrayList<UbicacionClassGrid> listaOrderFiltradas; // Lista filtrada
    SearchView searchView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listapresupuesto);
        Conf = new Configuracion(this);

        presupuesto = new ArrayList<>();
        btnNuevo = findViewById(R.id.btnNuevo);
        gridList = findViewById(R.id.gridList);
        linLaySinRegistro = findViewById(R.id.linLaySinRegistro);

        loadingProcess = new LoadingProcess(this);
        // The dialog stays up until the request's success or error listener cancels it; the
        // new-budget button shows it again before leaving.
        loadingProcess.show(); // Muestra la ventana de carga
        listaOrderOriginal = new ArrayList<>();
        listaOrderFiltradas = new ArrayList<>();
        // The request is asynchronous, so the grid is filled later from the response callback;
        // until then both lists are empty and a search finds nothing.
        presupuestos();

        // Inicializa la barra de búsqueda
        searchView = findViewById(R.id.searchView);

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

        btnNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button keeps a second tap from launching the registration screen
                // again before this activity finishes.
                btnNuevo.setEnabled(false);
                // Cambia la imagen del botón
                OpcionesBotones.imageBotonPresionado(btnNuevo,0);
                loadingProcess.show();
                // Redirigir al usuario al registro del cliente
                Intent i = new Intent(getApplicationContext(), PresupuestoRegistroCliente.class);
                startActivity(i);
                finish();
            }
        });

    }

    /**
     * Posts the user and store ids from Configuracion and hands the reply to llenado; on a network
     * error only the loading dialog is dismissed, and the grid stays empty.
     */
    public void presupuestos() {

        String URL = "https://presupuestos.example/app/t_40.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();

                // The reply may hold several JSON arrays back to back; replacing "][" with a comma
                // merges them, e.g. ["a","b"]["c"] becomes ["a","b","c"].
                String arreglo = response.replace("][", ",");
                // A plain "error" reply, in any letter case, hides the grid and shows the
                // no-records panel.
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
                loadingProcess.cancel();
            }
        }) {
            // Volley calls this while building the request body, so the ids are read from
            // Configuracion at send time and sent as the form fields idvalet and idcom.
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
     * Rebuilds the full list from presupuestoJson. For each record starting at i, value i+5 is the
     * title, i+3 becomes "ID:…" and i+9 becomes "Fecha:…". For example, the second record starts
     * at 11, so its title is at 16 and its ID at 14. A trailing record shorter than 11 values
     * makes getString throw, and that record is skipped.
     */
    public void llenado() {
        listaOrderOriginal = new ArrayList<>();

        // Cada registro ocupa 11 posiciones en el arreglo
        for (int i = 0; i < presupuestoJson.length(); i = i + 11) {

            try {
                String color = "#FF4081";

                listaOrderOriginal.add(new UbicacionClassGrid(
                        color,
                        presupuestoJson.getString(i + 5),
                        "ID:" + presupuestoJson.getString(i + 3),
                        "Fecha:" + presupuestoJson.getString(i + 9)
                ));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The filtered list starts as a separate copy holding every entry, so clearing it during a
        // search leaves the full list intact.
        listaOrderFiltradas = new ArrayList<>(listaOrderOriginal);
        actualizarGrid();
    }


    /**
     * Sets a new adapter over listaOrderFiltradas on each call, which is how search results reach
     * the screen.
     */
    public void actualizarGrid() {

        gridList.setAdapter(new adaptador_Ubicacion(this, R.layout.activity_ubicaciones_lista, listaOrderFiltradas) {
            @Override
            public void onEntrada(Object entrada, View convertView) {

                if (entrada != null) {
                    LinearLayout line = (LinearLayout) convertView.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor(((UbicacionClassGrid) entrada).getColorCode()));
                    }
                    TextView title = (TextView) convertView.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(((UbicacionClassGrid) entrada).getTitle());
                    }
                    TextView subtitle = (TextView) convertView.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(((UbicacionClassGrid) entrada).getSubtitle());
                    }
                    TextView subtitle2 = (TextView) convertView.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText(((UbicacionClassGrid) entrada).getSubtitle2());
                    }

                    // The click listener is attached again each time a row is bound; each
                    // attachment replaces the previous one with the same behavior.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                            // indexOf finds the tapped entry's place in the full list, and
                            // multiplying by 11 gives the start of its record. For example,
                            // filtered row 0 that is the third original entry gives 2 × 11 = 22,
                            // so value 25 is stored in Configuracion with menu flag "3".
                            int posicion = listaOrderOriginal.indexOf(listaOrderFiltradas.get(position)) * 11; // fila mostrada (filtrada) -> registro
                            try {
                                Conf.setUsuPlacas(presupuestoJson.getString(posicion + 3));
                                Conf.setMenu("3");
                                Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                                startActivity(i);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });

                }
            }


        });

    }


    // Método para realizar la búsqueda
    public void buscarOrder(String texto) {
        if (listaOrderFiltradas == null || listaOrderOriginal == null) {
            return; // Si las listas aún no están inicializadas, no hagas nada
        }

        String textoMinusculas = texto.toLowerCase(); // Convierte el texto a minúsculas para hacer una comparación sin distinción de mayúsculas y minúsculas

        listaOrderFiltradas.clear(); // Limpia la lista de resultados filtrados

        // Only the title and the ID line are matched, not the date line. An empty query matches
        // every entry because every string contains "".
        for (UbicacionClassGrid ubicacion : listaOrderOriginal) {
            // Comprueba si el texto está contenido en el título o el subtítulo
            if (ubicacion.getTitle().toLowerCase().contains(textoMinusculas) ||
                    ubicacion.getSubtitle().toLowerCase().contains(textoMinusculas)) {
                listaOrderFiltradas.add(ubicacion); // Agrega la ubicación a la lista de resultados filtrados si coincide con la búsqueda
            }
        }

        actualizarGrid(); // Actualiza el GridView con los resultados filtrados
    }

    @Override
    public void onBackPressed() {
        // After the inherited back handling, the dashboard is started explicitly.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
    }


}
