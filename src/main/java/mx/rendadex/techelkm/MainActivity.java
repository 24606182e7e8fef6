/*
 * Runs the app's sign-in screen. On start, if the camera permission is already granted and a
 * Firebase user plus a saved profile type exist, it forwards straight to the matching screen;
 * otherwise it waits for the Entrar button. Login posts the typed credentials to a first endpoint
 * and stores the reply in Configuracion as profile "1". A missing or unparseable reply falls
 * through to Login2, which stores profile "2" with commerce data, downloads the commerce logo and
 * then calls Registrar2. Registrar2 fetches the commerce settings, then Registro and Sesion sign
 * in to Firebase before opening FDashBoardActivity2. The steps share the Conf object, the static
 * Global fields and the input fields, which are read when each request is sent.
 */
package mx.rendadex.techelkm;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import mx.rendadex.techelkm.Comercios.Comercio;
import mx.rendadex.techelkm.Componentes.DescargaImagenes.ImageDownloaderBitmap;
import mx.rendadex.techelkm.Componentes.GuardarImagenLocal;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Finanzas.FDashBoardActivity2;
import mx.rendadex.techelkm.Recoger.Recoger;
import mx.rendadex.techelkm.detectPlaca.objectDetectorClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.opencv.android.OpenCVLoader;

