/*
 * Edits one stored line item (quantity, unit price, discount, total) and its four attachment
 * slots, then saves it back. conceptos() loads the stored row into ja1. Its reply requests the
 * catalog lists and calls infoConcepto(), and later steps read ja1 for each slot's stored file
 * name. A slot holds a photo, a video or an audio recording. The shared selectors num1, num2 and
 * audios name the slot that the next dialog choice, capture result or recorder action acts on, so
 * every entry point sets them first. Registrar() validates and confirms, Registrar2() posts the
 * row and starts uploads, and Terminar() returns to the concept list.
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
import com.bumptech.glide.Glide;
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

import mx.rendadex.techelkm.Componentes.AlertaConceptosE;
import mx.rendadex.techelkm.Componentes.AlertaGeneral;
import mx.rendadex.techelkm.Componentes.DialogCallback;
import mx.rendadex.techelkm.Componentes.LoadingProcess;
import mx.rendadex.techelkm.Componentes.OpcionesBotones;
import mx.rendadex.techelkm.Componentes.ToastValet;
import mx.rendadex.techelkm.Conceptos.LectorConcepto2;
import mx.rendadex.techelkm.Conceptos.LectorConcepto3;
import mx.rendadex.techelkm.Conceptos.Opcion;
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.detectPlaca.DetectarPlaca;

import org.json.JSONArray;
import org.json.JSONException;
import org.opencv.android.OpenCVLoader;

/**
 * All working state lives in fields because most steps run later and apart from each other: Volley
 * replies, Firebase callbacks, activity results, permission results and gesture handlers each read
 * what an earlier step left behind. Fields ending in 1 to 4 mirror the four attachment slots and
 * must be kept in step with each other.
 */
public class PresupuestoEditarConcepto extends Menu {

    // Interfaz y configuración
    ImageButton btnRegistrar;
    /**
     * btnEscaner opens LectorConcepto2 and writes its "codigo" result into the item field;
     * btnEscaner2 opens LectorConcepto3 and writes "codigoD" into the description field. Both
     * results come back through onActivityResult under REQUEST_CODE_SCAN and REQUEST_CODE_SCAN2.
     */
    ImageButton btnEscaner, btnEscaner2;
    /**
     * Audio controls of one slot. Grabar starts recording and Stop ends it. Pause toggles pause
     * and resume. Borrar deletes the local recording and shows Grabar again. Play plays the local
     * file. The doubled Play button (btnPlay11 and so on) plays the recording already stored
     * remotely. Cancel hides the controls, brings back the camera icon and deletes the recording.
     */
    ImageButton btnCancel1, btnStop1, btnGrabar1, btnBorrar1, btnPlay1, btnPause1, btnPlay11;
    ImageButton btnCancel2, btnStop2, btnGrabar2, btnBorrar2, btnPlay2, btnPause2, btnPlay22;
    ImageButton btnCancel3, btnStop3, btnGrabar3, btnBorrar3, btnPlay3, btnPause3, btnPlay33;
    ImageButton btnCancel4, btnStop4, btnGrabar4, btnBorrar4, btnPlay4, btnPause4, btnPlay44;
    /**
     * Detectors are fields so the touch-listener lambdas can reach them after onActivityResult or
     * infoConcepto returns. Numbers 1 to 4 serve new photos and 5 to 8 new videos, one per slot.
     * From 9 to 16 they serve loaded attachments in pairs per slot: 9 and 10 for slot 1, 11 and 12
     * for slot 2, and so on (image, then video).
     */
    private GestureDetector gestureDetector10, gestureDetector14, gestureDetector12, gestureDetector16, gestureDetector11, gestureDetector15, gestureDetector1, gestureDetector2, gestureDetector13, gestureDetector5, gestureDetector9, gestureDetector6, gestureDetector7, gestureDetector8, gestureDetector3;
    private GestureDetector gestureDetector4;
    /**
     * A recorder is non-null only between grabarAudio and detenerGrabacion of its slot.
     * detenerGrabacion checks for null and sets it back to null after release. pausarGrabacion
     * calls it without a check, so it relies on the pause button being visible only while
     * recording.
     */
    private MediaRecorder mediaRecorder1;
    private MediaRecorder mediaRecorder2;
    private MediaRecorder mediaRecorder3;
    private MediaRecorder mediaRecorder4;
    /**
     * Each play call replaces the slot's player with a new instance. playGrabacion feeds it the
     * local file path; playGrabacion2 feeds it the remote download URL.
     */
    private MediaPlayer mediaPlayer1;
    private MediaPlayer mediaPlayer2;
    private MediaPlayer mediaPlayer3;
    private MediaPlayer mediaPlayer4;


    private static final int TXT_ITEM = 9; // Código de entrada de voz para item/concepto
    private static final int TXT_DESCRIPCION = 10; // Código de entrada de voz para descripción
    /**
     * These share one request-code space with photo slots 1 to 4, video slots 5 to 8 and the voice
     * codes 9, 10, 13, 14 and 15. onActivityResult tells results apart only by this number, so
     * every code must stay distinct.
     */
    private static final int REQUEST_CODE_SCAN = 11;
    private static final int REQUEST_CODE_SCAN2 = 12;
    /**
     * Server replies parsed as flat arrays. ja1 holds the concept being edited, ja2
     * product/service codes, ja3 units and ja4 service types. ja5 first holds the services and is
     * later overwritten by the price reply of costosdeTiposServicios.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5, ja6;
    /**
     * Supplies the ids sent with every request and the flags read as the strings "0" or "1"
     * (billing, discount on or off, discount as percent or amount). Any other flag value leaves
     * the related views as the layout defines them.
     */
    private Configuracion Conf;
    /**
     * -1 means nothing selected; it matches the placeholder entry each spinner adds at position 0.
     */
    private int idUnidades = -1;
    private int idProdServ = -1;
    /**
     * Ids of the stored concept, read from ja1 indices 16 and 17. The spinner loaders use them to
     * preselect the matching entry.
     */
    private int idEditarUnidades = -1;
    private int idEditarProdServ = -1;
    private static final int TXT_CANTIDAD = 13; // Código de entrada de voz para cantidad
    private static final int TXT_PRECIO = 14; // Código de entrada de voz para precio
    private static final int TXT_DESC = 15; // Código de entrada de voz para descuento
    LoadingProcess loadingProcess;
    /**
     * File names sent as archivo1 to archivo4, one per slot. Registrar2's getParams fills them by
     * precedence: new image, then new video, then new audio, then the name already stored in ja1.
     */
    String multi1 = "", multi2 = "", multi3 = "", multi4 = "";
    /**
     * A non-empty name means a new capture is waiting to be uploaded under that name. Capturing
     * the other media type for the slot, or deleting it, empties the name again.
     */
    String nombreImagen1 = "", nombreImagen2 = "", nombreImagen3 = "", nombreImagen4 = "";
    String nombreVideo1 = "", nombreVideo2 = "", nombreVideo3 = "", nombreVideo4 = "";
    /**
     * Absolute local paths of the captures. They are deleted after a successful upload, by
     * Eliminar, or on back navigation. With an empty path, File.delete does nothing.
     */
    String rutaImagen1 = "", rutaImagen2 = "", rutaImagen3 = "", rutaImagen4 = "";
    String rutaVideo1 = "", rutaVideo2 = "", rutaVideo3 = "", rutaVideo4 = "";
    /**
     * Audio names and paths follow the same rule as the image and video ones: a non-empty
     * nombreAudio means a recording still to upload. borrarGrabacion empties it.
     */
    String nombreAudio1 = "", nombreAudio2 = "", nombreAudio3 = "", nombreAudio4 = "";
    String rutaAudio1 = "", rutaAudio2 = "", rutaAudio3 = "", rutaAudio4 = "";
    /**
     * concepto is the text shown in the confirmation dialog. concepto2 is the value actually sent
     * as "concepto".
     */
    String concepto,concepto2;
    /**
     * descuento holds the discount as money and descuento2 as a percentage. calcularTotal sets
     * both, and Registrar2 sends them as descuento_total and descuento.
     */
    double descueto, descuento, descuento2;
    /**
     * Label and value of the discount line in the confirmation dialog; both stay empty when
     * discounts are off.
     */
    String descuento_t, descuento_tt;

    /**
     * Slot (1 to 4) that the recorder and player methods act on. Every audio button sets it before
     * calling them.
     */
    int audios;
    /**
     * num1 is the photo request code of the slot (1 to 4) and num2 its video code (slot plus 4).
     * Eliminar reads them to know which slot to clear.
     */
    int num1, num2;
    TextView textViewDesc;
    TextView txtFoto1, txtFoto2, txtFoto3, txtFoto4;

    // Interfaz y configuración
    EditText  editTextItem,  editTextPrecio, editTextCant, editTextDesc, editTextDescripcion, editTextTotal;
    /**
     * Cps lists product/service codes and Cu lists units. Their selected ids are sent only when
     * the billing flag is neither "1" nor "0".
     */
    Spinner  Cps, Cu;
    /**
     * radioButton1 selects catalog mode (type and service spinners, price from the server).
     * radioButton2 selects free text (typed item and price).
     */
    RadioGroup radioGroup;
    /**
     * combos1 and combos2 hold the unit and product spinners and are hidden for billing flag "1"
     * or "0". combosTC2 and combosCC2 hold the type and service spinners of catalog mode.
     */
    LinearLayout combos1, combos2, combosTC2, combosCC2;
    LinearLayout textTC1, textTC2, foto2;

    // Interfaz y configuración
    ImageView cam1, cam2, cam3, cam4;
    /**
     * Each slot shows exactly one of three views: the cam icon when empty, the view image for a
     * photo, or the video view for a video. Every branch that fills or clears a slot sets all
     * three visibilities.
     */
    VideoView video1, video2, video3, video4;
    ImageView view1, view2, view3, view4;

    /**
     * Pause state per slot. pausarGrabacion flips it on each tap to choose between pause and
     * resume.
     */
    boolean isPaused1 = false;
    boolean isPaused2 = false;
    boolean isPaused3 = false;
    boolean isPaused4 = false;

    //firebase
    FirebaseStorage storage;
    /**
     * Root of the storage bucket. Every attachment lives under Conf.getNip() + "/auto/" + file
     * name, both when uploading and when loading, so the name sent to the server is enough to find
     * the file again.
     */
    StorageReference storageReference;

    //Firebase Uri de imagen y video
    Uri uri_img1;
    /**
     * uri_vid feeds the slot's VideoView after a capture. Eliminar resets both kinds to an empty
     * Uri.
     */
    Uri uri_img2;
    Uri uri_img3;
    Uri uri_img4;
    Uri uri_vid1;
    Uri uri_vid2;
    Uri uri_vid3;
    Uri uri_vid4;

    //LOCAL Uri de imagen y video
    Uri uri1;
    Uri uri2;

    /**
     * Download URLs of recordings already stored remotely. infoConcepto fills them asynchronously;
     * playGrabacion2 returns without playing while a slot's value is still null.
     */
    String uri_audio1, uri_audio2, uri_audio3, uri_audio4;

    //LOCAL nombre y ruta de imagen y video
    String nombre1;
    /**
     * tomarFoto stages the photo name, path and content Uri in nombre1, ruta1 and uri1;
     * grabarVideo does the same in nombre2, ruta2 and uri2. onActivityResult copies them into the
     * slot chosen by the request code, so only one capture at a time can be staged.
     */
    String ruta1;
    String nombre2;
    String ruta2;

    String  ter1, ter2, ter3, ter4;
    /**
     * Stays false until the conceptos reply arrives, so the radio listener ignores mode changes
     * before the stored concept is known. It is set true before the reply calls radioGroup.check,
     * which means that call does run the listener's layout changes.
     */
    boolean userInteraction = false;


    Spinner combotipo,comboser;
    /**
     * Ids picked in the type and service spinners. -1 stands for the placeholder or nothing
     * selected; Registrar rejects catalog mode in that case.
     */
    private int idTiposS = -1;
    private int idServiciosS = -1;
    /**
     * Stored type and service ids from ja1 indices 21 and 22, used only to preselect the spinners.
     */
    private int idEditarTiposS = -1;
    private int idEditarServiciosS = -1;
    /**
     * Display labels of the selected type and service. Registrar joins them for the confirmation
     * dialog.
     */
    String idTextidTiposS,idTextServiciosS,idTextidTiposS2,idTextServiciosS2;
    /**
     * Set once each spinner has reported a selection. costosdeTiposServicios asks for a price only
     * when both are true.
     */
    boolean combo11 = false, combo22 = false;

    /**
     * Each microphone button starts speech input with its own request code, so the recognized text
     * returns to the matching field.
     */
    ImageButton btnMicrofonoItem, btnMicrofonoDescripcion, btnMicrofonoCantidad, btnMicrofonoPrecio, btnMicrofonoDesc;

    /**
     * Set in onCreate from OpenCVLoader.initDebug. When false, photos are saved without passing
     * through DetectarPlaca.
     */
    private boolean opencvCargado = false;

