/*
 * Runs the screen where one concept item of a vehicle is reviewed. The user can attach up to four
 * media items (photo, video or recorded audio), edit a description and a done flag, and send the
 * result through Volley POST requests, with file uploads to Firebase Storage. onCreate wires the
 * widgets and starts valet4 and conceptos. conceptos fills ja1 and then runs conceptos_c and
 * infoConcepto, which show any media already stored for the four slots. Handlers pass the target
 * slot to the shared helpers only through the fields num1, num2 and audios, so each handler sets
 * them first. Registrar2 and then Registrar22 save the record, start one upload per changed slot
 * and leave through Terminar.
 */
package mx.rendadex.techelkm.Proceso;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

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
 * Activity built on Menu. All state lives in instance fields that click handlers, gesture
 * listeners and network callbacks read and write. Volley responses and Firebase task listeners
 * added without an executor are delivered on the main thread, so these fields are touched from one
 * thread only.
 */
public class ProcesoComen extends Menu {
    Button btnListo, btnListo2;
    ImageButton btnRegistrar2;
    ImageButton btnWhatsNoti;
    ImageButton btnCancel1, btnStop1,btnGrabar1,btnBorrar1,btnPlay1,btnPause1,btnPlay11;
    ImageButton btnCancel2, btnStop2,btnGrabar2,btnBorrar2,btnPlay2,btnPause2,btnPlay22;
    ImageButton btnCancel3, btnStop3,btnGrabar3,btnBorrar3,btnPlay3,btnPause3,btnPlay33;
    ImageButton btnCancel4, btnStop4,btnGrabar4,btnBorrar4,btnPlay4,btnPause4,btnPlay44;
    Button btnRegistrar;
    /**
     * Holds the last message text built by enviarwhats or enviarwhats2; each call overwrites it
     * before sending.
     */
    String link;
    /**
     * ja1 holds the parsed conceptos reply and is read again by infoConcepto and by Registrar22's
     * getParams. ja2 comes from conceptos_c and ja4 from valet4. Each stays null until its request
     * has returned a parseable array.
     */
    JSONArray ja1,ja2,ja4;
    EditText descripcion;
    private Configuracion Conf;
    LoadingProcess loadingProcess;
    LinearLayout WhatsNotiLayout;
    LinearLayout foto1,foto1n;
    LinearLayout foto2,foto2n;
    CheckBox check_listo,check_listo2;
    TextView editFolio,espaciowhats;
    TextView placas; TextView idConcepto;TextView editTexItem; TextView editUnit;

    /**
     * Stays false while conceptos sets the check boxes from server data, so the check_listo
     * listener posts a state change only for taps made by the user after that load has finished.
     */
    boolean userInteraction = false;

    /**
     * For each slot 1 to 4, camN is the empty placeholder that opens the options dialog, viewN
     * shows a photo and videoN shows a video. Handlers switch the three by visibility so that one
     * of them is shown at a time.
     */
    ImageView cam1, cam2, cam3, cam4, view1, view2, view3, view4;
    VideoView video1, video2, video3, video4;
    TextView txtFoto1, txtFoto2, txtFoto3, txtFoto4;
    /**
     * uri_imgN and uri_vidN receive the capture URIs in onActivityResult. uri_audioN are download
     * URLs filled asynchronously by infoConcepto for audio already stored on the server; null
     * means no such URL has arrived, and playGrabacion2 then does nothing.
     */
    Uri uri_img1, uri_img2, uri_img3, uri_img4, uri_vid1, uri_vid2, uri_vid3, uri_vid4;
    String uri_audio1,uri_audio2,uri_audio3,uri_audio4;

    /**
     * Scratch values for the capture in progress. tomarFoto writes the photo trio (uri1, nombre1,
     * ruta1), grabarVideo writes the video trio, and onActivityResult copies them into the slot
     * fields. With a single pair shared by all slots, only one capture can be pending at a time.
     */
    Uri uri1, uri2;
    /**
     * num1 is the photo request code and equals the slot (1 to 4); num2 is the video request code
     * and equals slot plus 4. For slot 3, num1 is 3 and num2 is 7. audios selects the slot (1 to
     * 4) for every audio helper.
     */
    int num1, num2;
    int audios;
    String nombre1, nombre2;
    String ruta1, ruta2;
    FirebaseStorage storage;
    StorageReference storageReference;

    /**
     * Detectors 1 to 4 serve freshly captured photos and 5 to 8 freshly captured videos. 9 to 16
     * serve media loaded by infoConcepto, two per slot: 9 and 10 for slot 1 (image, video), 11 and
     * 12 for slot 2, and so on up to 15 and 16 for slot 4.
     */
    GestureDetector gestureDetector1, gestureDetector2, gestureDetector3, gestureDetector4,
            gestureDetector5, gestureDetector6, gestureDetector7, gestureDetector8,
            gestureDetector9, gestureDetector10, gestureDetector11, gestureDetector12,
            gestureDetector13, gestureDetector14, gestureDetector15, gestureDetector16;

    // Variables para los multimedia
    String multi1 = "", multi2 = "", multi3 = "", multi4 = "";

    // Variables para imágenes y videos
    String nombreImagen1 = "", nombreImagen2 = "", nombreImagen3 = "", nombreImagen4 = "";
    /**
     * An empty name means the slot has no new media of that kind. Registrar22 tests image, then
     * video, then audio names to decide both what to upload and what file name to send.
     */
    String nombreVideo1 = "", nombreVideo2 = "", nombreVideo3 = "", nombreVideo4 = "";
    /**
     * Absolute local paths of the captured files. They are read by the upload methods, by Eliminar
     * and by onBackPressed for deletion.
     */
    String rutaImagen1 = "", rutaImagen2 = "", rutaImagen3 = "", rutaImagen4 = "";
    String rutaVideo1 = "", rutaVideo2 = "", rutaVideo3 = "", rutaVideo4 = "";

    // Variables para audio
    String nombreAudio1 = "", nombreAudio2 = "", nombreAudio3 = "", nombreAudio4 = "";
    /**
     * Local paths of the recorded 3gp files. borrarGrabacion clears only the matching name, so a
     * path can outlive its name.
     */
    String rutaAudio1 = "", rutaAudio2 = "", rutaAudio3 = "", rutaAudio4 = "";

    // Grabadores y reproductores de audio
    private MediaRecorder mediaRecorder1, mediaRecorder2, mediaRecorder3, mediaRecorder4;
    /**
     * One recorder and one player per slot. A recorder is non-null only between grabarAudio and
     * detenerGrabacion. A new player is created on every play tap.
     */
    private MediaPlayer mediaPlayer1,mediaPlayer2,mediaPlayer3,mediaPlayer4;
    /**
     * Per-slot pause flags. pausarGrabacion flips them so that the same pause button alternates
     * between pausing and resuming.
     */
    boolean isPaused1 = false,isPaused2 = false,isPaused3 = false,isPaused4 = false;

    // Variable para saber si OpenCV se cargó correctamente
    private boolean opencvCargado = false;

