/*
 * Runs a vehicle check-in screen that collects a plate, photos, an optional video, spoken or typed
 * details, a tap-to-mark image grid and client billing data, then registers the vehicle with two
 * chained HTTP POST requests. onCreate binds the layout, wires listeners and starts several loads.
 * The chain traerDatos → historial → historial_relleno → historial2 → llenado prefills the plate
 * and past visits, while listaClientes and regimenFiscal → usodeCfdi fill the three spinners.
 * Camera, video and speech results come back through onActivityResult, keyed by request codes 0–3
 * for media and the TXT_ constants for speech. Registrar validates the form and sends the first
 * request, whose reply id lands in ja1; Registrar2 sends the second request, then queues media in
 * a local content provider or uploads it to Firebase Storage, and terminar moves on to Proceso.
 * State is shared through fields and Configuracion, so call order matters throughout.
 */
package mx.rendadex.techelkm.Recibir;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.rey.material.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaRecibir;
import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.GuardarImagenLocal;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Conceptos.Opcion;
import mx.rendadex.techelkm.Conceptos.adaptador_Conceptos;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.DashBoardActivity;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.Presupuestos.Presupuesto;
import mx.rendadex.techelkm.Proceso.Proceso;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.detectPlaca.DetectarPlaca;
import mx.rendadex.techelkm.detectPlaca.UrisContentProvider;
import mx.rendadex.techelkm.detectPlaca.objectDetectorClass;
import mx.rendadex.techelkm.offline.Global_info;
import mx.rendadex.techelkm.offline.Servicios.subirFotos;

import org.json.JSONArray;
import org.json.JSONException;
import org.opencv.android.OpenCVLoader;

/**
 * Activity built on Menu; every form, media and server value held in the fields below lives only
 * as long as this instance.
 */
public class Recibir3 extends Menu {

    private static final int REQ_CODE_SPEECH_INPUT = 100;
    /**
     * Twenty-five client-section rows that are switched as blocks: Cliente21–Cliente24 form the
     * first client-type layout, and Cliente21–Cliente23 plus Cliente25–Cliente225 form the second.
     */
    LinearLayout Cliente21, Cliente22, Cliente23, Cliente24, Cliente25, Cliente26,
            Cliente27, Cliente28, Cliente29, Cliente210, Cliente211, Cliente212,
            Cliente213, Cliente214, Cliente215, Cliente216, Cliente217, Cliente218,
            Cliente219, Cliente220, Cliente221, Cliente222, Cliente223, Cliente224,
            Cliente225;
    /**
     * Media mode passed to Registrar and on to Registrar2 as Id. It is 1 after a plate photo is
     * requested (by button or automatically in onResume), 2 when the video button is tapped, and 0
     * if neither happened, in which case Registrar2 handles no plate photo or video.
     */
    int foto;
    /**
     * Set to 3 when the INE button is tapped, before any capture result arrives; Registrar2 queues
     * or uploads the INE photo only when it equals 3.
     */
    int foto2;
    /**
     * Plate id and menu value saved just before a history row opens its detail screen, so onResume
     * can put them back into Conf afterwards.
     */
    String idRecibir, menuRecibir;
    /**
     * True only when the detector model loaded in onCreate; it gates automatic plate reading for
     * request code 0.
     */
    boolean modeloCargado = false;
    objectDetectorClass objectDetectorClass;
    /**
     * Local paths of captured media. An empty string means nothing was captured, which Registrar2
     * checks before queueing a file.
     */
    String rutaImagen1 = "", rutaVideo = "", rutaImagenAuto = "", rutaImagen3 = "";
    /**
     * Remote file names. Photos get "app" plus a 14-digit timestamp and ".png", the video gets
     * "valet" plus the timestamp and ".mp4", and the damage image gets its name in the register
     * click handler.
     */
    String nombreImagen1 = "", nombreVideo = "", nombreImagenAuto = "", nombreImagen3 = "";
    ProgressDialog pd, pd2, pd3, pd4;
    /**
     * FileProvider URIs handed to the camera as EXTRA_OUTPUT; videoUri is also the source the
     * VideoView plays back.
     */
    Uri uri_img, videoUri, uri_img3;
    LinearLayout linLayViewfoto1, linLayVideo, espacio2, espacio4, linLayBtnMicrofono
            , linLayTxtAudioConvertido, espacioTxtObjetosValor, linLayTxtGolpe, linLayImgGolpesAuto, pago1
            , linLayBtnFotoINE, espacioine1, espacioine2, linLayViewfotoine
            , espacioTxtCliente, linLayTxtCliente, linLayBtnFotoPlaca,
            linLayEspacioFotoPlaca, linLayTxtAudioConvertidoCliente
            , linLayBotonCheck, linLayTxtAudioConvertidoPlacas, linLayTxtAudioConvertidoDescripcion, espacioTxtDescripcion
            , linLayTxtAudioConvertidoTelefono, espacioTxtTel, linLayTxtTel, birlo1, birlo2
            , gato1, gato2, mgato1, mgato2, llaver1, llaver2, estherra1, estherra2, extinguidor1
            , extinguidor2, linLayEspacioImgGolpesAuto, linLayTxtVisitas, espacioTxtVisitas
            , espacio1, triangulos1, triangulos2, llantar1, llantar2, teclado
            , espacioTxtHistorial2, espacioTxtHistorial1;
    private ImageButton btnRegistrar, btnGrabarVideo,
            btnMicrofono,
            btnMicrofonoDescripcion,
            btnMicrofonoPlacas,
            btnMicrofonoTelefono,
            btnHisto,
            btnOcultarOpciones,
            btnMicrofonoCliente;
    ImageButton btnOcultarOpciones2,
            btnMicrofonoNombreC,
            btnMicrofonoRfcC,
            btnMicrofonoRsC,
            btnMicrofonocpC,
            btnMicrofonoTelC;
    private ImageButton foto1_boton, foto2_boton;
    VideoView videoView;
    ImageView imgView_foto1, imgView_fotoine;
    private TextView textViewMasOpciones, txtEntradaVoz;
    TextView textViewMasOpciones2;
    FirebaseStorage storage;
    StorageReference storageReference;
    Configuracion Conf;
    EditText editTextTel, editTextPlacas, editTextCliente,
            editTextTelC, editTextDescripcion, editTextNombreC, editTextRfcC,
            editTextRsC, editTextcpC;
    /**
     * Captured once when the instance is constructed, so anio, mes and dia below reflect when the
     * screen opened, not the moment of registration.
     */
    Calendar fecha = Calendar.getInstance();
    /**
     * Toggle states for the two show/hide buttons; both start false.
     */
    private boolean mostrarOpciones = false, mostrarOpciones2 = false;
    CheckBox birlo, gato, mgato, llaver, estherra, triangulos, llantar, extinguidor;
    LinearLayout gasolina1, gasolina2, gasolina22, gasolina3, gasolina33
            , km1, km2, linLayTabla, linLayBtnOcultarOpciones, linLayBtnOcultarOpciones2
            , linLayTxtDescripcion, linLayTxtPlaca
            , linLayBtnsVideo_Registro;
    SeekBar seekbar;
    /**
     * mes adds 1 because Calendar months are zero-based; none of the three values is zero-padded.
     */
    int anio = fecha.get(Calendar.YEAR), mes = fecha.get(Calendar.MONTH) + 1, dia = fecha.get(Calendar.DAY_OF_MONTH);
    TextView tempLevel, visitas;
    CheckBox checkEfect;
    EditText km;
    private GridLayout imageGrid;
    private Bitmap originalImage;
    /**
     * Marked grid cells, keyed by the cell's view id as a string and holding the crop that was
     * shown before the cross replaced it. Its size decides whether a damage image is saved, named
     * and sent.
     */
    private HashMap<String, Bitmap> imageMapArray;
    /**
     * Pixel size of one grid cell, set by crearImageViews from the source image divided by
     * GRID_SIZE.
     */
    int cellWidth, cellHeight;
    /**
     * Cells per side, so the grid has 20 × 20 = 400 cells with view ids 1 to 400.
     */
    private static final int GRID_SIZE = 20;
    /**
     * Next id handed out by getNextId; it starts at 1 so cell ids match the 1-based scan in
     * createOriginalImage.
     */
    private int currentId = 1;
    //Imagen golpes auto
    private String imagePath = "";
    private Bitmap imgBitmapGolpesAuto = null;
    //Verificar carga de open cv
    private boolean opencvCargado = false;
    /**
     * Progress overlay shown while registering; Registrar, Registrar2, habilitarBotones and
     * terminar cancel it on their exit paths.
     */
    LoadingProcess loadingProcess;
    /**
     * Guard read by the radio-group listener; it is set to true just before the listener is
     * attached.
     */
    boolean userInteraction = false;
    RadioGroup radioGroup;
    /**
     * Selected ids from the régimen fiscal, uso de CFDI and client spinners. The value -1 stands
     * for the placeholder or no selection, and Registrar rejects it for a list client.
     */
    private int idCf = -1, idusoCfdi = -1, idC = -1;
    Spinner combosclientes, comboregimenfiscal, combousodecfdi;
    /**
     * Request codes for speech input, one per target field. They start at 4, so they never collide
     * with the media codes 0–3 in onActivityResult.
     */
    private static final int TXT_TELEFONO = 4;
    private static final int TXT_DESCRIPCION = 5;
    private static final int TXT_CLIENTE = 6;
    private static final int TXT_TELEFONOC = 7;
    private static final int TXT_NOMBREC = 8;
    private static final int TXT_RFCC = 9;
    private static final int TXT_RAZON_SOCIAL = 10;
    private static final int TXT_CP = 11;
    private static final int TXT_PLACAS = 12;
    private static final int TXT_OBJETOS_VALOR = 13;
    /**
     * ja1 holds the id returned by the first registration request and ja2 the reply to the second;
     * the remaining strings are form values computed in Registrar's getParams.
     */
    String ja1, ja2, numero, numero2, cliente, rfc, rs, rf, usocfdi, cp, tipoC, objp, danios, telefonos, telefonos2;
    /**
     * Parsed server arrays: ja3 holds history rows, ja4 visit data, ja5 the current vehicle
     * record, ja6 the uso de CFDI catalog, ja7 the client list and ja8 the régimen fiscal catalog.
     * Each array is flat, with records laid out at a fixed stride.
     */
    JSONArray ja3, ja4, ja5, ja6, ja7, ja8;
    /**
     * Three random codes are built as digit, letter, digit, letter. nextInt(9) yields 0–8, and
     * Math.round(Math.random()*25) yields 0–25, which is a valid index into the 26-letter arrays;
     * for example 3, index 4, 7, index 0 gives "3e7a".
     */
    int prime = new Random().nextInt(9);
    String[] segundo = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandonsegun = (int) Math.round(Math.random() * 25);
    int tercer = new Random().nextInt(9);
    String[] cuarto = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandoncuart = (int) Math.round(Math.random() * 25);
    String numero_aletorio = prime + segundo[numRandonsegun] + tercer + cuarto[numRandoncuart];
    int prime2 = new Random().nextInt(9);
    String[] segundo2 = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandonsegun2 = (int) Math.round(Math.random() * 25);
    int tercer2 = new Random().nextInt(9);
    String[] cuarto2 = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandoncuart2 = (int) Math.round(Math.random() * 25);
    String numero_aletorio2 = prime2 + segundo2[numRandonsegun2] + tercer2 + cuarto2[numRandoncuart2];
    int prime3 = new Random().nextInt(9);
    String[] segundo3 = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandonsegun3 = (int) Math.round(Math.random() * 25);
    int tercer3 = new Random().nextInt(9);
    String[] cuarto3 = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    int numRandoncuart3 = (int) Math.round(Math.random() * 25);
    /**
     * The three codes are fixed for the lifetime of the instance, so every registration attempt
     * from this screen reuses the same damage-image name.
     */
    String numero_aletorio3 = prime3 + segundo3[numRandonsegun3] + tercer3 + cuarto3[numRandoncuart3];
    String texto;
    /**
     * Volley queue shared by validarPlaca, created on first use and stopped in onDestroy, so the
     * per-keystroke plate checks don't each build a new queue.
     */
    RequestQueue colaPlacas;

