/*
 * Shows the vehicles requested for pickup in a fragment's grid. onCreateView binds the views,
 * opens a loading dialog and calls recoger, which posts the stored valet and commerce ids. The
 * reply is merged into one flat JSONArray held in ja1. llenado reads it in blocks of 29 values and
 * picks a border color and an HH:mm time for each vehicle before setting the adapter. A tap maps
 * its grid position back to the matching block in ja1, saves that block's first value with
 * Conf.setUsuPlacas and opens the pickup screen.
 */
package mx.rendadex.techelkm.Controller;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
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
 * Nombre de la clase: RecogerPedidos.java
 * Finalidad: Clase que muestra la lista de recoger
 **/

public class RecogerPedidos extends Fragment {
    LinearLayout linLaySinEstacionados;
    private Configuracion Conf;
    LoadingProcess loadingProcess;
    private GridView gridList;
    /**
     * Flat reply with 29 entries per vehicle, shared by llenado and the tap handler, which both
     * index into it by block.
     */
    JSONArray ja1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Crea la vista con el layout
        View view = inflater.inflate(R.layout.fragment_recogerpedidos, container, false);

        // Conf and the views are set before recoger is called, since its callbacks use all of them
        // once the reply arrives.
        Conf=new Configuracion(getActivity());

        gridList = (GridView)view.findViewById(R.id.gridList);
        linLaySinEstacionados = (LinearLayout)view.findViewById(R.id.linLaySinEstacionados);

        loadingProcess = new LoadingProcess(requireContext());
        // Dismissed in both the success and the failure callback of recoger.
        loadingProcess.show();

        recoger();

        return view;
    }

    /** Metodo:recoger
     *  Recibe JSONArray que contiene los recogerpedidos
     *  que se filtran y se cargan en los TextViews. **/
    public void recoger() {

        String URL = "https://api.valet.example/app/auto4.php";

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());

        // Initialize a new StringRequest
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The dialog is closed first, so it goes away even when parsing the reply
                        // fails below.
                        loadingProcess.cancel();

                        // Joins arrays sent back to back, e.g. "[1,2][3,4]" becomes "[1,2,3,4]",
                        // so the whole reply parses as one flat array that the 29-value stride can
                        // walk.
                        String result = response.replace("][", ",");


                        // A reply of "error", in any letter case, swaps the grid for the
                        // empty-list layout; an empty reply changes nothing on screen.
                        if(result.equalsIgnoreCase("error")) {
                            gridList.setVisibility(View.GONE);
                            linLaySinEstacionados.setVisibility(View.VISIBLE);
                        }else {

                            if (result.length() > 0) {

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

                        // Only the failure text is logged; the grid stays empty and no retry is
                        // made.
                        Log.e("Error ", "Id: "+error.toString());
                    }
                }
        ){
            // Unlike the parked list, this request sends no estatus, only the valet and commerce
            // ids as form fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;

            }
        };

        // Add the request to the requestQueue
        requestQueue.add(stringRequest);
    }

    /** Metodo:llenado
     *  El metodo carga al gridview los datos de los recogerpedidos
     *  y con un adaptador los carga a la vista junto con el color del borde **/
    public void llenado() {

        ArrayList<RecogerPedidosClassGrid> recoger=new ArrayList<RecogerPedidosClassGrid>();

        // Each vehicle spans 29 values: 0 is the ID, 4 the title, 19 and 28 two timestamps and 27
        // the status used for the color.
        for (int i=0;i<ja1 .length();i+=29) {

            try {
                String color="";
                String fecha="";

                // When field 19 holds the all-zero timestamp the row shows 00:00. Otherwise field
                // 28 is used when it is set, and field 19 is the fallback when field 28 is the
                // zero value.
                if(ja1.getString(i+19).equals("0000-00-00 00:00:00")){
                    fecha="00:00";
                } else {
                    if(ja1.getString(i+28).equals("0000-00-00 00:00:00")){
                        String sd = ja1.getString(i+19);

                        // For a value shaped yyyy-MM-dd HH:mm:ss, dropping the first 11 characters
                        // leaves HH:mm:ss and dropping the last 3 leaves HH:mm. A shorter value
                        // shows 00:00, so the row keeps its place for the tap's index.
                        String cadenas = sd.length() >= 14 ? sd.substring(11) : "00:00:00";

                        // Keeps hours and minutes, e.g. a value ending in 14:35:10 gives "14:35".
                        fecha = cadenas.substring(0, cadenas.length() - 3);
                    }else{
                        String sd = ja1.getString(i+28);

                        String cadenas = sd.length() >= 14 ? sd.substring(11) : "00:00:00";

                        fecha = cadenas.substring(0, cadenas.length() - 3);
                    }
                }
                // Status "1" or "2" gets the first border color; every other value gets the
                // second.
                if(ja1.getString(i+27).equals("1") || ja1.getString(i+27).equals("2")){
                    color="#4cd2c7";
                } else {
                    color = "#FF4081";
                }

                // The time is shown after a bar and two spaces, and the ID after "ID:", both as
                // plain text.
                recoger.add(new RecogerPedidosClassGrid(color, ja1.getString(i + 4), "|  " + fecha, "ID:"+ja1.getString(i + 0)));

            } catch (JSONException e1) {

                // A block whose values cannot be read is logged and left out of the grid.
                e1.printStackTrace();
            }
        }

        // The adapter calls onEntrada for each cell with its RecogerPedidosClassGrid item; a view
        // that is not found is skipped and the cell still renders.
        gridList.setAdapter(new adaptador_Recoger(getActivity(), R.layout.activity_recoger_lista,
                recoger) {
            @Override
            public void onEntrada(Object entrada, View view) {

                if (entrada != null) {

                    LinearLayout line = (LinearLayout) view.findViewById(R.id.line);
                    if (line != null) line.setBackgroundColor(Color.parseColor(((RecogerPedidosClassGrid) entrada).getColorCode()));

                    TextView title=(TextView)view.findViewById(R.id.title);
                    if (title != null)title.setText(((RecogerPedidosClassGrid) entrada).getTitle());

                    TextView fecha=(TextView)view.findViewById(R.id.fecha);
                    if (fecha != null)fecha.setText(((RecogerPedidosClassGrid) entrada).getFecha());

                    TextView subtitle=(TextView)view.findViewById(R.id.sub);
                    if (subtitle != null)subtitle.setText(((RecogerPedidosClassGrid) entrada).getSubtitle());

                    //Vehiculo Seleccionado
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3){

                            // Position times 29 is the start of that vehicle's block, e.g.
                            // position 1 gives index 29, the second vehicle's ID.
                            int posicion = position*29;

                            try {
                                // The ID is passed to the pickup screen through Conf, so it has to
                                // be saved before the activity starts.
                                Conf.setUsuPlacas(ja1.getString(posicion));

                                Intent i = new Intent(getActivity(), mx.rendadex.techelkm.Recoger.Recoger.class);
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
