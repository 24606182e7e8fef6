/*
 * Shows the details of one client, chosen through the client id held in Configuracion, and lets
 * the user edit or deactivate that client. On creation, cliente() POSTs the client, valet user and
 * commerce ids and fills the text views from fixed positions of the flat JSON array that comes
 * back. If that array holds an ID image file name and the photo setting allows it, the image is
 * fetched from Firebase Storage and drawn with Glide. borrar() POSTs the same three ids to a
 * second endpoint and, on any non-empty reply, returns to ListaClientes. The client id is written
 * by ListaClientes before it starts this screen.
 */
package mx.rendadex.techelkm.Clientes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ClienteDtl extends Menu {
    TextView Folio, Cliente,Telefono, RFC, Rs, Rf, Cfdi, Fecha, cp;
    LinearLayout ViewIne1,ViewIne2;
    ImageButton Borrar,Edit ;
    LoadingProcess loadingProcess;
    private Configuracion Conf;
    ImageView ImagenIne;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * Only ja1 is assigned in this class; it keeps the last parsed detail response so it can be
     * read by position.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientes_dtl);
        Conf = new Configuracion(this);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        Borrar = findViewById(R.id.btnBorrar);
        Edit = findViewById(R.id.btnEdit);
        Folio = findViewById(R.id.setFolio);
        Cliente = findViewById(R.id.setCliente);
        Telefono = findViewById(R.id.setTelefono);
        RFC = findViewById(R.id.setRFC);
        Rs = findViewById(R.id.setRs);
        cp = findViewById(R.id.setcp);
        Rf = findViewById(R.id.setRf);
        Cfdi = findViewById(R.id.setCfdi);
        Fecha = findViewById(R.id.setFecha);
        ViewIne1 = findViewById(R.id.setViewIne1);
        ViewIne2 = findViewById(R.id.setViewIne2);
        ImagenIne = findViewById(R.id.imgView_fotoine);
        loadingProcess = new LoadingProcess(this);

        // The request is asynchronous, so the views are filled later on the main thread; it runs
        // after every findViewById so the listener never writes to an unbound field.
        cliente();

        Edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String idCliente = Conf.getidCliente();
                // The intent carries no extras; the selected client id stays in Configuracion,
                // where ListaClientes stored it.
                Intent i = new Intent(getApplicationContext(), ClienteEditar.class);
                startActivity(i);
            }
        });

        Borrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                borrar();
            }
        });

    }

    /**
     * A new RequestQueue is created on each call and the form body comes from getParams below.
     */
    public void cliente() {
        String URL = "https://backend.example/app/t_94.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The server may send several JSON arrays back to back; join them into one
                        String x = response.replace(" ][ ", ",");
                        // An empty reply leaves every view at its layout default; non-JSON text
                        // throws JSONException, which is caught below with the same result.
                        if (x.length() > 0) {

                            try {
                                ja1 = new JSONArray(x);
                                Log.e("Lucia1", "JA1: "+x);
                                Log.e("Lucia1", "JA1: "+Conf.getNip()+"/ine/"+ja1.getString(5));

                                // The reply is one flat array with fixed positions: 0 folio, 3
                                // name, 4 phone, 8 RFC, 9, 12, 10, 11, and 6 the date. Any missing
                                // position throws and stops the remaining steps. With 10 entries,
                                // Folio through Rs are set, then getString(12) throws, so cp, Rf,
                                // Cfdi and Fecha keep their defaults and the photo block is
                                // skipped.
                                Folio.setText(ja1.getString(0));
                                Cliente.setText(ja1.getString(3));
                                Telefono.setText(ja1.getString(4));
                                RFC.setText(ja1.getString(8));
                                Rs.setText(ja1.getString(9));
                                cp.setText(ja1.getString(12));
                                Rf.setText(ja1.getString(10));
                                Cfdi.setText(ja1.getString(11));
                                Fecha.setText(ja1.getString(6));

                                // Position 5 holds the image file name. The photo section appears
                                // only when the name is non-empty and the configuration value is
                                // not "0"; both other branches hide the same three views.
                                if (!ja1.getString(5).equals("")){
                                    if(!"0".equals(Conf.getFotoIne())) {
                                        ViewIne1.setVisibility(View.VISIBLE);
                                        ViewIne2.setVisibility(View.VISIBLE);
                                        ImagenIne.setVisibility(View.VISIBLE);

                                        // The storage path is nip + "/ine/" + file name, so nip
                                        // "A1" and file "f.jpg" give "A1/ine/f.jpg".
                                        StorageReference umagenInA = storageReference.child(Conf.getNip()+"/ine/"+ja1.getString(5));
                                        // getDownloadUrl runs asynchronously; Glide.with(this
                                        // activity) ties the image load to the activity's
                                        // lifecycle.
                                        umagenInA.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                            @Override
                                            public void onSuccess(Uri uri) {
                                                Log.e("Lucia1", "JA1: "+uri);
                                                Glide.with(ClienteDtl.this)
                                                        .load(uri)
                                                        .error(R.drawable.camara2)
                                                        .centerInside()
                                                        .into(ImagenIne);
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(Exception exception) {
                                                ImagenIne.setImageResource(R.drawable.camara2);
                                            }
                                        });
                                    }else{
                                        ViewIne1.setVisibility(View.GONE);
                                        ViewIne2.setVisibility(View.GONE);
                                        ImagenIne.setVisibility(View.GONE);
                                    }
                                }else{
                                    ViewIne1.setVisibility(View.GONE);
                                    ViewIne2.setVisibility(View.GONE);
                                    ImagenIne.setVisibility(View.GONE);
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; no message is shown and the screen keeps
                // whatever it already displays.
                Log.e("Error ","Id: "+error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String,String> params = new HashMap<>();

                // Volley calls getParams when it builds the request body, so the ids are read at
                // send time, not when the request object is created.
                params.put("id", Conf.getidCliente());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;

            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the same three ids as cliente(). A reply equal to "error" in any letter case shows the
     * failure toast, and any other non-empty reply shows the "inactive" toast. Both cases open
     * ListaClientes and finish this screen, while an empty reply does nothing.
     */
    public void borrar() {
        String URL = "https://backend.example/app/t_95.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        loadingProcess.cancel();
                        // The merged text is only compared with "error" and checked for length,
                        // never parsed as JSON.
                        String x = response.replace("][", ",");
                        if (x.equalsIgnoreCase("error")) {
                            ToastValet.mostrarToastIncorrecto(ClienteDtl.this, "Error al inactivar el registro");
                            Intent i = new Intent(getApplicationContext(), ListaClientes.class);
                            startActivity(i);
                            finish();
                        }else {
                            // An empty reply leaves the user on this screen with no message.
                            if (x.length() > 0) {
                                ToastValet.mostrarToastCorrecto(ClienteDtl.this, "Registro inactivo correctamente");
                                Intent i = new Intent(getApplicationContext(), ListaClientes.class);
                                startActivity(i);
                                finish();

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged; there is no toast and no navigation.
                Log.e("Error ","Id: "+error.toString());
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String,String> params = new HashMap<>();

                params.put("id", Conf.getidCliente());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;

            }
        };
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.onBackPressed();
        // After the default back handling, a fresh ListaClientes is started, whose onCreate
        // reloads the list from the server, and this activity is finished.
        Intent intent = new Intent(getApplicationContext(), ListaClientes.class);
        startActivity(intent);
        finish();
    }
}