    /**
     * Binds every view, sets filters and visibility from Conf flags, loads the plate detector and
     * OpenCV, builds the 400-cell grid and then starts the network loads. Views must be found
     * before any listener or visibility call uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recibir3);

        //GRID DE LAS IMAGENES
        imageGrid = findViewById(R.id.imageGrid);
        // Source picture that the grid slices into cells; createOriginalImage reuses its width and
        // height for the rebuilt bitmap.
        originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_golpes_autos);
        imageMapArray = new HashMap<String, Bitmap>();

        //APARTADOS LLAMADOS AQUI PORQUE SE OCULTARAN
        visitas = findViewById(R.id.visitas);
        espacioTxtVisitas = findViewById(R.id.espacioTxtVisitas);
        linLayTxtVisitas = findViewById(R.id.linLayTxtVisitas);
        linLayImgGolpesAuto = findViewById(R.id.linLayImgGolpesAuto);
        linLayEspacioImgGolpesAuto = findViewById(R.id.linLayEspacioImgGolpesAuto);
        linLayBtnFotoINE = espacioTxtCliente = findViewById(R.id.linLayBtnFotoINE);
        espacioine1 = findViewById(R.id.espacioine1);
        espacioine2 = findViewById(R.id.espacioine2);
        linLayViewfotoine = findViewById(R.id.linLayViewfotoine);
        imgView_fotoine = findViewById(R.id.imgView_fotoine);
        espacioTxtCliente = findViewById(R.id.espacioTxtCliente);
        linLayTxtCliente = findViewById(R.id.linLayTxtCliente);
        linLayBtnFotoINE = findViewById(R.id.linLayBtnFotoINE);
        teclado = findViewById(R.id.teclado);
        //LLAMADO DE LINEARLAYOUT
        linLayBtnFotoPlaca = findViewById(R.id.linLayBtnFotoPlaca);
        linLayEspacioFotoPlaca = findViewById(R.id.linLayEspacioFotoPlaca);
        linLayTxtAudioConvertidoCliente = findViewById(R.id.linLayTxtAudioConvertidoCliente);
        pago1 = findViewById(R.id.pago1);
        pago1.setVisibility(View.GONE);
        linLayTxtAudioConvertidoPlacas = findViewById(R.id.linLayTxtAudioConvertidoPlacas);
        linLayBotonCheck = findViewById(R.id.linLayBotonCheck);
        linLayTxtAudioConvertidoDescripcion = findViewById(R.id.linLayTxtAudioConvertidoDescripcion);
        linLayTxtAudioConvertidoTelefono = findViewById(R.id.linLayTxtAudioConvertidoTelefono);
        //BOTONES
        btnHisto = findViewById(R.id.btnHisto);
        btnMicrofonoPlacas = findViewById(R.id.btnMicrofonoPlacas);
        btnMicrofonoDescripcion = findViewById(R.id.btnMicrofonoDescripcion);
        btnMicrofonoTelefono = findViewById(R.id.btnMicrofonoTelefono);
        btnOcultarOpciones = findViewById(R.id.btnOcultarOpciones);
        btnMicrofonoCliente = findViewById(R.id.btnMicrofonoCliente);
        editTextCliente = findViewById(R.id.editTextCliente);
        textViewMasOpciones = findViewById(R.id.textViewMasOpciones);
        txtEntradaVoz = findViewById(R.id.editTextAudioEnTexto);
        // Uppercases whatever is entered in the valuables field, including text the speech handler
        // sets, because TextView applies its filters inside setText.
        txtEntradaVoz.setFilters(new InputFilter[]{new InputFilter.AllCaps()}); // A MAYUSCULAR
        btnMicrofono = findViewById(R.id.btnMicrofono);
        //apartados ocultos
        linLayTxtAudioConvertido = findViewById(R.id.linLayTxtAudioConvertido);
        linLayBtnMicrofono = findViewById(R.id.linLayBtnMicrofono);
        espacioTxtObjetosValor = findViewById(R.id.espacioTxtObjetosValor);
        linLayTxtGolpe = findViewById(R.id.linLayTxtGolpe);
        checkEfect = findViewById(R.id.checkEfect);
        gasolina1 = findViewById(R.id.gasolina1);
        gasolina22 = findViewById(R.id.gasolina22);
        gasolina2 = findViewById(R.id.gasolina2);
        gasolina33 = findViewById(R.id.gasolina33);
        gasolina3 = findViewById(R.id.gasolina3);
        birlo1 = findViewById(R.id.birlo1);
        birlo2 = findViewById(R.id.birlo2);
        gato1 = findViewById(R.id.gato1);
        gato2 = findViewById(R.id.gato2);
        mgato1 = findViewById(R.id.mgato1);
        mgato2 = findViewById(R.id.mgato2);
        llaver1 = findViewById(R.id.llaver1);
        llaver2 = findViewById(R.id.llaver2);
        estherra1 = findViewById(R.id.estherra1);
        estherra2 = findViewById(R.id.estherra2);
        triangulos1 = findViewById(R.id.triangulos1);
        triangulos2 = findViewById(R.id.triangulos2);
        llantar1 = findViewById(R.id.llantar1);
        llantar2 = findViewById(R.id.llantar2);
        extinguidor1 = findViewById(R.id.extinguidor1);
        extinguidor2 = findViewById(R.id.extinguidor2);
        km1 = findViewById(R.id.km1);
        km2 = findViewById(R.id.km2);
        seekbar = findViewById(R.id.seekbar);
        birlo = findViewById(R.id.birlo);
        gato = findViewById(R.id.gato);
        mgato = findViewById(R.id.mgato);
        llaver = findViewById(R.id.llaver);
        estherra = findViewById(R.id.estherra);
        triangulos = findViewById(R.id.triangulos);
        llantar = findViewById(R.id.llantar);
        extinguidor = findViewById(R.id.extinguidor);
        km = findViewById(R.id.km);
        tempLevel = findViewById(R.id.tempLevel);
        // Numeric keyboard with a decimal point for kilometres; Registrar2 parses this text with
        // Double.parseDouble.
        km.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        linLayTabla = findViewById(R.id.linLayTabla);
        gridList = findViewById(R.id.gridList);
        linLayBtnOcultarOpciones2 = findViewById(R.id.linLayBtnOcultarOpciones2);
        espacioTxtHistorial1 = findViewById(R.id.espacioTxtHistorial1);
        espacioTxtHistorial2 = findViewById(R.id.espacioTxtHistorial2);
        btnOcultarOpciones2 = findViewById(R.id.btnOcultarOpciones2);
        textViewMasOpciones2 = findViewById(R.id.textViewMasOpciones2);
        Cliente21 = findViewById(R.id.Cliente21);
        Cliente22 = findViewById(R.id.Cliente22);
        Cliente23 = findViewById(R.id.Cliente23);
        Cliente24 = findViewById(R.id.Cliente24);
        Cliente25 = findViewById(R.id.Cliente25);
        Cliente26 = findViewById(R.id.Cliente26);
        Cliente27 = findViewById(R.id.Cliente27);
        Cliente28 = findViewById(R.id.Cliente28);
        Cliente29 = findViewById(R.id.Cliente29);
        Cliente210 = findViewById(R.id.Cliente210);
        Cliente211 = findViewById(R.id.Cliente211);
        Cliente212 = findViewById(R.id.Cliente212);
        Cliente213 = findViewById(R.id.Cliente213);
        Cliente214 = findViewById(R.id.Cliente214);
        Cliente215 = findViewById(R.id.Cliente215);
        Cliente216 = findViewById(R.id.Cliente216);
        Cliente217 = findViewById(R.id.Cliente217);
        Cliente218 = findViewById(R.id.Cliente218);
        Cliente219 = findViewById(R.id.Cliente219);
        Cliente220 = findViewById(R.id.Cliente220);
        Cliente221 = findViewById(R.id.Cliente221);
        Cliente222 = findViewById(R.id.Cliente222);
        Cliente223 = findViewById(R.id.Cliente223);
        Cliente224 = findViewById(R.id.Cliente224);
        Cliente225 = findViewById(R.id.Cliente225);
        combosclientes = findViewById(R.id.combotipo);
        comboregimenfiscal = findViewById(R.id.comboregimenfiscal);
        combousodecfdi = findViewById(R.id.combousodecfdi);
        radioGroup = findViewById(R.id.radioGroupTipoC);
        editTextNombreC = findViewById(R.id.editTextNombreC);
        editTextTelC = findViewById(R.id.editTextTelC);
        editTextRfcC = findViewById(R.id.editTextRfcC);
        editTextRsC = findViewById(R.id.editTextRsC);
        editTextcpC = findViewById(R.id.editTextcpC);
        btnMicrofonoNombreC = findViewById(R.id.btnMicrofonoNombreC);
        btnMicrofonoTelC = findViewById(R.id.btnMicrofonoTelC);
        btnMicrofonoRfcC = findViewById(R.id.btnMicrofonoRfcC);
        btnMicrofonoRsC = findViewById(R.id.btnMicrofonoRsC);
        btnMicrofonocpC = findViewById(R.id.btnMicrofonocpC);
        // Created once here and reused by every registration attempt.
        loadingProcess = new LoadingProcess(this);
        // The first option is checked before the listener below exists, so no change callback
        // fires for this default.
        radioGroup.check(R.id.radioButton1);
        userInteraction = true;
        // Switches the client rows when the user changes the client type. The first button shows
        // Cliente21–Cliente24 only; the second shows every row except Cliente24 and, when
        // getFotoIne is "1", also the INE photo button and its spacers.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Asegúrate de que el cambio fue causado por una interacción del usuario.
            if (userInteraction) {
                // Verifica qué RadioButton está seleccionado.
                if (checkedId == R.id.radioButton1) {
                    Cliente21.setVisibility(View.VISIBLE);
                    Cliente22.setVisibility(View.VISIBLE);
                    Cliente23.setVisibility(View.VISIBLE);
                    Cliente24.setVisibility(View.VISIBLE);
                    Cliente25.setVisibility(View.GONE);
                    Cliente26.setVisibility(View.GONE);
                    Cliente27.setVisibility(View.GONE);
                    Cliente28.setVisibility(View.GONE);
                    Cliente29.setVisibility(View.GONE);
                    Cliente210.setVisibility(View.GONE);
                    Cliente211.setVisibility(View.GONE);
                    Cliente212.setVisibility(View.GONE);
                    Cliente213.setVisibility(View.GONE);
                    Cliente214.setVisibility(View.GONE);
                    Cliente215.setVisibility(View.GONE);
                    Cliente216.setVisibility(View.GONE);
                    Cliente217.setVisibility(View.GONE);
                    Cliente218.setVisibility(View.GONE);
                    Cliente219.setVisibility(View.GONE);
                    Cliente220.setVisibility(View.GONE);
                    Cliente221.setVisibility(View.GONE);
                    Cliente222.setVisibility(View.GONE);
                    Cliente223.setVisibility(View.GONE);
                    Cliente224.setVisibility(View.GONE);
                    Cliente225.setVisibility(View.GONE);
                } else if (checkedId == R.id.radioButton2) {
                    Cliente21.setVisibility(View.VISIBLE);
                    Cliente22.setVisibility(View.VISIBLE);
                    Cliente23.setVisibility(View.VISIBLE);
                    Cliente24.setVisibility(View.GONE);
                    Cliente25.setVisibility(View.VISIBLE);
                    Cliente26.setVisibility(View.VISIBLE);
                    Cliente27.setVisibility(View.VISIBLE);
                    Cliente28.setVisibility(View.VISIBLE);
                    Cliente29.setVisibility(View.VISIBLE);
                    Cliente210.setVisibility(View.VISIBLE);
                    Cliente211.setVisibility(View.VISIBLE);
                    Cliente212.setVisibility(View.VISIBLE);
                    Cliente213.setVisibility(View.VISIBLE);
                    Cliente214.setVisibility(View.VISIBLE);
                    Cliente215.setVisibility(View.VISIBLE);
                    Cliente216.setVisibility(View.VISIBLE);
                    Cliente217.setVisibility(View.VISIBLE);
                    Cliente218.setVisibility(View.VISIBLE);
                    Cliente219.setVisibility(View.VISIBLE);
                    Cliente220.setVisibility(View.VISIBLE);
                    Cliente221.setVisibility(View.VISIBLE);
                    Cliente222.setVisibility(View.VISIBLE);
                    Cliente223.setVisibility(View.VISIBLE);
                    Cliente224.setVisibility(View.VISIBLE);
                    Cliente225.setVisibility(View.VISIBLE);
                    // The INE controls are made visible only here; switching back to the first
                    // button does not hide them again.
                    if ("1".equals(Conf.getFotoIne())) {
                        espacioine1.setVisibility(View.VISIBLE);
                        linLayBtnFotoINE.setVisibility(View.VISIBLE);
                        espacioine2.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Each microphone button opens speech input with its own prompt. The field constant
        // doubles as the request code, which is how onActivityResult knows which field receives
        // the text.
        btnMicrofonoTelC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga el número de teléfono", TXT_TELEFONOC);
            }
        });
        btnMicrofonoNombreC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga el nombre del Cliente", TXT_NOMBREC);
            }
        });
        btnMicrofonoRfcC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga el RFC del Cliente", TXT_RFCC);
            }
        });
        btnMicrofonoRsC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga la Razón Social del Cliente", TXT_RAZON_SOCIAL);
            }
        });
        btnMicrofonocpC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga el CP del Cliente", TXT_CP);
            }
        });
        btnMicrofono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("¿Que objetos de valor deja?", TXT_OBJETOS_VALOR);
            }
        });
        btnMicrofonoPlacas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga la placa del atomóvil", TXT_PLACAS);
            }
        });
        btnMicrofonoDescripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Describa el atomóvil", TXT_DESCRIPCION);
            }
        });
        btnMicrofonoTelefono.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga el número de teléfono", TXT_TELEFONO);
            }
        });
        btnMicrofonoCliente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga el nombre del cliente", TXT_CLIENTE);
            }
        });

        // Root storage reference for the direct-upload path that Registrar2 uses when the offline
        // queue is full.
        storage = FirebaseStorage.getInstance();
        // Create a storage reference from our app
        storageReference = storage.getReference();
        // Conf is created here, after the radio listener is attached; that listener reads Conf
        // only when it fires, so the value is set by then.
        Conf = new Configuracion(this);
        editTextPlacas = findViewById(R.id.editTextPlacas);
        editTextDescripcion = findViewById(R.id.editTextDescripcion);
        //teléfonos Validación
        editTextTel = findViewById(R.id.editTextTel);
        // Hooks both phone fields to the same validator whose isValidPhoneNumber check Registrar
        // uses later.
        PhoneNumberValidator.validatePhoneNumber(editTextTel);
        PhoneNumberValidator.validatePhoneNumber(editTextTelC);
        editTextTel.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextcpC.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        //Fin Teléfonos
        editTextPlacas.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});
        // setFilters replaces a field's whole filter array, so after these calls the
        // whitespace-rejecting filter and AllCaps are the only filters on the plate and phone
        // fields.
        editTextTel.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});
        editTextTelC.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextTelC.setFilters(new InputFilter[]{filter, new InputFilter.AllCaps()});
        // Every edit that leaves at least 3 characters after trimming sends a plate check.
        // Programmatic setText calls, from traerDatos, plate detection or speech, trigger it too.
        editTextPlacas.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String placas = s.toString().trim();
                // Example: typing "AB" sends nothing, the third character sends "ABC", and each
                // later keystroke sends another request whose reply can reshape the form.
                if (placas.length() >= 3) {
                    validarPlaca(placas);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editTextCliente.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextDescripcion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextNombreC.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // These filters run in order: uppercase the input, cap the field at 13 characters, then
        // drop spaces from the inserted chunk. Returning null keeps the input as it is.
        editTextRfcC.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(13),
                (source, start, end, dest, dstart, dend) -> {
                    // Verificar si el texto ingresado contiene espacios.
                    if (source.toString().contains(" ")) {
                        // Si contiene espacios, se eliminan.
                        return source.toString().replace(" ", "");
                    }
                    return null; // Si no contiene espacio, permitir el carácter.
                }
        });
        editTextRsC.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        foto1_boton = findViewById(R.id.foto1_boton);
        foto2_boton = findViewById(R.id.foto2_boton);
        linLayTxtTel = findViewById(R.id.linLayTxtTel);
        espacioTxtTel = findViewById(R.id.espacioTxtTel);
        linLayTxtPlaca = findViewById(R.id.linLayTxtPlaca);
        linLayTxtDescripcion = findViewById(R.id.linLayTxtDescripcion);
        linLayBtnsVideo_Registro = findViewById(R.id.linLayBtnsVideo_Registro);
        linLayViewfoto1 = findViewById(R.id.linLayViewfoto1);
        linLayVideo = findViewById(R.id.linLayVideo);
        espacio1 = findViewById(R.id.espacio1);
        espacio2 = findViewById(R.id.espacio2);
        espacio4 = findViewById(R.id.espacio4);
        espacioTxtDescripcion = findViewById(R.id.espacioTxtDescripcion);
        imgView_foto1 = findViewById(R.id.imgView_foto1);
        btnGrabarVideo = findViewById(R.id.btnGrabarVideo);
        btnRegistrar = findViewById(R.id.btnRegistrar);
        videoView = findViewById(R.id.videoView);
        // A model that fails to load only turns off automatic plate reading; the rest of the
        // screen still works.
        try {
            objectDetectorClass = new objectDetectorClass(getAssets(), "PLacaLKM.tflite", "labelmapTf.txt", 320);
            Log.e("MainActivity", "Modelo cargado correctamente");
            modeloCargado = true;
        } catch (IOException e) {
            modeloCargado = false;
            Log.e("MainActivity", "Error al cargar modelo");
        }
        // Accessory checklist rows appear only when getAccesorios is "1"; gasolina22 and
        // gasolina33 stay hidden in both branches.
        if (Conf.getAccesorios().equals("1")) {
            gasolina1.setVisibility(View.VISIBLE);
            gasolina22.setVisibility(View.GONE);
            gasolina2.setVisibility(View.VISIBLE);
            gasolina3.setVisibility(View.VISIBLE);
            gasolina33.setVisibility(View.GONE);
            birlo1.setVisibility(View.VISIBLE);
            birlo2.setVisibility(View.VISIBLE);
            gato1.setVisibility(View.VISIBLE);
            gato2.setVisibility(View.VISIBLE);
            mgato1.setVisibility(View.VISIBLE);
            mgato2.setVisibility(View.VISIBLE);
            llaver1.setVisibility(View.VISIBLE);
            llaver2.setVisibility(View.VISIBLE);
            estherra1.setVisibility(View.VISIBLE);
            estherra2.setVisibility(View.VISIBLE);
            triangulos1.setVisibility(View.VISIBLE);
            triangulos2.setVisibility(View.VISIBLE);
            llantar1.setVisibility(View.VISIBLE);
            llantar2.setVisibility(View.VISIBLE);
            extinguidor1.setVisibility(View.VISIBLE);
            extinguidor2.setVisibility(View.VISIBLE);
            km1.setVisibility(View.VISIBLE);
            km2.setVisibility(View.VISIBLE);
        } else {
            gasolina1.setVisibility(View.GONE);
            gasolina22.setVisibility(View.GONE);
            gasolina2.setVisibility(View.GONE);
            gasolina3.setVisibility(View.GONE);
            gasolina33.setVisibility(View.GONE);
            birlo1.setVisibility(View.GONE);
            birlo2.setVisibility(View.GONE);
            gato1.setVisibility(View.GONE);
            gato2.setVisibility(View.GONE);
            mgato1.setVisibility(View.GONE);
            mgato2.setVisibility(View.GONE);
            llaver1.setVisibility(View.GONE);
            llaver2.setVisibility(View.GONE);
            estherra1.setVisibility(View.GONE);
            estherra2.setVisibility(View.GONE);
            triangulos1.setVisibility(View.GONE);
            triangulos2.setVisibility(View.GONE);
            llantar1.setVisibility(View.GONE);
            llantar2.setVisibility(View.GONE);
            extinguidor1.setVisibility(View.GONE);
            extinguidor2.setVisibility(View.GONE);
            km1.setVisibility(View.GONE);
            km2.setVisibility(View.GONE);
        }
        // Net effect of each tap, since MostrarOpciones2 is followed by explicit overrides. From
        // false, the visits row shows but the table and lower spacer are hidden, and the label
        // reads "Ver Más". From true, the table and both spacers show, and the label reads "Ver
        // Menos".
        btnOcultarOpciones2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mostrarOpciones2) {
                    MostrarOpciones2(false); // Oculta las opciones cuando está abierto
                    mostrarOpciones2 = !mostrarOpciones2; // Cambia el estado
                    btnOcultarOpciones2.setImageResource(R.drawable.ic_ocultar_opciones);
                    textViewMasOpciones2.setText("Ver Menos");
                    espacioTxtHistorial1.setVisibility(View.VISIBLE);
                    linLayTabla.setVisibility(View.VISIBLE);
                    espacioTxtHistorial2.setVisibility(View.VISIBLE);
                } else {
                    MostrarOpciones2(true); // Muestra las opciones cuando está cerrado
                    mostrarOpciones2 = !mostrarOpciones2; // Cambia el estado
                    btnOcultarOpciones2.setImageResource(R.drawable.ic_mostrar_opciones);
                    textViewMasOpciones2.setText("Ver Más");
                    linLayTabla.setVisibility(View.GONE);
                    espacioTxtHistorial2.setVisibility(View.GONE);
                }
            }
        });
        // The container holding btnOcultarOpciones is hidden here, and the optional sections are
        // shown at start. mostrarOpciones still starts false, so a tap on the button would run the
        // show branch first.
        linLayBtnOcultarOpciones = findViewById(R.id.linLayBtnOcultarOpciones);
        linLayBtnOcultarOpciones.setVisibility(View.GONE);
        MostrarOpciones(true);
        btnOcultarOpciones.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mostrarOpciones) {
                    MostrarOpciones(false); // Oculta las opciones cuando está abierto
                    mostrarOpciones = !mostrarOpciones; // Cambia el estado
                    btnOcultarOpciones.setImageResource(R.drawable.ic_mostrar_opciones);
                    textViewMasOpciones.setText("Mas opciones");
                } else {
                    MostrarOpciones(true); // Muestra las opciones cuando está cerrado
                    mostrarOpciones = !mostrarOpciones; // Cambia el estado
                    btnOcultarOpciones.setImageResource(R.drawable.ic_ocultar_opciones);
                    textViewMasOpciones.setText("Menos opciones");
                }
            }
        });
        // With preentrada on, the check-button row is hidden; the same flag later decides whether
        // traerDatos loads the history.
        if (Conf.getPreentrada().equals("1")) {
            linLayBotonCheck.setVisibility(View.GONE);
        }
        // Plate photo: getFotop "1" uses the detecting capture (request 0); otherwise getFotoNP
        // "1" uses the plain one (request 1). With neither flag nothing launches, but foto is
        // still set to 1.
        foto1_boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foto = 1;// foto relacionada a BtnTomarFoto1
                // Throwable is caught so that a failure while building the capture, such as a
                // FileProvider error, is logged instead of ending the screen.
                try {
                    if (Conf.getFotop().equals("1")) {
                        imgFoto();
                    } else if (Conf.getFotoNP().equals("1")) {
                        imgFoto2();
                    }
                } catch (Throwable throwable) {
                    Log.e("ERROR", throwable.toString());
                }
            }
        });
        foto2_boton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foto2 = 3;
                try {
                    imgFoto3();
                } catch (Throwable throwable) {
                    Log.e("ERROR", throwable.toString());
                }
            }
        });
        // foto = 2 is set before the capture, so Registrar2 will handle both the plate photo (when
        // its path is set) and the video.
        btnGrabarVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foto = 2;// foto relacionada a BtnTomarVideo
                video();
            }
        });
        // Disables the button first so repeated taps can't start a second registration; each
        // failure path later calls habilitarBotones to re-enable it.
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRegistrar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRegistrar, 0);
                loadingProcess.show();
                // Damage-image name: "app", the year, the unpadded month and day, then the three
                // random codes; for example, month 1 and day 12 add the digits "112" after the
                // year.
                nombreImagenAuto = "app" + anio + mes + dia + numero_aletorio2 + numero_aletorio + numero_aletorio3 + ".png";
                Log.e("ASYNCAWAIT", "ARRAY: " + imageMapArray.size());
                // Only when at least one cell is marked is the grid redrawn into one bitmap and
                // written to a local file; Registrar blanks the name otherwise.
                if (imageMapArray.size() > 0) {
                    rutaImagenAuto = GuardarImagenLocal.saveBitmapToFile(createOriginalImage(), Recibir3.this, "imgGolpesAuto.png");
                }
                // foto picks which media Registrar2 handles: 1 for the photo, 2 for the photo and
                // video, 0 for none.
                Registrar(foto);
            }
        });
        // Four progress dialogs; the upload failure handlers and alertaErrorAlRegistrar dismiss
        // them.
        pd = new ProgressDialog(this);
        pd.setMessage("Registrando...");
        pd2 = new ProgressDialog(this);
        pd2.setMessage("Subiendo imagenes..");
        pd3 = new ProgressDialog(this);
        pd3.setMessage("Subiendo imagenes.");
        pd4 = new ProgressDialog(this);
        pd4.setMessage("Subiendo video...");
        // Maps fuel-gauge positions to labels, from 0 "E" through 8 "F". Registrar2 sends the raw
        // position, not the label.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                String nivel;
                // Example: position 3 shows "< 1/2" and position 4 shows "1/2"; anything outside
                // 0–8 shows "Desconocido".
                switch (seekBar.getProgress()) {
                    case 0:
                        nivel = "E";
                        break;
                    case 1:
                        nivel = "< 1/4";
                        break;
                    case 2:
                        nivel = "1/4";
                        break;
                    case 3:
                        nivel = "< 1/2";
                        break;
                    case 4:
                        nivel = "1/2";
                        break;
                    case 5:
                        nivel = "< 3/4";
                        break;
                    case 6:
                        nivel = "3/4";
                        break;
                    case 7:
                        nivel = "< 1";
                        break;
                    case 8:
                        nivel = "F";
                        break;
                    default:
                        nivel = "Desconocido";
                        break;
                }
                tempLevel.setText(nivel);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Repeats the same mapping when the thumb is released, so the label matches the
                // final position.
                int progress = seekBar.getProgress();
                String nivel;
                switch (progress) {
                    case 0:
                        nivel = "E";
                        break;
                    case 1:
                        nivel = "< 1/4";
                        break;
                    case 2:
                        nivel = "1/4";
                        break;
                    case 3:
                        nivel = "< 1/2";
                        break;
                    case 4:
                        nivel = "1/2";
                        break;
                    case 5:
                        nivel = "< 3/4";
                        break;
                    case 6:
                        nivel = "3/4";
                        break;
                    case 7:
                        nivel = "< 1";
                        break;
                    case 8:
                        nivel = "F";
                        break;
                    default:
                        nivel = "Desconocido";
                        break;
                }
                // Muestra el nivel seleccionado
                tempLevel.setText(nivel);
            }
        });
        //Cargar si se tiene acceso a opencv
        if (!OpenCVLoader.initDebug()) {
            // opencvCargado gates the date-time overlay that is applied to photos from request
            // code 0.
            opencvCargado = false;
            Log.e("OpenCV", "No se pudo cargar OpenCV");
        } else {
            opencvCargado = true;
            Log.d("OpenCV", "OpenCV cargado correctamente");
        }
        // The grid must exist before any registration, since createOriginalImage reads all 400
        // cell views.
        crearImageViews();

        // These loads run concurrently and fill separate fields; only traerDatos and regimenFiscal
        // chain further requests.
        traerDatos();
        listaClientes();
        regimenFiscal();
    }

    //FIN DE OnCreate

    public void traerDatos() {
        // Loads the current vehicle record for Conf's plate id, puts its plate into the form and,
        // with preentrada on, starts the history chain. historial runs only after setText because
        // it reads the plate from the field.
        String URL = "https://tech.elkm.mx/app/t_42.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Joins arrays the server sends back to back: "[a,b ][ c]" becomes "[a,b,c]", one
                // flat array.
                response = response.replace(" ][ ", ",");
                if (response.length() > 0) {
                    try {
                        // Kept in ja5 for historial_relleno, which later reads indexes 5, 6 and 8.
                        ja5 = new JSONArray(response);
                        // Index 7 holds the plate. Setting it fires the plate watcher, so a
                        // validarPlaca check follows.
                        editTextPlacas.setText(ja5.getString(7));
                        if (Conf.getPreentrada().equals("1")) {
                            historial();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server whether the plate is in process. "ocupada" hides the entry sections,
     * accessory checklist and video/register row and shows a notice; "disponible" restores them;
     * any other reply changes nothing.
     */
    private void validarPlaca(String placas) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://tech.elkm.mx/app/t_99.php",
                response -> {
                    Log.e("Andrea1", "response: " + response);
                    // The whole body is compared exactly, so surrounding whitespace or a different
                    // case falls through to no change.
                    if (response.equals("ocupada")) {
                        espacioTxtDescripcion.setVisibility(View.GONE);
                        linLayTxtDescripcion.setVisibility(View.GONE);
                        linLayTxtAudioConvertidoDescripcion.setVisibility(View.GONE);
                        espacioTxtTel.setVisibility(View.GONE);
                        linLayTxtTel.setVisibility(View.GONE);
                        linLayTxtAudioConvertidoTelefono.setVisibility(View.GONE);
                        espacioTxtObjetosValor.setVisibility(View.GONE);
                        linLayBtnMicrofono.setVisibility(View.GONE);
                        linLayTxtAudioConvertido.setVisibility(View.GONE);
                        //golpes
                        linLayEspacioImgGolpesAuto.setVisibility(View.GONE);
                        linLayTxtGolpe.setVisibility(View.GONE);
                        linLayImgGolpesAuto.setVisibility(View.GONE);
                        //cliente
                        espacioTxtCliente.setVisibility(View.GONE);
                        linLayTxtCliente.setVisibility(View.GONE);
                        linLayTxtAudioConvertidoCliente.setVisibility(View.GONE);
                        //Visitas
                        linLayTxtVisitas.setVisibility(View.GONE);
                        espacioTxtVisitas.setVisibility(View.GONE);
                        // Client rows are hidden here only when the client feature is on;
                        // otherwise they keep their current state.
                        if (Conf.getCliente().equals("1")) {
                            espacioTxtCliente.setVisibility(View.GONE);
                            linLayTxtCliente.setVisibility(View.GONE);
                            linLayTxtAudioConvertidoCliente.setVisibility(View.GONE);
                            Cliente21.setVisibility(View.GONE);
                            Cliente22.setVisibility(View.GONE);
                            Cliente23.setVisibility(View.GONE);
                            Cliente24.setVisibility(View.GONE);
                            Cliente25.setVisibility(View.GONE);
                            Cliente26.setVisibility(View.GONE);
                            Cliente27.setVisibility(View.GONE);
                            Cliente28.setVisibility(View.GONE);
                            Cliente29.setVisibility(View.GONE);
                            Cliente210.setVisibility(View.GONE);
                            Cliente211.setVisibility(View.GONE);
                            Cliente212.setVisibility(View.GONE);
                            Cliente213.setVisibility(View.GONE);
                            Cliente214.setVisibility(View.GONE);
                            Cliente215.setVisibility(View.GONE);
                            Cliente216.setVisibility(View.GONE);
                            Cliente217.setVisibility(View.GONE);
                            Cliente218.setVisibility(View.GONE);
                            Cliente219.setVisibility(View.GONE);
                            Cliente220.setVisibility(View.GONE);
                            Cliente221.setVisibility(View.GONE);
                            Cliente222.setVisibility(View.GONE);
                            Cliente223.setVisibility(View.GONE);
                            Cliente224.setVisibility(View.GONE);
                            Cliente225.setVisibility(View.GONE);
                        }
                        //checklis accesorios
                        if (Conf.getAccesorios().equals("1")) {
                            gasolina1.setVisibility(View.GONE);
                            gasolina22.setVisibility(View.GONE);
                            gasolina2.setVisibility(View.GONE);
                            gasolina3.setVisibility(View.GONE);
                            gasolina33.setVisibility(View.GONE);
                            birlo1.setVisibility(View.GONE);
                            birlo2.setVisibility(View.GONE);
                            gato1.setVisibility(View.GONE);
                            gato2.setVisibility(View.GONE);
                            mgato1.setVisibility(View.GONE);
                            mgato2.setVisibility(View.GONE);
                            llaver1.setVisibility(View.GONE);
                            llaver2.setVisibility(View.GONE);
                            estherra1.setVisibility(View.GONE);
                            estherra2.setVisibility(View.GONE);
                            triangulos1.setVisibility(View.GONE);
                            triangulos2.setVisibility(View.GONE);
                            llantar1.setVisibility(View.GONE);
                            llantar2.setVisibility(View.GONE);
                            extinguidor1.setVisibility(View.GONE);
                            extinguidor2.setVisibility(View.GONE);
                            km1.setVisibility(View.GONE);
                            km2.setVisibility(View.GONE);
                        }
                        // Hiding this row removes the register button, so a plate in process
                        // cannot be submitted until a later reply says "disponible".
                        linLayBtnsVideo_Registro.setVisibility(View.GONE);
                        // Inside the lambda, "this" is still the activity, because lambdas do not
                        // rebind it the way anonymous classes do.
                        AlertaGeneral.showCustomDialog(this,
                                new DialogCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                    }
                                },
                                "", "Esta placa se encuentra en proceso.", false, true);
                    } else if (response.equals("disponible")) {
                        // Restores the sections the same way MostrarOpciones(true) does; the phone
                        // rows are only ever hidden in this branch, never shown.
                        espacioTxtDescripcion.setVisibility(View.VISIBLE);
                        linLayTxtDescripcion.setVisibility(View.VISIBLE);
                        linLayTxtAudioConvertidoDescripcion.setVisibility(View.VISIBLE);
                        if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {
                            espacioTxtTel.setVisibility(View.GONE);
                            linLayTxtTel.setVisibility(View.GONE);
                            linLayTxtAudioConvertidoTelefono.setVisibility(View.GONE);
                        }
                        if (Conf.getObjetos().equals("1")) {
                            espacioTxtObjetosValor.setVisibility(View.VISIBLE);
                            linLayBtnMicrofono.setVisibility(View.VISIBLE);
                            linLayTxtAudioConvertido.setVisibility(View.VISIBLE);
                        }
                        if (Conf.getDanios().equals("1")) {
                            linLayEspacioImgGolpesAuto.setVisibility(View.VISIBLE);
                            linLayTxtGolpe.setVisibility(View.VISIBLE);
                            linLayImgGolpesAuto.setVisibility(View.VISIBLE);
                        }
                        if (Conf.getCliente().equals("1")) {
                            espacioTxtCliente.setVisibility(View.GONE);
                            linLayTxtCliente.setVisibility(View.GONE);
                            linLayTxtAudioConvertidoCliente.setVisibility(View.GONE);
                            Cliente21.setVisibility(View.VISIBLE);
                            Cliente22.setVisibility(View.VISIBLE);
                            Cliente23.setVisibility(View.VISIBLE);
                            Cliente24.setVisibility(View.VISIBLE);
                            Cliente25.setVisibility(View.GONE);
                            Cliente26.setVisibility(View.GONE);
                            Cliente27.setVisibility(View.GONE);
                            Cliente28.setVisibility(View.GONE);
                            Cliente29.setVisibility(View.GONE);
                            Cliente210.setVisibility(View.GONE);
                            Cliente211.setVisibility(View.GONE);
                            Cliente212.setVisibility(View.GONE);
                            Cliente213.setVisibility(View.GONE);
                            Cliente214.setVisibility(View.GONE);
                            Cliente215.setVisibility(View.GONE);
                            Cliente216.setVisibility(View.GONE);
                            Cliente217.setVisibility(View.GONE);
                            Cliente218.setVisibility(View.GONE);
                            Cliente219.setVisibility(View.GONE);
                            Cliente220.setVisibility(View.GONE);
                            Cliente221.setVisibility(View.GONE);
                            Cliente222.setVisibility(View.GONE);
                            Cliente223.setVisibility(View.GONE);
                            Cliente224.setVisibility(View.GONE);
                            Cliente225.setVisibility(View.GONE);
                        }
                        //checklis accesorios
                        if (Conf.getAccesorios().equals("1")) {
                        gasolina1.setVisibility(View.VISIBLE);
                        gasolina22.setVisibility(View.GONE);
                        gasolina2.setVisibility(View.VISIBLE);
                        gasolina3.setVisibility(View.VISIBLE);
                        gasolina33.setVisibility(View.GONE);
                        birlo1.setVisibility(View.VISIBLE);
                        birlo2.setVisibility(View.VISIBLE);
                        gato1.setVisibility(View.VISIBLE);
                        gato2.setVisibility(View.VISIBLE);
                        mgato1.setVisibility(View.VISIBLE);
                        mgato2.setVisibility(View.VISIBLE);
                        llaver1.setVisibility(View.VISIBLE);
                        llaver2.setVisibility(View.VISIBLE);
                        estherra1.setVisibility(View.VISIBLE);
                        estherra2.setVisibility(View.VISIBLE);
                        triangulos1.setVisibility(View.VISIBLE);
                        triangulos2.setVisibility(View.VISIBLE);
                        llantar1.setVisibility(View.VISIBLE);
                        llantar2.setVisibility(View.VISIBLE);
                        extinguidor1.setVisibility(View.VISIBLE);
                        extinguidor2.setVisibility(View.VISIBLE);
                        km1.setVisibility(View.VISIBLE);
                        km2.setVisibility(View.VISIBLE);
                    }
                        // Re-enables submitting for an available plate.
                        linLayBtnsVideo_Registro.setVisibility(View.VISIBLE);
                    }
                }, error -> {
            Log.e("PLACA", error.toString());
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("placas", placas);
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                Log.e("Andrea1", "params: " + params);
                return params;
            }
        };
        // Creates the shared queue lazily on the first check.
        if (colaPlacas == null) {
            colaPlacas = Volley.newRequestQueue(this);
        }
        RequestQueue queue = colaPlacas;
        queue.add(request);
    }

    /**
     * Edits editTextTel from a keypad key. "⌫" removes the last character and leaves an empty
     * field unchanged; any other key text is appended, so "55" followed by "1" gives "551".
     */
    private void onButtonClick(String text) {
        String current = editTextTel.getText().toString(); // Obtiene el texto actual de EditText
        switch (text) {
            case "⌫":
                // Borra el último carácter
                if (!current.isEmpty()) {
                    editTextTel.setText(current.substring(0, current.length() - 1));
                }
                break;
            default:
                // Agrega el número al EditText
                editTextTel.setText(current + text);
                break;
        }
    }

    /**
     * Rejects an inserted chunk that contains any space character by returning "", so pasting "ABC
     * 123" inserts nothing at all; returning null accepts the chunk as typed.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Scans only the inserted range start..end, not the text already in the field.
            for (int i = start; i < end; ++i) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Shows or hides the optional entry sections, consulting Conf flags when showing. The
     * description is always shown, the valuables and damage grid only when their flags are "1",
     * and the first-type client rows when getCliente is "1".
     */
    private void MostrarOpciones(boolean mostrarOpciones) {
        if (mostrarOpciones) {
            espacioTxtDescripcion.setVisibility(View.VISIBLE);
            linLayTxtDescripcion.setVisibility(View.VISIBLE);
            linLayTxtAudioConvertidoDescripcion.setVisibility(View.VISIBLE);
            // The phone rows are hidden when either flag is "1" and otherwise left as they are;
            // this method never makes them visible.
            if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {
                espacioTxtTel.setVisibility(View.GONE);
                linLayTxtTel.setVisibility(View.GONE);
                linLayTxtAudioConvertidoTelefono.setVisibility(View.GONE);
            }
            if (Conf.getObjetos().equals("1")) {
                espacioTxtObjetosValor.setVisibility(View.VISIBLE);
                linLayBtnMicrofono.setVisibility(View.VISIBLE);
                linLayTxtAudioConvertido.setVisibility(View.VISIBLE);
            }
            if (Conf.getDanios().equals("1")) {
                linLayEspacioImgGolpesAuto.setVisibility(View.VISIBLE);
                linLayTxtGolpe.setVisibility(View.VISIBLE);
                linLayImgGolpesAuto.setVisibility(View.VISIBLE);
            }
            if (Conf.getCliente().equals("1")) {
                espacioTxtCliente.setVisibility(View.GONE);
                linLayTxtCliente.setVisibility(View.GONE);
                linLayTxtAudioConvertidoCliente.setVisibility(View.GONE);
                Cliente21.setVisibility(View.VISIBLE);
                Cliente22.setVisibility(View.VISIBLE);
                Cliente23.setVisibility(View.VISIBLE);
                Cliente24.setVisibility(View.VISIBLE);
                Cliente25.setVisibility(View.GONE);
                Cliente26.setVisibility(View.GONE);
                Cliente27.setVisibility(View.GONE);
                Cliente28.setVisibility(View.GONE);
                Cliente29.setVisibility(View.GONE);
                Cliente210.setVisibility(View.GONE);
                Cliente211.setVisibility(View.GONE);
                Cliente212.setVisibility(View.GONE);
                Cliente213.setVisibility(View.GONE);
                Cliente214.setVisibility(View.GONE);
                Cliente215.setVisibility(View.GONE);
                Cliente216.setVisibility(View.GONE);
                Cliente217.setVisibility(View.GONE);
                Cliente218.setVisibility(View.GONE);
                Cliente219.setVisibility(View.GONE);
                Cliente220.setVisibility(View.GONE);
                Cliente221.setVisibility(View.GONE);
                Cliente222.setVisibility(View.GONE);
                Cliente223.setVisibility(View.GONE);
                Cliente224.setVisibility(View.GONE);
                Cliente225.setVisibility(View.GONE);
            }
        } else {
            // Hiding is unconditional and also covers the visits rows, which the show branch
            // leaves untouched.
            espacioTxtDescripcion.setVisibility(View.GONE);
            linLayTxtDescripcion.setVisibility(View.GONE);
            linLayTxtAudioConvertidoDescripcion.setVisibility(View.GONE);
            espacioTxtTel.setVisibility(View.GONE);
            linLayTxtTel.setVisibility(View.GONE);
            linLayTxtAudioConvertidoTelefono.setVisibility(View.GONE);
            espacioTxtObjetosValor.setVisibility(View.GONE);
            linLayBtnMicrofono.setVisibility(View.GONE);
            linLayTxtAudioConvertido.setVisibility(View.GONE);
            //golpes
            linLayEspacioImgGolpesAuto.setVisibility(View.GONE);
            linLayTxtGolpe.setVisibility(View.GONE);
            linLayImgGolpesAuto.setVisibility(View.GONE);
            //cliente
            espacioTxtCliente.setVisibility(View.GONE);
            linLayTxtCliente.setVisibility(View.GONE);
            linLayTxtAudioConvertidoCliente.setVisibility(View.GONE);
            //Visitas
            linLayTxtVisitas.setVisibility(View.GONE);
            espacioTxtVisitas.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the history table, lower spacer and visits rows, or hides only the table and spacer;
     * once shown, the visits rows stay visible here.
     */
    private void MostrarOpciones2(boolean mostrarOpciones2) {
        if (mostrarOpciones2) {
            linLayTabla.setVisibility(View.VISIBLE);
            espacioTxtHistorial2.setVisibility(View.VISIBLE);
            //Visitas
            linLayTxtVisitas.setVisibility(View.VISIBLE);
            espacioTxtVisitas.setVisibility(View.VISIBLE);
        } else {
            linLayTabla.setVisibility(View.GONE);
            espacioTxtHistorial2.setVisibility(View.GONE);
        }
    }

    //GOLPES AUTO
    private Bitmap createOriginalImage() {//crear bitmap para el grid
        // Rebuilds a full-size ARGB_8888 bitmap from what each cell currently displays: marked
        // cells contribute their cross and unmarked ones their original crop. Pixels beyond 20 ×
        // cellWidth or 20 × cellHeight stay transparent.
        Bitmap originalImage = Bitmap.createBitmap(this.originalImage.getWidth(), this.originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        int idImage = 1;
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                // Looks cells up by ids 1–400 in row-major order, the same order crearImageViews
                // assigned them, so id 23 lands at row 1, column 2.
                ImageView imageView = findViewById(idImage); // Obtener la vista ImageView por su id
                idImage++;
                // The cast relies on each cell showing a BitmapDrawable, which holds because the
                // grid code sets only bitmaps on these views.
                Bitmap croppedImage = ((BitmapDrawable) imageView.getDrawable()).getBitmap(); // Obtener el recorte de la imagen de la celda del grid

                // Cell origin in the rebuilt image; for example, cellWidth 40 puts column 3 at x =
                // 120.
                int x = col * cellWidth;
                int y = row * cellHeight;
                int cellWidth = this.cellWidth;
                int cellHeight = this.cellHeight;

                // A new Canvas is created per cell over the same target bitmap, so each draw adds
                // to what earlier cells drew.
                Canvas canvas = new Canvas(originalImage);
                canvas.drawBitmap(croppedImage, x, y, null);
            }
        }

        return originalImage;
    }

    /**
     * Slices the source into GRID_SIZE × GRID_SIZE crops and adds one clickable ImageView per crop
     * to imageGrid, row by row.
     */
    private void crearImageViews() {
        // Calcular el tamaño de cada celda del grid
        cellWidth = originalImage.getWidth() / GRID_SIZE;
        // Integer division drops the remainder: an 810-pixel-wide image gives cellWidth 40 and
        // leaves the last 10 pixel columns out of every crop.
        cellHeight = originalImage.getHeight() / GRID_SIZE;

        // Recorrer el imageGrid para recortar la imagen original en celdas
        // y crear ImageView para cada celda
        for (int row = 0; row < GRID_SIZE; row++) {
            for (int col = 0; col < GRID_SIZE; col++) {
                ImageView imageView = new ImageView(this);

                int x = col * cellWidth;
                int y = row * cellHeight;
                int width = cellWidth;
                int height = cellHeight;

                // Obtener la porción de la imagen original correspondiente
                Bitmap croppedImage = Bitmap.createBitmap(originalImage, x, y, width, height);

                imageView.setImageBitmap(croppedImage);
                // Ids come from getNextId, so the first cell is 1 and the last is 400.
                imageView.setId(getNextId());
                imageView.setOnClickListener(imageClickListener);

                // Cells are added in row-major order, and the GridLayout places them in the order
                // they are added.
                imageGrid.addView(imageView);
            }
        }
    }

    /**
     * Returns the current id and then advances, wrapping back to 1 after 400 so ids stay within
     * 1..GRID_SIZE²; a second crearImageViews call would hand out ids 1–400 again.
     */
    private int getNextId() {
        int id = currentId;
        currentId++;

        if (currentId > GRID_SIZE * GRID_SIZE) {
            currentId = 1;
        }

        return id;
    }

    /**
     * Toggles a cell. An unmarked cell saves its crop in imageMapArray under its id and shows the
     * cross drawable scaled to cell size; a marked cell gets its saved crop back and leaves the
     * map.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            ImageView imageView = (ImageView) v;

            // The map key is the id as a string; for example, view 57 uses "57".
            if (imageMapArray.containsKey("" + id)) {
                Bitmap bitmapImageArrayAuto = imageMapArray.get("" + id);
                imageView.setImageBitmap(bitmapImageArrayAuto);
                imageMapArray.remove("" + id);
            } else {
                Bitmap bitmapImageAuto = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imageMapArray.put("" + id, bitmapImageAuto);
                //Obtenemos el bitmap de una imagen cruz para ser escalada conforme a las dimensiones del grid
                int resID = getResources().getIdentifier("equis_color_blanco_fondo_rojo", "drawable", getPackageName());
                // The drawable is looked up by name at run time and decoded again on every mark.
                Bitmap imgCrash = BitmapFactory.decodeResource(getResources(), resID);
                // Scaling to cellWidth × cellHeight keeps the composite in createOriginalImage
                // aligned, since that method draws each cell at its grid origin without resizing.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(imgCrash, cellWidth, cellHeight, false);
                imageView.setImageBitmap(resizedBitmap);
            }
        }
    };

    /**
     * Restores Conf after a history detail, then, while Global's auto-photo flag is set, either
     * launches the configured plate camera (clearing the flag first) or, with no photo option,
     * lays out the manual-entry form.
     */
    @Override
    public void onResume() {
        super.onResume();
        // De regreso del historial (detalleconceptos) se restauran el auto y el menú de esta pantalla
        if (idRecibir != null) {
            // Set only after a history row was opened; this puts back the vehicle id and menu that
            // llenado's click handler replaced.
            Conf.setUsuPlacas(idRecibir);
            Conf.setMenu(menuRecibir);
        }
        if (Global.getTomarFotoRecibirAuto()) {
            if (Conf.getFotop().equals("1")) {
                // The flag is cleared before launching, so returning from the camera resumes
                // without launching it again.
                Global.setTomarFotoRecibirAuto(false);
                foto = 1;
                imgFoto();
            } else if (Conf.getFotoNP().equals("1")) {
                Global.setTomarFotoRecibirAuto(false);
                foto = 1;
                imgFoto2();
            } else {
                // In this branch the flag stays set, so the same layout is applied again on every
                // resume.
                foto1_boton.setVisibility(View.GONE);
                linLayTxtPlaca.setVisibility(View.VISIBLE);
                linLayTxtAudioConvertidoPlacas.setVisibility(View.VISIBLE);
                //Descripción
                linLayTxtDescripcion.setVisibility(View.VISIBLE);
                linLayTxtAudioConvertidoDescripcion.setVisibility(View.VISIBLE);
                espacioTxtDescripcion.setVisibility(View.VISIBLE);
                //apartados ocultos
                if (Conf.getObjetos().equals("1")) {
                    linLayBtnMicrofono.setVisibility(View.VISIBLE);
                    linLayTxtAudioConvertido.setVisibility(View.VISIBLE);
                    espacioTxtObjetosValor.setVisibility(View.VISIBLE);
                } else {
                    linLayBtnMicrofono.setVisibility(View.GONE);
                    linLayTxtAudioConvertido.setVisibility(View.GONE);
                    espacioTxtObjetosValor.setVisibility(View.GONE);
                }
                if (Conf.getDanios().equals("1")) {
                    linLayTxtGolpe.setVisibility(View.VISIBLE);
                    linLayEspacioImgGolpesAuto.setVisibility(View.VISIBLE);
                    linLayImgGolpesAuto.setVisibility(View.VISIBLE);
                } else {
                    linLayTxtGolpe.setVisibility(View.GONE);
                    linLayEspacioImgGolpesAuto.setVisibility(View.GONE);
                    linLayImgGolpesAuto.setVisibility(View.GONE);
                }
                linLayBtnFotoPlaca.setVisibility(View.GONE);
                linLayBtnsVideo_Registro.setVisibility(View.VISIBLE);
                linLayEspacioFotoPlaca.setVisibility(View.GONE);
                // The video button follows getVideo: "0" hides it, "1" shows it, and any other
                // value leaves it as it is.
                if (Conf.getVideo().equals("0")) {
                    btnGrabarVideo.setVisibility(View.GONE);
                } else if (Conf.getVideo().equals("1")) {
                    btnGrabarVideo.setVisibility(View.VISIBLE);
                }
                espacio1.setVisibility(View.GONE);
                espacio2.setVisibility(View.GONE);
                //ocultar telefono salida
                if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {
                    espacioTxtTel.setVisibility(View.GONE);
                    linLayTxtTel.setVisibility(View.GONE);
                    linLayTxtAudioConvertidoTelefono.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stops the shared plate queue, dropping pending checks, and re-arms the auto-photo flag so
     * the next instance of this screen launches the camera again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (colaPlacas != null) {
            colaPlacas.stop();
        }
        Global.setTomarFotoRecibirAuto(true);
    }

    /**
     * Starts the system speech recognizer in the device locale with the given prompt. The field
     * code serves as both the request code and a FIELD_EXTRA extra; if no recognizer exists, the
     * ActivityNotFoundException is only logged.
     */
    private void iniciarEntradVoz(String promt, int campo) {
        Intent intent
                = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

        intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                Locale.getDefault());

        intent.putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                promt);

        intent.putExtra(
                "FIELD_EXTRA",
                campo
        ); // dato agregado

        Log.e("CAMPO", "::: " + campo);

        try {
            startActivityForResult(
                    intent, campo
            );
        } catch (ActivityNotFoundException e) {
            Log.e("RECTETXT", e.toString());
        }
    }

    /**
     * Captures the plate photo under request 0. The remote name gets a fresh timestamp, but the
     * local file is always imgPlaca.png in app pictures, so each capture overwrites the previous
     * one.
     */
    public void imgFoto() {
        Calendar fecha1 = Calendar.getInstance();
        // Zero-padded yyyyMMddHHmmss, 14 digits; for example, 9 h 5 min 3 s contributes "090503".
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                fecha1.get(Calendar.YEAR),
                fecha1.get(Calendar.MONTH) + 1,
                fecha1.get(Calendar.DAY_OF_MONTH),
                fecha1.get(Calendar.HOUR_OF_DAY),
                fecha1.get(Calendar.MINUTE),
                fecha1.get(Calendar.SECOND));
        nombreImagen1 = "app" + timestamp + ".png";
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "imgPlaca.png");

        rutaImagen1 = foto.getAbsolutePath();
        // The FileProvider authority is the package name plus ".provider"; the camera app writes
        // the photo through this URI.
        uri_img = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri_img);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, 0);
    }

    /**
     * Same capture, file and names as imgFoto, but under request code 1, so onActivityResult skips
     * plate detection and the OpenCV overlay.
     */
    public void imgFoto2() {
        Calendar fecha1 = Calendar.getInstance();
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                fecha1.get(Calendar.YEAR),
                fecha1.get(Calendar.MONTH) + 1,
                fecha1.get(Calendar.DAY_OF_MONTH),
                fecha1.get(Calendar.HOUR_OF_DAY),
                fecha1.get(Calendar.MINUTE),
                fecha1.get(Calendar.SECOND));
        nombreImagen1 = "app" + timestamp + ".png";
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "imgPlaca.png");

        rutaImagen1 = foto.getAbsolutePath();
        uri_img = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri_img);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, 1);
    }

    /**
     * Captures the INE photo to imgIne.png under request code 2; nombreImagen3 and rutaImagen3
     * feed the /ine/ storage path.
     */
    public void imgFoto3() {
        Calendar fecha3 = Calendar.getInstance();
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                fecha3.get(Calendar.YEAR),
                fecha3.get(Calendar.MONTH) + 1,
                fecha3.get(Calendar.DAY_OF_MONTH),
                fecha3.get(Calendar.HOUR_OF_DAY),
                fecha3.get(Calendar.MINUTE),
                fecha3.get(Calendar.SECOND));
        nombreImagen3 = "app" + timestamp + ".png";
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "imgIne.png");

        rutaImagen3 = foto.getAbsolutePath();
        uri_img3 = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri_img3);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, 2);
    }

    /**
     * Records a video under request 3. Unlike the photos, the local file takes the timestamped
     * remote name, so each recording gets its own file in app movies.
     */
    public void video() {
        Calendar fecha2 = Calendar.getInstance();
        String timestamp2 = String.format("%04d%02d%02d%02d%02d%02d",
                fecha2.get(Calendar.YEAR),
                fecha2.get(Calendar.MONTH) + 1,
                fecha2.get(Calendar.DAY_OF_MONTH),
                fecha2.get(Calendar.HOUR_OF_DAY),
                fecha2.get(Calendar.MINUTE),
                fecha2.get(Calendar.SECOND));
        nombreVideo = "valet" + timestamp2 + ".mp4";
        File video = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), nombreVideo);
        rutaVideo = video.getAbsolutePath();
        videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", video);
        Intent intentCaptura = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, 3);
    }

    /**
     * Loads the client list for the current valet and comercio into ja7, then rebuilds the client
     * spinner on every reply. An "error" reply yields an empty list, and a parse failure leaves
     * ja7 as it was.
     */
    private void listaClientes() {
        String URL = "https://tech.elkm.mx/app/t_91.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Merges back-to-back arrays: "[1,2][3]" becomes "[1,2,3]".
                response = response.replace("][", ",");
                if (response.equals("error")) {
                    ja7 = new JSONArray();
                } else if (response.length() > 0) {
                    try {
                        ja7 = new JSONArray(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even on an empty body, so the spinner always gets at least the placeholder.
                cargarSpinnerClientes();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the régimen fiscal catalog into ja8, then fetches the uso de CFDI catalog; both
     * spinners are built only after that second reply arrives.
     */
    private void regimenFiscal() {
        String URL = "https://tech.elkm.mx/app/t_89.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja8 = new JSONArray(response);
                        // usodeCfdi starts only after ja8 has parsed, so both catalogs are ready
                        // when the spinners are built.
                        usodeCfdi(); // Manda a llamar al método para cargar el Spinner.
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Both catalog requests send the fixed id "1".
                params.put("id", "1");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Second link of the catalog chain: stores ja6, then fills both spinners. If this request
     * fails, neither spinner gets its catalog.
     */
    private void usodeCfdi() {
        String URL = "https://tech.elkm.mx/app/t_90.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja6 = new JSONArray(response);
                        cargarSpinnerRf();
                        cargarSpinnerUsoCfdi();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", "1");
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the client spinner from ja7 with a "-1" placeholder first, so the initial selection
     * sets idC to -1. Records are 7 fields wide, with the id at offset 0 and the label at offset
     * 3.
     */
    public void cargarSpinnerClientes() {
        Log.e("Andrea1", "Tipo Negocio2: entra");
        try {
            List<Opcion> listC = new ArrayList<>();
            // Agrega una opción predeterminada para "Selecciona Cliente"
            listC.add(new Opcion("-1", "Selcciona Cliente..."));
            // Verifica si ja7 está inicializado antes de usarlo.
            if (ja7 != null && ja7.length() > 0) {
                // Example: a 14-element ja7 gives two clients, from indexes 0/3 and 7/10. A length
                // not divisible by 7 throws on the last record, and the catch leaves the adapter
                // unset.
                for (int is = 0; is < ja7.length(); is += 7) {
                    listC.add(new Opcion(ja7.getString(is + 0), ja7.getString(is + 3)));
                }
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listC);
            combosclientes.setAdapter(adapter1);
            combosclientes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The selected Opcion's id becomes idC; the placeholder gives -1.
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idC = opcionSeleccionada.getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idC = -1;
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Same pattern for régimen fiscal: 4-field records, the id at 0, and a label "field1-field2"
     * from offsets 1 and 2; a selection sets idCf.
     */
    public void cargarSpinnerRf() {
        try {
            List<Opcion> listCu = new ArrayList<>();
            // Agrega una opción predeterminada para "Selecciona Regimen Fiscal"
            listCu.add(new Opcion("-1", "Selcciona Régimen Fiscal..."));
            for (int is = 0; is < ja8.length(); is += 4) {
                listCu.add(new Opcion(ja8.getString(is + 0), ja8.getString(is + 1) + "-" + ja8.getString(is + 2)));
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCu);
            comboregimenfiscal.setAdapter(adapter1);
            comboregimenfiscal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idCf = opcionSeleccionada.getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idCf = -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uso de CFDI spinner with 4-field records as in cargarSpinnerRf; a selection sets idusoCfdi,
     * and the placeholder gives -1.
     */
    public void cargarSpinnerUsoCfdi() {
        List<Opcion> listCps = new ArrayList<>();
        //Agregar una opcion predeterminada de "Seleccione Uso de Cfdi"
        listCps.add(new Opcion("-1", "Uso de Cfdi..."));
        try {
            for (int is = 0; is < ja6.length(); is += 4) {
                listCps.add(new Opcion(ja6.getString(is + 0), ja6.getString(is + 1) + "-" + ja6.getString(is + 2)));
            }
            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCps);
            combousodecfdi.setAdapter(adapter2);
            combousodecfdi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idusoCfdi = opcionSeleccionada.getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idusoCfdi = -1;
                }
            });
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Dispatches every result this screen requests: 0 and 1 are plate photos, 2 the INE photo, 3
     * the video and 4–13 speech text. A result other than RESULT_OK is ignored entirely.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 0: decodes the captured file, reads a plate with the detector if it loaded,
            // stamps date and time through OpenCV if it loaded, writes the result back over the
            // same file and reveals the plate and media sections.
            if (requestCode == 0) {
                //Obtenemos la foto captura y la guardamos en bitMap
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);
                // A null decode means no readable image is at the path; the method returns before
                // touching the form.
                if (bitmap == null) {
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }
                //Comenzar la deteccion de placas en la imagen si se logro carga el modelo de entrenamiento
                if (modeloCargado) {
                    String placa = DetectarPlaca.getTextFromImage(DetectarPlaca.reconocerPlaca(bitmap, objectDetectorClass, 1), this);
                    // A detected plate replaces the field, which triggers a plate check. An empty
                    // result with getTipoNeg "4" fills in a date-time stamp instead; otherwise the
                    // field is left alone.
                    if (!placa.isEmpty()) {
                        editTextPlacas.setText(placa);
                    } else if ("4".equals(Conf.getTipoNeg())) {
                        final Calendar calendar = Calendar.getInstance();
                        int anio1 = calendar.get(Calendar.YEAR);
                        int mes1 = calendar.get(Calendar.MONTH) + 1;
                        int dia1 = calendar.get(Calendar.DAY_OF_MONTH);
                        int hora1 = calendar.get(Calendar.HOUR_OF_DAY);
                        int min1 = calendar.get(Calendar.MINUTE);
                        int seg1 = calendar.get(Calendar.MINUTE);
                        String mes2, dia2, hora2, min2, seg2;

                        // Manual zero padding turns month 3 into "03" and keeps 12 as "12". The
                        // text is dd/mm/yyyy followed directly by HH:mm with no separator; for
                        // example, day 5, month 3 and 14:07 give "05/03/", the year, then "14:07".
                        if (mes1 > 9) {
                            mes2 = String.valueOf(mes1);
                        } else {
                            mes2 = "0" + mes1;
                        }


                        if (dia1 > 9) {
                            dia2 = String.valueOf(dia1);
                        } else {
                            dia2 = "0" + dia1;
                        }


                        if (hora1 > 9) {
                            hora2 = String.valueOf(hora1);
                        } else {
                            hora2 = "0" + hora1;
                        }

                        if (min1 > 9) {
                            min2 = String.valueOf(min1);
                        } else {
                            min2 = "0" + min1;
                        }

                        if (seg1 > 9) {
                            seg2 = String.valueOf(seg1);
                        } else {
                            seg2 = "0" + seg1;
                        }

                        editTextPlacas.setText(dia2 + "/" + mes2 + "/" + anio1 + hora2 + ":" + min2);
                    }
                }
                //Ponemos fecha, hora y minutos actuales en la imagen tomada
                Bitmap imagenProcesada;
                // The overlay runs only when OpenCV initialised; otherwise the unmodified photo is
                // kept.
                if (opencvCargado) {
                    imagenProcesada = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    imagenProcesada = bitmap;
                }
                //Se reemplaza la imagen tomada por la nueva editada
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    // Writes JPEG bytes at quality 100 over the captured file, so the file that is
                    // later uploaded holds the processed image whatever its extension says.
                    imagenProcesada.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reveals the preview, the video/register row and the plate fields, the same set
                // request 1 reveals.
                linLayViewfoto1.setVisibility(View.VISIBLE);
                imgView_foto1.setVisibility(View.VISIBLE);
                imgView_foto1.setImageBitmap(imagenProcesada);
                linLayBtnsVideo_Registro.setVisibility(View.VISIBLE);
                if (Conf.getVideo().equals("0")) {
                    btnGrabarVideo.setVisibility(View.GONE);
                } else if (Conf.getVideo().equals("1")) {
                    btnGrabarVideo.setVisibility(View.VISIBLE);
                }
                linLayTxtPlaca.setVisibility(View.VISIBLE);
                linLayTxtAudioConvertidoPlacas.setVisibility(View.VISIBLE);
                espacio1.setVisibility(View.VISIBLE);
                espacio2.setVisibility(View.VISIBLE);
            }
            // Request 1 has no detection or overlay. With getTipoNeg "4", the plate field gets the
            // date-time stamp; the photo is then re-encoded in place and shown.
            if (requestCode == 1) {
                if ("4".equals(Conf.getTipoNeg())) {
                    final Calendar calendar = Calendar.getInstance();
                    int anio1 = calendar.get(Calendar.YEAR);
                    int mes1 = calendar.get(Calendar.MONTH) + 1;
                    int dia1 = calendar.get(Calendar.DAY_OF_MONTH);
                    int hora1 = calendar.get(Calendar.HOUR_OF_DAY);
                    int min1 = calendar.get(Calendar.MINUTE);
                    int seg1 = calendar.get(Calendar.MINUTE);
                    String mes2, dia2, hora2, min2, seg2;

                    if (mes1 > 9) {
                        mes2 = String.valueOf(mes1);
                    } else {
                        mes2 = "0" + mes1;
                    }


                    if (dia1 > 9) {
                        dia2 = String.valueOf(dia1);
                    } else {
                        dia2 = "0" + dia1;
                    }


                    if (hora1 > 9) {
                        hora2 = String.valueOf(hora1);
                    } else {
                        hora2 = "0" + hora1;
                    }

                    if (min1 > 9) {
                        min2 = String.valueOf(min1);
                    } else {
                        min2 = "0" + min1;
                    }

                    if (seg1 > 9) {
                        seg2 = String.valueOf(seg1);
                    } else {
                        seg2 = "0" + seg1;
                    }

                    editTextPlacas.setText(dia2 + "/" + mes2 + "/" + anio1 + hora2 + ":" + min2);
                }
                //Obtenemos la foto captura y la guardamos en bitMap
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);
                // Same null-decode guard as request 0, checked after the plate field may already
                // have been stamped.
                if (bitmap == null) {
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap imagenProcesada;
                Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                imagenProcesada = bitmap;
                //Se reescribe la imagen tomada
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    imagenProcesada.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                linLayViewfoto1.setVisibility(View.VISIBLE);
                imgView_foto1.setVisibility(View.VISIBLE);
                imgView_foto1.setImageBitmap(imagenProcesada);
                linLayBtnsVideo_Registro.setVisibility(View.VISIBLE);
                if (Conf.getVideo().equals("0")) {
                    btnGrabarVideo.setVisibility(View.GONE);
                } else if (Conf.getVideo().equals("1")) {
                    btnGrabarVideo.setVisibility(View.VISIBLE);
                }
                linLayTxtPlaca.setVisibility(View.VISIBLE);
                linLayTxtAudioConvertidoPlacas.setVisibility(View.VISIBLE);
                espacio1.setVisibility(View.VISIBLE);
                espacio2.setVisibility(View.VISIBLE);
            }
            // Request 2, the INE photo: with getTipoNeg "4" it also writes the date-time stamp
            // into the plate field, then re-encodes imgIne.png and shows its preview.
            if (requestCode == 2) {
                if ("4".equals(Conf.getTipoNeg())) {
                    final Calendar calendar = Calendar.getInstance();
                    int anio1 = calendar.get(Calendar.YEAR);
                    int mes1 = calendar.get(Calendar.MONTH) + 1;
                    int dia1 = calendar.get(Calendar.DAY_OF_MONTH);
                    int hora1 = calendar.get(Calendar.HOUR_OF_DAY);
                    int min1 = calendar.get(Calendar.MINUTE);
                    int seg1 = calendar.get(Calendar.MINUTE);
                    String mes2, dia2, hora2, min2, seg2;

                    if (mes1 > 9) {
                        mes2 = String.valueOf(mes1);
                    } else {
                        mes2 = "0" + mes1;
                    }


                    if (dia1 > 9) {
                        dia2 = String.valueOf(dia1);
                    } else {
                        dia2 = "0" + dia1;
                    }


                    if (hora1 > 9) {
                        hora2 = String.valueOf(hora1);
                    } else {
                        hora2 = "0" + hora1;
                    }

                    if (min1 > 9) {
                        min2 = String.valueOf(min1);
                    } else {
                        min2 = "0" + min1;
                    }

                    if (seg1 > 9) {
                        seg2 = String.valueOf(seg1);
                    } else {
                        seg2 = "0" + seg1;
                    }

                    editTextPlacas.setText(dia2 + "/" + mes2 + "/" + anio1 + hora2 + ":" + min2);
                }
                //Obtenemos la foto captura y la guardamos en bitMap
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen3);
                if (bitmap == null) {
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen3);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap imagenProcesada;
                Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                imagenProcesada = bitmap;
                //Se reescribe la imagen tomada
                try (FileOutputStream fos = new FileOutputStream(rutaImagen3)) {
                    imagenProcesada.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                linLayViewfotoine.setVisibility(View.VISIBLE);
                imgView_fotoine.setImageBitmap(imagenProcesada);
            }
            // Request 3 plays the recording back through the FileProvider URI with standard media
            // controls.
            if (requestCode == 3 && resultCode == RESULT_OK) {
                Log.e("Video", "LLega");
                linLayVideo.setVisibility(View.VISIBLE);
                espacio2.setVisibility(View.GONE);
                espacio4.setVisibility(View.VISIBLE);
                videoView.setVideoURI(videoUri);
                MediaController mediaController = new MediaController(this);
                videoView.setMediaController(mediaController);
                mediaController.setAnchorView(videoView);
            }

            // For speech results, data carries the recognizer's candidate list, and index 0 is
            // used as the best match.
            if (requestCode == TXT_DESCRIPCION && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // Texto anterior
                String txtAnteriorDescripcion = editTextDescripcion.getText().toString().trim();
                // The new text is appended to the existing text with one space: "ROJO" plus
                // "sedán" becomes "ROJO SEDÁN" once the field's AllCaps filter runs in setText.
                String nuevoTexto = result.get(0).trim();
                // Concatenamos con el texto anterior
                String textoFinal = txtAnteriorDescripcion + " " + nuevoTexto;

                // Muestra la frase reconocida con más confianza
                editTextDescripcion.setText(textoFinal.trim());
            }
            if (requestCode == TXT_TELEFONO && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS
                );

                // Phone dictation joins the old text and the new result and removes every space,
                // so "55" and "12 34" give "551234"; otherwise the field's whitespace filter would
                // reject the whole chunk and blank the field.
                String txtAnteriorTelefono = " "
                        + editTextTel.getText()
                        + " "
                        + result.get(0);

                editTextTel.setText(txtAnteriorTelefono.replace(" ", ""));
            }
            // Same joining and space removal for the client-section phone field.
            if (requestCode == TXT_TELEFONOC && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS
                );

                String txtAnteriorTelefono = " "
                        + editTextTelC.getText()
                        + " "
                        + result.get(0);

                editTextTelC.setText(txtAnteriorTelefono.replace(" ", ""));
            }
            // Client-name dictation appends with a space, like the description.
            if (requestCode == TXT_CLIENTE && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // 1. Obtener el texto actual
                String txtAnterior = editTextCliente.getText().toString().trim();

                // 2. Obtener el nuevo texto reconocido
                String nuevoTexto = result.get(0).trim();

                // 3. Concatenar: anterior + espacio + nuevo
                String textoFinal = txtAnterior + " " + nuevoTexto;

                // 4. Establecer el texto final
                editTextCliente.setText(textoFinal.trim());
            }
            // Valuables dictation appends to txtEntradaVoz, whose AllCaps filter uppercases the
            // result.
            if (requestCode == TXT_OBJETOS_VALOR && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // 1. Obtener el texto actual
                String txtAnterior = txtEntradaVoz.getText().toString().trim();

                // 2. Obtener el nuevo texto reconocido
                String nuevoTexto = result.get(0).trim();

                // 3. Concatenar: anterior + espacio + nuevo
                String textoFinal = txtAnterior + " " + nuevoTexto;

                // 4. Establecer el texto final
                txtEntradaVoz.setText(textoFinal.trim());
            }
            // Plate dictation replaces the field instead of appending; the joined string is built
            // only for the log.
            if (requestCode == TXT_PLACAS && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS
                );
                String txtAnteriorPlacas = " "
                        + editTextPlacas.getText()
                        + " "
                        + result.get(0);
                Log.e("text", txtAnteriorPlacas);

                // Spaces are removed so the whitespace filter doesn't discard the text, and the
                // new value fires the plate check.
                editTextPlacas.setText(result.get(0).trim().replace(" ", ""));
            }
            // RFC dictation replaces the field, strips spaces and uppercases; the field's
            // 13-character LengthFilter still trims longer results.
            if (requestCode == TXT_RFCC && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS
                );
                String txtAnteriorRfc = " "
                        + editTextRfcC.getText()
                        + " "
                        + result.get(0);
                Log.e("text", txtAnteriorRfc);

                editTextRfcC.setText(result.get(0).trim().replace(" ", "").toUpperCase());
            }
            // Razón social dictation is uppercased, then appended with a space.
            if (requestCode == TXT_RAZON_SOCIAL && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // 1. Obtener el texto actual
                String txtAnteriorRs = editTextRsC.getText().toString().trim();

                // 2. Obtener el nuevo texto reconocido
                String nuevoTexto = result.get(0).trim().toUpperCase();

                // 3. Concatenar: anterior + espacio + nuevo
                String textoFinal = txtAnteriorRs + " " + nuevoTexto;

                // 4. Establecer el texto final
                editTextRsC.setText(textoFinal.trim());
            }
            // Client name in the second layout is uppercased, then appended with a space.
            if (requestCode == TXT_NOMBREC && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                // 1. Obtener el texto actual
                String txtAnteriorN = editTextNombreC.getText().toString().trim();

                // 2. Obtener el nuevo texto reconocido
                String nuevoTexto = result.get(0).trim().toUpperCase();

                // 3. Concatenar: anterior + espacio + nuevo
                String textoFinal = txtAnteriorN + " " + nuevoTexto;

                // 4. Establecer el texto final
                editTextNombreC.setText(textoFinal.trim());
            }
            // Postal-code dictation replaces the field, with spaces removed and the text
            // uppercased.
            if (requestCode == TXT_CP && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(
                        RecognizerIntent.EXTRA_RESULTS
                );
                String txtAnteriorRfc = " "
                        + editTextcpC.getText()
                        + " "
                        + result.get(0);
                Log.e("text", txtAnteriorRfc);

                editTextcpC.setText(result.get(0).trim().replace(" ", "").toUpperCase());
            }
        }
    }

    /**
     * Inflates menu_main into the action bar; returning true shows it.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Asks for confirmation before registering with the given media mode. Confirming shows the
     * overlay and calls Registrar; cancelling re-enables the register button.
     */
    public void Validacion(int Ids) {
        AlertaValet.showCustomDialog(this,
                new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                        //Proceder con el dialogo
                        loadingProcess.show();
                        Registrar(Ids);
                    }

                    @Override
                    public void onNegativeClick() {
                        // Cancelar el proceder
                        habilitarBotones();
                    }
                },
                Global.getTituloAlerta(),
                "¿ Desea registrar el auto ?",
                Global.getTextoBtnPositivo(),
                Global.getTextoBtnNegativo(),
                true, true);
    }

    /**
     * Fetches visit data for the plate currently in the field into ja4. An "error" reply is
     * replaced by ["0","","",""], so the visit count reads "0"; parse failures are rethrown
     * unchecked from the callback.
     */
    public void historial() {
        String URL = "https://tech.elkm.mx/app/t_39.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only " ][ " with surrounding spaces is merged here, unlike the "][" used by the
                // list requests.
                response = response.replace(" ][ ", ",");
                Log.e("Andrea1", "JA4: " + response);
                if (response.equals("error")) {
                    String[] arreglo = {"0", "", "", ""};
                    try {
                        ja4 = new JSONArray(arreglo);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                } else if (response.length() > 0) {
                    try {
                        ja4 = new JSONArray(response);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                // historial is called from traerDatos after ja5 is parsed, so historial_relleno
                // can read ja5.
                if (Conf.getPreentrada().equals("1")) {
                    historial_relleno();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("placas", editTextPlacas.getText().toString());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Prefills the client and description from ja5 and the visit count from ja4. A count of "0"
     * hides the whole history area; any other count shows it and loads the rows through
     * historial2.
     */
    public void historial_relleno() {
        try {
            if (Conf.getWhat().equals("1")) {
                // El valor leído no se usa
                ja5.getString(6).equals("");
            }
            if (Conf.getCliente().equals("1")) {
                // With an empty client in ja5, the name falls back to ja4 index 3; otherwise ja5's
                // client is used and the client entry rows are hidden.
                if (ja5.getString(5).equals("")) {
                    editTextCliente.setText(ja4.getString(3));
                } else {
                    espacioTxtCliente.setVisibility(View.GONE);
                    linLayTxtCliente.setVisibility(View.GONE);
                    linLayTxtAudioConvertidoCliente.setVisibility(View.GONE);
                    editTextCliente.setText(ja5.getString(5));
                }
            }
            // ja5 index 8 fills the description, overwriting anything typed so far.
            editTextDescripcion.setText(ja5.getString(8));
            visitas.setText(ja4.getString(0));
            if (Conf.getPreentrada().equals("1")) {
                // A count of "0", including the error placeholder, hides the visits row, toggle,
                // table and both spacers.
                if (ja4.getString(0).equals(0) || ja4.getString(0).equals(0 + "")) {
                    linLayTxtVisitas.setVisibility(View.GONE);
                    espacioTxtVisitas.setVisibility(View.GONE);
                    linLayBtnOcultarOpciones2.setVisibility(View.GONE);
                    espacioTxtHistorial1.setVisibility(View.GONE);
                    linLayTabla.setVisibility(View.GONE);
                    espacioTxtHistorial2.setVisibility(View.GONE);
                } else {
                    MostrarOpciones2(true);
                    linLayBtnOcultarOpciones2.setVisibility(View.VISIBLE);
                    espacioTxtHistorial1.setVisibility(View.VISIBLE);
                    linLayTabla.setVisibility(View.VISIBLE);
                    // Only a non-zero count triggers the network load of the individual rows.
                    historial2();
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads previous visits for the plate into ja3 and rebuilds the grid. An "error" reply, in any
     * case, sets ja3 to null so llenado shows an empty list; the overlay is cancelled on both
     * reply and error.
     */
    public void historial2() {
        String URL = "https://tech.elkm.mx/app/t_38_1.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingProcess.cancel();
                // Merges back-to-back arrays into one flat list of 3-field rows.
                response = response.replace("][", ",");
                if (response.equalsIgnoreCase("error")) {
                    texto = "No existen tareas anteriores";
                    ja3 = null;
                    llenado();
                } else if (response.length() > 0) {

                    try {
                        ja3 = new JSONArray(response);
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
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("placas", editTextPlacas.getText().toString());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Grid that shows the history rows; it is bound in onCreate before llenado can run.
     */
    private GridView gridList;

    /**
     * Turns ja3 into grid entries, one per 3 elements: the id at offset 0 and the date at offset
     * 2, shown as "Fecha :<date>", with every row in the same blue.
     */
    public void llenado() {
        ArrayList<RecibirClassGrid> concepto = new ArrayList<RecibirClassGrid>();
        // Sin historial (ja3 nulo) la lista queda vacía
        for (int i = 0; ja3 != null && i < ja3.length(); i += 3) {
            try {
                String color;
                color = "#3350FA";
                // Example: a 9-element ja3 gives rows from indexes 0/2, 3/5 and 6/8; a bad element
                // skips only that row.
                concepto.add(new RecibirClassGrid(color, "Fecha :" + ja3.getString(i + 2), ja3.getString(i + 0)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // onEntrada colours and titles each row view. The item-click listener is set on the grid
        // from inside it, and each call replaces the previous listener, leaving a single handler.
        gridList.setAdapter(new adaptador_Conceptos(this, R.layout.activity_conceptos_lista3, concepto){
            @Override
            public void onEntrada(Object entrada, View view) {
                if (entrada != null) {
                    android.widget.LinearLayout line = (android.widget.LinearLayout) view.findViewById(R.id.line);
                    if (line != null) {
                        line.setBackgroundColor(Color.parseColor(((RecibirClassGrid) entrada).getColorCode()));
                    }
                    TextView title = (TextView) view.findViewById(R.id.title);
                    if (title != null) {
                        title.setText(((RecibirClassGrid) entrada).getTitle());
                    }
                    gridList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            // Rows map back to ja3 by position × 3, so position 2 reads the id at
                            // index 6.
                            int Posicion = position * 3;
                            try {
                                // Saves the current id and menu before overwriting them; onResume
                                // restores these when the user comes back.
                                idRecibir = Conf.getUsuPlacas();
                                menuRecibir = Conf.getMenu();
                                Conf.setUsuPlacas(ja3.getString(Posicion));
                                Conf.setPlacas(editTextPlacas.getText().toString());
                                // Menu "2", the chosen row id and the plate are left in Conf for
                                // the detail screen.
                                Conf.setMenu("2");
                                Intent intent = new Intent(getApplicationContext(), detalleconceptos.class);
                                startActivity(intent);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Validates the form, then sends the first registration request; its reply id goes to ja1, and
     * Registrar2 continues. Each failing check cancels the overlay, re-enables the button and
     * shows a message without sending anything.
     */
    public void Registrar(int Id) {
        telefonos = editTextTel.getText().toString();
        telefonos2 = editTextTelC.getText().toString();
        // A plate text of "", " " or "N/A" is treated as empty.
        if (editTextPlacas.getText().toString().equals("")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de placas vacio");
        } else if (editTextPlacas.getText().toString().equals(" ")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de placas vacio");
        } else if (editTextPlacas.getText().toString().equals("N/A")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de placas vacio");
        } else if ("1".equals(Conf.getCliente())
                && radioGroup.getCheckedRadioButtonId() == R.id.radioButton1
                && idC == -1) {
            // With the client feature on, a list client (first button) needs a spinner choice
            // other than the -1 placeholder, and a new client (second button) needs a non-blank
            // name.
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Selecciona un Cliente");
        } else if ("1".equals(Conf.getCliente())
                && radioGroup.getCheckedRadioButtonId() == R.id.radioButton2
                && editTextNombreC.getText().toString().trim().isEmpty()) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Registe Nombre del Cliente");
        } else if (!telefonos2.trim().isEmpty()
                && !PhoneNumberValidator.isValidPhoneNumber(String.valueOf(telefonos2))) {
            // A non-empty client phone must pass the validator; the dialog's positive action
            // focuses the field and forces the keyboard open.
            loadingProcess.cancel();
            habilitarBotones();
            AlertaRecibir.showCustomDialog(this,
                    new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            editTextTelC.setEnabled(true);
                            editTextTelC.setFocusable(true);
                            editTextTelC.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editTextTelC, InputMethodManager.SHOW_FORCED);
                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    },
                    "",
                    "Número de teléfono inválido. Por favor ingrese uno con el siguiente formato: ",
                    "1234567890",
                    "");
        } else if (Conf.getComercio().equals("0")) {
            // A comercio of "0" counts as none selected.
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Selecciona un Comercio");
        } else if ((!Conf.getWhat().equals("1") && !Conf.getMesj().equals("1"))
                || telefonos.trim().isEmpty()
                || PhoneNumberValidator.isValidPhoneNumber(String.valueOf(telefonos))) {
            // The request is sent when neither getWhat nor getMesj is "1", when the main phone is
            // blank, or when it is valid; only a non-blank invalid phone with one of those flags
            // reaches the final else.
            String URL = "https://tech.elkm.mx/app/t_46_1.php";
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An "error" body offers retry or exit. Retry calls Registrar with the current
                    // foto, so validation runs again too.
                    if (response.equals("error")) {
                        loadingProcess.cancel();
                        AlertaValet.showCustomDialog(Recibir3.this,
                                new DialogCallback() {
                                    @Override
                                    public void onPositiveClick() {
                                        Registrar(foto);
                                    }

                                    @Override
                                    public void onNegativeClick() {
                                        // Exit goes to the dashboard and finishes this screen.
                                        Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                                        startActivity(i);
                                        finish();
                                    }
                                },
                                Global.getTituloAlerta(),
                                "Registro de Auto No Exitoso",
                                Global.getTextoBtnReintentar(),
                                Global.getTextoBtnSalir(),
                                true, true);

                    } else {
                        // Any other body is taken as the new vehicle id and handed on through ja1.
                        ja1 = response;
                        Registrar2(Id);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport error ends the attempt with an alert; nothing is retried
                    // automatically.
                    Log.e("TAG", "Error: " + error.toString());
                    loadingProcess.cancel();
                    habilitarBotones();
                    alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Parameters are built when Volley asks for the request body, so they reflect
                    // the form at send time. The damage-image name is blanked when no cell is
                    // marked, so no damage file is referenced when none was saved.
                    nombreImagenAuto = imageMapArray.size() > 0 ? nombreImagenAuto : "";
                    boolean extra = checkEfect.isChecked();
                    if (Conf.getObjetos().equals("1")) {
                        objp = txtEntradaVoz.getText().toString().trim();
                    } else {
                        objp = "".toString().trim();
                    }
                    if (Conf.getDanios().equals("1")) {
                        danios = nombreImagenAuto;
                    } else {
                        danios = "".toString().trim();
                    }
                    if (Conf.getWhat().equals("1") || Conf.getMesj().equals("1")) {
                        numero = editTextTel.getText().toString().trim();
                    } else {
                        numero = "";
                    }
                    // With the client feature on, cliente is the spinner id for a list client
                    // (tipoC "1") or the typed name for a new one (tipoC "2"); with the feature
                    // off, every client field is empty and tipoC is "0".
                    if (Conf.getCliente().equals("1")) {
                        if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {
                            cliente = String.valueOf(idC);
                            tipoC = "1";
                        } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
                            cliente = editTextNombreC.getText().toString().trim();
                            tipoC = "2";
                        }
                        numero2 = editTextTelC.getText().toString().trim();
                        rfc = editTextRfcC.getText().toString().trim();
                        rs = editTextRsC.getText().toString().trim();
                        // Spinner ids are sent as text, so an untouched spinner sends "-1".
                        rf = String.valueOf(idCf);
                        usocfdi = String.valueOf(idusoCfdi);
                        cp = editTextcpC.getText().toString().trim();
                    } else {
                        cliente = "";
                        numero2 = "";
                        tipoC = "0";
                        rfc = "";
                        rs = "";
                        rf = "";
                        usocfdi = "";
                        cp = "";
                    }

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("idvalet", Conf.getUsuValet().trim());
                    params.put("idcomercio", Conf.getComercio());
                    params.put("idchofer", Conf.getUsuId().trim());
                    params.put("placas", editTextPlacas.getText().toString().trim());
                    params.put("descripcion", editTextDescripcion.getText().toString().trim());
                    // foto1 carries the photo name and foto2 the video name; both are empty
                    // strings when nothing was captured.
                    params.put("foto1", nombreImagen1);
                    params.put("foto2", nombreVideo);
                    params.put("foto3", "");
                    params.put("objetos_perdidos", objp);
                    // foto_auto gets the damage-image name only when the danios flag is "1".
                    params.put("foto_auto", danios);
                    params.put("pago", "0");
                    params.put("id", Conf.getUsuPlacas());
                    // The telefono parameter carries the client-section phone (numero2).
                    params.put("telefono", numero2);
                    params.put("cliente", cliente);
                    params.put("tipoC", tipoC);
                    params.put("rfc", rfc);
                    params.put("razon_social", rs);
                    params.put("regimen_fiscal", rf);
                    params.put("uso_cfdi", usocfdi);
                    params.put("cp", cp);
                    // ine carries the INE photo name, which is empty if no INE photo was taken.
                    params.put("ine", nombreImagen3);
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        } else {
            // Reached only for a non-blank main phone that fails validation while getWhat or
            // getMesj is "1".
            loadingProcess.cancel();
            habilitarBotones();
            AlertaRecibir.showCustomDialog(this,
                    new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            editTextTel.setEnabled(true);
                            editTextTel.setFocusable(true);
                            editTextTel.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(editTextTel, InputMethodManager.SHOW_FORCED);

                        }

                        @Override
                        public void onNegativeClick() {
                        }
                    },
                    "",
                    "Número de teléfono inválido. Por favor ingrese uno con el siguiente formato: ",
                    "1234567890",
                    "");
        }
    }

    //Datos para la BD local ocupando el ContentProvider
    public void Registrar2(int Id) {
        // Sends the second registration request for vehicle ja1 with the tariff, concept and
        // optional accessory checklist. On success it stores the replies in Conf, hands media to
        // the offline queue or uploads it directly, and finishes through terminar.
        String URL = "https://tech.elkm.mx/app/t_47.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An "error" reply offers to resend only this second request, keeping ja1.
                if (response.equals("error")) {
                    loadingProcess.cancel();
                    AlertaValet.showCustomDialog(Recibir3.this,
                            new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    Registrar2(Id);
                                }

                                @Override
                                public void onNegativeClick() {
                                    Intent i = new Intent(getApplicationContext(), DashBoardActivity.class);
                                    startActivity(i);
                                    finish();
                                }

                            },
                            Global.getTituloAlerta(),
                            "Registro de Auto No Exitoso",
                            Global.getTextoBtnReintentar(),
                            Global.getTextoBtnSalir(),
                            true, true);
                } else {
                    // ja2 is stored as Conf's link, and ja1 replaces the plate id in Conf so later
                    // screens work on the new record.
                    ja2 = response;
                    Conf.setUsuPlacas(ja1);
                    Conf.setUsuPlacas2(editTextPlacas.getText().toString().trim());
                    Conf.setLink(ja2);
                    Conf.setPlacas(editTextPlacas.getText().toString().trim());
                    // While fewer files are waiting than Global_info's limit, media rows go into
                    // the offline content provider for the subirFotos service; otherwise they
                    // upload now through Firebase Storage, falling back to the same table on
                    // failure.
                    if (Global_info.getCantidadFotosEnEsperaEnSegundoPlano(Recibir3.this) < Global_info.getLimiteFotosSegundoPlano()) {
                        // Id 1 queues the plate photo if one was captured; Id 2 queues the photo
                        // and video separately, each only when its path is non-empty; Id 0 queues
                        // neither.
                        if (Id == 1) {
                            if (!rutaImagen1.isEmpty()) {
                                ContentValues val_img1;
                                val_img1 = ValuesImagen(nombreImagen1, Conf.getNip() + "/auto/" + nombreImagen1.trim(), rutaImagen1, 0);
                                getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, val_img1);
                            }
                        } else if (Id == 2) {
                            ContentValues val_img1;
                            ContentValues val_img2;
                            if (!rutaImagen1.isEmpty()) {
                                val_img1 = ValuesImagen(nombreImagen1, Conf.getNip() + "/auto/" + nombreImagen1.trim(), rutaImagen1, 0);
                                getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, val_img1);
                            }
                            if (!rutaVideo.isEmpty()) {
                                val_img2 = ValuesImagen(nombreVideo, Conf.getNip() + "/auto/" + nombreVideo.trim(), rutaVideo, 1);
                                getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, val_img2);
                            }
                        }
                        // The INE and damage images are handled independently of Id.
                        if (foto2 == 3) {
                            getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, ValuesImagen(nombreImagen3, Conf.getNip() + "/ine/" + nombreImagen3.trim(), rutaImagen3, 0));
                        }
                        if (imageMapArray.size() > 0) {
                            ContentValues val_img_auto;
                            val_img_auto = ValuesImagen(nombreImagenAuto, Conf.getNip() + "/auto/" + nombreImagenAuto.trim(), rutaImagenAuto, 0);
                            getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, val_img_auto);
                        }
                    } else {
                        // On the direct path, Id 1 uploads the plate photo, and Id 2 uploads the
                        // photo only when it has a path but uploads the video in every case.
                        if (Id == 1) {
                            uploadFotoPlaca();
                        } else if (Id == 2) {
                            if (!rutaImagen1.isEmpty()) {
                                uploadFotoPlaca();
                            }
                            uploadVideo();
                        }
                        if (foto2 == 3) {
                            uploadFotoINE();
                        }

                        if (imageMapArray.size() > 0) {
                            uploadFotoGolpesAuto();
                        }
                    }
                    // terminar runs straight away; the uploads continue on their own and are not
                    // awaited.
                    terminar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", "Error: " + error.toString());
                // A transport error only re-enables the button; the record created by the first
                // request keeps its id in ja1.
                loadingProcess.cancel();
                habilitarBotones();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Raw fuel position 0–8 from the seek bar; each checkbox below is sent as "1" or
                // "0".
                int gasolinab = seekbar.getProgress();
                String birlob;
                if (birlo.isChecked()) {
                    birlob = "1";
                } else {
                    birlob = "0";
                }
                String gatob;
                if (gato.isChecked()) {
                    gatob = "1";
                } else {
                    gatob = "0";
                }
                String mgatob;
                if (mgato.isChecked()) {
                    mgatob = "1";
                } else {
                    mgatob = "0";
                }

                String llaverb;
                if (llaver.isChecked()) {
                    llaverb = "1";
                } else {
                    llaverb = "0";
                }

                String estherrab;
                if (estherra.isChecked()) {
                    estherrab = "1";
                } else {
                    estherrab = "0";
                }

                String triangulosb;
                if (triangulos.isChecked()) {
                    triangulosb = "1";
                } else {
                    triangulosb = "0";
                }

                String llantarb;
                if (llantar.isChecked()) {
                    llantarb = "1";
                } else {
                    llantarb = "0";
                }

                String extinguidorb;
                if (extinguidor.isChecked()) {
                    extinguidorb = "1";
                } else {
                    extinguidorb = "0";
                }
                String texto = km.getText().toString().trim();
                double kmb;
                // Empty kilometre text sends 0; after String.valueOf, "12.5" is sent as "12.5" and
                // "" as "0.0".
                if (texto.isEmpty()) {
                    kmb = 0;
                } else {
                    kmb = Double.parseDouble(texto);
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("idauto", ja1);
                params.put("idvalet", Conf.getUsuValet().trim());
                params.put("idcomercio", Conf.getComercio());//se manda -> IDCOMERCIO
                // The concept text joins Conf's name, the comercio name and the new id ja1.
                params.put("concepto", "VP: " + Conf.getNombre() + " Comcerio: " + Conf.getComercioNombre() + " Folio:" + ja1);
                params.put("tarifa", Conf.getTarifa());
                params.put("accesorios", Conf.getAccesorios());
                // Checklist fields are sent only when accessories are on; the accesorios flag
                // itself is sent in every case.
                if (Conf.getAccesorios().equals("1")) {
                    params.put("gasolinab", String.valueOf(gasolinab));
                    params.put("birlob", birlob);
                    params.put("gatob", gatob);
                    params.put("mgatob", mgatob);
                    params.put("llaverb", llaverb);
                    params.put("estherrab", estherrab);
                    params.put("triangulosb", triangulosb);
                    params.put("llantarb", llantarb);
                    params.put("extinguidorb", extinguidorb);
                    params.put("kmb", String.valueOf(kmb));
                }
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    //Obtener objeto de valores para insertar los datos de las imagenes en la BD Local
    public ContentValues ValuesImagen(String nombre, String rutaFirebase, String rutaDispositivo, int tipo) {
        // Packs one offline-upload row: the display name, remote storage path, local file path and
        // tipo, where callers here use 0 for images and 1 for video.
        ContentValues values = new ContentValues();
        values.put("titulo", nombre);
        values.put("direccionFirebase", rutaFirebase);
        values.put("rutaDispositivo", rutaDispositivo);
        values.put("tipo", tipo);
        return values;
    }

    /**
     * Uploads the plate photo to <nip>/auto/<name>. On failure it shows a toast and inserts the
     * same row the offline path would have, so the background service can retry.
     */
    public void uploadFotoPlaca() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen1);
        Uri uri = Uri.fromFile(new File(rutaImagen1));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Estado de la carga
                    }
                })
                .addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(Recibir3.this, "Fallado", Toast.LENGTH_SHORT).show();
                        getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, ValuesImagen(nombreImagen1, Conf.getNip() + "/auto/" + nombreImagen1.trim(), rutaImagen1, 0));
                        pd2.dismiss();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    // Success needs no action; the local file stays on the device.
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                });
    }

    /**
     * Same direct upload for the video, with tipo 1 in the fallback row.
     */
    public void uploadVideo() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo);
        Uri uri = Uri.fromFile(new File(rutaVideo));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Estado de la carga
                    }
                })
                .addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(Recibir3.this, "Fallado", Toast.LENGTH_SHORT).show();
                        getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, ValuesImagen(nombreVideo, Conf.getNip() + "/auto/" + nombreVideo.trim(), rutaVideo, 1));
                        pd4.dismiss();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                });
    }

    /**
     * Same direct upload for the damage image saved at rutaImagenAuto.
     */
    public void uploadFotoGolpesAuto() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagenAuto);
        Uri uri = Uri.fromFile(new File(rutaImagenAuto));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Estado de la carga
                    }
                })
                .addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(Recibir3.this, "Fallado", Toast.LENGTH_SHORT).show();
                        getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, ValuesImagen(nombreImagenAuto, Conf.getNip() + "/auto/" + nombreImagenAuto.trim(), rutaImagenAuto, 0));
                        pd3.dismiss();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                });
    }

    /**
     * The INE photo goes under <nip>/ine/ rather than /auto/, in both the upload and its fallback
     * row.
     */
    public void uploadFotoINE() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/ine/" + nombreImagen3);
        Uri uri = Uri.fromFile(new File(rutaImagen3));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Estado de la carga
                    }
                })
                .addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(Recibir3.this, "Fallado", Toast.LENGTH_SHORT).show();
                        getContentResolver().insert(UrisContentProvider.URI_CONTENIDO_FOTOS_OFFLINE, ValuesImagen(nombreImagen3, Conf.getNip() + "/ine/" + nombreImagen3.trim(), rutaImagen3, 0));
                        pd2.dismiss();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                });
    }

    /**
     * Starts the background upload service when rows are waiting and it isn't already running,
     * confirms success, sets Conf's menu to "1" and estatus to "2", and replaces this screen with
     * Proceso.
     */
    private void terminar() {
        //Iniciamos el servicio para subir las fotos pendientes que se tengan en el dispositivo
        if (Global_info.getCantidadFotosEnEsperaEnSegundoPlano(this) > 0) {
            // Skips startService when the service is already found among running services, so a
            // second start is not issued.
            if (!servicioFotos()) { //Revisa si ya se esta ejecutando el servicio antes de inicializar uno nuevo
                Intent cargarFotos = new Intent(this, subirFotos.class);
                startService(cargarFotos);
            }
        }
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(this, "Registro de Auto Exitosa");
        String id = Conf.getUsuPlacas();
        String placas = Conf.getPlacas();
        Conf.setMenu("1");
        Conf.setEstatusAuto("2");
        Intent i = new Intent(getApplicationContext(), Proceso.class);
        startActivity(i);
        // finish() removes this screen, so going back from Proceso doesn't return to a submitted
        // form.
        finish();
    }

    /**
     * Reports whether subirFotos appears in ActivityManager's running-service list, matched by
     * class name; on newer Android versions that list covers only the app's own services.
     */
    public boolean servicioFotos() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (subirFotos.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes the pressed state set by the register click: cancels the overlay, enables the button
     * and switches its image back (state 1, against 0 when pressed).
     */
    private void habilitarBotones() {
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    /**
     * Dismisses the plain progress dialog and shows the message in a general alert whose buttons
     * take no action.
     */
    public void alertaErrorAlRegistrar(String texto) {
        pd.dismiss();
        AlertaGeneral.showCustomDialog(this,
                new DialogCallback() {
                    @Override
                    public void onPositiveClick() {
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                },
                "",
                texto,
                true, false);
    }

    /**
     * Runs the default back handling first, then opens Presupuesto for menu "3" or ListaRegistro
     * for "4"; other menu values get only the default handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (Conf.getMenu().equals("3")) {
            Intent intent = new Intent(getApplicationContext(), Presupuesto.class);
            startActivity(intent);
            finish();
        } else if (Conf.getMenu().equals("4")) {
            Intent intent = new Intent(getApplicationContext(), ListaRegistro.class);
            startActivity(intent);
            finish();
        }
    }
}