    /**
     * Runs once per launch. It binds the views, attaches every listener, loads OpenCV and then
     * starts the two initial server requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise those lookups
        // return null.
        setContentView(R.layout.activity_procesocomen);

        // Created before any listener is attached because almost every handler and request reads
        // its getters.
        Conf = new Configuracion(this);

        btnListo = findViewById(R.id.btnListo);
        btnListo2 = findViewById(R.id.btnListo2);
        btnRegistrar = findViewById(R.id.btnRegistrar);
        btnRegistrar2 = findViewById(R.id.btnRegistrar2);
        btnWhatsNoti = findViewById(R.id.btnWhatsNoti);
        espaciowhats = findViewById(R.id.espaciowhats);
        editFolio = findViewById(R.id.setFolio);
        placas = findViewById(R.id.setPlacas);
        idConcepto = findViewById(R.id.setID);
        editTexItem = findViewById(R.id.setConcepto);
        editUnit = findViewById(R.id.setUni);
        descripcion = findViewById(R.id.descripcion);
        loadingProcess = new LoadingProcess(this);
        check_listo = findViewById(R.id.check_listo);
        check_listo2 = findViewById(R.id.check_listo2);
        WhatsNotiLayout = findViewById(R.id.WhatsNotiLayout);
        foto1 = findViewById(R.id.foto11);
        foto2 = findViewById(R.id.foto22);
        foto1n = findViewById(R.id.foto11n);
        foto2n = findViewById(R.id.foto22n);
        btnCancel1 = findViewById(R.id.btnCancel1);
        btnStop1 = findViewById(R.id.btnStop1);
        btnGrabar1 = findViewById(R.id.btnGrabar1);
        btnBorrar1 = findViewById(R.id.btnBorrar1);
        btnPlay1 = findViewById(R.id.btnPlay1);
        btnPause1 = findViewById(R.id.btnPause1);
        btnPlay11 = findViewById(R.id.btnPlay11);
        btnCancel2 = findViewById(R.id.btnCancel2);
        btnStop2 = findViewById(R.id.btnStop2);
        btnGrabar2 = findViewById(R.id.btnGrabar2);
        btnBorrar2 = findViewById(R.id.btnBorrar2);
        btnPlay2 = findViewById(R.id.btnPlay2);
        btnPause2 = findViewById(R.id.btnPause2);
        btnPlay22 = findViewById(R.id.btnPlay22);
        btnCancel3 = findViewById(R.id.btnCancel3);
        btnStop3 = findViewById(R.id.btnStop3);
        btnGrabar3 = findViewById(R.id.btnGrabar3);
        btnBorrar3 = findViewById(R.id.btnBorrar3);
        btnPlay3 = findViewById(R.id.btnPlay3);
        btnPause3 = findViewById(R.id.btnPause3);
        btnPlay33 = findViewById(R.id.btnPlay33);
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
        txtFoto1 = findViewById(R.id.text1);
        txtFoto2 = findViewById(R.id.text2);
        txtFoto3 = findViewById(R.id.text3);
        txtFoto4 = findViewById(R.id.text4);

        // Root reference of the default bucket. infoConcepto and the upload methods build child
        // paths of the form nip/auto/file name from it, so uploads and later downloads use the
        // same location.
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        // Both done buttons start hidden. Their click handlers are still attached below.
        btnListo.setVisibility(View.GONE);
        btnListo2.setVisibility(View.GONE);

        // Disabling the button first stops a double tap from posting twice. The loading dialog
        // stays up until checkCambio's success listener cancels it; a successful reply also leaves
        // this screen.
        btnListo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnListo.setEnabled(false);
                OpcionesBotones.botonPresionado(btnListo, 0);
                loadingProcess.show();
                checkCambio(Conf.getConcepto(), true);
            }
        });

        // Same flow as btnListo, but it posts the not-done state ("0") instead of "1".
        btnListo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnListo2.setEnabled(false);
                OpcionesBotones.botonPresionado(btnListo2, 0);
                loadingProcess.show();
                checkCambio(Conf.getConcepto(), false);
            }
        });

        // Plain save: Registrar posts the description and flag only and reloads this screen. No
        // media is uploaded on this path.
        btnRegistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRegistrar.setEnabled(false);
                OpcionesBotones.botonPresionado(btnRegistrar, 0);
                loadingProcess.show();
                Registrar();
            }
        });

        // Full save: Registrar2 posts the same data, then chains Registrar22, which saves the four
        // file names and starts the uploads.
        btnRegistrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnRegistrar2.setEnabled(false);
                OpcionesBotones.imageBotonPresionado(btnRegistrar2, 0);
                loadingProcess.show();
                Registrar2();
            }
        });

        // Opens a chat with the phone number from valet4 and the link stored in Conf. If valet4
        // has not answered yet, the message uses whatever Conf already held.
        btnWhatsNoti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviarwhats();
            }
        });

        // Only changes made by the user reach the server; conceptos lowers userInteraction around
        // its own setChecked calls. Checking posts "1", unchecking posts "0", and a successful
        // reply moves to Proceso.
        check_listo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (userInteraction) {
                    if (isChecked) {
                        checkCambio(Conf.getConcepto(), true);
                    } else {
                        checkCambio(Conf.getConcepto(), false);
                    }
                }
            }
        });

        // Click para abrir diálogo de opciones
        cam1.setOnClickListener(new View.OnClickListener() {
            // Selects slot 1 for every option in the dialog: photo request code 1, video request
            // code 5, audio slot 1. The dialog helpers read these fields instead of taking
            // arguments.
            @Override
            public void onClick(View view) {
                num1 = 1;
                num2 = 5;
                audios=1;
                mostrarDialogoOpciones();

            }
        });

        cam2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slot 2 follows the same pattern with photo code 2, video code 6 and audio slot
                // 2; the handlers for cam3 and cam4 continue it up to codes 4 and 8.
                num1 = 2;
                num2 = 6;
                audios=2;
                mostrarDialogoOpciones();
            }
        });

        cam3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num1 = 3;
                num2 = 7;
                audios=3;
                mostrarDialogoOpciones();
            }
        });

        cam4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                num1 = 4;
                num2 = 8;
                audios=4;
                mostrarDialogoOpciones();
            }
        });



        btnCancel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // audios must be set before borrarGrabacion, which picks the file to delete from
                // it. The rest of this handler hides all audio controls of slot 1 and brings back
                // the placeholder.
                audios=1;
                btnCancel1.setVisibility(ImageButton.GONE);
                btnStop1.setVisibility(ImageButton.GONE);
                btnGrabar1.setVisibility(ImageButton.GONE);
                btnPause1.setVisibility(ImageButton.GONE);
                btnBorrar1.setVisibility(ImageButton.GONE);
                btnPlay11.setVisibility(ImageButton.GONE);
                btnPlay1.setVisibility(ImageButton.GONE);
                cam1.setVisibility(ImageView.VISIBLE);
                borrarGrabacion();
            }
        });

        btnCancel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel for slot 2; the same sequence as slot 1 with the slot-2 controls.
                audios=2;
                btnCancel2.setVisibility(ImageButton.GONE);
                btnStop2.setVisibility(ImageButton.GONE);
                btnGrabar2.setVisibility(ImageButton.GONE);
                btnPause2.setVisibility(ImageButton.GONE);
                btnBorrar2.setVisibility(ImageButton.GONE);
                btnPlay22.setVisibility(ImageButton.GONE);
                btnPlay2.setVisibility(ImageButton.GONE);
                cam2.setVisibility(ImageView.VISIBLE);
                borrarGrabacion();
            }
        });

        btnCancel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audios=3;
                btnCancel3.setVisibility(ImageButton.GONE);
                btnStop3.setVisibility(ImageButton.GONE);
                btnGrabar3.setVisibility(ImageButton.GONE);
                btnPause3.setVisibility(ImageButton.GONE);
                btnBorrar3.setVisibility(ImageButton.GONE);
                btnPlay33.setVisibility(ImageButton.GONE);
                btnPlay3.setVisibility(ImageButton.GONE);
                cam3.setVisibility(ImageView.VISIBLE);
                borrarGrabacion();
            }
        });

        btnCancel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                audios=4;
                btnCancel4.setVisibility(ImageButton.GONE);
                btnStop4.setVisibility(ImageButton.GONE);
                btnGrabar4.setVisibility(ImageButton.GONE);
                btnPause4.setVisibility(ImageButton.GONE);
                btnBorrar4.setVisibility(ImageButton.GONE);
                btnPlay4.setVisibility(ImageButton.GONE);
                btnPlay44.setVisibility(ImageButton.GONE);
                cam4.setVisibility(ImageView.VISIBLE);
                borrarGrabacion();
            }
        });

        // Recording starts at once in grabarAudio if the microphone and storage permissions are
        // held. Otherwise it starts from onRequestPermissionsResult with code 200, which still
        // sees the audios value set here.
        btnGrabar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Each stop button selects its slot and then finalizes that slot's recorder;
        // detenerGrabacion ignores the tap if that slot is not recording.
        btnStop1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=1;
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

        // The stop and pause buttons are made visible again before the toggle, so both stay
        // available whether pausarGrabacion pauses or resumes.
        btnPause1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=1;
                btnStop1.setVisibility(ImageButton.VISIBLE);
                btnPause1.setVisibility(ImageButton.VISIBLE);
                pausarGrabacion();
            }
        });

        btnPause2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                btnStop2.setVisibility(ImageButton.VISIBLE);
                btnPause2.setVisibility(ImageButton.VISIBLE);
                pausarGrabacion();
            }
        });

        btnPause3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                btnStop3.setVisibility(ImageButton.VISIBLE);
                btnPause3.setVisibility(ImageButton.VISIBLE);
                pausarGrabacion();
            }
        });

        btnPause4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                btnStop4.setVisibility(ImageButton.VISIBLE);
                btnPause4.setVisibility(ImageButton.VISIBLE);
                pausarGrabacion();
            }
        });

        // Returns slot 1 to the state it had before recording, with cancel and record visible, and
        // deletes the local file so a fresh recording can replace it. btnPause1 is hidden twice;
        // the second call has no further effect.
        btnBorrar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=1;
                btnCancel1.setVisibility(ImageButton.VISIBLE);
                btnStop1.setVisibility(ImageButton.GONE);
                btnGrabar1.setVisibility(ImageButton.VISIBLE);
                btnPause1.setVisibility(ImageButton.GONE);
                btnPause1.setVisibility(ImageButton.GONE);
                btnBorrar1.setVisibility(ImageButton.GONE);
                btnPlay1.setVisibility(ImageButton.GONE);
                borrarGrabacion();
            }
        });

        btnBorrar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                btnCancel2.setVisibility(ImageButton.VISIBLE);
                btnStop2.setVisibility(ImageButton.GONE);
                btnGrabar2.setVisibility(ImageButton.VISIBLE);
                btnPause2.setVisibility(ImageButton.GONE);
                btnPause2.setVisibility(ImageButton.GONE);
                btnBorrar2.setVisibility(ImageButton.GONE);
                btnPlay2.setVisibility(ImageButton.GONE);
                borrarGrabacion();
            }
        });

        btnBorrar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                btnCancel3.setVisibility(ImageButton.VISIBLE);
                btnStop3.setVisibility(ImageButton.GONE);
                btnGrabar3.setVisibility(ImageButton.VISIBLE);
                btnPause3.setVisibility(ImageButton.GONE);
                btnPause3.setVisibility(ImageButton.GONE);
                btnBorrar3.setVisibility(ImageButton.GONE);
                btnPlay3.setVisibility(ImageButton.GONE);
                borrarGrabacion();
            }
        });

        btnBorrar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                btnCancel4.setVisibility(ImageButton.VISIBLE);
                btnStop4.setVisibility(ImageButton.GONE);
                btnGrabar4.setVisibility(ImageButton.VISIBLE);
                btnPause4.setVisibility(ImageButton.GONE);
                btnPause4.setVisibility(ImageButton.GONE);
                btnBorrar4.setVisibility(ImageButton.GONE);
                btnPlay4.setVisibility(ImageButton.GONE);
                borrarGrabacion();
            }
        });

        // Plays the recording made on this device for the slot, read from its local path.
        btnPlay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=1;
                playGrabacion();
            }
        });

        btnPlay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                playGrabacion();
            }
        });

        btnPlay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                playGrabacion();
            }
        });

        btnPlay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                playGrabacion();
            }
        });

        // Plays audio already stored on the server, through the download URL that infoConcepto
        // fetched for this slot.
        btnPlay11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=1;
                playGrabacion2();
            }
        });

        btnPlay22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=2;
                playGrabacion2();
            }
        });

        btnPlay33.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=3;
                playGrabacion2();
            }
        });

        btnPlay44.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audios=4;
                playGrabacion2();
            }
        });


        // Inicializar OpenCV
        if (!OpenCVLoader.initDebug()) {
            // initDebug loads the OpenCV native libraries packaged with the app and returns false
            // if that fails. The flag decides in onActivityResult whether photos go through
            // DetectarPlaca or are saved as taken.
            opencvCargado = false;
            android.util.Log.e("OpenCV", "No se pudo cargar OpenCV");
        } else {
            opencvCargado = true;
            android.util.Log.d("OpenCV", "OpenCV cargado correctamente");
        }

        // The two requests run independently. conceptos then chains conceptos_c and infoConcepto
        // from its own success listener.
        valet4();
        conceptos();
    }

    /**
     * Posts three Conf values and, on a parseable reply, stores element 2 through Conf.setNumber
     * and element 3, appended to a fixed page address, through Conf.setLink. enviarwhats reads
     * both values later.
     */
    public void valet4(){
        String URL = "https://servicio.example/app/t_34.php";
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Joins arrays that the server sends back to back with a space on each side. For
                // example ["a","b" ][ "c"] becomes ["a","b","c"]. The match is exact, so arrays
                // joined without those spaces are left unchanged.
                response = response.replace(" ][ ", ",");



                // An empty body is ignored. A malformed body only prints the JSONException, so
                // Conf keeps its previous number and link.
                if (response.length() > 0) {
                    try {
                        ja4 = new JSONArray(response);
                        Conf.setNumber(ja4.getString(2));
                        Conf.setLink("https://servicio.example/plataforma/cliente/detalle.php?to=" + ja4.getString(3));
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
                Map<String, String> obj = new HashMap<>();
                obj.put("id", Conf.getUsuPlacas());
                obj.put("id_valet", Conf.getUsuValet());
                obj.put("id_comercio", Conf.getComercio());
                return obj;
            }
        };
        // Each call creates its own RequestQueue; every network method in this class does the
        // same.
        requestQueue.add(stringRequest);
    }

