/*
 * Collects one concept line for the current pedido and submits it. onCreate wires the form, the
 * four media slots and their recorder buttons, and starts four asynchronous requests that fill the
 * catalog spinners. Cameras, dictation and scanners are launched with startActivityForResult, and
 * onActivityResult routes each reply by request code, either copying shared capture fields into
 * per-slot fields or writing text into one field. Quantity, price and discount changes all flow
 * through calcularTotal, which keeps the total and both discount values current. Submitting runs
 * Registrar to validate and confirm, then Registrar2 to post, and only a reply other than "error"
 * starts the per-slot uploads and closes the screen. The shared selectors num1, num2 and audios
 * must be set before any slot method runs, because each of those methods acts on whatever slot
 * they last named.
 */
package mx.rendadex.techelkm.Conceptos;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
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
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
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

import mx.rendadex.techelkm.Componentes.AlertaConceptosR;
import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Ubicacion.ListaUbicacion;
import mx.rendadex.techelkm.detectPlaca.DetectarPlaca;

import org.json.JSONArray;
import org.json.JSONException;
import org.opencv.android.OpenCVLoader;

/**
 * Screen for adding one concept line to the current pedido: a free-text item or a catalog type and
 * service, plus quantity, price, an optional discount and up to four media slots. Each slot holds
 * a photo, a video or an audio recording. The record is posted first, and the media files are
 * uploaded after the server accepts it.
 */
public class RegistroConcepto extends Menu {

    /**
     * Shared by all slots: tomarFoto writes nombre1 and grabarVideo writes nombre2, and
     * onActivityResult copies them into the slot named by the request code. They hold only the
     * latest launch, so each capture has to be consumed by its result before the next launch
     * overwrites them.
     */
    String nombre1, nombre2;
    /**
     * ruta1 and ruta2 are the absolute paths of the latest photo and video files. They are copied
     * into rutaImagenN or rutaVideoN only when the capture comes back with RESULT_OK.
     */
    String ruta1, ruta2, ruta3;
    /**
     * Request codes share one space in onActivityResult. Codes 1-4 are the photo slots, 5-8 the
     * video slots, 9, 10, 13, 14 and 15 the dictation fields, and 11 and 12 the two scanners. A
     * new code must avoid all of these, or its result would be handled as a photo, a video or a
     * field. The permission codes 200, 300 and 400 are kept apart because they arrive in
     * onRequestPermissionsResult instead.
     */
    private static final int REQUEST_CODE_SCAN = 11;
    private static final int REQUEST_CODE_SCAN2 = 12;
    /**
     * iniciarEntradVoz passes these codes straight to startActivityForResult, so each constant
     * both launches the recognizer and picks the EditText that receives its text.
     */
    private static final int TXT_ITEM = 9;
    private static final int TXT_DESCRIPCION = 10;
    private static final int TXT_CANTIDAD = 13;
    private static final int TXT_PRECIO = 14;
    private static final int TXT_DESC = 15;
    /**
     * There is one loader per screen. The register button shows it, and every exit from Registrar
     * and Registrar2 cancels it: rejection, cancel, server error and success.
     */
    LoadingProcess loadingProcess;
    /**
     * -1 means no selection; it matches the id of each spinner's placeholder row.
     */
    private int idUnidades = -1;
    /**
     * Written by the Cps listener and sent as clave_prodserv. Under billing settings 0 and 1,
     * Registrar2 overwrites it with 0 before sending.
     */
    private int idProdServ = -1;
    /**
     * Sent as id_tipo with the price request and folded into concepto2. Registrar rejects catalog
     * mode while it is still -1.
     */
    private int idTiposS = -1;
    /**
     * The service counterpart of idTiposS. It is sent as id_servicio with the price request and
     * forms the last part of concepto2.
     */
    private int idServiciosS = -1;
    /**
     * Selects the audio slot, 1 to 4. controlesAudio, grabarAudio, detenerGrabacion,
     * pausarGrabacion, playGrabacion and borrarGrabacion all branch on it. The field keeps
     * whatever slot was touched last, so every button handler sets it before calling into them.
     */
    int audios;
    /**
     * Hold the file name sent for each slot; Registrar2's getParams recomputes them for every
     * request.
     */
    String multi1 = "", multi2 = "", multi3 = "", multi4 = "";
    /**
     * uri1 and uri2 are FileProvider content URIs handed to the camera app as EXTRA_OUTPUT, so the
     * capture lands in the file at ruta1 or ruta2. The uri_vidN copies are what each slot's
     * VideoView plays.
     */
    Uri uri1, uri2, uri_vid1, uri_vid2, uri_vid3, uri_vid4;
    /**
     * Set from uri1 when a photo lands in the slot, and reset to a parsed empty Uri by Eliminar.
     * Only uri_img2 starts non-null.
     */
    Uri uri_img1,  uri_img3, uri_img4,uri_img2 = Uri.parse("");
    /**
     * Photo previews. Each one is visible only while its slot holds a photo, and it gets a
     * long-press detector when the photo arrives.
     */
    ImageView view1, view2, view3, view4;
    /**
     * Tapping one sets the slot selectors and opens the options dialog. It is hidden while the
     * slot shows a photo, a video or audio controls, and it comes back when Eliminar or a Cancel
     * button clears the slot.
     */
    ImageView cam1, cam2, cam3, cam4;
    /**
     * Video previews. A single tap attaches playback controls and a long press reopens the slot's
     * options; both are set up when the video arrives.
     */
    VideoView video1, video2, video3, video4;
    /**
     * Parsed catalog replies: ja1 holds units, ja2 products and services, ja3 types, ja4 services
     * and ja5 the price. Each reply replaces its array, and the matching loader reads it straight
     * after.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;
    /**
     * An empty name means the slot has no recording. Registrar2 looks at it only when the slot's
     * image and video names are both empty.
     */
    String nombreAudio1 = "", nombreAudio2 = "", nombreAudio3 = "", nombreAudio4 = "";
    /**
     * Written by grabarAudio. Read by playGrabacion, borrarGrabacion, the audN uploads and
     * onBackPressed.
     */
    String rutaAudio1 = "", rutaAudio2 = "", rutaAudio3 = "", rutaAudio4 = "";

    /**
     * Per-slot pause toggle for recording, used only on API 24 and up.
     */
    boolean isPaused1 = false;
    boolean isPaused2 = false;
    boolean isPaused3 = false;
    boolean isPaused4 = false;

    boolean userInteraction = false;
    /**
     * Each flag is set once its catalog spinner reports a selection. costosdeTiposServicios asks
     * for a price only when both are set.
     */
    boolean combo11 = false;
    boolean combo22 = false;
    /**
     * The item and description pass through AllCaps and are saved across recreation. The three
     * numeric fields are read with Double.parseDouble by calcularTotal, and again by Registrar
     * when it builds the confirmation text.
     */
    EditText editTextItem, editTextTotal, editTextCant, editTextPrecio, editTextDesc;
    EditText editTextDescripcion;
    /**
     * Cu and Cps are the unit and product spinners, hidden under billing settings 0 and 1.
     * combotipo and comboser are the catalog spinners; once both have reported a selection, the
     * price is fetched.
     */
    Spinner Cu, Cps, combotipo, comboser;
    /**
     * Each audio slot has six controls, and their visibility follows a cycle. Record and cancel
     * show first, stop and pause show while recording, and play and delete show once stopped.
     * Delete leads back to record and cancel.
     */
    ImageButton btnCancel1, btnStop1, btnGrabar1, btnBorrar1, btnPlay1, btnPause1;
    ImageButton btnCancel2, btnStop2, btnGrabar2, btnBorrar2, btnPlay2, btnPause2;
    ImageButton btnCancel3, btnStop3, btnGrabar3, btnBorrar3, btnPlay3, btnPause3;
    ImageButton btnCancel4, btnStop4, btnGrabar4, btnBorrar4, btnPlay4, btnPause4;
    /**
     * These use the imported material LinearLayout type, so the casts in onCreate require the
     * layout to declare that type. combos1 and combos2 wrap the unit and product spinners, and
     * combosTC2 and combosCC2 wrap the catalog spinners. textTC1 and textTC2 are shown in manual
     * mode.
     */
    LinearLayout combos1, combos2, foto2, combosTC2, combosCC2, textTC1, textTC2;
    /**
     * radioButton1 is catalog mode and radioButton2 is manual mode. Registrar and Registrar2 read
     * the checked id when they run, not when the mode changed.
     */
    RadioGroup radioGroup;
    /**
     * One recorder per slot. It is non-null only between grabarAudio and detenerGrabacion, which
     * releases it and sets it back to null.
     */
    private MediaRecorder mediaRecorder1;
    private MediaRecorder mediaRecorder2;
    private MediaRecorder mediaRecorder3;
    private MediaRecorder mediaRecorder4;
    /**
     * playGrabacion stores a new player here every time the slot's play button is pressed.
     */
    private MediaPlayer mediaPlayer1;
    private MediaPlayer mediaPlayer2;
    private MediaPlayer mediaPlayer3;
    private MediaPlayer mediaPlayer4;
    /**
     * Detectors 1 to 4 belong to the photo previews and 5 to 8 to the video previews. Each is
     * created in onActivityResult when its slot receives media.
     */
    private GestureDetector gestureDetector1;
    private GestureDetector gestureDetector2;
    private GestureDetector gestureDetector3;
    private GestureDetector gestureDetector4;
    private GestureDetector gestureDetector5;
    private GestureDetector gestureDetector6;
    private GestureDetector gestureDetector7;
    private GestureDetector gestureDetector8;

    ////// BOTONES DE VOZ
    ImageButton btnMicrofonoItem, btnMicrofonoDescripcion, btnMicrofonoCantidad, btnMicrofonoPrecio, btnMicrofonoDesc,btnEscaner,btnEscaner2;
    /**
     * Label of the discount field. onCreate sets its text to the % or $ form according to
     * DescuentoT, and hides it when discounts are off.
     */
    TextView textViewDesc;
    ////// BOTONES DE REGISTRAR
    ImageButton btnRegistrar;
    /**
     * The configuration is queried at each use, so calcularTotal reads the discount mode again on
     * every keystroke instead of keeping a copy.
     */
    private Configuracion Conf;
    /**
     * At most one of nombreImagenN and nombreVideoN is non-empty at a time. A new photo empties
     * the video name, a new video empties the image name, and Eliminar empties both.
     */
    String nombreImagen1 = "", nombreImagen2 = "", nombreImagen3 = "", nombreImagen4 = "";
    String nombreVideo1 = "", nombreVideo2 = "", nombreVideo3 = "", nombreVideo4 = "";
    /**
     * Set when a capture returns and cleared by Eliminar. onBackPressed and the successful uploads
     * delete whatever file they still point at.
     */
    String rutaImagen1 = "", rutaImagen2 = "", rutaImagen3 = "", rutaImagen4 = "";
    String rutaVideo1 = "", rutaVideo2 = "", rutaVideo3 = "", rutaVideo4 = "";

    /**
     * The two id-text fields hold the labels of the catalog spinners. concepto is the text the
     * confirmation dialog shows, and concepto2 is the value getParams sends.
     */
    String idTextidTiposS,idTextServiciosS,concepto,concepto2;
    FirebaseStorage storage;
    StorageReference storageReference;

    /**
     * These are the slot selectors for the camera dialog. Slot k uses num1 = k as the photo
     * request code and num2 = k + 4 as the video request code, so slot 3 captures with 3 and 7.
     * Cam taps and long presses set both before opening the dialog.
     */
    int num1, num2;
    /**
     * descuento holds the discount as money and descuento2 as a percentage, whichever mode
     * produced them. Only calcularTotal writes them; Registrar2 sends descuento2 as "descuento"
     * and descuento as "descuento_total".
     */
    double descuento = 0;
    double descuento2 = 0;
    /**
     * descuento_tt and descuento_t are the discount label and value that Registrar builds for the
     * confirmation dialog.
     */
    String descuento_t, descuento_tt, estatus_auto;
    /**
     * Set from OpenCVLoader.initDebug in onCreate. When it is false, photos skip the DetectarPlaca
     * processing.
     */
    private boolean opencvCargado = false;

