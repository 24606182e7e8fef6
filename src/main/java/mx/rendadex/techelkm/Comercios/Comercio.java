/*
 * Links the signed-in valet to a comercio through a chain of asynchronous steps: checking the
 * code, downloading the logo, requesting the settings and starting the Firebase session. Each step
 * starts the next one from its callback. Every value is stored in Conf before the next step runs,
 * so the dashboard opens with the comercio fully set. The button stays disabled and the loading
 * dialog stays shown for the whole chain. A failure in the code or settings step re-enables the
 * button with a message, while the logo and Firebase steps never stop the chain.
 */
package mx.rendadex.techelkm.Comercios;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Componentes.DescargaImagenes.ImageDownloaderBitmap;
import mx.rendadex.techelkm.Componentes.GuardarImagenLocal;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The valet enters the code of a comercio. Its id, name, logo and phone, and then its settings
 * (auto33), are stored in Conf as the profile-2 login stores them, and the dashboard opens.
 */
public class Comercio extends Menu {
    EditText editTextCodigo;
    ImageButton btnRegistrar;
    TextView nombre;
    LoadingProcess loadingProcess;
    private Configuracion Conf;
    private FirebaseAuth fAuth;
    /**
     * ja1 holds the comercio record from auto34, and ja3 holds the settings from auto33.
     */
    JSONArray ja1, ja3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comercio);
        Conf = new Configuracion(this);
        fAuth = FirebaseAuth.getInstance();

        nombre = findViewById(R.id.nombre);
        // Shows Conf's name above the username, in uppercase, so the valet sees which account is
        // being linked.
        nombre.setText((Conf.getNombre() + "\n" + Conf.getUsuUsu()).toUpperCase());
        editTextCodigo = findViewById(R.id.editTextCodigo);
        editTextCodigo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        btnRegistrar = findViewById(R.id.btnRegistrar);
        loadingProcess = new LoadingProcess(this);

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code is rejected here and never reaches the server.
                if (editTextCodigo.getText().toString().trim().isEmpty()) {
                    ToastValet.mostrarToastIncorrecto(Comercio.this, "Ingresa el código del comercio");
                } else {
                    btnRegistrar.setEnabled(false);
                    OpcionesBotones.imageBotonPresionado(btnRegistrar, 0);
                    loadingProcess.show();
                    Registrar();
                }
            }
        });
    }

    /**
     * auto34 answers "error" for an unknown code, or [id_comercio, nombre, logo, telefono].
     */
    public void Registrar() {
        String URL = "https://app.example/app/auto34.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Merges arrays sent back to back into one flat array before parsing.
                response = response.replace("][", ",");
                try {
                    // An unknown code returns "error", which is not a JSON array, so the parse
                    // throws and the catch reports an invalid code.
                    ja1 = new JSONArray(response);
                    Conf.setComercio(ja1.getString(0));
                    Conf.setComercioNombre(ja1.getString(1));
                    Conf.setComercioLogo(ja1.getString(2));
                    Conf.setTarifa("0");
                    Conf.setTelC(ja1.getString(3));

                    // The settings request starts only from this callback, after the logo save
                    // call, so the chain waits for the download to finish.
                    ImageDownloaderBitmap imageDownloader = new ImageDownloaderBitmap(new ImageDownloaderBitmap.ImageDownloadListener() {
                        @Override
                        public void onImageDownloaded(Bitmap bitmap) {
                            // Without a logo the tickets print without it; the settings still load.
                            if (bitmap != null) {
                                GuardarImagenLocal.saveBitmapToFile(bitmap, Comercio.this, "logoComercio.png");
                            }
                            Configuraciones();
                        }
                    });
                    // The stored logo name is appended to the logos folder URL.
                    imageDownloader.execute("https://app.valetparking.example/plataforma/man/imagenes/logos/" + ja1.getString(2));
                } catch (JSONException e) {
                    // A record with fewer than four values also ends up here. Values set before
                    // the failing index stay in Conf.
                    habilitarBotones();
                    ToastValet.mostrarToastIncorrecto(Comercio.this, "Código de comercio no válido");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                habilitarBotones();
                // A network failure shows the shared connection message from Global.
                ToastValet.mostrarToastIncorrecto(Comercio.this, Global.getConexion2App());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codigo", editTextCodigo.getText().toString().trim());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_usuario", Conf.getUsuId());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * The comercio settings, read by index as MainActivity.Registrar2 reads them.
     */
    public void Configuraciones() {
        String URL = "https://app.valetparking.example/app/auto33.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Merges arrays sent back to back, as in Registrar.
                response = response.replace("][", ",");
                try {
                    ja3 = new JSONArray(response);
                    // If parsing fails, this store never runs, and the comercio record from auto34
                    // stays in Conf.
                    Conf.guardarConfiguracionComercio(ja3);

                    ToastValet.mostrarToastCorrecto(Comercio.this, "Comercio registrado: " + Conf.getComercioNombre());
                    // The comercio is fully stored, so the Firebase session step runs next.
                    Sesion();
                } catch (JSONException e) {
                    habilitarBotones();
                    ToastValet.mostrarToastIncorrecto(Comercio.this, "No se pudo cargar la configuración del comercio");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
                habilitarBotones();
                ToastValet.mostrarToastIncorrecto(Comercio.this, Global.getConexion2App());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_comercio", Conf.getComercio());
                params.put("id_valet", Conf.getUsuValet());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Registers and signs in to Firebase with the login's email and password, as the profile-2
     * login does, so Storage has a user and a later start resumes the session. The dashboard opens
     * whatever the result.
     */
    public void Sesion() {
        // Skips Firebase when a user is already signed in or no email is known.
        if (fAuth.getCurrentUser() != null || Global.EMAIL.isEmpty()) {
            abrirDashboard();
            return;
        }
        try {
            // Creating an account that already exists fails. That failure is only logged, and the
            // sign-in runs anyway. Both listeners are tied to this activity.
            fAuth.createUserWithEmailAndPassword(Global.EMAIL, Global.PASS).addOnCompleteListener(this, task -> {
                if (!task.isSuccessful()) {
                    Log.e("TAG", "Ha fallado el registro " + task.getException());
                }
                fAuth.signInWithEmailAndPassword(Global.EMAIL, Global.PASS).addOnCompleteListener(this, task2 -> {
                    if (!task2.isSuccessful()) {
                        Log.e("TAG", "Ha fallado la autenticación " + task2.getException());
                    }
                    // Opens the dashboard whether or not the sign-in succeeded.
                    abrirDashboard();
                });
            });
        } catch (Exception e) {
            // An exception thrown while starting the Firebase calls still opens the dashboard.
            Log.e("TAG", "Error ", e);
            abrirDashboard();
        }
    }

    /**
     * Ends the chain. It closes the loading dialog and replaces this screen with the dashboard, so
     * back does not return here.
     */
    private void abrirDashboard() {
        loadingProcess.cancel();
        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Only the code and settings steps call this, so the valet can retry, possibly with another
     * code.
     */
    private void habilitarBotones() {
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }
}
