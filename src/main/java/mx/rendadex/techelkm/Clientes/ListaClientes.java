/*
 * Lists the clients for the current valet user and commerce and lets the user search them, open
 * one, or register a new one. onCreate POSTs both ids, and the reply is a flat JSON array read in
 * groups of ten entries, each group becoming one ListaClientesClassGrid row. All rows are kept in
 * listaClientesOriginal, and listaClientesFiltradas holds the rows the grid shows. Each change to
 * the search text rebuilds the filtered list and a new adapter. Tapping a row writes its folio to
 * Configuracion as the client id and opens ClienteDtl.
 */
package mx.rendadex.techelkm.Clientes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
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

import org.json.JSONArray;
import org.json.JSONException;

public class ListaClientes extends Menu {
    ArrayList<String> registro;
    private GridView gridList;
    private LinearLayout linLaySinRegistro,registrar1;
    ImageButton btnNuevo;
    JSONArray ja1;
    private Configuracion Conf;
    LoadingProcess loadingProcess;
    /**
     * The grid's positions index listaClientesFiltradas, so it must be the list the adapter was
     * built from.
     */
    ArrayList<ListaClientesClassGrid> listaClientesOriginal, listaClientesFiltradas;
    SearchView searchView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listaclientes);
        Conf = new Configuracion(this);

        registro=new ArrayList<>();
        btnNuevo=findViewById(R.id.btnNuevo);
        gridList = findViewById(R.id.gridList);
        registrar1 = findViewById(R.id.registrar1);
        linLaySinRegistro = findViewById(R.id.linLaySinRegistro);

        loadingProcess = new LoadingProcess(this);
        // The dialog stays up until lista_registro's success or error callback cancels it.
        loadingProcess.show();

        listaClientesOriginal = new ArrayList<>();
        listaClientesFiltradas = new ArrayList<>();

        // The list arrives asynchronously; search text typed before then only filters an empty
        // list.
        lista_registro();

        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling, since filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                buscarOrder(newText);
                return true;
            }
        });

        registrar1.setVisibility(View.VISIBLE);
        btnNuevo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button stops a second tap from starting the registration screen
                // twice; finish() then removes this screen from the back stack.
                btnNuevo.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnNuevo, 0);

                loadingProcess.show();

                Intent docugen = new Intent(getApplication(), ClienteRegistro.class);
                startActivity(docugen);
                finish();
            }
        });

    }
    public void lista_registro() {
        String URL = "https://backend.example/app/t_92.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();

                        // Back-to-back arrays are merged into one, so "[1,2][3,4]" becomes
                        // "[1,2,3,4]".
                        String x = response.replace("][", ",");

                        // The literal reply "error" is treated as no records: the grid is hidden
                        // and the empty-state layout is shown.
                        if (x.equalsIgnoreCase("error")) {
                                gridList.setVisibility(View.GONE);
                                linLaySinRegistro.setVisibility(View.VISIBLE);
                        } else {
                            // An empty reply changes nothing, so the grid stays empty and the
                            // placeholder stays hidden.
                            if (x.length() > 0) {
                                try {
                                    ja1 = new JSONArray(x);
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
                // On a network error only the dialog is dismissed, and the empty-state layout is
                // not shown.
                loadingProcess.cancel();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String,String> params = new HashMap<>();

                // These keys are idvalet and idcom, unlike the id_valet and id_comercio keys
                // ClienteDtl sends.
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;

            }
        };
        requestQueue.add(stringRequest);
    }

    public void llenado() {
        listaClientesOriginal = new ArrayList<>();

        String codeType;
        // Each client occupies 10 consecutive entries of the flat array
        for (int x = 0;x < ja1.length(); x += 10) {
            try {
                codeType = "#40B2C1";

                String foto = ja1.getString(x + 5);
                if (foto.equals("")){
                    foto = ja1.getString(x + 7);
                }else{
                    foto = ja1.getString(x + 5);
                }

                // The arguments are color, title from position 3, the folio at position 0, the
                // date at position 6, positions 8 and 7 joined by a newline, and the folio again
                // as the id passed on to ClienteDtl.
                ListaClientesClassGrid data = new ListaClientesClassGrid(
                        codeType,
                        ja1.getString(x + 3),
                        "Folio:" + ja1.getString(x + 0),
                        "Fecha:" + ja1.getString(x + 6),
                        ja1.getString(x + 8) + "\n" + ja1.getString(x + 7),
                        ja1.getString(x + 0)
                );
                listaClientesOriginal.add(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // It is a separate copy, so clearing it in buscarOrder never empties the original list.
        listaClientesFiltradas = new ArrayList<>(listaClientesOriginal);
        actualizarGrid();
    }

    public void actualizarGrid() {
        // A new adapter is installed on every call; each null check skips a view the row layout
        // does not contain.
        gridList.setAdapter(new adaptador_ListaClientes(this, R.layout.activity_clientes_lista_descripcion, listaClientesFiltradas) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    ListaClientesClassGrid item = (ListaClientesClassGrid) entrada;

                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    if (line != null) {
                        // Color.parseColor throws IllegalArgumentException on malformed text;
                        // every row here carries "#40B2C1".
                        line.setBackgroundColor(Color.parseColor(item.getColorCode()));
                    }

                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(item.getTitle());
                    }

                    TextView subtitle = (TextView) view.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText(item.getSubtitle());
                    }

                    TextView subtitle2 = (TextView) view.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText(item.getSubtitle2());
                    }

                    TextView subtitle3 = (TextView) view.findViewById(R.id.sub3);
                    if (subtitle3 != null) {
                        subtitle3.setText(item.getSubtitle3());
                    }
                }
            }
        });

        gridList.setOnItemClickListener((parent, view, position, id) -> {
            ListaClientesClassGrid item = listaClientesFiltradas.get(position);
            // This stored id is how ClienteDtl knows which client to load.
            Conf.setidCliente(item.getId());
            Intent i = new Intent(getApplicationContext(), ClienteDtl.class);
            startActivity(i);

        });
    }
    public void buscarOrder(String texto) {
        if (listaClientesFiltradas == null || listaClientesOriginal == null) return;

        // Both sides are lower-cased, so matching ignores case; empty text matches every row
        // because contains("") is always true.
        String filtro = texto.toLowerCase();
        // The list backing the current adapter is emptied and refilled in place, and
        // actualizarGrid then installs a new adapter over it.
        listaClientesFiltradas.clear();

        for (ListaClientesClassGrid item : listaClientesOriginal) {
            if (item.getTitle().toLowerCase().contains(filtro) ||
                    item.getSubtitle().toLowerCase().contains(filtro) ||
                    item.getSubtitle2().toLowerCase().contains(filtro) ||
                    item.getSubtitle3().toLowerCase().contains(filtro)) {
                listaClientesFiltradas.add(item);
            }
        }
        actualizarGrid();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() finishes this activity by default, and the dashboard is then
        // started as a new screen.
        Intent intent = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(intent);
    }
}
