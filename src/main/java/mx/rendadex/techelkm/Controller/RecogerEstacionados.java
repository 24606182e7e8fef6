/*
 * Loads the parked vehicles waiting to be collected and shows them in a fragment's grid.
 * onCreateView binds the views, opens a loading dialog and calls recoger2, which posts the stored
 * valet and commerce ids with a fixed estatus of 2. The reply is merged into one flat JSONArray
 * kept in ja1, and llenado2 walks it in blocks of 28 values per vehicle to build the grid items. A
 * tap reads the same block of ja1 again, saves its first value through Conf.setUsuPlacas and opens
 * the collection screen, so ja1 must still hold the parsed reply when the user taps.
 */
package mx.rendadex.techelkm.Controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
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

/**
 * Nombre de la clase: RecogerEstacionados.java
 * Finalidad: Clase que muestra la lista de estacionados para recoger
 **/

public class RecogerEstacionados extends Fragment {
    LinearLayout linLayEstacionados;
    private Configuracion Conf;
    LoadingProcess loadingProcess;
    private GridView gridList;
    /**
     * Flat array of every vehicle's values, 28 consecutive entries per vehicle; the response
     * callback fills it, and llenado2 and the tap handler read it.
     */
    JSONArray ja1;

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        //Crea la vista con el layout
        View view = inflater.inflate(R.layout.fragment_recogerestacionados, container, false);

        // Conf and both views must be set before recoger2 runs, because its callbacks use them
        // once the reply arrives.
        Conf = new Configuracion(getActivity());

        gridList = (GridView)view.findViewById(R.id.gridList);
        linLayEstacionados = (LinearLayout)view.findViewById(R.id.linLayEstacionados);

        loadingProcess = new LoadingProcess(requireContext());
        // Shown before the request starts and dismissed in both the success and the failure
        // callback of recoger2.
        loadingProcess.show();

        recoger2();

        return view;
    }

    /** Metodo:recoger2
     *  Recibe JSONArray que contiene los estacionados
     *  que se filtran y se cargan en los TextViews. **/
    public void recoger2() {

        String URL = "https://api.valet.example/app/auto9.php";

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        // Initialize a new StringRequest
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The server can send several arrays back to back; joining them, e.g.
                        // "[1,2][3,4]" into "[1,2,3,4]", gives the single flat array that the
                        // 28-value stride walks.
                        String result = response.replace("][", ",");

                        loadingProcess.cancel();

                        // A plain "error" reply, in any letter case, hides the grid and shows the
                        // empty-list layout in its place.
                        if(result.equalsIgnoreCase("error")) {
                            gridList.setVisibility(View.GONE);
                            linLayEstacionados.setVisibility(View.VISIBLE);

                        }else {

                            // An empty reply leaves the grid unchanged; the loading dialog is
                            // already closed above.
                            if (result.length() > 0) {

                                try {
                                    ja1 = new JSONArray(result);

                                    llenado2();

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
                        // On a network or server failure only the dialog is closed, so the grid
                        // stays empty.
                        loadingProcess.cancel();
                    }
                }
        ){
            // Volley form-encodes these pairs into the POST body; estatus is always "2" on this
            // screen.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                params.put("estatus", "2");
                return params;

            }
        };

        // Add the request to the requestQueue
        requestQueue.add(stringRequest);
    }

    /** Metodo:llenado2
     *  El metodo carga al gridview los datos de los estacionados listos para recoger
     *  y con un adaptador los carga a la vista junto con el color del borde **/
    private void llenado2(){

        ArrayList<EstacionarClassGrid> estacionar=new ArrayList();

        // Each vehicle spans 28 values: index 0 is shown as the ID, 4 is the title and 27 picks
        // the border color. If the array ends partway through a block, getString throws, and that
        // block is logged and skipped.
        for (int i=0;i<ja1 .length();i+=28) {

            try {
                String color="";

                // Status "1" or "2" gets the first color; any other value gets the second.
                if(ja1.getString(i + 27).equals("1") || ja1.getString(i + 27).equals("2")){
                    color = "#4cd2c7";
                }else {
                    color = "#FF4081";
                }
                estacionar.add(new EstacionarClassGrid(color, ja1.getString(i + 4), "ID:"+ja1.getString(i + 0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The adapter calls onEntrada with each cell's EstacionarClassGrid item and its view; a
        // view that is not found is skipped, so the cell still renders.
        gridList.setAdapter(new adaptador_Estacionar(getActivity(), R.layout.activity_lista_lista,
                estacionar) {
            @Override
            public void onEntrada(Object entrada, View view) {

                if (entrada != null) {

                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    if (line != null) line.setBackgroundColor(Color.parseColor(((EstacionarClassGrid) entrada).getColorCode()));

                    TextView title=(TextView)view.findViewById(R.id.title);
                    if (title != null)title.setText(((EstacionarClassGrid) entrada).getTitle());

                    TextView subtitle=(TextView)view.findViewById(R.id.sub);
                    if (subtitle != null)subtitle.setText(((EstacionarClassGrid) entrada).getSubtitle());

                    //Vehiculo Seleccionado
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3){

                            // Turns the grid position back into the start of its block in ja1,
                            // e.g. position 2 gives index 56, the ID of the third vehicle.
                            int posicion = position*28;
                            try {
                                // The ID reaches the next screen through Conf and not through the
                                // intent, so it must be saved before startActivity.
                                Conf.setUsuPlacas(ja1.getString(posicion));

                                Intent i = new Intent(getActivity(), mx.rendadex.techelkm.Recoger.RecogerEstacionados.class);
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

}
