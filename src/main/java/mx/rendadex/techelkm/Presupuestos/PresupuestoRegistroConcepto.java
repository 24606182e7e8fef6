/*
 * Drives one screen for entering a quote line item. The user either types an item or picks a
 * tipo/servicio pair whose price is fetched from the server, enters quantity, price and an
 * optional discount, and can attach one photo, video or audio clip to each of four slots. onCreate
 * wires every view and listener and starts four Volley POSTs that fill the spinners, while
 * calcularTotal reruns on each edit of quantity, price or discount and keeps the descuento fields
 * used later. Capture, scanner and speech results come back through onActivityResult, routed by
 * request code. Registrar validates and shows a confirmation dialog, and Registrar2 posts the
 * line, starts a Firebase Storage upload for each filled slot and then calls Terminar to return to
 * ListaPtoConceptos. The selectors audios, num1 and num2 are shared state that click handlers set
 * just before calling the slot-agnostic methods, so they must be assigned first.
 */
package mx.rendadex.techelkm.Presupuestos;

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

import mx.rendadex.techelkm.Componentes.AlertaConceptosR;
import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.AlertaValet;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Conceptos.LectorConcepto3;
import mx.rendadex.techelkm.Conceptos.Opcion;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Global;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.detectPlaca.DetectarPlaca;

import org.json.JSONArray;
import org.json.JSONException;
import org.opencv.android.OpenCVLoader;

/**
 * Holds all form state as fields, because listeners, permission callbacks and activity results
 * that arrive later must reach values set by earlier clicks. Every media slot n from 1 to 4 has
 * its own name, path, uri, view, recorder and detector fields, and the numbered methods below
 * repeat the same logic once per slot.
 */
public class PresupuestoRegistroConcepto extends Menu {
    /**
     * Unit id chosen in the Cu spinner, with -1 meaning no selection; Registrar2 sends it as
     * clave_unidad unless the billing setting overrides it with 0.
     */
    private int idUnidades = -1;
    /**
     * Product/service id chosen in Cps, with -1 meaning no selection; Registrar2 sends it as
     * clave_prodserv under the same billing override as the unit id.
     */
    private int idProdServ = -1;
    /**
     * Flat arrays parsed from server replies: ja1 holds units with 5 entries per record, ja2
     * products/services with 4, ja3 tipos and ja4 servicios with 7 each, and ja5 the price lookup
     * whose entry 5 becomes the unit price.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5;
    EditText editTextItem, editTextDescripcion, editTextCant, editTextPrecio, editTextTotal, editTextDesc;
    RadioGroup radioGroup;
    /**
     * Cu and Cps are the unit and product/service spinners; combotipo and comboser choose the tipo
     * and servicio whose pair sets the price when radioButton1 is checked.
     */
    Spinner Cu, Cps, combotipo, comboser;
    /**
     * Per-slot audio controls whose suffix 1..4 matches cam1..cam4; their click handlers only
     * toggle visibility and assign audios before delegating to the shared recording methods.
     */
    ImageButton btnRegistrar, btnMicrofonoItem, btnMicrofonoDescripcion, btnMicrofonoCantidad, btnMicrofonoPrecio, btnMicrofonoDesc, btnEscaner, btnEscaner2
            , btnCancel1, btnStop1, btnGrabar1, btnBorrar1, btnPlay1, btnPause1, btnCancel2, btnStop2, btnGrabar2, btnBorrar2, btnPlay2, btnPause2,
            btnCancel3, btnStop3, btnGrabar3, btnBorrar3, btnPlay3, btnPause3, btnCancel4, btnStop4, btnGrabar4, btnBorrar4, btnPlay4, btnPause4;
    /**
     * Loader shown from the register click until a result or failure; habilitarBotones and the
     * response handlers cancel it.
     */
    LoadingProcess loadingProcess;
    /**
     * Scanner request codes, distinct from the photo codes 1..4, video codes 5..8 and voice codes
     * 9, 10, 13, 14 and 15, so each activity result maps to exactly one branch in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_SCAN = 11;
    private static final int REQUEST_CODE_SCAN2 = 12;
    /**
     * Voice field ids double as request codes: iniciarEntradVoz passes the id to
     * startActivityForResult, and onActivityResult picks the target EditText by the code it
     * receives back.
     */
    private static final int TXT_ITEM = 9, TXT_DESCRIPCION = 10, TXT_CANTIDAD = 13, TXT_PRECIO = 14, TXT_DESC = 15;
    /**
     * descuento holds the discount as money and descuento2 as a percentage. calcularTotal fills
     * both in either discount mode, and Registrar2 sends descuento2 as descuento and descuento as
     * descuento_total.
     */
    double descuento, descuento2;
    /**
     * Label and value pair for the discount row of the confirmation dialog, built in Registrar;
     * both are empty when discounts are switched off.
     */
    String descuento_t, descuento_tt;
    ImageView cam1, cam2, cam3, cam4, view1, view2, view3, view4;
    VideoView video1, video2, video3, video4;
    /**
     * uri1 and uri2 belong to the photo and video capture in progress; onActivityResult copies
     * them into the slot's uri_imgN or uri_vidN once the result arrives.
     */
    Uri uri1, uri2, uri_img1, uri_vid1, uri_img3, uri_vid3, uri_img4, uri_vid4, uri_vid2;
    /**
     * Name and absolute path of the pending photo (suffix 1) and video (suffix 2), written by
     * tomarFoto and grabarVideo and consumed by onActivityResult for whichever slot the request
     * code names.
     */
    String nombre1, nombre2, ruta1, ruta2;
    /**
     * num1 is the photo request code and slot number 1..4, num2 the video request code 5..8 for
     * the same slot; cam clicks and long presses set both before mostrarDialogoOpciones.
     */
    int num1, num2;
    /**
     * concepto is the text shown in the confirmation dialog and concepto2 the value sent to the
     * server; they differ in tipo/servicio mode.
     */
    String concepto, concepto2;
    /**
     * Layout containers switched by the billing setting and by the concept-type radio group.
     */
    LinearLayout combos1, combos2, foto2, combosTC2, combosCC2, textTC1, textTC2;
    /**
     * One recorder per slot; a slot's recorder is non-null only between grabarAudio and
     * detenerGrabacion.
     */
    private MediaRecorder mediaRecorder1, mediaRecorder2, mediaRecorder3, mediaRecorder4;
    private MediaPlayer mediaPlayer1, mediaPlayer2, mediaPlayer3, mediaPlayer4;
    /**
     * Current audio slot 1..4; every handler assigns it right before calling a shared method that
     * switches on it, so its value reflects the last button pressed.
     */
    int audios;
    /**
     * Per-slot media names and paths. An empty name means the slot holds no media of that kind,
     * which decides both the archivoN parameters and the upload calls in Registrar2.
     */
    String nombreImagen1 = "", nombreImagen2 = "", nombreImagen3 = "", nombreImagen4 = ""
            , nombreVideo1 = "", nombreVideo2 = "", nombreVideo3 = "", nombreVideo4 = ""
            , rutaImagen1 = "", rutaImagen2 = "", rutaImagen3 = "", rutaImagen4 = ""
            , rutaVideo1 = "", rutaVideo2 = "", rutaVideo3 = "", rutaVideo4 = "", ruta3;
    /**
     * File names sent as archivo1..archivo4, recomputed each time Volley builds the request
     * parameters.
     */
    String multi1 = "", multi2 = "", multi3 = "", multi4 = "";
    Uri uri_img2 = Uri.parse("");
    /**
     * Settings source read throughout the class: billing and discount flags, the ids sent with
     * each request and the storage folder prefix.
     */
    private Configuracion Conf;
    /**
     * Detectors attached to the preview views: 1..4 for photos and 5..8 for videos, matching the
     * request codes that created them.
     */
    private GestureDetector gestureDetector1, gestureDetector2, gestureDetector3, gestureDetector4
            , gestureDetector5, gestureDetector6, gestureDetector7, gestureDetector8;
    /**
     * Firebase Storage handle and its root reference; every upload builds its child path from the
     * root.
     */
    FirebaseStorage storage;
    StorageReference storageReference;
    String nombreAudio1 = "", nombreAudio2 = "", nombreAudio3 = "", nombreAudio4 = ""
            , rutaAudio1 = "", rutaAudio2 = "", rutaAudio3 = "", rutaAudio4 = "";
    /**
     * Pause state per recorder, used by pausarGrabacion to choose between pause and resume;
     * detenerGrabacion resets it so the next recording starts unpaused.
     */
    boolean isPaused1 = false, isPaused2 = false, isPaused3 = false, isPaused4 = false;
    TextView textViewDesc;
    boolean userInteraction = false;
    /**
     * Display names of the chosen tipo and servicio, joined into concepto for the confirmation
     * dialog.
     */
    String idTextidTiposS, idTextServiciosS;
    /**
     * Ids of the chosen tipo and servicio. Registrar refuses to continue in tipo/servicio mode
     * while either is -1, and costosdeTiposServicios sends both as id_tipo and id_servicio.
     */
    private int idTiposS = -1;
    private int idServiciosS = -1;
    /**
     * combo11 and combo22 become true once each spinner has reported a selection;
     * costosdeTiposServicios requests a price only when both are true.
     */
    boolean combo11 = false;
    boolean combo22 = false;