    // Filtro que rechaza los espacios
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Scans only the inserted range [start, end). If any character in it is a space
            // character, the whole insertion is dropped; for example, pasting "AB C" inserts
            // nothing.
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            // Returning null keeps the inserted text unchanged.
            return null;
        }
    };

    /**
     * Binds every view, sets up the mode, discount and media listeners, loads OpenCV and finally
     * calls conceptos(). The slot click handlers only set num1, num2 and audios and open the
     * options dialog; the real work happens in the methods they lead to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editarconcepto2);
        // Must exist before any listener can run, since nearly every handler and request reads ids
        // or flags from it.
        Conf = new Configuracion(this);


        // Inicialización de las vistas
         btnRegistrar = findViewById(R.id.btnRegistrar);
         btnMicrofonoItem = findViewById(R.id.btnMicrofonoItem);
         btnEscaner = findViewById(R.id.btnScanner);
         btnEscaner2 = findViewById(R.id.btnScanner2);
         btnMicrofonoDescripcion = findViewById(R.id.btnMicrofonoDescripcion);
         editTextItem = findViewById(R.id.editTextItem);
         editTextDescripcion = findViewById(R.id.editTextDescripcion);
         editTextCant = findViewById(R.id.editTextCant);
         editTextPrecio = findViewById(R.id.editTextPrecio);
         editTextTotal = findViewById(R.id.editTextTotal);
         editTextDesc = findViewById(R.id.editTextDesc);
         textViewDesc = findViewById(R.id.textViewDesc);
         // Shown when saving starts. habilitarBotones, the negative dialog button, a failed
         // request and Terminar cancel it.
         loadingProcess = new LoadingProcess(this);
         Cu = findViewById(R.id.combounidad);
         Cps = findViewById(R.id.combops);
         foto2 = findViewById(R.id.foto2);
         btnMicrofonoCantidad = findViewById(R.id.btnMicrofonoCantidad);
         btnMicrofonoPrecio = findViewById(R.id.btnMicrofonoPrecio);
         btnMicrofonoDesc = findViewById(R.id.btnMicrofonoDesc);


         // setFilters replaces any filters set in the layout, so these two fields keep only the
         // upper-case conversion.
         editTextItem.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
         editTextDescripcion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});


         // Slot 1 audio controls; slots 2 to 4 repeat the same set with their own ids.
         btnCancel1 = findViewById(R.id.btnCancel1);
         btnStop1 = findViewById(R.id.btnStop1);
        btnGrabar1 = findViewById(R.id.btnGrabar1);
        btnBorrar1 = findViewById(R.id.btnBorrar1);
        btnPlay1 = findViewById(R.id.btnPlay1);
        btnPause1 = findViewById(R.id.btnPause1);
        btnPlay11 = findViewById(R.id.btnPlay11);

        // Obtén las referencias de los botones desde el layout
         btnCancel2 = findViewById(R.id.btnCancel2);
         btnStop2 = findViewById(R.id.btnStop2);
        btnGrabar2 = findViewById(R.id.btnGrabar2);
         btnBorrar2 = findViewById(R.id.btnBorrar2);
          btnPlay2 = findViewById(R.id.btnPlay2);
         btnPause2 = findViewById(R.id.btnPause2);
        btnPlay22 = findViewById(R.id.btnPlay22);

        // Obtén las referencias de los botones desde el layout
         btnCancel3 = findViewById(R.id.btnCancel3);
         btnStop3 = findViewById(R.id.btnStop3);
        btnGrabar3 = findViewById(R.id.btnGrabar3);
         btnBorrar3 = findViewById(R.id.btnBorrar3);
         btnPlay3 = findViewById(R.id.btnPlay3);
         btnPause3 = findViewById(R.id.btnPause3);
        btnPlay33 = findViewById(R.id.btnPlay33);

        // Obtén las referencias de los botones desde el layout
         btnCancel4 = findViewById(R.id.btnCancel4);
         btnStop4 = findViewById(R.id.btnStop4);
        btnGrabar4 = findViewById(R.id.btnGrabar4);
         btnBorrar4 = findViewById(R.id.btnBorrar4);
         btnPlay4 = findViewById(R.id.btnPlay4);
         btnPause4 = findViewById(R.id.btnPause4);
        btnPlay44 = findViewById(R.id.btnPlay44);



        cam1 = findViewById(R.id.cam1);
        cam2 = findViewById(R.id.cam2);
        cam3 = findViewById(R.id.cam3);
        cam4 = findViewById(R.id.cam4);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        video1 = findViewById(R.id.video1);
        video2 = findViewById(R.id.video2);
        video3 = findViewById(R.id.video3);
        video4 = findViewById(R.id.video4);
          combos1 = findViewById(R.id.combos1);
           combos2 = findViewById(R.id.combos2);
           txtFoto1 = findViewById(R.id.text1);
           txtFoto2 = findViewById(R.id.text2);
            txtFoto3 = findViewById(R.id.text3);
          txtFoto4 = findViewById(R.id.text4);

        //firebase
        storage = FirebaseStorage.getInstance();
        // All storage paths are built from this root reference.
        storageReference = storage.getReference();

        //nuevos campos
        radioGroup =  findViewById(R.id.radioGroupTipoC);
        combosTC2 = findViewById(R.id.combosTC2);
        combosCC2 = findViewById(R.id.combosCC2);
        combotipo = findViewById(R.id.combotipo);
        comboser = findViewById(R.id.comboser);
        textTC1 = findViewById(R.id.textTC1);
        textTC2 = findViewById(R.id.textTC2);
        // Captured before the mode listener so free-text mode can restore the original look after
        // catalog mode greys the price field.
        Drawable fondoOriginal = editTextPrecio.getBackground();

        // Switching mode resets the fields that belong to the other mode. Each setText on quantity
        // or price also recomputes the total through the watcher.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (userInteraction) {
                // Catalog mode: the price is locked because costosdeTiposServicios fills it from
                // the server. The item text is cleared because Registrar2 builds the concept from
                // the spinner ids.
                if (checkedId == R.id.radioButton1) {
                    combosTC2.setVisibility(View.VISIBLE);
                    combosCC2.setVisibility(View.VISIBLE);
                    textTC1.setVisibility(View.GONE);
                    textTC2.setVisibility(View.GONE);
                    editTextPrecio.setEnabled(false);
                    editTextPrecio.setBackgroundResource(R.color.colorGris);
                    editTextItem.setText("");
                    // Quantity restarts at "0", so the total drops to 0.00 until a quantity is
                    // entered.
                    editTextCant.setText("0");
                } else if (checkedId == R.id.radioButton2) {
                    combosTC2.setVisibility(View.GONE);
                    combosCC2.setVisibility(View.GONE);
                    textTC1.setVisibility(View.VISIBLE);
                    textTC2.setVisibility(View.VISIBLE);
                    combotipo.setSelection(0);
                    comboser.setSelection(0);
                    editTextPrecio.setEnabled(true);
                    editTextPrecio.setBackground(fondoOriginal);
                    editTextPrecio.setText("0");
                }
            }
        });

        // Both flag values hide the unit and product spinners. Registrar2 also sends 0 for their
        // ids under either flag.
        if (Conf.getFacturacion().equals("1")) {
            combos1.setVisibility(View.GONE);
            combos2.setVisibility(View.GONE);
        } else if (Conf.getFacturacion().equals("0")) {
            combos1.setVisibility(View.GONE);
            combos2.setVisibility(View.GONE);
        }


         btnMicrofonoItem.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 // The request code doubles as the field selector that onActivityResult uses to
                 // place the recognized text.
                 iniciarEntradVoz("Diga el servicio o pieza",TXT_ITEM);
             }
         });

         btnMicrofonoDescripcion.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 iniciarEntradVoz("Describa el atomóvil",TXT_DESCRIPCION);
             }
         });

        btnMicrofonoCantidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga la cantidad",TXT_CANTIDAD);
            }
        });

        btnMicrofonoPrecio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el precio unitario",TXT_PRECIO);
            }
        });

        btnMicrofonoDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iniciarEntradVoz("Diga el descuento",TXT_DESC);
            }
        });

        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before the loading view and validation, so a second tap cannot start
                // another save while this one is pending. Every failure path re-enables it through
                // habilitarBotones.
                btnRegistrar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRegistrar, 0);
                loadingProcess.show();
                Registrar();
            }
        });

        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slot 1 uses photo code 1 and video code 5. The options dialog and the capture
                // methods read these shared fields, so they must be set before the dialog opens.
                num1=1;
                num2=5;
                audios=1;
                // Mostrar el cuadro de diálogo de opciones
                mostrarDialogoOpciones();
            }
        });

        cam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1=2;
                num2=6;
                audios=2;
                // Mostrar el cuadro de diálogo de opciones
                mostrarDialogoOpciones();
            }
        });

        // Hidden at start; nothing in this class makes it visible again.
        foto2.setVisibility(View.GONE);

        cam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1=3;
                num2=7;
                audios=3;
                // Mostrar el cuadro de diálogo de opciones
                mostrarDialogoOpciones();
            }
        });

        cam4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                num1=4;
                num2=8;
                audios=4;
                // Mostrar el cuadro de diálogo de opciones
                mostrarDialogoOpciones();
            }
        });

         btnEscaner.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Intent intent = new Intent(PresupuestoEditarConcepto.this, LectorConcepto2.class);
                 // The scanner result comes back in onActivityResult, which copies the "codigo"
                 // extra into the item field.
                 startActivityForResult(intent, REQUEST_CODE_SCAN);
             }
         });

         btnEscaner2.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 Intent intent = new Intent(PresupuestoEditarConcepto.this, LectorConcepto3.class);
                 startActivityForResult(intent, REQUEST_CODE_SCAN2);
             }
         });

         // The total is derived only by calcularTotal and by loading the stored concept; the user
         // cannot type it.
         editTextTotal.setEnabled(false);

        // Discount flag "1" shows the discount input. DescuentoT picks the unit, where "0" means
        // percent and "1" means money. calcularTotal reads the same flags, so the label and the
        // math always agree.
        if(Conf.getDescuento().equals("1")){
            textViewDesc.setVisibility(View.VISIBLE);
            editTextDesc.setVisibility(View.VISIBLE);
            btnMicrofonoDesc.setVisibility(View.VISIBLE);
            if(Conf.getDescuentoT().equals("0")){
                textViewDesc.setText("Descuento %:");
            }else if(Conf.getDescuentoT().equals("1")){
                textViewDesc.setText("Descuento $:");
            }
        }else{
            textViewDesc.setVisibility(View.GONE);
            editTextDesc.setVisibility(View.GONE);
            btnMicrofonoDesc.setVisibility(View.GONE);
        }

        // Crear el TextWatcher
         TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Método requerido, pero podemos dejarlo vacío si no lo necesitamos.
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every setText on the three watched fields also ends here, including loading the
                // stored concept and voice results, not only typing.
                calcularTotal(); // Llama a la función calcularTotal en cada cambio de texto.
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Método requerido, pero podemos dejarlo vacío si no lo necesitamos.
            }
        };


        // Permitir números con decimales
        editTextCant.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Decimal number input without a sign flag, so the keyboard offers no minus key.
        editTextPrecio.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextDesc.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Asignar el TextWatcher a los EditText que deseas supervisar.
        editTextCant.addTextChangedListener(textWatcher);
        // One shared watcher on quantity, price and discount keeps the total current whichever of
        // them changes.
        editTextPrecio.addTextChangedListener(textWatcher);
        editTextDesc.addTextChangedListener(textWatcher);

        // initDebug loads the native OpenCV library bundled with the app. The outcome is kept so
        // photo processing can be skipped when loading fails.
        if (!OpenCVLoader.initDebug()) {
            opencvCargado = false;
            Log.e("OpenCV", "No se pudo cargar OpenCV");
        } else {
            opencvCargado = true;
            Log.d("OpenCV", "OpenCV cargado correctamente");
        }

        // Called last so all listeners and watchers already exist when the asynchronous reply
        // starts filling the form.
        conceptos();

         editTextCant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
             @Override
             public void onFocusChange(View v, boolean hasFocus) {
                 // Clearing a lone "0" on focus lets the user type without deleting it first.
                 // Restoring "0" on blur keeps the field from staying empty, since Registrar
                 // rejects empty quantity or price.
                 if (hasFocus && editTextCant.getText().toString().equals("0")) {
                     // El EditText ha ganado el foco y su contenido es "0", por lo que lo borramos.
                     editTextCant.setText("");
                 } else if (!hasFocus && editTextCant.getText().toString().isEmpty()) {
                     // El EditText ha perdido el foco y está vacío, por lo que lo volvemos a llenar con "0".
                     editTextCant.setText("0");
                 }
             }
         });

         editTextPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextPrecio.getText().toString().equals("0")) {
                    // El EditText ha ganado el foco y su contenido es "0", por lo que lo borramos.
                    editTextPrecio.setText("");
                } else if (!hasFocus && editTextPrecio.getText().toString().isEmpty()) {
                    // El EditText ha perdido el foco y está vacío, por lo que lo volvemos a llenar con "0".
                    editTextPrecio.setText("0");
                }
            }
        });

        editTextDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextDesc.getText().toString().equals("0")) {
                    // El EditText ha ganado el foco y su contenido es "0", por lo que lo borramos.
                    editTextDesc.setText("");
                } else if (!hasFocus && editTextDesc.getText().toString().isEmpty()) {
                    // El EditText ha perdido el foco y está vacío, por lo que lo volvemos a llenar con "0".
                    editTextDesc.setText("0");
                }
            }
        });

         // The total field is disabled above, so this listener only matters if it is ever enabled
         // again.
         editTextTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextTotal.getText().toString().equals("0")) {
                    // El EditText ha ganado el foco y su contenido es "0", por lo que lo borramos.
                    editTextTotal.setText("");
                } else if (!hasFocus && editTextTotal.getText().toString().isEmpty()) {
                    // El EditText ha perdido el foco y está vacío, por lo que lo volvemos a llenar con "0".
                    editTextTotal.setText("0");
                }
            }
        });

        btnCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // audios is set before calling borrarGrabacion because that method picks the slot
                // only from this field.
                audios=1;
                btnCancel1.setVisibility(View.GONE);
                btnStop1.setVisibility(View.GONE);
                btnGrabar1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
                btnBorrar1.setVisibility(View.GONE);
                btnPlay11.setVisibility(View.GONE);
                btnPlay1.setVisibility(View.GONE);
                cam1.setVisibility(View.VISIBLE);
                // Deletes the slot's local recording and clears its stored name in ja1, so a saved
                // recording is also dropped from the next save.
                borrarGrabacion();
            }
        });

        btnCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                btnCancel2.setVisibility(View.GONE);
                btnStop2.setVisibility(View.GONE);
                btnGrabar2.setVisibility(View.GONE);
                btnPause2.setVisibility(View.GONE);
                btnBorrar2.setVisibility(View.GONE);
                btnPlay22.setVisibility(View.GONE);
                btnPlay2.setVisibility(View.GONE);
                cam2.setVisibility(View.VISIBLE);
                borrarGrabacion();
            }
        });
        btnCancel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                btnCancel3.setVisibility(View.GONE);
                btnStop3.setVisibility(View.GONE);
                btnGrabar3.setVisibility(View.GONE);
                btnPause3.setVisibility(View.GONE);
                btnBorrar3.setVisibility(View.GONE);
                btnPlay33.setVisibility(View.GONE);
                btnPlay3.setVisibility(View.GONE);
                cam3.setVisibility(View.VISIBLE);
                borrarGrabacion();
            }
        });

        btnCancel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                btnCancel4.setVisibility(View.GONE);
                btnStop4.setVisibility(View.GONE);
                btnGrabar4.setVisibility(View.GONE);
                btnPause4.setVisibility(View.GONE);
                btnBorrar4.setVisibility(View.GONE);
                btnPlay4.setVisibility(View.GONE);
                btnPlay44.setVisibility(View.GONE);
                cam4.setVisibility(View.VISIBLE);
                borrarGrabacion();
            }
        });
// Asigna un OnClickListener al botón btnGrabar
        btnGrabar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // audios is set before asking for permission because grabarAudio may run later
                // from onRequestPermissionsResult and reads the slot only from this field.
                audios=1;
                pedirPermisoAudio();
            }
        });

        btnGrabar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                pedirPermisoAudio();
            }
        });
        btnGrabar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                pedirPermisoAudio();
            }
        });

        btnGrabar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                pedirPermisoAudio();
            }
        });

// Asigna un OnClickListener al botón btnStop
        btnStop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=1;
                // Stops and releases the slot's recorder, then shows Borrar and Play so the new
                // recording can be reviewed or discarded.
                detenerGrabacion();
            }
        });

        btnStop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                detenerGrabacion();
            }
        });
        btnStop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                detenerGrabacion();
            }
        });

        btnStop4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                detenerGrabacion();
            }
        });

// Asigna un OnClickListener al botón btnPause
        btnPause1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=1;
                // La grabación está en curso, por lo que realizamos la pausa
                btnStop1.setVisibility(View.VISIBLE);
                // Both buttons were already visible while recording; pausarGrabacion toggles
                // between pause and resume on each tap.
                btnPause1.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });

        btnPause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                // La grabación está en curso, por lo que realizamos la pausa
                btnStop2.setVisibility(View.VISIBLE);
                btnPause2.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });

        btnPause3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                // La grabación está en curso, por lo que realizamos la pausa
                btnStop3.setVisibility(View.VISIBLE);
                btnPause3.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });

        btnPause4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                // La grabación está en curso, por lo que realizamos la pausa
                btnStop4.setVisibility(View.VISIBLE);
                btnPause4.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });

        btnBorrar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns the slot to the state before recording (Cancel and Grabar visible), then
                // deletes the file so a new take starts clean.
                audios=1;
                btnCancel1.setVisibility(View.VISIBLE);
                btnStop1.setVisibility(View.GONE);
                btnGrabar1.setVisibility(View.VISIBLE);
                btnPause1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
                btnBorrar1.setVisibility(View.GONE);
                btnPlay1.setVisibility(View.GONE);
                // Se eliminan el archivo de grabación y sus controles
                borrarGrabacion();
            }
        });

        btnBorrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                audios=2;
                btnCancel2.setVisibility(View.VISIBLE);
                btnStop2.setVisibility(View.GONE);
                btnGrabar2.setVisibility(View.VISIBLE);
                btnPause2.setVisibility(View.GONE);
                btnPause2.setVisibility(View.GONE);
                btnBorrar2.setVisibility(View.GONE);
                btnPlay2.setVisibility(View.GONE);
                // Se eliminan el archivo de grabación y sus controles
                borrarGrabacion();
            }
        });
        btnBorrar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                audios=3;
                btnCancel3.setVisibility(View.VISIBLE);
                btnStop3.setVisibility(View.GONE);
                btnGrabar3.setVisibility(View.VISIBLE);
                btnPause3.setVisibility(View.GONE);
                btnPause3.setVisibility(View.GONE);
                btnBorrar3.setVisibility(View.GONE);
                btnPlay3.setVisibility(View.GONE);
                // Se eliminan el archivo de grabación y sus controles
                borrarGrabacion();
            }
        });

        btnBorrar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                audios=4;
                btnCancel4.setVisibility(View.VISIBLE);
                btnStop4.setVisibility(View.GONE);
                btnGrabar4.setVisibility(View.VISIBLE);
                btnPause4.setVisibility(View.GONE);
                btnPause4.setVisibility(View.GONE);
                btnBorrar4.setVisibility(View.GONE);
                btnPlay4.setVisibility(View.GONE);
                // Se eliminan el archivo de grabación y sus controles
                borrarGrabacion();
            }
        });

// Asigna un OnClickListener al botón btnPlay
        btnPlay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the local file just recorded, not the stored remote one.
                audios=1;
                // Reproducir la grabación
                playGrabacion();
            }
        });

        btnPlay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                // Reproducir la grabación
                playGrabacion();
            }
        });

        btnPlay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                // Reproducir la grabación
                playGrabacion();
            }
        });
        btnPlay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                // Reproducir la grabación
                playGrabacion();
            }
        });

        btnPlay11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the recording already stored remotely. Nothing happens until infoConcepto
                // has received its download URL.
                audios=1;
                // Reproducir la grabación
                playGrabacion2();
            }
        });

        btnPlay22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                // Reproducir la grabación
                playGrabacion2();
            }
        });
        btnPlay33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                // Reproducir la grabación
                playGrabacion2();
            }
        });

        btnPlay44.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                // Reproducir la grabación
                playGrabacion2();
            }
        });
    }

    //Menu de opciones
    private void mostrarDialogoOpciones() {
        // Offers the actions for the slot already chosen by num1, num2 and audios; the item
        // position decides which of them runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecciona una opción");

        // Positions 0 to 4 map to photo, video, audio controls, delete and cancel. Reordering this
        // array requires changing the switch below to match.
        String[] opciones = {"Tomar Foto", "Grabar Video", "Grabar Audio", "Eliminar", "Cancelar"};

        builder.setItems(opciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        pedirPermisoCamara();
                        break;

                    case 1:
                        pedirPermisoVideo();
                        break;

                    case 2:
                        controlesAudio(); // Este no requiere permisos (solo muestra botones)
                        break;

                    case 3:
                        Eliminar(); // Método para eliminar imagenes
                        break;

                    case 4:
                        dialog.dismiss(); // Cancelar
                        break;
                }
            }
        });

        builder.show();
    }


    // Cargar listas...
    private void listaTiposS() {
        // Requests the service types for the current user and business. Its reply fills ja4 and
        // the type spinner.
        final String URL = "https://servidor.example/app/t_29.php";
        // A new request queue is created on every call instead of sharing one.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Turns concatenated arrays such as [a,b][c,d] into one flat array [a,b,c,d]. The
                // spinner loader therefore walks it in fixed-size steps instead of by row objects.
                response = response.replace("][", ",");
                // An empty reply leaves ja4 and the spinner unchanged; a reply that is not valid
                // JSON is only logged.
                if (response.length() > 0) {
                    try {
                        ja4 = new JSONArray(response);
                        cargarSpinnerTiposS();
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
                // Volley calls this when it builds the POST body, after the method has already
                // returned.
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }


    /**
     * Builds the type spinner from the flat ja4 array, preselects the stored type and then reports
     * each new choice.
     */
    public void cargarSpinnerTiposS() {
        try {
            List<Opcion> listTiposS = new ArrayList<>();
            // Position 0 is a placeholder with id -1, which Registrar treats as no type chosen.
            listTiposS.add(new Opcion("-1", "Selcciona Tipos..."));
            // Each type takes 7 consecutive values: the id at offset 0 and the label at offset 3.
            // For example, 14 values give two types read from indices 0/3 and 7/10. A length that
            // is not a multiple of 7 throws before the adapter is set, and the catch below only
            // logs it.
            for (int is = 0; is < ja4.length(); is += 7) {
                listTiposS.add(new Opcion(ja4.getString(is + 0),
                        ja4.getString(is + 3)));
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listTiposS);
            combotipo.setAdapter(adapter1);

            //selecion modo editar

            int posicionSeleccionada = 0;
            // Finds the entry whose id matches the stored type. With no match the placeholder at 0
            // stays selected.
            for (int i = 0; i < listTiposS.size(); i++) {
                if (listTiposS.get(i).getId() == idEditarTiposS) {
                    posicionSeleccionada = i;
                    break;
                }
            }
            combotipo.setSelection(posicionSeleccionada);
            // Sets the label now so the confirmation dialog has text even if the listener has not
            // reported yet.
            idTextidTiposS = combotipo.getItemAtPosition(posicionSeleccionada).toString();

            combotipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idTiposS=opcionSeleccionada.getId();
                    idTextidTiposS = opcionSeleccionada.getNombre();
                    // Marks the type side as chosen; together with combo22 this lets
                    // costosdeTiposServicios ask for the price of the pair.
                    combo11 = true;
                    costosdeTiposServicios();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // Resetting to -1 makes Registrar reject catalog mode until a type is chosen
                    // again.
                    idTiposS = -1;
                    combo11 = false;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as listaTiposS for the services list, filling ja5 and the service spinner.
     */
    private void listaServicioS() {
        final String URL = "https://servidor.example/app/t_30.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja5 = new JSONArray(response);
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
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }


    public void cargarSpinnerServicioS() {
        try {
            List<Opcion> listServicioSS = new ArrayList<>();
            listServicioSS.add(new Opcion("-1", "Selcciona Servicios..."));
            // Services use the same 7-value layout as types: id at offset 0, label at offset 3.
            for (int is = 0; is < ja5.length(); is += 7) {
                listServicioSS.add(new Opcion(ja5.getString(is + 0),
                        ja5.getString(is + 3)));
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listServicioSS);
            comboser.setAdapter(adapter1);

            //selecion modo editar

            int posicionSeleccionada = 0;
            for (int i = 0; i < listServicioSS.size(); i++) {
                // Preselects the stored service the same way the type spinner preselects the
                // stored type.
                if (listServicioSS.get(i).getId() == idEditarServiciosS) {
                    posicionSeleccionada = i;
                    break;
                }
            }
            comboser.setSelection(posicionSeleccionada);
            idTextServiciosS = comboser.getItemAtPosition(posicionSeleccionada).toString();

            comboser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idServiciosS=opcionSeleccionada.getId();
                    idTextServiciosS = opcionSeleccionada.getNombre();
                    // Once both spinners have reported, every later change of either one requests
                    // a new price.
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

    //Costos de tipos y servicios

    private void costosdeTiposServicios() {
        // Fetches the price for the chosen type and service pair and writes it into the locked
        // price field.
        final String URL = "https://servidor.example/app/t_31.php";
        // Does nothing until both spinners have reported at least one selection.
        if(combo11 && combo22){
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja5 = new JSONArray(response);
                        // The reply is a flat array whose index 5 holds the price. Writing it runs
                        // calcularTotal through the watcher, so the total follows at once.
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
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                // The ids go as plain strings; -1 is sent if a spinner reported that nothing was
                // selected.
                parametros.put("id_tipo",String.valueOf(idTiposS));
                parametros.put("id_servicio",String.valueOf(idServiciosS));
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }
    }



    // Tomar foto
    public void tomarFoto() {
        Calendar fecha1 = Calendar.getInstance();
        // Builds a 14-digit local timestamp: four digits of year, then two each for month, day,
        // hour, minute and second. Calendar months start at 0, hence the +1. Two captures in the
        // same second get the same name, and the later file replaces the earlier one.
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                fecha1.get(Calendar.YEAR),
                fecha1.get(Calendar.MONTH) + 1,
                fecha1.get(Calendar.DAY_OF_MONTH),
                fecha1.get(Calendar.HOUR_OF_DAY),
                fecha1.get(Calendar.MINUTE),
                fecha1.get(Calendar.SECOND));

        nombre1 = "img" + timestamp + ".png";
        // Saved under the app's own pictures directory. Uploads and deletions later find the file
        // through ruta1.
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), nombre1);
        ruta1 = foto.getAbsolutePath();
        // FileProvider turns the file into a content Uri that the camera app can write to. The
        // authority must match the provider declared for the app.
        uri1 = FileProvider.getUriForFile(PresupuestoEditarConcepto.this, getPackageName() + ".provider", foto);

        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the full-size photo goes to that file and the returned Intent may
        // carry no data. This is why onActivityResult reads ruta1 instead of the Intent.
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // num1 (1 to 4) is the request code, so onActivityResult knows which slot the photo
        // belongs to.
        startActivityForResult(intentCaptura, num1);
    }


    // Grabar Video
    public void grabarVideo() {
        Calendar fecha2 = Calendar.getInstance();
        String timestamp2 = String.format("%04d%02d%02d%02d%02d%02d",
                fecha2.get(Calendar.YEAR),
                fecha2.get(Calendar.MONTH) + 1,
                fecha2.get(Calendar.DAY_OF_MONTH),
                fecha2.get(Calendar.HOUR_OF_DAY),
                fecha2.get(Calendar.MINUTE),
                fecha2.get(Calendar.SECOND));

        // Same naming scheme as photos, in the movies directory. num2 (5 to 8) is used as the
        // request code below.
        nombre2 = "vid" + timestamp2 + ".mp4";
        File video = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), nombre2);
        ruta2 = video.getAbsolutePath();
        uri2 = FileProvider.getUriForFile(PresupuestoEditarConcepto.this, getPackageName() + ".provider", video);

        Intent intentCaptura = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, num2);
    }

    // Controles de audio (mostrar/ocultar botones)
    public void controlesAudio() {
        // Only switches the slot to its audio controls; recording starts when Grabar is tapped. A
        // value of audios outside 1 to 4 changes nothing.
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


    // Grabar Audio
    public void grabarAudio() {
        // Records microphone audio for the slot in audios into a timestamped .3gp file. The Stop
        // and Pause buttons appear only after the recorder has started.
        Calendar fecha3 = Calendar.getInstance();
        String timestamp3 = String.format("%04d%02d%02d%02d%02d%02d",
                fecha3.get(Calendar.YEAR),
                fecha3.get(Calendar.MONTH) + 1,
                fecha3.get(Calendar.DAY_OF_MONTH),
                fecha3.get(Calendar.HOUR_OF_DAY),
                fecha3.get(Calendar.MINUTE),
                fecha3.get(Calendar.SECOND));

        // Iniciar la grabación del archivo de audio
        if (audios == 1) {
            // The name is set before starting, so a recording that fails to start still leaves a
            // name that Registrar2 will try to upload.
            nombreAudio1 = "audio" + timestamp3 + ".3gp";
            File audio = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), nombreAudio1);

            rutaAudio1 = audio.getAbsolutePath();
            mediaRecorder1 = new MediaRecorder();
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, then prepare and start. AMR narrowband inside a 3GPP container.
            mediaRecorder1.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder1.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder1.setOutputFile(rutaAudio1);
            mediaRecorder1.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            try {
                // If prepare throws, start never runs and the buttons stay as they were, so the
                // user can try again.
                mediaRecorder1.prepare();
                mediaRecorder1.start();
                btnGrabar1.setVisibility(View.GONE);
                btnCancel1.setVisibility(View.GONE);
                btnStop1.setVisibility(View.VISIBLE);
                btnPause1.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(PresupuestoEditarConcepto.this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Error al iniciar grabación...");
            }
        } else if (audios == 2) {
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
                ToastValet.mostrarToastCorrecto(PresupuestoEditarConcepto.this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Error al iniciar grabación...");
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
                ToastValet.mostrarToastCorrecto(PresupuestoEditarConcepto.this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Error al iniciar grabación...");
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
                ToastValet.mostrarToastCorrecto(PresupuestoEditarConcepto.this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Error al iniciar grabación...");
            }
        }
    }


    // Detener la grabación
    private void detenerGrabacion() {
        // Stops and releases only the recorder of the slot in audios. The null check makes a
        // second stop tap do nothing.
        if (audios == 1) {
            if (mediaRecorder1 != null) {
                mediaRecorder1.stop();
                mediaRecorder1.release();
                // Cleared after release so the null check above holds and a released recorder is
                // never reused.
                mediaRecorder1 = null;
                btnStop1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
                btnGrabar1.setVisibility(View.GONE);
                btnBorrar1.setVisibility(View.VISIBLE);
                btnPlay1.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(PresupuestoEditarConcepto.this, "Grabación finalizada...");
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
                ToastValet.mostrarToastCorrecto(PresupuestoEditarConcepto.this, "Grabación finalizada...");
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
                ToastValet.mostrarToastCorrecto(PresupuestoEditarConcepto.this, "Grabación finalizada...");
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
                ToastValet.mostrarToastCorrecto(PresupuestoEditarConcepto.this, "Grabación finalizada...");
            }
        }
    }

    // Pausar o reanudar la grabación
    private void pausarGrabacion() {
        // Pause and resume exist only from Android 7.0 (API level 24). On older versions a toast
        // is shown and recording continues.
        if (audios == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // isPaused1 starts false, so the first tap pauses, the second resumes and so on.
                // The flag is not reset when recording stops, so a new recording starts where the
                // last one left it.
                if (!isPaused1) {
                    mediaRecorder1.pause();
                    isPaused1 = true;
                    ToastValet.mostrarToastMensaje(PresupuestoEditarConcepto.this, "Grabación pausada...");
                } else {
                    mediaRecorder1.resume();
                    isPaused1 = false;
                    ToastValet.mostrarToastMensaje(PresupuestoEditarConcepto.this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Tu Android no permite pausar grabación...");
            }
        } else if (audios == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isPaused2) {
                    mediaRecorder2.pause();
                    isPaused2 = true;
                    ToastValet.mostrarToastMensaje(PresupuestoEditarConcepto.this, "Grabación pausada...");
                } else {
                    mediaRecorder2.resume();
                    isPaused2 = false;
                    ToastValet.mostrarToastMensaje(PresupuestoEditarConcepto.this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Tu Android no permite pausar grabación...");
            }
        } else if (audios == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isPaused3) {
                    mediaRecorder3.pause();
                    isPaused3 = true;
                    ToastValet.mostrarToastMensaje(PresupuestoEditarConcepto.this, "Grabación pausada...");
                } else {
                    mediaRecorder3.resume();
                    isPaused3 = false;
                    ToastValet.mostrarToastMensaje(PresupuestoEditarConcepto.this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Tu Android no permite pausar grabación...");
            }
        } else if (audios == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isPaused4) {
                    mediaRecorder4.pause();
                    isPaused4 = true;
                    ToastValet.mostrarToastMensaje(PresupuestoEditarConcepto.this, "Grabación pausada...");
                } else {
                    mediaRecorder4.resume();
                    isPaused4 = false;
                    ToastValet.mostrarToastMensaje(PresupuestoEditarConcepto.this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Tu Android no permite pausar grabación...");
            }
        }
    }


    // Borrar grabación
    private void borrarGrabacion() {
        // JSONArray index 11 plus the slot is where ja1 keeps the stored file name, so slot 1
        // clears index 12. Registrar2 then no longer falls back to the saved recording for this
        // slot. If ja1 has not loaded yet, the exception is only logged.
        try { ja1.put(11 + audios, ""); } catch (Exception e) { e.printStackTrace(); } // el audio guardado tambien se quita
        if (audios == 1) {
            // Deletes the local file; if nothing was recorded the path is empty and nothing is
            // deleted.
            File audio1 = new File(rutaAudio1); // Crear un objeto File con la ruta del archivo a borrar
            audio1.delete(); // Borrar el archivo
            // An empty name tells Registrar2 there is no new recording to upload for this slot.
            nombreAudio1 = "";
        } else if (audios == 2) {
            File audio2 = new File(rutaAudio2); // Crear un objeto File con la ruta del archivo a borrar
            audio2.delete(); // Borrar el archivo
            nombreAudio2 = "";
        } else if (audios == 3) {
            File audio3 = new File(rutaAudio3); // Crear un objeto File con la ruta del archivo a borrar
            audio3.delete(); // Borrar el archivo
            nombreAudio3 = "";
        } else if (audios == 4) {
            File audio4 = new File(rutaAudio4); // Crear un objeto File con la ruta del archivo a borrar
            audio4.delete(); // Borrar el archivo
            nombreAudio4 = "";
        }
    }

    // Reproducir grabación
    private void playGrabacion() {
     // Plays the local recording of the slot in audios. prepare blocks until the file is ready,
     // which is acceptable for a short local file.
     if(audios == 1) {
         mediaPlayer1 = new MediaPlayer();
         try {
             // If the path is empty or the file is missing, setDataSource or prepare throws and
             // the error is only logged.
             mediaPlayer1.setDataSource(rutaAudio1); // Establecer la ruta del archivo de grabación
             mediaPlayer1.prepare();
             mediaPlayer1.start();
         } catch (IOException e) {
             e.printStackTrace();
         }
     }else if(audios == 2) {
         mediaPlayer2 = new MediaPlayer();
         try {
             mediaPlayer2.setDataSource(rutaAudio2); // Establecer la ruta del archivo de grabación
             mediaPlayer2.prepare();
             mediaPlayer2.start();
         } catch (IOException e) {
             e.printStackTrace();
         }
     }else if(audios == 3) {
         mediaPlayer3 = new MediaPlayer();
         try {
             mediaPlayer3.setDataSource(rutaAudio3); // Establecer la ruta del archivo de grabación
             mediaPlayer3.prepare();
             mediaPlayer3.start();
         } catch (IOException e) {
             e.printStackTrace();
         }
     }else if(audios == 4) {
         mediaPlayer4 = new MediaPlayer();
         try {
             mediaPlayer4.setDataSource(rutaAudio4); // Establecer la ruta del archivo de grabación
             mediaPlayer4.prepare();
             mediaPlayer4.start();
         } catch (IOException e) {
             e.printStackTrace();
         }
     }

    }

    // Reproducir grabación ya subida
    private void playGrabacion2() {
        // Plays the stored recording of the slot from its download URL.
        if(audios == 1) {
            // The URL is fetched asynchronously in infoConcepto; until it arrives, or if that
            // fetch failed, the tap does nothing.
            if (uri_audio1 == null) return;
            mediaPlayer1 = new MediaPlayer();
            try {
                mediaPlayer1.setDataSource(uri_audio1); // Establecer la ruta del archivo de grabación
                // prepareAsync loads the remote file without blocking, and the prepared listener
                // starts playback once loading finishes.
                mediaPlayer1.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer1.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(audios == 2) {
            if (uri_audio2 == null) return;
            mediaPlayer2 = new MediaPlayer();
            try {
                mediaPlayer2.setDataSource(uri_audio2); // Establecer la ruta del archivo de grabación
                mediaPlayer2.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer2.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(audios == 3) {
            if (uri_audio3 == null) return;
            mediaPlayer3 = new MediaPlayer();
            try {
                mediaPlayer3.setDataSource(uri_audio3); // Establecer la ruta del archivo de grabación
                mediaPlayer3.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer3.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(audios == 4) {
            if (uri_audio4 == null) return;
            mediaPlayer4 = new MediaPlayer();
            try {
                mediaPlayer4.setDataSource(uri_audio4); // Establecer la ruta del archivo de grabación
                mediaPlayer4.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer4.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    //Calcular total
    private void calcularTotal() {
        // Reads quantity, price and discount, treating an empty field as 0. It then sets descuento
        // (money), descuento2 (percent) and the total text that Registrar2 sends.
        try {
            // Defaults of 0 cover fields emptied by the focus listeners or still loading.
            double cantidad = 0, precio = 0, valorDescuento = 0;

            // Verifica que el EditText editTextCant no esté vacío.
            if (!editTextCant.getText().toString().isEmpty()) {
                // Input such as "1.2.3" or "." throws NumberFormatException, which ends in the
                // toast below and leaves the previous total shown.
                cantidad = Double.parseDouble(editTextCant.getText().toString());
            }

            // Verifica que los EditText editTextPrecio y editTextDesc no estén vacíos.
            if (!editTextPrecio.getText().toString().isEmpty()) {
                precio = Double.parseDouble(editTextPrecio.getText().toString());
            }

            if (!editTextDesc.getText().toString().isEmpty()) {
                valorDescuento = Double.parseDouble(editTextDesc.getText().toString());
            }

            // Discounts off (any value other than "1") gives the plain subtotal and zero for both
            // discount values.
            if (Conf.getDescuento().equals("1")) {
                if (Conf.getDescuentoT().equals("0")) {
                    // Percent mode example: quantity 2, price 150 and discount 10 give subtotal
                    // 300, descuento 30, descuento2 10 and total 270, shown as "270.00".
                    double subtotal = cantidad * precio;
                    descuento = (subtotal * valorDescuento) / 100;
                    descuento2 = valorDescuento;
                    double total = subtotal - descuento;
                    // %.2f rounds half up, so 10.125 shows as "10.13". Locale.US keeps a dot as
                    // the decimal separator. This formatted text, not the double, is what
                    // Registrar2 later sends as the total.
                    String precio_aux = String.format(Locale.US, "%.2f", total);
                    editTextTotal.setText(String.valueOf(precio_aux));
                }else if (Conf.getDescuentoT().equals("1")) {
                    // Money mode example: quantity 2, price 150 and discount 10 give subtotal 300,
                    // descuento 10, descuento2 = 10 * 100 / 300 = 3.333... and total 290.00.
                    double subtotal = cantidad * precio;
                    descuento = valorDescuento;
                    // With a subtotal of 0 this division gives Infinity, or NaN when the discount
                    // is also 0, and that value goes into descuento2.
                    descuento2 = (valorDescuento * 100) / subtotal;
                    double total = subtotal - descuento;
                    // Any other DescuentoT value with discounts on leaves the total and both
                    // discount values unchanged.
                    String precio_aux = String.format(Locale.US, "%.2f", total);
                    editTextTotal.setText(String.valueOf(precio_aux));
                }
            } else {
                // Both discount values are forced to 0 here, so Registrar2 sends 0 even if the
                // hidden discount field holds text.
                double subtotal = cantidad * precio;
                descuento = 0;
                descuento2 = 0;
                double total = subtotal - descuento;
                String precio_aux = String.format(Locale.US, "%.2f", total);
                editTextTotal.setText(String.valueOf(precio_aux));
            }


        } catch (NumberFormatException ex) {
            // Only parsing errors are caught; the fields are then left as typed.
            ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "No se permiten letras ");
        }
    }

    //Entrada por voz
    private void iniciarEntradVoz(String promt,int campo) {
        // Starts the system speech recognizer in free-form mode with the device language. The
        // result returns to onActivityResult under the field code passed in campo.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);
        // Extra field carried in the request; onActivityResult routes by request code instead of
        // reading it.
        intent.putExtra("FIELD_EXTRA",campo);
        Log.e("CAMPO","::: "+campo);
        try {
            // Using campo as the request code is what lets onActivityResult choose the field to
            // fill.
            startActivityForResult(intent, campo);
        } catch (ActivityNotFoundException ane) {
            // With no recognizer installed the tap only logs, and the user sees nothing.
            Log.e("RECTETXT",ane.toString());
        }
    }

    /**
     * The image branches, keyed on num1, are tested first; the video branches key on num2. Both
     * the image and the video names of the slot are cleared, so Registrar2 uploads nothing new for
     * it. The stored name of the slot (ja1 value 11 + slot) is cleared too, so t_7 saves the
     * deletion.
     */
    private void Eliminar() {
        try { ja1.put(11 + num1, ""); } catch (Exception e) { e.printStackTrace(); }

        if (num1 == 1) {
            // Deletes only the local capture; a file already in remote storage stays there, and
            // only its name is cleared in ja1.
            File ima1 = new File(rutaImagen1); // Crear un objeto File con la ruta del archivo a borrar
            ima1.delete(); // Borrar el archivo
            // An empty Uri marks the slot as holding no capture.
            uri_img1 = Uri.parse("");
            rutaImagen1 = "";
            nombreImagen1 = "";
            // Both names are cleared, so Registrar2 uploads nothing new for the slot and falls
            // back to the now-empty ja1 name.
            nombreVideo1 = "";
            // Returns the slot to its empty look, the camera icon alone.
            cam1.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            video1.setVisibility(View.GONE);
        } else if (num1 == 2) {
            File ima2 = new File(rutaImagen2); // Crear un objeto File con la ruta del archivo a borrar
            ima2.delete(); // Borrar el archivo
            uri_img2 = Uri.parse("");
            rutaImagen2 = "";
            nombreImagen2 = "";
            nombreVideo2 = "";
            cam2.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            video2.setVisibility(View.GONE);
        } else if (num1 == 3) {
            File ima3 = new File(rutaImagen3); // Crear un objeto File con la ruta del archivo a borrar
            ima3.delete(); // Borrar el archivo
            uri_img3 = Uri.parse("");
            rutaImagen3 = "";
            nombreImagen3 = "";
            nombreVideo3 = "";
            cam3.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            video3.setVisibility(View.GONE);
        } else if (num1 == 4) {
            File ima4 = new File(rutaImagen4); // Crear un objeto File con la ruta del archivo a borrar
            ima4.delete(); // Borrar el archivo

            uri_img4 = Uri.parse("");
            rutaImagen4 = "";
            nombreImagen4 = "";
            nombreVideo4 = "";
            cam4.setVisibility(View.VISIBLE);
            view4.setVisibility(View.GONE);
            video4.setVisibility(View.GONE);
        }else if (num2 == 5) {
            // Video variant of the clearing, selected by num2 (5 to 8); it resets the video path
            // and Uri and the same names and views.
            File vi1 = new File(rutaVideo1); // Crear un objeto File con la ruta del archivo a borrar
            vi1.delete(); // Borrar el archivo
            uri_vid1 = Uri.parse("");
            rutaVideo1 = "";
            nombreImagen1 = "";
            nombreVideo1 = "";
            cam1.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            video1.setVisibility(View.GONE);
        } else if (num2 == 6) {
            File vi2 = new File(rutaVideo2); // Crear un objeto File con la ruta del archivo a borrar
            vi2.delete(); // Borrar el archivo
            uri_vid2 = Uri.parse("");
            rutaVideo2 = "";
            nombreImagen2 = "";
            nombreVideo2 = "";
            cam2.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            video2.setVisibility(View.GONE);
        } else if (num2 == 7) {
            File vi3 = new File(rutaVideo3); // Crear un objeto File con la ruta del archivo a borrar
            vi3.delete(); // Borrar el archivo
            uri_vid3 = Uri.parse("");
            rutaVideo3 = "";
            nombreImagen3 = "";
            nombreVideo3 = "";
            cam3.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            video3.setVisibility(View.GONE);
        } else if (num2 == 8) {
            File vi4 = new File(rutaVideo4); // Crear un objeto File con la ruta del archivo a borrar
            vi4.delete(); // Borrar el archivo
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
     * Takes the photo at once when camera and storage permissions are already granted; otherwise
     * it asks and resumes in onRequestPermissionsResult under code 300.
     */
    private void pedirPermisoCamara() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

            tomarFoto();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    300);
        }
    }

    /**
     * Video also needs the microphone. On approval, onRequestPermissionsResult resumes under code
     * 400.
     */
    private void pedirPermisoVideo() {
        if (ContextCompat.checkSelfPermission(PresupuestoEditarConcepto.this, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(PresupuestoEditarConcepto.this, android.Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(PresupuestoEditarConcepto.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(PresupuestoEditarConcepto.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

            grabarVideo();
        } else {
            ActivityCompat.requestPermissions(PresupuestoEditarConcepto.this,
                    new String[]{
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.RECORD_AUDIO,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    400);
        }
    }

    /**
     * Called from each Grabar button after audios is set; a granted request resumes under code
     * 200.
     */
    private void pedirPermisoAudio() {
        if (ContextCompat.checkSelfPermission(PresupuestoEditarConcepto.this, android.Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(PresupuestoEditarConcepto.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(PresupuestoEditarConcepto.this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

            grabarAudio();
        } else {
            ActivityCompat.requestPermissions(PresupuestoEditarConcepto.this,
                    new String[]{
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    200);
        }
    }


    // Manejo de respuesta de permiso
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The codes 200, 300 and 400 must match the ones used in the three permission requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 200) { // Código para audio
            // Only the first permission of the request is checked (microphone for audio, camera
            // for photo and video), so the capture proceeds even if the storage permissions were
            // refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grabarAudio(); // Permiso concedido, llama al método original
            } else {

                ToastValet.mostrarToastIncorrecto(this, "Permiso de micrófono denegado");
            }
        }
        if (requestCode == 300) { // Código para foto
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tomarFoto(); // Permiso concedido, llama al método original
            } else {

                ToastValet.mostrarToastIncorrecto(this, "Permiso de cámara denegado");
            }
        }

        if (requestCode == 400) { // Código para video
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grabarVideo(); // Permiso concedido, llama al método original
            } else {

                ToastValet.mostrarToastIncorrecto(this, "Permiso de cámara denegado");
            }
        }
    }

    /**
     * Handles every started activity by request code: 1 to 4 new photos, 5 to 8 new videos, 9, 10,
     * 13, 14 and 15 voice input, 11 and 12 scanner results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled capture, leaves the slot and the fields
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                // Copies the staged photo from tomarFoto into slot 1; slots 2 to 4 below do the
                // same with their own fields.
                uri_img1 = uri1;
                rutaImagen1 = ruta1;
                nombreImagen1 = nombre1;
                // Clearing the video name gives the photo precedence in Registrar2, replacing
                // whatever the slot held before.
                nombreVideo1 = "";
                // The camera wrote the full-size image to this path because of EXTRA_OUTPUT.
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);
                // The return leaves onActivityResult at once, so no other request code is checked
                // for this result.
                if (bitmap == null) {
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;
                if (opencvCargado) {
                    // DetectarPlaca.fechaHoraFoto processes the photo only when OpenCV loaded;
                    // otherwise the camera image is kept unchanged.
                    foto = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    foto = bitmap;
                }
                // Rewrites the file in place as JPEG at quality 100 while the name keeps .png.
                // infoConcepto later picks the image branch by that extension.
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Shows the processed bitmap in the slot instead of the camera icon.
                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view1.setImageBitmap(foto);
                video1.setVisibility(View.GONE);
                // A long press on the new photo sets slot 1's codes again, because other slots may
                // have changed num1 and num2, and then opens the options dialog.
                gestureDetector1 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 1;
                        num2 = 5;
                        mostrarDialogoOpciones();
                    }
                });
                // Touch events go to the detector, which recognizes the long press.
                view1.setOnTouchListener((v, event) -> gestureDetector1.onTouchEvent(event));
            }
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
                gestureDetector2 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 2;
                        num2 = 6;
                        // El evento LongPress ha sido reconocido
                        mostrarDialogoOpciones();
                    }
                });
                view2.setOnTouchListener((v, event) -> gestureDetector2.onTouchEvent(event));
            }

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
                gestureDetector3 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 3;
                        num2 = 7;
                        // El evento LongPress ha sido reconocido
                        mostrarDialogoOpciones();
                    }
                });
                view3.setOnTouchListener((v, event) -> gestureDetector3.onTouchEvent(event));
            }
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
                gestureDetector4 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 4;
                        num2 = 8;
                        // El evento LongPress ha sido reconocido
                        mostrarDialogoOpciones();
                    }
                });
                view4.setOnTouchListener((v, event) -> gestureDetector4.onTouchEvent(event));
            }

            if (requestCode == 5) {
                // Copies the staged video from grabarVideo into slot 1. Clearing the image name
                // gives the video precedence in Registrar2.
                uri_vid1 = uri2;
                rutaVideo1 = ruta2;
                nombreImagen1 = "";
                nombreVideo1 = nombre2;
                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                video1.setVisibility(View.VISIBLE);
                // Loads the local content Uri; playback begins only from the controls attached on
                // a tap.
                video1.setVideoURI(uri_vid1);

                gestureDetector5 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Con un toque se muestran los controles del video
                        MediaController mediaController = new MediaController(PresupuestoEditarConcepto.this);
                        // The controls are attached only on a single tap, so they do not cover the
                        // view before the user asks for them.
                        video1.setMediaController(mediaController);
                        mediaController.setAnchorView(video1);
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // El evento LongPress ha sido reconocido
                        num1 = 1;
                        // A long press on the video sets slot 1's codes again and opens the
                        // options dialog for it.
                        num2 = 5;
                        mostrarDialogoOpciones();
                    }
                });
                video1.setOnTouchListener((v, event) -> gestureDetector5.onTouchEvent(event));
            }
            if (requestCode == 6) {
                uri_vid2 = uri2;
                rutaVideo2 = ruta2;
                nombreImagen2 = "";
                nombreVideo2 = nombre2;
                cam2.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                video2.setVisibility(View.VISIBLE);
                video2.setVideoURI(uri_vid2);
                gestureDetector6 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Con un toque se muestran los controles del video
                        MediaController mediaController = new MediaController(PresupuestoEditarConcepto.this);
                        video2.setMediaController(mediaController);
                        mediaController.setAnchorView(video2);
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // El evento LongPress ha sido reconocido
                        num1 = 2;
                        num2 = 6;
                        mostrarDialogoOpciones();
                    }
                });
                video2.setOnTouchListener((v, event) -> gestureDetector6.onTouchEvent(event));
            }
            if (requestCode == 7) {
                uri_vid3 = uri2;
                rutaVideo3 = ruta2;
                nombreImagen3 = "";
                nombreVideo3 = nombre2;
                cam3.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                video3.setVisibility(View.VISIBLE);
                video3.setVideoURI(uri_vid3);
                gestureDetector7 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Con un toque se muestran los controles del video
                        MediaController mediaController = new MediaController(PresupuestoEditarConcepto.this);
                        video3.setMediaController(mediaController);
                        mediaController.setAnchorView(video3);
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // El evento LongPress ha sido reconocido
                        num1 = 3;
                        num2 = 7;
                        mostrarDialogoOpciones();
                    }
                });
                video3.setOnTouchListener((v, event) -> gestureDetector7.onTouchEvent(event));
            }
            if (requestCode == 8) {
                uri_vid4 = uri2;
                rutaVideo4 = ruta2;
                nombreImagen4 = "";
                nombreVideo4 = nombre2;
                cam4.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                video4.setVisibility(View.VISIBLE);
                video4.setVideoURI(uri_vid4);
                gestureDetector8 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // Con un toque se muestran los controles del video
                        MediaController mediaController = new MediaController(PresupuestoEditarConcepto.this);
                        video4.setMediaController(mediaController);
                        mediaController.setAnchorView(video4);
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        // El evento LongPress ha sido reconocido
                        num1 = 4;
                        num2 = 8;
                        mostrarDialogoOpciones();
                    }
                });
                video4.setOnTouchListener((v, event) -> gestureDetector8.onTouchEvent(event));
            }


            if (requestCode == TXT_ITEM) {
                //Verificamos que se haya recibido información
                if (data != null) {
                    // Se agrega el texto dictado al texto anterior
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Dictated text is appended to the existing item text with one space, so
                    // dictation can build it in several parts. For example, "FARO" plus
                    // "izquierdo" becomes "FARO izquierdo".
                    String txtAnterior = (editTextItem.getText().toString()).trim();
                    String nuevoTexto = result.get(0).trim();
                    String textoFinal = txtAnterior + " " + nuevoTexto;

                    editTextItem.setText(textoFinal.trim());
                }
            }

            if (requestCode == TXT_DESCRIPCION) {
                //Verificamos que se haya recibido información
                if (data != null) {
                    // Se agrega el texto dictado al texto anterior
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String txtAnterior = (editTextDescripcion.getText().toString()).trim();
                    String nuevoTexto = result.get(0).trim();
                    String textoFinal = txtAnterior + " " + nuevoTexto;

                    // The outer trim removes the leading space when the field was empty before.
                    editTextDescripcion.setText(textoFinal.trim());
                }
            }


            //escaneo de códigos
            if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
                // The scanner returns its code in the "codigo" extra, which replaces the whole
                // item text instead of being appended.
                String codigo = data.getStringExtra("codigo");
                editTextItem.setText(codigo);
            }
            if (requestCode == REQUEST_CODE_SCAN2 && resultCode == RESULT_OK && data != null) {
                String codigoD = data.getStringExtra("codigoD");
                // LectorConcepto3 returns its text in the "codigoD" extra, which replaces the
                // description.
                editTextDescripcion.setText(codigoD);
            }
            if (requestCode == TXT_CANTIDAD) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first and most likely recognition result is used.
                    String texto = result.get(0).toLowerCase(); // Convertir a minúsculas

                    // Reemplazar números escritos con su equivalente numérico
                    texto = texto.replace("cero", "0");
                    // Plain substring replacement of the Spanish digit words 0 to 9. Words
                    // embedded in longer numbers also match, so "doscientos" becomes "2cientos"
                    // and then "2" after the cleanup.
                    texto = texto.replace("uno", "1");
                    texto = texto.replace("dos", "2");
                    texto = texto.replace("tres", "3");
                    texto = texto.replace("cuatro", "4");
                    texto = texto.replace("cinco", "5");
                    texto = texto.replace("seis", "6");
                    texto = texto.replace("siete", "7");
                    texto = texto.replace("ocho", "8");
                    texto = texto.replace("nueve", "9");

                    // Reemplazar "punto" por "."
                    texto = texto.replace("punto", ".");

                    // Reemplazar "coma" por "."
                    texto = texto.replace("coma", ".");

                    // Eliminar cualquier caracter que no sea número, punto o coma
                    String nuevoCantidada = texto.replaceAll("[^0-9.,]", "").trim();

                    // Eliminar ceros iniciales si el número tiene más de un dígito
                    nuevoCantidada = nuevoCantidada.replaceFirst("^0+(?!$)", "");

                    // Worked example: "dos punto cinco" becomes "2 . 5", and removing everything
                    // except digits, dots and commas gives "2.5". "cero punto cinco" ends as ".5"
                    // because the leading-zero rule strips the 0 before a dot, and ".5" still
                    // parses as 0.5. Setting the text recalculates the total.
                    editTextCant.setText(nuevoCantidada);
                }
            }

            if (requestCode == TXT_PRECIO) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String texto = result.get(0).toLowerCase(); // Convertir a minúsculas

                    // Reemplazar números escritos con su equivalente numérico
                    texto = texto.replace("cero", "0");
                    texto = texto.replace("uno", "1");
                    texto = texto.replace("dos", "2");
                    texto = texto.replace("tres", "3");
                    texto = texto.replace("cuatro", "4");
                    texto = texto.replace("cinco", "5");
                    texto = texto.replace("seis", "6");
                    texto = texto.replace("siete", "7");
                    texto = texto.replace("ocho", "8");
                    texto = texto.replace("nueve", "9");

                    // Reemplazar "punto" por "."
                    texto = texto.replace("punto", ".");

                    // Reemplazar "coma" por "."
                    texto = texto.replace("coma", ".");

                    // Eliminar cualquier caracter que no sea número, punto o coma
                    String nuevoPrecio = texto.replaceAll("[^0-9.,]", "").trim();

                    // Eliminar ceros iniciales si el número tiene más de un dígito
                    nuevoPrecio = nuevoPrecio.replaceFirst("^0+(?!$)", "");

                    // Same conversion as quantity: for example, "ciento cinco" keeps only the 5
                    // and becomes "5". Setting the text recalculates the total.
                    editTextPrecio.setText(nuevoPrecio);
                }
            }


            if (requestCode == TXT_DESC) {
                if (data != null) {
                    ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    String texto = result.get(0).toLowerCase(); // Convertir a minúsculas

                    // Reemplazar números escritos con su equivalente numérico
                    texto = texto.replace("cero", "0");
                    // Unlike quantity and price, "coma" becomes "," here. Double.parseDouble does
                    // not accept a comma, so a dictated comma makes calcularTotal show its error
                    // toast.
                    texto = texto.replace("uno", "1");
                    texto = texto.replace("dos", "2");
                    texto = texto.replace("tres", "3");
                    texto = texto.replace("cuatro", "4");
                    texto = texto.replace("cinco", "5");
                    texto = texto.replace("seis", "6");
                    texto = texto.replace("siete", "7");
                    texto = texto.replace("ocho", "8");
                    texto = texto.replace("nueve", "9");

                    // Reemplazar "punto" por "."
                    texto = texto.replace("punto", ".");

                    // Reemplazar "coma" por ","
                    texto = texto.replace("coma", ",");

                    // Eliminar cualquier caracter que no sea número, punto o coma
                    String nuevoDesc = texto.replaceAll("[^0-9.,]", "").trim();

                    // Eliminar ceros iniciales si el número tiene más de un dígito
                    nuevoDesc = nuevoDesc.replaceFirst("^0+(?!$)", "");

                    // "007" becomes "7", while "0" and "000" end as "0" because the look-ahead
                    // keeps the last zero.
                    editTextDesc.setText(nuevoDesc);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the item and description texts survive recreation; slot captures and recorder state
        // are kept only in fields.
        outState.putString("codigo",editTextItem.getText().toString());
        outState.putString("codigoD",editTextDescripcion.getText().toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // If the conceptos reply arrives after this, it writes these fields again from the stored
        // concept.
        editTextItem.setText(savedInstanceState.getString("codigo"));
        editTextDescripcion.setText(savedInstanceState.getString("codigoD"));
    }

    //OTROS
    private void habilitarBotones() {
        // Shared exit for failed validation, cancelled confirmation and network errors. The button
        // image is switched back from the pressed state set when saving began.
        loadingProcess.cancel();

        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);

    }

    public void alertaErrorAlRegistrar(String texto) {
        // Shows the message in the app's general dialog; both buttons only close it.
        AlertaGeneral.showCustomDialog(PresupuestoEditarConcepto.this, new DialogCallback() {
            @Override
            public void onPositiveClick() {

            }

            @Override
            public void onNegativeClick() {

            }
        }, "", texto, true,false);
    }

    /**
     * Loads the concept selected in Conf and starts the rest of the screen's loading from its
     * reply. The other list requests and infoConcepto run only after this reply has filled ja1.
     */
    public void conceptos(){
        final String URL = "https://servidor.example/app/t_6.php";
        RequestQueue requestQueue = Volley.newRequestQueue(PresupuestoEditarConcepto.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Same array joining as the list requests; ja1 becomes one flat array of the
                // stored row.
                response = response.replace("][", ",");
                // The literal reply "error" only resets the order id in Conf; the form stays
                // empty.
                if (response.equalsIgnoreCase("error")) {
                    Conf.setPedido("0");
                } else {
                    if (response.length() > 0) {
                        try {
                            ja1 = new JSONArray(response); //Convertir respuesta a un JsonArray para obtener datos
                            // Indices 16 and 17 hold the unit and product/service ids that the
                            // spinners preselect later.
                            idEditarUnidades = Integer.parseInt(ja1.getString(16));
                            idEditarProdServ = Integer.parseInt(ja1.getString(17));
                            // Turned on before radioGroup.check so the check runs the mode
                            // listener. The listener's resets run first and the stored values are
                            // written right after, so they are not lost.
                            userInteraction = true;
                            // A type id and service id of "0" at indices 21 and 22 mark a
                            // free-text concept; any other pair is a catalog concept.
                            if((ja1.getString(21)).equals("0") && (ja1.getString(22)).equals("0")){
                                radioGroup.check(R.id.radioButton2);
                                combosTC2.setVisibility(View.GONE);
                                combosCC2.setVisibility(View.GONE);
                                textTC1.setVisibility(View.VISIBLE);
                                textTC2.setVisibility(View.VISIBLE);
                                // Index 5 is the item text and index 8 the price, written after
                                // the listener reset the price to "0".
                                editTextItem.setText(ja1.getString(5));
                                editTextPrecio.setText(ja1.getString(8));
                            }else{
                                radioGroup.check(R.id.radioButton1);
                                combosTC2.setVisibility(View.VISIBLE);
                                combosCC2.setVisibility(View.VISIBLE);
                                textTC1.setVisibility(View.GONE);
                                textTC2.setVisibility(View.GONE);
                                // Stored type and service ids used to preselect the spinners when
                                // their lists arrive.
                                idEditarTiposS = Integer.parseInt(ja1.getString(21));
                                idEditarServiciosS = Integer.parseInt(ja1.getString(22));
                                editTextItem.setText("");
                            }
                            // Four independent requests; their replies can arrive in any order and
                            // each fills only its own spinner.
                            listaUnidades();
                            listaProductoServicios();
                            listaTiposS();
                            listaServicioS();
                            // Fills the remaining fields and the slots synchronously from ja1.
                            infoConcepto();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cancels the loading view on network failure; the form stays empty.
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> parametros = new HashMap<String, String>();
                // The concept is identified by vehicle, user, business, order and concept id, all
                // taken from Conf.
                parametros.put("id_auto", Conf.getUsuPlacas());
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                parametros.put("id_pedido", Conf.getPedido());
                parametros.put("id", Conf.getConcepto());
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Loads the unit list into ja3 and the unit spinner. The fixed "id" parameter is sent as "1".
     */
    private void listaUnidades() {
        final String URL = "https://servidor.example/app/t_9.php";
        RequestQueue requestQueue = Volley.newRequestQueue(PresupuestoEditarConcepto.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                response = response.replace("][", ",");
                if (response.length() > 0) {
                    try {
                        ja3 = new JSONArray(response);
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
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("id", "1");
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the product/service codes into ja2 and the Cps spinner, also sending "id" as "1".
     */
    private void listaProductoServicios() {
        final String URL = "https://servidor.example/app/t_10.php";
        RequestQueue requestQueue = Volley.newRequestQueue(PresupuestoEditarConcepto.this);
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
                Map<String, String> parametros = new HashMap<String, String>();
                parametros.put("id", "1");
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the unit spinner from ja3, preselects the stored unit and tracks new choices in
     * idUnidades.
     */
    public void cargarSpinnerUnidades() {
        try {
            List<Opcion> listCu = new ArrayList<>();
            listCu.add(new Opcion("-1", "Selcciona Unidades..."));
            // Each unit takes 5 values: the id at offset 0, and a label joined from offsets 1 and
            // 2 with "-".
            for (int is = 0; is < ja3.length(); is += 5) {
                listCu.add(new Opcion(ja3.getString(is + 0),
                        ja3.getString(is + 1)+"-"+
                                ja3.getString(is + 2)));
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCu);
            Cu.setAdapter(adapter1);

            //selecion modo editar

            int posicionSeleccionada = 0;
            // With no matching id the placeholder stays at position 0.
            for (int i = 0; i < listCu.size(); i++) {
                if (listCu.get(i).getId() == idEditarUnidades) {
                    posicionSeleccionada = i;
                    break;
                }
            }
            Cu.setSelection(posicionSeleccionada);

            Cu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    // Only kept in the field; Registrar2 sends it unless the billing flag forces
                    // 0.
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
     * Builds the product/service spinner from ja2, preselects the stored code and tracks new
     * choices in idProdServ.
     */
    public void cargarSpinnerServiciosProductos() {
        List<Opcion> listCps = new ArrayList<>();
        listCps.add(new Opcion("-1", "Producto/Servicio..."));
        try {
            // Each product/service entry takes 4 values: the id at offset 0 and a label joined
            // from offsets 1 and 2.
            for (int is = 0; is < ja2.length(); is += 4) {
                listCps.add(new Opcion(ja2.getString(is + 0),
                        ja2.getString(is + 1)+"-"+
                                ja2.getString(is + 2)));
            }
            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCps);
            Cps.setAdapter(adapter2);

            //selecion modo editar

            int posicionSeleccionada = 0;
            for (int i = 0; i < listCps.size(); i++) {
                if (listCps.get(i).getId() == idEditarProdServ) {
                    posicionSeleccionada = i;
                    break;
                }
            }
            Cps.setSelection(posicionSeleccionada);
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
     * Fills the form from ja1 and rebuilds each slot from its stored file name at indices 12 to
     * 15, choosing image, video or audio display by the file extension.
     */
    public void infoConcepto() {

        try {

            // Indices: 6 description, 7 quantity, 8 price, 9 discount. Each watched setText
            // recalculates the total and both discount values from these numbers.
            editTextDescripcion.setText(ja1.getString(6));
            editTextCant.setText(ja1.getString(7));
            editTextPrecio.setText(ja1.getString(8));
            editTextDesc.setText(ja1.getString(9));
            // The stored total at index 11 is written last, so it replaces the total just computed
            // by the watcher.
            editTextTotal.setText(ja1.getString(11));

            // An empty name means the slot has no stored attachment and shows the camera icon.
            if (ja1.getString(12).equals("")) {
                cam1.setVisibility(View.VISIBLE);
                view1.setVisibility(View.GONE);
                video1.setVisibility(View.GONE);
            } else {
                String texto12 = ja1.getString(12);
                // The name is split on dots and the second part is taken as the extension;
                // "img1.png" gives ["img1", "png"].
                String[] partes = texto12.split("\\.");
                // png shows an image, mp4 a video and 3gp the audio play button. Any other
                // extension leaves the slot as the layout shows it.
                if (partes[1].equals("png")) {
                    cam1.setVisibility(View.GONE);
                    view1.setVisibility(View.VISIBLE);
                    video1.setVisibility(View.GONE);
                    // Remote files live under the same Conf.getNip() + "/auto/" path that the
                    // uploads use.
                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(12)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Glide loads the image from the download URL, showing the camera2
                            // drawable if the load fails.
                            Glide.with(PresupuestoEditarConcepto.this)
                                    .load(uri)
                                    .error( R.drawable.camara2 )
                                    .centerInside()
                                    .into(view1);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // If the download URL cannot be obtained, the slot falls back to the
                            // empty camera icon.
                            cam1.setVisibility(View.VISIBLE);
                            view1.setVisibility(View.GONE);
                            video1.setVisibility(View.GONE);
                        }
                    });
                    // A long press on the loaded image sets slot 1's codes and opens the options
                    // dialog.
                    gestureDetector9 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            num1 = 1;
                            num2 = 5;
                            // El evento LongPress ha sido reconocido
                            mostrarDialogoOpciones();
                        }
                    });
                    view1.setOnTouchListener((v, event) -> gestureDetector9.onTouchEvent(event));
                } else if (partes[1].equals("mp4")) {
                    cam1.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    video1.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(12)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // The stored video starts playing as soon as its URL arrives.
                            video1.setVideoURI(uri);
                            MediaController mediaController1 = new MediaController(PresupuestoEditarConcepto.this);
                            video1.setMediaController(mediaController1);
                            video1.requestFocus();
                            video1.start();


                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam1.setVisibility(View.VISIBLE);
                            view1.setVisibility(View.GONE);
                            video1.setVisibility(View.GONE);
                        }
                    });
                    // On the loaded video a tap shows the controls and a long press opens the
                    // options for slot 1.
                    gestureDetector10 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Con un toque se muestran los controles del video
                            MediaController mediaController = new MediaController(PresupuestoEditarConcepto.this);
                            video1.setMediaController(mediaController);
                            mediaController.setAnchorView(video1);
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // El evento LongPress ha sido reconocido
                            num1 = 1;
                            num2 = 5;
                            mostrarDialogoOpciones();
                        }
                    });
                    video1.setOnTouchListener((v, event) -> gestureDetector10.onTouchEvent(event));
                } else if (partes[1].equals("3gp")) {
                    // Stored audio gets the Cancel button and the remote play button instead of
                    // the camera icon.
                    cam1.setVisibility(View.GONE);
                    btnCancel1.setVisibility(View.VISIBLE);
                    btnPlay11.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(12)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // Kept as a string for playGrabacion2, which stays inactive until this
                            // callback runs.
                            uri_audio1 = uri.toString();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam1.setVisibility(View.VISIBLE);
                            view1.setVisibility(View.GONE);
                            video1.setVisibility(View.GONE);
                        }
                    });

                }
            }
            // Slot 2, index 13: same three cases as slot 1, with its own views, buttons and
            // detectors 11 and 12.
            if (ja1.getString(13).equals("")) {
                cam2.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                video2.setVisibility(View.GONE);
            } else {
                String texto13 = ja1.getString(13);
                String[] partes = texto13.split("\\.");
                if (partes[1].equals("png")) {
                    cam2.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                    video2.setVisibility(View.GONE);
                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(13)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(PresupuestoEditarConcepto.this)
                                    .load(uri)
                                    .error( R.drawable.camara2 )
                                    .centerInside()
                                    .into(view2);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam2.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.GONE);
                            video2.setVisibility(View.GONE);
                        }
                    });
                    gestureDetector11 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            num1 = 2;
                            num2 = 6;
                            // El evento LongPress ha sido reconocido
                            mostrarDialogoOpciones();
                        }
                    });
                    view2.setOnTouchListener((v, event) -> gestureDetector11.onTouchEvent(event));

                } else if (partes[1].equals("mp4")) {
                    cam2.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    video2.setVisibility(View.VISIBLE);

                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(13)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            video2.setVideoURI(uri);
                            MediaController mediaController2 = new MediaController(PresupuestoEditarConcepto.this);
                            video2.setMediaController(mediaController2);
                            video2.requestFocus();
                            video2.start();



                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam2.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.GONE);
                            video2.setVisibility(View.GONE);
                        }
                    });
                    gestureDetector12 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Con un toque se muestran los controles del video
                            MediaController mediaController = new MediaController(PresupuestoEditarConcepto.this);
                            video2.setMediaController(mediaController);
                            mediaController.setAnchorView(video2);
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // El evento LongPress ha sido reconocido
                            num1 = 2;
                            num2 = 6;
                            mostrarDialogoOpciones();
                        }
                    });
                    video2.setOnTouchListener((v, event) -> gestureDetector12.onTouchEvent(event));


                } else if (partes[1].equals("3gp")) {
                    cam2.setVisibility(View.GONE);
                    btnCancel2.setVisibility(View.VISIBLE);
                    btnPlay22.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(13)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio2 = uri.toString();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam2.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.GONE);
                            video2.setVisibility(View.GONE);
                        }
                    });

                }
            }

            // Slot 3, index 14, with detectors 13 and 14.
            if (ja1.getString(14).equals("")) {
                cam3.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                video3.setVisibility(View.GONE);
            } else {
                String texto14 = ja1.getString(14);
                String[] partes = texto14.split("\\.");
                if (partes[1].equals("png")) {
                    cam3.setVisibility(View.GONE);
                    view3.setVisibility(View.VISIBLE);
                    video3.setVisibility(View.GONE);
                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(14)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(PresupuestoEditarConcepto.this)
                                    .load(uri)
                                    .error( R.drawable.camara2 )
                                    .centerInside()
                                    .into(view3);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam3.setVisibility(View.VISIBLE);
                            view3.setVisibility(View.GONE);
                            video3.setVisibility(View.GONE);
                        }
                    });
                    gestureDetector13 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            // El evento LongPress ha sido reconocido
                            num1 = 3;
                            num2 = 7;
                            mostrarDialogoOpciones();
                        }
                    });
                    view3.setOnTouchListener((v, event) -> gestureDetector13.onTouchEvent(event));
                } else if (partes[1].equals("mp4")) {
                    cam3.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                    video3.setVisibility(View.VISIBLE);

                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(14)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            video3.setVideoURI(uri);
                            MediaController mediaController3 = new MediaController(PresupuestoEditarConcepto.this);
                            video3.setMediaController(mediaController3);
                            video3.requestFocus();
                            video3.start();



                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam3.setVisibility(View.VISIBLE);
                            view3.setVisibility(View.GONE);
                            video3.setVisibility(View.GONE);
                        }
                    });
                    gestureDetector14 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Con un toque se muestran los controles del video
                            MediaController mediaController = new MediaController(PresupuestoEditarConcepto.this);
                            video3.setMediaController(mediaController);
                            mediaController.setAnchorView(video3);
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // El evento LongPress ha sido reconocido
                            num1 = 3;
                            num2 = 7;
                            mostrarDialogoOpciones();
                        }
                    });
                    video3.setOnTouchListener((v, event) -> gestureDetector14.onTouchEvent(event));

                } else if (partes[1].equals("3gp")) {
                    cam3.setVisibility(View.GONE);
                    btnCancel3.setVisibility(View.VISIBLE);
                    btnPlay33.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(14)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio3 = uri.toString();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam3.setVisibility(View.VISIBLE);
                            view3.setVisibility(View.GONE);
                            video3.setVisibility(View.GONE);
                        }
                    });

                }
            }


            // Slot 4, index 15, with detectors 15 and 16.
            if (ja1.getString(15).equals("")) {
                cam4.setVisibility(View.VISIBLE);
                view4.setVisibility(View.GONE);
                video4.setVisibility(View.GONE);
            } else {
                String texto15 = ja1.getString(15);
                String[] partes = texto15.split("\\.");
                if (partes[1].equals("png")) {
                    cam4.setVisibility(View.GONE);
                    view4.setVisibility(View.VISIBLE);
                    video4.setVisibility(View.GONE);
                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(15)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(PresupuestoEditarConcepto.this)
                                    .load(uri)
                                    .error( R.drawable.camara2 )
                                    .centerInside()
                                    .into(view4);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam4.setVisibility(View.VISIBLE);
                            view4.setVisibility(View.GONE);
                            video4.setVisibility(View.GONE);
                        }
                    });
                    gestureDetector15 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            // El evento LongPress ha sido reconocido
                            num1 = 4;
                            num2 = 8;
                            mostrarDialogoOpciones();
                        }
                    });
                    view4.setOnTouchListener((v, event) -> gestureDetector15.onTouchEvent(event));
                } else if (partes[1].equals("mp4")) {
                    cam4.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                    video4.setVisibility(View.VISIBLE);

                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(15)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            video4.setVideoURI(uri);
                            MediaController mediaController4 = new MediaController(PresupuestoEditarConcepto.this);
                            video4.setMediaController(mediaController4);
                            video4.requestFocus();
                            video4.start();



                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam4.setVisibility(View.VISIBLE);
                            view4.setVisibility(View.GONE);
                            video4.setVisibility(View.GONE);
                        }
                    });
                    gestureDetector16 = new GestureDetector(PresupuestoEditarConcepto.this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            // Con un toque se muestran los controles del video
                            MediaController mediaController = new MediaController(PresupuestoEditarConcepto.this);
                            video4.setMediaController(mediaController);
                            mediaController.setAnchorView(video4);
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // El evento LongPress ha sido reconocido
                            num1 = 4;
                            num2 = 8;
                            mostrarDialogoOpciones();
                        }
                    });
                    video4.setOnTouchListener((v, event) -> gestureDetector16.onTouchEvent(event));
                } else if (partes[1].equals("3gp")) {
                    cam4.setVisibility(View.GONE);
                    btnCancel4.setVisibility(View.VISIBLE);
                    btnPlay44.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+ "/auto/" + ja1.getString(15)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio4 = uri.toString();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam4.setVisibility(View.VISIBLE);
                            view4.setVisibility(View.GONE);
                            video4.setVisibility(View.GONE);
                        }
                    });

                }
            }




        } catch (JSONException e) {
            // Rethrown unchecked, so a short ja1 array ends in an exception that nothing here
            // catches.
            throw new RuntimeException(e);
        }
    }

    /**
     * Validates the form and, when it passes, shows a confirmation of concept, quantity, price,
     * discount and total; only its positive button calls Registrar2.
     */
    public void Registrar() {
        // Checks run in this order and stop at the first failure: catalog mode without a type or
        // a service, free-text mode without an item, empty cantidad, empty precio. Each
        // failure re-enables the button.
        if((idTiposS == -1  || idServiciosS == -1) &&  radioGroup.getCheckedRadioButtonId() == R.id.radioButton1 ) {
                // The placeholder id -1 in either spinner fails this check, but only in catalog
                // mode.
                loadingProcess.cancel();
                habilitarBotones();
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Campo de tipos / servicios vacio");
        }else if(editTextItem.getText().toString().equals("") && radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
                loadingProcess.cancel();
                habilitarBotones();
                ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Campo de item vacio");
        }else if(editTextCant.getText().toString().equals("")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Campo de cantidad vacio");
        }else if(editTextPrecio.getText().toString().equals("")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(PresupuestoEditarConcepto.this, "Campo de precio vacio");
        }
        else{
            // Discount texts for the dialog, built from the values calcularTotal left in
            // descuento2 and descuento.
            if (Conf.getDescuento().equals("1")) {
                if (Conf.getDescuentoT().equals("0")) {
                    descuento_tt = "Descuento: %";
                    // Percent mode example: descuento2 10 shows as "10.00 %". These formats use
                    // the device locale, unlike the dot-only total format in calcularTotal.
                    descuento_t = String.format("%.2f", descuento2) + " %";
                }else if (Conf.getDescuentoT().equals("1")) {
                    descuento_tt = "Descuento:";
                    descuento_t = "$"+ String.format("%.2f", descuento);
                }
            }else{
                descuento_tt = "";
                descuento_t = "";
            }

            // The dialog shows "type : service" from the spinner labels in catalog mode, or the
            // trimmed item text in free-text mode.
            if(radioGroup.getCheckedRadioButtonId() == R.id.radioButton1){
                if (idTiposS == 0 && idServiciosS == 0) {
                    concepto = idTextidTiposS + " : " + idTextServiciosS;
                } else {
                    concepto = idTextidTiposS + " : " + idTextServiciosS;
                }
            }else if(radioGroup.getCheckedRadioButtonId() == R.id.radioButton2){
                concepto =  editTextItem.getText().toString().trim();
            }
            AlertaConceptosE.showCustomDialog(PresupuestoEditarConcepto.this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    // Only confirmation sends the data; the loading view stays up until Registrar2
                    // finishes.
                    Registrar2();
                }

                @Override
                public void onNegativeClick() {
                    // Declining cancels the loading view and re-enables the button without sending
                    // anything.
                    loadingProcess.cancel();
                    habilitarBotones();
                }
            }, "", "Datos de registro : ", "Descripción:" ,concepto ,"Cantidad:", String.format("%.2f",Double.parseDouble(editTextCant.getText().toString().trim())) ,"Precio:", "$"+ String.format("%.2f",Double.parseDouble(editTextPrecio.getText().toString().trim())) ,""+descuento_tt,""+descuento_t,"Total:", "$"+ String.format("%.2f",Double.parseDouble(editTextTotal.getText().toString().trim())) );
        }
    }

    /**
     * Posts the edited concept. On any reply other than "error" it starts the uploads of new
     * captures and calls Terminar at once, without waiting for the uploads to finish.
     */
    public void Registrar2() {
        final String URL = "https://servidor.example/app/t_7.php";

        RequestQueue requestQueue = Volley.newRequestQueue(PresupuestoEditarConcepto.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the exact reply "error" counts as failure; the positive button still leaves
                // for the concept list, and the negative one stays on the form.
                if (response.equals("error")) {
                    loadingProcess.cancel();


                             AlertaGeneral.showCustomDialog(PresupuestoEditarConcepto.this, new DialogCallback() {
                            @Override
                            public void onPositiveClick() {
                                Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
                                startActivity(i);
                                finish();

                            }

                            @Override
                            public void onNegativeClick() {
                                btnRegistrar.setEnabled(true);
                                OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
                            }
                        }, "", "Edición No Exitosa.", true,true);


                } else {
                    // Subir los archivos nuevos de cada espacio
                    if (nombreImagen1.equals("")) {
                        // Same precedence as getParams, so the file uploaded for a slot is the one
                        // whose name was sent: new image, then new video, then new audio. With
                        // none, nothing is uploaded.
                        if (nombreVideo1.equals("")) {
                            if (nombreAudio1.equals("")) {
                            } else {
                                aud1();
                            }
                        } else {
                            vid1();
                        }
                    } else {
                        img1();
                    }
                    if (nombreImagen2.equals("")) {
                        if (nombreVideo2.equals("")) {
                            if (nombreAudio2.equals("")) {
                            } else {
                                aud2();
                            }
                        } else {
                            vid2();

                        }
                    } else {
                        img2();
                    }
                    if (nombreImagen3.equals("")) {
                        if (nombreVideo3.equals("")) {
                            if (nombreAudio3.equals("")) {
                            } else {
                                aud3();
                            }
                        } else {
                            vid3();
                        }
                    } else {
                        img3();
                    }
                    if (nombreImagen4.equals("")) {
                        if (nombreVideo4.equals("")) {
                            if (nombreAudio4.equals("")) {
                            } else {
                                aud4();
                            }
                        } else {
                            vid4();
                        }
                    } else {
                        img4();

                    }
                    // Runs right after the uploads start; their callbacks may fire after this
                    // activity has finished.
                    Terminar();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure: the loading view is closed, the button re-enabled and an error
                // dialog shown; nothing is uploaded.
                Log.e("TAG", "Error: " + error.toString());
                loadingProcess.cancel();
                habilitarBotones();
                alertaErrorAlRegistrar("Error al registrar auto \n\n" +
                        "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Picks archivo1. With no new capture it resends the stored name from ja1 index
                // 12, which is empty if Eliminar or borrarGrabacion cleared it.
                if (nombreImagen1.equals("")) {
                    if (nombreVideo1.equals("")) {
                        if (nombreAudio1.equals("")) {

                            try {
                                multi1 = ja1.getString(12);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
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

                            try {
                                multi2 = ja1.getString(13);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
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

                            try {
                                multi3 = ja1.getString(14);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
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

                            try {
                                multi4 = ja1.getString(15);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else {
                            multi4 = nombreAudio4;
                        }
                    } else {
                        multi4 = nombreVideo4;
                    }
                } else {
                    multi4 = nombreImagen4;
                }

                // Either billing flag forces unit and product ids to 0. Other values send the
                // spinner selections.
                if(Conf.getFacturacion().equals("1")){
                    idUnidades = 0;
                    idProdServ= 0;
                }else if(Conf.getFacturacion().equals("0")){
                    idUnidades = 0;
                    idProdServ= 0;
                }

                // In catalog mode the sent concept is "DEF-" plus both ids; type 3 and service 7
                // give "DEF-3-7". Free-text mode sends the trimmed item text.
                if(radioGroup.getCheckedRadioButtonId() == R.id.radioButton1){
                    if (idTiposS == 0 && idServiciosS == 0) {
                        concepto = idEditarTiposS + " : " + idEditarServiciosS;
                    } else {
                        concepto = idTiposS + " : " + idServiciosS;
                    }
                    concepto2 = "DEF-"+ idTiposS +"-"+idServiciosS;
                }else if(radioGroup.getCheckedRadioButtonId() == R.id.radioButton2){
                        concepto2 = editTextItem.getText().toString().trim();

                }

                // All values are sent as strings. Quantity, price and total come from the fields
                // as typed or computed, not re-parsed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getConcepto());
                params.put("concepto", concepto2);
                params.put("descripcion", editTextDescripcion.getText().toString().trim());
                params.put("cantidad", editTextCant.getText().toString().trim());
                params.put("precio", editTextPrecio.getText().toString().trim());
                // descuento2 is the percentage and descuento the money amount, both as
                // String.valueOf of the double, for example "10.0".
                params.put("descuento", String.valueOf(descuento2));
                params.put("descuento_total", String.valueOf(descuento));
                params.put("total", editTextTotal.getText().toString().trim());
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


    public void Terminar() {
        // Closes the loading view, reports success and opens the concept list, finishing this
        // screen.
        loadingProcess.cancel();

        ToastValet.mostrarToastCorrecto(PresupuestoEditarConcepto.this, "Registro Exitoso");
        Intent i = new Intent(getApplicationContext(), ListaPtoConceptos.class);
        startActivity(i);
        finish();
    }
    /**
     * Uploads slot 1's new photo under its name in the shared path and deletes the local file once
     * the upload succeeds.
     */
    public void img1() {

        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreImagen1);
        // The upload reads the local file by path, so rutaImagen1 must still point at the capture
        // when this runs.
        Uri file = Uri.fromFile(new File(rutaImagen1));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        // On failure only a toast is shown; the local file stays and nothing
                        // retries the upload.
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaImagen1);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                // Deletion results are only logged; the upload outcome does not
                                // depend on them.
                                Log.e("Archivos", "Archivo Delete1: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete1: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete1: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Same as img1 for slot 2's photo.
     */
    public void img2() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreImagen2);
        Uri file = Uri.fromFile(new File(rutaImagen2));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaImagen2);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete2: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete2: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete2: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Same as img1 for slot 3's photo.
     */
    public void img3() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreImagen3);
        Uri file = Uri.fromFile(new File(rutaImagen3));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaImagen3);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete3: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete3: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete3: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Same as img1 for slot 4's photo.
     */
    public void img4() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreImagen4);
        Uri file = Uri.fromFile(new File(rutaImagen4));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaImagen4);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete4: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete4: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete4: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Uploads slot 1's new video by nombreVideo1 and rutaVideo1 and deletes the local file on
     * success.
     */
    public void vid1() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreVideo1);
        Uri file = Uri.fromFile(new File(rutaVideo1));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaVideo1);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete5: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete5: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete5: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Same as vid1 for slot 2's video.
     */
    public void vid2() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreVideo2);
        Uri file = Uri.fromFile(new File(rutaVideo2));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaVideo2);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete6: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete6: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete6: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Same as vid1 for slot 3's video.
     */
    public void vid3() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreVideo3);
        Uri file = Uri.fromFile(new File(rutaVideo3));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaVideo3);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete7: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete7: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete7: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Same as vid1 for slot 4's video.
     */
    public void vid4() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreVideo4);
        Uri file = Uri.fromFile(new File(rutaVideo4));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaVideo4);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete8: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete8: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete8: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Uploads slot 1's recording by nombreAudio1 and rutaAudio1 and deletes the local file on
     * success.
     */
    public void aud1() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreAudio1);
        Uri file = Uri.fromFile(new File(rutaAudio1));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaAudio1);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete9: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete9: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete9: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Same as aud1 for slot 2's recording.
     */
    public void aud2() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreAudio2);
        Uri file = Uri.fromFile(new File(rutaAudio2));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaAudio2);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete10: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete10: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete10: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Same as aud1 for slot 3's recording.
     */
    public void aud3() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreAudio3);
        Uri file = Uri.fromFile(new File(rutaAudio3));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaAudio3);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete11: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete11: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete11: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Same as aud1 for slot 4's recording.
     */
    public void aud4() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip()+"/auto/" + nombreAudio4);
        Uri file = Uri.fromFile(new File(rutaAudio4));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        // Al terminar la subida se borra el archivo local
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(@NonNull UploadTask.TaskSnapshot taskSnapshot) {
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
                        Toast.makeText(PresupuestoEditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Ubicación del archivo local
                        File archivo = new File(rutaAudio4);

                        // Verificar si el archivo existe
                        if (archivo.exists()) {
                            // Borrar el archivo
                            boolean borrado = archivo.delete();

                            // Verificar si el archivo fue borrado con éxito
                            if (borrado) {
                                Log.e("Archivos", "Archivo Delete12: Archivo eliminado correctamente");
                            } else {
                                Log.e("Archivos", "Archivo Delete12: No se pudo eliminar el archivo");
                            }
                        } else {
                            // El archivo no existe
                            Log.e("Archivos", "Archivo Delete12: El archivo no existe");
                        }
                    }
                });
    }

    /**
     * Leaving without saving deletes every local capture of all slots; empty paths delete nothing.
     * Remote files and the stored concept are not touched.
     */
    @Override
    public void onBackPressed() {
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
        Intent intent = new Intent(getApplicationContext(),ListaPtoConceptos.class);
        startActivity(intent);
        finish();
    }

}
