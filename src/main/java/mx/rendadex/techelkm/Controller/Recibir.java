/*
 * Shows the received-vehicle tab: on creation it shows a loading dialog and posts the valet id,
 * commerce id and estatus "1" to the server. The reply is a flat JSON array that is kept in ja1
 * and turned into one EstacionarClassGrid row per 28 values. A tap maps the row back to its record
 * in ja1, stores that record's first value in Configuracion and opens qr_lista. The grid and the
 * click handler both depend on ja1 keeping the order that llenado read it in.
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
 * Tab 0 of PagerControlador: the received vehicles, fetched like the other tabs with estatus "1".
 * Tapping a row stores that record's field 0 through setUsuPlacas and opens its ticket, qr_lista.
 */
public class Recibir extends Fragment {

    private GridView gridList;
    private Configuracion Conf;
    /**
     * Kept after parsing so the click listener can still read each record by row position.
     */
    JSONArray ja1;
    LoadingProcess loadingProcess;
    LinearLayout linLayListasRecibidos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recibir, container, false);
        Conf = new Configuracion(getActivity());

        gridList = (GridView) view.findViewById(R.id.gridList);
        linLayListasRecibidos = view.findViewById(R.id.linLayListasRecibidos);

        // Shown before the request starts. Each response listener cancels it, so it closes on
        // success, on the "error" reply and on a network failure.
        loadingProcess = new LoadingProcess(requireContext());
        loadingProcess.show();

        recibidos();
        return view;
    }

    public void recibidos()
    {
        String URL = "https://app-server.example/app/auto9.php";
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // Joins back-to-back JSON arrays into one array, so "[1,2][3]" becomes "[1,2,3]"
                // before it is parsed.
                String texto = response.replace("][", ",");
                // The literal reply "error" hides the grid and shows the empty-list panel in its
                // place.
                if (texto.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                    linLayListasRecibidos.setVisibility(View.VISIBLE);
                } else if (texto.length() > 0) {
                    try {
                        ja1 = new JSONArray(texto);
                        llenado();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the dialog closes, and the grid stays empty.
                Log.e("Error ","Id: "+ error.toString());
                loadingProcess.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Both ids are read from Configuracion each time Volley builds the request body.
                Map<String, String> params = new HashMap<>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                params.put("estatus","1");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void llenado(){
        String color;
        ArrayList<EstacionarClassGrid> recibidos = new ArrayList<>();

        // Flat array, 28 values per record: i+0 id, i+4 title, i+27 colour flag.
        for(int i = 0; i < ja1.length(); i=i+28) {
            try {
                // A flag of "1" or "2" gives teal and any other value gives pink, so "3" becomes
                // "#FF4081".
                if(!(ja1.getString(i+27).equals("1")) && !(ja1.getString(i+27).equals("2"))){
                    color = "#FF4081";
                }else{
                    color = "#4cd2c7";
                }
                // The title is field 4 and the subtitle is field 0 with a prefix, so id "57" shows
                // as "ID:57".
                recibidos.add(new EstacionarClassGrid(color, ja1.getString(i+4), "ID:"+ ja1.getString(i+0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Binds each row to the inflated activity_lista_lista view. The null checks let a layout
        // that lacks a view still bind the others.
        gridList.setAdapter(new adaptador_Estacionar(getActivity(), R.layout.activity_lista_lista, recibidos) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null)
                {
                    LinearLayout l = (LinearLayout) view.findViewById(R.id.line);
                    if (l != null)
                        l.setBackgroundColor(Color.parseColor(((EstacionarClassGrid) entrada).getColorCode()));

                    TextView tt = (TextView) view.findViewById(R.id.title);
                    if (tt != null)
                        tt.setText(((EstacionarClassGrid) entrada).getTitle());

                    TextView st = (TextView) view.findViewById(R.id.sub);
                    if(st != null)
                        st.setText(((EstacionarClassGrid) entrada).getSubtitle());
                }
            }
        });
        gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {
                    // Row n starts at index n*28 in ja1, so row 2 reads index 56. This matches
                    // only when no record was skipped while the rows were built.
                    Conf.setUsuPlacas(ja1.getString(position * 28));
                    Intent i = new Intent(getActivity(), qr_lista.class);
                    startActivity(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