    /**
     * Result of OpenCVLoader.initDebug in onCreate; photo results go through
     * DetectarPlaca.fechaHoraFoto only when it is true.
     */
    private boolean opencvCargado = false;

    /**
     * Binds views, sets the initial concept mode, registers every listener and fires the four
     * catalogue requests. Nothing is captured or sent here; all later work starts from the
     * listeners installed below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registroconcepto2);

        Conf = new Configuracion(this);
        btnRegistrar = (ImageButton) findViewById(R.id.btnRegistrar);
        btnMicrofonoItem = (ImageButton) findViewById(R.id.btnMicrofonoItem);
        btnMicrofonoDescripcion = (ImageButton) findViewById(R.id.btnMicrofonoDescripcion);
        btnEscaner = (ImageButton) findViewById(R.id.btnScanner);
        btnEscaner2 = (ImageButton) findViewById(R.id.btnScanner2);
        editTextItem = (EditText) findViewById(R.id.editTextItem);
        editTextDescripcion = (EditText) findViewById(R.id.editTextDescripcion);
        editTextCant = (EditText) findViewById(R.id.editTextCant);
        editTextPrecio = (EditText) findViewById(R.id.editTextPrecio);
        editTextTotal = (EditText) findViewById(R.id.editTextTotal);
        editTextDesc = (EditText) findViewById(R.id.editTextDesc);
        textViewDesc = (TextView) findViewById(R.id.textViewDesc);
        // Created once and reused for every submission, so show and cancel calls pair up across
        // Registrar and Registrar2.
        loadingProcess = new LoadingProcess(this);
        Cu = (Spinner) findViewById(R.id.combounidad);
        Cps = (Spinner) findViewById(R.id.combops);
        foto2 = (LinearLayout) findViewById(R.id.foto2);
        btnMicrofonoCantidad = (ImageButton) findViewById(R.id.btnMicrofonoCantidad);
        btnMicrofonoPrecio = (ImageButton) findViewById(R.id.btnMicrofonoPrecio);
        btnMicrofonoDesc = (ImageButton) findViewById(R.id.btnMicrofonoDesc);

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

        // Both text fields force upper case as the user types.
        editTextItem.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextDescripcion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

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
        textTC2  = (LinearLayout) findViewById(R.id.textTC2);

        // radioButton2 (free-text item) is checked before the change listener is attached, so the
        // visibility lines that follow set the initial layout directly rather than through the
        // listener.
        radioGroup.check(R.id.radioButton2);
        combosTC2.setVisibility(View.GONE);
        combosCC2.setVisibility(View.GONE);
        textTC1.setVisibility(View.VISIBLE);
        textTC2.setVisibility(View.VISIBLE);

        // Activar interacción del usuario
        userInteraction = true;
        // The price field's background is saved before anything changes it, so leaving
        // tipo/servicio mode can restore it after the grey tint applied there.
        final Drawable fondoOriginal = editTextPrecio.getBackground();

        // radioButton1 shows the tipo/servicio spinners and locks the price, which then changes
        // only through costosdeTiposServicios; radioButton2 hides them and reopens manual price
        // entry.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (userInteraction) {
                if (checkedId == R.id.radioButton1) {
                    combosTC2.setVisibility(View.VISIBLE);
                    combosCC2.setVisibility(View.VISIBLE);
                    textTC1.setVisibility(View.GONE);
                    textTC2.setVisibility(View.GONE);

                    // The disabled, greyed price keeps the user from overriding the looked-up
                    // price; Registrar still reads its text for validation and the dialog.
                    editTextPrecio.setEnabled(false);
                    editTextPrecio.setBackgroundResource(R.color.colorGris);
                } else if (checkedId == R.id.radioButton2) {
                    combosTC2.setVisibility(View.GONE);
                    combosCC2.setVisibility(View.GONE);
                    textTC1.setVisibility(View.VISIBLE);
                    textTC2.setVisibility(View.VISIBLE);

                    // Returning to free-text mode puts both spinners back on their placeholder
                    // row, then clears the price to "0", which reruns calcularTotal through the
                    // text watcher.
                    combotipo.setSelection(0);
                    comboser.setSelection(0);

                    editTextPrecio.setEnabled(true);
                    editTextPrecio.setBackground(fondoOriginal);
                    editTextPrecio.setText("0");
                }
            }
        });

        // Either known billing value hides both combo rows, so the unit and product/service
        // spinners stay out of view; Registrar2 sends 0 for their keys in the same two cases.
        if (Conf.getFacturacion().equals("1")) {
            combos1.setVisibility(View.GONE);
            combos2.setVisibility(View.GONE);
        } else if (Conf.getFacturacion().equals("0")) {
            combos1.setVisibility(View.GONE);
            combos2.setVisibility(View.GONE);
        }

        // Storage handles are created once here and reused by every img, vid and aud upload
        // method.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        Conf = new Configuracion(this);

        // Prefills item and description with the codigo and des values stored in Configuracion.
        if ( Conf.getCodigo() != "") { editTextItem.setText(Conf.getCodigo()); }
        else { editTextItem.setText("");    }
        if ( Conf.getDes() != "") {  editTextDescripcion.setText(Conf.getDes()); }
        else { editTextDescripcion.setText(""); }

        // Selects slot 1 (photo code 1, video code 5, audio slot 1) and then offers the capture
        // options. The order matters: mostrarDialogoOpciones and everything it triggers read these
        // fields.
        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1 = 1;
                num2 = 5;
                audios = 1;
                mostrarDialogoOpciones();
            }
        });

        // Slot 2 uses photo code 2, video code 6 and audio slot 2.
        cam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1 = 2;
                num2 = 6;
                audios = 2;
                mostrarDialogoOpciones();
            }
        });

        foto2.setVisibility(View.GONE);

        // Slot 3 uses photo code 3, video code 7 and audio slot 3.
        cam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1 = 3;
                num2 = 7;
                audios = 3;
                mostrarDialogoOpciones();
            }
        });

        // Slot 4 uses photo code 4, video code 8 and audio slot 4.
        cam4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1 = 4;
                num2 = 8;
                audios = 4;
                mostrarDialogoOpciones();
            }
        });

        // The first scanner returns a value under the extra "codigo", which onActivityResult
        // writes into the item field for REQUEST_CODE_SCAN.
        btnEscaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PresupuestoRegistroConcepto.this, PresupuestoLectorConcepto.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });
        // The second scanner returns "codigoD", which replaces the description text.
        btnEscaner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PresupuestoRegistroConcepto.this, LectorConcepto3.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN2);
            }
        });
        // Each microphone button opens speech recognition with its own prompt and passes its field
        // constant as request code, so the recognized text lands in the matching field.
        btnMicrofonoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga el servicio o pieza", TXT_ITEM);
            }
        });
        btnMicrofonoDescripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Describa el atomóvil", TXT_DESCRIPCION);
            }
        });
        btnMicrofonoCantidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga la cantidad", TXT_CANTIDAD);
            }
        });
        btnMicrofonoPrecio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga el precio unitario", TXT_PRECIO);
            }
        });
        btnMicrofonoDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iniciarEntradVoz("Diga el descuento", TXT_DESC);
            }
        });
        // Disabling the button and showing the loader before Registrar blocks a second tap while a
        // submission is open; the failure and cancel paths in Registrar and Registrar2 undo both.
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRegistrar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRegistrar,0);
                loadingProcess.show();
                Registrar();}
        });

        // The total field is disabled; its text comes from calcularTotal.
        editTextTotal.setEnabled(false);

        // Discount controls appear only when the discount setting is "1"; the label shows % for
        // mode "0" and $ for mode "1", matching the two formulas in calcularTotal.
        if (Conf.getDescuento().equals("1")) {
            textViewDesc.setVisibility(View.VISIBLE);
            editTextDesc.setVisibility(View.VISIBLE);
            btnMicrofonoDesc.setVisibility(View.VISIBLE);

            if (Conf.getDescuentoT().equals("0")) { textViewDesc.setText("Descuento %:"); }
            else if (Conf.getDescuentoT().equals("1")) { textViewDesc.setText("Descuento $:"); }
        } else {
            textViewDesc.setVisibility(View.GONE);
            editTextDesc.setVisibility(View.GONE);
            btnMicrofonoDesc.setVisibility(View.GONE);
        }

        // One watcher on quantity, price and discount recalculates the total on every change,
        // including text set in code by voice input, focus listeners and the price lookup.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                calcularTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // Numeric keyboards with decimals narrow what can be typed; calcularTotal still catches
        // NumberFormatException for text that reaches the fields by other means.
        editTextCant.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextPrecio.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextDesc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextCant.addTextChangedListener(textWatcher);
        editTextPrecio.addTextChangedListener(textWatcher);
        editTextDesc.addTextChangedListener(textWatcher);

        // OpenCV is initialised once here; a failure only disables photo post-processing in
        // onActivityResult, and the rest of the form keeps working.
        if (!OpenCVLoader.initDebug()) {
            opencvCargado = false;
            Log.e("OpenCV", "No se pudo cargar OpenCV");
        } else {
            opencvCargado = true;
            Log.d("OpenCV", "OpenCV cargado correctamente");
        }

        // Four independent POSTs fill the spinners; replies arrive asynchronously and in any
        // order, and each handler loads only its own spinner.
        listaUnidades();
        listaProductoServicios();
        listaTiposS();
        listaServicioS();

        // Clearing a lone "0" on focus lets the user type without deleting it first, and writing
        // "0" back on blur keeps the field non-empty for Registrar's empty checks. Each setText
        // here also reruns calcularTotal.
        editTextCant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Si el campo recibe el foco y tiene "0", lo limpiamos
                    if (editTextCant.getText().toString().equals("0")) {
                        editTextCant.setText("");
                    }
                } else {
                    // Si pierde el foco y está vacío, lo dejamos con "0"
                    if (editTextCant.getText().toString().isEmpty()) {
                        editTextCant.setText("0");
                    }
                }
            }
        });

        // Same focus rules for the price field.
        editTextPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Si el campo recibe el foco y tiene "0", lo limpiamos
                    if (editTextPrecio.getText().toString().equals("0")) {
                        editTextPrecio.setText("");
                    }
                } else {
                    // Si pierde el foco y está vacío, lo dejamos con "0"
                    if (editTextPrecio.getText().toString().isEmpty()) {
                        editTextPrecio.setText("0");
                    }
                }
            }
        });

        // Same focus rules for the discount field.
        editTextDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Si el campo recibe el foco y tiene "0", lo limpiamos
                    if (editTextDesc.getText().toString().equals("0")) {
                        editTextDesc.setText("");
                    }
                } else {
                    // Si pierde el foco y está vacío, lo dejamos con "0"
                    if (editTextDesc.getText().toString().isEmpty()) {
                        editTextDesc.setText("0");
                    }
                }
            }
        });

        // Same focus rules for the total field, which is disabled and written by calcularTotal.
        editTextTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Si el campo recibe el foco y tiene "0", lo limpiamos
                    if (editTextTotal.getText().toString().equals("0")) {
                        editTextTotal.setText("");
                    }
                } else {
                    // Si pierde el foco y está vacío, lo dejamos con "0"
                    if (editTextTotal.getText().toString().isEmpty()) {
                        editTextTotal.setText("0");
                    }
                }
            }
        });

        // Cancel in slot 1 hides every audio control, shows the camera icon again and deletes any
        // recording of that slot; slots 2..4 repeat this with their own buttons.
        btnCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
                btnCancel1.setVisibility(View.GONE);
                btnStop1.setVisibility(View.GONE);
                btnGrabar1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
                btnBorrar1.setVisibility(View.GONE);
                btnPlay1.setVisibility(View.GONE);
                cam1.setVisibility(View.VISIBLE);
                // borrarGrabacion reads audios, assigned to 1 at the top of this handler, so that
                // assignment must stay before the call.
                borrarGrabacion();
            }
        });

        // Cancel for slot 2, same steps as slot 1.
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

        // Cancel for slot 3, same steps as slot 1.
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

        // Cancel for slot 4, same steps as slot 1.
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

        // Record goes through pedirPermisoAudio, which records at once when permissions are held
        // or after onRequestPermissionsResult grants them; audios tells grabarAudio which slot to
        // use.
        btnGrabar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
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

        // Stop finalizes slot 1's recording; nothing happens if no recorder is running for that
        // slot.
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

        // Pause toggles between pausing and resuming the same recorder; the stop and pause buttons
        // stay visible in both states.
        btnPause1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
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

        // Delete discards the finished recording of slot 1 and returns the row to its
        // pre-recording state, with record and cancel visible, so a new take can start.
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

        // Play starts a fresh MediaPlayer on the slot's saved file each time it is pressed.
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
     * Offers the five actions for the slot chosen before the call. The index of the tapped item
     * selects the action, so reordering opciones requires reordering the switch below.
     */
    private void mostrarDialogoOpciones() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecciona una opción");