    // Filtro que rechaza espacios
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Any space in the inserted chunk rejects the whole chunk, so pasting "A B" inserts
            // nothing rather than "AB".
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            // Returning null accepts the inserted text unchanged.
            return null;
        }
    };

    /**
     * Binds every view first and then applies the default mode layout, the billing and discount
     * visibility and the stored item text. After that it loads OpenCV, starts the catalog requests
     * and finally installs the field, focus and audio handlers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be inflated before any findViewById below; without it each lookup
        // returns null.
        setContentView(R.layout.activity_registroconcepto);
        // Must exist before the billing, code and discount checks below read it.
        Conf = new Configuracion(this);
        btnRegistrar = findViewById(R.id.btnRegistrar);
        btnMicrofonoItem = findViewById(R.id.btnMicrofonoItem);
        btnMicrofonoDescripcion = findViewById(R.id.btnMicrofonoDescripcion);
        btnMicrofonoCantidad = findViewById(R.id.btnMicrofonoCantidad);
        btnMicrofonoPrecio = findViewById(R.id.btnMicrofonoPrecio);
        btnMicrofonoDesc = findViewById(R.id.btnMicrofonoDesc);
        btnEscaner = findViewById(R.id.btnScanner);
        btnEscaner2 = findViewById(R.id.btnScanner2);
        editTextItem = findViewById(R.id.editTextItem);
        editTextDescripcion = findViewById(R.id.editTextDescripcion);
        editTextCant = findViewById(R.id.editTextCant);
        editTextPrecio = findViewById(R.id.editTextPrecio);
        editTextTotal = findViewById(R.id.editTextTotal);
        editTextDesc = findViewById(R.id.editTextDesc);
        textViewDesc = findViewById(R.id.textViewDesc);
        // Created here so the register handler, Registrar, Registrar2, habilitarBotones and
        // Terminar all act on one loader.
        loadingProcess = new LoadingProcess(this);
        Cu = findViewById(R.id.combounidad);
        Cps = findViewById(R.id.combops);
        foto2 = findViewById(R.id.foto2);

        btnCancel1 = (ImageButton) findViewById(R.id.btnCancel1);
        btnStop1 = (ImageButton) findViewById(R.id.btnStop1);
        btnGrabar1 = (ImageButton) findViewById(R.id.btnGrabar1);
        btnBorrar1 = (ImageButton) findViewById(R.id.btnBorrar1);
        btnPlay1 = (ImageButton) findViewById(R.id.btnPlay1);
        btnPause1 = (ImageButton) findViewById(R.id.btnPause1);

        btnCancel2 = (ImageButton) findViewById(R.id.btnCancel2);
        btnStop2 = (ImageButton) findViewById(R.id.btnStop2);
        btnGrabar2 = (ImageButton) findViewById(R.id.btnGrabar2);
        btnBorrar2 = (ImageButton) findViewById(R.id.btnBorrar2);
        btnPlay2 = (ImageButton) findViewById(R.id.btnPlay2);
        btnPause2 = (ImageButton) findViewById(R.id.btnPause2);

        btnCancel3 = (ImageButton) findViewById(R.id.btnCancel3);
        btnStop3 = (ImageButton) findViewById(R.id.btnStop3);
        btnGrabar3 = (ImageButton) findViewById(R.id.btnGrabar3);
        btnBorrar3 = (ImageButton) findViewById(R.id.btnBorrar3);
        btnPlay3 = (ImageButton) findViewById(R.id.btnPlay3);
        btnPause3 = (ImageButton) findViewById(R.id.btnPause3);

        btnCancel4 = (ImageButton) findViewById(R.id.btnCancel4);
        btnStop4 = (ImageButton) findViewById(R.id.btnStop4);
        btnGrabar4 = (ImageButton) findViewById(R.id.btnGrabar4);
        btnBorrar4 = (ImageButton) findViewById(R.id.btnBorrar4);
        btnPlay4 = (ImageButton) findViewById(R.id.btnPlay4);
        btnPause4 = (ImageButton) findViewById(R.id.btnPause4);

        // setFilters replaces the field's whole filter list, so these two fields end up with
        // AllCaps alone.
        editTextItem.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextDescripcion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // In each group of four views, index k belongs to slot k, matching photo code k and video
        // code k + 4.
        cam1 = (ImageView) findViewById(R.id.cam1);
        cam2 = (ImageView) findViewById(R.id.cam2);
        cam3 = (ImageView) findViewById(R.id.cam3);
        cam4 = (ImageView) findViewById(R.id.cam4);

        view1 = (ImageView) findViewById(R.id.view1);
        view2 = (ImageView) findViewById(R.id.view2);
        view3 = (ImageView) findViewById(R.id.view3);
        view4 = (ImageView) findViewById(R.id.view4);

        video1 = (VideoView) findViewById(R.id.video1);
        video2 = (VideoView) findViewById(R.id.video2);
        video3 = (VideoView) findViewById(R.id.video3);
        video4 = (VideoView) findViewById(R.id.video4);

        combos1 = (LinearLayout) findViewById(R.id.combos1);
        combos2 = (LinearLayout) findViewById(R.id.combos2);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroupTipoC);
        combosTC2 = (LinearLayout) findViewById(R.id.combosTC2);
        combosCC2 = (LinearLayout) findViewById(R.id.combosCC2);
        combotipo = (Spinner) findViewById(R.id.combotipo);
        comboser = (Spinner) findViewById(R.id.comboser);
        textTC1 = (LinearLayout) findViewById(R.id.textTC1);
        textTC2 = (LinearLayout) findViewById(R.id.textTC2);

        // The default mode is checked before the listener is attached, so this call does not fire
        // it. The matching layout is therefore set by hand right below.
        radioGroup.check(R.id.radioButton2);
        // Manual mode is the default, so the catalog spinner blocks start hidden and the free-text
        // blocks start shown.
        combosTC2.setVisibility(View.GONE);
        combosCC2.setVisibility(View.GONE);
        textTC1.setVisibility(View.VISIBLE);
        textTC2.setVisibility(View.VISIBLE);
        userInteraction = true;
        // Saved before any gray background is applied, so manual mode can restore the field's
        // original look.
        Drawable fondoOriginal = editTextPrecio.getBackground();
        // Fires on every later mode change and swaps which input block is visible. The submission
        // rules in Registrar and Registrar2 branch on the same two button ids.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {

            // userInteraction is set to true just above, so every change after onCreate reaches
            // these branches.
            if (userInteraction) {

                if (checkedId == R.id.radioButton1) {

                    // Catalog mode: the price comes from costosdeTiposServicios, so the field is
                    // locked and grayed.
                    combosTC2.setVisibility(View.VISIBLE);
                    combosCC2.setVisibility(View.VISIBLE);
                    textTC1.setVisibility(View.GONE);
                    textTC2.setVisibility(View.GONE);
                    editTextPrecio.setEnabled(false);  // Deshabilita el editTextPrecio
                    editTextPrecio.setBackgroundResource(R.color.colorGris);

                } else if (checkedId == R.id.radioButton2) {

                    // Manual mode hides the catalog spinners and shows the free-text item and
                    // description blocks again.
                    combosTC2.setVisibility(View.GONE);
                    combosCC2.setVisibility(View.GONE);
                    textTC1.setVisibility(View.VISIBLE);
                    textTC2.setVisibility(View.VISIBLE);
                    // Manual mode sends both catalog spinners back to the placeholder row (id -1)
                    // and restarts the price at "0". A price fetched in catalog mode is therefore
                    // not carried over.
                    combotipo.setSelection(0);
                    comboser.setSelection(0);
                    editTextPrecio.setEnabled(true);
                    editTextPrecio.setBackground(fondoOriginal);
                    editTextPrecio.setText("0");
                }
            }
        });

        // Both known billing settings hide the unit and product spinners. Registrar2 also sends 0
        // for both keys under either setting, so spinner choices reach the server only under other
        // settings.
        if (Conf.getFacturacion().equals("1")) {

            combos1.setVisibility(View.GONE);
            combos2.setVisibility(View.GONE);

        } else if (Conf.getFacturacion().equals("0")) {

            combos1.setVisibility(View.GONE);
            combos2.setVisibility(View.GONE);

        }

        // This is the root of the storage bucket. Every upload goes under the nip folder, then
        // "auto", then the local file name.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        Conf = new Configuracion(this);

        // Prefills the item and description fields from the configuration's stored code and
        // description values when the screen opens.
        if (Conf.getCodigo() != "") {
            editTextItem.setText((Conf.getCodigo()));

        } else {
            editTextItem.setText("");

        }

        if (Conf.getDes() != "") {
            editTextDescripcion.setText((Conf.getDes()));

        } else {
            editTextDescripcion.setText("");

        }
        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 1 uses photo request code 1, video request code 5 and audio slot 1.
                num1 = 1;
                num2 = 5;
                audios = 1;
                mostrarDialogoOpciones();
            }
        });
        cam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1 = 2;
                num2 = 6;
                audios = 2;
                mostrarDialogoOpciones();

            }
        });
        // Hidden from the start, and nothing in this screen makes it visible again.
        foto2.setVisibility(View.GONE);
        cam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1 = 3;
                num2 = 7;
                audios = 3;
                mostrarDialogoOpciones();

            }
        });
        cam4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1 = 4;
                num2 = 8;
                audios = 4;
                mostrarDialogoOpciones();

            }
        });

        btnEscaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RegistroConcepto.this, LectorConcepto2.class);
                // The scanner returns its text in the "codigo" extra, which onActivityResult
                // handles under REQUEST_CODE_SCAN.
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });
        btnEscaner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(RegistroConcepto.this, LectorConcepto3.class);
                // This scanner returns its text in the "codigoD" extra, which fills the
                // description under REQUEST_CODE_SCAN2.
                startActivityForResult(intent, REQUEST_CODE_SCAN2);
            }
        });
        // Each microphone button passes its own code, which later decides which field gets the
        // text. The recognizer only shows the prompt string to the user.
        btnMicrofonoItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                iniciarEntradVoz("Diga el servicio o pieza", TXT_ITEM);
            }
        });
        btnMicrofonoDescripcion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                iniciarEntradVoz("Describa el atomóvil", TXT_DESCRIPCION);
            }
        });
        btnMicrofonoCantidad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                iniciarEntradVoz("Diga la cantidad", TXT_CANTIDAD);
            }

        });

        btnMicrofonoPrecio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                iniciarEntradVoz("Diga el precio unitario", TXT_PRECIO);
            }
        });
        btnMicrofonoDesc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                iniciarEntradVoz("Diga el descuento", TXT_DESC);
            }
        });

        // BOTON REGISTRAR /////////////////////////////////////////////////
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until habilitarBotones runs or the screen is left.
                // Every exit from Registrar and Registrar2 does one of the two, which keeps a
                // double tap from sending the record twice.
                btnRegistrar.setEnabled(false);
                // Switches the button image to its pressed look; habilitarBotones restores it with
                // state 1.
                OpcionesBotones.imageBotonPresionado(btnRegistrar, 0);
                // The loader stays visible through validation, the confirmation dialog and the
                // network call.
                loadingProcess.show();

                // Registrar either rejects the input and re-enables the button, or opens the
                // confirmation dialog.
                Registrar();
            }
        });
        // Only calcularTotal writes the total; the user cannot edit it.
        editTextTotal.setEnabled(false); // Esto desactiva el campo EditText

        // Descuento "1" shows the discount field. DescuentoT picks the label here and the mode in
        // calcularTotal: "0" for percent, "1" for amount.
        if (Conf.getDescuento().equals("1")) {

            textViewDesc.setVisibility(View.VISIBLE);
            editTextDesc.setVisibility(View.VISIBLE);
            btnMicrofonoDesc.setVisibility(View.VISIBLE);

            // A DescuentoT value other than "0" or "1" leaves the label as the layout defines it.
            if (Conf.getDescuentoT().equals("0")) {

                textViewDesc.setText("Descuento %:");

            } else if (Conf.getDescuentoT().equals("1")) {

                textViewDesc.setText("Descuento $:");
            }
        } else {

            // With discounts off the field is hidden, but calcularTotal still parses it and then
            // ignores the value.
            textViewDesc.setVisibility(View.GONE);
            editTextDesc.setVisibility(View.GONE);
            btnMicrofonoDesc.setVisibility(View.GONE);
        }

        // The three numeric fields share this one watcher, so a change in any of them recomputes
        // the total from all three.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change to quantity, price or discount. That includes setText from
                // dictation, from the focus handlers and from the catalog price.
                calcularTotal();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // Limits the soft keyboard to decimal numbers.
        editTextCant.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextPrecio.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextDesc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        editTextCant.addTextChangedListener(textWatcher);
        editTextPrecio.addTextChangedListener(textWatcher);
        editTextDesc.addTextChangedListener(textWatcher);

        // initDebug returns false when OpenCV can't be loaded. Photos are then saved without the
        // processing done by DetectarPlaca.fechaHoraFoto.
        if (!OpenCVLoader.initDebug()) {
            opencvCargado = false;
            Log.e("OpenCV", "No se pudo cargar OpenCV");
        } else {
            opencvCargado = true;
            Log.d("OpenCV", "OpenCV cargado correctamente");
        }

        // The four catalog requests run asynchronously. Each spinner stays empty until its reply
        // is parsed, and a failed request is only logged.
        listaUnidades();
        listaProductoServicios();
        // Aqui se hace el llamado para las listas de Tipos y Servicios
        listaTiposS();
        listaServicioS();

        editTextCant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears a lone "0" on focus so typing doesn't append to it, and writes "0" back
                // if the field is left empty. Each setText recalculates the total.
                if (hasFocus && editTextCant.getText().toString().equals("0")) {
                    // Si el EditText obtiene el foco y el texto es "0", borra el contenido
                    editTextCant.setText("");
                } else if (!hasFocus && editTextCant.getText().toString().isEmpty()) {
                    // Si el EditText pierde el foco y está vacío, restaura "0"
                    editTextCant.setText("0");
                }
            }
        });

        editTextPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextPrecio.getText().toString().equals("0")) {
                    // Si el EditText obtiene el foco y el texto es "0", borra el contenido
                    editTextPrecio.setText("");
                } else if (!hasFocus && editTextPrecio.getText().toString().isEmpty()) {
                    // Si el EditText pierde el foco y está vacío, restaura "0"
                    editTextPrecio.setText("0");
                }
            }
        });

        editTextDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextDesc.getText().toString().equals("0")) {
                    // Si el EditText obtiene el foco y el texto es "0", borra el contenido
                    editTextDesc.setText("");
                } else if (!hasFocus && editTextDesc.getText().toString().isEmpty()) {
                    // Si el EditText pierde el foco y está vacío, restaura "0"
                    editTextDesc.setText("0");
                }
            }
        });

        editTextTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextTotal.getText().toString().equals("0")) {
                    // Si el EditText obtiene el foco y el texto es "0", borra el contenido
                    editTextTotal.setText("");
                } else if (!hasFocus && editTextTotal.getText().toString().isEmpty()) {
                    // Si el EditText pierde el foco y está vacío, restaura "0"
                    editTextTotal.setText("0");
                }
            }
        });
        btnCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves audio mode for slot 1. It hides all recorder buttons, shows the camera
                // icon again and deletes the slot's recorded file.
                audios = 1;
                btnCancel1.setVisibility(View.GONE);
                btnStop1.setVisibility(View.GONE);
                btnGrabar1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
                btnBorrar1.setVisibility(View.GONE);
                btnPlay1.setVisibility(View.GONE);
                // Showing the camera icon again lets the slot take a photo or video instead of
                // audio.
                cam1.setVisibility(View.VISIBLE);
                borrarGrabacion();
            }
        });
        btnCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 2;
                btnCancel2.setVisibility(View.GONE);
                btnStop2.setVisibility(View.GONE);
                btnGrabar2.setVisibility(View.GONE);
                btnPause2.setVisibility(View.GONE);
                btnBorrar2.setVisibility(View.GONE);
                btnPlay2.setVisibility(View.GONE);
                cam2.setVisibility(View.VISIBLE);
                borrarGrabacion();
            }
        });
        btnCancel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 3;
                btnCancel3.setVisibility(View.GONE);
                btnStop3.setVisibility(View.GONE);
                btnGrabar3.setVisibility(View.GONE);
                btnPause3.setVisibility(View.GONE);
                btnBorrar3.setVisibility(View.GONE);
                btnPlay3.setVisibility(View.GONE);
                cam3.setVisibility(View.VISIBLE);
                borrarGrabacion();
            }
        });
        btnCancel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 4;
                btnCancel4.setVisibility(View.GONE);
                btnStop4.setVisibility(View.GONE);
                btnGrabar4.setVisibility(View.GONE);
                btnPause4.setVisibility(View.GONE);
                btnBorrar4.setVisibility(View.GONE);
                btnPlay4.setVisibility(View.GONE);
                cam4.setVisibility(View.VISIBLE);
                borrarGrabacion();
            }
        });
        btnGrabar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
                // The slot is set before the permission request because the permission callback
                // starts grabarAudio for whatever slot audios holds at that moment.
                pedirPermisoAudio();

            }
        });
        btnGrabar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 2;
                pedirPermisoAudio();

            }
        });
        btnGrabar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 3;
                pedirPermisoAudio();

            }
        });
        btnGrabar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 4;
                pedirPermisoAudio();

            }
        });
        // Finalizes the slot's recording and brings up its play and delete buttons.
        btnStop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
                detenerGrabacion();
            }
        });
        btnStop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 2;
                detenerGrabacion();
            }
        });
        btnStop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 3;
                detenerGrabacion();
            }
        });
        btnStop4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 4;
                detenerGrabacion();
            }
        });
        btnPause1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
                // Pause works as a toggle, with the same button pausing and resuming. It therefore
                // stays visible together with Stop.
                btnStop1.setVisibility(View.VISIBLE);
                btnPause1.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });
        btnPause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 2;
                btnStop2.setVisibility(View.VISIBLE);
                btnPause2.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });
        btnPause3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 3;
                btnStop3.setVisibility(View.VISIBLE);
                btnPause3.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });
        btnPause4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 4;
                btnStop4.setVisibility(View.VISIBLE);
                btnPause4.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });
        // Deletes the finished recording and returns slot 1 to the record-or-cancel state.
        btnBorrar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
                btnCancel1.setVisibility(View.VISIBLE);
                btnStop1.setVisibility(View.GONE);
                btnGrabar1.setVisibility(View.VISIBLE);
                btnPause1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
                btnBorrar1.setVisibility(View.GONE);
                btnPlay1.setVisibility(View.GONE);
                // Emptying nombreAudio1 is what keeps Registrar2 from sending or uploading the
                // deleted recording.
                borrarGrabacion();
            }

        });
        btnBorrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 2;
                btnCancel2.setVisibility(View.VISIBLE);
                btnStop2.setVisibility(View.GONE);
                btnGrabar2.setVisibility(View.VISIBLE);
                btnPause2.setVisibility(View.GONE);
                btnPause2.setVisibility(View.GONE);
                btnBorrar2.setVisibility(View.GONE);
                btnPlay2.setVisibility(View.GONE);
                borrarGrabacion();
            }

        });
        btnBorrar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 3;
                btnCancel3.setVisibility(View.VISIBLE);
                btnStop3.setVisibility(View.GONE);
                btnGrabar3.setVisibility(View.VISIBLE);
                btnPause3.setVisibility(View.GONE);
                btnPause3.setVisibility(View.GONE);
                btnBorrar3.setVisibility(View.GONE);
                btnPlay3.setVisibility(View.GONE);
                borrarGrabacion();
            }

        });
        btnBorrar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 4;
                btnCancel4.setVisibility(View.VISIBLE);
                btnStop4.setVisibility(View.GONE);
                btnGrabar4.setVisibility(View.VISIBLE);
                btnPause4.setVisibility(View.GONE);
                btnPause4.setVisibility(View.GONE);
                btnBorrar4.setVisibility(View.GONE);
                btnPlay4.setVisibility(View.GONE);
                borrarGrabacion();
            }

        });
        // Each press creates a new player for the slot's file.
        btnPlay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
                playGrabacion();

            }
        });
        btnPlay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 2;
                playGrabacion();

            }
        });
        btnPlay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 3;
                playGrabacion();

            }
        });
        btnPlay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 4;
                playGrabacion();

            }
        });


    }

    /**
     * Options map by index: 0 photo, 1 video, 2 audio, 3 delete, 4 close. They act on whatever
     * slot num1, num2 and audios hold when an option is tapped. Reordering the array means
     * reordering the cases too.
     */
    private void mostrarDialogoOpciones() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecciona una opción");

        String[] opciones = {"Tomar Foto", "Grabar Video", "Grabar Audio", "Eliminar", "Cancelar"};

        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped option's position in opciones.
                switch (which) {
                    case 0:

                        pedirPermisoCamara();
                        break;

                    case 1:

                        pedirPermisoVideo();
                        break;

                    case 2:
                        // Audio needs no permission at this point. It only reveals the record
                        // controls, and the microphone permission is requested when record is
                        // pressed.
                        controlesAudio();
                        break;
                    case 3:
                        // Clears the photo or video slot that num1 names. The slot's audio
                        // recording is not touched by this option.
                        Eliminar();
                        break;
                    case 4:
                        dialog.dismiss();

                        break;
                    default:
                        break;
                }
            }
        });

        builder.show();

    }

    /**
     * Writes the photo to the app's external pictures directory and launches the camera with the
     * slot's request code. ruta1, nombre1 and uri1 are shared by all four slots and are copied
     * into the slot in onActivityResult.
     */
    public void tomarFoto() {
        Calendar fecha1 = Calendar.getInstance();
        // The timestamp is fourteen digits, year first, at one-second resolution. Two captures in
        // the same second get the same file name.
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                fecha1.get(Calendar.YEAR),
                fecha1.get(Calendar.MONTH) + 1,
                fecha1.get(Calendar.DAY_OF_MONTH),
                fecha1.get(Calendar.HOUR_OF_DAY),
                fecha1.get(Calendar.MINUTE),
                fecha1.get(Calendar.SECOND));
        // el nombre del archivo sera "img" + (YYYYmmddHHmmss) + ".png"
        //********************************************************************************************
        nombre1 = "img" + timestamp + ".png";
        // getExternalFilesDir is the app's own folder on external storage and is removed with the
        // app. The file stays empty until the camera app writes the capture into it.
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), nombre1);
        ruta1 = foto.getAbsolutePath();
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        uri1 = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        // With EXTRA_OUTPUT set, the camera app writes the full-size image into the given URI
        // instead of returning a thumbnail in the result. That is why onActivityResult decodes the
        // file at ruta1 rather than reading the returned intent.
        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // num1 holds the slot's request code, 1 to 4, so the result is stored in that slot.
        startActivityForResult(intentCaptura, num1);
    }

    /**
     * Same flow as tomarFoto, but for video. ruta2, nombre2 and uri2 are shared and copied to the
     * slot picked by num2 (5 to 8).
     */
    public void grabarVideo() {
        Calendar fecha2 = Calendar.getInstance();
        String timestamp2 = String.format("%04d%02d%02d%02d%02d%02d",
                fecha2.get(Calendar.YEAR),
                fecha2.get(Calendar.MONTH) + 1,
                fecha2.get(Calendar.DAY_OF_MONTH),
                fecha2.get(Calendar.HOUR_OF_DAY),
                fecha2.get(Calendar.MINUTE),
                fecha2.get(Calendar.SECOND));
        // el nombre del archivo sera "vid" + (YYYYmmddHHmmss) + ".mp4"
        //********************************************************************************************
        nombre2 = "vid" + timestamp2 + ".mp4";
        // Videos go to the app's movies folder with the same timestamp pattern, so a photo and a
        // video taken in the same second differ only by prefix and extension.
        File video = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), nombre2);
        ruta2 = video.getAbsolutePath();
        uri2 = FileProvider.getUriForFile(this, getPackageName() + ".provider", video);
        // The video capture also writes into the output URI, and the result handler never reads
        // the returned intent.
        Intent intentCaptura = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, num2);
    }

    /**
     * Swaps the slot's camera icon for the record and cancel buttons. Recording starts only from
     * the record button.
     */
    public void controlesAudio() {
        // Values outside 1 to 4 change nothing.
        if (audios == 1) {
            cam1.setVisibility(View.GONE);
            btnCancel1.setVisibility(View.VISIBLE);
            btnGrabar1.setVisibility(View.VISIBLE);
        } else if (audios == 2) {
            cam2.setVisibility(View.GONE);
            btnCancel2.setVisibility(View.VISIBLE);
            btnGrabar2.setVisibility(View.VISIBLE);

        } else if (audios == 3) {
            cam3.setVisibility(View.GONE);
            btnCancel3.setVisibility(View.VISIBLE);
            btnGrabar3.setVisibility(View.VISIBLE);
        } else if (audios == 4) {
            cam4.setVisibility(View.GONE);
            btnCancel4.setVisibility(View.VISIBLE);
            btnGrabar4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records AMR narrow-band audio into a 3GP file in the app's music directory, named "audio"
     * plus the same 14-digit timestamp, for the slot in audios.
     */
    public void grabarAudio() {
        Calendar fecha3 = Calendar.getInstance();
        String timestamp3 = String.format("%04d%02d%02d%02d%02d%02d",
                fecha3.get(Calendar.YEAR),
                fecha3.get(Calendar.MONTH) + 1,
                fecha3.get(Calendar.DAY_OF_MONTH),
                fecha3.get(Calendar.HOUR_OF_DAY),
                fecha3.get(Calendar.MINUTE),
                fecha3.get(Calendar.SECOND));

        // Each branch builds a new recorder and a new file name for its slot, replacing the slot's
        // previous name.
        if (audios == 1) {
            nombreAudio1 = "audio" + timestamp3 + ".3gp";
            File audio = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), nombreAudio1);
            rutaAudio1 = audio.getAbsolutePath();

            // MediaRecorder requires this order: source, then output format, then file and
            // encoder, then prepare and start. Setting the encoder before the format throws
            // IllegalStateException.
            mediaRecorder1 = new MediaRecorder();
            mediaRecorder1.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder1.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder1.setOutputFile(rutaAudio1);
            mediaRecorder1.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // If prepare or start throws IOException, the buttons keep their previous state and
            // only an error toast is shown.
            try {
                mediaRecorder1.prepare();
                mediaRecorder1.start();
                // The buttons change only after start succeeds, so after a failure the record
                // button is still there for another try.
                btnGrabar1.setVisibility(View.GONE);
                btnCancel1.setVisibility(View.GONE);
                btnStop1.setVisibility(View.VISIBLE);
                btnPause1.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(this, "Error al iniciar grabación...");
            }
        } else if (audios == 2) {
            // Slots 2 to 4 repeat slot 1 with their own recorder, name, path and buttons.
            nombreAudio2 = "audio" + timestamp3 + ".3gp";
            File audio = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), nombreAudio2);
            rutaAudio2 = audio.getAbsolutePath();
            mediaRecorder2 = new MediaRecorder();
            mediaRecorder2.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder2.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder2.setOutputFile(rutaAudio2);
            mediaRecorder2.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mediaRecorder2.prepare();
                mediaRecorder2.start();
                btnGrabar2.setVisibility(View.GONE);
                btnCancel2.setVisibility(View.GONE);
                btnStop2.setVisibility(View.VISIBLE);
                btnPause2.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(this, "Error al iniciar grabación...");
            }

        } else if (audios == 3) {
            nombreAudio3 = "audio" + timestamp3 + ".3gp";
            File audio = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), nombreAudio3);
            rutaAudio3 = audio.getAbsolutePath();

            mediaRecorder3 = new MediaRecorder();
            mediaRecorder3.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder3.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder3.setOutputFile(rutaAudio3);
            mediaRecorder3.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mediaRecorder3.prepare();
                mediaRecorder3.start();
                btnGrabar3.setVisibility(View.GONE);
                btnCancel3.setVisibility(View.GONE);
                btnStop3.setVisibility(View.VISIBLE);
                btnPause3.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(this, "Error al iniciar grabación...");
            }
        } else if (audios == 4) {
            nombreAudio4 = "audio" + timestamp3 + ".3gp";
            File audio = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), nombreAudio4);
            rutaAudio4 = audio.getAbsolutePath();

            mediaRecorder4 = new MediaRecorder();
            mediaRecorder4.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder4.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder4.setOutputFile(rutaAudio4);
            mediaRecorder4.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mediaRecorder4.prepare();
                mediaRecorder4.start();
                btnGrabar4.setVisibility(View.GONE);
                btnCancel4.setVisibility(View.GONE);
                btnStop4.setVisibility(View.VISIBLE);
                btnPause4.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(this, "Error al iniciar grabación...");
            }
        }
    }
    /**
     * Stops and releases the recorder of the slot in audios, then swaps its stop and pause buttons
     * for play and delete.
     */
    private void detenerGrabacion() {

        if (audios == 1) {
            // The null check makes a second Stop do nothing. Releasing and nulling the recorder
            // makes the next grabarAudio build a fresh one.
            if (mediaRecorder1 != null) {
                mediaRecorder1.stop();
                mediaRecorder1.release();
                mediaRecorder1 = null;
                btnStop1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
                // Record stays hidden after stopping and only delete brings it back, so a slot
                // keeps at most one recording at a time.
                btnGrabar1.setVisibility(View.GONE);
                btnBorrar1.setVisibility(View.VISIBLE);
                btnPlay1.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabación finalizada...");
            }
        } else if (audios == 2) {
            if (mediaRecorder2 != null) {
                mediaRecorder2.stop();
                mediaRecorder2.release();
                mediaRecorder2 = null;
                btnStop2.setVisibility(View.GONE);
                btnPause2.setVisibility(View.GONE);
                btnGrabar2.setVisibility(View.GONE);
                btnBorrar2.setVisibility(View.VISIBLE);
                btnPlay2.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabación finalizada...");
            }
        } else if (audios == 3) {
            if (mediaRecorder3 != null) {
                mediaRecorder3.stop();
                mediaRecorder3.release();
                mediaRecorder3 = null;
                btnStop3.setVisibility(View.GONE);
                btnPause3.setVisibility(View.GONE);
                btnGrabar3.setVisibility(View.GONE);
                btnBorrar3.setVisibility(View.VISIBLE);
                btnPlay3.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabación finalizada...");
            }

        } else if (audios == 4) {
            if (mediaRecorder4 != null) {
                mediaRecorder4.stop();
                mediaRecorder4.release();
                mediaRecorder4 = null;
                btnStop4.setVisibility(View.GONE);
                btnPause4.setVisibility(View.GONE);
                btnGrabar4.setVisibility(View.GONE);
                btnBorrar4.setVisibility(View.VISIBLE);
                btnPlay4.setVisibility(View.VISIBLE);

                ToastValet.mostrarToastCorrecto(this, "Grabación finalizada...");
            }
        }
    }
    /**
     * Toggles pause on the active recorder of the slot in audios and flips that slot's isPausedN
     * flag.
     */
    private void pausarGrabacion() {

        if (audios == 1) {
            // MediaRecorder pause and resume exist only from API 24 (Build.VERSION_CODES.N); older
            // devices get a toast instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // isPaused1 decides whether this press pauses or resumes.
                if (!isPaused1) {
                    mediaRecorder1.pause();
                    isPaused1 = true;
                    ToastValet.mostrarToastMensaje(this, "Grabación pausada...");
                } else {
                    mediaRecorder1.resume();
                    isPaused1 = false;
                    ToastValet.mostrarToastMensaje(this, "Grabación reanudada...");
                }
            } else {
                Toast.makeText(this, "Tu Android no permite pausar grabación", Toast.LENGTH_SHORT).show();
            }
        } else if (audios == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isPaused2) {
                    mediaRecorder2.pause();
                    isPaused2 = true;
                    ToastValet.mostrarToastMensaje(this, "Grabación pausada...");
                } else {
                    mediaRecorder2.resume();
                    isPaused2 = false;
                    ToastValet.mostrarToastMensaje(this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Tu Android no permite pausar grabación...");
            }
        } else if (audios == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isPaused3) {
                    mediaRecorder3.pause();
                    isPaused3 = true;
                    ToastValet.mostrarToastMensaje(this, "Grabación pausada...");
                } else {
                    mediaRecorder3.resume();
                    isPaused3 = false;
                    ToastValet.mostrarToastMensaje(this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Tu Android no permite pausar grabación...");
            }
        } else if (audios == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isPaused4) {
                    mediaRecorder4.pause();
                    isPaused4 = true;
                    ToastValet.mostrarToastMensaje(this, "Grabación pausada...");
                } else {
                    mediaRecorder4.resume();
                    isPaused4 = false;
                    ToastValet.mostrarToastMensaje(this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Tu Android no permite pausar grabación...");
            }
        }
    }
    /**
     * Deletes the slot's recording and empties its name. The path field keeps its value.
     */
    private void borrarGrabacion() {

        if (audios == 1) {
            // Deleting a file that does not exist returns false and throws nothing.
            File audio1 = new File(rutaAudio1);
            audio1.delete();
            nombreAudio1 = "";

        } else if (audios == 2) {
            File audio2 = new File(rutaAudio2);
            audio2.delete();
            nombreAudio2 = "";
        } else if (audios == 3) {
            File audio3 = new File(rutaAudio3);
            audio3.delete();
            nombreAudio3 = "";
        } else if (audios == 4) {
            File audio4 = new File(rutaAudio4);
            audio4.delete();
            nombreAudio4 = "";
        }

    }
    /**
     * Plays the slot's recording from its local path, prepared synchronously. A prepare failure is
     * only printed.
     */
    private void playGrabacion() {

        if (audios == 1) {
            mediaPlayer1 = new MediaPlayer();
            try {
                mediaPlayer1.setDataSource(rutaAudio1);
                mediaPlayer1.prepare();
                mediaPlayer1.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (audios == 2) {
            mediaPlayer2 = new MediaPlayer();
            try {
                mediaPlayer2.setDataSource(rutaAudio2);
                mediaPlayer2.prepare();
                mediaPlayer2.start();
            } catch (IOException e) {
                e.printStackTrace();
            }


        } else if (audios == 3) {
            mediaPlayer3 = new MediaPlayer();
            try {
                mediaPlayer3.setDataSource(rutaAudio3);
                mediaPlayer3.prepare();
                mediaPlayer3.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (audios == 4) {
            mediaPlayer4 = new MediaPlayer();
            try {
                mediaPlayer4.setDataSource(rutaAudio4);
                mediaPlayer4.prepare();
                mediaPlayer4.start();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    /**
     * Recomputes the total from quantity, unit price and discount, with an empty field counting as
     * 0. The discount mode comes from the configuration: "0" is a percentage and "1" an amount.
     * With discounts switched off both discount fields are 0; with any other mode value they keep
     * their previous values and the total is not rewritten.
     */
    private void calcularTotal() {
        try {
            // With every field empty, the total shows 0.00 rather than an error.
            double valor1 = 0, valor2 = 0, valor3 = 0;

            if (!editTextCant.getText().toString().isEmpty()) {
                // Double.parseDouble also accepts forms such as ".5", "5." and "1e2". A dictated
                // ".5" therefore reads as 0.5, and "1e2" reads as 100.
                valor1 = Double.parseDouble(editTextCant.getText().toString());
            }

            if (!editTextPrecio.getText().toString().isEmpty()) {
                valor2 = Double.parseDouble(editTextPrecio.getText().toString());
            }

            if (!editTextDesc.getText().toString().isEmpty()) {
                // The discount is parsed even with discounts off, so text it rejects still raises
                // the error toast in that mode.
                valor3 = Double.parseDouble(editTextDesc.getText().toString());
            }

            if (Conf.getDescuento().equals("1")) {

                if (Conf.getDescuentoT().equals("0")) {

                    // Percentage mode: quantity 2, price 50 and discount 10 give a subtotal of
                    // 100, descuento 10, descuento2 10 and a shown total of 90.00.
                    double total = valor1 * valor2;
                    double descuentoTotal = (valor3 * total) / 100;
                    descuento = descuentoTotal;
                    descuento2 = valor3;
                    // A percentage above 100 makes the total negative: 2 x 50 at 150 percent shows
                    // -50.00.
                    double totalSin = total - descuentoTotal;

                    // Locale.US keeps '.' as the decimal separator whatever the device settings.
                    String totalSinFormateado = String.format(Locale.US, "%.2f", totalSin);

                    // The total field has no watcher, so this setText does not call calcularTotal
                    // again.
                    editTextTotal.setText(String.valueOf(totalSinFormateado));

                } else if (Conf.getDescuentoT().equals("1")) {

                    // Amount mode: the same 2 x 50 with a discount of 10 gives descuento 10,
                    // descuento2 = 100 * 10 / 100 = 10 percent, and a shown total of 90.00.
                    double total = valor1 * valor2;
                    double descuentoTotal = valor3;
                    descuento = descuentoTotal;
                    // This is a double division, so a subtotal of 0 gives Infinity, or NaN when
                    // the amount is also 0, rather than throwing.
                    descuento2 = (100 * valor3) / total;
                    // An amount above the subtotal also goes negative: a subtotal of 100 with an
                    // amount of 120 shows -20.00.
                    double totalSin = total - descuentoTotal;

                    String totalSinFormateado = String.format(Locale.US, "%.2f", totalSin);

                    editTextTotal.setText(String.valueOf(totalSinFormateado));
                }
            } else {
                // With discounts off, 3 x 20 shows 60.00 whatever the discount field holds, and
                // both discount values are sent as 0.
                double total = valor1 * valor2;

                descuento = 0;
                descuento2 = 0;

                double totalSin = total - descuento;

                String totalSinFormateado = String.format(Locale.US, "%.2f", totalSin);

                editTextTotal.setText(String.valueOf(totalSinFormateado));
            }


        } catch (NumberFormatException e) {
            // Reached when a field holds text that Double.parseDouble rejects, such as "1,5" from
            // dictation or "1.2.3". In that case the total keeps its previous value.
            ToastValet.mostrarToastIncorrecto(this, "No se permiten letras ");
        }
    }
    /**
     * The target field travels as the request code, which onActivityResult dispatches on. If no
     * speech recognizer is installed the launch throws ActivityNotFoundException, which is only
     * logged.
     */
    private void iniciarEntradVoz(String promt, int campo) {
        // LANGUAGE_MODEL_FREE_FORM asks for open dictation rather than search-style queries, and
        // the device's default locale is passed as the language.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);

        intent.putExtra("FIELD_EXTRA", campo);
        Log.e("CAMPO", "::: " + campo);
        try {
            startActivityForResult(intent, campo);
        } catch (ActivityNotFoundException e) {
            Log.e("RECTETXT", e.toString());
        }
    }
    /**
     * Clears the slot picked by num1, or by num2 when num1 is not 1 to 4. Both the image and video
     * names are emptied, so Registrar2 sends neither for that slot.
     */
    private void Eliminar() {

        // Slot 1: the photo file is deleted, both names are emptied, and the camera icon replaces
        // both previews so the slot can be filled again.
        if (num1 == 1) {

            File ima1 = new File(rutaImagen1);
            ima1.delete();
            uri_img1 = Uri.parse("");
            rutaImagen1 = "";
            nombreImagen1 = "";
            nombreVideo1 = "";
            cam1.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            video1.setVisibility(View.GONE);

        } else if (num1 == 2) {
            // Slots 2 to 4 follow the same steps as slot 1 with their own fields and views.
            File ima2 = new File(rutaImagen2);
            ima2.delete();
            uri_img2 = Uri.parse("");
            rutaImagen2 = "";
            nombreImagen2 = "";
            nombreVideo2 = "";
            cam2.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            video2.setVisibility(View.GONE);

        } else if (num1 == 3) {
            File ima3 = new File(rutaImagen3);
            ima3.delete();
            uri_img3 = Uri.parse("");
            rutaImagen3 = "";
            nombreImagen3 = "";
            nombreVideo3 = "";
            cam3.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            video3.setVisibility(View.GONE);

        } else if (num1 == 4) {
            File ima4 = new File(rutaImagen4);
            ima4.delete();
            uri_img4 = Uri.parse("");
            rutaImagen4 = "";
            nombreImagen4 = "";
            nombreVideo4 = "";
            cam4.setVisibility(View.VISIBLE);
            view4.setVisibility(View.GONE);
            video4.setVisibility(View.GONE);

        } else if (num2 == 5) {
            File vi1 = new File(rutaVideo1);
            vi1.delete();
            uri_vid1 = Uri.parse("");
            rutaVideo1 = "";
            nombreImagen1 = "";
            nombreVideo1 = "";
            cam1.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            video1.setVisibility(View.GONE);

        } else if (num2 == 6) {
            File vi2 = new File(rutaVideo2);
            vi2.delete();
            uri_vid2 = Uri.parse("");
            rutaVideo2 = "";
            nombreImagen2 = "";
            nombreVideo2 = "";
            cam2.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            video2.setVisibility(View.GONE);

        } else if (num2 == 7) {
            File vi3 = new File(rutaVideo3);
            vi3.delete();
            uri_vid3 = Uri.parse("");
            rutaVideo3 = "";
            nombreImagen3 = "";
            nombreVideo3 = "";
            cam3.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            video3.setVisibility(View.GONE);

        } else if (num2 == 8) {
            File vi4 = new File(rutaVideo4);
            vi4.delete();
            uri_vid4 = Uri.parse("");
            rutaVideo4 = "";
            nombreImagen4 = "";
            nombreVideo4 = "";
            cam4.setVisibility(View.VISIBLE);
            view4.setVisibility(View.GONE);
            video4.setVisibility(View.GONE);

        }

    }

    /**
     * A photo needs the camera and both storage permissions. With all three granted it shoots at
     * once; otherwise it asks with code 300 and onRequestPermissionsResult continues.
     */
    private void pedirPermisoCamara() {
        // Verificar si ya tenemos los permisos
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            tomarFoto();  // Solo ejecutar directamente la acción
        } else {
            // Pedir permisos si no los tenemos
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    300);
        }
    }
    /**
     * Video also needs the microphone and asks with code 400.
     */
    private void pedirPermisoVideo() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            grabarVideo();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    400);
        }
    }
    /**
     * Audio needs the microphone and storage and asks with code 200.
     */
    private void pedirPermisoAudio() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            grabarAudio();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    200);
        }
    }
    /**
     * Codes 200, 300 and 400 resume the action that asked. grabarAudio, tomarFoto and grabarVideo
     * read audios, num1 and num2 as they stand when the callback arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 200) {
            // Only the first result is checked: the microphone for 200, the camera for 300 and
            // 400. A denied storage permission alone does not stop the capture.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grabarAudio();
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Permiso de micrófono denegado");
            }
        }
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tomarFoto();
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Permiso de cámara denegado");
            }
        }
        if (requestCode == 400) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grabarVideo();
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Permiso de cámara denegado");
            }
        }
    }

    //***********************************************************************************************
    //                                        OnActivityResult
    //***********************************************************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code has its own if block and the codes do not overlap, so at most one
        // block runs per result.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, dictation or scan changes nothing, and the slot keeps its previous
        // content.
        if (resultCode == RESULT_OK) {
            //**********************************************************
            ///////////////////// IMAGEN 1
            //**********************************************************

            if (requestCode == 1) {

                // Copies the shared capture fields into slot 1 and clears its video name, so a new
                // photo replaces a video in this slot.
                uri_img1 = uri1;
                rutaImagen1 = ruta1;
                nombreImagen1 = nombre1;
                nombreVideo1 = "";
                // Decoding checks that the camera wrote a readable image. A null bitmap returns
                // before the file is rewritten or shown.
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);

                if (bitmap == null) {

                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);

                    // Returning here skips the preview, so the camera icon stays visible.
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;

                // The bitmap returned by DetectarPlaca.fechaHoraFoto is what gets written back and
                // uploaded; without OpenCV the original is used.
                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    foto = bitmap;
                }

                // Overwrites the captured file in place as JPEG at quality 100, so the uploaded
                // file carries the processing.
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The preview shows the same bitmap that was written to the file.
                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view1.setImageBitmap(foto);
                // Hides a video preview left from an earlier video in this slot.
                video1.setVisibility(View.GONE);

                // A long press on the preview reopens the options for slot 1. It sets num1 and
                // num2 but not audios.
                gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 1;
                        num2 = 5;
                        mostrarDialogoOpciones();
                    }
                });

                // The detector is rebuilt on every capture, and this listener replaces the
                // previous one.
                view1.setOnTouchListener((v, event) -> gestureDetector1.onTouchEvent(event));
            }
            //**********************************************************
            /////////////////////////// IMAGEN 2
            //**********************************************************
            if (requestCode == 2) {

                // Slots 2 to 4 repeat slot 1 with their own fields, preview and detector.
                uri_img2 = uri1;
                rutaImagen2 = ruta1;
                nombreImagen2 = nombre1;
                nombreVideo2 = "";
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen2);

                if (bitmap == null) {

                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen2);

                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;

                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    foto = bitmap;
                }

                try (FileOutputStream fos = new FileOutputStream(rutaImagen2)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                cam2.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                view2.setImageBitmap(foto);
                video2.setVisibility(View.GONE);

                gestureDetector2 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 2;
                        num2 = 6;
                        mostrarDialogoOpciones();
                    }
                });

                view2.setOnTouchListener((v, event) -> gestureDetector2.onTouchEvent(event));
            }
            //**********************************************************
            /////////////////////////// IMAGEN 3
            //**********************************************************
            if (requestCode == 3) {

                uri_img3 = uri1;
                rutaImagen3 = ruta1;
                nombreImagen3 = nombre1;
                nombreVideo3 = "";
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen3);

                if (bitmap == null) {

                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen3);

                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap foto;

                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    foto = bitmap;
                }

                try (FileOutputStream fos = new FileOutputStream(rutaImagen3)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                cam3.setVisibility(View.GONE);
                view3.setVisibility(View.VISIBLE);
                view3.setImageBitmap(foto);
                video3.setVisibility(View.GONE);

                gestureDetector3 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 3;
                        num2 = 7;
                        mostrarDialogoOpciones();
                    }
                });

                view3.setOnTouchListener((v, event) -> gestureDetector3.onTouchEvent(event));
            }
            //**********************************************************
            /////////////////////////// IMAGEN 4
            //**********************************************************
            if (requestCode == 4) {

                uri_img4 = uri1;
                rutaImagen4 = ruta1;
                nombreImagen4 = nombre1;
                nombreVideo4 = "";
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen4);

                if (bitmap == null) {

                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen4);

                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;

                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    foto = bitmap;
                }

                try (FileOutputStream fos = new FileOutputStream(rutaImagen4)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                cam4.setVisibility(View.GONE);
                view4.setVisibility(View.VISIBLE);
                view4.setImageBitmap(foto);
                video4.setVisibility(View.GONE);

                gestureDetector4 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 4;
                        num2 = 8;
                        mostrarDialogoOpciones();
                    }
                });

                view4.setOnTouchListener((v, event) -> gestureDetector4.onTouchEvent(event));
            }
            //**********************************************************
            /////////////////////////// VIDEO 1
            //**********************************************************

            if (requestCode == 5) {

                // Copies the shared video fields into slot 1 and clears its image name, so the
                // video replaces a photo in this slot.
                uri_vid1 = uri2;
                rutaVideo1 = ruta2;
                nombreImagen1 = "";
                nombreVideo1 = nombre2;
                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                video1.setVisibility(View.VISIBLE);
                // VideoView only loads the URI here. Playback starts from the controller that a
                // single tap attaches.
                video1.setVideoURI(uri_vid1);

                //**************************************************************
                // Manejo del clic largo
                //**************************************************************
                gestureDetector5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Clic corto
                        MediaController mediaController =
                                new MediaController(RegistroConcepto.this);

                        // A single tap attaches a new MediaController anchored to the video; a
                        // long press reopens the slot's options.
                        video1.setMediaController(mediaController);
                        mediaController.setAnchorView(video1);

                        // Returning true marks the tap as handled.
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 1;
                        num2 = 5;
                        mostrarDialogoOpciones();
                    }
                });

                // 3.- Asignamos el evento táctil
                video1.setOnTouchListener((v, event) -> gestureDetector5.onTouchEvent(event));
            }
            //**********************************************************
            /////////////////////////// VIDEO 2
            //**********************************************************
            if (requestCode == 6) {

                uri_vid2 = uri2;
                rutaVideo2 = ruta2;
                nombreImagen2 = "";
                nombreVideo2 = nombre2;
                cam2.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                video2.setVisibility(View.VISIBLE);
                video2.setVideoURI(uri_vid2);

                //**************************************************************
                // Manejo del clic largo
                //**************************************************************
                gestureDetector6 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Clic corto
                        MediaController mediaController =
                                new MediaController(RegistroConcepto.this);

                        video2.setMediaController(mediaController);
                        mediaController.setAnchorView(video2);

                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 2;
                        num2 = 6;
                        mostrarDialogoOpciones();
                    }
                });

                // 3.- Asignamos el evento táctil
                video2.setOnTouchListener((v, event) -> gestureDetector6.onTouchEvent(event));
            }
            //**********************************************************
            /////////////////////////// VIDEO 3
            //**********************************************************
            if (requestCode == 7) {

                uri_vid3 = uri2;
                rutaVideo3 = ruta2;
                nombreImagen3 = "";
                nombreVideo3 = nombre2;
                cam3.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                video3.setVisibility(View.VISIBLE);
                video3.setVideoURI(uri_vid3);

                //**************************************************************
                // Manejo del clic largo
                //**************************************************************
                gestureDetector7 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Clic corto
                        MediaController mediaController =
                                new MediaController(RegistroConcepto.this);

                        video3.setMediaController(mediaController);
                        mediaController.setAnchorView(video3);

                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 3;
                        num2 = 7;
                        mostrarDialogoOpciones();
                    }
                });

                // 3.- Asignamos el evento táctil
                video3.setOnTouchListener((v, event) -> gestureDetector7.onTouchEvent(event));
            }
            //**********************************************************
            /////////////////////////// VIDEO 4
            //**********************************************************

            if (requestCode == 8) {

                uri_vid4 = uri2;
                rutaVideo4 = ruta2;
                nombreImagen4 = "";
                nombreVideo4 = nombre2;
                cam4.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                video4.setVisibility(View.VISIBLE);
                video4.setVideoURI(uri_vid4);

                //**************************************************************
                // Manejo del clic largo
                //**************************************************************
                gestureDetector8 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Clic corto
                        MediaController mediaController =
                                new MediaController(RegistroConcepto.this);

                        video4.setMediaController(mediaController);
                        mediaController.setAnchorView(video4);

                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 4;
                        num2 = 8;
                        mostrarDialogoOpciones();
                    }
                });

                // 3.- Asignamos el evento táctil
                video4.setOnTouchListener((v, event) -> gestureDetector8.onTouchEvent(event));
            }
            //**********************************************************
            /////////////////////////// Texto por Voz
            //**********************************************************
            if (requestCode == TXT_ITEM) {
                // Input filters also run on setText, so dictated and scanned text passes through
                // the field's AllCaps filter as well.
                if (data != null) {
                    // Only the first entry of EXTRA_RESULTS is used; the recognizer lists its best
                    // match first.
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String txtAnterior = editTextItem.getText().toString().trim();
                    // Takes the first recognition result and appends it, after a space, to what
                    // the field already holds. The outer trim drops that space when the field was
                    // empty.
                    String nuevoTexto = result.get(0).trim();
                    String textoFinal = txtAnterior + " " + nuevoTexto;
                    editTextItem.setText(textoFinal.trim());
                }
            }
            if (requestCode == TXT_DESCRIPCION) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Description dictation follows the same append rule as the item.
                    String txtAnterior = editTextDescripcion.getText().toString().trim();
                    String nuevoTexto = result.get(0).trim();
                    String textoFinal = txtAnterior + " " + nuevoTexto;
                    editTextDescripcion.setText(textoFinal.trim());
                }
            }
            // The scanner's text replaces the item field, whereas dictation appends to it.
            if (requestCode == REQUEST_CODE_SCAN) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String codigo = data.getStringExtra("codigo");

                        editTextItem.setText(codigo);

                    }
                }
            }
            if (requestCode == REQUEST_CODE_SCAN2) {
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String codigoD = data.getStringExtra("codigoD");

                        editTextDescripcion.setText(codigoD);

                    }
                }
            }
            if (requestCode == TXT_CANTIDAD) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Number words are replaced as substrings, so "dos punto cinco" becomes "2 .
                    // 5", then "2.5" once everything but digits, dots and commas is removed. Words
                    // inside longer words are caught too: "doscientos" leaves "2". A number word
                    // not in the list, such as "diez", leaves nothing.
                    String texto = result.get(0).toLowerCase();
                    // Reemplaza números en palabras por sus valores numéricos
                    String texto1 = texto
                            .replace("cero", "0")
                            .replace("uno", "1")
                            .replace("dos", "2")
                            .replace("tres", "3")
                            .replace("cuatro", "4")
                            .replace("cinco", "5")
                            .replace("seis", "6")
                            .replace("siete", "7")
                            .replace("ocho", "8")
                            .replace("nueve", "9")
                            .replace("punto", ".")
                            .replace("coma", ".");
                    // Mantén solo números, punto y coma
                    String nuevoCantidada = texto1.replaceAll("[^0-9.,]", "").trim().replaceFirst("^0+(?!$)", "");

                    // The leading-zero pattern strips zeros only when something follows them.
                    // "007" becomes "7", a lone "0" stays, and "0.5" becomes ".5", which
                    // Double.parseDouble still reads as 0.5. "coma" becomes '.', the same as
                    // "punto".
                    editTextCant.setText(nuevoCantidada);
                }
            }
            if (requestCode == TXT_PRECIO) {
                if (data != null) {
                    // Uses the same word-to-digit mapping as the quantity and takes only the first
                    // recognition result.
                    String texto = (data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0)).toLowerCase();
                    // Reemplaza números en palabras por sus valores numéricos
                    String texto1 = texto
                            .replace("cero", "0")
                            .replace("uno", "1")
                            .replace("dos", "2")
                            .replace("tres", "3")
                            .replace("cuatro", "4")
                            .replace("cinco", "5")
                            .replace("seis", "6")
                            .replace("siete", "7")
                            .replace("ocho", "8")
                            .replace("nueve", "9")
                            .replace("punto", ".")
                            .replace("coma", ".");
                    // Mantén solo números, punto y coma
                    String nuevoPrecio = texto1.replaceAll("[^0-9.,]", "").trim();

                    // Same leading-zero cleanup as the quantity: "050" becomes "50".
                    nuevoPrecio = nuevoPrecio.replaceFirst("^0+(?!$)", "");

                    // Setting the price fires the watcher, so the total updates at once.
                    editTextPrecio.setText(nuevoPrecio);
                }
            }
            if (requestCode == TXT_DESC) {
                if (data != null) {
                    String texto = (data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0)).toLowerCase();
                    // Reemplaza números en palabras por sus valores numéricos
                    String texto1 = texto
                            .replace("cero", "0")
                            .replace("uno", "1")
                            .replace("dos", "2")
                            .replace("tres", "3")
                            .replace("cuatro", "4")
                            .replace("cinco", "5")
                            .replace("seis", "6")
                            .replace("siete", "7")
                            .replace("ocho", "8")
                            .replace("nueve", "9")
                            .replace("punto", ".")
                            .replace("coma", ",");
                    // Mantén solo números, punto y coma
                    String nuevoDesc = texto1.replaceAll("[^0-9.,]", "").trim();

                    // Same cleanup for the discount, so "010" becomes "10" and a lone "0" stays.
                    nuevoDesc = nuevoDesc.replaceFirst("^0+(?!$)", "");

                    // The dictated discount then flows through calcularTotal like a typed value.
                    editTextDesc.setText(nuevoDesc);
                }
            }
        }
    }
    /**
     * Saves only the item and description texts. Media slots, recordings and the numeric fields
     * are not restored after recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys reuse the scanner extra names, and they only pair this method with
        // onRestoreInstanceState.
        outState.putString("codigo", editTextItem.getText().toString());
        outState.putString("codigoD", editTextDescripcion.getText().toString());
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the saved texts replace the configuration prefill.
        editTextItem.setText(savedInstanceState.getString("codigo"));
        editTextDescripcion.setText(savedInstanceState.getString("codigoD"));
    }

    /**
     * Undoes what the register button's click handler did: it hides the loader and re-enables the
     * pressed button.
     */
    private void habilitarBotones() {
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }
    /**
     * Both callbacks are empty, so whichever button the dialog shows leaves the form and its state
     * as they were.
     */
    public void alertaErrorAlRegistrar(String texto) {

        AlertaGeneral.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }

        }, "", texto, true, false);
    }