    private void mostrarDialogoOpciones() {
        // The option index decides the action: 0 photo, 1 video, 2 audio controls, 3 delete, 4
        // close. None of them takes a slot argument; each relies on num1, num2 or audios set by
        // the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selecciona una opci\u00f3n");

        String[] opciones = {"Tomar Foto", "Grabar Video","Grabar Audio", "Eliminar", "Cancelar"};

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


    public void tomarFoto() {
        Calendar fecha1 = Calendar.getInstance();
        // Builds a 14-digit stamp: a four-digit year followed by two-digit month, day, hour,
        // minute and second. Calendar months count from 0, hence the +1. Two captures within the
        // same second get the same name.
        String timestamp = String.format("%04d%02d%02d%02d%02d%02d",
                fecha1.get(Calendar.YEAR),
                fecha1.get(Calendar.MONTH) + 1,
                fecha1.get(Calendar.DAY_OF_MONTH),
                fecha1.get(Calendar.HOUR_OF_DAY),
                fecha1.get(Calendar.MINUTE),
                fecha1.get(Calendar.SECOND)
        );
        nombre1 = "img" + timestamp + ".png";

        // The file sits in the app's own pictures directory. FileProvider turns it into a content
        // URI whose authority is the package name plus ".provider", so the camera app can write to
        // it.
        File foto = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), nombre1);
        ruta1 = foto.getAbsolutePath();
        uri1 = FileProvider.getUriForFile(this, getPackageName() + ".provider", foto);

