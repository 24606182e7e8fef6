/*
 * Loads the current user's manuals from the server with a Volley POST, turns the flat JSON reply
 * into grid items, and lets a SearchView filter them as the user types. onCreate shows a loading
 * dialog and calls manuales(), whose response listener parses the reply into jsonArray and calls
 * llenado(). llenado fills listaOrderOriginal, copies it into listaOrderFiltradas and binds the
 * grid through actualizarGrid(). Typing calls buscarOrder(), which rebuilds the filtered list and
 * rebinds the grid. Tapping an item stores its id in Configuracion and opens DetalleManual.
 */
package mx.rendadex.techelkm.Manuales;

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
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Finanzas.FDashBoardActivity2;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ListaManual extends Menu {
    private Configuracion Conf;

    LoadingProcess loadingProcess;
    JSONArray jsonArray;
    private GridView gridList;
    ArrayList<String> ubicacion;

    SearchView searchView;

    /**
     * Holds every parsed item and is the source that each search filters from.
     */
    ArrayList<ManualesClassGrid> listaOrderOriginal;
    /**
     * The list the grid adapter shows; click positions index into this list, so it must stay the
     * same list the adapter was built on.
     */
    ArrayList<ManualesClassGrid> listaOrderFiltradas;

    private LinearLayout linLaySinUbicaciones;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listamanuales);
        Conf = new Configuracion(this);
        Log.e("Tester1", "CONF. MENU: "+ Conf.getMenu());
        ubicacion = new ArrayList<>();
        gridList = (GridView)findViewById(R.id.gridList);
        linLaySinUbicaciones = (LinearLayout)findViewById(R.id.linLaySinUbicaciones);

        loadingProcess=new LoadingProcess(this);
        // The dialog is closed in both the success and the error listener of manuales(), so it
        // never stays open after the request finishes.
        loadingProcess.show();

        listaOrderOriginal = new ArrayList<>();
        listaOrderFiltradas = new ArrayList<>();

        // Runs before the search listener is attached, and a search typed before the reply arrives
        // only filters two empty lists.
        manuales();

        searchView = (SearchView)findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                buscarOrder(newText);
                return true;
            }
        });
    }

    public void manuales(){
        String URL= "https://app.example/app/t_54.php";

        RequestQueue requestQueue= Volley.newRequestQueue(this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // Joins back-to-back JSON arrays into one; for example ["1","a"]["2","b"] becomes
                // ["1","a","2","b"].
                response=response.replace("][",",");
                // A reply of the word error, in any letter case, hides the grid and shows the
                // empty-state layout.
                if(response.equalsIgnoreCase("error")){
                    gridList.setVisibility(View.GONE);
                    linLaySinUbicaciones.setVisibility(View.VISIBLE);
                }else{
                    // An empty reply leaves the screen as it is, and a parse failure is only
                    // logged, so the grid stays empty in both cases.
                    if(response.length()>0){
                        try {
                            jsonArray=new JSONArray(response);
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
                loadingProcess.cancel();
                gridList.setVisibility(View.GONE);
                linLaySinUbicaciones.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastIncorrecto(ListaManual.this, "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<>();

                // Sent as form fields; both values come from Configuracion.
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Reads the array as records of 8 values each: index 0 is the id, 1 the title and 6 the date,
     * and the other positions are not used. With 16 values, records start at 0 and 8; a final
     * partial record throws JSONException on the out-of-range index and is skipped.
     */
    public void llenado(){
        listaOrderOriginal=new ArrayList<>();
        for(int i=0; i < jsonArray.length(); i=i+8){
            try {
                String color = "#4cd2c7";

                listaOrderOriginal.add(
                        new ManualesClassGrid(
                                color,
                                jsonArray.getString(i+1),
                                "ID:"+jsonArray.getString(i+0),
                                "Fecha:"+jsonArray.getString(i+6),
                                jsonArray.getString(i+0)
                        )
                );

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A separate copy, so buscarOrder can clear the filtered list without emptying the
        // original.
        listaOrderFiltradas = new ArrayList<>(listaOrderOriginal);
        actualizarGrid();
    }

    public void actualizarGrid(){
        // Each call builds a new adapter over listaOrderFiltradas; onEntrada skips any view that
        // is not in the row layout.
        gridList.setAdapter(new adaptador_Manuales(this,R.layout.activity_ubicaciones_lista,listaOrderFiltradas) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada == null) {
                    return;
                }
                ManualesClassGrid item = (ManualesClassGrid) entrada;
                LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                if(line != null){line.setBackgroundColor(Color.parseColor(item.getColorCode()));}
                TextView title = (TextView) view.findViewById(R.id.title);
                if(title != null){title.setText(item.getTitle());}
                TextView subtitle = (TextView) view.findViewById(R.id.sub1);
                if(subtitle != null){subtitle.setText(item.getSubtitle());}
                TextView subtitle2 = (TextView) view.findViewById(R.id.sub2);
                if(subtitle2 != null){subtitle2.setText(item.getSubtitle2());}
            }
        });
        gridList.setOnItemClickListener((adapterView, view, position, id) -> {
            ManualesClassGrid item = listaOrderFiltradas.get(position);
            // The id is passed through Configuracion rather than through the Intent.
            Conf.setIds(item.getId());

            Intent i = new Intent(getApplicationContext(), DetalleManual.class);
            startActivity(i);
        });
    }

    /**
     * Does a case-insensitive substring match on the title or the subtitle; the subtitle is "ID:"
     * plus the id, so typing id:12 finds id 12. Empty text matches every item, and the date is
     * never searched.
     */
    public void buscarOrder(String texto){
        if(listaOrderFiltradas == null || listaOrderOriginal == null){
            return;
        }
        String textoMinuscula = texto.toLowerCase();

        listaOrderFiltradas.clear();
        for (ManualesClassGrid order : listaOrderOriginal){
            if(order.getTitle().toLowerCase().contains(textoMinuscula) || order.getSubtitle().toLowerCase().contains(textoMinuscula)) {
                listaOrderFiltradas.add(order);
            }
        }

        actualizarGrid();
    }
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed() has already finished this screen; the dashboard to reopen depends
        // on the stored menu, and any other value simply closes it.
        if (Conf.getMenu().equals("Finanzas")) {
            Intent intent = new Intent(getApplicationContext(),FDashBoardActivity2.class);
            startActivity(intent);
        } else if (Conf.getMenu().equals("Trabajador")) {
            Intent intent = new Intent(getApplicationContext(),DashBoardActivity.class);
            startActivity(intent);
        }
    }
}