//***********************************************************************************************
    //                              SPINNERS DE LOS TIPOS DE SERVICIOS
//***********************************************************************************************
    private void listaTiposS() {

        // Loads service types for the catalog spinner, posting the current valet and comercio ids.
        String URL = "https://servidor.example/app/t_29.php";

        // Volley delivers onResponse on the main thread, which lets cargarSpinnerTiposS set the
        // spinner's adapter directly.
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies may hold several JSON arrays written back to back. Replacing "][" with
                // "," joins them into one flat array, so ["1","A"]["2","B"] becomes
                // ["1","A","2","B"].
                String newStr = response.replace("][", ",");
                // An empty body leaves the spinner unfilled. A body that still isn't a valid array
                // after the join throws JSONException, which is only printed.
                if (newStr.length() > 0) {
                    try {
                        ja3 = new JSONArray(newStr);
                        // The spinner is rebuilt from the whole array, so a later reply replaces
                        // earlier entries rather than adding to them.
                        cargarSpinnerTiposS();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request leaves the spinner as it was, and nothing retries it.
                Log.e("Error ", "Id: " + error.toString());

            }
        }) {
            // The ids are read when Volley builds the body, not when the request is created.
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
    public void cargarSpinnerTiposS() {
        try {

            List<Opcion> listTiposS = new ArrayList<Opcion>();
            // The placeholder row carries id -1, which is the value Registrar treats as no
            // selection.
            listTiposS.add(new Opcion("-1", "Selcciona Tipos..."));

            // The joined array is flat, with seven values per record: the id sits at offset 0 and
            // the label at offset 3. With 14 values the records start at 0 and 7. If the length is
            // not a multiple of seven, getString throws before the adapter is set, and the spinner
            // gets no entries from this reply.
            for (int is = 0; is < ja3.length(); is += 7) {

                listTiposS.add(new Opcion(ja3.getString(is + 0), ja3.getString(is + 3)));
            }

            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<Opcion>(this, android.R.layout.simple_dropdown_item_1line, listTiposS);
            // Setting a new adapter discards whatever entries the spinner showed before.
            combotipo.setAdapter(adapter1);

            // Any selection, the placeholder included, sets the flag and the id; the placeholder
            // gives id -1.
            combotipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    // The chosen id is kept as the int later sent as id_tipo and inside concepto2.
                    idTiposS = opcionSeleccionada.getId();
                    // The label feeds the confirmation text in catalog mode.
                    idTextidTiposS = opcionSeleccionada.getNombre();
                    combo11 = true;
                    // Each selection asks for the price again, but the request goes out only once
                    // combo22 is set as well.
                    costosdeTiposServicios();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idTiposS = -1;
                    combo11 = false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /////////////////////////
    //////////OBTENER LOS VALORES DEL SPINNER DE SERVICIOS
    ///////////////////////
    private void listaServicioS() {

        // Same request and parsing as listaTiposS, but it fills comboser through ja4.
        String URL = "https://servidor.example/app/t_30.php";

        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same join and empty-body guard as listaTiposS. On a first load, a JSONException
                // leaves comboser without entries.
                String newStr = response.replace("][", ",");
                if (newStr.length() > 0) {
                    try {
                        ja4 = new JSONArray(newStr);
                        cargarSpinnerServicioS();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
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
     * Uses the same seven-value layout as the types list, with the id at offset 0 and the label at
     * offset 3. A selection sets combo22 and the service label.
     */
    public void cargarSpinnerServicioS() {
        try {

            List<Opcion> listServicioSS = new ArrayList<Opcion>();
            listServicioSS.add(new Opcion("-1", "Selcciona Servicios..."));

            for (int is = 0; is < ja4.length(); is += 7) {

                listServicioSS.add(new Opcion(ja4.getString(is + 0), ja4.getString(is + 3)));
            }

            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<Opcion>(this, android.R.layout.simple_dropdown_item_1line, listServicioSS);
            comboser.setAdapter(adapter1);

            comboser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idServiciosS = opcionSeleccionada.getId();
                    idTextServiciosS = opcionSeleccionada.getNombre();
                    combo22 = true;
                    costosdeTiposServicios();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idServiciosS = -1;
                    combo22 = false;
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Asks for the catalog price only after both spinners have reported a selection. From then on,
     * every change in either spinner sends a new request with the current ids.
     */
    private void costosdeTiposServicios() {

        if( combo11 == true && combo22 == true ){

            String URL = "https://servidor.example/app/t_31.php";

            com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Joins back-to-back arrays the same way as the catalog lists before indexing.
                    String newStr = response.replace("][", ",");
                    if (newStr.length() > 0) {
                        try {
                            ja5 = new JSONArray(newStr);
                            // The price is read from index 5 of the reply, and the new text
                            // triggers calcularTotal. A reply with fewer than six values throws
                            // JSONException, and the price stays as it was.
                            editTextPrecio.setText(ja5.getString(5));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed price request keeps the current price text and total.
                    Log.e("Error ", "Id: " + error.toString());

                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("id_valet", Conf.getUsuValet());
                    params.put("id_comercio", Conf.getComercio());
                    // Both ids are sent as decimal text, -1 for a placeholder row.
                    params.put("id_tipo", String.valueOf(idTiposS));
                    params.put("id_servicio", String.valueOf(idServiciosS));


                    return params;
                }
            };

            requestQueue.add(stringRequest);

        }

    }

    //***********************************************************************************************
    //                              SPINNER DE UNIDADES
    //***********************************************************************************************
    private void listaUnidades() {

        // Fills Cu through ja1. The request runs even when the billing setting hides the unit
        // spinner.
        String URL = "https://servidor.example/app/t_9.php";

        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String newStr = response.replace("][", ",");
                if (newStr.length() > 0) {
                    try {
                        ja1 = new JSONArray(newStr);
                        cargarSpinnerUnidades();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error ", "Id: " + error.toString());

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The unit and product lists are both requested with the fixed id "1".
                params.put("id", "1");

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }
    private void listaProductoServicios() {

        // Fills Cps through ja2, using the same fixed id as the units request.
        String URL = "https://servidor.example/app/t_10.php";

        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String newStr = response.replace("][", ",");
                if (newStr.length() > 0) {
                    try {
                        ja2 = new JSONArray(newStr);
                        cargarSpinnerServiciosProductos();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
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
     * The id of the chosen row becomes clave_unidad unless the billing setting forces it to 0.
     */
    public void cargarSpinnerUnidades() {
        try {

            List<Opcion> listCu = new ArrayList<Opcion>();
            listCu.add(new Opcion("-1", "Selcciona Unidades..."));

            // Units come five values per record, with the id at offset 0. The label is offset 1 +
            // "-" + offset 2, and with 10 values the records start at 0 and 5.
            for (int is = 0; is < ja1.length(); is += 5) {

                listCu.add(new Opcion(ja1.getString(is + 0), ja1.getString(is + 1) + "-" + ja1.getString(is + 2)));
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<Opcion>(this, android.R.layout.simple_dropdown_item_1line, listCu);
            Cu.setAdapter(adapter1);

            Cu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idUnidades = opcionSeleccionada.getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idUnidades = -1;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Unlike the other loaders, the list and placeholder are created outside the try. The adapter
     * is still set only if every record parses.
     */
    public void cargarSpinnerServiciosProductos() {

        List<Opcion> listCps = new ArrayList<Opcion>();
        listCps.add(new Opcion("-1", "Producto/Servicio..."));

        try {

            // Products and services come four values per record, labelled from offsets 1 and 2 the
            // same way as units. With 8 values the records start at 0 and 4.
            for (int is = 0; is < ja2.length(); is += 4) {

                listCps.add(new Opcion(ja2.getString(is + 0), ja2.getString(is + 1) + "-" + ja2.getString(is + 2)));
            }
            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<Opcion>(this, android.R.layout.simple_dropdown_item_1line, listCps);
            Cps.setAdapter(adapter2);

            Cps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idProdServ = opcionSeleccionada.getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                    idProdServ = -1;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
   //***********************************************************************************************
    //                              REGISTRO DE CONCEPTOS
    //***********************************************************************************************
    public void Registrar() {
        // Catalog mode is rejected when either id is still -1. Manual mode needs item text. Both
        // modes need quantity and price; the focus handlers refill those with "0" when they are
        // left empty.
        if ((idTiposS == -1 || idServiciosS == -1) && radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {

            loadingProcess.cancel();
            habilitarBotones();
            // Each rejection shows a toast naming the empty field and stops before any dialog or
            // request.
            ToastValet.mostrarToastIncorrecto(this, "Campo de tipos / servicios vacio");

        } else if (editTextItem.getText().toString().equals("") && radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {

            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de item vacio");

        } else if (editTextCant.getText().toString().equals("")) {

            // Only emptiness is checked here; the text is parsed later, when the dialog text is
            // built.
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de cantidad vacio");

        } else if (editTextPrecio.getText().toString().equals("")) {

            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de precio vacio");

        } else {



            // Builds the discount label and text for the confirmation dialog only; what gets sent
            // comes from descuento and descuento2. Percent mode with descuento2 at 10 shows "10.00
            // %"; amount mode with descuento at 10 shows "$10.00".
            if (Conf.getDescuento().equals("1")) {

                if (Conf.getDescuentoT().equals("0")) {

                    descuento_tt = "Descuento";
                    // String.format here uses the device locale, unlike calcularTotal, so the
                    // dialog may show a comma as the decimal separator, as in "10,00 %".
                    descuento_t = String.format("%.2f", descuento2) + " %";

                } else  if (Conf.getDescuentoT().equals("1")) {

                    descuento_tt = "Descuento:";
                    descuento_t = "$" + String.format("%.2f", descuento);

                }
            }else {

                descuento_tt = "";
                descuento_t ="";
            }

            // The confirmation shows the type and service names, while Registrar2 sends their ids.
            if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {

                // Spinner labels A and B read "A : B" in the dialog.
                concepto = idTextidTiposS + " : " + idTextServiciosS;

            } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {

               concepto = editTextItem.getText().toString().trim();
            }

            // Nothing is sent until the user confirms. Cancelling hides the loader and re-enables
            // the button. The parseDouble calls for the dialog text run before the dialog opens.
            AlertaConceptosR.showCustomDialog(this, new DialogCallback() {
                @Override
                public void onPositiveClick() {

                    // The loader and the disabled button carry over into Registrar2, whose reply
                    // decides how each is restored.
                    Registrar2();

                }

                @Override
                public void onNegativeClick() {

                    loadingProcess.cancel();
                    habilitarBotones();
                }

            }, "", "Datos de registro : ", "Descripción:", concepto, "Cantidad:", String.format("%.2f", (Double.parseDouble(editTextCant.getText().toString().trim()))), "Precio:", "$" + String.format("%.2f", (Double.parseDouble(editTextPrecio.getText().toString().trim()))), ""+descuento_tt, ""+descuento_t, "Total:", "$" + String.format("%.2f", (Double.parseDouble(editTextTotal.getText().toString().trim()))));

        }
    }
    /**
     * Posts the concept. The archivo fields and concepto2 are filled in getParams, which runs when
     * Volley builds the request body.
     */
    public void Registrar2() {

        String URL = "https://servidor.example/app/t_2.php";
        com.android.volley.RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // response
                        if (response.equals("error")) {

                            // Only the exact reply "error" counts as a rejection. Any other text,
                            // an empty body included, is treated as success.
                            loadingProcess.cancel();

                            AlertaValet.showCustomDialog(RegistroConcepto.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {

                                    // The positive choice opens ListaUbicacion and finishes this
                                    // screen.
                                    Intent i = new Intent(getApplicationContext(), ListaUbicacion.class);
                                    startActivity(i);
                                    finish();
                                }

                                @Override
                                public void onNegativeClick() {

                                    // The negative choice keeps the form and re-enables the button
                                    // for another submit; the loader was already hidden above.
                                    btnRegistrar.setEnabled(true);
                                    OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
                                }
                            }, Global.getTituloAlerta(), "Registro No Exitoso", Global.getTextoBtnPositivo(), Global.getTextoBtnNegativo(), true, true);

                        } else {

                            // Uploads start only after the server has accepted the record, with at
                            // most one per slot. They follow the same image-video-audio priority
                            // as the archivo fields, and each one reports only through its own
                            // listeners.
                            if (nombreImagen1.equals("")) {
                                // Image outranks video and video outranks audio. A recording in a
                                // slot that also holds a photo or video is therefore neither named
                                // nor uploaded.
                                if (nombreVideo1.equals("")) {
                                    if (!nombreAudio1.equals(""))
                                        aud1();
                                } else {
                                    vid1();
                                }
                            } else {
                                img1();
                            }
                            if (nombreImagen2.equals("")) {
                                if (nombreVideo2.equals("")) {
                                    if (!nombreAudio2.equals(""))
                                        aud2();
                                } else {
                                    vid2();
                                }
                            } else {
                                img2();
                            }
                            if (nombreImagen3.equals("")) {
                                if (nombreVideo3.equals("")) {
                                    if (!nombreAudio3.equals(""))
                                        aud3();
                                } else {
                                    vid3();
                                }
                            } else {
                                img3();
                            }
                            if (nombreImagen4.equals("")) {
                                if (nombreVideo4.equals("")) {
                                    if (!nombreAudio4.equals(""))
                                        aud4();
                                } else {
                                    vid4();
                                }
                            } else {
                                img4();
                            }
                            // Runs right after the uploads are started and does not wait for them.
                            // The screen closes while files may still be sending, and a later
                            // upload failure only shows a short toast.
                            Terminar();

                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("TAG", "Error: " + error.toString());
                        loadingProcess.cancel();
                        habilitarBotones();
                        // The message is fixed; the VolleyError detail goes only to the log.
                        alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                // Each slot sends one file name, picked in this order: image, then video, then
                // audio, else "". onResponse uses the same order to choose what to upload, so the
                // name stored with the record matches the object written to storage. Changing one
                // chain without the other breaks that match.
                if (nombreImagen1.equals("")) {
                    if (nombreVideo1.equals("")) {
                        if (nombreAudio1.equals("")) {
                            multi1 = "";
                        } else {
                            multi1 = nombreAudio1;
                        }
                    } else {
                        multi1 = nombreVideo1;
                    }
                } else {
                    multi1 = nombreImagen1;
                }
                if (nombreImagen2.equals("")) {
                    if (nombreVideo2.equals("")) {
                        if (nombreAudio2.equals("")) {
                            multi2 = "";
                        } else {
                            multi2 = nombreAudio2;
                        }
                    } else {
                        multi2 = nombreVideo2;
                    }
                } else {
                    multi2 = nombreImagen2;

                }
                if (nombreImagen3.equals("")) {
                    if (nombreVideo3.equals("")) {
                        if (nombreAudio3.equals("")) {
                            multi3 = "";
                        } else {
                            multi3 = nombreAudio3;
                        }
                    } else {
                        multi3 = nombreVideo3;
                    }
                } else {
                    multi3 = nombreImagen3;
                }
                if (nombreImagen4.equals("")) {
                    if (nombreVideo4.equals("")) {
                        if (nombreAudio4.equals("")) {
                            multi4 = "";
                        } else {
                            multi4 = nombreAudio4;
                        }
                    } else {
                        multi4 = nombreVideo4;
                    }
                } else {
                    multi4 = nombreImagen4;
                }

                // Under either known billing setting, the unit and product keys are forced to 0
                // whatever the spinners hold.
                if (Conf.getFacturacion().equals("1")) {

                    idUnidades = 0;
                    idProdServ = 0;

                } else if (Conf.getFacturacion().equals("0")) {

                    idUnidades = 0;
                    idProdServ = 0;

                }
                // The mode is read again at send time, so concepto2 follows the same checked
                // button as the dialog's concepto.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {

                    // Catalog entries are sent as "DEF-" plus the type and service ids, so type 3
                    // with service 12 gives "DEF-3-12".
                    concepto2 = "DEF-" + idTiposS + "-" + idServiciosS;

                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {

                    concepto2 = editTextItem.getText().toString().trim();
                }
                // The valet id and the placa value are trimmed; comercio, pedido and estatus are
                // sent as read.
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_auto", Conf.getUsuPlacas().trim());
                params.put("id_pedido", Conf.getPedido());
                params.put("concepto", concepto2);
                params.put("descripcion", editTextDescripcion.getText().toString().trim());
                // Quantity and price go as the trimmed field text, so "2.5" stays "2.5", while the
                // total always carries two decimals.
                params.put("cantidad", editTextCant.getText().toString().trim());
                params.put("precio", editTextPrecio.getText().toString().trim());
                params.put("descuento", String.valueOf(descuento2));
                params.put("descuento_total", String.valueOf(descuento));
                // Sends the two-decimal text from calcularTotal; the total is not recomputed here.
                params.put("total", editTextTotal.getText().toString().trim());
                params.put("archivo1", multi1);
                params.put("archivo2", multi2);
                params.put("archivo3", multi3);
                params.put("archivo4", multi4);
                // Sent as decimal text: -1 when a visible spinner was left on its placeholder, and
                // 0 under billing settings 0 and 1.
                params.put("clave_unidad", String.valueOf(idUnidades));
                params.put("clave_prodserv", String.valueOf(idProdServ));
                params.put("estatus", Conf.getEstatusAuto());

                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Opens the concept list and closes this screen without waiting for uploads already started.
     */
    public void Terminar() {

        loadingProcess.cancel();
        // The toast reports the saved record, not the uploads, which may still finish or fail
        // after this.
        ToastValet.mostrarToastCorrecto(this, "Registro Exitoso");
        Intent i = new Intent(getApplicationContext(), ListaConceptos.class);
        startActivity(i);
        finish();
    }
    //***********************************************************************************************
    //                                        Subir Imagen 1 a FIREBASE
    //**********************************************************************************************
    public void img1() {
        // Objects are keyed by the nip folder, "auto" and the local file name. Two files with the
        // same name land on the same storage object.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen1);
        // Uri.fromFile points at the local file, while the storage object's name comes from
        // nombreImagen1.
        Uri uri = Uri.fromFile(new File(rutaImagen1));
        // putFile starts the upload at once, and the listeners below attach to the returned task.
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                // A failed upload only shows a toast. The local file is kept, and the record
                // already carries its name.
                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                // The local copy is deleted only after a successful upload, and the outcome is
                // only logged.
                File archivo = new File(rutaImagen1);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete1: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete1: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete1: El archivo no existe");
                }

            }
        });


    }
    //***********************************************************************************************
    //                                        Subir Imagen 2 a FIREBASE
    //**********************************************************************************************
    public void img2() {
        // Slot 2's photo, uploaded exactly as in img1 with its own name, path and log label.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen2);
        Uri uri = Uri.fromFile(new File(rutaImagen2));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaImagen2);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete2: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete2: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete2: El archivo no existe");
                }

            }
        });


    }
    //***********************************************************************************************
    //                                        Subir Imagen 3 a FIREBASE
    //**********************************************************************************************
    public void img3() {
        // Slot 3's photo, uploaded exactly as in img1 with its own name, path and log label.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen3);
        Uri uri = Uri.fromFile(new File(rutaImagen3));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaImagen3);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete3: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete3: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete3: El archivo no existe");
                }

            }
        });


    }
    //***********************************************************************************************
    //                                        Subir Imagen 4 a FIREBASE
    //**********************************************************************************************
    public void img4() {
        // Slot 4's photo, uploaded exactly as in img1 with its own name, path and log label.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen4);
        Uri uri = Uri.fromFile(new File(rutaImagen4));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaImagen4);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete4: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete4: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete4: El archivo no existe");
                }

            }
        });


    }
    //***********************************************************************************************
    //                                        Subir video 1 a FIREBASE
    //**********************************************************************************************
    public void vid1() {
        // Same flow as the image uploads, applied to slot 1's video.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo1);
        Uri uri = Uri.fromFile(new File(rutaVideo1));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaVideo1);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete5: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete5: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete5: El archivo no existe");
                }

            }
        });


    }
    //***********************************************************************************************
    //                                        Subir video 2 a FIREBASE
    //**********************************************************************************************
    public void vid2() {
        // Slot 2's video, uploaded exactly as in vid1 with its own name, path and log label.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo2);
        Uri uri = Uri.fromFile(new File(rutaVideo2));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaVideo2);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete6: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete6: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete6: El archivo no existe");
                }

            }
        });


    }
    //***********************************************************************************************
    //                                        Subir video 3 a FIREBASE
    //**********************************************************************************************
    public void vid3() {
        // Slot 3's video, uploaded exactly as in vid1 with its own name, path and log label.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo3);
        Uri uri = Uri.fromFile(new File(rutaVideo3));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaVideo3);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete7: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete7: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete7: El archivo no existe");
                }

            }
        });


    }
    //***********************************************************************************************
    //                                        Subir video 4 a FIREBASE
    //**********************************************************************************************
    public void vid4() {
        // Slot 4's video, uploaded exactly as in vid1 with its own name, path and log label.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo4);
        Uri uri = Uri.fromFile(new File(rutaVideo4));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaVideo4);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete8: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete8: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete8: El archivo no existe");
                }

            }
        });


    }
    //***********************************************************************************************
    //                                        Subir aud 1 a FIREBASE
    //**********************************************************************************************
    public void aud1() {
        // Same flow as the image uploads, applied to slot 1's recording.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio1);
        Uri uri = Uri.fromFile(new File(rutaAudio1));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaAudio1);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete9: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete9: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete9: El archivo no existe");
                }

            }
        });


    }
    //***********************************************************************************************
    //                                        Subir aud 2 a FIREBASE
    //**********************************************************************************************
    public void aud2() {
        // Slot 2's recording, uploaded exactly as in aud1 with its own name, path and log label.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio2);
        Uri uri = Uri.fromFile(new File(rutaAudio2));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaAudio2);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete10: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete10: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete10: El archivo no existe");
                }
            }
        });
    }
    //***********************************************************************************************
    //                                        Subir aud 3 a FIREBASE
    //**********************************************************************************************
    public void aud3() {
        // Slot 3's recording, uploaded exactly as in aud1 with its own name, path and log label.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio3);
        Uri uri = Uri.fromFile(new File(rutaAudio3));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaAudio3);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete11: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete11: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete11: El archivo no existe");
                }
            }
        });
    }
    //***********************************************************************************************
    //                                        Subir aud 4 a FIREBASE
    //**********************************************************************************************
    public void aud4() {
        // Slot 4's recording, uploaded exactly as in aud1 with its own name, path and log label.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio4);
        Uri uri = Uri.fromFile(new File(rutaAudio4));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot snapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                Toast.makeText(RegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(@NonNull UploadTask.TaskSnapshot taskSnapshot) {

                File archivo = new File(rutaAudio4);

                // Verificar si el archivo existe antes de intentar eliminarlo
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();

                    if (eliminado) {
                        Log.e("Archivos", "Archivo Delete12: Archivo eliminado correctamente");
                    } else {
                        Log.e("Archivos", "Archivo Delete12: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Archivos", "Archivo Delete12: El archivo no existe");
                }
            }
        });

    }
 //***********************************************************************************************
    //                                        boton atras
    //**********************************************************************************************
    @Override
    public void onBackPressed() {

        // Discards every photo, video and recording captured for this unsaved concept before
        // leaving. None of these path fields is ever set to null, so each File can be built; a
        // slot with no file just fails to delete.
        File ima1 = new File(rutaImagen1);
        ima1.delete();
        File ima2 = new File(rutaImagen2);
        ima2.delete();
        File ima3 = new File(rutaImagen3);
        ima3.delete();
        File ima4 = new File(rutaImagen4);
        ima4.delete();
        File vi1 = new File(rutaVideo1);
        vi1.delete();
        File vi2 = new File(rutaVideo2);
        vi2.delete();
        File vi3 = new File(rutaVideo3);
        vi3.delete();
        File vi4 = new File(rutaVideo4);
        vi4.delete();
        File audio1 = new File(rutaAudio1);
        audio1.delete();
        File audio2 = new File(rutaAudio2);
        audio2.delete();
        File audio3 = new File(rutaAudio3);
        audio3.delete();
        File audio4 = new File(rutaAudio4);
        audio4.delete();

        // After the default back handling, the concept list is opened explicitly and this screen
        // finishes.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), ListaConceptos.class);
        startActivity(intent);
        finish();

    }
}