        Intent intentCaptura = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri1);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The request code is the slot number 1 to 4. onActivityResult uses it to tell which slot
        // the finished photo belongs to.
        startActivityForResult(intentCaptura, num1);
    }

    public void grabarVideo() {
        Calendar fecha2 = Calendar.getInstance();
        // Same 14-digit stamp as tomarFoto, with a "vid" prefix and an mp4 extension.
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
        uri2 = FileProvider.getUriForFile(this, getPackageName() + ".provider", video);

        Intent intentCaptura = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intentCaptura.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
        intentCaptura.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The request code is num2 (5 to 8), which onActivityResult maps back to slots 1 to 4 by
        // subtracting 4.
        startActivityForResult(intentCaptura, num2);
    }

    public void controlesAudio(){
        // Only swaps the slot's placeholder for the record and cancel buttons. Nothing is recorded
        // until btnGrabarN is tapped.
        if(audios==1){
            cam1.setVisibility(View.GONE);
            btnCancel1.setVisibility(ImageButton.VISIBLE);
            btnGrabar1.setVisibility(ImageButton.VISIBLE);

        }else if(audios==2){
            cam2.setVisibility(View.GONE);
            btnCancel2.setVisibility(ImageButton.VISIBLE);
            btnGrabar2.setVisibility(ImageButton.VISIBLE);

        }else if(audios==3){
            cam3.setVisibility(View.GONE);
            btnCancel3.setVisibility(ImageButton.VISIBLE);
            btnGrabar3.setVisibility(ImageButton.VISIBLE);

        }else if(audios==4) {
            cam4.setVisibility(View.GONE);
            btnCancel4.setVisibility(ImageButton.VISIBLE);
            btnGrabar4.setVisibility(ImageButton.VISIBLE);

        }
    }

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

        // The recorder must be set up in this order: audio source, output format, output file and
        // encoder, then prepare and start. MediaRecorder throws IllegalStateException if these
        // calls come out of order.
        if (audios == 1) {
            nombreAudio1 = "audio" + timestamp3 + ".3gp";
            File audio = new File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), nombreAudio1);
            rutaAudio1 = audio.getAbsolutePath();

            mediaRecorder1 = new MediaRecorder();

            mediaRecorder1.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder1.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder1.setOutputFile(rutaAudio1);

            mediaRecorder1.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // The controls switch to stop and pause only after start succeeds. If prepare throws,
            // the buttons stay as they were and an error toast is shown, while nombreAudio1 keeps
            // the name set above.
            try {
                mediaRecorder1.prepare();
                mediaRecorder1.start();
                btnGrabar1.setVisibility(ImageButton.GONE);
                btnCancel1.setVisibility(ImageButton.GONE);
                btnStop1.setVisibility(ImageButton.VISIBLE);
                btnPause1.setVisibility(ImageButton.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(this, "Error al iniciar grabaci\u00f3n...");
            }

        } else if (audios == 2) {
            // Slots 2 to 4 repeat the slot-1 setup with their own name, path and recorder fields.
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
                btnGrabar2.setVisibility(ImageButton.GONE);
                btnCancel2.setVisibility(ImageButton.GONE);
                btnStop2.setVisibility(ImageButton.VISIBLE);
                btnPause2.setVisibility(ImageButton.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(this, "Error al iniciar grabaci\u00f3n...");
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
                btnGrabar3.setVisibility(ImageButton.GONE);
                btnCancel3.setVisibility(ImageButton.GONE);
                btnStop3.setVisibility(ImageButton.VISIBLE);
                btnPause3.setVisibility(ImageButton.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(this, "Error al iniciar grabaci\u00f3n...");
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
                btnGrabar4.setVisibility(ImageButton.GONE);
                btnCancel4.setVisibility(ImageButton.GONE);
                btnStop4.setVisibility(ImageButton.VISIBLE);
                btnPause4.setVisibility(ImageButton.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabando...");
            } catch (IOException e) {
                e.printStackTrace();
                ToastValet.mostrarToastIncorrecto(this, "Error al iniciar grabaci\u00f3n...");
            }

        }
    }

    private void detenerGrabacion() {
        if (audios == 1) {
            // The null check makes a repeated stop, or a stop on a slot that never started, do
            // nothing. After stop the recorder is released and cleared, and the slot shows delete
            // and play.
            if (mediaRecorder1 != null) {
                mediaRecorder1.stop();
                mediaRecorder1.release();
                mediaRecorder1 = null;
                btnStop1.setVisibility(ImageButton.GONE);
                btnPause1.setVisibility(ImageButton.GONE);
                btnGrabar1.setVisibility(ImageButton.GONE);
                btnBorrar1.setVisibility(ImageButton.VISIBLE);
                btnPlay1.setVisibility(ImageButton.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabaci\u00f3n finalizada...");
            }
        }else if (audios == 2) {
            if (mediaRecorder2 != null) {
                mediaRecorder2.stop();
                mediaRecorder2.release();
                mediaRecorder2 = null;
                btnStop2.setVisibility(ImageButton.GONE);
                btnPause2.setVisibility(ImageButton.GONE);
                btnGrabar2.setVisibility(ImageButton.GONE);
                btnBorrar2.setVisibility(ImageButton.VISIBLE);
                btnPlay2.setVisibility(ImageButton.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabaci\u00f3n finalizada...");
            }
        }else if (audios == 3) {
            if (mediaRecorder3 != null) {
                mediaRecorder3.stop();
                mediaRecorder3.release();
                mediaRecorder3 = null;
                btnStop3.setVisibility(ImageButton.GONE);
                btnPause3.setVisibility(ImageButton.GONE);
                btnGrabar3.setVisibility(ImageButton.GONE);
                btnBorrar3.setVisibility(ImageButton.VISIBLE);
                btnPlay3.setVisibility(ImageButton.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabaci\u00f3n finalizada...");
            }
        }else if (audios == 4) {
            if (mediaRecorder4 != null) {
                mediaRecorder4.stop();
                mediaRecorder4.release();
                mediaRecorder4 = null;
                btnStop4.setVisibility(ImageButton.GONE);
                btnPause4.setVisibility(ImageButton.GONE);
                btnGrabar4.setVisibility(ImageButton.GONE);
                btnBorrar4.setVisibility(ImageButton.VISIBLE);
                btnPlay4.setVisibility(ImageButton.VISIBLE);
                ToastValet.mostrarToastCorrecto(this, "Grabaci\u00f3n finalizada...");
            }
        }
    }

    private void pausarGrabacion() {
        if (audios == 1) {
            // MediaRecorder.pause and resume exist only from API 24 (Build.VERSION_CODES.N). Older
            // devices get an error toast and keep recording.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The flag tracks the recorder's real state, so repeated taps alternate pause,
                // resume, pause.
                if (!isPaused1) {
                    mediaRecorder1.pause();
                    isPaused1 = true;
                    ToastValet.mostrarToastMensaje(this, "Grabaci\u00f3n pausada...");
                } else {
                    mediaRecorder1.resume();
                    isPaused1 = false;
                    ToastValet.mostrarToastMensaje(this, "Grabaci\u00f3n reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Tu Android no permite pausar grabaci\u00f3n...");
            }
        }else if (audios == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isPaused2) {
                    mediaRecorder2.pause();
                    isPaused2 = true;
                    ToastValet.mostrarToastMensaje(this, "Grabaci\u00f3n pausada...");
                } else {
                    mediaRecorder2.resume();
                    isPaused2 = false;
                    ToastValet.mostrarToastMensaje(this, "Grabaci\u00f3n reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Tu Android no permite pausar grabaci\u00f3n...");
            }
        }else if (audios == 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isPaused3) {
                    mediaRecorder3.pause();
                    isPaused3 = true;
                    ToastValet.mostrarToastMensaje(this, "Grabaci\u00f3n pausada...");
                } else {
                    mediaRecorder3.resume();
                    isPaused3 = false;
                    ToastValet.mostrarToastMensaje(this, "Grabaci\u00f3n reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Tu Android no permite pausar grabaci\u00f3n...");
            }
        }else if (audios == 4) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (!isPaused4) {
                    mediaRecorder4.pause();
                    isPaused4 = true;
                    ToastValet.mostrarToastMensaje(this, "Grabaci\u00f3n pausada...");
                } else {
                    mediaRecorder4.resume();
                    isPaused4 = false;
                    ToastValet.mostrarToastMensaje(this, "Grabaci\u00f3n reanudada...");
                }
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Tu Android no permite pausar grabaci\u00f3n...");
            }
        }
    }

    /**
     * Removes the slot's local recording file at rutaAudio1 to rutaAudio4 and clears the slot's
     * audio name.
     */
    private void borrarGrabacion() {
        // Only the name is cleared; rutaAudio1 keeps the old path. Registrar22 checks the name, so
        // after this call the slot no longer counts as having new audio.
        if (audios == 1) {
            File audio1 = new File(rutaAudio1);
            audio1.delete();
            nombreAudio1 = "";
        }else if (audios == 2) {
            File audio2 = new File(rutaAudio2);
            audio2.delete();
            nombreAudio2 = "";
        }else if (audios == 3) {
            File audio3 = new File(rutaAudio3);
            audio3.delete();
            nombreAudio3 = "";
        }else if (audios == 4) {
            File audio4 = new File(rutaAudio4);
            audio4.delete();
            nombreAudio4 = "";
        }
    }

    private void playGrabacion() {
        // A blocking prepare is used here because the source is a local file, so it returns
        // quickly.
        if (audios == 1) {
            mediaPlayer1 = new MediaPlayer();
            try {
                mediaPlayer1.setDataSource(rutaAudio1);
                mediaPlayer1.prepare();
                mediaPlayer1.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (audios == 2) {
            mediaPlayer2 = new MediaPlayer();
            try {
                mediaPlayer2.setDataSource(rutaAudio2);
                mediaPlayer2.prepare();
                mediaPlayer2.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (audios == 3) {
            mediaPlayer3 = new MediaPlayer();
            try {
                mediaPlayer3.setDataSource(rutaAudio3);
                mediaPlayer3.prepare();
                mediaPlayer3.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (audios == 4) {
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

    private void playGrabacion2() {
        if (audios == 1) {
            // Returns quietly while infoConcepto's getDownloadUrl call has not delivered the URL
            // yet, so an early tap does nothing.
            if (uri_audio1 == null) {
                return;
            }
            mediaPlayer1 = new MediaPlayer();
            try {
                mediaPlayer1.setDataSource(uri_audio1);
                // Unlike playGrabacion, the source is a remote URL. prepareAsync prepares in the
                // background and the method reference starts playback once MediaPlayer reports it
                // is prepared.
                mediaPlayer1.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer1.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (audios == 2) {
            if (uri_audio2 == null) {
                return;
            }
            mediaPlayer2 = new MediaPlayer();
            try {
                mediaPlayer2.setDataSource(uri_audio2);
                mediaPlayer2.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer2.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (audios == 3) {
            if (uri_audio3 == null) {
                return;
            }
            mediaPlayer3 = new MediaPlayer();
            try {
                mediaPlayer3.setDataSource(uri_audio3);
                mediaPlayer3.setOnPreparedListener(MediaPlayer::start);
                mediaPlayer3.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else if (audios == 4) {
            if (uri_audio4 == null) {
                return;
            }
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


    private void Eliminar() {
        // The branches are tested in order: num1 values 1 to 4 first, then num2 values 5 to 8, and
        // the first match wins. Each branch clears both the image and video names, so Registrar22
        // falls back to the slot's stored name from ja1.
        if (num1 == 1) {
            File ima1 = new File(rutaImagen1);
            ima1.delete();
            uri_img1 = Uri.parse("");
            rutaImagen1 = "";
            nombreImagen1 = "";
            nombreVideo1 = "";
            cam1.setVisibility(ImageView.VISIBLE);
            view1.setVisibility(ImageView.GONE);
            video1.setVisibility(VideoView.GONE);

        }else if (num1 == 2) {
            File ima2 = new File(rutaImagen2);
            ima2.delete();
            uri_img2 = Uri.parse("");
            rutaImagen2 = "";
            nombreImagen2 = "";
            nombreVideo2 = "";
            cam2.setVisibility(ImageView.VISIBLE);
            view2.setVisibility(ImageView.GONE);
            video2.setVisibility(VideoView.GONE);

        }else if (num1 == 3) {
            File ima3 = new File(rutaImagen3);
            ima3.delete();
            uri_img3 = Uri.parse("");
            rutaImagen3 = "";
            nombreImagen3 = "";
            nombreVideo3 = "";
            cam3.setVisibility(ImageView.VISIBLE);
            view3.setVisibility(ImageView.GONE);
            video3.setVisibility(VideoView.GONE);

        }else if (num1 == 4) {
            File ima4 = new File(rutaImagen4);
            ima4.delete();
            uri_img4 = Uri.parse("");
            rutaImagen4 = "";
            nombreImagen4 = "";
            nombreVideo4 = "";
            cam4.setVisibility(ImageView.VISIBLE);
            view4.setVisibility(ImageView.GONE);
            video4.setVisibility(VideoView.GONE);

        }else if (num2 == 5) {
            File vi1 = new File(rutaVideo1);
            vi1.delete();
            uri_vid1 = Uri.parse("");
            rutaVideo1 = "";
            nombreImagen1 = "";
            nombreVideo1 = "";
            cam1.setVisibility(ImageView.VISIBLE);
            view1.setVisibility(ImageView.GONE);
            video1.setVisibility(VideoView.GONE);

        }else if (num2 == 6) {
            File vi2 = new File(rutaVideo2);
            vi2.delete();
            uri_vid2 = Uri.parse("");
            rutaVideo2 = "";
            nombreImagen2 = "";
            nombreVideo2 = "";
            cam2.setVisibility(ImageView.VISIBLE);
            view2.setVisibility(ImageView.GONE);
            video2.setVisibility(VideoView.GONE);

        }else if (num2 == 7) {
            File vi3 = new File(rutaVideo3);
            vi3.delete();
            uri_vid3 = Uri.parse("");
            rutaVideo3 = "";
            nombreImagen3 = "";
            nombreVideo3 = "";
            cam3.setVisibility(ImageView.VISIBLE);
            view3.setVisibility(ImageView.GONE);
            video3.setVisibility(VideoView.GONE);

        }else if (num2 == 8) {
            File vi4 = new File(rutaVideo4);
            vi4.delete();
            uri_vid4 = Uri.parse("");
            rutaVideo4 = "";
            nombreImagen4 = "";
            nombreVideo4 = "";
            cam4.setVisibility(ImageView.VISIBLE);
            view4.setVisibility(ImageView.GONE);
            video4.setVisibility(VideoView.GONE);

        }

    }

    // Permisos
    private void pedirPermisoCamara() {
        // All three permissions must already be held for the camera to open at once. Otherwise
        // they are requested with code 300 and tomarFoto runs from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            tomarFoto();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    300);
        }
    }

    private void pedirPermisoVideo() {
        // Video also needs RECORD_AUDIO because the camera app records sound; the request code is
        // 400.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            grabarVideo();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 400);
        }
    }

    private void pedirPermisoAudio() {
        // Request code 200 routes the result back to grabarAudio for the slot still held in
        // audios.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
        == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED) {
            grabarAudio();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each code resumes the action that asked for it: 200 audio, 300 photo, 400 video. Only
        // the first grant result is checked, which is RECORD_AUDIO for 200 and CAMERA for 300 and
        // 400, so a denied storage permission does not block the action.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permiso de AUDIO
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grabarAudio();
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Permiso de micr\u00f3fono denegado");
            }
        }

        if (requestCode == 300) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                tomarFoto();
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Permiso de c\u00e1mara denegado");
            }
        }

        if (requestCode == 400) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                grabarVideo();
            } else {
                ToastValet.mostrarToastIncorrecto(this, "Permiso de c\u00e1mara denegado");
            }
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed capture leaves the slot as it was. The prepared name and URI stay
        // only in the scratch fields until the next capture overwrites them.
        if (resultCode == RESULT_OK) {

            // Codes 1 to 4 are photos for slots 1 to 4. Each copies the scratch capture into its
            // slot and clears the slot's video name, so a photo replaces a video taken earlier in
            // the same slot.
            if (requestCode == 1) { // Foto 1
                uri_img1 = uri1;
                rutaImagen1 = ruta1;
                nombreImagen1 = nombre1;
                nombreVideo1 = "";

                // decodeFile returns null when the camera app did not write the file or the file
                // cannot be read. The slot fields were already set above, but the view keeps
                // showing the placeholder.
                Bitmap b = BitmapFactory.decodeFile(rutaImagen1);
                if (b == null) {
                    android.util.Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen1);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;
                // When OpenCV loaded, the bitmap returned by DetectarPlaca.fechaHoraFoto is the
                // one shown and saved; otherwise the decoded photo is used as it is.
                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(b);
                } else {
                    android.util.Log.e("OpenCV", "OpenCV no carg\u00f3, usando imagen original");
                    foto = b;
                }

                // Overwrites the captured file with the chosen bitmap as a JPEG at quality 100, so
                // the file that img1 later uploads is this version. The try-with-resources block
                // closes the stream even if compress fails.
                try (FileOutputStream fos = new FileOutputStream(rutaImagen1)) {
                    foto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.VISIBLE);
                view1.setImageBitmap(foto);
                video1.setVisibility(View.GONE);

                // A long press on the photo reopens the options dialog for slot 1. num1 and num2
                // are reset first because another slot may have been selected since the capture.
                gestureDetector1 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        num1 = 1;
                        num2 = 5;
                        mostrarDialogoOpciones();
                    }
                });

                // The listener returns the detector's result, so the touch counts as handled only
                // when the detector consumes it.
                view1.setOnTouchListener((v, event) -> gestureDetector1.onTouchEvent(event));
            }

            if (requestCode == 2) { // Foto 2
                // Slot 2 mirrors slot 1 with request code 2 and the slot-2 fields. Codes 3 and 4
                // do the same for slots 3 and 4.
                uri_img2 = uri1;
                rutaImagen2 = ruta1;
                nombreImagen2 = nombre1;
                nombreVideo2 = "";


                Bitmap b = BitmapFactory.decodeFile(rutaImagen2);
                if (b == null) {
                    android.util.Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen2);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;
                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(b);
                } else {
                    android.util.Log.e("OpenCV", "OpenCV no carg\u00f3, usando imagen original");
                    foto = b;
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

            if (requestCode == 3) { // Foto 3
                uri_img3 = uri1;
                rutaImagen3 = ruta1;
                nombreImagen3 = nombre1;
                nombreVideo3 = "";

                Bitmap b = BitmapFactory.decodeFile(rutaImagen3);
                if (b == null) {
                    android.util.Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen3);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;
                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(b);
                } else {
                    android.util.Log.e("OpenCV", "OpenCV no carg\u00f3, usando imagen original");
                    foto = b;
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

            if (requestCode == 4) { // Foto 4
                uri_img4 = uri1;
                rutaImagen4 = ruta1;
                nombreImagen4 = nombre1;
                nombreVideo4 = "";

                Bitmap b = BitmapFactory.decodeFile(rutaImagen4);
                if (b == null) {
                    android.util.Log.e("ERROR", "bitmap es null, ruta: " + rutaImagen4);
                    Toast.makeText(this, "No se pudo obtener la foto. Intenta nuevamente.", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bitmap foto;
                if (opencvCargado) {
                    foto = DetectarPlaca.fechaHoraFoto(b);
                } else {
                    android.util.Log.e("OpenCV", "OpenCV no carg\u00f3, usando imagen original");
                    foto = b;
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

            // ========== VIDEOS (sin procesamiento de placas) ==========

            if (requestCode == 5) { // Video 1
                // Codes 5 to 8 are videos for slots 1 to 4. No frame processing is done, and the
                // slot's image name is cleared so the video takes its place.
                uri_vid1 = uri2;
                rutaVideo1 = ruta2;
                nombreVideo1 = nombre2;
                nombreImagen1 = "";

                cam1.setVisibility(View.GONE);
                view1.setVisibility(View.GONE);
                video1.setVisibility(View.VISIBLE);
                // VideoView reads the content URI from FileProvider directly. The file stays where
                // the camera app wrote it.
                video1.setVideoURI(uri_vid1);

                gestureDetector5 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        // A single tap creates a new MediaController anchored to the video, which
                        // gives the user playback controls; a long press opens the options dialog
                        // for the slot.
                        MediaController mc = new MediaController(ProcesoComen.this);
                        video1.setMediaController(mc);
                        mc.setAnchorView(video1);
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

            if (requestCode == 6) { // Video 2
                // Slot 2 follows the same video pattern with request code 6; codes 7 and 8 serve
                // slots 3 and 4.
                uri_vid2 = uri2;
                rutaVideo2 = ruta2;
                nombreVideo2 = nombre2;
                nombreImagen2 = "";

                cam2.setVisibility(View.GONE);
                view2.setVisibility(View.GONE);
                video2.setVisibility(View.VISIBLE);
                video2.setVideoURI(uri_vid2);

                gestureDetector6 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        MediaController mc = new MediaController(ProcesoComen.this);
                        video2.setMediaController(mc);
                        mc.setAnchorView(video2);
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

            if (requestCode == 7) { // Video 3
                uri_vid3 = uri2;
                rutaVideo3 = ruta2;
                nombreVideo3 = nombre2;
                nombreImagen3 = "";

                cam3.setVisibility(View.GONE);
                view3.setVisibility(View.GONE);
                video3.setVisibility(View.VISIBLE);
                video3.setVideoURI(uri_vid3);

                gestureDetector7 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        MediaController mc = new MediaController(ProcesoComen.this);
                        video3.setMediaController(mc);
                        mc.setAnchorView(video3);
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

            if (requestCode == 8) { // Video 4
                uri_vid4 = uri2;
                rutaVideo4 = ruta2;
                nombreVideo4 = nombre2;
                nombreImagen4 = "";

                cam4.setVisibility(View.GONE);
                view4.setVisibility(View.GONE);
                video4.setVisibility(View.VISIBLE);
                video4.setVideoURI(uri_vid4);

                gestureDetector8 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        MediaController mc = new MediaController(ProcesoComen.this);
                        video4.setMediaController(mc);
                        mc.setAnchorView(video4);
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
        }
    }

    public void conceptos(){
        // Loads the concept row. It posts four Conf values and, on success, stores element 4
        // through Conf.setPedido and sets both check boxes from element 20. It then runs
        // conceptos_c, which sends that pedido value, and infoConcepto, which reads the ja1 set
        // here.
        String URL = "https://servicio.example/app/t_19.php";
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Joins arrays that are sent back to back with no spaces: ["a"]["b"] becomes
                // ["a","b"]. All indexes read from ja1 below refer to this joined array.
                response = response.replace("][", ",");



                // An "error" reply in any letter case stores "0" as the pedido and skips parsing,
                // so neither conceptos_c nor infoConcepto runs and the slots keep their default
                // layout.
                if (response.equalsIgnoreCase("error")) {
                    Conf.setPedido("0");

                } else if (response.length() > 0) {
                    try {
                        ja1 = new JSONArray(response);
                        Conf.setPedido(ja1.getString(4));

                        userInteraction = false;

                        // The box is checked only when element 20 is exactly "1"; any other value,
                        // including an empty one, leaves both boxes unchecked.
                        if(ja1.getString(20).equals("1")){

                            check_listo.setChecked(true);
                            check_listo2.setChecked(true);


                        }else{

                            check_listo.setChecked(false);
                            check_listo2.setChecked(false);


                        }

                        userInteraction = true;

                        conceptos_c();
                        infoConcepto();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cancelling here also closes the loading dialog if a button handler opened it
                // while this request was still running.
                loadingProcess.cancel();
                Log.e("Error ", "Id: " + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> obj = new HashMap<>();
                obj.put("id_auto", Conf.getUsuPlacas());
                obj.put("id_valet", Conf.getUsuValet());
                obj.put("id_comercio", Conf.getComercio());
                obj.put("id", Conf.getConcepto());
                return obj;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void conceptos_c(){
        // Fetches the saved comment for the pedido and concept, so it must run after conceptos has
        // stored the pedido value. Element 6 of the reply is the text placed in descripcion.
        String URL = "https://servicio.example/app/t_21.php";
        final RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                response = response.replace("][", ",");



                // An "error" reply clears the description and hides the notification row.
                if (response.equalsIgnoreCase("error")) {

                    descripcion.setText("");
                    WhatsNotiLayout.setVisibility(View.GONE);


                } else if (response.length() > 0) {
                    try {
                        ja2 = new JSONArray(response);

                        // Checked in order: if Conf.getWhat() returns "0", the row is hidden and
                        // descripcion keeps its current text. The row is shown only when that
                        // value is not "0" and element 6 is not empty.
                        if(Conf.getWhat().equals("0")){

                            WhatsNotiLayout.setVisibility(View.GONE);

                        }else if(ja2.getString(6).equals("")){

                            descripcion.setText("");
                            WhatsNotiLayout.setVisibility(View.GONE);

                        } else{

                            descripcion.setText(ja2.getString(6));
                            WhatsNotiLayout.setVisibility(View.VISIBLE);
                        }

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
                Map<String, String> obj = new HashMap<>();
                obj.put("id_auto", Conf.getUsuPlacas());
                obj.put("id_valet", Conf.getUsuValet());
                obj.put("id_comercio", Conf.getComercio());
                obj.put("id_pedido", Conf.getPedido());
                obj.put("id_concepto", Conf.getConcepto());
                return obj;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void enviarwhats() {

        // The message is built from the link and business name held in Conf, so it reflects
        // whatever valet4 and earlier screens stored there.
        link = "Estimado usuario, su auto se encuentra en servicio.\n\nPuede revisar los comentarios correspondientes a su veh\u00edculo, ingresando al siguiente enlace:\n\n" + Conf.getLink() + "\n\nEn caso de no poder ingresar directo al enlace, favor de copiar y pegar en su navegador web.\n\n Gracias. \n"+Conf.getComercioNombre();

        String msj = link;
        // The number gets a "+52" prefix; Conf.getNumber is expected to hold the national digits
        // without the country code.
        String numero_telefono = "+52"+Conf.getNumber();

        // Creando el Intent y asignándole la acción de enviar
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Especificamos el numero de telefono y texto del Mensaje
        //Obviamente hay que usar el Codigo de Pais ("52" = MX)
        // y concatenar el numero de telefono sin espacios "-" ni "(" ")"
        String uri = "whatsapp://send?phone=" + numero_telefono + "&text=" + Uri.encode(msj);

        //Le asignamos al intent la uri con la informacion
        intent.setData(Uri.parse(uri));

        //Mandamos llamando al sistema para enviar el mensaje
        startActivity(intent);
    }

    public void enviarwhats2() {
        try {
            // Sends element 6 of ja2 as the message text. A JSONException is rethrown unchecked,
            // which ends the activity with a crash instead of sending an empty message.
            link = ja2.getString(6);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        String msj = link;
        // The number is built as in enviarwhats. Uri.encode below percent-encodes spaces and line
        // breaks so the whole text survives inside the query string.
        String numero_telefono = "+52"+Conf.getNumber();

        // Creando el Intent y asignándole la acción de enviar
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // Especificamos el numero de telefono y texto del Mensaje
        //Obviamente hay que usar el Codigo de Pais ("52" = MX)
        // y concatenar el numero de telefono sin espacios "-" ni "(" ")"
        String uri = "whatsapp://send?phone=" + numero_telefono + "&text=" + Uri.encode(msj);

        //Le asignamos al intent la uri con la informacion
        intent.setData(Uri.parse(uri));

        //Mandamos llamando al sistema para enviar el mensaje
        startActivity(intent);
    }

    public void checkCambio(String id, boolean estado) {
        // Final copies are needed because the anonymous getParams below reads them after this
        // method has returned.
        final String ids = id;
        // The flag is sent as text: true becomes "1" and false becomes "0".
        final String est = estado ? "1" : "0";
        String URL = "https://servicio.example/app/t_18.php";

        RequestQueue requestQueue = Volley.newRequestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingProcess.cancel();
                        // Only an exact lowercase "error" counts as failure. Any other reply, even
                        // an empty one, is treated as success and moves to Proceso.
                        if (response.equals("error")) {

                            AlertaValet.showCustomDialog(ProcesoComen.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    // The positive button of the failure dialog still leaves for
                                    // Proceso. The negative button stays on this screen without
                                    // changing anything.
                                    Intent i = new Intent(getApplicationContext(), Proceso.class);
                                    startActivity(i);
                                    finish();

                                }

                                @Override
                                public void onNegativeClick() {
                                    // El usuario canceló (opcional)
                                }
                            }, Global.getTituloAlerta(), "Estado No Cambiado", Global.getTextoBtnPositivo(),Global.getTextoBtnNegativo(), true,false);

                        } else {
                            ToastValet.mostrarToastCorrecto(ProcesoComen.this, "Estado Cambiado");
                            Intent i = new Intent(getApplicationContext(), Proceso.class);
                            startActivity(i);
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("Error ", "Id: " + error.toString());
                        // A network failure shows the generic error alert.
                        alertaErrorAlRegistrar("Error al registrar \n\nNo se ha podido establecer comunicaci\u00f3n con el servidor, int\u00e9ntelo de nuevo");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("id", ids);
                params.put("estado", est);
                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    // Función para habilitar el botón nuevamente
    private void habilitarBotones() {
        // Called only from Registrar's network error listener. OpcionesBotones receives 1 here,
        // where the click handler passed 0 when the button was pressed.
        loadingProcess.cancel();
        btnRegistrar.setEnabled(true);
        OpcionesBotones.botonPresionado(btnRegistrar,1);
    }

    // Muestra una alerta después de un error
    public void alertaErrorAlRegistrar(String texto) {
        // Shows the given text with an empty title; both callbacks are empty, so the dialog only
        // informs the user.
        AlertaGeneral.showCustomDialog(
                this,
                new DialogCallback() {
                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                        // El usuario canceló (opcional)
                    }
                }, "", texto,  true,false);
    }


    public void infoConcepto() {

        try {

            // Reads fixed positions of the joined array: 3 goes to the folio field, 5 is the
            // concept label, 7 is the unit, and 12 to 15 are the stored file names of slots 1 to
            // 4.
            editFolio.setText(ja1.getString(3));
            placas.setText(Conf.getPlacas());
            idConcepto.setText(Conf.getConcepto());

            // One exact concept label hides all four media containers; any other label shows them.
            if (ja1.getString(5).equals("D-DIAGNOSTICO DE AUTO")) {
                foto1.setVisibility(View.GONE);
                foto2.setVisibility(View.GONE);
                foto1n.setVisibility(View.GONE);
                foto2n.setVisibility(View.GONE);
            } else {
                foto1.setVisibility(View.VISIBLE);
                foto2.setVisibility(View.VISIBLE);
                foto1n.setVisibility(View.VISIBLE);
                foto2n.setVisibility(View.VISIBLE);
            }

            editTexItem.setText(ja1.getString(5));
            editUnit.setText(ja1.getString(7));

            // An empty name means the slot has nothing stored, so the placeholder stays available
            // for a new capture.
            if (ja1.getString(12).equals("")) {
                cam1.setVisibility(ImageView.VISIBLE);
                view1.setVisibility(ImageView.GONE);
                video1.setVisibility(VideoView.GONE);
            } else {
                String texto = ja1.getString(12);
                // The extension after the first dot picks the media type. For example, "img" plus
                // 14 digits plus ".png" splits into two parts and partes[1] is "png". A name
                // without a dot makes partes[1] throw, and an extension other than png, mp4 or 3gp
                // changes nothing in the slot.
                String[] partes = texto.split("\\.");

                if (partes[1].equals("png")) {
                    cam1.setVisibility(ImageView.GONE);
                    view1.setVisibility(ImageView.VISIBLE);
                    video1.setVisibility(VideoView.GONE);
                    // The download URL arrives asynchronously, and the view switch above happens
                    // first. On failure the slot falls back to the placeholder. The path has the
                    // same form as the one used by the upload methods.
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(12)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(ProcesoComen.this)
                                    .load(uri)
                                    .error(R.drawable.camara2)
                                    .centerInside()
                                    .into(view1);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam1.setVisibility(ImageView.VISIBLE);
                            view1.setVisibility(ImageView.GONE);
                            video1.setVisibility(VideoView.GONE);
                        }
                    });
                    // The long-press handler is installed right away, before the image has loaded,
                    // so the options dialog opens even while the download is still pending.
                    gestureDetector9 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public void onLongPress(MotionEvent e) {
                            num1 = 1;
                            num2 = 5;
                            mostrarDialogoOpciones();
                        }
                    });
                    view1.setOnTouchListener((v, event) -> gestureDetector9.onTouchEvent(event));

                } else if (partes[1].equals("mp4")) {
                    cam1.setVisibility(ImageView.GONE);
                    view1.setVisibility(ImageView.GONE);
                    video1.setVisibility(VideoView.VISIBLE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(12)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            // On success the stored video starts playing at once with a
                            // MediaController attached; the gesture detector below replaces that
                            // controller on each tap.
                            video1.setVideoURI(uri);
                            video1.setMediaController(new MediaController(ProcesoComen.this));
                            video1.requestFocus();
                            video1.start();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam1.setVisibility(ImageView.VISIBLE);
                            view1.setVisibility(ImageView.GONE);
                            video1.setVisibility(VideoView.GONE);
                        }
                    });
                    gestureDetector10 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            MediaController mc = new MediaController(ProcesoComen.this);
                            video1.setMediaController(mc);
                            mc.setAnchorView(video1);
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
                } else if (partes[1].equals("3gp")) {
                    // Stored audio has no view of its own. The slot shows cancel and the remote
                    // play button, and the URL saved into uri_audio1 makes btnPlay11 work once it
                    // arrives.
                    cam1.setVisibility(ImageView.GONE);
                    btnCancel1.setVisibility(ImageButton.VISIBLE);
                    btnPlay11.setVisibility(ImageButton.VISIBLE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(12)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio1 = uri.toString();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            // This failure handler resets the image and video views, but the
                            // cancel and play buttons shown above stay visible.
                            cam1.setVisibility(ImageView.VISIBLE);
                            view1.setVisibility(ImageView.GONE);
                            video1.setVisibility(VideoView.GONE);
                        }
                    });
                }
            }

            if (ja1.getString(13).equals("")) {
                cam2.setVisibility(ImageView.VISIBLE);
                view2.setVisibility(ImageView.GONE);
                video2.setVisibility(VideoView.GONE);
            } else {
                // Slot 2 repeats the slot-1 logic with element 13 and detectors 11 and 12.
                String texto = ja1.getString(13);
                String[] partes = texto.split("\\.");

                if (partes[1].equals("png")) {
                    cam2.setVisibility(ImageView.GONE);
                    view2.setVisibility(ImageView.VISIBLE);
                    video2.setVisibility(VideoView.GONE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(13)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(ProcesoComen.this)
                                    .load(uri)
                                    .error(R.drawable.camara2)
                                    .centerInside()
                                    .into(view2);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam2.setVisibility(ImageView.VISIBLE);
                            view2.setVisibility(ImageView.GONE);
                            video2.setVisibility(VideoView.GONE);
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

                } else if (partes[1].equals("mp4")) {
                    cam2.setVisibility(ImageView.GONE);
                    view2.setVisibility(ImageView.GONE);
                    video2.setVisibility(VideoView.VISIBLE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(13)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            video2.setVideoURI(uri);
                            video2.setMediaController(new MediaController(ProcesoComen.this));
                            video2.requestFocus();
                            video2.start();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam2.setVisibility(ImageView.VISIBLE);
                            view2.setVisibility(ImageView.GONE);
                            video2.setVisibility(VideoView.GONE);
                        }
                    });
                    gestureDetector12 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            MediaController mc = new MediaController(ProcesoComen.this);
                            video2.setMediaController(mc);
                            mc.setAnchorView(video2);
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
                } else if (partes[1].equals("3gp")) {
                    cam2.setVisibility(ImageView.GONE);
                    btnCancel2.setVisibility(ImageButton.VISIBLE);
                    btnPlay22.setVisibility(ImageButton.VISIBLE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(13)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio2 = uri.toString();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam2.setVisibility(ImageView.VISIBLE);
                            view2.setVisibility(ImageView.GONE);
                            video2.setVisibility(VideoView.GONE);
                        }
                    });
                }
            }

            if (ja1.getString(14).equals("")) {
                cam3.setVisibility(ImageView.VISIBLE);
                view3.setVisibility(ImageView.GONE);
                video3.setVisibility(VideoView.GONE);
            } else {
                // Slot 3 repeats the slot-1 logic with element 14 and detectors 13 and 14.
                String texto = ja1.getString(14);
                String[] partes = texto.split("\\.");

                if (partes[1].equals("png")) {
                    cam3.setVisibility(ImageView.GONE);
                    view3.setVisibility(ImageView.VISIBLE);
                    video3.setVisibility(VideoView.GONE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(14)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(ProcesoComen.this)
                                    .load(uri)
                                    .error(R.drawable.camara2)
                                    .centerInside()
                                    .into(view3);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam3.setVisibility(ImageView.VISIBLE);
                            view3.setVisibility(ImageView.GONE);
                            video3.setVisibility(VideoView.GONE);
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

                } else if (partes[1].equals("mp4")) {
                    cam3.setVisibility(ImageView.GONE);
                    view3.setVisibility(ImageView.GONE);
                    video3.setVisibility(VideoView.VISIBLE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(14)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            video3.setVideoURI(uri);
                            video3.setMediaController(new MediaController(ProcesoComen.this));
                            video3.requestFocus();
                            video3.start();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam3.setVisibility(ImageView.VISIBLE);
                            view3.setVisibility(ImageView.GONE);
                            video3.setVisibility(VideoView.GONE);
                        }
                    });
                    gestureDetector14 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            MediaController mc = new MediaController(ProcesoComen.this);
                            video3.setMediaController(mc);
                            mc.setAnchorView(video3);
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
                } else if (partes[1].equals("3gp")) {
                    cam3.setVisibility(ImageView.GONE);
                    btnCancel3.setVisibility(ImageButton.VISIBLE);
                    btnPlay33.setVisibility(ImageButton.VISIBLE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(14)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio3 = uri.toString();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam3.setVisibility(ImageView.VISIBLE);
                            view3.setVisibility(ImageView.GONE);
                            video3.setVisibility(VideoView.GONE);
                        }
                    });
                }
            }

            if (ja1.getString(15).equals("")) {
                cam4.setVisibility(ImageView.VISIBLE);
                view4.setVisibility(ImageView.GONE);
                video4.setVisibility(VideoView.GONE);
            } else {
                // Slot 4 repeats the slot-1 logic with element 15 and detectors 15 and 16.
                String texto = ja1.getString(15);
                String[] partes = texto.split("\\.");

                if (partes[1].equals("png")) {
                    cam4.setVisibility(ImageView.GONE);
                    view4.setVisibility(ImageView.VISIBLE);
                    video4.setVisibility(VideoView.GONE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(15)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            Glide.with(ProcesoComen.this)
                                    .load(uri)
                                    .error(R.drawable.camara2)
                                    .centerInside()
                                    .into(view4);
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam4.setVisibility(ImageView.VISIBLE);
                            view4.setVisibility(ImageView.GONE);
                            video4.setVisibility(VideoView.GONE);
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

                } else if (partes[1].equals("mp4")) {
                    cam4.setVisibility(ImageView.GONE);
                    view4.setVisibility(ImageView.GONE);
                    video4.setVisibility(VideoView.VISIBLE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(15)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            video4.setVideoURI(uri);
                            video4.setMediaController(new MediaController(ProcesoComen.this));
                            video4.requestFocus();
                            video4.start();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam4.setVisibility(ImageView.VISIBLE);
                            view4.setVisibility(ImageView.GONE);
                            video4.setVisibility(VideoView.GONE);
                        }
                    });
                    gestureDetector16 = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            MediaController mc = new MediaController(ProcesoComen.this);
                            video4.setMediaController(mc);
                            mc.setAnchorView(video4);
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
                } else if (partes[1].equals("3gp")) {
                    cam4.setVisibility(ImageView.GONE);
                    btnCancel4.setVisibility(ImageButton.VISIBLE);
                    btnPlay44.setVisibility(ImageButton.VISIBLE);
                    storageReference.child(Conf.getNip() + "/auto/" + ja1.getString(15)).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            uri_audio4 = uri.toString();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            cam4.setVisibility(ImageView.VISIBLE);
                            view4.setVisibility(ImageView.GONE);
                            video4.setVisibility(VideoView.GONE);
                        }
                    });
                }
            }

        } catch (JSONException e) {
            // The unchecked exception is not caught by the JSONException handler in conceptos that
            // called this method, so a missing element ends the activity instead of being logged.
            throw new RuntimeException(e);
        }

    }

    public void Registrar() {
        // Saves the description and done flag only. A reply other than exact "error" reloads this
        // same screen with a success toast, and nothing is uploaded on this path.
        String URL = "https://servicio.example/app/t_20.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("error")) {
                            loadingProcess.cancel();


                            AlertaValet.showCustomDialog(ProcesoComen.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    // Retrying starts a fresh instance of this activity, which
                                    // reloads all data from the server.
                                    Intent i = new Intent(getApplicationContext(), ProcesoComen.class);
                                    startActivity(i);
                                    finish();

                                }

                                @Override
                                public void onNegativeClick() {
                                    // Cancelling the failure dialog re-enables the save button so
                                    // the user can try again without leaving.
                                    btnRegistrar.setEnabled(true);
                                    OpcionesBotones.botonPresionado(btnRegistrar,1);
                                }
                            }, Global.getTituloAlerta(), "Comentario No Exitoso", Global.getTextoBtnPositivo(),Global.getTextoBtnNegativo(), true,true);




                        } else {

                            loadingProcess.cancel();
                            ToastValet.mostrarToastCorrecto(ProcesoComen.this, "Comentario Exitoso");
                            Intent i = new Intent(getApplicationContext(), ProcesoComen.class);
                            startActivity(i);
                            finish();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", "Error: " + error.toString());
                        loadingProcess.cancel();
                        habilitarBotones(); // Habilitar botones si hay error de red
                        alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicaci\u00f3n con el servidor, int\u00e9ntelo de nuevo");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String check1;
                // The posted state comes from check_listo2, which conceptos keeps in step with
                // check_listo; it is read when the request is sent.
                if(check_listo2.isChecked()){
                    check1 = "1";
                }else{
                    check1 = "0";
                }
                Map<String, String> parametros = new HashMap<>();
                parametros.put("id_auto", Conf.getUsuPlacas());
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                parametros.put("id_pedido", Conf.getPedido());
                parametros.put("id_concepto", Conf.getConcepto());
                // "id" and "id_concepto" both carry Conf.getConcepto(), so the endpoint receives
                // the concept under both keys.
                parametros.put("id", Conf.getConcepto());
                parametros.put("descripcion", descripcion.getText().toString());
                parametros.put("estado", check1);
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void Registrar2() {

        // Posts the same fields as Registrar. The loading dialog stays up on success, because
        // Registrar22 (which ends in Terminar) is the next step.
        String URL = "https://servicio.example/app/t_20.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response.equals("error")) {
                            loadingProcess.cancel();

                            AlertaValet.showCustomDialog(ProcesoComen.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    Intent i = new Intent(getApplicationContext(), ProcesoComen.class);
                                    startActivity(i);
                                    finish();

                                }

                                @Override
                                public void onNegativeClick() {
                                    btnRegistrar2.setEnabled(true);
                                    OpcionesBotones.imageBotonPresionado(btnRegistrar2,1);
                                }
                            }, Global.getTituloAlerta(), "Comentario No Exitoso", Global.getTextoBtnPositivo(),Global.getTextoBtnNegativo(), true,true);

                        } else {
                            // Saving the media names depends on the comment record having been
                            // saved, so Registrar22 starts only from this success branch.
                            Registrar22();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", "Error: " + error.toString());
                        loadingProcess.cancel();
                        btnRegistrar2.setEnabled(true);
                        OpcionesBotones.imageBotonPresionado(btnRegistrar2,1);
                        alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicaci\u00f3n con el servidor, int\u00e9ntelo de nuevo");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String check1;
                if(check_listo2.isChecked()){
                    check1 = "1";
                }else{
                    check1 = "0";
                }
                Map<String, String> parametros = new HashMap<>();
                parametros.put("id_auto", Conf.getUsuPlacas());
                parametros.put("id_valet", Conf.getUsuValet());
                parametros.put("id_comercio", Conf.getComercio());
                parametros.put("id_pedido", Conf.getPedido());
                parametros.put("id_concepto", Conf.getConcepto());
                parametros.put("id", Conf.getConcepto());
                parametros.put("descripcion", descripcion.getText().toString());
                parametros.put("estado", check1);
                return parametros;
            }
        };
        requestQueue.add(stringRequest);

    }

    public void Registrar22() {

        // Saves the four file names for the concept and then uploads each slot's new file. On an
        // "error" reply the positive dialog button goes to ListaUbicacion and the negative one
        // re-enables btnRegistrar2.
        String URL = "https://servicio.example/app/t_27.php";
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Per slot, the upload follows the same priority as getParams below: image
                        // first, then video, then audio. A slot with no new media uploads nothing
                        // and keeps its stored name.
                        if (response.equals("error")) {
                            loadingProcess.cancel();

                            AlertaValet.showCustomDialog(ProcesoComen.this, new DialogCallback() {
                                @Override
                                public void onPositiveClick() {
                                    Intent i = new Intent(getApplicationContext(), ListaUbicacion.class);
                                    startActivity(i);
                                    finish();

                                }

                                @Override
                                public void onNegativeClick() {
                                    btnRegistrar2.setEnabled(true);
                                    OpcionesBotones.imageBotonPresionado(btnRegistrar2,1);
                                }
                            }, Global.getTituloAlerta(), "Edici\u00f3n No Exitosa", Global.getTextoBtnPositivo(),Global.getTextoBtnNegativo(), true,true);

                        } else {
                            // Subir archivos multimedia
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

                            if(nombreImagen3.equals("")){
                                if(nombreVideo3.equals("")){
                                    if(!nombreAudio3.equals("")){
                                        aud3();
                                    }
                                }else{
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

                            // Terminar runs right after the uploads are started and does not wait
                            // for them. Their listeners run later, after this activity has
                            // finished.
                            Terminar();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", "Error: " + error.toString());
                        loadingProcess.cancel();
                        btnRegistrar2.setEnabled(true);
                        OpcionesBotones.imageBotonPresionado(btnRegistrar2,1);
                        alertaErrorAlRegistrar("Error al registrar auto \n\nNo se ha podido establecer comunicaci\u00f3n con el servidor, int\u00e9ntelo de nuevo");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The file name sent for each slot comes from the first non-empty source in this
                // order: new image, new video, new recorded audio, then the stored name from ja1
                // elements 12 to 15. For example, slot 1 with only a recording sends "audio", 14
                // digits and ".3gp" as archivo1.
                if(nombreImagen1.equals("")){
                    if(nombreVideo1.equals("")){
                        if(nombreAudio1.equals("")){
                            try {
                                // Falling back to the stored name keeps an unchanged slot's
                                // existing file on the server record instead of blanking it.
                                multi1 = ja1.getString(12);
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else{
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
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else{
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
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else{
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
                            } catch (JSONException e) {
                                throw new RuntimeException(e);
                            }
                        } else{
                            multi4 = nombreAudio4;
                        }
                    }else{
                        multi4 = nombreVideo4;
                    }
                }else{
                    multi4 = nombreImagen4;
                }

                // Only the concept id and the four names are posted; the file contents go to
                // Firebase Storage separately.
                Map<String, String> parametros = new HashMap<>();
                parametros.put("id", Conf.getConcepto());
                parametros.put("archivo1", multi1);
                parametros.put("archivo2", multi2);
                parametros.put("archivo3", multi3);
                parametros.put("archivo4", multi4);
                return parametros;
            }
        };
        requestQueue.add(stringRequest);
    }

    public void Terminar(){
        // Closes the loading dialog, shows the success toast and replaces this screen with
        // Proceso.
        loadingProcess.cancel();
        ToastValet.mostrarToastCorrecto(ProcesoComen.this, "Registro Exitoso");
        Intent i = new Intent(getApplicationContext(), Proceso.class);
        startActivity(i);
        finish();
    }

    public void img1() {
        // Uploads the slot-1 photo under the same nip/auto path that infoConcepto downloads from,
        // using the name that Registrar22 has just posted. The progress and pause listeners do
        // nothing.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen1);
        Uri file = Uri.fromFile(new File(rutaImagen1));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // A failed upload shows a short toast and keeps the local file; the record already
                // posted by Registrar22 is not changed.
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                // The local copy is deleted only after a successful upload. The log lines just
                // report whether the file existed and was removed.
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


    public void img2(){

        // Same as img1 for the slot-2 photo.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen2);
        Uri file = Uri.fromFile(new File(rutaImagen2));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    public void img3(){

        // Same as img1 for the slot-3 photo.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen3);
        Uri file = Uri.fromFile(new File(rutaImagen3));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    public void img4(){

        // Same as img1 for the slot-4 photo.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreImagen4);
        Uri file = Uri.fromFile(new File(rutaImagen4));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    public void vid1(){

        // Uploads the slot-1 video file from the local path the camera wrote. On success the local
        // copy is deleted, as in the image uploads.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo1);
        Uri file = Uri.fromFile(new File(rutaVideo1));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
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

    public void vid2(){

        // Same as vid1 for slot 2.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo2);
        Uri file = Uri.fromFile(new File(rutaVideo2));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    public void vid3(){

        // Same as vid1 for slot 3.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo3);
        Uri file = Uri.fromFile(new File(rutaVideo3));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    public void vid4(){

        // Same as vid1 for slot 4.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreVideo4);
        Uri file = Uri.fromFile(new File(rutaVideo4));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    public void aud1(){

        // Uploads the slot-1 recording. The name is the one Registrar22 posted, so the stored file
        // and the record match; the local file is deleted after success.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio1);
        Uri file = Uri.fromFile(new File(rutaAudio1));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    public void aud2(){

        // Same as aud1 for slot 2.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio2);
        Uri file = Uri.fromFile(new File(rutaAudio2));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    public void aud3(){

        // Same as aud1 for slot 3.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio3);
        Uri file = Uri.fromFile(new File(rutaAudio3));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    public void aud4(){

        // Same as aud1 for slot 4.
        StorageReference mountainImagesRef = storageReference.child(Conf.getNip() + "/auto/" + nombreAudio4);
        Uri file = Uri.fromFile(new File(rutaAudio4));
        UploadTask uploadTask = mountainImagesRef.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onPaused(UploadTask.TaskSnapshot snapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                Toast.makeText(ProcesoComen.this, "Fallado", Toast.LENGTH_SHORT).show();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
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

    @Override
    public void onBackPressed() {
        // Leaving by the back key discards all local captures and recordings, since nothing has
        // been uploaded for them. The deletes run before the screen closes.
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

        // super.onBackPressed finishes this activity; Proceso is then started explicitly so back
        // always lands on that screen.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), Proceso.class);
        startActivity(intent);
        finish();

    }

}