/**
 * Each network step starts the next one from inside its callback, so there is exactly one chain in
 * flight per button press. Every way out of that chain either finishes the activity or restores
 * the button through habilitarBotones or limpiarVariables.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The same code is passed to requestPermissions in onStart and matched in
     * onRequestPermissionsResult, so both must keep using this constant.
     */
    private static final int MULTIPLE_PERMISSIONS_REQUEST_CODE = 3;
    /**
     * Holds the merged array from the last Login reply, read by index 0 to 5.
     */
    JSONArray ja1;
    /**
     * Holds the merged array from the last Login2 reply, read by index 0 to 9.
     */
    JSONArray ja2;
    /**
     * Holds the merged array from the last Registrar2 reply, handed whole to
     * Conf.guardarConfiguracionComercio.
     */
    JSONArray ja3;
    String password = "0";
    String users = "0";
    /**
     * Assigned in onCreate but onStart declares its own local of the same name, so the Firebase
     * calls in this class go through fAuth.
     */
    private FirebaseAuth mAuth;
    private static final String TAG = "TOKEN";
    Button Entrar;
    CheckBox ver;
    EditText Usuario;
    EditText Contrasena;
    EditText Pin;
    /**
     * Created in onCreate, which the lifecycle always runs before onStart, so the session check in
     * onStart can read it safely.
     */
    private Configuracion Conf;
    /**
     * The instance used by Registro and Sesion for account creation and sign-in.
     */
    private FirebaseAuth fAuth;
    private LoadingProcess loadingProcess;
    private objectDetectorClass objectDetectorClass;

    static {
        // A static block runs once, when the class is loaded and before any instance exists, so
        // the native OpenCV library is loaded before onCreate. The result is only logged, and the
        // activity continues either way.
        if (OpenCVLoader.initDebug()) {
            Log.e("MainActivity", "OpenCV funcionando");
        } else {
            Log.e("MainActivity", "OpenCV no funciona");
        }
    }

    /**
     * Both permissions are requested together, but onStart only checks the first (CAMERA) to
     * decide whether to ask.
     */
    private String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Comes from the "LOGOUT" extra in onCreate and onNewIntent; when true, onStart stops before
     * the automatic redirect so the form stays visible.
     */
    private boolean logoutManual = false;
    /**
     * Set in onCreate to record whether the plate detector model loaded from the assets.
     */
    boolean modeloCargado = false;
    /**
     * The three notification fields are filled in onCreate when the launch intent carries a
     * notification, and they are forwarded unchanged to Recoger.
     */
    private String tipoNotificacion = "";

    private String idValet = "";
    private String idUsuario = "";
    /**
     * Decides whether a valet with a stored commerce goes to Recoger rather than
     * DashBoardActivity, both at startup and after Login.
     */
    private boolean accesoPorNotificacion = false;

    /**
     * Reads the launch extras, starts the asynchronous token fetch, wires the form, and loads the
     * detector model, in that order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Conf = new Configuracion(MainActivity.this);
        // Read here so that onStart, which runs next, already knows whether to skip the automatic
        // redirect.
        logoutManual = getIntent().getBooleanExtra("LOGOUT", false);
        // The token arrives later in a callback, so a Login sent before it arrives sends whatever
        // Global.TOKEN holds at that moment.
        registrarDispositivo();
        if (getIntent().getExtras()!=null){
            // The "tipoNoti" key is matched without regard to case, but the three values are then
            // read by their exact names. The code expects "idValet" and "idUsuario" to be present
            // whenever "tipoNoti" is, because toString() is called on each value directly.
            for (String key : getIntent().getExtras().keySet()) {
                if (key.equalsIgnoreCase("tipoNoti")){
                    accesoPorNotificacion = true;
                    idValet = getIntent().getExtras().get("idValet").toString();
                    idUsuario = getIntent().getExtras().get("idUsuario").toString();
                    tipoNotificacion = getIntent().getExtras().get("tipoNoti").toString();
                    break;
                }
            }
        }
        // Creating a channel with an id that already exists leaves it registered, so calling this
        // on every onCreate is harmless.
        createNotificationChannel();
        // Only logged; nothing in this class depends on the result.
        if (OpenCVLoader.initDebug()) {
            Log.e("openCV", "Status OK");
        } else {
            Log.e("openCV", "Dont work");
        }
        mAuth = FirebaseAuth.getInstance();
        fAuth = FirebaseAuth.getInstance();
        Usuario = (EditText) findViewById(R.id.usu);
        Contrasena = (EditText) findViewById(R.id.contra);
        Pin = (EditText) findViewById(R.id.pin);
        Entrar = (Button) findViewById(R.id.entrar);
        ver = (CheckBox) findViewById(R.id.ver);
        loadingProcess = new LoadingProcess(this);
        Entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading dialog and puts the button in state 0 before any request
                // starts. habilitarBotones, limpiarVariables and the success paths later undo this
                // with state 1.
                loadingProcess.show();
                OpcionesBotones.botonInicioSesionPresionado(Entrar,0);
                // Login runs asynchronously, so this handler returns at once and the result
                // arrives through the Volley callbacks.
                Login();
            }
        });

        ver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks the password with dots; checked shows the plain text.
                if (!isChecked) {
                    Contrasena.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    Contrasena.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        try {
            // The model and label files are loaded from the APK assets, with the last argument
            // passed as given.
            objectDetectorClass = new objectDetectorClass(getAssets(), "PLacaLKM.tflite", "labelmapTf.txt", 320);
            modeloCargado = true;
        } catch (IOException e) {
            // A missing or unreadable model leaves modeloCargado false instead of crashing the
            // login screen.
            modeloCargado = false;
        }
    }

    @Override
    public void onBackPressed(){
        // Replaces the default back action: CLEAR_TOP with SINGLE_TOP reuses an existing
        // MainActivity instance through onNewIntent instead of stacking a new one. The new intent
        // has no LOGOUT extra, so logoutManual becomes false.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Finishing after the start keeps the back press from leaving a second copy of this screen
        // on the stack.
        finish();
    }

    private void reload() {
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Entrega de autos";
            String description = "Notificaciones de valet para entrega de autos";
            // High importance lets notifications on this channel appear as heads-up alerts.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Notifications posted elsewhere must use this same id string to land on this channel.
            NotificationChannel channel = new NotificationChannel("1123498", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Asks Firebase Messaging for the registration token and keeps it in Global.TOKEN, which Login
     * and Login2 send as the "Token" parameter.
     */
    private void registrarDispositivo(){
        /*CREACION O ACTUALIZACION DE FIREBASE TOKEN */
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure, Global.TOKEN keeps its previous value, so requests send that
                        // value.
                        if (!task.isSuccessful()) {
                            Log.e("errorMessing", "Fetchin-g FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();

                        SharedPreferences sp = getSharedPreferences("SP_FILE", MODE_PRIVATE);
                        String deviceId = sp.getString("DEVICEID", null);

                        if (token != null && deviceId != null) {
                            token.equals(deviceId);
                        }

                        // Only the first token received while Global.TOKEN is empty is stored,
                        // trimmed of whitespace. A later call in the same process does not replace
                        // an existing value.
                        if(Global.TOKEN.equals("")){
                            Global.TOKEN=token.trim();
                            Log.d(TAG, "Token Generado: "+Global.TOKEN);
                        }
                        Log.e("TokenMessing", token);
                    }
                });
    }
    /**
     * Runs each time the activity becomes visible, so the permission check and automatic redirect
     * happen again after every return to this screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Check and request runtime permissions
        if (ActivityCompat.checkSelfPermission(MainActivity.this, permissions[0])!= PackageManager.PERMISSION_GRANTED) {
            // The request is asynchronous and its result handler does not redirect, so the
            // automatic login only happens on a later onStart, once the camera is already granted.
            ActivityCompat.requestPermissions(MainActivity.this, permissions, MULTIPLE_PERMISSIONS_REQUEST_CODE);
        } else {
            permissionGranted();
            // A manual logout shows the form even when a Firebase user is still cached.
            if (logoutManual){
                // La sesion fue cerrada manualmente por el usuario, redirigir a Login
                return;
            }
            // getCurrentUser returns the cached signed-in user without a network call, or null
            // when there is none.
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser fUser = mAuth.getCurrentUser();
            // VALIDAR SI LA SESION ESTA INICIADA Y REDIRIGIR AL SIGUIENTE ACTIVITY
            if (fUser != null && Conf.getTipoPerfil()!=null && !Conf.getTipoPerfil().isEmpty()){
                // VALET
                if ("1".equals(Conf.getTipoPerfil())){
                    // VALIDAR QUE TENGA COMERCIO ASIGNADO PREVIAMENTE
                    if (Conf.getComercio()!=null && !Conf.getComercio().isEmpty()) {
                        // A notification launch for a valet who already has a commerce goes to
                        // Recoger with the stored notification values.
                        if (accesoPorNotificacion){
                            Intent i = new Intent(this, Recoger.class);
                            i.putExtra("idValet",idValet);
                            i.putExtra("idUsuario",idUsuario);
                            i.putExtra("tipoNoti",tipoNotificacion);
                            startActivity(i);
                            finish();
                        } else {
                            Intent i = new Intent(this, DashBoardActivity.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        // REDIRIGIMOS AL USUARIO A COMERCIO ACTIVITY PARA QUE INGRESE EL CODIGO DE UN COMERCIO
                        Intent i = new Intent(this, Comercio.class);
                        // The valet has no stored commerce, so it must be chosen on the Comercio
                        // screen before the dashboard.
                        startActivity(i);
                        finish();
                    }
                } else if ("2".equals(Conf.getTipoPerfil())) {
                    // Profile "2" goes straight to FDashBoardActivity2 without checking a
                    // commerce. A profile that is neither "1" nor "2" stays on the form.
                    Intent i = new Intent(this, FDashBoardActivity2.class);
                    startActivity(i);
                    finish();
                }
            } else {
                // SE INICIA LA SESION UNICAMENTE CON EL CORREO Y CONTRASEÑA
                Log.e("TEST","SIN SESION");
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent so that later reads see this intent, but only LOGOUT is re-read; the
        // notification fields keep their values from onCreate.
        setIntent(intent);
        logoutManual = intent.getBooleanExtra("LOGOUT", false);
        Log.e("TEST","NEW INTENT LOGOUT: "+logoutManual);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this activity's own request code is handled; other codes fall through.
        switch (requestCode){
            case MULTIPLE_PERMISSIONS_REQUEST_CODE: {
                // Every requested permission must be granted, otherwise permissionRejected shows a
                // toast.
                if(validatePermissions(grantResults))
                    permissionGranted();
                else
                    permissionRejected();
            }
            break;
        }
    }

    /**
     * All-or-nothing check: for example {GRANTED, DENIED} returns false at the second entry. An
     * empty or null array, which Android delivers when the request is interrupted, also counts as
     * rejected.
     */
    private boolean validatePermissions(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            Log.e("Permissions", "grantResults vacío");
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    public void permissionGranted(){
    }

    public void permissionRejected(){
        // The application context keeps the toast valid even if the activity is finishing.
        Toast.makeText(getApplicationContext(), getString(R.string.permission_rejected), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the typed credentials to the first session endpoint. A readable reply stores the user
     * as profile "1" and navigates away; an empty or unreadable reply hands over to Login2.
     */
    public void Login() {


        String URL = "https://app.valetparking.example/app/session.php";

        // A new request queue is created on each call, so repeated presses each get their own
        // queue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Merges back-to-back arrays into one. For example, ["a","b"]["c"] becomes
                // ["a","b","c"], so later indexes count across both parts.
                response = response.replace("][", ",");
                // An empty body cannot be a Login reply, so it goes straight to Login2.
                if (response.length() > 0) {
                    try {
                        ja1 = new JSONArray(response);
                        // The PIN is taken from the field when the reply arrives, not from what
                        // was sent.
                        Conf.setNip(Pin.getText().toString().trim());
                        // getString throws JSONException when the array has fewer than six
                        // elements. Setters that already ran keep their values until Login2
                        // overwrites them or limpiarVariables clears them.
                        Conf.setUsuId(ja1.getString(0));
                        Conf.setUsuValet(ja1.getString(1));
                        Conf.setUsuUsu(ja1.getString(2));
                        Conf.setUsuContra(ja1.getString(3));
                        Conf.setUsuCorreo(ja1.getString(4));
                        Conf.setNombre(ja1.getString(5));
                        // Profile "1" is the value onStart checks to send a returning user down
                        // the valet path.
                        Conf.setTipoPerfil("1");

                        // Copied into Global so that other code reads the same credentials later.
                        Global.USER=ja1.getString(2);
                        Global.PASS=ja1.getString(3);
                        Global.EMAIL=ja1.getString(4);

                        ToastValet.mostrarToastCorrecto(MainActivity.this, "Usuario y/o Contraseña correctos");

                        // A commerce stored by an earlier session sends the user past the Comercio
                        // screen.
                        String idc = Conf.getComercio();
                        if (idc != null && !idc.equals("")) {
                            loadingProcess.cancel();
                            OpcionesBotones.botonInicioSesionPresionado(Entrar,1);

                            // Same routing as onStart: a notification launch goes to Recoger,
                            // otherwise to DashBoardActivity.
                            if (accesoPorNotificacion){
                                Intent i = new Intent(getApplication(), Recoger.class);
                                i.putExtra("idValet",idValet);
                                i.putExtra("idUsuario",idUsuario);
                                i.putExtra("tipoNoti",tipoNotificacion);
                                startActivity(i);
                                finish();
                            } else {
                                Intent i = new Intent(getApplication(), DashBoardActivity.class);
                                startActivity(i);
                                finish();
                            }
                        } else {
                            loadingProcess.cancel();
                            OpcionesBotones.botonInicioSesionPresionado(Entrar,1);
                            Intent i = new Intent(getApplication(), Comercio.class);
                            startActivity(i);
                            finish();
                        }

                    } catch (JSONException e) {

                        // Any parse failure, including a short array, tries the second endpoint
                        // with the same form values.
                        Login2();
                    }
                } else {
                    Login2();
                }


            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", "Beto1: " + error.toString());
                        Log.e("TAG", "Error: " + error.toString());
                        // A network error ends the chain here; it does not fall back to Login2.
                        habilitarBotones();
                        ToastValet.mostrarToastIncorrecto(MainActivity.this, Global.getConexion2App());
                    }
                }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Usuario", Usuario.getText().toString().trim());
                params.put("Contrasena", Contrasena.getText().toString().trim());
                params.put("Pin", Pin.getText().toString().trim());
                params.put("Token", Global.TOKEN.trim());
                return params;
            }
        };

        // Volley delivers onResponse and onErrorResponse on the main thread, so the callbacks can
        // touch views directly.
        requestQueue.add(stringRequest);
    }

    /**
     * Second session endpoint with the same four parameters. A reply of at least ten elements
     * stores profile "2" with its commerce, then continues to the logo download and Registrar2.
     */
    public void Login2() {


        String URL = "https://app.valetparking.example/app/session2.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The response carries the user's password, so only its arrival is logged
                Log.e("Lucia1","Login2 response recibido");

                // Same merge as in Login, so indexes count across concatenated arrays.
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja2 = new JSONArray(response);
                        Conf.setNip(Pin.getText().toString().trim());
                        Conf.setUsuId(ja2.getString(0));
                        Conf.setUsuValet(ja2.getString(1));
                        Conf.setUsuUsu(ja2.getString(2));
                        Conf.setUsuContra(ja2.getString(3));
                        Conf.setUsuCorreo(ja2.getString(4));
                        Conf.setNombre(ja2.getString(5));
                        // Profile "2" sends a returning user to FDashBoardActivity2 in onStart.
                        Conf.setTipoPerfil("2");
                        // Unlike Login, this reply carries the commerce id, name, logo file name
                        // and a phone value at indexes 6 to 9, so no Comercio screen is needed.
                        Conf.setComercio(ja2.getString(6));
                        Conf.setComercioNombre(ja2.getString(7));
                        Conf.setComercioLogo(ja2.getString(8));
                        Conf.setTarifa("0");
                        Conf.setTelC(ja2.getString(9));

                        Global.USER=ja2.getString(2);
                        Global.PASS=ja2.getString(3);
                        Global.EMAIL=ja2.getString(4);

                        // Both branches continue to Registrar2, so a failed logo download does not
                        // stop the sign-in.
                        ImageDownloaderBitmap imageDownloader = new ImageDownloaderBitmap(new ImageDownloaderBitmap.ImageDownloadListener() {
                            @Override
                            public void onImageDownloaded(Bitmap bitmap) {
                                if (bitmap != null) {
                                    Log.e("Lucia1","Login2 imagen");
                                    // A fixed file name means each sign-in replaces the previous
                                    // commerce logo.
                                    GuardarImagenLocal.saveBitmapToFile(bitmap, MainActivity.this, "logoComercio.png");
                                    // The loading dialog is hidden here, before Registrar2 and the
                                    // Firebase sign-in have finished.
                                    habilitarBotones();
                                    Registrar2();
                                } else {
                                    habilitarBotones();
                                    Registrar2();
                                }
                            }
                        });
                        // The logo URL is the fixed folder followed by the file name at index 8.
                        imageDownloader.execute("https://app.valetparking.example/plataforma/man/imagenes/logos/" + ja2.getString(8));

                    } catch (JSONException e) {
                        // A reply that the second endpoint cannot parse is treated as bad
                        // credentials, and limpiarVariables wipes the stored session.
                        limpiarVariables();
                    }
                } else {
                    // An empty reply from the second endpoint ends the chain the same way.
                    limpiarVariables();
                }


            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", "Beto1: " + error.toString());
                        Log.e("TAG", "Error: " + error.toString());
                        habilitarBotones();
                        ToastValet.mostrarToastIncorrecto(MainActivity.this, Global.getConexion2App());
                    }
                }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Usuario", Usuario.getText().toString().trim());
                params.put("Contrasena", Contrasena.getText().toString().trim());
                params.put("Pin", Pin.getText().toString().trim());
                params.put("Token", Global.TOKEN.trim());
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Fetches the settings of the commerce stored by Login2, saves them through Conf, and on a
     * readable reply continues to the Firebase account step.
     */
    public void Registrar2() {

        String URL = "https://app.valetparking.example/app/auto33.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("Lucia1","Registrar2 response: "+response);

                // Same "][" merge, so a split reply is read as one array.
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja3 = new JSONArray(response);
                        Log.e("Lucia1", "RESPONSE: "+ja3);
                        //GUARDA EMPRESA
                        Conf.guardarConfiguracionComercio(ja3);

                        // These reads reach up to index 40. An array with fewer than 41 elements
                        // throws JSONException, lands in the catch and skips Registro, even though
                        // the settings were already saved.
                        Log.e("Lucia1", "Empresa: " + ja3.getString(3));
                        Log.e("Lucia1", "Foliot: " + ja3.getString(4));
                        Log.e("Lucia1", "FechaT: " + ja3.getString(5));
                        Log.e("Lucia1", "Logo: " + ja3.getString(6));
                        Log.e("Lucia1", "Nombre Com: " + ja3.getString(7));
                        Log.e("Lucia1", "Qrt: " + ja3.getString(8));
                        Log.e("Lucia1", "PlacaT: " + ja3.getString(9));
                        Log.e("Lucia1", "Costo: " + ja3.getString(10));
                        Log.e("Lucia1", "Objetos: " + ja3.getString(11));
                        Log.e("Lucia1", "Danios: " + ja3.getString(12));
                        Log.e("Lucia1", "Termminos: " + ja3.getString(13));
                        Log.e("Lucia1", "Video: " + ja3.getString(14));
                        Log.e("Lucia1", "Fotop: " + ja3.getString(15));
                        Log.e("Lucia1", "Whatsapp: " + ja3.getString(16));
                        Log.e("Lucia1", "Mesj: " + ja3.getString(17));
                        Log.e("Lucia1", "Facturacion: " + ja3.getString(20));
                        Log.e("Lucia1", "Firma: " + ja3.getString(21));
                        Log.e("Lucia1", "Firma Tipo: " + ja3.getString(24));
                        Log.e("Lucia1", "Descuento: " + ja3.getString(22));
                        Log.e("Lucia1", "Descuento Tipo: " + ja3.getString(23));
                        Log.e("Lucia1", "Diagnostico: " + ja3.getString(25));
                        Log.e("Lucia1", "Diagnotico Precio: " + ja3.getString(26));
                        Log.e("Lucia1", "Cliente: " + ja3.getString(27));
                        Log.e("Lucia1", "Accesorios: " + ja3.getString(28));
                        Log.e("Lucia1", "PreEntrada: " + ja3.getString(29));
                        Log.e("Lucia1", "Asesor: " + ja3.getString(30));
                        Log.e("Lucia1", "Nombre Asesor: " + ja3.getString(31));
                        Log.e("Lucia1", "IVA: " + ja3.getString(32));
                        Log.e("Lucia1", "Tipo Negocio: " + ja3.getString(33));
                        Log.e("Lucia1", "Foto placa normal: " + ja3.getString(34));
                        Log.e("Lucia1", "Fecha Entrega: " + ja3.getString(35));
                        Log.e("Lucia1", "Recordatorios: " + ja3.getString(36));
                        Log.e("Lucia1", "Caja: " + ja3.getString(37));
                        Log.e("Lucia1", "Foto INE Registro: " + ja3.getString(38));
                        Log.e("Lucia1", "Ticket B: " + ja3.getString(39));
                        Log.e("Lucia1", "Ticket Lista: " + ja3.getString(40));

                        // Reads the same values back through Conf, so each can be compared with
                        // the raw entry logged above.
                        Log.e("Lucia1", "Empresa: " + Conf.getEmpresa());
                        Log.e("Lucia1", "Foliot: " + Conf.getFoliot());
                        Log.e("Lucia1", "FechaT: " + Conf.getFechat());
                        Log.e("Lucia1", "Logo: " + Conf.getLogEst());
                        Log.e("Lucia1", "Nombre Com: " + Conf.getNomEst());
                        Log.e("Lucia1", "Qrt: " + Conf.getQrt());
                        Log.e("Lucia1", "PlacaT: " + Conf.getPlacat());
                        Log.e("Lucia1", "Costo: " + Conf.getCosto());
                        Log.e("Lucia1", "Objetos: " + Conf.getObjetos());
                        Log.e("Lucia1", "Danios: " + Conf.getDanios());
                        Log.e("Lucia1", "Termminos: " + Conf.getTerCon());
                        Log.e("Lucia1", "Video: " + Conf.getVideo());
                        Log.e("Lucia1", "Fotop: " + Conf.getFotop());
                        Log.e("Lucia1", "Whatsapp: " + Conf.getWhat());
                        Log.e("Lucia1", "Mesj: " + Conf.getMesj());
                        Log.e("Lucia1", "Facturacion: " + Conf.getFacturacion());
                        Log.e("Lucia1", "Firma: " + Conf.getFirma());
                        Log.e("Lucia1", "Firma Tipo: " + Conf.getFirmaTipo());
                        Log.e("Lucia1", "Descuento: " + Conf.getDescuento());
                        Log.e("Lucia1", "Descuento tipo: " + Conf.getDescuentoT());
                        Log.e("Lucia1", "Diagnostico: " + Conf.getDiagnostico());
                        Log.e("Lucia1", "Diagnostico Precio: " + Conf.getDiagnosticoP());
                        Log.e("Lucia1", "Cliente: " + Conf.getCliente());
                        Log.e("Lucia1", "Accesorios: " + Conf.getAccesorios());
                        Log.e("Lucia1", "PreEntrada: " + Conf.getPreentrada());
                        Log.e("Lucia1", "Asesor: " + Conf.getAsesor());
                        Log.e("Lucia1", "Nombre Asesor: " + Conf.getNAsesor());
                        Log.e("Lucia1", "IVA: " + Conf.getIVA());
                        Log.e("Lucia1", "Tipo Negocio: " + Conf.getTipoNeg());
                        Log.e("Lucia1", "Foto placa normal: " + Conf.getFotoNP());
                        Log.e("Lucia1", "Fecha Entrega: " + Conf.getFechaEntrega());
                        Log.e("Lucia1", "Recordatorios: " + Conf.getRecordatorios());
                        Log.e("Lucia1", "Caja: " + Conf.getCaja());
                        Log.e("Lucia1", "Foto INE Registro: " + Conf.getFotoIne());
                        Log.e("Lucia1", "Ticket B: " + Conf.getTicketb());
                        Log.e("Lucia1", "Ticket Lista: " + Conf.getTicketL());

                        // Registro is only reached when every index read above succeeded.
                        ToastValet.mostrarToastCorrecto(MainActivity.this, "Usuario y/o Contraseña correctos");

                        //Metodo que logea y/o registra en firebase
                        Registro();


                    } catch (JSONException e) {
                        // A parse failure only restores the button, with no toast.
                        e.printStackTrace();
                        habilitarBotones();
                    }


                }

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error restores the button; the values stored by Login2 stay in
                        // Conf.
                        Log.e("Error ", "Id: " + error.toString());
                        habilitarBotones();
                    }
                }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                // Both values come from the Login2 reply (indexes 6 and 1).
                params.put("id_comercio", Conf.getComercio());
                params.put("id_valet", Conf.getUsuValet());

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }


    /**
     * Tries to create a Firebase account with the credentials from Global. Whether that succeeds,
     * or fails because the account already exists, Sesion then signs in, so first-time and
     * returning users follow the same path.
     */
    public void Registro() {
        try {
            fAuth.createUserWithEmailAndPassword(Global.EMAIL, Global.PASS)
                    .addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Log.i("TAG", "Se ha registrado exitosamente");
                            } else {
                                Log.e("TAG", "Ha fallado el registro " + task.getException());
                            }
                            Sesion();
                        }
                    });
        } catch (Exception e) {
            // Exceptions thrown synchronously by the call are only logged, and Sesion is not
            // reached on this path.
            Log.e("TAG", "Error ", e);
        }
    }

    /**
     * Signs in to Firebase with the Global credentials. Success opens FDashBoardActivity2 and
     * finishes this screen; failure restores the button and shows the connection message.
     */
    public void Sesion() {
        try {
            fAuth.signInWithEmailAndPassword(Global.EMAIL, Global.PASS)
                    .addOnCompleteListener(MainActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Intent i = new Intent(getApplicationContext(), FDashBoardActivity2.class);
                                startActivity(i);
                                finish();
                                // Logged after finish, which only schedules the activity's
                                // destruction, so the line still runs.
                                Log.i("TAG", "Se ha logeado exitosamente");
                            } else {
                                Log.e("TAG", "Ha fallado la autenticación " + task.getException());
                                habilitarBotones();
                                ToastValet.mostrarToastIncorrecto(MainActivity.this, Global.getConexion2App());
                            }
                        }
                    });
        } catch (Exception e) {
            // A synchronous exception is only logged, with no change to the button.
            Log.e("TAG", "Error ", e);
        }
    }

    /**
     * Undoes the onClick setup: hides the loading dialog, enables the button, and sets the button
     * back to state 1.
     */
    private void habilitarBotones() {
        loadingProcess.cancel();
        Entrar.setEnabled(true);
        OpcionesBotones.botonInicioSesionPresionado(Entrar,1);
    }

    /**
     * Used when the second endpoint rejects the credentials. It also clears the profile type and
     * commerce, so onStart's automatic redirect no longer fires until a new sign-in stores them
     * again.
     */
    private void limpiarVariables(){
        loadingProcess.cancel();
        ToastValet.mostrarToastIncorrecto(MainActivity.this, "Usuario y/o Contraseña Incorrectos");
        OpcionesBotones.botonInicioSesionPresionado(Entrar,1);
        // Every field is set to an empty string, not null; onStart treats an empty profile the
        // same as a missing one.
        Conf.setCosto("");

        Conf.setTarifa("");
        Conf.setLink("");
        Conf.setComercioLogo("");
        Conf.setNumber("");
        Conf.setComercioNombre("");
        Conf.setNip("");
        Conf.setComercio("");
        Conf.setNombre("");
        Conf.setFecha("");
        Conf.setNoti("");
        Conf.setUsuId("");
        Conf.setUsuValet("");
        Conf.setUsuUsu("");
        Conf.setUsuContra("");
        Conf.setUsuCorreo("");
        Conf.setUsuPlacas("");
        Conf.setUsuPlacas2("");
        Conf.setUsuLatitud("");
        Conf.setUsuLongitud("");
        Conf.setLogEst("");
        Conf.setNomEst("");
        Conf.setObjetos("");
        Conf.setDanios("");
        Conf.setTerCon("");
        Conf.setVideo("");
        Conf.setFotop("");
        Conf.setWhat("");
        Conf.setMesj("");
        Conf.setConcepto("");
        Conf.setPedido("");
        Conf.setNotFac("");
        Conf.setCodigo("");
        Conf.setDes("");
        Conf.setMenu("");
        Conf.setFirma("");
        Conf.setDescuento("");
        Conf.setDescuentoT("");
        Conf.setFacturacion("");
        Conf.setFirmaTipo("");
        Conf.setDiagnostico("");
        Conf.setDiagnosticoP("");
        Conf.setPlacas("");
        Conf.setCliente("");
        Conf.setAccesorios("");
        Conf.setPreentrada("");
        Conf.setIds("");
        Conf.setEstatusAuto("");
        Conf.setTipoPerfil("");
        Conf.setAsesor("");
        Conf.setNAsesor("");
        Conf.setIVA("");



        // Clearing the Global credentials keeps a later Registro or Sesion from reusing the
        // rejected user's values.
        Global.USER = "";
        Global.PASS = "";
        Global.EMAIL = "";



    }
}
