/*
 * Shows one record's details and a checklist grid, and sends the user's actions on them to a
 * server as Volley POSTs. onCreate stores the ids from the launching intent in Conf. lista then
 * fetches the record's fields into jsonRespuesta, and conceptos fetches the checklist rows into
 * jsonSecundario; llenado turns those rows into grid items. Each button handler disables its
 * button, shows loadingProcess and calls notificar_espera, recoger2 or pagarEfec, which on reply
 * either move to another activity or restore the button. Toggling a checkbox posts through
 * checkCambio, and on success this activity restarts so both fetches run again.
 */
package mx.rendadex.techelkm.Proceso;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Conceptos.ListaConceptos;
import mx.rendadex.techelkm.Conceptos.adaptador_Conceptos;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Volley and the Firebase task listeners used here deliver their callbacks on the main thread, so
 * the view fields and both JSON arrays are only touched from that thread.
 */
public class ProcesoCheck extends Menu {
    ImageButton Diag, btnContinuar, btnNotificarEspera; Button btnEfectivo;
    TextView textViewPlacas, textViewDescripcion, textViewTituloMapa, textViewfoto1;
    LinearLayout linLayViewfoto1;
    ImageView imageViewFoto1;

    /**
     * jsonRespuesta holds lista's flat array of record fields, and jsonSecundario holds conceptos'
     * flat rows of 21 values each. Both stay null until their reply has been parsed.
     */
    JSONArray jsonRespuesta, jsonSecundario;
    String dato;
    FirebaseStorage storage;
    StorageReference storageReference;
    private GoogleMap mMap;
    int tipo;
    private Configuracion Conf;
    private GridView gridList;
    TextView Pago, espacioEfectivo;
    LoadingProcess loadingProcess;
    /**
     * These are filled from the launching intent. When any one of the three extras is missing,
     * onCreate sets all three to the empty string.
     */
    private String tipoNotificacion = "";
    private String idValet = "";
    private String idUsuario = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proceso);
        Conf = new Configuracion(this);

        gridList = findViewById(R.id.gridList);

        Intent intent = getIntent();
        // The ids are written to Conf only when all three extras are present. When
        // notificar_espera or checkCambio restarts this screen, the new intent has no extras, so
        // the else branch runs and Conf keeps the ids it already held.
        tipoNotificacion = intent.getStringExtra("tipoNoti");
        idValet = intent.getStringExtra("idValet");
        idUsuario = intent.getStringExtra("idUsuario");

        if( tipoNotificacion != null && idValet != null && idUsuario != null ){
            Log.e("FuncionaDatos", "Datos en el intent idUsuario: " + idUsuario + " idValet: " + idValet);
            // lista, conceptos and every request below read the ids from Conf, not from the fields
            // above.
            Conf.setUsuPlacas(idUsuario);
            Conf.setUsuValet(idValet);
        } else {
            Log.e("INTENT", "No se enviaron los datos");
            tipoNotificacion = "";
            idValet = "";
            idUsuario = "";
        }

        // Both requests are only queued here. Volley runs their listeners on the main thread after
        // onCreate returns, so the views and loadingProcess assigned further down are set by the
        // time a reply is handled.
        lista();
        conceptos();

        textViewPlacas = findViewById(R.id.textViewPlacas);
        textViewDescripcion = findViewById(R.id.textViewDescripcion);
        textViewfoto1 = findViewById(R.id.textViewfoto1);
        textViewfoto1.setText(Global.getTexto1Imagenes());
        linLayViewfoto1 = findViewById(R.id.linLayViewfoto1);
        imageViewFoto1 = findViewById(R.id.imageViewFoto1);

        // Firebase Storage paths in descargarImagen are resolved from this root reference.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        loadingProcess = new LoadingProcess(this);

        Diag = findViewById(R.id.btnDiag);
        Diag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() removes this screen, so opening it again later rebuilds it and fetches
                // its data anew.
                Conf.setMenu("2");
                Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
                startActivity(i);
                finish();
            }
        });

        btnContinuar = findViewById(R.id.btnContinuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before the request is sent so repeated taps cannot send
                // duplicate requests. The error paths restore it through imageBotonPresionado(…, 1).
                btnContinuar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado( btnContinuar, 0 );
                // loadingProcess stays visible until recoger2's reply or error listener cancels
                // it.
                loadingProcess.show();
                recoger2();
            }
        });

        btnNotificarEspera = findViewById(R.id.btnNotificarEspera);
        btnNotificarEspera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like btnContinuar: disabled here, and re-enabled only by
                // notificar_espera's error paths.
                btnNotificarEspera.setEnabled(false);
                OpcionesBotones.imageBotonPresionado( btnNotificarEspera, 0 );
                loadingProcess.show();
                notificar_espera();
            }
        });

        Pago = findViewById(R.id.Pago);
        espacioEfectivo = findViewById(R.id.espacioEfectivo);
        btnEfectivo = findViewById(R.id.btnEfectivo);
        btnEfectivo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnEfectivo.setEnabled(false);
                // OpcionesBotones.botonPresionado is used here because btnEfectivo is a Button;
                // the other two are ImageButtons and use imageBotonPresionado.
                OpcionesBotones.botonPresionado( btnEfectivo, 0 );
                loadingProcess.show();
                pagarEfec();
            }
        });
    }

    /**
     * Posts idvalet and id from Conf and fills the top of the screen from the reply's flat array.
     * Index 5 is the description, 4 the plates text, 6 an image name, 27 a payment code, and 19 a
     * timestamp that decides which action button shows.
     */
    public void lista() {
        String URL = "https://servidor.example/app/auto8.php";
        // Each request method builds its own queue with Volley.newRequestQueue instead of sharing
        // one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Joins arrays sent back to back into one, so ["a"]["b"] becomes ["a","b"] before
                // parsing.
                String newResponse = response.replace("][", ",");
                // An empty reply leaves the views as laid out. A malformed one throws a
                // JSONException, which is only logged.
                if (newResponse.length() > 0) {
                    try {
                        // The vehicle fields stay in jsonRespuesta, which notificar_espera and
                        // recoger2 read at index 21. The concept list is kept in jsonSecundario,
                        // so the two responses can arrive in either order.
                        jsonRespuesta = new JSONArray(newResponse);

                        // getString throws once an index is past the end, so filling needs at
                        // least 28 values. A shorter reply stops at the first missing index, and
                        // the views after it keep their layout state.
                        textViewDescripcion.setText(jsonRespuesta.getString(5));
                        textViewPlacas.setText(jsonRespuesta.getString(4));

                        // An empty name or the text "undefine" means there is no image to fetch.
                        if (jsonRespuesta.getString(6).isEmpty() || jsonRespuesta.getString(6) == null || jsonRespuesta.getString(6).equals("undefine")) {
                            linLayViewfoto1.setVisibility(View.GONE); // No se muestran las imágenes
                        } else {
                            // descargarImagen is asynchronous and fills imageViewFoto1 only once
                            // Firebase returns the download URL.
                            descargarImagen(jsonRespuesta.getString(6));
                            linLayViewfoto1.setVisibility(View.GONE);
                        }

                        // Codes "0" and "3" show btnEfectivo; any other code hides it.
                        // espacioEfectivo is made visible in both branches.
                        if (!jsonRespuesta.getString(27).equals("0") && !jsonRespuesta.getString(27).equals("3")) {
                            espacioEfectivo.setVisibility(View.VISIBLE);
                            btnEfectivo.setVisibility(View.GONE);
                        } else {
                            espacioEfectivo.setVisibility(View.VISIBLE);
                            btnEfectivo.setVisibility(View.VISIBLE);
                        }

                        // Maps the same code to a label: "1" card, "2" cash, "0" or "3" none. Any
                        // other value leaves Pago's text as it was.
                        if (jsonRespuesta.getString(27).equals("0") || jsonRespuesta.getString(27).equals("3")) {
                            Pago.setText("Ninguno");
                        } else if (jsonRespuesta.getString(27).equals("1")) {
                            Pago.setText("Realizado por Tarjeta");
                        } else if (jsonRespuesta.getString(27).equals("2")) {
                            Pago.setText("Recibido en Efectivo");
                        }

                        // When field 19 equals the zero timestamp, only btnNotificarEspera shows;
                        // any other value shows only btnContinuar. Just one of the two actions is
                        // offered at a time.
                        if (jsonRespuesta.getString(19).equals("0000-00-00 00:00:00")) {
                            btnContinuar.setVisibility(View.GONE);
                            btnNotificarEspera.setVisibility(View.VISIBLE);
                        } else {
                            btnContinuar.setVisibility(View.VISIBLE);
                            btnNotificarEspera.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch is only logged, and the screen keeps its layout defaults.
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            // Volley calls getParams when it builds the request body, so the Conf values are read
            // at send time, not when lista is called.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idvalet", Conf.getUsuValet());
                params.put("id", Conf.getUsuPlacas());
                Log.e("params", params.toString());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Posts Conf's record id. The exact reply "error" counts as failure; any other text, even an
     * empty one, counts as success and opens ListaProceso.
     */
    public void pagarEfec() {
        String URL = "https://servidor.example/app/auto31.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loadingProcess.cancel(); // Se oculta el proceso de carga

                if ( response.equals("error") ) {
                    // The dialog either leaves for ListaProceso or stays here with btnEfectivo
                    // enabled again for a retry.
                    AlertaValet.showCustomDialog(ProcesoCheck.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent( getApplicationContext(), ListaProceso.class );
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                            btnEfectivo.setEnabled(true);
                            OpcionesBotones.botonPresionado(btnEfectivo, 1);
                        }

                    }, Global.getTituloAlerta(), "Pago No Exitoso", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, true);
                } else {
                    ToastValet.mostrarToastCorrecto(ProcesoCheck.this, "Pago Exitoso");
                    Intent i = new Intent( getApplicationContext(), ListaProceso.class );
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure hides the loading view and re-enables btnEfectivo.
                Log.e("Error ", "Id: " + error.toString());
                // Without this cancel, the loading view would stay over the screen after a network
                // failure.
                loadingProcess.cancel(); // Se oculta el proceso de carga
                btnEfectivo.setEnabled(true);
                OpcionesBotones.botonPresionado(btnEfectivo, 1);
            }
        }){
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getUsuPlacas());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void descargarImagen(String nombreImagen) {
        // Builds the object path from Conf's nip and the given name; for the name a.jpg the path
        // is nip/auto/a.jpg under the storage root.
        StorageReference imageRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen);
        // Obteniendo la URL de descarga del archivo
        imageRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Utilizando Glide para cargar la imagen en el ImageView
                Glide.with(ProcesoCheck.this)
                        .load(uri)
                        .error(R.drawable.icon_error)
                        .centerInside()
                        .into(imageViewFoto1);
                // The caption is hidden as soon as the URL is known. Glide then loads
                // asynchronously and puts icon_error in imageViewFoto1 if the download itself
                // fails.
                textViewfoto1.setVisibility(View.GONE);
                imageViewFoto1.setVisibility(View.VISIBLE);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // On failure only the caption text changes; imageViewFoto1 keeps its layout
                // visibility.
                textViewfoto1.setText(Global.getTexto2Imagenes());
            }
        });
    }

    /**
     * Posts the record id, the token at jsonRespuesta index 21, a query-style valor string and the
     * commerce logo. On success it relaunches ProcesoCheck without extras, so lista and conceptos
     * run again with the ids still in Conf.
     */
    public void notificar_espera() {
        String URL = "https://servidor.example/app/t_14.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // On success the loading view stays up until this activity is finished. An error
                // reply or a network error cancels it.
                if ( response.equals("error") ) {
                    loadingProcess.cancel(); // Se oculta el proceso de carga
                    // The positive choice leaves for ListaProceso. The negative one stays on this
                    // screen and re-enables btnNotificarEspera.
                    AlertaValet.showCustomDialog(ProcesoCheck.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent( getApplicationContext(), ListaProceso.class );
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {
                            btnNotificarEspera.setEnabled(true);
                            OpcionesBotones.imageBotonPresionado( btnNotificarEspera, 1 );
                        }
                    }, Global.getTituloAlerta(), "Notificación No Exitosa", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                } else {
                    ToastValet.mostrarToastCorrecto(ProcesoCheck.this, "Notificación Exitosa");
                    Intent i = new Intent( getApplicationContext(), ProcesoCheck.class );
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                loadingProcess.cancel(); // Se oculta el proceso de carga
                btnNotificarEspera.setEnabled(true);
                OpcionesBotones.imageBotonPresionado( btnNotificarEspera, 1 );
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getUsuPlacas());
                // This step needs lista's reply to be parsed already. If reading index 21 throws,
                // the exception is logged and the request goes out with only id, because valor and
                // logo are put after the token.
                try {
                    params.put("token", jsonRespuesta.getString(21));
                    // valor is a ready-made query string. With valet 7, commerce 3 and record 12
                    // it reads id_val=7&id_com=3&id=12.
                    params.put("valor", "id_val=" + Conf.getUsuValet() + "&id_com=" + Conf.getComercio() + "&id=" + Conf.getUsuPlacas());
                    params.put("logo", Conf.getComercioLogo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Sends the same fields as notificar_espera plus idusuario from Conf. Success, and the
     * positive choice in the error dialog, both lead to DashBoardActivity.
     */
    public void recoger2() {
        String URL = "https://servidor.example/app/t_15.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest( Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loadingProcess.cancel(); // Se oculta el proceso de carga

                if ( response.equals("error") ) {
                    // The button's look is restored before the dialog opens. The dialog's negative
                    // choice does nothing more, so the user stays on this screen.
                    OpcionesBotones.imageBotonPresionado( btnContinuar, 1 );
                    AlertaValet.showCustomDialog(ProcesoCheck.this, new DialogCallback(){

                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent( getApplicationContext(), DashBoardActivity.class );
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }, Global.getTituloAlerta(), "Registro de Entrega No Exitosa", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                } else {
                    ToastValet.mostrarToastCorrecto(ProcesoCheck.this, "Registro de Entrega Exitosa");
                    Intent i = new Intent( getApplicationContext(), DashBoardActivity.class );
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error ", "Id: " + error.toString());
                loadingProcess.cancel(); // Se oculta el proceso de carga
                OpcionesBotones.imageBotonPresionado( btnContinuar, 1 );
                // A network failure shows a message-only dialog through alertaErrorAlRegistrar and
                // does not navigate away.
                alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {

            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getUsuPlacas());
                params.put("idusuario", Conf.getUsuId());
                try {
                    // Same dependency on jsonRespuesta as in notificar_espera: if this throws,
                    // token, valor and logo are dropped, and the request still goes out with id
                    // and idusuario.
                    params.put("token", jsonRespuesta.getString(21));
                    params.put("valor", "id_val=" + Conf.getUsuValet() + "&id_com=" + Conf.getComercio() + "&id=" + Conf.getUsuPlacas());
                    params.put("logo", Conf.getComercioLogo());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Posts the record, valet and commerce ids and stores the reply as checklist rows in
     * jsonSecundario, then llenado builds the grid from them.
     */
    public void conceptos() {
        String URL = "https://servidor.example/app/t_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Cancelling here also hides a loading view that a button tap showed before this
                // reply arrived.
                loadingProcess.cancel();
                String newResponse = response.replace("][", ",");

                // The reply "error", in any letter case, hides the grid. An empty reply leaves the
                // grid as laid out.
                if (newResponse.equalsIgnoreCase("error")) {
                    gridList.setVisibility(View.GONE);
                } else if (newResponse.length() > 0) {
                    try {
                        // Kept apart from the vehicle fields that lista stored in jsonRespuesta.
                        jsonSecundario = new JSONArray(newResponse);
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
                Log.e("Error ", "Id: " + error.toString());
            }
        }){
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("idauto", Conf.getUsuPlacas());
                params.put("idvalet", Conf.getUsuValet());
                params.put("idcom", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Each row spans 21 consecutive values of jsonSecundario. For the row starting at i = 42,
     * index 42 is its id, 47 and 49 fill text fields, and 62 sets the checkbox, checked only when
     * it is "1".
     */
    public void llenado() {
        ArrayList<ProcesoCheckClassGrid> concepto = new ArrayList<>();
        boolean activate;
        // The loop steps by 21. If a trailing partial row makes getString throw, the exception is
        // logged and that row is left out of the grid.
        for (int i = 0; i < jsonSecundario.length(); i += 21) {
            try {
                // Every row gets the same line colour, in the #RRGGBB form that Color.parseColor
                // accepts.
                String color = "#3350FA";
                dato = jsonSecundario.getString(i + 7);
                if (jsonSecundario.getString(i + 20).equals("1")) {
                    activate = true;
                } else {
                    activate = false;
                }
                concepto.add(new ProcesoCheckClassGrid(color, jsonSecundario.getString(i + 5), "ID:" + jsonSecundario.getString(i + 0), dato, activate));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        gridList.setAdapter(new adaptador_Conceptos(this, R.layout.activity_checklista, concepto) {

            @Override
            public void onEntrada(Object entrada, View view) {
                // Every entry is cast to ProcesoCheckClassGrid, which matches the list handed to
                // the adapter. Each view lookup is checked for null before it is filled.
                if (entrada != null) {
                    LinearLayout line = view.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor( ( (ProcesoCheckClassGrid) entrada ).getColorCode() ));
                    }

                    TextView title = view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText( ( (ProcesoCheckClassGrid) entrada ).getTitle() );
                    }

                    TextView subtitle = view.findViewById(R.id.sub1);
                    if (subtitle != null) {
                        subtitle.setText( ( (ProcesoCheckClassGrid) entrada ).getSubtitle() );
                    }

                    TextView subtitle2 = view.findViewById(R.id.sub2);
                    if (subtitle2 != null) {
                        subtitle2.setText( ( (ProcesoCheckClassGrid) entrada ).getSubtitle2() );
                    }

                    CheckBox isChecked = view.findViewById(R.id.check);
                    if (isChecked != null) {
                        isChecked.setChecked(( (ProcesoCheckClassGrid) entrada ).isChecked());
                    }

                    // A toggle stores the new state on the entry and passes the entry's subtitle
                    // and state to checkCambio. checkCambio's success then restarts the whole
                    // screen.
                    isChecked.setOnCheckedChangeListener((buttonView, isChecked2) -> {
                        ( (ProcesoCheckClassGrid) entrada ).setChecked(isChecked2);
                        checkCambio(( (ProcesoCheckClassGrid) entrada ).getSubtitle(),isChecked2);
                    });

                    // The click listener belongs to the grid, not the row, so each bind replaces
                    // it and the last one set handles all clicks. Position maps back to the row's
                    // first value: position 2 gives index 42, the row's id, which is stored in
                    // Conf.
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                Log.d("GridView", "Item clicked at position: " + position);
                                int finalPosition = position * 21;
                                Conf.setConcepto(jsonSecundario.getString(finalPosition)); // 0: id
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the text after the first ':' in id, so "ID:42" sends 42, along with estado as "1" or
     * "0". An id without ':' throws ArrayIndexOutOfBoundsException before any request is built.
     */
    public void checkCambio(String id, boolean estado) {
        String ids = id.split("\\:")[1],
                est = estado ? "1" : "0";
        String URL = "https://servidor.example/app/t_18.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest( Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loadingProcess.cancel(); // Se oculta el proceso de carga

                if ( response.equals("error") ) {
                    OpcionesBotones.imageBotonPresionado( btnContinuar, 1 );
                    AlertaValet.showCustomDialog(ProcesoCheck.this, new DialogCallback(){

                        @Override
                        public void onPositiveClick() {
                            // Success, and the positive choice here, both relaunch this screen,
                            // which fetches the record and the checklist again.
                            Intent i = new Intent( getApplicationContext(), ProcesoCheck.class );
                            startActivity(i);
                            finish();
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    }, Global.getTituloAlerta(), "Estado No Cambiado", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
                } else {
                    ToastValet.mostrarToastCorrecto(ProcesoCheck.this, "Estado Cambiado");
                    Intent i = new Intent( getApplicationContext(), ProcesoCheck.class );
                    startActivity(i);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                loadingProcess.cancel(); // Se oculta el proceso de carga
                OpcionesBotones.imageBotonPresionado( btnContinuar, 1 );
                alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }){
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", ids);
                params.put("estado", est);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Sets btnContinuar's look by state: 0 gives the pressed background, and 1 restores the ripple
     * background and enables the button. Any other value changes nothing.
     */
    public void botonPresionado( int estado ) {
        ImageButton btn = this.btnContinuar;
        if (estado == 0){//Cuando esta precionado
            btn.setBackgroundResource(R.drawable.btn_presionado);
        } else if (estado == 1) {//Cuando se suelta
            btn.setBackgroundResource(R.drawable.ripple_effect);
            btn.setEnabled(true);
        }
    }

    /**
     * Shows texto in the shared alert with no action attached to either choice, so it only
     * informs.
     */
    public void alertaErrorAlRegistrar( String texto ) {
        AlertaValet.showCustomDialog(this, new DialogCallback(){
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
        }, Global.getTituloAlerta(), texto, Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, false);
    }

    /**
     * The default handling finishes this activity. ListaProceso is also started, so back leads
     * there rather than to whichever screen opened this one.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), ListaProceso.class);
        startActivity(intent);
        finish();
    }
}
