/*
 * Fragment that lists the current valet's and commerce's records with status 4 as a colored grid,
 * and opens the Entregar screen for the record tapped. onCreateView shows a loading dialog and
 * calls recoger4, which POSTs to the server. The reply is parsed into the ja1 field, and llenado4
 * builds one grid entry per record from it. ja1 is a flat array in which each record fills 28
 * consecutive slots. The click handler reads ja1 again by grid position and stores the chosen
 * record's slot-0 value through Configuracion before starting the next Activity.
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
import mx.rendadex.techelkm.Entregar.Entregar;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class Entrega extends Fragment {
    private GridView gridList;
    private Configuracion Conf;
    /**
     * Flat array from the last reply, 28 values per record. It is kept as a field because the
     * click handler reads it after llenado4 returns.
     */
    JSONArray ja1;
    LoadingProcess loadingProcess;
    LinearLayout linLayListasEstacionados;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entrega, container, false);
        Conf = new Configuracion(getActivity());

        gridList = view.findViewById(R.id.gridList);
        linLayListasEstacionados = view.findViewById(R.id.linLayListasEstacionados);

        //LoadingProcess
        loadingProcess = new LoadingProcess(requireContext());
        // The dialog is shown before the request and closed in both the success and error
        // listeners.
        loadingProcess.show();
        recoger4();
        return view;
    }


    public void recoger4()
    {
        String URL = "https://app-server.example/app/auto9.php";
        // A new RequestQueue is built on each call; the request runs asynchronously.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // The server may send several JSON arrays back to back. Replacing "][" with ","
                // merges them, so [a,b][c,d] becomes [a,b,c,d].
                String texto = response.replace("][", ",");
                // A reply of "error" in any letter case means there is nothing to list: the grid
                // is hidden and the empty-state layout shown. An empty reply changes neither view.
                if(texto.equalsIgnoreCase("error"))
                {
                    gridList.setVisibility(View.GONE);
                    linLayListasEstacionados.setVisibility(View.VISIBLE);
                }
                else if(texto.length()>0)
                {
                    try {
                        ja1 = new JSONArray(texto);
                        llenado4();

                    } catch (JSONException e) {


                        // A reply that is not valid JSON is only printed, and the grid keeps no
                        // adapter.
                        e.printStackTrace();
                    }

                }
            }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure closes the dialog and only logs; the views are left as
                    // they were.
                    loadingProcess.cancel();

                    Log.e("Error ","Id: "+ error.toString());
                }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                // Status 4 selects what this tab lists. Estacionar sends 2 and Recoger sends 3 to
                // the same URL.
                params.put("estatus","4");

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    private void llenado4(){
        ArrayList<EntregarClassGrid> entregar = new ArrayList<>();
        String color;

        // Steps one record at a time, 28 slots each: slot 27 picks the color, slot 4 gives the
        // title and slot 0 the subtitle. For the second record i is 28, so slots 55, 32 and 28 are
        // read.
        for(int i = 0; i < ja1.length(); i=i+28) {
            try {
                // A slot-27 value of "1" or "2" gives teal; any other value gives pink.
                if(!(ja1.getString(i+27).equals("1")) && !(ja1.getString(i+27).equals("2"))){
                    color = "#FF4081";
                }else{
                    color = "#4cd2c7";
                }

                entregar.add(new EntregarClassGrid(color, ja1.getString(i+4), "ID:"+ ja1.getString(i+0)));

            } catch (JSONException e) {


                // getString throws for an index past the end, so a trailing record with fewer than
                // 28 values is left out of the grid.
                e.printStackTrace();
            }
        }

        // onEntrada runs for each row with its entry and view. Each field is filled only if the
        // row layout contains the matching view.
        gridList.setAdapter(new adaptador_Entrega(getActivity(), R.layout.activity_lista_lista, entregar) {
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null)
                {
                    LinearLayout l = (LinearLayout) view.findViewById(R.id.line);
                    if (l != null)
                        l.setBackgroundColor(Color.parseColor(((EntregarClassGrid) entrada).getColorCode()));

                    TextView tt = (TextView) view.findViewById(R.id.title);
                    if (tt != null)
                        tt.setText(((EntregarClassGrid) entrada).getTitle());

                    TextView st = (TextView) view.findViewById(R.id.sub);
                    if(st != null)
                        st.setText(((EntregarClassGrid) entrada).getSubtitle());

                    // The item listener is set again on every row bind; each replacement is
                    // identical.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Turns the grid position into the index of the record's first slot:
                            // position 2 reads slot 56.
                            position *=28;

                            try {

                                // The selected record's slot-0 value is saved before the Entregar
                                // Activity starts.
                                Conf.setUsuPlacas(ja1.getString(position));
                                Intent i = new Intent(getContext(), Entregar.class);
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