        // Opciones para mostrar en el cuadro de diálogo
        String[] opciones = {"Tomar Foto", "Grabar Video", "Grabar Audio", "Eliminar", "Cancelar"};

        // Establecer las acciones cuando se selecciona una opción
        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Photo and video go through permission checks first; audio only reveals the
                // recording controls, and the microphone permission is requested later when
                // recording starts.
                switch (which) {
                    case 0:
                        pedirPermisoCamara();
                        break;
                    case 1:
                        pedirPermisoVideo();
                        break;
                    case 2:
                        controlesAudio();
                        break;
                    case 3:
                        // Eliminar removes the media that num1 or num2 point to in the current
                        // slot.
                        Eliminar();
                        break;
                    case 4:
                        dialog.dismiss();
                        break;
                }
            }
        });
        // The dialog is not kept in a field; tapping an item dismisses it, and the Cancelar entry
        // dismisses it explicitly.
        builder.show();
    }

    /**
     * Creates a timestamped file in the app's private pictures folder, exposes it through
     * FileProvider and asks a camera app to write the full-size image there. The result returns
     * under request code num1, which is also the slot number.
     */
    public void tomarFoto() {
        Calendar fecha1 = Calendar.getInstance();
        // Fourteen digits: four for the year, then two each for month, day, hour, minute and
        // second. MONTH is zero-based in Calendar, hence the +1. Two captures in the same second
        // share a name.
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                fecha1.get(Calendar.YEAR),
                fecha1.get(Calendar.MONTH) + 1,
                fecha1.get(Calendar.DAY_OF_MONTH),
                fecha1.get(Calendar.HOUR_OF_DAY),
                fecha1.get(Calendar.MINUTE),
                fecha1.get(Calendar.SECOND)
        );

        nombre1 = "img" + timestamp + ".png";

        // getExternalFilesDir is app-specific storage, so no other app reads it except through the
        // granted content URI.
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), nombre1);
        ruta1 = foto.getAbsolutePath();
        // The authority must match a provider declared by the app as its package name plus
        // ".provider"; otherwise getUriForFile throws IllegalArgumentException.
        uri1 = FileProvider.getUriForFile(this, getPackageName()+".provider", foto);

        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
        // With EXTRA_OUTPUT set, the camera writes to the given URI instead of returning image
        // data, which is why onActivityResult reads the file from ruta1.
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, num1);
    }

    /**
     * Same flow as tomarFoto for video: a timestamped .mp4 in the private movies folder, handed to
     * a recorder app through FileProvider, with num2 (5..8) as request code so the slot is known
     * on return.
     */
    public void grabarVideo() {
        Calendar fecha2 = Calendar.getInstance();
        String timestamp2 = String.format("%04d%02d%02d%02d%02d%02d",
                fecha2.get(Calendar.YEAR),
                fecha2.get(Calendar.MONTH) + 1,
                fecha2.get(Calendar.DAY_OF_MONTH),
                fecha2.get(Calendar.HOUR_OF_DAY),
                fecha2.get(Calendar.MINUTE),
                fecha2.get(Calendar.SECOND)
        );

        nombre2 = "vid" + timestamp2 + ".mp4";
        File video = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), nombre2);
        ruta2 = video.getAbsolutePath();
        uri2 = FileProvider.getUriForFile(this, getPackageName()+".provider", video);

        Intent intentCaptura = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, num2);
    }

    /**
     * Only swaps the slot's camera icon for the cancel and record buttons; nothing is recorded
     * until record is pressed. Values of audios outside 1..4 do nothing.
     */
    public void controlesAudio() {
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
     * Starts a new AMR-NB recording in a 3GP file in the app's private music folder for the slot
     * in audios, then switches that slot's controls to stop and pause.
     */
    public void grabarAudio() {
        Calendar fecha3 = Calendar.getInstance();
        String timestamp3 = String.format("%04d%02d%02d%02d%02d%02d",
                fecha3.get(Calendar.YEAR),
                fecha3.get(Calendar.MONTH) + 1,
                fecha3.get(Calendar.DAY_OF_MONTH),
                fecha3.get(Calendar.HOUR_OF_DAY),
                fecha3.get(Calendar.MINUTE),
                fecha3.get(Calendar.SECOND)
        );

        if (audios == 1) {
            // Name and path are kept per slot, so four recordings can coexist and be uploaded
            // separately by aud1..aud4.
            nombreAudio1 = "audio" + timestamp3 + ".3gp";
            File audio = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), nombreAudio1);
            rutaAudio1 = audio.getAbsolutePath();

            // MediaRecorder requires this order: audio source, then output format, then output
            // file and encoder, then prepare and start; a different order raises
            // IllegalStateException.
            mediaRecorder1 = new MediaRecorder();
            mediaRecorder1.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder1.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder1.setOutputFile(rutaAudio1);
            mediaRecorder1.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                mediaRecorder1.prepare();
                mediaRecorder1.start();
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
            // Slots 2..4 repeat slot 1 with their own recorder, name, path and buttons.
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
     * Stops and releases the slot's recorder, then shows delete and play so the take can be
     * reviewed. Release frees the microphone, and setting the field to null marks the slot idle
     * for the next null check.
     */
    private void detenerGrabacion() {
        if (audios == 1) {
            if (mediaRecorder1 != null) {
                mediaRecorder1.stop();
                mediaRecorder1.release();
                mediaRecorder1 = null;
                // La siguiente grabación empieza sin pausa
                isPaused1 = false;
                btnStop1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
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
                isPaused2 = false;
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
                isPaused3 = false;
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
                isPaused4 = false;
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
     * MediaRecorder.pause and resume exist only from API 24 (Build.VERSION_CODES.N), so older
     * devices get a message and keep recording. The isPausedN flag decides which call to make and
     * must stay in step with the recorder.
     */
    private void pausarGrabacion() {
        if (audios == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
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
     * Deletes the slot's audio file and clears its name; with the name empty, Registrar2 neither
     * sends nor uploads audio for that slot. The path field is left as it was.
     */
    private void borrarGrabacion() {
        if (audios == 1) {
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
     * Plays the slot's recording from its saved path. prepare is synchronous here, and an
     * IOException, for example when the file was deleted, is only logged.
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
     * Reads quantity, price and discount (empty fields count as 0) and writes the total with two
     * decimals. Percent mode "0": 2 × 150 = 300, 10 % gives 30, total 270.00, descuento 30,
     * descuento2 10. Amount mode "1": 300 with 50 off gives 250.00, descuento 50, descuento2 = 50
     * × 100 / 300 ≈ 16.67.
     */
    private void calcularTotal() {
        try {
            double valor1 = 0.00, valor2 = 0.00, valor3 = 0.00;
            if (!editTextCant.getText().toString().isEmpty()) {
                valor1 = Double.parseDouble(editTextCant.getText().toString());
            }
            if (!editTextPrecio.getText().toString().isEmpty()) {
                valor2 = Double.parseDouble(editTextPrecio.getText().toString());
            }
            if (!editTextDesc.getText().toString().isEmpty()) {
                valor3 = Double.parseDouble(editTextDesc.getText().toString());
            }

            // The discount mode decides which of descuento and descuento2 comes from the user and
            // which is derived; with discounts off both are 0 and the total is quantity times
            // price.
            if (Conf.getDescuento().equals("1")) {
                if (Conf.getDescuentoT().equals("0")) {
                    double subtotal = valor1 * valor2;
                    // The percentage is applied to the subtotal, so it scales with quantity: 3 ×
                    // 100 at 5 % removes 15.
                    double subtotal2 = (valor3 * subtotal) / 100.00;
                    descuento = subtotal2;
                    descuento2 = valor3;
                    double total = subtotal - subtotal2;
                    // String.format uses Locale.US, so the total is always written with a dot
                    // as the decimal separator.
                    String totalFormateado = String.format(Locale.US, "%.2f", total);
                    editTextTotal.setText(String.valueOf(totalFormateado));
                } else if (Conf.getDescuentoT().equals("1")) {
                    double subtotal = valor1 * valor2;
                    double subtotal2 = valor3;
                    descuento = subtotal2;
                    // Converts the fixed amount back into a percentage of the subtotal, so the
                    // server receives both forms of the discount.
                    double subtotal3 = (valor3 * 100.00) / subtotal;
                    descuento2 = subtotal3;
                    double total = subtotal - subtotal2;
                    String totalFormateado = String.format(Locale.US, "%.2f", total);
                    editTextTotal.setText(String.valueOf(totalFormateado));
                }
            } else {
                // With discounts off, any value in the hidden discount field is ignored.
                double subtotal = valor1 * valor2;
                double subtotal2 = 0.00;
                descuento = subtotal2;
                double subtotal3 = 0.00;
                descuento2 = subtotal3;
                double total = subtotal - subtotal2;
                String totalFormateado = String.format(Locale.US, "%.2f", total);
                editTextTotal.setText(String.valueOf(totalFormateado));
            }

        } catch (NumberFormatException e) {
            // Any text Double.parseDouble rejects, such as a comma decimal separator, only shows
            // this toast; the total keeps its previous value because setText is not reached.
            ToastValet.mostrarToastIncorrecto(this, "No se permiten letras ");
        }
    }

    /**
     * Launches the system speech recognizer in free-form mode with the device language. campo is
     * both the request code and the key onActivityResult uses to pick the field; without a
     * recognizer app, the ActivityNotFoundException is only logged.
     */
    private void iniciarEntradVoz(String promt, int campo) {
        Intent intent = new Intent (RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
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
     * Clears the media of the current slot. A num1 of 1..4 deletes that slot's photo file, resets
     * its photo and video names and shows the camera icon again; because num1 is checked first,
     * the num2 branches run only when num1 holds none of 1..4.
     */
    private void Eliminar() {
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
     * Opens the camera at once when camera and storage permissions are all granted; otherwise it
     * asks for them with code 300, and tomarFoto runs from onRequestPermissionsResult.
     */
    private void pedirPermisoCamara() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            tomarFoto();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 300);
        }
    }

    /**
     * Video also asks for RECORD_AUDIO alongside camera and storage; code 400 resumes with
     * grabarVideo.
     */
    private void pedirPermisoVideo() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            grabarVideo();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 400);
        }
    }

    /**
     * Code 200 resumes with grabarAudio once the user answers.
     */
    private void pedirPermisoAudio() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            grabarAudio();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 200);
        }
    }

    /**
     * Routes each request code back to the capture it was asked for. The decision uses only
     * grantResults[0], the first permission in each request array: microphone for 200, camera for
     * 300 and 400.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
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

    /**
     * Handles every result of this screen. Nothing runs unless the result is RESULT_OK, so a
     * cancelled capture or recognition leaves the slot and fields unchanged; codes 1..4 finish a
     * photo, 5..8 a video, and the rest fill text fields.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            // Photo for slot 1: the pending uri1, ruta1 and nombre1 become the slot's, and the
            // video name is cleared so the photo is chosen in Registrar2. Slots 2..4 below follow
            // the same steps with their own fields.
            if (requestCode == 1) {
                uri_img1 = uri1;
                rutaImagen1 = ruta1;
                nombreImagen1 = nombre1;
                nombreVideo1 = "";

                // Decodes the file the camera wrote; null means no decodable image is at that
                // path, and the method then returns after a toast without showing a preview.
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);

                if (bitmap == null) {
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;

                // DetectarPlaca.fechaHoraFoto is applied only when OpenCV loaded; otherwise the
                // decoded bitmap is kept as it is.
                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    foto = bitmap;
                }

                // Overwrites the captured file with the processed bitmap as JPEG at quality 100,
                // so the uploaded file matches the preview; a write failure is only logged.
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The camera icon is replaced by the preview, and the video view is hidden so one
                // slot shows one kind of media.
                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view1.setImageBitmap(foto);
                video1.setVisibility(View.GONE);

                // A long press on the preview reopens the options for this slot, resetting num1
                // and num2 because another slot may have changed them since.
                gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 1;
                        num2 = 5;
                        mostrarDialogoOpciones();
                    }
                });

                // The touch listener returns the detector's result, so only gestures the detector
                // consumes stop further touch handling.
                view1.setOnTouchListener((v, event) -> gestureDetector1.onTouchEvent(event));
            }

            // Slot 2 photo: same steps as slot 1, filling uri_img2, rutaImagen2 and nombreImagen2
            // from the pending capture fields.
            if (requestCode == 2) {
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

            // Slot 3 photo, same steps as slot 1.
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

            // Slot 4 photo, same steps as slot 1.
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

            // Video for slot 1: the pending uri2, ruta2 and nombre2 become the slot's and the
            // photo name is cleared, so Registrar2 picks the video. The VideoView loads the
            // content URI without starting playback.
            if (requestCode == 5) {
                uri_vid1 = uri2;
                rutaVideo1 = ruta2;
                nombreImagen1 = "";
                nombreVideo1 = nombre2;
                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                video1.setVisibility(View.VISIBLE);
                video1.setVideoURI(uri_vid1);

                // A single tap attaches a new MediaController anchored to the video so the user
                // can play it; a long press reopens the slot's options.
                gestureDetector5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        MediaController mediaController = new MediaController(PresupuestoRegistroConcepto.this);
                        video1.setMediaController(mediaController);
                        mediaController.setAnchorView(video1);
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 1;
                        num2 = 5;
                        mostrarDialogoOpciones();
                    }
                });

                video1.setOnTouchListener((v, event) -> gestureDetector5.onTouchEvent(event));
            }

            // Slot 2 video, same steps as slot 1.
            if (requestCode == 6) {
                uri_vid2 = uri2;
                rutaVideo2 = ruta2;
                nombreImagen2 = "";
                nombreVideo2 = nombre2;
                cam2.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                video2.setVisibility(View.VISIBLE);
                video2.setVideoURI(uri_vid2);

                gestureDetector6 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        MediaController mediaController = new MediaController(PresupuestoRegistroConcepto.this);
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

                video2.setOnTouchListener((v, event) -> gestureDetector6.onTouchEvent(event));
            }

            // Slot 3 video, same steps as slot 1.
            if (requestCode == 7) {
                uri_vid3 = uri2;
                rutaVideo3 = ruta2;
                nombreImagen3 = "";
                nombreVideo3 = nombre2;
                cam3.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                video3.setVisibility(View.VISIBLE);
                video3.setVideoURI(uri_vid3);

                gestureDetector7 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        MediaController mediaController = new MediaController(PresupuestoRegistroConcepto.this);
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

                video3.setOnTouchListener((v, event) -> gestureDetector7.onTouchEvent(event));
            }

            // Slot 4 video, same steps as slot 1.
            if (requestCode == 8) {
                uri_vid4 = uri2;
                rutaVideo4 = ruta2;
                nombreImagen4 = "";
                nombreVideo4 = nombre2;
                cam4.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                video4.setVisibility(View.VISIBLE);
                video4.setVideoURI(uri_vid4);

                gestureDetector8 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        MediaController mediaController = new MediaController(PresupuestoRegistroConcepto.this);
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

                video4.setOnTouchListener((v, event) -> gestureDetector8.onTouchEvent(event));
            }

            // Voice input for the item (TXT_ITEM): the first recognition result is appended after
            // the existing text with one space, and the final trim drops that space when the field
            // was empty.
            if (requestCode == 9) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String txtAnterior = editTextItem.getText().toString().trim();
                    String nuevoTexto = result.get(0).trim();
                    String textoFinal = txtAnterior + " " + nuevoTexto;
                    editTextItem.setText(textoFinal.trim());
                }
            }

            // Same append rule for the description (TXT_DESCRIPCION).
            if (requestCode == 10) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String txtAnterior = editTextDescripcion.getText().toString().trim();
                    String nuevoTexto = result.get(0).trim();
                    String textoFinal = txtAnterior + " " + nuevoTexto;
                    editTextDescripcion.setText(textoFinal.trim());
                }
            }

            // Scanner results replace, rather than append to, the item text.
            if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK) {
                if (data != null) {
                    String codigo = data.getStringExtra("codigo");
                    editTextItem.setText(codigo);
                }
            }

            // The second scanner's value replaces the description text.
            if (requestCode == REQUEST_CODE_SCAN2 && resultCode == RESULT_OK) {
                if (data != null) {
                    String codigoD = data.getStringExtra("codigoD");
                    editTextDescripcion.setText(codigoD);
                }
            }

            // Spoken quantity: Spanish number words become digits, then everything except digits,
            // dots and commas is removed and leading zeros are stripped. "dos punto cinco" becomes
            // "2 . 5" and then "2.5"; "007" becomes "7".
            if (requestCode == TXT_CANTIDAD) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String texto = result.get(0).toLowerCase();
                    // Each replace works on substrings, so a number word inside a longer word is
                    // converted too; the filter on the next line then drops the letters that
                    // remain.
                    String texto1 = texto.replace("cero", "0")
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
                    String nuevoCantidada = texto1.replaceAll("[^0-9.,]", "").trim();
                    // The lookahead (?!$) keeps one zero when the string is all zeros: "000"
                    // becomes "0", while "0" stays "0".
                    String nuevoCantidada2 = nuevoCantidada.replaceFirst("^0+(?!$)", "");
                    editTextCant.setText(nuevoCantidada2);
                }
            }

            // Price uses the same word-to-digit conversion as quantity, and setting the text
            // reruns calcularTotal.
            if (requestCode == TXT_PRECIO) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String texto = result.get(0).toLowerCase();
                    String texto1 = texto.replace("cero", "0")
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
                    String nuevoPrecio = texto1.replaceAll("[^0-9.,]", "").trim();
                    String nuevoPrecio1 = nuevoPrecio.replaceFirst("^0+(?!$)", "");
                    editTextPrecio.setText(nuevoPrecio1);
                }
            }

            // Discount uses the same conversion; a spoken "coma" becomes a comma, which the parse
            // in calcularTotal rejects with its toast.
            if (requestCode == TXT_DESC) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String texto = result.get(0).toLowerCase();
                    String texto1 = texto.replace("cero", "0")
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
                    String nuevoDesc = texto1.replaceAll("[^0-9.,]", "").trim();
                    String nuevoDesc2 = nuevoDesc.replaceFirst("^0+(?!$)", "");
                    editTextDesc.setText(nuevoDesc2);
                }
            }
        }
    }

    /**
     * Only the item and description texts are saved, under the same keys the scanners use.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("codigo", editTextItem.getText().toString());
        outState.putString("codigoD", editTextDescripcion.getText().toString());
    }

    /**
     * Runs after onStart with the saved bundle, so the restored texts override the Configuracion
     * prefill made in onCreate.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editTextItem.setText(savedInstanceState.getString("codigo"));
        editTextDescripcion.setText(savedInstanceState.getString("codigoD"));
    }

    /**
     * Rejects a whole inserted chunk if it contains any space character by returning an empty
     * replacement; returning null accepts the input unchanged. Pasting "A B" inserts nothing.
     */
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };

    /**
     * Undoes what the register click did: hides the loader, re-enables the button and restores its
     * normal image state.
     */
    private void habilitarBotones() {
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    /**
     * Shows a message-only dialog with an empty title; both callbacks are empty, so closing it
     * changes nothing on the form.
     */
    public void alertaErrorAlRegistrar(String texto) {
        AlertaGeneral.showCustomDialog(PresupuestoRegistroConcepto.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {
            }

            @Override
            public void onNegativeClick() {
            }
        }, "", texto, true, false);
    }

    /**
     * Fetches the tipos for the current user and business and hands them to cargarSpinnerTiposS.
     * Volley delivers replies on the main thread, so the spinner is filled directly from the
     * callback.
     */
    private void listaTiposS() {
        String URL = "https://tech.taller.example/app/t_29.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Several JSON arrays sent back to back are merged by replacing "][" with ",", so
                // "[1,2][3,4]" becomes the flat array "[1,2,3,4]". An empty body skips parsing,
                // and malformed JSON is only logged.
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja3 = new JSONArray(response);
                        cargarSpinnerTiposS();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged, and the spinner stays unfilled.
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            // Volley calls getParams when it builds the body; the map goes out as form-encoded
            // POST parameters.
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
     * Each tipo takes 7 consecutive array entries, with entry 0 as id and entry 3 as label. With
     * 14 entries the loop reads indexes 0/3 and 7/10 and adds two options after the placeholder.
     */
    public void cargarSpinnerTiposS() {
        try {
            List<Opcion> listTiposS = new ArrayList<>();
            listTiposS.add(new Opcion("-1", "Selcciona Tipos..."));
            // If the length is not a multiple of 7, the last getString throws, the catch logs it,
            // and the spinner gets no adapter.
            for (int is = 0; is < ja3.length(); is += 7) {
                listTiposS.add(new Opcion(ja3.getString(is + 0), ja3.getString(is + 3)));
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listTiposS);
            combotipo.setAdapter(adapter1);
            // Spinners report their initial selection once an adapter is set, so this listener
            // also runs for the placeholder row and sets combo11 with the placeholder's id.
            combotipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idTiposS = opcionSeleccionada.getId();
                    idTextidTiposS = opcionSeleccionada.getNombre();
                    combo11 = true;
                    // Each tipo change asks for a new price, which goes out only once the servicio
                    // spinner has also reported a selection.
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

    /**
     * Same request pattern as listaTiposS for servicios, filling comboser.
     */
    private void listaServicioS() {
        String URL = "https://tech.taller.example/app/t_30.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja4 = new JSONArray(response);
                        cargarSpinnerServicioS();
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
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Same record layout as the tipo list: 7 entries per servicio, id at 0 and label at 3; a
     * selection updates idServiciosS, sets combo22 and asks for the price.
     */
    public void cargarSpinnerServicioS() {
        try {
            List<Opcion> listServicioSS = new ArrayList<>();
            listServicioSS.add(new Opcion("-1", "Selcciona Servicios..."));
            for (int is = 0; is < ja4.length(); is += 7) {
                listServicioSS.add(new Opcion(ja4.getString(is + 0), ja4.getString(is + 3)));
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listServicioSS);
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
     * Looks up the price of the chosen tipo and servicio pair and writes entry 5 of the reply into
     * the price field, which reruns calcularTotal. Calls made before both flags are true are
     * ignored.
     */
    private void costosdeTiposServicios() {
        if (combo11 && combo22) {
            String URL = "https://tech.taller.example/app/t_31.php";
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    response = response.replace("][", ",");
                    if (response.length() > 0) {
                        try {
                            ja5 = new JSONArray(response);
                            // Only index 5 of the merged array is read; a JSONException from a
                            // shorter reply is logged and the price stays as it was.
                            editTextPrecio.setText(ja5.getString(5));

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
                    params.put("id_valet", Conf.getUsuValet());
                    params.put("id_comercio", Conf.getComercio());
                    // The ids are sent as their int values, so an unset selection goes out as
                    // "-1".
                    params.put("id_tipo", String.valueOf(idTiposS));
                    params.put("id_servicio", String.valueOf(idServiciosS));
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Loads the unit list with a fixed parameter id=1 and fills Cu through cargarSpinnerUnidades.
     */
    private void listaUnidades() {
        String URL = "https://tech.taller.example/app/t_9.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja1 = new JSONArray(response);
                        cargarSpinnerUnidades();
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
     * Same request pattern for products and services, filling Cps through
     * cargarSpinnerServiciosProductos.
     */
    private void listaProductoServicios() {
        String URL = "https://tech.taller.example/app/t_10.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja2 = new JSONArray(response);
                        cargarSpinnerServiciosProductos();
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
     * Units come in groups of 5 entries; each option keeps entry 0 as id and shows entries 1 and 2
     * joined by a dash, so "X1" and "Uno" appear as "X1-Uno".
     */
    public void cargarSpinnerUnidades() {
        try {
            List<Opcion> listCu = new ArrayList<>();
            listCu.add(new Opcion("-1", "Selcciona Unidades..."));
            for (int is = 0; is < ja1.length(); is += 5) {
                listCu.add(new Opcion(ja1.getString(is + 0), ja1.getString(is + 1) + "-" + ja1.getString((is + 2))));
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCu);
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
     * Products and services use 4 entries per record, id at 0 and label from entries 1 and 2. The
     * list is built before the try, but the adapter is set only inside it, so a parse failure
     * leaves Cps without options.
     */
    public void cargarSpinnerServiciosProductos() {
        List<Opcion> listCps = new ArrayList<>();
        listCps.add(new Opcion("-1", "Producto/Servicio..."));
        try {
            for (int is = 0; is < ja2.length(); is += 4) {
                listCps.add(new Opcion(ja2.getString(is + 0), ja2.getString(is + 1) + "-" + ja2.getString(is + 2)));
            }
            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCps);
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

    /**
     * Validates in order and stops at the first failure with a toast: tipo/servicio chosen in
     * radioButton1 mode or item text present in radioButton2 mode, then quantity, then price. On
     * success it builds the discount labels and concept text and shows AlertaConceptosR, whose
     * positive button alone continues to Registrar2.
     */
    public void Registrar() {
        // The empty checks compare text with "", so the "0" the focus listeners write back counts
        // as filled.
        if ((idTiposS == -1 || idServiciosS == -1) && radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de tipos / servicios vacio");
        } else if (editTextItem.getText().toString().equals("") && radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de item vacio");
        } else if (editTextCant.getText().toString().equals("")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de cantidad vacio");
        } else if (editTextPrecio.getText().toString().equals("")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(this, "Campo de precio vacio");
        } else {
            // Discount labels for the dialog: percent mode shows descuento2 with a % sign and
            // amount mode shows descuento with $. String.format here uses the default locale, so
            // the decimal separator follows the device.
            if (Conf.getDescuento().equals("1")) {
                if (Conf.getDescuentoT().equals("0")) {
                    descuento_tt = "Descuento";
                    descuento_t = String.format("%.2f", descuento2) + " %";
                } else if (Conf.getDescuentoT().equals("1")) {
                    descuento_tt = "Descuento:";
                    descuento_t = "$" + String.format("%.2f", descuento);
                }
            } else {
                descuento_tt = "";
                descuento_t = "";
            }

            // Tipo/servicio mode shows the two names joined by " : "; free-text mode shows the
            // trimmed item.
            if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {
                concepto = idTextidTiposS + " : " + idTextServiciosS;
            } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
                concepto = editTextItem.getText().toString().trim();
            }

            // The dialog arguments parse quantity, price and total; a value Double.parseDouble
            // rejects goes to the catch, which re-enables the form instead of showing the dialog.
            // Quantity "2" shows as "2.00" and price "150" as "$150.00".
            try {
            AlertaConceptosR.showCustomDialog(this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    // El usuario hizo clic en "Aceptar"
                    Registrar2();
                }

                @Override
                public void onNegativeClick() {
                    // El usuario hizo clic en "Cancelar"
                    loadingProcess.cancel();
                    habilitarBotones();
                }
            }, "", "Datos de registro : ", "Descripción:", concepto, "Cantidad:",
              String.format("%.2f", Double.parseDouble(editTextCant.getText().toString().trim())),
              "Precio:", "$" + String.format("%.2f", Double.parseDouble(editTextPrecio.getText().toString().trim())),
              "" + descuento_tt, "" + descuento_t,
              "Total:", "$" + String.format("%.2f", Double.parseDouble(editTextTotal.getText().toString().trim())));
            } catch (NumberFormatException e) {
                habilitarBotones();
                ToastValet.mostrarToastIncorrecto(this, "Cantidad o precio no válido");
            }
        }
    }

    /**
     * Sends the line to the server. A reply of exactly "error" opens a dialog; any other reply
     * counts as success, starts the uploads for filled slots and finishes through Terminar. A
     * network failure re-enables the form and shows alertaErrorAlRegistrar.
     */
    public void Registrar2() {
        String URL = "https://tech.taller.example/app/t_2.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response.equals("error")) {
                    loadingProcess.cancel();
                    // The positive button leaves for ListaPtoConceptos without saving; the
                    // negative one re-enables the register button so the user can retry.
                    AlertaValet.showCustomDialog(PresupuestoRegistroConcepto.this,new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                            startActivity(i);
                            finish();
                        }
                        @Override
                        public void onNegativeClick() {
                            // El usuario hizo clic en "Cancelar"
                            btnRegistrar.setEnabled(true);
                            OpcionesBotones.imageBotonPresionado(btnRegistrar,1);
                        }
                    },Global.getTituloAlerta(),
                            "Registro No Exitoso",
                            Global.getTextoBtnPositivo(),
                            Global.getTextoBtnNegativo(),
                            true,
                            true);
                } else {
                    // One file is uploaded per slot, chosen in the order image, video, audio; this
                    // matches the order getParams uses for archivoN, so the uploaded file is the
                    // one named to the server.
                    if (nombreImagen1.equals("")) {
                        if (nombreVideo1.equals("")) {
                            if (!nombreAudio1.equals("")) {
                                aud1();
                            }
                        } else { vid1(); }
                    } else { img1(); }

                    if (nombreImagen2.equals("")) {
                        if (nombreVideo2.equals("")) {
                            if (!nombreAudio2.equals("")) {
                                aud2();
                            }
                        } else {  vid2(); }
                    } else { img2(); }

                    if (nombreImagen3.equals("")) {
                        if (nombreVideo3.equals("")) {
                            if (!nombreAudio3.equals("")) {
                                aud3();
                            }
                        } else { vid3(); }
                    } else { img3(); }

                    if (nombreImagen4.equals("")) {
                        if (nombreVideo4.equals("")) {
                            if (!nombreAudio4.equals("")) {
                                aud4();
                            }
                        } else { vid4(); }
                    } else { img4(); }

                    // Terminar runs right after the uploads are started, without waiting for their
                    // success or failure listeners.
                    Terminar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP errors arrive here; a 2xx reply of any text goes through
                // onResponse instead.
                Log.e("TAG", "Error: " + error.toString());
                loadingProcess.cancel();
                habilitarBotones();
                alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            // Volley calls this when it builds the body, so multi1..4, concepto2 and the discount
            // values are read at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // archivoN gets the slot's image name, else its video name, else its audio name,
                // else empty; a slot holding both a photo and a recording sends the photo.
                if (nombreImagen1.equals("")) {
                    if (nombreVideo1.equals("")) {
                        if (nombreAudio1.equals("")) {
                            multi1 = "";
                        } else { multi1 = nombreAudio1;  }
                    } else { multi1 = nombreVideo1; }
                } else { multi1 = nombreImagen1; }

                if (nombreImagen2.equals("")) {
                    if (nombreVideo2.equals("")) {
                        if (nombreAudio2.equals("")) {
                            multi2 = "";
                        } else { multi2 = nombreAudio2; }
                    } else { multi2 = nombreVideo2; }
                } else { multi2 = nombreImagen2; }

                if (nombreImagen3.equals("")) {
                    if (nombreVideo3.equals("")) {
                        if (nombreAudio3.equals("")) {
                            multi3 = "";
                        } else { multi3 = nombreAudio3; }
                    } else { multi3 = nombreVideo3; }
                } else { multi3 = nombreImagen3; }

                if (nombreImagen4.equals("")) {
                    if (nombreVideo4.equals("")) {
                        if (nombreAudio4.equals("")) { multi4 = ""; }
                        else { multi4 = nombreAudio4; }
                    } else { multi4 = nombreVideo4; }
                } else { multi4 = nombreImagen4; }

                // Under either billing setting the unit and product keys are sent as 0, replacing
                // any spinner choice.
                if (Conf.getFacturacion().equals("1")) {
                    idUnidades = 0;
                    idProdServ = 0;
                } else if (Conf.getFacturacion().equals("0")) {
                    idUnidades = 0;
                    idProdServ = 0;
                }

                // Tipo/servicio lines are sent as DEF-<tipo>-<servicio>, so tipo 3 and servicio 7
                // give "DEF-3-7"; free-text lines send the trimmed item.
                if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {
                    concepto2 = "DEF" + "-" + idTiposS + "-" + idServiciosS;
                } else if (radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
                    concepto2 = editTextItem.getText().toString().trim();
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("id_valet", Conf.getUsuValet().trim());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_auto", Conf.getUsuPlacas().trim());
                params.put("id_pedido", Conf.getPedido());
                params.put("concepto", concepto2);
                params.put("descripcion", editTextDescripcion.getText().toString().trim());
                params.put("cantidad", editTextCant.getText().toString().trim());
                params.put("precio", editTextPrecio.getText().toString().trim());
                // The server gets the percentage as descuento and the money amount as
                // descuento_total, both in Double.toString form such as "10.0".
                params.put("descuento", String.valueOf(descuento2));
                params.put("descuento_total", String.valueOf(descuento));
                params.put("total", editTextTotal.getText().toString().trim());
                // Only file names are sent; the files themselves travel separately through the
                // Firebase uploads started in onResponse.
                params.put("archivo1", multi1);
                params.put("archivo2", multi2);
                params.put("archivo3", multi3);
                params.put("archivo4", multi4);
                params.put("clave_unidad", String.valueOf(idUnidades));
                params.put("clave_prodserv", String.valueOf(idProdServ));

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    /**
     * Ends the flow: hides the loader, confirms, opens ListaPtoConceptos and closes this screen.
     */
    public void Terminar() {
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(this, "Registro Exitoso");
        Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
        startActivity(i);
        finish();
    }

    /**
     * Uploads slot 1's photo to Conf.getNip() + "/auto/" + name in Firebase Storage and deletes
     * the local file once the upload succeeds; a failure shows a toast and keeps the file.
     * img2..4, vid1..4 and aud1..4 share this structure with their own name, path and log number.
     */
    public void img1() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen1);
        Uri uri = Uri.fromFile(new File(rutaImagen1));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        // Progress and pause listeners are empty; only failure and success have any effect.
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaImagen1);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete1: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete1: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete1: El archivo no existe");
                }
            }
        });

    }

    /**
     * Uploads slot 2's photo; same flow as img1.
     */
    public void img2() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen2);
        Uri uri = Uri.fromFile(new File(rutaImagen2));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaImagen2);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete2: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete2: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete2: El archivo no existe");
                }
            }
        });

    }

    /**
     * Uploads slot 3's photo; same flow as img1.
     */
    public void img3() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen3);
        Uri uri = Uri.fromFile(new File(rutaImagen3));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaImagen3);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete3: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete3: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete3: El archivo no existe");
                }
            }
        });

    }

    /**
     * Uploads slot 4's photo; same flow as img1.
     */
    public void img4() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen4);
        Uri uri = Uri.fromFile(new File(rutaImagen4));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaImagen4);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete4: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete4: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete4: El archivo no existe");
                }
            }
        });

    }

    /**
     * Uploads slot 1's video into the same folder as the photos; on success the local .mp4 is
     * deleted.
     */
    public void vid1() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo1);
        Uri uri = Uri.fromFile(new File(rutaVideo1));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaVideo1);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete5: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete5: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete5: El archivo no existe");
                }
            }
        });

    }

    /**
     * Uploads slot 2's video; same flow as vid1.
     */
    public void vid2() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo2);
        Uri uri = Uri.fromFile(new File(rutaVideo2));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaVideo2);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete6: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete6: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete6: El archivo no existe");
                }
            }
        });

    }

    /**
     * Uploads slot 3's video; same flow as vid1.
     */
    public void vid3() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo3);
        Uri uri = Uri.fromFile(new File(rutaVideo3));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaVideo3);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete7: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete7: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete7: El archivo no existe");
                }
            }
        });

    }

    /**
     * Uploads slot 4's video; same flow as vid1.
     */
    public void vid4() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo4);
        Uri uri = Uri.fromFile(new File(rutaVideo4));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaVideo4);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete8: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete8: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete8: El archivo no existe");
                }
            }
        });

    }

    /**
     * Uploads slot 1's recording into the same folder; the local 3GP file is deleted after
     * success.
     */
    public void aud1() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio1);
        Uri uri = Uri.fromFile(new File(rutaAudio1));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaAudio1);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete9: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete9: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete9: El archivo no existe");
                }
            }
        });
    }

    /**
     * Uploads slot 2's recording; same flow as aud1.
     */
    public void aud2() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio2);
        Uri uri = Uri.fromFile(new File(rutaAudio2));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaAudio2);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete10: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete10: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete10: El archivo no existe");
                }
            }
        });
    }

    /**
     * Uploads slot 3's recording; same flow as aud1.
     */
    public void aud3() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio3);
        Uri uri = Uri.fromFile(new File(rutaAudio3));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaAudio3);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete11: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete11: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete11: El archivo no existe");
                }
            }
        });
    }

    /**
     * Uploads slot 4's recording; same flow as aud1.
     */
    public void aud4() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio4);
        Uri uri = Uri.fromFile(new File(rutaAudio4));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PresupuestoRegistroConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Crear una instancia de File para representar el archivo a eliminar
                File archivo = new File(rutaAudio4);
                // Verificar si el archivo existe
                if (archivo.exists()) {
                    // Intentar eliminar el archivo
                    boolean eliminado = archivo.delete();
                    if (eliminado) {
                        Log.e("Taller", "Archivo Delete12: Archivo eliminado correctamente");
                    } else {
                        Log.e("Taller", "Archivo Delete12: No se pudo eliminar el archivo");
                    }
                } else {
                    Log.e("Taller", "Archivo Delete12: El archivo no existe");
                }
            }
        });
    }

    /**
     * Going back discards the whole form: every photo, video and recording file of the four slots
     * is deleted before returning to ListaPtoConceptos. Files already removed by an upload or a
     * slot's delete action make delete return false, which is ignored.
     */
    @Override
    public void onBackPressed() {

        File ima1 = new File(rutaImagen1); ima1.delete();
        File ima2 = new File(rutaImagen2); ima2.delete();
        File ima3 = new File(rutaImagen3); ima3.delete();
        File ima4 = new File(rutaImagen4); ima4.delete();

        File vi1 = new File(rutaVideo1); vi1.delete();
        File vi2 = new File(rutaVideo2); vi2.delete();
        File vi3 = new File(rutaVideo3); vi3.delete();
        File vi4 = new File(rutaVideo4); vi4.delete();

        File audio1 = new File(rutaAudio1); audio1.delete();
        File audio2 = new File(rutaAudio2); audio2.delete();
        File audio3 = new File(rutaAudio3); audio3.delete();
        File audio4 = new File(rutaAudio4); audio4.delete();

        // super.onBackPressed finishes the activity, and the explicit start of ListaPtoConceptos
        // then opens the list screen.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), ListaPtoConceptos.class);
        startActivity(intent);
        finish();
    }
}
