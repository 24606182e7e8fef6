/*
 * Loads one stored concept record from the server, lets the user edit its text, quantity, price,
 * discount and four media slots, and posts the result back. onCreate binds views and listeners and
 * calls conceptos(), whose reply fills ja1, fires the unit, product/service, type and service list
 * requests, and then has infoConcepto copy ja1 into the form and fetch stored attachments from
 * Firebase Storage. The four slots share the fields audios, num1 and num2, which each click sets
 * before calling a shared helper. Registrar validates and confirms, and Registrar2 posts, starts
 * uploads of new local files and returns to ListaConceptos.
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
import androidx.annotation.Nullable;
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
import mx.rendadex.techelkm.Configuracion;
import mx.rendadex.techelkm.Menu;
import mx.rendadex.techelkm.R;
import mx.rendadex.techelkm.Ubicacion.ListaUbicacion;
import mx.rendadex.techelkm.detectPlaca.DetectarPlaca;

import org.json.JSONArray;
import org.json.JSONException;
import org.opencv.android.OpenCVLoader;

/**
 * State lives in fields shared by the listeners and callbacks below. Nearly every flow first
 * stores a slot number or id in a field and then calls a helper that reads it, so a helper's
 * result depends on which click or callback last wrote that field.
 */
public class EditarConcepto extends Menu {
    /**
     * The suffix 1-4 names the media slot each button acts on. Grabar starts a recording, Stop
     * ends it, Pause toggles pause and resume, Borrar deletes the local recording and Cancel
     * leaves audio mode and brings back the camera placeholder. PlayN plays the slot's local
     * recording through playGrabacion. Play11, Play22, Play33 and Play44 play the audio already
     * stored for the record through playGrabacion2.
     */
    ImageButton btnRegistrar, btnMicrofonoItem, btnEscaner, btnEscaner2, btnMicrofonoDescripcion,
            btnMicrofonoCantidad, btnMicrofonoPrecio, btnMicrofonoDesc, btnCancel1, btnStop1, btnGrabar1,
            btnBorrar1, btnPlay1, btnPause1, btnPlay11, btnCancel2, btnStop2, btnGrabar2, btnBorrar2, btnPlay2, btnPause2, btnPlay22,
            btnCancel3, btnStop3, btnGrabar3, btnBorrar3, btnPlay3, btnPause3, btnPlay33, btnCancel4, btnStop4, btnGrabar4, btnBorrar4, btnPlay4, btnPause4, btnPlay44;
    /**
     * editTextCant, editTextPrecio and editTextDesc feed calcularTotal, which writes
     * editTextTotal. Registrar2 sends the description, quantity, price and total texts directly.
     * The discount reaches the server only through the descuento and descuento2 values that
     * calcularTotal derived from it, and the item text is sent only in free-text mode.
     */
    EditText editTextItem, editTextDescripcion, editTextCant, editTextPrecio, editTextTotal, editTextDesc;
    private Configuracion Conf;
    /**
     * For each slot n, camN is the empty-slot placeholder that opens the options dialog, viewN
     * previews a photo and videoN plays a video. The code switches their visibility to show what
     * the slot holds. An audio slot hides camN and shows its recording buttons instead of a
     * preview.
     */
    ImageView cam1, cam2, cam3, cam4, view1, view2, view3, view4;
    VideoView video1, video2, video3, video4;
    /**
     * combosTC2 and combosCC2 hold the type and service spinners shown in type/service mode
     * (radioButton1), and textTC1 and textTC2 are shown in free-text mode (radioButton2). onCreate
     * hides combos1 and combos2 when Conf.getFacturacion() returns "1" or "0", and it hides foto2
     * unconditionally.
     */
    LinearLayout combos1, combos2, foto2, combosTC2, combosCC2, textTC1, textTC2;
    TextView textViewDesc, txtFoto1, txtFoto2, txtFoto3, txtFoto4;
    LoadingProcess loadingProcess;
    /**
     * Cu is filled by cargarSpinnerUnidades and Cps by cargarSpinnerServiciosProductos. combotipo
     * and comboser are filled by cargarSpinnerTiposS and cargarSpinnerServicioS, and together they
     * drive the price lookup in costosdeTiposServicios.
     */
    Spinner Cu, Cps, combotipo, comboser;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * uri1, ruta1 and nombre1 describe the photo file that tomarFoto has just prepared, and uri2,
     * ruta2 and nombre2 describe the video file from grabarVideo. They are copied into the slot
     * fields (uri_imgN, rutaImagenN, nombreImagenN and the video equivalents) only when
     * onActivityResult receives RESULT_OK, so a cancelled capture leaves the slot as it was.
     */
    Uri uri1, uri2, uri_img1, uri_img2, uri_img3, uri_img4, uri_vid1, uri_vid2, uri_vid3, uri_vid4;
    /**
     * A non-empty nombreImagenN, nombreVideoN or nombreAudioN marks a new local file for slot N.
     * Registrar2 uploads the first non-empty one, checked in that order, and getParams sends that
     * name as archivoN through multiN. When all three are empty, the name stored in the record
     * (ja1 index 11 + N) is sent instead. The rutaXxxN fields hold the matching absolute paths
     * used for upload and deletion. The "" defaults matter because every check calls equals("") on
     * these fields, which would throw on null.
     */
    String nombre1, nombre2, ruta1, ruta2,
            multi1="", multi2="", multi3="", multi4="", concepto, concepto2,
            ter1, ter2, ter3, ter4, nombreImagen1 = "", nombreImagen2 = "", nombreImagen3 = "", nombreImagen4 = "",
            nombreVideo1 = "", nombreVideo2 = "", nombreVideo3 = "", nombreVideo4 = "", rutaImagen1 = "", rutaImagen2 = "", rutaImagen3 = "", rutaImagen4 = "",
            rutaVideo1 = "", rutaVideo2 = "", rutaVideo3 = "", rutaVideo4 = "", nombreAudio1 = "", nombreAudio2 = "", nombreAudio3 = "", nombreAudio4 = "", rutaAudio1 = "",
            rutaAudio2 = "",rutaAudio3 = "",rutaAudio4 = "", idTextidTiposS, idTextServiciosS;
    RadioGroup radioGroup;
    /**
     * ja1 holds the concept record from conceptos, ja2 the product/service list, ja3 the unit
     * list, ja4 the type list and ja5 the service list. costosdeTiposServicios later reuses ja5
     * for its price reply. The lists are flat arrays read in fixed-size groups by index, not
     * arrays of objects.
     */
    JSONArray ja1, ja2, ja3, ja4, ja5, ja6;
    /**
     * num1 is the photo request code of the current slot (1-4), num2 its video request code (5-8),
     * and audios the slot number (1-4) read by the recording and playback helpers. Each camN click
     * sets all three. The long-press handlers set only num1 and num2 before opening
     * mostrarDialogoOpciones.
     */
    int num1, num2, audios;
    /**
     * Together with photo codes 1-4, video codes 5-8 and the speech codes below, these make
     * fifteen distinct request codes from 1 to 15. That is what lets onActivityResult tell every
     * result apart by requestCode alone, so a new code must avoid that range.
     */
    private static final int REQUEST_CODE_SCAN = 11;
    private static final int REQUEST_CODE_SCAN2 = 12;
    /**
     * Each constant is both a field tag and the request code that iniciarEntradVoz passes to
     * startActivityForResult, so the speech result is routed back to the right EditText.
     */
    private static final int TXT_ITEM = 9, TXT_DESCRIPCION = 10, TXT_CANTIDAD = 13, TXT_PRECIO = 14, TXT_DESC = 15;
    /**
     * A value of -1 means no choice. The idEditarXxx fields are the ids stored in the record and
     * only pick the spinners' starting positions. The idXxx fields are written by the spinner
     * listeners and are what Registrar checks and Registrar2 sends. idTiposS and idServiciosS
     * therefore stay -1 until the type and service spinners report a selection.
     */
    private int idUnidades = -1, idProdServ = -1, idEditarUnidades = -1, idEditarProdServ = -1, idTiposS = -1, idServiciosS = -1, idEditarTiposS = -1, idEditarServiciosS = -1;
    private MediaRecorder mediaRecorder1;
    /**
     * Each isPausedN flag tracks whether slot N's recorder is paused, so that pausarGrabacion can
     * use the same button to both pause and resume.
     */
    private MediaPlayer mediaPlayer1;boolean isPaused1 = false;
    private MediaRecorder mediaRecorder2;
    private MediaPlayer mediaPlayer2;boolean isPaused2 = false;
    private MediaRecorder mediaRecorder3;
    private MediaPlayer mediaPlayer3;boolean isPaused3 = false;
    private MediaRecorder mediaRecorder4;
    /**
     * userInteraction stays false until the conceptos reply arrives, so the radio listener ignores
     * changes made before the record is known. combo11 and combo22 become true when the type and
     * service spinners report a selection. costosdeTiposServicios sends its request only once both
     * are true.
     */
    private MediaPlayer mediaPlayer4;boolean isPaused4 = false, userInteraction = false, combo11 = false, combo22 = false;
    /**
     * Detectors 1-8 are created in onActivityResult after a photo capture (1-4) or video capture
     * (5-8). Detectors 9-16 are created in infoConcepto for stored media, two per slot: one for an
     * image and one for a video. The touch lambdas read these fields when a touch arrives, so each
     * detector must stay assigned while its view is shown.
     */
    private GestureDetector gestureDetector1, gestureDetector2, gestureDetector3, gestureDetector4, gestureDetector5, gestureDetector6, gestureDetector7, gestureDetector8,
            gestureDetector9, gestureDetector10, gestureDetector11, gestureDetector12, gestureDetector13, gestureDetector14, gestureDetector15, gestureDetector16;
    /**
     * uri_audioN is the download URL of the slot's stored audio and stays null until
     * infoConcepto's request succeeds; playGrabacion2 returns early while it is null. descuento_tt
     * and descuento_t are the discount label and value shown in the Registrar confirmation dialog.
     */
    String idTextidTiposS2, idTextServiciosS2, uri_audio1, uri_audio2, uri_audio3, uri_audio4, descuento_t, descuento_tt;
    /**
     * descuento is the discount as an amount and descuento2 as a percentage. Both are derived by
     * calcularTotal, and Registrar2 sends them as descuento_total and descuento.
     */
    double descueto, descuento, descuento2;
    /**
     * Set once in onCreate from OpenCVLoader.initDebug(). It decides whether a captured photo goes
     * through DetectarPlaca.fechaHoraFoto or is kept as decoded.
     */
    private boolean opencvCargado = false;
    // Rejects any input that contains whitespace
    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // One space character anywhere in the inserted range rejects the whole insertion by
            // returning "". Pasting "AB C" therefore inserts nothing rather than "ABC". Returning
            // null keeps the text exactly as entered.
            for (int i = start; i < end; i++) {
                if (Character.isSpaceChar(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };
    /**
     * Binds every view, wires the listeners and ends by calling conceptos(). The spinners, the
     * price and the media slots are filled only once that request answers. The TextWatcher and
     * focus listeners are all registered before conceptos() can answer, so the record's values
     * trigger a total recalculation as they are written.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editarconcepto);
        Conf = new Configuracion(this);
        btnRegistrar = (ImageButton) findViewById(R.id.btnRegistrar);
        btnMicrofonoItem = (ImageButton) findViewById(R.id.btnMicrofonoItem);
        btnEscaner = (ImageButton) findViewById(R.id.btnScanner);
        btnEscaner2 = (ImageButton) findViewById(R.id.btnScanner2);
        btnMicrofonoDescripcion = (ImageButton) findViewById(R.id.btnMicrofonoDescripcion);
        btnMicrofonoCantidad = (ImageButton) findViewById(R.id.btnMicrofonoCantidad);
        btnMicrofonoPrecio = (ImageButton) findViewById(R.id.btnMicrofonoPrecio);
        btnMicrofonoDesc = (ImageButton) findViewById(R.id.btnMicrofonoDesc);
        editTextItem = (EditText) findViewById(R.id.editTextItem);
        editTextDescripcion = (EditText) findViewById(R.id.editTextDescripcion);
        editTextCant = (EditText) findViewById(R.id.editTextCant);
        editTextPrecio = (EditText) findViewById(R.id.editTextPrecio);
        editTextTotal = (EditText) findViewById(R.id.editTextTotal);
        editTextDesc = (EditText) findViewById(R.id.editTextDesc);
        textViewDesc = (TextView) findViewById(R.id.textViewDesc);
        loadingProcess = new LoadingProcess(this);
        Cu = (Spinner) findViewById(R.id.combounidad);
        Cps = (Spinner) findViewById(R.id.combops);
        foto2 = (LinearLayout) findViewById(R.id.foto2);
        // setFilters replaces any filters from the layout with AllCaps. TextView applies filters
        // to setText as well as to typing, so scanner and speech results placed in these two
        // fields are uppercased too.
        editTextItem.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        editTextDescripcion.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        btnCancel1 = (ImageButton) findViewById(R.id.btnCancel1);
        btnStop1 = (ImageButton) findViewById(R.id.btnStop1);
        btnGrabar1 = (ImageButton) findViewById(R.id.btnGrabar1);
        btnBorrar1 = (ImageButton) findViewById(R.id.btnBorrar1);
        btnPlay1 = (ImageButton) findViewById(R.id.btnPlay1);
        btnPause1 = (ImageButton) findViewById(R.id.btnPause1);
        btnPlay11 = (ImageButton) findViewById(R.id.btnPlay11);
        btnCancel2 = (ImageButton) findViewById(R.id.btnCancel2);
        btnStop2 = (ImageButton) findViewById(R.id.btnStop2);
        btnGrabar2 = (ImageButton) findViewById(R.id.btnGrabar2);
        btnBorrar2 = (ImageButton) findViewById(R.id.btnBorrar2);
        btnPlay2 = (ImageButton) findViewById(R.id.btnPlay2);
        btnPause2 = (ImageButton) findViewById(R.id.btnPause2);
        btnPlay22 = (ImageButton) findViewById(R.id.btnPlay22);
        btnCancel3 = (ImageButton) findViewById(R.id.btnCancel3);
        btnStop3 = (ImageButton) findViewById(R.id.btnStop3);
        btnGrabar3 = (ImageButton) findViewById(R.id.btnGrabar3);
        btnBorrar3 = (ImageButton) findViewById(R.id.btnBorrar3);
        btnPlay3 = (ImageButton) findViewById(R.id.btnPlay3);
        btnPause3 = (ImageButton) findViewById(R.id.btnPause3);
        btnPlay33 = (ImageButton) findViewById(R.id.btnPlay33);
        btnCancel4 = (ImageButton) findViewById(R.id.btnCancel4);
        btnStop4 = (ImageButton) findViewById(R.id.btnStop4);
        btnGrabar4 = (ImageButton) findViewById(R.id.btnGrabar4);
        btnBorrar4 = (ImageButton) findViewById(R.id.btnBorrar4);
        btnPlay4 = (ImageButton) findViewById(R.id.btnPlay4);
        btnPause4 = (ImageButton) findViewById(R.id.btnPause4);
        btnPlay44 = (ImageButton) findViewById(R.id.btnPlay44);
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
        txtFoto1 = (TextView) findViewById(R.id.text1);
        txtFoto2 = (TextView) findViewById(R.id.text2);
        txtFoto3 = (TextView) findViewById(R.id.text3);
        txtFoto4 = (TextView) findViewById(R.id.text4);
        // Root of the default Firebase Storage bucket. Every upload and download below uses the
        // child path Conf.getNip() + "/auto/" + fileName, so stored file names are unique only
        // within that folder.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        radioGroup = findViewById(R.id.radioGroupTipoC);
        combosTC2 = findViewById(R.id.combosTC2);
        combosCC2 = findViewById(R.id.combosCC2);
        combotipo = (Spinner) findViewById(R.id.combotipo);
        comboser = (Spinner) findViewById(R.id.comboser);
        textTC1 = findViewById(R.id.textTC1);
        textTC2 = findViewById(R.id.textTC2);

        // The original background is captured before any mode switch. Once radioButton1 has
        // replaced it with the grey colour, radioButton2 can restore the exact drawable.
        Drawable fondoOriginal = editTextPrecio.getBackground();

        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // conceptos sets userInteraction to true before calling radioGroup.check, so the check
            // made for the loaded record also runs this listener, but only if the checked button
            // actually changes. The record values written after that check, and later by
            // infoConcepto, then overwrite the resets done here.
            if (userInteraction) {
                // Type/service mode: the price field is locked and greyed because
                // costosdeTiposServicios supplies the price. The item text is cleared because
                // Registrar2 sends a "DEF-" code instead. The quantity is reset to "0", which
                // recomputes the total through the watcher.
                if (checkedId == R.id.radioButton1) {
                    combosTC2.setVisibility(View.VISIBLE);
                    combosCC2.setVisibility(View.VISIBLE);
                    textTC1.setVisibility(View.GONE);
                    textTC2.setVisibility(View.GONE);
                    editTextPrecio.setEnabled(false);
                    editTextPrecio.setBackgroundResource(R.color.colorGris);
                    editTextItem.setText("");
                    editTextCant.setText("0");

                } else if (checkedId == R.id.radioButton2) {
                    // Free-text mode: both spinners go back to position 0, the placeholder. The
                    // new selection is reported to their listeners, which can start a price
                    // request with the placeholder ids. The price field is unlocked, its
                    // background restored and its text set to "0".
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

        // Both tested values hide the same two rows. Any other value leaves them as the layout
        // declares. Registrar2 applies the same two values again when it forces clave_unidad and
        // clave_prodserv to 0.
        if(Conf.getFacturacion().equals("1")){
            combos1.setVisibility(View.GONE);
            combos2.setVisibility(View.GONE);
        }else if(Conf.getFacturacion().equals("0")){
            combos1.setVisibility(View.GONE);
            combos2.setVisibility(View.GONE);
        }

        // Each microphone button starts speech recognition with its own prompt. The field constant
        // it passes returns as the request code, and onActivityResult uses it to pick which
        // EditText receives the text.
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
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and shown as pressed before Registrar runs, so a second
                // tap cannot submit twice. Registrar's validation failures, the confirmation's
                // negative choice and Registrar2's network error re-enable it through
                // habilitarBotones.
                btnRegistrar.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRegistrar, 0);
                loadingProcess.show();
                Registrar();
            }
        });

        // Slot 1 uses photo request code 1, video request code 5 and audio slot 1. The dialog's
        // handlers read these three fields, so they must be set before mostrarDialogoOpciones is
        // called.
        cam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
        // foto2 is hidden here, and no code in this class makes it visible again.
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

        // Each scanner screen returns its text in an extra: "codigo" fills the item field and
        // "codigoD" fills the description, both handled in onActivityResult.
        btnEscaner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditarConcepto.this, LectorConcepto2.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
            }
        });

        btnEscaner2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditarConcepto.this, LectorConcepto3.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN2);
            }
        });

        // Disabled because only calcularTotal and infoConcepto write the total. Registrar later
        // reads it back with Double.parseDouble.
        editTextTotal.setEnabled(false);
        // The discount field, label and microphone are shown only when Conf.getDescuento() is "1".
        // getDescuentoT() then chooses percentage ("0") or amount ("1"). calcularTotal and
        // Registrar test the same flags, so the three must stay in step.
        if (Conf.getDescuento().equals("1")) {
            textViewDesc.setVisibility(View.VISIBLE);
            editTextDesc.setVisibility(View.VISIBLE);
            btnMicrofonoDesc.setVisibility(View.VISIBLE);
            if (Conf.getDescuentoT().equals("0")) {
                textViewDesc.setText("Descuento %:");
            }
            else if (Conf.getDescuentoT().equals("1")){
                textViewDesc.setText("Descuento $:");
            }
        } else {
            textViewDesc.setVisibility(View.GONE);
            editTextDesc.setVisibility(View.GONE);
            btnMicrofonoDesc.setVisibility(View.GONE);
        }
        // One watcher is shared by quantity, price and discount. Every text change, including
        // programmatic setText calls from infoConcepto, speech results and the focus placeholders,
        // runs calcularTotal.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calcularTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        };
        // The keyboard offers digits and a decimal point. Speech results and setText can still
        // insert other characters, which is why calcularTotal catches NumberFormatException.
        editTextCant.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextPrecio.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextDesc.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editTextCant.addTextChangedListener(textWatcher);
        editTextPrecio.addTextChangedListener(textWatcher);
        editTextDesc.addTextChangedListener(textWatcher);
        // initDebug loads the OpenCV native library packaged with the app. The outcome is stored
        // in opencvCargado instead of stopping the screen, so photos still work without it.
        if (!OpenCVLoader.initDebug()) {
            opencvCargado = false;
            Log.e("OpenCV", "No se pudo cargar OpenCV");
        } else {
            opencvCargado = true;
            Log.d("OpenCV", "OpenCV cargado correctamente");
        }
        // Starts the load chain. The unit, product/service, type and service lists and the form
        // values all wait for this request's reply.
        conceptos();

        // Uses "0" as a placeholder. Focusing a field that reads exactly "0" empties it, and
        // leaving it empty puts "0" back. Other values such as "0.0" are left alone. Each change
        // goes through the watcher, so the total follows.
        editTextCant.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextCant.getText().toString().equals("0")) {
                    editTextCant.setText("");
                } else if (!hasFocus && editTextCant.getText().toString().isEmpty()) {
                    editTextCant.setText("0");
                }
            }
        });
        editTextPrecio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextPrecio.getText().toString().equals("0")) {
                    editTextPrecio.setText("");
                } else if (!hasFocus && editTextPrecio.getText().toString().isEmpty()) {
                    editTextPrecio.setText("0");
                }
            }
        });
        editTextDesc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextDesc.getText().toString().equals("0")) {
                    editTextDesc.setText("");
                } else if (!hasFocus && editTextDesc.getText().toString().isEmpty()) {
                    editTextDesc.setText("0");
                }
            }
        });
        editTextTotal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && editTextTotal.getText().toString().equals("0")) {
                    editTextTotal.setText("");
                } else if (!hasFocus && editTextTotal.getText().toString().isEmpty()) {
                    editTextTotal.setText("0");
                }
            }
        });
        // Leaves audio mode for slot 1. All its recording and playback buttons are hidden,
        // including Play11 for stored audio, and cam1 returns. borrarGrabacion deletes only the
        // local recording and clears nombreAudio1. For a slot that showed stored audio, Registrar2
        // keeps sending the name from ja1.
        btnCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
                btnCancel1.setVisibility(View.GONE);
                btnStop1.setVisibility(View.GONE);
                btnGrabar1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
                btnBorrar1.setVisibility(View.GONE);
                btnPlay11.setVisibility(View.GONE);
                btnPlay1.setVisibility(View.GONE);
                cam1.setVisibility(View.VISIBLE);
                borrarGrabacion();
            }
        });
        // Same as slot 1's cancel, for slot 2 with Play22 and cam2. audios is set first because
        // borrarGrabacion picks the file by that field.
        btnCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 2;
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
                audios = 3;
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
                audios = 4;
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
        // Sets the slot before the permission check because grabarAudio reads audios. The same
        // applies when the system grant arrives later in onRequestPermissionsResult (code 200).
        btnGrabar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =1;
                pedirPermisoAudio();
            }
        });
        btnGrabar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =2;
                pedirPermisoAudio();
            }
        });
        btnGrabar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =3;
                pedirPermisoAudio();
            }
        });
        btnGrabar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =4;
                pedirPermisoAudio();
            }
        });
        // detenerGrabacion stops and releases the recorder of the slot named by audios. It does
        // nothing if that slot's recorder is null, meaning no recording was started.
        btnStop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =1;
                detenerGrabacion();
            }
        });
        btnStop2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =2;
                detenerGrabacion();
            }
        });
        btnStop3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =3;
                detenerGrabacion();
            }
        });
        btnStop4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =4;
                detenerGrabacion();
            }
        });
        // The pause button also resumes, because pausarGrabacion toggles on isPaused1. Stop and
        // Pause stay visible so the recording can be ended from either state.
        btnPause1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =1;
                btnStop1.setVisibility(View.VISIBLE);
                btnPause1.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });
        btnPause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =2;
                btnStop2.setVisibility(View.VISIBLE);
                btnPause2.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });
        btnPause3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =3;
                btnStop3.setVisibility(View.VISIBLE);
                btnPause3.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });
        btnPause4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios =4;
                btnStop4.setVisibility(View.VISIBLE);
                btnPause4.setVisibility(View.VISIBLE);
                pausarGrabacion();
            }
        });
        // Returns slot 1 to its state before recording: Cancel and Record are shown, and Stop,
        // Pause, Delete and Play are hidden. The local file is deleted and nombreAudio1 cleared,
        // so Registrar2 will not upload it.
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
                audios =2;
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
                audios =3;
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
                audios =4;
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
        // Plays slot 1's local recording from rutaAudio1. Each press creates a fresh MediaPlayer
        // in playGrabacion.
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

        // Plays the audio already stored for slot 1 by streaming uri_audio1. Nothing plays until
        // infoConcepto has obtained that URL.
        btnPlay11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 1;
                playGrabacion2();
            }
        });
        btnPlay22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 2;
                playGrabacion2();
            }
        });
        btnPlay33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 3;
                playGrabacion2();
            }
        });
        btnPlay44.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios = 4;
                playGrabacion2();
            }
        });
    }

    /**
     * The item index selects the action: 0 photo, 1 video, 2 audio, 3 delete, 4 close. None of
     * them takes a slot argument. They act on num1, num2 or audios, which the caller must have set
     * for the intended slot.
     */
    private void mostrarDialogoOpciones() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecciona una opción");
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
                        controlesAudio();
                        break;
                    case 3:
                        Eliminar();
                        break;
                    case 4:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Requests the type list with the valet and commerce ids. The reply may be several JSON arrays
     * back to back, and replacing "][" with "," merges them into one flat array. For example,
     * ["1","a"]["2","b"] becomes ["1","a","2","b"].
     */
    private void listaTiposS() {
        String URL = "https://servicio.example/app/t_29.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String r = response.replace("][", ",");
                if (r.length() > 0) {
                    try {
                        // A reply that is not valid JSON after the merge is only logged. combotipo
                        // then keeps its previous adapter, which is empty on first load.
                        ja4 = new JSONArray(r);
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the type spinner from ja4, read in groups of 7 entries, with the placeholder built
     * from "-1" in position 0. The adapter is set only after the loop, so a malformed array,
     * caught below, leaves the spinner unchanged.
     */
    public void cargarSpinnerTiposS() {
        try {
            List<Opcion> listTiposS = new ArrayList<>();
            Opcion sin_selccionar = new Opcion("-1","Selcciona Tipos...");
            listTiposS.add(sin_selccionar);
            // Index k is the id and k+3 the label of each group. For a 14-entry array, k takes 0
            // and 7, producing options (ja4[0], ja4[3]) and (ja4[7], ja4[10]). A length that is
            // not a multiple of 7 makes getString throw.
            for(int k = 0; k < ja4.length(); k=k+7){
                Opcion lk = new Opcion(ja4.getString(k+0), ja4.getString(k+3));
                listTiposS.add(lk);
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listTiposS);
            combotipo.setAdapter(adapter1);
            int posicionSeleccionada1 = 0;
            // Selects the type stored in the record. idEditarTiposS stays -1 in free-text mode.
            // When no option matches, position 0, the placeholder, stays selected.
            for (int i = 0; i < listTiposS.size(); i++) {
                if (listTiposS.get(i).getId() == idEditarTiposS) {
                    posicionSeleccionada1 = i;
                    break;
                }
            }
            combotipo.setSelection(posicionSeleccionada1);
            // Records the starting item's text right away, so Registrar has a label even before
            // the listener reports the selection.
            idTextidTiposS = combotipo.getItemAtPosition(posicionSeleccionada1).toString();
            // The listener is attached after setSelection. Spinner reports its current selection
            // to a new listener on its next layout, so the stored type is normally reported once
            // on load, setting idTiposS and combo11.
            combotipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idTiposS = ((Opcion) opcionSeleccionada).getId();
                    idTextidTiposS = ((Opcion) opcionSeleccionada).getNombre();
                    combo11 = true;
                    // Each type change retries the price lookup. The request goes out only when
                    // both combo11 and combo22 are true, meaning both spinners have reported.
                    costosdeTiposServicios();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idTiposS = -1;combo11 = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same request and "][" merge as listaTiposS, for the service list, with the reply going into
     * ja5.
     */
    private void listaServicioS() {
        String URL = "https://servicio.example/app/t_30.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String r = response.replace("][", ",");
                if (r.length() > 0) {
                    try {
                        ja5 = new JSONArray(r);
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
     * Builds the service spinner from ja5 in groups of 7, with the id at k and the label at k+3,
     * and preselects idEditarServiciosS. The placeholder and malformed-array handling are the same
     * as for the type spinner.
     */
    public void cargarSpinnerServicioS() {
        try {
            List<Opcion> listServicioSS = new ArrayList<>();
            Opcion sin_selccionar2 = new Opcion("-1","Selcciona Servicios...");
            listServicioSS.add(sin_selccionar2);
            for(int k = 0; k < ja5.length(); k=k+7) {
                Opcion lm = new Opcion(ja5.getString(k + 0), ja5.getString(k + 3));
                listServicioSS.add(lm);
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listServicioSS);
            comboser.setAdapter(adapter1);
            int posicionSeleccionada2 = 0;
            for (int i = 0; i < listServicioSS.size(); i++) {
                if (listServicioSS.get(i).getId() == idEditarServiciosS) {
                    posicionSeleccionada2 = i;
                    break;
                }
            }
            // The starting label is stored before any selection event, just as for the type
            // spinner.
            comboser.setSelection(posicionSeleccionada2);
            idTextServiciosS = comboser.getItemAtPosition(posicionSeleccionada2).toString();
            comboser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idServiciosS = ((Opcion) opcionSeleccionada).getId();
                    idTextServiciosS = ((Opcion) opcionSeleccionada).getNombre();
                    combo22 = true;
                    // Together with the type listener, this means the price request can be sent
                    // twice on load: once when each spinner reports, and only after both have.
                    costosdeTiposServicios();
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    idServiciosS = -1;combo22 = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the price of the chosen type and service pair. Ids of -1 are sent if a placeholder
     * is selected. The merged reply replaces ja5, the service spinner's adapter is already built
     * from the earlier array, and entry 5 becomes the price.
     */
    private void costosdeTiposServicios(){
        if(combo11 && combo22){
            String URL = "https://servicio.example/app/t_31.php";
            RequestQueue requestQueue = Volley.newRequestQueue(this);
            StringRequest stringRequest    = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String r = response.replace("][",",");
                    if (r.length() > 0) {
                        try {
                            ja5 = new JSONArray(r);
                            // Writing the price into the locked field fires the watcher, so the
                            // total updates without the user typing.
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
                    params.put("id_tipo",String.valueOf(idTiposS));
                    params.put("id_servicio",String.valueOf(idServiciosS));
                    return params;
                }
            };
            requestQueue.add(stringRequest);
        }
    }
    /**
     * Prepares a file in the app's external Pictures folder and asks a camera app to write the
     * photo there. onActivityResult then adopts the pending uri1, ruta1 and nombre1 for the slot.
     */
    public void tomarFoto() {
        Calendar fecha1 = Calendar.getInstance();
        // The timestamp is year, month, day, hour, minute and second as 14 digits. Calendar months
        // count from 0, hence the +1. Two captures within the same second get the same name and
        // therefore the same file.
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                fecha1.get(Calendar.YEAR),
                fecha1.get(Calendar.MONTH) + 1,
                fecha1.get(Calendar.DAY_OF_MONTH),
                fecha1.get(Calendar.HOUR_OF_DAY),
                fecha1.get(Calendar.MINUTE),
                fecha1.get(Calendar.SECOND));
        // The name ends in "png" even though onActivityResult rewrites the file as JPEG.
        // infoConcepto recognises images by that "png" extension when the record is loaded again.
        nombre1 = "img" + timestamp + ".png";
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), nombre1);
        ruta1 = foto.getAbsolutePath();
        // The authority must equal the FileProvider authority declared in the manifest, or
        // getUriForFile throws IllegalArgumentException.
        uri1 = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);
        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // num1 is used as the request code, so the photo comes back to the onActivityResult branch
        // for slot 1, 2, 3 or 4.
        startActivityForResult(intentCaptura, num1);
    }

    /**
     * Same as tomarFoto for video. The mp4 file goes in the Movies folder, and the request code is
     * num2 (5-8), which onActivityResult maps back to slot num2 - 4.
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
        nombre2 = "vid" + timestamp2 + ".mp4";
        File video = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), nombre2);
        ruta2 = video.getAbsolutePath();
        uri2 = FileProvider.getUriForFile(this, getPackageName() + ".provider", video);
        Intent intentCaptura = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intentCaptura, num2);
    }
    /**
     * Only swaps slot N's camera placeholder for its Record and Cancel buttons. Recording starts
     * later through btnGrabarN, pedirPermisoAudio and grabarAudio.
     */
    public void controlesAudio(){
        if(audios == 1){
            cam1.setVisibility(View.GONE);
            btnCancel1.setVisibility(View.VISIBLE);
            btnGrabar1.setVisibility(View.VISIBLE);
        }else if(audios == 2){
            cam2.setVisibility(View.GONE);
            btnCancel2.setVisibility(View.VISIBLE);
            btnGrabar2.setVisibility(View.VISIBLE);
        }else if(audios == 3){
            cam3.setVisibility(View.GONE);
            btnCancel3.setVisibility(View.VISIBLE);
            btnGrabar3.setVisibility(View.VISIBLE);
        }else if(audios == 4){
            cam4.setVisibility(View.GONE);
            btnCancel4.setVisibility(View.VISIBLE);
            btnGrabar4.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Creates a new recorder for slot audios, writing a timestamped .3gp file in the app's Music
     * folder. The name and path are stored before prepare(), so they are set even if starting
     * fails.
     */
    public void grabarAudio(){
        Calendar fecha3 = Calendar.getInstance();
        String timestamp3 = String.format("%04d%02d%02d%02d%02d%02d",
                fecha3.get(Calendar.YEAR),
                fecha3.get(Calendar.MONTH)+1,
                fecha3.get(Calendar.DAY_OF_MONTH),
                fecha3.get(Calendar.HOUR_OF_DAY),
                fecha3.get(Calendar.MINUTE),
                fecha3.get(Calendar.SECOND)
        );
        if(audios == 1){
            nombreAudio1 = "audio" + timestamp3 + ".3gp";
            File audio = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), nombreAudio1);
            rutaAudio1 = audio.getAbsolutePath();
            mediaRecorder1 = new MediaRecorder();
            // MediaRecorder requires this order: source, then output format, then output file and
            // encoder, and only then prepare() and start(). Changing the order throws
            // IllegalStateException.
            mediaRecorder1.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder1.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder1.setOutputFile(rutaAudio1);
            mediaRecorder1.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                // On success, Record and Cancel give way to Stop and Pause. On IOException only a
                // toast appears, and the buttons stay as they were.
                mediaRecorder1.prepare();
                mediaRecorder1.start();
                btnGrabar1.setVisibility(View.GONE);
                btnCancel1.setVisibility(View.GONE);
                btnStop1.setVisibility(View.VISIBLE);
                btnPause1.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(EditarConcepto.this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Error al iniciar grabación...");
            }
        } else if(audios == 2){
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
                ToastValet.mostrarToastCorrecto(EditarConcepto.this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Error al iniciar grabación...");
            }
        } else if(audios == 3){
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
                ToastValet.mostrarToastCorrecto(EditarConcepto.this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Error al iniciar grabación...");
            }
        } else if(audios == 4){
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
                ToastValet.mostrarToastCorrecto(EditarConcepto.this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Error al iniciar grabación...");
            }
        }
    }
    /**
     * stop() finalises the file and release() frees the recorder. Setting the field to null lets
     * the next grabarAudio create a new one and keeps a second Stop from reaching a released
     * recorder.
     */
    private void detenerGrabacion() {
        if(audios == 1) {
            if (mediaRecorder1 != null) {
                mediaRecorder1.stop();
                mediaRecorder1.release();
                mediaRecorder1 = null;
                btnStop1.setVisibility(View.GONE);
                btnPause1.setVisibility(View.GONE);
                btnGrabar1.setVisibility(View.GONE);
                btnBorrar1.setVisibility(View.VISIBLE);
                btnPlay1.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(EditarConcepto.this, "Grabación finalizada...");
            }
        }else if(audios == 2) {
            if (mediaRecorder2 != null) {
                mediaRecorder2.stop();
                mediaRecorder2.release();
                mediaRecorder2 = null;
                btnStop2.setVisibility(View.GONE);
                btnPause2.setVisibility(View.GONE);
                btnGrabar2.setVisibility(View.GONE);
                btnBorrar2.setVisibility(View.VISIBLE);
                btnPlay2.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(EditarConcepto.this, "Grabación finalizada...");
            }
        }else if(audios == 3) {
            if (mediaRecorder3 != null) {
                mediaRecorder3.stop();
                mediaRecorder3.release();
                mediaRecorder3 = null;
                btnStop3.setVisibility(View.GONE);
                btnPause3.setVisibility(View.GONE);
                btnGrabar3.setVisibility(View.GONE);
                btnBorrar3.setVisibility(View.VISIBLE);
                btnPlay3.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(EditarConcepto.this, "Grabación finalizada...");
            }
        }else if(audios == 4) {
            if (mediaRecorder4 != null) {
                mediaRecorder4.stop();
                mediaRecorder4.release();
                mediaRecorder4 = null;
                btnStop4.setVisibility(View.GONE);
                btnPause4.setVisibility(View.GONE);
                btnGrabar4.setVisibility(View.GONE);
                btnBorrar4.setVisibility(View.VISIBLE);
                btnPlay4.setVisibility(View.VISIBLE);
                ToastValet.mostrarToastCorrecto(EditarConcepto.this, "Grabación finalizada...");
            }
        }
    }
    /**
     * Toggles pause and resume for slot audios using its isPausedN flag. MediaRecorder.pause and
     * resume exist only from Android 7.0 (API 24, VERSION_CODES.N), so older devices get an error
     * toast and keep recording.
     */
    private void pausarGrabacion() {
        if(audios == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(!isPaused1) {
                    mediaRecorder1.pause();
                    isPaused1 = true;
                    ToastValet.mostrarToastMensaje(EditarConcepto.this, "Grabación pausada...");
                } else {
                    mediaRecorder1.resume();
                    isPaused1 = false;
                    ToastValet.mostrarToastMensaje(EditarConcepto.this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Tu Android no permite pausar grabación...");
            }
        } else if(audios == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(!isPaused2) {
                    mediaRecorder2.pause();
                    isPaused2 = true;
                    ToastValet.mostrarToastMensaje(EditarConcepto.this, "Grabación pausada...");
                } else {
                    mediaRecorder2.resume();
                    isPaused2 = false;
                    ToastValet.mostrarToastMensaje(EditarConcepto.this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Tu Android no permite pausar grabación...");
            }
        }else if(audios == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(!isPaused3) {
                    mediaRecorder3.pause();
                    isPaused3 = true;
                    ToastValet.mostrarToastMensaje(EditarConcepto.this, "Grabación pausada...");
                } else {
                    mediaRecorder3.resume();
                    isPaused3 = false;
                    ToastValet.mostrarToastMensaje(EditarConcepto.this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Tu Android no permite pausar grabación...");
            }
        }else if(audios == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if(!isPaused4) {
                    mediaRecorder4.pause();
                    isPaused4 = true;
                    ToastValet.mostrarToastMensaje(EditarConcepto.this, "Grabación pausada...");
                } else {
                    mediaRecorder4.resume();
                    isPaused4 = false;
                    ToastValet.mostrarToastMensaje(EditarConcepto.this, "Grabación reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Tu Android no permite pausar grabación...");
            }
        }
    }
    /**
     * Deletes the local recording file of the slot chosen by audios and clears its name.
     */
    private void borrarGrabacion() {
        if(audios == 1) {
            File audio1 = new File(rutaAudio1);
            audio1.delete();
            nombreAudio1 = "";
        } else if(audios == 2) {
            File audio2 = new File(rutaAudio2);
            audio2.delete();
            nombreAudio2 = "";
        }else if(audios == 3) {
            File audio3 = new File(rutaAudio3);
            audio3.delete();
            nombreAudio3 = "";
        }else if(audios == 4) {
            File audio4 = new File(rutaAudio4);
            audio4.delete();
            nombreAudio4 = "";
        }
    }
    /**
     * Plays the slot's local recording. prepare() is synchronous, which works because the source
     * is a local file. Any IOException, such as a missing file, is only logged.
     */
    private void playGrabacion() {
        if(audios == 1) {
            mediaPlayer1 = new MediaPlayer();
            try {
                mediaPlayer1.setDataSource(rutaAudio1);
                mediaPlayer1.prepare();
                mediaPlayer1.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(audios == 2) {
            mediaPlayer2 = new MediaPlayer();
            try {
                mediaPlayer2.setDataSource(rutaAudio2);
                mediaPlayer2.prepare();
                mediaPlayer2.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(audios == 3) {
            mediaPlayer3 = new MediaPlayer();
            try {
                mediaPlayer3.setDataSource(rutaAudio3);
                mediaPlayer3.prepare();
                mediaPlayer3.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(audios == 4) {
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
     * Streams the slot's stored audio from its download URL. prepareAsync keeps network buffering
     * off the main thread, and start runs in the prepared callback. Nothing happens while the URL
     * is still null.
     */
    private void playGrabacion2() {
        if(audios == 1) {
            if (uri_audio1 == null) return;
            mediaPlayer1 = new MediaPlayer();
            try {
                mediaPlayer1.setDataSource(uri_audio1);
                mediaPlayer1.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer1.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if(audios == 2) {
            if (uri_audio2 == null) return;
            mediaPlayer2 = new MediaPlayer();
            try {
                mediaPlayer2.setDataSource(uri_audio2);
                mediaPlayer2.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer2.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(audios == 3) {
            if (uri_audio3 == null) return;
            mediaPlayer3 = new MediaPlayer();
            try {
                mediaPlayer3.setDataSource(uri_audio3);
                mediaPlayer3.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer3.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if(audios == 4) {
            if (uri_audio4 == null) return;
            mediaPlayer4 = new MediaPlayer();
            try {
                mediaPlayer4.setDataSource(uri_audio4);
                mediaPlayer4.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer4.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Recomputes the total from quantity, price and discount and writes it with two decimals. It
     * also sets descuento and descuento2, which Registrar and Registrar2 read later.
     */
    private void calcularTotal() {
        try {
            double valor1 = 0;
            double valor2 = 0;
            double valor3 = 0;
            // An empty field counts as 0. Clearing the quantity while editing therefore shows a
            // total of "0.00" until a number is typed.
            if (!editTextCant.getText().toString().isEmpty()) {
                valor1 = Double.parseDouble(editTextCant.getText().toString());
            }
            if (!editTextPrecio.getText().toString().isEmpty()) {
                valor2 = Double.parseDouble(editTextPrecio.getText().toString());
            }
            if (!editTextDesc.getText().toString().isEmpty()) {
                valor3 = Double.parseDouble(editTextDesc.getText().toString());
            }
            if (Conf.getDescuento().equals("1")) {
                if (Conf.getDescuentoT().equals("0")) {
                    // Percentage mode. With quantity 2, price 150 and discount 10: z = 300,
                    // descuento = 10 * 300 / 100 = 30, descuento2 = 10, and the total is "270.00".
                    double z = valor1 * valor2;
                    descuento = valor3 * z / 100;
                    descuento2 = valor3;
                    double total = z - descuento;

                    // Locale.US keeps '.' as the decimal separator whatever the device locale.
                    // Registrar later reads this text back with Double.parseDouble, which
                    // accepts only '.' as the separator.
                    String totalFormateado = String.format(Locale.US, "%.2f", total);
                    editTextTotal.setText(String.valueOf(totalFormateado));
                } else if (Conf.getDescuentoT().equals("1")) {
                    // Amount mode, where the entered value is money. With quantity 2, price 150
                    // and discount 30: z = 300, descuento = 30, descuento2 = 100 * 30 / 300 = 10,
                    // and the total is again "270.00".
                    double z = valor1 * valor2;
                    descuento = valor3;
                    descuento2 = 100 * valor3 / z;
                    double total = z - descuento;

                    String totalFormateado = String.format(Locale.US, "%.2f", total);
                    editTextTotal.setText(String.valueOf(totalFormateado));
                }
            } else {
                // Without discounts both discount fields are 0, so quantity 2 and price 150 give
                // "300.00". editTextDesc is still parsed above, so non-numeric text in it still
                // reaches the catch.
                double z = valor1 * valor2;
                descuento = 0;
                descuento2 = 0;
                double total = z - descuento;

                String totalFormateado = String.format(Locale.US, "%.2f", total);
                editTextTotal.setText(String.valueOf(totalFormateado));
            }

        } catch (NumberFormatException e) {
            // Reached when a field holds text that Double.parseDouble rejects, such as "." or
            // "1,5". editTextTotal keeps its previous value, and descuento and descuento2 keep
            // what the last successful run set.
            ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "No se permiten letras ");
        }
    }

    /**
     * Starts the speech recogniser in the device language with the given prompt. The field
     * constant is sent both as the request code and as FIELD_EXTRA. Without a recogniser,
     * ActivityNotFoundException is only logged.
     */
    private void iniciarEntradVoz(String promt, int campo) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, promt);
        intent.putExtra("FIELD_EXTRA", campo);
        Log.e("CAMPO", "::: " + campo);
        try {
            startActivityForResult(intent, campo);
        } catch (ActivityNotFoundException e1) {
            Log.e("RECTETXT", e1.toString());
        }
    }

    /**
     * The first branch whose slot test matches num1 runs. That branch deletes the local photo for
     * the slot, clears both its image and video names and shows the placeholder again. With those
     * names empty, Registrar2 sends the name stored in ja1 for that slot.
     */
    private void Eliminar() {
        if(num1 == 1){
            File ima1 = new File(rutaImagen1);
            ima1.delete();
            uri_img1 = Uri.parse("");
            rutaImagen1 = "";nombreImagen1 = "";nombreVideo1 = "";
            cam1.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            video1.setVisibility(View.GONE);
        }else
        if(num1 == 2){
            File ima2 = new File(rutaImagen2);
            ima2.delete();
            uri_img2 = Uri.parse("");
            rutaImagen2 = "";nombreImagen2 = "";nombreVideo2 = "";
            cam2.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            video2.setVisibility(View.GONE);
        }else
        if(num1 == 3){
            File ima3 = new File(rutaImagen3);
            ima3.delete();
            uri_img3 = Uri.parse("");
            rutaImagen3 = "";nombreImagen3 = "";nombreVideo3 = "";
            cam3.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            video3.setVisibility(View.GONE);
        }else
        if(num1 == 4){
            File ima4 = new File(rutaImagen4);
            ima4.delete();
            uri_img4 = Uri.parse("");
            rutaImagen4 = "";nombreImagen4 = "";nombreVideo4 = "";
            cam4.setVisibility(View.VISIBLE);
            view4.setVisibility(View.GONE);
            video4.setVisibility(View.GONE);
        }else
        if(num2 == 5){
            File vi1 = new File(rutaVideo1);
            vi1.delete();
            uri_vid1 = Uri.parse("");
            rutaVideo1 = "";nombreImagen1 = "";nombreVideo1 = "";
            cam1.setVisibility(View.VISIBLE);
            view1.setVisibility(View.GONE);
            video1.setVisibility(View.GONE);
        }else
        if(num2 == 6){
            File vi2 = new File(rutaVideo2);
            vi2.delete();
            uri_vid2 = Uri.parse("");
            rutaVideo2 = "";nombreImagen2 = "";nombreVideo2 = "";
            cam2.setVisibility(View.VISIBLE);
            view2.setVisibility(View.GONE);
            video2.setVisibility(View.GONE);
        }else
        if(num2 == 7){
            File vi3 = new File(rutaVideo3);
            vi3.delete();
            uri_vid3 = Uri.parse("");
            rutaVideo3 = "";nombreImagen3 = "";nombreVideo3 = "";
            cam3.setVisibility(View.VISIBLE);
            view3.setVisibility(View.GONE);
            video3.setVisibility(View.GONE);
        }else
        if(num2 == 8){
            File vi4 = new File(rutaVideo4);
            vi4.delete();
            uri_vid4 = Uri.parse("");
            rutaVideo4 = "";nombreImagen4 = "";nombreVideo4 = "";
            cam4.setVisibility(View.VISIBLE);
            view4.setVisibility(View.GONE);
            video4.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the photo at once if camera and storage permissions are held. Otherwise it asks for
     * them with code 300, and onRequestPermissionsResult continues with tomarFoto.
     */
    private void pedirPermisoCamara() {
        if (ContextCompat.checkSelfPermission(EditarConcepto.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditarConcepto.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditarConcepto.this,  Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            tomarFoto();
        } else {
            String[] permisos = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(EditarConcepto.this, permisos, 300);
        }
    }

    /**
     * Video also needs RECORD_AUDIO because the camera records sound. A denied check leads to
     * request code 400.
     */
    private void pedirPermisoVideo() {
        if (ContextCompat.checkSelfPermission(EditarConcepto.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditarConcepto.this, Manifest.permission.RECORD_AUDIO) ==  PackageManager.PERMISSION_GRANTED &&  ContextCompat.checkSelfPermission(EditarConcepto.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditarConcepto.this,  Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            grabarVideo();
        } else {
            String[] permisos = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(EditarConcepto.this, permisos, 400);
        }
    }

    /**
     * Request code 200 links this request to the grabarAudio call in onRequestPermissionsResult.
     */
    private void pedirPermisoAudio() {
        if (ContextCompat.checkSelfPermission(EditarConcepto.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditarConcepto.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(EditarConcepto.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            grabarAudio();
        } else {
            String[] permisos = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(EditarConcepto.this, permisos, 200);
        }
    }

    /**
     * Only grantResults[0] is examined: CAMERA for 300 and 400, RECORD_AUDIO for 200. The storage
     * permissions requested alongside do not change the outcome. The resumed action reads num1,
     * num2 or audios as they stand when the result arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grabarAudio();
            } else {
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Permiso de micrófono denegado");
            }
        }
        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tomarFoto();
            } else {
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Permiso de cámara denegado");
            }
        }
        if (requestCode == 400) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grabarVideo();
            } else {
                ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Permiso de cámara denegado");
            }
        }
    }

    /**
     * All handling requires RESULT_OK, so cancelled captures, recognitions and scans change
     * nothing. Codes 1-4 are photos, 5-8 videos, 9, 10, 13, 14 and 15 speech, and 11 and 12
     * scanners.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK) {
            // Photo for slot 1. The pending capture becomes the slot's image and the video name is
            // cleared, so Registrar2 uploads the photo for this slot. The audio name is left
            // alone, but the photo wins over it.
            if (requestCode == 1) {
                uri_img1 = uri1;
                rutaImagen1 = ruta1;
                nombreImagen1 = nombre1;
                nombreVideo1 = "";

                // If decoding fails, the method returns early. The slot fields were already
                // updated, but cam1 stays visible.
                Bitmap bitmap = BitmapFactory.decodeFile(rutaImagen1);
                if (bitmap == null) {
                    Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Bitmap foto;
                // When OpenCV loaded, the bitmap is replaced by the result of
                // DetectarPlaca.fechaHoraFoto. Otherwise the decoded photo is used unchanged.
                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(bitmap);
                } else {
                    Log.e("OpenCV", "OpenCV no cargó, usando imagen original");
                    foto = bitmap;
                }
                // Overwrites the captured file in place as a JPEG at quality 100, so the processed
                // image is what img1 uploads. try-with-resources closes the stream even when
                // compress fails.
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view1.setImageBitmap(foto);
                video1.setVisibility(View.GONE);
                // The long press sets num1 and num2 again because another slot may have been used
                // since. The dialog's delete and capture actions then act on slot 1.
                gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 1;
                        num2 = 5;
                        mostrarDialogoOpciones();
                    }
                });
                // The touch listener returns the detector's result, passing every touch on the
                // preview to gestureDetector1.
                view1.setOnTouchListener((v, event) -> gestureDetector1.onTouchEvent(event));
            }
            // Same handling for slot 2 (request code 2), with view2 and gestureDetector2.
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
            // Slot 3 counterpart (request code 3), using view3 and gestureDetector3.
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
            // Slot 4 counterpart (request code 4), using view4 and gestureDetector4.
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
            // Video for slot 1 (request code 5). Unlike photos, the file is not processed.
            // Clearing nombreImagen1 is what makes Registrar2 choose the video, because it checks
            // the image name first.
            if (requestCode == 5) {
                uri_vid1 = uri2;
                rutaVideo1 = ruta2;
                nombreImagen1 = "";
                nombreVideo1 = nombre2;
                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                video1.setVisibility(View.VISIBLE);
                video1.setVideoURI(uri_vid1);
                gestureDetector5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A single tap attaches a new MediaController anchored to the video, which
                        // gives playback controls. A long press reopens the options dialog for
                        // slot 1.
                        MediaController mediaController = new MediaController(EditarConcepto.this);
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
            // Slot 2 video (request code 6), shown in video2 with gestureDetector6.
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
                        MediaController mediaController = new MediaController(EditarConcepto.this);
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

            // Slot 3 video (request code 7), shown in video3 with gestureDetector7.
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
                        MediaController mediaController = new MediaController(EditarConcepto.this);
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
            // Slot 4 video (request code 8), shown in video4 with gestureDetector8.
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
                        MediaController mediaController = new MediaController(EditarConcepto.this);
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

            // Only the first, most likely, recognition result is used, and it is appended to the
            // existing item text rather than replacing it.
            if (requestCode == TXT_ITEM && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String txtAnterior = editTextItem.getText().toString().trim();
                String nuevoTexto = result.get(0).trim();
                // Existing "CAMBIO" plus spoken "de aceite" becomes "CAMBIO de aceite", which the
                // AllCaps filter turns into "CAMBIO DE ACEITE". With an empty field, trim drops
                // the leading space.
                String textoFinal = (txtAnterior + " " + nuevoTexto).trim();
                editTextItem.setText(textoFinal);
            }
            if (requestCode == TXT_DESCRIPCION && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String txtAnterior = editTextDescripcion.getText().toString().trim();
                String nuevoTexto = result.get(0).trim();
                String textoFinal = (txtAnterior + " " + nuevoTexto).trim();
                editTextDescripcion.setText(textoFinal);
            }
            // A scanned code replaces the item text instead of appending to it.
            if (requestCode == REQUEST_CODE_SCAN && (resultCode == RESULT_OK) && data != null) {
                String codigo = data.getStringExtra("codigo");
                editTextItem.setText(codigo);
            }

            // The second scanner's result replaces the description text.
            if (requestCode == REQUEST_CODE_SCAN2 && (resultCode == RESULT_OK) && data != null) {
                String codigoD = data.getStringExtra("codigoD");
                editTextDescripcion.setText(codigoD);
            }

            if (requestCode == TXT_CANTIDAD && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The text is lowercased first so that "Dos" or "DOS" still match the lowercase
                // words below.
                String texto = result.get(0).toLowerCase();
                // Only single-digit Spanish words are mapped, and replacement is by substring.
                // "dos punto cinco" becomes "2 . 5" and then "2.5" after the strip below. Words
                // like "diez" have no mapping and are removed entirely, and "veintiuno" keeps only
                // its "1". "coma" becomes '.', the same as "punto".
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
                        .replace("coma", ".");
                // Removes every character except digits, '.' and ','. For example, "cinco punto
                // dos" becomes "5 . 2" after mapping and "5.2" here.
                String nuevoCantidada = texto1.replaceAll("[^0-9.,]", "").trim();
                // Strips leading zeros but keeps a lone zero, because (?!$) stops the match from
                // reaching the end. "007" becomes "7" and "000" becomes "0". "0.5" becomes ".5",
                // which Double.parseDouble still reads as 0.5.
                nuevoCantidada = nuevoCantidada.replaceFirst("^0+(?!$)", "");
                editTextCant.setText(nuevoCantidada);
            }

            // Same conversion as for quantity, written to the price field. In type/service mode
            // that field is disabled, but setText still changes it.
            if (requestCode == TXT_PRECIO && data != null) {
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
                        .replace("coma", ".");

                String nuevoPrecio = texto1.replaceAll("[^0-9.,]", "").trim();
                nuevoPrecio = nuevoPrecio.replaceFirst("^0+(?!$)", "");
                editTextPrecio.setText(nuevoPrecio);
            }

            // Discount by voice uses the same word mapping and cleanup as quantity and price.
            if (requestCode == TXT_DESC && data != null) {
                ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                String texto = result.get(0).toLowerCase();
                // Unlike the quantity and price branches, "coma" becomes ',' here rather than '.'.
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
                nuevoDesc = nuevoDesc.replaceFirst("^0+(?!$)", "");
                editTextDesc.setText(nuevoDesc);
            }

        }
    }

    /**
     * Only the item and description texts are saved, under the same keys the scanners use.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("codigo",editTextItem.getText().toString());
        outState.putString("codigoD",editTextDescripcion.getText().toString());
    }

    /**
     * conceptos() runs again in the new onCreate. Its asynchronous reply rewrites these fields
     * from the server record when it arrives.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        editTextItem.setText(savedInstanceState.getString("codigo"));
        editTextDescripcion.setText(savedInstanceState.getString("codigoD"));
    }

    /**
     * Hides the loading indicator and returns the save button to its enabled, unpressed state.
     */
    private void habilitarBotones() {
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
    }

    /**
     * Shows a message-only dialog whose callbacks do nothing. The caller has already re-enabled
     * the button.
     */
    public void  alertaErrorAlRegistrar(String texto) {
        AlertaGeneral.showCustomDialog(this, new DialogCallback() {
            @Override
            public void onPositiveClick() { }
            @Override
            public void onNegativeClick() {}
        }, "", texto, true, false);
    }

    /**
     * Fetches the concept named by Conf.getConcepto() together with the vehicle, valet, commerce
     * and order ids. Its success handler is the only place that starts the list requests and
     * infoConcepto.
     */
    public void conceptos(){
        String URL = "https://servicio.example/app/t_6.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest    = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String r = response.replace("][",",");
                // An "error" reply, in any letter case, sets the order id in Conf to "0" and loads
                // nothing else. An empty reply also loads nothing.
                if (r.equalsIgnoreCase("error")) {
                    Conf.setPedido("0");
                } else if (r.length() > 0) {
                    try {
                        ja1 = new JSONArray(r);
                        // Entries 16 and 17 hold the record's unit and product/service ids, which
                        // preselect Cu and Cps when their lists arrive.
                        idEditarUnidades = Integer.parseInt(ja1.getString(16));
                        idEditarProdServ = Integer.parseInt(ja1.getString(17));
                        userInteraction = true;
                        // Entries 21 and 22 are the stored type and service ids. Both being "0"
                        // means free-text mode. Any other pair selects type/service mode and
                        // preselects both spinners.
                        if (ja1.getString(21).equals("0") && ja1.getString(22).equals("0"))
                        {
                            radioGroup.check(R.id.radioButton2);
                            combosTC2.setVisibility(View.GONE);
                            combosCC2.setVisibility(View.GONE);
                            textTC1.setVisibility(View.VISIBLE);
                            textTC2.setVisibility(View.VISIBLE);
                            editTextItem.setText(ja1.getString(5));
                            // The price is index 8, the same value infoConcepto puts in afterwards.
                            editTextPrecio.setText(ja1.getString(8));
                        }else {
                            // In this mode the item text is cleared, and the price comes later
                            // from costosdeTiposServicios once the spinners report.
                            radioGroup.check(R.id.radioButton1);
                            combosTC2.setVisibility(View.VISIBLE);
                            combosCC2.setVisibility(View.VISIBLE);
                            textTC1.setVisibility(View.GONE);
                            textTC2.setVisibility(View.GONE);
                            idEditarTiposS = Integer.parseInt(ja1.getString(21));
                            idEditarServiciosS = Integer.parseInt(ja1.getString(22));
                            editTextItem.setText("");
                        }
                        // The four list requests run in parallel, and their replies can arrive in
                        // any order. infoConcepto runs right away because it needs only ja1.
                        listaUnidades();
                        listaProductoServicios();
                        listaTiposS();
                        listaServicioS();
                        infoConcepto();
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
                // These five values come from Conf, so they must be set before this screen opens.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_auto", Conf.getUsuPlacas());
                params.put("id_valet", Conf.getUsuValet());
                params.put("id_comercio", Conf.getComercio());
                params.put("id_pedido", Conf.getPedido());
                params.put("id", Conf.getConcepto());
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Requests the unit list. The fixed parameter id "1" is the only input. The reply goes through
     * the same "][" merge into ja3.
     */
    private void listaUnidades() {
        String URL = "https://servicio.example/app/t_9.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest    = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String r = response.replace("][",",");
                if (r.length() > 0) {
                    try {
                        ja3 = new JSONArray(r);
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
     * Requests the product/service list with the same fixed parameter. The reply goes into ja2.
     */
    private void listaProductoServicios() {
        String URL = "https://servicio.example/app/t_10.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest    = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String r = response.replace("][",",");
                if (r.length() > 0) {
                    try {
                        ja2 = new JSONArray(r);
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
     * Builds the unit spinner from ja3 in groups of 5, labelling each option with entries k+1 and
     * k+2 joined by "-". For example, a group starting "7","A","B" gives id "7" with label "A-B".
     */
    public void cargarSpinnerUnidades() {
        try {
            List<Opcion> listCu = new ArrayList<>();
            Opcion sin_selccionar = new Opcion("-1","Selcciona Unidades...");
            listCu.add(sin_selccionar);
            for(int k = 0; k < ja3.length(); k=k+5){
                Opcion lk = new Opcion(ja3.getString(k+0), ja3.getString(k+1)+"-"+ja3.getString(k+2));
                listCu.add(lk);
            }
            ArrayAdapter<Opcion> adapter1 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCu);
            Cu.setAdapter(adapter1);
            int posicionSeleccionada = 0;
            for (int i = 0; i < listCu.size(); i++) {
                if (listCu.get(i).getId() == idEditarUnidades) {
                    posicionSeleccionada = i;
                    break;
                }
            }
            // Preselects the record's unit when it is in the list, and otherwise the placeholder.
            // The listener then reports it, setting idUnidades.
            Cu.setSelection(posicionSeleccionada);
            Cu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idUnidades = ((Opcion) opcionSeleccionada).getId();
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
     * Same as cargarSpinnerUnidades but with groups of 4, using id k and label k+1 "-" k+2, for
     * the product/service spinner.
     */
    public void cargarSpinnerServiciosProductos() {
        List<Opcion> listCps = new ArrayList<>();
        Opcion sin_selccionar2 = new Opcion("-1","Producto/Servicio...");
        listCps.add(sin_selccionar2);
        try {
            for(int k2 = 0; k2 < ja2.length(); k2=k2+4) {
                Opcion lm = new Opcion(ja2.getString(k2 + 0), ja2.getString(k2 + 1) + "-" + ja2.getString(k2 + 2));
                listCps.add(lm);
            }
            ArrayAdapter<Opcion> adapter2 = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, listCps);
            Cps.setAdapter(adapter2);
            int posicionSeleccionada = 0;
            for (int i = 0; i < listCps.size(); i++) {
                if (listCps.get(i).getId() == idEditarProdServ) {
                    posicionSeleccionada = i;
                    break;
                }
            }
            // Position 0 is chosen when idEditarProdServ is not in the list. idProdServ then takes
            // the placeholder's id once the listener reports.
            Cps.setSelection(posicionSeleccionada);
            Cps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Opcion opcionSeleccionada = (Opcion) parent.getItemAtPosition(position);
                    idProdServ = ((Opcion) opcionSeleccionada).getId();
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
     * Copies ja1 into the form and restores the four media slots. Entries 6, 7, 8, 9 and 11 are
     * description, quantity, price, discount and total, and entries 12-15 are the file names of
     * slots 1-4.
     */
    public void infoConcepto(){
        try {
            editTextDescripcion.setText(ja1.getString(6));
            editTextCant.setText(ja1.getString(7));
            editTextPrecio.setText(ja1.getString(8));
            editTextDesc.setText(ja1.getString(9));
            // The total is written last. The three setText calls above each fire calcularTotal,
            // and this line then replaces the recomputed value with the stored total.
            editTextTotal.setText(ja1.getString(11));

            // An empty name shows the placeholder. Otherwise the part between the first and second
            // dots picks the kind: "png" is an image, "mp4" a video and "3gp" audio. Any other
            // extension leaves the slot's views unchanged.
            if(ja1.getString(12).equals("")) {
                cam1.setVisibility(View.VISIBLE);
                view1.setVisibility(View.GONE);
                video1.setVisibility(View.GONE);
            }else{
                String txt = ja1.getString(12);
                String[] t1 = txt.split("\\.");
                if (t1[1].equals("png")) {
                    cam1.setVisibility(View.GONE);
                    view1.setVisibility(View.VISIBLE);
                    video1.setVisibility(View.GONE);
                    // The download URL is fetched asynchronously, and Glide loads it into view1
                    // with camara2 as the fallback image. If the URL cannot be obtained, the slot
                    // falls back to the camera placeholder.
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(12)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(EditarConcepto.this).load(uri).error(R.drawable.camara2).centerInside().into(view1);
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam1.setVisibility(View.VISIBLE);
                                    view1.setVisibility(View.GONE);
                                    video1.setVisibility(View.GONE);
                                }
                            });
                    // A long press on the stored image opens the options dialog for slot 1, as it
                    // does for a freshly captured photo.
                    gestureDetector9 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            num1 = 1;
                            num2 = 5;
                            mostrarDialogoOpciones();
                        }
                    });
                    view1.setOnTouchListener((v, event) -> gestureDetector9.onTouchEvent(event));
                }else
                if (t1[1].equals("mp4")) {
                    // A stored video starts playing as soon as its URL arrives. If the URL fails,
                    // the slot reverts to the placeholder.
                    cam1.setVisibility(View.GONE);
                    view1.setVisibility(View.GONE);
                    video1.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(12)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(final Uri uri) {
                            video1.setVideoURI(uri);
                            video1.setMediaController(new MediaController(EditarConcepto.this));
                            video1.requestFocus();
                            video1.start();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam1.setVisibility(View.VISIBLE);
                                    view1.setVisibility(View.GONE);
                                    video1.setVisibility(View.GONE);
                                }
                            });
                    gestureDetector10 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            MediaController mediaController = new MediaController(EditarConcepto.this);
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
                    video1.setOnTouchListener((v, event) -> gestureDetector10.onTouchEvent(event));
                }else
                if (t1[1].equals("3gp")) {
                    // Stored audio shows btnPlay11 right away, but uri_audio1 is only set once
                    // getDownloadUrl succeeds. Until then, and after a failure, playGrabacion2
                    // plays nothing for this slot.
                    cam1.setVisibility(View.GONE);
                    btnCancel1.setVisibility(View.VISIBLE);
                    btnPlay11.setVisibility(View.VISIBLE);
                    // Only the URL is stored here. Playback waits for btnPlay11 and
                    // playGrabacion2.
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(12)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio1 = uri.toString();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam1.setVisibility(View.VISIBLE);
                                    view1.setVisibility(View.GONE);
                                    video1.setVisibility(View.GONE);
                                }
                            });
                }
            }

            // Slot 2 repeats slot 1's handling for entry 13, using view2, video2, btnPlay22 and
            // detectors 11 and 12.
            if(ja1.getString(13).equals("")) {
                cam2.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                video2.setVisibility(View.GONE);
            }else{
                String txt = ja1.getString(13);
                String[] t1 = txt.split("\\.");
                if (t1[1].equals("png")) {
                    cam2.setVisibility(View.GONE);
                    view2.setVisibility(View.VISIBLE);
                    video2.setVisibility(View.GONE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(13)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(EditarConcepto.this).load(uri).error(R.drawable.camara2).centerInside().into(view2);
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam2.setVisibility(View.VISIBLE);
                                    view2.setVisibility(View.GONE);
                                    video2.setVisibility(View.GONE);
                                }
                            });
                    gestureDetector11 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            num1 = 2;
                            num2 = 6;
                            mostrarDialogoOpciones();
                        }
                    });
                    view2.setOnTouchListener((v, event) -> gestureDetector11.onTouchEvent(event));
                }else
                if (t1[1].equals("mp4")) {
                    cam2.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    video2.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(13)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(final Uri uri) {
                            video2.setVideoURI(uri);
                            video2.setMediaController(new MediaController(EditarConcepto.this));
                            video2.requestFocus();
                            video2.start();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam2.setVisibility(View.VISIBLE);
                                    view2.setVisibility(View.GONE);
                                    video2.setVisibility(View.GONE);
                                }
                            });
                    gestureDetector12 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            MediaController mediaController = new MediaController(EditarConcepto.this);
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
                    video2.setOnTouchListener((v, event) -> gestureDetector12.onTouchEvent(event));
                }else
                if (t1[1].equals("3gp")) {
                    cam2.setVisibility(View.GONE);
                    btnCancel2.setVisibility(View.VISIBLE);
                    btnPlay22.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(13)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio2 = uri.toString();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam2.setVisibility(View.VISIBLE);
                                    view2.setVisibility(View.GONE);
                                    video2.setVisibility(View.GONE);
                                }
                            });
                }
            }

            // Slot 3 uses entry 14 with view3, video3, btnPlay33 and detectors 13 and 14.
            if(ja1.getString(14).equals("")) {
                cam3.setVisibility(View.VISIBLE);
                view3.setVisibility(View.GONE);
                video3.setVisibility(View.GONE);
            }else{
                String txt = ja1.getString(14);
                String[] t1 = txt.split("\\.");
                if (t1[1].equals("png")) {
                    cam3.setVisibility(View.GONE);
                    view3.setVisibility(View.VISIBLE);
                    video3.setVisibility(View.GONE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(14)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(EditarConcepto.this).load(uri).error(R.drawable.camara2).centerInside().into(view3);
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam3.setVisibility(View.VISIBLE);
                                    view3.setVisibility(View.GONE);
                                    video3.setVisibility(View.GONE);
                                }
                            });
                    gestureDetector13 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            num1 = 3;
                            num2 = 7;
                            mostrarDialogoOpciones();
                        }
                    });
                    view3.setOnTouchListener((v, event) -> gestureDetector13.onTouchEvent(event));
                }else
                if (t1[1].equals("mp4")) {
                    cam3.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                    video3.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(14)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(final Uri uri) {
                            video3.setVideoURI(uri);
                            video3.setMediaController(new MediaController(EditarConcepto.this));
                            video3.requestFocus();
                            video3.start();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam3.setVisibility(View.VISIBLE);
                                    view3.setVisibility(View.GONE);
                                    video3.setVisibility(View.GONE);
                                }
                            });
                    gestureDetector14 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            MediaController mediaController = new MediaController(EditarConcepto.this);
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
                    video3.setOnTouchListener((v, event) -> gestureDetector14.onTouchEvent(event));
                }else
                if (t1[1].equals("3gp")) {
                    cam3.setVisibility(View.GONE);
                    btnCancel3.setVisibility(View.VISIBLE);
                    btnPlay33.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(14)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio3 = uri.toString();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam3.setVisibility(View.VISIBLE);
                                    view3.setVisibility(View.GONE);
                                    video3.setVisibility(View.GONE);
                                }
                            });
                }
            }

            // Slot 4 uses entry 15 with view4, video4, btnPlay44 and detectors 15 and 16.
            if(ja1.getString(15).equals("")) {
                cam4.setVisibility(View.VISIBLE);
                view4.setVisibility(View.GONE);
                video4.setVisibility(View.GONE);
            }else{
                String txt = ja1.getString(15);
                String[] t1 = txt.split("\\.");
                if (t1[1].equals("png")) {
                    cam4.setVisibility(View.GONE);
                    view4.setVisibility(View.VISIBLE);
                    video4.setVisibility(View.GONE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(15)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(EditarConcepto.this).load(uri).error(R.drawable.camara2).centerInside().into(view4);
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam4.setVisibility(View.VISIBLE);
                                    view4.setVisibility(View.GONE);
                                    video4.setVisibility(View.GONE);
                                }
                            });
                    gestureDetector15 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            num1 = 4;
                            num2 = 8;
                            mostrarDialogoOpciones();
                        }
                    });
                    view4.setOnTouchListener((v, event) -> gestureDetector15.onTouchEvent(event));
                }else
                if (t1[1].equals("mp4")) {
                    cam4.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                    video4.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(15)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(final Uri uri) {
                            video4.setVideoURI(uri);
                            video4.setMediaController(new MediaController(EditarConcepto.this));
                            video4.requestFocus();
                            video4.start();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam4.setVisibility(View.VISIBLE);
                                    view4.setVisibility(View.GONE);
                                    video4.setVisibility(View.GONE);
                                }
                            });
                    gestureDetector16 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            MediaController mediaController = new MediaController(EditarConcepto.this);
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
                    video4.setOnTouchListener((v, event) -> gestureDetector16.onTouchEvent(event));
                }else
                if (t1[1].equals("3gp")) {
                    cam4.setVisibility(View.GONE);
                    btnCancel4.setVisibility(View.VISIBLE);
                    btnPlay44.setVisibility(View.VISIBLE);
                    storageReference.child(Conf.getNip()+"/auto/"+ja1.getString(15)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio4 = uri.toString();
                        }
                    })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    cam4.setVisibility(View.VISIBLE);
                                    view4.setVisibility(View.GONE);
                                    video4.setVisibility(View.GONE);
                                }
                            });
                }
            }
        } catch (JSONException e) { throw new RuntimeException(e); }
    }

    /**
     * Validates in a fixed order, with the first failure shown. Type/service ids are checked in
     * type/service mode, the item text in free-text mode, and then quantity and price. It then
     * builds the confirmation dialog, which calls Registrar2 only when the user accepts.
     */
    public void Registrar(){
        // In type/service mode, submission is blocked when either id is still -1. These ids
        // come only from spinner selection events, so they stay -1 until both spinners have
        // reported.
        if ((idTiposS == -1 || idServiciosS == -1) && radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Campo de tipos / servicios vacio");
        } else if (editTextItem.getText().toString().equals("") && radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Campo de item vacio");
        } else
        if (editTextCant.getText().toString().equals("")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Campo de cantidad vacio");
        } else
        if (editTextPrecio.getText().toString().equals("")) {
            loadingProcess.cancel();
            habilitarBotones();
            ToastValet.mostrarToastIncorrecto(EditarConcepto.this, "Campo de precio vacio");
        } else
        {
            // These strings are display-only. String.format without a Locale uses the device
            // locale, so they may show a comma, but they are never parsed again.
            if (Conf.getDescuento().equals("1")) {
                if (Conf.getDescuentoT().equals("0")) {
                    descuento_tt = "Descuento: %";
                    // Percentage mode shows descuento2, so a 10% discount appears as "$10.00 %".
                    // Amount mode shows descuento, so 30 appears as "$30.00".
                    descuento_t = "$" + String.format("%.2f", descuento2) + " %";
                } else if (Conf.getDescuentoT().equals("1")) {
                    descuento_tt = "Descuento: %";
                    descuento_t = "$" + String.format("%.2f", descuento);
                }
            } else {
                descuento_tt = "";
                descuento_t = "";
            }
            // In type/service mode the dialog shows the two spinner labels as "type : service". In
            // free-text mode it shows the trimmed item text.
            if(radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {
                if (idTiposS == Integer.parseInt("0") && idServiciosS == Integer.parseInt("0"))
                {
                    concepto = idTextidTiposS + " : " + idTextServiciosS;
                }else{
                    concepto = idTextidTiposS + " : " + idTextServiciosS;
                }
            }else if(radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
                concepto = editTextItem.getText().toString().trim();
            }
            // Quantity, price and total are parsed again for display. The total text comes from
            // calcularTotal's Locale.US formatting or from the record, so it uses '.' as the
            // separator.
            AlertaConceptosE.showCustomDialog(EditarConcepto.this, new DialogCallback() {
                @Override
                public void onPositiveClick() {
                    Registrar2();
                }
                @Override
                public void onNegativeClick() {
                    loadingProcess.cancel();
                    habilitarBotones();
                }
            },"","Datos de registro : ","Descripción:", concepto,
                    "Cantidad:", String.format("%.2f", Double.parseDouble(editTextCant.getText().toString().trim())), "Precio:", "$"+String.format("%.2f", Double.parseDouble(editTextPrecio.getText().toString().trim())), ""+descuento_tt, ""+descuento_t, "Total:", "$"+String.format("%.2f", Double.parseDouble(editTextTotal.getText().toString().trim()))
            );
        }
    }

    /**
     * Posts the edited concept. On any reply other than exactly "error", it starts one upload per
     * slot with new media and calls Terminar right away, without waiting for the uploads to
     * finish.
     */
    public void Registrar2(){
        String URL="https://servicio.example/app/t_7.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The comparison is exact and case-sensitive, unlike the equalsIgnoreCase check in
                // conceptos. Accepting the failure dialog leaves for ListaUbicacion, and
                // dismissing it re-enables the save button.
                if(response.equals("error"))
                {
                    loadingProcess.cancel();
                    AlertaGeneral.showCustomDialog(EditarConcepto.this, new DialogCallback() {
                        @Override
                        public void onPositiveClick() {
                            Intent i = new Intent(getApplicationContext(),ListaUbicacion.class);
                            startActivity(i);
                            finish();
                        }
                        @Override
                        public void onNegativeClick() {
                            btnRegistrar.setEnabled(true);
                            OpcionesBotones.imageBotonPresionado(btnRegistrar, 1);
                        }
                    }, "", "Edición No Exitosa.", true, true);

                }
                else
                {
                    // Per slot, a new image wins over a new video and a new video over a new
                    // recording. At most one file is uploaded per slot, matching the name
                    // getParams sent.
                    if(nombreImagen1.equals("")){
                        if(nombreVideo1.equals("")){
                            if(!nombreAudio1.equals("")){
                                aud1();
                            }
                        }else{
                            vid1();
                        }
                    }else{
                        img1();
                    }

                    if(nombreImagen2.equals("")){
                        if(nombreVideo2.equals("")){
                            if(!nombreAudio2.equals("")){
                                aud2();
                            }
                        }else{
                            vid2();
                        }
                    }else{
                        img2();
                    }

                    if(nombreImagen3.equals("")) {
                        if (nombreVideo3.equals("")) {
                            if (!nombreAudio3.equals("")) {
                                aud3();
                            }
                        } else {
                            vid3();
                        }
                    }else{
                        img3();
                    }

                    if(nombreImagen4.equals("")){
                        if(nombreVideo4.equals("")){
                            if(!nombreAudio4.equals("")){
                                aud4();
                            }
                        }else{
                            vid4();
                        }
                    }else{
                        img4();
                    }
                    // Uploads continue as Firebase tasks after this screen finishes, and their
                    // listeners can still show the "Fallado" toast or delete local files later.
                    Terminar();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or server failure. The form stays as it is, and the button is re-enabled
                // so the user can retry.
                Log.e("TAG", "Error: " + error.toString());
                loadingProcess.cancel();
                habilitarBotones();
                alertaErrorAlRegistrar("Error al registrar auto \n\n" + "No se ha podido establecer comunicación con el servidor, inténtelo de nuevo");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams while it is sending the request, so the values below are
                // whatever the fields hold at that moment.
                if(nombreImagen1.equals("")){
                    if(nombreVideo1.equals("")){
                        if(nombreAudio1.equals("")){
                            try {
                                // With no new file for the slot, the stored name from ja1 is sent
                                // again, so the server keeps the existing attachment.
                                multi1 = ja1.getString(12);
                            } catch (JSONException e) { throw new RuntimeException(e); }
                        }else{
                            multi1 = nombreAudio1;
                        }
                    }else{
                        multi1 = nombreVideo1;
                    }
                }else{
                    multi1 = nombreImagen1;
                }

                if(nombreImagen2.equals("")){
                    if(nombreVideo2.equals("")){
                        if(nombreAudio2.equals("")){
                            try {
                                multi2 = ja1.getString(13);
                            } catch (JSONException e) { throw new RuntimeException(e); }
                        }else{
                            multi2 = nombreAudio2;
                        }
                    }else{
                        multi2 = nombreVideo2;
                    }
                }else{
                    multi2 = nombreImagen2;
                }

                if(nombreImagen3.equals("")){
                    if(nombreVideo3.equals("")){
                        if(nombreAudio3.equals("")){
                            try {
                                multi3 = ja1.getString(14);
                            } catch (JSONException e) { throw new RuntimeException(e); }
                        }else{
                            multi3 = nombreAudio3;
                        }
                    }else{
                        multi3 = nombreVideo3;
                    }
                }else{
                    multi3 = nombreImagen3;
                }

                if(nombreImagen4.equals("")){
                    if(nombreVideo4.equals("")){
                        if(nombreAudio4.equals("")){
                            try {
                                multi4 = ja1.getString(15);
                            } catch (JSONException e) { throw new RuntimeException(e); }
                        }else{
                            multi4 = nombreAudio4;
                        }
                    }else{
                        multi4 = nombreVideo4;
                    }
                }else{
                    multi4 = nombreImagen4;
                }

                // Both tested values force unit and product/service to 0. Any other value sends
                // the ids the spinners last reported, or -1.
                if(Conf.getFacturacion().equals("1")){
                    idUnidades = 0;
                    idProdServ = 0;
                }else if(Conf.getFacturacion().equals("0")){
                    idUnidades = 0;
                    idProdServ = 0;
                }

                // concepto is overwritten with numeric ids here, but the value sent is concepto2.
                if(radioGroup.getCheckedRadioButtonId() == R.id.radioButton1) {
                    if (idTiposS == Integer.parseInt("0") && idServiciosS == Integer.parseInt("0")) {
                        concepto = idEditarTiposS + " : " + idEditarServiciosS;
                    } else {
                        concepto = idTiposS + " : " + idServiciosS;
                    }
                    // With type 3 and service 12 the code sent is "DEF-3-12". In free-text mode
                    // the trimmed item text is sent instead.
                    concepto2 = "DEF-" + idTiposS + "-" + idServiciosS;
                } else if(radioGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
                    concepto2 = editTextItem.getText().toString().trim();
                }

                Map<String, String> params = new HashMap<String, String>();
                params.put("id", Conf.getConcepto());
                params.put("concepto", concepto2);
                params.put("descripcion", editTextDescripcion.getText().toString().trim());
                params.put("cantidad", editTextCant.getText().toString().trim());
                params.put("precio", editTextPrecio.getText().toString().trim());
                // String.valueOf(double) always uses '.', so 10 is sent as "10.0" whatever the
                // device locale. The total is sent as the text shown in the field.
                params.put("descuento", String.valueOf(descuento2));
                params.put("descuento_total", String.valueOf(descuento));
                params.put("total", editTextTotal.getText().toString().trim());
                params.put("archivo1",multi1);
                params.put("archivo2",multi2);
                params.put("archivo3",multi3);
                params.put("archivo4",multi4);
                params.put("clave_unidad",String.valueOf(idUnidades));
                params.put("clave_prodserv",String.valueOf(idProdServ));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Called right after the uploads start. It closes the loading indicator, reports success and
     * replaces this screen with ListaConceptos.
     */
    public void Terminar(){
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(EditarConcepto.this, "Registro Exitoso");
        Intent i =  new Intent(getApplicationContext(), ListaConceptos.class);
        startActivity(i);
        finish();
    }

    /**
     * Uploads slot 1's photo from rutaImagen1 to nip/auto/nombreImagen1, the same name getParams
     * sends as archivo1, so infoConcepto finds it when the record is reopened. A failure only
     * shows a toast and keeps the local file; success deletes it.
     */
    public void img1() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen1);
        Uri uri = Uri.fromFile(new File(rutaImagen1));

        // The progress and pause listeners are empty. Only the failure and success listeners
        // change anything.
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The local copy is deleted only after the upload succeeds. Whether the
                        // file existed and whether deletion worked are logged under "Taller".
                        File archivo = new File(rutaImagen1);
                        if (archivo.exists()) {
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
     * Slot 2 photo upload, identical to img1 except that it uses nombreImagen2 and rutaImagen2 and
     * logs as Delete2.
     */
    public void img2() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen2);
        Uri uri = Uri.fromFile(new File(rutaImagen2));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaImagen2);
                        if (archivo.exists()) {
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
     * Slot 3 photo upload, using nombreImagen3 and rutaImagen3 and logging as Delete3.
     */
    public void img3() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen3);
        Uri uri = Uri.fromFile(new File(rutaImagen3));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaImagen3);
                        if (archivo.exists()) {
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
     * Slot 4 photo upload, using nombreImagen4 and rutaImagen4 and logging as Delete4.
     */
    public void img4() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen4);
        Uri uri = Uri.fromFile(new File(rutaImagen4));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaImagen4);
                        if (archivo.exists()) {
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
     * Uploads slot 1's video under nombreVideo1 and deletes rutaVideo1 after success. The video
     * uploads log as Delete5 to Delete8.
     */
    public void vid1() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo1);
        Uri uri = Uri.fromFile(new File(rutaVideo1));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaVideo1);
                        if (archivo.exists()) {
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
     * Slot 2 video upload, from rutaVideo2 under nombreVideo2.
     */
    public void vid2() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo2);
        Uri uri = Uri.fromFile(new File(rutaVideo2));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaVideo2);
                        if (archivo.exists()) {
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
     * Slot 3 video upload, from rutaVideo3 under nombreVideo3.
     */
    public void vid3() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo3);
        Uri uri = Uri.fromFile(new File(rutaVideo3));

        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaVideo3);
                        if (archivo.exists()) {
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
     * Slot 4 video upload, from rutaVideo4 under nombreVideo4.
     */
    public void vid4() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo4);
        Uri uri = Uri.fromFile(new File(rutaVideo4));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaVideo4);
                        if (archivo.exists()) {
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
     * Uploads slot 1's recording under nombreAudio1 and deletes rutaAudio1 after success. The
     * audio uploads log as Delete9 to Delete12.
     */
    public void aud1() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio1);
        Uri uri = Uri.fromFile(new File(rutaAudio1));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaAudio1);
                        if (archivo.exists()) {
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
     * Slot 2 audio upload, from rutaAudio2 under nombreAudio2.
     */
    public void aud2() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio2);
        Uri uri = Uri.fromFile(new File(rutaAudio2));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaAudio2);
                        if (archivo.exists()) {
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
     * Slot 3 audio upload, from rutaAudio3 under nombreAudio3.
     */
    public void aud3() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio3);
        Uri uri = Uri.fromFile(new File(rutaAudio3));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaAudio3);
                        if (archivo.exists()) {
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
     * Slot 4 audio upload, from rutaAudio4 under nombreAudio4.
     */
    public void aud4() {
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio4);
        Uri uri = Uri.fromFile(new File(rutaAudio4));
        UploadTask uploadTask = mountainImagesRef.putFile(uri);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        Toast.makeText(EditarConcepto.this, "Fallado", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        File archivo = new File(rutaAudio4);
                        if (archivo.exists()) {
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
     * Leaving without saving deletes the local photo, video and audio files of all four slots.
     * Files stored on the server are untouched. Navigation then returns to ListaConceptos.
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
        // super.onBackPressed() finishes this activity. The list screen is still started
        // afterwards because startActivity works from a finishing activity.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), ListaConceptos.class);
        startActivity(intent);
        finish();
    }
}
